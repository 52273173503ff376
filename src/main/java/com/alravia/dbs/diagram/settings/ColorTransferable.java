/*
 * Carries one color in two forms for the clipboard: a hex string under the standard string flavor
 * and the Color object under a JVM-local object flavor.
 */
package com.alravia.dbs.diagram.settings;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

class ColorTransferable implements Transferable {

    final ColorTransferHandler handler;
    private String text;
    private Color color;
    private DataFlavor[] flavors;

    public ColorTransferable(ColorTransferHandler handler, String text, Color color) {
        this.handler = handler;
        DataFlavor colorFlavor = null;

        // This mime type must match the one ColorTransferHandler.importData requests, or a paste
        // finds no Color.
        final String mimeType = "application/x-java-jvm-local-objectref;class=java.awt.Color";
        try {
            colorFlavor = new DataFlavor(mimeType);
        } catch (ClassNotFoundException ignored) {
        }
        // index 0 carries the hex text, index 1 the Color object
        flavors = new DataFlavor[]{
                DataFlavor.stringFlavor,
                colorFlavor
        };
        this.text = text;
        this.color = color;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // Returns a copy so that callers cannot reorder the array that getTransferData indexes.
        return flavors.clone();
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (DataFlavor f : flavors) {
            if (flavor.equals(f))
                return true;
        }
        return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Flavors are matched by position, so the string flavor yields the text and the object
        // flavor the Color. Any other flavor throws UnsupportedFlavorException.
        if (flavor.equals(flavors[0])) {
            return text;
        } else if (flavor.equals(flavors[1])) {
            return color;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

}
