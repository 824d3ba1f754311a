// Stand-in for Media3's playback thread: it loads the sources that the player hands it, one at a
// time, reports each result to the app thread, and ends when it is released.
package playback

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import java.io.IOException
import java.util.function.Supplier
import player.PlaybackError
import source.MediaSource
import source.ResponseCodeException

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
class PlaybackWorker(
    private val reportTo: Handler,
    private val onLoaded: (Int, PlaybackError?) -> Unit,
) : Handler.Callback {
    val looper: Looper = HandlerThread("ExoPlayer:Playback").apply { start() }.looper
    val handler = MessageSender(Handler(looper, this))
    @Volatile
    var released = false
    val releaseTimeoutMs = 500L

    fun load(id: Int, source: MediaSource) = handler.handler.obtainMessage(LOAD, id, 0, source).sendToTarget()

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == RELEASE) {
            synchronized(this) {
                released = true
                (this as Object).notifyAll()
            }
            looper.quit()
        } else {
            val error = try {
                (msg.obj as MediaSource).load()
                null
            } catch (e: Exception) {
                // Every other IOException counts as a failed connection here; Media3 gives a plain
                // IOException the unspecified I/O code.
                e as? PlaybackError ?: PlaybackError(
                    when (e) {
                        is ResponseCodeException -> PlaybackError.IO_BAD_HTTP_STATUS
                        is IOException -> PlaybackError.IO_NETWORK_CONNECTION_FAILED
                        else -> PlaybackError.UNSPECIFIED
                    },
                    e,
                )
            }
            val load = msg.arg1
            reportTo.post { onLoaded(load, error) }
        }
        return true
    }

    /** Waits, giving up this worker's lock meanwhile, until [condition] holds or [timeoutMs] have passed. */
    @Synchronized
    fun waitUntil(condition: Task, timeoutMs: Long) {
        // An interrupt ends this wait with InterruptedException; Media3's release wait keeps
        // waiting and restores the interrupt flag afterwards.
        val deadline = System.nanoTime() + timeoutMs * 1_000_000
        while (condition.get() != true) {
            val left = (deadline - System.nanoTime()) / 1_000_000
            if (left <= 0) return
            (this as Object).wait(left)
        }
    }

    private companion object {
        const val LOAD = 1
        const val RELEASE = 7
    }
}

class MessageSender(val handler: Handler) {
    fun sendEmpty(what: Int) = handler.sendEmptyMessage(what)
}

/** A supplier: kinds 0 and 1 hand back the object; kind 2 tells whether the worker has released. */
class Task(private val obj: Any, private val kind: Int) : Supplier<Any> {
    override fun get(): Any = if (kind == 2) (obj as PlaybackWorker).released else obj
}
