/*
 * A base class whose execute ignores the request and response and always returns the result string
 * "success".
 */
package com.torbefen.common.action;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base Action
 */
public class BaseAction {

	public BaseAction () {
		
	}
	
	public String execute(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, Exception {
		String actionUrl="success";

		return actionUrl;
	}
}
