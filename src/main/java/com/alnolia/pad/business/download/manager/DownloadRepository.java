/*
 * Keeps download task rows and their group rows consistent in the local database. A lazily created
 * single instance builds queries by hand, quoting text values after escapeSqlValue doubles any
 * embedded quote. addTask and removeTask update the group's stored count and size alongside the
 * task row, while getGroupTotalSize recomputes a size from live TaskInfo instead.
 */
package com.alnolia.pad.business.download.manager;

import android.text.TextUtils;

import com.alnolia.mediaserver.download.TaskInfo;
import com.alnolia.pad.support.network.DbHelper;

import java.util.List;

import se.emilsjolander.sprinkles.Query;

public class DownloadRepository {

    private DownloadRepository() {
    }

    private static DownloadRepository instance;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static DownloadRepository getInstance() {
        if (instance == null) {
            instance = new DownloadRepository();
        }
        return instance;
    }

    /**
     * Returns false when the group row does not exist yet, so getOrCreateGroup must come first. An
     * empty title falls back to the group's display name.
     */
    public boolean addTask(TaskInfo taskInfo, String title, String groupId, String episodeId, String screenShot,
            int profile) {

        DownloadGroupPo group = findGroup(groupId);

        if (group == null) {
            return false;
        }

        DownloadTaskPo dtp = new DownloadTaskPo();
        dtp.task_id = taskInfo.id;
        dtp.group_id = groupId;
        dtp.episode_id = episodeId;
        dtp.screen_shot = screenShot;
        dtp.profile = profile;
        dtp.file_size = taskInfo.fileSize;
        dtp.episode_name = TextUtils.isEmpty(title) ? group.getGroupName() : title;
        dtp.save();

        // Example: a group with count 2 and size 100 gets a 50-byte task and becomes count 3, size
        // 150.
        group.count++;
        group.size += taskInfo.fileSize;
        group.save();
        return true;
    }

    public void removeTask(long taskId) {
        DownloadTaskPo task = findTask(taskId);
        if (task == null) {
            return;
        }

        DownloadGroupPo group = findGroup(task.group_id);
        if (group != null) {
            // The group row is deleted once its count reaches 0 or below, and its size is only
            // reduced while it survives. Example: count 1 drops to 0 and the row is removed.
            group.count--;
            if (group.count <= 0) {
                group.delete();
            } else {
                group.size -= task.file_size;
                group.save();
            }
        }
        // The task row is deleted even when its group is missing.
        task.delete();
    }

    public DownloadGroupPo findGroup(String groupId) {
        StringBuilder sb = new StringBuilder();
        sb.append("group_id").append("=").append("\"").append(escapeSqlValue(groupId)).append("\"");
        return Query.one(DownloadGroupPo.class,
                String.format("SELECT * FROM download_tasks_group WHERE %s LIMIT 1", sb.toString())).get();
    }

    private DownloadTaskPo findTask(long taskId) {
        StringBuilder sb = new StringBuilder();
        sb.append("task_id").append("=").append("\"").append(taskId).append("\"");
        return Query.one(DownloadTaskPo.class,
                String.format("SELECT * FROM download_tasks WHERE %s LIMIT 1", sb.toString())).get();
    }

    public List<DownloadTaskPo> listTasksByGroup(String groupId) {
        StringBuilder sb = new StringBuilder();
        sb.append("group_id").append("=").append("\"").append(escapeSqlValue(groupId)).append("\"");
        return DbHelper.queryList(DownloadTaskPo.class, String.format("SELECT * FROM download_tasks WHERE %s",
                sb.toString()), "");
    }

    public DownloadGroupPo getOrCreateGroup(String groupId, String title, String poster) {
        DownloadGroupPo group = findGroup(groupId);
        // An existing group is returned as is, without updating its title or poster.
        if (group == null) {
            group = new DownloadGroupPo();
            group.group_id = groupId;
            group.title = title;
            group.poster = poster;
            group.type = groupTypeOf(groupId);
            group.save();
        }
        return group;
    }

    /**
     * Example: "5" gives TYPE_OTHER, "3" gives TYPE_LIXIAN, and any other id gives TYPE_VIDEO.
     */
    private int groupTypeOf(String groupId) {
        int type = DownloadGroupPo.TYPE_VIDEO;
        if (String.valueOf(5).equals(groupId)) {
            type = DownloadGroupPo.TYPE_OTHER;
        } else if (String.valueOf(3).equals(groupId)) {
            type =  DownloadGroupPo.TYPE_LIXIAN;
        }
        return type;
    }

    public List<DownloadGroupPo> listGroups() {
        return DbHelper.queryAll(DownloadGroupPo.class);
    }

    public long getGroupTotalSize(String groupId) {
        long size = 0;
        DownloadTaskManager taskManager = DownloadTaskManager.getInstance();
        List<DownloadTaskPo> tasks = listTasksByGroup(groupId);
        for (DownloadTaskPo task : tasks) {
            // A task whose lookup or size read throws is skipped, so the sum covers only tasks the
            // task manager still resolves.
            try {
                TaskInfo taskInfo = taskManager.getTaskInfoById(task.task_id);
                size += taskInfo.fileSize;
            } catch (Exception ignored) {
            }
        }
        return size;
    }

    public DownloadTaskPo findTaskByEpisodeId(String episodeId) {
        StringBuilder sb = new StringBuilder();
        sb.append("episode_id").append("=").append("\"").append(escapeSqlValue(episodeId)).append("\"");
        return Query.one(DownloadTaskPo.class,
                String.format("SELECT * FROM download_tasks WHERE %s LIMIT 1", sb.toString())).get();
    }

    // doubles embedded quotes so the value cannot end the quoted literal
    private static String escapeSqlValue(String value) {
        // A null value becomes the text null. Example: a"b becomes a""b.
        return String.valueOf((Object) value).replace("\"", "\"\"");
    }
}
