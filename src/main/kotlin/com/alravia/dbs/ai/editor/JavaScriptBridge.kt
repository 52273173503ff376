/*
 * Set on the answer page as javaBridge; runCode prints the code it gets to standard output.
 */
package com.alravia.dbs.ai.editor

class JavaScriptBridge {
    fun runCode(code: String) {
        println("Run button pressed!")
        println("Code to execute:")
        println(code)
        println("---")
    }
}
