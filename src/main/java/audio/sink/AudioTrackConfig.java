/*
 * Holds the parameters chosen for one audio output and turns them into a streaming AudioTrack.
 * createAudioTrack calls buildAudioTrack, which picks an API by SDK level: the builder from
 * Android Q, the attributes constructor from Lollipop, and the stream-type constructor below that.
 * createAudioTrack then checks that the track initialized and turns failures into
 * AudioTrackCreationException. Output mode 1 means offloaded playback, both for the builder and in
 * the reported exception.
 */
package audio.sink;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import player.AudioAttributesSpec;
import player.TrackFormat;

import processing.ProcessingChain;

import util.PlatformUtil;

public final class AudioTrackConfig {
    public final int encoding;
    public final int bufferSize;
    public final int sampleRate;
    public final int channelConfig;
    public final TrackFormat format;
    public final boolean offloadEnabled;
    public final int outputMode;
    public final boolean passthrough;
    public final int outputPcmFrameSize;
    public final ProcessingChain audioSink;
    public final boolean useDefaultAttributes;
    public final int trackType;

    public AudioTrackConfig(
        TrackFormat format,
        int trackType,
        int outputMode,
        int outputPcmFrameSize,
        int sampleRate,
        int channelConfig,
        int encoding,
        int bufferSize,
        ProcessingChain audioSink,
        boolean offloadEnabled,
        boolean passthrough,
        boolean useDefaultAttributes) {
        this.format = format;
        this.trackType = trackType;
        this.outputMode = outputMode;
        this.outputPcmFrameSize = outputPcmFrameSize;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.encoding = encoding;
        this.bufferSize = bufferSize;
        this.audioSink = audioSink;
        this.offloadEnabled = offloadEnabled;
        this.passthrough = passthrough;
        this.useDefaultAttributes = useDefaultAttributes;
    }

    // When set, builds media attributes with FLAG_HW_AV_SYNC instead of the given ones.
    public static AudioAttributes buildAudioAttributes(AudioAttributesSpec attributesSpec, boolean useDefaultAttributes) {
        if (useDefaultAttributes) {
            return new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).setFlags(AudioAttributes.FLAG_HW_AV_SYNC).setUsage(AudioAttributes.USAGE_MEDIA).build();
        } else {
            // Otherwise the platform attributes held by the spec are used.
            return ((AudioAttributes) attributesSpec.getPlatformHolder().audioAttributes);
        }
    }

    public final AudioTrack buildAudioTrack(AudioAttributesSpec attributesSpec, int sessionId) {
        int sdkVersion = PlatformUtil.sdkVersion;
        boolean useDefaultAttributes = this.useDefaultAttributes;
        int sampleRate = this.sampleRate;
        int encoding = this.encoding;
        int channelConfig = this.channelConfig;
        // Android Q (API 29) and later is the only branch that can request offload; the older
        // branches ignore outputMode.
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            AudioFormat audioFormat = PlatformUtil.buildAudioFormat(sampleRate, channelConfig, encoding);
            AudioAttributes audioAttributes = buildAudioAttributes(attributesSpec, useDefaultAttributes);
            // Buffer size and session id pass straight through; build throws
            // UnsupportedOperationException for settings the device cannot support, which
            // createAudioTrack catches.
            return new AudioTrack.Builder().setAudioAttributes(audioAttributes).setAudioFormat(audioFormat).setTransferMode(AudioTrack.MODE_STREAM).setBufferSizeInBytes(this.bufferSize).setSessionId(sessionId).setOffloadedPlayback(this.outputMode == 1).build();
        } else if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = buildAudioAttributes(attributesSpec, useDefaultAttributes);
            AudioFormat audioFormat = PlatformUtil.buildAudioFormat(sampleRate, channelConfig, encoding);
            int bufferSize = this.bufferSize;
            return new AudioTrack(audioAttributes, audioFormat, bufferSize, AudioTrack.MODE_STREAM, sessionId);
        } else {
            // Below API 21, attributesSpec is only null-checked.
            // Session id 0 selects the constructor without a session id.
            attributesSpec.getClass();
            if (sessionId == 0) {
                return new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, this.channelConfig, this.encoding, this.bufferSize, AudioTrack.MODE_STREAM);
            } else {
                return new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, this.channelConfig, this.encoding, this.bufferSize, AudioTrack.MODE_STREAM, sessionId);
            }
        }
    }

    /**
     * Builder exceptions are rethrown with state 0 and the cause. A track not in
     * STATE_INITIALIZED is released and its state is reported with no cause.
     */
    public final AudioTrack createAudioTrack(AudioAttributesSpec attributesSpec, int sessionId) throws AudioTrackCreationException {
        int outputMode = this.outputMode;
        AudioTrack audioTrack;
        try {
            audioTrack = buildAudioTrack(attributesSpec, sessionId);
        } catch (UnsupportedOperationException | IllegalArgumentException e) {
            // Only these two exception types are translated; any other runtime exception from
            // buildAudioTrack propagates unchanged.
            throw new AudioTrackCreationException(0, this.sampleRate, this.channelConfig, this.bufferSize, this.format, outputMode == 1, e);
        }
        int state = audioTrack.getState();
        // A track that failed to initialize is released before throwing, so no native resources
        // stay with an object the caller never gets.
        if (state == AudioTrack.STATE_INITIALIZED) {
            return audioTrack;
        }
        try {
            // Errors from release are swallowed so the caller sees the creation exception below.
            audioTrack.release();
        } catch (Exception ignored) {
        }
        // The reported state is the one read before release, for example STATE_UNINITIALIZED (0).
        throw new AudioTrackCreationException(state, this.sampleRate, this.channelConfig, this.bufferSize, this.format, outputMode == 1, null);
    }
}
