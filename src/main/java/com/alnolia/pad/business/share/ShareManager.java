/*
 * Shares one movie to WeChat. share stores the activity, movie and text, then shows a dialog whose
 * buttons call shareToWeixin for a chat or the timeline. That method builds a ShareVideoInfoPo,
 * loads the poster off the main thread, and sends the message, with a thumbnail when the poster
 * loaded. Every later tap reads the fields from the last share call, and one dialog is kept in
 * shareDialog until it is dismissed.
 */
package com.alnolia.pad.business.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolia.logging.Logger;
import com.cyvolio.kankan.pad.R;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.network.HttpUtil;
import com.alnolia.pad.support.network.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;

/**
 * 分享代理
 */
public class ShareManager
{
    /**
     * Shows a share dialog for one movie and sends it to WeChat chats or the timeline.
     */
    private static Logger logger = Logger.getLogger(ShareManager.class);

    private static ShareManager instance;

    /**
     * Set by each share call and read by the click handler; it is held until the next share call
     * replaces it.
     */
    private Activity activity;
    
    /**
     * The movie of the last share call; buildVideoInfo reads its id, title, poster and productId.
     */
    private MoviePo movie;
    
    private String shareText;

    /**
     * Null when no dialog is open; cleared by dismissDialog and by the dialog's own dismiss
     * listener.
     */
    private Dialog shareDialog;
    
    /**
     * Lazy singleton with no locking; meant to be used from the main thread only.
     */
    public static ShareManager getInstance()
    {
        if (instance == null)
        {
            // Created on first use and then kept in the static field, together with whatever
            // activity it last held.
            instance = new ShareManager();
        }
        
        return instance;
    }
    
    /**
     * Each call replaces the activity, movie and text used by later button taps.
     */
    public void share(Activity activity, MoviePo movie, String shareText)
    {
        this.activity = activity;
        this.movie = movie;
        this.shareText = shareText;

        // Even when no dialog is shown, the fields above have already been replaced.
        if (this.activity != null && !this.activity.isFinishing())
        {
            showDialog();
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Ids other than these three fall to default and do nothing.
            int id = v.getId();
            switch (id)
            {
                case R.id.share_image_btn_close:
                    dismissDialog();
                    break;
                case R.id.share_image_btn_weixin:
                    shareToWeixin(false);
                    break;
                case R.id.share_image_btn_weixin_circle:
                    shareToWeixin(true);
                    break;
                default:
                    break;
            }
        }
    };

    private ShareVideoInfoPo buildVideoInfo(MoviePo movie, ShareConfig.SharePlatform platform)
    {
        // Stays null for a null movie, so shareToWeixin then sends nothing.
        ShareVideoInfoPo videoInfo = null;
        if (movie != null)
        {
            videoInfo = new ShareVideoInfoPo();
            videoInfo.id = movie.id;
            videoInfo.title = movie.title;
            videoInfo.image = movie.getPosterUrl();

            // An empty or null share text leaves only the credit line.
            if (!TextUtils.isEmpty(shareText))
            {
                // The shared text comes first, then the fixed credit line.
                videoInfo.description = shareText + ",分享自示例视频Android Pad版";
            }
            else
            {
                videoInfo.description = "分享自示例视频Android Pad版";
            }

            // Three URL forms: pay titles use the movie id page; WeChat and others use a folder of
            // id/1000, e.g. id 123456 gives folder 123.
            if (movie.productId > 0)
            {
                // This is checked before the platform, so a title with a productId above 0 gets
                // this link on WeChat too.
                videoInfo.url = String.format("http://m.vip.video-site.example/play.html?movieid=%s&fref=android",
                        movie.id);
            }
            else if (ShareConfig.SharePlatform.Weixin == platform || ShareConfig.SharePlatform.WeixinTimeline == platform)
            {
                // Integer division puts every id below 1000 in folder 0.
                videoInfo.url = "http://m.video-site.example/v/" + (movie.id / 1000) + "/" + movie.id
                        + ".shtml?referer=app_android";
            }
            else
            {
                videoInfo.url = "http://vod.video-site.example/v/" + (movie.id / 1000) + "/" + movie.id
                        + ".shtml";
            }
        }

        return videoInfo;
    }

    private Dialog createShareDialog()
    {
        // All four buttons share clickListener, which tells them apart by view id.
        View view = LayoutInflater.from(activity).inflate(R.layout.share_image_dialog, null);
        ((ImageView) view.findViewById(R.id.share_image_btn_tecent)).setOnClickListener(clickListener);
        ((ImageView) view.findViewById(R.id.share_image_btn_weixin)).setOnClickListener(clickListener);
        ((ImageView) view.findViewById(R.id.share_image_btn_weixin_circle)).setOnClickListener(clickListener);
        ((TextView) view.findViewById(R.id.share_image_btn_close)).setOnClickListener(clickListener);

        Dialog dialog = new Dialog(activity, R.style.share_dialog);
        dialog.setContentView(view);
        // Touches outside the dialog do not close it; the close button or Back must.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface d)
            {
                // Clears the field only while it still points at this dialog, so a late dismiss of
                // an old dialog cannot drop a newer one.
                if (shareDialog == d)
                {
                    shareDialog = null;
                }
            }
        });

        return dialog;
    }

    /**
     * The dialog is made once and reused until it is dismissed, so it stays tied to the
     * first activity until then.
     */
    private void showDialog()
    {
        if (shareDialog == null)
        {
            shareDialog = createShareDialog();
        }

        if (shareDialog != null)
        {
            shareDialog.show();
        }
    }
    
    /**
     * Cancelling also triggers the dialog's dismiss listener; whether that runs before or after
     * the field is cleared here, the field ends up null.
     */
    final void dismissDialog()
    {
        if (shareDialog != null && shareDialog.isShowing())
        {
            shareDialog.cancel();
            // Cleared so the next share builds a dialog for the then-current activity.
            shareDialog = null;
        }
    }

    private void shareToWeixin(final boolean timeline)
    {
        // Without a movie or activity from a share call, a tap does nothing.
        if (movie != null && activity != null)
        {
            // A fresh API handle is made on each tap, bound to the activity of the last share
            // call.
            final IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID", true);
            // Sharing goes on only when both SDK checks pass; otherwise a toast says WeChat is
            // missing.
            boolean available = api.isWXAppInstalled() && api.isWXAppSupportAPI();
            if (available)
            {
                ShareConfig.SharePlatform platform = timeline ? ShareConfig.SharePlatform.WeixinTimeline : ShareConfig.SharePlatform.Weixin;
                // videoInfo, api and timeline are final and captured by the task, so a new share
                // call while the poster loads does not change this message.
                final ShareVideoInfoPo videoInfo = buildVideoInfo(movie, platform);
                if (videoInfo != null)
                {
                    // The app id is registered before onPostExecute makes the send.
                    api.registerApp("YOUR_WEIXIN_APP_ID");
                    new AsyncTask<Void, Void, Bitmap>()
                      {
                          @Override
                          protected Bitmap doInBackground(Void... params)
                          {
                              Bitmap bitmap = null;
                              try
                              {
                                  // The poster is fetched off the main thread; on failure the
                                  // bitmap stays null and the message goes out with no thumbnail.
                                  InputStream inputStream = HttpUtil.openStream(videoInfo.image);
                                  // decodeStream returns null for data it cannot decode, which
                                  // also leads to a message with no thumbnail.
                                  bitmap = BitmapFactory.decodeStream(inputStream);

                              }
                              catch (ClientProtocolException e)
                              {
                                  e.printStackTrace();
                              }
                              catch (IOException e)
                              {
                                  e.printStackTrace();
                              }

                              return bitmap;
                          }

                          @Override
                          protected void onPostExecute(Bitmap bitmap)
                          {
                              // Runs on the main thread once the poster attempt ends, whether or
                              // not a bitmap came back.
                              super.onPostExecute(bitmap);
                              // The video object carries only the play link; the title and
                              // description go on the message.
                              WXVideoObject video = new WXVideoObject();
                              video.videoUrl = videoInfo.url; // 播放地址
                              WXMediaMessage msg = new WXMediaMessage(video);
                              msg.title = videoInfo.title;
                              msg.description = videoInfo.description;
                              // A poster is squeezed to exactly 90 by 90 pixels, ignoring its
                              // aspect ratio, and its bytes become the thumbnail.
                              if (bitmap != null)
                              {
                                  // scale the bitmap to a thumbnail
                                  Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
                                  
                                  msg.thumbData = Util.bmpToByteArray(thumbnail, true);
                              }

                              SendMessageToWX.Req req = new SendMessageToWX.Req();
                              // The transaction tag is "video" plus the current milliseconds.
                              req.transaction = appendTimestamp("video");
                              req.message = msg;
                              // 1 shares to the timeline, 0 to a chat
                              req.scene = timeline ? 1 : 0;
                              api.sendReq(req);
                          }
                          
                      }.execute();
                }
            }
            else
            {
                ToastUtil.show(activity, "没有安装微信");
            }
        }
    }
    
    /**
     * Used only for the transaction tag of the WeChat request.
     */
    private String appendTimestamp(String prefix)
    {
        // A null prefix gives just the milliseconds.
        return prefix == null ? String.valueOf(System.currentTimeMillis())
                : prefix + System.currentTimeMillis();
    }
}
