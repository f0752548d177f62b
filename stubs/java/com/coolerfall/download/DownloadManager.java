// Stand-in for com.coolerfall.download.DownloadManager (runs downloads into Downloads on a thread pool).
package com.coolerfall.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadManager {
    private final Downloader downloader;
    private final Logger logger;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger lastId = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    private DownloadManager(Builder builder) {
        downloader = builder.downloader;
        logger = builder.logger;
        final AtomicInteger threadCount = new AtomicInteger();
        executor = Executors.newFixedThreadPool(builder.threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "download-" + threadCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** Queues the request and returns its id (1, 2, 3, ...). */
    public int add(DownloadRequest request) {
        int id = lastId.incrementAndGet();
        Task task = new Task(id, request);
        tasks.put(id, task);
        task.future = executor.submit(task);
        return id;
    }

    /** True while the download is queued or running. */
    public boolean isDownloading(int id) {
        return tasks.containsKey(id);
    }

    /** Stops the download; returns whether it was queued or running. */
    public boolean cancel(int id) {
        Task task = tasks.remove(id);
        if (task == null) {
            return false;
        }
        task.cancel();
        logger.log("download " + id + " cancelled");
        return true;
    }

    public void release() {
        executor.shutdownNow();
        for (Task task : tasks.values()) {
            task.cancel();
        }
        tasks.clear();
    }

    private static final class HttpStatusException extends IOException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpStatusException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final class Task implements Runnable {
        final int id;
        final DownloadRequest request;
        final DownloadCallback callback;
        volatile boolean cancelled;
        volatile Call call;
        volatile Future<?> future;

        Task(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
            this.callback = request.downloadCallback;
        }

        void cancel() {
            cancelled = true;
            Call currentCall = call;
            if (currentCall != null) {
                currentCall.cancel();
            }
            Future<?> currentFuture = future;
            if (currentFuture != null) {
                currentFuture.cancel(true);
            }
        }

        @Override
        public void run() {
            try {
                download();
            } finally {
                tasks.remove(id);
            }
        }

        private void download() {
            logger.log("download " + id + " started: " + request.url);
            int retries = 0;
            while (!cancelled) {
                int status = -1;
                String message;
                try {
                    final String path = fetch();
                    tasks.remove(id);
                    logger.log("download " + id + " finished: " + path);
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(id, path);
                        }
                    });
                    return;
                } catch (HttpStatusException e) {
                    status = e.status;
                    message = e.getMessage();
                } catch (IOException | RuntimeException e) {
                    message = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                if (cancelled) {
                    return;
                }
                // a client error (4xx) will not change on a retry
                if (retries < request.retryTime && (status < 400 || status >= 500)) {
                    retries++;
                    try {
                        Thread.sleep(request.retryIntervalMillis);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (cancelled) {
                        return;
                    }
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRetry(id);
                        }
                    });
                    continue;
                }
                tasks.remove(id);
                logger.log("download " + id + " failed: " + status + " " + message);
                final int finalStatus = status;
                final String finalMessage = message;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(id, finalStatus, finalMessage);
                    }
                });
                return;
            }
        }

        /** One attempt: GET the url and save the body into Downloads; returns the file's path. */
        private String fetch() throws IOException {
            Call currentCall = downloader.newCall(request.url);
            call = currentCall;
            if (cancelled) {
                currentCall.cancel();
            }
            Response response = currentCall.execute();
            try {
                if (!response.isSuccessful()) {
                    throw new HttpStatusException(response.code(), "HTTP " + response.code() + " " + response.message());
                }
                ResponseBody body = response.body();
                final long total = body.contentLength();
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                List<String> segments = response.request().url().pathSegments();
                File file = new File(dir, segments.get(segments.size() - 1));
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart(id, total);
                    }
                });
                long intervalNanos = TimeUnit.MILLISECONDS.toNanos(request.progressIntervalMillis);
                long lastReport = System.nanoTime();
                long written = 0;
                boolean complete = false;
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        if (cancelled) {
                            throw new IOException("Canceled");
                        }
                        out.write(buffer, 0, count);
                        written += count;
                        long now = System.nanoTime();
                        if (now - lastReport >= intervalNanos) {
                            lastReport = now;
                            postProgress(written, total);
                        }
                    }
                    complete = true;
                } finally {
                    out.close();
                    if (!complete) {
                        file.delete();
                    }
                }
                postProgress(written, total >= 0 ? total : written);
                return file.getAbsolutePath();
            } finally {
                response.close();
            }
        }

        private void postProgress(final long written, final long total) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(id, written, total);
                }
            });
        }

        /** Runs the callback on the main thread unless the download was cancelled meanwhile. */
        private void deliver(final Runnable event) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        event.run();
                    }
                }
            });
        }
    }

    public static final class Builder {
        private Downloader downloader;
        private int threadPoolSize;
        private Logger logger;

        /** Kept for the callers; this stand-in needs no Context. */
        public Builder context(Context context) {
            return this;
        }

        public Builder downloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
