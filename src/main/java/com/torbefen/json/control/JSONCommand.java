/*
 * Contract for request handlers: each turns a request and response into a JSONWrapper.
 */
package com.torbefen.json.control;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface JSONCommand {

	public JSONWrapper wrapping(HttpServletRequest req, HttpServletResponse resp);
	
}
