package com.garvetec.bizwork.common;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/* ajax 응답: 만든 문자열을 그대로(utf-8) 응답에 쓴다. */
public class ResponseWriter
{
	private Logger logger = Logger.getLogger(this.getClass());
	
	public void writeResponse(HttpServletResponse res, StringBuilder sb)
	{
		// <RESULT> 로 시작하는 XML 응답은 text/xml, 나머지(S/F, 메시지)는 text/html
		if (sb.toString().startsWith("<"))
			res.setContentType("text/xml; charset=utf-8");
		else
			res.setContentType("text/html; charset=utf-8");
		res.setHeader("Cache-Control", "no-cache");
		
		try {
			PrintWriter out = res.getWriter();
			out.print(sb.toString());
			out.flush();
		} catch (IOException e) {
			logger.error(e);
		}
	}
}
