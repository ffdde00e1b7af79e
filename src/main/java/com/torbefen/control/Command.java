/*
 * Contract for handlers: process the request and return an ActionForward.
 */
package com.torbefen.control;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Command
{
	/* 사용자 요청에 따른 처리 */
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res);
}
