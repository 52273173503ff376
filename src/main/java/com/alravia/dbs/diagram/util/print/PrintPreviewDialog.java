/*
 * Shows a modal dialog that previews a PrintHelper document page by page and prints a chosen
 * subset of its pages. The page list carries two separate selections: the highlighted row picks
 * the page drawn by the preview icon, while the ticked checkboxes pick the pages that get printed.
 * Content zoom changes the document itself and rebuilds the page list, while preview zoom only
 * rescales the icon. Every change ends in refreshState, which updates the page label and the
 * next/previous flags that enable the navigation actions.
 */
package com.alravia.dbs.diagram.util.print;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.JideSplitPane;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.cursor.Cursors;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.application.ResourceMap;

/**
 * The print preview dialog. This dialog shows a preview of a given print document and allows to print with various options.
 *
 */
public class PrintPreviewDialog extends StandardDialog {
    /**
     * Gray backdrop shared by the preview label and the page list, so both panes sit on the same
     * color.
     */
    static final Color backgroundColor = new Color(0x999999);

    private final Workspace workspace;
    /**
     * The controls write their zoom, header/footer and border settings straight into this
     * document, so the preview and the printout both follow them.
     */
    final PrintHelper document;
    final PageIcon previewIcon;
    final JLabel previewLabel;
    final SpinnerNumberModel contentZoomModel;
    final SpinnerNumberModel previewZoomModel;

    /**
     * Receives this dialog and is refreshed whenever content zoom may change the page count.
     */
    final PageListModel pageListModel = new PageListModel(this);
    private final CheckBoxList pageList;
    private final JLabel pageLabel = new JLabel();

    private final JSpinner contentZoomSpinner;
    private final JSpinner previewZoomSpinner;

    private final JCheckBox printPageTitleBox;
    private final JCheckBox printPageBordersBox;


    /**
     * Creates a new print preview dialog.
     *
     * @param workspace the workspace owning the dialog
     * @param document  of which a preview should be rendered
     */
    public PrintPreviewDialog(Workspace workspace, PrintHelper document) {
        super(workspace.getFrame(), "Print preview", true);

        this.workspace = workspace;
        this.document = document;

        previewIcon = new PageIcon(document, 600);
        previewLabel = new JLabel(previewIcon);
        previewLabel.setOpaque(true);
        previewLabel.setBackground(backgroundColor);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Spinner values are whole percents held as Double. A document zoom of 0.755 starts the
        // spinner at 75.0. The floored value must lie between 7 and 300, or SpinnerNumberModel
        // rejects it with an IllegalArgumentException.
        contentZoomModel = new SpinnerNumberModel(Math.floor(document.getZoom() * 100.0), 7.0, 300.0, 1.0);
        contentZoomSpinner = new JSpinner(contentZoomModel);
        contentZoomSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The spinner value is truncated to an int before it is turned back into a factor,
                // so 75.0 sets the document zoom to 0.75.
                double zoom = contentZoomModel.getNumber().intValue() / 100.0;
                document.setZoom(zoom);
                pageListModel.refresh();
                // With fewer pages the current one may be gone: the preview and the list move to
                // the last page.
                previewIcon.setCurrentPage(previewIcon.getCurrentPage());
                pageList.setSelectedIndex(previewIcon.getCurrentPage());
                refreshState();
            }
        });

        // Same percent scheme as content zoom, but with a floor of 1 percent. It only scales how
        // the page is drawn and never changes how the document is paginated.
        previewZoomModel = new SpinnerNumberModel(Math.floor(previewIcon.getScale() * 100.0), 1.0, 300.0, 1.0);
        previewZoomSpinner = new JSpinner(previewZoomModel);
        previewZoomSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                double zoom = previewZoomModel.getNumber().intValue() / 100.0;
                previewIcon.setScale(zoom);
                // Makes the label lay out again around the rescaled icon, so the scroll pane sees
                // the new size.
                previewLabel.revalidate();
            }
        });

        // Each checkbox is bound to an action whose method reads the box's new state and pushes it
        // into the document.
        printPageTitleBox = new JCheckBox(getAction("printPageTitle"));
        printPageBordersBox = new JCheckBox(getAction("printPageBorders"));

        // The list model supplies the pages, and the renderer draws each entry from the document.
        pageList = new CheckBoxList(pageListModel);
        pageList.setCellRenderer(new PageCellRenderer(this, document));
        pageList.getCheckBoxListSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Every page starts ticked, so printing right away covers the whole document.
        pageList.selectAll();
        pageList.setBackground(backgroundColor);
        pageList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events come while a selection gesture is still in progress, so the
                // preview is switched only once, when the gesture ends.
                if (!e.getValueIsAdjusting()) {
                    applySelectedPage();
                }
            }
        });

        // Highlighting row 0 fires the listener above and shows the first page. An empty document
        // leaves nothing highlighted.
        if (document.getNumberOfPages() > 0) {
            pageList.setSelectedIndex(0);
        }

        // The fields above are set before this point because the panel factory methods below read
        // them.
        pack();
        setLocationRelativeTo(null);
        setResizable(true);
        // The dialog is modal, so this call blocks and the constructor returns only after the
        // dialog is closed.
        setVisible(true);
    }

    /**
     * Index -1 means no row is highlighted. The preview then keeps its current page, but the label
     * and flags are still refreshed.
     */
    final void applySelectedPage() {
        int index = pageList.getSelectedIndex();
        if (index > -1) {
            previewIcon.setCurrentPage(index);
        }
        refreshState();
    }

    /**
     * Returning null leaves the dialog without a banner.
     */
    public JComponent createBannerPanel() {
        return null;
    }

    public JComponent createContentPanel() {
        JPanel toolbar = new JPanel();
        toolbar.setLayout(new PaddedTableLayout(
                new double[][]{{-2, -2, -2, -2, -1, -2, -2, -2, -2, -2},
                        {-2}}));

        toolbar.add(new JButton(getAction("selectAllPages")), "0,0,f,c");
        toolbar.add(new JButton(getAction("selectNoPage")), "1,0,f,c");
        printPageTitleBox.setOpaque(false);
        // Both checkboxes start from the document's current settings, so the first toggle flips
        // the real value.
        printPageTitleBox.setSelected(document.isShowHeaderFooter());
        toolbar.add(printPageTitleBox, "2,0,c,c");
        printPageBordersBox.setOpaque(false);
        printPageBordersBox.setSelected(document.isFullBorder());
        toolbar.add(printPageBordersBox, "3,0,c,c");
        // The page label gets the one column laid out differently from the others. Column 5 holds
        // nothing and separates the page controls from the zoom controls.
        toolbar.add(pageLabel, "4,0,c,c");

        toolbar.add(new JLabel("Content Zoom"), "6,0,f,c");
        toolbar.add(contentZoomSpinner, "7,0,f,c");
        toolbar.add(new JLabel("Preview Zoom"), "8,0,f,c");
        toolbar.add(previewZoomSpinner, "9,0,f,c");

        toolbar.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JScrollPane listScrollPane = new JScrollPane(pageList);
        listScrollPane.setPreferredSize(new Dimension(200, 550));
        JScrollPane iconScrollPane = new JScrollPane(previewLabel);
        iconScrollPane.setPreferredSize(new Dimension(620, 620));

        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(toolbar, BorderLayout.NORTH);
        JideSplitPane splitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
        splitPane.setShowGripper(true);
        splitPane.add(listScrollPane);
        splitPane.add(iconScrollPane);
        bottomPanel.add(splitPane, BorderLayout.CENTER);

        // Fills in the "Page x of y" label before the panel is first shown.
        refreshState();

        return bottomPanel;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel p = new ButtonPanel();

        JButton printButton = new JButton(getAction("print"));

        // Zoom and page-navigation buttons go into the help-button group, apart from the print,
        // page settings and cancel buttons.
        p.addButton(new JButton(getAction("zoomContentIn")), ButtonPanel.HELP_BUTTON);
        p.addButton(new JButton(getAction("zoomContentOut")), ButtonPanel.HELP_BUTTON);
        p.addButton(new JButton(getAction("previousPage")), ButtonPanel.HELP_BUTTON);
        p.addButton(new JButton(getAction("nextPage")), ButtonPanel.HELP_BUTTON);
        p.addButton(printButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        p.addButton(new JButton(getAction("pageSettings")), ButtonPanel.AFFIRMATIVE_BUTTON);
        p.addButton(new JButton(getAction("cancel")), ButtonPanel.CANCEL_BUTTON);
        setDefaultCancelAction(getAction("cancel"));
        setDefaultAction(getAction("print"));
        // Print is both the dialog's default action and the root pane's default button, so the
        // default key press starts printing.
        getRootPane().setDefaultButton(printButton);

        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return p;
    }

    /**
     * Collects the zero-based indexes of ticked pages as Integers, checking only indexes below the
     * document's page count. With five pages and rows 1 and 3 ticked, the result is [1, 3].
     */
    private List selectedPages() {
        List selectedPages = new ArrayList();
        for (int i = 0; i < document.getNumberOfPages(); i++) {
            if (pageList.getCheckBoxListSelectionModel().isSelectedIndex(i)) {
                selectedPages.add(i);
            }
        }
        return selectedPages;
    }

    /**
     * The action is enabled only while isFlagHasPreviousPage is true. refreshState fires a
     * property change under this same name so the framework can update it.
     */
    @org.jdesktop.application.Action(enabledProperty = "flagHasPreviousPage")
    public void previousPage() {
        int index = pageList.getSelectedIndex();
        // With nothing highlighted, navigation jumps to the first page rather than moving from -1.
        pageList.setSelectedIndex(index > -1 ? index - 1 : 0);
        applySelectedPage();
    }

    @org.jdesktop.application.Action(enabledProperty = "flagHasNextPage")
    public void nextPage() {
        int index = pageList.getSelectedIndex();
        pageList.setSelectedIndex(index > -1 ? index + 1 : 0);
        applySelectedPage();
    }

    @org.jdesktop.application.Action
    public void zoomContentIn() {
        // The step is 3 percent, capped at the model maximum: 298 becomes 301 and is capped to
        // 300. Setting the model fires the content zoom listener, which applies the zoom to the
        // document. The value stays a double to match the model's Double values.
        contentZoomModel.setValue(Math.min(contentZoomModel.getNumber().intValue() + 3.0,
                ((Number) contentZoomModel.getMaximum()).doubleValue()));
    }

    @org.jdesktop.application.Action
    public void zoomContentOut() {
        // Lower bound works the same way: 9 becomes 6 and is raised to the minimum of 7.
        contentZoomModel.setValue(Math.max(contentZoomModel.getNumber().intValue() - 3.0,
                ((Number) contentZoomModel.getMinimum()).doubleValue()));
    }

    @org.jdesktop.application.Action
    public void printPageBorders() {
        // By the time the action runs, the checkbox has already toggled, so isSelected gives the
        // new value.
        document.setFullBorder(printPageBordersBox.isSelected());
        refreshState();
    }

    @org.jdesktop.application.Action
    public void printPageTitle() {
        document.setShowHeaderFooter(printPageTitleBox.isSelected());
        refreshState();
    }

    @org.jdesktop.application.Action
    public void selectNoPage() {
        // Clears every checkbox, from the first to the last row of the model.
        pageList.getCheckBoxListSelectionModel().removeSelectionInterval(0, pageListModel.getSize() - 1);
    }

    @org.jdesktop.application.Action
    public void selectAllPages() {
        pageList.getCheckBoxListSelectionModel().setSelectionInterval(0, pageListModel.getSize() - 1);
    }

    @org.jdesktop.application.Action
    public void pageSettings() {
        // A wait cursor is shown while the modal page dialog is open and is reset afterwards.
        Cursors.setCursorIfChanged(this, Cursors.waitCursor);
        // The page format is static and shared through PrintHelper. If the user cancels,
        // pageDialog returns the format it was given, so nothing changes.
        PrintHelper.setDefaultPageFormat(PrinterJob.getPrinterJob().pageDialog(PrintHelper.getDefaultPageFormat()));
        Cursors.setCursorIfChanged(this, Cursors.defaultCursor);
        // A new page format can change the page count shown in the label.
        refreshState();
    }


    @org.jdesktop.application.Action
    public void print() {
        List pageNumbers = selectedPages();
        // Stops before any printer dialog opens when no page is ticked.
        if (pageNumbers.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No pages were selected. Nothing to print");
            return;
        }

        PrinterJob printJob = PrinterJob.getPrinterJob();
        // The pageable prints only the chosen page indexes, using the document's current zoom and
        // options.
        printJob.setPageable(new PrintPageable(this, document, pageNumbers));
        try {
            // printDialog returns false when the user cancels, and then nothing is printed.
            if (printJob.printDialog()) {
                printJob.print();
            }
        } catch (PrinterException e) {
            // Printer errors are logged with their cause and reported to the user in a short
            // message.
            Logger.logErrorWithThrowable("Error by print", e);
            JOptionPane.showMessageDialog(this, "Wrong or invalid print configuration.\nFor more information please check the output logs.");
        }
    }


    @org.jdesktop.application.Action
    public void cancel() {
        // Result -1 marks the dialog as cancelled before it is hidden and disposed.
        setDialogResult(-1);
        setVisible(false);
        dispose();
    }

    /**
     * These values are cached so that property changes fire only on real transitions, which keeps
     * the bound actions' enabled state in step.
     */
    boolean hasNextPage = false;
    boolean hasPreviousPage = false;

    final void refreshState() {
        boolean old = hasNextPage;
        hasNextPage = previewIcon.hasNextPage();
        if (old != hasNextPage) {
            firePropertyChange("flagHasNextPage", old, hasNextPage);
        }
        old = hasPreviousPage;
        hasPreviousPage = previewIcon.hasPreviousPage();
        if (old != hasPreviousPage) {
            firePropertyChange("flagHasPreviousPage", old, hasPreviousPage);

        }
        // The current page is zero-based in the icon, so page 0 of a five-page document shows as
        // "Page 1 of 5".
        pageLabel.setText("Page " + (previewIcon.getCurrentPage() + 1) + " of " + document.getNumberOfPages());
        repaint();
    }

    public boolean isFlagHasNextPage() {
        return hasNextPage;
    }

    public boolean isFlagHasPreviousPage() {
        return hasPreviousPage;
    }

    public javax.swing.Action getAction(String key) {
        return workspace.getContext().getActionMap(this).get(key);
    }

    /**
     * Resource lookups use this class, not the workspace.
     */
    public ResourceMap getResourceMap() {
        return workspace.getContext().getResourceMap(PrintPreviewDialog.class);
    }
}
