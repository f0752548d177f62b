// Stand-in for com.coolerfall.download.DownloadRequest (what to download and how to report it).
package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

public final class DownloadRequest {
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;

    final String url;
    final DownloadCallback downloadCallback;
    final int retryTime;
    final long retryIntervalMillis;
    final long progressIntervalMillis;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        downloadCallback = builder.downloadCallback;
        retryTime = builder.retryTime;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
    }

    public static final class Builder {
        private String url;
        private DownloadCallback downloadCallback;
        private int retryTime;
        private long retryIntervalMillis;
        private long progressIntervalMillis;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder downloadCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
            return this;
        }

        public Builder retryTime(int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            this.retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            this.progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        /** Kept for the callers; this stand-in runs requests in the order they come. */
        public Builder priority(Priority priority) {
            return this;
        }

        /** Kept for the callers; this stand-in downloads over any network. */
        public Builder allowedNetworkTypes(int allowedNetworkTypes) {
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
