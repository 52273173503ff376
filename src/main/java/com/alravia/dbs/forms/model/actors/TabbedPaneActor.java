/*
 * Keeps the tabs of a pane as panels in one folder, which is its only child unit in the tree. In
 * HTML every tab is written in folder order, each as a fieldset whose legend is the tab's name.
 */
package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.diagram.model.Folder;
import com.alravia.dbs.forms.fx.TableLayout;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

/**
 * Tabs, each a panel of its own.
 */
public class TabbedPaneActor extends Actor {

    public final Folder<PanelActor> tabs = new Folder<>("Tabs", "Tabs", this, PanelActor.class, false);

    public TabbedPaneActor(PanelActor panel, String name) {
        super(panel, name, ActorType.tabbed_pane);
    }

    public PanelActor createTab(String name, TableLayout layout) {
        PanelActor tab = new PanelActor(null, this, ActorType.panel, name, layout);
        // A new tab goes at the end of the folder, which is also the order renderHTML writes the
        // tabs.
        tabs.add(tab);
        return tab;
    }

    @Override
    public Folder[] getChildrenUnits() {
        return new Folder[]{tabs};
    }

    @Override
    public void renderHTML(Record record, FormsTemplate template, String lang, Envoy envoy, IndentedWriter content) {
        for (PanelActor tab : tabs) {
            content.println("<fieldset><legend>" + IndentedWriter.escape(tab.getName()) + "</legend>");
            // Each tab renders with the same record as the pane, so it sees the same variables.
            tab.renderHTML(record, template, lang, envoy, content);
            content.println("</fieldset>");
        }
    }
}
