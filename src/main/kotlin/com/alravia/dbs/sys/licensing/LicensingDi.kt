package com.alravia.dbs.sys.licensing

import com.alravia.common.logging.logger.SmartLogger
import com.alravia.dbs.sys.HttpsHelper
import com.alravia.dbs.sys.licensing.settings.LicensingSettingsService
import com.alravia.dbs.sys.licensing.settings.RegistrationMethod
import com.alravia.dbs.sys.licensing.states.LicenseState
import com.alravia.dbs.sys.licensing.states.NoLicenseFloatingState
import com.alravia.dbs.sys.licensing.states.NoLicenseFloatingStateReason
import com.alravia.dbs.sys.licensing.states.ProFloatingState
import java.io.IOException
import java.time.Instant
import javafx.concurrent.Task
import org.apache.hc.client5.http.classic.methods.HttpPost
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity
import org.apache.hc.core5.http.io.entity.EntityUtils
import org.apache.hc.core5.http.message.BasicNameValuePair
import org.apache.logging.log4j.LogManager

/**
 * The licensing of the JavaFX screens, made once: the user's licensing settings, the current licence
 * state, the refresh of the floating licence's seat at the licence server (run by
 * [com.alravia.dbs.sys.licensing.timer_tasks.LicenseRefreshTimerTask]) and the handler that drops the
 * seat when its lease runs out (run by
 * [com.alravia.dbs.sys.licensing.timer_tasks.LicensingTransitionDueHandlerTimerTask]).
 *
 * The refresh asks the licence server (`<server>/license/lease`, with the registration of the
 * settings) for a seat: it answers 200 with the lease's seconds, or refuses with the reason. The
 * server checks the licence key; the program makes none.
 */
object LicensingDi {
    private val logger = SmartLogger(LogManager.getLogger(LicensingDi::class.java))
    internal val settings = LicensingSettingsService()

    /** No seat until the licence server leases one. */
    @Volatile
    var state: LicenseState = NoLicenseFloatingState(NoLicenseFloatingStateReason.NO_LICENSE_AVAILABLE)

    val transitionDueHandler = LicenseStateTransitionDueHandler({ state }, { state = it })

    fun createLicenseRefreshTask(): Task<LicenseState> = object : Task<LicenseState>() {
        override fun call(): LicenseState = askLicenseServer().also { LicensingDi.state = it }
    }

    private fun askLicenseServer(): LicenseState {
        val method = settings.getRegistrationMethod()
        if (method == RegistrationMethod.NONE) {
            return NoLicenseFloatingState(NoLicenseFloatingStateReason.UNREGISTERED)
        }
        val post = HttpPost(settings.getServerUrl() + "/license/lease")
        post.entity = UrlEncodedFormEntity(listOf(
            BasicNameValuePair("registrationMethod", method.name),
            BasicNameValuePair("accountId", settings.getAccountId()),
            BasicNameValuePair("username", settings.getUsername()),
            BasicNameValuePair("licenseKey", settings.getLicenseKey()),
            BasicNameValuePair("appVersion", settings.getAppVersion()),
        ), Charsets.UTF_8)
        return try {
            HttpsHelper.createHttpClient().build().use { client ->
                client.execute(post) { response ->
                    val body = response.entity?.let { EntityUtils.toString(it, Charsets.UTF_8) }.orEmpty().trim()
                    if (response.code == 200) {
                        ProFloatingState(Instant.now().plusSeconds(body.toLong()))
                    } else {
                        logger.info { "the licence server refused a seat: ${response.code} $body" }
                        NoLicenseFloatingState(NoLicenseFloatingStateReason.NO_LICENSE_AVAILABLE)
                    }
                }
            }
        } catch (e: IOException) {
            logger.warn(e) { "the licence server was not reached" }
            NoLicenseFloatingState(NoLicenseFloatingStateReason.LICENSE_SERVER_DOWN)
        }
    }
}
