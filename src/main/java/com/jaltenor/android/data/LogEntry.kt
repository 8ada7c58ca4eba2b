/*
 * Log record with a default level of INFO. Each entry built without an explicit id takes the next
 * value of a shared counter that starts at 0.
 */
package com.jaltenor.android.data

import java.util.concurrent.atomic.AtomicLong

data class LogEntry(
    val timestamp: String,
    val message: String,
    val level: LogLevel = LogLevel.INFO,
    val id: Long = idCounter.getAndIncrement()
) {
    companion object {
        private val idCounter = AtomicLong(0)
    }
}
