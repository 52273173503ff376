/*
 * White banner panel that shows the given text together with the bulb icon, with the icon placed
 * at the leading edge of the title.
 */
package com.alravia.dbs.tips.ui;

import com.jidesoft.dialog.BannerPanel;
import com.alravia.dbs.diagram.util.swing.SwingUtils;

import java.awt.Color;

import javax.swing.SwingConstants;

public class TipBanner extends BannerPanel {
    public TipBanner(String title) {
        super(null, title, SwingUtils.loadIcon("bulb.png"));
        setTitleIconLocation(SwingConstants.LEADING);
        setBackground(Color.WHITE);
    }
}
