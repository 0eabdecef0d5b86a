/*
 * Stand-in for the native local media server (libmediaserver_jni, not available here): the C
 * bridge in stubs/jni hands each native call to this class, a small HTTP server on 127.0.0.1 that
 * serves the files under its document root, absolute paths, and a download task's file as
 * /.movies/<task id>/<file name>; see README.md.
 */
package standin.natives;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * init binds a loopback socket, falling back to any free port when binding the requested one
 * fails, and must run before run, which blocks accepting connections and gives each its own
 * thread; fini closes the socket, so the pending accept throws and run returns. Each connection
 * answers one request, honouring only the start of a Range header and always sending the file to
 * its end.
 */
public final class MediaServerStandIn {

    private static ServerSocket server;
    private static File documentRoot;

    private MediaServerStandIn() {
    }

    /** Listens on the port, or on a free one when it is taken; 0 on success. */
    public static synchronized int init(int port, String root) {
        documentRoot = new File(root);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            try {
                server = new ServerSocket(port, 50, loopback);
            } catch (IOException taken) {
                server = new ServerSocket(0, 50, loopback);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int getHttpListenPort() {
        ServerSocket s = server;
        return s != null ? s.getLocalPort() : 0;
    }

    /** Serves until fini closes the socket. */
    public static void run() {
        ServerSocket s = server;
        while (s != null && !s.isClosed()) {
            try {
                final Socket client = s.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "standin-mediaserver").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public static synchronized void fini() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // already closed
            }
            server = null;
        }
    }

    private static File resolve(String path) {
        if (path.startsWith("/.movies/")) {
            String[] parts = path.split("/", 4);
            try {
                return parts.length == 4 ? DownloadEngineStandIn.getTaskFile(Long.parseLong(parts[2])) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        File absolute = new File(path);
        return absolute.isFile() ? absolute : new File(documentRoot, path);
    }

    private static void serve(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            String request = in.readLine();
            long from = 0;
            String line;
            while ((line = in.readLine()) != null && line.length() > 0) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    String range = line.substring("range: bytes=".length());
                    from = Long.parseLong(range.substring(0, range.indexOf('-')).trim());
                }
            }
            OutputStream out = client.getOutputStream();
            String[] parts = request != null ? request.split(" ") : new String[0];
            File file = parts.length >= 2 ? resolve(URLDecoder.decode(parts[1], "UTF-8")) : null;
            if (file == null || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
            } else {
                long length = file.length();
                from = Math.min(from, length);
                String head = (from > 0 ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-"
                        + (length - 1) + "/" + length + "\r\n" : "HTTP/1.1 200 OK\r\n")
                        + "Content-Length: " + (length - from) + "\r\nAccept-Ranges: bytes\r\n"
                        + "Content-Type: application/octet-stream\r\nConnection: close\r\n\r\n";
                out.write(head.getBytes("US-ASCII"));
                if (!"HEAD".equals(parts[0])) {
                    RandomAccessFile raf = new RandomAccessFile(file, "r");
                    try {
                        raf.seek(from);
                        byte[] buffer = new byte[16384];
                        int n;
                        while ((n = raf.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        raf.close();
                    }
                }
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
