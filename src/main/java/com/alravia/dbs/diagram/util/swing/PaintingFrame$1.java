package com.alravia.dbs.diagram.util.swing;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PaintingFrame$1 extends WindowAdapter
{
    final PaintingFrame frame;

    PaintingFrame$1(PaintingFrame paintingframe)
    {
        frame = paintingframe;
    }

    @Override
    public void windowClosing(WindowEvent windowevent)
    {
        System.exit(0);
    }
}
