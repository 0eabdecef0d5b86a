/*
 * Downloads a URL to a local file with one HTTP GET and reports the outcome as a boolean.
 * downloadToFile builds a new HttpClient with short timeouts and copies the response body to the
 * file only when the status is 200. It logs every protocol or IO error instead of throwing, so
 * callers only ever see true or false.
 */
package com.cyvolio.player.caption.util;

import com.alnolia.logging.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class CaptionDownLoadUtil {
    public static boolean downloadToFile(String fileName, String url) {
        boolean success = false;
        InputStream is = null;
        OutputStream os = null;
        try {
            HttpGet httpget = new HttpGet(url);
            HttpClient client = new DefaultHttpClient();
            // Connect timeout is 4000 ms and socket read timeout is 6000 ms; a stalled server
            // makes execute or read throw, which is logged and gives false.
            client.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 4000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    6000);
            HttpResponse response = client.execute(httpget);
            // Any status other than 200, for example 404, skips the copy, creates no file and
            // leaves success false.
            boolean flag = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
            if (flag) {
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
                // This replaces any existing file at that path; a path that cannot be opened
                // throws, is caught by the outer IOException handler and gives false.
                os = new FileOutputStream(new File(fileName));
                byte[] buffer = new byte[1024];
                int readBytes = 0;
                // A read or write failure here is logged, the partial file is deleted and the
                // method returns false.
                try {
                    // read returns -1 at end of stream, and the loop also stops on 0; each pass
                    // copies at most 1024 bytes.
                    while ((readBytes = is.read(buffer, 0, buffer.length)) > 0) {
                        os.write(buffer, 0, readBytes);
                    }
                } catch (IOException e) {
                    Log.error(e);
                    new File(fileName).delete();
                    return false;
                }
                os.flush();
                // success becomes true only after every byte has been written and flushed.
                success = true;
            }
        } catch (ClientProtocolException e) {
            Log.error(e);
        } catch (IOException e) {
            Log.error(e);
        } finally {
            // This runs on every exit, including the early return false, and closes whichever
            // streams were opened.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                Log.error(e);
            }
        }
        return success;
    }
}
