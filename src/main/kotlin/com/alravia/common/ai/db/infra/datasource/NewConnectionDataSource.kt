/*
 * Minimal DataSource that calls the supplied connect function on every getConnection, so each
 * request opens a new connection with no pooling. The credentials overload is rejected, log and
 * timeout settings are ignored, and it reports being a wrapper for no interface.
 */
package com.alravia.common.ai.db.infra.datasource

import java.io.PrintWriter
import java.sql.Connection
import java.sql.SQLException
import java.util.logging.Logger
import javax.sql.DataSource

class NewConnectionDataSource(
    private val connect: () -> Connection
) : DataSource {

    override fun getConnection(): Connection {
        return connect()
    }

    override fun getConnection(username: String?, password: String?): Connection {
        throw SQLException("Not supported")
    }

    override fun getLogWriter(): PrintWriter? = null
    override fun setLogWriter(out: PrintWriter?) {}
    override fun getLoginTimeout(): Int = 0
    override fun setLoginTimeout(seconds: Int) {}
    override fun getParentLogger(): Logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME)
    override fun <T : Any?> unwrap(iface: Class<T>): T = throw SQLException("Not a wrapper")
    override fun isWrapperFor(iface: Class<*>): Boolean = false
}
