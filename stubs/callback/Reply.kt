// Stand-in for the Flutter engine's method call result: how a handler answers one call.
package callback

/**
 * There is no error method here, unlike Flutter's MethodChannel.Result, which has success, error
 * and notImplemented.
 */
interface Reply {
    fun success(result: Any?)

    fun notImplemented()
}
