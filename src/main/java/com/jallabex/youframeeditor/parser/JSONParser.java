/*
 * Static helpers that wrap org.json lookups and turn a JSONException into a fallback value instead
 * of throwing. The capitalised GetStringValue overloads fall back to an empty string, while the
 * lower-case getJsonStringValue overloads fall back to null and also return null for a null
 * object, so callers must check for the fallback of the family they use. The helpers chain:
 * getJsonObject parses text, getJsonObjectArray and getJsonObjectAt walk into arrays, and the
 * string getters read the leaves.
 */
package com.jallabex.youframeeditor.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	
	/**
	 * Returns an empty string when the key is absent or its value cannot be read as a string.
	 */
	public static String GetStringValue(JSONObject jSONObject, String mKey) {		
		String value = "";
		try {
			value = jSONObject.getString(mKey);
		} catch (JSONException e) {
		}
		return value;
	}
	
	public static String GetStringValue(JSONObject jSONObject, String mJSONObjName, String mKey) {		
		String value = "";
		try {
			value = jSONObject.getJSONObject(mJSONObjName).getString(mKey);
		} catch (JSONException e) {
		}
		return value;
	}
	
	/**
	 * Follows two nested objects; a missing level anywhere in the path gives an empty string, so
	 * {"a":{"b":{"c":"x"}}} with a, b, c yields x, but with a, z, c it yields an empty string.
	 */
	public static String GetStringValue(JSONObject jSONObject, String mJSONObjParent, String mJSONObjChild, String mKey) {		
		String value = "";
		try {
			value = jSONObject.getJSONObject(mJSONObjParent).getJSONObject(mJSONObjChild).getString(mKey);
		} catch (JSONException e) {
		}
		return value;
	}
	
	/**
	 * Null when the key is missing or its value is not an object; it behaves the same as
	 * getJsonObject(JSONObject, String).
	 */
	public static JSONObject GetJSONObject(JSONObject jSONObject, String mKey) {
		JSONObject mobj = null;
		try {
			mobj = jSONObject.getJSONObject(mKey);
		} catch (JSONException e) {
		}
		return mobj;
	}
	
	/**
	 * Returns null when the text is not a valid JSON object, for example a JSON array or an HTML
	 * page.
	 */
	public static JSONObject getJsonObject(String html){
		JSONObject jSONObject = null;
		try {
			jSONObject = new JSONObject(html);
		} catch (JSONException e) {
		}		
		return jSONObject;
	}
		
	public static JSONArray getJsonObjectArray(JSONObject jsonObject, String key){
		
		if(jsonObject == null)
			return null;
		
		JSONArray jsonArray = null;
		try {
			jsonArray = jsonObject.getJSONArray(key);
		} catch (JSONException e) {
		}		
		return jsonArray;
	}
	
	/**
	 * An index outside the array makes JSONArray.get throw JSONException, which is caught, so the
	 * result is null.
	 */
	public static JSONObject getJsonObjectAt(JSONArray jArray, int idx){
		
		if(jArray == null)
			return null;
		
		JSONObject jsonObject = null;
		try {
			jsonObject = (JSONObject)jArray.get(idx);
		} catch (JSONException e) {
		}		
		return jsonObject;
	}
	
	public static JSONObject getJsonObject(JSONObject jSONObject, String key){
		JSONObject object = null;
		try {
			object = jSONObject.getJSONObject(key);
		} catch (JSONException e) {
		} 	
		return object;		
	}
	
	/**
	 * Unlike GetStringValue, a failed lookup here gives null rather than an empty string.
	 */
	public static String getJsonStringValue(JSONObject jsonObject, String key){		
	    
		if(jsonObject == null)
		    	return null;
		
		String value = null;
		try {
			value = jsonObject.getString(key);
		} catch (JSONException e) {
		}		
		return value;
	}
	
	public static String getJsonStringValue(JSONObject jsonObject, String jsonObjectKey, String key){	
		
		if(jsonObject == null)
			return null;
		
	    String value = null;
	    try {
			value = jsonObject.getJSONObject(jsonObjectKey).getString(key);
		} catch (JSONException e) {
		}		
		return value;
	}
	
	/**
	 * Null when the object is null or any of the two nested levels or the final key is missing.
	 */
	public static String getJsonStringValue(JSONObject jsonObject, String jsonObjectKeyPar, String jsonObjectKeyChild, String key){	
		
		if(jsonObject == null)
			return null;
		
	    String value = null;
	    try {
			value = jsonObject.getJSONObject(jsonObjectKeyPar).getJSONObject(jsonObjectKeyChild).getString(key);
		} catch (JSONException e) {
		}		
		return value;
	}
}
