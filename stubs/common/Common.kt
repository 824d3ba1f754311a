// Stand-in for Media3's assertions, log and platform utilities.
package common

import android.os.Build
import android.util.Log

object Checks {
    fun checkState(expression: Boolean) = check(expression)

    fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException()

    fun logInfo(tag: String, message: String) {
        Log.i(tag, message)
    }
}

object Platform {
    val sdkInt = Build.VERSION.SDK_INT
    val deviceInfo = "${Build.DEVICE}, ${Build.MODEL}, ${Build.MANUFACTURER}, $sdkInt"

    fun constrain(value: Float, min: Float, max: Float) = value.coerceIn(min, max)
}
