/*
 * Persists one download group row in download_tasks_group and derives live figures from its tasks.
 * freshData loads the group's task rows through DownloadRepository, then computes mState from each
 * task's live TaskInfo. getDownloadedSize reads the same cached list, so it reflects the last
 * freshData call and gives 0 before the first one. count and size are stored totals that the
 * repository adjusts as tasks are added and removed.
 */
package com.alnolia.pad.business.download.manager;

import com.alnolia.mediaserver.download.TaskInfo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("download_tasks_group")
public class DownloadGroupPo extends Model {
    @AutoIncrement
    @Column("id")
    public long id;// 主键

    @Column("group_id")
    public String group_id;// 组ID

    @Column("type")
    public int type;// 组类型
    /*
     * 1 -- 点播下载 <br/>
     * 2 -- 云播空间 <br/>
     * 3 -- 离线空间 <br/>
     * 4 -- 雷达 <br/>
     * 5 -- 其他 或 默认 <br/>
     * 6 -- 收藏 <br/>
     * 7 -- 搜索
     */
    @Column("size")
    public long size;// 总大小

    @Column("count")
    public int count;// 总任务数

    @Column("poster")
    public String poster;// 分组海报

    @Column("title")
    public String title;// 分组标题

    /**
     * Empty until freshData fills it.
     */
    private List<DownloadTaskPo> mTaskList = new ArrayList<DownloadTaskPo>();

    /** 点播下载 */
    public static final int TYPE_VIDEO = 1;

    /** 云播空间 */
    public static final int TYPE_YUNBO = 2;

    /** 离线空间 */
    public static final int TYPE_LIXIAN = 3;

    /** 雷达 */
    public static final int TYPE_RADAR = 4;

    /** 其他 */
    public static final int TYPE_OTHER = 5;

    /** 收藏 */
    public static final int TYPE_FAVORITE = 6;

    /** 搜索 */
    public static final int TYPE_SEARCH = 7;

    public int mState;

    /**
     * Only video groups use the stored title; every other type, including unknown ones, maps to a
     * fixed label.
     */
    public String getGroupName() {
        switch (type) {
            case TYPE_VIDEO:
                return title;
            case TYPE_YUNBO:
                return "云播空间";
            case TYPE_LIXIAN:
                return "离线空间";
            case TYPE_OTHER:
                return "其他";
            case TYPE_RADAR:
                return "雷达";
            case TYPE_FAVORITE:
                return "收藏";
            case TYPE_SEARCH:
                return "搜索";
            default:
                return "其他";
        }
    }

    public void freshData() {
        mTaskList = getTaskList();
        mState = getState();
    }

    public long getDownloadedSize() {
        long downloadedSize = 0;
        // Tasks with no live TaskInfo add nothing.
        for (DownloadTaskPo task : mTaskList) {
            TaskInfo info = DownloadTaskManager.getInstance().getTaskInfoById(task.task_id);
            if (info != null) {
                downloadedSize += info.downloadedSize;
            }
        }
        return downloadedSize;
    }

    /**
     * Keeps whichever state has the smallest priority value; starting at 3, the largest value,
     * means an empty list yields 3. Example: states 3, 0 and 4 have values 6, 2 and 4, so the
     * result is 0.
     */
    private int getState() {
        int state = 3;
        for (DownloadTaskPo task : mTaskList) {
            TaskInfo info = DownloadTaskManager.getInstance().getTaskInfoById(task.task_id);
            state = getStatePriority(info.state) < getStatePriority(state) ? info.state : state;
        }

        return state;
    }

    /**
     * 计算任务状态优先级
     */
    private int getStatePriority(int state) {
        // Order from first to last: 1, 0, 2, 4, any unknown state, then 3.
        switch (state) {
            case 3:
                return 6;
            case 0:
                return 2;
            case 2:
                return 3;
            case 1:
                return 1;
            case 4:
                return 4;
            default:
                return 5;
        }
    }

    public String getPosterUrl() {
        return MoviePo.getPosterUrl(poster, 0);
    }

    private List<DownloadTaskPo> getTaskList() {
        return DownloadRepository.getInstance().listTasksByGroup(group_id);
    }
}
