/*
 * Stand-in for the native download engine (libdownloadengine and the task part of
 * libmediaserver_jni, not available here): the C bridge in stubs/jni hands each native call to
 * this class, which keeps the task table, learns each new task's size from its server and fetches
 * each started task's URL over HTTP into the download path; see README.md.
 */
package standin.natives;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class DownloadEngineStandIn {

    /** Task states as TaskInfo numbers them. */
    static final int WAITING = 0, RUNNING = 1, PAUSED = 2, FINISHED = 3, FAILED = 4;

    static final class Task {
        long id;
        String url;
        String fileName;
        int state;
        long fileSize;
        long downloadedSize;
        int downloadRate;
        volatile boolean stop;
        Thread thread;
    }

    private static final Map<Long, Task> tasks = new LinkedHashMap<Long, Task>();
    private static File home;
    private static String downloadPath;
    private static String peerId;
    private static long nextId = 1;

    private DownloadEngineStandIn() {
    }

    public static synchronized int init(String homePath) {
        home = new File(homePath);
        if (!home.isDirectory() && !home.mkdirs()) {
            return -1;
        }
        File idFile = new File(home, "peerid");
        try {
            if (!idFile.isFile()) {
                write(idFile, UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
            }
            peerId = read(idFile);
        } catch (IOException e) {
            return -1;
        }
        return loadTable();
    }

    public static synchronized void fini() {
        for (Task task : tasks.values()) {
            task.stop = true;
        }
        saveTable();
        tasks.clear();
    }

    public static synchronized String getPeerID() {
        return peerId;
    }

    public static int setNetworkType(int type) {
        return 0;
    }

    public static synchronized int setDownloadPath(String path) {
        downloadPath = path;
        return new File(path).isDirectory() || new File(path).mkdirs() ? 0 : -1;
    }

    /** The engine keeps its table in its home folder; loading from elsewhere finds nothing new. */
    public static int loadTasks(String path) {
        return 0;
    }

    public static synchronized int createTask(String url, String fileName, boolean startNow) {
        if (downloadPath == null) {
            return 1;
        }
        try {
            new URL(url);
        } catch (java.net.MalformedURLException e) {
            return 2;
        }
        for (Task task : tasks.values()) {
            if (task.url.equals(url)) {
                return 3;
            }
        }
        Task task = new Task();
        task.id = nextId++;
        task.url = url;
        task.fileName = fileName;
        task.state = WAITING;
        task.fileSize = sizeOf(url);
        tasks.put(task.id, task);
        saveTable();
        return startNow ? startTask(task.id) : 0;
    }

    public static synchronized int startTask(long id) {
        final Task task = tasks.get(id);
        if (task == null) {
            return 1;
        }
        if (task.state == RUNNING || task.state == FINISHED) {
            return 0;
        }
        task.state = RUNNING;
        task.stop = false;
        task.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(task);
            }
        }, "standin-download-" + id);
        task.thread.start();
        return 0;
    }

    public static synchronized void stopTask(long id) {
        Task task = tasks.get(id);
        if (task != null && task.state != FINISHED) {
            task.stop = true;
            task.state = PAUSED;
            task.downloadRate = 0;
            saveTable();
        }
    }

    public static synchronized void destroyTask(long id, boolean deleteFile) {
        Task task = tasks.remove(id);
        if (task != null) {
            task.stop = true;
            if (deleteFile) {
                fileOf(task).delete();
            }
            saveTable();
        }
    }

    /** Another URL of the same file; the stand-in fetches from the first one only. */
    public static void addServerResource(long id, String url) {
    }

    public static synchronized String getTasks() {
        JSONArray array = new JSONArray();
        try {
            for (Task task : tasks.values()) {
                array.put(toJson(task));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    /** The file of a task, for the media server; null for an unknown id. */
    public static synchronized File getTaskFile(long id) {
        Task task = tasks.get(id);
        return task != null ? fileOf(task) : null;
    }

    private static File fileOf(Task task) {
        return new File(downloadPath, task.fileName);
    }

    /** The size the server gives for the URL (asked before the task is answered, as an engine does), 0 when it gives none. */
    private static long sizeOf(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            return connection.getResponseCode() == 200 ? Math.max(0, connection.getContentLengthLong()) : 0;
        } catch (IOException e) {
            return 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void fetch(Task task) {
        File file;
        synchronized (DownloadEngineStandIn.class) {
            file = fileOf(task);
        }
        long start = file.isFile() ? file.length() : 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            if (code != 200 && code != 206) {
                throw new IOException("HTTP " + code);
            }
            if (code == 200) {
                start = 0;
            }
            long length = connection.getContentLength();
            synchronized (DownloadEngineStandIn.class) {
                task.fileSize = length >= 0 ? start + length : 0;
                task.downloadedSize = start;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, start > 0);
            try {
                byte[] buffer = new byte[16384];
                long since = System.currentTimeMillis();
                long bytesSince = 0;
                int n;
                while (!task.stop && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    bytesSince += n;
                    long now = System.currentTimeMillis();
                    synchronized (DownloadEngineStandIn.class) {
                        task.downloadedSize += n;
                        if (now - since >= 1000) {
                            task.downloadRate = (int) (bytesSince * 1000 / (now - since));
                            since = now;
                            bytesSince = 0;
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            synchronized (DownloadEngineStandIn.class) {
                if (!task.stop) {
                    task.state = FINISHED;
                    task.fileSize = task.downloadedSize;
                }
                task.downloadRate = 0;
                saveTable();
            }
        } catch (IOException e) {
            synchronized (DownloadEngineStandIn.class) {
                if (!task.stop) {
                    task.state = FAILED;
                }
                task.downloadRate = 0;
                saveTable();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static JSONObject toJson(Task task) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", task.id);
        o.put("url", task.url);
        o.put("name", task.fileName);
        o.put("fileName", task.fileName);
        o.put("state", task.state);
        o.put("fileSize", task.fileSize);
        o.put("downloadedSize", task.downloadedSize);
        o.put("downloadRate", task.downloadRate);
        return o;
    }

    private static void saveTable() {
        if (home == null) {
            return;
        }
        try {
            JSONObject o = new JSONObject();
            o.put("nextId", nextId);
            o.put("downloadPath", downloadPath);
            o.put("tasks", new JSONArray(getTasks()));
            write(new File(home, "tasks.json"), o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            // the table stays in memory
        }
    }

    /** A task that was running when the engine stopped is paused when it starts again. */
    private static int loadTable() {
        tasks.clear();
        File file = new File(home, "tasks.json");
        if (!file.isFile()) {
            return 0;
        }
        try {
            JSONObject o = new JSONObject(read(file));
            nextId = o.getLong("nextId");
            if (o.has("downloadPath")) {
                downloadPath = o.getString("downloadPath");
            }
            JSONArray array = o.getJSONArray("tasks");
            for (int i = 0; i < array.length(); i++) {
                JSONObject t = array.getJSONObject(i);
                Task task = new Task();
                task.id = t.getLong("id");
                task.url = t.getString("url");
                task.fileName = t.getString("fileName");
                task.state = t.getInt("state") == RUNNING ? PAUSED : t.getInt("state");
                task.fileSize = t.getLong("fileSize");
                task.downloadedSize = t.getLong("downloadedSize");
                tasks.put(task.id, task);
            }
            return 0;
        } catch (JSONException e) {
            return -1;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void write(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static String read(File file) throws IOException {
        InputStream in = new java.io.FileInputStream(file);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
