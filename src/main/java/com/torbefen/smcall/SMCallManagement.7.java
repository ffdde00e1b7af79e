package com.torbefen.smcall;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SMCallManagement implements Command {
	Logger logger = Logger.getLogger(this.getClass());
  /*
   * Builds the study-history query chosen by query_gb ("list1": paged overview,
   * "list2": detail of one payment) and runs it through a new DAS3 connection.
   */
  public LinkedList user_studyList(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String query_gb)
  {
      LinkedList rowset = new LinkedList();
      LinkedList<String> dataList = new LinkedList<String>();
      StringBuffer query = new StringBuffer(32);
      String rawid = req.getParameter("scall_pay_trx_rawid");
      // page is used only by list1 and defaults to "1"; rawid is used only by list2.
      String page = req.getParameter("page")==null?"1":req.getParameter("page");
			
      try
      {
          // The das argument is replaced here, so the caller's instance is not used for this
          // query.
          das = new DAS3(AppConfig.getInstance().getDBName());
          if( query_gb.equals("list1")){
              query.append("/* use:WEB; method-name:" + this.getClass().getName() + " >> 수강이력조회 */");
              // Paging works from the inside out: rows are sorted by CREATE_DT and numbered RN,
              // then reversed by RN so the newest come first, and CEIL(ROWNUM/5) puts five rows on
              // each page. With 12 rows, page 1 holds the newest 5, page 2 the next 5 and page 3
              // the oldest 2.
              query.append("\n SELECT * FROM (SELECT A.*,  CEIL(ROWNUM/5) PAGE FROM (SELECT A.*, ROWNUM RN from ( ");
              query.append("\n       SELECT DISTINCT SP.RAWID,SP.CALL_TYPE_CD,PM.CALL_TIME,TO_CHAR(SP.CREATE_DT,'YYYY-MM-DD') CREATE_DT,TO_CHAR(SP.START_DT,'YYYY-MM-DD') START_DT,TO_CHAR(SP.END_DT,'YYYY-MM-DD') END_DT,TU.TUTOR_NAME,SU2.USER_CNT,CT2.CALLTIME,SE.FINISH_GRADE  ");
              // All rows share the USER_RAWID bound in the join below, so every row is a peer in
              // this ordered window and each row gets the full row count, not a running count.
              query.append("\n       , COUNT(SU.USER_RAWID) OVER (PARTITION BY '' ORDER BY SU.USER_RAWID) TOTAL_CNT  ");
              query.append("\n       FROM SCALL_PAY_TRX SP  ");
              query.append("\n INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID=SP.SCALL_PRODUCT_RAWID  ");
              query.append("\n INNER JOIN SCALL_USER_PAY_TRX SU ON SP.RAWID=SU.SCALL_PAY_TRX_RAWID AND SU.USER_RAWID = ? ");
              query.append("\n INNER JOIN (SELECT SCALL_PAY_TRX_RAWID, COUNT(*) USER_CNT FROM SCALL_USER_PAY_TRX GROUP BY SCALL_PAY_TRX_RAWID) SU2 ON SU2.SCALL_PAY_TRX_RAWID=SP.RAWID ");
              query.append("\n LEFT OUTER JOIN SCALL_EVALUATION_TRX SE ON SE.SCALL_PAY_TRX_RAWID=SP.RAWID ");
              query.append("\n LEFT OUTER JOIN ( ");
              // Up to five call times per payment are joined into one string, ordered by
              // SCALL_TIME_TIMEID and separated by '<BR>'. A sixth or later time is not shown.
              query.append("\n                  SELECT RAWID,  MAX(DECODE(RN, 1, DESCRIPTION || HOUR_CD ||': '|| MINUTE_CD)) || MAX(DECODE(RN, 2, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 3, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) ||     MAX(DECODE(RN, 4, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) ||MAX(DECODE(RN, 5, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) CALLTIME ");
              query.append("\n                    FROM ( ");
              query.append("\n                            SELECT SP.RAWID, CM.DESCRIPTION, STM.HOUR_CD, STM.MINUTE_CD, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TIME_TIMEID) RN ");
              query.append("\n                              FROM ( ");
              query.append("\n                                    SELECT DISTINCT SP.RAWID,ST.SCALL_TIME_TIMEID ");
              query.append("\n                                      FROM SCALL_PAY_TRX SP ");
              query.append("\n                                INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID AND ST.START_YN = 'Y'   ");
              query.append("\n                                     WHERE BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' ");
              query.append("\n                                    ) SP ");
              query.append("\n                           INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =SP.SCALL_TIME_TIMEID ");
              query.append("\n                           INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD   ");
              query.append("\n                         ) GROUP BY RAWID  )     CT2 ON CT2.RAWID = SP.RAWID /* 신청 시간 */   ");
              query.append("\n  LEFT OUTER JOIN ( ");
              // Tutor names are combined the same way, up to five per payment in SCALL_TUTOR_RAWID
              // order.
              query.append("\n                    SELECT RAWID, MAX(DECODE(RN, 1, TUTOR_NAME)) || MAX(DECODE(RN, 2, '<BR>'||TUTOR_NAME)) || MAX(DECODE(RN, 3, '<BR>'||TUTOR_NAME)) ||     MAX(DECODE(RN, 4, '<BR>'||TUTOR_NAME)) ||MAX(DECODE(RN, 5, '<BR>'||TUTOR_NAME)) TUTOR_NAME ");
              query.append("\n                      FROM ( ");
              query.append("\n                            SELECT SP.RAWID, SP.TUTOR_NAME, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TUTOR_RAWID) RN ");
              query.append("\n                              FROM ( ");
              query.append("\n                                    SELECT DISTINCT SP.RAWID,ST.SCALL_TUTOR_RAWID,STU.NAME TUTOR_NAME ");
              query.append("\n                                      FROM SCALL_PAY_TRX SP ");
              query.append("\n                                INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID AND ST.START_YN = 'Y'    ");
              query.append("\n                                INNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=ST.SCALL_TUTOR_RAWID ");
              query.append("\n                                       WHERE BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "'    ");
              query.append("\n                                        ) SP ");
              query.append("\n                          ) GROUP BY RAWID  ) TU ON TU.RAWID = SP.RAWID /* 강사 */    ");
              query.append("\n   WHERE SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' ");
              query.append("\n   ORDER BY CREATE_DT ");
              query.append("\n   ) A order by rn desc ) A )  WHERE PAGE = ? ");

              // Bind values must follow the order of the ? markers: user first, then page.
              dataList.add(user_rawid);
              dataList.add(page);
          }else if( query_gb.equals("list2")){
              query.append("/* use:WEB; method-name:" + this.getClass().getName() + " >> 수강이력상세보기 */");
              query.append("\n SELECT A.*,ROWNUM FROM ( ");
              // The two scores are summed, divided by 200, truncated to two decimals and scaled.
              // For example, 87 + 90 gives 0.885, which becomes 0.88 and then 88.
              query.append("\n \tSELECT TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, BM.BOOK_NAME, CM.TITLE,TRUNC((STS.SCORE_PREPARE+STS.SCORE_PART)/200,2)*100 DAY_AVG,  ");
              query.append("\n\tDECODE(SUBSTR(STS.STREAM_URL, 1, 4), 'http', STS.STREAM_URL, REPLACE(STS.STREAM_URL, 'mms://vod-stream.example/call_video/', 'http://vod-stream.example:8050/') )");
              query.append("\n\tSTREAM_URL,");
              // The WHEN branches are checked in order. A future date shows '수업' even on a day
              // off, and '보강' applies only when no earlier branch matched. If none match, PRESENCE
              // is null.
              query.append("\n \t\t   CASE WHEN CALL_DT > SYSDATE  THEN '수업' ");
              query.append("\n \t\t\t\tWHEN CALL_DT=SO.DAY_OFF  THEN '휴강' ");
              query.append("\n\t\t\t\tWHEN CALL_DT <= SYSDATE AND ABSENT_YN = 'Y' THEN '결석' ");
              query.append("\n\t\t\t\tWHEN CALL_DT <= SYSDATE AND CALL_YN = 'Y' THEN '출석' ");
              query.append("\n\t\t\t\tWHEN ST.CHANGE_YN = 'Y' THEN '보강' ");
              query.append("\n\t\t\t\tEND PRESENCE, ");
              query.append("\n\t\t   CASE WHEN WRITING_YN='N' THEN 'WRITE' ");
              query.append("\n\t\t\t\tWHEN WRITING_YN='Y' AND (WRITE_CHECK_CD IS NULL OR WRITE_CHECK_CD != '2E') THEN 'WAIT' ");
              query.append("\n\t\t\t\tWHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'N' THEN 'REWRITE' ");
              query.append("\n\t\t\t    WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'Y' THEN 'END' ");
              query.append("\n\t\t        ELSE '' END WRITING_STATUS,   ");
              // Replay is offered for two months after the call date. At the exact boundary
              // instant, neither branch matches and the text is empty.
              query.append("\n\t\t   CASE WHEN (STS.STREAM_URL) IS NOT NULL AND  SYSDATE <  ADD_MONTHS(TO_DATE(CALL_DT),2) THEN '재생' ");
              query.append("\n\t\t\t\tWHEN (STS.STREAM_URL) IS NOT NULL AND  SYSDATE >  ADD_MONTHS(TO_DATE(CALL_DT),2)  THEN '만료' ELSE '' END VOD_TXT, ST.RAWID SCALL_TIME_TRX_RAWID,STS.USER_RAWID, ");
              query.append("\n\t\t   SP.CALL_TYPE_CD, ");
              // The number for the chosen contact type is used only when it is present; otherwise
              // the emergency number is used.
              query.append("\n  \t\t   CASE WHEN CALL_COM_CD ='TP' AND SP.TEL_NUMBER IS NOT NULL THEN SP.TEL_NUMBER ");
              query.append("\n\t\t\t    WHEN CALL_COM_CD ='CP' AND SP.CP_NUMBER IS NOT NULL THEN SP.CP_NUMBER ");
              query.append("\n\t\t        ELSE SP.EMERGENCY_NUMBER END PHONE,\t ");
              // STS is outer-joined, so calls without a study row report zero points instead of
              // null.
              query.append("\n\tNVL(STS.SM_POINT_CONTENTS, 0)SM_POINT_CONTENTS, \t");
              query.append("\n\tNVL(STS.SM_POINT_LENGTH, 0) SM_POINT_LENGTH,\t");
              query.append("\n\tNVL(STS.SM_POINT_ERROR, 0) SM_POINT_ERROR,\t");
              query.append("\n\tNVL(STS.SM_POINT_TOTAL, 0)SM_POINT_TOTAL\t");
              query.append("\n    FROM SCALL_TIME_TRX ST ");
              query.append("\n INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = ST.SCALL_PAY_TRX_RAWID ");
              query.append("\n LEFT OUTER JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID=ST.RAWID ");
              query.append("\n INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID ");
              query.append("\n INNER JOIN BOOK_MST BM ON CM.UNIT_LEVEL= BM.BOOK_CD ");
              query.append("\n LEFT JOIN SCALL_OFF_MST SO ON SO.DAY_OFF = ST.CALL_DT ");
              query.append("\n      WHERE  ST.SCALL_PAY_TRX_RAWID = ?  AND ST.START_YN = 'Y' AND USER_RAWID = ? ");
              query.append("\n     ORDER BY CALL_DT DESC ) A ");
              query.append("\n    ORDER BY ROWNUM ");

              // Here the payment rawid binds before the user, matching the WHERE clause.
              dataList.add(rawid);
              dataList.add(user_rawid);
          }
          rowset = das.select(null, query.toString(), dataList );
      } catch (Exception e)
      {
          logger.equals(e);
      }
      // If the query fails before select returns, the initial empty list is returned.
      return rowset;
  }
}
