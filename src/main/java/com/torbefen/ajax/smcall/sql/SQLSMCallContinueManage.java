/*
 * Creates a continuation of an existing call-class payment inside one database transaction. It
 * draws a new payment id, copies the enrolled students to that id, books free tutor time slots for
 * the new period, inserts the new payment row and marks the old payment as continued.
 * saveContinueApp runs these steps in order on one DAS3 connection, commits only after the final
 * update, and on any exception rolls back and returns 0. The DAS3 handle and the SQL text are
 * instance fields that every call overwrites.
 */
package com.torbefen.ajax.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

import org.apache.log4j.Logger;

public class SQLSMCallContinueManage {
	
	private DAS3 das = null;
	
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Holds the slot-search query text built in saveContinueApp; it is reassigned each time before
	 * it is used.
	 */
	private String sql = "";
	
	
	
	/**
	 * Returns the new SCALL_PAY_TRX id as an int, or 0 on failure. period must be "start~end" with
	 * dates in YYYY-MM-DD form, because the end is compared as text. timeid and content_rawid are
	 * comma-separated lists. call_type is not read.
	 */
	public int saveContinueApp(String scall_pay_trx_rawid , String content_rawid , String timeid , String period , String call_type ,  String user_rawid ,  String user_type , String call_time) {
		int iResult = 0;
		
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<LinkedHashMap<Object,Object>> insert_call_user_list = new LinkedList<LinkedHashMap<Object,Object>>();
		LinkedList<LinkedHashMap<Object,Object>> insert_booking_list = new LinkedList<LinkedHashMap<Object,Object>>();
		
		int class_count = 0;
		
		Connection conn = null;
		
		String tutor_rawid = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			// The new id is drawn before any insert so that the student rows, the booking rows and
			// the new payment row can all reference it.
			String scall_pay_rawid = ((LinkedHashMap<Object,Object>)das.select( null , "SELECT SEQ_SCALL_PAY_TRX.NEXTVAL RAWID FROM DUAL" , null).get(0)).get("rawid").toString();
			
			
			dataList.add(scall_pay_trx_rawid);
			rowset = das.select(null, "SELECT SCALL_TUTOR_RAWID FROM SCALL_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = ? AND CHANGE_YN = 'N' GROUP BY SCALL_TUTOR_RAWID", dataList);
			
		
			
			for(int i=0; i < rowset.size(); i++) {
				LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object,Object>) rowset.get(i);
				tutor_rawid += "," + temp.get("scall_tutor_rawid");
				
			}
			// This strips the leading comma from the joined list. If the old payment has no
			// unchanged time rows, the string is empty, substring(1) throws, and the catch rolls
			// back and returns 0.
			tutor_rawid = tutor_rawid.substring(1);
			
			
			rowset = das.select(null, "SELECT CLASS_RAWID, USER_RAWID FROM SCALL_USER_PAY_TRX WHERE SCALL_PAY_TRX_RAWID = ? ", dataList);
			
			/*수강 학생 테이블 insert */
			
			for(int i=0; i < rowset.size(); i++) {
				LinkedHashMap<Object,Object> user_map = new LinkedHashMap<Object,Object>();
				LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object,Object>) rowset.get(i);
				
				// Keys that join a column name and an SQL expression with a plus sign carry a null
				// value. The same form is used for CREATE_DT with SYSDATE and for the booking and
				// payment rows below.
				user_map.put("RAWID+SEQ_SCALL_USER_PAY_TRX.NEXTVAL", null);
				user_map.put("SCALL_PAY_TRX_RAWID", scall_pay_rawid);
				user_map.put("CLASS_RAWID", temp.get("class_rawid"));
				user_map.put("USER_RAWID", temp.get("user_rawid"));
				user_map.put("CREATE_DT+SYSDATE", null);
				user_map.put("DEL_YN", "N");
				user_map.put("UPDATE_DT", "");
				
				insert_call_user_list.add(user_map);
			}
			
			// This batch is passed the transaction's conn, so the student copies are discarded if
			// a later step fails.
			das.batchInsert(conn, "SCALL_USER_PAY_TRX", insert_call_user_list);
			
			
			// dataList is reused as the parameter list for the slot query, so the old payment id
			// must be removed first or it would shift every placeholder.
			dataList.clear();
			
			
			
			/* 1. 40분 , 50분 수업일 경우 call_time gap 조회 쿼리 데이터 생성 */ 
			String timeid_lists = "";
			
			// Each time id is six characters: day, hour and minute, two each. When call_time is
			// not "10", the extra 10-minute slots a longer class occupies are added to the list.
			if(call_time.equals("10")) {
				timeid_lists = timeid;
			} else {
				String[] arrTimeid = timeid.split(",");
				for(int i = 0; i < arrTimeid.length; i++) {
					 
					String day_cd = arrTimeid[i].substring(0,2);
					String hour_cd = arrTimeid[i].substring(2,4);
					String minute_cd = arrTimeid[i].substring(4,6);
					
					timeid_lists += "," + arrTimeid[i];
					// The minute is not zero-padded, which still gives two digits because minutes
					// here are at least 00. Example: 011020 adds 011030.
					timeid_lists += "," + day_cd + hour_cd + (Integer.parseInt(minute_cd) + 10);
					
					//50분일 경우 
					if(call_time.equals("40")) {   
						
						// When call_time is "40", three more slots follow the start. From minute
						// 40 they roll into the next hour, so 011040 gives 011050, 011100 and
						// 011110. From minute 20 they stay in the hour, so 011020 gives 011030,
						// 011040 and 011050.
						if(minute_cd.equals("40")) {
							timeid_lists += "," + day_cd + String.format("%02d", Integer.parseInt(hour_cd) + 1) + "00";
							timeid_lists += "," + day_cd + String.format("%02d", Integer.parseInt(hour_cd) + 1) + "10";
						} else {
							timeid_lists += "," + day_cd + hour_cd + (Integer.parseInt(minute_cd) + 20);
							timeid_lists += "," + day_cd + hour_cd + (Integer.parseInt(minute_cd) + 30);
						}
					}
					
				}
				
				timeid_lists = timeid_lists.substring(1);
			}
			
			// time ids are bound as parameters, one placeholder each
			LinkedList<Object> timeid_params = new LinkedList<Object>();
			String timeid_marks = "";
			// Each time id gets its own ? placeholder. The values are bound in the same order as
			// they are listed.
			if (!timeid_lists.isEmpty()) {
				String[] arrTimeidList = timeid_lists.split(",");
				for (int i = 0; i < arrTimeidList.length; i++) {
					timeid_params.add(arrTimeidList[i]);
					timeid_marks += ",?";
				}
				timeid_marks = timeid_marks.substring(1);
			}
			
			
			sql = "SELECT CALL_DT, TUTOR_RAWID, TIMEID, MIN(TEACH_ORDER) TEACH_ORDER ";
			sql += "\n, ROW_NUMBER() OVER (PARTITION BY TO_CHAR(TO_DATE(CALL_DT, 'YYYY-MM-DD HH24:MI:SS')) ORDER BY CALL_DT) RN ";
			sql += " \nFROM ( ";
			sql += "\n    SELECT TO_CHAR(BD.BASE_DATE, 'YYYY-MM-DD')||' '||TB.HOUR_CD||':'||TB.MINUTE_CD||':00' CALL_DT, ";
			sql += "\n\t TB.RAWID TUTOR_RAWID, TB.TIMEID, TB.TEACH_ORDER ";
			sql += "\n    FROM ( ";
			sql += "\n            SELECT TO_DATE(?) + (LEVEL - 1) BASE_DATE ";
			sql += "\n            FROM DUAL ";
			// LEVEL runs from 1 to 48, so the query scans 48 consecutive days starting at the
			// period start. Days after the period end are dropped by the outer WHERE.
			sql += "\n            CONNECT BY LEVEL < 49 ";
			sql += "\n    ) BD ";
			sql += "\n    INNER JOIN ( ";
			sql += "\n        SELECT STM.RAWID, STM2.TIMEID, STM2.DAY_CD, STM2.HOUR_CD, STM2.MINUTE_CD, STM.TEACH_ORDER ";
			sql += "\n        FROM SCALL_TUTOR_MST STM, SCALL_TIME_MST STM2 ";
			// The tutor ids read from SCALL_TIME_TRX are written into the SQL text. The time ids
			// are bound as parameters.
			sql += "\n        WHERE STM.RAWID IN ("+ tutor_rawid +") AND STM2.TIMEID IN (" + timeid_marks + ") ";
			
			// A slot matches a date only when its DAY_CD equals the date's day-of-week number
			// minus one.
			sql += "\n    ) TB ON TB.DAY_CD = TO_CHAR(BD.BASE_DATE, 'D') - 1 ";
			sql += "\n    LEFT JOIN SCALL_EX_TIME_MST ETM ON ETM.SCALL_TUTOR_RAWID = TB.RAWID ";
			sql += "\n    AND ETM.SCALL_TIME_TIMEID = TB.TIMEID ";
			sql += "\n    LEFT JOIN SCALL_OFF_MST SOM ON SOM.DAY_OFF = BD.BASE_DATE ";
			sql += "\n    LEFT JOIN SCALL_BOOKING_TIME_TRX BTT ON BTT.SCALL_TUTOR_RAWID = TB.RAWID ";
			sql += "\n    AND TO_CHAR(BTT.CALL_DT, 'YYYY-MM-DD') = BD.BASE_DATE AND BTT.SCALL_TIME_TIMEID = TB.TIMEID ";
			sql += "\n    LEFT JOIN SCALL_TIME_TRX STT ON STT.SCALL_TUTOR_RAWID = TB.RAWID ";
			sql += "\n    AND TO_CHAR(STT.CALL_DT, 'YYYY-MM-DD') = BD.BASE_DATE AND STT.SCALL_TIME_TIMEID = TB.TIMEID ";
			// A slot is kept only if it has no tutor exception, is not on a day off, and is not
			// already booked or taken for that tutor, date and time id.
			sql += "\n    WHERE ETM.RAWID IS NULL AND SOM.RAWID IS NULL AND BTT.RAWID IS NULL AND STT.RAWID IS NULL ";
			sql += "\n) ";
			sql += "\nWHERE TO_CHAR(TO_DATE(CALL_DT, 'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD') <= ? ";
			sql += "\nGROUP BY CALL_DT, TUTOR_RAWID, TIMEID ";
			sql += "\nORDER BY CALL_DT \n";
			
			// Binding order must follow the placeholders in the SQL: the period start for TO_DATE,
			// then one value per time id, then the period end.
			dataList.add(period.split("~")[0]);
			dataList.addAll(timeid_params);
			dataList.add(period.split("~")[1]);
			
			rowset = das.select(null , sql , dataList);
			
			// The counter starts at -1 so that the first RN 1 row moves it to index 0 of
			// content_rawid.
			int content_count = -1;
			
			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object,Object>) rowset.get(i);
				LinkedHashMap<Object,Object> booking_map = new LinkedHashMap<Object,Object>();
				
				booking_map.put("RAWID+SEQ_SCALL_BOOKING_TIME_TRX.NEXTVAL", null);
				booking_map.put("SCALL_PAY_TRX_RAWID", scall_pay_rawid);
				booking_map.put("SCALL_TUTOR_RAWID" , temp.get("tutor_rawid"));
				booking_map.put("CALL_CLASS_CD" , AppConfig.getInstance().getProperty("scall.callclasstype"));
				booking_map.put("CALL_YN", "N");
				booking_map.put("CREATE_DT+SYSDATE", null);
				booking_map.put("DEL_YN", "N");
				
				// An RN of 1 starts a new class. It advances to the next content id and counts one
				// class. Later rows in the same partition reuse that content id. For example, RN
				// values 1,2,1,2 use content indexes 0,0,1,1 and give class_count 2. Too few
				// content ids throws, and the catch returns 0.
				if (temp.get("rn").equals("1")) {
					content_count++;
					booking_map.put("START_YN", "Y");
					booking_map.put("CONTENTS_RAWID", content_rawid.split(",")[content_count]);
					class_count++;
				} else {
					booking_map.put("START_YN", "N");
					booking_map.put("CONTENTS_RAWID", content_rawid.split(",")[content_count]);
				}
				
				// CALL_DT is inserted through a Function that wraps the bound text in TO_DATE with
				// the full date-time format, instead of being inserted as a plain value.
				Function call_dt = new Function();
				call_dt.columnName = "CALL_DT";
				call_dt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
				call_dt.funcList = new LinkedList<Object>();
				call_dt.funcList.add(temp.get("call_dt"));
				
				
				booking_map.put(call_dt , null);
				booking_map.put("SCALL_TIME_TIMEID", temp.get("timeid"));
				
				insert_booking_list.add(booking_map);
				
			}
			
			das.batchInsert(conn, "SCALL_BOOKING_TIME_TRX", insert_booking_list);
			
			dataList.clear();
			// dataList now holds only the old payment id. The same list is reused as the WHERE
			// parameter of the CONTINUE_YN update at the end.
			dataList.add(scall_pay_trx_rawid);
			
			sql = "SELECT PT.*, PM.PRICE FROM SCALL_PAY_TRX PT INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = PT.SCALL_PRODUCT_RAWID WHERE PT.RAWID = ? ";
			rowset = das.select(null , sql , dataList);
			
			LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object,Object>) rowset.get(0);
			LinkedHashMap<Object,Object> call_pay_map = new LinkedHashMap<Object,Object>();
			
			
			call_pay_map.put("RAWID", scall_pay_rawid);
			call_pay_map.put("SCALL_TUTOR_RAWID" , temp.get("scall_tutor_rawid"));
			call_pay_map.put("SCALL_PRODUCT_RAWID" , temp.get("scall_product_rawid"));
			
			call_pay_map.put("CALL_TYPE_CD" , temp.get("call_type_cd"));
			call_pay_map.put("CREATE_DT+SYSDATE" , null);
			call_pay_map.put("START_DT" , period.split("~")[0]);  // 기간
			call_pay_map.put("END_DT", period.split("~")[1]);
			call_pay_map.put("DEL_YN", "N");
			call_pay_map.put("PAY_YN", "N");
			call_pay_map.put("ACADEMY_RAWID", temp.get("academy_rawid"));
			call_pay_map.put("REQ_USER_RAWID", user_rawid);
			call_pay_map.put("USER_TYPE_CD" , user_type);
			call_pay_map.put("CALL_COM_CD" , temp.get("call_com_cd"));
			call_pay_map.put("CALL_CLASS_CD" , AppConfig.getInstance().getProperty("scall.callclasstype"));
			call_pay_map.put("BOOKING_YN", "Y");
			call_pay_map.put("DISPLAY_YN", "N");
			
			call_pay_map.put("AC_PRICE", temp.get("price"));
			// The total is the unit price times the number of classes started. For example, a
			// price of 20000 with 10 classes gives 200000.
			call_pay_map.put("TOT_PRICE", (Integer.parseInt(temp.get("price").toString()) * class_count));
			call_pay_map.put("CALL_COUNT", class_count);
			call_pay_map.put("TEL_NUMBER", temp.get("tel_number"));
			call_pay_map.put("CP_NUMBER", temp.get("cp_number"));
			call_pay_map.put("EMERGENCY_NUMBER", temp.get("emergency_number"));
			// Integer division gives one supplementary class per four classes, so 10 classes give
			// 2.
			call_pay_map.put("SUPPLEMENTRY_COUNT", (class_count / 4));
			call_pay_map.put("CONTINUE_YN" , "N");
			call_pay_map.put("PARENT_RAWID" , scall_pay_trx_rawid);
			
			das.insert(conn, "SCALL_PAY_TRX", call_pay_map);
			
			LinkedHashMap<Object,Object> call_pay_update = new LinkedHashMap<Object,Object>();
			call_pay_update.put("CONTINUE_YN", "Y");
			// The old payment is flagged as continued in the same transaction, so the flag and the
			// new child row, which points back through PARENT_RAWID, are committed together.
			das.update(conn, "SCALL_PAY_TRX", call_pay_update, "WHERE RAWID = ?", dataList);
			das.commit(conn);
			
			// The id is parsed only after the commit, so any earlier failure leaves iResult at 0.
			iResult = Integer.parseInt(scall_pay_rawid);
		}
		catch (Exception e) {
			
			iResult = 0;
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
}
