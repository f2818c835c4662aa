/*
 * Callback through which a running search reports textual progress messages.
 */
package com.landevia.wx.preferences;

public interface SearchProgressListener
{
    public void progress(String message);
}
