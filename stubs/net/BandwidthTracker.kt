// Stand-in for Media3's bandwidth meter: it measures nothing here, and keeps only the listeners
// that the player registers with it.
package net

import java.util.concurrent.CopyOnWriteArrayList

class BandwidthTracker {
    val eventDispatcher = EventDispatcher()
}

class EventDispatcher {
    val listeners = CopyOnWriteArrayList<ListenerEntry>()
}

class ListenerEntry(val listener: Any) {
    var removed = false
}
