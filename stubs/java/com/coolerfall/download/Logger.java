// Stand-in for com.coolerfall.download.Logger (the download library's log hook).
package com.coolerfall.download;

public interface Logger {
    void log(String message);
}
