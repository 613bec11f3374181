/*
 * Receives ExoPlayer analytics callbacks and hands each one to a separately settable listener for
 * just that event. The events cover playback state, loading, decoders, audio, video and DRM. Each
 * event has a small nested interface, a private field holding at most one implementation, an
 * overriding callback and a setter. The callback forwards its arguments unchanged when the field
 * is non-null, and the setter replaces the field. The slots share no state, so setters can be
 * called in any order and at any time, and an event whose slot is empty is dropped.
 */
package cn.renleno.www.player.global;

import android.net.NetworkInfo;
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
 * Callers register an instance on the player themselves, then choose events by calling the
 * setters. The class holds no reference to the player and never registers itself.
 */
public class VideoViewAnalyticsListener implements AnalyticsListener {

    /**
     * Every field below starts as null and holds a single listener. A second call to the same
     * setter replaces the first listener rather than adding to it.
     */
    private onPlayerStateChangedI playerStateChangedListener;
    private onTimelineChangedI timelineChangedListener;
    private onPositionDiscontinuityI positionDiscontinuityListener;
    private onSeekStartedI seekStartedListener;
    private onSeekProcessedI seekProcessedListener;
    private onPlaybackParametersChangedI playbackParametersChangedListener;
    private onRepeatModeChangedI repeatModeChangedListener;
    private onShuffleModeChangedI shuffleModeChangedListener;
    private onLoadingChangedI loadingChangedListener;
    private onPlayerErrorI playerErrorListener;
    private onTracksChangedI tracksChangedListener;
    private onLoadStartedI loadStartedListener;
    private onLoadCompletedI loadCompletedListener;
    private onLoadCanceledI loadCanceledListener;
    private onLoadErrorI loadErrorListener;
    private onDownstreamFormatChangedI downstreamFormatChangedListener;
    private onUpstreamDiscardedI upstreamDiscardedListener;
    private onMediaPeriodCreatedI mediaPeriodCreatedListener;
    private onMediaPeriodReleasedI mediaPeriodReleasedListener;
    private onReadingStartedI readingStartedListener;
    private onBandwidthEstimateI bandwidthEstimateListener;
    private onViewportSizeChangeI viewportSizeChangeListener;
    private onNetworkTypeChangedI networkTypeChangedListener;
    private onMetadataI metadataListener;
    private onDecoderEnabledI decoderEnabledListener;
    private onDecoderInitializedI decoderInitializedListener;
    private onDecoderInputFormatChangedI decoderInputFormatChangedListener;
    private onDecoderDisabledI decoderDisabledListener;
    private onAudioSessionIdI audioSessionIdListener;
    private onAudioUnderrunI audioUnderrunListener;
    private onDroppedVideoFramesI droppedVideoFramesListener;
    private onVideoSizeChangedI videoSizeChangedListener;
    private onRenderedFirstFrameI renderedFirstFrameListener;
    private onDrmKeysLoadedI drmKeysLoadedListener;
    private onDrmSessionManagerErrorI drmSessionManagerErrorListener;
    private onDrmKeysRestoredI drmKeysRestoredListener;
    private onDrmKeysRemovedI drmKeysRemovedListener;

    /**
     * The implementer gets the playWhenReady flag and the int playback state exactly as the player
     * reported them, paired with the EventTime of the change.
     */
    public interface onPlayerStateChangedI {
        void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState);
    }

    @Override
    public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
        // With no listener set, the field is null and the call returns at once. After
        // setOnPlayerStateChanged(l), a report of (t, true, s) reaches l as (t, true, s),
        // unchanged.
        if (playerStateChangedListener != null) {
            playerStateChangedListener.onPlayerStateChanged(eventTime, playWhenReady, playbackState);
        }
    }

    /**
     * Passing null clears the slot, and state changes are dropped again. A new listener takes
     * effect from the next event the player delivers.
     */
    public void setOnPlayerStateChanged(onPlayerStateChangedI listener){
        this.playerStateChangedListener = listener;
    }

    public interface onTimelineChangedI {
        void onTimelineChanged(EventTime eventTime, int reason);
    }

    /**
     * The int reason is passed through without checks or mapping, so the listener must handle
     * whatever reason values the player sends.
     */
    @Override
    public void onTimelineChanged(EventTime eventTime, int reason) {
        if (timelineChangedListener != null) {
            timelineChangedListener.onTimelineChanged(eventTime, reason);
        }
    }

    public void setOnTimelineChanged(onTimelineChangedI listener){
        this.timelineChangedListener = listener;
    }

    public interface onPositionDiscontinuityI {
        void onPositionDiscontinuity(EventTime eventTime, int reason);
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        // As with timeline changes, the reason code is forwarded as received, and nothing here
        // filters out any kind of discontinuity.
        if (positionDiscontinuityListener != null) {
            positionDiscontinuityListener.onPositionDiscontinuity(eventTime, reason);
        }
    }

    public void setOnPositionDiscontinuity(onPositionDiscontinuityI listener){
        this.positionDiscontinuityListener = listener;
    }

    /**
     * Seek events carry only the EventTime, so a listener that needs more context must take it
     * from the EventTime or from the player.
     */
    public interface onSeekStartedI {
        void onSeekStarted(EventTime eventTime);
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
        if (seekStartedListener != null) {
            seekStartedListener.onSeekStarted(eventTime);
        }
    }

    public void setOnSeekStarted(onSeekStartedI listener){
        this.seekStartedListener = listener;
    }

    public interface onSeekProcessedI {
        void onSeekProcessed(EventTime eventTime);
    }

    @Override
    public void onSeekProcessed(EventTime eventTime) {
        // Seek started and seek processed use separate slots, so setting one does not enable the
        // other. A listener that needs both must be passed to both setters.
        if (seekProcessedListener != null) {
            seekProcessedListener.onSeekProcessed(eventTime);
        }
    }

    public void setOnSeekProcessed(onSeekProcessedI listener){
        this.seekProcessedListener = listener;
    }

    public interface onPlaybackParametersChangedI {
        void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters);
    }

    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        // The PlaybackParameters argument is passed on as received, and no earlier value is stored
        // here to compare against.
        if (playbackParametersChangedListener != null) {
            playbackParametersChangedListener.onPlaybackParametersChanged(eventTime, playbackParameters);
        }
    }

    public void setOnPlaybackParametersChanged(onPlaybackParametersChangedI listener){
        this.playbackParametersChangedListener = listener;
    }

    public interface onRepeatModeChangedI {
        void onRepeatModeChanged(EventTime eventTime, int repeatMode);
    }
    /**
     * Repeat mode arrives as a plain int and is forwarded without validation.
     */
    @Override
    public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
        if (repeatModeChangedListener != null) {
            repeatModeChangedListener.onRepeatModeChanged(eventTime, repeatMode);
        }
    }

    public void setOnRepeatModeChanged(onRepeatModeChangedI listener){
        this.repeatModeChangedListener = listener;
    }

    public interface onShuffleModeChangedI {
        void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled);
    }
    @Override
    public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
        // Only the new shuffle flag is forwarded, so a listener that wants the previous state must
        // remember it itself.
        if (shuffleModeChangedListener != null) {
            shuffleModeChangedListener.onShuffleModeChanged(eventTime, shuffleModeEnabled);
        }
    }

    public void setOnShuffleModeChanged(onShuffleModeChangedI listener){
        this.shuffleModeChangedListener = listener;
    }

    public interface onLoadingChangedI {
        void onLoadingChanged(EventTime eventTime, boolean isLoading);
    }
    @Override
    public void onLoadingChanged(EventTime eventTime, boolean isLoading) {
        // The isLoading flag is delivered on each change, true when loading starts and false when
        // it stops, with no debouncing here.
        if (loadingChangedListener != null) {
            loadingChangedListener.onLoadingChanged(eventTime, isLoading);
        }
    }

    public void setOnLoadingChanged(onLoadingChangedI listener){
        this.loadingChangedListener = listener;
    }

    public interface onPlayerErrorI {
        void onPlayerError(EventTime eventTime, ExoPlaybackException error);
    }
    @Override
    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
        // This slot is the only path an ExoPlaybackException takes through this class. Nothing
        // here logs it, so with no listener set the error goes unreported by this class.
        if (playerErrorListener != null) {
            playerErrorListener.onPlayerError(eventTime, error);
        }
    }

    public void setOnPlayerError(onPlayerErrorI listener){
        this.playerErrorListener = listener;
    }

    public interface onTracksChangedI {
        void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections);
    }
    @Override
    public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // The available track groups and the current selections arrive together in one call,
        // forwarded as a pair.
        if (tracksChangedListener != null) {
            tracksChangedListener.onTracksChanged(eventTime, trackGroups, trackSelections);
        }
    }

    public void setOnTracksChanged(onTracksChangedI listener){
        this.tracksChangedListener = listener;
    }

    /**
     * The three load lifecycle interfaces (started, completed, canceled) share one argument shape,
     * LoadEventInfo plus MediaLoadData. Each still has its own slot, so one object implementing
     * all three must be set three times.
     */
    public interface onLoadStartedI {
        void onLoadStarted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData);
    }
    @Override
    public void onLoadStarted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        if (loadStartedListener != null) {
            loadStartedListener.onLoadStarted(eventTime, loadEventInfo, mediaLoadData);
        }
    }

    public void setOnLoadStarted(onLoadStartedI listener){
        this.loadStartedListener = listener;
    }

    public interface onLoadCompletedI {
        void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData);
    }
    @Override
    public void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        // Completion is forwarded only through its own slot. A listener set for load starts sees
        // no matching completion unless it is also set here.
        if (loadCompletedListener != null) {
            loadCompletedListener.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData);
        }
    }

    public void setOnLoadCompleted(onLoadCompletedI listener){
        this.loadCompletedListener = listener;
    }

    public interface onLoadCanceledI {
        void onLoadCanceled(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData);
    }
    @Override
    public void onLoadCanceled(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        // Cancellations reach only this slot. Errors that happened during a canceled load go
        // through onLoadError instead, with wasCanceled carried as an argument.
        if (loadCanceledListener != null) {
            loadCanceledListener.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData);
        }
    }

    public void setOnLoadCanceled(onLoadCanceledI listener){
        this.loadCanceledListener = listener;
    }

    /**
     * The single method takes the arguments of the other load callbacks, followed by the
     * IOException and the wasCanceled flag.
     */
    public interface onLoadErrorI {
        void onLoadCanceled(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled);
    }
    @Override
    public void onLoadError(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // All five arguments are forwarded in the order onLoadError received them. The exception
        // is passed on as a value, not thrown.
        if (loadErrorListener != null) {
            loadErrorListener.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
        }
    }

    /**
     * This slot is read only by onLoadError. onLoadCanceled reads a different field, so load
     * errors and cancellations are routed independently.
     */
    public void setOnLoadError(onLoadErrorI listener){
        this.loadErrorListener = listener;
    }

    public interface onDownstreamFormatChangedI {
        void onDownstreamFormatChanged(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData);
    }
    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        // Downstream format changes carry only MediaLoadData, with no LoadEventInfo, so a listener
        // cannot tie them to one specific load from these arguments alone.
        if (downstreamFormatChangedListener != null) {
            downstreamFormatChangedListener.onDownstreamFormatChanged(eventTime, mediaLoadData);
        }
    }

    public void setOnDownstreamFormatChanged(onDownstreamFormatChangedI listener){
        this.downstreamFormatChangedListener = listener;
    }

    public interface onUpstreamDiscardedI {
        void onUpstreamDiscarded(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData);
    }
    @Override
    public void onUpstreamDiscarded(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        if (upstreamDiscardedListener != null) {
            upstreamDiscardedListener.onUpstreamDiscarded(eventTime, mediaLoadData);
        }
    }

    /**
     * The setter is spelled setonUpstreamDiscarded with a lowercase o, unlike the other setters,
     * so callers must use exactly that name.
     */
    public void setonUpstreamDiscarded(onUpstreamDiscardedI listener){
        this.upstreamDiscardedListener = listener;
    }

    public interface onMediaPeriodCreatedI {
        void onMediaPeriodCreated(EventTime eventTime);
    }
    @Override
    public void onMediaPeriodCreated(EventTime eventTime) {
        // Media period creation and release carry only the EventTime, so pairing a creation with
        // its later release is up to the listener.
        if (mediaPeriodCreatedListener != null) {
            mediaPeriodCreatedListener.onMediaPeriodCreated(eventTime);
        }
    }

    public void setOnMediaPeriodCreated(onMediaPeriodCreatedI listener){
        this.mediaPeriodCreatedListener = listener;
    }

    public interface onMediaPeriodReleasedI {
        void onMediaPeriodReleased(EventTime eventTime);
    }
    @Override
    public void onMediaPeriodReleased(EventTime eventTime) {
        // The released callback reads its own slot, separate from the created one.
        if (mediaPeriodReleasedListener != null) {
            mediaPeriodReleasedListener.onMediaPeriodReleased(eventTime);
        }
    }

    public void setOnMediaPeriodReleased(onMediaPeriodReleasedI listener){
        this.mediaPeriodReleasedListener = listener;
    }

    public interface onReadingStartedI {
        void onReadingStarted(EventTime eventTime);
    }
    @Override
    public void onReadingStarted(EventTime eventTime) {
        // Like the period events, this forwards only the EventTime.
        if (readingStartedListener != null) {
            readingStartedListener.onReadingStarted(eventTime);
        }
    }

    public void setOnReadingStarted(onReadingStartedI listener){
        this.readingStartedListener = listener;
    }

    public interface onBandwidthEstimateI {
        void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate);
    }
    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        // totalLoadTimeMs is an int while the byte count and bitrate are longs, matching the
        // AnalyticsListener signature. The estimate is the player's own and is not smoothed here.
        if (bandwidthEstimateListener != null) {
            bandwidthEstimateListener.onBandwidthEstimate(eventTime, totalLoadTimeMs, totalBytesLoaded, bitrateEstimate);
        }
    }

    public void setOnBandwidthEstimate(onBandwidthEstimateI listener){
        this.bandwidthEstimateListener = listener;
    }

    public interface onViewportSizeChangeI {
        void onViewportSizeChange(EventTime eventTime, int width, int height);
    }
    @Override
    public void onViewportSizeChange(EventTime eventTime, int width, int height) {
        // Width and height are forwarded as ints exactly as reported, with no zero check, so a
        // listener that divides by them must guard for zero itself.
        if (viewportSizeChangeListener != null) {
            viewportSizeChangeListener.onViewportSizeChange(eventTime, width, height);
        }
    }

    public void setOnViewportSizeChange(onViewportSizeChangeI listener){
        this.viewportSizeChangeListener = listener;
    }

    public interface onNetworkTypeChangedI {
        void onNetworkTypeChanged(EventTime eventTime, NetworkInfo networkInfo);
    }
    @Override
    public void onNetworkTypeChanged(EventTime eventTime, NetworkInfo networkInfo) {
        // The NetworkInfo object is handed on as received, and the class keeps no copy of the
        // previous network state.
        if (networkTypeChangedListener != null) {
            networkTypeChangedListener.onNetworkTypeChanged(eventTime, networkInfo);
        }
    }

    public void setOnNetworkTypeChanged(onNetworkTypeChangedI listener){
        this.networkTypeChangedListener = listener;
    }

    public interface onMetadataI {
        void onMetadata(EventTime eventTime, Metadata metadata);
    }
    @Override
    public void onMetadata(EventTime eventTime, Metadata metadata) {
        // Metadata is forwarded as a whole, and any parsing of its entries is left to the
        // listener.
        if (metadataListener != null) {
            metadataListener.onMetadata(eventTime, metadata);
        }
    }

    public void setOnMetadata(onMetadataI listener){
        this.metadataListener = listener;
    }

    public interface onDecoderEnabledI {
        void onDecoderEnabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters);
    }
    @Override
    public void onDecoderEnabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        // trackType tells the listener which kind of renderer the decoder belongs to. The
        // DecoderCounters object is passed on as received.
        if (decoderEnabledListener != null) {
            decoderEnabledListener.onDecoderEnabled(eventTime, trackType, decoderCounters);
        }
    }

    public void setOnDecoderEnabled(onDecoderEnabledI listener){
        this.decoderEnabledListener = listener;
    }

    public interface onDecoderInitializedI {
        void onDecoderInitialized(EventTime eventTime, int trackType, String decoderName, long initializationDurationMs);
    }
    @Override
    public void onDecoderInitialized(EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
        // The decoder name and the initialization time in milliseconds are forwarded together, so
        // a listener can log how long each decoder took to start.
        if (decoderInitializedListener != null) {
            decoderInitializedListener.onDecoderInitialized(eventTime, trackType, decoderName, initializationDurationMs);
        }
    }

    public void setOnDecoderInitialized(onDecoderInitializedI listener){
        this.decoderInitializedListener = listener;
    }

    public interface onDecoderInputFormatChangedI {
        void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format);
    }
    @Override
    public void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {
        // Each input format change for a renderer type arrives here with the new Format, forwarded
        // unchanged.
        if (decoderInputFormatChangedListener != null) {
            decoderInputFormatChangedListener.onDecoderInputFormatChanged(eventTime, trackType, format);
        }
    }

    public void setOnDecoderInputFormatChanged(onDecoderInputFormatChangedI listener){
        this.decoderInputFormatChangedListener = listener;
    }

    public interface onDecoderDisabledI {
        void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters);
    }
    @Override
    public void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        // Disable events come with a DecoderCounters object just as enable events do. The two use
        // separate slots, so a listener that needs both must be set through both setters.
        if (decoderDisabledListener != null) {
            decoderDisabledListener.onDecoderDisabled(eventTime, trackType, decoderCounters);
        }
    }

    public void setOnDecoderDisabled(onDecoderDisabledI listener){
        this.decoderDisabledListener = listener;
    }

    public interface onAudioSessionIdI {
        void onAudioSessionId(EventTime eventTime, int audioSessionId);
    }
    @Override
    public void onAudioSessionId(EventTime eventTime, int audioSessionId) {
        // Only the latest audio session id is forwarded, and none is stored, so a listener set
        // late misses ids reported before it was set.
        if (audioSessionIdListener != null) {
            audioSessionIdListener.onAudioSessionId(eventTime, audioSessionId);
        }
    }

    public void setOnAudioSessionId(onAudioSessionIdI listener){
        this.audioSessionIdListener = listener;
    }

    public interface onAudioUnderrunI {
        void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    }
    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // The buffer size in bytes, its length in milliseconds and the time since the last feed
        // are forwarded as three separate values, with no derived underrun rate.
        if (audioUnderrunListener != null) {
            audioUnderrunListener.onAudioUnderrun(eventTime, bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }

    public void setOnAudioUnderrun(onAudioUnderrunI listener){
        this.audioUnderrunListener = listener;
    }

    public interface onDroppedVideoFramesI {
        void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs);
    }
    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        // droppedFrames counts frames dropped over elapsedMs, so a listener can derive a rate. For
        // example, 6 frames over 2000 ms is 3 frames per second.
        if (droppedVideoFramesListener != null) {
            droppedVideoFramesListener.onDroppedVideoFrames(eventTime, droppedFrames, elapsedMs);
        }
    }

    public void setOnDroppedVideoFrames(onDroppedVideoFramesI listener){
        this.droppedVideoFramesListener = listener;
    }

    public interface onVideoSizeChangedI {
        void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }
    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The size is forwarded unscaled. With width 1280, height 720 and pixelWidthHeightRatio
        // 1.5, the listener would compute a display width of 1280 × 1.5 = 1920.
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    public void setOnVideoSizeChanged(onVideoSizeChangedI listener){
        this.videoSizeChangedListener = listener;
    }

    public interface onRenderedFirstFrameI {
        void onRenderedFirstFrame(EventTime eventTime, Surface surface);
    }
    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
        // The Surface passed here is the one the first frame was drawn to, forwarded so a listener
        // can tell which output became visible.
        if (renderedFirstFrameListener != null) {
            renderedFirstFrameListener.onRenderedFirstFrame(eventTime, surface);
        }
    }

    public void setOnRenderedFirstFrame(onRenderedFirstFrameI listener){
        this.renderedFirstFrameListener = listener;
    }

    public interface onDrmKeysLoadedI {
        void onDrmKeysLoaded(EventTime eventTime);
    }
    @Override
    public void onDrmKeysLoaded(EventTime eventTime) {
        // The four DRM callbacks (keys loaded, session manager error, keys restored, keys removed)
        // each have their own slot. Setting one leaves the others empty.
        if (drmKeysLoadedListener != null) {
            drmKeysLoadedListener.onDrmKeysLoaded(eventTime);
        }
    }

    public void setOnDrmKeysLoaded(onDrmKeysLoadedI listener){
        this.drmKeysLoadedListener = listener;
    }

    public interface onDrmSessionManagerErrorI {
        void onDrmSessionManagerError(EventTime eventTime, Exception error);
    }
    @Override
    public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
        // A DRM session error is forwarded as a general Exception rather than an
        // ExoPlaybackException, so a listener must not assume the narrower type.
        if (drmSessionManagerErrorListener != null) {
            drmSessionManagerErrorListener.onDrmSessionManagerError(eventTime, error);
        }
    }

    public void setOnDrmSessionManagerError(onDrmSessionManagerErrorI listener){
        this.drmSessionManagerErrorListener = listener;
    }

    public interface onDrmKeysRestoredI {
        void onDrmKeysRestored(EventTime eventTime);
    }
    @Override
    public void onDrmKeysRestored(EventTime eventTime) {
        // Restoring keys is forwarded through its own slot, separate from keys loaded, even though
        // both carry only the EventTime.
        if (drmKeysRestoredListener != null) {
            drmKeysRestoredListener.onDrmKeysRestored(eventTime);
        }
    }

    public void setOnDrmKeysRestored(onDrmKeysRestoredI listener){
        this.drmKeysRestoredListener = listener;
    }

    public interface onDrmKeysRemovedI {
        void onDrmKeysRemoved(EventTime eventTime);
    }
    @Override
    public void onDrmKeysRemoved(EventTime eventTime) {
        // With no listener set, a key removal event is dropped, just like every other empty slot
        // in this class.
        if (drmKeysRemovedListener != null) {
            drmKeysRemovedListener.onDrmKeysRemoved(eventTime);
        }
    }

    public void setOnDrmKeysRemoved(onDrmKeysRemovedI listener){
        // Replacing or clearing this slot affects only key removal events, because no other
        // callback reads this field.
        this.drmKeysRemovedListener = listener;
    }

}
