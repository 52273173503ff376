package com.alravia.dbs.sys.licensing.timer_tasks

import com.alravia.common.logging.logger.SmartLogger
import com.alravia.dbs.sys.Rx
import com.alravia.dbs.sys.licensing.LicensingDi
import java.util.TimerTask
import javafx.concurrent.Task
import org.apache.logging.log4j.LogManager

/**
 * Timer task that creates a license refresh task and posts it through [Rx].
 * Failures are logged and do not stop the timer.
 */
class LicenseRefreshTimerTask(
    private val createLicenseRefreshTask: () -> Task<*>
) : TimerTask() {

    override fun run() {
        try {
            rx.post(createLicenseRefreshTask(), false)
        } catch (e: Exception) {
            logger.error(e) { "failed to refresh license" }
        }
    }

    companion object {
        private val logger = SmartLogger(LogManager.getLogger(LicenseRefreshTimerTask::class.java))
        private val rx = Rx(LicensingDi::class, this)
    }

}
