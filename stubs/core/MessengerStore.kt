// Stand-in for two things that the first commit names with one type: the Flutter engine's binary
// messenger, which carries method calls between the host and Dart in this one process (no byte
// codec: calls pass as objects), and AndroidX DataStore's preferences store, kept in a file.
package core

import callback.Reply
import calls.CallHandler
import util.Holder
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class MessengerStore @JvmOverloads constructor(private val file: File? = null) {
    private val hostHandlers = HashMap<String, CallHandler>()
    private val dartHandlers = HashMap<String, CallHandler>()

    /** Sets the handler of [channel] on one side: the host's, or Dart's when [dart] is set. */
    fun setHandler(channel: String, handler: CallHandler?, dart: Boolean) {
        val handlers = if (dart) dartHandlers else hostHandlers
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Hands [call] to the handler of [channel] on one side; where there is none, the call is not implemented. */
    fun send(channel: String, call: Holder, reply: Reply?, toDart: Boolean) {
        val result = reply ?: NO_REPLY
        val handler = (if (toDart) dartHandlers else hostHandlers)[channel]
        // With no handler, notImplemented runs at once on this thread; Flutter's messenger answers
        // asynchronously.
        if (handler == null) result.notImplemented() else handler.onMethodCall(call, result)
    }

    /** The stored preferences, read from the file when the store is made. */
    @Volatile
    var data: Map<String, Any?> = read()
        private set

    @Suppress("UNCHECKED_CAST")
    private fun read(): Map<String, Any?> =
        if (file == null || !file.exists()) emptyMap()
        else ObjectInputStream(file.inputStream()).use { it.readObject() as Map<String, Any?> }

    /** Applies [transform] to the stored preferences and keeps its result, writing the file whole first. */
    @Synchronized
    fun updateData(transform: (Map<String, Any?>) -> Map<String, Any?>): Map<String, Any?> {
        val next = transform(data)
        // The file is rewritten even when the result equals the current data; DataStore skips the
        // write then.
        if (file != null) {
            file.parentFile?.mkdirs()
            val scratch = File(file.path + ".tmp")
            ObjectOutputStream(scratch.outputStream()).use { it.writeObject(HashMap(next)) }
            check(scratch.renameTo(file)) { "Unable to rename $scratch" }
        }
        data = next
        return next
    }

    private companion object {
        val NO_REPLY = object : Reply {
            override fun success(result: Any?) {}

            override fun notImplemented() {}
        }
    }
}
