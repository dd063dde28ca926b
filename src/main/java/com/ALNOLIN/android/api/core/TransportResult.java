package com.alnolin.android.api.core;

/**
 * What an HTTP handler's doInBackground hands to its onPostExecute: the body, or the error that
 * stopped the request, and the set-cookie header of the answer.
 */
public class TransportResult {
	/**
	 * All fields start as null. Check error before using byteResult.
	 */
	public byte[] byteResult;
	public ConnectionErrors error;
	public String errorMessage;
	public String cookies;
}
