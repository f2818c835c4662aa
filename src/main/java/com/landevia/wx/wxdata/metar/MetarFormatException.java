/*
 * Checked exception with the four standard Exception constructors, each passing its optional
 * message and cause unchanged to the superclass.
 */
package com.landevia.wx.wxdata.metar;

public class MetarFormatException extends Exception
{
    public MetarFormatException()
    {
        super();
    }

    public MetarFormatException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public MetarFormatException(String message)
    {
        super(message);
    }

    public MetarFormatException(Throwable cause)
    {
        super(cause);
    }
}
