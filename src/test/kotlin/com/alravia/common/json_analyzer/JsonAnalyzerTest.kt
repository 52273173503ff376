/*
 * Checks the shape JsonAnalyzer infers, as printed by root.toString(). Each value maps to its
 * kind, arrays take the merged shape of their elements, objects list fields in first-seen order,
 * and later documents merge into the same shape.
 */
package com.alravia.common.json_analyzer

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class JsonAnalyzerTest {

    private fun shapeOf(vararg documents: String) = JsonAnalyzer().apply { documents.forEach { analyze(it) } }.root.toString()

    @Test
    fun `shape of a document with every kind of value`() {
        val json = """{"id": 1, "name": "a", "ok": true, "none": null,
            "tags": [], "nums": [1, 2.5], "mixed": [1, "x"],
            "nested": {"inner": [[1], [2]]}, "rows": [{"a": 1}, {"b": "x"}]}"""

        assertEquals(
            "Object(id: number,name: string,ok: boolean,none: null,tags: emptyArray(),nums: Array(number)," +
                "mixed: Array(mixed),nested: Object(inner: Array(Array(number))),rows: Array(Object(a: number,b: string)))",
            shapeOf(json)
        )
    }

    @Test
    fun `documents merge into one shape`() {
        // A field that is null in one document takes the other's kind, and an empty array takes a
        // later element shape. Differing kinds become mixed, and so does a null inside an array,
        // as the last case shows.
        assertEquals("Object(a: number,b: string)", shapeOf("""{"a": 1}""", """{"a": null, "b": "x"}"""))
        assertEquals("Array(number)", shapeOf("[]", "[1]"))
        assertEquals("Array(mixed)", shapeOf("[1]", "[\"x\"]"))
        assertEquals("mixed", shapeOf("[1]", "{}"))
        assertEquals("Array(mixed)", shapeOf("[1, null]"))
    }

    @Test
    fun `root before any document is an error`() {
        assertFailsWith<IllegalStateException> { JsonAnalyzer().root }
    }
}
