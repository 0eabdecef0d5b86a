/*
 * Decides whether playback or download may use the network. With no connection it shows a toast
 * and reports failure. On Wi-Fi it proceeds without asking. On mobile data it may show a
 * confirmation dialog whose buttons and Back key post the caller's continue or cancel callback.
 * The class is a lazily created singleton that holds the play and download dialogs it last built,
 * plus flags for whether each one is showing; the dialogs' dismiss listeners clear those flags.
 * Static helpers ask ConnectivityManager about overall availability, Wi-Fi and mobile connections.
 */
package com.cyvolio.player.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.alnolia.pad.support.network.DialogUtils;
import com.alnolia.pad.support.network.ToastUtil;

/**
 * 检查网络
 */

public class NetworkHelper {
    private static NetworkHelper instance;

    /**
     * The dialogs most recently built for each access type. The button listeners dismiss through
     * these fields.
     */
    private Dialog playDialog, downloadDialog;
    private boolean playDialogShowing = false;
    private boolean downloadDialogShowing = false;
    /**
     * Bound to the main looper, so every callback runs later on the UI thread and never inside
     * requestAccess itself, whichever thread calls it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) ;
    
    private NetworkHelper() {
        
    }

    public static NetworkHelper getInstance() {
        if (instance == null) {
            instance = new NetworkHelper();
        }
        return instance;
    }
    /**
     * 
     * @param context                       上下文
     * @param accessType                    网络连接类型
     * @param continueAccess                移动网络提示框中选择继续
     * @param cancelAccess                  移动网络提示框中选择中止或按返回键
     * @param continueAccessWithoutAlert    无需提示，直接继续
     * @param cancelAccessWithoutAlert      无网络时取消；下载弹出提示框前也会执行
     * @return 是否可用
     */
    public boolean requestAccess(Context context, AccessType accessType,
            Runnable continueAccess,
            Runnable cancelAccess, 
            Runnable continueAccessWithoutAlert,            
            Runnable cancelAccessWithoutAlert) {
        // A null type returns false without running any callback.
        if(null==accessType) {
            return false;
        }
        
        // No connection: show a toast, post cancelAccessWithoutAlert and return false. Apart from
        // a null type, this is the only path that returns false. Every other path returns true,
        // even when a dialog is shown and the user later aborts, so true only means the request
        // was not rejected outright.
        if (!isNetworkAvailable(context)) {
            ToastUtil.show(context, "当前无网络", Gravity.CENTER) ;
            if(null!=cancelAccessWithoutAlert) {
                handler.post(cancelAccessWithoutAlert);
            }
            return false;
        }

        if (accessType == AccessType.PLAY_ACCESS) {
            // Wi-Fi is checked first, so no dialog appears when Wi-Fi and mobile are both
            // connected or connecting.
            if (isWifiConnected(context)) {
                if (null != continueAccessWithoutAlert) {
                    handler.post(continueAccessWithoutAlert);
                }
                return true;
            }
            // The network is available but is neither Wi-Fi nor mobile, for example ethernet. This
            // returns true without posting any callback, so the caller must act on the return
            // value in this case.
            if (!isMobileConnected(context)) {
                return true;
            }
            // When isPlayAllowed is false, mobile use goes ahead without asking, as on Wi-Fi. The
            // dialog below is reached only when it returns true.
            if (!PlayerSettings.getInstance().isPlayAllowed()) {
                if (null != continueAccessWithoutAlert) {
                    handler.post(continueAccessWithoutAlert);
                }
                return true;
            }
            // The negative button aborts and the positive button continues. Both dismiss the
            // dialog before posting their callback.
            playDialog = DialogUtils.createDialog(context, "提示", "您当前正在使用移动网络，继续播放或下载将产生流量费用", "中止", 
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            playDialog.dismiss() ;
                            if(null!=cancelAccess) {
                                handler.post(cancelAccess) ;
                            }
                        }
                    },"继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           playDialog.dismiss() ;
                           if(null!=continueAccess) {
                               handler.post(continueAccess) ;
                           }
                        }
                    }) ;

            playDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    playDialogShowing = false ;
                }
            });
            playDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is handled on key-up and consumed, so it cancels once instead of once
                    // for the down event and again for the up event. Other keys return false and
                    // get default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                        if (null != cancelAccess) {
                            handler.post(cancelAccess);
                        }
                        return true;
                    }
                    return false;
                }
            }) ;
            // Touches outside the dialog are ignored. The dialog then closes only through a button
            // or Back, and each of these posts one callback.
            playDialog.setCanceledOnTouchOutside(false);
            // A non-Activity context has no window token, so the dialog is raised as a system
            // alert window instead.
            if (!(context instanceof Activity)) {
                playDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            playDialog.show() ;
            // Set after show() and cleared by the dismiss listener above.
            playDialogShowing = true ;
        }else if (accessType == AccessType.DOWNLOAD_ACCESS) {
            if (isWifiConnected(context)) {
                if (null != continueAccessWithoutAlert) {
                    handler.post(continueAccessWithoutAlert);
                }
                return true;
            }
            if (!isMobileConnected(context)) {
                return true;
            }
            if (!PlayerSettings.getInstance().isPlayAllowed()) {
                if (null != continueAccessWithoutAlert) {
                    handler.post(continueAccessWithoutAlert);
                }
                return true;
            }
            // Posted before the dialog is shown. On the download path the caller therefore gets
            // cancelAccessWithoutAlert first, then continueAccess or cancelAccess once the user
            // chooses.
            if(null!=cancelAccessWithoutAlert) {
                handler.post(cancelAccessWithoutAlert);
            }
             
            downloadDialog = DialogUtils.createDialog(context, "提示", "您当前正在使用移动网络，继续播放或下载将产生流量费用", "中止", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadDialog.dismiss() ;
                    if(null!=cancelAccess) {
                        handler.post(cancelAccess) ;
                    }
                }
            }, "继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadDialog.dismiss() ;
                    if(null!=continueAccess) {
                        handler.post(continueAccess) ;
                    }
                }
            }) ;
            downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                  downloadDialogShowing = false ;  
                }
            }) ;
            downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                        if (null != cancelAccess) {
                            handler.post(cancelAccess);
                        }
                        return true;
                    }
                    return false;
                }
            }) ;
            downloadDialog.setCanceledOnTouchOutside(false);
            if (!(context instanceof Activity)) {
                downloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            downloadDialog.show() ;
            downloadDialogShowing = true ;
        }
        return true;
    }

    /**
     * True from show() until the play dialog's dismiss listener runs.
     */
    public boolean isPlayDialogShowing() {
        return playDialogShowing ;
    }
    
    /**
     * 当前网络是否可用.
     * 
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // unavailable.
        if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
            return false;
        }
        return connectivityManager.getActiveNetworkInfo().isAvailable();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Info for the Wi-Fi type can be null on a device without Wi-Fi, and that counts as not
        // connected. A connection that is still being set up counts as connected.
        if (connectivityManager == null || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null) {
            return false;
        }
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same rules as the Wi-Fi check, applied to mobile data.
        if (connectivityManager == null || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null) {
            return false;
        }
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
    }

    /**
     * Picks the branch of requestAccess. Both branches prompt the same way and differ only in
     * whether cancelAccessWithoutAlert is posted before the dialog.
     */
    public enum AccessType {
        PLAY_ACCESS, DOWNLOAD_ACCESS,
    }
}
