package app.storage

import java.io.File

/**
 * A file that one owner in the process holds: its path is in files while it is held, and the
 * owner's last message and close cause go to channel.
 */
class SharedFile(private val file: File) {
    val channel = CloseChannel()

    init {
        synchronized(lock) {
            check(files.add(file.absolutePath)) { "There are multiple owners active for the same file: $file" }
        }
    }

    fun file(): File = file

    companion object {
        val lock = Any()
        val files = HashSet<String>()
    }
}

/** Keeps what the owner of a SharedFile sent last as it closed. */
class CloseChannel {
    @Volatile
    var message: Any? = null
    @Volatile
    var cause: CloseCause? = null

    fun send(message: Any?, cause: CloseCause) {
        this.message = message
        this.cause = cause
    }
}

/** Why a SharedFile's owner closed. */
class CloseCause(val cause: Throwable)
