package com.alnolin.android.api.legoid.Interfaces;

/**
 * Observer of the session id look-up.
 */
public interface ILegoIdGetSessionID {

	public void LEGOIdSessionID(String SSID);

	/**
	 * Called instead of LEGOIdSessionID when the identity cookie is missing or empty.
	 */
	public void LEGOIdNoSessionID();
}
