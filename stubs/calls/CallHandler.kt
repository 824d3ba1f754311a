// Stand-in for the Flutter engine's method call handler: what a channel hands each call to.
package calls

import callback.Reply
import util.Holder

fun interface CallHandler {
    fun onMethodCall(call: Holder, result: Reply)
}
