package com.alravia.dbs.sys

import com.alravia.common.logging.LoggingSupport
import java.nio.file.Files
import javafx.application.Platform

/** The program's logging, which SmartLogger needs, installed once; the console stays the test's. */
fun installLogging() {
    if (!LoggingSupport.isInstalled) {
        val out = System.out
        val err = System.err
        LoggingSupport.install(Files.createTempDirectory("logs"))
        System.setOut(out)
        System.setErr(err)
    }
}

/** The JavaFX runtime, started once for the tests of this JVM and kept when its windows close. */
fun startFx() {
    try {
        Platform.startup { Platform.setImplicitExit(false) }
    } catch (e: IllegalStateException) {
        // started by another test
    }
}
