package com.alravia.dbs.ai.engine

import com.alravia.dbs.ai.editor.FxAiAnswerPane
import com.alravia.dbs.project.fx.Workspace
import com.alravia.dbs.sql.parser.DDLParser
import javafx.concurrent.Task

/**
 * Applies the DDL of an answer's code block to the workspace's project ("Apply to Model"): the
 * statements are parsed into the project, which then refreshes. A statement that does not parse
 * fails the task with the parser's message.
 */
open class AiSyncTask(
    val workspace: Workspace,
    val answerPane: FxAiAnswerPane,
    val code: String
) : Task<Unit>() {

    override fun call() {
        val errors = DDLParser(workspace.project).splitAndParse(code)
        workspace.project.refresh()
        if (errors.isNotEmpty()) {
            throw errors.first()
        }
    }
}
