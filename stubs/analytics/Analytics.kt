// Stand-in for Media3's analytics: the player's collector (which collects nothing here: there is no
// analytics listener) and the player identity whose log session id an audio track gets.
package analytics

import android.media.metrics.LogSessionId
import android.os.Handler

class AnalyticsCollector(val taskHandler: Handler) {
    var released = false
}

class PlayerIdentity(sessionId: LogSessionId) {
    @JvmField
    val logSession = LogSession(sessionId)
}

class LogSession(@JvmField val sessionId: LogSessionId)

object SessionIds {
    @JvmStatic
    fun isNone(id: LogSessionId) = id == LogSessionId.LOG_SESSION_ID_NONE
}
