/*
 * Builds HTML documentation from schema model objects through printf calls on a caller-supplied
 * PrintWriter. writeHeader emits the head section whose CSS styles every table with id dbs;
 * writeProjectIndex lists each related schema with links to its related tables; writeTables writes
 * one detail table per table layout and one per view. Links in the index and in foreign key rows
 * point at the a name anchors that writeTables sets from display names, so both are expected in
 * the same page. All model text passes through XmlEscape before it is printed.
 */
package com.alravia.dbs.project.xml;

import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.diagram.util.common.XmlEscape;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.project.recent.Project;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**
 *  Writes HTML documentation for schemas to a print writer
 */
public class HtmlDocWriter {

    /**
     * Writes only the head element; it does not open html or body.
     */
    protected static void writeHeader( PrintWriter printWriter) {
        printWriter.printf("<head>\n");
        printWriter.printf("<title>Database documentation</title>\n");
        printWriter.printf("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF8\"/>\n");
        printWriter.printf("<style type='text/css'>\n");
        // In a printf format %% prints a single percent sign, so the width comes out as 80%.
        printWriter.printf("\t #dbs {font-family:Tahoma,Dialog,Sans-Serif;font-size:11px;background:#fff;width:80%%;border-collapse:collapse;text-align:left;margin:20px;}\n");
        printWriter.printf("\t #dbs thead{background:#ddd;}\n");
        printWriter.printf("\t #dbs th{font-size:12px;font-weight:bold;color:#336;border-bottom:2px solid #336;padding:7px 8px;}\n");
        // white-space: pre keeps line breaks and spacing in cell text, which matters for view
        // scripts written by writeTables.
        printWriter.printf("\t #dbs td{border-bottom:1px solid #ccc;color:#336;padding:3px 8px;white-space: pre;}\n");
        printWriter.printf("\t td.subpart{font-weight:bold;background:#ddd}\n");
        printWriter.printf("\t td.name{background:#f2f2f2}\n");
        printWriter.printf("\t #dbs tbody tr:hover td{color:#000;background:#fffcea;}\n");
        printWriter.printf("</style>\n");
        printWriter.printf("</head>\n\n");
    }

    /**
     * Writes a header row with the project name, then, for each schema that relatedObj accepts, a
     * schema row followed by rows linking to that schema's accepted tables. Schemas and tables
     * that are not related are skipped entirely.
     */
    private static void writeProjectIndex( PrintWriter printWriter, final Project project, final NodeSet relatedObj){
        printWriter.printf("<table id='dbs' >\n");

        printWriter.printf("<thead>\n");
        printWriter.printf("<tr><th colspan='2'><b>Project '%s'</b></th>\n", XmlEscape.escape(project.getDisplayName()));
        printWriter.printf("<th align='right'>generated using <a href='http://www.vendor.example'>DbSchema</a></th>\n");
        printWriter.printf("</tr>\n\n");
        printWriter.printf("</thead>\n");

        printWriter.printf("<tbody>\n");
        for( Schema schema: project.schemes){
            if (relatedObj.isRelated( schema )) {
                printWriter.printf("<tr><th>Schema '%s'</th><th colspan='2'>%s</th></tr>\n", XmlEscape.escape(schema.getDisplayName()), XmlEscape.escape(schema.getDescription()));
                // Related tables are gathered first so the three-column split below counts only
                // the ones that will be printed.
                ArrayList tables = new ArrayList();
                Iterator ti=schema.getTables().iterator();
                while (ti.hasNext()) {
                    DiagramTable dt= (DiagramTable)ti.next();
                    if (relatedObj.isRelated( dt )) {
                        tables.add(dt);
                    }
                }
                // tables are listed top-down in three columns
                int tn=tables.size();
                // Dividing by 3.0 keeps the fraction before rounding up. Example: 7 tables give h
                // = ceil(2.33) = 3 rows; row i shows entries i, i+h and i+2h, so the columns hold
                // 0-2, 3-5 and 6, and the third cell of rows 1 and 2 is blank. With no tables h is
                // 0 and no rows are written.
                int h=(int)Math.ceil(tn/3.0);
                for(int i=0;i<h;i++) {
                    printWriter.printf("<tr>");
                    // Positions past the end print an empty name, which yields an empty link in
                    // that cell.
                    String dn=(i<tn?((DiagramTable)tables.get(i)).getDisplayName():"");
                    printWriter.printf("<td> <a href='#%s'>%s</a> </td>\n",XmlEscape.escape(dn),XmlEscape.escape(dn));
                    dn=(i+h<tn?((DiagramTable)tables.get(i+h)).getDisplayName():"");
                    printWriter.printf("<td> <a href='#%s'>%s</a> </td>\n",XmlEscape.escape(dn),XmlEscape.escape(dn));
                    dn=(i+h+h<tn?((DiagramTable)tables.get(i+h+h)).getDisplayName():"");
                    printWriter.printf("<td> <a href='#%s'>%s</a> </td>\n",XmlEscape.escape(dn),XmlEscape.escape(dn));
                    printWriter.printf("</tr>\n");
                }
            }
        }
        printWriter.printf("</tbody>\n");
        printWriter.printf("</table>\n\n");
    }

    /**
     * Walks layoutItems, casting each to DiagramNode, and writes a detail table for nodes whose
     * table is a related TableLayout and a script table for nodes holding a ViewLayout. The view
     * branch has no isRelated check of its own.
     */
    protected static void writeTables(PrintWriter printWriter, Iterable layoutItems, NodeSet relatedObj){
        Iterator i = layoutItems.iterator();
        while (i.hasNext()){
            DiagramNode diagramNode = (DiagramNode) i.next();
            // The relation test runs before the type check, so every node's table must be a
            // ModelTreeNode even when the node is not a table.
            if (relatedObj.isRelated( (ModelTreeNode)diagramNode.getTable() ) && diagramNode.getTable() instanceof TableLayout) {
                TableLayout table = (TableLayout) diagramNode.getTable();
                printWriter.printf("<br/><br/>\n");
                printWriter.printf("<table id='dbs' >\n");

                printWriter.printf("<thead>\n");
                // The anchor name is the table's display name, the target of links from the
                // project index and from foreign key rows.
                printWriter.printf("<tr><th colspan='3'><a name='%s'>Table %s</a> <br/>%s </th></tr>\n", XmlEscape.escape(table.getDisplayName()), XmlEscape.escape(table.getDisplayName()), XmlEscape.escape(table.getDescription()));
                printWriter.printf("</thead>\n");

                printWriter.printf("<tbody>\n");
                Iterator gi = table.getColumns().iterator();
                while (gi.hasNext()) {
                    Column c = (Column) gi.next();
                    // Each column gets its own anchor named after its display name.
                    printWriter.printf("<tr><td class='name'><a name='%s'>%s</a></td>\n", XmlEscape.escape(c.getDisplayName()), XmlEscape.escape(c.getDisplayName()));
                    // The middle cell runs together the full type, then UNSIGNED, comment, NOT
                    // NULL, AUTOINCREMENT, note and DEFO with the default, each flag only when it
                    // applies, separated by spaces.
                    printWriter.printf("<td width='40%%'> %s ", XmlEscape.escape(c.getFullTypeName()));
                    // UNSIGNED is printed when isUnsigned returns true.
                    if (c.isUnsigned()) printWriter.printf(" UNSIGNED ");
                    printWriter.printf(" %s ", XmlEscape.escape(c.getComment()));
                    if (c.isMandatory()) printWriter.printf(" NOT NULL ");
                    if (c.isAutoIncrement()) printWriter.printf(" AUTOINCREMENT ");
                    printWriter.printf(" %s ", XmlEscape.escape(c.getNote()));
                    // String.valueOf turns the default into text before escaping, so any object
                    // type can be printed.
                    if (c.hasDefaultValue()) printWriter.printf(" DEFO %s ", XmlEscape.escape(String.valueOf(c.getDefaultValue())));
                    printWriter.printf("</td>\n");
                    printWriter.printf("<td width='60%%'> %s </td>\n", XmlEscape.escape(c.getDescription()));
                    printWriter.printf("</tr>\n");
                }

                // Section headings appear only when the list has entries; the loops below then
                // write nothing for an empty list.
                if (!table.getIndexes().isEmpty()) {
                    printWriter.printf("<tr><td colspan='3' class='subpart'><b>Indexes</b></td></tr>\n");
                }
                Iterator ii = table.getIndexes().iterator();
                while (ii.hasNext()) {
                    Index index = (Index) ii.next();
                    printWriter.printf("<tr><td class='name'>%s %s</td>\n", XmlEscape.escape(index.getDisplayName()), index.getType());
                    printWriter.printf("<td> ( ");
                    // The first flag puts a comma before every name but the first, so columns a
                    // and b print as ( a, b).
                    boolean first = true;
                    Iterator fki = index.getColumns().iterator();
                    while (fki.hasNext()) {
                        Column c = (Column) fki.next();
                        if (!first) printWriter.printf(", ");
                        printWriter.printf("%s", XmlEscape.escape(c.getDisplayName()));
                        first = false;
                    }
                    printWriter.printf(") </td><td> %s </td>\n", XmlEscape.escape(index.getDescription()));
                    printWriter.printf("</tr>\n");
                }

                if (!table.getForeignKeys().isEmpty()) {
                    printWriter.printf("<tr><td colspan='3' class='subpart'><b>Foreign Keys</b></td></tr>\n");
                }
                // The same iterator variable is reused for foreign keys and again for constraints.
                ii = table.getForeignKeys().iterator();
                while (ii.hasNext()) {
                    ForeignKey fk = (ForeignKey) ii.next();
                    printWriter.printf("<tr>\n");
                    printWriter.printf("<td class='name'>%s</td>", XmlEscape.escape(fk.getDisplayName()));
                    printWriter.printf("<td > ( ");
                    boolean first = true;
                    // Source columns, then the target table link, then target columns give rows
                    // shaped like ( a ) ref T ( b ).
                    Iterator fki = fk.getSourceColumns().iterator();
                    while (fki.hasNext()) {
                        Column c = (Column) fki.next();
                        if (!first) printWriter.printf(", ");
                        printWriter.printf(" %s ", XmlEscape.escape(c.getDisplayName()));
                        first = false;
                    }
                    printWriter.printf(" ) ref ");
                    // The link finds its anchor in the page only if the target table's own section
                    // was also written, which depends on relatedObj.
                    printWriter.printf("<a href='#%s'>%s</a> (", XmlEscape.escape(fk.getTargetTable().getDisplayName()), XmlEscape.escape(fk.getTargetTable().getDisplayName()));
                    first = true;
                    fki = fk.getTargetColumns().iterator();
                    while (fki.hasNext()) {
                        Column c = (Column) fki.next();
                        if (!first) printWriter.printf(", ");
                        printWriter.printf(" %s ", XmlEscape.escape(c.getDisplayName()));
                        first = false;
                    }
                    printWriter.printf(") </td>\n");
                    printWriter.printf("<td> %s </td>\n", XmlEscape.escape(fk.getDescription()));
                    printWriter.printf("</tr>\n");
                }
                // Constraints are read through the constraints field rather than a getter; each
                // row holds name, text and description.
                if (!table.constraints.isEmpty()) {
                    printWriter.printf("<tr><td colspan='3' class='subpart'><b>Constraints</b></td></tr>\n");
                }
                ii = table.constraints.iterator();
                while (ii.hasNext()) {
                    Constraint ck = (Constraint) ii.next();
                    printWriter.printf("<tr><td> %s </td><td> %s </td><td> %s</td></tr>\n", XmlEscape.escape(ck.getDisplayName()), XmlEscape.escape(ck.getText()), XmlEscape.escape(ck.getDescription()));
                }
                printWriter.printf("</tbody>\n");
                printWriter.printf("</table>\n\n");
            }
            // Views get a single row: name and description in the header cell and the escaped
            // script beside it, with no thead or tbody.
            if ( diagramNode.getTable() instanceof ViewLayout) {
                ViewLayout view = (ViewLayout) diagramNode.getTable();
                printWriter.printf("<br/><br/>\n");
                printWriter.printf("<table id='dbs'  >\n");
                printWriter.printf("<tr>\n");
                printWriter.printf("<th><a name='%s'>View %s</a> <br/>%s </th>\n", XmlEscape.escape(view.getDisplayName()), XmlEscape.escape(view.getDisplayName()), XmlEscape.escape(view.getDescription()));
                printWriter.printf("<td>%s</td>\n", XmlEscape.escape(view.getScript()));
                printWriter.printf("</tr>\n");
                printWriter.printf("</table>\n");
            }
        }
    }

}
