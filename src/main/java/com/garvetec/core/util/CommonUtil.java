package com.garvetec.core.util;

import java.util.ArrayList;
import java.util.LinkedList;

/* 공통 문자열 처리 */
public class CommonUtil
{
	/* null 이면 "" */
	public static String voidNull(String str)
	{
		return str == null ? "" : str;
	}
	
	/* null 이면 "" */
	public static Object objectNull(Object obj)
	{
		return obj == null ? "" : obj;
	}
	
	/* 두 날짜(yyyy-MM-dd, yyyyMMdd 등 숫자 순서가 같은 형식)를 비교: 같으면 0, 앞이 이르면 -1, 늦으면 1 */
	public static int compareDate(String date1, String date2)
	{
		int cmp = date1.replaceAll("[^0-9]", "").compareTo(date2.replaceAll("[^0-9]", ""));
		return cmp == 0 ? 0 : (cmp < 0 ? -1 : 1);
	}
	
	/* 구분자로 나눈다. null 이나 "" 이면 빈 배열, 사이의 빈 값은 자리를 지키고 끝의 빈 값은 버린다. */
	public static String[] split(String str, String delim)
	{
		if(str == null || str.equals("")) return new String[0];
		ArrayList<String> list = new ArrayList<String>();
		int start = 0, pos;
		while((pos = str.indexOf(delim, start)) >= 0) {
			list.add(str.substring(start, pos));
			start = pos + delim.length();
		}
		list.add(str.substring(start));
		while(list.size() > 0 && list.get(list.size() - 1).equals("")) list.remove(list.size() - 1);
		return list.toArray(new String[list.size()]);
	}
	
	/* IN ( ) 절용 목록: 'a','b','c' (값 안의 ' 는 '' 로) */
	public static String getCommaList(String[] values)
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < values.length; i++) {
			if(i > 0) sb.append(",");
			sb.append("'").append(values[i].trim().replace("'", "''")).append("'");
		}
		return sb.toString();
	}
	
	/* 로그용: SQL 의 ? 를 차례로 값('값')으로 바꾼 문장 */
	public static String mappingKey(String sql, LinkedList<String> dataList)
	{
		StringBuffer sb = new StringBuffer();
		int start = 0, pos, i = 0;
		while((pos = sql.indexOf('?', start)) >= 0 && i < dataList.size()) {
			String value = dataList.get(i++);
			sb.append(sql, start, pos).append(value == null ? "NULL" : "'" + value + "'");
			start = pos + 1;
		}
		sb.append(sql.substring(start));
		return sb.toString();
	}
}
