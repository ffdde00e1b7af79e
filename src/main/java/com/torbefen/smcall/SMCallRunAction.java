/*
 * Runs the Oracle queries behind a tutor class-call schedule: logging page access, listing tutor
 * slots, the classes a member or academy has booked, today's class, recent study records and
 * scripts, and saving or cancelling a weekly slot change. Each public method is static and works
 * through a caller-supplied DAS2 handle. Most selects bind named values from an IHashMap and leave
 * their rows in the handle under a job name, which the caller or the method itself then walks with
 * next and getRecord. Some methods copy rows into Vectors of HashMaps or a String array, and two
 * store the handle in the request. Exceptions are caught and logged, never rethrown, so callers
 * get empty or default results, and only saveLog closes the handle.
 */
package com.torbefen.smcall;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.SimpleCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Has no instance state; calls share only the DAS2 handle each caller passes in.
 */
public class SMCallRunAction {
	/**
	 * Location label given to the error logger by every method except saveLog, which passes its
	 * own file name.
	 */
	static String err_fileName = "/com/mit/torbefen/smcall/SMCallRunAction";

	
	/**
	 * 접속 로그 저장
	 * @param das DAS2
	 * @param conn_url 접속 URL
	 * @param user_rawid 사용자 아이디
	 * @param client_ip
	 * @param user_type 사용자 유형
	 */
	public static void saveLog(DAS2 das, String conn_url, String user_rawid, String client_ip, String user_type) {
		String sql = "";
		ArrayList<String> columnMap = new ArrayList<String>();


		// Quotes are doubled before each ampersand is rewritten as '||'&'||', so the quotes that
		// rewrite adds are not doubled again; a URL a&b becomes the expression 'a'||'&'||'b',
		// which yields the same text with no bare ampersand in the statement. A null conn_url
		// throws a NullPointerException that is only logged, while a null client_ip or user_type
		// is stored as the text null by String.valueOf. A non-numeric user_rawid makes
		// rawidLiteral throw before anything runs.
		try {
			// 문자열 값의 작은따옴표는 이스케이프한다.
			sql = "INSERT INTO SMCALL_CONN_LOG_TRX (RAWID, USER_RAWID, ENNAME, CONN_URL, CREATE_DT, CLIENT_IP , CALL_USER_TYPE_CD )" + 
					"SELECT SEQ_SMCALL_CONN_LOG_TRX.NEXTVAL, RAWID, ENNAME, " + 
					"'"+ conn_url.replace("'", "''").replaceAll("&", "'||'&'||'") + "', SYSDATE, '"+ String.valueOf(client_ip).replace("'", "''") +"', '"+String.valueOf(user_type).replace("'", "''") +"'" + 
					" FROM USER_MST " + 
					"WHERE " + 
					"RAWID = " + rawidLiteral(user_rawid);
			
			// The list stays empty because every value is already inlined. RAWID and ENNAME are
			// read from USER_MST inside the statement, so nothing is inserted when no user has
			// that rawid.
			das.execute("insertConnLog", sql, columnMap);
			
		} catch (Exception e) {
			Exception_Error_Print.error_print(e,"SMCallRunAction.java", "saveLog");
		} finally {
			// Runs after success and failure alike, so the caller should treat the handle as
			// closed once saveLog returns.
			das.close();
		}
	}


	/**
	 * 
	 * 튜터의 스케쥴 정보를 얻기 위한 함수
	 * @param call_time_hst_rawid: 수강신청 번호
	 * @param jobName: 수행할 작업명
	 */
	public static void getSchedule(DAS2 das, String call_time_hst_rawid, String jobName) {
		String sql = "";
        // Rows are not read here; they stay in das under jobName for the caller. to_char(sysdate,
        // 'd') numbers weekdays by the session's NLS territory, so the week window in this and the
        // other queries shifts with that setting.
        IHashMap columnMap = new IHashMap();
        
		// The week window runs from trunc(sysdate) - ('d' - 1) to sysdate - ('d' - 1) + 6; if 'd'
		// is 3 it runs from trunc(sysdate)-2 to sysdate+4. Only :00 and :30 slots of the tutor's
		// day are listed. A slot this class moved to is 예약중, a slot another time moved to is 신청불가,
		// and a free one is 신청가능. rn counts slots in the same hour, so it is 1 or 2.
		sql = "select /* use:web; location:/com/mit/torbefen/smcall/SMCallRunAction.java */ " + 
				"rawid, hour_cd, queter_cd, reserve, name, count(queter_cd) over (partition by hour_cd) rn " + 
				"from ( " + 
				"select distinct ct2.rawid, ct2.hour_cd, ct2.queter_cd, " + 
				"case     " + 
				"when cr.rawid is not null and cr.from_call_time_rawid = ct.call_time_rawid and \t " + 
				"ct2.rawid = cr.to_call_time_rawid then '예약중'     " + 
				"when cr.rawid is not null and cr.from_call_time_rawid != ct.call_time_rawid then '신청불가'     " + 
				"when cr.rawid is null then '신청가능' end reserve, " + 
				"tm3.name " + 
				"from call_time_hst ct " + 
				"inner join call_pay_trx cp " + 
				"on cp.rawid = ct.call_pay_trx_rawid " + 
				"inner join call_user_pay_trx cu " + 
				"on cu.call_pay_trx_rawid = cp.rawid " + 
				"inner join call_tutor_mst tm3 " + 
				"on tm3.rawid = cp.call_tutor_rawid " + 
				"inner join call_time_mst ct2 " + 
				"on ct2.calL_tutor_rawid = cp.call_tutor_rawid " + 
				"and ct2.day_cd = :day_cd " + 
				"and (ct2.queter_cd = '00' or ct2.queter_cd = '30') " + 
				"left outer join call_reserve_trx cr " + 
				"on cr.create_dt between trunc(sysdate) - (to_char(sysdate, 'd') - 1) and  " + 
				"sysdate - (to_char(sysdate, 'd') - 1) + 6 " + 
				"and ct2.rawid = cr.to_call_time_rawid " + 
				"where ct.rawid = :ct_rawid " + 
				"order by ct2.hour_cd, ct2.queter_cd " + 
				") ";
		// 요일 코드를 06으로 고정해서 조회
		columnMap.put("day_cd", "06");

		// ct_rawid picks one call_time_hst row, which fixes the payment and so the tutor whose
		// slots are listed. The join through call_user_pay_trx repeats each slot once per member
		// on that payment, and the inner DISTINCT collapses the repeats.
		columnMap.put("ct_rawid", call_time_hst_rawid);
		
		try {
			das.select(jobName , sql, columnMap);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e,err_fileName, "getSchedule");
		}
	}

	/**************************Call Segment**********************************
	 * 회원이 수강신청된 수업 정보을 조회하기 위한 함수
	 */
	public static void getCallStudent(DAS2 das, String user_type, String academy_rawid, String week, String jobName) {
		String sql = "";
        IHashMap columnMap = new IHashMap();
        
    	// The inner query yields one row per slot and member for each paid, undeleted, already
    	// started payment of the academy whose end date is today or later, limited to members of
    	// an NC class. row_number numbers the members of each payment and day by user rawid. The
    	// outer MAX(DECODE) folds ranks 1 to 3 into one userName joined by <br>, so a fourth
    	// member of the same slot is not shown.
    	sql = "select /* use:web; location:/com/mit/torbefen/smcall/SMCallRunAction.java */ " +
			"rawid, timeinfo, " +
			"max(decode(rn, 1, name||'['||class_name||']')) " +
			"|| max(decode(rn, 2, '<br>'||name||'['||class_name||']')) " +
			"|| max(decode(rn, 3, '<br>'||name||'['||class_name||']')) userName, " +
			"reserveYN, toTime " +
			"from ( " +
			"select ch.rawid, cm2.description ||' '||cm.hour_cd||'시 '||cm.queter_cd||'분 ' timeInfo, " +
					"um.name, cm3.class_name, row_number() over (partition by cp.rawid, cm2.description order by um.rawid) rn, " +
					"case     " +
					"when lpad(to_char(sysdate, 'd') - 1, 2, '0') < cm2.code then 'Y'     " +
					"when lpad(to_char(sysdate, 'd') - 1, 2, '0') > cm2.code then 'N'     " +
					"when lpad(to_char(sysdate, 'd') - 1, 2, '0') = cm2.code " +
						"and to_char(sysdate, 'HH24') + 1 <= cm.hour_cd then 'Y'     " +
					"when lpad(to_char(sysdate, 'd') - 1, 2, '0') = cm2.code " +
						"and to_char(sysdate, 'hh24') + 1 > cm.hour_cd then 'N' " +
					"end reserveYN, " +
					"cm2.code_order, " +
					"decode(cm5.description, null, '', cm5.description ||' '||ct4.hour_cd||'시 '||ct4.queter_cd||'분 ') toTime " +
					"from call_pay_trx cp " +
					"inner join call_time_hst ch " +
						"on ch.call_pay_trx_rawid = cp.rawid " +
					"inner join call_time_mst cm " +
						"on cm.rawid = ch.call_time_rawid " +
					"inner join code_mst cm2 " +
						"on cm2.category = 'DAY_CD' and cm2.code = cm.day_cd and day_cd like '%"+ String.valueOf(week).replace("'", "''") + "%' " +
					"inner join call_user_pay_trx cu " +
						"on cu.call_pay_trx_rawid = cp.rawid " +
					"inner join user_mst um " +
						"on um.rawid = cu.user_rawid " +
					"inner join class_user_link_mst cu1 " +
						"on cu1.user_rawid = um.rawid " +
					"inner join class_mst cm3 " +
						"on cm3.rawid = cu1.class_rawid " +
						"AND CM3.CLASS_KIND_CD = 'NC' " +
					"left outer join call_reserve_trx cr " +
						"on cr.user_rawid = um.rawid " +
						"and cr.from_call_time_rawid = ch.call_time_rawid " +
						"and cr.create_dt between trunc(sysdate) - (to_char(sysdate, 'd') - 1) and sysdate - (to_char(sysdate, 'd') - 1) + 6 " +
					"left outer join call_time_mst ct4 " +
						"on ct4.rawid = cr.to_call_time_rawid " +
					"left outer join code_mst cm5 " +
						"on cm5.category = 'DAY_CD' and cm5.code = ct4.day_cd " +
					"where cp.del_yn = 'N' " +
					"and cp.pay_yn = 'Y' " +
					"and cp.academy_rawid = :academy_rawid " +
					"and cp.start_dt <= sysdate " +
					"and cp.end_dt >=  TO_CHAR(SYSDATE,'YYYY-MM-DD') " +
					"order by cm2.code_order, cm.hour_cd, cm.queter_cd, cp.rawid " +
					") " +
					"group by rawid, timeinfo, reserveYN, code_order, toTime order by code_order " ;
	
		// reserveYN compares today's code, lpad(d - 1), with the slot's day code. With d = 3,
		// today is '02', so a '04' slot gives Y and a '01' slot gives N. On day '02' at 14:xx, a
		// 15:00 slot gives Y (14 + 1 <= 15) and a 14:00 slot gives N. toTime holds the slot a
		// reservation created this week moved the class to, or stays empty. Only academy_rawid is
		// bound; week is inlined inside a LIKE with its quotes doubled.
		columnMap.put("academy_rawid", academy_rawid);
	
		
		try {
			das.select(jobName , sql, columnMap);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e,err_fileName, "getCallStudent");
		}
	}

	/**************************Call Segment**********************************
	 * 회원이 수료한 수업 정보을 조회하기 위한 함수
	 * 
	 * @param req 요청
	 * @param das DAS
	 * @param user_rawid 사용자RawID
	 * @param job 작업
	 */
	public static void SelectStudyList(HttpServletRequest req, DAS2 das, String user_rawid, String job) {
		String sql = "";
        IHashMap columnMap = new IHashMap();
		
        // Inner join to SERIES_MST drops study records whose category code has no series; only
        // records started in the last 28 days are kept, newest first.
        sql = "SELECT * /* use:web; location:/com/mit/torbefen/smcall/SMCallRunAction.java */ "
        	+ "FROM ( "
        	+ "SELECT US.TITLE, US.START_DT, US.SUB_CATEGORY_CD, SM.SERIES_NAME, US.CONTENTS_RAWID, US.PROGRESS "
        	+ "FROM USER_STUDY_TRX US "
        	+ "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = US.SUB_CATEGORY_CD "
        	+ "WHERE USER_RAWID = :user_rawid "
        	+ "AND START_DT >= SYSDATE - 28 ORDER BY START_DT DESC) " ;
       	columnMap.put("user_rawid", user_rawid);
       	
        try {
			das.select(job, sql, columnMap);
			// The view reads rows back from the handle stored as record, using the job name stored
			// as record_name; neither attribute is set if the select throws.
			req.setAttribute("record", das);
			req.setAttribute("record_name", job);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e,err_fileName, "SelectStudyList");
		}
    }

	/**
	 * 오늘 진행할 수업 정보 하나를 가져오는 함수
	 * 
	 * @param das DAS
	 * @param user_id 사용자ID
	 * @param user_rawid 사용자RawID
	 * @return String[] result 수업 정보
	 */
	public static String[] getCallMode(DAS2 das, String user_id, String user_rawid) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		// Index 0 is the call type code, 1 the day text with hour and minute, 2 the tutor name and
		// 3 the member's English name; all four stay null when no class is found or a query fails.
		String[] returnValue = new String[4];
		SimpleCalendar sc = new SimpleCalendar(); 
		
		// 오늘 스케쥴 가져오기

		try {
			// Today's day code is yesterday's 'd' value padded to two digits, so if yesterday's
			// 'd' is 2 the code is '02'. The member is matched by user_id, inlined with its quotes
			// doubled, and columnMap stays empty for this select.
			sql = 
				"select /* use:web; location:/com/mit/torbefen/smcall/SMCallRunAction.java */ distinct cp.call_type_cd, cm.description||' '||ct2.hour_cd||'시 '||ct2.queter_cd||'분' getTime, ct3.name, "+			
				"um.enname "+
				"from user_mst um "+
				"inner join call_user_pay_trx cu " +
				"on cu.user_rawid = um.rawid "+
				"inner join call_pay_trx cp "+
				"on cp.rawid = cu.call_pay_trx_rawid "+
				"and  cp.del_yn = 'N' "+
				"and cp.pay_yn = 'Y' "+
				"and cp.start_dt <= sysdate "+
				"and cp.end_dt >= TO_CHAR(SYSDATE,'YYYY-MM-DD') "+
				"inner join call_time_hst ct1 "+
				"on ct1.call_pay_trx_rawid = cp.rawid "+
				"inner join call_time_mst ct2 "+
				"on ct2.rawid = ct1.call_time_rawid "+
				"and ct2.day_cd = lpad(to_char(sysdate - 1, 'd'), 2, 0) "+
				"inner join call_tutor_mst ct3 "+
				"on ct3.rawid = ct2.call_tutor_rawid "+
				"inner join code_mst cm "+
				"on cm.category = 'DAY_CD' "+
				"and ct2.day_cd = cm.code "+
				"where um.user_id = '"+ String.valueOf(user_id).replace("'", "''") +"' "
				;

			System.out.println("SMCall : "+sc.getCurrentYear()+sc.getCurrentMonth()+sc.getCurrentDate()+" "+ user_rawid +"   "+ sql);
			// Only the first row is used; with no ORDER BY, which of several slots today comes
			// first is left to the database.
			das.select("getTime1", sql, columnMap);

			if(das.next("getTime1")) {
				System.out.println("============================================");
				System.out.println("RUN TYPE : "+"getTime1");
				System.out.println("SMCall USER ID     : " + user_id);
				System.out.println("SMCall TUTOR NAME  : " + das.getRecord("getTime1").getValue("NAME"));
				System.out.println("SMCall USER ENNAME : " + das.getRecord("getTime1").getValue("ENNAME"));
				System.out.println("============================================");
				returnValue[0] = das.getRecord("getTime1").getValue("CALL_TYPE_CD");
				returnValue[1] = das.getRecord("getTime1").getValue("GETTIME");		
				returnValue[2] = das.getRecord("getTime1").getValue("NAME");
				returnValue[3] = das.getRecord("getTime1").getValue("ENNAME");				
			} else {
				// 오늘 수업이 없으면 이번 주에 예약한 수업 중 오늘 진행할 수업을 가져온다.
				sql = "select /* use:web; location:/com/mit/torbefen/smcall/SMCallRunAction.java */ ct.call_type_cd, cm.description||' '||ct.hour_cd||'시 '||ct.queter_cd||'분' getTime, um.enname, ct2.name name "+
						"from call_reserve_trx cr "+
						"inner join call_time_mst ct "+
						"on ct.rawid = cr.to_call_time_rawid "+
						"and ct.day_cd = lpad(to_char(sysdate - 1, 'd'), 2, 0) "+
						"inner join code_mst cm "+
						"on cm.category = 'DAY_CD' "+
						"and cm.code = ct.day_cd "+
						"inner join call_tutor_mst ct2 "+
						"on ct2.rawid = ct.call_tutor_rawid "+
						"inner join user_mst um "+
						"on um.rawid = cr.user_rawid "+
						"where cr.user_rawid = :user_rawid "+  
						"and cr.create_dt between trunc(sysdate) - (to_char((sysdate), 'd') - 1) "+
						"and (sysdate - (to_char(sysdate, 'd') - 1)) + 6";

				// This fallback finds, by user_rawid, a reservation created this week whose target
				// slot falls on today's day code. A class moved onto today is then still returned
				// when the member has no regular slot today.
				columnMap.put("user_rawid", user_rawid);
				das.select("getTime2", sql, columnMap);
				if(das.next("getTime2")){
					System.out.println("============================================");
					System.out.println("RUN TYPE : "+"getTime2");
					System.out.println("SMCall USER ID     : " + user_id);
					System.out.println("SMCall TUTOR NAME  : " + das.getRecord("getTime2").getValue("NAME"));
					System.out.println("SMCall USER ENNAME : " + das.getRecord("getTime2").getValue("ENNAME"));
					System.out.println("============================================");
					returnValue[0] = das.getRecord("getTime2").getValue("CALL_TYPE_CD");
					returnValue[1] = das.getRecord("getTime2").getValue("GETTIME");
					returnValue[2] = das.getRecord("getTime2").getValue("NAME");
					returnValue[3] = das.getRecord("getTime2").getValue("ENNAME");					
				}
			}
			
		} catch (Exception e) {
			Exception_Error_Print.error_print(e,err_fileName, "getCallMode");
		}

		return returnValue;
	}
	
	/**
	 * 콘텐츠의 영문 스크립트를 조회한다.
	 * @param req 요청
	 * @param das DAS2
	 * @param study_rawid 콘텐츠 rawId
	 * @param job 작업
	 */
	public static void ViewScript(HttpServletRequest req, DAS2 das, String study_rawid, String job) {
		String sql = "";
        IHashMap columnMap = new IHashMap();
        
        // DECODE turns a null or zero-length TEXT_EN into the text NO SCRIPT, so an existing
        // contents row always yields a value.
        sql = "SELECT replace(DECODE(NVL(DBMS_LOB.GETLENGTH(TEXT_EN), 0), 0, 'NO SCRIPT', TEXT_EN), '''', '''') TEXT_EN FROM contents_mst WHERE rawid = :rawid" ;
        columnMap.put("rawid", study_rawid);
		
		try {
			das.select(job, sql, columnMap);
			// Same request attributes as SelectStudyList, so the same view can read either result.
			req.setAttribute("record", das);
			req.setAttribute("record_name", job);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e,err_fileName, "ViewScript");
		}
	}
	
	/**
	 * 사용자가 유효한 정기권을 가지고 있는지 검사하는 함수
	 * @param user_rawid 사용자 rawID
	 * @param das DAS2
	 * @return String 결과값
	 */
	public static String checkReserve(String user_rawid, DAS2 das) {
		String resultValue = "N";
        IHashMap columnMap = new IHashMap();
		String sql = "";
		
		// Reservations are only left-joined and cannot remove rows, so the answer depends solely
		// on whether the user has a paid, undeleted payment ending today or later; its start date
		// is not checked.
		sql = "select /* use:web; location:/com/mit/torbefen/smcall/SMCallRunAction.java */ cp.rawid, cr.rawid cr_rawid "+
				"from call_user_pay_trx cu "+
				"inner join call_pay_trx cp "+
				"on cp.rawid = cu.call_pay_trx_rawid "+
				"left outer join call_reserve_trx cr "+
				"on cr.user_rawid = :user_rawid " +
				"and cr.create_dt " + 
				"between  (sysdate - to_char(sysdate, 'd') + 1) and (sysdate - to_char(sysdate, 'd') + 6) "+ 
				"where cu.user_rawid = :user_rawid " +
				"and cp.pay_yn = 'Y' "+
				"and cp.del_yn = 'N' "+
				"and cp.end_dt >= TO_CHAR(SYSDATE,'YYYY-MM-DD') ";
		columnMap.put("user_rawid", user_rawid);
		
		try {
			das.select("checking", sql, columnMap);
			// Any row gives Y. No row, or an exception that skips this branch, leaves N.
			if(das.next("checking")) {
				resultValue = "Y";
			} else {
				resultValue = "N";
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e,err_fileName, "checkReserve");
		}
		
		return resultValue;
	}
	
	/**
	 * 현재 회원이 수강신청 해야할 수업의 정보를 얻기 위한 함수
	 * @param user_rawid 사용자 rawID
	 * @param das DAS2
	 * @return 수업 시간 목록
	 */
	public static Vector<HashMap<String, String>> getCallTimeList(String user_rawid, DAS2 das) {
		String sql = "";
		Vector<HashMap<String, String>> dataSet = new Vector<HashMap<String, String>>();
        IHashMap columnMap = new IHashMap();
        DBRecord row = new DBRecord();
		
        // One row per slot of the user's current paid payments, with tutor name and day text.
        // reserve is Y only for days after today, so today's own slots give N. The reservation
        // join matches by user alone, not by slot, so each slot repeats for every reservation the
        // user created since the week start, for example sysdate - 2 when d = 3. fct is the
        // original slot and tct the target slot text; DISTINCT removes only exact duplicates.
        sql = "select /* use:web; location:/com/mit/torbefen/smcall/SMCallRunAction.java */ distinct ct2.rawid, ct2.call_tutor_rawid, ct3.name, cm.description, CT2.HOUR_CD, CT2.QUETER_CD, "+
        		"  case when lpad(to_char(sysdate, 'd') - 1, 2, 0) < cm.code then 'Y' else 'N' end reserve, "+
        		"  nvl(cr.from_call_time_rawid, '') fct, decode(cr.to_call_time_rawid, null, '', cm2.description||' '||ct4.hour_cd||'시 '||ct4.queter_cd||'분') tct "+
        		" from call_user_pay_trx cu "+
        		"  inner join call_pay_trx cp on cp.rawid = cu.call_pay_trx_rawid and cp.end_dt >= TO_CHAR(SYSDATE,'YYYY-MM-DD') and cp.del_yn = 'N' and cp.pay_yn = 'Y'  "+
        		"  inner join call_time_hst ct1 on CT1.CALL_PAY_TRX_RAWID = cp.rawid "+
        		"  inner join call_time_mst ct2 on ct2.rawid = ct1.call_time_rawid "+
        		"  inner join code_mst cm on cm.category = 'DAY_CD' and cm.code = ct2.day_cd "+
        		"  inner join call_tutor_mst ct3 on ct3.rawid = ct2.call_tutor_rawid "+
        		"  left outer join call_reserve_trx cr on cr.user_rawid = cu.user_rawid and to_char(cr.create_dt, 'yyyymmdd') >= to_char(sysdate - to_char(sysdate, 'd') + 1, 'yyyymmdd')"+
        		" left join call_time_mst ct4 on ct4.rawid = cr.to_call_time_rawid "+
        		"left join code_mst cm2 on cm2.category = 'DAY_CD' and cm2.code = ct4.day_cd "+
        		" where cu.user_rawid = :user_rawid ";
		columnMap.put("user_rawid", user_rawid);
		
		try {
			das.select("getCallTime", sql, columnMap);
		
			// RAWID and CALL_TUTOR_RAWID are read as ints and turned back into strings, and the
			// rest is copied as text. An exception part way through returns the rows gathered so
			// far.
			while(das.next("getCallTime")) {
				row = das.getRecord("getCallTime");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("RAWID", Integer.toString(row.getInt("RAWID")));
				temp.put("CALL_TUTOR_RAWID", Integer.toString(row.getInt("CALL_TUTOR_RAWID")));
				temp.put("TUTOR_NAME", row.getValue("NAME"));
				temp.put("DESCRIPTION", row.getValue("DESCRIPTION"));
				temp.put("HOUR_CD", row.getValue("HOUR_CD"));
				temp.put("QUETER_CD", row.getValue("QUETER_CD"));
				temp.put("RESERVE", row.getValue("RESERVE"));
				temp.put("FCT", row.getValue("FCT"));
				temp.put("TCT", row.getValue("TCT"));				
				dataSet.add(temp);
			
			}		
		} catch (Exception e) {
			Exception_Error_Print.error_print(e,err_fileName, "getCallTimeList");
		}	
		
		return dataSet;
	}
	
	/**
	 * 선택한 튜터의 수업 스케쥴 정보
	 * @param callTutorRawid 튜터 rawId
	 * @param user_rawid 사용자 rawId
	 * @param das DAS2
	 * @return Vector
	 */
	public static Vector<HashMap<String, String>> getSchedule(String callTutorRawid, String user_rawid, DAS2 das) {
		Vector<HashMap<String, String>> scheduleData = new Vector<HashMap<String, String>>();
		String sql = "";
        IHashMap columnMap = new IHashMap();
		DBRecord row = null;
			
		// Lists one tutor's slots with timeState Y when no reservation by this user in the window
		// targets the slot, and C when one does. The window has no trunc: with d = 3 it runs from
		// sysdate - 2 to sysdate + 3, keeping the current time of day. The one user_rawid bind
		// fills both of its uses. The outer filter keeps only day code '06', and for a tutor of
		// call type V only the :00 and :30 slots.
		sql = "select * /* use:web; location:/com/mit/torbefen/smcall/SMCallRunAction.java */ "+
				"from   "+ 
				"(  "+ 
				"select ct2.rawid, ct1.call_type_cd, cm.code, cm.description, ct2.call_tutor_rawid, ct2.hour_cd, ct2.queter_cd,   "+ 
				"case     "+ 
				"when cr.rawid is null then 'Y'     "+ 
				"when cr.rawid is not null and cr.user_rawid = :user_rawid then 'C'     "+ 
				"else 'N' end timeState   "+ 
				"from call_tutor_mst ct1  "+
				"inner join call_time_mst ct2 on CT2.CALL_TUTOR_RAWID = ct1.rawid  "+ 
				"inner join code_mst cm on cm.category = 'DAY_CD' and cm.code = ct2.day_cd  "+  
				"left outer join call_reserve_trx cr on cr.to_call_time_rawid = ct2.rawid and cr.user_rawid = :user_rawid and create_dt between (sysdate - to_char(sysdate, 'd') + 1) and (sysdate - to_char(sysdate, 'd') + 6)  "+ 
				"where ct1.rawid = :tutor_rawid  "+ 
				"order by CM.CODE_ORDER, ct2.hour_cd, ct2.queter_cd  "+ 
				")  "+ 
				"where (call_type_cd = 'V' and code = '06' and (queter_cd = '00' or queter_cd = '30')) or  "+ 
				"(call_type_cd = 'P' and code = '06')  ";
		try {				
			columnMap.put("tutor_rawid", callTutorRawid);
			columnMap.put("user_rawid", user_rawid);
			das.select("getSchedule", sql, columnMap);
			
			while(das.next("getSchedule")) {
				row = das.getRecord("getSchedule");
				HashMap<String, String> temp = new HashMap<String, String>();
				// Maps use upper-case keys; the selected CALL_TUTOR_RAWID and CODE columns are not
				// copied.
				temp.put("RAWID", Integer.toString(row.getInt("RAWID")));
				temp.put("CALL_TYPE_CD", row.getValue("CALL_TYPE_CD"));
				temp.put("DESCRIPTION", row.getValue("DESCRIPTION"));
				temp.put("HOUR_CD", row.getValue("HOUR_CD"));
				temp.put("QUETER_CD", row.getValue("QUETER_CD"));
				temp.put("TIMESTATE", row.getValue("TIMESTATE"));				
				
				scheduleData.add(temp);				
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e,err_fileName, "getSchedule");
		}
		
		return scheduleData;
	}
	
	/***************************************************************************************
	 * 수강 신청하는 정보 저장
	 * @param das DAS
	 * @param call_time_hst_rawid 수강 시간 이력 rawId
	 * @param to_time_rawid 예약할 수업 시간 rawId
	 * @param user_type 사용자타입
	 * @param rawid 로우ID
	 */
	public static void saveReserve(DAS2 das, String call_time_hst_rawid, String to_time_rawid, String user_type, String rawid) {
		String sql = "";
		IHashMap columnMap = new IHashMap();
		ArrayList<String> tempMap = new ArrayList<String>();
		int fromRawid = 0;
		int tutorRawid = 0;
				
		// The delete runs first so that the reservation inserted below is not removed by the same
		// week window. It clears this week's reservations of every member on the payment behind
		// call_time_hst_rawid, not only the requester's.
		try {
			// 이번 주에 예약한 기존 정보를 먼저 삭제한다.
			sql = "delete from call_reserve_trx " + 
					"where user_rawid in ( " + 
					"select cu.user_rawid " + 
					"from call_time_hst ct " + 
					"inner join call_user_pay_trx cu " + 
					"on cu.call_pay_trx_rawid = ct.call_pay_trx_rawid " + 
					"where ct.rawid = "+ rawidLiteral(call_time_hst_rawid) +")" + 
					" and create_dt between trunc(sysdate) - (to_char(sysdate, 'd') - 1) and  sysdate - (to_char(sysdate, 'd') - 1) + 6 ";
			
			// Runs before to_time_rawid is checked, so a null or non-numeric to_time_rawid still
			// leaves the old reservations deleted before the resulting exception is logged.
			das.execute("delPrev", sql, tempMap);
			
			
			// 예약을 취소한 경우에는 기존 예약 삭제만 한다.
			// 예약할 시간이 있는 경우에만 아래 구문을 실행한다.
			if(!to_time_rawid.equals("")) {
				
				// 기존 call_tutor_rawid, call_time_rawid 값을 얻기 위한 조회
				sql = "select /* use:web; location:/com/mit/torbefen/smcall/SMCallRunAction.java */ "+
						"cp.call_tutor_rawid, ct.call_time_rawid, cu.user_rawid "+
						"from call_time_hst ct "+
						"inner join call_pay_trx cp "+
						"on cp.rawid = ct.call_pay_trx_rawid "+
						"inner join call_user_pay_trx cu "+
						"on cu.call_pay_trx_rawid = cp.rawid "+
						"where ct.rawid = :ct_rawid ";

				columnMap.put("ct_rawid", call_time_hst_rawid);				
				// Reads the tutor and the regular slot the member moves from; if no row comes
				// back, both stay 0.
				das.select("getFromRawid", sql, columnMap);
				
				if(das.next("getFromRawid")) {
					tutorRawid = das.getRecord("getFromRawid").getInt("CALL_TUTOR_RAWID");
					fromRawid = das.getRecord("getFromRawid").getInt("CALL_TIME_RAWID");
				}
				
				// 선택한 수업 시간에 수강신청을 하는 경우 
				sql = "insert into call_reserve_trx (RAWID, CALL_TUTOR_RAWID, USER_RAWID, FROM_CALL_TIME_RAWID, TO_CALL_TIME_RAWID, CREATE_DT, REQ_USER_TYPE, REQ_RAWID, FROM_CALL_DATE, TO_CALL_DATE, DEL_YN, DEL_USER_TYPE, DEL_USER_RAWID, DEL_DT, CALL_PAY_TRX_RAWID)"+
						"select seq_calL_reserve_trx.nextval, "+ tutorRawid +", cu.user_rawid, "+ fromRawid +", "+  rawidLiteral(to_time_rawid) +", sysdate, '"+
						String.valueOf(user_type).replace("'", "''") +"', " + rawidLiteral(rawid)  +", '', '', 'N', '', '', '', '' "+
						"from call_time_hst ct "+
						"inner join call_user_pay_trx cu "+
						"on cu.call_pay_trx_rawid = ct.call_pay_trx_rawid "+
						"where ct.rawid = "+rawidLiteral(call_time_hst_rawid);
				
				// The INSERT ... SELECT writes one reservation per member linked to the payment.
				// The tutor and source slot are inlined from the lookup above, and user_type and
				// rawid are recorded as the requester.
				das.execute("insertReserve", sql, tempMap);
			}						
		} catch (Exception e) {
			// sql holds the last statement assigned in this call, which is empty if building
			// the delete threw.
			Exception_Error_Print.error_print(e,err_fileName, "saveReserve", sql);
		}			
	}

	/**
	 * Renders an id as an SQL numeric literal: null gives the keyword null, " 42 " gives 42 and
	 * "007" gives 7. Anything Long.parseLong rejects throws NumberFormatException, which the
	 * calling method's catch block logs.
	 */
	private static String rawidLiteral(String value) {
		return value == null ? "null" : String.valueOf(Long.parseLong(value.trim()));
	}
}
