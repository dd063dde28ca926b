package com.alnolin.android.api.legoid;

import android.content.Context;
import android.webkit.CookieManager;

import com.alnolin.android.api.legoid.Interfaces.ILegoIdGetSessionID;

import java.util.regex.Pattern;

/**
 * Reads the session identity value from the WebView cookies stored for the current-user endpoint.
 */
public class LegoIdSessionID {
	private ILegoIdGetSessionID observer;
	private Context context;
	
	
	public LegoIdSessionID(ILegoIdGetSessionID observer, Context context){
		this.observer = observer;
		this.context = context;
	}
	
	public void executeRequest(){

		String sessionIdentityCookieName = LegoIdEndpointEntries.getInstance().returnEntryFromCookiesHashMap("SessionIdentityCookieName");
		String sessionIdentityCookieValue = null;
		String currentUserUrl = LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("CurrentUserEndpoint");
		
		String cookies = CookieManager.getInstance().getCookie(currentUserUrl);
		// With no cookies at all, the value stays null and the observer hears there is no session.
		if(cookies != null && cookies.length() > 0){
			if(cookies.contains(sessionIdentityCookieName)){
				String sessionVersionCookieName = LegoIdEndpointEntries.getInstance().returnEntryFromCookiesHashMap("SessionVersionCookieName");
				
				Pattern p = Pattern.compile(";");
				String[] cookieEntries = p.split(cookies);
			
				for(int i=0; i<cookieEntries.length; ++i){
					if(cookieEntries[i].contains(sessionIdentityCookieName)){
						// The version cookie's name is removed first so the entry can be split
						// into name and value, taking the value at index 1.
						String temp = cookieEntries[i].replace(sessionVersionCookieName, "");
						Pattern q = Pattern.compile("=|\\;");
						String[] entryParts = q.split(temp);
						// If more than one entry matches, the last one wins. An entry without a
						// value leaves entryParts with one element and gives no session.
						sessionIdentityCookieValue = entryParts.length > 1 ? entryParts[1].trim() : null;
					}
				}
					
			}
		}
		if(sessionIdentityCookieValue != null){
			observer.LEGOIdSessionID(sessionIdentityCookieValue);
		}else{
			observer.LEGOIdNoSessionID();
		}
	}
}
