/*
 * Feeds a table panel's data into a TableView. A header section builds one column per layout
 * column, and its cells render the column's content actor for each row's Record. Any other section
 * appends one Record per layout row to the observable item list behind the grid, each a copy of
 * the panel record tagged with path and index keys.
 */
package com.alravia.dbs.forms.play.javaFx;

import com.alravia.dbs.forms.model.actors.Actor;
import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.model.data.Section;
import com.alravia.dbs.forms.play.PanelDataConsumerImpl;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;
import com.alravia.dbs.sys.fx.FxUtil;

import java.util.Iterator;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.text.Text;

public class FormFxTable  extends PanelDataConsumerImpl {

    private static final String RECORD_PATH = "RecordPath";

    private static final String RECORD_INDEX = "RecordIndex";

    private static final String TABLE_RECORD_INDEX = "TableRecordIndex";

    public final FormFxContainer container;
    public final TableView grid = new TableView();

    private final ObservableList<Record> items = FXCollections.observableArrayList();
    /**
     * Counts non-header sections built so far; each gets the next value under RECORD_INDEX.
     */
    private int rowCount = 0;

    FormFxTable(FormFxContainer container, Record record, PanelActor panelActor, String path, Envoy envoy) {
        super(record, panelActor, path, envoy);
        this.container = container;
        grid.setItems(items);
        grid.getProperties().put("dbs.path", path);
        grid.getProperties().put("dbs.actor.name", panelActor.getName());
    }

    @Override
    protected void buildSection(Section section, Envoy envoy, boolean batchMode){
        int start = panel.getSectionFirstRow(section);
        int end = panel.getSectionLastRow(section);

        if ( section==Section.header) {
            for (int column = 0; column<panel.tableLayout.getColumnCount(); column++){
                Actor columnTitle = null;
                Actor cellContent = null;
                Actor summaryContent = null;

                for (Iterator iterator = panel.children.iterator(); iterator.hasNext(); ) {
                    Actor child = (Actor)iterator.next();
                    // A child in this column's row 0 is the title, row 1 the cell content, row 2
                    // the summary; if several children share a cell, the last one wins.
                    if ( child.position.col1 ==column) {
                        switch ( child.position.row1){
                            case 0: columnTitle = child; break;
                            case 1: cellContent = child; break;
                            case 2: summaryContent = child; break;
                        }
                    }
                }

                // Final copies, because the lambdas below capture only effectively final locals.
                final Actor titleActor = columnTitle;
                final Actor contentActor = cellContent;

                // Column changes on the grid go through FxUtil.runInFxThread.
                FxUtil.runInFxThread(()-> {
                    TableColumn tableColumn =  new TableColumn();
                    if ( titleActor !=null) tableColumn.setText(record.evaluateTemplate(titleActor.getName()));
                    grid.getColumns().add(tableColumn);
                    if ( contentActor!=null){
                        // The cell value is the whole row Record, so the cell factory can build a
                        // node for that row.
                        tableColumn.setCellValueFactory(p -> {
                            return new SimpleObjectProperty((Record) ((TableColumn.CellDataFeatures) p).getValue());
                        });
                        tableColumn.setCellFactory((ccc) -> new TableCell() {
                            protected void renderRecord(Record item, boolean empty) {
                                super.updateItem(item, empty);
                                // Cells are reused by the TableView, so old text and graphic are
                                // cleared before an empty or new item is shown.
                                setText(null);
                                setGraphic(null);
                                if(!empty && item!=null){
                                    Node n = FormFxNodeFactory.createFxNode(container, grid, item, envoy, contentActor, Section.body, "");
                                    // A plain Text node is shown as the cell's text; any other
                                    // node becomes its graphic.
                                    if ( n instanceof Text){
                                        setText(((Text)n).getText());
                                    } else {
                                        setGraphic(n);
                                    }
                                }
                            }
                            @Override
                            protected void updateItem(Object item, boolean empty) {
                                renderRecord((Record)item, empty);
                            }
                        });
                    }

                });



            }
        } else {
            // Each row copies the panel record, so content nodes see the current panel values as
            // well as the row keys.
            Record rec = new Record();
            rec.putAll(record);
            // The counter advances only in batch mode, giving paths like "p-0", "p-1".
            rec.put(RECORD_PATH, batchMode ? path+"-"+pathCounter++ : path );
            rec.put(RECORD_INDEX, rowCount++);
            // The end row is excluded: start 3 and end 5 add two rows with TABLE_RECORD_INDEX 0
            // and 1.
            for ( int i = start; i<end; i++ ) {
                Record row = new Record();
                row.putAll(rec);
                row.put( TABLE_RECORD_INDEX, i-start);
                items.add(row);
            }
        }
    }

}
