package com.garvetec.core.control;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/* com.torbefen.control.Command 와 같은 것: CommandFactory 와 ActionServlet 이 함께 다룬다. */
public interface Command extends com.torbefen.control.Command
{
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res);
}
