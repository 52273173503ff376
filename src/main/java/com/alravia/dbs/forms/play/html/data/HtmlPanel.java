/*
 * Writes a panel as an HTML table while it is built: the constructor opens the table and runs
 * populate, so the header, each body record and the footer become rows before the closing tag. For
 * each layout row of a section, buildSection writes a cell for every actor whose top row it is,
 * with spans from its position, and has the actor render itself with the record current at that
 * moment.
 */
package com.alravia.dbs.forms.play.html.data;

import com.alravia.dbs.forms.model.actors.Actor;
import com.alravia.dbs.forms.model.actors.ActorType;
import com.alravia.dbs.forms.model.actors.IndentedWriter;
import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.model.data.Section;
import com.alravia.dbs.forms.play.PanelDataConsumerImpl;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

import java.util.Comparator;
import java.util.List;

/**
 * Writes a panel as an HTML table: a row for each layout row of each section built, a cell for
 * each actor, spanning the cells it covers.
 */
public class HtmlPanel extends PanelDataConsumerImpl {

    private final FormsTemplate template;
    private final IndentedWriter out;

    public HtmlPanel(Record record, PanelActor panel, String path, FormsTemplate template, IndentedWriter out, Envoy envoy) {
        super(record, panel, path, envoy);
        this.template = template;
        this.out = out;
        // The table class is the panel's CSS class, or else its type name, for example table.
        String css = panel.getCssClass() != null ? panel.getCssClass() : panel.type.name();
        out.println("<table class=\"" + IndentedWriter.escape(css) + "\">");
        out.indent();
        // Constructing the object writes the whole panel; calling load afterwards would run
        // populate and write it again.
        populate();
        out.outdent();
        out.println("</table>");
    }

    @Override
    protected void buildSection(Section section, Envoy envoy, boolean batchMode) {
        // Cells become th only in the header of a table panel; other sections and other panel
        // types use td.
        String cellTag = section == Section.header && panel.type == ActorType.table ? "th" : "td";
        List<Actor> actors = panel.getCellsOrderedPanelsFirst();
        // The list from getCellsOrderedPanelsFirst is sorted in place by first column, so each
        // row's cells come out left to right.
        actors.sort(Comparator.comparingInt(a -> a.position.col1));
        // The last-row bound is exclusive here: a first row of 2 and a last row of 4 write layout
        // rows 2 and 3.
        for (int row = panel.getSectionFirstRow(section); row < panel.getSectionLastRow(section); row++) {
            out.println("<tr>");
            out.indent();
            for (Actor actor : actors) {
                // An actor spanning rows is written only in its top row, and its rowspan covers
                // the rows below it.
                if (actor.position.row1 == row) {
                    // Positions include both ends: col1 2 to col2 4 gives colspan 3, and a single
                    // cell writes no span attribute.
                    int colSpan = actor.position.col2 - actor.position.col1 + 1;
                    int rowSpan = actor.position.row2 - actor.position.row1 + 1;
                    out.println("<" + cellTag + (colSpan > 1 ? " colspan=\"" + colSpan + "\"" : "") + (rowSpan > 1 ? " rowspan=\"" + rowSpan + "\"" : "") + ">");
                    out.indent();
                    // The path is passed where renderHTML takes the language; record is the merged
                    // record while a body record is built, else the panel's own.
                    actor.renderHTML(record, template, path, envoy, out);
                    out.outdent();
                    out.println("</" + cellTag + ">");
                }
            }
            out.outdent();
            out.println("</tr>");
        }
    }
}
