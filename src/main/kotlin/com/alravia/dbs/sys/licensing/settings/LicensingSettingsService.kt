/*
 * Reads licensing preferences through Keys, and only the registration method is parsed and guarded
 * against bad stored values.
 */
package com.alravia.dbs.sys.licensing.settings

import com.alravia.common.logging.logger.SmartLogger
import com.alravia.dbs.sys.Keys
import org.apache.logging.log4j.LogManager

/** Read access to the licensing-related preferences stored under [Keys]. */
internal class LicensingSettingsService {

    fun getRegistrationMethod(): RegistrationMethod {
        return try {
            // valueOf is case-sensitive, so a stored "license_key" throws here, as would a failing
            // read, and the method falls back to ACCOUNT.
            RegistrationMethod.valueOf(Keys.registrationMethod().value())
        } catch (e: Exception) {
            logger.warn(e) { "Invalid registration method in preferences, defaulting to ACCOUNT" }
            RegistrationMethod.ACCOUNT
        }
    }

    fun getLicenseKey(): String? = Keys.licenseKey().valueOrNull()

    fun getUsername(): String? = Keys.username().valueOrNull()

    fun getAccountId(): String = Keys.accountId().valueOrDefault()

    fun getAppVersion(): String = Keys.appVersion().valueOrDefault()

    fun getServerUrl(): String = "http://${Keys.serverHost().valueOrDefault()}:${Keys.serverPort().value()}"

    companion object {
        private val logger = SmartLogger(LogManager.getLogger(LicensingSettingsService::class.java))
    }
}
