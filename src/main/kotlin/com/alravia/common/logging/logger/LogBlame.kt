/*
 * Names which side, user or application, a log entry blames.
 */
package com.alravia.common.logging.logger

enum class LogBlame {
    USER, APPLICATION
}
