// Stand-in for xUtils' HttpUtils: download(...) fetches a URL into a file on a background thread with
// HttpURLConnection, resumes a partial file, and calls the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Downloads url into target. With autoResume an existing target is continued with a Range request.
     * autoRename is ignored: the callers expect the file at the target path (DownloadAdapter2 deletes it there).
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        Download download = new Download(url, new File(target), autoResume, callBack);
        new Thread(download, "HttpUtils download").start();
        return download;
    }

    private static class Download extends HttpHandler<File> implements Runnable {

        private static final long PROGRESS_INTERVAL_NS = 200_000_000L;

        private final Handler main = new Handler(Looper.getMainLooper());
        private final String url;
        private final File file;
        private final boolean autoResume;
        private final RequestCallBack<File> callBack;
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        Download(String url, File file, boolean autoResume, RequestCallBack<File> callBack) {
            this.url = url;
            this.file = file;
            this.autoResume = autoResume;
            this.callBack = callBack;
        }

        @Override
        public void cancel() {
            cancelled = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect(); // ends a read that is waiting on the network
            }
        }

        @Override
        public void run() {
            main.post(() -> {
                if (!cancelled) {
                    callBack.onStart();
                }
            });
            Exception error = null;
            try {
                fetch();
            } catch (Exception e) {
                error = e;
            }
            finish(error);
        }

        private void fetch() throws IOException {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create folder " + parent);
            }
            long offset = autoResume && file.isFile() ? file.length() : 0;
            HttpURLConnection c = open(offset);
            int code = c.getResponseCode();
            if (code == 416 && offset > 0) { // nothing past the local length: fetch the whole file again
                c.disconnect();
                offset = 0;
                c = open(0);
                code = c.getResponseCode();
            }
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0; // the Range was not honoured: start over
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                String message = "HTTP " + code + " " + c.getResponseMessage();
                c.disconnect();
                throw new IOException(message);
            }
            long length = contentLength(c);
            long total = length < 0 ? -1 : offset + length;
            long current = offset;
            long lastReport = System.nanoTime() - PROGRESS_INTERVAL_NS;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, offset > 0)) {
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.nanoTime(); // wall time, as Robolectric's SystemClock stands still
                    if (total > 0 && now - lastReport >= PROGRESS_INTERVAL_NS) {
                        progress(total, current);
                        lastReport = now;
                    }
                }
            } finally {
                c.disconnect();
            }
            if (cancelled) {
                return;
            }
            if (total >= 0 && current != total) {
                throw new IOException("Received " + current + " of " + total + " bytes");
            }
            if (current > 0) {
                progress(current, current); // the last report; none for an empty file, as the callers divide by total
            }
        }

        private HttpURLConnection open(long offset) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            c.setRequestProperty("Accept-Encoding", "identity");
            if (offset > 0) {
                c.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            connection = c;
            return c;
        }

        private static long contentLength(HttpURLConnection c) {
            String value = c.getHeaderField("Content-Length");
            try {
                return value == null ? -1 : Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        private void progress(long total, long current) {
            main.post(() -> {
                if (!cancelled) {
                    callBack.onLoading(total, current, false);
                }
            });
        }

        /** Exactly one closing callback, decided on the main thread so that a cancel() made there always wins. */
        private void finish(Exception error) {
            main.post(() -> {
                if (cancelled) {
                    callBack.onCancelled();
                } else if (error != null) {
                    HttpException e = new HttpException(String.valueOf(error.getMessage()), error);
                    callBack.onFailure(e, e.getMessage());
                } else {
                    callBack.onSuccess(new ResponseInfo<>(file));
                }
            });
        }
    }
}
