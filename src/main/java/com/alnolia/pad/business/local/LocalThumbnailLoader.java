/*
 * Shows video thumbnails in ImageViews, taking them from the shared image loader's memory cache
 * or, on a miss, showing the default poster while a new thread builds the bitmap. When the player
 * is supported, the thread reads or creates a thumbnail file under the app's files directory with
 * Media.makeThumbnail; otherwise it asks MediaStore for a mini thumbnail. The result is cached by
 * path, and a message to a main-looper Handler updates the view found in pendingViews for that
 * path.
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
import com.cyvolio.kankan.pad.R;
import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import com.alnolia.pad.support.network.AppInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class LocalThumbnailLoader {
    Context context;
    Handler handler;
    /**
     * Maps a video path to the view that last asked for it; a second request for the same path
     * replaces the first view, so only the latest one gets the result.
     */
    HashMap<String, ImageView> pendingViews;
    private final int cacheSize = 1024 * 4096;

    public LocalThumbnailLoader(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        // Bound to the main looper so ImageView updates run on the UI thread even though the
        // bitmap is produced on a worker thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String path = (String) msg.obj;
                ImageView imageView = pendingViews.get(path);
                // arg1 is 0 when no bitmap was produced and 1 when one was cached; on success the
                // bitmap is read back from the memory cache, so if it was evicted in between, the
                // view keeps the placeholder.
                switch (msg.arg1) {
                case 0:
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.default_poster);
                    }
                    break;
                case 1:
                    Bitmap bitmap = getCachedBitmap(path);
                    if (imageView != null && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                    break;
                default:
                    break;
                }
                // The entry is dropped whatever the outcome, so the map does not keep views after
                // their load ends.
                pendingViews.remove(path);
            }
        };
        pendingViews = new HashMap<String, ImageView>();
    }
    
    public void loadThumbnail(ImageView imageView, String path) {
        Bitmap bitmap = getCachedBitmap(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.default_poster);
            pendingViews.put(path, imageView);
            new Thread() {
                @Override
                public void run() {
                    Bitmap retBitmap = null;
                    File file = null;
                    // With the player supported, a thumbnail file named from the MD5 of the path
                    // is decoded if present; if that gives nothing, Media.makeThumbnail is asked
                    // to write it at the item's pixel size and the file is decoded again.
                    if (AppInfo.isPlayerSupported()) {
                        file = getThumbnailFile(path);
                        if (file != null && file.exists()) {
                            retBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        }
                        if (retBitmap == null) {
                            int width = context.getResources().getDimensionPixelSize(R.dimen.local_video_item_width);
                            int height = context.getResources().getDimensionPixelSize(R.dimen.local_video_item_height);
                            Media.makeThumbnail(Uri.parse(path), file, width, height, -1);
                            if (file != null && file.exists()) {
                                retBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            }
                        }
                    } else {
                        Log.e("init", "getVideoThumbnail");
                        retBitmap = getVideoThumbnail(context, contentResolver, path);
                    }
                    Message message = handler.obtainMessage();
                    if (retBitmap != null) {
                        // The bitmap is cached before the message is sent because the handler
                        // reads it back from the cache, not from the message.
                        cacheBitmap(path, file, retBitmap);
                        message.arg1 = 1;
                    } else {
                        message.arg1 = 0;
                    }
                    message.obj = path;
                    message.sendToTarget();
                }
            }.start();
        }
    }

    public ContentResolver contentResolver;
    
    /**
     * Looks up the MediaStore video row whose DATA column equals the path and fetches its
     * MINI_KIND thumbnail; with several matching rows the loop leaves the id of the last one. No
     * match, a null cursor or any exception gives null.
     */
    public static synchronized Bitmap getVideoThumbnail(Context context, ContentResolver cr, String videoPath) {
        Bitmap retBitmap = null;
        String selection = null;
        Cursor cursor = null;
        try {
            if (cr == null) {
                cr = context.getContentResolver();
            }
            String[] projection = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID };
            selection = MediaStore.Video.Media.DATA + " = ?";
            String[] selectionArgs = new String[] { videoPath };
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor == null || cursor.getCount() == 0) {
                return retBitmap;
            }
            int videoId = 0;
            if (cursor.moveToFirst()) {
                int _index = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int _indexData = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                do {
                    videoId = cursor.getInt(_index);
                    String dataPath = cursor.getString(_indexData);
                } while (cursor.moveToNext());

            } else {
                videoId = 0;
            }
            cursor.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            retBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return retBitmap;
    }
    
    private synchronized void cacheBitmap(String path, File file, Bitmap bitmap) {
        ImageLoaderHolder.getImageLoader().getMemoryCache().put(path, bitmap);
    }

    final synchronized Bitmap getCachedBitmap(String path) {
        return ImageLoaderHolder.getImageLoader().getMemoryCache().get(path);
    }
    
    /**
     * Thumbnail files live in a thumbnails directory under the app's files directory, created on
     * demand, each named by the MD5 hex of the video's canonical path so different spellings of
     * one path share a file.
     */
    final File getThumbnailFile(String videoPath) {
        File videoFile = new File(videoPath);
        String canonicalPath = videoFile.getPath();
        String parent = null;
        try {
            canonicalPath = videoFile.getCanonicalPath();
            parent = context.getFilesDir() + File.separator + "thumbnails";
            File dirFile = new File(parent);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        } catch (IOException e) {
        }
        return new File(parent + File.separator + md5Hex(canonicalPath));
    }
    
    /**
     * Renders each digest byte as two lowercase hex digits: byte 10 is below 0x10, so a 0 goes
     * before a, giving 0a; byte -1 masks to 255 and gives ff.
     */
    private String md5Hex(String src){
        byte[] bytes = {};
        try {
            bytes = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e){
        } catch (UnsupportedEncodingException e){
        }
        StringBuilder dst = new StringBuilder(bytes.length*2);
        for(byte b: bytes) {
            if((b&0xFF) < 0x10){
                dst.append("0");
            }
            dst.append(Integer.toHexString(b&0xFF));
        }
        return dst.toString();
    }
}
