/*
 * Receives the end of one GET: the body bytes, a failure kind with its message, or a cancellation
 * flag.
 */
package com.alnolin.android.api.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of a GET request.
 */
public interface ILegoIdGetRequest {

	public void onLEGOIdGetComplete(byte[] bytes);

	public void onLEGOIDGetRequestFailed(ConnectionErrors errorCode, String message);

	public void onLEGOIDGetRequestCancelled(Boolean cancelled);
}
