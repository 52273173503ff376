/*
 * Builds a 3 by 4 grid of twelve tiles, one for each entry of the two parallel arrays. Each Tile
 * repaints its demonstration from scratch in paintComponent. The window listener installed in the
 * constructor ends the program on close.
 */
package com.alravia.dbs.diagram.util.swing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Demo window that paints one tile per AlphaComposite rule: a red square as the destination with
 * a half transparent blue circle drawn over it by that rule. Closing the window ends the program.
 */
public class PaintingFrame extends JFrame {

    private static final int TILE = 120;

    /**
     * NAMES[i] labels RULES[i], so both arrays must keep the same length and order.
     */
    private static final String[] NAMES = {"CLEAR", "SRC", "DST", "SRC_OVER", "DST_OVER", "SRC_IN",
            "DST_IN", "SRC_OUT", "DST_OUT", "SRC_ATOP", "DST_ATOP", "XOR"};

    private static final int[] RULES = {AlphaComposite.CLEAR, AlphaComposite.SRC, AlphaComposite.DST,
            AlphaComposite.SRC_OVER, AlphaComposite.DST_OVER, AlphaComposite.SRC_IN, AlphaComposite.DST_IN,
            AlphaComposite.SRC_OUT, AlphaComposite.DST_OUT, AlphaComposite.SRC_ATOP, AlphaComposite.DST_ATOP,
            AlphaComposite.XOR};

    public PaintingFrame() {
        super("Composite painting");
        addWindowListener(new ExitOnCloseListener(this));
        // Three rows of four give exactly the twelve tiles.
        JPanel tiles = new JPanel(new GridLayout(3, 4));
        for (int i = 0; i < RULES.length; i++) {
            tiles.add(new Tile(NAMES[i], RULES[i]));
        }
        setContentPane(tiles);
        pack();
        setLocationRelativeTo(null);
    }

    private static final class Tile extends JPanel {
        private final String name;
        private final int rule;

        Tile(String name, int rule) {
            this.name = name;
            this.rule = rule;
            // The extra 20 pixels below the image hold the label, which is drawn at TILE + 12.
            setPreferredSize(new Dimension(TILE, TILE + 20));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // The shapes are combined in a transparent image first, so the rule sees only them
            // and not the panel background.
            BufferedImage image = new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_ARGB);
            Graphics2D ig = image.createGraphics();
            ig.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            ig.setColor(Color.RED);
            // The square spans 10 to 70 on each axis and the circle spans 40 to 100. The rules
            // differ most in the overlap from 40 to 70.
            ig.fillRect(10, 10, 60, 60);
            // The composite is set only after the red square, so the square is drawn with the
            // default rule. The 0.5 extra alpha halves the circle's opacity under every rule.
            ig.setComposite(AlphaComposite.getInstance(rule, 0.5f));
            ig.setColor(Color.BLUE);
            ig.fillOval(40, 40, 60, 60);
            ig.dispose();
            // The finished image is copied onto the panel with the panel's own composite.
            g.drawImage(image, 0, 0, null);
            g.setColor(Color.BLACK);
            g.drawString(name, 10, TILE + 12);
        }
    }

    static class ExitOnCloseListener extends WindowAdapter {
        final PaintingFrame frame;

        ExitOnCloseListener(PaintingFrame frame) {
            this.frame = frame;
        }

        @Override
        public void windowClosing(WindowEvent event) {
            System.exit(0);
        }
    }
}
