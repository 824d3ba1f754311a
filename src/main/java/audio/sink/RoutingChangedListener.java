/*
 * Passes each routing change, with the router that raised it, to
 * AudioRoutingMonitor.dispatchRoutingChange together with the monitor fixed at construction.
 */
package audio.sink;

import android.media.AudioRouting;

/**
 * Registered on the monitored track; hands each routing change to the monitor.
 */
public final class RoutingChangedListener implements AudioRouting.OnRoutingChangedListener {
    public final AudioRoutingMonitor monitor;

    public RoutingChangedListener(AudioRoutingMonitor monitor) {
        this.monitor = monitor;
    }

    @Override // AudioRouting.OnRoutingChangedListener
    public void onRoutingChanged(AudioRouting router) {
        AudioRoutingMonitor.dispatchRoutingChange(monitor, router);
    }
}
