/*
 * Stand-in for the native media library's Java face (libmediaplayer_jni, not available here): it
 * hands the work on to the platform's MediaMetadataRetriever and ThumbnailUtils; see README.md.
 */
package com.alnolia.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Media {

    /** The video's length in seconds, 0 when it cannot be read. */
    public static int getDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms != null ? (int) (Long.parseLong(ms) / 1000) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing to release
            }
        }
    }

    /**
     * Writes a JPEG thumbnail of the video, scaled to the size, to the file; false when no frame
     * could be had.
     */
    public static boolean makeThumbnail(Uri uri, File out, int width, int height, long timeUs) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        if (frame == null) {
            return false;
        }
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(frame, width, height);
        try {
            FileOutputStream stream = new FileOutputStream(out);
            try {
                return thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
