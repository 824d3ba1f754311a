/*
 * Relays player events to the Dart side over the platform view's method channel as "state",
 * "ready" and "error" calls. Each callback first checks the view's released flag and sends nothing
 * once it is set. An error is given a category by walking its cause chain, reported, and then the
 * view is asked to retry playback.
 */
package app.exoplayer;

import channel.Channel;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import playback.PlayerCore;

import player.PlaybackError;
import player.PlayerListener;

import source.ResponseCodeException;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.SSLException;

public final class PlayerEventListener implements PlayerListener {
    public final ExoPlayerPlatformView platformView;

    public PlayerEventListener(ExoPlayerPlatformView exoPlayerPlatformView) {
        this.platformView = exoPlayerPlatformView;
    }

    @Override // PlayerListener
    public final void onIsPlayingChanged(boolean isPlaying) {
        // Late callbacks after release are dropped here.
        if (platformView.released) {
            return;
        }
        platformView.methodChannel.invokeMethod("state", Collections.singletonMap("playing", isPlaying), null);
    }

    @Override // PlayerListener
    public final void onPlaybackStateChanged(int state) {
        if (platformView.released) {
            return;
        }
        Channel methodChannel = platformView.methodChannel;
        // Callback state 2 counts as buffering and 3 as ready; "ready" is sent on its own before
        // the combined state map.
        boolean buffering = state == 2;
        if(state == 3) methodChannel.invokeMethod("ready", null, null);
        // Playing means ready, play-when-ready set and playback not suppressed.
        PlayerCore player = platformView.player;
        boolean playing;
        // Reads the player's current state, not the callback argument, and calls verifyThread
        // before reading the suppression reason, where 0 means not suppressed.
        if (player.getPlaybackState().getState() == 3 && player.playWhenReady()) {
            player.verifyThread();
            playing = player.getPlaybackState().getPlaybackSuppressionReason() == 0;
        } else {
            playing = false;
        }
        // For example, callback state 2 sends buffering true and ready false, with playing taken
        // from the player itself.
        Map<String, Object> stateMap = MapsKt.mapOf(new Pair("buffering", buffering), new Pair("playing", playing),
        new Pair("ready", state == 3));
        methodChannel.invokeMethod("state", stateMap, null);
    }

    @Override // PlayerListener
    public final void onPlayerError(PlaybackError error) {
        if (platformView.released) {
            return;
        }
        // Classify the error by the exception types found in its cause chain.
        ResponseCodeException sourceException = (ResponseCodeException) findCause(error, ResponseCodeException.class);
        String netCategory;
        // Checks run in order and the first match wins: a ResponseCodeException anywhere in the
        // chain outranks every network exception, and SocketException comes last because
        // ConnectException and NoRouteToHostException are its subclasses.
        if (sourceException != null) {
            netCategory = "source";
        } else if (findCause(error, UnknownHostException.class) != null) {
            netCategory = "connection";
        } else if (findCause(error, SocketTimeoutException.class) != null) {
            netCategory = "connection";
        } else if (findCause(error, ConnectException.class) != null) {
            netCategory = "connection";
        } else if (findCause(error, NoRouteToHostException.class) != null) {
            netCategory = "connection";
        } else if (findCause(error, SSLException.class) != null) {
            netCategory = "connection";
        } else if (findCause(error, SocketException.class) != null) {
            netCategory = "connection";
        } else if (StringsKt.contains(error.getErrorCodeName(), "SOURCE", true) || StringsKt.contains(error.getErrorCodeName(), "HTTP", true)) {
            netCategory = "source";
        } else {
            netCategory = "unknown";
        }

        // responseCode stays null unless a ResponseCodeException was found, and a null message
        // becomes "playback error".
        Map<String, Object> errorMap = MapsKt.mapOf(new Pair("category", netCategory),
                new Pair("message", error.getMessage() != null ? error.getMessage() : "playback error"),
                new Pair("errorCode", error.errorCode),
                new Pair("errorCodeName", error.getErrorCodeName()),
                new Pair("responseCode", sourceException != null ? sourceException.responseCode : null));

        platformView.methodChannel.invokeMethod("error", errorMap, null);
        // Retry is requested after every reported error, whatever its category.
        platformView.retryPlayback();
    }

    // Returns the first throwable in the cause chain that is of the given type, or null.
    private static Throwable findCause(Throwable error, Class<?> type) {
        // Starts at the error itself, so it matches before any of its causes.
        Throwable cause = error;
        while (cause != null) {
            if (type.isInstance(cause)) {
                return cause;
            }
            cause = cause.getCause();
        }
        return null;
    }
}
