package app.ui.components

/** What the stats panel shows: seconds for the connection time, bytes per second for speeds. */
data class StatsData(
    val externalIp: String = "",
    val ping: Long = 0L,
    val uploadSpeed: Long = 0L,
    val downloadSpeed: Long = 0L,
    val connectionTime: Long = 0L
)
