/*
 * Plain stand-in for the cloud-play (yunbo) SDK and its service, which no registry serves: it
 * takes the calls and answers every request as failed, since the service cannot be reached from
 * here; see README.md.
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
