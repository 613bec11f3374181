// Stand-in for the ExoPlayer 2.8-2.10 API (served ExoPlayer 2.14+ differs; see README): the video
// views in stubs/com/devbrackets play through android.media.MediaPlayer and report to the
// AnalyticsListener with these types.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;

import java.io.IOException;

/** Opens a raw resource named by a rawresource:///<id> URI. */
public final class RawResourceDataSource {

    public static final String RAW_RESOURCE_SCHEME = "rawresource";

    /** A raw resource could not be opened. */
    public static class RawResourceDataSourceException extends IOException {
        public RawResourceDataSourceException(String message) {
            super(message);
        }
    }

    private final Resources resources;
    private Uri uri;

    public RawResourceDataSource(Context context) {
        this.resources = context.getResources();
    }

    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse(RAW_RESOURCE_SCHEME + ":///" + rawResourceId);
    }

    /** Opens dataSpec's resource; returns its length in bytes. */
    public long open(DataSpec dataSpec) throws RawResourceDataSourceException {
        uri = dataSpec.uri;
        int id;
        try {
            id = Integer.parseInt(uri.getLastPathSegment());
        } catch (NumberFormatException | NullPointerException e) {
            throw new RawResourceDataSourceException("Resource identifier must be an integer.");
        }
        try (AssetFileDescriptor fd = resources.openRawResourceFd(id)) {
            if (fd == null) {
                throw new RawResourceDataSourceException("Resource is compressed: " + uri);
            }
            return fd.getLength();
        } catch (Resources.NotFoundException | IOException e) {
            throw new RawResourceDataSourceException(e.toString());
        }
    }

    public Uri getUri() {
        return uri;
    }
}
