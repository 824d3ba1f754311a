// Stand-in for Media3's platform utilities that the audio sink uses.
package util

import android.media.AudioFormat
import android.os.Build

object PlatformUtil {
    @JvmField
    val sdkVersion = Build.VERSION.SDK_INT

    @JvmStatic
    fun buildAudioFormat(sampleRate: Int, channelMask: Int, encoding: Int): AudioFormat =
        AudioFormat.Builder().setSampleRate(sampleRate).setChannelMask(channelMask).setEncoding(encoding).build()
}
