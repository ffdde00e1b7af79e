package com.garvetec.core.util;

import java.util.Calendar;

/*
 * 오늘(current)과 변경한 날(change)의 연, 월, 일을 0 을 채운 문자열로 준다 (2024, 03, 05).
 * addDate/addMonth 는 누적이 아니라 언제나 오늘을 기준으로 change 를 정한다.
 */
public class SimpleCalendar
{
	private Calendar current = Calendar.getInstance();
	private Calendar change = (Calendar) current.clone();
	
	/* change = 오늘 + days 일 */
	public void addDate(int days)
	{
		change = (Calendar) current.clone();
		change.add(Calendar.DATE, days);
	}
	
	/* change = 오늘 + months 개월 */
	public void addMonth(int months)
	{
		change = (Calendar) current.clone();
		change.add(Calendar.MONTH, months);
	}
	
	public String getCurrentYear() { return String.format("%04d", current.get(Calendar.YEAR)); }
	public String getCurrentMonth() { return String.format("%02d", current.get(Calendar.MONTH) + 1); }
	public String getCurrentDate() { return String.format("%02d", current.get(Calendar.DATE)); }
	
	public String getChangeYear() { return String.format("%04d", change.get(Calendar.YEAR)); }
	public String getChangeMonth() { return String.format("%02d", change.get(Calendar.MONTH) + 1); }
	public String getChangeDate() { return String.format("%02d", change.get(Calendar.DATE)); }
}
