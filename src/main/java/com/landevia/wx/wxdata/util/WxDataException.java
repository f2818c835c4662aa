package com.landevia.wx.wxdata.util;

/**
 * Indicates some sort of parsing error on the weather data.
 *
 */
public class WxDataException extends Exception
{

    /**
     * The four constructors mirror Exception's, so a parse failure can carry a message, a cause,
     * or both.
     */
    public WxDataException()
    {
    }

    public WxDataException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public WxDataException(String detailMessage)
    {
        super(detailMessage);
    }

    public WxDataException(Throwable throwable)
    {
        super(throwable);
    }

}
