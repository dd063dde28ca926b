package com.alnolin.android.api.legoid.Interfaces;

/**
 * Observer of the generic web view window.
 */
public interface ILegoIdGenericWebviewHandler {

	public void onLEGOIdGenericWebviewUrlLoadStarted();

	public void onLEGOIdGenericWebviewUrlLoadCompleted();

	/**
	 * errorCode is the WebView client's error number, such as -6.
	 */
	public void onLEGOIdGenericWebviewLoadUrlError(int errorCode, String errorMessage);
}
