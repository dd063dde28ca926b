/*
 * Receives the end of one form POST: the answer body, a failure kind with its message, or a
 * cancellation flag.
 */
package com.alnolin.android.api.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of a form POST request.
 */
public interface ILegoIdPostRequest {

	public void onLEGOIdPostComplete(byte[] bytes);

	public void onLEGOIDPostRequestFailed(ConnectionErrors errorCode, String message);

	public void onLEGOIDPostRequestCancelled(Boolean cancelled);
}
