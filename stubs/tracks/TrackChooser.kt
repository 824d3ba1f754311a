// Stand-in for Media3's track selector: there are no tracks to choose among here, and no
// spatializer is asked for, so only what the player sets on it and clears at release is kept.
package tracks

import android.media.Spatializer

class TrackChooser {
    val lock = Any()
    var spatializerHelper: SpatializerHelper? = null
    var listener: Any? = null
    var meter: Any? = null
}

class SpatializerHelper(var spatializer: Any?, var handler: Any?, var listener: Any?)

class StateListener : Spatializer.OnSpatializerStateChangedListener {
    override fun onSpatializerEnabledChanged(spatializer: Spatializer, enabled: Boolean) {}

    override fun onSpatializerAvailableChanged(spatializer: Spatializer, available: Boolean) {}
}
