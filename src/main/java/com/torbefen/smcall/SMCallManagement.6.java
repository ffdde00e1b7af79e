package com.torbefen.smcall;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Builds and runs the learner "my page" queries for the phone and video English class code set in
 * the scall.callclasstype configuration property.
 */
public class SMCallManagement implements Command{
	Logger logger = Logger.getLogger(this.getClass());
	String sql="";
	
	/**
	 * query_gb picks one query: "search", "room", "view" or "date_list", and any other value gives
	 * the study history. Only the arguments that query binds are used. The list is empty whenever
	 * an exception is thrown, because the assignment below is then skipped.
	 */
	public LinkedList user_myPageMng(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid,String rawid,String start_dt,String end_dt,String query_gb) {
		
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
 		
		try {
			// The das argument is replaced here, so every query runs against the database named in
			// AppConfig.
			das = new DAS3(AppConfig.getInstance().getDBName());

			// A null query_gb throws inside the try and ends with the empty list.
			if(query_gb.equals("search")){  //수강기간
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + " >> 수강기간 */");
				query.append("\n  SELECT SP.RAWID,TO_CHAR(START_DT,'YYYY-MM-DD') START_DT,TO_CHAR(END_DT,'YYYY-MM-DD') END_DT  ");
				query.append("\n    FROM SCALL_PAY_TRX SP,  SCALL_USER_PAY_TRX SU  ");
				query.append("\n   WHERE SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' ");
				// Keeps only paid, undeleted periods for this class code that have started and
				// have not yet ended, newest first.
				query.append("\n     AND SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.START_DT < SYSDATE AND SP.END_DT >= TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
				query.append("\n \t AND SP.RAWID=SU.SCALL_PAY_TRX_RAWID ");
				query.append("\n \t AND SU.USER_RAWID = ? ");
				query.append("\n\tORDER BY RAWID DESC ");
				dataList.add(user_rawid);
			}else if(query_gb.equals("room")){ //강의실입장 정보
				sql = "SELECT PM.CALL_TIME FROM SCALL_PAY_TRX SP \n" +
						"INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID \n" +
						"WHERE SP.RAWID = ? \n";
				dataList.add(rawid);
				
				// The first row's "call_time" decides the entry window below. With no row for
				// rawid, get(0) throws and the method returns an empty list. A missing key gives
				// null, and toString then throws.
				String call_time = ((LinkedHashMap) das.select(null, sql, dataList).get(0)).get("call_time").toString();
				
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + " >> 강의실입장 정보 */");
				query.append("\n SELECT TT.SCALL_TIME_TIMEID, TM.NAME, UM.ENNAME, UM.USER_ID, CM.DESCRIPTION||'  '||STM.HOUR_CD||'시 '||STM.MINUTE_CD||'분' CALLTIME");
				query.append("\n , TM.RAWID SCALL_TUTOR_RAWID, TT.CALL_DT");
				query.append("\n FROM SCALL_USER_PAY_TRX SU");
				query.append("\n INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID");
				query.append("\n INNER JOIN SCALL_PAY_TRX PT ON PT.RAWID = SU.SCALL_PAY_TRX_RAWID AND PT.PAY_YN = 'Y' AND PT.DEL_YN = 'N'");
				query.append("\n AND PT.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND PT.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD')");
				query.append("\n INNER JOIN SCALL_TIME_TRX TT ON TT.SCALL_PAY_TRX_RAWID = PT.RAWID AND TT.START_YN = 'Y' ");
				// entry is open from about 5 minutes before the call until 20 or 40 minutes after it
				if(call_time.equals("20")){
					// Oracle date subtraction is in days, so -0.0035 × 1440 ≈ -5.04 minutes and
					// 0.0139 × 1440 ≈ 20.0 minutes.
					query.append("\n AND SYSDATE - CALL_DT BETWEEN -0.0035 AND 0.0139");
				}else{
					// Any call_time other than "20" gets this window: 0.0278 × 1440 ≈ 40.0
					// minutes.
					query.append("\n AND SYSDATE - CALL_DT BETWEEN -0.0035 AND 0.0278");
				}
				query.append("\n INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID = TT.SCALL_TIME_TIMEID");
				query.append("\n INNER JOIN SCALL_TUTOR_MST TM ON TM.RAWID = TT.SCALL_TUTOR_RAWID");
				query.append("\n INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD");
				query.append("\n WHERE SU.USER_RAWID = ? AND SU.DEL_YN = 'N'");

				// The list still holds rawid from the call_time lookup. It must be emptied so that
				// user_rawid binds to the only placeholder.
				dataList.clear();
				dataList.add(user_rawid);
			}else if(query_gb.equals("view")){ //mypage 상세정보
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + " >> mypage 상세정보 */");
				// DECODE gives null for a CALL_TYPE_CD other than 'P' or 'V', so the product name
				// then starts at '영어'.
				query.append("\n SELECT DISTINCT TO_CHAR(SP.START_DT,'YYYY-MM-DD') START_DT,TO_CHAR(SP.END_DT,'YYYY-MM-DD') END_DT,DECODE(SPR.CALL_TYPE_CD, 'P', '전화', 'V', '화상')||'영어 1:'||SPR.USER_COUNT||' ('||SPR.CALL_TIME||'분) 주'||CT2.CALL_COUNT||'회'  PRODUCT_NAME, BM.BOOK_NAME,CT2.CALLTIME,TU.TUTOR_NAME,CNT.RE_CALL,CNT.CALL_CNT ");
				query.append("\n   FROM SCALL_PAY_TRX SP ");
				query.append("\n   INNER JOIN SCALL_PRODUCT_MST SPR ON SP.SCALL_PRODUCT_RAWID=SPR.RAWID ");
				query.append("\n   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID ");
				query.append("\n   INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID ");
				query.append("\n   INNER JOIN BOOK_MST BM ON CM.UNIT_LEVEL= BM.BOOK_CD ");
				query.append("\n   LEFT OUTER JOIN ( ");
				// Turns up to five time slots into one CALLTIME string joined by <BR>; a sixth
				// slot and later ones are left out. CALL_COUNT counts distinct day descriptions,
				// so two slots on the same day count once.
				query.append("\n                    SELECT RAWID,  MAX(DECODE(RN, 1, DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 2, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 3, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) ||     MAX(DECODE(RN, 4, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) ||MAX(DECODE(RN, 5, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) CALLTIME, COUNT(DISTINCT DESCRIPTION) CALL_COUNT ");
				query.append("\n                          FROM ( ");
				query.append("\n                                SELECT SP.RAWID, CM.DESCRIPTION, STM.HOUR_CD, STM.MINUTE_CD, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TIME_TIMEID) RN ");
				query.append("\n                                    FROM ( ");
				query.append("\n                                        SELECT DISTINCT ST.SCALL_PAY_TRX_RAWID RAWID,ST.SCALL_TIME_TIMEID ");
				query.append("\n                                          FROM SCALL_TIME_TRX ST ");
				// Slots that were not changed are listed directly. Changed slots are listed only
				// if they also appear in SCALL_TIME_DEL_TRX for the same payment.
				query.append("\n                                         WHERE ST.SCALL_PAY_TRX_RAWID = ? AND ST.START_YN = 'Y' and st.change_yn = 'N'   ");
				query.append("\n\t\t\t\t\t\t\t\t\t\t UNION ");
				query.append("\n                                        SELECT DISTINCT ST.SCALL_PAY_TRX_RAWID RAWID,ST.SCALL_TIME_TIMEID ");
				query.append("\n                                          FROM SCALL_TIME_TRX ST ");
				query.append("\n    \t\t\t\t\t\t\t    INNER JOIN SCALL_TIME_DEL_TRX STD ON STD.SCALL_TIME_TRX_RAWID=ST.RAWID AND STD.SCALL_PAY_TRX_RAWID = ST.SCALL_PAY_TRX_RAWID ");
				query.append("\n                                         WHERE ST.SCALL_PAY_TRX_RAWID = ? AND ST.START_YN = 'Y' and st.change_yn = 'Y'    ");
				query.append("\n                                        ) SP ");
				query.append("\n                               INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =SP.SCALL_TIME_TIMEID ");
				query.append("\n                               INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD   ");
				query.append("\n                             ) GROUP BY RAWID  )     CT2 ON CT2.RAWID = SP.RAWID /* 신청 시간 */    ");
				query.append("\n      LEFT OUTER JOIN ( ");
				query.append("\n                        SELECT RAWID, MAX(DECODE(RN, 1, TUTOR_NAME)) || MAX(DECODE(RN, 2, '<BR>'||TUTOR_NAME)) || MAX(DECODE(RN, 3, '<BR>'||TUTOR_NAME)) ||     MAX(DECODE(RN, 4, '<BR>'||TUTOR_NAME)) ||MAX(DECODE(RN, 5, '<BR>'||TUTOR_NAME)) TUTOR_NAME ");
				query.append("\n                          FROM ( ");
				query.append("\n                               SELECT SP.RAWID, SP.TUTOR_NAME, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TUTOR_RAWID) RN ");
				query.append("\n                                    FROM ( ");
				query.append("\n                                        SELECT DISTINCT ST.SCALL_PAY_TRX_RAWID RAWID,ST.SCALL_TUTOR_RAWID,STU.NAME TUTOR_NAME ");
				query.append("\n                                          FROM  SCALL_TIME_TRX ST ");
				query.append("\n                                    INNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=ST.SCALL_TUTOR_RAWID ");
				query.append("\n                                           WHERE ST.SCALL_PAY_TRX_RAWID = ? AND ST.START_YN = 'Y'");
				query.append("\n                                           ) SP ");
				query.append("\n                             ) GROUP BY RAWID  ) TU ON TU.RAWID = SP.RAWID /* 강사 */    ");
				// Inner join: a payment with no started time rows returns no row at all. RE_CALL
				// counts the rows with CALL_YN 'N', and CALL_CNT counts every row.
				query.append("\n            INNER JOIN ( ");
				query.append("\n                        SELECT RAWID, SUM(DECODE(CALL_YN,'N',1,0)) RE_CALL,COUNT(*) CALL_CNT ");
				query.append("\n                          FROM ( SELECT ST.SCALL_PAY_TRX_RAWID RAWID, CALL_DT,CALL_YN   ");
				query.append("\n                                     FROM SCALL_TIME_TRX ST ");
				query.append("\n                                     WHERE  ST.SCALL_PAY_TRX_RAWID = ? AND ST.START_YN = 'Y'  ");
				query.append("\n                                ) GROUP BY RAWID ) CNT ON CNT.RAWID= SP.RAWID /* 잔여강의*/  ");
				query.append("\n WHERE SP.RAWID = ? ");
				// Binds positionally to the five placeholders above, and every one of them is
				// rawid.
				dataList.add(rawid);
				dataList.add(rawid);
				dataList.add(rawid);
				dataList.add(rawid);
				dataList.add(rawid);
			}else if(query_gb.equals("date_list")){ //mypage 학습날짜
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + " >> mypage 학습날짜 */");
				query.append("\n SELECT TO_CHAR(TMPDAY,'YYYY-MM-DD') TMPDAY, TMPDATE,TO_CHAR(TMPDAY,'YYYY-MM') TMPDAY2,TO_CHAR(TMPDAY,'MM') MONTH,TO_CHAR(TMPDAY,'DD') DAY,COUNT(TO_CHAR(TMPDAY,'YYYY-MM')) OVER (PARTITION BY TO_CHAR(TMPDAY,'YYYY-MM'))  ROW_CNT ");
				query.append("    FROM ( ");
				// Generates one row per day from start_dt to end_dt inclusive; a 7-day span gives
				// LEVEL 1..7. TO_DATE without a format uses the session's date format, and 'D'
				// numbering follows NLS_TERRITORY. Where day 1 is Sunday, TMPDATE runs '00'..'06',
				// and the filter drops '00'.
				query.append("\n        SELECT (TO_DATE(?) - 1) + LEVEL TMPDAY, '0'||(TO_CHAR((TO_DATE(?) - 1) + LEVEL, 'D') - 1) TMPDATE  FROM DUAL    CONNECT BY LEVEL <= TO_DATE(?)-TO_DATE(?)+1 ");
				query.append("\n        ) WHERE TMPDATE <> '00' ");
				query.append("\n  ORDER BY TMPDAY ");
				// Order must match the placeholders: start, start, end, start. The last one is
				// subtracted in the LEVEL bound.
				dataList.add(start_dt);
				dataList.add(start_dt);
				dataList.add(end_dt);
				dataList.add(start_dt);
				
			}else{ //mypage 학습내역
				
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + " >> mypage 학습내역 */");
				query.append("\n SELECT * FROM ( ");
				// A day that matches a SCALL_DEL_TIME_TRX date for the same user shows '연기' in
				// place of the computed status. ROW_CNT is above 1 when one day has several calls.
				query.append("\n SELECT A.*, B.CALL_DT CHANG_DT, CASE WHEN A.TMPDAY=B.CALL_DT AND A.USER_RAWID=B.USER_RAWID THEN '연기' ELSE PRESENCE_TXT END PRESENCE,COUNT(TMPDAY) OVER (PARTITION BY A.RAWID,A.USER_RAWID,TMPDAY) ROW_CNT FROM ( ");
				query.append("\n \tSELECT  A.RAWID, A.SCALL_TIME_TRX_RAWID, A.USER_RAWID,  TMPDAY, TMPDATE, CALL_DAY,PRESENCE_TXT , WRITING_YN, STREAM_URL ,CALL_DT, CHANGE_YN, OFF_DAY, CHANGE_DT_YN, CALL_TIME_B,WRITING_STATUS,VOD_TXT, DAY_AVG, MONTH_AVG,ROW_NUMBER() OVER (PARTITION BY A.USER_RAWID,TMPDAY ORDER BY A.USER_RAWID,TMPDAY) RN,   ");
				query.append("\n            CALL_TYPE_CD, PHONE FROM ( ");
				query.append("\n SELECT RAWID, SCALL_TIME_TRX_RAWID, USER_RAWID, TO_CHAR(TMPDAY, 'YYYY-MM-DD') TMPDAY, TMPDATE, CALL_DAY, ");
				// The first matching WHEN wins: off day, then absent, attended, makeup, scheduled.
				// Days without a call get null.
				query.append("\n\t    CASE WHEN CALL_DAY = 'Y' AND OFF_DAY = 'Y'  THEN '휴강' ");
				query.append("\n\t\t\t WHEN CALL_DAY = 'Y' AND CALL_DT <= SYSDATE AND ABSENT_YN = 'Y' THEN '결석' ");
				query.append("\n\t\t\t WHEN CALL_DAY = 'Y' AND CALL_DT <= SYSDATE AND CALL_YN = 'Y' THEN '출석' ");
				query.append("\n\t\t\t WHEN CHANGE_YN = 'Y' AND CALL_DAY = 'Y' THEN '보강' ");
				query.append("\n\t         WHEN CALL_DAY = 'Y' AND CALL_DT > SYSDATE  THEN '수업'  ");
				query.append("\n              END PRESENCE_TXT,  ");
				query.append("\n \t\tWRITING_YN, ");
				// URLs not starting with "http" have their mms prefix rewritten; others pass
				// through unchanged.
				query.append("\n\t\tDECODE(SUBSTR(STREAM_URL, 1, 4), 'http', STREAM_URL, REPLACE(STREAM_URL, 'mms://vod.example/call_video/', 'http://vod.example:8050/') ) ");
				query.append("\n        STREAM_URL ,CALL_DT, CHANGE_YN, OFF_DAY, CHANGE_DT_YN, CALL_TIME_B,   ");
				query.append("\n\t\tCASE WHEN WRITING_YN='N' THEN 'WRITE' ");
				query.append("\n\t\t     WHEN WRITING_YN='Y' AND (WRITE_CHECK_CD IS NULL OR WRITE_CHECK_CD != '2E') THEN 'WAIT' ");
				query.append("\n\t\t     WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'N' THEN 'REWRITE' ");
				query.append("\n             WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'Y' THEN 'END' ");
				query.append("\n\t\t     ELSE '' END WRITING_STATUS,   ");
				// A recording can be played until two months after the call day. At the exact
				// boundary instant neither branch matches, and VOD_TXT is ''.
				query.append("\n\t\tCASE WHEN (STREAM_URL) IS NOT NULL AND  SYSDATE <  ADD_MONTHS(TO_DATE(TMPDAY),2) THEN '재생'  ");
				query.append("\n\t\t\t WHEN (STREAM_URL) IS NOT NULL AND  SYSDATE >  ADD_MONTHS(TO_DATE(TMPDAY),2)  THEN '만료' ELSE '' END VOD_TXT, ");
				query.append("\n        CALL_TYPE_CD, PHONE ");
				query.append("\n   FROM ( ");
				query.append("\n\t\tSELECT DISTINCT A.*,    ");
				query.append("\n               CASE WHEN A.TMPDAY = B.CALL_DT THEN 'Y' ELSE 'N' END CALL_DAY, DECODE(B.CALL_YN, NULL, 'N' , B.CALL_YN) CALL_YN,    ");
				query.append("\n\t\t\t   CASE WHEN SO.DAY_OFF = B.CALL_DT THEN 'Y' ELSE 'N' END OFF_DAY,CASE WHEN A.TMPDAY = b.CHANG_CALL_DT THEN 'Y' ELSE 'N' END CHANGE_DT_YN, ");
				query.append("\n               B.WRITING_YN, B.WRITING,B.CALL_DESC, B.WRITING_TITLE, DECODE(B.STREAM_URL, NULL, '', B.STREAM_URL) STREAM_URL, ");
				query.append("\n \t\t\t   B.CALL_DT, DECODE(CHANGE_YN, NULL, 'N' , CHANGE_YN)  CHANGE_YN, B. CALL_TIME_B, B.SCALL_TIME_TRX_RAWID, B.WRITE_FINISH_YN ,B.WRITE_CHECK_CD, ");
				query.append("\n               B.CALL_TYPE_CD, B.PHONE, B.ABSENT_YN ");
				query.append("\n   \t\t  FROM (  SELECT UM.RAWID, UM.USER_RAWID, TD.TMPDAY, TD.TMPDATE ");
				// Same day generator as "date_list", so it has the same date-format and weekday
				// rules.
				query.append("\n                    FROM ( SELECT (TO_DATE(?) - 1) + LEVEL TMPDAY, '0'||(TO_CHAR((TO_DATE(?) - 1) + LEVEL, 'D') - 1) TMPDATE  FROM DUAL    CONNECT BY LEVEL <= TO_DATE(?)-TO_DATE(?)+1 ) TD ");
				query.append("\n            NATURAL JOIN (  SELECT A.RAWID,B.CLASS_RAWID,B.USER_RAWID ");
				query.append("\n\t\t\t\t\t\t\t  FROM SCALL_PAY_TRX A ");
				query.append("\n\t\t\t\t\t\tINNER JOIN SCALL_USER_PAY_TRX B ON A.RAWID = B.SCALL_PAY_TRX_RAWID     ");
				query.append("\n\t\t\t\t\t\t\t WHERE A.RAWID = ? AND B.USER_RAWID = ? ");
				query.append("\n\t\t\t\t\t\t\t    ) UM  ");
				query.append("\n                   WHERE TD.TMPDATE <> '00' ORDER BY UM.RAWID, TMPDAY     ) A -- 전체 날짜");
				query.append("\n LEFT OUTER JOIN ( ");
				query.append("\n                  SELECT ST.SCALL_PAY_TRX_RAWID,ST.RAWID SCALL_TIME_TRX_RAWID,ST.SCALL_TIME_TIMEID,TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, ST.CALL_YN, ST.CHANGE_YN, SU.USER_RAWID, STS.CALL_DESC, STS.WRITING_YN,  ");
				query.append("\n\t\t\t\t\t\t STS.STREAM_URL,SD.CALL_DT CHANG_CALL_DT,STS.WRITING_TITLE,STS.WRITING, CM.DESCRIPTION||STM.HOUR_CD||':'||STM.MINUTE_CD CALL_TIME_B,   ");
				query.append("\n\t\t\t\t\t\t STS.WRITE_FINISH_YN ,STS.WRITE_CHECK_CD, ");
				query.append("\n\t\t\t\t\t\t SP.CALL_TYPE_CD, ");
				query.append("\n                         CASE WHEN CALL_COM_CD ='TP' AND SP.TEL_NUMBER IS NOT NULL THEN SP.TEL_NUMBER ");
				query.append("\n                              WHEN CALL_COM_CD ='CP' AND SP.CP_NUMBER IS NOT NULL THEN SP.CP_NUMBER ");
				query.append("\n                              ELSE SP.EMERGENCY_NUMBER END PHONE, STU.NAME TUTOR_NAME, STS.ABSENT_YN ");
				query.append("\n\t\t\t\t    FROM SCALL_TIME_TRX ST ");
				query.append("\n              INNER JOIN SCALL_TUTOR_MST STU ON ST.SCALL_TUTOR_RAWID = STU.RAWID ");
				query.append("\n              INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID AND BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "'  ");
				query.append("\n              INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =ST.SCALL_TIME_TIMEID ");
				query.append("\n              INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD  ");
				query.append("\n\t\t\t  INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID= SP.RAWID ");
				query.append("\n               LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID = ST.RAWID AND STS.USER_RAWID = SU.USER_RAWID ");
				query.append("\n               LEFT JOIN SCALL_DEL_TIME_TRX SD ON SD.SCALL_TIME_TRX_RAWID=ST.RAWID  AND SD.START_YN = 'Y'  ");
				query.append("\n                   WHERE ST.START_YN = 'Y' ");
				query.append("\n   \t\t\t\t  ) B ON A.TMPDAY= B.CALL_DT AND A.USER_RAWID = B.USER_RAWID AND A.RAWID=B.SCALL_PAY_TRX_RAWID /*학습현황*/ ");
				query.append("\n \t    LEFT JOIN SCALL_OFF_MST SO ON SO.DAY_OFF = B.CALL_DT /*콜휴일*/ ");
				query.append("\n        ) ");
				query.append("\n ORDER BY RAWID,USER_RAWID,TMPDAY ");
				query.append("\n ) A, (");
				// DAY_AVG halves the average sum. For example, prepare 8 and part 6 give 7.
				query.append("\n  SELECT DISTINCT RAWID, USER_RAWID,SCALL_TIME_TRX_RAWID,DAY,AVG(SCORE_PREPARE+SCORE_PART) OVER(PARTITION BY RAWID,USER_RAWID,DAY)/2 DAY_AVG ");
				query.append("\n    FROM ( ");
				query.append("\n          SELECT SP.RAWID, STS.USER_RAWID, ST.RAWID SCALL_TIME_TRX_RAWID, TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') DAY,SCORE_PREPARE,SCORE_PART ");
				query.append("\n            FROM SCALL_PAY_TRX SP ");
				query.append("\n      INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
				query.append("\n       LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID = ST.RAWID ");
				query.append("\n           WHERE BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' ");
				query.append("\n         ) ");
				query.append("\n ORDER BY RAWID, USER_RAWID, DAY ");
				query.append("\n ) B, (");
				query.append("\n  SELECT DISTINCT RAWID, USER_RAWID,MONTH,AVG(FINISH_GRADE) OVER(PARTITION BY RAWID,USER_RAWID,MONTH) MONTH_AVG ");
				query.append("\n    FROM ( ");
				query.append("\n          SELECT SP.RAWID, SE.USER_RAWID, ST.RAWID SCALL_TIME_TRX_RAWID, TO_CHAR(ST.CALL_DT,'YYYY-MM') MONTH,SE.FINISH_GRADE ");
				query.append("\n            FROM SCALL_PAY_TRX SP ");
				query.append("\n      INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
				query.append("\n       LEFT JOIN SCALL_EVALUATION_TRX SE ON SE.SCALL_PAY_TRX_RAWID = SP.RAWID ");
				query.append("\n           WHERE BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' ");
				query.append("\n         ) ");
				query.append("\n ORDER BY RAWID, USER_RAWID, MONTH ");
				query.append("\n ) C ");
				// Old-style outer joins keep every generated day even when it has no scores.
				query.append("\n WHERE A.RAWID=B.RAWID(+) AND A.RAWID=C.RAWID(+) AND  A.USER_RAWID=B.USER_RAWID(+) AND A.USER_RAWID=C.USER_RAWID(+) and a.scall_time_trx_rawid=b.SCall_time_trx_rawid(+)  ");
			   
				query.append("\n ) A, ");
				query.append("\n (SELECT DISTINCT SP.RAWID,SU.USER_RAWID, TO_CHAR(SD.CALL_DT,'YYYY-MM-DD') CALL_DT ");
				query.append("\n\tFROM SCALL_PAY_TRX SP ");
				query.append("\n    INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID ");
				query.append("\n\tINNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID=SP.RAWID ");
				query.append("\n\tINNER JOIN SCALL_DEL_TIME_TRX SD ON SD.SCALL_TIME_TRX_RAWID=ST.RAWID ");
				query.append("\n  )B ");
				query.append("\n  WHERE A.RAWID=B.RAWID(+) AND A.TMPDAY=B.CALL_DT(+) AND A.USER_RAWID=B.USER_RAWID(+) ");
				query.append("\n ORDER BY A.RAWID, A.USER_RAWID,A.TMPDAY, A.RN ");
				query.append("\n ) A   WHERE A.RAWID=? AND USER_RAWID = ? ");
				// Eight positional binds: four dates for the day generator, then rawid and
				// user_rawid inside it, then rawid and user_rawid for the outer filter.
				dataList.add(start_dt);
				dataList.add(start_dt);
				dataList.add(end_dt);
				dataList.add(start_dt);
				dataList.add(rawid);
				dataList.add(user_rawid);
				dataList.add(rawid);
				dataList.add(user_rawid);
				
			}
		
			rowset = das.select(null, query.toString(), dataList);
			
		}catch(Exception e){
			logger.equals(e);
		}
		
		return rowset;
	}
	
}
