/*
 * Copies DAS3.select rows, which are maps of column name to string value, into beans by calling
 * matching public one-argument setters through reflection. getBean converts only the first row,
 * and DASAssistant2 reuses toBean for whole lists.
 */
package com.garvetec.core.util;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/* DAS3.select 의 행을 bean 으로 옮긴다: 컬럼 COL_NAME (행 키 col_name) -> setColName(..). 빈 값("")은 두지 않는다. */
public class DASAssistant
{
	private LinkedList rowset;
	
	public DASAssistant(LinkedList rowset)
	{
		this.rowset = rowset;
	}
	
	/* 첫 행의 bean, 행이 없으면 null */
	public Object getBean(Class cls) throws Exception
	{
		return rowset.isEmpty() ? null : toBean((Map) rowset.getFirst(), cls);
	}
	
	static <T> T toBean(Map row, Class<T> cls) throws Exception
	{
		Map<String, String> values = new HashMap<String, String>();
		// Keys and setter names are compared with underscores removed and case ignored, so column
		// USER_RAWID and setUserRawid both become userrawid. Every cell is cast to String, so a
		// non-string value throws ClassCastException.
		for (Object key : row.keySet())
			values.put(key.toString().replace("_", "").toLowerCase(), (String) row.get(key));
		
		T bean = cls.newInstance();
		for (Method method : cls.getMethods()) {
			if (!method.getName().startsWith("set") || method.getParameterTypes().length != 1)
				continue;
			String value = values.get(method.getName().substring(3).toLowerCase());
			if (value == null || value.equals(""))
				continue;
			Class<?> type = method.getParameterTypes()[0];
			Object arg;
			// Numbers go through BigDecimal, so "12.7" gives 12 for an int parameter. A
			// Timestamp-compatible parameter gets Timestamp.valueOf only for values longer than 10
			// characters; otherwise a date parameter gets the first 10 characters as a
			// java.sql.Date. Setters of any other type are skipped.
			if (type == String.class)
				arg = value;
			else if (type == int.class || type == Integer.class)
				arg = new BigDecimal(value.trim()).intValue();
			else if (type == long.class || type == Long.class)
				arg = new BigDecimal(value.trim()).longValue();
			else if (type == double.class || type == Double.class)
				arg = new BigDecimal(value.trim()).doubleValue();
			else if (type == BigDecimal.class)
				arg = new BigDecimal(value.trim());
			else if (type.isAssignableFrom(Timestamp.class) && value.trim().length() > 10)
				arg = Timestamp.valueOf(value.trim());
			else if (type.isAssignableFrom(java.sql.Date.class))
				arg = java.sql.Date.valueOf(value.trim().substring(0, 10));
			else
				continue;
			method.invoke(bean, arg);
		}
		return bean;
	}
}
