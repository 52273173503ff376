/*
 * Builds the docked design toolbar for a workspace, placed on the north side. Its first control is
 * a connection split button whose drop-down menu is rebuilt on every opening from the project's
 * connections plus an Offline entry. That button's label follows the workspace's
 * "activeConnectorName" property. Plain action buttons follow. Four icon-only split buttons then
 * create a layout, browse, SQL or query editor, and their menus are rebuilt on opening to list
 * items from the project's layouts that can be reopened. When nothing is found, those menus show
 * one shared, disabled placeholder action.
 */
package com.alravia.dbs.project.ui.frame;

import com.jidesoft.docking.DockContext;
import com.jidesoft.swing.JideSplitButton;
import com.alravia.dbs.browse.loader.BrowseItem;
import com.alravia.dbs.diagram.util.ActionToolBar;
import com.alravia.dbs.diagram.util.IconlessCheckBoxMenuItem;
import com.alravia.dbs.diagram.util.swing.event.MenuAdapter;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.ui.editors.EditorFactory;
import com.alravia.dbs.query.join.QueryEditorModel;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.sql.statement.SqlScriptNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;

public class DesignBar extends ActionToolBar {

    public DesignBar(final Workspace workspace) {
        super( "DesignBar" );
        setInitSide( DockContext.DOCK_SIDE_NORTH );
        setInitIndex( 2 );
        setInitSubindex( 2 );

        // The custom painting strokes the same rounded rectangle twice: first 2px wide in white,
        // then 1px wide in dark gray over its centre. This leaves a light rim around a dark
        // outline. The button's normal painting is then drawn on top.
        final JideSplitButton button = new JideSplitButton(workspace.getAction("connectivity")) {
                        @Override
                        protected void paintComponent(Graphics g) {
                            Graphics2D g2d = (Graphics2D) g;
                            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                            g2d.setStroke(new BasicStroke(2));
                            g.setColor(Color.WHITE);
                            // The rectangle starts 2px down and is 2px narrower and 4px shorter
                            // than the button, so the wide stroke stays mostly inside. For
                            // example, an 80x24 button gets a 78x20 outline at (0,2) with 8px
                            // corner arcs.
                            g.drawRoundRect(0, 2, getWidth() - 2, getHeight() - 4, 8, 8);
                            g2d.setStroke(new BasicStroke(1));
                            g.setColor(Color.darkGray);
                            g.drawRoundRect(0, 2, getWidth() - 2, getHeight() - 4, 8, 8);
                            super.paintComponent(g);
                        }
                    };
        button.setName( "onlineSplitButton" );
        button.setIcon( DatabaseConnection.icon );
        button.setOpaque( true );
        button.setAlwaysDropdown( true );
        Insets margin = button.getMargin();
        // Keeps the look-and-feel margin but adds 2px on the left; if no margin is set, the insets
        // become top 0, left 2, bottom 0, right 0.
        button.setMargin( new Insets( margin != null ? margin.top : 0, margin != null ? margin.left + 2 : 2, margin != null ? margin.bottom : 0, margin != null ? margin.right : 0 ) );
        button.addMenuListener( new MenuAdapter() {
            @Override
            public void menuSelected(MenuEvent e) {
                // Clearing first keeps entries from piling up across openings and makes the list
                // match the project's current connections each time.
                button.removeAll();
                if (workspace.hasProject()) {
                    for (final DatabaseConnection dbc : workspace.getProject().connections) {
                        IconlessCheckBoxMenuItem menuItem = new IconlessCheckBoxMenuItem(new AbstractAction(dbc.getDisplayName()) {
                            public void actionPerformed(ActionEvent e) {
                                workspace.setConnection(dbc);
                            }
                        });
                        // Marks the entry whose connection object is the same instance as the
                        // workspace's current one. The comparison is by reference, not by equals.
                        menuItem.setSelected(dbc == workspace.getConnection());
                        button.add(menuItem);
                    }
                }
                final IconlessCheckBoxMenuItem offline = new IconlessCheckBoxMenuItem(new AbstractAction("Offline") {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        // A null connection stands for offline, and the check state below treats
                        // null the same way.
                        workspace.setConnection(null);
                    }
                });
                // The Offline entry is checked exactly when the workspace has no connection. This
                // holds whether or not a project is open, since this entry is added outside the
                // project check.
                offline.setSelected(workspace.getConnection() == null);
                button.add(offline);
                button.addSeparator();

                button.add(workspace.getAction("createConnector"));
                button.add(workspace.getAction("connectors"));
            }
        });

        // Keeps the split button's label in step with the active connector. String.valueOf turns a
        // null new value into the text "null".
        workspace.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("activeConnectorName".equals(evt.getPropertyName())) {
                    button.setText(String.valueOf(evt.getNewValue()));
                }
            }
        });
        add(button);

        addButton(workspace.getAction("synchronizeRefresh"));
        addButton(workspace.getAction("generateSchemaAndDataScripts"));

        addSeparator();

        add(workspace.getAction("newTable"));
        add(workspace.getAction("newForeignKey"));
        add(workspace.getAction("newGroup"));
        add(workspace.getAction("newCallout"));

        addSeparator();

        // A single disabled action serves as the placeholder in all four reopen menus. Its empty
        // handler never runs, because disabled items can't be chosen.
        final AbstractAction nothingToReopen = new AbstractAction("Nothing to reopen") {
            public void actionPerformed(ActionEvent e) {
            }
        };
        nothingToReopen.setEnabled(false);

        JideSplitButton newLayout = new JideSplitButton( workspace.getAction("newLayout") );
        // Icon-only button with a fixed 32x24 preferred size; the same settings are repeated for
        // the browse, SQL and query buttons below.
        newLayout.setText(null);
        newLayout.setPreferredSize(new Dimension(32, 24));
        newLayout.addMenuListener(new MenuAdapter() {
            @Override
            public void menuSelected(MenuEvent e) {
                // The menu is rebuilt on each opening in this order: the create action, a
                // separator, then one "Reopen" entry per layout in the project.
                newLayout.removeAll();
                newLayout.add(workspace.getAction("newLayout"));
                newLayout.addSeparator();
                boolean foundLayouts = false;
                if (workspace.hasProject()) {
                    for (final Layout d : workspace.getProject().layouts) {
                        newLayout.add(new JMenuItem(new AbstractAction("Reopen " + d.getDisplayName()) {
                            public void actionPerformed(ActionEvent actionEvent) {
                                workspace.getFrame().openLayout(d);
                            }
                        }));
                        foundLayouts = true;
                    }
                }
                // Reached when no project is open or the project has no layouts, so the menu never
                // ends in a bare separator.
                if (!foundLayouts) {
                    newLayout.add(new JMenuItem(nothingToReopen));
                }
            }
        });
        add(newLayout);

        JideSplitButton newBrowseEditor = new JideSplitButton( workspace.getAction("newBrowseEditor")  );
        newBrowseEditor.setText(null);
        newBrowseEditor.setPreferredSize( new Dimension( 32, 24 ) );
        newBrowseEditor.addMenuListener( new MenuAdapter() {
            @Override
            public void menuSelected(MenuEvent e) {
                newBrowseEditor.removeAll();
                newBrowseEditor.add( workspace.getAction("newBrowseEditor") );
                newBrowseEditor.addSeparator();
                boolean foundViews = false;
                if (workspace.hasProject()) {
                    for (Layout d : workspace.getProject().layouts) {
                        for (final BrowseItem bt : d.dataBrowses) {
                            // The label joins the browse item's display name with the layout,
                            // which is turned to text by string concatenation. Entries appear in
                            // layout order, then in each layout's own order.
                            newBrowseEditor.add(new JMenuItem( new AbstractAction("Reopen " + bt.getDisplayName() + " ~ " + d) {
                                public void actionPerformed(ActionEvent actionEvent) {
                                    // The editor factory receives the browse item and opens an
                                    // editor for it.
                                    EditorFactory.createEditor(workspace, bt);
                                }
                            }));
                            foundViews = true;
                        }
                    }
                }
                // Same fallback as the layout menu: with no browse items in any layout, only the
                // disabled placeholder follows the separator.
                if (!foundViews) {
                    newBrowseEditor.add(new JMenuItem( nothingToReopen ));
                }
            }
        });
        add(newBrowseEditor);


        // Same build-on-open pattern as the browse button, but the menu lists each layout's SQL
        // script nodes.
        JideSplitButton newSqlEditor = new JideSplitButton( workspace.getAction("newSqlEditor")  );
        newSqlEditor.setText(null);
        newSqlEditor.setPreferredSize( new Dimension( 32, 24 ) );
        newSqlEditor.addMenuListener( new MenuAdapter() {
            @Override
            public void menuSelected(MenuEvent e) {
                newSqlEditor.removeAll();
                newSqlEditor.add( workspace.getAction("newSqlEditor") );
                newSqlEditor.addSeparator();
                boolean foundViews = false;
                if (workspace.hasProject()) {
                    for (Layout d : workspace.getProject().layouts) {
                        for (final SqlScriptNode bt : d.sqlEditors) {
                            newSqlEditor.add(new JMenuItem( new AbstractAction("Reopen " + bt.getDisplayName() + " ~ " + d) {
                                public void actionPerformed(ActionEvent actionEvent) {
                                    EditorFactory.createEditor(workspace, bt);
                                }
                            }));
                            foundViews = true;
                        }
                    }
                }
                if (!foundViews) {
                    newSqlEditor.add(new JMenuItem( nothingToReopen ));
                }
            }
        });
        add(newSqlEditor);



        // Same pattern again, listing each layout's query builder models. The factory is handed a
        // QueryEditorModel instead.
        JideSplitButton newQueryEditor = new JideSplitButton( workspace.getAction("newQueryEditor")  );
        newQueryEditor.setText(null);
        newQueryEditor.setPreferredSize( new Dimension( 32, 24 ) );
        newQueryEditor.addMenuListener( new MenuAdapter() {
            @Override
            public void menuSelected(MenuEvent e) {
                newQueryEditor.removeAll();
                newQueryEditor.add( workspace.getAction("newQueryEditor") );
                newQueryEditor.addSeparator();
                boolean foundViews = false;
                if (workspace.hasProject()) {
                    for (Layout d : workspace.getProject().layouts) {
                        for (final QueryEditorModel bt : d.queryBuilders) {
                            newQueryEditor.add(new JMenuItem( new AbstractAction("Reopen " + bt.getDisplayName() + " ~ " + d) {
                                public void actionPerformed(ActionEvent actionEvent) {
                                    EditorFactory.createEditor(workspace, bt);
                                }
                            }));
                            foundViews = true;
                        }
                    }
                }
                if (!foundViews) {
                    newQueryEditor.add(new JMenuItem( nothingToReopen ));
                }
            }
        });
        add(newQueryEditor);

        addSeparator();

        // The help action sits last, after a separator, at the end of the toolbar.
        addButton(workspace.getAction("help"));
    }
}
