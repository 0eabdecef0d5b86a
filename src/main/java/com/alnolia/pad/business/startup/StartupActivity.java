/*
 * Splash screen that hosts LoadingFragment and, on first window focus, measures the screen
 * diagonal and may show a one-off small-screen tip. Once the tip is dismissed, or at once if it is
 * not shown, it starts two requests. The first is loadTask, whose StartupDataCallback fetches
 * startup data and queues the image download for a later launch. The second has a provider that
 * only sleeps for a configured delay, and its response callback opens MainActivity.
 */
package com.alnolia.pad.business.startup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alnolia.pad.KankanPadApplication;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.framework.BaseActivity;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.support.config.Prefs;
import com.cyvolio.kankan.pad.R;

import java.io.File;
import java.math.BigDecimal;

/**
 * 启动界面, 显示启动图片
 * 
 */
public class StartupActivity extends BaseActivity {

    private HttpRequest loadTask;
    private StartupDataCallback startupLoader;
    /**
     * Makes the size check and the request start happen only on the first focus gain, since focus
     * can come and go many times.
     */
    private boolean hasChecked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!isFirstLaunch()) {
            exitApp();
        }
        super.initContent(savedInstanceState, R.layout.content_frame);
        replaceFragment(LoadingFragment.class, new Bundle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((KankanPadApplication)KankanPadApplication.appContext).initServices();
    }

    @Override
    public void initViewProperty(View parentView) {}


    @Override
    public void loadData() {
        startupLoader = new StartupDataCallback(this);
        loadTask = new HttpRequest(startupLoader);
    }
    

    @Override
    public void onBackPressed() {
        ignoreBack();
    }
    
    private void ignoreBack() {
    }

    /**
     * 退出app
     */
    private void exitApp() {
        finish();
        getApplication().onTerminate();
    }

    /**
     * sdcard根目录下存在静默标记文件且删除成功时返回false, 否则返回true
     */
    private boolean isFirstLaunch() {
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(sdcardPath + File.separator + ".kankan_silent");
        return !file.exists() || !file.delete();
    }

    /**
     * 开始主页
     */
    public synchronized void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish(); 
    }
    
    private void startLoadingFlow() {
        HttpRequest r = createBinder(new HttpRequest.RequestListener() {
            @Override
            public void onStart(HttpRequest req) {
            }

            @Override
            public void onResponse(int statusCode, String bodyStr, HttpRequest req) {
                startMainActivity();
            }
            
        });
        r.setProvider(new HttpRequest.ResultProvider() {

            @Override
            public Object provide() {
                // The preference is in seconds with a default of 3, so the default wait is 3 *
                // 1000 = 3000 ms before the response callback opens MainActivity.
                long loadingBitmapDelay = Prefs.getInt("loading_bitmap_delay", 3) * 1000;
                try {
                    Thread.sleep(loadingBitmapDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
        r.executeAsync();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasChecked && hasFocus) {
            hasChecked = true;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            
            double diagonalPixels = Math.sqrt(Math.pow(metrics.widthPixels, 2) + Math.pow(metrics.heightPixels, 2));
            // Gives the diagonal in inches, because 160 * density is the screen's dpi. For
            // example, 800x480 at density 1.5 gives sqrt(640000 + 230400) ≈ 933 px / 240 ≈ 3.9,
            // which is under 6. 1280x800 at density 1.0 gives ≈ 1509 / 160 ≈ 9.4.
            double screenSize = diagonalPixels / (160 * metrics.density);
            BigDecimal screenSizeBigDecimal = new BigDecimal(screenSize); 
            BigDecimal minScreenSize = new BigDecimal(6);
            // The tip shows only below 6 inches and only until the user has confirmed it once.
            final Boolean screenSizeTipShown = Prefs.getBoolean("device_screensizetips", false);
            //不足6英寸
            if (screenSizeBigDecimal.compareTo(minScreenSize) < 0 && !screenSizeTipShown) {
                View contentView = View.inflate(this, R.layout.device_srceensize_popup, null);
                
                int minWidth = (int)getResources().getDimension(R.dimen.screensize_tips_width);
                int minHeigth = (int)getResources().getDimension(R.dimen.screensize_tips_height);
                final PopupWindow popup = new PopupWindow(contentView, minWidth, minHeigth);
                Drawable bgDrawable = getResources().getDrawable(android.R.color.transparent);
                popup.setBackgroundDrawable(bgDrawable);
                // Being focusable with a background set lets back or an outside touch dismiss the
                // popup too, which also runs the dismiss listener below.
                popup.setFocusable(true);
                popup.update();
                Button confirm = (Button) contentView.findViewById(R.id.tips_confirm);
                confirm.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // Only the confirm button saves the flag, so a popup dismissed any other
                        // way shows again on the next launch.
                        Prefs.putBoolean2("device_screensizetips", true);
                        popup.dismiss();                        
                    }
                    
                });
                // The anchor is the fragment's image view, looked up through the activity's view
                // tree.
                popup.showAtLocation((View) findViewById(R.id.iv_start_up), Gravity.CENTER, 0, 0);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener(){
                    @Override
                    public void onDismiss() {
                        // Requests start only after dismissal, so the splash waits as long as the
                        // tip stays open. loadTask must already have been built by loadData.
                        loadTask.executeAsync();
                        startLoadingFlow();
                    }
                });
            } else {
                loadTask.executeAsync();
                startLoadingFlow();
            }
        }
    }
    
}
