/*
 * Checked exception for TAF format errors; each of its four constructors passes its arguments
 * straight to Exception.
 */
package com.landevia.wx.wxdata.taf;

public class TafFormatException extends Exception {

	public TafFormatException() {
		super();
	}

	public TafFormatException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TafFormatException(String detailMessage) {
		super(detailMessage);
	}

	public TafFormatException(Throwable throwable) {
		super(throwable);
	}
}
