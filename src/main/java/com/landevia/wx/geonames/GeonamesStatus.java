package com.landevia.wx.geonames;

/**
 * Status block of a geonames response. When no status is present, the response counts as OK.
 */
public class GeonamesStatus {

    /**
     * Means no status value. It is also the default of Status.value, so a status without a value
     * counts as OK.
     */
    private static final int NO_STATUS = -1;

    public Status status;

    public int getStatusCode() {
        return status == null ? NO_STATUS : status.value;
    }

    /** @return true for transient error codes. */
    public boolean isTransientError() {
        int v = getStatusCode();

        // These codes are classed as transient. Nothing in this class retries on them.
        return v == 12 || v == 13 || v == 19 || v == 22;
    }

    /** @return true if the geonames response contained no error codes (no status value). */
    public boolean isOk() {
        return getStatusCode() == NO_STATUS;
    }

    /** @return true if the geonames response contained an error code. */
    public boolean isError() {
        // Any status code other than -1 or a not-found code is an error.
        return !isOk() && !isNotFound();
    }

    /** @return true if the geonames value code is 11, 15, or 17, false otherwise. */
    public boolean isNotFound() {
        int v = getStatusCode();

        return v == 11 ||
                v == 15 ||
                v == 17;
    }

    public String getStatusMessage() {
        return status == null ? "" : status.message;
    }

    public static class Status {

        public String message = "";

        public int value = NO_STATUS;
    }
}
