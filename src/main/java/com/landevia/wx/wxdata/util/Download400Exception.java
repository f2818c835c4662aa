/*
 * A DownloadException that keeps the given response code in a private field.
 */
package com.landevia.wx.wxdata.util;

public class Download400Exception extends DownloadException {
    private int responseCode;

    public Download400Exception(int responseCode) {
        this.responseCode = responseCode;
    }
}
