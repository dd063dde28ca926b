/*
 * Receives the sign-in window's page start and finish, a browser error with its code and URL, the
 * sign-in result text, or a connection failure with its kind.
 */
package com.alnolin.android.api.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of the sign-in window.
 */
public interface ILegoIdLogin {

	public void onLEGOIdLogInUrlLoadStarted();

	public void onLEGOIdLogInUrlLoadCompleted();

	public void onLEGOIdLoadUrlErrorReceived(int errorCode, String url);

	public void onLEGOIdLoginComplete(String jsonMessage);

	public void onLEGOIdConnectionError(ConnectionErrors errorCode, String errorMessage);
}
