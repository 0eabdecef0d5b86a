/*
 * Loads video thumbnails into ImageViews without blocking the UI thread. showThumbnail serves a
 * bitmap from the shared image-loader memory cache, keyed by video path. On a miss it shows the
 * default poster, records the view in pendingViews and starts a ThumbnailTask thread. The task
 * reads or generates a thumbnail file under the app's files/thumbnails directory, or asks
 * MediaStore when the player is not supported. A hit is cached and reported to the main-looper
 * handler, which sets the image or the default poster and clears the pending entry. pendingViews
 * holds one view per path, so a second request for the same path replaces the first view.
 */
package com.alnolia.pad.business.local;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.alnolia.media.Media;
import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import com.alnolia.pad.support.network.AppInfo;
import com.cyvolio.kankan.pad.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class ThumbnailLoader {
    private Context context;

    private Handler handler;
    /**
     * Maps a video path to the view awaiting its thumbnail; written in showThumbnail, read and
     * cleared in the handler.
     */
    private HashMap<String, ImageView> pendingViews;
    private final int maxCacheSize = 4 * 1024 * 1024;

    public ContentResolver resolver;

    public ThumbnailLoader(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
        // Runs on the main thread. arg1 1 reads the bitmap back from the memory cache the task
        // just filled, and arg1 0 falls back to the default poster. Either way the path's pending
        // entry is removed.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String path = (String) msg.obj;
                ImageView view = pendingViews.get(path);
                switch (msg.arg1) {
                case 0: // error
                    if (view != null) {
                        view.setImageResource(R.drawable.default_poster);
                    }
                    break;
                case 1: // success
                    Bitmap bitmap = getCachedBitmap(path);
                    if (view != null && bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                    break;
                }
                pendingViews.remove(path);
            }
        };

        // Assigned after the handler; no message can arrive before showThumbnail starts a task.
        pendingViews = new HashMap<String, ImageView>();
    }

    /**
     * The default poster shows until the task finishes. Each miss starts its own task, even for a
     * path already pending.
     */
    public void showThumbnail(ImageView thumbnailView, String path) {
        Bitmap bitmap = getCachedBitmap(path);
        if (bitmap != null) {
            thumbnailView.setImageBitmap(bitmap);
        } else {
            thumbnailView.setImageResource(R.drawable.default_poster);
            pendingViews.put(path, thumbnailView);
            new ThumbnailTask(path).start();
        }
    }

    /**
     * Static and synchronized, so MediaStore lookups are serialized across all loaders. A null
     * resolver is replaced by the context's. Returns null when no MediaStore row matches the path,
     * or on any exception.
     */
    public static synchronized Bitmap getVideoThumbnail(Context context,
            ContentResolver cr, String path) {
        Cursor cursor = null;
        try {
            if (cr == null) {
                cr = context.getContentResolver();
            }
            String[] proj = { MediaStore.Video.Media.DATA,
                    MediaStore.Images.ImageColumns._ID };

            String whereClause = MediaStore.Video.Media.DATA + " = ?";

            cursor = cr.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
                    whereClause, new String[] { path }, null);
            if (cursor == null || cursor.getCount() == 0) {

                return null;
            }

            int videoId = 0;

            // Walks every matching row, so when several rows share one path, the id of the last is
            // used.
            if (cursor.moveToFirst()) {
                int idColumnIndex = cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int data = cursor
                        .getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                do {
                    videoId = cursor.getInt(idColumnIndex);
                    cursor.getString(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = false;
            // RGB_565 stores two bytes per pixel instead of four, halving thumbnail memory.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId,
                    MediaStore.Video.Thumbnails.MINI_KIND, opts);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /*
     * 加到内存缓存中
     */
    private synchronized void cacheBitmap(String path, File file, Bitmap bitmap) {
        ImageLoaderHolder.getImageLoader().getMemoryCache().put(path, bitmap);
    }

    // 从已有内存缓存中取
    private synchronized Bitmap getCachedBitmap(String path) {
        return ImageLoaderHolder.getImageLoader().getMemoryCache().get(path);
    }

    /**
     * The file name is the MD5 hex of the canonical path, so different spellings of one file share
     * a thumbnail; the directory is created on first use.
     */
    private File getThumbnailFile(String videoPath) {
        File videoFile = new File(videoPath);
        String path = videoFile.getPath();
        String dir = null;
        try {
            path = videoFile.getCanonicalPath();
            dir = context.getFilesDir() + File.separator + "thumbnails";
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        } catch (IOException e) {
        }

        File file = new File(dir + File.separator + md5Hex(path));
        return file;
    }

    private String md5Hex(String val) {
        MessageDigest digest;
        byte[] bytes;
        try {
            digest = MessageDigest.getInstance("MD5");
            bytes = digest.digest(val.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            bytes = new byte[0];
        } catch (UnsupportedEncodingException e) {
            bytes = new byte[0];
        }
        // Each byte is masked to 0..255 and padded to two hex digits: 0x0A becomes 0a and -1
        // becomes ff, so a 16-byte digest gives 32 characters.
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    class ThumbnailTask extends Thread {
        private String sourcePath;

        public ThumbnailTask(String path) {
            sourcePath = path;
        }

        @Override
        public void run() {
            // With player support, a stored thumbnail file is decoded; if there is none,
            // Media.makeThumbnail generates one at the grid item's pixel size and it is decoded.
            // Otherwise MediaStore is queried, and file stays null.
            Bitmap bitmap = null;
            File file = null;
            if (AppInfo.isPlayerSupported()) {
                file = getThumbnailFile(sourcePath);
                if (null != file && file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
                if (bitmap == null) {
                    int width = context.getResources().getDimensionPixelSize(
                            R.dimen.local_video_item_width);
                    int height = context.getResources().getDimensionPixelSize(
                            R.dimen.local_video_item_height);
                    Media.makeThumbnail(Uri.parse(sourcePath), file, width,
                            height, -1);
                    bitmap = null != file && file.exists() ? BitmapFactory
                            .decodeFile(file.getAbsolutePath()) : bitmap;
                }
            } else {
                Log.e("init", "getVideoThumbnail");
                bitmap = getVideoThumbnail(context, resolver, sourcePath);
            }
            Message msg = handler.obtainMessage();
            // The bitmap is cached before the message is sent, so the handler's cache lookup for
            // arg1 1 finds it.
            if (bitmap != null) {
                cacheBitmap(sourcePath, file, bitmap);
                msg.arg1 = 1;
            } else {
                msg.arg1 = 0;
            }
            msg.obj = sourcePath;
            msg.sendToTarget();
        }
    }
}
