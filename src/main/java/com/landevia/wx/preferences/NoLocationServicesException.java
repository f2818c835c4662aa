/*
 * Checked exception signalling that device location services cannot be used; each constructor only
 * forwards an optional message and cause to Exception.
 */
package com.landevia.wx.preferences;

public class NoLocationServicesException extends Exception
{

    public NoLocationServicesException()
    {
    }

    public NoLocationServicesException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public NoLocationServicesException(String detailMessage)
    {
        super(detailMessage);
    }

    public NoLocationServicesException(Throwable throwable)
    {
        super(throwable);
    }
}
