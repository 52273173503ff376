/*
 * Each timer tick runs any due license state transitions, and a failure is logged instead of
 * rethrown.
 */
package com.alravia.dbs.sys.licensing.timer_tasks

import com.alravia.common.logging.logger.SmartLogger
import com.alravia.dbs.sys.licensing.LicenseStateTransitionDueHandler
import java.util.TimerTask
import org.apache.logging.log4j.LogManager

/**
 * Timer task that delegates to [LicenseStateTransitionDueHandler.handleDueTransitions].
 * Exceptions are logged and swallowed so the timer keeps running.
 */
class LicensingTransitionDueHandlerTimerTask(
    private val transitionDueHandler: LicenseStateTransitionDueHandler,
) : TimerTask() {
    override fun run() {
        // A java.util.Timer thread dies when run throws, which cancels every later scheduled run;
        // Errors are not Exceptions, so they still escape this catch.
        try {
            transitionDueHandler.handleDueTransitions()
        } catch (e: Exception) {
            logger.error(e) { "failed to handleDueTransitions" }
        }
    }

    companion object {
        private val logger = SmartLogger(LogManager.getLogger(LicensingTransitionDueHandlerTimerTask::class.java))

    }
}
