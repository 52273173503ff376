/*
 * Runs a dialog that creates a new table group in a diagram model or edits an existing one.
 * createContentPanel fills two list models: one with the tables already in the group and one with
 * every other table of the layout. The add and remove actions move tables between the two.
 * updateActionFlags fires property changes that switch those actions on and off through their
 * enabledProperty names. On confirm, checkInput validates the name and the selection, and execute
 * writes the name, colour, description and membership back to the group.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.SearchableUtils;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.diagram.settings.ColorButton;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.model.TableGroup;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.project.ui.structure.StructureCellRenderer;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.sync.ui.SyncDialog;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.application.ApplicationContext;

/**
 * Dialog for creating or editing a layout group.
 */
public class GroupEditor
    extends SyncDialog
    implements EditorDialog
{

    /**
     * The diagram model whose nodes supply both lists and which creates the group in new mode.
     */
    private final DiagramModel layout;
    /**
     * Null in new mode until execute creates the group; getGroup and getItem return this field.
     */
    private TableGroup group;

    private final boolean isNew;

    private final JTextField nameField = new JTextField();

    private final ColorButton colorField = new GroupColorListener(this);

    private final DefaultListModel selectedModel = new DefaultListModel();

    private final DefaultListModel availableModel = new DefaultListModel();

    final JList selectedList = new JList(selectedModel);

    final JList availableList = new JList(availableModel);

    private final CommentEditPanel balloonPanel;
    /**
     * Tables to preselect in new mode, or null when editing.
     */
    private final List initialTables;

    /**
     * Both flags start false, so the first selection always fires a change and enables its action.
     */
    private boolean addEnabled = false;

    private boolean removeEnabled = false;

    ///////////////////////////////////////////////////////////////////////////

    public GroupEditor(Workspace workspace, DiagramModel layout, List initialTables)
    {
        // createContentPanel reads these fields, so they are assigned before the dialog is packed
        // and shown; the comment panel is given a null group here.
        super(workspace, "New Group", true);
        this.layout = layout;
        this.group = null;
        this.isNew = true;
        this.initialTables = initialTables;
        this.balloonPanel = new CommentEditPanel(workspace, group);
        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    public GroupEditor(Workspace workspace, TableGroup group)
    {
        // The model is taken from the group, so an edited group is always listed against its own
        // layout.
        super(workspace, "Edit Group", true);
        this.layout = group.getModel();
        this.group = group;
        this.isNew = false;
        this.initialTables = null;
        this.balloonPanel = new CommentEditPanel(workspace, group);
        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    @Override
    public JComponent createBannerPanel()
    {
        // No banner is shown above the content.
        return null;
    }

    // ------------------------------------------------------------
    // Create Content Panel
    // ------------------------------------------------------------
    @Override
    public JComponent createContentPanel()
    {
        setForeground(Color.BLACK);
        int col1X = 0, col1Y = 0;
        int col2X = 1;

        // The name panel has two columns (labels, then editors) and three rows; the last row is
        // FILL so the description panel takes the spare height.
        double[][] size = {
            {TableLayout.PREFERRED, TableLayout.FILL},
            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}};
        JPanel namePanel = new JPanel(new PaddedTableLayout(size));

        // Constraint strings read "column, row, horizontal align, vertical align", with r/l/c/f
        // meaning right, left, centre and fill.
        namePanel.add(new TipLabel("Group name", "<html>The name of the group, should be unique among layout groups."), col1X + ", " + col1Y + ", r, c");
        namePanel.add(nameField, col2X + ", " + col1Y + ", f, c");
        col1Y++;

        namePanel.add(new JLabel("Color"), col1X + ", " + col1Y + ", r, c");
        namePanel.add(colorField, col2X + ", " + col1Y + ", l, c");
        col1Y++;
        final TipLabel label = new TipLabel("Description", "<html>Describe your group here.<br>By choosing one of the balloons a callout will be displayed<br>in the current layout.");
        namePanel.add(label, col1X + ", " + col1Y + ", r, c");
        balloonPanel.setPreferredSize(new Dimension(200, 140));
        namePanel.add(balloonPanel, col2X + ", " + col1Y + ", f, f");

        ListSelectionListener listSelectionListener = new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                // Skipping interim events means the flags are recomputed once, when a
                // drag-selection ends.
                if (e.getValueIsAdjusting())
                {
                    return;
                }
                updateActionFlags();
            }
        };

        availableList.setFixedCellHeight(18);
        selectedList.setFixedCellHeight(18);
        availableList.addListSelectionListener(listSelectionListener);
        selectedList.addListSelectionListener(listSelectionListener);

        /**
         * Install searchable utils.
         */
        SearchableUtils.installSearchable(availableList);
        SearchableUtils.installSearchable(selectedList);


        JPanel movePanel = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED}, {60, 60}}));
        // These actions come from the ActionMap built from the annotated addTable and removeTable
        // methods. Their enabled state follows the flagCanAdd and flagCanRemove properties.
        movePanel.add(new JButton(getAction("addTable")), "0,0,c,c");
        movePanel.add(new JButton(getAction("removeTable")), "0,1,c,c");

        // size of the table layout
        TableLayout tl = new TableLayout(new double[][]{{TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.FILL}});
        // Three columns: both lists fill and split the spare width, and the middle column keeps
        // the move buttons at their preferred size. The first row holds headings and the second
        // holds the lists.
        tl.setVGap(5);
        JPanel addPanel = new JPanel(tl);
        addPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Tables & Views"),
            BorderFactory.createEmptyBorder(5, 10, 10, 10)));

        col1X = 0;
        col1Y = 0;
        addPanel.add(new JLabel("Un-grouped layout tables"), col1X + "," + col1Y + ",c,c");
        col1X = 2;
        addPanel.add(new JLabel("Tables in this group"), col1X + "," + col1Y + ",c,c");
        col1X = 0;
        col1Y = 1;
        JScrollPane availableScroller = new JScrollPane(availableList);
        availableScroller.setPreferredSize(new Dimension(300, 300));
        addPanel.add(availableScroller, col1X + "," + col1Y + ",f,f");
        col1X = 1;
        addPanel.add(movePanel, col1X + "," + col1Y + ",c,c");
        col1X = 2;
        JScrollPane selectedScroller = new JScrollPane(selectedList);
        selectedScroller.setPreferredSize(new Dimension(300, 300));
        addPanel.add(selectedScroller, col1X + "," + col1Y + ",f,f");

        if (group != null)
        {
            nameField.setText(group.getName());
            colorField.setColor(group.getColor());

            // In edit mode each member node contributes its table to the right-hand list.
            for (Iterator i = group.getNodes().iterator(); i.hasNext();)
            {
                DiagramNode node = (DiagramNode) i.next();
                selectedModel.addElement(node.getTable());
            }
        }
        else
        {
            // The default name is selected, so typing replaces it.
            nameField.setText("Group_");
            nameField.selectAll();
            setInitFocusedComponent(nameField);
        }

        // Every layout table not already in the group goes to the left-hand list; contains
        // compares by equals, so group members never appear on both sides.
        for (Iterator iterator = layout.nodes.iterator(); iterator.hasNext();)
        {
            DiagramNode node = (DiagramNode) iterator.next();
            if (!selectedModel.contains(node.getTable()))
            {
                availableModel.addElement(node.getTable());
            }
        }

        // Only tables that are in the left-hand list are moved. Entries not in the layout, or
        // already moved by an earlier duplicate, are ignored. For example, initialTables {A, X, A}
        // with X not in the layout moves A once.
        if (this.initialTables != null)
        {
            Iterator iterator = this.initialTables.iterator();
            while (iterator.hasNext())
            {
                ColumnProvider provider = (ColumnProvider) iterator.next();
                if (availableModel.contains(provider))
                {
                    availableModel.removeElement(provider);
                    selectedModel.addElement(provider);
                    int index = selectedModel.indexOf(provider);
                    // Adding to the selection fires the listener installed above, so flagCanRemove
                    // becomes true and Remove is enabled at once.
                    selectedList.addSelectionInterval(index, index);
                    selectedList.ensureIndexIsVisible(index);
                }
            }
        }

        availableList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A double click moves the row under the pointer; a click below the last item
                // picks nothing.
                if (e.getClickCount() == 2)
                {
                    int index = availableList.locationToIndex(e.getPoint());
                    if (index >= 0 && availableList.getCellBounds(index, index).contains(e.getPoint())) {
                        availableList.setSelectedIndex(index);
                        addTable();
                    }
                }

            }
        });

        selectedList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    int index = selectedList.locationToIndex(e.getPoint());
                    // locationToIndex returns the nearest row even for a point below the last one,
                    // so the cell-bounds check ignores double clicks on empty space, as in the
                    // left-hand list.
                    if (index >= 0 && selectedList.getCellBounds(index, index).contains(e.getPoint())) {
                        selectedList.setSelectedIndex(index);
                        removeTable();
                    }
                }
            }
        });

        selectedList.setCellRenderer(new StructureCellRenderer());
        availableList.setCellRenderer(new StructureCellRenderer());


        final JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.add(namePanel, "North");
        mainPanel.add(addPanel, "Center");
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        return mainPanel;
    }

    @Override
    public ButtonPanel createButtonPanel()
    {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton btnOk = new JButton();
        JButton btnCancel = new JButton();
        JButton btnHelp = new JButton();
        btnOk.setName("OK");
        btnCancel.setName("CANCEL");
        btnHelp.setName("HELP");
        buttonPanel.addButton(btnOk, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(btnCancel, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(btnHelp, ButtonPanel.HELP_BUTTON);

        // OK delegates to submit in the superclass.
        btnOk.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                GroupEditor.this.submit();
            }
        });

        btnCancel.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The result is recorded as cancelled before the dialog is hidden and disposed, so
                // callers that read it see the cancel.
                GroupEditor.this.setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });

        ResourceBundle resource = ButtonResources.getResourceBundle(Locale.getDefault());
        btnHelp.setAction(new AbstractAction(resource.getString("Button.help"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                HelpTopic.layout.show(GroupEditor.this);
            }
        });
        btnHelp.setMnemonic(resource.getString("Button.help.mnemonic").charAt(0));

        // Registers the cancel and OK actions as the dialog defaults; making OK the root pane's
        // default button also lets Enter confirm.
        setDefaultCancelAction(btnCancel.getAction());
        setDefaultAction(btnOk.getAction());

        this.getRootPane().setDefaultButton(btnOk);


        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    public TableGroup getGroup()
    {
        return group;
    }

    @Override
    public boolean checkInput()
    {
        // A blank name is rejected and focus returns to the field so the user can fix it.
        if (TextUtils.isBlank(nameField.getText()))
        {
            JOptionPane.showMessageDialog(this, "Please set the Group name.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        // A group must end up with at least one table, so an empty right-hand list blocks
        // confirmation.
        if (selectedModel.isEmpty())
        {
            JOptionPane.showMessageDialog(this, "Please add at least one entity to the set.", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    public void execute()
    {
        String name = nameField.getText();
        if (group == null)
        {
            // Only a new group is created here, so a confirmed new dialog makes exactly one group
            // in the layout.
            group = layout.createGroup(name);
        }
        else
        {
            group.setName(name);
        }
        group.setColor(colorField.getColor());
        balloonPanel.applyTo(group);

        // Removal runs before addition so tables moved out during editing leave the group. For
        // example, if a group held A and B and the user moved B out and C in, available is {B, D}
        // and selected is {A, C}. removeNode is then called for the nodes of B and D, and addNode
        // for A and C. Tables with no node in the layout are skipped.
        for (int i = 0; i < availableModel.size(); i++)
        {
            Table entry = (Table) availableModel.getElementAt(i);
            DiagramNode node = layout.findNode(entry);
            if (node != null)
            {
                group.removeNode(node);
            }
        }
        for (int i = 0; i < selectedModel.size(); i++)
        {
            Table entry = (Table) selectedModel.getElementAt(i);
            DiagramNode node = layout.findNode(entry);
            if (node != null)
            {
                group.addNode(node);
            }
        }
        workspace.releaseResources();
    }

    public void close()
    {
        dispose();
    }

    final void updateActionFlags()
    {
        boolean old = addEnabled;
        // getSelectedIndex is -1 when nothing is selected. A property change fires only when a
        // flag actually flips, which keeps the bound actions' enabled state in step.
        addEnabled = availableList.getSelectedIndex() > -1;
        if (old != addEnabled)
        {
            firePropertyChange("flagCanAdd", old, addEnabled);
        }
        old = removeEnabled;
        removeEnabled = selectedList.getSelectedIndex() > -1;
        if (old != removeEnabled)
        {
            firePropertyChange("flagCanRemove", old, removeEnabled);
        }
    }

    @org.jdesktop.application.Action(enabledProperty = "flagCanAdd")
    public void addTable()
    {
        // Each selected table is appended to the end of the other list in selection order.
        // Removing an element also clears its selection, which triggers the listener and
        // recomputes both flags.
        Object[] selection = availableList.getSelectedValues();
        for (Object aSelection : selection)
        {
            availableModel.removeElement(aSelection);
            selectedModel.addElement(aSelection);
        }
    }

    @org.jdesktop.application.Action(enabledProperty = "flagCanRemove")
    public void removeTable()
    {
        Object[] selection = selectedList.getSelectedValues();
        for (Object aSelection : selection)
        {
            selectedModel.removeElement(aSelection);
            availableModel.addElement(aSelection);
        }
    }


    public javax.swing.Action getAction(String name)
    {
        // The action name must match an annotated method name; ActionMap.get returns null for an
        // unknown name.
        ApplicationContext context = getWorkspace().getContext();
        javax.swing.ActionMap am = context.getActionMap(this);
        return am.get(name);
    }

    /**
     * Read through the flagCanAdd property named by addTable's annotation.
     */
    public boolean isFlagCanAdd()
    {
        return addEnabled;
    }

    /**
     * Read through the flagCanRemove property named by removeTable's annotation.
     */
    public boolean isFlagCanRemove()
    {
        return removeEnabled;
    }

    @Override
    public ColumnProvider getItem()
    {
        // In new mode this is null until execute has created the group.
        return getGroup();
    }

}
