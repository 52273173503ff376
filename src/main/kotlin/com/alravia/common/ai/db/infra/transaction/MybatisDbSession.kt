/*
 * Implements DbSession by delegating mapper lookup to a wrapped MyBatis SqlSession, which this
 * class never opens or closes.
 */
package com.alravia.common.ai.db.infra.transaction

import org.apache.ibatis.session.SqlSession

class MybatisDbSession(
    private val mybatisSession: SqlSession
) : DbSession {
    override fun <T : Any> getMapper(mapperClass: Class<T>): T =
        mybatisSession.getMapper(mapperClass)
}
