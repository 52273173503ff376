package com.alravia.dbs.config.system

import com.alravia.dbs.config.model.IntProperty
import com.alravia.dbs.config.model.RootProperty
import com.alravia.dbs.config.model.StringProperty

/**
 * The general settings of the JavaFX screens, in `Configuration.properties` of the user's config folder.
 */
object Configuration {
    @JvmField
    val root: RootProperty<Configuration> = RootProperty(Configuration::class.java, "Configuration", false).register()

    /** The AI assistant's system message; "\$dbms" stands for the project's database. */
    @JvmField
    val aiSystemMessage: StringProperty = root.string(
        "aiSystemMessage",
        "You are an expert of \$dbms databases. Answer questions about the database schema given below; " +
            "write SQL for \$dbms in fenced code blocks."
    )

    /** The port of the web server that plays forms in the browser. */
    @JvmField
    val formsJettyPort: IntProperty = root.int("formsJettyPort", 8080)
}
