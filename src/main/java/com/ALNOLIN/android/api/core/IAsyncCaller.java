package com.alnolin.android.api.core;

/**
 * A request that starts an HTTP handler and is called back by it when the handler ends.
 */
public interface IAsyncCaller {

	public void cancelRequest();

	public void executeRequest();

	/**
	 * The error gives the kind of failure; errorMessage gives the detail.
	 */
	public void notifyCallerOnConnectionFailure(ConnectionErrors error, String errorMessage);

	public void notifyCallerOnRequestCancelled();

	public void notifyCallerOnPostExecute(byte[] result);
}
