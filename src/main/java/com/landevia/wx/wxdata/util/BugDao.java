/*
 * Stores bug report strings and lists them in descending order.
 */
package com.landevia.wx.wxdata.util;

import java.util.List;

public interface BugDao {
    public void saveBug(String data);

    List<String> listBugsDescending();
}
