/*
 * Watches an AudioTrack for routing changes and passes each new routed device to a callback until
 * released. The listener added in the constructor calls back through dispatchRoutingChange;
 * release unregisters it and clears the field, which handleRouting checks so later calls are
 * ignored.
 */
package audio.sink;

import android.media.AudioRouting;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

public final class AudioRoutingMonitor {
    public final AudioTrack audioTrack;
    public final RoutedDeviceHandler routingCallback;
    public RoutingChangedListener routingListener;

    public AudioRoutingMonitor(AudioTrack audioTrack, RoutedDeviceHandler routingCallback) {
        this.audioTrack = audioTrack;
        this.routingCallback = routingCallback;
        this.routingListener = new RoutingChangedListener(this);
        // Routing callbacks are delivered on the looper of the thread that builds the monitor.
        Handler handler = new Handler(Looper.myLooper());
        audioTrack.addOnRoutingChangedListener(this.routingListener, handler);
    }

    // Forwards a routing change to the given monitor.
    public static void dispatchRoutingChange(AudioRoutingMonitor monitor, AudioRouting audioRouting) {
        monitor.handleRouting(audioRouting);
    }

    private void handleRouting(AudioRouting audioRouting) {
        if (this.routingListener == null) {
            return;
        }
        // A null routed device is not forwarded.
        if (audioRouting.getRoutedDevice() != null) {
            this.routingCallback.onRoutedDeviceChanged(audioRouting.getRoutedDevice());
        }
    }

    public void release() {
        // Throws NullPointerException on a second release, since the field is then null.
        this.routingListener.getClass();
        this.audioTrack.removeOnRoutingChangedListener(routingListener);
        this.routingListener = null;
    }
}
