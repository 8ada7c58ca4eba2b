/*
 * Callback whose index picks its action. Index 0 resets a StateSetter. Index 1 closes a
 * SharedFile's channel with a CloseCause when given a throwable and removes the file's path from
 * the shared map.
 */
package app.coroutines.sync

import app.storage.CloseCause
import app.storage.SharedFile

class ResultCallback(
    private val owner: Any?,
    private val index: Int
) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        when (this.index) {
            0 -> (this.owner as StateSetter).reset()
            1 -> {
                if (result != null) {
                    (this.owner as SharedFile).channel.send(null, CloseCause(result as Throwable))
                }

                synchronized(SharedFile.lock) {
                    SharedFile.files.remove((this.owner as SharedFile).file().absolutePath)
                }
            }
            else -> return if (result === this.owner) "(this)" else result.toString()
        }
        return Unit
    }
}
