/*
 * Turns one offline task into a playable address through a chain of asynchronous SDK calls, each
 * started from the previous callback. startFetch adds the video to the cloud-play space.
 * OnAddVideo2Favorite then pages through the video list, or through the BT sub-file list when a
 * hash was given, 30 entries at a time, until an entry with the task's gcid appears. That entry
 * becomes a play-address request. For client type 1, a second request with vod type 1 follows the
 * first, and the first reply is held for delivery. The caller hears the outcome only through
 * PlayInfoCallback, as onPlayUrl or onError.
 */
package com.alnolia.pad.business.offline;

import android.text.TextUtils;

import com.cyvolio.common.lixian.XLLixianTask;
import com.cyvolio.common.yunbo.XLYB_ADDVIDEO;
import com.cyvolio.common.yunbo.XLYB_BTSUBFILE;
import com.cyvolio.common.yunbo.XLYB_PLAYINFO;
import com.cyvolio.common.yunbo.XLYB_REQPLAYINFO;
import com.cyvolio.common.yunbo.XLYB_VODINFO;
import com.cyvolio.common.yunbo.XLYunboListener;
import com.cyvolio.common.yunbo.XLYunboUtil;

/**
 * 单个line播放地址请求
 * 
 */
public class PlayInfoLoader extends XLYunboListener {

	/**播放地址请求步骤：
	 * 1）添加到云播空间
	 * 2）分页获取视频列表
	 * 3）按 gcid 查找视频
	 * 4）请求播放地址
	 * 5）取分辨率最低的播放地址
	 */
	private XLYunboUtil yunboUtil ;

	/**
	 * The task's gcid; each page is scanned for an entry whose gcid equals it.
	 */
	private String gcid;
	/**
	 * Zero-based page number; a page starts at entry pageIndex * 30.
	 */
	private int pageIndex;
	private boolean isBtTask;
	private String btHash;
	private String taskName;
	/**
	 * The vod type 0 reply, kept for client type 1. It is delivered in place of the later vod type
	 * 1 reply whenever it is present.
	 */
	private XLYB_PLAYINFO pendingPlayInfo;
	/**
	 * The request number from DownloadManager, sent as the index of the added video.
	 */
	private int fileIndex ;

	private int clientType;
	private PlayInfoCallback callback;

	PlayInfoLoader(int requestId, int clientType) {
		yunboUtil = XLYunboUtil.getInstance() ;
		this.clientType = clientType;
		this.pageIndex = 0;
		this.isBtTask = false;
		this.fileIndex = requestId ;
	}

	/**
	 * The callback must be set before this call, since every result goes through it. The task's
	 * gcid must not be null, because the page callbacks call gcid.equals on it.
	 */
	public void startFetch(XLLixianTask task, String btHash) {

		this.btHash = btHash;
		this.gcid = task.getDetailInfo().gcid;
		// A null or empty hash leaves the loader in plain-video mode.
		if (!TextUtils.isEmpty(this.btHash)) {
			isBtTask = true;
		}

		taskName = task.getDetailInfo().taskname;
		XLYB_ADDVIDEO[] videoList = new XLYB_ADDVIDEO[1];
		XLYB_ADDVIDEO videoinfo = new XLYB_ADDVIDEO();
		videoinfo.gcid = task.getDetailInfo().gcid;
		videoinfo.name = task.getDetailInfo().taskname;
		videoinfo.url = task.getDetailInfo().url;
		videoinfo.index = fileIndex ;
		videoList[0] = videoinfo;
		// Each SDK call gets a fresh Object as its request data; the callbacks here do not check
		// it.
		yunboUtil.addVideo2Favorite(videoList, new Object(), this);
	}

	private void requestPage() {
		// BT tasks page through the sub-files of btHash, other tasks through the video list. For
		// example, pageIndex 2 asks for 30 entries from offset 60.
		if (isBtTask) {
			yunboUtil.obtainBtSubfileList(btHash, 30, 
					pageIndex * 30, new Object(), this);
		}
		else
		{
			yunboUtil.obtainVideoList(30, 
					pageIndex * 30, 255 , 1, new Object(), this);
		}
	}

	/**
	 * For a plain video, the index is 0 and the address is the source URL with ".flv" appended.
	 */
	private void requestVodPlayUrl(XLYB_VODINFO info) {
		XLYB_REQPLAYINFO reqPlayInfo = new XLYB_REQPLAYINFO();
		reqPlayInfo.cid = info.cid;
		reqPlayInfo.filesize = info.filesize;
		reqPlayInfo.gcid = info.gcid;
		reqPlayInfo.index = 0;
		reqPlayInfo.operationid = 32;
		reqPlayInfo.url = info.src_url + ".flv";
		reqPlayInfo.verify = "0";
		requestPlayUrl(reqPlayInfo, 0);
	}

	/**
	 * For a BT sub-file, the index is the sub-file's own index and the address is the BT hash.
	 */
	private void requestBtPlayUrl(XLYB_BTSUBFILE info, String btHash) {
		XLYB_REQPLAYINFO reqPlayInfo = new XLYB_REQPLAYINFO();
		reqPlayInfo.cid = info.cid;
		reqPlayInfo.filesize = info.filesize;
		reqPlayInfo.gcid = info.gcid;
		reqPlayInfo.index = info.fileindex;
		reqPlayInfo.operationid = 32;
		reqPlayInfo.url = btHash;
		reqPlayInfo.verify = "0";
		requestPlayUrl(reqPlayInfo, 0);
	}

	/**
	 * The client type selects the client id and RSA key sent with the request; any other type
	 * reports an error and sends nothing. playType is stored as vod_type, which the reply handler
	 * reads back from playInfo.reqdata.vod_type.
	 */
	private void requestPlayUrl(XLYB_REQPLAYINFO reqPlayInfo, int playType) {
		reqPlayInfo.vod_type = playType;
		switch (clientType) {
		case 1:
			reqPlayInfo.clientid = "12.0";
			reqPlayInfo.rsa_exponent = "010001";
			reqPlayInfo.rsa_module = "C39A1D87E1295831D7729C9DA0A9CC7D466C47EF3BEC84E081B6CE071AC6706F" +
					"0F808C3557DBADA9E2196CE795552D1B978C46FE3C958F4D010F8A978105EF39C899448EAD9F2C5D" +
					"06D35AAD3A3C759C894CD24F8F82B83AF1BDF29BFF518AD48102DEA92FF4E6CEB0E77851B054628E" +
					"BA3C260F96FBDC6BE2C95D893E530F05";
			break;
		case 2:
			reqPlayInfo.clientid = "13.0";
			reqPlayInfo.rsa_exponent = "010001";
			reqPlayInfo.rsa_module = "A6F99BE08F169F497A28F76E34EAFF18078A58350201F1DD130EB52D329D38A1" +
					"679E38A45A742FC7869BF6C7667A3996ED95CA80987A5BFDE4A2316FDCD152BEE3B20EBBCEA83956" +
					"1317CEA6C87ECA34C086D804D6359C4954CCAB5CCEE3C7C5D7731FD93761EC3F5B85DF933CB49D44" +
					"16DBA9F8DA46E12B240F0AB5A3F97F9F";
			break;
		default:
			if (callback != null) {
				callback.onError("获取视频地址失败");
			}
			return;
		}

		yunboUtil.obtainVideoPlayUrl(reqPlayInfo, new Object(), this);
	}

	@Override
	public boolean OnObtainVideoList(int result, String url, int numVodInfo, XLYB_VODINFO[] listObjArray, int totalVod,
			Object reqdata) {
		// A match ends the paging with a play-address request. Otherwise the next page is fetched
		// while pageIndex * 30 < totalVod. For example, with totalVod 65, offsets 0, 30 and 60 are
		// tried; after a third miss pageIndex becomes 3, and 90 >= 65, so "link does not exist" is
		// reported.
		if (result == 0) {
			if (listObjArray != null) {
				for (XLYB_VODINFO info : listObjArray) {
					if (gcid.equals(info.gcid)) {
						requestVodPlayUrl(info);
						return true;
					}
				}

				pageIndex++;
				if (pageIndex * 30 < totalVod) {
					requestPage();
					return true;
				}
			}
			// Reached when the list is null or every page has been scanned without a match.
			if (callback != null) {
				callback.onError("链接不存在");
			}
		} else {
			if (callback != null) {
				callback.onError("获取列表失败");
			}
		}
		return super.OnObtainVideoList(result, url, numVodInfo, listObjArray, totalVod, reqdata);
	}

	@Override
	public boolean OnObtainBtSubfileList(int result, String url, int numVodInfo, String bt_hash,
			XLYB_BTSUBFILE[] listObjArray, int totalVod, Object reqdata) {
		// Same paging as the video list, but the hash given in the reply is used as the address of
		// the play request.
		if (result == 0) {
			if (listObjArray != null) {
				for (XLYB_BTSUBFILE subFile : listObjArray) {
					if (gcid.equals(subFile.gcid)) {
						requestBtPlayUrl(subFile, bt_hash);
						return true;
					}
				}

				pageIndex++;
				if (pageIndex * 30 < totalVod) {
					requestPage();
					return true;
				}
			}

			if (callback != null) {
				callback.onError("链接不存在");
			}
		} else {
			if (callback != null) {
				callback.onError("获取列表失败");
			}
		}
		return super.OnObtainBtSubfileList(result, url, numVodInfo, bt_hash, listObjArray, totalVod, reqdata);
	}

	@Override
	public boolean OnObtainVideoPlayUrl(int result, String url, int numplayinfo, XLYB_PLAYINFO playInfo, Object reqdata) {
		// Success needs the call result 0, a non-null playInfo and its own result 0; the state
		// then decides between delivery and a state-specific error.
		if (result == 0 && playInfo != null && playInfo.result == 0) {
			switch (playInfo.state) {
			case 0:
				if (callback != null) {
					switch (clientType) {
					case 1:
						// For client type 1, the vod type 0 reply is stored and triggers a vod
						// type 1 request. The vod type 1 reply delivers the stored reply, or
						// itself if none was stored, with the lowest-resolution URL taken from
						// this reply. Other vod types fall back to the stored reply or an error.
						if (playInfo.reqdata.vod_type == 0) {
							pendingPlayInfo = playInfo;
							requestPlayUrl(playInfo.reqdata, 1);
						} else if (playInfo.reqdata.vod_type == 1) {
							callback.onPlayUrl(pendingPlayInfo == null ? playInfo : pendingPlayInfo, taskName, clientType, pickLowestResolutionUrl(playInfo));
						} else {
							if (!tryDeliverPending(playInfo)) {
								if (callback != null) {
									callback.onError("获取视频地址失败");
								}
							}
						}
						break;
					case 2:
						// Client type 2 is delivered straight away, with no URL picked.
						callback.onPlayUrl(playInfo, taskName, clientType, null);
						break;
					default:
						if (!tryDeliverPending(playInfo)) {
						
						}
						break;
					}
				}
				break;
			// States 1 to 4 mean the video cannot play yet. Each first tries the stored reply,
			// then reports download unfinished, downloaded but not transcoded, transcoding with
			// time left, or transcoding failed.
			case 1:
				if (!tryDeliverPending(playInfo)) {
					if (callback != null) {
						callback.onError("当前视频离线下载尚未完成");
					}
				}
				break;
			case 2:
				if (!tryDeliverPending(playInfo)) {
					if (callback != null) {
						callback.onError("当前视频已经下载，尚未转码");
					}
				}
				break;
			case 3:
				if (!tryDeliverPending(playInfo)) {
					if (callback != null) {
						long remainTime = playInfo.remain_time;
						// Values under 60 are shown as 1; anything larger is shown unchanged. For
						// example, 45 gives "1" and 300 gives "300".
						remainTime = remainTime / 60 < 1 ? 1 : remainTime;
						callback.onError("正在转码，还剩" + remainTime + "分钟");
					}
				}
				break;
			case 4:
				if (!tryDeliverPending(playInfo)) {
					if (callback != null) {
						callback.onError("服务器转码失败");
					}
				}
				break;
			// Any other state sends nothing to the callback.
			default:
				break;
			}
		}else {
			// If the vod type 1 follow-up fails but the first reply was stored, that reply is
			// still delivered, without a URL.
			if (!tryDeliverPending(playInfo)) {
				if (callback != null) {
					callback.onError("获取视频地址失败");
				}
			}
		}
		return super.OnObtainVideoPlayUrl(result, url, numplayinfo, playInfo, reqdata);
	}

	/**
	 * Delivers only when this reply answers a vod type 1 request and a first reply is being held;
	 * the URL is passed as null. A null playInfo returns false.
	 */
	private boolean tryDeliverPending(XLYB_PLAYINFO playInfo) {
		if (playInfo != null &&
				playInfo.reqdata.vod_type == 1 &&
				pendingPlayInfo != null) {
			callback.onPlayUrl(pendingPlayInfo == null ? playInfo : pendingPlayInfo, taskName, clientType, null);
			return true;
		}
		return false;
	}

	/**
	 * The smallest resolution_type wins, and the first one wins on ties because the comparison is
	 * strict. For example, types [2,0,0] pick index 1. An empty list returns null.
	 */
	private String pickLowestResolutionUrl(XLYB_PLAYINFO playInfo) {
		int lowestIndex = Integer.MAX_VALUE;
		int index = -1;
		for (int i = 0; i < playInfo.videoList.length; i++) {
			if (playInfo.videoList[i].resolution_type < lowestIndex) {
				lowestIndex = playInfo.videoList[i].resolution_type;
				index = i;
			}
		}

		return index == -1 ? null : playInfo.videoList[index].vod_url;
	}

	@Override
	public boolean OnAddVideo2Favorite(int result, String url, int numAddVideo, XLYB_ADDVIDEO[] addVideoarray,
			Object reqdata) {
		// Starts paging at page 0 whatever the add result was.
		requestPage();
		return super.OnAddVideo2Favorite(result, url, numAddVideo, addVideoarray, reqdata);
	}


	public PlayInfoLoader setCallback(PlayInfoCallback callback) {
		this.callback = callback;
		return this;
	}

	public interface PlayInfoCallback {
		public void onPlayUrl(XLYB_PLAYINFO playInfo, String taskName, int clientType, String playUrl);
		public void onError(String msg);
	}

}
