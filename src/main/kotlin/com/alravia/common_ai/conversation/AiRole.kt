package com.alravia.common_ai.conversation

import com.alravia.common.ai.db.MessageRole

/**
 * The role of a message in a conversation: the AI library's own roles (system, user, assistant).
 */
typealias AiRole = MessageRole
