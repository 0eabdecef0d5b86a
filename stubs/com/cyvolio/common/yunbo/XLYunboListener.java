/*
 * Stand-in for the cloud-play (yunbo) SDK, which no registry serves: one of its data or callback
 * types, as XLYunboUtil's small client uses them; that client asks the cloud-play service (the
 * stand-in server, host yunbo.example); see README.md.
 */
package com.cyvolio.common.yunbo;

public class XLYunboListener {

    public boolean OnAddVideo2Favorite(int result, String url, int numAddVideo, XLYB_ADDVIDEO[] videos,
            Object reqdata) {
        return false;
    }

    public boolean OnObtainVideoList(int result, String url, int numVodInfo, XLYB_VODINFO[] videos, int totalVod,
            Object reqdata) {
        return false;
    }

    public boolean OnObtainBtSubfileList(int result, String url, int numVodInfo, String btHash,
            XLYB_BTSUBFILE[] files, int totalVod, Object reqdata) {
        return false;
    }

    public boolean OnObtainVideoPlayUrl(int result, String url, int numPlayInfo, XLYB_PLAYINFO playInfo,
            Object reqdata) {
        return false;
    }
}
