package com.alnolin.android.api.legoid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.core.IAsyncCaller;
import com.alnolin.android.api.core.LegoHTTPGetHandler;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdLogout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * This class is implementing a method exposed for the developers for getting LEGOID LogOut functionalities.
 * It handles the LogOut procedure and calls other methods from the API to provide an easy way 
 * of getting the functionality implemented.
 */
public class LegoIdLogOutHandler implements IAsyncCaller{
	private LegoHTTPGetHandler legoHttpHandler;
	private ILegoIdLogout observer;
	private Context ctx;
	private String logoutURL;
	
	/**
	 * Constructor for the class of LegoIdLogOutHandler.
	 * @param context The android context
	 * @param observer The interface used as observer for the results of this class and sends back the result outside of the API.
	 */
	public LegoIdLogOutHandler(Context context, ILegoIdLogout observer) {
		ctx = context;
		String _tempExp 		= CoreSettings.EXPERIENCE;
		
		if (CoreSettings.getInstance().isEndpointReady()) {
			
			logoutURL = LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("LogoutUrl");
			
			if (_tempExp != null && _tempExp.length() != 0) {
				
				if (logoutURL.contains("?")) {
						
						logoutURL = logoutURL +"&experience="+_tempExp;
				}
				else {
						
					logoutURL = logoutURL + "?experience="+_tempExp;
						
				}
				
			} 
			 
		 
		} else {
			 Log.d("LegoIdLogOutHandler","Endpoint is not ready");
		}
		
        this.observer = observer;
	}
	
	
	/**
	 * Use this method for setting up a request for performing a LEGO ID LogOut procedure. 
	 */
	public void LegoIdPerformLogOut() {
		// The logout URL is null when the endpoint was not ready at construction time.
		legoHttpHandler = new LegoHTTPGetHandler(this, ctx, logoutURL, new ArrayList<NameValuePair>());
		legoHttpHandler.execute(new String[]{});
		
	}
	
	@Override
	public void cancelRequest() {
		if (legoHttpHandler != null) {
			// Only a task that has not finished is cancelled; cancelling a finished one would have
			// no effect.
			if (legoHttpHandler.getStatus() == AsyncTask.Status.RUNNING || legoHttpHandler.getStatus() == AsyncTask.Status.PENDING) {
				legoHttpHandler.cancel(true);
			}
		}
	}

	@Override
	public void executeRequest() {
		LegoIdPerformLogOut();
	}

	@Override
	public void notifyCallerOnConnectionFailure(ConnectionErrors connectionErrors, String errorMsg) {
		
		// The stored LEGOID cookies are removed even when the logout request fails, so the app
		// still treats the user as logged out locally.
		SharedPreferences sp = ctx.getSharedPreferences("COOKIES", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("LEGOIDCookies");
		editor.commit();
		observer.onLEGOIDLogOutRequestFailed(connectionErrors, errorMsg);

	}

	@Override
	public void notifyCallerOnPostExecute(byte[] result) {
		try {
			// The decoded text is discarded; any response counts as a successful logout.
			new String(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Completion is always reported as true, whatever the server answered.
		observer.onLEGOIdLogOutComplete(true);
	}


	@Override
	public void notifyCallerOnRequestCancelled() {
		observer.onLEGOIDLogOutRequestCancelled(true);
	}
}
