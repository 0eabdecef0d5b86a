/*
 * Wraps the media server's remote ITaskManager to create, start, stop, destroy and query download
 * tasks, and keeps DownloadGroupManager's group tables in step with them. init installs the single
 * instance. release first writes each task's state to the download_task_status preferences when
 * statusDirty is set. The media service listener fills and clears the taskManager field, so most
 * calls return null, -1 or nothing while the service is disconnected. createDownloadTask resolves
 * an episode part to a URL and a name, creates the remote task and records it in a group.
 * syncWithDatabase reconciles the tables with the engine's task list.
 */
package com.alnolia.pad.business.download.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alnolia.logging.Logger;
import com.alnolia.mediaserver.MediaServerProxy;
import com.alnolia.mediaserver.MediaServerProxy.MediaServiceListener;
import com.alnolia.mediaserver.download.ITaskManager;
import com.alnolia.mediaserver.download.TaskInfo;
import com.alnolia.mediaserver.downloadengine.DownloadEngine;
import com.alnolia.pad.business.download.notification.NotificationHelper;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo.PartPo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo.PartPo.UrlPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.network.DbHelper;
import com.alnolia.pad.support.network.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class DownloadManager {
    private static final Logger logger = Logger.getLogger(DownloadManager.class);
    private static DownloadManager instance = null;
    /**
     * Set to true after start, stop and destroy calls reach the task manager. It starts as true,
     * and saveTaskStatus writes only while it is true.
     */
    public static boolean statusDirty = true;

    public static void init(Context context) {
        // Only checked when assertions are enabled; otherwise a second init replaces the earlier
        // instance.
        assert instance == null;
        instance = new DownloadManager(context);
    }

    public static void release() {
        // Requires a prior init, since instance is dereferenced directly.
        instance.saveTaskStatus();
        instance.close();
        instance = null;
    }

    private void saveTaskStatus() {
        if (statusDirty) {
            TaskInfo[] tasks = getTasks();
            if (tasks != null) {
                SharedPreferences prefs = context.getSharedPreferences("download_task_status", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Clearing first leaves exactly one entry per current task, keyed by the task id
                // as text. When tasks is null nothing is cleared and the old entries stay.
                editor.clear();
                for (TaskInfo task : tasks) {
                    editor.putInt(Long.toString(task.id), task.state);
                }
                editor.commit();
            }
        }
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    private final Context context;
    private DownloadGroupManager groupManager;

    /**
     * The field taskManager stays null until the first connection and returns to null on
     * disconnect, which is why each remote call below checks it.
     */
    private MediaServiceListener serviceListener = new MediaServiceListener() {
        @Override
        public void onServiceDisconntected() {
            taskManager = null;
        }

        @Override
        public void onServiceConntected() {
            taskManager = mediaServerProxy.getTaskManager();
            afterConnect();
        }

        private void afterConnect() {

        }
    };

    MediaServerProxy mediaServerProxy;

    ITaskManager taskManager;

    public DownloadManager(Context context) {
        logger.debug("construction.");
        this.context = context;
        mediaServerProxy = MediaServerProxy.instance();
        mediaServerProxy.registerListener(serviceListener);
        groupManager = DownloadGroupManager.getInstance();

    }

    public void close() {
        logger.debug("close.");
    }

    public int createDownloadTask(DownloadVideoInfoPo dvinfoPo, boolean showToast) {
        int errorCode = -1;
        MediaServerProxy proxy = MediaServerProxy.instance();
        // This local shadows the taskManager field and is read fresh from the proxy.
        ITaskManager taskManager = proxy.getTaskManager();

        if (taskManager == null) {
            errorCode = 102;
        } else {
            // Type 1 downloads every part of an episode into a group keyed by the movie id. Type 2
            // creates a single task in a group keyed by sourceType. Any other type reports 100.
            switch (dvinfoPo.type) {
                case 1: {
                    EpisodePo episodePo = dvinfoPo.episode;
                    PartPo[] parts = episodePo.parts;
                    EpisodeListPo episodeListPo = dvinfoPo.episodeList;
                    MoviePo moviePo = dvinfoPo.movie;
                    DownloadGroupPo group = groupManager.getOrCreateGroup(moviePo.id + "", moviePo.title, moviePo.poster);
                    // The result is whatever the last processed part set. The loop stops at the
                    // first part that already has a task (3) or has no URL (101), but tasks
                    // created for earlier parts remain. Example: in a three-part episode whose
                    // second part already exists, the first part's task is kept and 3 is returned.
                    // A failing createTask does not stop the loop, and an episode with no parts
                    // returns 100.
                    errorCode = 100;
                    for (int i = 0; i < parts.length; i++) {
                        if (hasExistingTask(episodePo, parts[i].index)) {
                            errorCode = 3;
                            break;
                        }

                        String taskName = buildTaskName(episodeListPo.title, episodePo, parts[i].index);
                        String url = getPartUrl(episodePo, parts[i].index, dvinfoPo.profile);
                        if (url == null) {
                            errorCode = 101;
                            break;
                        }

                        try {
                            errorCode = taskManager.createTask(url, taskName, true);
                        } catch (RemoteException e) {
                            errorCode = 102;
                            e.printStackTrace();
                        }
                        // Only a zero result records the task, which is looked up again by its URL
                        // to get its TaskInfo.
                        if (errorCode == 0) {
                            TaskInfo task = getTaskInfoByUrl(url);
                            groupManager.addTaskToGroup(task, episodePo.title,
                                    group.group_id, episodePo.parts[i].id + "",
                                    episodePo.parts[i].screen_shot, dvinfoPo.profile);
                        }

                    }
                }
                break;
                case 2: {

                    // Here groupId is passed as the task URL and episodeId as the task name, and
                    // screenShot serves as both the group title and the episode name. Because the
                    // group is keyed by sourceType, the source types 5 and 3 give those group
                    // types.
                    DownloadGroupPo group = groupManager
                            .getOrCreateGroup(dvinfoPo.sourceType + "", dvinfoPo.screenShot, null);

                    try {
                        errorCode = taskManager.createTask(dvinfoPo.groupId, dvinfoPo.episodeId, true);
                    } catch (RemoteException e) {
                        errorCode = 102;
                        e.printStackTrace();
                    }

                    if (errorCode == 0) {
                        TaskInfo task = getTaskInfoByUrl(dvinfoPo.groupId);
                        groupManager.addTaskToGroup(task, dvinfoPo.screenShot, group.group_id,
                                dvinfoPo.title, null, dvinfoPo.profile);

                    }
                }
                break;
                default:
                    errorCode = 100;
                    break;
            }
            // Runs whenever a task manager was available, whatever the result.
            NotificationHelper.getExistingInstance().startDownloadService();
        }
        // Codes that DownloadResultPo does not list show its generic text with the number
        // appended.
        if (showToast) {
            ToastUtil.show(context, DownloadResultPo.getResultMessage(errorCode));
        }

        return errorCode;
    }

    /**
     * True when any URL from getURLS already maps to a task id other than INVALID_TASK_ID and 0. A
     * RemoteException on one URL is logged and the next URL is tried. Without a task manager the
     * answer is false.
     */
    private boolean hasExistingTask(EpisodePo episodePo, int partIndex) {

        List<UrlPo> urls = episodePo.getPartByIndex(partIndex).getURLS();
        MediaServerProxy proxy = MediaServerProxy.instance();
        ITaskManager taskManager = proxy.getTaskManager();
        if (taskManager != null) {
            for (int j = 0; j < urls.size(); j++) {
                long taskId = TaskInfo.INVALID_TASK_ID;
                try {
                    taskId = taskManager.getTaskIdByUrl(urls.get(j).url);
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
     * The suffix depends on the part count. With two parts, index 0 gives " 上". With three parts,
     * index 2 gives " 下". With five parts, index 4 gives " 5". A single part gives an empty
     * string, and any non-empty suffix starts with a space.
     */
    private String buildPartSuffix(EpisodePo episodePo, int index) {
        StringBuilder sb = new StringBuilder();
        // 1 part: none; 2 parts: 上/下; 3 parts: 上/中/下; more: number
        String partSuffix = "";

        switch (episodePo.parts.length) {
            case 1:
                break;
            case 2:
                if (index == 0) {
                    partSuffix = "上";
                } else {
                    partSuffix = "下";
                }
                break;
            case 3:
                if (index == 0) {
                    partSuffix = "上";
                } else if (index == 1) {
                    partSuffix = "中";
                } else {
                    partSuffix = "下";
                }
                break;
            default:
                partSuffix = String.valueOf(index + 1);
                break;
        }

        if (!TextUtils.isEmpty(partSuffix.trim())) {
            sb.append(" ").append(partSuffix);
        }

        return sb.toString();
    }

    /**
     * Builds "<partId>_<episodeIndex>" and then appends "_<list title>", " <episode title>" and
     * the part suffix, each only when it is non-empty. Example: part id 12, episode index 3, list
     * title A, title B, second of two parts gives "12_3_A B 下". stripIndexPrefix later removes the
     * two leading numbers.
     */
    private String buildTaskName(String episodesTitle, EpisodePo episodePo, int index) {

        PartPo part = episodePo.getPartByIndex(index);
        StringBuilder sb = new StringBuilder();
        sb.append(part.id).append("_").append(episodePo.index);

        if (!TextUtils.isEmpty(episodesTitle)) {
            sb.append("_").append(episodesTitle);
        }

        if (!TextUtils.isEmpty(episodePo.title)) {
            sb.append(" ").append(episodePo.title);
        }

        String partSuffix = buildPartSuffix(episodePo, index);
        if (!TextUtils.isEmpty(partSuffix)) {
            sb.append(partSuffix);
        }

        String taskName = sb.toString();

        // Turns < > / | : " * ? tab, CR and LF into spaces.
        return taskName.replaceAll("[<>/\\|:\"*?\t\r\n]", " ");
    }

    /**
     * Tries the requested profile first, and falls back to the best profile the part offers when
     * the part or that profile's URL is missing.
     */
    private static String getPartUrl(EpisodePo episodePo, int index, int profile) {
        String url = null;
        PartPo partPo = episodePo.getPartByIndex(index);
        if (partPo != null) {
            UrlPo urlPo = partPo.getURLByProfile(profile);
            if (urlPo != null) {
                url = urlPo.url;
            }
        }

        if (url == null) {
            url = getUrlForBestProfile(episodePo, episodePo.parts[index].index);
        }

        return url;
    }

    public TaskInfo getTaskInfoByEpisodeId(String episodeId) {
        DownloadTaskPo task = groupManager.getTaskByEpisodeId(episodeId);
        return task == null ? null : getTaskInfo(task.task_id);
    }

    /**
     * Picks the highest of profiles 4, 3, 2 and 1 that the part lists, or 0 when none of them is
     * listed. For example, profiles {1, 3} give 3. Returns null when the chosen profile has no
     * URL.
     */
    private static String getUrlForBestProfile(EpisodePo episodePo, int part_index) {

        PartPo partPo = episodePo.getPartByIndex(part_index);
        Set<Integer> availableProfiles = partPo.getProfiles();
        int bestProfile = 4;
        if (!availableProfiles.contains(4)) {
            bestProfile = 3;
            if (!availableProfiles.contains(3)) {
                bestProfile = 2;
                if (!availableProfiles.contains(2)) {
                    bestProfile = 1;
                    if (!availableProfiles.contains(1)) {
                        bestProfile = 0;
                    }
                }
            }
        }

        UrlPo urlPo = partPo.getURLByProfile(bestProfile);
        if (urlPo != null) {
            return urlPo.url;
        } else
            return null;
    }

    /**
     * Returns -1 without any remote call while disconnected or on a RemoteException. Other
     * non-zero codes come from the task manager and are logged.
     */
    public int startTask(long taskId) {
        int errorCode = -1;
        try {
            if (taskManager != null) {

                errorCode = taskManager.startTask(taskId);
                statusDirty = true;
                // The download service is started again after every start, stop and destroy that
                // reaches the task manager.
                NotificationHelper.getExistingInstance().startDownloadService();

                if (errorCode != 0) {
                    logger.error("startDownloadTask, errorcode:" + errorCode + ", taskId:" + taskId);
                }
            }
        } catch (RemoteException e) {
            logger.error(e);
        }

        return errorCode;
    }

    public void stopTask(long taskId) {
        try {
            if (taskManager != null) {
                taskManager.stopTask(taskId);
                statusDirty = true;
                NotificationHelper.getExistingInstance().startDownloadService();
            }
        } catch (RemoteException e) {
            logger.error(e);
        }
    }

    public void destroyTask(long taskId, boolean deleteFile) {
        try {
            if (taskManager != null) {
                taskManager.destroyTask(taskId, deleteFile);
                statusDirty = true;
                // The group row changes only after the remote destroy returned without a
                // RemoteException.
                groupManager.removeTask(taskId);
                NotificationHelper.getExistingInstance().startDownloadService();
            }
        } catch (RemoteException e) {
            logger.error(e);
        }
    }

    /**
     * Returns null while disconnected or when the remote call fails.
     */
    public TaskInfo getTaskInfo(long taskId) {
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
        TaskInfo taskInfo = null;
        try {
            if (taskManager != null) {
                taskInfo = taskManager.getTaskInfoByUrl(url);
            }
        } catch (RemoteException e) {
            logger.error(e);
        }
        return taskInfo;
    }

    /**
     * Any exception, not only RemoteException, is logged and gives null. Callers treat null as an
     * empty list.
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
     * Returns the first task in state 1, or null.
     */
    public TaskInfo getDownloadingTask() {
        TaskInfo[] tasks = getTasks();
        List<TaskInfo> taskList;

        if (tasks == null) {
            taskList = new ArrayList<TaskInfo>();
        } else {
            taskList = Arrays.asList(tasks);
        }

        for (TaskInfo taskInfo : taskList) {
            if (taskInfo.state == 1) {
                return taskInfo;
            }
        }

        return null;
    }

    /**
     * True for an empty or null task list. False as soon as any task is in state 0, 1 or 2. Null
     * entries and all other states count as finished.
     */
    public boolean isAllFinished() {
        TaskInfo[] taskInfos = getTasks();

        if (taskInfos != null && taskInfos.length > 0) {
            for (TaskInfo taskInfo : taskInfos) {
                if (taskInfo == null) {
                    continue;
                }
                switch (taskInfo.state) {

                    case 0:
                        return false;
                    case 1:
                        return false;
                    case 2:
                        return false;
                }

            }
        }

        return true;

    }

    /**
     * Removes a leading "<digits>_<digits>_" such as buildTaskName adds. For example, "12_3_A B"
     * becomes "A B", and names without that prefix come back unchanged.
     */
    public static String stripIndexPrefix(String taskName) {
        taskName = taskName.replaceFirst("^\\d+_\\d+_", "");
        return taskName;
    }

    public void setDownloadPath(String path) {
        DownloadEngine.setDownloadPath(path);
    }

    /**
     * Reconciles in three passes. Engine tasks without a row go into group "5" titled 其他. Rows
     * without an engine task are deleted. Each group's count is then rebuilt from its rows, empty
     * groups are deleted, and type 3 groups get their size from the engine. While disconnected the
     * engine list is empty, so the second pass deletes every task row.
     */
    public void syncWithDatabase() {

        TaskInfo[] taskInfos = getTasks();
        List<TaskInfo> taskList = null;
        try {
            if (taskInfos == null) {
                taskList = new ArrayList<TaskInfo>();
            } else {
                taskList = Arrays.asList(taskInfos);
            }
        } catch (Exception e) {
        }

        if (taskList == null) {
            taskList = new ArrayList<TaskInfo>();
        }

        // Starts as a copy of the engine list and loses each task matched by a row, leaving the
        // engine tasks with no row yet.
        List<TaskInfo> taskLeft = new ArrayList<TaskInfo>();
        taskLeft.addAll(taskList);

        List<DownloadTaskPo> dbTasks = DbHelper.queryAll(DownloadTaskPo.class);
        List<DownloadTaskPo> dbTaskLeft = new ArrayList<DownloadTaskPo>();
        for (DownloadTaskPo dbTask : dbTasks) {
            TaskInfo checkedTaskInfo = findMatchingTask(dbTask, taskList);
            if (checkedTaskInfo != null) {
                taskLeft.remove(checkedTaskInfo);
            } else {
                dbTaskLeft.add(dbTask);
            }
        }

        for (TaskInfo leftTaskInfo : taskLeft) {
            // Creates the group only on the first pass; later passes find it. The id "5" gives it
            // type 5.
            DownloadGroupPo group = groupManager.getOrCreateGroup("5", "其他", null);
            // The engine task id is stored as the episode id and the task name as the episode
            // name.
            groupManager.addTaskToGroup(leftTaskInfo, leftTaskInfo.name, group.group_id,
                    leftTaskInfo.id + "", null, 0);
        }

        for (DownloadTaskPo dbTaskPo : dbTaskLeft) {
            dbTaskPo.delete();
        }

        List<DownloadGroupPo> groups = groupManager.getAllGroups();
        for (DownloadGroupPo group : groups) {
            // Counts are rebuilt from the rows instead of adjusted, so groups also reflect the
            // deletions above.
            group.count = groupManager.getTasksByGroupId(group.group_id).size();
            if (group.count <= 0) {
                group.delete();
            } else {
                if (group.type == 3) {
                    group.size = groupManager.getGroupFileSize(group.group_id);
                }

                group.save();
            }
        }
    }

    /**
     * Linear search that returns the first engine task whose id equals the row's task_id, or null.
     */
    private TaskInfo findMatchingTask(DownloadTaskPo taskPo, List<TaskInfo> taskList) {

        TaskInfo checkedTask = null;
        for (TaskInfo taskInfo : taskList) {
            if (taskPo.task_id == taskInfo.id) {
                checkedTask = taskInfo;
                break;
            }
        }

        return checkedTask;
    }
}
