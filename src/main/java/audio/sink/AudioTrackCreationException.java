/*
 * Reports a failed AudioTrack build, keeping its settings in public final fields for callers to
 * inspect and the underlying exception as the cause.
 */
package audio.sink;

import player.TrackFormat;

/**
 * An AudioTrack that could not be built, or was built in a state other than initialized.
 */
public final class AudioTrackCreationException extends Exception {
    public final int audioTrackState;
    public final int sampleRate;
    public final int channelConfig;
    public final int bufferSize;
    public final TrackFormat format;
    public final boolean offload;

    public AudioTrackCreationException(
        int audioTrackState,
        int sampleRate,
        int channelConfig,
        int bufferSize,
        TrackFormat format,
        boolean offload,
        Exception cause) {
        // For state 0, rate 44100, config 4 and buffer 8192 with offload, this reads "AudioTrack
        // init failed 0 Config(44100, 4, 8192) (offload)".
        super("AudioTrack init failed " + audioTrackState + " Config(" + sampleRate + ", " + channelConfig + ", "
            + bufferSize + ")" + (offload ? " (offload)" : ""), cause);
        this.audioTrackState = audioTrackState;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.bufferSize = bufferSize;
        this.format = format;
        this.offload = offload;
    }
}
