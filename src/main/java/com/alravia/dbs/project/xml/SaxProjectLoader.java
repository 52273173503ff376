/*
 * Builds a Project model from project XML in one SAX pass, then links cross-references in a second
 * step. startElement maps each element name to a ProjectAttribute, asks start to create the model
 * object under the current parent, and pushes tag and object on two parallel stacks; endElement
 * pops them and lets end hand the collected text to the parent object. Elements with unknown names
 * are skipped with their whole subtree through a depth counter. Links that name tables by schema
 * and name are stored as pending records while parsing and applied by resolveReferences once the
 * whole document is read, before the project is refreshed.
 */
package com.alravia.dbs.project.xml;

import com.alravia.dbs.browse.loader.BrowseItem;
import com.alravia.dbs.browse.loader.FilterStore;
import com.alravia.dbs.diagram.model.Callout;
import com.alravia.dbs.diagram.model.CalloutPosition;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.TableGroup;
import com.alravia.dbs.forms.fx.TableLayoutConstraints;
import com.alravia.dbs.forms.model.actors.Actor;
import com.alravia.dbs.forms.model.actors.ActorType;
import com.alravia.dbs.forms.model.actors.ButtonActor;
import com.alravia.dbs.forms.model.actors.ChartActor;
import com.alravia.dbs.forms.model.actors.DataActor;
import com.alravia.dbs.forms.model.actors.FormUrl;
import com.alravia.dbs.forms.model.actors.ListActor;
import com.alravia.dbs.forms.model.actors.MenuActor;
import com.alravia.dbs.forms.model.actors.MenuItemActor;
import com.alravia.dbs.forms.model.actors.MenuItemType;
import com.alravia.dbs.forms.model.actors.PageActor;
import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.forms.model.actors.RadioActor;
import com.alravia.dbs.forms.model.actors.TabbedPaneActor;
import com.alravia.dbs.forms.model.actors.TextFieldActor;
import com.alravia.dbs.forms.model.data.FormScript;
import com.alravia.dbs.forms.model.data.FormScriptType;
import com.alravia.dbs.forms.model.data.ListItem;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.forms.model.unit.FormView;
import com.alravia.dbs.forms.model.variables.ActionVariable;
import com.alravia.dbs.forms.model.variables.FormVariable;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.DataSizeKind;
import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.ForeignKeyAction;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.IndexType;
import com.alravia.dbs.layout.model.JavaSqlType;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Routine;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;
import com.alravia.dbs.sql.statement.DbObjectNode;
import com.alravia.dbs.sql.statement.SqlScriptNode;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a project file, the XML that TreeXmlWriter writes, with a SAX parser. Element and
 * attribute names are the ProjectAttribute constants; unknown elements are skipped with their
 * content. References to tables (foreign key targets, layout entities, callout anchors, group
 * members) are resolved after the whole file is read, so their order in the file does not matter.
 */
public class SaxProjectLoader extends DefaultHandler {

    /**
     * Set by the project element; if it is still null after parsing, the file had none and the
     * constructor rejects it.
     */
    private Project project;
    /**
     * The project's database type, used by dataType to look up column types; it exists only once
     * the project element has started, and that element encloses the columns.
     */
    private DatabaseDialect dialect;

    /**
     * The element names from the root to the current element, and beside each the model object
     * it stands for, or null.
     */
    private final Deque<ProjectAttribute> tags = new ArrayDeque<>();
    private final Deque<Object> objects = new ArrayDeque<>();
    /**
     * Character data of the current element; it is cleared at every start and end tag, so for a
     * text-only element it holds exactly that element's content when it ends.
     */
    private final StringBuilder text = new StringBuilder();

    /**
     * Depth inside an element this reader does not know; its whole content is skipped.
     */
    private int skipped = 0;

    /**
     * These records are filled while parsing and read only by resolveReferences: foreign keys with
     * their column name pairs, layout entities, callouts, groups and data browser tables.
     */
    private final List<PendingKey> keys = new ArrayList<>();
    private final List<PendingEntity> entities = new ArrayList<>();
    private final List<PendingCallout> callouts = new ArrayList<>();
    private final List<PendingGroup> groups = new ArrayList<>();
    private final List<PendingEntity> browseTables = new ArrayList<>();

    /**
     * Reads the whole stream. The workspace is the one the project opens in; it is null on the
     * command line, and reading does not need it.
     */
    public SaxProjectLoader(Workspace workspace, InputStream in) throws IOException, SAXException, ParserConfigurationException {
        // The features below are set on the factory before the parser is created from it.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // external entities and external DTDs are not resolved
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        SAXParser parser = factory.newSAXParser();
        try {
            // This object receives all parse events; the whole model is built inside this call.
            parser.parse(in, this);
        } finally {
            // The input stream is closed even when parsing throws.
            in.close();
        }
        if (project == null) {
            throw new SAXException("The file holds no project.");
        }
        // References are resolved only now, when every table and view of every schema exists, so a
        // foreign key may name a table defined later in the file.
        resolveReferences();
        // refresh is called only after all links are in place.
        project.refresh();
    }

    public Project getProject() {
        return project;
    }

    // ---------------------------------------------------------------- SAX events

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Once inside a skipped element every descendant is skipped too, even one with a known
        // name, because the skipped test comes first; an unknown name starts a skip of depth one.
        ProjectAttribute tag = skipped > 0 ? null : tagOf(qName);
        if (tag == null) {
            skipped++;
            return;
        }
        // Text is reset so that character data seen before this child is not credited to it.
        text.setLength(0);
        // The parent is the object of the enclosing known element: null for the root element, and
        // Null.INSTANCE for an element that created nothing, which matches no instanceof test, so
        // that element's children create nothing either.
        Object parent = objects.isEmpty() ? null : objects.peek();
        Object created = start(tag, parent, attributes);
        tags.push(tag);
        // ArrayDeque does not accept null elements, so Null.INSTANCE is pushed in place of a null
        // result, which keeps both stacks at the same depth.
        objects.push(created != null ? created : Null.INSTANCE);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // End tags inside a skipped subtree only unwind the counter, because nothing was pushed
        // for them. For an unknown element x holding a schema element: start x gives 1, start
        // schema gives 2, and the two end tags bring it back to 0.
        if (skipped > 0) {
            skipped--;
            return;
        }
        ProjectAttribute tag = tags.pop();
        objects.pop();
        // The popped object was the element's own, so the one now on top is the parent that end
        // updates.
        Object parent = objects.isEmpty() ? null : objects.peek();
        end(tag, parent, text.toString());
        // Because text is cleared after each end tag, an element with children would keep only the
        // text after its last child; only text-only elements reach end with their full content.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text inside skipped elements is dropped.
        if (skipped == 0) {
            text.append(ch, start, length);
        }
    }

    /**
     * The match is exact and case-sensitive against the enum constant names; a name without a
     * constant gives null, which makes startElement skip the element.
     */
    private static ProjectAttribute tagOf(String name) {
        for (ProjectAttribute tag : ProjectAttribute.values()) {
            if (tag.name().equals(name)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Creates what the element stands for and returns it, or null for elements that only carry
     * text or attributes for their parent.
     */
    private Object start(ProjectAttribute tag, Object parent, Attributes a) {
        // Each case checks the parent's type, so the same element name means different things in
        // different places; under a parent it does not expect, a case returns null and the subtree
        // builds nothing.
        switch (tag) {
            case project: {
                String database = get(a, ProjectAttribute.database);
                String name = get(a, ProjectAttribute.name);
                // A missing name becomes "Project"; a database attribute selects a template
                // through DatabaseNames, otherwise the project is made without one.
                project = database != null ? new Project(name != null ? name : "Project", DatabaseNames.getTemplate(database)) : new Project(name != null ? name : "Project");
                dialect = project.getDbType();
                return project;
            }
            case schema:
                // Schemas are read only directly under the project element.
                if (parent instanceof Project) {
                    return project.addScheme(get(a, ProjectAttribute.name), get(a, ProjectAttribute.catalogname), get(a, ProjectAttribute.schemaname));
                }
                return null;
            case table:
                return parent instanceof Schema ? ((Schema) parent).newTable(get(a, ProjectAttribute.name)) : null;
            case view:
                return parent instanceof Schema ? ((Schema) parent).newView(get(a, ProjectAttribute.name)) : null;
            case column:
                // A column element has three roles: a real column under a table or view, the name
                // of a hidden column under a layout entity, and a reference by name to an already
                // read column of the indexed table.
                if (parent instanceof DiagramTable) {
                    return startColumn((DiagramTable) parent, a);
                } else if (parent instanceof PendingEntity) {
                    ((PendingEntity) parent).hidden.add(get(a, ProjectAttribute.name));
                } else if (parent instanceof Index) {
                    Index index = (Index) parent;
                    index.addColumn(index.getTable().findColumn(get(a, ProjectAttribute.name)));
                }
                return null;
            case index:
                if (parent instanceof TableLayout) {
                    Index index = ((TableLayout) parent).addIndex(get(a, ProjectAttribute.name));
                    // The unique attribute holds an IndexType constant name; any other value makes
                    // valueOf throw IllegalArgumentException, which propagates out of the
                    // constructor.
                    String unique = get(a, ProjectAttribute.unique);
                    if (unique != null) {
                        index.setType(IndexType.valueOf(unique));
                    }
                    return index;
                }
                return null;
            case constraint:
                return parent instanceof TableLayout ? ((TableLayout) parent).addConstraint(get(a, ProjectAttribute.name)) : null;
            case fk:
                if (parent instanceof DiagramTable) {
                    DiagramTable table = (DiagramTable) parent;
                    ForeignKey foreignKey = table.addForeignKey(get(a, ProjectAttribute.name));
                    // Both actions are optional and, when given, must be ForeignKeyAction constant
                    // names.
                    String onDelete = get(a, ProjectAttribute.delete_action);
                    String onUpdate = get(a, ProjectAttribute.update_action);
                    if (onDelete != null) {
                        foreignKey.setOnDelete(ForeignKeyAction.valueOf(onDelete));
                    }
                    if (onUpdate != null) {
                        foreignKey.setOnUpdate(ForeignKeyAction.valueOf(onUpdate));
                    }
                    // Without the virtual flag the key keeps its default mark.
                    if (flag(a, ProjectAttribute.virtual)) {
                        foreignKey.setMarked(true);
                    }
                    String toSchema = get(a, ProjectAttribute.to_schema);
                    // Only the target's names are recorded here; without a to_schema attribute the
                    // schema defaults to the display name of the owning table's schema. A key on a
                    // table in schema sales with to_table customer is recorded as (sales,
                    // customer).
                    keys.add(new PendingKey(table, foreignKey, toSchema != null ? toSchema : table.getSchema().getDisplayName(), get(a, ProjectAttribute.to_table)));
                    return foreignKey;
                }
                return null;
            case fk_column:
                if (parent instanceof ForeignKey) {
                    // A fk_column always belongs to the newest pending key: a ForeignKey parent
                    // only comes from the directly enclosing fk element, and no other key can be
                    // added before it ends, because an fk nested in an fk has no table parent.
                    // Each pair holds the local column name, then the referenced column name.
                    keys.get(keys.size() - 1).pairs.add(new String[]{get(a, ProjectAttribute.name), get(a, ProjectAttribute.pk)});
                }
                return null;
            case sequence:
                if (parent instanceof Schema) {
                    Routine sequence = ((Schema) parent).newSequence(get(a, ProjectAttribute.name));
                    String start = get(a, ProjectAttribute.start);
                    if (start != null) {
                        // The start value must be an integer; other text throws
                        // NumberFormatException.
                        sequence.setValue(Integer.parseInt(start));
                    }
                    return sequence;
                }
                return null;
            case procedure:
                return parent instanceof Schema ? withFile(((Schema) parent).newProcedure(get(a, ProjectAttribute.name)), a) : null;
            case function:
                return parent instanceof Schema ? withFile(((Schema) parent).newFunction(get(a, ProjectAttribute.name)), a) : null;
            case trigger:
                if (parent instanceof Schema) {
                    Schema schema = (Schema) parent;
                    // Unlike foreign keys, the trigger's table is looked up at once, so only a
                    // table read earlier in the same schema binds; otherwise the trigger is
                    // created without a table.
                    String tableName = get(a, ProjectAttribute.to_table);
                    TableLayout table = tableName != null ? schema.findTable(tableName) : null;
                    return withFile(table != null ? schema.newTriggerOn(get(a, ProjectAttribute.name), table) : schema.newTrigger(get(a, ProjectAttribute.name)), a);
                }
                return null;
            case connector:
                if (parent instanceof Project) {
                    // The connection is added to the project but null is returned, so anything
                    // nested inside the connector element is ignored.
                    startConnection(a);
                }
                return null;
            case layout:
                if (parent instanceof Project) {
                    Layout layout = project.addLayout(get(a, ProjectAttribute.name));
                    DiagramModel diagram = layout.diagram;
                    // Each display flag keeps the diagram's current value when its attribute is
                    // absent, and is otherwise true only for y or true.
                    diagram.setRouting(flag(a, ProjectAttribute.joined_routing, diagram.isRouting()));
                    diagram.setShowSchemaName(flag(a, ProjectAttribute.show_schema_name, diagram.isShowSchemaName()));
                    diagram.setShowColumnType(flag(a, ProjectAttribute.show_column_type, diagram.isShowColumnType()));
                    diagram.setShowRelationName(flag(a, ProjectAttribute.show_relation_name, diagram.isShowRelationName()));
                    diagram.setShowRelationColumns(flag(a, ProjectAttribute.show_relation_columns, diagram.isShowRelationColumns()));
                    return layout;
                }
                return null;
            case entity:
                if (parent instanceof Layout) {
                    // Layout entities wait for resolution with their position; under a callout an
                    // entity names the anchor, and under a group it names a member.
                    PendingEntity entity = new PendingEntity((Layout) parent, null, a);
                    entities.add(entity);
                    return entity;
                } else if (parent instanceof PendingCallout) {
                    ((PendingCallout) parent).anchor = new PendingEntity(null, null, a);
                } else if (parent instanceof PendingGroup) {
                    ((PendingGroup) parent).members.add(new PendingEntity(null, null, a));
                }
                return null;
            case callout:
                if (parent instanceof Layout) {
                    // Coordinates are -1 when absent; the pointer stays a name until resolution
                    // converts it to CalloutPosition.
                    PendingCallout callout = new PendingCallout((Layout) parent, integer(a, ProjectAttribute.x), integer(a, ProjectAttribute.y), get(a, ProjectAttribute.pointer));
                    callouts.add(callout);
                    return callout;
                }
                return null;
            case group:
                if (parent instanceof Layout) {
                    PendingGroup group = new PendingGroup((Layout) parent, get(a, ProjectAttribute.name), get(a, ProjectAttribute.color));
                    groups.add(group);
                    return group;
                }
                return null;
            case script:
                // The DataActor test comes first, so a script inside a form actor is a form script
                // and needs a valid type attribute; only under a layout does it become an SQL
                // editor.
                if (parent instanceof DataActor) {
                    FormScript script = new FormScript(FormScriptType.valueOf(get(a, ProjectAttribute.type)), null);
                    ((DataActor) parent).scripts.add(script);
                    return script;
                }
                return parent instanceof Layout ? withFile(((Layout) parent).newSqlEditor(get(a, ProjectAttribute.name)), a) : null;
            case browser:
                return parent instanceof Layout ? ((Layout) parent).newDataBrowse(get(a, ProjectAttribute.name)) : null;
            case browse_table:
                // Browse tables are resolved later like layout entities, together with the browse
                // item that receives the filter.
                if (parent instanceof BrowseItem) {
                    browseTables.add(new PendingEntity(null, (BrowseItem) parent, a));
                }
                return null;
            case query:
                return parent instanceof Layout ? ((Layout) parent).newQueryBuilder(get(a, ProjectAttribute.name)) : null;
            case form:
                // The element stands for the form's page, which holds its scripts, variables,
                // body and menu.
                if (parent instanceof Layout) {
                    Form form = new Form((Layout) parent, get(a, ProjectAttribute.name));
                    String view = get(a, ProjectAttribute.view);
                    if (view != null) {
                        form.setView(FormView.valueOf(view));
                    }
                    return form.pageActor;
                }
                return null;
            case actor:
                return parent instanceof Actor ? startActor((Actor) parent, a) : null;
            case variable:
                // Page variables become input variables; button and menu item variables go to the
                // action variables of their URL.
                if (parent instanceof PageActor) {
                    ((PageActor) parent).inputVariables.add(new FormVariable(get(a, ProjectAttribute.name), get(a, ProjectAttribute.value)));
                } else if (parent instanceof ButtonActor) {
                    ((ButtonActor) parent).url.variables.add(new ActionVariable(get(a, ProjectAttribute.name), get(a, ProjectAttribute.value)));
                } else if (parent instanceof MenuItemActor) {
                    ((MenuItemActor) parent).url.variables.add(new ActionVariable(get(a, ProjectAttribute.name), get(a, ProjectAttribute.value)));
                }
                return null;
            case item:
                if (parent instanceof ListActor) {
                    ((ListActor) parent).userDefinedItems.add(new ListItem(get(a, ProjectAttribute.value), get(a, ProjectAttribute.name)));
                    return null;
                }
                // A menu's items go under its root item and a nested item under the enclosing
                // item, so menus nest to any depth.
                MenuItemActor folder = parent instanceof MenuActor ? ((MenuActor) parent).rootMenuItemActor : parent instanceof MenuItemActor ? (MenuItemActor) parent : null;
                if (folder != null) {
                    MenuItemActor item = folder.createMenuItem(get(a, ProjectAttribute.name), MenuItemType.valueOf(get(a, ProjectAttribute.type)), -1);
                    // The url attribute is wrapped in a FormUrl bound to the item's menu actor.
                    item.url = new FormUrl(item.menuActor, get(a, ProjectAttribute.url));
                    return item;
                }
                return null;
            default:
                return null;
        }
    }

    private Column startColumn(DiagramTable table, Attributes a) {
        // jt is the JDBC code saved with the column, -1 when absent; dataType uses it only for a
        // type name the dialect does not know.
        Column column = table.addColumn(get(a, ProjectAttribute.name));
        column.setType(dataType(get(a, ProjectAttribute.type), integer(a, ProjectAttribute.jt)));
        // The length is set before the precision, which checks a negative scale against it.
        String length = get(a, ProjectAttribute.length);
        if (length != null) {
            column.setLength(Integer.parseInt(length));
        }
        String decimal = get(a, ProjectAttribute.decimal);
        if (decimal != null) {
            column.setPrecision(Integer.parseInt(decimal));
        }
        // Each of these flags is false when its attribute is absent.
        column.setMandatory(flag(a, ProjectAttribute.mandatory));
        column.setUnsigned(flag(a, ProjectAttribute.unsigned));
        column.setAutoIncrement(flag(a, ProjectAttribute.autoincrement));
        return column;
    }

    /**
     * The dialect's type of that name; a name the dialect does not know is added to it with the
     * JDBC code from the file, so the column keeps the type it was saved with.
     */
    private DataType dataType(String name, int typeCode) {
        // A column without a type attribute takes the dialect's default type.
        if (name == null) {
            return dialect.getDataTypes().getDefaultType();
        }
        DataType type = dialect.getDataType(name);
        if (type == null) {
            DataSizeKind kind = DataSizeKind.NONE;
            // The loop has no break, so when several constants share the code the last one in
            // declaration order gives the size kind; with no match the kind stays NONE.
            for (JavaSqlType javaType : JavaSqlType.values()) {
                if (javaType.getCode() == typeCode) {
                    kind = javaType.getPrecisionKind();
                }
            }
            type = dialect.createDataType(typeCode, name, kind);
        }
        return type;
    }

    private void startConnection(Attributes a) {
        // The port is -1 when the attribute is absent.
        int port = integer(a, ProjectAttribute.port);
        DatabaseConnection connection = project.addConnectionDetailed(get(a, ProjectAttribute.name), get(a, ProjectAttribute.database),
                get(a, ProjectAttribute.driver_class), get(a, ProjectAttribute.driver_jar), get(a, ProjectAttribute.host), port,
                get(a, ProjectAttribute.user), get(a, ProjectAttribute.passwd), false);
        // Database name, options and catalog come from their own attributes and are set after the
        // connection is created.
        connection.setDatabase(get(a, ProjectAttribute.instance));
        connection.setOptions(get(a, ProjectAttribute.db_param));
        connection.setCatalog(get(a, ProjectAttribute.catalogname));
        // The file holds the URL in use; it is kept as given only when the connection settings
        // would build another one.
        String url = get(a, ProjectAttribute.url);
        if (url != null && !url.equals(connection.getUrl())) {
            connection.setUrl(url);
        }
    }

    /**
     * Makes the actor of a form element in its panel, or a tab of its tabbed pane; the body and
     * menu of a page are made with the page and only take their settings here.
     */
    private static Actor startActor(Actor parent, Attributes a) {
        // The type attribute must be an ActorType constant name.
        ActorType type = ActorType.valueOf(get(a, ProjectAttribute.type));
        String name = get(a, ProjectAttribute.name);
        Actor actor;
        if (parent instanceof PageActor) {
            // A page's body and menu already exist, so a menu-typed actor reuses the menu and any
            // other type reuses the body; both are only renamed.
            actor = type == ActorType.menu ? ((PageActor) parent).menuActor : ((PageActor) parent).body;
            actor.rename(name);
        } else if (parent instanceof TabbedPaneActor) {
            actor = ((TabbedPaneActor) parent).createTab(name, null);
        } else if (parent instanceof PanelActor) {
            actor = ((PanelActor) parent).createCell(type, name);
        } else {
            // Under any other actor nothing is created, and the element's subtree is ignored.
            return null;
        }
        String cells = get(a, ProjectAttribute.cells);
        // cells holds the TableLayoutConstraints text that places the actor in its panel.
        if (cells != null) {
            actor.setPosition(new TableLayoutConstraints(cells));
        }
        actor.setTemplateName(get(a, ProjectAttribute.template));
        actor.setCssClass(get(a, ProjectAttribute.css));
        actor.setGlyphName(get(a, ProjectAttribute.glyph));
        // An absent width or height arrives as -1.
        actor.setPreferredSize(integer(a, ProjectAttribute.width), integer(a, ProjectAttribute.height));
        if (actor instanceof PanelActor) {
            // The rows are set before the header and footer, which are bounded by them.
            PanelActor panel = (PanelActor) actor;
            panel.tableLayout.setColumn(sizes(get(a, ProjectAttribute.columns)));
            panel.tableLayout.setRow(sizes(get(a, ProjectAttribute.rows)));
            // The header is clamped at zero, so an absent attribute, read as -1, gives no header
            // rows.
            panel.setHeaderRows(Math.max(0, integer(a, ProjectAttribute.header)));
            panel.setFooterRows(integer(a, ProjectAttribute.footer));
        } else if (actor instanceof ChartActor) {
            ((ChartActor) actor).setVariableForRepresentation(ChartActor.Representation.LABEL, get(a, ProjectAttribute.label));
            ((ChartActor) actor).setVariableForRepresentation(ChartActor.Representation.VALUE, get(a, ProjectAttribute.value));
        } else if (actor instanceof TextFieldActor) {
            String dataType = get(a, ProjectAttribute.data_type);
            if (dataType != null) {
                ((TextFieldActor) actor).setDataType(TextFieldActor.DataType.valueOf(dataType));
            }
        } else if (actor instanceof RadioActor) {
            ((RadioActor) actor).setGroupName(get(a, ProjectAttribute.group));
            ((RadioActor) actor).setReadOnly(flag(a, ProjectAttribute.read_only));
        } else if (actor instanceof ButtonActor) {
            ((ButtonActor) actor).setUrl(new FormUrl(actor, get(a, ProjectAttribute.url)));
        } else if (actor instanceof TabbedPaneActor) {
            // The file gives the tabs, the default one included.
            ((TabbedPaneActor) actor).tabs.clear();
        }
        return actor;
    }

    private static <T extends DbObjectNode> T withFile(T node, Attributes a) {
        // The path is kept as written, so a relative path stays relative.
        String file = get(a, ProjectAttribute.file);
        if (file != null) {
            node.setFile(new File(file));
        }
        return node;
    }

    /**
     * Hands the text of a text-only element to the object of its parent element.
     */
    private void end(ProjectAttribute tag, Object parent, String value) {
        // Each case acts only on the parent types it lists and drops the text elsewhere; an empty
        // element gives an empty string, not null.
        switch (tag) {
            case comment:
                if (parent instanceof Diagram) {
                    ((Diagram) parent).setDescription(value);
                } else if (parent instanceof PendingCallout) {
                    ((PendingCallout) parent).text = value;
                } else if (parent instanceof PendingGroup) {
                    ((PendingGroup) parent).comment = value;
                }
                break;
            case storage:
                if (parent instanceof TableLayout) {
                    ((TableLayout) parent).setStorage(value);
                } else if (parent instanceof Index) {
                    ((Index) parent).setStorage(value);
                }
                break;
            case defo:
                if (parent instanceof Column) {
                    ((Column) parent).setDefaultValue(value);
                }
                break;
            case enumeration:
                if (parent instanceof Column) {
                    ((Column) parent).setEnumValues(value);
                }
                break;
            case type_extra:
                if (parent instanceof Column) {
                    ((Column) parent).setComment(value);
                }
                break;
            case column_extra:
                if (parent instanceof Column) {
                    ((Column) parent).setNote(value);
                }
                break;
            case view_script:
                if (parent instanceof ViewLayout) {
                    ((ViewLayout) parent).setScript(value);
                }
                break;
            case string:
                // The tests run in this order and the first matching type takes the text.
                if (parent instanceof Constraint) {
                    ((Constraint) parent).setText(value);
                } else if (parent instanceof Routine) {
                    ((Routine) parent).setBody(value);
                } else if (parent instanceof DbObjectNode) {
                    ((DbObjectNode) parent).setLabel(value);
                } else if (parent instanceof FormScript) {
                    ((FormScript) parent).setText(value);
                }
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- references

    private void resolveReferences() {
        // A key whose target cannot be found gets neither target nor column pairs; a pair is
        // dropped when either of its columns is missing.
        for (PendingKey key : keys) {
            DiagramTable target = findTable(key.toSchema, key.toTable);
            if (target != null) {
                key.foreignKey.setTargetTable(target);
                for (String[] pair : key.pairs) {
                    Column column = key.table.findColumn(pair[0]);
                    Column referenced = target.findColumn(pair[1]);
                    if (column != null && referenced != null) {
                        key.foreignKey.addColumnPair(column, referenced);
                    }
                }
            }
        }
        // Entities are placed before groups are resolved, because group members are looked up
        // through diagram nodes, which exist only once their table has been placed.
        for (PendingEntity entity : entities) {
            DiagramTable table = findTable(entity.schema, entity.name);
            if (table != null) {
                DiagramNode node = entity.layout.addGraphAt(table, new Point(entity.x, entity.y));
                for (String column : entity.hidden) {
                    // Hidden columns are deselected in the node after it has been added.
                    node.setItemSelected(table.findColumn(column), false);
                }
            }
        }
        for (PendingCallout pending : callouts) {
            // The anchor is the named column when the entity names one, otherwise the table; an
            // anchor that cannot be found gives a callout without anchor.
            ColumnProvider anchor = pending.anchor != null ? findItem(pending.anchor) : null;
            Point location = new Point(pending.x, pending.y);
            Callout callout;
            if (anchor != null) {
                callout = pending.layout.diagram.addCalloutFor(anchor, location);
            } else {
                callout = new Callout(pending.layout.diagram);
                callout.setLocation(location);
                callout.setDescription(pending.text);
                pending.layout.diagram.callouts.add(callout);
            }
            // Without a pointer the callout keeps its default alignment.
            if (pending.pointer != null) {
                callout.setAlignment(CalloutPosition.valueOf(pending.pointer));
            }
        }
        for (PendingGroup pending : groups) {
            TableGroup group = pending.layout.diagram.createGroup(pending.name);
            if (pending.color != null) {
                // The color is hex RGB with an optional leading #: "#FF8000" parses to 0xFF8000,
                // which Color reads as red 255, green 128, blue 0.
                group.setColor(new Color(Integer.parseInt(pending.color.startsWith("#") ? pending.color.substring(1) : pending.color, 16)));
            }
            group.setDescription(pending.comment);
            for (PendingEntity member : pending.members) {
                DiagramTable table = findTable(member.schema, member.name);
                // A member whose table has no node in this layout's diagram is left out of the
                // group.
                DiagramNode node = table != null ? pending.layout.diagram.findNode(table) : null;
                if (node != null) {
                    group.addNode(node);
                }
            }
        }
        for (PendingEntity entity : browseTables) {
            DiagramTable table = findTable(entity.schema, entity.name);
            if (table != null) {
                // A filter is created only for a table that exists, and it gets the saved
                // geometry, with -1 for each absent value.
                FilterStore store = entity.browse.createFilter(table);
                store.x = entity.x;
                store.y = entity.y;
                store.width = entity.width;
                store.height = entity.height;
            }
        }
    }

    /**
     * A table of that name in that schema, else a view; null when neither exists.
     */
    private DiagramTable findTable(String schemaName, String name) {
        // A null or unknown schema name gives null; a table wins over a view of the same name.
        Schema schema = project.schemes.getByName(schemaName);
        if (schema == null || name == null) {
            return null;
        }
        DiagramTable table = schema.findTable(name);
        return table != null ? table : schema.findView(name);
    }

    private ColumnProvider findItem(PendingEntity entity) {
        DiagramTable table = findTable(entity.schema, entity.name);
        // With a column name the result is that column of the table, otherwise the table itself.
        if (table != null && entity.column != null) {
            return table.findColumn(entity.column);
        }
        return table;
    }

    // ---------------------------------------------------------------- attributes

    private static String get(Attributes a, ProjectAttribute name) {
        // Attributes.getValue returns null for an absent attribute, and every caller treats that
        // as not set.
        return a.getValue(name.name());
    }

    /**
     * Only "y" or "true", in any case, count as set.
     */
    private static boolean flag(Attributes a, ProjectAttribute name) {
        return flag(a, name, false);
    }

    /**
     * absent is returned only when the attribute is missing; a present value other than y or true
     * gives false, even when absent is true.
     */
    private static boolean flag(Attributes a, ProjectAttribute name, boolean absent) {
        String value = get(a, name);
        if (value == null) {
            return absent;
        }
        return "y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * The sizes of a panel's columns or rows, as TreeXmlWriter separates them with commas.
     */
    private static double[] sizes(String value) {
        if (value == null || value.isEmpty()) {
            return new double[0];
        }
        // "120.0,80,2.5" gives [120.0, 80.0, 2.5]; a part that is not a number throws
        // NumberFormatException.
        String[] parts = value.split(",");
        double[] sizes = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            sizes[i] = Double.parseDouble(parts[i]);
        }
        return sizes;
    }

    /**
     * -1 when the attribute is absent.
     */
    private static int integer(Attributes a, ProjectAttribute name) {
        String value = get(a, name);
        // Text that is not an integer throws NumberFormatException, which propagates out of the
        // constructor.
        return value != null ? Integer.parseInt(value) : -1;
    }

    /**
     * Stands on the object stack for an element that creates nothing.
     */
    private enum Null {
        INSTANCE
    }

    /**
     * A foreign key, its target named by schema and table and its column pairs named by text, kept
     * until resolution.
     */
    private static final class PendingKey {
        final DiagramTable table;
        final ForeignKey foreignKey;
        final String toSchema, toTable;
        final List<String[]> pairs = new ArrayList<>();

        PendingKey(DiagramTable table, ForeignKey foreignKey, String toSchema, String toTable) {
            this.table = table;
            this.foreignKey = foreignKey;
            this.toSchema = toSchema;
            this.toTable = toTable;
        }
    }

    /**
     * A table named by schema and name, with a position and size where the element gives them.
     */
    private static final class PendingEntity {
        final Layout layout;
        final BrowseItem browse;
        /**
         * column is read only when the entity anchors a callout.
         */
        final String schema, name, column;
        final int x, y, width, height;
        /**
         * The columns hidden in the diagram.
         */
        final List<String> hidden = new ArrayList<>();

        /**
         * layout is set only for layout entities and browse only for browse tables; callout
         * anchors and group members carry neither. Absent coordinates and sizes are -1.
         */
        PendingEntity(Layout layout, BrowseItem browse, Attributes a) {
            this.layout = layout;
            this.browse = browse;
            this.schema = get(a, ProjectAttribute.schema);
            this.name = get(a, ProjectAttribute.name);
            this.column = get(a, ProjectAttribute.column);
            this.x = integer(a, ProjectAttribute.x);
            this.y = integer(a, ProjectAttribute.y);
            this.width = integer(a, ProjectAttribute.width);
            this.height = integer(a, ProjectAttribute.height);
        }
    }

    private static final class PendingCallout {
        final Layout layout;
        final int x, y;
        final String pointer;
        /**
         * text and anchor are filled later by child elements, which is why they are not final.
         */
        String text;
        PendingEntity anchor;

        PendingCallout(Layout layout, int x, int y, String pointer) {
            this.layout = layout;
            this.x = x;
            this.y = y;
            this.pointer = pointer;
        }
    }

    private static final class PendingGroup {
        final Layout layout;
        /**
         * color is the raw attribute text, parsed only during resolution.
         */
        final String name, color;
        /**
         * Set when the group's comment element ends.
         */
        String comment;
        final List<PendingEntity> members = new ArrayList<>();

        PendingGroup(Layout layout, String name, String color) {
            this.layout = layout;
            this.name = name;
            this.color = color;
        }
    }
}
