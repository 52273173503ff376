package com.alravia.dbs.sys.fx

import javafx.geometry.HPos
import javafx.scene.layout.GridPane
import javafx.scene.layout.Region
import kotlin.test.Test
import kotlin.test.assertEquals

class CellTest {

    @Test
    fun `addCell takes spans, GridPane$ the last column and row as TableLayout does`() {
        val spanned = Region()
        GridPane().addCell(spanned, "0,1,2,1,r,c")
        assertEquals(listOf(0, 1, 2, 1), listOf(GridPane.getColumnIndex(spanned), GridPane.getRowIndex(spanned), GridPane.getColumnSpan(spanned), GridPane.getRowSpan(spanned)))
        assertEquals(HPos.RIGHT, GridPane.getHalignment(spanned))

        val ranged = Region()
        `GridPane$`().add(ranged, "0,4,1,4,f,c")
        assertEquals(listOf(0, 4, 2, 1), listOf(GridPane.getColumnIndex(ranged), GridPane.getRowIndex(ranged), GridPane.getColumnSpan(ranged), GridPane.getRowSpan(ranged)))
        assertEquals(Double.MAX_VALUE, ranged.maxWidth)
    }
}
