package com.garvetec.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
 * 서버 시각. 숫자(int)로 주는 것과 0 을 채운 문자열(ByString, Pattern)로 주는 것이 있다.
 * change 는 처음에 오늘이고, addDate 는 언제나 오늘을 기준으로 change 를 정한다.
 */
public class ServerTime
{
	private Calendar current = Calendar.getInstance();
	private Calendar change = (Calendar) current.clone();
	
	/* change = 오늘 + days 일 */
	public void addDate(int days)
	{
		change = (Calendar) current.clone();
		change.add(Calendar.DATE, days);
	}
	
	public int getCurrentYear() { return current.get(Calendar.YEAR); }
	public int getCurrentMonth() { return current.get(Calendar.MONTH) + 1; }
	public int getCurrentDate() { return current.get(Calendar.DATE); }
	public int getChangeMonth() { return change.get(Calendar.MONTH) + 1; }
	
	/* 요일: 월요일 1 ... 일요일 7 (ISO 주, 주간 순위의 'IW' 와 같은 기준) */
	public int getCurrentDayByInt()
	{
		int day = current.get(Calendar.DAY_OF_WEEK) - 1;
		return day == 0 ? 7 : day;
	}
	
	public String getCurrentMonthByString() { return String.format("%02d", getCurrentMonth()); }
	public String getCurrentDateByString() { return String.format("%02d", getCurrentDate()); }
	
	/* SimpleDateFormat 패턴(yyyy-MM-dd 등)으로 */
	public String getCurrentPatternDate(String pattern) { return new SimpleDateFormat(pattern).format(current.getTime()); }
	public String getChangePatternDate(String pattern) { return new SimpleDateFormat(pattern).format(change.getTime()); }
}
