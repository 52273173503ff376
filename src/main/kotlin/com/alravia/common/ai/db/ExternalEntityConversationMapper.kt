package com.alravia.common.ai.db

import java.util.UUID

import org.apache.ibatis.annotations.Delete
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Mapper
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select

/**
 * This class links the Conversation Id to an external entity,
 * such as an issue key or a file name.
 */
@Mapper
interface ExternalEntityConversationMapper {

    /**
     * One conversation may be linked under a group id; many conversations can share one group id.
     */
    @Insert("""
            INSERT INTO external_entity_conversation(external_group_id , conversation_id  )
            VALUES                                  (#{externalGroupId}, #{conversationId})
        """)
    fun linkConversationToExternalEntity(
        @Param("conversationId") conversationId: UUID,
        @Param("externalGroupId") externalGroupId: String,
    )


    @Delete("""
            DELETE FROM external_entity_conversation
            WHERE conversation_id = #{conversationId}
        """)
    /**
     * Removes every link for the conversation, whatever group it was under.
     */
    fun unlinkConversationFromExternalEntity(
        @Param("conversationId") conversationId: UUID,
    )


    /**
     * Newest conversation first; an unknown group id yields an empty list.
     */
    @Select("""
            SELECT c.id, c.title, c.created_at
            FROM external_entity_conversation lc
                JOIN conversation c ON lc.conversation_id = c.id
            WHERE lc.external_group_id = #{externalGroupId}
            ORDER BY c.created_at DESC
        """)
    fun getByExternalGroupId(@Param("externalGroupId") externalGroupId: String): List<ConversationEntity>

    /**
     * Reads only the conversation table, so it finds conversations with no external link too;
     * null when no row has the id.
     */
    @Select("""
            SELECT c.id, c.title, c.created_at
            FROM conversation c
            WHERE c.id = #{conversationId}
        """)
    fun getByConversationId(@Param("conversationId") conversationId: UUID): ConversationEntity?

}
