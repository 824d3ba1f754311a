/*
 * Keeps only the last device passed in, null included, in a public field that callers read
 * directly.
 */
package audio.sink;

import android.media.AudioDeviceInfo;

/**
 * Keeps the device that audio is routed to, as AudioRoutingMonitor reports it.
 */
public class RoutedDeviceHandler {
    public AudioDeviceInfo routedDevice;

    public void onRoutedDeviceChanged(AudioDeviceInfo device) {
        this.routedDevice = device;
    }
}
