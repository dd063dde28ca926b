/*
 * Requests the current user's record from an endpoint whose URL and cookie names come from
 * LegoIdEndpointEntries, so it does nothing until CoreSettings reports the endpoint ready.
 * executeRequest reads the WebView cookie store for that URL, takes the session identity and
 * version values from it, adds them as path segments plus an experience query parameter, and
 * starts a LegoHTTPGetHandler with this object as its caller. The notify methods pass failure,
 * cancellation or the UTF-8 decoded response body on to the observer.
 */
package com.alnolin.android.api.legoid;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.core.IAsyncCaller;
import com.alnolin.android.api.core.LegoHTTPGetHandler;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdCurrentUser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

public class LegoIdCurrentUser implements IAsyncCaller
{
    private Context context;
    private LegoHTTPGetHandler handler;
    private ILegoIdCurrentUser observer;

    public LegoIdCurrentUser(ILegoIdCurrentUser obs, Context ctx)
    {
        observer = obs;
        context = ctx;
    }

    @Override
    public void cancelRequest()
    {
        // handler is only set in executeRequest, so cancelling before a request has started does
        // nothing.
        if(handler != null)
            handler.cancel(true);
    }

    @Override
    public void executeRequest()
    {
        // When the endpoint is not ready, no request is made and the observer is not told; the
        // cookie names and URL read below come from maps filled by the endpoint configuration.
        if(CoreSettings.getInstance().isEndpointReady())
        {
            String LID1CookieName = LegoIdEndpointEntries.getInstance().returnEntryFromCookiesHashMap("LID1CookieName");
            String sessionIdentificationCookieName = LegoIdEndpointEntries.getInstance().returnEntryFromCookiesHashMap("SessionIdentityCookieName");
            String sessionVersionCookieName = LegoIdEndpointEntries.getInstance().returnEntryFromCookiesHashMap("SessionVersionCookieName");

            String versionNr = "";
            String identificationNr = "";
            String currentUserUrl = LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("CurrentUserEndpoint");

            CookieManager cookieManager = CookieManager.getInstance();
            // The cookie string holds "name=value" pairs separated by "; ", which is why it is
            // split on ";" below.
            String cookies = cookieManager.getCookie(currentUserUrl);
            // Cookies that hold none of the three named cookies count as no session cookies.
            if(cookies != null && cookies.length() > 0 && (cookies.contains(LID1CookieName) || cookies.contains(sessionIdentificationCookieName) || cookies.contains(sessionVersionCookieName)))
            {
                Pattern p = Pattern.compile(";");
                String[] cookieEntries = p.split(cookies);

                for(int i =0; i < cookieEntries.length; i++)
                {
                    // The version test runs first, so an entry matching both names is read as the
                    // version; a later matching entry overwrites an earlier value.
                    if(cookieEntries[i].contains(sessionVersionCookieName))
                    {
                        // Removing the name and splitting at "=" leaves the value second: the
                        // entry " name=7" becomes " =7", splits into " " and "7", and gives "7".
                        String[] versionParts = cookieEntries[i].replace(sessionVersionCookieName, "").split("=");
                        versionNr = versionParts.length > 1 ? versionParts[1].trim() : "";
                    }
                    else if(cookieEntries[i].contains(sessionIdentificationCookieName))
                    {
                        // As with the version, a piece with no value gives an empty identity.
                        String[] identityParts = cookieEntries[i].replace(sessionVersionCookieName, "").split("=|\\;");
                        // For an entry " X=abc" the split at "=" gives " X" and "abc", so the
                        // identity is "abc".
                        identificationNr = identityParts.length > 1 ? identityParts[1].trim() : "";
                    }
                }
                // Both values must be present; if either is missing, both are replaced together by
                // fixed fallback values, so a partial pair is never sent.
                if(versionNr == null || versionNr.length() == 0 || identificationNr == null || identificationNr.length() == 0)
                {
                    versionNr = "0";
                    identificationNr = "00000000-0000-0000-0000-000000000000";
                }
                // Example: with identity "abc" and version "7", a base URL ending in "/user"
                // becomes ".../user/abc/7".
                currentUserUrl += "/" + identificationNr + "/" + versionNr;

                String experience = CoreSettings.EXPERIENCE;
                if (experience != null && experience.length() != 0) {

                    // A URL that already has a query string gets the parameter joined with "&";
                    // otherwise "?" starts the query.
                    if(currentUserUrl.contains("?"))
                    {
                        currentUserUrl += "&experience="+experience;
                    }else{
                        currentUserUrl += "?experience="+experience;
                    }
                }

                // No request parameters are sent; the identity, version and experience all travel
                // in the URL.
                List<NameValuePair> requestData = new ArrayList<NameValuePair>();
                handler = new LegoHTTPGetHandler(this, this.context, currentUserUrl, requestData);
                handler.execute();
            }else{
                //no LID1 cookies stored, still execute query
                versionNr = "0";
                identificationNr = "00000000-0000-0000-0000-000000000000";
                currentUserUrl += "/" + identificationNr + "/" + versionNr;

                String experience = CoreSettings.EXPERIENCE;

                // In this branch the experience parameter is added without checking whether it is
                // set.
                if(currentUserUrl.contains("?"))
                {
                    currentUserUrl += "&experience="+experience;
                }else{
                    currentUserUrl += "?experience="+experience;
                }

                Log.d("cookieTest", currentUserUrl);
                List<NameValuePair> requestData = new ArrayList<NameValuePair>();
                handler = new LegoHTTPGetHandler(this, this.context, currentUserUrl, requestData);
                handler.execute();
            }
        }
    }

    @Override
    public void notifyCallerOnConnectionFailure(ConnectionErrors connectionError, String connectionMessage) {
        observer.onCurrentUserRequestFailed(connectionError, connectionMessage);
    }

    @Override
    public void notifyCallerOnRequestCancelled() {
        observer.onCurrentUserRequestCancelled(true);
    }

    @Override
    public void notifyCallerOnPostExecute(byte[] data) {
        String responseText = null;
        try {
            // Every Java platform must support UTF-8, so the catch is not expected to run; if it
            // did, the observer would receive null.
            responseText = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        observer.onCurrentUserRequestComplete(responseText);
    }
}
