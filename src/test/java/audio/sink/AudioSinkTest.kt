/*
 * Checks AudioTrackConfig.createAudioTrack, AudioRoutingMonitor and AudioTrackLogger against
 * Robolectric's AudioTrack shadow. config varies only the encoding of a stereo 44100 Hz track with
 * an 8192-byte buffer, and track builds the 16-bit one with audio session id 5.
 */
package audio.sink

import analytics.PlayerIdentity
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioTrack
import android.media.metrics.LogSessionId
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowAudioTrack
import player.AudioAttributesSpec
import player.TrackFormat
import processing.ProcessingChain

@RunWith(RobolectricTestRunner::class)
class AudioSinkTest {
    private val spec = AudioAttributesSpec(AudioAttributes.USAGE_MEDIA, AudioAttributes.CONTENT_TYPE_MUSIC)

    private fun config(encoding: Int) = AudioTrackConfig(
        TrackFormat(), 1, 0, 44100, 44100, AudioFormat.CHANNEL_OUT_STEREO, encoding, 8192, ProcessingChain(), false, false, false,
    )

    private fun track() = config(AudioFormat.ENCODING_PCM_16BIT).createAudioTrack(spec, 5)

    @Test
    fun aStereo16BitConfigGivesAnInitializedTrackAndABadEncodingFails() {
        val track = track()
        // CHANNEL_OUT_STEREO gives two channels, and the session id passed in is kept.
        assertEquals(
            listOf(AudioTrack.STATE_INITIALIZED, 44100, 2, AudioFormat.ENCODING_PCM_16BIT, 5),
            listOf(track.state, track.sampleRate, track.channelCount, track.audioFormat, track.audioSessionId),
        )
        // An unknown encoding makes the build fail with track state 0 and an
        // IllegalArgumentException as the cause.
        val failure = runCatching { config(12345).createAudioTrack(spec, 5) }.exceptionOrNull() as AudioTrackCreationException
        assertEquals(0, failure.audioTrackState)
        assertTrue(failure.cause is IllegalArgumentException)
    }

    @Test
    fun routedDevicesReachTheHandlerUntilRelease() {
        val handler = RoutedDeviceHandler()
        val monitor = AudioRoutingMonitor(track(), handler)
        val speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()
        ShadowAudioTrack.setRoutedDevice(speaker)
        // The shadow's route change is delivered by idling the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(speaker, handler.routedDevice)
        // After release, the headset route does not reach the handler, which keeps the speaker,
        // and routingListener is null.
        monitor.release()
        ShadowAudioTrack.setRoutedDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build())
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(speaker, handler.routedDevice)
        assertNull(monitor.routingListener)
    }

    @Test
    fun theLogSessionIdIsSetUnlessItIsNone() {
        val track = track()
        val id = LogSessionId("session-1")
        AudioTrackLogger.setLogSessionId(track, PlayerIdentity(id))
        // A NONE id is not applied, so the track keeps session-1.
        AudioTrackLogger.setLogSessionId(track, PlayerIdentity(LogSessionId.LOG_SESSION_ID_NONE))
        assertEquals(id, track.logSessionId)
    }
}
