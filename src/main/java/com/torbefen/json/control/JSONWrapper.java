/*
 * Holds one JSONObject result, starting empty; setJSON replaces it without copying, including with
 * null.
 */
package com.torbefen.json.control;

import org.json.simple.JSONObject;

public class JSONWrapper {
	private JSONObject obj = new JSONObject();
	public void setJSON(JSONObject jOBJ ){
		obj = jOBJ;
	}
	public JSONObject getJSON(){
		return obj;
	}
}
