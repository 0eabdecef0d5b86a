/*
 * Keeps play-history and favorite records in local Sprinkles tables and mirrors them with a remote
 * history service through one shared DataTask. Each remote operation sets requestType, adds its
 * own params and calls dataTask.execute(). The task then calls back onStart, which builds the URL
 * from requestType and adds the common params, and later onFinish, which resets the task and
 * handles the reply for that same requestType. Because requestType, the page counters and the
 * pending lists are shared fields, each request must finish before the next one starts. A full
 * sync chains the config request, then every play page, then every favorite page, and clears busy
 * at the end; results reach callers as EventBus events.
 */
package com.alnolia.pad.business.record;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alnolia.logging.Log;
import com.alnolia.pad.KankanPadApplication;
import com.alnolia.pad.business.record.event.ClearRecordEvent;
import com.alnolia.pad.business.record.event.DelRecordEvent;
import com.alnolia.pad.business.record.event.QueryFavoriteRecordEvent;
import com.alnolia.pad.business.record.event.QueryPlayRecordEvent;
import com.alnolia.pad.business.record.event.ReportFavoriteRecordEvent;
import com.alnolia.pad.business.record.event.ReportPlayRecordEvent;
import com.alnolia.pad.business.record.po.BaseResponsePo;
import com.alnolia.pad.business.record.po.FavoriteRecordJsonType;
import com.alnolia.pad.business.record.po.FavoriteRecordPagerPo;
import com.alnolia.pad.business.record.po.FavoriteRecordPo;
import com.alnolia.pad.business.record.po.PlayRecordJsonType;
import com.alnolia.pad.business.record.po.PlayRecordPagerPo;
import com.alnolia.pad.business.record.po.PlayRecordPo;
import com.alnolia.pad.business.record.po.RecordConfigPo;
import com.alnolia.pad.business.record.po.RecordReportPo;
import com.alnolia.pad.business.user.manager.UserManager;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.DataTask.DataTaskListener;
import com.alnolia.pad.framework.data.TypeAdapterBinding;
import com.alnolia.pad.framework.event.EventBus;
import com.alnolia.pad.support.manager.ConstantManager;
import com.alnolia.pad.support.network.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.sprinkles.ModelList;
import se.emilsjolander.sprinkles.Query;

public class RecordManager implements DataTaskListener {
	
	/**
	 * Static, so every instance uses the same host; the config reply in onFinish may replace it,
	 * and onStart appends a port and a path to it for each request.
	 */
	private static String baseUrl = "http://history.yun.alnolia.com";
	
	/**
	 * Sent as pagesize on every sync page request for both play and favorite records.
	 */
	private static final int PAGE_SIZE = 30;
	
	/**
	 * Each request type selects the URL in onStart and the reply branch in onFinish; play
	 * endpoints share one port and favorite endpoints another.
	 */
	private static final int REQUEST_TYPE_PLAYRECORD_SYNC = 1;
	private static final int REQUEST_TYPE_FAVORITERECORD_SYNC = 2;
	private static final int REQUEST_TYPE_PLAYRECORD_DELETE = 3;
	private static final int REQUEST_TYPE_FAVORITERECORD_DELETE = 4;
	private static final int REQUEST_TYPE_PLAYRECORD_REPORT = 5;
	private static final int REQUEST_TYPE_FAVORITERECORD_REPORT = 6;
	
	private static final int REQUEST_TYPE_PLAYRECORD_CLEAR = 7;
	private static final int REQUEST_TYPE_FAVORITERECORD_CLEAR = 8;
	
	/**
	 * The first request of startSync; its reply may move baseUrl before any page is fetched.
	 */
	private static final int REQUEST_TYPE_RECORDSERVER_PATH = 100;
	
	private DataTask dataTask;
	/**
	 * Set just before each execute() and read again in onFinish, so it must not change while a
	 * request is in flight.
	 */
	private int requestType;
	/**
	 * Set true in onStart and false in endRequest.
	 */
	private boolean requesting;
	/**
	 * Static, so isSyncing gives the same answer for every instance; set by startSync, cleared
	 * when the sync chain ends or fails, and reset to false by every constructor.
	 */
	private static boolean busy;
	/**
	 * Set by refreshFavorites(true) and consumed in onFinish after the first favorite page is
	 * stored.
	 */
	private boolean refreshRequested;
	
	/**
	 * -1 means no page reply has arrived yet; the first reply's pagenum fills it.
	 */
	private int playPageCount;
	/**
	 * Index of the next page to request; it is incremented before execute(), so after page 0 is
	 * sent it reads 1.
	 */
	private int playPageIndex;
	
	private int favoritePageCount;
	private int favoritePageIndex;
	
	/**
	 * Index of the next record to delete; the record whose reply is being handled sits at
	 * playDeleteIndex - 1.
	 */
	private int playDeleteIndex;
	private List<SelectableItem> pendingPlayRecords;
	/**
	 * Row saved locally before its report request; onFinish deletes it again if the server rejects
	 * the report.
	 */
	private PlayRecordPo pendingPlayReport;
	
	private int favoriteDeleteIndex;
	private List<SelectableItem> pendingFavoriteRecords;
	private FavoriteRecordPo pendingFavoriteReport;

	public RecordManager(DataTask dataTask) {
		this.dataTask = dataTask;
		initialize();
	}
	
	public RecordManager() {
		this.dataTask = new DataTask();
		initialize();
	}
	
	/**
	 * Registers this manager as the task's listener, so every request issued below comes back
	 * through onStart and onFinish.
	 */
	private void initialize() {
		this.dataTask.setListener(this);
		this.playPageCount = -1;
		this.favoritePageCount = -1;
		this.refreshRequested = false;
		busy = false;
	}
	
	public boolean isSyncing() {
		return busy;
	}
	
	/**
	 * Drops all flag-2 rows first, so the synced set is rebuilt only from server pages. The play
	 * sync begins in onFinish once the config reply arrives, whether or not that reply could be
	 * used.
	 */
	public void startSync() {
		//get the server config.
		busy = true;
		clearPlayRecordsByFlag(2);
		clearFavoriteRecordsByFlag(2);
		requestType = REQUEST_TYPE_RECORDSERVER_PATH;
		dataTask.execute();
	}
	
	/**
	 * Resets the paging so that the first reply sets playPageCount again.
	 */
	private void startPlaySync() {
		playPageIndex = 0;
		playPageCount = -1;
		
		requestPlayPage();
	}
	
	/**
	 * The type adapter lets PlayRecordPo parse from the page reply; onFinish removes it after
	 * parsing so later requests do not carry it.
	 */
	private void requestPlayPage() {
		requestType = REQUEST_TYPE_PLAYRECORD_SYNC;
		addPageParams(playPageIndex, PAGE_SIZE);
		playPageIndex ++;
		dataTask.addTypeAdapter(new TypeAdapterBinding(PlayRecordPo.class, new PlayRecordJsonType()));
		dataTask.execute();
	}
	
	private void startFavoriteSync() {
		favoritePageIndex = 0;
		favoritePageCount = -1;
		
		requestFavoritePage();
	}
	
	private void requestFavoritePage() {
		requestType = REQUEST_TYPE_FAVORITERECORD_SYNC;
		addPageParams(favoritePageIndex, PAGE_SIZE);
		favoritePageIndex ++;
		dataTask.addTypeAdapter(new TypeAdapterBinding(FavoriteRecordPo.class, new FavoriteRecordJsonType()));
		dataTask.execute();
	}
	
	/**
	 * Reads only the local table: flag 2 rows when logged in, flag 1 rows otherwise. It sorts them
	 * by PlayRecordPo's natural order and posts the result at once with code 0.
	 */
	public void queryPlayRecords() {
		List<PlayRecordPo> playRecords;
		if (UserManager.getInstance().isLogined()) {
			playRecords = Query.many(PlayRecordPo.class
					, "select * from playRecord where flag = ?"
					, 2).get().asList();
		} else {
			playRecords = Query.many(PlayRecordPo.class
					, "select * from playRecord where flag = ?"
					, 1).get().asList();
		}
		if (playRecords != null) {
			Collections.sort(playRecords);
		}
		
		PlayRecordPagerPo po = new PlayRecordPagerPo();
		po.records = playRecords;
		po.code = 0;
		QueryPlayRecordEvent event = new QueryPlayRecordEvent();
		event.data = po;
		EventBus.post(event);
	}
	
	/**
	 * Same local read as queryPlayRecords, but on the favorite table.
	 */
	public void queryFavoriteRecords() {
		List<FavoriteRecordPo> favoriteRecords;
		if (UserManager.getInstance().isLogined()) {
			favoriteRecords = Query.many(FavoriteRecordPo.class
					, "select * from favoriteRecord where flag = ?"
					, 2).get().asList();
		} else {
			favoriteRecords = Query.many(FavoriteRecordPo.class
					, "select * from favoriteRecord where flag = ?"
					, 1).get().asList();
		}
		if (favoriteRecords != null) {
			Collections.sort(favoriteRecords);
		}
		
		FavoriteRecordPagerPo po = new FavoriteRecordPagerPo();
		po.records = favoriteRecords;
		po.code = 0;
		QueryFavoriteRecordEvent event = new QueryFavoriteRecordEvent();
		event.data = po;
		EventBus.post(event);
	}
	
	/**
	 * true runs a favorite-only page sync that publishes the list after its first page; false
	 * publishes what is stored now. A null argument throws NullPointerException when it is
	 * unboxed.
	 */
	public void refreshFavorites(Boolean forceRefresh) {
		if (forceRefresh) {
			refreshRequested = forceRefresh;
			startFavoriteSync();
		} else {
			queryFavoriteRecords();
		}
	}
	
	/**
	 * Null input and video-category items return without posting any event. When logged in, the
	 * row is saved with flag 2 before the request, so local queries show it at once, and onFinish
	 * undoes it on rejection. When logged out, it is saved with flag 1 and success is posted
	 * straight away.
	 */
	public void reportPlayRecord(PlayRecordPo po) {
		if (po == null) {
			return;
		}
		if (ConstantManager.MovieType.isVideoCategory(po.type)) {
			//Short videos are not reported.
			return;
		}
		if (UserManager.getInstance().isLogined()) {
			po.flag = 2;
			po.save();
			pendingPlayReport = po;
			requestType = REQUEST_TYPE_PLAYRECORD_REPORT;
			this.addReportParams(RecordReportPo.newInstancePlayReport(po));
			dataTask.execute();
		} else {
			po.flag = 1;
			po.save();
			ReportPlayRecordEvent event = new ReportPlayRecordEvent();
			BaseResponsePo responsePo = new BaseResponsePo();
			responsePo.code = 0;
			event.data = responsePo;
			EventBus.post(event);
		}
	}
	
	/**
	 * Mirrors reportPlayRecord for favorites, with the same video-category skip and rollback.
	 */
	public void reportFavoriteRecord(FavoriteRecordPo po) {
		if (po == null) {
			return;
		}
		if (ConstantManager.MovieType.isVideoCategory(po.type)) {
			//Short videos are not reported.
			return;
		}
		if (UserManager.getInstance().isLogined()) {
			po.flag = 2;
			po.save();
			pendingFavoriteReport = po;
			requestType = REQUEST_TYPE_FAVORITERECORD_REPORT;
			this.addReportParams(RecordReportPo.newInstanceFavoriteReport(po));
			dataTask.execute();
		} else {
			po.flag = 1;
			po.save();
			ReportFavoriteRecordEvent event = new ReportFavoriteRecordEvent();
			BaseResponsePo responsePo = new BaseResponsePo();
			responsePo.code = 0;
			event.data = responsePo;
			EventBus.post(event);
		}
	}
	
	/**
	 * Null or empty input posts nothing. When logged in, records are deleted one request at a
	 * time, each next request started from onFinish, and a local row goes only when its reply has
	 * code 0. When logged out, all rows are deleted locally and success is posted.
	 */
	public void deletePlayRecords(List<SelectableItem> records) {
		if (records == null || records.size() <= 0) {
			return;
		}
		if (UserManager.getInstance().isLogined()) {
			pendingPlayRecords = records;
			playDeleteIndex = 0;
			
			deletePlayRecord(pendingPlayRecords.get(playDeleteIndex));
		} else {
			for(SelectableItem po : records) {
				((PlayRecordPo) po).delete();
			}
			DelRecordEvent event = new DelRecordEvent();
			BaseResponsePo responsePo = new BaseResponsePo();
			responsePo.code = 0;
			event.data = responsePo;
			EventBus.post(event);
		}
	}
	
	/**
	 * The index is incremented before execute(). With three records: item 0 is sent and the index
	 * becomes 1; onFinish handles item 0, sees 1 < 3 and sends item 1; after item 2 the index is
	 * 3, so onFinish posts only the last reply's event.
	 */
	private void deletePlayRecord(SelectableItem po) {
		PlayRecordPo playRecord = (PlayRecordPo) po;
		requestType = REQUEST_TYPE_PLAYRECORD_DELETE;
		playDeleteIndex ++;
		
		addMovieParams(playRecord.movieid, playRecord.subid);
		dataTask.execute();
	}
	
	/**
	 * Same sequential scheme as deletePlayRecords, using favoriteDeleteIndex and
	 * pendingFavoriteRecords.
	 */
	public void deleteFavoriteRecords(List<SelectableItem> records) {
		if (records == null || records.size() <= 0) {
			return;
		}
		if (UserManager.getInstance().isLogined()) {
			pendingFavoriteRecords = records;
			favoriteDeleteIndex = 0;
			
			deleteFavoriteRecord(pendingFavoriteRecords.get(favoriteDeleteIndex));
		} else {
			for(SelectableItem po : records) {
				((FavoriteRecordPo) po).delete();
			}
			DelRecordEvent event = new DelRecordEvent();
			BaseResponsePo responsePo = new BaseResponsePo();
			responsePo.code = 0;
			event.data = responsePo;
			EventBus.post(event);
		}
	}
	
	private void deleteFavoriteRecord(SelectableItem po) {
		FavoriteRecordPo favoriteRecord = (FavoriteRecordPo) po;
		requestType = REQUEST_TYPE_FAVORITERECORD_DELETE;
		favoriteDeleteIndex ++;
		
		addFavoriteParams(favoriteRecord.movieid, favoriteRecord.subid, favoriteRecord.viewtype, favoriteRecord.charge);
		dataTask.execute();
	}
	
	/**
	 * The numeric category becomes the viewtype string: "short" for video categories and "long"
	 * for everything else.
	 */
	public void addFavoriteRecord(long movieId, long subId, int category, int charge) {
		FavoriteRecordPo po = FavoriteRecordPo.newInstance(movieId, subId,
				ConstantManager.MovieType.isVideoCategory(category) ? "short" : "long", charge);
		
		if (UserManager.getInstance().isLogined()) {
			po.flag = 2;
			if (pendingFavoriteRecords != null) {
				pendingFavoriteRecords.clear();
			} else {
				pendingFavoriteRecords = new ArrayList<SelectableItem>();
			}
			
			pendingFavoriteRecords.add(po);
			favoriteDeleteIndex = 0;
			
			deleteFavoriteRecord(po);
		} else {
			po.flag = 1;
			po.delete();
			DelRecordEvent event = new DelRecordEvent();
			BaseResponsePo responsePo = new BaseResponsePo();
			responsePo.code = 0;
			event.data = responsePo;
			EventBus.post(event);
		}
	}
	
	/**
	 * Local flag-2 rows go before the server answers. The event carries the parsed reply, or null
	 * data when the reply is empty.
	 */
	public void clearPlayRecords() {
		if (UserManager.getInstance().isLogined()) {
			clearPlayRecordsByFlag(2);
			
			requestType = REQUEST_TYPE_PLAYRECORD_CLEAR;
			dataTask.execute();
		} else {
			clearPlayRecordsByFlag(1);
			
			ClearRecordEvent event = new ClearRecordEvent();
			BaseResponsePo responsePo = new BaseResponsePo();
			responsePo.code = 0;
			event.data = responsePo;
			EventBus.post(event);
		}
	}
	
	/**
	 * Rows are gathered into a ModelList so they can be removed with one deleteAll call; a query
	 * with no rows does nothing.
	 */
	private void clearPlayRecordsByFlag(int flag) {
		List<PlayRecordPo> playRecords = Query.many(PlayRecordPo.class
				, "select * from playRecord where flag = ?"
				, flag).get().asList();
		if (playRecords != null && playRecords.size() > 0) {
			ModelList<PlayRecordPo> modelList = new ModelList<PlayRecordPo>();
			for (PlayRecordPo po : playRecords) {
				modelList.add(po);
			}
			modelList.deleteAll();
		}
	}
	
	public void clearFavoriteRecords() {
		if (UserManager.getInstance().isLogined()) {
			clearFavoriteRecordsByFlag(2);
			
			requestType = REQUEST_TYPE_FAVORITERECORD_CLEAR;
			dataTask.execute();
		} else {
			clearFavoriteRecordsByFlag(1);
			
			ClearRecordEvent event = new ClearRecordEvent();
			BaseResponsePo responsePo = new BaseResponsePo();
			responsePo.code = 0;
			event.data = responsePo;
			EventBus.post(event);
		}
	}
	
	/**
	 * Favorite-table counterpart of clearPlayRecordsByFlag.
	 */
	private void clearFavoriteRecordsByFlag(int flag) {
		List<FavoriteRecordPo> favoriteRecords = Query.many(FavoriteRecordPo.class
				, "select * from favoriteRecord where flag = ?"
				, flag).get().asList();
		if (favoriteRecords != null && favoriteRecords.size() > 0) {
			ModelList<FavoriteRecordPo> modelList = new ModelList<FavoriteRecordPo>();
			for (FavoriteRecordPo po : favoriteRecords) {
				modelList.add(po);
			}
			modelList.deleteAll();
		}
	}
	
	/**
	 * Looks only at rows for the current login state, flag 2 when logged in and flag 1 otherwise,
	 * and returns a single matching row.
	 */
	public PlayRecordPo findPlayRecord(long movieId) {
		int flag = 1;
		if (UserManager.getInstance().isLogined()) {
			flag = 2;
		}
		return Query.one(PlayRecordPo.class, "select * from playRecord where flag = ? and movieid = ? "
				, flag, movieId).get();
	}
	
	public PlayRecordPo findPlayRecordBySub(long movieId, long subId) {
		int flag = 1;
		if (UserManager.getInstance().isLogined()) {
			flag = 2;
		}
		return Query.one(PlayRecordPo.class, "select * from playRecord where flag = ? and movieid = ? and subid = ?"
				, flag, movieId, subId).get();
	}
	
	/**
	 * True when a favorite row for this movie exists under the current login state's flag.
	 */
	public boolean isFavorite(long movieId) {
		int flag = 1;
		if (UserManager.getInstance().isLogined()) {
			flag = 2;
		}
		FavoriteRecordPo favoriteRecord = Query.one(FavoriteRecordPo.class
				, "select * from favoriteRecord where flag = ? and movieid = ? "
				, flag, movieId).get();
		return (favoriteRecord != null);
	}

	/**
	 * Called by the task before sending. It turns requestType into the URL, and an unknown type
	 * leaves the bare baseUrl. Common params are added here, after the operation's own params.
	 */
	@Override
	public void onStart(DataTask task) {
		this.requesting = true;
		String urlPath = baseUrl;
		switch (requestType) {
		case REQUEST_TYPE_PLAYRECORD_SYNC:
			urlPath += ":8080";
			urlPath += "/page";
			break;
			
		case REQUEST_TYPE_FAVORITERECORD_SYNC:
			urlPath += ":8082";
			urlPath += "/page";
			break;
			
		case REQUEST_TYPE_PLAYRECORD_DELETE:
			urlPath += ":8080";
			urlPath += "/delete";
			break;
			
		case REQUEST_TYPE_FAVORITERECORD_DELETE:
			urlPath += ":8082";
			urlPath += "/delete";
			break;
			
		case REQUEST_TYPE_PLAYRECORD_REPORT:
			urlPath += ":8080";
			urlPath += "/report";
			break;
			
		case REQUEST_TYPE_FAVORITERECORD_REPORT:
			urlPath += ":8082";
			urlPath += "/report";
			break;
			
		case REQUEST_TYPE_PLAYRECORD_CLEAR:
			urlPath += ":8080";
			urlPath += "/clear";
			break;
			
		case REQUEST_TYPE_FAVORITERECORD_CLEAR:
			urlPath += ":8082";
			urlPath += "/clear";
			break;
			
		case REQUEST_TYPE_RECORDSERVER_PATH:
			urlPath += ":8080";
			urlPath += "/conf";
			break;
		}
		
		addCommonParams();
		dataTask.setUrl(urlPath);
	}

	/**
	 * endRequest runs first, so the task is reset before any follow-up request chained from this
	 * callback adds its params.
	 */
	@Override
	public void onFinish(int httpCode, String response, DataTask task) {
		endRequest();
		switch (requestType) {
		case REQUEST_TYPE_PLAYRECORD_SYNC:
			if (!TextUtils.isEmpty(response)) {
				Log.d(response);
				PlayRecordPagerPo playRecordPagerPo = dataTask.parseResponse(PlayRecordPagerPo.class);
				dataTask.clearTypeAdapters();
				if (playRecordPagerPo != null) {
					// Only the first page reply sets the count; later pagenum values are ignored.
					if (playPageCount < 0) {
						playPageCount = playRecordPagerPo.pagenum;
					}
					markPlayRecordsSynced(playRecordPagerPo.records);
						
					// With pagenum 3: after page 0 the index is 1, after page 1 it is 2, and after
					// page 2 it is 3 >= 3, so favorites start. With pagenum 0, the favorite sync
					// starts right after the first page.
					if (playPageIndex >= playPageCount) {
						startFavoriteSync();
					} else {
						requestPlayPage();
					}
				} else {
					// An unparsable or empty reply ends the whole chain here, so favorites are not
					// synced in this run.
					busy = false;
				}
			} else {
				busy = false;
			}
			
			break;
			
		case REQUEST_TYPE_FAVORITERECORD_SYNC:
			if (!TextUtils.isEmpty(response)) {
				Log.d(response);
				FavoriteRecordPagerPo favoriteRecordPagerPo = dataTask.parseResponse(FavoriteRecordPagerPo.class);
				dataTask.clearTypeAdapters();
				if (favoriteRecordPagerPo != null) {
					if (favoritePageCount < 0) {
						favoritePageCount = favoriteRecordPagerPo.pagenum;
					}
					markFavoriteRecordsSynced(favoriteRecordPagerPo.records);
					
					// Publishes the stored favorites once, after the first page, while any
					// remaining pages keep loading.
					if (refreshRequested) {
						queryFavoriteRecords();
						refreshRequested = false;
					}
						
					if (favoritePageIndex >= favoritePageCount) {
						busy = false;
					} else {
						requestFavoritePage();
					}
				} else {
					busy = false;
				}
			} else {
				busy = false;
			}
			
			break;
			
		case REQUEST_TYPE_PLAYRECORD_DELETE:
			DelRecordEvent delPlayRecEvent = new DelRecordEvent();
			if (!TextUtils.isEmpty(response)) {
				BaseResponsePo baseResponsePo = dataTask.parseResponse(BaseResponsePo.class);
				delPlayRecEvent.data = baseResponsePo;
			}
			// Null data, from an empty or unparsable reply, keeps the local row but still moves on
			// to the next record.
			if ((delPlayRecEvent.data != null) && (delPlayRecEvent.data.code == 0)) {
				PlayRecordPo playRecord = (PlayRecordPo)pendingPlayRecords.get(playDeleteIndex - 1);
				playRecord.delete();
			}
			if ((pendingPlayRecords != null) && (playDeleteIndex < pendingPlayRecords.size())) {
				deletePlayRecord(pendingPlayRecords.get(playDeleteIndex));
			} else {
				EventBus.post(delPlayRecEvent);
			}
			
			break;
			
		case REQUEST_TYPE_FAVORITERECORD_DELETE:
			DelRecordEvent delFavoRecEvent = new DelRecordEvent();
			if (!TextUtils.isEmpty(response)) {
				BaseResponsePo baseResponsePo = dataTask.parseResponse(BaseResponsePo.class);
				delFavoRecEvent.data = baseResponsePo;
			}
			if ((delFavoRecEvent.data != null) && (delFavoRecEvent.data.code == 0)) {
				FavoriteRecordPo favoirteRecord = (FavoriteRecordPo)pendingFavoriteRecords.get(favoriteDeleteIndex - 1);
				favoirteRecord.delete();
			}
			if ((pendingFavoriteRecords != null) && (favoriteDeleteIndex < pendingFavoriteRecords.size())) {
				deleteFavoriteRecord(pendingFavoriteRecords.get(favoriteDeleteIndex));
			} else {
				EventBus.post(delFavoRecEvent);
			}
			
			break;
			
		case REQUEST_TYPE_PLAYRECORD_REPORT:
			ReportPlayRecordEvent playReportEvent = new ReportPlayRecordEvent();
			if (!TextUtils.isEmpty(response)) {
				BaseResponsePo baseResponsePo = dataTask.parseResponse(BaseResponsePo.class);
				playReportEvent.data = baseResponsePo;
				// A rejected or unparsable reply removes the row saved before the request. An
				// empty reply keeps it and posts an event with null data.
				if ((baseResponsePo == null) || (baseResponsePo.code != 0)) {
					pendingPlayReport.delete();
				}
			}
			EventBus.post(playReportEvent);
			
			break;
			
		case REQUEST_TYPE_FAVORITERECORD_REPORT:
			ReportFavoriteRecordEvent favoriteReportEvent = new ReportFavoriteRecordEvent();
			if (!TextUtils.isEmpty(response)) {
				BaseResponsePo baseResponsePo = dataTask.parseResponse(BaseResponsePo.class);
				favoriteReportEvent.data = baseResponsePo;
				if ((baseResponsePo == null) || (baseResponsePo.code != 0)) {
					pendingFavoriteReport.delete();
				}
			}
			EventBus.post(favoriteReportEvent);
			
			break;
			
		case REQUEST_TYPE_PLAYRECORD_CLEAR:
			ClearRecordEvent clearPlayEvent = new ClearRecordEvent();
			if (!TextUtils.isEmpty(response)) {
				BaseResponsePo baseResponsePo = dataTask.parseResponse(BaseResponsePo.class);
				clearPlayEvent.data = baseResponsePo;
			}
			EventBus.post(clearPlayEvent);
			
			break;
			
		case REQUEST_TYPE_FAVORITERECORD_CLEAR:
			ClearRecordEvent clearFavoriteEvent = new ClearRecordEvent();
			if (!TextUtils.isEmpty(response)) {
				BaseResponsePo baseResponsePo = dataTask.parseResponse(BaseResponsePo.class);
				clearFavoriteEvent.data = baseResponsePo;
			}
			EventBus.post(clearFavoriteEvent);
			
			break;
			
		case REQUEST_TYPE_RECORDSERVER_PATH:
			if (!TextUtils.isEmpty(response)) {
				RecordConfigPo configPo = dataTask.parseResponse(RecordConfigPo.class);
				if (configPo != null && configPo.redirect != null) {
					String service = configPo.redirect.substring(0, configPo.redirect.lastIndexOf(":"));
					if (service.contains("http://")) {
						baseUrl = service;
					} else {
						baseUrl = "http://" + service;
					}
				}
			}
			
			// Runs even when the config reply was empty or had no redirect, in which case the
			// previous baseUrl is kept.
			startPlaySync();
			
			break;
		}
	}
	
	private void endRequest() {
		requesting = false;
		dataTask.reset();
	}
	
	/**
	 * Rows from a page reply are saved with flag 2, which puts them back into the synced set
	 * cleared by startSync.
	 */
	private void markPlayRecordsSynced(List<PlayRecordPo> playRecords) {
		if ((playRecords != null) && (playRecords.size() > 0)) {
			for (PlayRecordPo po : playRecords) {
				po.flag = 2;
				po.save();
			}
		}
	}
	
	private void markFavoriteRecordsSynced(List<FavoriteRecordPo> favoriteRecords) {
		if ((favoriteRecords != null) && (favoriteRecords.size() > 0)) {
			for (FavoriteRecordPo po : favoriteRecords) {
				po.flag = 2;
				po.save();
			}
		}
	}
	
	/**
	 * Added to every request by onStart. When logged out, userid is sent as "0" and sessionid as
	 * null.
	 */
	private void addCommonParams() {
		
	 	dataTask.addParam("bussinessid", "" + ConstantManager.secondCode);
	 	dataTask.addParam("logintype", "Client");
	 	dataTask.addParam("devicetype","pad");
	 	dataTask.addParam("deviceversion", Uri.encode(Build.MODEL));
	 	dataTask.addParam("product", "androidpad");
	 	dataTask.addParam("productversion", AppInfo.getVersionName(KankanPadApplication.appContext));
	 	dataTask.addParam("format", "json");
	 	
	 	long userId = 0;
	 	String sessionId = null;
	 	if (UserManager.getInstance().isLogined()) {
	 		userId = UserManager.getInstance().getCurrentUser().userID;
	 		sessionId = UserManager.getInstance().getCurrentUser().sessionID;
	 	}
	 	Log.d("userId: " + userId);
	 	dataTask.addParam("userid", Long.toString(userId));
	 	dataTask.addParam("sessionid", sessionId);
	}
	
	private void addPageParams(int pageIndex, int pageSize) {
		dataTask.addParam("pageindex", "" + pageIndex);
		dataTask.addParam("pagesize", "" + pageSize);
	}
	
	private void addMovieParams(long movieId, long subId) {
		dataTask.addParam("movieid", "" + movieId);
		dataTask.addParam("subid", "" + subId);
	}
	
	private void addFavoriteParams(long movieId, long subId, String category, int charge) {
		dataTask.addParam("movieid", "" + movieId);
		dataTask.addParam("subid", "" + subId);
		dataTask.addParam("viewtype", category);
		dataTask.addParam("charge", "" + charge);
	}
	
	/**
	 * Millisecond fields are sent as whole seconds by integer division, e.g. 125999 becomes "125".
	 * reportType 1 sends playtime; any other value sends storetime.
	 */
	private void addReportParams(RecordReportPo bodyPo) {
		dataTask.addParam("action", bodyPo.action);
		dataTask.addParam("type", bodyPo.type);
		dataTask.addParam("movietiming", "" + bodyPo.movietiming / 1000L);//ms --> s
		dataTask.addParam("movieid", "" + bodyPo.movieid);
		dataTask.addParam("subid", "" + bodyPo.subid);
		dataTask.addParam("charge", "" + bodyPo.charge);
		
		if (bodyPo.reportType == 1) {
			dataTask.addParam("playtime", "" + bodyPo.playtime / 1000L);//ms --> s
		} else {
			dataTask.addParam("storetime", "" + bodyPo.storetime / 1000L);//ms --> s
		}
	}
}
