/*
 * Assembles a MyBatis SqlSessionFactory in code from a DataSource. It sets up one environment with
 * JDBC-managed transactions, registers custom type handlers for UUID and AiProviderType, and adds
 * mappers from scanned packages and from explicit classes.
 */
package com.alravia.common.ai.db.infra.mybatis

import com.alravia.common.ai.AiProviderType
import com.alravia.common.ai.db.infra.mybatis.type_handler.coded.AiProviderTypeTypeHandler
import com.alravia.common.ai.db.infra.mybatis.type_handler.uuid.UuidTypeHandler
import org.apache.ibatis.mapping.Environment
import org.apache.ibatis.session.Configuration
import org.apache.ibatis.session.SqlSessionFactory
import org.apache.ibatis.session.SqlSessionFactoryBuilder
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory
import java.util.UUID
import javax.sql.DataSource

object SqlSessionFactoryFactory {
    fun createSqlSessionFactory(
        dataSource: DataSource,
        mapperPackages: List<String>,
        mapperClasses: List<Class<out Any?>>
    ): SqlSessionFactory {
        val builder = SqlSessionFactoryBuilder()
        // JdbcTransactionFactory has each session commit and roll back on its JDBC connection
        // directly, which the commit and rollback calls in QueryExecutor depend on.
        val configuration = Configuration(Environment("env", JdbcTransactionFactory(), dataSource)).apply {
            typeHandlerRegistry.register(UUID::class.java, UuidTypeHandler())
            typeHandlerRegistry.register(AiProviderType::class.java, AiProviderTypeTypeHandler())
            // Packages are scanned before the explicit classes are added; empty lists register
            // nothing.
            mapperPackages.forEach { mp -> addMappers(mp) }
            mapperClasses.forEach { ma -> addMapper(ma) }
        }
        return builder.build(configuration)
    }

}
