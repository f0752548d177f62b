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
    final Priority priority;
    final int allowedNetworkTypes;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        downloadCallback = builder.downloadCallback != null ? builder.downloadCallback : new DownloadCallback() {
        };
        retryTime = builder.retryTime;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        priority = builder.priority;
        allowedNetworkTypes = builder.allowedNetworkTypes;
    }

    public static final class Builder {
        private String url;
        private DownloadCallback downloadCallback;
        private int retryTime = 1;
        private long retryIntervalMillis = 3000;
        private long progressIntervalMillis = 100;
        private Priority priority = Priority.NORMAL;
        private int allowedNetworkTypes = NETWORK_MOBILE | NETWORK_WIFI;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder downloadCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
            return this;
        }

        public Builder retryTime(int retryTime) {
            this.retryTime = Math.max(0, retryTime);
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            this.retryIntervalMillis = Math.max(0, unit.toMillis(interval));
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            this.progressIntervalMillis = Math.max(0, unit.toMillis(interval));
            return this;
        }

        public Builder priority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder allowedNetworkTypes(int allowedNetworkTypes) {
            this.allowedNetworkTypes = allowedNetworkTypes;
            return this;
        }

        public DownloadRequest build() {
            if (url == null || url.isEmpty()) {
                throw new IllegalArgumentException("url must not be empty");
            }
            return new DownloadRequest(this);
        }
    }
}
