package com.alnolin.android.api.core;

/**
 * A class holding settings needed for core connection settings. 
 */
public class CoreSettings {
	
	/** 
	 * The Endpoint is ready and an Application might connect to services 
	 */
	private boolean _isEndpointReady;

	/** 
	 * Settings for Http(s) connection 60000 milliseconds 
	 */
	public static int TIME_OUT_CONNECTION = 60000;
	
	/** 
	 * Settings for Http(s) socket timeout 60000 milliseconds 
	 */
	public static int TIME_OUT_SOCKET = 60000;
	
	/** 
	 * The string identifying the experience
	 */
	public static String EXPERIENCE = "LEGO_ANDROID_API";
	
	/**
	 * Singleton instance
	 */
	private static CoreSettings _instance;
	
	/**
	 * Singleton instance getter
	 */
	public static CoreSettings getInstance()
	{
		// Lazy creation without locking, so only one thread should call this before the instance
		// exists.
		if (_instance == null)
			_instance = new CoreSettings();
		
		return _instance;
	}

	/**
	 * Sets the ready of the API Endpoint
	 * The application might set this when the app is initialized and ready to 
	 * communicate with the services from the API.  
	 */
	public void setEndpointIsReady()
	{
		// Once set, the flag is never cleared by this class.
		_isEndpointReady = true;
	}
	
	/**
	 * Gets the status of the internal endpoint  
	 */
	public boolean isEndpointReady()
	{
		return _isEndpointReady;
	}
}
