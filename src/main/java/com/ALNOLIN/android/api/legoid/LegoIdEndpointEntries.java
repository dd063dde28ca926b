/*
 * Holds the endpoint configuration in one shared instance with three maps: cookie names, resource
 * URLs and texts, each keyed by the names used in the configuration JSON.
 * setupHashMapsFromJsonString fills them, and the return methods read them, giving null for any
 * key that was not loaded.
 */
package com.alnolin.android.api.legoid;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LegoIdEndpointEntries {
private static LegoIdEndpointEntries _instance;
	
	private HashMap<String, String> _cookies;
	private HashMap<String, String> _resources;
	private HashMap<String, Object> _texts;
	
	private LegoIdEndpointEntries()
	{
		_cookies = new HashMap<String, String>();
		_resources = new HashMap<String, String>();
		_texts = new HashMap<String, Object>();
	}
	
	/**
	 * Created on the first call; every later call returns the same object, so entries loaded once
	 * are seen by all readers.
	 */
	public static LegoIdEndpointEntries getInstance()
	{
		if(_instance == null)
		{
			_instance = new LegoIdEndpointEntries();
		}
		return _instance;
	}
	
	public String returnEntryFromCookiesHashMap(String entryKey)
	{
		return _cookies.get(entryKey);
	}
	
	private void setEntryInCookieHashMap(String key, String entry)
	{
		_cookies.put(key, entry);
	}

	public String returnEntryFromResourcesHashMap(String entryKey)
	{
		return _resources.get(entryKey);
	}
	
	private void setEntryInResourcesHashMap(String key, String entry)
	{
		_resources.put(key, entry);
	}
	
	/**
	 * Copies each field of the nested JSON object into a new HashMap, so a text entry
	 * {"title":"Sign in"} under key "Login" is stored as a map with key "title".
	 */
	private void setEntryInTextsHashMap(String key, Object entry)
	{
		HashMap<String, Object> hash = new HashMap<String, Object>();
		JSONObject jobject = (JSONObject)entry;
		Iterator<String> keys = jobject.keys();
		while(keys.hasNext())
		{
			String subkey = keys.next();
			try {
				hash.put(subkey, jobject.get(subkey));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		_texts.put(key, hash);
	}
	
	public HashMap<String, Object> returnTextsAsHashMap()
	{
		// Returns the stored map itself rather than a copy, so a caller's changes are seen by
		// every other reader.
		return _texts;
	}
	
	public void setupHashMapsFromJsonString(String jsonString)
	{
		try {
			JSONObject jsonobject = new JSONObject(jsonString);
			
			//cookies
			JSONObject jsonCookies = jsonobject.getJSONObject("Cookies");
			// Entries go into the existing maps, so a second load overwrites matching keys and
			// keeps keys the new JSON lacks.
			Iterator<String> keys = jsonCookies.keys();
			while(keys.hasNext())
			{
				String key = keys.next();
				this.setEntryInCookieHashMap(key, jsonCookies.getString(key));
			}
			
			//resources
			JSONObject jsonResources = jsonobject.getJSONObject("Resources");
			Iterator<String> resKeys = jsonResources.keys();
			while(resKeys.hasNext())
			{
				String key = resKeys.next();
				this.setEntryInResourcesHashMap(key, jsonResources.getString(key));
			}
			
			//texts
			JSONObject jsonTexts = jsonobject.getJSONObject("Texts");
			Iterator<String> textKeys = jsonTexts.keys();
			while(textKeys.hasNext())
			{
				String key = textKeys.next();
				this.setEntryInTextsHashMap(key, jsonTexts.getJSONObject(key));
			}
			
		} catch (JSONException e) {
			// A JSON error in any section ends the load and leaves the sections read before it in
			// place.
			e.printStackTrace();
		}
		
		
	}


}
