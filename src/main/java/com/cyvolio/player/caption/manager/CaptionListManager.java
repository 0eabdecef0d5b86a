/*
 * Loads the caption list for a video, first from the local Sprinkles database and, when nothing is
 * stored, from a remote subtitle list service. loadCaptionList stores the video name, gcid and cid
 * in fields and starts a DataTask. That task's background step prunes old entries and queries
 * local rows, and its listener either reports the local list or starts a network request. The
 * request listener parses the reply, reports it, and saves it locally tagged with the same three
 * keys. Every outcome reaches the caller through OnLoadCaptionListListener, with a flag for local
 * data and an error code.
 */
package com.cyvolio.player.caption.manager;

import android.text.TextUtils;

import com.alnolia.logging.Log;
import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.DataTask.DataTaskDoInBackground;
import com.alnolia.pad.framework.data.DataTask.DataTaskListener;
import com.cyvolio.player.caption.data.CaptionListPo;
import com.cyvolio.player.caption.data.RequestCaptionListPo;

import java.util.List;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.ModelList;
import se.emilsjolander.sprinkles.ModelList.OnAllSavedCallback;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.SqlStatement;
import se.emilsjolander.sprinkles.annotations.Table;

public class CaptionListManager {
    
    String videoName;
    String gcid;
    String cid;
    List<CaptionListPo> captionList;
    private OnLoadCaptionListListener captionListListener;
    /**
     * Number of distinct cids stored for other videos at which pruning starts.
     */
    private int maxCaptionLists = 5;
    
    private int deleteBatchSize = 1;// caption lists deleted at a time once the limit is reached
    
    private OnAllSavedCallback savedCallback = new OnAllSavedCallback() {
        
        @Override
        public void onAllSaved() {
            Log.debug("CaptionLists saved");
        }
    };

    /**
     * The result is handed over through the captionList field, and the returned value stays null;
     * pruning runs before the query on every load.
     */
    private DataTask.DataTaskDoInBackground loadTask = new DataTask.DataTaskDoInBackground() {

        @Override
        public Object doInBackground() {
            deleteOldCaptionLists();
            List<CaptionListPo> list = queryCaptionLists();
            captionList = list;
            return null;
        }
    };

    private DataTask.DataTaskListener loadTaskListener = new DataTask.DataTaskListener() {
        
        @Override
        public void onStart(DataTask task) {
        }
        
        @Override
        public void onFinish(int statusCode, String status, DataTask task) {
            task.finish();
            // A null list (the query threw) and an empty list both lead to the network request; a
            // non-empty list is reported as local data with error 0.
            if (captionList == null || captionList.size() < 1) {
                DataTask requestTask = new DataTask(requestListener);
                // A user id of 0 is sent when no user is logged in.
                long userID = 0;
                UserPo user = UserManager.getInstance().getUser();
                if (user != null) 
                    userID = user.userID;
                
                requestTask.setUrl(String.format("http://captions.example/subtitle/list?gcid=%s&cid=%s&userid=%s", gcid, cid, String.valueOf(userID)));
                requestTask.execute();
            }
            else {
                notifyListener(true, 0);
            }
        }
    };

    /**
     * Handles the network reply. The error code passed on is 1 for a failure with HTTP 200 or for
     * an empty list, -2 for a failure with any other status code, and 0 for a non-empty list.
     */
    DataTask.DataTaskListener requestListener = new DataTask.DataTaskListener() {

        @Override
        public void onStart(DataTask task) {
        }

        @Override
        public void onFinish(int statusCode, String status, DataTask task) {
            // Cleared first so that a failed request reports a null list instead of a stale one.
            captionList = null;
            if (status == null) {
                Log.debug("下载字幕失败");
                notifyListener(false, (statusCode == 200) ? 1 : -2);
            } else {
                RequestCaptionListPo requestCaptionListPo = task.parseResponse(RequestCaptionListPo.class);
                if (requestCaptionListPo == null || requestCaptionListPo.ret != 0) {
                    Log.debug("下载字幕失败");
                    notifyListener(false, (statusCode == 200) ? 1 : -2);
                } else {
                    captionList = requestCaptionListPo.sublist;
                    // The listener is notified before saving starts; the save is asynchronous and
                    // only logs when it finishes.
                    notifyListener(false, captionList.size() == 0 ? 1 : 0);
                    saveCaptionLists(videoName, gcid, cid, captionList);
                }
            }
        }
    };
    
    /**
     * The fields are overwritten on each call and read later by the callbacks, so the callbacks
     * see the most recent call's values. A missing video name, gcid or cid is reported at once
     * with isLocalData true, error -1 and a null list, and no query runs.
     */
    public synchronized void loadCaptionList(String videoName, String gcid, String cid, OnLoadCaptionListListener captionListListener){
        
        this.videoName = videoName;
        this.gcid = gcid;
        this.cid = cid;
        this.captionListListener = captionListListener;
        captionList = null;
        
        if (TextUtils.isEmpty(videoName) || TextUtils.isEmpty(gcid) || TextUtils.isEmpty(cid)) {
            if (this.captionListListener != null) 
                captionListListener.onCaptionListLoaded(true, -1, captionList);
        } else {
            DataTask task = new DataTask(loadTaskListener);
            task.setDoInBackground(loadTask);
            task.execute();
        }
    }
    
    final List<CaptionListPo> queryCaptionLists(){
        CursorList<CaptionListPo> results = null;
        try {
            // The table name comes from CaptionListPo's @Table annotation. Returns null when the
            // query throws, which the caller treats like an empty result.
            results = Query.many(CaptionListPo.class, "select distinct * from ? where video_name=? ", 
                    CaptionListPo.class.getAnnotation(Table.class).value(), videoName).get();
            List<CaptionListPo> captionLists = results.asList();
            
            return captionLists;
        } catch (Exception e) {
            Log.debug(e.toString());
            return null;
        } finally {
            if (results != null)
                results.close();
        }
    }
    
    /**
     * Lists the distinct cids that belong to other videos, oldest create_time first. With
     * maxCaptionLists 5 and deleteBatchSize 1, finding 5 or more such cids deletes every row of
     * the first, oldest one. Exceptions are only logged.
     */
    final void deleteOldCaptionLists(){
        CursorList<CaptionListPo> results = null;
        try {
            results = Query.many(CaptionListPo.class,
                    "select distinct cid from ? where video_name<> ? order by create_time",
                    CaptionListPo.class.getAnnotation(Table.class).value(),videoName).get();
            List<CaptionListPo> lists = results.asList();
            if (lists == null || lists.size() >= maxCaptionLists) {
                for (int i = 0; i < deleteBatchSize; i++) {
                    new SqlStatement("delete from ? where cid = ?").
                        execute(CaptionListPo.class.getAnnotation(Table.class).value(), lists.get(i).cid);
                }
            }
        } catch (Exception e) {
            Log.debug(e.toString());
        } finally {
            if (results != null)
                results.close();
        }
    }
    
    /**
     * Stamps each parsed entry with the current video name, cid and gcid so that later local
     * queries by video_name find them, then saves them all asynchronously.
     */
    private void saveCaptionLists(String videoName, String gcid, String cid, List<CaptionListPo> captionList){
        for (CaptionListPo captionListPo : captionList) {
            captionListPo.videoName = videoName;
            captionListPo.cid = cid;
            captionListPo.gcid = gcid;
        }
        new ModelList<CaptionListPo>(captionList).saveAllAsync(savedCallback);
    }
    
    /**
     * Always passes the current captionList field, which may be null.
     */
    final void notifyListener(boolean isLocalData, int error) {
        if (captionListListener != null) 
            captionListListener.onCaptionListLoaded(isLocalData, error, captionList);
    }
    

    /**
     * error is -1 for missing arguments and 0 for a non-empty list; it is 1 or -2 for failures and
     * empty remote lists, as set in requestListener.
     */
    public interface OnLoadCaptionListListener {
            public abstract void onCaptionListLoaded(boolean isLocalData, int error, List<CaptionListPo> captionList);
        }
}
