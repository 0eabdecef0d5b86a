/*
 * Checks for a newer app version, decides from the reply and the silent flag whether to prompt the
 * user, then downloads the package and hands it to the system installer. An UpdateInfoLoader run
 * through HttpRequest and an ApkDownloadTask both get the same Handler, and onHandlerMessage
 * branches on message codes: 1 carries update info, 3 the total size, 123 progress, 2 a finished
 * download and 4 a failure. The static listener list is shared by every instance and is told
 * whenever an update dialog is shown. Callers construct the manager, then call checkUpdate, and
 * may call cancelUpdate to stop the work.
 */
package com.alnolia.pad.business.update;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alnolia.logging.Logger;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.support.network.AppInfo;
import com.alnolia.pad.support.network.DialogUtils;
import com.alnolia.pad.support.network.ToastUtil;
import com.alnolia.pad.support.widget.CustomDialog;
import com.cyvolio.kankan.pad.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class UpdateManager {
    private static final Logger LOG = Logger.getLogger(UpdateManager.class);
    /**
     * Static, so registrations outlive any single manager and stay until removeListener is called.
     */
    private static LinkedList<UpdateListener> listeners = new LinkedList<UpdateListener>();

    public static void addListener(UpdateListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // update dialog.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(UpdateListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    private Context context;
    /**
     * When true, no checking dialog is shown and neither the up-to-date toast nor the failure
     * toast appears; only types 2 and 3 then produce a dialog.
     */
    private boolean isSilent;
    private ProgressDialog progressDialog;
    private UpdateInfoPo updateInfo;
    private HttpRequest dataLoader;
    private ApkDownloadTask apkDownloadTask;
    private Handler handler;
    private UpdateInfoLoader updateLoader;
    private Dialog checkingDialog;
    /**
     * Only type 3 sets this, and nothing in this class clears it, so it stays true for the life of
     * the instance and turns every decline or cancel into an app exit.
     */
    private boolean forceUpdate;
    /**
     * Set from message code 3 and used to cap progress values.
     */
    private int totalKb;

    public UpdateManager(Context context) {
        this.context = context;
        // A new manager starts silent until checkUpdate or setSilent says otherwise.
        isSilent = true;
        handler = new UpdateHandler(this);
    }

    private static class UpdateHandler extends Handler {// 处理更新消息
        private WeakReference<UpdateManager> managerRef; // 防止内存泄露

        public UpdateHandler(UpdateManager manager) {
            managerRef = new WeakReference<UpdateManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the manager has been collected, messages still queued are dropped here instead
            // of reaching a dead instance.
            UpdateManager manager = managerRef.get();
            if (manager != null) {
                manager.onHandlerMessage(msg);
            }
        }
    }

    /**
     * Traced by type: 0 shows the up-to-date toast only when not silent; 1 shows the dialog only
     * when not silent; 2 always shows it; 3 always shows it and turns on forced mode; any other
     * type does nothing.
     */
    private void handleUpdateInfo(Object obj) {
        boolean shouldNotify = false;
        boolean hasNewVersion = true;
        if (obj != null) {
            // The cast expects an UpdateInfoPo; any other object would throw ClassCastException.
            updateInfo = (UpdateInfoPo) obj;
            LOG.debug("update value: " + updateInfo.type);
            switch (updateInfo.type) {
                case 0:// 无需升级
                    hasNewVersion = false;
                    shouldNotify = !isSilent;
                    break;
                case 1:// 普通升级
                    if (!isSilent) {
                        shouldNotify = true;
                    }
                    break;
                case 2:
                    shouldNotify = true;
                    break;
                case 3:// 强制升级
                    forceUpdate = true;
                    shouldNotify = true;
                    break;
                default:
                    hasNewVersion = false;
                    break;
            }
            if (shouldNotify) {
                if (hasNewVersion) {
                    dismissCheckingDialog();
                    showUpdateDialog();
                } else {
                    dismissCheckingDialog();
                    showLatestVersion();
                }
            }
        } else {
            // A null result is treated as a failed check.
            dismissCheckingDialog();
            if (!isSilent) {
                // 获取更新失败
                ToastUtil.show(context, context.getString(R.string.apk_update_failure), Toast.LENGTH_LONG);
            }
        }
    }

    private void dismissCheckingDialog() {
        if (checkingDialog != null && checkingDialog.isShowing()) {
            checkingDialog.dismiss();
            // Clearing the field makes the next startCheck build a fresh dialog.
            checkingDialog = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void onHandlerMessage(Message msg) {// 处理更新消息
        // Every code except 1 closes the checking dialog first; for code 1, handleUpdateInfo
        // closes it only when it is about to show something.
        if (1 != msg.what) {
            dismissCheckingDialog();
        }
        if (1 == msg.what) { // 适时提醒、强制更新
            handleUpdateInfo(msg.obj);
        } else if (123 == msg.what) {
            LOG.debug("loaded progress:" + msg.arg1);// 取得当前已下载的大小
            int value = msg.arg1;
            // arg1 is compared with totalKb, so it is read in KB; with totalKb 2441, an arg1 of
            // 2500 is shown as 2441. If 123 arrives before code 3, totalKb is still 0 and every
            // value clamps to 0.
            if (value > totalKb) { // 大于文件大小则取文件大小
                value = totalKb;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Renders current and max, for example "1200/2441KB"; setProgressNumberFormat
                // exists only from API 11 on.
                progressDialog.setProgressNumberFormat("%1d/%2dKB");
            }
            progressDialog.setProgress(value);
        } else if (3 == msg.what) {// 取得文件总大小
            LOG.debug("total len:" + msg.arg1 / 1024);
            // Integer division truncates: 2,500,000 bytes gives 2441 KB, and a file under 1024
            // bytes gives 0.
            totalKb = (msg.arg1 / 1024);
            progressDialog.setMax(totalKb);
        } else if (2 == msg.what) { // 安装
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            installApk(context);
        } else if (4 == msg.what) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtil.show(context, context.getString(R.string.widget_updatefailed), Toast.LENGTH_LONG);
        }
    }

    public void setSilent(boolean isSilent) {
        this.isSilent = isSilent;
    }

    public void checkUpdate(boolean isSilent) {
        // The flag is stored before startCheck reads it to decide whether to show the checking
        // dialog.
        setSilent(isSilent);
        startCheck();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startCheck() {
        if (!isSilent) {
            // An existing checking dialog is reused rather than stacked.
            if (checkingDialog == null) {
                checkingDialog = createCheckingDialog();
            }
            checkingDialog.show();
        }
        // Each call makes a new loader and request and overwrites the old references, so
        // cancelUpdate reaches only the latest request.
        updateLoader = new UpdateInfoLoader(context, handler);
        dataLoader = new HttpRequest(updateLoader);
        dataLoader.executeAsync();
    }

    public void cancelUpdate() {
        if (dataLoader != null) {
            dataLoader.cancel();
            dataLoader = null;
        }
        if (apkDownloadTask != null) {
            apkDownloadTask.cancel(true);
            apkDownloadTask = null;
        }
        if (handler != null) {
            // Passing null removes every queued message and callback, so nothing already posted
            // reaches onHandlerMessage.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void installApk(Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            // The package lies in the app's own files, where no other app can replace it; the
            // installer is granted to read it.
            File f = new File(context.getFilesDir(), "update.apk");
            // Same file the download task is given in confirmClickListener.
            if (f.exists()) {
                // The authority, package name plus ".update", must match a FileProvider declared
                // by the app; a path outside that provider's configured roots makes getUriForFile
                // throw, which the catch below logs.
                i.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".update", f),
                        "application/vnd.android.package-archive");
                // The installer reads through a content URI, so it needs this grant to open the
                // file.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(i);
                // The app closes right after launching the installer.
                exitApp();
            } else {
                ToastUtil.show(this.context, this.context.getString(R.string.widget_updatefailed), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back is consumed, so dialogs using this listener can't be dismissed with it; other
            // keys pass through.
            return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
        }
    };

    private void showUpdateDialog() {
        if (updateInfo != null) {
            // Changes and version are saved before listeners run, so listeners can read them from
            // UpdatePrefs.
            UpdatePrefs.setChanges(updateInfo.changes);
            UpdatePrefs.setLatestVersion(updateInfo.latestVersion);
            if (listeners != null && listeners.size() > 0) {
                for (UpdateListener listen : listeners) {
                    if (listen != null)
                        listen.onUpdateAvailable();
                }
            }
            // Example: version "2.1" with changes ["A","B"] gives "发现新版本：2.1\n1.A\n2.B".
            String tipInfo = "发现新版本：" + updateInfo.latestVersion;
            String[] changes = updateInfo.changes;
            if (changes != null && changes.length > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append(tipInfo);
                for (int i = 0; i < changes.length; i++) {
                    sb.append("\n").append(i + 1).append(".").append(changes[i]);
                }
                tipInfo = sb.toString();
            }
            // In forced mode the left button reads as quit instead of "later".
            CustomDialog dialog = DialogUtils.createDialog(context, context.getString(R.string.update_tip), tipInfo,
                    context.getString(forceUpdate ? R.string.exit_menu_quit : R.string.after_update), cancelClickListener,
                    context.getString(R.string.now_update), confirmClickListener);
            dialog.setTitleGravity(Gravity.CENTER);
            // 3 equals Gravity.LEFT, so the change list is left-aligned.
            dialog.setMessageGravity(3);
            dialog.setOnKeyListener(keyListener);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.okButton.setBackgroundResource(R.drawable.update_btn_bg);
            dialog.okButton.setTextColor(context.getResources().getColor(R.color.white));
            dialog.okButton.setTypeface(null, Typeface.BOLD);
        }
    }

    private void showLatestVersion() {
        String version = AppInfo.getVersionName(context);
        // With an empty version name the toast carries no suffix.
        if (!TextUtils.isEmpty(version))
            version = "(示例播放器PAD" + version + ")";
        else
            version = "";
        ToastUtil.show(context, "您已经安装了最新版本" + version);
    }

    /**
     * 创建正在检查的对话框，如果不是静默则显示该对话框
     */
    private Dialog createCheckingDialog() {
        // The loading dialog gets the Back-blocking listener, so it stays until
        // dismissCheckingDialog closes it.
        Dialog dialog = DialogUtils.createLoadingDialog(context, context.getString(R.string.getting_update_info), null);
        dialog.setOnKeyListener(keyListener);
        return dialog;
    }

    /**
     * 下载对话框
     */
    private ProgressDialog createProgressDialog(int title) {
        ProgressDialog dialog = new ProgressDialog(context, R.style.HoloLightDialogWindowBackgroundTranslucent);
        dialog.setTitle(title);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 100 is a placeholder; message code 3 replaces it with the size in KB.
        dialog.setMax(100);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, forceUpdate ? "退出" : "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing happens unless a download task exists; in forced mode, aborting also
                // exits the app.
                if (apkDownloadTask != null) {
                    apkDownloadTask.abort();
                    apkDownloadTask = null;
                    if (forceUpdate)
                        exitApp();
                }
            }
        });
        return dialog;
    }

    final DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Declining a forced update exits the app instead of letting the user continue.
            dialog.dismiss();
            if (forceUpdate)
                exitApp();
        }
    };

    final DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            LOG.debug("state:" + Environment.getExternalStorageState());
            // If external storage isn't mounted, no download starts.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Toast.makeText(context, R.string.no_sdcard_tips, Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = createProgressDialog(R.string.action_download);
                progressDialog.show();
                if (updateInfo != null) { // 开启下载线程
                    String apkUrl = updateInfo.latestUrl;
                    if (!TextUtils.isEmpty(apkUrl)) {
                        // Writes to the same file installApk later opens.
                        apkDownloadTask = new ApkDownloadTask(handler, new File(context.getFilesDir(), "update.apk"));
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            apkDownloadTask.execute(apkUrl);
                        } else {
                            // From API 11 on, plain execute runs tasks one after another, so the
                            // thread pool lets the download start without waiting for other
                            // AsyncTasks.
                            apkDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apkUrl);
                        }
                    }
                }
            }
        }
    };

    /**
     * The context must be an Activity or the casts throw ClassCastException; onTerminate is called
     * directly after finishing it.
     */
    private void exitApp() {
        ((Activity) context).finish();
        ((Activity) context).getApplication().onTerminate();
    }
}
