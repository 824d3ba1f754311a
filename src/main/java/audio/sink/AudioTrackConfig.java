package audio.sink;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import player.AudioAttributesSpec;
import player.TrackFormat;

import processing.ProcessingChain;

import util.PlatformUtil;

/**
 * Immutable parameters for one AudioTrack; buildAudioTrack picks the construction path by SDK
 * level.
 */
public final class AudioTrackConfig {
    public final int bufferSize;
    public final int bufferSizeBytes;
    public final int channelConfig;
    public final int encoding;
    public final TrackFormat format;
    public final boolean offloadEnabled;
    public final int outputMode;
    public final boolean passthrough;
    public final int sampleRate;
    public final ProcessingChain audioSink;
    public final boolean useDefaultAttributes;
    public final int trackType;

    public AudioTrackConfig(
        TrackFormat format,
        int trackType,
        int outputMode,
        int sampleRate,
        int channelConfig,
        int encoding,
        int bufferSize,
        int bufferSizeBytes,
        ProcessingChain audioSink,
        boolean offloadEnabled,
        boolean passthrough,
        boolean useDefaultAttributes) {
        this.format = format;
        this.trackType = trackType;
        this.outputMode = outputMode;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.encoding = encoding;
        this.bufferSize = bufferSize;
        this.bufferSizeBytes = bufferSizeBytes;
        this.audioSink = audioSink;
        this.offloadEnabled = offloadEnabled;
        this.passthrough = passthrough;
        this.useDefaultAttributes = useDefaultAttributes;
    }

    // When set, builds media attributes with FLAG_HW_AV_SYNC (16) instead of the given ones.
    public static AudioAttributes buildAudioAttributes(AudioAttributesSpec attributesSpec, boolean useDefaultAttributes) {
        if (useDefaultAttributes) {
            // Content type 3 is CONTENT_TYPE_MOVIE and usage 1 is USAGE_MEDIA.
            return new AudioAttributes.Builder().setContentType(3).setFlags(16).setUsage(1).build();
        } else {
            return ((AudioAttributes) attributesSpec.getPlatformHolder().audioAttributes);
        }
    }

    public final AudioTrack buildAudioTrack(AudioAttributesSpec attributesSpec, int sessionId) {
        int sdkVersion = PlatformUtil.sdkVersion;
        boolean useDefaultAttributes = this.useDefaultAttributes;
        int channelConfig = this.channelConfig;
        int bufferSize = this.bufferSize;
        int encoding = this.encoding;
        // API 29 and above use the builder, the only path that can request offloaded playback;
        // output mode 1 means offload.
        if (sdkVersion >= 29) {
            AudioFormat audioFormat = PlatformUtil.buildAudioFormat(channelConfig, encoding, bufferSize);
            AudioAttributes audioAttributes = buildAudioAttributes(attributesSpec, useDefaultAttributes);
            // Transfer mode 1 is MODE_STREAM.
            return new AudioTrack.Builder().setAudioAttributes(audioAttributes).setAudioFormat(audioFormat).setTransferMode(1).setBufferSizeInBytes(this.bufferSizeBytes).setSessionId(sessionId).setOffloadedPlayback(this.outputMode == 1).build();
        } else if (sdkVersion >= 21) {
            // API 21 to 28 use the attributes constructor, so offload is never requested here.
            AudioAttributes audioAttributes = buildAudioAttributes(attributesSpec, useDefaultAttributes);
            AudioFormat audioFormat = PlatformUtil.buildAudioFormat(channelConfig, encoding, bufferSize);
            int bufferSizeBytes = this.bufferSizeBytes;
            return new AudioTrack(audioAttributes, audioFormat, bufferSizeBytes, 1, sessionId);
        } else {
            // Below API 21, attributesSpec is only null-checked; stream type 3 is STREAM_MUSIC.
            // Session id 0 selects the constructor without a session id.
            attributesSpec.getClass();
            if (sessionId == 0) {
                return new AudioTrack(3, this.channelConfig, this.encoding, this.bufferSize, this.bufferSizeBytes, 1);
            } else {
                return new AudioTrack(3, this.channelConfig, this.encoding, this.bufferSize, this.bufferSizeBytes, 1, sessionId);
            }
        }
    }

    /**
     * Builder exceptions are rethrown with state 0 and the cause. A track not in state 1
     * (STATE_INITIALIZED) is released and its state is reported with no cause.
     */
    public final AudioTrack createAudioTrack(AudioAttributesSpec attributesSpec, int sessionId) throws AudioTrackCreationException {
        int outputMode = this.outputMode;
        AudioTrack audioTrack;
        try {
            audioTrack = buildAudioTrack(attributesSpec, sessionId);
        } catch (UnsupportedOperationException | IllegalArgumentException e) {
            throw new AudioTrackCreationException(0, this.channelConfig, this.encoding, this.bufferSizeBytes, this.format, outputMode == 1, e);
        }
        int state = audioTrack.getState();
        if (state == 1) {
            return audioTrack;
        }
        try {
            // Release failures are swallowed so the creation exception is what reaches the caller.
            audioTrack.release();
        } catch (Exception ignored) {
        }
        throw new AudioTrackCreationException(state, this.channelConfig, this.encoding, this.bufferSizeBytes, this.format, outputMode == 1, null);
    }
}
