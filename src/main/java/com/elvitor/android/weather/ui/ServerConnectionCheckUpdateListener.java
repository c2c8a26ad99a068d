package com.elvitor.android.weather.ui;

/**
 * Gets the progress of a server connection check: its start, success and failure.
 */
public interface ServerConnectionCheckUpdateListener {

	/**
	 * Method called immediately after check is launched
	 */
	void onPreServerConnectionCheck();
	/**
	 * Method is called when server is connected
	 */
	void onServerConnectionCheckFinished();
	/**
	 * Method is called when error occurred during server connection check
	 */
	void onServerConnectionCheckFailed();	
}
