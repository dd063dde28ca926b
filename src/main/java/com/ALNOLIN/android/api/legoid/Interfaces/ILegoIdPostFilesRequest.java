/*
 * Receives the end of one multipart POST: the answer body, a failure kind with its message, or a
 * cancellation flag.
 */
package com.alnolin.android.api.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of a multipart file POST request.
 */
public interface ILegoIdPostFilesRequest {

	public void onLEGOIdPostFilesComplete(byte[] bytes);

	public void onLEGOIDPostFilesRequestFailed(ConnectionErrors errorCode, String message);

	public void onLEGOIDPostFilesRequestCancelled(Boolean cancelled);
}
