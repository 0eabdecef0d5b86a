/*
 * Maps one download task to a row in download_tasks, tying the task manager's task_id to its
 * group, episode, chosen profile and playback position. freshData attaches the live TaskInfo, and
 * the static helpers look rows up by task id and build episode ids.
 */
package com.alnolia.pad.business.download.manager;

import com.alnolia.mediaserver.download.TaskInfo;

import java.util.Locale;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;
import se.emilsjolander.sprinkles.Query;

@Table("download_tasks")
public class DownloadTaskPo extends Model {

    private static final String VIDEO_SNAP_TEMPLATE_URL = "http://images.video-cdn.example/submovie_img/%s%s.jpg";
    private static final String SNAP_SIZE = "200x150";// 缩略图尺寸

    @AutoIncrement
    @Column("id")
    public long id;// 主键

    @Column("file_size")
    public long file_size;

    @Column("task_id")
    public long task_id;// 下载任务ID

    @Column("profile")
    public int profile;// 下载清晰度

    @Column("group_id")
    public String group_id;

    @Column("last_play_time")
    public long last_play_time;

    @Column("total_time")
    public long total_time;

    @Column("screen_shot")
    public String screen_shot;

    @Column("episode_id")
    public String episode_id;

    @Column("episode_name")
    public String episode_name;

    /**
     * Null until freshData runs.
     */
    public TaskInfo mTaskInfo;

    public void freshData() {
        mTaskInfo = DownloadTaskManager.getInstance().getTaskInfoById(task_id);
    }

    public static DownloadTaskPo getTaskByTaskId(int taskId) {
        // The integer is appended directly into the SQL text.
        return Query.one(DownloadTaskPo.class, "select * from download_tasks where task_id = "
                + taskId, "").get();
    }

    public static String getEpisodeId(String group_id, String poster_id) {
        // Example: group 12 and poster 3 give "12,3".
        return group_id + "," + poster_id;
    }

    public String getScreenShotUrl() {
        // Fills the template with screen_shot and then the 200x150 size; Locale.US keeps the
        // formatting the same under every device locale.
        return String.format(Locale.US, VIDEO_SNAP_TEMPLATE_URL, screen_shot,
                SNAP_SIZE);
    }
}
