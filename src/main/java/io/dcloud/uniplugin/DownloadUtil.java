/*
 * Streams a URL's body into a file on a new thread started for each call, and calls the listener
 * from that thread: progress percentages while copying, then success with the file, or failure on
 * any IOException, a non-2xx status included. get ignores its Context and returns the one shared
 * instance, which keeps no state between downloads.
 */
package io.dcloud.uniplugin;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on a background thread; the listener is called on that thread.
 */
public class DownloadUtil {
    private static final DownloadUtil INSTANCE = new DownloadUtil();

    public static DownloadUtil get(Context context) {
        return INSTANCE;
    }

    public void download(String url, String path, OnDownloadListener listener) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Integer division groups statuses by hundreds, so 200 to 299 give 2 and pass,
                // while 404 gives 4 and is thrown into the failure path.
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                long total = connection.getContentLengthLong();
                long done = 0;
                File file = new File(path);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // The content length is -1 when the server sends none, and then no
                        // progress is reported. For example, 4096 of 8192 bytes gives 4096 * 100 /
                        // 8192 = 50.
                        if (total > 0) {
                            listener.onDownloading((int) (done * 100 / total));
                        }
                    }
                }
                listener.onDownloadSuccess(file);
            } catch (IOException e) {
                listener.onDownloadFailed();
            }
        }).start();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
