/*
 * Runs a caller's block against a MyBatis session opened with auto-commit off. The session is
 * committed when the block returns, and rolled back with the error rethrown when it throws. Either
 * way, use closes the session afterwards.
 */
package com.alravia.common.ai.db.infra

import com.alravia.common.ai.db.infra.transaction.MybatisDbSession
import org.apache.ibatis.session.SqlSessionFactory

class QueryExecutor(private val sqlSessionFactory: SqlSessionFactory) {

    fun doInTransaction(block: MybatisDbSession.() -> Unit) {
        getFromTransaction { block(this) }
    }

    fun <T> getFromTransaction(block: MybatisDbSession.() -> T): T {
        sqlSessionFactory
            .openSession(false)
            .use { session ->
                try {
                    val dbSession = MybatisDbSession( session)
                    val result = block(dbSession)
                    session.commit()
                    return result
                } catch (e: Exception) {
                    // Only Exception is caught, so other Throwables skip this explicit rollback
                    // and go straight to the close done by use.
                    session.rollback()
                    throw e
                }
            }
    }

}
