package com.alravia.dbs.ai.example

import aiproviders.AiProvidersServer
import aisubscription.AiSubscriptionServer
import com.alravia.common.logging.LoggingSupport
import com.alravia.dbs.deadlock.Logger
import com.alravia.dbs.ai.editor.FxAiEditor
import com.alravia.dbs.ai.engine.AiConfigStore
import com.alravia.dbs.ai.engine.AiFactory
import com.alravia.dbs.config.system.Configuration
import com.alravia.dbs.diagram.fx.FxDiagramPane
import com.alravia.dbs.diagram.model.ArrangerMode
import com.alravia.dbs.diagram.model.Entity
import com.alravia.dbs.project.fx.Workspace
import com.alravia.dbs.schema.Project
import com.alravia.dbs.sql.parser.DDLParser
import javafx.application.Platform
import javafx.scene.Scene
import javafx.stage.Stage
import java.nio.file.Files
import java.nio.file.Paths

private const val API_KEY = "example-key"
private const val MODEL = "gpt-4o"

private const val SCHEMA = """
CREATE TABLE customer ( id INTEGER PRIMARY KEY, name VARCHAR(100) NOT NULL, email VARCHAR(200) );
CREATE TABLE orders ( id INTEGER PRIMARY KEY, customer_id INTEGER NOT NULL REFERENCES customer(id), total DECIMAL(10,2) );
"""

/**
 * The host's part for the AI assistant, which was made for the JavaFX program's workspace: starts
 * JavaFX, makes a workspace with a project of two tables, and opens the assistant on its diagram in
 * a window. Behind it are the AI providers' stand-in, whose OpenAI account the assistant's OpenAI
 * settings name, and the stand-in of the AI subscription; its settings are its own, for this run
 * only. A question given as argument is asked at once.
 */
fun main(args: Array<String>) {
    // The stand-ins start first: the subscription's provider keeps the service's address from its making
    val providers = AiProvidersServer(API_KEY, listOf(MODEL, "gpt-4o-mini"))
    providers.pointProvidersHere()
    val subscription = AiSubscriptionServer()
    subscription.pointServiceHere()
    // The example's settings are kept in a folder of its own, for this run only: the user's saved
    // ones stay as they were
    val settings = Files.createTempDirectory("ai-assistant-settings")
    System.setProperty("java.util.prefs.userRoot", settings.toString())
    LoggingSupport.install(Paths.get(Logger.logsDir))
    for (root in AiFactory.providers.mapNotNull { AiConfigStore.rootFor(it) } + Configuration.root) {
        root.setFile(settings.resolve(root.file().fileName))
    }
    System.setProperty("dbschema.cdn.url", subscription.url().removeSuffix("/"))
    AiConfigStore.openAiApiKey.setValue(API_KEY)
    AiConfigStore.openAiModel.setValue(MODEL)
    Platform.startup {
        val editor = shopAssistant()
        Stage().apply {
            title = "AI Assistant"
            scene = Scene(editor, 900.0, 700.0)
            setOnHidden {
                providers.close()
                subscription.close()
                Platform.exit()
            }
            show()
        }
        if (args.isNotEmpty()) {
            editor.inputArea.text = args.joinToString(" ")
            editor.workspace.rx().execute(editor.ask())
        }
    }
}

/**
 * The assistant on the diagram of a new workspace, whose project holds the tables of [SCHEMA].
 */
fun shopAssistant(): FxAiEditor {
    val project = Project("Shop", "PostgreSQL")
    DDLParser(project).splitAndParse(SCHEMA)
    val diagram = project.createDiagram("Shop")
    for (schema in project.schemas) {
        for (table in schema.tables) {
            diagram.attach(table as Entity)
        }
    }
    diagram.autoArrange(ArrangerMode.SIMPLE)
    return FxAiEditor(FxDiagramPane(Workspace(project), diagram))
}
