package com.alravia.dbs.sys

import java.util.prefs.Preferences

/**
 * The user's preference keys of the JavaFX classes, kept in the program's preferences node.
 */
object Keys {
    private val prefs: Preferences = Preferences.userRoot().node("DbSchemaPreferences")

    /**
     * One preference; [valueOrDefault] falls back to the key's default, [valueOrNull] and [get] give
     * null when it is not set, and [value] gives the default for an unset key or "" when there is none.
     */
    open class PrefKey(val key: String, private val defaultValue: String? = null) {
        fun get(): String? = prefs.get(key, null)

        fun set(value: String?) {
            if (value == null) prefs.remove(key) else prefs.put(key, value)
        }

        fun valueOrNull(): String? = get()

        fun valueOrDefault(): String = get() ?: defaultValue ?: ""

        fun value(): String = valueOrDefault()
    }

    private val registrationMethod = PrefKey("REGISTRATION_METHOD", "ACCOUNT")
    private val licenseKey = PrefKey("LICENSE_KEY")
    private val username = PrefKey("USERNAME")
    private val accountId = PrefKey("ACCOUNT_ID", "")
    private val subscriptionKey = PrefKey("SUBSCRIPTION_KEY")
    private val appVersion = PrefKey("APP_VERSION", Keys::class.java.`package`?.implementationVersion ?: "1.0")
    private val serverHost = PrefKey("SERVER_HOST", Urls.serverUri().host)
    private val serverPort = PrefKey("SERVER_PORT", Urls.serverUri().port.let { if (it < 0) "80" else it.toString() })

    @JvmStatic fun registrationMethod() = registrationMethod
    @JvmStatic fun licenseKey() = licenseKey
    @JvmStatic fun username() = username
    @JvmStatic fun accountId() = accountId
    @JvmStatic fun subscriptionKey() = subscriptionKey
    @JvmStatic fun appVersion() = appVersion
    @JvmStatic fun serverHost() = serverHost
    @JvmStatic fun serverPort() = serverPort
}
