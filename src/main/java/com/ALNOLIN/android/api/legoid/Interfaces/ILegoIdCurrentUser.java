/*
 * Receives the end of one current-user check: the answer text, a failure kind with its message, or
 * a cancellation flag.
 */
package com.alnolin.android.api.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of the current-user request.
 */
public interface ILegoIdCurrentUser {

	public void onCurrentUserRequestComplete(String jsonData);

	public void onCurrentUserRequestFailed(ConnectionErrors errorCode, String message);

	public void onCurrentUserRequestCancelled(Boolean cancelled);
}
