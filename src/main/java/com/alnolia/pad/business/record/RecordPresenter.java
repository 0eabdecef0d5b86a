/*
 * Keeps play-history and favorite lists in a local Sprinkles database and mirrors them to a remote
 * service through one HttpRequest whose listener is this class. Rows saved while logged in carry
 * flag 2 and rows saved while logged out carry flag 1, so every query, lookup and clear picks its
 * set from the current login state. A single step field tells the shared callbacks which request
 * is in flight: callers set it, queue parameters and call executeAsync, onStart turns it into a
 * URL plus common parameters, and onResponse parses the reply, updates the database and either
 * starts the next request of a chain or posts a result event through EventBusHelper. syncRecords
 * drives the longest chain: config, then every play page, then every favorite page.
 */
package com.alnolia.pad.business.record;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alnolia.logging.DebugLog;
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
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.TypeAdapterBinding;
import com.alnolia.pad.framework.event.EventBusHelper;
import com.alnolia.pad.support.config.ChannelConstants;
import com.alnolia.pad.support.network.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.sprinkles.ModelList;
import se.emilsjolander.sprinkles.Query;

/**
 * All flows share step, loader and the pending fields, so only one request should be in flight at
 * a time; if a second flow starts before the first reply arrives, onResponse handles that reply
 * under the second step.
 */
public class RecordPresenter implements HttpRequest.RequestListener {

    /**
     * Step codes read by onStart to pick the endpoint and by onResponse to pick the handler; the
     * config step is used only at the start of syncRecords.
     */
    private static final int STEP_GET_CONFIG = 100;
    private static final int STEP_GET_PLAY_RECORDS = 1;
    private static final int STEP_GET_FAV_RECORDS = 2;
    private static final int STEP_DEL_PLAY_RECORD = 3;
    private static final int STEP_DEL_FAV_RECORD = 4;
    private static final int STEP_REPORT_PLAY_RECORD = 5;
    private static final int STEP_REPORT_FAV_RECORD = 6;
    private static final int STEP_CLEAR_PLAY_RECORDS = 7;
    private static final int STEP_CLEAR_FAV_RECORDS = 8;

    /**
     * Static, so a host taken from the config reply in onResponse replaces it for every instance
     * and every later request; onStart appends a port and path to it.
     */
    private static String baseUrl = "http://history.records.example";

    /**
     * Set by each request starter just before executeAsync and read back in both callbacks, so it
     * must be assigned before the request runs.
     */
    private int step;
    /**
     * Next page to request; requestPlayPage increments it after queueing the current page, so
     * after the reply to page k it holds k + 1.
     */
    private int playPageIndex;
    /**
     * Stays -1 until the first page reply, whose pagenum then fixes how many pages are fetched.
     */
    private int playPageCount;
    private int favoritePageIndex;
    private int favoritePageCount;
    /**
     * When true, the next stored favorite page triggers one queryFavoriteRecords call, after which
     * it is reset.
     */
    private boolean refreshFavorites;

    /**
     * Items of a logged-in batch delete; playDeleteIndex points one past the item whose request is
     * in flight.
     */
    private List<SelectableItem> pendingPlayRecords;
    /**
     * Row already saved locally whose server report is pending; onResponse deletes it again if the
     * report is rejected.
     */
    private PlayRecordPo pendingPlayReport;
    private int playDeleteIndex;

    private List<SelectableItem> pendingFavoriteRecords;
    private FavoriteRecordPo pendingFavoriteReport;
    private int favoriteDeleteIndex;

    private boolean requesting;
    private HttpRequest loader;
    /**
     * Static, so it is shared by all instances: true from syncRecords until favorite paging ends
     * or a paging reply is empty or unparsable, and reset to false by every constructor.
     */
    private static boolean loading;

    public RecordPresenter(HttpRequest request) {
        this.loader = request;
        init();
    }

    public RecordPresenter() {
        this.loader = new HttpRequest();
        init();
    }

    /**
     * Registering this as the listener routes every request made through loader to onStart and
     * onResponse; page counts start at -1, meaning not yet known.
     */
    private void init() {
        this.loader.setListener(this);
        this.playPageCount = -1;
        this.favoritePageCount = -1;
        this.refreshFavorites = false;
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Local flag-2 rows are dropped first so the pages fetched afterwards rebuild them; the chain
     * then continues inside onResponse from the config step to startPlayPaging.
     */
    public void syncRecords() {
        loading = true;
        clearPlayRecordsByFlag(2);
        clearFavoriteRecordsByFlag(2);
        step = STEP_GET_CONFIG;
        loader.executeAsync();
    }

    /**
     * Resetting the index and the count lets a later sync restart at page 0 and read pagenum
     * again.
     */
    private void startPlayPaging() {
        playPageIndex = 0;
        playPageCount = -1;
        requestPlayPage();
    }

    private void requestPlayPage() {
        this.step = STEP_GET_PLAY_RECORDS;
        // Pages hold 30 records; the current index is sent before it is advanced.
        addPagingParams(playPageIndex, 30);
        playPageIndex ++;
        // The adapter registered here is used by parseJson in onResponse and removed there by
        // clearTypeAdapters right after parsing.
        this.loader.addTypeAdapter(new TypeAdapterBinding(PlayRecordPo.class, new PlayRecordJsonType()));
        this.loader.executeAsync();
    }

    private void startFavoritePaging() {
        favoritePageIndex = 0;
        favoritePageCount = -1;
        requestFavoritePage();
    }

    private void requestFavoritePage() {
        this.step = STEP_GET_FAV_RECORDS;
        addPagingParams(favoritePageIndex, 30);
        favoritePageIndex ++;
        this.loader.addTypeAdapter(new TypeAdapterBinding(FavoriteRecordPo.class, new FavoriteRecordJsonType()));
        this.loader.executeAsync();
    }

    /**
     * Reads only rows of the current login state, sorts them with the record type's own ordering
     * and posts them with code 0; nothing is fetched from the network.
     */
    public void queryPlayRecords() {
        List<PlayRecordPo> items = null;
        if (UserManager.getInstance().isLoggedIn()) {
            items = Query.many(PlayRecordPo.class,
                    "select * from playRecord where flag = ?",
                    2).get().asList();
        } else {
            items = Query.many(PlayRecordPo.class,
                    "select * from playRecord where flag = ?",
                    1).get().asList();
        }

        // The null check lets a missing result still be posted, with records left null.
        if (items != null) {
            Collections.sort(items);
        }

        PlayRecordPagerPo pagerPo = new PlayRecordPagerPo();
        pagerPo.records = items;
        pagerPo.code = 0;

        QueryPlayRecordEvent evt = new QueryPlayRecordEvent();
        evt.data = pagerPo;
        EventBusHelper.post(evt);
    }

    /**
     * Same as queryPlayRecords, for the favoriteRecord table.
     */
    public void queryFavoriteRecords() {
        List<FavoriteRecordPo> items = null;
        if (UserManager.getInstance().isLoggedIn()) {
            items = Query.many(FavoriteRecordPo.class,
                    "select * from favoriteRecord where flag = ?",
                    2).get().asList();
        } else {
            items = Query.many(FavoriteRecordPo.class,
                    "select * from favoriteRecord where flag = ?",
                    1).get().asList();
        }

        if (items != null) {
            Collections.sort(items);
        }

        FavoriteRecordPagerPo pagerPo = new FavoriteRecordPagerPo();
        pagerPo.records = items;
        pagerPo.code = 0;

        QueryFavoriteRecordEvent evt = new QueryFavoriteRecordEvent();
        evt.data = pagerPo;
        EventBusHelper.post(evt);
    }

    // if refresh is true, page favorites from remote and re-query the local list once the first page is stored.
    public void refreshFavorites(Boolean refresh) {
        // Only favorites are paged on this path; play records are not touched and loading is not
        // set to true.
        if (refresh) {
            refreshFavorites = refresh;
            startFavoritePaging();
        } else {
            queryFavoriteRecords();
        }
    }

    /**
     * A logged-in record is saved locally with flag 2 before the server answers, and onResponse
     * deletes it again if the reply parses to null or to a non-zero code; a logged-out record is
     * saved with flag 1 and a success event is posted at once.
     */
    public void reportPlayRecord(PlayRecordPo po) {
        //special channel video not record
        if (po == null || ChannelConstants.ChannelTable.isSpecialChannel(po.type)) {
            // Null records and special-channel types are dropped without posting any event.
            return;
        }
        if (UserManager.getInstance().isLoggedIn()) {
            po.flag = 2;
            po.save();

            this.pendingPlayReport = po;
            step = STEP_REPORT_PLAY_RECORD;
            addReportParams(RecordReportPo.newInstancePlayReport(po));
            loader.executeAsync();
        } else {
            po.flag = 1;
            po.save();
            ReportPlayRecordEvent evt = new ReportPlayRecordEvent();

            BaseResponsePo responsePo = new BaseResponsePo();
            responsePo.code = 0;
            evt.data = responsePo;

            EventBusHelper.post(evt);
        }
    }

    /**
     * Mirror of reportPlayRecord for favorites, sent to the favorite endpoints.
     */
    public void reportFavoriteRecord(FavoriteRecordPo po) {
        //special channel video not record
        if (po == null || ChannelConstants.ChannelTable.isSpecialChannel(po.type)) {
            return;
        }
        if (UserManager.getInstance().isLoggedIn()) {
            po.flag = 2;
            po.save();

            this.pendingFavoriteReport = po;
            step = STEP_REPORT_FAV_RECORD;
            addReportParams(RecordReportPo.newInstanceFavoriteReport(po));
            loader.executeAsync();
        } else {
            po.flag = 1;
            po.save();
            ReportFavoriteRecordEvent evt = new ReportFavoriteRecordEvent();

            BaseResponsePo responsePo = new BaseResponsePo();
            responsePo.code = 0;
            evt.data = responsePo;

            EventBusHelper.post(evt);
        }
    }

    /**
     * Logged in, items are deleted one request at a time and each local row is removed only after
     * its own success reply; logged out, all rows go at once and one success event follows. Each
     * item is cast to PlayRecordPo, so the list must hold only that type.
     */
    public void deletePlayRecords(List<SelectableItem> items) {
        // A null or empty list posts no event.
        if (items == null || items.size() <= 0) {
            return;
        }
        if (UserManager.getInstance().isLoggedIn()) {
            pendingPlayRecords = items;
            playDeleteIndex = 0;
            deleteNextPlayRecord(pendingPlayRecords.get(playDeleteIndex));
        } else {
            for (SelectableItem item : items) {
                PlayRecordPo po = (PlayRecordPo) item;
                po.delete();
            }
            DelRecordEvent evt = new DelRecordEvent();
            BaseResponsePo responsePo = new BaseResponsePo();
            responsePo.code = 0;
            evt.data = responsePo;

            EventBusHelper.post(evt);
        }
    }

    // the index is advanced before the request, so the response handler removes the item at index - 1
    private void deleteNextPlayRecord(SelectableItem item) {
        PlayRecordPo po = (PlayRecordPo) item;
        step = STEP_DEL_PLAY_RECORD;
        playDeleteIndex ++;
        // Only movieid and subid identify the play record to the server.
        addMovieParams(po.movieid, po.subid);
        loader.executeAsync();
    }

    /**
     * Same batching as deletePlayRecords, using favorite parameters and the favorite delete
     * endpoint.
     */
    public void deleteFavoriteRecords(List<SelectableItem> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        if (UserManager.getInstance().isLoggedIn()) {
            pendingFavoriteRecords = items;
            favoriteDeleteIndex = 0;
            deleteNextFavoriteRecord(pendingFavoriteRecords.get(favoriteDeleteIndex));
        } else {
            for (SelectableItem item : items) {
                FavoriteRecordPo po = (FavoriteRecordPo) item;
                po.delete();
            }
            DelRecordEvent evt = new DelRecordEvent();
            BaseResponsePo responsePo = new BaseResponsePo();
            responsePo.code = 0;
            evt.data = responsePo;

            EventBusHelper.post(evt);
        }
    }

    private void deleteNextFavoriteRecord(SelectableItem item) {
        FavoriteRecordPo po = (FavoriteRecordPo) item;
        step = STEP_DEL_FAV_RECORD;
        favoriteDeleteIndex ++;
        // Favorite deletes also send viewtype and charge along with the ids.
        addFavoriteParams(po.movieid, po.subid, po.viewtype, po.charge);
        loader.executeAsync();
    }

    /**
     * Deletes one favorite by key without reading a stored row: a new record is built with
     * viewtype "short" for special channels and "long" otherwise, then sent as a one-item batch.
     */
    public void deleteFavoriteRecord(long movieId, long subId, int channelType, int charge) {
        FavoriteRecordPo po = FavoriteRecordPo.newInstance(movieId, subId,
                ChannelConstants.ChannelTable.isSpecialChannel(channelType) ? "short" : "long",
                charge);
        if (UserManager.getInstance().isLoggedIn()) {
            po.flag = 2;
            // The pending list is cleared in place, so a list earlier handed to
            // deleteFavoriteRecords is emptied too; a new list is made only when none exists yet.
            if (pendingFavoriteRecords != null) {
                pendingFavoriteRecords.clear();
            } else {
                pendingFavoriteRecords = new ArrayList<SelectableItem>();
            }
            pendingFavoriteRecords.add(po);
            favoriteDeleteIndex = 0;

            deleteNextFavoriteRecord(po);
        } else {
            po.flag = 1;
            po.delete();
            DelRecordEvent evt = new DelRecordEvent();
            BaseResponsePo responsePo = new BaseResponsePo();
            responsePo.code = 0;
            evt.data = responsePo;

            EventBusHelper.post(evt);
        }
    }

    /**
     * Logged in, local flag-2 rows are removed before the clear request is sent, whatever its
     * outcome; logged out, flag-1 rows are removed and a success event is posted at once.
     */
    public void clearPlayRecords() {
        if (UserManager.getInstance().isLoggedIn()) {
            clearPlayRecordsByFlag(2);
            step = STEP_CLEAR_PLAY_RECORDS;
            loader.executeAsync();
        } else {
            clearPlayRecordsByFlag(1);
            ClearRecordEvent evt = new ClearRecordEvent();
            BaseResponsePo responsePo = new BaseResponsePo();
            responsePo.code = 0;
            evt.data = responsePo;

            EventBusHelper.post(evt);
        }
    }

    /**
     * Rows are copied into a ModelList so deleteAll removes them together; an empty or null result
     * deletes nothing.
     */
    private void clearPlayRecordsByFlag(int flag) {
        List<PlayRecordPo> items = Query.many(PlayRecordPo.class,
                "select * from playRecord where flag = ?", flag).get().asList();
        if (items != null && items.size() > 0) {
            ModelList<PlayRecordPo> targets = new ModelList<PlayRecordPo>();
            for (PlayRecordPo po : items) {
                targets.add(po);
            }
            targets.deleteAll();
        }
    }

    /**
     * Favorite counterpart of clearPlayRecords, using the favorite clear endpoint.
     */
    public void clearFavoriteRecords() {
        if (UserManager.getInstance().isLoggedIn()) {
            clearFavoriteRecordsByFlag(2);
            step = STEP_CLEAR_FAV_RECORDS;
            loader.executeAsync();
        } else {
            clearFavoriteRecordsByFlag(1);
            ClearRecordEvent evt = new ClearRecordEvent();
            BaseResponsePo responsePo = new BaseResponsePo();
            responsePo.code = 0;
            evt.data = responsePo;

            EventBusHelper.post(evt);
        }
    }

    private void clearFavoriteRecordsByFlag(int flag) {
        List<FavoriteRecordPo> items = Query.many(FavoriteRecordPo.class,
                "select * from favoriteRecord where flag = ?", flag).get().asList();
        if (items != null && items.size() > 0) {
            ModelList<FavoriteRecordPo> targets = new ModelList<FavoriteRecordPo>();
            for (FavoriteRecordPo po : items) {
                targets.add(po);
            }
            targets.deleteAll();
        }
    }

    /**
     * Returns a row of the current login state for this movie, or null when there is none; when
     * several subids exist, still only one row comes back.
     */
    public PlayRecordPo findPlayRecord(long movieId) {
        int flag = UserManager.getInstance().isLoggedIn() ? 2 : 1;
        return Query.one(PlayRecordPo.class, "select * from playRecord where flag = ? and movieid = ? ",
                flag, movieId).get();
    }

    public PlayRecordPo findPlayRecord(long movieId, long subId) {
        int flag = UserManager.getInstance().isLoggedIn() ? 2 : 1;
        return Query.one(PlayRecordPo.class, "select * from playRecord where flag = ? and movieid = ? and subid = ?",
                flag, movieId, subId).get();
    }

    /**
     * True when any favorite of the current login state has this movieid, whatever its subid.
     */
    public boolean hasFavoriteRecord(long movieId) {
        int flag = UserManager.getInstance().isLoggedIn() ? 2 : 1;
        return Query.one(FavoriteRecordPo.class, "select * from favoriteRecord where flag = ? and movieid = ? ",
                flag, movieId).get() != null;
    }

    /**
     * Builds the URL for the current step from baseUrl plus a port and a path; config and play
     * steps share one port, favorite steps use another, and an unknown step leaves the URL as
     * baseUrl alone.
     */
    @Override
    public void onStart(HttpRequest request) {
        this.requesting = true;

        String url = baseUrl;
        switch (step) {
            case STEP_GET_CONFIG:
                url += ":8080";
                url += "/conf";
                break;
            case STEP_GET_PLAY_RECORDS:
                url += ":8080";
                url += "/page";
                break;
            case STEP_GET_FAV_RECORDS:
                url += ":8082";
                url += "/page";
                break;
            case STEP_DEL_PLAY_RECORD:
                url += ":8080";
                url += "/delete";
                break;
            case STEP_DEL_FAV_RECORD:
                url += ":8082";
                url += "/delete";
                break;
            case STEP_REPORT_PLAY_RECORD:
                url += ":8080";
                url += "/report";
                break;
            case STEP_REPORT_FAV_RECORD:
                url += ":8082";
                url += "/report";
                break;
            case STEP_CLEAR_PLAY_RECORDS:
                url += ":8080";
                url += "/clear";
                break;
            case STEP_CLEAR_FAV_RECORDS:
                url += ":8082";
                url += "/clear";
                break;
        }
        // Added here for every request, so callers queue only their step-specific parameters.
        addCommonParams();
        loader.setUrl(url);
    }

    /**
     * Parameters are cleared first so that the next request of a chain, started from inside this
     * method, sends only its own; then the reply is handled according to step.
     */
    @Override
    public void onResponse(int code, String response, HttpRequest request) {
        finishRequest();
        switch (step) {
            case STEP_GET_PLAY_RECORDS:
                if (!TextUtils.isEmpty(response)) {
                    DebugLog.debug(response);
                    PlayRecordPagerPo pagerPo = loader.parseJson(PlayRecordPagerPo.class);
                    loader.clearTypeAdapters();
                    if (pagerPo != null) {
                        // Only the first reply sets the count; pagenum values in later replies are
                        // ignored.
                        if (playPageCount < 0) {
                            playPageCount = pagerPo.pagenum;
                        }
                        markPlayRecordsSynced(pagerPo.records);
                        // Example: pagenum 3 requests pages 0, 1 and 2; after page 2 arrives
                        // playPageIndex is 3, so favorite paging starts. A pagenum of 0 also stops
                        // after page 0, since 1 >= 0.
                        if (playPageIndex >= playPageCount) {
                            startFavoritePaging();
                        } else {
                            requestPlayPage();
                        }
                    } else {
                        // An unparsable or empty reply stops the whole sync, favorite paging
                        // included, and clears loading.
                        loading = false;
                    }
                } else {
                    loading = false;
                }
                break;
            case STEP_GET_FAV_RECORDS:
                if (!TextUtils.isEmpty(response)) {
                    DebugLog.debug(response);
                    FavoriteRecordPagerPo pagerPo = loader.parseJson(FavoriteRecordPagerPo.class);
                    loader.clearTypeAdapters();
                    if (pagerPo != null) {
                        if (favoritePageCount < 0) {
                            favoritePageCount = pagerPo.pagenum;
                        }
                        markFavoriteRecordsSynced(pagerPo.records);
                        // The refresh query runs right after the first page is stored, so it lists
                        // that page's rows while later pages may still be loading.
                        if (refreshFavorites) {
                            queryFavoriteRecords();
                            refreshFavorites = false;
                        }
                        // The last favorite page ends the sync chain.
                        if (favoritePageIndex >= favoritePageCount) {
                            loading = false;
                        } else {
                            requestFavoritePage();
                        }
                    } else {
                        loading = false;
                    }
                } else {
                    loading = false;
                }
                break;
            case STEP_DEL_PLAY_RECORD: {
                DelRecordEvent evt = new DelRecordEvent();
                if (!TextUtils.isEmpty(response)) {
                    evt.data = loader.parseJson(BaseResponsePo.class);
                }

                // Only a success code removes the local row at deleteIndex - 1, the item just
                // sent; a failed item stays and the batch goes on with the next one.
                if (evt.data != null && evt.data.code == 0) {
                    ((PlayRecordPo) pendingPlayRecords.get(playDeleteIndex - 1)).delete();
                }

                if (pendingPlayRecords != null && playDeleteIndex < pendingPlayRecords.size()) {
                    deleteNextPlayRecord(pendingPlayRecords.get(playDeleteIndex));
                } else {
                    // The event carries only the last reply, so it reports the last item's
                    // outcome, or null data if that reply was empty.
                    EventBusHelper.post(evt);
                }
                break;
            }
            case STEP_DEL_FAV_RECORD: {
                DelRecordEvent evt = new DelRecordEvent();
                if (!TextUtils.isEmpty(response)) {
                    evt.data = loader.parseJson(BaseResponsePo.class);
                }

                // Same rule as the play batch: the row just sent sits at favoriteDeleteIndex - 1.
                if (evt.data != null && evt.data.code == 0) {
                    ((FavoriteRecordPo) pendingFavoriteRecords.get(favoriteDeleteIndex - 1)).delete();
                }

                if (pendingFavoriteRecords != null && favoriteDeleteIndex < pendingFavoriteRecords.size()) {
                    deleteNextFavoriteRecord(pendingFavoriteRecords.get(favoriteDeleteIndex));
                } else {
                    EventBusHelper.post(evt);
                }
                break;
            }
            case STEP_REPORT_PLAY_RECORD: {
                ReportPlayRecordEvent evt = new ReportPlayRecordEvent();
                if (!TextUtils.isEmpty(response)) {
                    BaseResponsePo result = loader.parseJson(BaseResponsePo.class);
                    evt.data = result;
                    // A rejected or unparsable report removes the row saved before sending; an
                    // empty reply keeps it and posts the event with null data.
                    if (result == null || result.code != 0) {
                        pendingPlayReport.delete();
                    }
                }

                EventBusHelper.post(evt);
                break;
            }
            case STEP_REPORT_FAV_RECORD: {
                ReportFavoriteRecordEvent evt = new ReportFavoriteRecordEvent();
                if (!TextUtils.isEmpty(response)) {
                    BaseResponsePo result = loader.parseJson(BaseResponsePo.class);
                    evt.data = result;
                    if (result == null || result.code != 0) {
                        pendingFavoriteReport.delete();
                    }
                }

                EventBusHelper.post(evt);
                break;
            }
            // Local rows were already removed before sending, so the reply only fills the event.
            case STEP_CLEAR_PLAY_RECORDS: {
                ClearRecordEvent evt = new ClearRecordEvent();
                if (!TextUtils.isEmpty(response)) {
                    evt.data = loader.parseJson(BaseResponsePo.class);
                }

                EventBusHelper.post(evt);
                break;
            }
            case STEP_CLEAR_FAV_RECORDS: {
                ClearRecordEvent evt = new ClearRecordEvent();
                if (!TextUtils.isEmpty(response)) {
                    evt.data = loader.parseJson(BaseResponsePo.class);
                }

                EventBusHelper.post(evt);
                break;
            }
            case STEP_GET_CONFIG:
                if (!TextUtils.isEmpty(response)) {
                    RecordConfigPo configPo = loader.parseJson(RecordConfigPo.class);
                    if (configPo != null && configPo.redirect != null) {
                        String pickHost = configPo.redirect.substring(0, configPo.redirect.lastIndexOf(":"));
                        if (pickHost.contains("http://")) {
                            baseUrl = pickHost;
                        } else {
                            baseUrl = "http://" + pickHost;
                        }
                    }
                }
                startPlayPaging();
                break;
        }
    }

    /**
     * Runs at the start of every response, so parameters of one request never carry over to the
     * next.
     */
    private void finishRequest() {
        this.requesting = false;
        loader.clearParams();
    }

    /**
     * Server rows are saved with flag 2, making them part of the logged-in set that the queries
     * and lookups read.
     */
    private void markPlayRecordsSynced(List<PlayRecordPo> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (PlayRecordPo po : items) {
            po.flag = 2;
            po.save();
        }
    }

    private void markFavoriteRecordsSynced(List<FavoriteRecordPo> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (FavoriteRecordPo po : items) {
            po.flag = 2;
            po.save();
        }
    }

    /**
     * Build.MODEL is URI-encoded because it may hold spaces; when logged out, userid is sent as 0
     * and sessionid as null.
     */
    private void addCommonParams() {
        loader.addParam("bussinessid", "" + ChannelConstants.channelLimit);
        loader.addParam("logintype", "Client");
        loader.addParam("devicetype", "pad");
        loader.addParam("deviceversion", Uri.encode(Build.MODEL));
        loader.addParam("product", "androidpad");
        loader.addParam("productversion", AppInfo.getVersionName(KankanPadApplication.appContext));
        loader.addParam("format", "json");
        String sessionId = null;
        long userId = 0;
        if(UserManager.getInstance().isLoggedIn()) {
            userId = UserManager.getInstance().getUser().userID;
            sessionId = UserManager.getInstance().getUser().sessionID;
        }
        DebugLog.debug("userId: " + userId);
        loader.addParam("userid", Long.toString(userId));
        loader.addParam("sessionid", sessionId);
    }

    /**
     * Page index and size are sent as decimal strings.
     */
    private void addPagingParams(int pageIndex, int pageSize) {
        loader.addParam("pageindex", "" + pageIndex);
        loader.addParam("pagesize", "" + pageSize);
    }

    private void addMovieParams(long movieId, long subId) {
        loader.addParam("movieid", "" + movieId);
        loader.addParam("subid", "" + subId);
    }

    private void addFavoriteParams(long movieId, long subId, String viewType, int charge) {
        loader.addParam("movieid", "" + movieId);
        loader.addParam("subid", "" + subId);
        loader.addParam("viewtype", viewType);
        loader.addParam("charge", "" + charge);
    }

    /**
     * Times are integer-divided by 1000 before sending, e.g. 90500 becomes 90; reportType 1 sends
     * playtime, any other value sends storetime instead.
     */
    private void addReportParams(RecordReportPo report) {
        loader.addParam("action", report.action);
        loader.addParam("type", report.type);
        loader.addParam("movietiming", "" + report.movietiming / 1000L);
        loader.addParam("movieid", "" + report.movieid);
        loader.addParam("subid", "" + report.subid);
        loader.addParam("charge", "" + report.charge);
        if (report.reportType == 1) {
            loader.addParam("playtime", "" + report.playtime / 1000L);
        } else {
            loader.addParam("storetime", "" + report.storetime / 1000L);
        }
    }

}
