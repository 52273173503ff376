/*
 * Extension functions on JavaFX VBox that set spacing, padding, alignment and style classes and
 * add children, most returning the same VBox so calls can be chained. Row helpers wrap nodes in a
 * child pane from createPane, an HBox or a FlowPane, whose gap is copied from the VBox's current
 * spacing, so spacing should be set before rows are added. alignLastChild and addNodeToLastPane
 * act on whichever child was added most recently.
 */
package com.alravia.dbs.sys.fx

import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.Node
import javafx.scene.layout.FlowPane
import javafx.scene.layout.HBox
import javafx.scene.layout.Pane
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox

fun VBox.setGap(gap: Double = 12.0): VBox {
    this.setSpacing(gap)
    return this
}

fun VBox.alignBaselineLeft(): VBox = this.alignItems(Pos.BASELINE_LEFT)

fun VBox.alignItems(alignment: Pos): VBox {
    this.setAlignment(alignment)
    return this
}

fun VBox.alignBaselineRight(): VBox = this.alignItems(Pos.BASELINE_RIGHT)

fun VBox.setSmallSpacing(): VBox {
    this.setSpacing(5.0)
    return this
}

fun VBox.indentLeft(): VBox = this.applyPadding(Insets(0.0, 0.0, 0.0, 20.0))

fun VBox.padVertical(): VBox = this.applyPadding(Insets(5.0, 0.0, 5.0, 0.0))

fun VBox.addGrowingNode(node: Node): VBox {
    VBox.setVgrow(node, Priority.ALWAYS)
    this.getChildren().add(node)
    return this
}

fun VBox.applySpacing(value: Double): VBox {
    this.setSpacing(value)
    return this
}

/**
 * Gives spacing 10 and padding 10 on all four sides.
 */
fun VBox.spaceAndPad(): VBox = this.applySpacing(10.0).setDefaultPadding()

fun VBox.alignCenter(): VBox = this.alignItems(Pos.CENTER)

fun VBox.setLargeSpacing(): VBox = this.applySpacing(20.0)

fun VBox.applyPadding(insets: Insets): VBox {
    this.setPadding(insets)
    return this
}

fun VBox.addNodes(vararg nodes: Node?): VBox {
    this.getChildren().addAll(*nodes)
    return this
}

fun VBox.setPaddingAll(value: Double): VBox = this.applyPadding(Insets(value, value, value, value))

fun VBox.setDefaultPadding(): VBox = this.applyPadding(Insets(10.0, 10.0, 10.0, 10.0))

fun VBox.addNode(node: Node): VBox {
    this.getChildren().add(node)
    return this
}

/**
 * The new row becomes the last child, so a following addNodeToLastPane call puts its node into
 * this same row.
 */
fun VBox.addNodesInPane(vararg nodes: Node?): VBox {
    val p = createPane()
    p.children.addAll(*nodes)
    this.children.addAll(p)
    return this
}

fun VBox.addStyleClasses(vararg styleClasses: String): VBox {
    this.styleClass.addAll(styleClasses)
    return this
}

fun VBox.addStyleClass(styleClass: String): VBox {
    this.styleClass.add(styleClass)
    return this
}

/**
 * Only a FlowPane or HBox last child is realigned, and an empty box or any other last child is
 * left as is, but the VBox is returned in every case.
 */
fun VBox.alignLastChild(alignment: Pos = Pos.CENTER_LEFT): VBox {
    if (!this.children.isEmpty()) {
        val lastChild = this.children.last()
        if (lastChild is FlowPane) {
            lastChild.setAlignment(alignment)
        } else if (lastChild is HBox) {
            lastChild.setAlignment(alignment)
        }
    }
    return this
}

fun VBox.addNodeAcc(node: Node): VBox {
    this.children.add(node)
    return this
}

fun VBox.addChildrenInPane(children: List<Node>): VBox {
    val p = createPane()
    p.children.addAll(children)
    this.children.addAll(p)
    return this
}

/**
 * Returns Unit, so it cannot be chained. Any Pane subclass as last child receives the node. On an
 * empty VBox the first call creates an HBox row and the second call adds to that same row.
 */
fun VBox.addNodeToLastPane(node: Node) {
    if (!this.children.isEmpty()) {
        val lastChild = this.children.last()
        if (lastChild is Pane) {
            lastChild.children.add(node)
            return
        }
    }
    val p = createPane()
    this.children.add(p)
    p.children.add(node)
}

/**
 * Gives a 12 gap from the default and padding 10 on all sides.
 */
fun VBox.applyCompactLayout(): VBox = this.setGap().setDefaultPadding()

fun VBox.addPane(isFlowPaneFill: Boolean = false) {
    this.children.add(createPane(isFlowPaneFill))
}

fun VBox.addChildren(children: List<Node>): VBox {
    this.children.addAll(children)
    return this
}

/**
 * The gap is copied once, so with spacing 10 the FlowPane gets hgap and vgap 10, or the HBox gets
 * spacing 10. A later change to the VBox spacing does not update rows that already exist.
 */
fun VBox.createPane(isFlowPaneFill: Boolean = false): Pane {
    return if (isFlowPaneFill) FlowPane(this.spacing, this.spacing) else HBox(this.spacing)
}
