/*
 * Draws a drawing's entities as boxes placed by their nodes' bounds, and joins each foreign key
 * between two drawn entities with a line whose end marks come from the notation. draw rebuilds the
 * boxes and the pointer list; the lines are placed later on the FX thread, once the boxes have
 * sizes, through schedulePointers and placePointers, and every later move or resize of a box
 * schedules a new placement. Model and screen coordinates differ by offsetX and offsetY, set in
 * draw and used to write dragged places back to the nodes. The public methods with empty or
 * constant bodies are the hooks a subclass overrides.
 */
package com.alravia.dbs.diagram.fx;

import com.alravia.dbs.diagram.fx.notation.IEWithArrowsNotation;
import com.alravia.dbs.diagram.fx.notation.Notation;
import com.alravia.dbs.diagram.model.Attribute;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.Drawing;
import com.alravia.dbs.diagram.model.Entity;
import com.alravia.dbs.diagram.model.Point;
import com.alravia.dbs.diagram.model.PointerPart;
import com.alravia.dbs.diagram.model.TreeSelection;
import com.alravia.dbs.diagram.model.TreeUnit;
import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.scene.transform.Scale;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a drawing: each entity as a box of its name over its attributes, at the place its node
 * has, and each foreign key between two drawn entities as a line (a pointer) with the notation's
 * marks at its ends. Subclasses answer the hooks (what is selectable, editable, clickable, the tool
 * tips and popup menus) and hear the user's gestures.
 */
public class FxDrawingPane extends Pane {

    private final Drawing drawing;
    private final boolean editable;
    private final TreeSelection selection = new TreeSelection();
    private final Group content = new Group();
    private final Group pointerGroup = new Group();
    private final Group entityGroup = new Group();
    private final Scale scale = new Scale(1, 1);
    /**
     * Keyed by entity in insertion order; an entity without a box is not drawn, and createPointers
     * skips keys whose target has no box here.
     */
    private final Map<Entity, VBox> boxes = new LinkedHashMap<>();
    private final List<Pointer> pointers = new ArrayList<>();
    private static final double MARGIN = 20;
    private static final String BOX_STYLE = "-fx-background-color: white; -fx-border-color: #5b7fa6; -fx-padding: 0 0 4 0;";
    /**
     * Added to model coordinates to get screen positions, subtracted when a drag is written back;
     * they keep the values of the last draw.
     */
    private double offsetX, offsetY;
    /**
     * Set while a placePointers run is queued, so many bounds changes in one pulse give one
     * placement.
     */
    private boolean pointersScheduled = false;

    /**
     * The line of a foreign key between two drawn entities.
     */
    public static class Pointer {
        public final DiagramRelation relation;
        public final Entity source;
        public final Entity target;
        public final Line line = new Line();

        Pointer(DiagramRelation relation, Entity source, Entity target) {
            this.relation = relation;
            this.source = source;
            this.target = target;
        }
    }

    /**
     * editable: whether the user may move the entities (isEditable()).
     */
    public FxDrawingPane(Drawing drawing, boolean editable) {
        this.drawing = drawing;
        this.editable = editable;
        getStyleClass().add("drawing-pane");
        content.getTransforms().add(scale);
        content.getChildren().addAll(pointerGroup, entityGroup);
        getChildren().add(content);
        // Every press and release anywhere in the pane reaches these hooks, including those on
        // boxes and lines.
        addEventHandler(MouseEvent.MOUSE_PRESSED, this::onMousePressed);
        addEventHandler(MouseEvent.MOUSE_RELEASED, this::onMouseReleased);
        draw();
    }

    public Drawing drawing() {
        return drawing;
    }

    /**
     * Same object as drawing().
     */
    public Drawing getLayout() {
        return drawing;
    }

    /**
     * The entities the user selected (with a click; Ctrl adds to the selection).
     */
    public TreeSelection getSelection() {
        return selection;
    }

    public void scale(double factor) {
        // Both axes get the same factor, on the content group that holds the boxes and lines.
        scale.setX(factor);
        scale.setY(factor);
    }

    /**
     * Draws the drawing anew.
     */
    public void refresh() {
        draw();
    }

    /**
     * The drawing is shifted so its top left entity stands at the margin, as the arrangement may
     * place entities at negative coordinates.
     */
    private void draw() {
        // Pointer lines are cleared in createPointers, which draw calls at the end.
        boxes.clear();
        entityGroup.getChildren().clear();
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
        // Example: nodes at x = -50 and x = 30 give minX = -50, so offsetX = 70 and the boxes
        // stand at 20 and 100. With no nodes the minima stay at Double.MAX_VALUE, but then no box
        // uses the offsets.
        for (DiagramNode node : drawing.getDepicts()) {
            minX = Math.min(minX, node.getBounds().x);
            minY = Math.min(minY, node.getBounds().y);
        }
        offsetX = MARGIN - minX;
        offsetY = MARGIN - minY;
        for (DiagramNode node : drawing.getDepicts()) {
            // Nodes whose entity is not an Entity get no box, so their relations are drawn
            // neither.
            if (node.getEntity() instanceof Entity) {
                Entity entity = (Entity) node.getEntity();
                VBox box = createBox(entity);
                box.relocate(node.getBounds().x + offsetX, node.getBounds().y + offsetY);
                // Fires on every size or place change, including the first layout and each drag
                // step.
                box.boundsInParentProperty().addListener(o -> schedulePointers());
                boxes.put(entity, box);
                entityGroup.getChildren().add(box);
            }
        }
        createPointers();
    }

    /**
     * Places the pointers once the boxes have their sizes and places, after this layout pass.
     */
    private void schedulePointers() {
        if (!pointersScheduled) {
            pointersScheduled = true;
            // Runs after the current layout pass, when getBoundsInParent holds the real box sizes.
            Platform.runLater(() -> {
                pointersScheduled = false;
                placePointers();
            });
        }
    }

    private VBox createBox(Entity entity) {
        VBox box = new VBox();
        box.getStyleClass().add("entity");
        box.setStyle(BOX_STYLE);
        // The schema-qualified name is shown only when the drawing asks for schema names.
        Label header = new Label(drawing.isShowSchemaName() ? entity.getQualifiedName() : entity.getDisplayName());
        header.getStyleClass().add("entity-header");
        header.setMaxWidth(Double.MAX_VALUE);
        header.setStyle("-fx-background-color: #dbe6f3; -fx-font-weight: bold; -fx-padding: 2 6 2 6;");
        box.getChildren().add(header);
        for (Attribute attribute : entity.getAttributes()) {
            box.getChildren().add(createAttributeLabel(entity, attribute));
        }
        // A plain click clears the other selections first; with Ctrl held the earlier ones stay. A
        // click never deselects.
        box.setOnMouseClicked(e -> {
            if (e.getButton() == MouseButton.PRIMARY && isSelectable()) {
                if (!e.isControlDown()) {
                    clearSelection();
                }
                selection.select(entity);
                box.getStyleClass().add("selected");
                box.setStyle(BOX_STYLE + "-fx-border-width: 2;");
            }
        });
        box.setOnContextMenuRequested(e -> showPopup(box, entity, null, e.getScreenX(), e.getScreenY()));
        if (isEditable()) {
            // Holds where in the box the mouse was pressed; each drag event is in the box's
            // coordinates, so moving by its distance from that point keeps the grab point under
            // the mouse. Example: press at (10, 5), drag event at (14, 5) moves the box 4 to the
            // right.
            double[] grab = new double[2];
            box.setOnMousePressed(e -> {
                grab[0] = e.getX();
                grab[1] = e.getY();
            });
            box.setOnMouseDragged(e -> box.relocate(box.getLayoutX() + e.getX() - grab[0], box.getLayoutY() + e.getY() - grab[1]));
            box.setOnMouseReleased(e -> {
                for (DiagramNode node : drawing.getDepicts()) {
                    if (node.getEntity() == entity) {
                        // Screen place minus offset, truncated: layoutX 95.7 with offsetX 70
                        // stores x = 25.
                        node.setLocation((int) (box.getLayoutX() - offsetX), (int) (box.getLayoutY() - offsetY));
                    }
                }
                onLayout();
            });
        }
        return box;
    }

    private Label createAttributeLabel(Entity entity, Attribute attribute) {
        // Non-key names get two spaces so they line up with the ones after the "# " mark.
        Label label = new Label((attribute.isPrimaryKey() ? "# " : "  ") + attribute.getDisplayName() + "  " + attribute.getDataType());
        label.getStyleClass().add("attribute");
        label.setStyle("-fx-padding: 0 6 0 6;");
        label.setTooltip(new Tooltip(attributeToolTip(attribute)));
        label.setOnMouseClicked(e -> {
            if (e.getButton() == MouseButton.PRIMARY && isAttributeClickable(attribute)) {
                onAttributeClicked(entity, attribute);
                // Stops the click from reaching the box, so a handled attribute click does not
                // also select the entity.
                e.consume();
            }
        });
        label.setOnContextMenuRequested(e -> {
            showPopup(label, entity, attribute, e.getScreenX(), e.getScreenY());
            // Keeps the box from opening its own entity menu (with no attribute) over this one.
            e.consume();
        });
        return label;
    }

    private void clearSelection() {
        selection.clear();
        for (VBox box : boxes.values()) {
            box.getStyleClass().remove("selected");
            box.setStyle(BOX_STYLE);
        }
    }

    private void showPopup(javafx.scene.Node owner, Entity entity, Attribute attribute, double x, double y) {
        ContextMenu menu = new ContextMenu();
        // The extended flag is always false from here; only MenuItem entries are shown, and an
        // empty result opens no menu.
        for (Object item : popupItems(entity, attribute, selection.contains(entity), false)) {
            if (item instanceof MenuItem) {
                menu.getItems().add((MenuItem) item);
            }
        }
        if (!menu.getItems().isEmpty()) {
            menu.show(owner, x, y);
        }
    }

    private void createPointers() {
        pointers.clear();
        pointerGroup.getChildren().clear();
        for (Entity source : boxes.keySet()) {
            for (Object relation : source.getOutgoingRelations()) {
                // Each outgoing relation is cast, so it must be a DiagramRelation.
                DiagramRelation fk = (DiagramRelation) relation;
                if (fk.getTargetTable() instanceof Entity && boxes.containsKey(fk.getTargetTable())) {
                    Pointer pointer = new Pointer(fk, source, (Entity) fk.getTargetTable());
                    pointer.line.getStyleClass().add("pointer");
                    pointer.line.setStrokeWidth(1.5);
                    pointer.line.setOnMouseClicked(e -> onPointerMouseEvent(pointer, e, PointerPart.LINE));
                    pointer.line.setOnMouseMoved(e -> onPointerMoved(pointer, new Point(e.getX(), e.getY())));
                    pointers.add(pointer);
                }
            }
        }
        // Boxes just made have no size yet, so placement waits for the layout pass.
        schedulePointers();
    }

    /**
     * Lines go between the box centres, cut at the box borders, where the notation puts its
     * marks.
     */
    private void placePointers() {
        // Lines are reused; only the group is refilled, with fresh end marks each time.
        pointerGroup.getChildren().clear();
        for (Pointer pointer : pointers) {
            Bounds from = boxes.get(pointer.source).getBoundsInParent();
            Bounds to = boxes.get(pointer.target).getBoundsInParent();
            // Direction from the source centre to the target centre; the end uses the opposite
            // direction, pointing back at the source.
            double angle = Math.atan2(to.getCenterY() - from.getCenterY(), to.getCenterX() - from.getCenterX());
            double[] start = border(from, angle);
            double[] end = border(to, angle + Math.PI);
            pointer.line.setStartX(start[0]);
            pointer.line.setStartY(start[1]);
            pointer.line.setEndX(end[0]);
            pointer.line.setEndY(end[1]);
            // Each pointer adds its line and two marks, the flag telling the notation which is the
            // source end.
            pointerGroup.getChildren().addAll(pointer.line,
                    notation().createEnd(start[0], start[1], angle, true),
                    notation().createEnd(end[0], end[1], angle + Math.PI, false));
        }
    }

    /**
     * Where a ray from the centre of the bounds in the direction angle leaves them.
     */
    private static double[] border(Bounds b, double angle) {
        double dx = Math.cos(angle), dy = Math.sin(angle);
        // Distance along the ray to reach a side edge and a top or bottom edge; the nearer one is
        // where the ray leaves. Example: a box 100 wide and 40 high with angle 0 gives tx = 50 and
        // ty = MAX_VALUE, so the point is 50 right of the centre.
        double tx = dx == 0 ? Double.MAX_VALUE : b.getWidth() / 2 / Math.abs(dx);
        double ty = dy == 0 ? Double.MAX_VALUE : b.getHeight() / 2 / Math.abs(dy);
        double t = Math.min(tx, ty);
        return new double[]{b.getCenterX() + dx * t, b.getCenterY() + dy * t};
    }

    public Notation notation() {
        // Subclasses may return another notation; it is asked again for every mark at each
        // placement.
        return IEWithArrowsNotation.instance;
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isAttributeClickable(Attribute attribute) {
        return false;
    }

    public String attributeToolTip(Attribute attribute) {
        return ToolTipFactory.forAttribute(attribute);
    }

    /**
     * The items of the popup menu of an entity, or of one of its attributes (attribute not null);
     * the MenuItems among them are shown.
     */
    public List<?> popupItems(Entity entity, Attribute attribute, boolean selected, boolean extended) {
        // Empty by default, so no popup menu opens unless a subclass adds items.
        return List.of();
    }

    public void onAttributesChanged(Entity entity, Collection<Attribute> attributes) {
    }

    public void onUnitDropped(TreeUnit unit, TreeUnit target) {
    }

    public void onUnitMouseEvent(TreeUnit unit, MouseEvent event) {
    }

    public void onAttributeMoved(Entity entity, Attribute attribute, Attribute target) {
    }

    public void onAttributeClicked(Entity entity, Attribute attribute) {
    }

    public void onMousePressed(MouseEvent event) {
    }

    public void onMouseReleased(MouseEvent event) {
    }

    public void onPointerMouseEvent(Pointer pointer, MouseEvent event, PointerPart part) {
    }

    public void onPointerMoved(Pointer pointer, Point point) {
    }

    /**
     * After the user moved an entity.
     */
    public void onLayout() {
    }
}
