/*
 * Background thread that runs scheduler.computeRouting once at minimum priority unless it was
 * cancelled first, and afterwards always repaints the component.
 */
package com.alravia.dbs.diagram.ui;

import java.awt.Component;

public class PainterThread extends Thread {

   private final RepaintScheduler scheduler;
   private final Component component;
   private boolean cancelled = false;

   public PainterThread(Component component, RepaintScheduler scheduler) {
      super("Painter");
      this.component = component;
      this.scheduler = scheduler;
      // The constructor already starts the thread, so calling start again would throw
      // IllegalThreadStateException.
      start();
   }

   @Override
   public void run() {
      currentThread().setPriority(Thread.MIN_PRIORITY);
      if (!isCancelled()) {
         scheduler.computeRouting(this);
      }
      component.repaint();
   }

   public void refresh() {
      component.repaint();
   }

   public void cancel() {
      cancelled = true;
   }

   public boolean isCancelled() {
      return cancelled;
   }
}
