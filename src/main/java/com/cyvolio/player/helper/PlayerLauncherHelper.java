/*
 * Packs video descriptions into nested Bundles and either hands them to the PlayerLauncher
 * singleton or turns them into a player video list. Each entry point builds the same shape:
 * top-level title plus episode and part indexes, a list of episode Bundles, each with a list of
 * part Bundles, each part with either a URL list or a single source URL. The layout is read back
 * by PlayerEpisodeFactory, so the EpisodeParam keys set here must stay in step with what it reads.
 * The Kankan path also stores the recommendation list in the RecommendProvider singleton before
 * launching.
 */
package com.cyvolio.player.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alnolia.mediaserver.MediaServerProxy;
import com.alnolia.mediaserver.download.TaskInfo;
import com.alnolia.pad.KankanPadApplication;
import com.alnolia.pad.business.download.manager.ProfileUtil;
import com.alnolia.pad.business.record.RecordManager;
import com.alnolia.pad.business.record.po.PlayRecordPo;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo.PartPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.cyvolio.common.yunbo.XLYB_PLAYINFO;
import com.cyvolio.player.PlayerExportActivity.ExportParams;
import com.cyvolio.player.PlayerLauncher;
import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.constant.VideoStream;
import com.cyvolio.player.data.EpisodeList;
import com.cyvolio.player.data.IPlayerVideoList;
import com.cyvolio.player.data.PlayerEpisodeFactory;
import com.cyvolio.player.data.PlayerVideoListImpl;
import com.cyvolio.player.widget.rightmenu.data.PlayerMoviePo;
import com.cyvolio.player.widget.rightmenu.helper.RecommendProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 发起播放器的工具类
 */
public class PlayerLauncherHelper {
	
	/**
	 * Plays a finished download as one episode with one part, starting at episode 0 and part 0,
	 * and returns whatever PlayerLauncher.launch returns. The single URL is the task's virtual
	 * path from the MediaServerProxy singleton, and the task id travels in the extras Bundle under
	 * TASK_ID.
	 */
	public static boolean playDownloadTask(TaskInfo taskInfo, String name, int quality) { 
		// There is no Context parameter, so the launch always uses the application context.
		Context context = KankanPadApplication.appContext;
		Bundle bundleAll = new Bundle();
		bundleAll.putString(PlayerEpisodeFactory.EpisodeParam.TITLE, name);
		bundleAll.putInt(PlayerEpisodeFactory.EpisodeParam.EPISODE_INDEX, 0);
		
		bundleAll.putInt(PlayerEpisodeFactory.EpisodeParam.PART_INDEX, 0);
		ArrayList<Bundle> bundleListEpisode = new ArrayList<Bundle>();
		Bundle bundleEpisode = new Bundle();
		{
			ArrayList<Bundle> bundleListPart = new ArrayList<Bundle>();
			Bundle bundlePart = new Bundle();
			bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.PART_NAME, taskInfo.fileName);
			bundlePart.putLong(PlayerEpisodeFactory.EpisodeParam.DURATION, 0);
			bundlePart.putLong(PlayerEpisodeFactory.EpisodeParam.FILE_SIZE, 0);
			// Empty strings are used for GCID and CID here, while the export and local-file paths
			// put null under the same keys.
			bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.GCID, "");
			bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.CID, "");
			// The value 1 is also used by the export and local-file paths; the Kankan and offline
			// paths use 2.
			bundlePart.putInt(PlayerEpisodeFactory.EpisodeParam.EPISODE_TYPE, 1);
			ArrayList<Bundle> bundleListUrl = new ArrayList<Bundle>();
			{
				Bundle bundleUrl = new Bundle();
				bundleUrl.putString(PlayerEpisodeFactory.EpisodeParam.URL,
						MediaServerProxy.instance().getVirtualPath(taskInfo));
				// The caller's quality goes through ProfileUtil.toProfileIndex before it is
				// stored, as in the per-profile entries of launchKankanEpisodes.
				bundleUrl.putInt(PlayerEpisodeFactory.EpisodeParam.PROFILE,
						ProfileUtil.toProfileIndex(quality));
				bundleListUrl.add(bundleUrl);
			}
			bundlePart.putParcelableArrayList(
					PlayerEpisodeFactory.EpisodeParam.URL_LIST, bundleListUrl);
			bundleListPart.add(bundlePart);
			bundleEpisode.putParcelableArrayList(
					PlayerEpisodeFactory.EpisodeParam.PART_LIST, bundleListPart);
		}
		bundleListEpisode.add(bundleEpisode);
		bundleAll.putParcelableArrayList(PlayerEpisodeFactory.EpisodeParam.EPISODE_LIST,
				bundleListEpisode);
		Bundle bundleExtra =new Bundle();
		// The long task id is cast to int to fit the putInt call.
		bundleExtra.putInt(PlayerEpisodeFactory.ExtraParam.TASK_ID, (int)taskInfo.id);

		boolean bol = PlayerLauncher.getInstance().launch(context, VideoModule.DOWNLOAD,
				bundleAll, bundleExtra);
		return bol;
	}

	/**
	 * Starts at the episode and part given by the caller, and takes the update text and trailer
	 * flag from the MoviePo.
	 */
	public static boolean playMovie(final Context context, final MoviePo selectedMovie,
			EpisodeListPo episodeListPo, List<MoviePo> recommendList,int position,int partposition) {
		return launchKankanEpisodes(context, episodeListPo, recommendList,
				String.valueOf(selectedMovie.id),selectedMovie.getPosterUrl(),selectedMovie.title,
				selectedMovie.type,selectedMovie.productId,selectedMovie.downloadable,position,partposition,getEpisodeStatusText(selectedMovie),selectedMovie.isTrailer);
	}

	/**
	 * Resumes from the stored play record for this movie id and falls back to episode 0, part 0
	 * when none exists. The trailer flag is always passed as false.
	 */
	public static boolean playPlayerMovie(final Context context, final PlayerMoviePo selectedMovie,
			EpisodeListPo episodeListPo, List<MoviePo> recommendList) {
		// A new RecordManager backed by a new DataTask is created on every call.
		RecordManager recordManager = new RecordManager(new DataTask());
		PlayRecordPo playRecord = recordManager.findPlayRecord(selectedMovie.id);
		int record_episodeIndex=0,record_partIndex=0;
		if(playRecord!=null){
			record_episodeIndex=playRecord.index;
			record_partIndex=playRecord.partindex;
		}
	
		
		return launchKankanEpisodes(context, episodeListPo, recommendList,
				String.valueOf(selectedMovie.id),selectedMovie.posterUrl,selectedMovie.title,
				selectedMovie.type,selectedMovie.productId,selectedMovie.downloadAble,record_episodeIndex,record_partIndex,getEpisodeStatusText(selectedMovie),false);
	}

	/**
	 * Builds one episode Bundle per EpisodePo and one part Bundle per PartPo, in list order. The
	 * movie-level values (id, poster, type, product id, title) are copied into every part.
	 * episodeIndex and currentpartIndex are stored unchecked as the start position.
	 */
	public static boolean launchKankanEpisodes(final Context context,
			EpisodeListPo episodeListPo, List<MoviePo> recommendList,String id,String posterUrl,
			String title, int type,  int productid,boolean downloadable,
			int episodeIndex, 
			int currentpartIndex,String updateStrInfo,boolean isTrailer) {
		// This must run before launch, because the list is shared state held by the singleton. It
		// replaces any list set by an earlier launch.
		RecommendProvider.getInstance().setRecommendList(recommendList);
    	Bundle bundleAll = new Bundle();
    	bundleAll.putString(PlayerEpisodeFactory.EpisodeParam.TITLE, episodeListPo.title);
		bundleAll.putInt(PlayerEpisodeFactory.EpisodeParam.EPISODE_INDEX, episodeIndex);
		bundleAll.putInt(PlayerEpisodeFactory.EpisodeParam.PART_INDEX, currentpartIndex);
		bundleAll.putBoolean(PlayerEpisodeFactory.EpisodeParam.DOWNLOADABLE, downloadable);
		bundleAll.putString(PlayerEpisodeFactory.EpisodeParam.UPDATE_INFO, updateStrInfo);
		bundleAll.putBoolean(PlayerEpisodeFactory.EpisodeParam.IS_TRAILER, isTrailer);
		ArrayList<Bundle> bundleListEpisode = new ArrayList<Bundle>();
		
		for (EpisodePo episodePo : episodeListPo.episodes) {
			Bundle bundleEpisode = new Bundle();
			bundleEpisode.putString(PlayerEpisodeFactory.EpisodeParam.EPISODE_TITLE, episodePo.title);
			bundleEpisode.putString(PlayerEpisodeFactory.EpisodeParam.EPISODE_LABEL, episodePo.label);
			bundleEpisode.putString(PlayerEpisodeFactory.EpisodeParam.EPISODE_DATE, episodePo.date);
			ArrayList<Bundle> bundleListPart = new ArrayList<Bundle>();
			
			for (PartPo partPo : episodePo.parts) {
				Bundle bundlePart = new Bundle();
				// The part name is the series title from episodeListPo, not a per-part name, so
				// every part of every episode gets the same name.
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.PART_NAME, episodeListPo.title);
				bundlePart.putLong(PlayerEpisodeFactory.EpisodeParam.DURATION, 0);
				bundlePart.putLong(PlayerEpisodeFactory.EpisodeParam.FILE_SIZE, 0);
				bundlePart.putInt(PlayerEpisodeFactory.EpisodeParam.EPISODE_TYPE, 2);
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.MOVIE_ID, id);
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.POSTER_URL, posterUrl);
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.PART_ID, String.valueOf(partPo.id));				
				bundlePart.putInt(PlayerEpisodeFactory.EpisodeParam.MOVIE_TYPE, type);
				bundlePart.putInt(PlayerEpisodeFactory.EpisodeParam.PRODUCT_ID, productid);
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.MOVIE_TITLE, title);
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.SCREENSHOT, partPo.screen_shot);
				
				Set<Integer> profiles = partPo.getProfiles();		
				ArrayList<Bundle> bundleListUrl = new ArrayList<Bundle>();
				{
					Bundle bundleUrl = new Bundle();
					// When the part has a low-device URL, it goes first in the URL list, with
					// profile -1 and the IS_LOW_DEVICE_URL flag set.
					if(partPo.mLowDeviceURL!=null){
						bundleUrl.putString(PlayerEpisodeFactory.EpisodeParam.URL, partPo.mLowDeviceURL.url);
						bundleUrl.putInt(PlayerEpisodeFactory.EpisodeParam.PROFILE, -1);
						bundleUrl.putBoolean(PlayerEpisodeFactory.EpisodeParam.IS_LOW_DEVICE_URL, true);
						bundleListUrl.add(bundleUrl);
					}
				}
				// One more URL entry is added per profile the part reports. Example: a part with a
				// low-device URL and two profiles yields three URL Bundles, and index 0 is the
				// low-device one.
				for (Integer quality : profiles) {
					Bundle bundleUrl = new Bundle();
					bundleUrl.putString(PlayerEpisodeFactory.EpisodeParam.URL, partPo.getURLByProfile(quality).url);
					bundleUrl.putInt(PlayerEpisodeFactory.EpisodeParam.PROFILE, ProfileUtil.toProfileIndex(quality));
					bundleListUrl.add(bundleUrl);
				}
				bundlePart.putParcelableArrayList(PlayerEpisodeFactory.EpisodeParam.URL_LIST, 
						bundleListUrl);
				bundleListPart.add(bundlePart);
			}
			bundleEpisode.putParcelableArrayList(PlayerEpisodeFactory.EpisodeParam.PART_LIST, bundleListPart);
			bundleListEpisode.add(bundleEpisode);
		}	
		bundleAll.putParcelableArrayList(PlayerEpisodeFactory.EpisodeParam.EPISODE_LIST, bundleListEpisode);

		// The Kankan launch passes an empty extras Bundle.
		Bundle bundleExtra= new Bundle();

		boolean bol = PlayerLauncher.getInstance().launch(context, VideoModule.KANKAN, bundleAll,
        		bundleExtra);
		return bol;
	}

	/**
	 * 根据Player 导出的参数创建VideoList
	 * 
	 * @param context
	 * @param exportVideoInfoPo
	 * @return
	 */
	public static IPlayerVideoList createExportVideoList(final Context context,
			ExportParams exportVideoInfoPo) {
		
		// Returns null when the params object is null or either title or url is empty, so callers
		// must handle a null list.
		if (exportVideoInfoPo != null
				&& !TextUtils.isEmpty(exportVideoInfoPo.title)
				&& !TextUtils.isEmpty(exportVideoInfoPo.url)) {
			EpisodeList episodeList = null;
			Bundle bundleAll = new Bundle();
			bundleAll.putString(PlayerEpisodeFactory.EpisodeParam.TITLE,
					exportVideoInfoPo.title);
			bundleAll.putInt(PlayerEpisodeFactory.EpisodeParam.EPISODE_INDEX, 0);
			bundleAll.putInt(PlayerEpisodeFactory.EpisodeParam.PART_INDEX, 0);

			ArrayList<Bundle> bundleListEpisode = new ArrayList<Bundle>();
			Bundle bundleEpisode = new Bundle();
			{
				ArrayList<Bundle> bundleListPart = new ArrayList<Bundle>();
				Bundle bundlePart = new Bundle();
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.PART_NAME,
						exportVideoInfoPo.title);
				bundlePart.putLong(PlayerEpisodeFactory.EpisodeParam.DURATION, 0);
				bundlePart.putLong(PlayerEpisodeFactory.EpisodeParam.FILE_SIZE, 0);
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.GCID, null);
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.CID, null);
				bundlePart.putInt(PlayerEpisodeFactory.EpisodeParam.EPISODE_TYPE, 1);
				ArrayList<Bundle> bundleListUrl = new ArrayList<Bundle>();
				{
					Bundle bundleUrl = new Bundle();
					bundleUrl.putString(PlayerEpisodeFactory.EpisodeParam.URL,
							exportVideoInfoPo.url);
					// The profile is fixed at 1 here, while the local and download paths use -1
					// and a mapped quality.
					bundleUrl.putInt(PlayerEpisodeFactory.EpisodeParam.PROFILE, 1);
					bundleListUrl.add(bundleUrl);
				}
				bundlePart.putParcelableArrayList(
						PlayerEpisodeFactory.EpisodeParam.URL_LIST, bundleListUrl);
				bundleListPart.add(bundlePart);
				bundleEpisode.putParcelableArrayList(
						PlayerEpisodeFactory.EpisodeParam.PART_LIST, bundleListPart);
			}
			bundleListEpisode.add(bundleEpisode);
			bundleAll.putParcelableArrayList(
					PlayerEpisodeFactory.EpisodeParam.EPISODE_LIST, bundleListEpisode);
			// Unlike the play methods, this hands the Bundle straight to the factory and does not
			// go through PlayerLauncher.
			episodeList = PlayerEpisodeFactory.getInstance().createEpisodeList(bundleAll);
			// The list starts at episode 0, part 0 and is tagged VideoModule.APP with a LOCAL
			// stream. A null result from the factory gives a null return.
			return episodeList == null ? null: new PlayerVideoListImpl(episodeList,0,0,
					VideoModule.APP,VideoStream.LOCAL);
		}
		return null;
	}

	/**
	 * 播放离线任务
	 * @param context
	 * @param taskName 任务名称，或者视频文件名
	 * @param playInfo {@link XLYB_PLAYINFO}
	 * @param isTorrentTask 是否是种子任务，非种子任务为普通任务
	 * @return
	 */
	public static boolean playOfflineTask(final Context context, String taskName,
			XLYB_PLAYINFO playInfo, boolean isTorrentTask) {
		Bundle bundleAll = new Bundle();
		{
			Bundle bundleEpisode = new Bundle();
			{				
				ArrayList<Bundle> bundleListPart = new ArrayList<Bundle>();
				Bundle bundlePart = new Bundle();
				// Uri.decode turns percent escapes in the task name into plain characters, and the
				// same decoded text is used as the title.
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.PART_NAME, Uri.decode(taskName));
				// 若为种子任务，使用bt播放，需构造成特殊给的url和index
				if (isTorrentTask) {
					bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.SOURCE_URL, Uri.decode("bt://" + playInfo.reqdata.url + "/" + playInfo.reqdata.index));
				} else {
					// This path sets SOURCE_URL and no URL_LIST, so the part has no per-profile
					// URL entries. Size, duration and the gcid and cid come from playInfo.
					bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.SOURCE_URL, Uri.decode(playInfo.reqdata.url));
				}
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.GCID, playInfo.reqdata.gcid);
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.CID, playInfo.reqdata.cid);
				bundlePart.putLong(PlayerEpisodeFactory.EpisodeParam.FILE_SIZE, playInfo.reqdata.filesize);
				bundlePart.putLong(PlayerEpisodeFactory.EpisodeParam.DURATION, playInfo.duration);
				bundlePart.putInt(PlayerEpisodeFactory.EpisodeParam.EPISODE_TYPE, 2);
				bundleListPart.add(bundlePart);
				bundleEpisode.putParcelableArrayList(PlayerEpisodeFactory.EpisodeParam.PART_LIST, bundleListPart);
			}
			ArrayList<Bundle> bundleListEpisode = new ArrayList<Bundle>();
			bundleListEpisode.add(bundleEpisode);
			bundleAll.putString(PlayerEpisodeFactory.EpisodeParam.TITLE, Uri.decode(taskName));
				bundleAll.putParcelableArrayList(PlayerEpisodeFactory.EpisodeParam.EPISODE_LIST, bundleListEpisode);
			bundleAll.putInt(PlayerEpisodeFactory.EpisodeParam.EPISODE_INDEX, 0);
			bundleAll.putInt(PlayerEpisodeFactory.EpisodeParam.PART_INDEX, 0);
		}
		Bundle bundleExtra = new Bundle();

		boolean bol = PlayerLauncher.getInstance().launch(context, VideoModule.OFFLINE, bundleAll,
				bundleExtra);
		return bol;
	}

	/**
	 * 播放本地文件
	 * @param context
	 * @param name
	 *            短视频名称
	 * @param path
	 *            本地文件路径
	 * @return
	 */
	public static boolean playLocalFile(final Context context, String name, String path) {
		Bundle bundleAll = new Bundle();
		{
			bundleAll.putString(PlayerEpisodeFactory.EpisodeParam.TITLE, name);
			bundleAll.putInt(PlayerEpisodeFactory.EpisodeParam.EPISODE_INDEX, 0);
			bundleAll.putInt(PlayerEpisodeFactory.EpisodeParam.PART_INDEX, 0);
			Bundle bundleEpisode = new Bundle();
			{				
				ArrayList<Bundle> bundleListPart = new ArrayList<Bundle>();
				Bundle bundlePart = new Bundle();
				// The file path serves as both the part name and its only URL, and the short-video
				// name becomes the top-level title.
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.PART_NAME, path);
				bundlePart.putLong(PlayerEpisodeFactory.EpisodeParam.DURATION, 0);
				bundlePart.putLong(PlayerEpisodeFactory.EpisodeParam.FILE_SIZE, 0);
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.GCID, null);
				bundlePart.putString(PlayerEpisodeFactory.EpisodeParam.CID, null);
				bundlePart.putInt(PlayerEpisodeFactory.EpisodeParam.EPISODE_TYPE, 1);
																				
				ArrayList<Bundle> bundleListUrl = new ArrayList<Bundle>();
				{
					Bundle bundleUrl = new Bundle();
					bundleUrl.putString(PlayerEpisodeFactory.EpisodeParam.URL, path);
					// Profile -1 matches the value used for the low-device URL in
					// launchKankanEpisodes.
					bundleUrl.putInt(PlayerEpisodeFactory.EpisodeParam.PROFILE, -1);
					bundleListUrl.add(bundleUrl);
				}
				bundlePart.putParcelableArrayList(PlayerEpisodeFactory.EpisodeParam.URL_LIST,bundleListUrl);
				bundleListPart.add(bundlePart);
				bundleEpisode.putParcelableArrayList(PlayerEpisodeFactory.EpisodeParam.PART_LIST, bundleListPart);
			}
			ArrayList<Bundle> bundleListEpisode = new ArrayList<Bundle>();
			bundleListEpisode.add(bundleEpisode);
			
				bundleAll.putParcelableArrayList(PlayerEpisodeFactory.EpisodeParam.EPISODE_LIST, bundleListEpisode);
		}
		Bundle bundleExtra = new Bundle();

		boolean bol = PlayerLauncher.getInstance().launch(context, VideoModule.LOCAL, bundleAll,
				bundleExtra);
		return bol;
	}
	
	/**
	 * Builds the update label passed as UPDATE_INFO. Types 1 and 7 get no label. Types 3 and 5 get
	 * the version info followed by "集" or "期", chosen by displayType2. Every other type is judged
	 * by its episode counts.
	 */
	private static String getEpisodeStatusText(MoviePo selectedMovie){
		String statusStr = "";
		switch (selectedMovie.type) {
		case 1:
		case 7:
			statusStr = "";
			break;
		case 3:
		case 5:
			if (TextUtils.isEmpty(selectedMovie.versionInfo)) {
				statusStr = "";
			} else {
				statusStr = "更新至" + selectedMovie.versionInfo;
				if (selectedMovie.displayType2 == 1) {
					statusStr += "集";
				}else {
					statusStr += "期";
				}
			}
			break;
		default:
			if(selectedMovie.isTrailer){
				statusStr = "";
			} else if (selectedMovie.episodeCount == 0
					|| selectedMovie.totalEpisodeCount == selectedMovie.episodeCount) {
				statusStr = "";
				if (selectedMovie.totalEpisodeCount == selectedMovie.episodeCount) {
					statusStr = selectedMovie.totalEpisodeCount + "集全";
				}
			} else {
				// Example: total 40 and count 12 give "更新至第 12集".
				statusStr = "更新至第 " + selectedMovie.episodeCount + "集";
			}
		}
		return statusStr;
	}
	
	/**
	 * Applies the same rules as the MoviePo overload to the fields of a PlayerMoviePo, so the two
	 * should be changed together.
	 */
	private static String getEpisodeStatusText(PlayerMoviePo selectedMovie){
		String statusStr = "";
		switch (selectedMovie.type) {
		case 1:
		case 7:
			statusStr = "";
			break;
		case 3:
		case 5:
			if (TextUtils.isEmpty(selectedMovie.versionInfo)) {
				statusStr = "";
			} else {
				statusStr = "更新至" + selectedMovie.versionInfo;
				if (selectedMovie.displayType2 == 1) {
					statusStr += "集";
				}else {
					statusStr += "期";
				}
			}
			break;
		default:
			if(selectedMovie.isTrailer){
				statusStr = "";
			} else if (selectedMovie.episodeCount == 0
					|| selectedMovie.totalEpisodeCount == selectedMovie.episodeCount) {
				statusStr = "";
				if (selectedMovie.totalEpisodeCount == selectedMovie.episodeCount) {
					statusStr = selectedMovie.totalEpisodeCount + "集全";
				}
			} else {
				statusStr = "更新至第 " + selectedMovie.episodeCount + "集";
			}
		}
		return statusStr;
	}
}
