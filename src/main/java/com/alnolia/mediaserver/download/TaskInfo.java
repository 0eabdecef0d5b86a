/*
 * Carries one download task between processes as a Parcelable, and reads the task lists the engine
 * returns as JSON; both paths fill the same public fields, whose state codes the class comment
 * lists.
 */
package com.alnolia.mediaserver.download;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载任务信息
 * <p>
 * state: 0 waiting, 1 running, 2 paused, 3 finished, 4 failed.
 */
public class TaskInfo implements Parcelable {

    public static final long INVALID_TASK_ID = -1;

    public long id = INVALID_TASK_ID;
    public String url;
    public String name;
    public String fileName;
    public int state;
    public long fileSize;
    public long downloadedSize;
    /** bytes per second */
    public int downloadRate;

    public TaskInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added to one and
     * not the other shifts every later value.
     */
    private TaskInfo(Parcel in) {
        id = in.readLong();
        url = in.readString();
        name = in.readString();
        fileName = in.readString();
        state = in.readInt();
        fileSize = in.readLong();
        downloadedSize = in.readLong();
        downloadRate = in.readInt();
    }

    /**
     * 解析引擎返回的任务列表：a JSON array of objects with the fields of this class.
     */
    public static TaskInfo[] newArray(String str) {
        // Parses all or nothing: any JSONException, such as input that is not an array, an element
        // that is not an object, or an id that is missing or not a number, returns an empty array
        // rather than the tasks parsed so far.
        try {
            JSONArray array = new JSONArray(str);
            TaskInfo[] tasks = new TaskInfo[array.length()];
            for (int i = 0; i < tasks.length; i++) {
                JSONObject o = array.getJSONObject(i);
                TaskInfo t = new TaskInfo();
                t.id = o.getLong("id");
                // Optional fields that are missing come back as an empty string or 0, so a task
                // without fileSize reads as size 0.
                t.url = o.optString("url");
                t.name = o.optString("name");
                t.fileName = o.optString("fileName");
                t.state = o.optInt("state");
                t.fileSize = o.optLong("fileSize");
                t.downloadedSize = o.optLong("downloadedSize");
                t.downloadRate = o.optInt("downloadRate");
                tasks[i] = t;
            }
            return tasks;
        } catch (JSONException e) {
            return new TaskInfo[0];
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(fileName);
        dest.writeInt(state);
        dest.writeLong(fileSize);
        dest.writeLong(downloadedSize);
        dest.writeInt(downloadRate);
    }

    public static final Parcelable.Creator<TaskInfo> CREATOR = new Parcelable.Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel in) {
            return new TaskInfo(in);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };
}
