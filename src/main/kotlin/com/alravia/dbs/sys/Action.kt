package com.alravia.dbs.sys

/**
 * Marks a method of a class that uses [Rx] as the action of that name: buttons, links and menu items
 * that [Rx] creates for the name call it. The action is enabled while the flag named by [enabledBy],
 * [enabledFlag] or [flag] is true, and a menu item of it is checked while the flag named by
 * [selected] is true. An empty name means no flag.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Action(
    val enabledBy: String = "",
    val enabledFlag: String = "",
    val flag: String = "",
    val selected: String = "",
)
