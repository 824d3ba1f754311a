// Stand-in for one of Media3's listener events, chosen by kind: 16 tells each listener that the
// player's release timed out.
package events

import java.util.concurrent.TimeoutException
import player.PlaybackError
import player.PlayerListener
import playback.PlayerEvent

class EventTask(private val kind: Int) : PlayerEvent {
    override fun invoke(listener: PlayerListener) {
        if (kind == 16) {
            listener.onPlayerError(PlaybackError(PlaybackError.TIMEOUT, TimeoutException("Player release timed out.")))
        }
    }
}
