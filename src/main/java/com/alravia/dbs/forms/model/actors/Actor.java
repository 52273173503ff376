package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.diagram.model.TreeUnit;
import com.alravia.dbs.forms.fx.TableLayoutConstraints;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;
import com.alravia.dbs.sys.fx.glyph.Awesome;
import com.alravia.dbs.sys.fx.glyph.Glyph;
import info.clearthought.layout.TableLayoutConstants;

import java.net.URL;

/**
 * An element of a form page (a label, a button, a panel…), placed in the cells of its panel's
 * table layout. Its name is its text, where ${..} stand for variables.
 */
public abstract class Actor extends FormUnit implements Comparable<Actor> {

    public final Actor parent;
    public final Actor panelActor;
    public final ActorType type;
    public TableLayoutConstraints position = new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstants.FULL, TableLayoutConstants.FULL);
    private String templateName;
    private String cssClass;
    private String glyphName;
    private URL imageIconURL;
    private String disableVariable;
    private int preferredWidth = -1, preferredHeight = -1;

    protected Actor(Actor parent, String name, ActorType type) {
        super(name);
        this.parent = parent;
        this.panelActor = parent;
        this.type = type;
    }

    @Override
    public TreeUnit getParent() {
        return parent;
    }

    public PageActor getPageActor() {
        return parent.getPageActor();
    }

    /** The name without the markers of a variable: "${total}" gives "total" where no record is at hand. */
    public String getPlainName() {
        return getName();
    }

    public void setPosition(TableLayoutConstraints position) {
        this.position = position;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getCssClass() {
        return cssClass;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public String getGlyphName() {
        return glyphName;
    }

    public void setGlyphName(String glyphName) {
        this.glyphName = glyphName;
    }

    public URL getImageIconURL() {
        return imageIconURL;
    }

    public String getDisableVariable() {
        return disableVariable;
    }

    public void setPreferredSize(int width, int height) {
        preferredWidth = width;
        preferredHeight = height;
    }

    public int getPreferredWidth() {
        return preferredWidth;
    }

    public int getPreferredHeight() {
        return preferredHeight;
    }

    public boolean isSizable() {
        return false;
    }

    public boolean isUseScroll() {
        return false;
    }

    /** As the table layout counts: 0 left, 1 center, 2 full, 3 right. */
    public int getDefaultHAlignment() {
        return 0;
    }

    public int getDefaultVAlignment() {
        return 1;
    }

    public int getLevel() {
        return 0;
    }

    /** Actors sort by this first, then by their place, row by row. */
    public int getOrder() {
        return 20;
    }

    @Override
    public int compareTo(Actor o) {
        if (getOrder() != o.getOrder()) return Integer.compare(getOrder(), o.getOrder());
        if (position.row1 != o.position.row1) return Integer.compare(position.row1, o.position.row1);
        return Integer.compare(position.col1, o.position.col1);
    }

    public Glyph getSymbolicGlyph() {
        return Awesome.PENCIL_ALT;
    }

    @Override
    public String getSymbolicName() {
        return type.name();
    }

    /** Copies the settings of the other actor; its children are copied by the panels. */
    public Actor cloneFrom(FormUnit source) {
        Actor sourceActor = (Actor) source;
        rename(sourceActor.getName());
        templateName = sourceActor.templateName;
        cssClass = sourceActor.cssClass;
        glyphName = sourceActor.glyphName;
        imageIconURL = sourceActor.imageIconURL;
        disableVariable = sourceActor.disableVariable;
        preferredWidth = sourceActor.preferredWidth;
        preferredHeight = sourceActor.preferredHeight;
        position = new TableLayoutConstraints(sourceActor.position.col1, sourceActor.position.row1, sourceActor.position.col2, sourceActor.position.row2, sourceActor.position.hAlign, sourceActor.position.vAlign);
        return this;
    }

    /**
     * Writes the actor as HTML, its texts evaluated against the record; an actor that shows
     * nothing on a web page writes nothing.
     */
    public void renderHTML(Record record, FormsTemplate template, String lang, Envoy envoy, IndentedWriter content) {
        content.println(IndentedWriter.escape(record.evaluateTemplate(getName())));
    }
}
