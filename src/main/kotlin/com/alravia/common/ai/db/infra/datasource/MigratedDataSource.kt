/*
 * Wraps another DataSource so that Flyway migrates the schema from the given location before
 * either getConnection overload returns its first connection. All other DataSource methods forward
 * to the wrapped source. Migration succeeds at most once per instance. A failed migrate throws out
 * of getConnection, leaves the flag false, and is tried again on the next call.
 */
package com.alravia.common.ai.db.infra.datasource

import org.flywaydb.core.Flyway
import java.io.PrintWriter
import java.sql.Connection
import java.sql.ConnectionBuilder
import java.sql.ShardingKeyBuilder
import java.util.logging.Logger
import javax.sql.DataSource

/**
 * Flyway migration wrapper
 */
class MigratedDataSource(private val dataSource: DataSource, private val migrationSqlFilesLocation: String) : DataSource {

    private val lock = Object()
    /**
     * Set only after migrate returns without throwing.
     */
    private var migrated = false // guarded by lock
    /**
     * Flyway is given the wrapped source directly, so its own connections do not pass through the
     * migration check. Each migration runs in its own transaction, a missing location is an error,
     * and clean is left enabled.
     */
    private val flyway = Flyway
        .configure()
        .dataSource(dataSource)
        .locations(migrationSqlFilesLocation)
        .executeInTransaction(true)
        .failOnMissingLocations(true)
        .cleanDisabled(false)
        .outOfOrder(false)
        .load()

    override fun getConnection(): Connection {
        // The connection is fetched while the lock is held, so concurrent first callers wait until
        // migration finishes instead of reaching an unmigrated schema.
        synchronized(lock) {
            if (!migrated) {
                flyway.migrate()
                migrated = true
            }
            return dataSource.connection
        }
    }

    override fun getConnection(username: String?, password: String?): Connection? {
        synchronized(lock) {
            if (!migrated) {
                flyway.migrate()
                migrated = true
            }
            return dataSource.getConnection(username, password)
        }
    }

    override fun createConnectionBuilder(): ConnectionBuilder? {
        return dataSource.createConnectionBuilder()
    }

    override fun createShardingKeyBuilder(): ShardingKeyBuilder? {
        return dataSource.createShardingKeyBuilder()
    }

    override fun getLogWriter(): PrintWriter? {
        return dataSource.logWriter
    }

    override fun setLogWriter(out: PrintWriter?) {
        dataSource.logWriter = out
    }

    override fun setLoginTimeout(seconds: Int) {
        dataSource.loginTimeout = seconds
    }

    override fun getLoginTimeout(): Int {
        return dataSource.loginTimeout
    }

    override fun getParentLogger(): Logger {
        return dataSource.getParentLogger()
    }

    override fun <T : Any?> unwrap(iface: Class<T>?): T {
        return dataSource.unwrap(iface)
    }

    override fun isWrapperFor(iface: Class<*>?): Boolean {
        return dataSource.isWrapperFor(iface)
    }

}
