/*
 * Splits the player's analytics callback interface into separate per-event hooks. Each callback
 * this class overrides checks one private field and, when it is non-null, passes the same
 * arguments, in the same order, to a one-method interface. Callers create one instance, register
 * only the events they care about through the matching setters, and attach the instance to the
 * player as an AnalyticsListener. Each event has exactly one slot, so a later setter call replaces
 * the earlier listener, and passing null silences that event. Events share no state, and nothing
 * here buffers, filters or reorders what the player reports.
 */
package cn.renleno.www.playercomponents.global.listener;

import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

/**
 * AnalyticsListener that forwards each callback to an optional per-event listener.
 */
public class VideoViewAnalyticsListener implements AnalyticsListener {

    /**
     * There is one slot per event, and all start as null, so a new instance forwards nothing until
     * its setters are called. Each slot is written only by its own setter and read only by the
     * override of the same event.
     */
    private onTimelineChangedI timelineChangedListener;
    private onPlayerStateChangedI playerStateChangedListener;
    private onPositionDiscontinuityI positionDiscontinuityListener;
    private onTracksChangedI tracksChangedListener;
    private onLoadingChangedI loadingChangedListener;
    private onPlayerErrorI playerErrorListener;
    private onRepeatModeChangedI repeatModeChangedListener;
    private onShuffleModeChangedI shuffleModeChangedListener;
    private onSeekProcessedI seekProcessedListener;
    private onSeekStartedI seekStartedListener;
    private onPlaybackParametersChangedI playbackParametersChangedListener;
    private onDecoderEnabledI decoderEnabledListener;
    private onDecoderInitializedI decoderInitializedListener;
    private onDecoderInputFormatChangedI decoderInputFormatChangedListener;
    private onAudioSessionIdI audioSessionIdListener;
    private onVideoSizeChangedI videoSizeChangedListener;
    private onViewportSizeChangeI viewportSizeChangeListener;
    private onRenderedFirstFrameI renderedFirstFrameListener;
    private onDecoderDisabledI decoderDisabledListener;
    private onLoadCompletedI loadCompletedListener;
    private onLoadStartedI loadStartedListener;
    private onDownstreamFormatChangedI downstreamFormatChangedListener;
    private onUpstreamDiscardedI upstreamDiscardedListener;
    private onLoadCanceledI loadCanceledListener;
    private onLoadErrorI loadErrorListener;
    private onMetadataI metadataListener;
    private onDrmSessionManagerErrorI drmSessionManagerErrorListener;
    private onDrmKeysRestoredI drmKeysRestoredListener;
    private onDrmKeysRemovedI drmKeysRemovedListener;
    private onDrmKeysLoadedI drmKeysLoadedListener;
    private onBandwidthEstimateI bandwidthEstimateListener;
    private onNetworkTypeChangedI networkTypeChangedListener;
    private onDroppedVideoFramesI droppedVideoFramesListener;
    private onAudioUnderrunI audioUnderrunListener;
    private onReadingStartedI readingStartedListener;
    private onMediaPeriodReleasedI mediaPeriodReleasedListener;
    private onMediaPeriodCreatedI mediaPeriodCreatedListener;

    /**
     * Forwards play-when-ready and state changes together. playbackState is the player's integer
     * state constant and is passed on without being mapped to any local type.
     */
    @Override
    public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
        // This null check is what makes registration optional. Without it, an unset slot would
        // throw NullPointerException on the first state change. Every other override repeats the
        // same guard.
        if (playerStateChangedListener != null) {
            // Anything the registered listener throws propagates back out of this override to
            // whatever delivered the event, because nothing here catches it.
            playerStateChangedListener.onPlayerStateChanged(eventTime, playWhenReady, playbackState);
        }
    }

    /**
     * Both values arrive in one call, so implementers never have to pair a flag with a state that
     * was reported separately.
     */
    public interface onPlayerStateChangedI {
        void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState);
    }

    /**
     * Replaces any earlier listener rather than chaining to it. Passing null turns off forwarding
     * for this event only.
     */
    public void setOnPlayerStateChanged(onPlayerStateChangedI playerStateChangedListener) {
        this.playerStateChangedListener = playerStateChangedListener;
    }

    /**
     * Timeline updates are forwarded with the player's integer reason code. There is no filtering
     * by reason, so every change reaches the listener.
     */
    @Override
    public void onTimelineChanged(EventTime eventTime, int reason) {
        if (timelineChangedListener != null) {
            timelineChangedListener.onTimelineChanged(eventTime, reason);
        }
    }

    public interface onTimelineChangedI {
        void onTimelineChanged(EventTime eventTime, int reason);
    }

    /**
     * Only the most recent listener is kept, so registering a second one silently drops the first.
     */
    public void setOnTimelineChanged(onTimelineChangedI timelineChangedListener) {
        this.timelineChangedListener = timelineChangedListener;
    }

    /**
     * Jumps in playback position are forwarded with the reason code unchanged. Any decision based
     * on the reason is left to the listener.
     */
    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        if (positionDiscontinuityListener != null) {
            positionDiscontinuityListener.onPositionDiscontinuity(eventTime, reason);
        }
    }

    public interface onPositionDiscontinuityI {
        void onPositionDiscontinuity(EventTime eventTime, int reason);
    }

    public void setOnPositionDiscontinuity(onPositionDiscontinuityI positionDiscontinuityListener) {
        this.positionDiscontinuityListener = positionDiscontinuityListener;
    }

    /**
     * Forms a pair with onSeekProcessed below. A listener that measures how long a seek takes must
     * fill both slots, because each slot is stored and checked independently.
     */
    @Override
    public void onSeekStarted(EventTime eventTime) {
        if (seekStartedListener != null) {
            seekStartedListener.onSeekStarted(eventTime);
        }
    }

    public interface onSeekStartedI {
        void onSeekStarted(EventTime eventTime);
    }

    public void setOnSeekStarted(onSeekStartedI seekStartedListener) {
        this.seekStartedListener = seekStartedListener;
    }

    /**
     * Only the EventTime is passed on. To get the duration of a seek, a listener compares this
     * event's EventTime with the one it received in onSeekStarted.
     */
    @Override
    public void onSeekProcessed(EventTime eventTime) {
        if (seekProcessedListener != null) {
            seekProcessedListener.onSeekProcessed(eventTime);
        }
    }

    public interface onSeekProcessedI {
        void onSeekProcessed(EventTime eventTime);
    }

    public void setOnSeekProcessed(onSeekProcessedI seekProcessedListener) {
        this.seekProcessedListener = seekProcessedListener;
    }

    /**
     * Hands over the PlaybackParameters object exactly as the player supplied it. The listener
     * reads speed and pitch from it directly.
     */
    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        if (playbackParametersChangedListener != null) {
            playbackParametersChangedListener.onPlaybackParametersChanged(eventTime, playbackParameters);
        }
    }

    public interface onPlaybackParametersChangedI {
        void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters);
    }

    public void setOnPlaybackParametersChanged(onPlaybackParametersChangedI playbackParametersChangedListener) {
        this.playbackParametersChangedListener = playbackParametersChangedListener;
    }

    /**
     * repeatMode is the player's integer constant and is forwarded without translation.
     */
    @Override
    public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
        if (repeatModeChangedListener != null) {
            repeatModeChangedListener.onRepeatModeChanged(eventTime, repeatMode);
        }
    }

    public interface onRepeatModeChangedI {
        void onRepeatModeChanged(EventTime eventTime, int repeatMode);
    }

    public void setOnRepeatModeChanged(onRepeatModeChangedI repeatModeChangedListener) {
        this.repeatModeChangedListener = repeatModeChangedListener;
    }

    /**
     * Forwards the new shuffle flag. The listener receives the new value only, not the previous
     * one.
     */
    @Override
    public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
        if (shuffleModeChangedListener != null) {
            shuffleModeChangedListener.onShuffleModeChanged(eventTime, shuffleModeEnabled);
        }
    }

    public interface onShuffleModeChangedI {
        void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled);
    }

    public void setOnShuffleModeChanged(onShuffleModeChangedI shuffleModeChangedListener) {
        this.shuffleModeChangedListener = shuffleModeChangedListener;
    }

    /**
     * Forwards the loading flag. A listener that tracks buffering must register here as well as
     * for state changes, because the two slots are separate.
     */
    @Override
    public void onLoadingChanged(EventTime eventTime, boolean isLoading) {
        if (loadingChangedListener != null) {
            loadingChangedListener.onLoadingChanged(eventTime, isLoading);
        }
    }

    public interface onLoadingChangedI {
        void onLoadingChanged(EventTime eventTime, boolean isLoading);
    }

    public void setOnLoadingChanged(onLoadingChangedI loadingChangedListener) {
        this.loadingChangedListener = loadingChangedListener;
    }

    /**
     * Errors are reported here, not handled. The forwarded ExoPlaybackException is passed on
     * untouched, and if this slot is null nothing in this class observes the failure.
     */
    @Override
    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
        if (playerErrorListener != null) {
            playerErrorListener.onPlayerError(eventTime, error);
        }
    }

    public interface onPlayerErrorI {
        void onPlayerError(EventTime eventTime, ExoPlaybackException error);
    }

    public void setOnPlayerError(onPlayerErrorI playerErrorListener) {
        this.playerErrorListener = playerErrorListener;
    }

    /**
     * Track groups and the current selections arrive together, so a listener can match each
     * selection against the available groups in one place.
     */
    @Override
    public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        if (tracksChangedListener != null) {
            tracksChangedListener.onTracksChanged(eventTime, trackGroups, trackSelections);
        }
    }

    public interface onTracksChangedI {
        void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections);
    }

    public void setOnTracksChanged(onTracksChangedI tracksChangedListener) {
        this.tracksChangedListener = tracksChangedListener;
    }

    /**
     * A load is reported across four independent slots: started here, then completed, canceled or
     * error below. A listener that pairs the start of a load with its outcome must set each slot
     * it needs.
     */
    @Override
    public void onLoadStarted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        if (loadStartedListener != null) {
            loadStartedListener.onLoadStarted(eventTime, loadEventInfo, mediaLoadData);
        }
    }

    public interface onLoadStartedI {
        void onLoadStarted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData);
    }

    public void setOnLoadStarted(onLoadStartedI loadStartedListener) {
        this.loadStartedListener = loadStartedListener;
    }

    /**
     * Receives the same LoadEventInfo and MediaLoadData types as onLoadStarted. This lets a
     * listener correlate the end of a load with its start.
     */
    @Override
    public void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        if (loadCompletedListener != null) {
            loadCompletedListener.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData);
        }
    }

    public interface onLoadCompletedI {
        void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData);
    }

    public void setOnLoadCompleted(onLoadCompletedI loadCompletedListener) {
        this.loadCompletedListener = loadCompletedListener;
    }

    /**
     * A canceled load is forwarded with the same two data objects as a completed one. Only the
     * callback that fires tells the listener which outcome occurred.
     */
    @Override
    public void onLoadCanceled(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        if (loadCanceledListener != null) {
            loadCanceledListener.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData);
        }
    }

    public interface onLoadCanceledI {
        void onLoadCanceled(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData);
    }

    public void setOnLoadCanceled(onLoadCanceledI loadCanceledListener) {
        this.loadCanceledListener = loadCanceledListener;
    }

    /**
     * Forwards to onLoadErrorI, whose single method is declared as onLoadCanceled. Implementers
     * therefore override that name, and they receive the IOException and the wasCanceled flag in
     * addition to the usual load data.
     */
    @Override
    public void onLoadError(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        if (loadErrorListener != null) {
            // Argument order is kept: event time, load info, media data, then the error and
            // finally the flag.
            loadErrorListener.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
        }
    }

    /**
     * Shares its method name with onLoadCanceledI but takes two more parameters. One class can
     * therefore implement both interfaces, and the two methods act as overloads.
     */
    public interface onLoadErrorI {
        void onLoadCanceled(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled);
    }

    public void setOnLoadError(onLoadErrorI loadErrorListener) {
        this.loadErrorListener = loadErrorListener;
    }

    /**
     * Forwards the media data describing the new downstream format, as one object rather than
     * broken into separate fields.
     */
    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        if (downstreamFormatChangedListener != null) {
            downstreamFormatChangedListener.onDownstreamFormatChanged(eventTime, mediaLoadData);
        }
    }

    public interface onDownstreamFormatChangedI {
        void onDownstreamFormatChanged(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData);
    }

    public void setOnDownstreamFormatChanged(onDownstreamFormatChangedI downstreamFormatChangedListener) {
        this.downstreamFormatChangedListener = downstreamFormatChangedListener;
    }

    /**
     * Discarded upstream media is reported as a single MediaLoadData, passed on unchanged.
     */
    @Override
    public void onUpstreamDiscarded(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        if (upstreamDiscardedListener != null) {
            upstreamDiscardedListener.onUpstreamDiscarded(eventTime, mediaLoadData);
        }
    }

    public interface onUpstreamDiscardedI {
        void onUpstreamDiscarded(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData);
    }

    /**
     * This setter's name uses a lowercase "on", unlike the other setters, so callers must spell it
     * exactly as written.
     */
    public void setonUpstreamDiscarded(onUpstreamDiscardedI upstreamDiscardedListener) {
        this.upstreamDiscardedListener = upstreamDiscardedListener;
    }

    /**
     * Only an EventTime is forwarded. A listener that tracks media periods must read the period
     * details from that object itself.
     */
    @Override
    public void onMediaPeriodCreated(EventTime eventTime) {
        if (mediaPeriodCreatedListener != null) {
            mediaPeriodCreatedListener.onMediaPeriodCreated(eventTime);
        }
    }

    public interface onMediaPeriodCreatedI {
        void onMediaPeriodCreated(EventTime eventTime);
    }

    public void setOnMediaPeriodCreated(onMediaPeriodCreatedI mediaPeriodCreatedListener) {
        this.mediaPeriodCreatedListener = mediaPeriodCreatedListener;
    }

    /**
     * The counterpart of onMediaPeriodCreated. A listener that counts live periods needs both
     * slots set to keep its count balanced.
     */
    @Override
    public void onMediaPeriodReleased(EventTime eventTime) {
        if (mediaPeriodReleasedListener != null) {
            mediaPeriodReleasedListener.onMediaPeriodReleased(eventTime);
        }
    }

    public interface onMediaPeriodReleasedI {
        void onMediaPeriodReleased(EventTime eventTime);
    }

    public void setOnMediaPeriodReleased(onMediaPeriodReleasedI mediaPeriodReleasedListener) {
        this.mediaPeriodReleasedListener = mediaPeriodReleasedListener;
    }

    /**
     * Like the two media period callbacks above, this forwards only the EventTime.
     */
    @Override
    public void onReadingStarted(EventTime eventTime) {
        if (readingStartedListener != null) {
            readingStartedListener.onReadingStarted(eventTime);
        }
    }

    public interface onReadingStartedI {
        void onReadingStarted(EventTime eventTime);
    }

    public void setOnReadingStarted(onReadingStartedI readingStartedListener) {
        this.readingStartedListener = readingStartedListener;
    }

    /**
     * totalLoadTimeMs is an int, while the byte total and bitrate are long. No conversion or
     * averaging happens here. A listener can check the figures against each other; for example,
     * 2,000,000 bytes in 1000 ms works out to 16,000,000 bits per second.
     */
    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        if (bandwidthEstimateListener != null) {
            bandwidthEstimateListener.onBandwidthEstimate(eventTime, totalLoadTimeMs, totalBytesLoaded, bitrateEstimate);
        }
    }

    public interface onBandwidthEstimateI {
        void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate);
    }

    public void setOnBandwidthEstimate(onBandwidthEstimateI bandwidthEstimateListener) {
        this.bandwidthEstimateListener = bandwidthEstimateListener;
    }

    /**
     * Width and height are forwarded as separate ints. Any aspect-ratio calculation is left to the
     * listener.
     */
    @Override
    public void onViewportSizeChange(EventTime eventTime, int width, int height) {
        if (viewportSizeChangeListener != null) {
            viewportSizeChangeListener.onViewportSizeChange(eventTime, width, height);
        }
    }

    public interface onViewportSizeChangeI {
        void onViewportSizeChange(EventTime eventTime, int width, int height);
    }

    public void setOnViewportSizeChange(onViewportSizeChangeI viewportSizeChangeListener) {
        this.viewportSizeChangeListener = viewportSizeChangeListener;
    }

    @Override
    public void onNetworkTypeChanged(EventTime eventTime, @Nullable NetworkInfo networkInfo) {
        if (networkTypeChangedListener != null) {
            networkTypeChangedListener.onNetworkTypeChanged(eventTime, networkInfo);
        }
    }

    public interface onNetworkTypeChangedI {
        void onNetworkTypeChanged(EventTime eventTime, @Nullable NetworkInfo networkInfo);
    }

    public void setOnNetworkTypeChanged(onNetworkTypeChangedI networkTypeChangedListener) {
        this.networkTypeChangedListener = networkTypeChangedListener;
    }

    /**
     * The Metadata object is passed through whole. Picking out individual entries is up to the
     * listener.
     */
    @Override
    public void onMetadata(EventTime eventTime, Metadata metadata) {
        if (metadataListener != null) {
            metadataListener.onMetadata(eventTime, metadata);
        }
    }

    public interface onMetadataI {
        void onMetadata(EventTime eventTime, Metadata metadata);
    }

    public void setOnMetadata(onMetadataI metadataListener) {
        this.metadataListener = metadataListener;
    }

    /**
     * The same trackType value appears in the enabled, initialized, input-format and disabled
     * events. A listener can therefore key its per-renderer state on it.
     */
    @Override
    public void onDecoderEnabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        if (decoderEnabledListener != null) {
            decoderEnabledListener.onDecoderEnabled(eventTime, trackType, decoderCounters);
        }
    }

    public interface onDecoderEnabledI {
        void onDecoderEnabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters);
    }

    public void setOnDecoderEnabled(onDecoderEnabledI decoderEnabledListener) {
        this.decoderEnabledListener = decoderEnabledListener;
    }

    /**
     * Forwards the decoder name string and its initialization time as a long number of
     * milliseconds, for the given trackType.
     */
    @Override
    public void onDecoderInitialized(EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
        if (decoderInitializedListener != null) {
            decoderInitializedListener.onDecoderInitialized(eventTime, trackType, decoderName, initializationDurationMs);
        }
    }

    public interface onDecoderInitializedI {
        void onDecoderInitialized(EventTime eventTime, int trackType, String decoderName, long initializationDurationMs);
    }

    public void setOnDecoderInitialized(onDecoderInitializedI decoderInitializedListener) {
        this.decoderInitializedListener = decoderInitializedListener;
    }

    /**
     * Reports the Format a decoder is now receiving, keyed by trackType like the other decoder
     * events.
     */
    @Override
    public void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {
        if (decoderInputFormatChangedListener != null) {
            decoderInputFormatChangedListener.onDecoderInputFormatChanged(eventTime, trackType, format);
        }
    }

    public interface onDecoderInputFormatChangedI {
        void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format);
    }

    public void setOnDecoderInputFormatChanged(onDecoderInputFormatChangedI decoderInputFormatChangedListener) {
        this.decoderInputFormatChangedListener = decoderInputFormatChangedListener;
    }

    /**
     * Receives DecoderCounters for the track being disabled. A listener can compare them with the
     * counters it kept from onDecoderEnabled to see the activity in between.
     */
    @Override
    public void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        if (decoderDisabledListener != null) {
            decoderDisabledListener.onDecoderDisabled(eventTime, trackType, decoderCounters);
        }
    }

    public interface onDecoderDisabledI {
        void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters);
    }

    public void setOnDecoderDisabled(onDecoderDisabledI decoderDisabledListener) {
        this.decoderDisabledListener = decoderDisabledListener;
    }

    /**
     * The audio session id is forwarded as a plain int, with no check of its value.
     */
    @Override
    public void onAudioSessionId(EventTime eventTime, int audioSessionId) {
        if (audioSessionIdListener != null) {
            audioSessionIdListener.onAudioSessionId(eventTime, audioSessionId);
        }
    }

    public interface onAudioSessionIdI {
        void onAudioSessionId(EventTime eventTime, int audioSessionId);
    }

    public void setOnAudioSessionId(onAudioSessionIdI audioSessionIdListener) {
        this.audioSessionIdListener = audioSessionIdListener;
    }

    /**
     * The three underrun figures are passed on unmodified. Any rate or threshold logic belongs in
     * the listener.
     */
    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        if (audioUnderrunListener != null) {
            audioUnderrunListener.onAudioUnderrun(eventTime, bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }

    public interface onAudioUnderrunI {
        void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    }

    public void setOnAudioUnderrun(onAudioUnderrunI audioUnderrunListener) {
        this.audioUnderrunListener = audioUnderrunListener;
    }

    /**
     * droppedFrames is a count over elapsedMs. For example, 12 frames over 1000 ms is 12 per
     * second, and 12 over 500 ms is 24 per second. Normalising the count is left to the listener.
     */
    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        if (droppedVideoFramesListener != null) {
            droppedVideoFramesListener.onDroppedVideoFrames(eventTime, droppedFrames, elapsedMs);
        }
    }

    public interface onDroppedVideoFramesI {
        void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs);
    }

    public void setOnDroppedVideoFrames(onDroppedVideoFramesI droppedVideoFramesListener) {
        this.droppedVideoFramesListener = droppedVideoFramesListener;
    }

    /**
     * Neither the rotation nor the pixel ratio is applied here. For example, a width of 720 with a
     * pixelWidthHeightRatio of 1.5 gives a display width of 1080, and the listener must compute
     * that itself.
     */
    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    public interface onVideoSizeChangedI {
        void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public void setOnVideoSizeChanged(onVideoSizeChangedI videoSizeChangedListener) {
        this.videoSizeChangedListener = videoSizeChangedListener;
    }

    /**
     * Forwards the Surface the first frame was drawn on, so a listener can tell which output
     * became visible.
     */
    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
        if (renderedFirstFrameListener != null) {
            renderedFirstFrameListener.onRenderedFirstFrame(eventTime, surface);
        }
    }

    public interface onRenderedFirstFrameI {
        void onRenderedFirstFrame(EventTime eventTime, Surface surface);
    }

    public void setOnRenderedFirstFrame(onRenderedFirstFrameI renderedFirstFrameListener) {
        this.renderedFirstFrameListener = renderedFirstFrameListener;
    }

    /**
     * The DRM callbacks for keys loaded, restored and removed carry only an EventTime, so each one
     * tells the listener only that the action happened.
     */
    @Override
    public void onDrmKeysLoaded(EventTime eventTime) {
        if (drmKeysLoadedListener != null) {
            drmKeysLoadedListener.onDrmKeysLoaded(eventTime);
        }
    }

    public interface onDrmKeysLoadedI {
        void onDrmKeysLoaded(EventTime eventTime);
    }

    public void setOnDrmKeysLoaded(onDrmKeysLoadedI drmKeysLoadedListener) {
        this.drmKeysLoadedListener = drmKeysLoadedListener;
    }

    /**
     * DRM session errors arrive as a plain Exception rather than ExoPlaybackException, so a
     * listener that handles both kinds of error needs separate handling for each.
     */
    @Override
    public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
        if (drmSessionManagerErrorListener != null) {
            drmSessionManagerErrorListener.onDrmSessionManagerError(eventTime, error);
        }
    }

    public interface onDrmSessionManagerErrorI {
        void onDrmSessionManagerError(EventTime eventTime, Exception error);
    }

    public void setOnDrmSessionManagerError(onDrmSessionManagerErrorI drmSessionManagerErrorListener) {
        this.drmSessionManagerErrorListener = drmSessionManagerErrorListener;
    }

    /**
     * Forwarded separately from onDrmKeysLoaded, so a listener that wants both keys loaded and
     * keys restored must register both slots.
     */
    @Override
    public void onDrmKeysRestored(EventTime eventTime) {
        if (drmKeysRestoredListener != null) {
            drmKeysRestoredListener.onDrmKeysRestored(eventTime);
        }
    }

    public interface onDrmKeysRestoredI {
        void onDrmKeysRestored(EventTime eventTime);
    }

    public void setOnDrmKeysRestored(onDrmKeysRestoredI drmKeysRestoredListener) {
        this.drmKeysRestoredListener = drmKeysRestoredListener;
    }

    /**
     * Forwards only the EventTime. A listener that treats this as the end of key use must rely on
     * its own bookkeeping.
     */
    @Override
    public void onDrmKeysRemoved(EventTime eventTime) {
        if (drmKeysRemovedListener != null) {
            drmKeysRemovedListener.onDrmKeysRemoved(eventTime);
        }
    }

    public interface onDrmKeysRemovedI {
        void onDrmKeysRemoved(EventTime eventTime);
    }

    /**
     * Like every setter here, this overwrites the slot. Passing null stops key-removal events from
     * reaching any listener.
     */
    public void setOnDrmKeysRemoved(onDrmKeysRemovedI drmKeysRemovedListener) {
        this.drmKeysRemovedListener = drmKeysRemovedListener;
    }
}
