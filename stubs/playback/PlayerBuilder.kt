// Stand-in for Media3's player builder and for the device services that the player holds: load
// control, audio focus and the becoming-noisy receiver. No device is here, so focus is always held
// at full volume and no headphones can be unplugged.
package playback

import android.content.Context

class PlayerBuilder(val context: Context) {
    var built = false
    var mediaSourceFactorySupplier: Task? = null
    var loadControlSupplier: Task? = null
}

/** Each source is loaded whole on prepare, so there is no buffering policy to set. */
class LoadControl

class AudioFocus {
    var control: Any? = null
    val volumeMultiplier = 1f

    fun update(playbackState: Int, playWhenReady: Boolean) {}

    fun abandon() {}

    fun setState(state: Int) {}
}

class NoisyManager {
    fun disable() {}
}
