// Stand-in for the Flutter engine's method channel: a named channel over the messenger. The host
// sets the handler of its side and invokes methods on Dart's; Dart's side (dart = true) does the reverse.
package channel

import callback.Reply
import calls.CallHandler
import core.MessengerStore
import util.Holder

class Channel @JvmOverloads constructor(
    private val messenger: MessengerStore,
    private val name: String,
    private val dart: Boolean = false,
) {
    fun setMethodCallHandler(handler: CallHandler?) = messenger.setHandler(name, handler, dart)

    /**
     * The handler runs at once on this thread; Flutter's channel delivers calls asynchronously.
     */
    fun invokeMethod(method: String, arguments: Any?, callback: Reply?) =
        messenger.send(name, Holder(method, arguments), callback, !dart)
}
