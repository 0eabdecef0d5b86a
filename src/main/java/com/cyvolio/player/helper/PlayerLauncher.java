/*
 * Turns each kind of play source (a download task, a movie with its episode list, an export
 * request, an offline play info or a local path) into a nested Bundle tree, and hands it to the
 * `com.cyvolio.player.PlayerLauncher` singleton. The tree always has the same shape: a list bundle
 * holds an episodes list, each episode holds a parts list, and each part usually holds a url-parts
 * list, all keyed by `BundleEpisodeParser.EpisodeKeys`. Each play method passes this tree, a
 * second playback bundle and a `VideoModule` to `launch`, and returns launch's boolean.
 * `createLocalSession` instead parses the tree itself into an `EpisodeList2` without launching
 * anything. The two movie entry points first compute an update-status label through
 * `getUpdateStatus`.
 */
package com.cyvolio.player.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alnolia.mediaserver.MediaServerProxy;
import com.alnolia.mediaserver.download.TaskInfo;
import com.alnolia.pad.KankanPadApplication;
import com.alnolia.pad.business.download.manager.VideoDefinitions;
import com.alnolia.pad.business.hot.HotDataManager;
import com.alnolia.pad.business.record.RecordPresenter;
import com.alnolia.pad.business.record.po.PlayRecordPo;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.cyvolio.common.yunbo.XLYB_PLAYINFO;
import com.cyvolio.player.PlayerExportActivity;
import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.constant.VideoStream;
import com.cyvolio.player.data.BundleEpisodeParser;
import com.cyvolio.player.data.BundleEpisodeParser.EpisodeKeys;
import com.cyvolio.player.data.BundleEpisodeParser.PlaybackKeys;
import com.cyvolio.player.data.DefaultEpisodePlaylist;
import com.cyvolio.player.data.EpisodeList;
import com.cyvolio.player.data.EpisodeList2;
import com.cyvolio.player.widget.rightmenu.helper.RecommendProvider;
import com.cyvolio.player.widget.rightmenu.data.PlayerMoviePo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PlayerLauncher {
  
  /**
   * Builds a tree with one episode, one part and one url for a download task, and launches it in
   * the DOWNLOAD module. The url is whatever `MediaServerProxy.getVirtualPath(task)` returns. The
   * quality index is converted from `videoQuality` by `VideoDefinitions.toDefinitionIndex`.
   */
  public static boolean playDownloadTask(TaskInfo task, String title, int videoQuality) {                
    // The caller supplies no Context, so whatever `KankanPadApplication.appContext` holds at call
    // time is passed to `launch`.
    Context context = KankanPadApplication.appContext;   
    
    Bundle episodeListBundle = new Bundle();
    episodeListBundle.putString(EpisodeKeys.episodeListTitleKey, title);
    // Both start indices are 0 because the tree below has exactly one episode with one part.
    episodeListBundle.putInt(EpisodeKeys.initEpisodeIndexKey, 0);
    episodeListBundle.putInt(EpisodeKeys.initEpisodePartIndexKey, 0);

    ArrayList<Bundle> episodes = new ArrayList<Bundle>();
    Bundle episodeBundle = new Bundle();

    ArrayList<Bundle> partList = new ArrayList<Bundle>();
    Bundle partBundle = new Bundle();
    partBundle.putString(EpisodeKeys.fileNameKey, task.fileName);
    partBundle.putLong(EpisodeKeys.durationKey, 0);
    partBundle.putLong(EpisodeKeys.originFileSizeKey, 0);
    partBundle.putString(EpisodeKeys.originGcidKey, "");
    partBundle.putString(EpisodeKeys.originCidKey, "");
    partBundle.putInt(EpisodeKeys.videoStreamKey, 1);
    
    ArrayList<Bundle> urlBundles = new ArrayList<Bundle>();
    Bundle urlPartBundle = new Bundle();    
    urlPartBundle.putString(EpisodeKeys.targetUrlKey, MediaServerProxy.instance().getVirtualPath(task));
    urlPartBundle.putInt(EpisodeKeys.targetQualityKey, VideoDefinitions.toDefinitionIndex(videoQuality));
    
    urlBundles.add(urlPartBundle);        
    partBundle.putParcelableArrayList(EpisodeKeys.urlPartsKey, urlBundles);   
    partList.add(partBundle);
    
    episodeBundle.putParcelableArrayList(EpisodeKeys.partsKey, partList);
    
    episodes.add(episodeBundle);
    
    episodeListBundle.putParcelableArrayList(EpisodeKeys.episodesKey, episodes);

    Bundle playbackBundle = new Bundle();
    // The task id is narrowed from long to int by the cast, so large ids wrap: for example
    // 4294967297L becomes 1.
    playbackBundle.putInt(PlaybackKeys.downloadTaskIdKey, (int)task.id);
    
    return com.cyvolio.player.PlayerLauncher.getInstance().launch(
        context, VideoModule.DOWNLOAD, episodeListBundle, playbackBundle);
  }

  /**
   * Refreshes `HotDataManager`, then derives the update label from the movie and forwards the
   * movie's fields, the caller's start indices and `movie.isTrailer` to `playKankanEpisodes`.
   */
  public static boolean playMovie(Context context, MoviePo movie, EpisodeListPo epList, List<MoviePo> epMovieList, 
      int initEpisodeIndex, int initEpisodePartIndex){
    HotDataManager.getInstance().refresh();
    boolean isSuccess;
    String updateStatus = getUpdateStatus(movie);
    isSuccess = playKankanEpisodes(context, epList, epMovieList, String.valueOf(movie.id),
            movie.getPosterUrl(), movie.title, movie.type, movie.productId,
            movie.downloadable, initEpisodeIndex, initEpisodePartIndex,updateStatus,movie.isTrailer);
      return isSuccess;
  }
  
  /**
   * Resumes from the saved play record. A new `RecordPresenter` looks up the record by `movie.id`;
   * its `index` and `partindex` become the start episode and part, or 0 and 0 when no record
   * exists. Unlike `playMovie`, this skips the hot-data refresh and always passes `isTrailer` as
   * false.
   */
  public static boolean playPlayerMovie(Context context, PlayerMoviePo movie, EpisodeListPo epList, List<MoviePo> epMovieList){
    RecordPresenter mRecordPresenter = new RecordPresenter(new HttpRequest());
    PlayRecordPo record =  mRecordPresenter.findPlayRecord(movie.id);
    int initEpisodeIndex = record != null ? record.index : 0;
    int initEpisodePartIndex = record != null ? record.partindex : 0;
    boolean isSuccess;
    String updateStatus = getUpdateStatus(movie);
    isSuccess = playKankanEpisodes(context, epList, epMovieList, String.valueOf(movie.id),
            movie.posterUrl, movie.title, movie.type, movie.productId,
            movie.downloadAble, initEpisodeIndex, initEpisodePartIndex,updateStatus,false);
      return isSuccess;
    }
  
  /**
   * Replaces the recommendation list held by the `RecommendProvider` singleton on every call,
   * before any bundle is built. It then maps every episode and part of `episodeListPo` one-to-one
   * into the tree. Each part carries the movie-level fields (`movieId` stored under
   * `subMovieIdKey`, poster, type, product id, title) plus its own part id under `movieIdKey` and
   * its screenshot. The result is launched in the KANKAN module with an empty playback bundle.
   */
  public static boolean playKankanEpisodes(Context context, EpisodeListPo episodeListPo,List<MoviePo> epMovieList,
          String movieId, String posterUrl, String movieTitle, int movieType,
          int productId, boolean downloadAble, int initEpisodeIndex, int initEpisodePartIndex,
          String episodeListUpdateInfo,boolean isTrailer) {    
    RecommendProvider.getInstance().setRecommendList(epMovieList);
    Bundle episodeListBundle = new Bundle();     
    episodeListBundle.putString(EpisodeKeys.episodeListTitleKey, episodeListPo.title);
    episodeListBundle.putInt(EpisodeKeys.initEpisodeIndexKey, initEpisodeIndex);
    episodeListBundle.putInt(EpisodeKeys.initEpisodePartIndexKey, initEpisodePartIndex);
    episodeListBundle.putBoolean(EpisodeKeys.isDownloadableKey, downloadAble);
    episodeListBundle.putString(EpisodeKeys.episodeListUpdateInfoKey, episodeListUpdateInfo);
    episodeListBundle.putBoolean(EpisodeKeys.episodeListIsTrailerKey, isTrailer);
    
    ArrayList<Bundle> episodes = new ArrayList<Bundle>();

    for (EpisodePo episodePo : episodeListPo.episodes) {

      Bundle episodeBundle = new Bundle();
      episodeBundle.putString(EpisodeKeys.episodeTitleKey, episodePo.title);
      episodeBundle.putString(EpisodeKeys.episodeLableKey, episodePo.label);
      episodeBundle.putString(EpisodeKeys.episodeDateKey, episodePo.date);

      ArrayList<Bundle> parts = new ArrayList<Bundle>();
      for (EpisodePo.PartPo partPo : episodePo.parts) {

        Bundle partBundle = new Bundle();
        partBundle.putString(EpisodeKeys.fileNameKey, episodeListPo.title);
        partBundle.putLong(EpisodeKeys.durationKey, 0);
        partBundle.putLong(EpisodeKeys.originFileSizeKey, 0);
        partBundle.putInt(EpisodeKeys.videoStreamKey, 2);
        partBundle.putString(EpisodeKeys.subMovieIdKey, movieId);
        partBundle.putString(EpisodeKeys.posterUrlKey, posterUrl);
        partBundle.putString(EpisodeKeys.movieIdKey, String.valueOf(partPo.id));
        partBundle.putInt(EpisodeKeys.movieTypeKey, movieType);
        partBundle.putInt(EpisodeKeys.productIdKey, productId);
        partBundle.putString(EpisodeKeys.movieTitleKey, movieTitle);
        partBundle.putString(EpisodeKeys.screenShotKey, partPo.screen_shot);
        
        // The order of the url bundles follows the order built here. When a low-device url exists
        // it comes first, with quality -1 and `p2sUrlTypeKey` set to true. After it comes one
        // bundle per profile, in whatever order the returned set iterates. For example, a part
        // with a low-device url and two profiles yields three url bundles.
        Set<Integer> profiles = partPo.getProfiles();

        ArrayList<Bundle> urlBundles = new ArrayList<Bundle>();
        
        Bundle lowDeviceBundle = new Bundle();
        if(partPo.mLowDeviceURL != null){
          lowDeviceBundle.putString(EpisodeKeys.targetUrlKey, partPo.mLowDeviceURL.url);
          lowDeviceBundle.putInt(EpisodeKeys.targetQualityKey, -1);
          lowDeviceBundle.putBoolean(EpisodeKeys.p2sUrlTypeKey, true);
          urlBundles.add(lowDeviceBundle);
        }
        
        for (Integer profile : profiles) {
          Bundle urlBundle = new Bundle();
          urlBundle.putString(EpisodeKeys.targetUrlKey, partPo.getURLByProfile(profile).url);
          // This is the same profile-to-index conversion that `playDownloadTask` applies to its
          // quality.
          urlBundle.putInt(EpisodeKeys.targetQualityKey, VideoDefinitions.toDefinitionIndex(profile));        
          urlBundles.add(urlBundle);
        }
        partBundle.putParcelableArrayList(EpisodeKeys.urlPartsKey, urlBundles);        
        parts.add(partBundle);
      }

      episodeBundle.putParcelableArrayList(EpisodeKeys.partsKey, parts);

      episodes.add(episodeBundle);
    }

    episodeListBundle.putParcelableArrayList(EpisodeKeys.episodesKey, episodes);

    // The playback bundle stays empty for this module, unlike the download path, which passes a
    // task id.
    Bundle exploreBundle = new Bundle();
    
    return com.cyvolio.player.PlayerLauncher.getInstance().launch(
        context, VideoModule.KANKAN, episodeListBundle, exploreBundle);
  }
  
  /**
   * Returns null when `exportParams` is null or its title or url is empty, since
   * `TextUtils.isEmpty` treats null and "" alike. It also returns null when the parser rejects the
   * tree. Otherwise it wraps the parsed list in a `DefaultEpisodePlaylist` that starts at episode
   * 0, part 0, with module APP and stream LOCAL. Nothing is launched here.
   */
  public static EpisodeList2 createLocalSession(Context context, PlayerExportActivity.ExportParams exportParams) {
    EpisodeList2 episodeList = null;
    boolean isValid = true;
    if(exportParams == null ){
      isValid = false;
    }else if(TextUtils.isEmpty(exportParams.title) || TextUtils.isEmpty(exportParams.url)){
      isValid = false;
    }
    
    if(isValid) {
      Bundle episodeListBundle = new Bundle();
      episodeListBundle.putString(EpisodeKeys.episodeListTitleKey, exportParams.title);
      episodeListBundle.putInt(EpisodeKeys.initEpisodeIndexKey, 0);
      episodeListBundle.putInt(EpisodeKeys.initEpisodePartIndexKey, 0);

      ArrayList<Bundle> episodes = new ArrayList<Bundle>();
      Bundle episodeBundle = new Bundle();

      ArrayList<Bundle> partList = new ArrayList<Bundle>();
      Bundle partBundle = new Bundle();
      partBundle.putString(EpisodeKeys.fileNameKey, exportParams.title);
      partBundle.putLong(EpisodeKeys.durationKey, 0);
      partBundle.putLong(EpisodeKeys.originFileSizeKey, 0);
      partBundle.putString(EpisodeKeys.originGcidKey, null);
      partBundle.putString(EpisodeKeys.originCidKey, null);
      partBundle.putInt(EpisodeKeys.videoStreamKey, 1);
      
      ArrayList<Bundle> urlBundles = new ArrayList<Bundle>();
      Bundle urlPartBundle = new Bundle();    
      urlPartBundle.putString(EpisodeKeys.targetUrlKey, exportParams.url);
      urlPartBundle.putInt(EpisodeKeys.targetQualityKey, 1);
      
      urlBundles.add(urlPartBundle);        
      partBundle.putParcelableArrayList(EpisodeKeys.urlPartsKey, urlBundles);   
      partList.add(partBundle);
      
      episodeBundle.putParcelableArrayList(EpisodeKeys.partsKey, partList);
      
      episodes.add(episodeBundle);
      
      episodeListBundle.putParcelableArrayList(EpisodeKeys.episodesKey, episodes);
      
      // The bundle is parsed directly rather than through `launch`; the null check below turns a
      // parser rejection into a null result.
      EpisodeList episodeList1 = BundleEpisodeParser.getInstance().parseLocalEpisodesWithUrlPartsVariant3(episodeListBundle);
      if(episodeList1 != null){
        episodeList = new DefaultEpisodePlaylist(episodeList1, 0, 0, VideoModule.APP, VideoStream.LOCAL);
      }
    
    }
    
    return episodeList;
  }
  
  /**
   * Builds a single-part tree with no url-parts list; the playable location goes under
   * `originUrlKey` instead. The decoded `url` argument serves as both the part's file name and the
   * list title. `mPlayInfo.reqdata` is dereferenced unconditionally.
   */
  public static boolean playOfflineTask(Context context, String url, XLYB_PLAYINFO mPlayInfo, boolean bt) {
    Bundle episodeListBundle = new Bundle();
    Bundle episodeBundle = new Bundle();
    
    ArrayList<Bundle> partList = new ArrayList<Bundle>();
    Bundle partBundle = new Bundle();    
    partBundle.putString(EpisodeKeys.fileNameKey, Uri.decode(url));
    String playurl;
    if(bt){
      playurl ="bt://" + mPlayInfo.reqdata.url + "/" + mPlayInfo.reqdata.index;
    }else{
      playurl = mPlayInfo.reqdata.url;
    }
    // Decoding happens after the bt prefix is added, so percent-escapes inside `reqdata.url` are
    // decoded in either mode.
    partBundle.putString(EpisodeKeys.originUrlKey, Uri.decode(playurl));
    partBundle.putString(EpisodeKeys.originGcidKey, mPlayInfo.reqdata.gcid);
    partBundle.putString(EpisodeKeys.originCidKey,mPlayInfo.reqdata.cid);
    partBundle.putLong(EpisodeKeys.originFileSizeKey, mPlayInfo.reqdata.filesize);
    partBundle.putLong(EpisodeKeys.durationKey, mPlayInfo.duration);
    partBundle.putInt(EpisodeKeys.videoStreamKey, 2);
      
    partList.add(partBundle);
    episodeBundle.putParcelableArrayList(EpisodeKeys.partsKey, partList);
    
    ArrayList<Bundle> episodeList = new ArrayList<Bundle>();
    episodeList.add(episodeBundle);
    
    episodeListBundle.putString(EpisodeKeys.episodeListTitleKey, Uri.decode(url));
    episodeListBundle.putParcelableArrayList(EpisodeKeys.episodesKey, episodeList);
    episodeListBundle.putInt(EpisodeKeys.initEpisodeIndexKey, 0);
    episodeListBundle.putInt(EpisodeKeys.initEpisodePartIndexKey, 0);

    Bundle playbackBundle = new Bundle();
    return com.cyvolio.player.PlayerLauncher.getInstance().launch(
        context, VideoModule.OFFLINE, episodeListBundle, playbackBundle);
  }

  /**
   * `path` serves as both the part's file name and its only target url, with quality -1. `title`
   * is used only as the list title, and playback goes through the LOCAL module.
   */
  public static boolean playLocalFile(Context context, String title, String path) {    
    Bundle episodeListBundle = new Bundle();
    episodeListBundle.putString(EpisodeKeys.episodeListTitleKey, title);
    episodeListBundle.putInt(EpisodeKeys.initEpisodeIndexKey, 0);
    episodeListBundle.putInt(EpisodeKeys.initEpisodePartIndexKey, 0);

    ArrayList<Bundle> episodes = new ArrayList<Bundle>();
    Bundle episodeBundle = new Bundle();

    ArrayList<Bundle> partList = new ArrayList<Bundle>();
    Bundle partBundle = new Bundle();
    partBundle.putString(EpisodeKeys.fileNameKey, path);
    partBundle.putLong(EpisodeKeys.durationKey, 0);
    partBundle.putLong(EpisodeKeys.originFileSizeKey, 0);
    partBundle.putString(EpisodeKeys.originGcidKey, null);
    partBundle.putString(EpisodeKeys.originCidKey, null);
    partBundle.putInt(EpisodeKeys.videoStreamKey, 1);
    
    ArrayList<Bundle> urlBundles = new ArrayList<Bundle>();
    Bundle urlPartBundle = new Bundle();    
    urlPartBundle.putString(EpisodeKeys.targetUrlKey, path);
    urlPartBundle.putInt(EpisodeKeys.targetQualityKey, -1);
    
    urlBundles.add(urlPartBundle);        
    partBundle.putParcelableArrayList(EpisodeKeys.urlPartsKey, urlBundles);   
    partList.add(partBundle);
    
    episodeBundle.putParcelableArrayList(EpisodeKeys.partsKey, partList);
    
    episodes.add(episodeBundle);
    
    episodeListBundle.putParcelableArrayList(EpisodeKeys.episodesKey, episodes);

    Bundle playbackBundle = new Bundle();
    return com.cyvolio.player.PlayerLauncher.getInstance().launch(
        context, VideoModule.LOCAL, episodeListBundle, playbackBundle);
  }

  /**
   * Chooses the label by `movie.type`. Types 1 and 7 give "". Types 3 and 5 give "" when
   * `versionInfo` is empty, else "更新至" plus `versionInfo` plus a suffix. Any other type gives ""
   * for trailers and otherwise depends on the episode counts.
   */
  private static String getUpdateStatus(MoviePo movie){
      String updateStatus = "";
      switch (movie.type) {
      case 1:
      case 7:
          updateStatus = "";  
          break;
      case 3:
      case 5:
          if(TextUtils.isEmpty(movie.versionInfo)){
              updateStatus = "";
          }else{
              // The suffix is "集" only when `displayType2` is 1, and "期" otherwise: `versionInfo`
              // "12" with `displayType2` 1 gives "更新至12集".
              updateStatus = "更新至"+movie.versionInfo;
              if(movie.displayType2 == 1){
                  updateStatus = updateStatus + "集";
              }else{
                  updateStatus = updateStatus +"期";                  
              }
          }
          break;
      default:
          updateStatus = "";          
          if(!movie.isTrailer){
              // With `episodeCount` 5 and `totalEpisodeCount` 20 the label is "更新至第 5集"; with 20
              // and 20 it is "20集全". With `episodeCount` 0 and a nonzero total, neither branch
              // matches and the label stays "".
              if(movie.episodeCount != 0 && movie.totalEpisodeCount != movie.episodeCount){
                  updateStatus =  "更新至第 "+ movie.episodeCount +"集";
              }else if(movie.totalEpisodeCount == movie.episodeCount){
                  updateStatus =  movie.totalEpisodeCount +"集全";
              }
          }
          break;
      }
      return  updateStatus;
  }
  /**
   * Applies the same rules as the `MoviePo` overload to a `PlayerMoviePo`, so any change to one
   * overload must be mirrored in the other to keep labels consistent.
   */
  private static String getUpdateStatus(PlayerMoviePo movie){
      String updateStatus = "";
      switch (movie.type) {
      case 1:
      case 7:
          updateStatus = "";  
          break;
      case 3:
      case 5:
          if(TextUtils.isEmpty(movie.versionInfo)){
              updateStatus = "";
          }else{
              updateStatus = "更新至"+movie.versionInfo;
              if(movie.displayType2 == 1){
                  updateStatus = updateStatus + "集";
              }else{
                  updateStatus = updateStatus +"期";                  
              }
          }
          break;
      default:
          updateStatus = "";          
          if(!movie.isTrailer){
              if(movie.episodeCount != 0 && movie.totalEpisodeCount != movie.episodeCount){
                  updateStatus =  "更新至第 "+ movie.episodeCount +"集";
              }else if(movie.totalEpisodeCount == movie.episodeCount){
                  updateStatus =  movie.totalEpisodeCount +"集全";
              }
          }
          break;
      }
      return  updateStatus;
  }
}
