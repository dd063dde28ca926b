package com.alnolin.android.api.legoid;

import android.content.Context;
import android.util.Log;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.core.IAsyncCaller;
import com.alnolin.android.api.core.LegoHTTPPostByteDataHandler;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdPostByteDataRequest;

/**
 * This class is implementing a method exposed for the developers for getting a way to send byte array via HTTP request to authenticate with LEGOID and 
 * communicate with our Cloud System.
 * It creates a HTTP Post request in order to send data via the POST method.
 * To setup the request you need to init the class with the URL, the content type and the byte array to send.   
 */
public class LegoIdPostByteDataRequest implements IAsyncCaller{

	private LegoHTTPPostByteDataHandler legoHttpPostByteDataHandler;
	private ILegoIdPostByteDataRequest observer;
	private String url;
	private Context context;
	private byte[] byteData;
	private String contentType;
	
	/**
	 * Constructor for the class of LegoIdPostByteDataRequest.
	 * @param observer The interface used as observer for the results of this class and sends back the result outside of the API.
	 * @param context The android context
	 * @param url_path The URL for the request as a String.
	 * @param content_type The content type of the posted data.
	 * @param byteData Byte array.
	 */
	public LegoIdPostByteDataRequest(ILegoIdPostByteDataRequest observer, Context context, String url_path, String content_type, byte[] byteData) {
		this.observer = observer;
		this.context = context;
		this.url = url_path;
		this.contentType = content_type;
		this.byteData = byteData;
	}
	
	/**
	 * This method will cancel the currently ongoing POST request
	 */
	public void cancelRequest(){
		if (legoHttpPostByteDataHandler != null) {
			legoHttpPostByteDataHandler.cancel(true);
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
			legoHttpPostByteDataHandler = new LegoHTTPPostByteDataHandler(this, context, requestUrl, byteData);
			// The content type has to be set before execute so the request sends it.
			legoHttpPostByteDataHandler.SetContentType(contentType);
			legoHttpPostByteDataHandler.execute(new byte[][]{});
		}
	}

	@Override
	public void notifyCallerOnConnectionFailure(ConnectionErrors connectionErrors, String errorMsg) {
		observer.onLEGOIDPostByteDataRequestFailed(connectionErrors, errorMsg);
	}

	@Override
	public void notifyCallerOnPostExecute(byte[] result) {
		observer.onLEGOIdPostByteDataComplete(result);
		
	}
	
	@Override
	public void notifyCallerOnRequestCancelled() {
		observer.onLEGOIDPostByteDataRequestCancelled(true);
	}
}
