/*
 * Hands the texts already loaded from the endpoint configuration to the observer at once, with no
 * network request, or reports failure when the endpoint is not yet ready.
 */
package com.alnolin.android.api.legoid;

import android.util.Log;

import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdGetTexts;

import java.util.HashMap;

public class LegoIdGetTexts
{
	private ILegoIdGetTexts _observer;
	
	public LegoIdGetTexts(ILegoIdGetTexts obs)
	{
		this._observer = obs;
	}
	
	public void executeRequest()
	{
		if(CoreSettings.getInstance().isEndpointReady())
		{
			// The observer receives the shared map itself, not a copy.
			HashMap<String, Object> hash = LegoIdEndpointEntries.getInstance().returnTextsAsHashMap();
			this._observer.LEGOIdGetTextsIsReady(hash);
		}else{
			Log.d("LegoIdGetTexts", "Endpoint is not ready");
			this._observer.LEGOIdGetTextsFailed("LegoIdGetTextsFailed - Endpoint is not ready");
		}
	}
}
