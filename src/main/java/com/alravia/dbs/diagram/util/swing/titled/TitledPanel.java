/*
 * A panel framed by a partial etched border whose title is drawn along the bottom edge.
 */
package com.alravia.dbs.diagram.util.swing.titled;

import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialEtchedBorder;

import javax.swing.JPanel;

public class TitledPanel extends JPanel {

    public TitledPanel(String title) {
        JideTitledBorder border = new JideTitledBorder(new PartialEtchedBorder(1, 2), title);
        setBorder(border);
        border.setTitlePosition(JideTitledBorder.BOTTOM);

    }
}
