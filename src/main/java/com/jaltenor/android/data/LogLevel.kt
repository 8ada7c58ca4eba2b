/*
 * Severity categories for log entries; LogEntry uses INFO by default.
 */
package com.jaltenor.android.data

enum class LogLevel {
    INFO, TRAFFIC, IMPORTANT, WARNING, ERROR
}
