/*
 * A checked exception that holds no state of its own; its four constructors hand an optional
 * message and cause straight to Exception.
 */
package com.landevia.wx.preferences;

public class NoLocationFoundException extends Exception {

    public NoLocationFoundException() {
    }

    public NoLocationFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NoLocationFoundException(String detailMessage) {
        super(detailMessage);
    }

    public NoLocationFoundException(Throwable throwable) {
        super(throwable);
    }

}
