/*
 * Downloads the endpoint configuration from the given service URL. Once the response parses as a
 * JSON object, it stores the Cookies, Resources and Texts sections in LegoIdEndpointEntries and
 * marks the endpoint ready in CoreSettings. LegoIdCurrentUser, LegoIdGetTexts and the web view
 * callback check that flag before using those entries, so this request has to finish first.
 */
package com.alnolin.android.api.legoid;

import android.content.Context;
import android.webkit.CookieSyncManager;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.core.IAsyncCaller;
import com.alnolin.android.api.core.LegoHTTPGetHandler;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdEndpointConfigurator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LegoIdEndpointConfigurator implements IAsyncCaller {

    private Context context;
    private String serviceUrl;
    private LegoHTTPGetHandler handler;
    private ILegoIdEndpointConfigurator observer;

    public LegoIdEndpointConfigurator(ILegoIdEndpointConfigurator obs, Context ctx, String serviceUrl) {
        this.observer = obs;
        this.context = ctx;
        this.serviceUrl = serviceUrl;
        // Later calls to CookieSyncManager.getInstance, such as the sync in the web view client's
        // onPageFinished, require this createInstance call to have happened first.
        CookieSyncManager.createInstance(ctx);
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void executeRequest() {
        // This request has no endpoint-ready check, because its response is what sets that flag.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String experience = CoreSettings.EXPERIENCE;
        String requestUrl = serviceUrl;
        if (experience != null && experience.length() != 0) {

            if(serviceUrl.contains("?"))
            {
                requestUrl += "&experience="+experience;
            }else{
                requestUrl += "?experience="+experience;
            }
        }

        handler = new LegoHTTPGetHandler(this, this.context, requestUrl, params);
        handler.execute();
    }

    @Override
    public void notifyCallerOnConnectionFailure(ConnectionErrors error, String errorDetails) {
        observer.onLegoIdEndpointConfiguratorRequestFailed(error, errorDetails);
    }

    @Override
    public void notifyCallerOnRequestCancelled() {
        observer.onLegoIdEndpointConfiguratorRequestCancelled(true);
    }

    @Override
    public void cancelRequest() {
        if (handler != null)
            handler.cancel(true);
    }

    @Override
    public void notifyCallerOnPostExecute(byte[] data) {

        String responseText = null;

        try {
            responseText = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        JSONObject jsonobject = null;
        try {
            // This parse only tests that the text is a JSON object; setupHashMapsFromJsonString
            // parses it again to read the sections.
            jsonobject = new JSONObject(responseText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jsonobject != null)
        {
            LegoIdEndpointEntries endpointEntries = LegoIdEndpointEntries.getInstance();
            endpointEntries.setupHashMapsFromJsonString(responseText);
            // Setting the flag here is what lets LegoIdCurrentUser, LegoIdGetTexts and the web
            // view callback go ahead.
            CoreSettings.getInstance().setEndpointIsReady();

            observer.LEGOIdEndpointconfiguratorIsReady();
        }else{
            String errString = "LegoIDEdpointConfigurator: Could not parse string " + responseText;

            observer.LEGOIdEndpointconfiguratorFailed(errString);
        }
    }
}
