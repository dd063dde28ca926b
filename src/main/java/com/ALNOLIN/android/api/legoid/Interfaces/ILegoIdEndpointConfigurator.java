/*
 * Receives the configuration request's outcome: readiness with no data, a failure given only as a
 * message, a cancellation flag, or a connection failure with its kind and message.
 */
package com.alnolin.android.api.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of the endpoint configuration request.
 */
public interface ILegoIdEndpointConfigurator {

	public void LEGOIdEndpointconfiguratorIsReady();

	public void LEGOIdEndpointconfiguratorFailed(String errorMessage);

	public void onLegoIdEndpointConfiguratorRequestCancelled(Boolean cancelled);

	public void onLegoIdEndpointConfiguratorRequestFailed(ConnectionErrors errorCode, String message);
}
