// Stand-in for the Flutter engine's key event response handler, and for the webview plug-in's report
// of a Dart proxy instance that failed to be made, which goes to the log.
package I1

import android.util.Log

fun interface y_2 {
    fun c(handled: Boolean)
}

object h_2 {
    fun m(error: a2.a_2, className: String, identifier: Long) {
        Log.e(
            "PigeonProxyApiRegistrar",
            "Failed to create new Dart proxy instance of $className: $identifier. ${error.m}: ${error.n}",
        )
    }

    fun q(code: String, message: String, details: String, className: String, identifier: Long) =
        m(a2.a_2(code, message, details), className, identifier)
}
