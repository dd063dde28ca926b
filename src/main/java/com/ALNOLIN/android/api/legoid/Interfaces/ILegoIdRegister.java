/*
 * Receives the registration window's page start and finish, a browser error with its code and URL,
 * and a completion that carries no data.
 */
package com.alnolin.android.api.legoid.Interfaces;

/**
 * Observer of the registration window.
 */
public interface ILegoIdRegister {

	public void onLEGOIdRegisterUrlLoadStarted();

	public void onLEGOIdRegisterUrlLoadCompleted();

	public void onLEGOIdLoadUrlErrorReceived(int errorCode, String url);

	public void onLEGOIdRegisterComplete();
}
