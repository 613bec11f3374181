// Stand-in for the ExoPlayer 2.8-2.10 API (served ExoPlayer 2.14+ differs; see README): the video
// views in stubs/com/devbrackets play through android.media.MediaPlayer and report to the
// AnalyticsListener with these types.
package com.google.android.exoplayer2.analytics;

import android.net.NetworkInfo;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

/**
 * Player events. The MediaPlayer-based video views report onPlayerStateChanged, onPlayerError,
 * onVideoSizeChanged and onRenderedFirstFrame; MediaPlayer has no source for the others.
 */
public interface AnalyticsListener {

    /** When an event happened. */
    final class EventTime {
        /**
         * This EventTime holds only the clock time and the playback position. ExoPlayer's also
         * carries the timeline, window index, media period and the event's own position, none of
         * which exist here.
         */
        public final long realtimeMs;
        public final long currentPlaybackPositionMs;

        public EventTime(long realtimeMs, long currentPlaybackPositionMs) {
            this.realtimeMs = realtimeMs;
            this.currentPlaybackPositionMs = currentPlaybackPositionMs;
        }
    }

    default void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {}
    default void onTimelineChanged(EventTime eventTime, int reason) {}
    default void onPositionDiscontinuity(EventTime eventTime, int reason) {}
    default void onSeekStarted(EventTime eventTime) {}
    default void onSeekProcessed(EventTime eventTime) {}
    default void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {}
    default void onRepeatModeChanged(EventTime eventTime, int repeatMode) {}
    default void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {}
    default void onLoadingChanged(EventTime eventTime, boolean isLoading) {}
    default void onPlayerError(EventTime eventTime, ExoPlaybackException error) {}
    default void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
    default void onLoadStarted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {}
    default void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {}
    default void onLoadCanceled(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {}
    default void onLoadError(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {}
    default void onDownstreamFormatChanged(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {}
    default void onUpstreamDiscarded(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {}
    default void onMediaPeriodCreated(EventTime eventTime) {}
    default void onMediaPeriodReleased(EventTime eventTime) {}
    default void onReadingStarted(EventTime eventTime) {}
    default void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {}
    default void onViewportSizeChange(EventTime eventTime, int width, int height) {}
    default void onNetworkTypeChanged(EventTime eventTime, NetworkInfo networkInfo) {}
    default void onMetadata(EventTime eventTime, Metadata metadata) {}
    default void onDecoderEnabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {}
    default void onDecoderInitialized(EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {}
    default void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {}
    default void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {}
    default void onAudioSessionId(EventTime eventTime, int audioSessionId) {}
    default void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {}
    default void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {}
    default void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}
    default void onRenderedFirstFrame(EventTime eventTime, Surface surface) {}
    default void onDrmKeysLoaded(EventTime eventTime) {}
    default void onDrmSessionManagerError(EventTime eventTime, Exception error) {}
    default void onDrmKeysRestored(EventTime eventTime) {}
    default void onDrmKeysRemoved(EventTime eventTime) {}
}
