/*
 * Builds a QueryExecutor over a file-based H2 database. A data source that opens a fresh JDBC
 * connection on every request is wrapped so that Flyway migrations run before the first connection
 * is handed out. That wrapped source then backs the MyBatis session factory that QueryExecutor
 * uses for its transactions.
 */
package com.alravia.common.ai.db.infra

import com.alravia.common.ai.db.infra.datasource.MigratedDataSource
import com.alravia.common.ai.db.infra.datasource.NewConnectionDataSource
import com.alravia.common.ai.db.infra.mybatis.SqlSessionFactoryFactory
import java.nio.file.Path
import java.sql.DriverManager
import java.util.Properties
import javax.sql.DataSource

object QueryExecutorFactory {

    /**
     *
     * @param [databasePath] path of the H2 database file
     * @param [migrationSqlFilesLocation] Flyway location of the migration SQL files
     * @param [mapperPackages] packages scanned for MyBatis mappers
     * @param [mapperClasses] MyBatis mapper classes
     */
    fun create(
        databasePath: Path,
        migrationSqlFilesLocation: String,
        mapperPackages: List<String> = emptyList(),
        mapperClasses: List<Class<*>> = emptyList()
    ): QueryExecutor {
        val dataSource = createDatasource(databasePath, migrationSqlFilesLocation)
        val mybatisSessionFactory = SqlSessionFactoryFactory.createSqlSessionFactory(dataSource, mapperPackages, mapperClasses)
        return QueryExecutor(mybatisSessionFactory)
    }

    private fun createDatasource(databasePath: Path, migrationSqlFilesLocation: String): DataSource {
        // H2 connection settings: PostgreSQL compatibility mode, identifiers lower-cased, nulls
        // sorted last in ascending order, and auto-server mode so several processes can open the
        // same file. Auto-commit is off, matching the non-auto-commit sessions that QueryExecutor
        // opens.
        val connectionProperties: Properties = Properties().apply {
            setProperty("MODE", "PostgreSQL")
            setProperty("DATABASE_TO_LOWER", "TRUE")
            setProperty("DEFAULT_NULL_ORDERING", "HIGH")
            setProperty("AUTO_SERVER", "TRUE")
            setProperty("AUTOCOMMIT", "OFF")
        }
        return MigratedDataSource(
            NewConnectionDataSource {
                // The path is made absolute and normalized before building the URL, so a path such
                // as db/../db/app becomes one absolute file path.
                DriverManager.getConnection("jdbc:h2:file:${databasePath.toAbsolutePath().normalize()}", connectionProperties)
            },
            migrationSqlFilesLocation
        )
    }


}
