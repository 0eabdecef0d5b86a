/*
 * Keeps the database records that group download tasks. Each DownloadGroupPo row holds a task
 * count and a byte total, and each DownloadTaskPo row ties an engine task id to a group and an
 * episode. Adding a task saves its row and then raises its group's count and size. Removing a task
 * lowers them and deletes the group once its count reaches zero. All reads go through Sprinkles
 * queries on the download_tasks and download_tasks_group tables.
 */
package com.alnolia.pad.business.download.manager;

import android.text.TextUtils;

import com.alnolia.mediaserver.download.TaskInfo;
import com.alnolia.pad.support.network.DbHelper;

import java.util.List;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.Query;

public class DownloadGroupManager {
	private DownloadGroupManager(){}

	private static DownloadGroupManager instance;

	/**
	 * Lazily creates one shared instance on first call.
	 */
	public static DownloadGroupManager getInstance() {
		if (instance == null) {
			instance = new DownloadGroupManager();
		}
		return instance;
	}

	public boolean addTaskToGroup(TaskInfo taskInfo, String title,
			String groupId, String episodeId, String screen_shot, int profile) {
		// Returns false and saves nothing when the group row does not exist yet, so callers create
		// it first with getOrCreateGroup.
		DownloadGroupPo group = getGroupById(groupId);
		if (group == null) {
			return false;
		}
		DownloadTaskPo taskPo = new DownloadTaskPo();
		taskPo.task_id = taskInfo.id;
		taskPo.group_id = groupId;
		taskPo.episode_id = episodeId;
		taskPo.screen_shot = screen_shot;
		taskPo.profile = profile;
		taskPo.file_size = taskInfo.fileSize;
		// A null or empty title falls back to the group's name.
		taskPo.episode_name = TextUtils.isEmpty(title) ? group.getGroupName()
				: title;
		taskPo.save();

		group.count += 1;
		group.size += taskInfo.fileSize;
		group.save();
		return true;
	}

	public void removeTask(long taskId) {
		DownloadTaskPo task = getTaskById(taskId);
		if (task == null) {
			return;
		}
		DownloadGroupPo group = getGroupById(task.group_id);

		if (group != null) {
			group.count -= 1;
			// When the last task leaves, the group row is deleted instead of saved, so its size is
			// left as it was.
			if (group.count <= 0) {
				group.delete();
			} else {
				group.size -= task.file_size;
				group.save();
			}
		}

		// The task row is deleted even when its group row is missing.
		task.delete();
	}

	public DownloadGroupPo getGroupById(String groupId) {
		return Query.one(DownloadGroupPo.class,
				"SELECT * FROM download_tasks_group WHERE group_id=? LIMIT 1", groupId).get();
	}

	private DownloadTaskPo getTaskById(long taskId) {
		return Query.one(DownloadTaskPo.class,
				String.format("SELECT * FROM download_tasks WHERE %s LIMIT 1", "task_id=\"" + taskId + "\"")).get();
	}

	public List<DownloadTaskPo> getTasksByGroupId(String groupId) {
		CursorList<DownloadTaskPo> tasks = Query.many(DownloadTaskPo.class,
				"SELECT * FROM download_tasks WHERE group_id=?", groupId).get();
		// The cursor is closed after its rows are copied into a list, also when copying throws.
		try {
			return tasks.asList();
		} finally {
			tasks.close();
		}
	}

	public DownloadGroupPo getOrCreateGroup(String groupId, String title,
			String poster) {
		DownloadGroupPo group = getGroupById(groupId);

		if (group == null) {
			group = new DownloadGroupPo();
			group.group_id = groupId;
			group.title = title;
			group.poster = poster;
			group.type = typeOfGroupId(groupId);
			group.save();
		}

		return group;
	}

	/**
	 * The ids "5" and "3" give types 5 and 3. Any other id, such as a movie id passed from
	 * DownloadManager, gives type 1.
	 */
	private int typeOfGroupId(String groupId) {
		if (String.valueOf(5).equals(groupId)) {
			return 5;
		} else if (String.valueOf(3).equals(groupId)) {
			return 3;
		} else {
			return 1;
		}
	}

	public List<DownloadGroupPo> getAllGroups() {
		return DbHelper.queryAll(DownloadGroupPo.class);
	}

	/**
	 * Sums the sizes the download engine reports now, not the sizes stored in the task rows. A
	 * task whose info cannot be read adds nothing.
	 */
	public long getGroupFileSize(String groupId) {
		DownloadManager manager = DownloadManager.getInstance();
		long fileSize = 0;

		List<DownloadTaskPo> tasks = getTasksByGroupId(groupId);
		for (DownloadTaskPo task : tasks) {
			try {
				fileSize += manager.getTaskInfo(task.task_id).fileSize;
			} catch (Exception e) {
			}
		}

		return fileSize;
	}

	/**
	 * Returns the first matching row, or null.
	 */
	public DownloadTaskPo getTaskByEpisodeId(String episodeId) {
		return Query.one(DownloadTaskPo.class,
				"SELECT * FROM download_tasks WHERE episode_id=? LIMIT 1", episodeId).get();
	}


}
