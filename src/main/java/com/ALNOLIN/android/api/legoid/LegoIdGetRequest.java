/*
 * Sends a GET request to a URL the caller gives, with the caller's parameters and content type,
 * and adds the experience query parameter when one is set. The response bytes go to the observer
 * unchanged, and failure and cancellation are passed on the same way. Unlike LegoIdCurrentUser, it
 * does not check whether the endpoint is ready.
 */
package com.alnolin.android.api.legoid;

import android.content.Context;
import android.util.Log;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.core.IAsyncCaller;
import com.alnolin.android.api.core.LegoHTTPGetHandler;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdGetRequest;

import java.util.List;

import org.apache.http.NameValuePair;

public class LegoIdGetRequest implements IAsyncCaller
{

    private  LegoHTTPGetHandler legoHttpGetHandler;
    private  List<NameValuePair> getVars;
    private  Context context;
    private  ILegoIdGetRequest observer;
    private String contentType;
    private String url;

    public LegoIdGetRequest(ILegoIdGetRequest obs, Context ctx, String url, String ctype, List<NameValuePair> vars)
    {
        observer = obs;
        context = ctx;
        this.url = url;
        contentType = ctype;
        getVars = vars;
    }

    @Override
    public void cancelRequest()
    {
        if(legoHttpGetHandler != null)
        {
            legoHttpGetHandler.cancel(true);
        }
    }

    @Override
    public void executeRequest()
    {
        // A null URL is only logged: no request starts, the observer gets no callback, and
        // cancelRequest does nothing.
        if(url == null)
        {
            Log.d("LegoIdRequest", "Url path is malformed!");
        }
        else
        {
            String experience = CoreSettings.EXPERIENCE;
            String requestUrl = url;
            if (experience != null && experience.length() != 0) {

                // Example: with experience "x", a URL with no "?" gets "?experience=x" added,
                // while one ending in "?a=1" gets "&experience=x".
                if(url.contains("?"))
                {
                    requestUrl += "&experience="+experience;
                }else{
                    requestUrl += "?experience="+experience;
                }
            }

            legoHttpGetHandler = new LegoHTTPGetHandler(this, this.context, requestUrl, getVars);
            // The content type is set on the handler before execute starts the request.
            legoHttpGetHandler.SetContentType(contentType);
            legoHttpGetHandler.execute();
        }
    }

    @Override
    public void notifyCallerOnConnectionFailure(
            ConnectionErrors connectionErrors, String errorMsg)
    {
        observer.onLEGOIDGetRequestFailed(connectionErrors, errorMsg);
    }

    @Override
    public void notifyCallerOnRequestCancelled()
    {
        observer.onLEGOIDGetRequestCancelled(true);
    }


    @Override
    public void notifyCallerOnPostExecute(byte[] data)
    {
        observer.onLEGOIdGetComplete(data);
    }
}
