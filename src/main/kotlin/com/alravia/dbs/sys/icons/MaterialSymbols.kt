/*
 * Three icons of the "ms" font, each made once; attachFile is a Java field, while the other two
 * are private and reached through their static getters.
 */
package com.alravia.dbs.sys.icons

/**
 * The Material Symbols icons that the screens name.
 */
class MaterialSymbols private constructor(name: String, symbol: String) : FontIcon("ms", name, symbol) {
    companion object {
        @JvmField val attachFile = MaterialSymbols("attach_file", "\u2295")
        private val answer = MaterialSymbols("question_answer", "\u2709")
        private val settings = MaterialSymbols("settings", "\u2699")

        @JvmStatic fun answerIcon() = answer
        @JvmStatic fun settingsIcon() = settings
    }
}
