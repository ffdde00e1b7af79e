/*
 * Logs a throwable at error level with a message naming the file and method, plus the SQL in the
 * longer form, and passes the throwable so log4j records its stack trace.
 */
package com.garvetec.core.util;

import org.apache.log4j.Logger;

/* 예외를 어느 파일, 어느 메소드(와 SQL)에서 났는지와 함께 로그에 남긴다. */
public class Exception_Error_Print
{
	private static Logger logger = Logger.getLogger(Exception_Error_Print.class);
	
	public static void error_print(Throwable e, String fileName, String methodName)
	{
		logger.error("Exception Error File--> " + fileName + " , Method--> " + methodName, e);
	}
	
	public static void error_print(Throwable e, String fileName, String methodName, String sql)
	{
		logger.error("Exception Error File--> " + fileName + " , Method--> " + methodName + " , SQL--> " + sql, e);
	}
}
