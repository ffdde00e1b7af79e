package com.torbefen.smcall;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 기능 : SM CALL 학습관리 데이터 시트
 */
public class SMCallManagement implements Command {
	
	Logger logger = Logger.getLogger(this.getClass());
	/**
	 * 일일평가서
	 */
	public LinkedList new_day_evaluation(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String user_type, String query_gb) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<>(); StringBuffer query = new StringBuffer(32);
		String scall_time_trx_rawid = req.getParameter("scall_time_trx_rawid");
		user_rawid = (String)req.getParameter("user_rawid");
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
		
			if(query_gb.equals("view")) {
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; 일일평가서*/");
				query.append("\n SELECT UM.NAME USER_NAME, STM.NAME TUTOR_NAME, TO_CHAR(CALL_DT,'YYYY-MM-DD') ||' '||tm.hour_cd||':'||tm.minute_cd CALL_DT,  ");
				query.append("\n   \t\tCASE WHEN CALL_DT <= SYSDATE AND ST.CALL_YN = 'Y' AND (STS.ABSENT_YN IS NULL OR STS.ABSENT_YN = 'N') THEN 'O' ELSE 'X' END CALL_TXT, ");
				query.append("\n\t\tSTS.COMMENT_PRON, STS.COMMENT_GRAMMAR, STS.COMMENT_LISTENING, STS.COMMENT_OVERALL, ");
				query.append("\n\t\tST.CONTENTS_RAWID,BM.BOOK_NAME, CM.TITLE ");
				query.append("\n   FROM SCALL_TIME_TRX ST ");
				query.append("\n   INNER JOIN SCALL_TIME_STUDY_TRX STS  ON STS.SCALL_TIME_TRX_RAWID=ST.RAWID ");
				query.append("\n   INNER JOIN USER_MST UM ON UM.RAWID  = STS.USER_RAWID ");
				query.append("\n   INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID=ST.SCALL_TUTOR_RAWID ");
				query.append("\n   INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID ");
				query.append("\n   INNER JOIN BOOK_MST BM ON BM.BOOK_CD=CM.UNIT_LEVEL ");
				query.append("\n   INNER JOIN scall_time_mst tm on tm.timeid = ST.SCALL_TIME_TIMEID ");
				query.append("\n        WHERE ST.RAWID = ? AND STS.USER_RAWID = ? ");

				
				dataList.add(scall_time_trx_rawid);
				dataList.add(user_rawid);
				
			} else if(query_gb.equals("list")) {
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; 최근3일간 점수*/");
				query.append("\n SELECT ROWNUM,DAY,SCORE_PREPARE,SCORE_PART,DAY_AVG \t  ");
				query.append("\n   FROM ( ");
				query.append("\n   \t\tSELECT TO_CHAR(ST2.CALL_DT,'YYYY-MM-DD') DAY, NVL(STS.SCORE_PREPARE,0) SCORE_PREPARE, NVL(STS.SCORE_PART,0) SCORE_PART, ");
				query.append("\n               AVG(NVL(SCORE_PREPARE,0)+NVL(SCORE_PART,0)) OVER(PARTITION BY ST2.CALL_DT)/2 DAY_AVG  ");
				query.append("\n\t\t  FROM SCALL_TIME_TRX ST2 ");
				query.append("\n\t LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID=ST2.RAWID ");
				query.append("\n\t\t WHERE STS.USER_RAWID = ? AND ST2.CALL_YN = 'Y' AND TO_CHAR(ST2.CALL_DT,'YYYY-MM-DD') <= ?");
				query.append("\n\t  ORDER BY ST2.CALL_DT DESC) ");
				query.append("\n\t\t WHERE ROWNUM < 4 ");
				dataList.add(user_rawid);
				dataList.add(CommonUtil.voidNull(req.getParameter("call_dt")));
				
			}
			rowset = das.select(null, query.toString(), dataList);
			
		} catch(Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * 월평가서
	 */
	public LinkedList new_month_evaluation(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String user_type, String query_gb) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<>(); StringBuffer query = new StringBuffer(32);
		String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
		user_rawid = (String)req.getParameter("user_rawid");
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
		
			if(query_gb.equals("view")) {
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; 월평가서*/");
				
				query.append("\n  SELECT TO_CHAR(SP.START_DT,'YYYY-MM-DD') START_DT,TO_CHAR(SP.END_DT,'YYYY-MM-DD') END_DT,UM.NAME USER_NAME, CT2.CALLTIME, BM.BOOK_NAME, CM.TITLE, TU.TUTOR_NAME, SE.SCALL_ATTEND_DAY,SE.SCALL_TOTAL_DAY,SE.ATTEND_RATE ");
				
				query.append("\n    FROM SCALL_PAY_TRX SP ");
				query.append("\n\tINNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID ");
				
				query.append("\n\tINNER JOIN SCALL_TIME_STUDY_TRX STS  ON STS.SCALL_TIME_TRX_RAWID=ST.RAWID ");
				query.append("\n    INNER JOIN USER_MST UM ON UM.RAWID  = STS.USER_RAWID ");
				query.append("\n    INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID ");
				query.append("\n    INNER JOIN BOOK_MST BM ON BM.BOOK_CD=CM.UNIT_LEVEL ");
				
				// 신청 시간 (요일+시각) 을 <BR> 로 이어 붙인다
				query.append("\n    LEFT OUTER JOIN (  ");
				query.append("\n   \t\t\t\t\tSELECT RAWID,  MAX(DECODE(RN, 1, DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 2, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 3, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) ||     MAX(DECODE(RN, 4, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) ||MAX(DECODE(RN, 5, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) CALLTIME  ");
				query.append("\n   \t\t\t\t\t  FROM (  ");
				query.append("\n         \t\t\t\t\tSELECT SP.RAWID, CM.DESCRIPTION, STM.HOUR_CD, STM.MINUTE_CD, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TIME_TIMEID) RN  ");
				query.append("\n \t\t\t\t\t\t\t  FROM ( ");
				query.append("\n\t\t\t\t\t\t\t\t\tSELECT DISTINCT SP.RAWID,ST.SCALL_TIME_TIMEID  ");
				
				query.append("\n\t\t\t\t\t\t\t\t\t  FROM SCALL_PAY_TRX SP ");
				query.append("\n\t\t\t\t\t\t\t\tINNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID AND ST.START_YN = 'Y' ");
				query.append("\n\t\t\t\t\t\t\t\t     WHERE BOOKING_YN = 'N' AND SP.RAWID = ?   ");
				query.append("\n\t\t\t\t\t\t\t\t\t) SP ");
				query.append("\n\t\t\t\t\t\t\t\tINNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =SP.SCALL_TIME_TIMEID ");
				query.append("\n \t\t\t\t\t\t\t\tINNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD  ");
				query.append("\n\t\t\t\t\t ) GROUP BY RAWID  )     CT2 ON CT2.RAWID = ST.SCALL_PAY_TRX_RAWID /* 신청 시간 */    ");
				
				// 담당 튜터 이름을 <BR> 로 이어 붙인다
				query.append("\n\tLEFT OUTER JOIN ( ");
				query.append("\n\t\t\t\t\tSELECT RAWID, MAX(DECODE(RN, 1, TUTOR_NAME)) || MAX(DECODE(RN, 2, '<BR>'||TUTOR_NAME)) || MAX(DECODE(RN, 3, '<BR>'||TUTOR_NAME)) ||     MAX(DECODE(RN, 4, '<BR>'||TUTOR_NAME)) ||MAX(DECODE(RN, 5, '<BR>'||TUTOR_NAME)) TUTOR_NAME ");
				query.append("\n\t\t\t\t\t  FROM ( ");
				query.append("\n\t\t\t\t\t\t\tSELECT SP.RAWID, SP.TUTOR_NAME, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TUTOR_RAWID) RN  ");
				query.append("\n\t\t\t\t\t\t\t  FROM (  ");
				query.append("\n\t\t\t\t\t\t\t\t\tSELECT DISTINCT SP.RAWID,ST.SCALL_TUTOR_RAWID,STU.NAME TUTOR_NAME  ");
				query.append("\n\t\t\t\t\t\t\t\t\t  FROM SCALL_PAY_TRX SP    ");
				query.append("\n\t\t\t\t\t\t\t\tINNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID AND ST.START_YN = 'Y' ");
				query.append("\n\t\t\t\t\t\t\t\tINNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=ST.SCALL_TUTOR_RAWID ");
				query.append("\n\t\t\t\t\t\t\t\t     WHERE BOOKING_YN = 'N' AND SP.RAWID = ?    ");
				query.append("\n\t\t\t\t\t\t\t\t\t ) SP ");
				query.append("\n\t\t\t\t\t\t\t ) GROUP BY RAWID  ) TU ON TU.RAWID = ST.SCALL_PAY_TRX_RAWID ");
				query.append("\n\tLEFT JOIN ( SELECT * FROM (    ");		
				query.append("\n\t\t\t\t\t\t\t\tSELECT SCALL_PAY_TRX_RAWID,EVALUATION_DT,SCALL_ATTEND_DAY,SCALL_TOTAL_DAY,(SCALL_ATTEND_DAY/SCALL_TOTAL_DAY)*100 ATTEND_RATE ");
				query.append("\n\t\t\t\t\t\t\t\t  FROM SCALL_EVALUATION_TRX  ");
				query.append("\n\t\t\t\t\t\t\t\t WHERE USER_RAWID = ? AND SCALL_PAY_TRX_RAWID = ? ");
				query.append("\n\t\t\t\t\t\t\t  ORDER BY EVALUATION_DT DESC ) ");
				query.append("\n\t\t\t\t\t\tWHERE ROWNUM < 2   ) SE ON SE.SCALL_PAY_TRX_RAWID=SP.RAWID ");
				query.append("\n\tWHERE SP.RAWID = ? AND STS.USER_RAWID = ? ");
				
				dataList.add(scall_pay_trx_rawid);
				dataList.add(scall_pay_trx_rawid);
				dataList.add(user_rawid);
				dataList.add(scall_pay_trx_rawid);
				dataList.add(scall_pay_trx_rawid);
				dataList.add(user_rawid);
				
			} else if(query_gb.equals("list")) { 
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; 최근3월간 영역별평가*/");	
				query.append("\n SELECT ROWNUM,A.* FROM ( ");
				query.append("\n SELECT TO_CHAR(EVALUATION_DT,'YYYY-MM') MONTH ,TRUNC(NVL(ST.SCORE_PREPARE, 0),2) SCORE_PREPARE,TRUNC(NVL(ST.SCORE_PART, 0),2) SCORE_PART,TRUNC(NVL(ST.MONTH_AVG, 0),2) MONTH_AVG,SCALL_SINCERITY_TOT,SCALL_SINCERITY,SCORE_PRON*2 SCORE_PRON,SCORE_INTON*2 SCORE_INTON,SCORE_GRAMMAR*2 SCORE_GRAMMAR,SCORE_VOCA*2 SCORE_VOCA,SCORE_COHESION*2 SCORE_COHESION,SCORE_RELEVANCE*2 SCORE_RELEVANCE,SCORE_COMPLETE*2 SCORE_COMPLETE, \t  ");
				query.append("\n   \t\tCOMMENT_PRON,COMMENT_GRAMMAR,COMMENT_COHESION,COMMENT_OVERALL ");
				query.append("\n   FROM SCALL_EVALUATION_TRX SE ");
				query.append("\n   LEFT JOIN ( ");
				query.append("\n \t           SELECT TO_CHAR(ST.CALL_DT,'YYYY-MM') MONTH, AVG(STS.SCORE_PREPARE) SCORE_PREPARE, AVG(STS.SCORE_PART) SCORE_PART, (AVG(STS.SCORE_PREPARE)+AVG(STS.SCORE_PART))/2 MONTH_AVG ");
				query.append("\n\t             FROM SCALL_PAY_TRX SP ");
				query.append("\n \t\t   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID ");
				query.append("\n\t        LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID=ST.RAWID ");
				query.append("\n                WHERE STS.USER_RAWID = ? AND SP.RAWID= ? ");
				query.append("\n\t\t\t GROUP BY TO_CHAR(ST.CALL_DT,'YYYY-MM') ");
				query.append("\n\t\t\t  ) ST ON TO_CHAR(EVALUATION_DT,'YYYY-MM') = ST.MONTH ");
				query.append("\n          WHERE USER_RAWID = ? AND SCALL_PAY_TRX_RAWID = ? ");
				query.append("\n       ORDER BY TO_CHAR(EVALUATION_DT,'YYYY-MM') DESC ");
				query.append("\n     ) A   WHERE ROWNUM < 4 ");
						
				dataList.add(user_rawid);
				dataList.add(scall_pay_trx_rawid);
				dataList.add(user_rawid);
				dataList.add(scall_pay_trx_rawid);
				
			}
			rowset = das.select(null, query.toString(), dataList);
			
		} catch(Exception e) {
			logger.error(e);
		}
		return rowset;
	}
}
