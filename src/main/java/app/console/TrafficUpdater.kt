/*
 * Runs as a suspending function object that appends the same traffic summary to a ConsoleBuffer
 * every five seconds. The summary never changes because up, down and rtt are fixed at
 * construction.
 */
package app.console

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class TrafficUpdater(
    private val enabled: Boolean,
    private val up: Long,
    private val down: Long,
    private val log: ConsoleBuffer,
    private val rtt: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        if (!enabled) return

        // Report the traffic figures every five seconds, starting after the first wait.
        while (true) {
            delay(5000)
            // A report is skipped when both byte counts are zero, and rtt alone never produces
            // one.
            if (up > 0 || down > 0) {
                log.append(ConsoleLevel.TRAFFIC, "↑ ${formatBytes(up)}  ↓ ${formatBytes(down)}  RTT: ${rtt}ms")
            }
        }
    }
}
