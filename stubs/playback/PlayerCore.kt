// Stand-in for Media3's ExoPlayer. Nothing is decoded or rendered, but loading is real: prepare hands
// the source to the playback thread, which opens it, and the result comes back on the app thread to
// the listeners: BUFFERING, then READY, or an error and IDLE. Playing is READY, play-when-ready and
// not suppressed, and the position advances while playing.
package playback

import analytics.AnalyticsCollector
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Surface
import java.util.concurrent.CopyOnWriteArrayList
import net.BandwidthTracker
import net.ListenerEntry
import player.PlaybackError
import player.PlayerListener
import source.MediaSource
import text.CueSet
import tracks.TrackChooser

class PlayerCore(builder: PlayerBuilder) {
    private val appLooper: Looper = Looper.myLooper() ?: Looper.getMainLooper()
    val mediaSourceFactory = builder.mediaSourceFactorySupplier!!.get()
    val loadControl = builder.loadControlSupplier!!.get()
    val listeners = ListenerSet()
    val infoHandler = MessageSender(Handler(appLooper))
    val worker = PlaybackWorker(infoHandler.handler, ::onLoaded)
    val audioFocus = AudioFocus()
    val noisyManager = NoisyManager()
    val analytics = AnalyticsCollector(Handler(appLooper))
    val bandwidthMeter = BandwidthTracker().apply { eventDispatcher.listeners.add(ListenerEntry(analytics)) }
    val trackSelector = TrackChooser().apply {
        listener = worker
        meter = bandwidthMeter
    }
    var playbackState = PlaybackInfo()
    var volumeLevel = 1f
    var cues = CueSet.EMPTY
    var ownedSurface: Surface? = null
    var sessionAudioTrack: AudioTrack? = null
    private var sources: List<MediaSource> = emptyList()
    private var index = 0
    private var loads = 0

    fun verifyThread() = check(Looper.myLooper() == appLooper) { "Player is accessed on the wrong thread" }

    fun playWhenReady() = playbackState.playWhenReady

    fun currentPosition() = playbackState.estimated().positionUs / 1000

    fun setPlayWhenReady(playWhenReady: Boolean) {
        verifyThread()
        update { it.copy(playWhenReady = playWhenReady) }
    }

    /** Plays [list] from [startIndex] at [positionMs], or from the start when [reset]; a prepared player loads it at once. */
    fun setMediaSources(list: List<MediaSource>, startIndex: Int, positionMs: Long, reset: Boolean) {
        verifyThread()
        sources = list
        // An empty list, or a start index past its end, throws IndexOutOfBoundsException here;
        // Media3 takes an empty list, ending a prepared player, and refuses a bad index with
        // IllegalSeekPositionException.
        index = if (reset || startIndex < 0) 0 else startIndex
        val positionUs = if (reset) 0L else positionMs * 1000
        val idle = playbackState.state == 1
        update {
            it.copy(
                state = if (idle) 1 else 2,
                positionUs = positionUs,
                bufferedPositionUs = positionUs,
                periodId = list[index],
                loadingPeriodId = list[index],
            )
        }
        if (!idle) load()
    }

    fun prepare() {
        verifyThread()
        // With no sources the player stays IDLE here; Media3 moves it to ENDED.
        if (playbackState.state != 1 || sources.isEmpty()) return
        update { it.copy(state = 2) }
        load()
    }

    /** Drops any load under way; the player is IDLE, and [error], when given, goes to the listeners. */
    fun stopInternal(error: PlaybackError?) {
        loads++
        update(error) { it.copy(state = 1) }
    }

    /** There are no renderers to take the message: nothing here decodes or plays out. */
    fun sendToRenderers(trackType: Int, messageType: Int, payload: Any?) {}

    /** No surface holder is ever attached here, so there are no callbacks to remove. */
    fun removeSurfaceCallbacks() {}

    private fun load() = worker.load(++loads, sources[index])

    private fun onLoaded(load: Int, error: PlaybackError?) {
        if (load != loads || worker.released) return
        // A loaded source goes READY and stays there: nothing plays to its end, so the ENDED state
        // that Media3 reaches after the last item never comes.
        if (error != null) stopInternal(error) else update { it.copy(state = 3) }
    }

    /** Applies [change] to the state as of now, and tells the listeners what it changed. */
    private fun update(error: PlaybackError? = null, change: (PlaybackInfo) -> PlaybackInfo) {
        val previous = playbackState
        val next = change(previous.estimated())
        playbackState = next
        if (error != null) listeners.queueEvent { it.onPlayerError(error) }
        if (previous.state != next.state) listeners.queueEvent { it.onPlaybackStateChanged(next.state) }
        if (previous.playing != next.playing) listeners.queueEvent { it.onIsPlayingChanged(next.playing) }
        listeners.flushEvents()
    }
}

/** The player's state: 1 IDLE, 2 BUFFERING, 3 READY; the position as it was at [updatedAtMs]. */
data class PlaybackInfo(
    var state: Int = 1,
    var playWhenReady: Boolean = false,
    var playbackSuppressionReason: Int = 0,
    var positionUs: Long = 0,
    var bufferedPositionUs: Long = 0,
    var totalBufferedUs: Long = 0,
    var periodId: Any? = null,
    var loadingPeriodId: Any? = null,
    val updatedAtMs: Long = SystemClock.elapsedRealtime(),
) {
    /** Nothing is offloaded here, so playback never sleeps for offload. */
    val sleeping = false
    val playing get() = state == 3 && playWhenReady && playbackSuppressionReason == 0

    /** This state as of now: while playing, the position moves on by the time since [updatedAtMs]. */
    fun estimated(): PlaybackInfo {
        val now = SystemClock.elapsedRealtime()
        return copy(positionUs = if (playing) positionUs + (now - updatedAtMs) * 1000 else positionUs, updatedAtMs = now)
    }

    fun withState(state: Int) = copy(state = state)

    fun withLoadingPeriod(periodId: Any?) = copy(loadingPeriodId = periodId)
}

fun interface PlayerEvent {
    fun invoke(listener: PlayerListener)
}

class VolumeEvent(private val level: Float) : PlayerEvent {
    override fun invoke(listener: PlayerListener) = listener.onVolumeChanged(level)
}

/** The player's listeners. Events queued while others are delivered wait their turn, so each listener sees them in order. */
class ListenerSet {
    private val listeners = CopyOnWriteArrayList<PlayerListener>()
    private val queue = ArrayDeque<() -> Unit>()
    private var delivering = false
    private var released = false

    fun add(listener: PlayerListener) {
        if (!released) listeners.add(listener)
    }

    /** Sends [event] (of the kind that [flag] names) to every listener; after release nothing is sent. */
    fun sendEvent(flag: Int, event: PlayerEvent) {
        queueEvent(event)
        flushEvents()
    }

    fun queueEvent(event: PlayerEvent) {
        if (!released) for (listener in listeners) queue.addLast { event.invoke(listener) }
    }

    /** Delivers the queued events in order, unless they are being delivered already. */
    fun flushEvents() {
        if (delivering) return
        delivering = true
        try {
            while (!released && queue.isNotEmpty()) queue.removeFirst()()
        } finally {
            queue.clear()
            delivering = false
        }
    }

    fun release() {
        released = true
        listeners.clear()
    }
}
