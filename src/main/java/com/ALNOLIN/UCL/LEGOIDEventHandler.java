/*
 * Forwards the results of LEGO ID Android requests to Unity: each listener method turns its
 * outcome into one string and calls UnityPlayer.UnitySendMessage with the GameObject named in
 * callbackObject and the method name stored in callbacks at a CALLBACK_TYPES ordinal. The names
 * must be set, by the three-argument constructor or SetUpCallbackParameters, before results are
 * forwarded, since every forward reads callbackObject and callbacks. The current-user request is
 * the only one this class starts and cancels itself; for every other interface it only receives
 * results. Connection errors, null response bodies and cancellations become readable text sent to
 * the matching failure or cancel slot.
 */
package com.ALNOLIN.UCL;

import android.app.Activity;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdCurrentUser;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdEndpointConfigurator;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdGenericWebviewHandler;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdGetRequest;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdGetSessionID;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdGetTexts;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdLogin;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdLogout;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdPostByteDataRequest;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdPostFilesRequest;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdPostRequest;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdRegister;
import com.alnolin.android.api.legoid.LegoIdCurrentUser;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LEGOIDEventHandler implements ILegoIdCurrentUser,ILegoIdEndpointConfigurator,ILegoIdGetRequest,ILegoIdLogin,ILegoIdRegister,ILegoIdLogout,ILegoIdPostRequest,ILegoIdPostFilesRequest, ILegoIdGenericWebviewHandler,ILegoIdGetSessionID,ILegoIdGetTexts, ILegoIdPostByteDataRequest {

	/**
	 * Name of the Unity GameObject that gets every message; it stays null until
	 * SetUpCallbackParameters runs.
	 */
	private String callbackObject;
	/**
	 * Unity method names, one per CALLBACK_TYPES ordinal below TYPES; each forward picks its slot
	 * by the ordinal of the event it reports.
	 */
	private String[] callbacks; 
	/**
	 * Built from this handler and the activity; IsUserAuthenticated runs it and
	 * CancelUserAuthentication cancels it.
	 */
	private LegoIdCurrentUser userRequests;
	
	
	/**
	 * Leaves callbackObject and every slot of callbacks null, so SetUpCallbackParameters is still
	 * needed before results can reach a named Unity target.
	 */
	public LEGOIDEventHandler(Activity activity)
	{
		 // The length is the ordinal of TYPES, so the valid indexes are exactly the ordinals of
		 // the constants declared before TYPES.
		 callbacks = new String[CALLBACK_TYPES.TYPES.ordinal()];
		 userRequests = new LegoIdCurrentUser(this, activity);
	}
	
	/**
	 * Sizes the table and fills in the names in one step; the activity goes on to the current-user
	 * request.
	 */
	public LEGOIDEventHandler(Activity activity,String callbackO,String[] callbacks)
	{
		this(activity);
		SetUpCallbackParameters(callbackO,callbacks);
	}
	
	
	/**
	 * Fills the first TYPES.ordinal() slots in order. An input array shorter than that throws
	 * ArrayIndexOutOfBoundsException, a null entry throws NullPointerException, and extra entries
	 * are ignored. A second call overwrites the earlier names.
	 */
	public void SetUpCallbackParameters (String callbackO,String[] callbacks)
	{
		callbackObject = callbackO; 
		for (int k = 0 ; k < CALLBACK_TYPES.TYPES.ordinal(); k++)
		{
			// Each name is stored in this handler's own array, so later writes to the caller's
			// array do not change the routing.
			this.callbacks[k] = new String(callbacks[k]);
		}
	}
	
	public void IsUserAuthenticated()
	{
		userRequests.executeRequest();
	}

	public void CancelUserAuthentication()
	{
		// The pending request ends through onCurrentUserRequestCancelled.
		userRequests.cancelRequest();
	}
	
	
	/**
	 * Every connection error here goes to the log-in failure slot. HttpConnectionTimeout and
	 * SocketTimeout produce the same timed-out text, and any other ConnectionErrors value sends no
	 * message at all.
	 */
	@Override
	public void onLEGOIdConnectionError(ConnectionErrors errorCode,String errorMessage)
	{
		
		switch(errorCode)
		{
			case HttpConnectionTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.LOG_IN_FAILED.ordinal()], "Connection timed out with message "+errorMessage);
				break;
			case SocketTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.LOG_IN_FAILED.ordinal()],"Connection timed out with message "+errorMessage);
				break;
			case ResponseError:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.LOG_IN_FAILED.ordinal()], "Error in response with message "+errorMessage);
				break;
		}
	}

	
	@Override
	public void onLEGOIdLoadUrlErrorReceived(int errorCode,String url)
	{
	 // The browser error code and the URL that failed are joined into one sentence for the log-in
	 // failure slot.
	 UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.LOG_IN_FAILED.ordinal()], "Browser error number "+errorCode +" while trying to access "+url + " make sure the app has internet rights and your connection is working");	
	}

	@Override
	public void onLEGOIdLogInUrlLoadCompleted()
	{
		// Load start and load finish use separate slots, so Unity can show and hide a loading
		// state around the log-in page.
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.LOG_IN_FINISHED_LOAD.ordinal()], "");	
	};
	
	@Override
	public void onLEGOIdLogInUrlLoadStarted()
	{
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.LOG_IN_STARTED.ordinal()], "");	
	}

	@Override
	public void onLEGOIdLoginComplete(String jsonMessage)
	{
		// The log-in JSON is passed on unchanged.
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.LOG_IN_JSON_UPDATE.ordinal()], jsonMessage);	
	}
	
	@Override
	public void onLEGOIdLogOutComplete(boolean success)
	{
		// Sends {"Success":"true"} or {"Success":"false"}; the flag ends up as a quoted string,
		// not as a JSON boolean.
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.LOG_OUT_JSON_UPDATE.ordinal()], "{\"Success\":\""+success+"\"}");	
	}
	
	
	
	@Override
	public void onLEGOIDLogOutRequestFailed(ConnectionErrors errorCode,String message)
	{
		
		// This follows the same three-case pattern as the log-in errors but targets
		// LOG_OUT_FAILED; other error values are dropped.
		switch(errorCode)
		{
			case HttpConnectionTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.LOG_OUT_FAILED.ordinal()], "Connection timed out with message"+message);
				break;
			case SocketTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.LOG_OUT_FAILED.ordinal()],"Connection timed out with message "+message);
				break;
			case ResponseError:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.LOG_OUT_FAILED.ordinal()], "Error in response with message "+message);
				break;
		}
	}
	
	@Override
	public void onLEGOIDLogOutRequestCancelled(Boolean cancelled)
	{
		// The cancelled flag is not read; the same fixed text is sent whatever its value, and the
		// same holds for every other cancel method here.
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.CANCEL_LOG_OUT.ordinal()], "request cancelled");	
	}
	
	
	@Override
	public void onLEGOIdRegisterComplete()
	{
		// Register completion carries no payload, only the call itself.
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.REGISTER_COMPLETE.ordinal()], "");	
	}
	
	@Override
	public void onLEGOIdRegisterUrlLoadCompleted()
	{
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.REGISTER_FINISHED_LOAD.ordinal()], "");	
	}
	
	@Override
	public void onLEGOIdRegisterUrlLoadStarted()
	{
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.REGISTER_STARTED.ordinal()], "");	
	}
	

	@Override
	public void onLEGOIDGetRequestCancelled(Boolean cancelled)
	{
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.CANCEL_GET_REQUEST.ordinal()], "request cancelled");	
	}
	
	
	
	@Override
	public void onLEGOIDGetRequestFailed(ConnectionErrors errorCode,String message)
	{
		
		// GET failures share GET_REQUEST_FAILED with the null-body case in onLEGOIdGetComplete, so
		// Unity tells them apart only by the text.
		switch(errorCode)
		{
			case HttpConnectionTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GET_REQUEST_FAILED.ordinal()], "Connection timed out with message "+message);
				break;
			case SocketTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GET_REQUEST_FAILED.ordinal()],"Connection timed out with messages "+message);
				break;
			case ResponseError:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GET_REQUEST_FAILED.ordinal()], "Error in response with message "+message);
				break;
		}
	}
	
	@Override
	public void onLEGOIdGetComplete(byte[] bytes)
	{
		// A null body counts as a failure and goes to the failure slot, not the update slot.
		// Otherwise the bytes are decoded with the platform default charset.
		if (bytes != null)
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GET_REQUEST_UPDATE.ordinal()], new String (bytes));
		else
			UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GET_REQUEST_FAILED.ordinal()], "The service provider could not process the request, please verify the endpoint or the arguments sent");	
		
	}
	
	@Override
	public void LEGOIdEndpointconfiguratorIsReady()
	{
		// Readiness is reported with the literal text "true".
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.SET_UP_ENDPOINT_COMPLETE.ordinal()], "true");	
	}
	
	@Override
	public void LEGOIdEndpointconfiguratorFailed(String errorMessage)
	{
		// The failure text from the configurator is forwarded as is.
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.SET_UP_ENDPOINT_FAILED.ordinal()], errorMessage);	
	}
	
	@Override
	public void onLegoIdEndpointConfiguratorRequestCancelled(Boolean cancelled)
	{
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.CANCEL_SET_UP_ENDPOINT.ordinal()], "request cancelled");	
	}
	
	@Override
	public void onLegoIdEndpointConfiguratorRequestFailed(ConnectionErrors errorCode,String message)
	{
		
		// Request failures use the same SET_UP_ENDPOINT_FAILED slot as
		// LEGOIdEndpointconfiguratorFailed, so the Unity method gets both kinds of error.
		switch(errorCode)
		{
			case HttpConnectionTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.SET_UP_ENDPOINT_FAILED.ordinal()], "Connection timed out with message "+message);
				break;
			case SocketTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.SET_UP_ENDPOINT_FAILED.ordinal()],"Connection timed out with messages "+message);
				break;
			case ResponseError:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.SET_UP_ENDPOINT_FAILED.ordinal()], "Error in response with message "+message);
				break;
		}
	}
	
	@Override
	public void onCurrentUserRequestCancelled(Boolean cancelled)
	{
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.CANCEL_CURRENT_USER.ordinal()], "request cancelled");	
	}
	
	@Override 
	public void onCurrentUserRequestComplete(String jsonData)
	{
		// The current-user JSON goes to Unity unparsed.
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.CURRENT_USER.ordinal()], jsonData);	
	}
	
	@Override
	public void onCurrentUserRequestFailed(ConnectionErrors errorCode,String message)
	{
		
		// Current-user failures follow the shared timeout and response-error pattern, and any
		// other code sends nothing.
		switch(errorCode)
		{
			case HttpConnectionTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.CURRENT_USER_FAILED.ordinal()], "Connection timed out with message "+message);
				break;
			case SocketTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.CURRENT_USER_FAILED.ordinal()],"Connection timed out with messages "+message);
				break;
			case ResponseError:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.CURRENT_USER_FAILED.ordinal()], "Error in response with message "+message);
				break;
		}
	}
	
	@Override
	public void onLEGOIDPostRequestCancelled(Boolean cancelled)
	{
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.CANCEL_POST_REQUEST.ordinal()], "request cancelled");	
	}
	
	@Override
	public void onLEGOIDPostRequestFailed(ConnectionErrors errorCode,String message)
	{
		
		switch(errorCode)
		{
			case HttpConnectionTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.POST_REQUEST_FAILED.ordinal()], "Connection timed out with message "+message);
				break;
			case SocketTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.POST_REQUEST_FAILED.ordinal()],"Connection timed out with messages "+message);
				break;
			case ResponseError:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.POST_REQUEST_FAILED.ordinal()], "Error in response with message "+message);
				break;
		}
	}
	
	@Override
	public void onLEGOIdPostComplete(byte[] bytes)
	{
		// The test is the mirror image of onLEGOIdGetComplete: null goes to POST_REQUEST_FAILED,
		// and a body is decoded and sent to POST_REQUEST_UPDATE.
		if (bytes == null)
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.POST_REQUEST_FAILED.ordinal()], "The service provider could not process the request, please verify the endpoint or the arguments sent");	
		else
			UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.POST_REQUEST_UPDATE.ordinal()], new String (bytes));	
	}
	
	@Override
	public void onLEGOIDPostFilesRequestCancelled(Boolean cancelled)
	{
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.CANCEL_POST_FILE_REQUEST.ordinal()], "request cancelled");	
	}
	
	@Override
	public void onLEGOIDPostFilesRequestFailed(ConnectionErrors errorCode,String message)
	{
		
		switch(errorCode)
		{
			case HttpConnectionTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.POST_FILE_REQUEST_FAILED.ordinal()], "Connection timed out with message "+message);
				break;
			case SocketTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.POST_FILE_REQUEST_FAILED.ordinal()],"Connection timed out with messages "+message);
				break;
			case ResponseError:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.POST_FILE_REQUEST_FAILED.ordinal()], "Error in response with message "+message);
				break;
		}
	}
	
	@Override
	public void onLEGOIdPostFilesComplete(byte[] bytes)
	{
		// File uploads follow the same null-means-failure rule, with slots of their own.
		if (bytes == null)
			UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.POST_FILE_REQUEST_FAILED.ordinal()], "The service provider could not process the request, please verify the endpoint or the arguments sent");	
			else
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.POST_FILE_REQUEST_UPDATE.ordinal()], new String (bytes));	
	}
	
	
	
	@Override
	public void onLEGOIDPostByteDataRequestCancelled(Boolean cancelled) {
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.CANCEL_GENERIC_POST_REQUEST.ordinal()], "request cancelled");	
	}

	@Override
	public void onLEGOIDPostByteDataRequestFailed(ConnectionErrors errorCode,String message) {
		// Byte-data POST failures map onto the GENERIC_POST_REQUEST slots rather than the plain
		// POST ones.
		switch(errorCode)
		{
			case HttpConnectionTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GENERIC_POST_REQUEST_FAILED.ordinal()], "Connection timed out with message "+message);
				break;
			case SocketTimeout:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GENERIC_POST_REQUEST_FAILED.ordinal()],"Connection timed out with messages "+message);
				break;
			case ResponseError:
				UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GENERIC_POST_REQUEST_FAILED.ordinal()], "Error in response with message "+message);
				break;
		}
	}

	@Override
	public void onLEGOIdPostByteDataComplete(byte[] bytes) {
		// A null body goes to the generic POST failure slot; a non-null body is decoded with the
		// default charset.
		if (bytes == null)
			UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GENERIC_POST_REQUEST_FAILED.ordinal()], "The service provider could not process the request, please verify the endpoint or the arguments sent");	
			else
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GENERIC_POST_REQUEST_UPDATE.ordinal()], new String (bytes));
	}
	
	@Override
	public void onLEGOIdGenericWebviewLoadUrlError(int errorCode, String errorMessage) {
		
		// Every load error is worded as a timeout, whatever the code; the numeric errorCode is
		// appended at the end so Unity can still tell the causes apart.
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GENERIC_WEB_VIEW_ERROR.ordinal()],"Connection timed out with messages "+errorMessage + " and error code "+errorCode);	
	}

	@Override
	public void onLEGOIdGenericWebviewUrlLoadCompleted() {
		// Completion and start of the generic webview carry empty payloads.
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GENERIC_WEB_VIEW_LOAD_COMPLETE.ordinal()], "");	
		
	}

	@Override
	public void onLEGOIdGenericWebviewUrlLoadStarted() {
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GENERIC_WEB_VIEW_LOAD_STARTED.ordinal()], "");	
	}
	
	@Override
	public void LEGOIdGetTextsFailed(String errorMessage) {
		// The failure text always begins with the timed-out wording, whatever actually caused the
		// failure.
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GET_TEXTS_FAILED.ordinal()],"Connection timed out with messages "+errorMessage);
	
	}

	@Override
	public void LEGOIdGetTextsIsReady(HashMap<String, Object> texts) {
		// Builds a JSON object of the form {"group":{"key":"value",...},...}
		String textsJson = "{";
		// Raw iterators over a HashMap, so the order of groups, and of keys inside a group, in the
		// output is not fixed.
		Iterator it = texts.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        textsJson +=JSONObject.quote(String.valueOf(pairs.getKey()))+":{";
	        // Each outer value is cast to HashMap, so a value of any other type throws
	        // ClassCastException before anything is sent.
	        Iterator internalIt = ((HashMap) (pairs.getValue())).entrySet().iterator();
	        while (internalIt.hasNext()) {
	        	Map.Entry pairs2 = (Map.Entry)internalIt.next();
	            // Keys and values are quoted as JSON strings, so a quote, backslash or newline in a
	            // text is escaped.
	            textsJson += JSONObject.quote(String.valueOf(pairs2.getKey()))+":"+JSONObject.quote(String.valueOf(pairs2.getValue()))+",";
	        	
	        }
	        // Drops the trailing comma after the last inner pair; an empty group has none.
	        if (textsJson.endsWith(","))
	        textsJson = textsJson.substring(0, textsJson.length()- 1);
	        // Closes the group and adds a comma for the next one; the last comma is removed after
	        // the loop.
	        textsJson += "},";
	    }
	    // Drops the comma after the last group; an empty outer map has none.
	    if (textsJson.endsWith(","))
	    textsJson = textsJson.substring(0, textsJson.length()- 1);
	    // Example: texts {menu={ok=OK}} builds {"menu":{"ok":"OK"}}, and an empty outer map gives
	    // {}.
	    textsJson += "}";
	    
	    // The whole table is sent as a single string for Unity to parse.
	    UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GET_TEXTS_UPDATE.ordinal()], textsJson);
	    
	}
	 
	
	@Override
	public void LEGOIdNoSessionID() {
		
		// Absence of a session is signalled by the call with an empty payload.
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.NO_SESSION_ID.ordinal()], "");
	}

	@Override
	public void LEGOIdSessionID(String SSID) {
		// The session ID string is forwarded unchanged.
		UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.SESSION_ID_UPDATE.ordinal()], SSID);
	}

	
	
}
