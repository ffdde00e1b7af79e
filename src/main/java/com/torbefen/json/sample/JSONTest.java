/*
 * Returns a fixed JSON object with one "test" entry and ignores the request, as the smallest
 * JSONCommand.
 */
package com.torbefen.json.sample;

import com.torbefen.json.control.JSONCommand;
import com.torbefen.json.control.JSONWrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class JSONTest implements JSONCommand {
	
	@Override
	public JSONWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		JSONWrapper obj = new JSONWrapper();
		JSONObject jOBJ = new JSONObject();
		jOBJ.put("test", "야야야");
		obj.setJSON(jOBJ);
		return obj;
	}
	

}
