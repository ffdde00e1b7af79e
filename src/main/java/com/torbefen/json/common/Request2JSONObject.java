/*
 * Builds a JSONObject from an HTTP request, parsing the JSONparam parameter when present and
 * otherwise the whole request body.
 */
package com.torbefen.json.common;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Request2JSONObject {
	public static JSONObject toJSON(HttpServletRequest req){
		JSONObject jOBJ = new JSONObject();
		StringBuffer sb = new StringBuffer();
		String line=null;
		
		if(req.getParameter("JSONparam")!=null){
			jOBJ = (JSONObject)JSONValue.parse(req.getParameter("JSONparam"));
		}else{
			try {
				BufferedReader br = req.getReader();
				// readLine drops line breaks, so the lines are joined with nothing between them.
				while((line=br.readLine())!=null){
					sb.append(line);
				}
			} catch (IOException | IllegalStateException e) {
				// After a read failure, the text gathered so far is still parsed below.
				e.printStackTrace();
			}
			// JSONValue.parse returns null for unparseable text, and a JSON array body makes this
			// cast throw ClassCastException.
			jOBJ = (JSONObject)JSONValue.parse(sb.toString());
		}
		
		return jOBJ;
	}
}
