// Stand-in for the ExoPlayer 2.8-2.10 API (served ExoPlayer 2.14+ differs; see README): the video
// views in stubs/com/devbrackets play through android.media.MediaPlayer and report to the
// AnalyticsListener with these types.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
