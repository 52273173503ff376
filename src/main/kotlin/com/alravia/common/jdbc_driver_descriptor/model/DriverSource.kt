/*
 * Tells how a driver was obtained, and any other name fails to parse.
 */
package com.alravia.common.jdbc_driver_descriptor.model

enum class DriverSource {
    MAVEN,
    MANUAL,
}
