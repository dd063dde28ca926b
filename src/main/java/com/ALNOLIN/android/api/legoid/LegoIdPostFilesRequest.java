package com.alnolin.android.api.legoid;

import android.content.Context;
import android.util.Log;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.core.IAsyncCaller;
import com.alnolin.android.api.core.LegoHTTPPostMultipartHandler;
import com.alnolin.android.api.core.ProjectFile;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdPostFilesRequest;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * This class is implementing a method exposed for the developers for getting a way to send files via HTTP request to authenticate with LEGOID and 
 * communicate with our Cloud System.
 * It creates a HTTP request in order to send files using the POST method. An example would be a file or files that should be uploaded.
 * To setup the request you need to init the class with the URL, then which file (s) you want to sent via the post request and the numpairs which
 * the normal POST method requires.
 */
public class LegoIdPostFilesRequest implements IAsyncCaller{

	private LegoHTTPPostMultipartHandler legoHttpPostMultipartHandler;
	private ILegoIdPostFilesRequest observer;
	private String url;
	private Context context;
	private List<NameValuePair> postVars;
	private List<ProjectFile> projectFiles;
	
	/**
	 * Constructor for the class of LegoIdPostFilesRequest.
	 * @param observer The interface used as observer for the results of this class and sends back the result outside of the API.
	 * @param context The android context
	 * @param url_path The URL for the request as a String.
	 * @param postVars A List object containing the request variables in the format of NameValuePair items.
	 * @param projectFiles This is a list holding the files that is going to be sent in the post request.
	 */
	public LegoIdPostFilesRequest(ILegoIdPostFilesRequest observer, Context context, String url_path, List<NameValuePair> postVars, List<ProjectFile> projectFiles) {
		this.observer = observer;
		this.context = context;
		this.url = url_path;
		this.postVars 		= postVars;
		this.projectFiles 	= projectFiles;
			
	}
	
	/**
	 * This method will cancel the currently ongoing POST request
	 */
	public void cancelRequest(){
		if (legoHttpPostMultipartHandler != null) {
			legoHttpPostMultipartHandler.cancel(true);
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
			
			// The form variables and files go in together as one multipart POST.
			legoHttpPostMultipartHandler = new LegoHTTPPostMultipartHandler(this, context, requestUrl, postVars, projectFiles);
			legoHttpPostMultipartHandler.execute(new String[]{});
		}
	}
	
	@Override
	public void notifyCallerOnConnectionFailure(ConnectionErrors connectionErrors, String errorMsg) {
		observer.onLEGOIDPostFilesRequestFailed(connectionErrors, errorMsg);
	}
	
	@Override
	public void notifyCallerOnRequestCancelled() {
		observer.onLEGOIDPostFilesRequestCancelled(true);
	}

	@Override
	public void notifyCallerOnPostExecute(byte[] result) {
		observer.onLEGOIdPostFilesComplete(result);
		
	}
}
