/*
 * Attaches the player's metrics log session id to an AudioTrack, skipping it when the id is the
 * none value.
 */
package audio.sink;

import analytics.PlayerIdentity;
import analytics.SessionIds;

import android.media.AudioTrack;
import android.media.metrics.LogSessionId;

public abstract class AudioTrackLogger {
    public static void setLogSessionId(AudioTrack audioTrack, PlayerIdentity playerIdentity) {
        LogSessionId logSessionId = playerIdentity.logSession.sessionId;
        LogSessionId noSession = LogSessionId.LOG_SESSION_ID_NONE;
        if (!SessionIds.isNone(logSessionId)) {
            // AudioTrack.setLogSessionId exists only from Android S (API 31).
            audioTrack.setLogSessionId(logSessionId);
        }
    }
}
