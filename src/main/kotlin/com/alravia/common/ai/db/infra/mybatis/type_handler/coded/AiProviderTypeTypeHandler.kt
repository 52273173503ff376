/*
 * Maps AiProviderType values to and from a string column for MyBatis. Writes store the value's
 * code. Reads turn a non-null string back into a type through AiProviderTypes.fromCode, and SQL
 * NULL stays null.
 */
package com.alravia.common.ai.db.infra.mybatis.type_handler.coded

import com.alravia.common.ai.AiProviderType
import com.alravia.common.ai.AiProviderTypes
import java.sql.CallableStatement
import java.sql.PreparedStatement
import java.sql.ResultSet
import org.apache.ibatis.type.BaseTypeHandler
import org.apache.ibatis.type.JdbcType
import org.springframework.stereotype.Component

@Component
class AiProviderTypeTypeHandler : BaseTypeHandler<AiProviderType>() {

    override fun setNonNullParameter(
        ps: PreparedStatement,
        i: Int,
        parameter: AiProviderType?,
        jdbcType: JdbcType?
    ) {
        ps.setString(i, parameter?.code)
    }

    /**
     * A null column skips the lookup. What happens for an unrecognised code is decided by
     * fromCode, not here.
     */
    override fun getNullableResult(rs: ResultSet, columnName: String?): AiProviderType? =
        rs.getString(columnName)?.let { AiProviderTypes.fromCode(it) }

    override fun getNullableResult(rs: ResultSet, columnIndex: Int): AiProviderType? =
        rs.getString(columnIndex)?.let { AiProviderTypes.fromCode(it) }

    override fun getNullableResult(cs: CallableStatement, columnIndex: Int): AiProviderType? =
        cs.getString(columnIndex)?.let { AiProviderTypes.fromCode(it) }
}
