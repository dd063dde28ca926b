/*
 * Receives the end of one raw-bytes POST: the answer body, a failure kind with its message, or a
 * cancellation flag.
 */
package com.alnolin.android.api.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of a raw data POST request.
 */
public interface ILegoIdPostByteDataRequest {

	public void onLEGOIdPostByteDataComplete(byte[] bytes);

	public void onLEGOIDPostByteDataRequestFailed(ConnectionErrors errorCode, String message);

	public void onLEGOIDPostByteDataRequestCancelled(Boolean cancelled);
}
