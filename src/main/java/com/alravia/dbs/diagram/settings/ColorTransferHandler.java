/*
 * Lets a ColorButton take part in copying, cutting and pasting colors. The constructor installs
 * this handler and maps ctrl X, C and V to TransferHandler's standard actions. Exporting wraps the
 * button's color in a ColorTransferable holding a hex text and the Color object. Importing reads
 * the Color flavor back and applies it through setColor, which also notifies the button's
 * subclass.
 */
package com.alravia.dbs.diagram.settings;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

public class ColorTransferHandler extends TransferHandler {


    public ColorTransferHandler(ColorButton c) {
        c.setTransferHandler(this);
        InputMap im = c.getInputMap();
        im.put(KeyStroke.getKeyStroke("ctrl X"), "CUT");
        im.put(KeyStroke.getKeyStroke("ctrl C"), "COPY");
        im.put(KeyStroke.getKeyStroke("ctrl V"), "PASTE");
        ActionMap am = c.getActionMap();
        am.put("CUT", getCutAction());
        am.put("COPY", getCopyAction());
        am.put("PASTE", getPasteAction());
    }

    @Override
    public int getSourceActions(JComponent c) {
        return COPY_OR_MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        // White is the fallback when the component is not a ColorButton.
        Color color = Color.white;
        if (c instanceof ColorButton){
            color = ((ColorButton)c).getColor();
        }
        return new ColorTransferable(this, "0x" + Integer.toHexString(color.getRGB()).substring(2) , color);
    }

    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        // Every paste is accepted at this point; importData succeeds or fails depending on whether
        // the Color flavor can be read.
        return true;
    }

    @Override
    public boolean importData(JComponent c, Transferable t) {
        final String mimeType = "application/x-java-jvm-local-objectref;class=java.awt.Color";
        try {
            // Only the in-JVM object flavor is read, so only a Color exported within this same
            // application can be pasted, and text such as 0x123456 is not parsed. Any failure
            // returns false.
            Color color = (Color)t.getTransferData(new DataFlavor(mimeType));
            if (c instanceof ColorButton){
                ((ColorButton)c).setColor(color);
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
