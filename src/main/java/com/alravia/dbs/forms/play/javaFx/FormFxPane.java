/*
 * Lays out the cells of a panel actor in a JavaFX GridPane for one data record, by overriding the
 * section hook of PanelDataConsumerImpl. Only the body section is built here. On the first body
 * call, grow constraints for every column and row of the actor's table layout are added once. Each
 * body call places one node per actor, built through FormFxNodeFactory, at rows shifted by
 * rowOffset, so repeated body sections stack downward. Node creation is handed to
 * FxUtil.runOnFxThread, while rowOffset is advanced by the calling code.
 */
package com.alravia.dbs.forms.play.javaFx;

import com.alravia.dbs.forms.model.actors.Actor;
import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.model.data.Section;
import com.alravia.dbs.forms.play.PanelDataConsumerImpl;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;
import com.alravia.dbs.sys.fx.FxUtil;
import info.clearthought.layout.TableLayoutConstants;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class FormFxPane extends PanelDataConsumerImpl {

    public final FormFxContainer container;

    final GridPane gridPane;
    /**
     * Grid row at which the next body section starts; it grows by the height of each body section
     * that is built.
     */
    private int rowOffset = 0;


    /**
     * The grid is tagged with the same property keys that FormFxNodeFactory puts on its nodes.
     */
    public FormFxPane(FormFxContainer container, Record dataRecord, PanelActor panelActor, String path, Envoy envoy) {
        super(dataRecord, panelActor, path, envoy);
        gridPane = new GridPane();
        this.container = container;
        gridPane.setVgap(10);
        gridPane.setHgap(10);
        gridPane.setPadding(new Insets(10, 10, 10, 10));
        gridPane.getProperties().put("dbs.path", path);
        gridPane.getProperties().put("dbs.actor.name", panelActor.getName());
    }

    /**
     * Keeps the column and row constraints from being added again when the body section is built
     * more than once.
     */
    private boolean layoutPending = true;

    @Override
    protected void buildSection(Section section, Envoy envoy, boolean batchMode) {
        if (section == Section.body) {
            int sectionFirstRow = panelActor.getSectionFirstRow(section);
            int sectionLastRow = panelActor.getSectionLastRow(section);
            if (layoutPending) {
                for (int col = 0; col < panelActor.tableLayout.getColumnCount(); col++) {
                    final ColumnConstraints colConst = new ColumnConstraints();
                    // A layout size of -1 means the column stretches. For example, column sizes
                    // [-1, 100] make column 0 grow ALWAYS and column 1 NEVER.
                    colConst.setHgrow(panelActor.tableLayout.getColumnSize(col) == -1 ? Priority.ALWAYS : Priority.NEVER);
                    gridPane.getColumnConstraints().add(colConst);
                }
                for (int row = 0; row < panelActor.tableLayout.getRowCount(); row++) {
                    final RowConstraints rowConst = new RowConstraints();
                    rowConst.setVgrow(panelActor.tableLayout.getRowSize(row) == -1 ? Priority.ALWAYS : Priority.NEVER);
                    gridPane.getRowConstraints().add(rowConst);
                }
                layoutPending = false;
            }
            FxUtil.runOnFxThread(() -> {
                // In batch mode each build gets its own path suffix. For example, path "p" with a
                // counter of 3 gives "p-3", and the counter moves on to 4.
                String pathPrefix = batchMode ? path + "-" + pathCounter++ : path;
                for (Actor actor : panelActor.getCellsOrderedPanelsFirst()) {
                    Node uiNode = FormFxNodeFactory.createFxNode(container, gridPane, record, envoy, actor, section, pathPrefix);
                    if (uiNode != null) {
                        // Positions are inclusive cell ranges, rebased to the section start. For
                        // example, col1=1, col2=2, row1=5, row2=5 with sectionFirstRow=4 and
                        // rowOffset=0 gives column 1, row 1, column span 2 and row span 1.
                        gridPane.add(uiNode, actor.position.col1, rowOffset + actor.position.row1 - sectionFirstRow, 1 + actor.position.col2 - actor.position.col1, 1 + actor.position.row2 - actor.position.row1);
                        // horizontal alignment: 1 = center, 3 = right
                        switch (actor.position.hAlign) {
                            // Left alignment has no case and keeps the grid's default alignment.
                            // Text nodes also get centered line alignment, so multi-line text is
                            // centered as well.
                            case TableLayoutConstants.CENTER:
                                GridPane.setHalignment(uiNode, HPos.CENTER);
                                if (uiNode instanceof Text) {
                                    ((Text) uiNode).setTextAlignment(TextAlignment.CENTER);
                                }
                                break;
                            case TableLayoutConstants.RIGHT:
                                GridPane.setHalignment(uiNode, HPos.RIGHT);
                                break;
                        }
                        // vertical alignment: 0 = top, 1 = center, 3 = bottom
                        switch (actor.position.vAlign) {
                            case TableLayoutConstants.TOP:
                                GridPane.setValignment(uiNode, VPos.TOP);
                                break;
                            case TableLayoutConstants.CENTER:
                                GridPane.setValignment(uiNode, VPos.CENTER);
                                break;
                            case TableLayoutConstants.BOTTOM:
                                GridPane.setValignment(uiNode, VPos.BOTTOM);
                                break;
                        }
                    }
                }
            });
            // Advances by last row minus first row. For example, a body from row 4 to row 7 moves
            // the offset by 3.
            rowOffset += (sectionLastRow - sectionFirstRow);
        }
    }


}
