/*
 * Instance methods forward to the static Utl.downloadUrl, passing retries and any DataAccepter
 * before the URL, and DownloadException propagates unchanged.
 */
package com.landevia.wx.wxdata.util;

import java.net.URL;

public class Downloader {
    public String downloadUrl(URL url, int retries) throws DownloadException{
        return Utl.downloadUrl(retries, url);
    }

    public String downloadUrl(URL url, int retries, Utl.DataAccepter dataAccepter) throws DownloadException{
        return Utl.downloadUrl(retries, dataAccepter, url);
    }
}
