package com.alnolin.android.api.core;

/**
 * The kinds of connection failure that the HTTP handlers report to their callers.
 */
public enum ConnectionErrors {
	/**
	 * Callers get one of these together with a message that carries the detail.
	 */
	HttpConnectionTimeout,
	SocketTimeout,
	ResponseError
}
