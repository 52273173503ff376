/*
 * Serializes either a preference tree or a whole project as indented XML to a Writer the caller
 * supplies; each constructor writes the XML declaration, does all the writing and flushes, so an
 * instance has no further use. The settings path recurses through writeSettings; the project path
 * runs writeProject, which hands schemas, connections and layouts to their own methods, and
 * layouts reach forms, actors and menu items recursively. All output goes through four helpers:
 * open starts a tag with attributes, empty ends it at once, close writes an end tag and text
 * writes a CDATA element. Nesting depth is passed as a tab count to every call, so callers must
 * give open and close the same level.
 */
package com.alravia.dbs.project.xml;

import com.alravia.dbs.browse.loader.BrowseItem;
import com.alravia.dbs.browse.loader.FilterStore;
import com.alravia.dbs.diagram.model.Callout;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.TableGroup;
import com.alravia.dbs.diagram.util.common.XmlEscape;
import com.alravia.dbs.forms.model.actors.Actor;
import com.alravia.dbs.forms.model.actors.ButtonActor;
import com.alravia.dbs.forms.model.actors.ChartActor;
import com.alravia.dbs.forms.model.actors.DataActor;
import com.alravia.dbs.forms.model.actors.FormUrl;
import com.alravia.dbs.forms.model.actors.ListActor;
import com.alravia.dbs.forms.model.actors.MenuActor;
import com.alravia.dbs.forms.model.actors.MenuItemActor;
import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.forms.model.actors.RadioActor;
import com.alravia.dbs.forms.model.actors.TabbedPaneActor;
import com.alravia.dbs.forms.model.actors.TextFieldActor;
import com.alravia.dbs.forms.model.data.FormScript;
import com.alravia.dbs.forms.model.data.ListItem;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.forms.model.variables.ActionVariable;
import com.alravia.dbs.forms.model.variables.FormVariable;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Routine;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.preferences.BackgroundImageSetting;
import com.alravia.dbs.preferences.BooleanSetting;
import com.alravia.dbs.preferences.ChoicePreference;
import com.alravia.dbs.preferences.ColorSetting;
import com.alravia.dbs.preferences.FontPreference;
import com.alravia.dbs.preferences.GradientPreference;
import com.alravia.dbs.preferences.IntPreference;
import com.alravia.dbs.preferences.PreferenceGroup;
import com.alravia.dbs.preferences.StringPreference;
import com.alravia.dbs.preferences.TextStylePreference;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.query.join.QueryEditorModel;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.sql.statement.DbObjectNode;
import com.alravia.dbs.sql.statement.FunctionNode;
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.SqlScriptNode;
import com.alravia.dbs.sql.statement.Trigger;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Writes a tree as XML: a settings tree in the form StyleXmlReader reads, or a project in the
 * form SaxProjectLoader reads. The element and attribute names are the StyleTag and
 * ProjectAttribute constants. The writer is flushed, not closed.
 */
public class TreeXmlWriter {

    /**
     * The only state, shared by every write method; it is written to and flushed here but never
     * closed.
     */
    private final Writer out;

    /**
     * Writes the groups and settings under root, root included.
     */
    public TreeXmlWriter(PreferenceGroup root, Writer out) throws IOException {
        this.out = out;
        // The declaration states UTF-8, so the caller should pass a Writer that encodes UTF-8.
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        // Level 0 puts the root folder at the left margin; each nested group adds one tab.
        writeSettings(root, 0);
        // An IOException from any write ends the walk midway, leaving a partial document in the
        // target.
        out.flush();
    }

    /**
     * Writes the project with its schemas, connections and layouts.
     */
    public TreeXmlWriter(Project project, Writer out) throws IOException {
        this.out = out;
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        writeProject(project);
        out.flush();
    }

    // ---------------------------------------------------------------- settings

    private void writeSettings(TreeNode node, int level) throws IOException {
        // Dispatch is by runtime class in this fixed order, and only a PreferenceGroup's children
        // are visited; a node matching no branch writes nothing.
        if (node instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) node;
            // The open tag is finished by hand with ">\n" because a folder holds children, while
            // leaf settings use empty, which ends with "/>\n".
            open(level, StyleTag.folder, StyleTag.name, group.title);
            out.write(">\n");
            for (int i = 0; i < group.getChildCount(); i++) {
                writeSettings(group.getChildAt(i), level + 1);
            }
            close(level, StyleTag.folder);
        } else if (node instanceof BooleanSetting) {
            BooleanSetting setting = (BooleanSetting) node;
            // Booleans are written as "y" or "n" through flag.
            empty(level, StyleTag.bool, StyleTag.name, setting.getName(), StyleTag.value, flag(setting.getValue()));
        } else if (node instanceof ColorSetting) {
            ColorSetting setting = (ColorSetting) node;
            // color serves as both element name and attribute name; hex gives "#rrggbb", and a
            // null color drops the attribute.
            empty(level, StyleTag.color, StyleTag.name, setting.getName(), StyleTag.color, hex(setting.getColor()));
        } else if (node instanceof FontPreference) {
            FontPreference font = (FontPreference) node;
            empty(level, StyleTag.font, StyleTag.name, font.getName(), StyleTag.family, font.getFamily(),
                    StyleTag.size, String.valueOf(font.getSize()), StyleTag.bold, flag(font.isBold()));
        } else if (node instanceof IntPreference) {
            IntPreference setting = (IntPreference) node;
            empty(level, StyleTag.integer, StyleTag.name, setting.getName(), StyleTag.value, String.valueOf(setting.getValue()));
        } else if (node instanceof ChoicePreference) {
            ChoicePreference setting = (ChoicePreference) node;
            // A choice is stored by its selected index, not its text, so index 2 means the third
            // entry of the list as it is ordered when read back.
            empty(level, StyleTag.list, StyleTag.name, setting.getName(), StyleTag.value, String.valueOf(setting.getSelectedIndex()));
        } else if (node instanceof GradientPreference) {
            GradientPreference gradient = (GradientPreference) node;
            // Each of the four gradient colors becomes its own attribute, and a null one is left
            // out.
            empty(level, StyleTag.gradient, StyleTag.name, gradient.getName(), StyleTag.color1, hex(gradient.getColor1()),
                    StyleTag.color2, hex(gradient.getColor2()), StyleTag.color3, hex(gradient.getColor3()), StyleTag.color4, hex(gradient.getColor4()));
        } else if (node instanceof TextStylePreference) {
            TextStylePreference style = (TextStylePreference) node;
            empty(level, StyleTag.style, StyleTag.name, style.getName(), StyleTag.foreground, hex(style.getColor()),
                    StyleTag.bold, flag(style.isBold()), StyleTag.italic, flag(style.isItalic()));
        } else if (node instanceof StringPreference) {
            StringPreference setting = (StringPreference) node;
            // A null value leaves out the value attribute, while an empty string writes value="".
            empty(level, StyleTag.text, StyleTag.name, setting.getName(), StyleTag.value, setting.getValue());
        } else if (node instanceof BackgroundImageSetting) {
            // The reader takes a color before a file, so only the one in use is written.
            BackgroundImageSetting background = (BackgroundImageSetting) node;
            // An image is written only when it is in use and has a file; otherwise the color is
            // written, also when the image flag is set but no file is chosen.
            if (background.isUseImage() && background.getImageFile() != null) {
                empty(level, StyleTag.background, StyleTag.name, background.getName(), StyleTag.file, background.getImageFile());
            } else {
                empty(level, StyleTag.background, StyleTag.name, background.getName(), StyleTag.color, hex(background.getColor()));
            }
        }
        // Other settings, such as file choices, belong to the machine and are not part of a style.
    }

    // ---------------------------------------------------------------- project

    private void writeProject(Project project) throws IOException {
        // The root element names the project and its database type; its children follow in the
        // order comment, schemas, connections, layouts.
        open(0, ProjectAttribute.project, ProjectAttribute.name, project.getDisplayName(),
                ProjectAttribute.database, project.getDbType().getName());
        out.write(">\n");
        text(1, ProjectAttribute.comment, project.getDescription());
        for (Schema schema : project.schemes) {
            writeSchema(schema);
        }
        for (DatabaseConnection connection : project.connections) {
            writeConnection(connection);
        }
        for (Layout layout : project.layouts) {
            writeLayout(layout);
        }
        close(0, ProjectAttribute.project);
    }

    private void writeSchema(Schema schema) throws IOException {
        // Levels here are fixed: the schema at 1, its tables and other objects at 2, their parts
        // at 3 and 4; they only set indentation.
        open(1, ProjectAttribute.schema, ProjectAttribute.name, schema.getDisplayName(),
                ProjectAttribute.catalogname, schema.getCatalog(), ProjectAttribute.schemaname, schema.getSchemaName());
        out.write(">\n");
        text(2, ProjectAttribute.comment, schema.getDescription());
        for (TableLayout table : schema.tables) {
            open(2, ProjectAttribute.table, ProjectAttribute.name, table.getDisplayName());
            out.write(">\n");
            text(3, ProjectAttribute.comment, table.getDescription());
            // Within a table the order is comment, storage, columns, indexes, constraints, then
            // foreign keys.
            text(3, ProjectAttribute.storage, table.getStorage());
            for (Column column : table.columns) {
                writeColumn(column, 3);
            }
            for (Index index : table.indexes) {
                // The unique attribute holds the name of the index's type constant, not a y/n
                // flag.
                open(3, ProjectAttribute.index, ProjectAttribute.name, index.getDisplayName(), ProjectAttribute.unique, index.getType().name());
                out.write(">\n");
                for (Object column : index.getColumns()) {
                    // getColumns yields plain Objects and each is cast to Column, so any other
                    // entry throws ClassCastException.
                    empty(4, ProjectAttribute.column, ProjectAttribute.name, ((Column) column).getDisplayName());
                }
                text(4, ProjectAttribute.storage, index.getStorage());
                text(4, ProjectAttribute.comment, index.getDescription());
                close(3, ProjectAttribute.index);
            }
            for (Constraint constraint : table.constraints) {
                open(3, ProjectAttribute.constraint, ProjectAttribute.name, constraint.getDisplayName());
                out.write(">\n");
                // The constraint text goes into a CDATA string element, so quotes and angle
                // brackets in it are written unescaped.
                text(4, ProjectAttribute.string, constraint.getText());
                text(4, ProjectAttribute.comment, constraint.getDescription());
                close(3, ProjectAttribute.constraint);
            }
            for (ForeignKey foreignKey : table.foreignKeys) {
                writeForeignKey(foreignKey, 3);
            }
            close(2, ProjectAttribute.table);
        }
        for (ViewLayout view : schema.views) {
            open(2, ProjectAttribute.view, ProjectAttribute.name, view.getDisplayName());
            out.write(">\n");
            text(3, ProjectAttribute.comment, view.getDescription());
            // A view writes no indexes or constraints; its body goes into view_script, followed by
            // its columns and foreign keys.
            text(3, ProjectAttribute.view_script, view.getScript());
            for (Column column : view.getColumns()) {
                writeColumn(column, 3);
            }
            for (ForeignKey foreignKey : view.getForeignKeys()) {
                writeForeignKey(foreignKey, 3);
            }
            close(2, ProjectAttribute.view);
        }
        for (Routine sequence : schema.sequences) {
            // The start attribute takes the sequence's current value.
            open(2, ProjectAttribute.sequence, ProjectAttribute.name, sequence.getDisplayName(), ProjectAttribute.start, String.valueOf(sequence.getValue()));
            out.write(">\n");
            text(3, ProjectAttribute.string, sequence.getBody());
            text(3, ProjectAttribute.comment, sequence.getDescription());
            close(2, ProjectAttribute.sequence);
        }
        for (ProcedureNode procedure : schema.procedures) {
            writeDbObject(ProjectAttribute.procedure, procedure, null);
        }
        for (FunctionNode function : schema.functions) {
            writeDbObject(ProjectAttribute.function, function, null);
        }
        for (Trigger trigger : schema.triggers) {
            // A trigger names its table through to_table; without a table the value is null and
            // open leaves the attribute out.
            writeDbObject(ProjectAttribute.trigger, trigger, trigger.getTable() != null ? trigger.getTable().getDisplayName() : null);
        }
        close(1, ProjectAttribute.schema);
    }

    private void writeColumn(Column column, int level) throws IOException {
        // Every column writes its type as text and its numeric code as jt; length and decimal
        // appear only when the column has them, and the three flags appear only as "y" when true,
        // so an absent flag means false. A nullable, signed column with no size and no auto
        // increment writes only name, type and jt.
        open(level, ProjectAttribute.column, ProjectAttribute.name, column.getDisplayName(),
                ProjectAttribute.type, column.getType().toString(),
                ProjectAttribute.jt, String.valueOf(column.getType().getTypeCode()),
                ProjectAttribute.length, column.hasLength() ? String.valueOf(column.getLength()) : null,
                ProjectAttribute.decimal, column.hasPrecision() ? String.valueOf(column.getPrecision()) : null,
                ProjectAttribute.mandatory, column.isMandatory() ? "y" : null,
                ProjectAttribute.unsigned, column.isUnsigned() ? "y" : null,
                ProjectAttribute.autoincrement, column.isAutoIncrement() ? "y" : null);
        out.write(">\n");
        // The child texts follow in this fixed order, each skipped when null or empty.
        text(level + 1, ProjectAttribute.defo, column.getDefaultValue());
        text(level + 1, ProjectAttribute.enumeration, column.getEnumValues());
        text(level + 1, ProjectAttribute.comment, column.getDescription());
        text(level + 1, ProjectAttribute.type_extra, column.getComment());
        text(level + 1, ProjectAttribute.column_extra, column.getNote());
        close(level, ProjectAttribute.column);
    }

    private void writeForeignKey(ForeignKey foreignKey, int level) throws IOException {
        // A null target table drops both to_schema and to_table, while the key and its columns are
        // still written.
        DiagramTable target = foreignKey.getTargetTable();
        open(level, ProjectAttribute.fk, ProjectAttribute.name, foreignKey.getDisplayName(),
                ProjectAttribute.to_schema, target != null ? target.getSchema().getDisplayName() : null,
                ProjectAttribute.to_table, target != null ? target.getDisplayName() : null,
                ProjectAttribute.delete_action, foreignKey.getOnDelete().name(),
                ProjectAttribute.update_action, foreignKey.getOnUpdate().name(),
                ProjectAttribute.virtual, foreignKey.isMarked() ? "y" : null);
        out.write(">\n");
        // For each position i, getColumn(i, true) goes into name and getColumn(i, false) into pk,
        // so a two-column key writes two fk_column elements in column order.
        for (int i = 0; i < foreignKey.getColumnCount(); i++) {
            empty(level + 1, ProjectAttribute.fk_column, ProjectAttribute.name, foreignKey.getColumn(i, true).getDisplayName(),
                    ProjectAttribute.pk, foreignKey.getColumn(i, false).getDisplayName());
        }
        text(level + 1, ProjectAttribute.comment, foreignKey.getDescription());
        close(level, ProjectAttribute.fk);
    }

    private void writeDbObject(ProjectAttribute tag, DbObjectNode node, String tableName) throws IOException {
        // Shared by procedures, functions and triggers, which always sit at level 2 under a
        // schema; a file is written by its path and the label as the string text.
        open(2, tag, ProjectAttribute.name, node.getDisplayName(), ProjectAttribute.to_table, tableName,
                ProjectAttribute.file, node.getFile() != null ? node.getFile().getPath() : null);
        out.write(">\n");
        text(3, ProjectAttribute.string, node.getLabel());
        text(3, ProjectAttribute.comment, node.getDescription());
        close(2, tag);
    }

    private void writeConnection(DatabaseConnection connection) throws IOException {
        // A connection is one empty element: each null getter result drops its attribute, both
        // driver attributes drop when there is no driver, the jar is written by file name without
        // its directory, and a port below 0 is left out.
        empty(1, ProjectAttribute.connector, ProjectAttribute.name, connection.getDisplayName(),
                ProjectAttribute.database, connection.getRdbmsName(),
                ProjectAttribute.driver_class, connection.getDriver() != null ? connection.getDriver().jdbcUrl.driverClass : null,
                ProjectAttribute.driver_jar, connection.getDriver() != null && connection.getDriver().driverFile != null ? connection.getDriver().driverFile.getName() : null,
                ProjectAttribute.host, connection.getHost(),
                ProjectAttribute.port, connection.getPort() > -1 ? String.valueOf(connection.getPort()) : null,
                ProjectAttribute.instance, connection.getDatabase(),
                ProjectAttribute.user, connection.getUser(),
                ProjectAttribute.passwd, connection.getPassword(),
                ProjectAttribute.db_param, connection.getOptions(),
                ProjectAttribute.catalogname, connection.getCatalog(),
                ProjectAttribute.url, connection.getUrl());
    }

    private void writeLayout(Layout layout) throws IOException {
        DiagramModel diagram = layout.diagram;
        // Display options are always written as y or n, unlike column flags, which are left out
        // when false.
        open(1, ProjectAttribute.layout, ProjectAttribute.name, layout.getDisplayName(),
                ProjectAttribute.joined_routing, flag(diagram.isRouting()),
                ProjectAttribute.show_schema_name, flag(diagram.isShowSchemaName()),
                ProjectAttribute.show_column_type, flag(diagram.isShowColumnType()),
                ProjectAttribute.show_relation_name, flag(diagram.isShowRelationName()),
                ProjectAttribute.show_relation_columns, flag(diagram.isShowRelationColumns()));
        out.write(">\n");
        text(2, ProjectAttribute.comment, layout.getDescription());
        for (DiagramNode node : diagram.nodes) {
            // Only nodes whose table is a DiagramTable are written, each as an entity with schema
            // and table names and the x and y of its bounds.
            if (node.getTable() instanceof DiagramTable) {
                DiagramTable table = (DiagramTable) node.getTable();
                open(2, ProjectAttribute.entity, ProjectAttribute.schema, table.getSchema().getDisplayName(), ProjectAttribute.name, table.getDisplayName(),
                        ProjectAttribute.x, String.valueOf(node.getBounds().x), ProjectAttribute.y, String.valueOf(node.getBounds().y));
                out.write(">\n");
                // the columns hidden in the diagram
                for (Object column : node.getSelectedColumns()) {
                    empty(3, ProjectAttribute.column, ProjectAttribute.name, ((ColumnProvider) column).getDisplayName());
                }
                close(2, ProjectAttribute.entity);
            }
        }
        for (Callout callout : diagram.callouts) {
            open(2, ProjectAttribute.callout, ProjectAttribute.x, String.valueOf(callout.getBounds().x), ProjectAttribute.y, String.valueOf(callout.getBounds().y),
                    ProjectAttribute.pointer, callout.getAlignment().name());
            out.write(">\n");
            // A callout on a table or a column writes its anchor; its text is that object's
            // comment. Any other callout keeps its own text.
            if (!writeAnchor(callout.source)) {
                text(3, ProjectAttribute.comment, callout.getDescription());
            }
            close(2, ProjectAttribute.callout);
        }
        for (TableGroup group : diagram.groups) {
            // getColorHex gets its '#' here, unlike hex, which adds the sign itself.
            open(2, ProjectAttribute.group, ProjectAttribute.name, group.getDisplayName(), ProjectAttribute.color, "#" + group.getColorHex());
            out.write(">\n");
            text(3, ProjectAttribute.comment, group.getDescription());
            for (DiagramNode node : group.getNodes()) {
                // The result is ignored: a member whose table is neither a DiagramTable nor a
                // Column writes nothing, and the group keeps only its other members.
                writeAnchor(node.getTable());
            }
            close(2, ProjectAttribute.group);
        }
        for (SqlScriptNode script : layout.sqlEditors) {
            // An SQL editor's text is written as its label in a string element, and its file, if
            // any, as a path attribute.
            open(2, ProjectAttribute.script, ProjectAttribute.name, script.getDisplayName(),
                    ProjectAttribute.file, script.getFile() != null ? script.getFile().getPath() : null);
            out.write(">\n");
            text(3, ProjectAttribute.string, script.getLabel());
            close(2, ProjectAttribute.script);
        }
        for (BrowseItem browse : layout.dataBrowses) {
            open(2, ProjectAttribute.browser, ProjectAttribute.name, browse.getDisplayName());
            out.write(">\n");
            for (Object child : browse.getChildren()) {
                // Every child of a browse item is cast to FilterStore and written with its table
                // and its x, y, width and height.
                FilterStore store = (FilterStore) child;
                empty(3, ProjectAttribute.browse_table, ProjectAttribute.schema, store.table.getSchema().getDisplayName(), ProjectAttribute.name, store.table.getDisplayName(),
                        ProjectAttribute.x, String.valueOf(store.x), ProjectAttribute.y, String.valueOf(store.y),
                        ProjectAttribute.width, String.valueOf(store.width), ProjectAttribute.height, String.valueOf(store.height));
            }
            close(2, ProjectAttribute.browser);
        }
        for (QueryEditorModel query : layout.queryBuilders) {
            // Query builders are written by name only.
            empty(2, ProjectAttribute.query, ProjectAttribute.name, query.getDisplayName());
        }
        for (Form form : layout.forms) {
            // Form content follows in the order page scripts, input variables, body actor, menu
            // actor.
            open(2, ProjectAttribute.form, ProjectAttribute.name, form.getName(), ProjectAttribute.view, form.getView().name());
            out.write(">\n");
            writeScripts(form.pageActor, 3);
            for (FormVariable variable : form.pageActor.inputVariables) {
                empty(3, ProjectAttribute.variable, ProjectAttribute.name, variable.getName(),
                        ProjectAttribute.value, variable.getDefaultValue() != null ? String.valueOf(variable.getDefaultValue()) : null);
            }
            writeActor(form.pageActor.body, 3);
            writeActor(form.pageActor.menuActor, 3);
            close(2, ProjectAttribute.form);
        }
        close(1, ProjectAttribute.layout);
    }

    /**
     * Writes an actor of a form with its place in its panel's cells, its settings, scripts and
     * link, and the actors, tabs or items it holds.
     */
    private void writeActor(Actor actor, int level) throws IOException {
        // Attributes are gathered as alternating name/value pairs so type-specific pairs can be
        // appended before open writes them; a width or height of -1 or less is left out.
        List<Object> attributes = new ArrayList<>(Arrays.asList(ProjectAttribute.type, actor.type.name(), ProjectAttribute.name, actor.getName(),
                ProjectAttribute.cells, actor.position.toString(), ProjectAttribute.template, actor.getTemplateName(),
                ProjectAttribute.css, actor.getCssClass(), ProjectAttribute.glyph, actor.getGlyphName(),
                ProjectAttribute.width, actor.getPreferredWidth() > -1 ? String.valueOf(actor.getPreferredWidth()) : null,
                ProjectAttribute.height, actor.getPreferredHeight() > -1 ? String.valueOf(actor.getPreferredHeight()) : null));
        // Only the first matching actor class in this chain adds its extra attributes.
        if (actor instanceof PanelActor) {
            PanelActor panel = (PanelActor) actor;
            // Cell sizes go through sizes, so columns {-1.0, 100.0} give columns="-1,100".
            Collections.addAll(attributes, ProjectAttribute.columns, sizes(panel.tableLayout.getColumn()), ProjectAttribute.rows, sizes(panel.tableLayout.getRow()),
                    ProjectAttribute.header, String.valueOf(panel.getHeaderRows()), ProjectAttribute.footer, String.valueOf(panel.getFooterRows()));
        } else if (actor instanceof ChartActor) {
            ChartActor chart = (ChartActor) actor;
            Collections.addAll(attributes, ProjectAttribute.label, chart.getVariableForRepresentation(ChartActor.Representation.LABEL),
                    ProjectAttribute.value, chart.getVariableForRepresentation(ChartActor.Representation.VALUE));
        } else if (actor instanceof TextFieldActor) {
            Collections.addAll(attributes, ProjectAttribute.data_type, ((TextFieldActor) actor).getDataType().name());
        } else if (actor instanceof RadioActor) {
            RadioActor radio = (RadioActor) actor;
            Collections.addAll(attributes, ProjectAttribute.group, radio.getGroupName(), ProjectAttribute.read_only, flag(radio.isReadOnly()));
        } else if (actor instanceof ButtonActor) {
            Collections.addAll(attributes, ProjectAttribute.url, ((ButtonActor) actor).url.targetFormURL);
        }
        // toArray passes the pairs as the varargs array; open skips the pairs with null values.
        open(level, ProjectAttribute.actor, attributes.toArray());
        out.write(">\n");
        // Children follow in this order: a data actor's scripts, then button variables, menu
        // items, list items or tabs, then a panel's child actors.
        if (actor instanceof DataActor) {
            writeScripts((DataActor) actor, level + 1);
        }
        if (actor instanceof ButtonActor) {
            writeVariables(((ButtonActor) actor).url, level + 1);
        } else if (actor instanceof MenuActor) {
            writeMenuItems(((MenuActor) actor).rootMenuItemActor, level + 1);
        } else if (actor instanceof ListActor) {
            for (ListItem item : ((ListActor) actor).userDefinedItems) {
                // Each list item writes its value through String.valueOf and its toString as the
                // name.
                empty(level + 1, ProjectAttribute.item, ProjectAttribute.value, String.valueOf(item.getValue()), ProjectAttribute.name, item.toString());
            }
        } else if (actor instanceof TabbedPaneActor) {
            for (PanelActor tab : ((TabbedPaneActor) actor).tabs) {
                // Each tab recurses one level deeper, so its cells and children are written as for
                // any panel.
                writeActor(tab, level + 1);
            }
        }
        if (actor instanceof PanelActor) {
            for (Actor child : ((PanelActor) actor).children) {
                writeActor(child, level + 1);
            }
        }
        close(level, ProjectAttribute.actor);
    }

    private void writeScripts(DataActor actor, int level) throws IOException {
        for (FormScript script : actor.scripts) {
            // Each script becomes an element typed by its script type, with its text in CDATA.
            open(level, ProjectAttribute.script, ProjectAttribute.type, script.type.name());
            out.write(">\n");
            text(level + 1, ProjectAttribute.string, script.getText());
            close(level, ProjectAttribute.script);
        }
    }

    private void writeVariables(FormUrl url, int level) throws IOException {
        for (ActionVariable variable : url.variables) {
            // A null variable value drops the value attribute.
            empty(level, ProjectAttribute.variable, ProjectAttribute.name, variable.getName(), ProjectAttribute.value, variable.getValue());
        }
    }

    private void writeMenuItems(MenuItemActor folder, int level) throws IOException {
        // Recursion turns nested menus into nested item elements; an item's variables come before
        // its sub-items.
        for (MenuItemActor item : folder.items) {
            open(level, ProjectAttribute.item, ProjectAttribute.type, item.itemType.name(), ProjectAttribute.name, item.getName(),
                    ProjectAttribute.url, item.url.targetFormURL);
            out.write(">\n");
            writeVariables(item.url, level + 1);
            writeMenuItems(item, level + 1);
            close(level, ProjectAttribute.item);
        }
    }

    /**
     * Writes an entity element naming a table or view, with the column for a column; returns
     * false, writing nothing, for anything else.
     */
    private boolean writeAnchor(ColumnProvider item) throws IOException {
        // Level 3 is fixed because anchors are written only inside callouts and groups, which sit
        // at level 2.
        if (item instanceof DiagramTable) {
            DiagramTable table = (DiagramTable) item;
            empty(3, ProjectAttribute.entity, ProjectAttribute.schema, table.getSchema().getDisplayName(), ProjectAttribute.name, table.getDisplayName());
            return true;
        }
        if (item instanceof Column) {
            Column column = (Column) item;
            // A column anchor names the column's table and adds the column's name as a column
            // attribute.
            DiagramTable table = column.getTable();
            empty(3, ProjectAttribute.entity, ProjectAttribute.schema, table.getSchema().getDisplayName(), ProjectAttribute.name, table.getDisplayName(),
                    ProjectAttribute.column, column.getDisplayName());
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- XML

    /**
     * Writes the start of an element with its attributes, leaving the tag open; attributes with
     * a null value are left out.
     */
    private void open(int level, Object tag, Object... attributes) throws IOException {
        indent(level);
        out.write("<");
        out.write(tag.toString());
        // Attributes are read as name/value pairs, and a trailing name without a value is ignored
        // because i + 1 must stay in range. open(1, "t", "a", "1", "b", null) writes a tab and <t
        // a="1".
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                out.write(" ");
                out.write(attributes[i].toString());
                out.write("=\"");
                // Only the value is escaped; attribute names are written as given.
                out.write(XmlEscape.escape(attributes[i + 1].toString()));
                out.write("\"");
            }
        }
    }

    private void empty(int level, Object tag, Object... attributes) throws IOException {
        open(level, tag, attributes);
        out.write("/>\n");
    }

    private void close(int level, Object tag) throws IOException {
        indent(level);
        out.write("</");
        out.write(tag.toString());
        out.write(">\n");
    }

    /**
     * Writes an element holding the text as character data; nothing for a null or empty text.
     */
    private void text(int level, Object tag, String text) throws IOException {
        // A null or empty text writes no element at all, so the output does not distinguish empty
        // from absent.
        if (text == null || text.isEmpty()) {
            return;
        }
        indent(level);
        out.write("<");
        out.write(tag.toString());
        out.write("><![CDATA[");
        // A "]]>" inside the text ends one section and starts the next between its brackets.
        out.write(text.replace("]]>", "]]]]><![CDATA[>"));
        out.write("]]></");
        out.write(tag.toString());
        out.write(">\n");
    }

    private void indent(int level) throws IOException {
        for (int i = 0; i < level; i++) {
            out.write('\t');
        }
    }

    private static String flag(boolean value) {
        // The y/n form used for boolean settings, fonts, styles and display options.
        return value ? "y" : "n";
    }

    /**
     * The sizes of a panel's columns or rows, separated by commas: pixels, or -1 (fill) and -2
     * (preferred).
     */
    private static String sizes(double[] sizes) {
        StringBuilder sb = new StringBuilder();
        for (double size : sizes) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Whole sizes lose the fraction: {-1.0, 100.0, 0.25} gives "-1,100,0.25", and an empty
            // array gives "".
            sb.append(size == (int) size ? String.valueOf((int) size) : String.valueOf(size));
        }
        return sb.toString();
    }

    private static String hex(Color color) {
        // Masking with 0xFFFFFF drops the alpha byte and %06x pads with zeros, so pure blue gives
        // "#0000ff"; a null color gives null, which drops the attribute.
        return color != null ? String.format("#%06x", color.getRGB() & 0xFFFFFF) : null;
    }
}
