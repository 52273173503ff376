/*
 * Edits an object's description together with the placement of its diagram callout. The
 * constructor picks the callout to work on: the object itself if it is a Callout, otherwise the
 * one the open diagram holds for it. Six grouped toggle buttons choose either one of five callout
 * alignments or no callout. They start from the callout's alignment or a default. saveComment()
 * reads the text area and toggles to update or create the callout and refresh the diagram pane.
 * applyTo() first writes the text into the object's own description.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.swing.JideToggleButton;
import com.alravia.dbs.diagram.model.Callout;
import com.alravia.dbs.diagram.model.CalloutPosition;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.ui.DiagramPane;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CommentEditPanel extends JPanel {

    /**
     * Public so owning dialogs can size the scroll pane and focus the text area directly.
     */
    public final JTextArea textArea = new JTextArea();
    public final JScrollPane scrollPane = new JScrollPane(textArea);

    /**
     * noToggle means no callout, while noneToggle maps to the CalloutPosition.NO alignment. The
     * other four toggles map to the alignment matching their names.
     */
    private final JideToggleButton noToggle = new JideToggleButton(SwingUtils.loadIcon("hint_no.png"));
    private final JideToggleButton seToggle = new JideToggleButton(SwingUtils.loadIcon("hint_se.png"));
    private final JideToggleButton svToggle = new JideToggleButton(SwingUtils.loadIcon("hint_sv.png"));
    private final JideToggleButton neToggle = new JideToggleButton(SwingUtils.loadIcon("hint_ne.png"));
    private final JideToggleButton nvToggle = new JideToggleButton(SwingUtils.loadIcon("hint_nv.png"));
    private final JideToggleButton noneToggle = new JideToggleButton(SwingUtils.loadIcon("hint_round.png"));
    /**
     * Null when the object has no callout yet or no layout is open; saveComment then creates one
     * when a pane is available.
     */
    private final Callout callout;
    private final Workspace workspace;

    public CommentEditPanel(Workspace workspace, ColumnProvider textObject) {
        // Without the flag, an object with no callout defaults to the no-callout toggle.
        this(workspace, textObject, false);
    }

    public CommentEditPanel(Workspace workspace, ColumnProvider textObject, boolean dropdownDefaultSVToggle) {

        super(new BorderLayout(0, 3));
        this.workspace = workspace;
        // A Callout edits itself. Otherwise the layout's diagram is searched for this object's
        // callout, which may find none. With no layout, the callout stays null.
        if (textObject instanceof Callout) {
            callout = (Callout) textObject;
        } else if (workspace.getLayout() != null) {
            callout = workspace.getLayout().diagram.findCalloutFor(textObject);
        } else {
            callout = null;
        }

        textArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(noToggle);
        buttonGroup.add(svToggle);
        buttonGroup.add(seToggle);
        buttonGroup.add(neToggle);
        buttonGroup.add(nvToggle);
        buttonGroup.add(noneToggle);

        noToggle.setToolTipText("Enter comment without diagram callout.");
        seToggle.setToolTipText("Place callout in diagram.");
        svToggle.setToolTipText("Place callout in diagram.");
        neToggle.setToolTipText("Place callout in diagram.");
        nvToggle.setToolTipText("Place callout in diagram.");
        noneToggle.setToolTipText("Place callout in diagram.");

        JPanel orientationPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        orientationPanel.add(svToggle);
        orientationPanel.add(seToggle);
        orientationPanel.add(neToggle);
        orientationPanel.add(nvToggle);
        orientationPanel.add(noneToggle);
        orientationPanel.add(noToggle);

        // Initialize fields

        if (textObject != null) {
            // The text area starts with the object's description, and stays empty for a null
            // object.
            textArea.setText(textObject.getDescription());
        }
        if ( callout != null) {
            // An existing callout selects the toggle matching its alignment. An alignment outside
            // these five cases leaves no toggle selected.
            switch (callout.getAlignment()){
                case SV:
                    svToggle.setSelected(true);
                    break;
                case SE:
                    seToggle.setSelected(true);
                    break;
                case NE:
                    neToggle.setSelected(true);
                    break;
                case NV:
                    nvToggle.setSelected(true);
                    break;
                case NO:
                    noneToggle.setSelected(true);
                    break;
            }
        } else if ( workspace.getLayoutPane() == null){
            // Without a layout pane no callout can be placed, so only noToggle stays enabled,
            // though no toggle is selected.
            svToggle.setEnabled(false);
            seToggle.setEnabled(false);
            neToggle.setEnabled(false);
            nvToggle.setEnabled(false);
            noneToggle.setEnabled(false);
        } else {
            // With a pane open but no callout, the flag chooses between the SV default and no
            // callout.
            if ( dropdownDefaultSVToggle ){
                svToggle.setSelected(true);
            } else {
                noToggle.setSelected(true);
            }
        }

        scrollPane.setPreferredSize(new Dimension(220, 150));

        add(scrollPane, BorderLayout.CENTER);
        add(orientationPanel, BorderLayout.SOUTH);
    }

    public void saveComment(ColumnProvider textObject) {

        final String txt = textArea.getText();

        // The no-callout choice or blank text only marks an existing callout modified. That
        // callout keeps its text and alignment, and nothing here removes it.
        if (noToggle.isSelected() || TextUtils.isBlank(txt)) {
            if (callout != null) {
                callout.markModified();
            }
        } else {
            // With no layout pane open, non-blank text with a placement toggle changes nothing.
            if (workspace.getLayoutPane() != null) {
                final DiagramPane diagramPane = workspace.getLayoutPane().diagramPane;
                Callout editedCallout = callout;
                if (callout == null) {
                    // A new callout goes at the object's spot in the diagram, or at the pane's
                    // visible anchor when the object has no location there.
                    Point idealLocation = diagramPane.getItemLocation(textObject);
                    if ( idealLocation == null ){
                        idealLocation = diagramPane.getVisibleAnchor();
                    }
                    editedCallout = diagramPane.getModel().addCalloutFor(textObject, idealLocation);
                }
                // The callout may be null. In that case nothing is set, but the pane is still
                // refreshed.
                if (editedCallout != null){
                    // The description is set before the alignment. When no placement toggle is
                    // selected, as after an unmatched alignment, the alignment is left unchanged.
                    editedCallout.setDescription(txt);
                    if (svToggle.isSelected()) {
                        editedCallout.setAlignment(CalloutPosition.SV);
                    } else if (seToggle.isSelected()) {
                        editedCallout.setAlignment(CalloutPosition.SE);
                    } else if (neToggle.isSelected()) {
                        editedCallout.setAlignment(CalloutPosition.NE);
                    } else if (nvToggle.isSelected()) {
                        editedCallout.setAlignment(CalloutPosition.NV);
                    } else if (noneToggle.isSelected()) {
                        editedCallout.setAlignment(CalloutPosition.NO);
                    }
                }
                diagramPane.refresh();
            }
        }
    }


    /**
     * Returns the raw text, not trimmed; callers test for blankness themselves.
     */
    public String getText() {
        return textArea.getText();
    }

    /**
     * Shows the description of another object, for example the one an editor's diff was applied
     * to; a null object leaves the text as it is.
     */
    public void loadFrom(ColumnProvider textObject) {
        if (textObject != null) {
            textArea.setText(textObject.getDescription());
        }
    }

    /**
     * Stores the text as the object's description, then places, moves or deletes its callout
     * as the toggles say.
     */
    public void applyTo(ColumnProvider textObject) {
        // textObject must not be null, since its description is set directly before saveComment
        // updates the callout.
        textObject.setDescription(textArea.getText());
        saveComment(textObject);
    }
}
