/*
 * Plain stand-in for the cloud-play (yunbo) SDK and its service, which no registry serves: it
 * takes the calls and answers every request as failed, since the service cannot be reached from
 * here; see README.md.
 */
package com.cyvolio.common.yunbo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XLYunboUtil {

    /** The result code of every answer: the service could not be reached. */
    public static final int RESULT_UNREACHABLE = -1;

    private static final XLYunboUtil instance = new XLYunboUtil();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int requestId;

    public static XLYunboUtil getInstance() {
        return instance;
    }

    public boolean init(Context context, XLYB_INITDATA initData) {
        return initData != null && initData.userIsLogin;
    }

    public void uninit() {
    }

    public int addVideo2Favorite(final XLYB_ADDVIDEO[] videos, final Object reqdata, final XLYunboListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnAddVideo2Favorite(RESULT_UNREACHABLE, null, 0, videos, reqdata);
            }
        });
        return ++requestId;
    }

    public int obtainVideoList(int count, int offset, int type, int order, final Object reqdata,
            final XLYunboListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnObtainVideoList(RESULT_UNREACHABLE, null, 0, null, 0, reqdata);
            }
        });
        return ++requestId;
    }

    public int obtainBtSubfileList(final String btHash, int count, int offset, final Object reqdata,
            final XLYunboListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnObtainBtSubfileList(RESULT_UNREACHABLE, null, 0, btHash, null, 0, reqdata);
            }
        });
        return ++requestId;
    }

    public int obtainVideoPlayUrl(XLYB_REQPLAYINFO request, final Object reqdata, final XLYunboListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnObtainVideoPlayUrl(RESULT_UNREACHABLE, null, 0, null, reqdata);
            }
        });
        return ++requestId;
    }
}
