/*
 * Passes java.util.UUID values straight through JDBC for MyBatis. It relies on the driver to
 * convert between UUID and the column type with setObject and getObject typed to UUID.
 */
package com.alravia.common.ai.db.infra.mybatis.type_handler.uuid

import org.apache.ibatis.type.BaseTypeHandler
import org.apache.ibatis.type.JdbcType
import org.springframework.stereotype.Component
import java.sql.CallableStatement
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.util.UUID

@Component
class UuidTypeHandler : BaseTypeHandler<UUID>() {

    override fun setNonNullParameter(ps: PreparedStatement, i: Int, parameter: UUID?, jdbcType: JdbcType?) {
        ps.setObject(i, parameter)
    }

    /**
     * SQL NULL reads back as null, with no conversion attempted.
     */
    override fun getNullableResult(rs: ResultSet, columnName: String?): UUID? =
        rs.getObject(columnName, UUID::class.java)

    override fun getNullableResult(rs: ResultSet, columnIndex: Int): UUID? =
        rs.getObject(columnIndex, UUID::class.java)

    override fun getNullableResult(cs: CallableStatement, columnIndex: Int): UUID? =
        cs.getObject(columnIndex, UUID::class.java)

}
