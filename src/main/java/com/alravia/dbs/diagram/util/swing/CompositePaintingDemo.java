/*
 * Starts a demo by creating a PaintingFrame and making it visible.
 */
package com.alravia.dbs.diagram.util.swing;

public class CompositePaintingDemo {

    public static void main(String[] args) {
        new PaintingFrame().setVisible(true);
    }
}
