/*
 * Receives the end of the logout: a success flag, a failure kind with its message, or a
 * cancellation flag.
 */
package com.alnolin.android.api.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of the logout request.
 */
public interface ILegoIdLogout {

	public void onLEGOIdLogOutComplete(boolean success);

	public void onLEGOIDLogOutRequestFailed(ConnectionErrors errorCode, String message);

	public void onLEGOIDLogOutRequestCancelled(Boolean cancelled);
}
