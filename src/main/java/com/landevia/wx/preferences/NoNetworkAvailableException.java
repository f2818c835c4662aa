/*
 * Checked exception signalling that no network connection is available; the constructors pass an
 * optional detail message and cause straight to Exception.
 */
package com.landevia.wx.preferences;

public class NoNetworkAvailableException extends Exception
{

    public NoNetworkAvailableException()
    {
    }

    public NoNetworkAvailableException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public NoNetworkAvailableException(String detailMessage)
    {
        super(detailMessage);
    }

    public NoNetworkAvailableException(Throwable throwable)
    {
        super(throwable);
    }
}
