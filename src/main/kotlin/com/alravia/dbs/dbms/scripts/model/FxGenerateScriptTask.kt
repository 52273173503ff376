package com.alravia.dbs.dbms.scripts.model

import com.alravia.dbs.diagram.model.Diagram
import com.alravia.dbs.diagram.model.TreeSelection
import com.alravia.dbs.project.fx.frame.Workspace
import com.alravia.dbs.rdbms.DatabaseDialect
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide
import com.alravia.dbs.schema.Project
import javafx.concurrent.Task
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.sql.Blob
import java.sql.Clob
import java.sql.Types

/**
 * Writes the script of the selected tables, as the Swing program's script generation does: their
 * CREATE statements (schema) and INSERT statements of their rows read from the database (data),
 * in the dialect of the source (a project or a connection). The script is kept ([getSw]) and,
 * with toFile, written to the file. With delayForeignKeys the foreign keys come after all tables.
 */
open class FxGenerateScriptTask(
    val workspace: Workspace,
    val source: Any?,
    val selection: TreeSelection,
    val schema: Boolean,
    val data: Boolean,
    val toFile: Boolean,
    val delayForeignKeys: Boolean,
    val file: File?
) : Task<Unit>() {

    private val sw = StringWriter()

    fun getSw(): StringWriter = sw

    override fun call() {
        runStream()
    }

    open fun runStream() {
        val writer = PrintWriter(sw)
        if (schema) {
            writeSchema(writer)
        }
        if (data) {
            writeData(writer)
        }
        writer.flush()
        if (toFile && file != null) {
            file.writeText(sw.toString())
        }
    }

    private fun dialect(): DatabaseDialect = when (source) {
        is DatabaseConnection -> source.dialect
        is Project -> source.model.dbType
        else -> workspace.project.model.dbType
    }

    private fun writeSchema(writer: PrintWriter) {
        val text = StringWriter()
        for (table in selection.tables) {
            SyncRow(null, table as Diagram).writeScript(dialect(), null, SyncSide.right, PrintWriter(text))
        }
        val foreignKeys = ArrayList<String>()
        for (statement in text.toString().split(";\n\n")) {
            if (statement.isBlank()) {
                continue
            }
            val upper = statement.trim().uppercase()
            if (delayForeignKeys && upper.startsWith("ALTER") && upper.contains("FOREIGN KEY")) {
                foreignKeys.add(statement)
            } else {
                writer.print("$statement;\n\n")
            }
        }
        for (statement in foreignKeys) {
            writer.print("$statement;\n\n")
        }
    }

    private fun writeData(writer: PrintWriter) {
        val envoy = workspace.getEnvoy("Generate data script")
        try {
            val connection = envoy.nativeConnection
            for (table in selection.tables) {
                val name = table.qualifiedName
                updateMessage("Export $name")
                connection.createStatement().use { statement ->
                    statement.executeQuery("SELECT * FROM $name").use { rs ->
                        val meta = rs.metaData
                        val columns = (1..meta.columnCount).joinToString(", ") { meta.getColumnName(it) }
                        while (rs.next()) {
                            val values = (1..meta.columnCount).joinToString(", ") { literal(rs.getObject(it), meta.getColumnType(it)) }
                            writer.print("INSERT INTO $name ( $columns ) VALUES ( $values );\n")
                        }
                        writer.print("\n")
                    }
                }
            }
        } finally {
            envoy.release()
        }
    }

    /**
     * Numbers and booleans as they are, null as NULL, binary content as a hex literal, character
     * large objects by their text, anything else quoted with its quotes doubled.
     */
    private fun literal(value: Any?, sqlType: Int): String = when {
        value == null -> "NULL"
        value is ByteArray -> hexLiteral(value)
        sqlType in NUMERIC_TYPES -> value.toString()
        value is Blob -> hexLiteral(value.getBytes(1, value.length().toInt()))
        value is Clob -> "'" + value.getSubString(1, value.length().toInt()).replace("'", "''") + "'"
        else -> "'" + value.toString().replace("'", "''") + "'"
    }

    private fun hexLiteral(bytes: ByteArray): String =
        "X'" + bytes.joinToString("") { "%02X".format(it) } + "'"
}

private val NUMERIC_TYPES = setOf(Types.BIT, Types.BOOLEAN, Types.TINYINT, Types.SMALLINT, Types.INTEGER,
    Types.BIGINT, Types.REAL, Types.FLOAT, Types.DOUBLE, Types.DECIMAL, Types.NUMERIC)
