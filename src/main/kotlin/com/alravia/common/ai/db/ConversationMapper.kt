/*
 * A MyBatis mapper that writes to the conversation table. insert binds each #{...} placeholder to
 * the ConversationEntity property of the same name. The other two statements change or remove a
 * row by id.
 */
package com.alravia.common.ai.db

import java.util.UUID

import org.apache.ibatis.annotations.Delete
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Mapper
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Update

@Mapper
interface ConversationMapper {

    @Insert("""
            INSERT INTO conversation(id   , title   , created_at  )
            VALUES                  (#{id}, #{title}, #{createdAt})
        """)
    fun insert(entity: ConversationEntity)

    @Update("""
            UPDATE conversation
            SET title = #{title}
            WHERE id = #{conversationId}
        """)
    /**
     * An id that matches no row updates nothing and raises no error.
     */
    fun updateTitle(@Param("conversationId") conversationId: UUID, @Param("title") title: String)

    @Delete("""
            DELETE FROM conversation
            WHERE id = #{conversationId}
        """)
    /**
     * Only the conversation row is removed; this statement does not touch messages or external
     * links.
     */
    fun delete(conversationId: UUID)
}
