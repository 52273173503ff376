package com.alravia.dbs.tips.ui;

import com.alravia.dbs.tips.tips.Tip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

/**
 * Banner of a dialog showing one tip text on a white background, with the tip markers expanded
 * and, unless left out, the bulb image on the left.
 */
public class HtmlTipBanner extends JPanel {

    private static final int WRAP_WIDTH = 600;

    public HtmlTipBanner(String text) {
        this(text, true);
    }

    public HtmlTipBanner(String text, boolean withBulb) {
        super(new BorderLayout());
        JEditorPane pane = new JEditorPane("text/html", Tip.formatHtml(text, withBulb));
        pane.setEditable(false);
        pane.setOpaque(false);
        // The tip wraps at the banner width; left alone, the pane wants the whole text on one line.
        pane.setSize(WRAP_WIDTH, Short.MAX_VALUE);
        pane.setPreferredSize(new Dimension(Math.min(WRAP_WIDTH, pane.getPreferredSize().width), pane.getPreferredSize().height));
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        add(pane, BorderLayout.CENTER);
    }
}
