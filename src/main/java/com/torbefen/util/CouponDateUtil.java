package com.torbefen.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 쿠폰 기간 관련 유틸
 * 
 * 날짜 비교 시 시간/분/초를 모두 초기화(0으로 만들어 버린다)하고 일 단위로 비교한다.
 */
public class CouponDateUtil {

	public Date checkStarteDate;
	public Date checkEndDate;


	public CouponDateUtil(){
	}

	/*
	 * 시간 정보를 버리고 날짜(yyyy-MM-dd)만 남긴 Date 반환
	 */
	public Date initDate(long timeInMillis) throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(timeInMillis);
		String szDate = sdf.format(date);
		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(szDate));

		return cal.getTime();
	}

	
	public boolean isValid(long lStart, long lEnd, long lNow) throws Exception{
		
		Date dStart = initDate(lStart);
		Date dEnd = initDate(lEnd);
		Date dNow = initDate(lNow);
		
		long lNow2 = dNow.getTime();
		
		if (dStart.getTime() <= lNow2 && lNow2 <= dEnd.getTime()){
			return true;
		}
		return false;
	}

	/*
	 * 현재 날짜가 시작일~시작일+3일 구간, 또는 이후 각 달의 1일~4일 구간 안에 있으면 true.
	 * 해당 구간은 checkStarteDate, checkEndDate에 저장한다.
	 */
	public boolean isChangableBook(long lStart, long lNow) throws Exception{

		Date dStart = initDate(lStart);
		Date dNow = initDate(lNow);
		long lNow2 = dNow.getTime();
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(dStart);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(dStart);
		cal2.add(Calendar.DATE, 3);
		
		for(int i =0; i<13; i++){  // 시작 구간 + 최대 12개월
			Date d1;
			Date d2;

			if(i==0) {
				d1 = cal1.getTime();
				d2 = cal2.getTime();
			}else{
				// 1일  초기화 재 setting
				int firstDate = cal1.getMinimum(Calendar.DATE);
				cal1.set(Calendar.DATE, firstDate);
				d1 = cal1.getTime();
				cal2.set(Calendar.DATE, 4);
				d2 = cal2.getTime();
			}

			// 범위 안에 있으면 true
			if(d1.getTime()<=lNow2 && lNow2<= d2.getTime()){
				checkStarteDate = d1;
				checkEndDate = d2;
				return true;
			}
			// 현재가 이 구간보다 앞이면 이후 구간도 해당 없음
			else if(lNow<=d1.getTime())return false;
			// 시작과 끝이 같은 달이면 둘 다 한달 증가,
			// 끝이 다음 달로 넘어간 경우엔 시작만 한달 증가
			else{
				if(cal1.get(Calendar.MONTH)==cal2.get(Calendar.MONTH)){
					cal1.add(Calendar.MONTH, 1);
					cal2.add(Calendar.MONTH, 1);
				}else{
					cal1.add(Calendar.MONTH, 1);
				}
			}
		}
		// 루프가 끝났으면 실패한 것
		return false;
	}
	
	/**	
	 * 시작일 + nMonth개월의 전날 23:59:59.999 를 long 으로 반환
	 */
	public long getEndTime(long lStart, int nMonth)  throws Exception{
		
		Date dStart = initDate(lStart);
		
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(dStart);
		cal1.add(Calendar.MONTH, nMonth );
		
		cal1.add(Calendar.DATE, -1);
		// 시간세팅
		cal1.set(Calendar.HOUR_OF_DAY, 23);
		cal1.set(Calendar.MINUTE, 59);
		cal1.set(Calendar.SECOND, 59);
		cal1.set(Calendar.MILLISECOND, 999);
		
		return cal1.getTime().getTime();

	}

	/*
	 * 이전 종료 시간의 다음 밀리초를 시작 시간으로 반환
	 */
	
	public long calculateStartTime(long lOldEnd) {
		return lOldEnd+1; // 1ms 더함
	}

	
	/*
	 *  이전 종료 날짜 + nMonth개월의 23:59:59.999 (종료시간값 계산)
	 */
	
	public long recalculateEndTime(long lOldEnd, int nMonth) throws Exception{
		
		Date dEnd = initDate(lOldEnd);
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(dEnd);
		cal1.add(Calendar.MONTH, nMonth );
		cal1.set(Calendar.HOUR_OF_DAY, 23);
		cal1.set(Calendar.MINUTE, 59);
		cal1.set(Calendar.SECOND, 59);
		cal1.set(Calendar.MILLISECOND, 999);
		
		return cal1.getTime().getTime();

	}
	
	
	/**
	 * jsp 월 기간 설정부분: describe가 "first"면 해당 달의 첫째 날, 아니면 마지막 날 return
	 */
		
	public String get_month_period(String search_dt, String describe) throws Exception{
	
		String[] search_dt_split = search_dt.split("-");   // yyyy-MM-dd 형태로 들어옴

		//년 , 월 , 일  parsing
		int year = Integer.parseInt(search_dt_split[0]) ;
		int month =Integer.parseInt(search_dt_split[1]);
		int day = Integer.parseInt(search_dt_split[2]);
		
		int convert_day = 0;
		String convert_day2 = "";
		
		
		Calendar cal = Calendar.getInstance();
		cal.set(year,month-1, day);
		
		int convert_year =cal.get(Calendar.YEAR);
		int convert_month= cal.get(Calendar.MONTH) + 1;
		
		// 1. 해당 달 1일 반환
		if("first".equals(describe)){
			convert_day = cal.getMinimum(Calendar.DATE);
			if(convert_day<10){
				convert_day2  = "0"+String.valueOf( convert_day );
			}else{
				convert_day2 =String.valueOf(convert_day);
			}
		}else{
			// 2. 해당날자의 마지막 day반환 
			convert_day = cal.getActualMaximum(Calendar.DATE);
			if(convert_day<10){
				convert_day2  = "0"+String.valueOf( convert_day );
			}else{
				convert_day2 =String.valueOf(convert_day);
			}
		}
		
		return String.valueOf(convert_year)+"-"+String.valueOf(convert_month)+"-"+convert_day2;
	}
	
	/**
	 * jsp 월 기간 설정부분: 입력 날짜의 1개월 후 날짜(yyyy-MM-dd) return
	 */
	public String get_month_period2(String search_dt) throws Exception{
		
		String[] search_dt_split = search_dt.split("-");   // yyyy-MM-dd 형태로 들어옴

		//년 , 월 , 일  parsing
		int year = Integer.parseInt(search_dt_split[0]) ;
		int month =Integer.parseInt(search_dt_split[1]);
		int day = Integer.parseInt(search_dt_split[2]);
		
		// 입력날자를 기준으로 1개월 후
		Calendar cal = Calendar.getInstance();
		cal.set(year,month-1, day);
		cal.add(Calendar.MONTH, 1);
		
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		
		String convert_dt  = dateFormatter.format( cal.getTime());
				
		return convert_dt ;
	}	
}
