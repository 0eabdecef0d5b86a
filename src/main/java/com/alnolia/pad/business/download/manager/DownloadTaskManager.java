/*
 * Wraps the remote ITaskManager reached through MediaServerProxy and keeps a local database of
 * download records (DownloadRepository) in step with it. init creates the shared instance that
 * getInstance returns. release first writes each task's state to shared preferences when
 * statusChanged is set, then drops the instance. createDownloadTasks turns a DownloadVideoInfoPo
 * into remote tasks, records each successful one under a group, and returns a code that
 * DownloadErrorMessages can turn into a toast. syncTasks reconciles the records with the remote
 * task list. Most operations go through the taskManager field, which the service listener sets and
 * clears.
 */
package com.alnolia.pad.business.download.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alnolia.logging.Logger;
import com.alnolia.mediaserver.MediaServerProxy;
import com.alnolia.mediaserver.download.ITaskManager;
import com.alnolia.mediaserver.download.TaskInfo;
import com.alnolia.mediaserver.downloadengine.DownloadEngine;
import com.alnolia.pad.business.download.notification.NotificationHelper;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.network.DbHelper;
import com.alnolia.pad.support.network.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DownloadTaskManager {

    private static final Logger logger = Logger.getLogger(DownloadTaskManager.class);

    /**
     * Null until init and again after release; release dereferences it, so it must only be called
     * after init.
     */
    private static DownloadTaskManager instance = null;

    /**
     * Static and starts true; startTask, stopTask and destroyTask set it, and saveTaskStatus
     * checks it before writing anything.
     */
    public static boolean statusChanged = true;

    private final Context context;

    private MediaServerProxy mediaServerProxy;

    /**
     * Keeps the taskManager field in step with the service connection, so methods that use the
     * field quietly do nothing while it is disconnected.
     */
    private MediaServerProxy.MediaServiceListener serviceListener = new MediaServerProxy.MediaServiceListener() {

        @Override
        public void onServiceDisconntected() {
            taskManager = null;
        }

        @Override
        public void onServiceConntected() {
            taskManager = mediaServerProxy.getTaskManager();
            onConnected();
        }

        private void onConnected() {
        }

    };

    /**
     * Null before the service connects and after it disconnects; every method that reads this
     * field checks it for null first.
     */
    private ITaskManager taskManager;

    public static void init(Context context) {
        // The assert only runs when assertions are enabled; otherwise a second init replaces the
        // existing instance without any error.
        assert instance == null;
        instance = new DownloadTaskManager(context);
    }

    public static void release() {
        // Status is saved before the instance is closed and cleared, because saveTaskStatus reads
        // the task list through the live manager.
        instance.saveTaskStatus();
        instance.close();
        instance = null;
    }

    /**
     * Stores a map from task id (as a string) to task state in the "download_task_status"
     * preferences. If getTasks returns null, because the service is disconnected or the call
     * failed, the map saved earlier is left untouched.
     */
    private void saveTaskStatus() {
        if (statusChanged) {
            TaskInfo[] tasks = getTasks();
            if (tasks != null) {
                SharedPreferences sp = context.getSharedPreferences("download_task_status",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Clearing first means tasks that no longer exist do not keep stale entries from
                // an earlier save.
                editor.clear();
                for (TaskInfo taskInfo : tasks) {
                    editor.putInt(Long.toString(taskInfo.id), taskInfo.state);
                }
                editor.commit();
            }
        }
    }

    public static DownloadTaskManager getInstance() {
        return instance;
    }

    /**
     * The repository is assigned here even though its field is declared near the end of the class.
     */
    public DownloadTaskManager(Context context) {
        logger.debug("construction.");

        this.context = context;

        mediaServerProxy = MediaServerProxy.instance();
        mediaServerProxy.registerListener(serviceListener);

        downloadRecords = DownloadRepository.getInstance();
    }

    /**
     * Only logs; the service listener registered in the constructor stays registered.
     */
    public void close() {
        logger.debug("close.");
    }

    /**
     * @return 100：默认错误, 101：无下载地址, 3：已经添加过, 102: 添加失败, 0: 添加成功， 4: 存储空间不足
     * @see com.alnolia.pad.business.download.manager.DownloadErrorMessages#getErrorMessage
     */
    public int createDownloadTasks(DownloadVideoInfoPo videoInfo, boolean showToast) {

        // Fetches the manager from the proxy instead of using the field, so task creation does not
        // depend on the listener callback having already fired.
        ITaskManager taskManager = MediaServerProxy.instance().getTaskManager();
        // Stays 100 when videoInfo.type is neither 1 nor 2, because neither switch branch runs.
        int errorCode = 100;

        if (taskManager == null) {
            errorCode = 102;
        } else {

            // Type 1 creates one task per part of an episode; type 2 creates a single task keyed
            // by groupId.
            switch (videoInfo.type) {
                case 1:
                    // 有可能一个EpisodePo有多个Part
                    EpisodePo.PartPo[] parts = videoInfo.episode.parts;
                    EpisodePo episode = videoInfo.episode;
                    EpisodeListPo episodeList = videoInfo.episodeList;
                    MoviePo movie = videoInfo.movie;
                    // 数据库数据
                    DownloadGroupPo group = downloadRecords.getOrCreateGroup("" + movie.id,
                            movie.title, movie.poster);
                    // The loop stops at the first duplicate or missing URL, but parts created
                    // before that stay created. Example: with three parts, if part 0 returns 0 and
                    // part 1 already exists, the method returns 3 even though part 0 was added.
                    for (int index = 0; index < parts.length; index++) {
                        boolean isExists = isPartDownloading(episode, parts[index].index);
                        if (isExists) {
                            errorCode = 3;
                            break;
                        }
                        String fileName = buildTaskFileName(episodeList.title, episode,
                                parts[index].index);
                        String url = getPartUrl(episode, parts[index].index, videoInfo.profile);
                        if (url == null) {
                            errorCode = 101;
                            break;
                        }
                        try {
                            // A non-zero code from the service does not end the loop. Later parts
                            // are still tried, and the last code wins.
                            errorCode = taskManager.createTask(url, fileName, true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            errorCode = 102;
                        }

                        // A record is added only on success. If the TaskInfo lookup below throws,
                        // taskInfo stays null and is still passed to addTask.
                        if (errorCode == 0) {
                            TaskInfo taskInfo = null;
                            try {
                                taskInfo = taskManager.getTaskInfoByUrl(url);
                            } catch (RemoteException e) {
                                logger.error(e);
                            }
                            // 数据库数据
                            downloadRecords.addTask(taskInfo, episode.title, group.group_id,
                                    episode.parts[index].id + "", episode.parts[index].screen_shot,
                                    videoInfo.profile);
                        }

                    }
                    break;
                // The group is keyed by sourceType and titled with screenShot. groupId serves as
                // the task URL and episodeId as the file name, and groupId is used again to look
                // up the TaskInfo.
                case 2:
                    DownloadGroupPo group1 =
                            downloadRecords.getOrCreateGroup(videoInfo.sourceType + "",
                            videoInfo.screenShot, null);

                    try {
                        errorCode = taskManager.createTask(videoInfo.groupId, videoInfo.episodeId, true);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        errorCode = 102;
                    }

                    if (errorCode == 0) {
                        TaskInfo taskInfo = null;
                        try {
                            taskInfo = taskManager.getTaskInfoByUrl(videoInfo.groupId);
                        } catch (RemoteException e) {
                            logger.error(e);
                        }

                        downloadRecords.addTask(taskInfo, videoInfo.screenShot,
                                group1.group_id, videoInfo.title, null, videoInfo.profile);
                    }

                    break;
            }

            // The download service is started after any attempt made while the manager is
            // available, whatever the result.
            NotificationHelper.getExistingInstance().startDownloadService();
        }

        // The toast shows the text for the final code, so a partial success in the type-1 loop is
        // reported by the code of the last part handled.
        if (showToast) {
            ToastUtil.show(context, DownloadErrorMessages.getErrorMessage(errorCode));
        }

        return errorCode;
    }

    /**
     * Checks every URL of the part across all its profiles and returns true if any has a task id
     * other than INVALID_TASK_ID or 0. A remote error on one URL is logged and the check moves on.
     * It returns false while no manager is available, so duplicates are not detected then.
     */
    private boolean isPartDownloading(EpisodePo episode, int partIndex) {
        List<EpisodePo.PartPo.UrlPo> partUrls = episode.getPartByIndex(partIndex).getURLS();

        ITaskManager taskManager = MediaServerProxy.instance().getTaskManager();
        if (taskManager != null) {
            for (int innerPartIndex = 0; innerPartIndex < partUrls.size(); innerPartIndex++) {
                long taskId = TaskInfo.INVALID_TASK_ID;

                try {
                    taskId = taskManager.getTaskIdByUrl(partUrls.get(innerPartIndex).url);
                    if (taskId != TaskInfo.INVALID_TASK_ID && taskId != 0) {
                        return true;
                    }
                } catch (RemoteException e) {
                    logger.error(e);
                }

            }
        }
        return false;
    }

    /**
     * Builds the part label from the number of parts: empty for one part, 上/下 for two, 上/中/下 for
     * three, and a 1-based number otherwise. For example, five parts with index 2 give " 3".
     */
    private String buildPartSuffix(EpisodePo episode, int index) {
        StringBuilder suffix = new StringBuilder();
        String part = "";

        switch (episode.parts.length) {
            case 1:
                break;
            case 2:
                if (index == 0) {
                    part = "上";
                } else {
                    part = "下";
                }
                break;
            case 3:
                if (index == 0) {
                    part = "上";
                } else if (index == 1) {
                    part = "中";
                } else {
                    part = "下";
                }
                break;
            default:
                part += (index + 1);
                break;
        }
        // A non-empty label is prefixed with a space so it can be appended straight to the file
        // name.
        if (!TextUtils.isEmpty(part.trim())) {
            suffix.append(" ").append(part);
        }
        return suffix.toString();
    }

    /**
     * Builds a name of the form partId_episodeIndex[_videoTitle][ episodeTitle][ suffix]. For
     * example, part id 77, episode index 3, title "Show", episode title "Ep" and index 0 of two
     * parts gives "77_3_Show Ep 上".
     */
    private String buildTaskFileName(String videoTitle, EpisodePo episode, int index) {
        EpisodePo.PartPo partPo = episode.getPartByIndex(index);

        StringBuilder fileName = new StringBuilder();
        fileName.append(partPo.id).append("_").append(episode.index);
        if (!TextUtils.isEmpty(videoTitle)) {
            fileName.append("_").append(videoTitle);
        }

        if (!TextUtils.isEmpty(episode.title)) {
            fileName.append(" ").append(episode.title);
        }

        String partSuffix = buildPartSuffix(episode, index);
        if (!TextUtils.isEmpty(partSuffix)) fileName.append(partSuffix);

        // 清洗掉文件名中windows文件系统不支持的字符
        String name = fileName.toString().replaceAll("[<>/\\|:\"*?\t\r\n]", " ");
        return name;
    }

    /**
     * Uses the URL for the requested profile when the part exists and has one; otherwise it falls
     * back to the best available profile through selectUrl.
     */
    private static String getPartUrl(EpisodePo episode, int partIndex, int profile) {
        EpisodePo.PartPo part = episode.getPartByIndex(partIndex);

        String url = null;
        if (part != null) {
            EpisodePo.PartPo.UrlPo urlPo = part.getURLByProfile(profile);
            if (urlPo != null) {
                url = urlPo.url;
            }
        }
        if (url == null) { // 消除错误数据
            url = selectUrl(episode, episode.parts[partIndex].index);
        }
        return url;
    }


    /**
     * Goes from an episode id to its stored record, then to the live TaskInfo by task id. It
     * returns null when there is no record or no connected manager.
     */
    public TaskInfo findTaskInfo(String episodeId) {
        DownloadTaskPo task = downloadRecords.findTaskByEpisodeId(episodeId);
        return task == null ? null : getTaskInfoById(task.task_id);
    }

    /**
     * 按顺序选择清晰度
     *
     * @param episode 单集数据
     */
    private static String selectUrl(EpisodePo episode, int index) {
        // Picks the highest profile present, from 4 down to 1; profiles {1, 3} select 3. If none
        // of 1 to 4 is present, profile 0 is requested and the result depends on getURLByProfile.
        EpisodePo.PartPo part = episode.getPartByIndex(index);

        Set<Integer> profileSet = part.getProfiles();

        int selectedProfile = 0;

        if (profileSet.contains(4)) {
            selectedProfile = 4;
        } else if (profileSet.contains(3)) {
            selectedProfile = 3;
        } else if (profileSet.contains(2)) {
            selectedProfile = 2;
        } else if (profileSet.contains(1)) {
            selectedProfile = 1;
        }

        EpisodePo.PartPo.UrlPo urlPo = part.getURLByProfile(selectedProfile);
        return urlPo != null ? urlPo.url : null;
    }

    public int startTask(long taskId) {
        // Returns -1 when no manager is available or the remote call throws; otherwise it returns
        // the service's own code.
        int errorcode = -1;
        try {
            if (taskManager != null) {
                errorcode = taskManager.startTask(taskId);
                // The flag is set and the service is started even when the service returns a
                // non-zero code.
                statusChanged = true;
                NotificationHelper.getExistingInstance().startDownloadService();
                if (errorcode != 0) {
                    logger.error("startDownloadTask, errorcode:" + errorcode + ", taskId:" + taskId);
                }
            }
        } catch (RemoteException e) {
            logger.error(e);
        }
        return errorcode;
    }

    public void stopTask(long taskId) {
        try {
            if (taskManager != null) {
                taskManager.stopTask(taskId);

                statusChanged = true;
                NotificationHelper.getExistingInstance().startDownloadService();
            }
        } catch (RemoteException e) {
            logger.error(e);
        }
    }

    public void destroyTask(long taskId, boolean removeFile) {
        try {
            if (taskManager != null) {
                // The local record is removed only after the remote destroy returns; if it throws,
                // the record is kept and the next syncTasks deletes it once the task is gone
                // remotely.
                taskManager.destroyTask(taskId, removeFile);

                statusChanged = true;
                downloadRecords.removeTask(taskId);
                NotificationHelper.getExistingInstance().startDownloadService();
            }
        } catch (RemoteException e) {
            logger.error(e);
        }
    }

    public TaskInfo getTaskInfoById(long taskId) {
        TaskInfo taskInfo = null;
        try {
            if (taskManager != null) {
                taskInfo = taskManager.getTaskInfoById(taskId);
            }
        } catch (RemoteException e) {
            logger.error(e);
        }
        return taskInfo;
    }

    public TaskInfo getTaskInfoByUrl(String url) {
        try {
            if (taskManager != null) {
                return taskManager.getTaskInfoByUrl(url);
            }
        } catch (RemoteException e) {
            logger.error(e);
        }
        return null;
    }

    /**
     * Returns null both when disconnected and on any exception, so callers cannot tell an empty
     * list from an unknown one by this value alone.
     */
    public TaskInfo[] getTasks() {
        TaskInfo[] taskInfos = null;
        try {
            if (taskManager != null) {
                taskInfos = taskManager.getTasks();
            }
        } catch (RemoteException e) {
            logger.error(e);
        } catch (Exception e) {
            logger.error(e);
        }
        return taskInfos;
    }

    /**
     * Returns the first task in state 1, or null when there is none or the list is unavailable.
     */
    public TaskInfo getDownloadingTask() {
        TaskInfo[] taskInfos = getTasks();
        List<TaskInfo> tasks = taskInfos == null ? new ArrayList<TaskInfo>() : Arrays.asList(taskInfos);

        Iterator<TaskInfo> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            TaskInfo task = iterator.next();
            if (task.state == 1) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns false if any non-null task is in state 0, 1 or 2. A null list, an empty list or a
     * disconnected service all count as done.
     */
    public boolean isAllTasksDone() {
        TaskInfo[] taskInfos = getTasks();
        if (taskInfos != null) {
            if (taskInfos.length > 0) {
                for (TaskInfo taskInfo : taskInfos) {
                    if (taskInfo != null) {
                        switch (taskInfo.state) {
                            case 0:
                            case 1:
                            case 2:
                                return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Removes the leading "digits_digits_" prefix that buildTaskFileName writes: "77_3_Show Ep"
     * becomes "Show Ep". A name built without a video title, such as "77_3 Ep", has no second
     * underscore and is returned unchanged.
     */
    public static String stripFileIndex(String fileName) {
        return fileName.replaceFirst("^\\d+_\\d+_", "");
    }

    /**
     * Sets the path on the engine class directly, not through the remote task manager.
     */
    public void setDownloadPath(String path) {
        DownloadEngine.setDownloadPath(path);
    }

    /**
     * 同步任务列表(数据库和下载器中的列表)
     * 1. 检查数据库中的任务在下载器中是否存在，如果不存在则删除数据库中的任务
     * 2. 获取下载器中的所有任务，如果在数据库中不存在，则添加到数据库中
     * 3. 检查任务组，如果组内任务数量为0，则删除组
     */
    public void syncTasks() {
        TaskInfo[] taskInfos0 = getTasks();
        // Returning early while tasks are unavailable keeps a disconnected service from wiping
        // every local record.
        if (taskInfos0 == null) {
            return;
        }
        List<TaskInfo> taskInfos = null;
        try {
            // Arrays.asList only wraps the array; the fallback leaves an empty list if wrapping
            // fails.
            taskInfos = Arrays.asList(taskInfos0);
        } catch (Exception e) {
            // ignore java.lang.ArrayStoreException
        }
        if (taskInfos == null) {
            taskInfos = new ArrayList<TaskInfo>();
        }

        // 下载器中的任务列表，最后用来保存数据库中没有数据的任务
        ArrayList<TaskInfo> taskInfos2 = new ArrayList<TaskInfo>();
        taskInfos2.addAll(taskInfos);

        // 数据库中的任务列表
        List<DownloadTaskPo> downloadTasks = DbHelper.queryAll(DownloadTaskPo.class);

        // 数据库中存在, 下载器中不存在的任务
        List<DownloadTaskPo> taskPos = new ArrayList<DownloadTaskPo>();
        // Matching is a linear scan per record, so the cost grows as records times tasks.
        for (DownloadTaskPo downloadTask : downloadTasks) {
            TaskInfo info = findMatchingTask(downloadTask, taskInfos);
            if (info == null) {
                // 下载器中不存在，下载记录中存在，删除下载记录
                // 这里不直接task.delete()，在循环外依次删除
                taskPos.add(downloadTask);
            } else {
                // 下载器和下载记录中都存在，则将此次任务从下载器的任务列表中删除，
                // 最后用来检查那些“孤儿”任务，即，没有下载记录的任务
                taskInfos2.remove(info);
            }
        }
        // 添加不在数据库中的任务
        for (TaskInfo info : taskInfos2) {
            // Each orphan is recorded under group key "5", using its own name as the title, its id
            // as the part id, and profile 0.
            downloadRecords.getOrCreateGroup("5", "其他", null);
            downloadRecords.addTask(info, info.name, "5", "" + info.id, null, 0);
        }
        // 删除存在于数据库, 但不存在于下载器的任务
        for (DownloadTaskPo taskPo : taskPos) {
            // Deletion is deferred until after the scan, as the comment above notes, so the list
            // being iterated is not changed during matching.
            taskPo.delete();
        }

        // 检查组
        List<DownloadGroupPo> groups = downloadRecords.listGroups();
        // Each group's count is recomputed from its tasks. Groups left empty, including ones
        // emptied by the deletions above, are deleted; groups of type 3 also get their total size
        // refreshed before saving.
        for (DownloadGroupPo group : groups) {
            group.count = downloadRecords.listTasksByGroup(group.group_id).size();
            if (group.count <= 0) {
                group.delete();
            } else {
                if (group.type == 3) {
                    group.size = downloadRecords.getGroupTotalSize(group.group_id);
                }
                group.save();
            }
        }
    }

    /**
     * Assigned in the constructor; it serves as both the source and the target of every record
     * read and write in this class.
     */
    private DownloadRepository downloadRecords;

    /**
     * Matches on task_id against the remote id and returns the first match, or null when none is
     * found.
     */
    private TaskInfo findMatchingTask(DownloadTaskPo record, List<TaskInfo> taskInfos) {
        for (TaskInfo taskInfo : taskInfos) {
            // 通过任务ID来匹配
            if (record.task_id == taskInfo.id) {
                return taskInfo;
            }
        }
        return null;
    }
}
