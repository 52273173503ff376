/*
 * Builds a read-only diagram preview that docks at the top with the title "Preview". It reuses
 * FxDrawingPane's drawing but overrides its interaction hooks so that selection, editing, popups,
 * drops and mouse handling do nothing. What remains active is the IE notation with arrows and the
 * attribute tooltips.
 */
package com.alravia.dbs.ai.editor

import com.alravia.dbs.diagram.fx.FxDrawingPane
import com.alravia.dbs.diagram.fx.ToolTipFactory
import com.alravia.dbs.diagram.fx.notation.IEWithArrowsNotation
import com.alravia.dbs.diagram.fx.notation.Notation
import com.alravia.dbs.diagram.model.Attribute
import com.alravia.dbs.diagram.model.Drawing
import com.alravia.dbs.diagram.model.Entity
import com.alravia.dbs.diagram.model.Point
import com.alravia.dbs.diagram.model.PointerPart
import com.alravia.dbs.diagram.model.TreeUnit
import com.alravia.dbs.sys.dock.DockSide
import com.alravia.dbs.sys.dock.DockableNode
import com.alravia.dbs.sys.icons.BootstrapIcons

import javafx.scene.Node
import javafx.scene.input.MouseEvent

class FxAiDiagramPane(diagram: Drawing) : FxDrawingPane(diagram, false), DockableNode {

    init {
        // The pane starts with a small preferred height and is scaled to 0.9.
        prefHeight = 10.0
        scale(0.9)
    }

    /**
     * Nothing in this class changes the value, so it stays false.
     */
    override var isCollapsed: Boolean = false
        private set
    override val closable: Boolean = true

    /**
     * A new dock id is generated for each instance, so two previews never share one.
     */
    override val dockId: String = DockableNode.Companion.newId()
    override val dockSide: DockSide = DockSide.TOP
    override val title: String = "Preview"
    /**
     * Each read creates a new icon node, so callers can place it without reusing one that is
     * already attached.
     */
    override val icon: Node
        get() = BootstrapIcons.Companion.previewIcon().createNode()

    override val self: FxAiDiagramPane = this

    override fun onMouseReleased(event: MouseEvent) {

    }

    override fun refresh() { }
    /**
     * An empty list means no popup entries are offered for any entity or attribute.
     */
    override fun popupItems(entity: Entity, attribute: Attribute?, selected: Boolean, extended: Boolean): List<*> = emptyList<Any?>()
    override fun isSelectable(): Boolean = false
    override fun isEditable(): Boolean = false
    override fun isAttributeClickable(attribute: Attribute): Boolean = false
    override fun onAttributesChanged(entity: Entity, collection: Collection<Attribute>) { }
    override fun onUnitDropped(unit: TreeUnit, target: TreeUnit) { }
    override fun onUnitMouseEvent(unit: TreeUnit, event: MouseEvent) { }
    override fun onAttributeMoved(entity: Entity, attribute: Attribute, target: Attribute) { }
    override fun onAttributeClicked(entity: Entity, attribute: Attribute) {}
    override fun onMousePressed(event: MouseEvent) { }
    override fun onPointerMouseEvent(pointer: FxDrawingPane.Pointer, event: MouseEvent, part: PointerPart) { }
    override fun notation(): Notation = IEWithArrowsNotation.instance
    /**
     * When ToolTipFactory.forForeignKey returns a table name, the attribute is treated as a
     * foreign key and the tooltip names that table. Otherwise the general attribute tooltip is
     * used.
     */
    override fun attributeToolTip(attribute: Attribute): String {
        with(StringBuilder()) {
            // Whether the schema name is shown follows the drawing's own isShowSchemaName setting.
            val tableName: String? = ToolTipFactory.forForeignKey(attribute, drawing().isShowSchemaName)
            if (tableName == null) {
                append(ToolTipFactory.forAttribute(attribute))
            } else {
                append("Click to show the other foreign key table\n").append(tableName)
            }
            return toString()
        }
    }
    override fun onPointerMoved(pointer: FxDrawingPane.Pointer, point: Point) { }
    override fun onLayout() { }
}
