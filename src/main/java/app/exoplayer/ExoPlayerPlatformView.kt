/*
 * Hosts a media player inside a Flutter platform view and drives it through a per-view method
 * channel. Construction inflates the PlayerView, gives the media source factory the shared HTTP
 * data source factory, builds the player, and applies the creation args: fit, volume, then url and
 * headers. Channel calls are sent to setSource, retryPlayback, setVolume, the resize mode or
 * play/pause. setSource and retryPlayback share currentUrl and lastPosition, so a retry reloads
 * the same URL from where playback had reached. dispose sets released, detaches the channel and
 * view, and then tears down the player's worker, audio focus, listeners, track selector hooks and
 * surface directly.
 */
package app.exoplayer

import android.content.Context
import android.graphics.Color
import android.media.Spatializer
import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View

import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import callback.Action
import callback.Reply

import calls.CallHandler

import channel.Channel

import common.Checks
import common.Platform

import core.MessengerStore

import events.EventTask

import extract.ExtractorSet

import http.HttpSourceFactory

import io.flutter.plugin.platform.PlatformView

import java.util.Collections
import java.util.HashMap

import kotlin.math.max

import media.LibraryInfo
import media.MediaEntry

import playback.LoadControl
import playback.PlayerBuilder
import playback.PlayerCore
import playback.Task
import playback.VolumeEvent

import source.MediaSourceFactory

import text.CueSet

import tracks.StateListener

import util.Holder

/**
 * args may carry "fit", "volume", "url" and "headers"; keys that are absent or of the wrong type
 * fall back to defaults.
 */
class ExoPlayerPlatformView(
    context: Context,
    messenger: MessengerStore,
    viewId: Int,
    args: Map<String, Any?>,
) : PlatformView, CallHandler {
    /**
     * viewId is part of the channel name, so each view instance receives only its own calls.
     */
    @JvmField val methodChannel = Channel(messenger, "nimirik/native_exoplayer_$viewId")
    val playerView: PlayerView = LayoutInflater.from(context)
        .inflate(R.layout.native_exo_player_view, null, false) as PlayerView
    /**
     * Both the HLS path and mediaSourceFactory read from this one instance, so the
     * requestProperties written by setSource apply to every source built afterwards.
     */
    val dataSourceFactory = HttpSourceFactory().apply {
        allowCrossProtocolRedirects = true
    }
    val mediaSourceFactory = MediaSourceFactory(
        Holder(context, 11),
        ExtractorSet(),
    ).apply {
        // Route source creation through the HTTP factory and drop factories built for the previous one.
        this.dataSourceFactory = this@ExoPlayerPlatformView.dataSourceFactory
        val factoryLoader = loader
        // The check compares identity, not equality, so any other instance clears the cached
        // suppliers and factories, even one with equal settings.
        if (this@ExoPlayerPlatformView.dataSourceFactory !== factoryLoader.dataSourceFactory) {
            factoryLoader.dataSourceFactory = this@ExoPlayerPlatformView.dataSourceFactory
            factoryLoader.suppliers.clear()
            factoryLoader.factories.clear()
        }
    }
    @JvmField val player: PlayerCore
    /**
     * Set only by dispose; retryPlayback checks it so that it does nothing on a released player.
     */
    @JvmField var released = false
    /**
     * Stays empty until setSource receives a non-blank url, and retryPlayback returns early while
     * it is blank.
     */
    var currentUrl = ""
    /**
     * setSource resets this to 0, and retryPlayback raises it to the larger of itself and the
     * player's current position. For example, a stored 5000 against a current position of 0 stays
     * 5000, so repeated retries never go backwards.
     */
    var lastPosition = 0L

    override fun getView(): View = playerView

    init {
        val builder = PlayerBuilder(context)
        // Each setter is guarded by checkState, so configuring an already-built builder fails;
        // built is set only after both suppliers are in place.
        Checks.checkState(!builder.built)
        builder.mediaSourceFactorySupplier = Task(mediaSourceFactory, 1)
        val loadControl = LoadControl()
        Checks.checkState(!builder.built)
        builder.loadControlSupplier = Task(loadControl, 0)
        Checks.checkState(!builder.built)
        builder.built = true
        player = PlayerCore(builder)

        playerView.player = player
        // No built-in controls are shown, so play and pause come only through the channel.
        playerView.useController = false
        playerView.setShutterBackgroundColor(Color.BLACK)
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)

        // "cover" maps to ZOOM and "fill" to FILL; any other value, a missing value or a
        // non-string maps to FIT.
        playerView.setResizeMode(
            when (args["fit"] as? String) {
                "cover" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                "fill" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        )

        player.listeners.add(PlayerEventListener(this))

        // The handler is registered only after the player and its listener exist, so incoming
        // calls always find a built player.
        methodChannel.setMethodCallHandler(this)

        // Any Number is accepted, and a missing value becomes 1. setVolume clamps the result, so
        // 1.5 becomes 1.
        setVolume((args["volume"] as? Number)?.toFloat() ?: 1f)
        val initialUrl = args["url"] as? String
        // A missing or blank url leaves the player empty until a setSource call arrives.
        if (!initialUrl.isNullOrBlank()) {
            setSource(initialUrl, args["headers"] as? Map<*, *>)
        }
    }

    override fun onMethodCall(call: Holder, result: Reply) {
        // Every known method replies success(null) once it has acted, and unknown names get
        // notImplemented.
        when (call.method as String?) {
            "setSource" -> {
                // A missing url becomes an empty string, which setSource ignores, yet the call
                // still replies success.
                setSource(
                    url = call.argument<String>("url").orEmpty(),
                    headers = call.argument<Map<*, *>>("headers"),
                )
                result.success(null)
            }
            "play" -> {
                player.setPlayWhenReady(true)
                result.success(null)
            }
            "pause" -> {
                player.setPlayWhenReady(false)
                result.success(null)
            }
            "retry" -> {
                retryPlayback()
                result.success(null)
            }
            "setVolume" -> {
                setVolume((call.argument<Double>("volume") ?: 1.0).toFloat())
                result.success(null)
            }
            "setFit" -> {
                playerView.setResizeMode(
                    when (call.argument<String>("fit")) {
                        "cover" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        "fill" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                        else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    }
                )
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    override fun dispose() {
        // released is set first, so a retryPlayback arriving later returns without touching the
        // player.
        released = true
        methodChannel.setMethodCallHandler(null)
        playerView.player = null

        // Tear down the player and the resources it holds.
        val message = StringBuilder("Release ")
            .append(Integer.toHexString(System.identityHashCode(player)))
            .append(" [AndroidXMedia3/1.4.1] [")
            .append(Platform.deviceInfo)
            .append("] [")
        val modulesText = synchronized(LibraryInfo::class.java) {
            LibraryInfo.modulesText
        }
        Checks.logInfo("ExoPlayerImpl", message.append(modulesText).append("]").toString())
        player.verifyThread()
        val sdkInt = Platform.sdkInt
        // The session audio track is released here only below Lollipop.
        if (sdkInt < Build.VERSION_CODES.LOLLIPOP) {
            val track = player.sessionAudioTrack
            if (track != null) {
                track.release()
                player.sessionAudioTrack = null
            }
        }
        player.noisyManager.disable()
        val audioFocus = player.audioFocus
        audioFocus.control = null
        audioFocus.abandon()
        audioFocus.setState(0)
        val worker = player.worker
        // This asks the worker to release only if it is not already released and its looper thread
        // is alive, then waits up to releaseTimeoutMs. The result is worker.released after the
        // wait; otherwise the worker counts as released.
        val workerReleased = synchronized(worker) {
            if (!worker.released && worker.looper.thread.isAlive) {
                worker.handler.sendEmpty(7)
                worker.waitUntil(Task(worker, 2), worker.releaseTimeoutMs)
                worker.released
            } else {
                true
            }
        }
        // If the wait ended without a release, an event is sent to the listeners before they are
        // released below.
        if (!workerReleased) {
            player.listeners.sendEvent(10, EventTask(16))
        }
        player.listeners.release()
        player.infoHandler.handler.removeCallbacksAndMessages(null)
        val meter = player.bandwidthMeter
        val analytics = player.analytics
        val meterListeners = meter.eventDispatcher.listeners
        // This drops every bandwidth meter listener entry that is the analytics object itself,
        // marking each one removed.
        for (entry in meterListeners) {
            if (entry.listener === analytics) {
                entry.removed = true
                meterListeners.remove(entry)
            }
        }
        val state = player.playbackState
        // A sleeping state is first replaced by its estimate, and then moved to the new state and
        // loading period.
        if (state.sleeping) {
            player.playbackState = state.estimated()
        }
        val idleState = player.playbackState.withState(1)
        player.playbackState = idleState
        val resetState = idleState.withLoadingPeriod(idleState.periodId)
        player.playbackState = resetState
        // The buffered position is set equal to the playback position and the total buffered time
        // to zero, so nothing counts as buffered ahead.
        resetState.bufferedPositionUs = resetState.positionUs
        player.playbackState.totalBufferedUs = 0L
        val taskHandler = analytics.taskHandler
        // dispose throws here if analytics has no task handler.
        Checks.checkNotNull(taskHandler)
        taskHandler.post(Action(analytics, 4))
        val trackChooser = player.trackSelector
        // On S_V2 and above, the spatializer listener is detached only when both the listener and
        // the handler are set, and then both are cleared under the selector lock.
        synchronized(trackChooser.lock) {
            if (sdkInt >= Build.VERSION_CODES.S_V2) {
                val helper = trackChooser.spatializerHelper
                if (helper != null) {
                    val listener = helper.listener as StateListener?
                    if (listener != null && helper.handler != null) {
                        (helper.spatializer as Spatializer).removeOnSpatializerStateChangedListener(listener)
                        (helper.handler as Handler).removeCallbacksAndMessages(null)
                        helper.handler = null
                        helper.listener = null
                    }
                }
            }
        }
        trackChooser.listener = null
        trackChooser.meter = null
        player.removeSurfaceCallbacks()
        val surface = player.ownedSurface
        if (surface != null) {
            surface.release()
            player.ownedSurface = null
        }
        player.cues = CueSet.EMPTY
    }

    /**
     * A blank url returns before anything changes, so currentUrl and lastPosition keep their
     * earlier values.
     */
    fun setSource(url: String, headers: Map<*, *>?) {
        if (url.isBlank()) return

        lastPosition = 0L
        currentUrl = url

        // Pairs with a non-string key, a blank name or a non-string value are dropped. For
        // example, {"Referer": "x", "": "y", "n": 3} keeps only Referer; null headers give an
        // empty map.
        val requestHeaders = headers
            ?.mapNotNull { (key, value) ->
                val name = key as? String
                val headerValue = value as? String
                if (!name.isNullOrBlank() && headerValue != null) {
                    name to headerValue
                } else {
                    null
                }
            }
            ?.toMap()
            .orEmpty()

        val requestProperties = dataSourceFactory.requestProperties
        // Under the lock the snapshot is cleared and the whole map is replaced, so headers from an
        // earlier source do not carry over.
        synchronized(requestProperties) {
            requestProperties.snapshot = null
            @Suppress("UNCHECKED_CAST")
            (requestProperties.method as HashMap<String, String>).clear()
            @Suppress("UNCHECKED_CAST")
            (requestProperties.method as HashMap<String, String>).putAll(requestHeaders)
        }

        val mediaItem = MediaEntry.fromUri(url)
        // The suffix test ignores case, so "a.M3U8" takes the HLS path, while "a.m3u8?t=1" goes to
        // mediaSourceFactory.
        val mediaSource = if (url.endsWith(".m3u8", ignoreCase = true)) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        } else {
            mediaSourceFactory.create(mediaItem)
        }

        player.verifyThread()
        val sources = Collections.singletonList(mediaSource)
        player.verifyThread()
        player.verifyThread()
        player.setMediaSources(sources, -1, -9223372036854775807L, true)
        player.prepare()
        // Playback starts as soon as the player is prepared, even if it was paused before.
        player.setPlayWhenReady(true)
    }

    fun retryPlayback() {
        // Does nothing before any source has been set or after dispose.
        if (currentUrl.isBlank() || released) return

        lastPosition = max(lastPosition, player.currentPosition())

        // Stop the current playback before loading the source again.
        player.verifyThread()
        player.audioFocus.update(1, player.playWhenReady())
        player.stopInternal(null)
        player.cues = CueSet(emptyList<Any>())

        val mediaItem = MediaEntry.fromUri(currentUrl)
        val mediaSource = if (currentUrl.endsWith(".m3u8", ignoreCase = true)) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        } else {
            mediaSourceFactory.create(mediaItem)
        }
        player.verifyThread()
        val sources = Collections.singletonList(mediaSource)
        player.verifyThread()
        // Reloads the source from lastPosition with the index 0 and false, whereas setSource
        // passes -1, a fixed constant and true.
        player.setMediaSources(sources, 0, lastPosition, false)
        player.prepare()
        player.setPlayWhenReady(true)
    }

    fun setVolume(volume: Float) {
        // The value is clamped to 0..1 first, so -0.2 becomes 0.
        val clamped = volume.coerceIn(0f, 1f)
        player.verifyThread()
        val level = Platform.constrain(clamped, 0f, 1f)
        // An unchanged level returns early, with no renderer message and no listener event.
        if (player.volumeLevel == level) return
        player.volumeLevel = level
        // Renderers receive the level multiplied by the audio focus multiplier; for example, 0.5 ×
        // 0.2 gives 0.1.
        player.sendToRenderers(1, 2, player.audioFocus.volumeMultiplier * level)
        player.listeners.sendEvent(22, VolumeEvent(level))
    }
}
