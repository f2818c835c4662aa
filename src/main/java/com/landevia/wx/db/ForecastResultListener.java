package com.landevia.wx.db;

public interface ForecastResultListener {
	
	/**
	 * Note this will be called back on the UI thread so UI guys don't have to wrap messages
	 *   with UI thread handlers
	 */
    public void notifyForecastReceived(ForecastResult result);
    /**
     * Busy and done bracket each fetch; done also follows a cancelled or failed one.
     */
    public void notifyForecastFetchBusy();
    public void notifyForecastFetchDone();

}
