// Stand-in for com.coolerfall.download.Downloader (opens the HTTP request a download reads from).
package com.coolerfall.download;

import okhttp3.Call;

public interface Downloader {
    /** A new, not yet executed GET of url; the manager executes it and may cancel it. */
    Call newCall(String url);
}
