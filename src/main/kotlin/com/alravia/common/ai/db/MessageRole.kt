/*
 * The speaker of a stored message; MessageEntity factories pick one per row.
 */
package com.alravia.common.ai.db

enum class MessageRole {
    SYSTEM,
    USER,
    ASSISTANT
}
