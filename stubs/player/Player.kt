// Stand-in for Media3's player listener and playback error, and for the format and audio
// attributes that an audio track is built with.
package player

import android.media.AudioAttributes

/**
 * Only onVolumeChanged has a default here; Media3 gives every listener method an empty one.
 */
interface PlayerListener {
    fun onIsPlayingChanged(isPlaying: Boolean)

    fun onPlaybackStateChanged(state: Int)

    fun onPlayerError(error: PlaybackError)

    fun onVolumeChanged(volume: Float) {}
}

class PlaybackError(@JvmField val errorCode: Int, cause: Throwable?, message: String = "Source error") :
    Exception(message, cause) {
    /**
     * Codes without a name here give "invalid error code"; Media3 names every code it defines.
     */
    val errorCodeName get() = NAMES[errorCode] ?: "invalid error code"

    companion object {
        const val UNSPECIFIED = 1000
        const val TIMEOUT = 1003
        const val IO_NETWORK_CONNECTION_FAILED = 2001
        const val IO_BAD_HTTP_STATUS = 2004
        const val PARSING_MANIFEST_MALFORMED = 3002
        private val NAMES = mapOf(
            UNSPECIFIED to "ERROR_CODE_UNSPECIFIED",
            TIMEOUT to "ERROR_CODE_TIMEOUT",
            IO_NETWORK_CONNECTION_FAILED to "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED",
            IO_BAD_HTTP_STATUS to "ERROR_CODE_IO_BAD_HTTP_STATUS",
            PARSING_MANIFEST_MALFORMED to "ERROR_CODE_PARSING_MANIFEST_MALFORMED",
        )
    }
}

/** The format of the media that a track plays; an audio track only carries it. */
class TrackFormat

class AudioAttributesSpec(private val usage: Int, private val contentType: Int) {
    fun getPlatformHolder() =
        PlatformHolder(AudioAttributes.Builder().setUsage(usage).setContentType(contentType).build())

    class PlatformHolder(@JvmField val audioAttributes: AudioAttributes)
}
