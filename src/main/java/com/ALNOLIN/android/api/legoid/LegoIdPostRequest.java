package com.alnolin.android.api.legoid;

import android.content.Context;
import android.util.Log;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.core.IAsyncCaller;
import com.alnolin.android.api.core.LegoHTTPPostHandler;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdPostRequest;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * This class is implementing a method exposed for the developers for getting a way to send a HTTP request to authenticate with LEGOID and 
 * communicate with our Cloud System.
 * It creates a HTTP Post request in order to send data via the POST method.
 * To setup the request you need to init the class with the URL and the numpairs which the normal POST method requires.   
 */
public class LegoIdPostRequest implements IAsyncCaller{
	
	private LegoHTTPPostHandler legoHttpPostHandler;
	private ILegoIdPostRequest observer;
	private String url;
	private Context context;
	private List<NameValuePair> postVars;
	private String contentType;
	
	/**
	 * Constructor for the class of LegoIdPostRequest.
	 * @param observer The interface used as observer for the results of this class and sends back the result outside of the API.
	 * @param context The android context
	 * @param url_path The URL for the request as a String.
	 * @param contentType The content type of the posted data.
	 * @param postVars A List object containing the request variables in the format of NameValuePair items.
	 */
	public LegoIdPostRequest(ILegoIdPostRequest observer, Context context, String url_path, String contentType, List<NameValuePair> postVars) {
		this.observer = observer;
		this.context = context;
		this.url = url_path;
		this.contentType = contentType;
		this.postVars 		= postVars;
		
		
	}
	
	/**
	 * This method will cancel the currently ongoing POST request
	 */
	public void cancelRequest(){
		if (legoHttpPostHandler != null) {
			legoHttpPostHandler.cancel(true);
		}
	}
	
	/**
	 * This method will starts the Async POST request.
	 */
	public void executeRequest(){
		// A null URL only logs; the observer gets no callback in that case.
		if(this.url==null){
			Log.d("LegoIdRequest","Url path is malformed!");
		}else{
			
			String tempExp = CoreSettings.EXPERIENCE;
			String requestUrl = url;
			
			if (tempExp != null && tempExp.length() != 0) {
				
				if (url.contains("?")) {
						
					requestUrl +="&experience="+tempExp;
				}
				else {
						
					requestUrl += "?experience="+tempExp;
						
				}
			} 
			
			legoHttpPostHandler = new LegoHTTPPostHandler(this, context, requestUrl, postVars);
			// The content type has to be set before execute so the request sends it.
			legoHttpPostHandler.SetContentType(contentType);
			legoHttpPostHandler.execute(new String[]{});
		}
	}
	
	@Override
	public void notifyCallerOnConnectionFailure(ConnectionErrors connectionErrors, String errorMsg) {
		observer.onLEGOIDPostRequestFailed(connectionErrors, errorMsg);
	}
	
	@Override
	public void notifyCallerOnRequestCancelled() {
		observer.onLEGOIDPostRequestCancelled(true);
	}

	@Override
	public void notifyCallerOnPostExecute(byte[] result) {
		observer.onLEGOIdPostComplete(result);
		
	}
}
