package com.landevia.wx.wxdata.util;

/**
 * A download that failed: the checked exception of every download.
 */
public class DownloadException extends Exception {

    public DownloadException() {
    }

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
