// Stand-in for com.coolerfall.download.Priority (a request's priority; kept, not acted on).
package com.coolerfall.download;

public enum Priority {
    LOW, NORMAL, HIGH
}
