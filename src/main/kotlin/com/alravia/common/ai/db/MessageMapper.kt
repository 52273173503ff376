/*
 * A MyBatis mapper for the message table, with every statement keyed by conversation. insert gives
 * each message the next position within its conversation. The read returns messages in position
 * order, so callers see insertion order rather than createdAt order. deleteByConversationId clears
 * a conversation's whole history at once.
 */
package com.alravia.common.ai.db

import java.util.UUID

import org.apache.ibatis.annotations.Delete
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Mapper
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select

@Mapper
interface MessageMapper {

    /**
     * The subquery yields 0 for a conversation's first message, because MAX over no rows is null
     * and COALESCE turns it into 0. After that it yields MAX+1; for example, existing positions 0,
     * 1 and 2 give 3.
     */
    @Insert(
        """
            INSERT INTO message(
                id
                ,conversation_id
                ,position
                ,role
                ,text
                ,provider_type
                ,created_at
            )
            VALUES (
                #{id}
                ,#{conversationId}
                ,(
                    SELECT COALESCE(MAX(position) + 1, 0)
                    FROM message
                    WHERE conversation_id = #{conversationId}
                )
                ,#{role}
                ,#{text}
                ,#{providerType}
                ,#{createdAt}
            )
        """
    )
    fun insert(entity: MessageEntity)


    /**
     * position is used only for ordering and is not selected. An id with no messages gives an
     * empty list.
     */
    @Select(
        """
            SELECT 
                id
                ,conversation_id
                ,role
                ,text
                ,provider_type
                ,created_at
            FROM message
            WHERE conversation_id = #{conversationId}
            ORDER BY position ASC
        """
    )
    fun getMessagesByConversationId(@Param("conversationId") conversationId: UUID): List<MessageEntity>

    @Delete(
        """
            DELETE FROM message
            WHERE conversation_id = #{conversationId}
        """
    )
    fun deleteByConversationId(@Param("conversationId") conversationId: UUID)

}
