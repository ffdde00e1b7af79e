package com.torbefen.smcall;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

import org.apache.log4j.Logger;

public class SMCallManagement implements Command {
	Logger logger = Logger.getLogger(this.getClass());
	String sql = "";
	String user_type = "";
	String user_rawid = "";
	String academy_rawid = "";
	
		String fileName = "/com/mit/torbefen/smcall/SMCallManagement.java";
	
	/** 수업 콘텐츠 재설정. */
	public int new_contentsUpdate(ActionForward forward, HttpServletRequest req, DAS3 das){
		Connection conn = null;
		int result = 0;
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		LinkedList<String> dataList = new LinkedList<String>();
		String scall_time_trx_rawid = req.getParameter("scall_time_trx_rawid") == null ? "" : req.getParameter("scall_time_trx_rawid");
		String[] arr_contents_list = req.getParameterValues("contents_rawids");
		String[] arr_scall_time_trx_rawid = scall_time_trx_rawid.split(",");
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			for(int i = 0; i<arr_scall_time_trx_rawid.length;i++){				
				map.put("CONTENTS_RAWID", arr_contents_list[i]);
				dataList.clear();
				dataList.add(arr_scall_time_trx_rawid[i]);
				result = das.update(conn, "SCALL_TIME_TRX", map, "WHERE RAWID = ?", dataList);
			}
			das.commit(conn);
			
			req.setAttribute("RESULT_MSG", "재설정 되었습니다.");
			
		} catch (Exception e) {
			das.rollback(conn);
			Exception_Error_Print.error_print(e, fileName, "new_contentsUpdate");
		}
				
		return result;
	}
	
	/** 취소 요청 */
	public int new_delete_app(ActionForward forward, HttpServletRequest req,DAS3 das){
		int result=0;
		Connection conn=null;
		LinkedHashMap map=new LinkedHashMap();
		LinkedList dataList=new LinkedList();
		LinkedList rowset=new LinkedList();
		StringBuffer query=new StringBuffer(32);
		String delete_rawid=req.getParameter("delete_rawid");
		
		dataList.add(delete_rawid);
		try {
			das=new DAS3 (AppConfig.getInstance().getDBName()); 
			conn=das.beginTrans();

			rowset = das.select(
					null,
					"SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS') NOW_DT FROM DUAL",
					null);
			
			String now_dt = ((LinkedHashMap)rowset.get(0)).get("now_dt").toString();
			
			map.put("CONTINUE_YN","N");
			result=das.update(conn, "SCALL_PAY_TRX", map, "where rawid = (select parent_rawid from scall_pay_trx where rawid = ?) ", dataList);
	
			
			// 취소 요청/////////////////////////////////////////
			map=new LinkedHashMap();

			Function func_update_dt = new Function();  
			func_update_dt.columnName = "UPDATE_DT";  
			func_update_dt.sentence  = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";  
			func_update_dt.funcList = new LinkedList();  
			func_update_dt.funcList.add(now_dt);		
			
			
			map.put("DEL_YN","Y");
			map.put(func_update_dt,null );
			map.put("DEL_RAWID",user_rawid);
			map.put("DEL_USER_TYPE",user_type);

			
            result=das.update(conn, "SCALL_PAY_TRX", map, "WHERE RAWID = ? ", dataList);
   
            map=new LinkedHashMap();	
            map.put("DEL_YN","Y");
			map.put(func_update_dt,null );
			result=das.update(conn, "SCALL_USER_PAY_TRX", map, "WHERE SCALL_PAY_TRX_RAWID = ? ", dataList);

			das.delete(conn, "SCALL_BOOKING_TIME_TRX", "WHERE SCALL_PAY_TRX_RAWID = ? ", dataList);
		
			// 취소 요청/////////////////////////////////////////			
			
			// 강의(테이블) 삭제///////////////////////////////////
			query.append("   INSERT INTO scall_time_del_trx (RAWID,");
			query.append("SCALL_TIME_TRX_RAWID,");
			query.append("SCALL_PAY_TRX_RAWID,");
			query.append("SCALL_TIME_TIMEID, ");
			query.append("CALL_DT,");
			query.append("SCALL_TUTOR_RAWID,");
			query.append("CALL_CLASS_CD,");
			query.append("CALL_YN,");
			query.append("CHANGE_YN,");
			query.append("SCALL_EX_TUTOR_YN,");
            query.append("START_YN,");
            query.append("CONTENTS_RAWID,");
            query.append("CREATE_DT) ");
		
			query.append("\n SELECT SEQ_SCALL_TIME_DEL_TRX.NEXTVAL,");
			query.append("RAWID,");
			query.append("SCALL_PAY_TRX_RAWID,");
			query.append("SCALL_TIME_TIMEID,");
			query.append("CALL_DT,");
			query.append("SCALL_TUTOR_RAWID,");
			query.append("CALL_CLASS_CD,");
			query.append("CALL_YN,");
			query.append("CHANGE_YN,");
			query.append("SCALL_EX_TUTOR_YN,");
            query.append("START_YN,");
            query.append("CONTENTS_RAWID,");
            query.append("SYSDATE "); 
			query.append("FROM SCALL_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = ? "); 
			das.execute(conn, query.toString(),dataList );
		
			das.delete(conn, "SCALL_TIME_TRX", "WHERE SCALL_PAY_TRX_RAWID = ? ", dataList);
			// 강의(테이블) 삭제///////////////////////////////////
			
			// 캐쉬 계산/////////////////////////////////////
			dataList.clear();
			String sql = "SELECT TOT_PRICE, SAMPLE_YN FROM SCALL_PAY_TRX WHERE RAWID = ?";
			dataList.add(delete_rawid);
			rowset=das.select(conn, sql, dataList);

			String tot_price = ((LinkedHashMap)rowset.get(0)).get("tot_price").toString();
			String sample_yn = ((LinkedHashMap)rowset.get(0)).get("sample_yn").toString();

			//신청 취소 계산
			LinkedHashMap  scallPointMst	= new LinkedHashMap(); 
			LinkedHashMap  scallPointHst	= new LinkedHashMap(); 
            Function func = new Function();        
            
            func.columnName = "REMAIN_CASH";        		
    		func.sentence  = "REMAIN_CASH + ?";   
    		func.funcList =  new LinkedList(); 
    		func.funcList.add(tot_price);        
    		
			if(sample_yn.equals("Y")){
	            Function func2 = new Function();        
	            
	            func2.columnName = "REMAIN_SAMPLE_CLASS_COUNT";        		
    			func2.sentence  = "REMAIN_SAMPLE_CLASS_COUNT + 1";  	        			
    			scallPointMst.put(func2, null);
			}
			
			scallPointMst.put(func, null);
			scallPointMst.put("CREATE_DT+SYSDATE", null);
			
			
			dataList.clear();        		
			dataList.add(academy_rawid);
			dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
			das.update(conn,"ACADEMY_CASH_MST",scallPointMst, "WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?", dataList);		
			
			sql = "SELECT REMAIN_CASH, REMAIN_SAMPLE_CLASS_COUNT FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
			rowset=das.select(conn, sql, dataList);
			
			String remain_point = ((LinkedHashMap)rowset.get(0)).get("remain_cash").toString();
			String remain_sample_count = ((LinkedHashMap)rowset.get(0)).get("remain_sample_class_count").toString();
			
			func_update_dt.columnName = "CREATE_DT";
			
			scallPointHst.put("RAWID+SEQ_ACADEMY_CASH_HST.NEXTVAL", null);
			scallPointHst.put("BUSINESS_TYPE", AppConfig.getInstance().getProperty("scall.callclasstype"));
			scallPointHst.put("ACADEMY_RAWID", academy_rawid);
			scallPointHst.put("CREATE_BY", user_type);
			scallPointHst.put("USER_RAWID", user_rawid);
			if(sample_yn.equals("Y")){
				scallPointHst.put("CASH_USE_TYPE_CD", "SC");
				scallPointHst.put("USE_SAMPLE_CLASS_COUNT", "1");
				scallPointHst.put("REMAIN_SAMPLE_CLASS_COUNT", remain_sample_count);
			} else {
			scallPointHst.put("CASH_USE_TYPE_CD", "CR");
			}
			scallPointHst.put("USE_CASH", tot_price);
			scallPointHst.put(func_update_dt,null);
			scallPointHst.put("REMAIN_CASH", remain_point);
			scallPointHst.put("SCALL_PAY_TRX_RAWID", delete_rawid);
			
			das.insert(conn,"ACADEMY_CASH_HST",scallPointHst);		
			
			// 캐쉬 계산/////////////////////////////////////      
			
			
			
			das.commit(conn);	
			req.setAttribute("RESULT_MSG", "신청이 취소되었습니다.");
		} catch (Exception e) {
			das.rollback(conn);			
			Exception_Error_Print.error_print(e, fileName, "new_delete_app");
		}
		
		return result;
	}
	
	/** 출석 정보 불러오기 */
	public LinkedList new_req_presence(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String user_type, String query_gb){
		
		LinkedList rowset=new LinkedList();
		LinkedList dataList=new LinkedList();
		StringBuffer query=new StringBuffer(32);
		
		String call_type = req.getParameter("call_type") != null && !req.getParameter("call_type").equals("") ? req.getParameter("call_type").substring(0, 1) : "";
		String call_time = req.getParameter("call_type") != null && !req.getParameter("call_type").equals("") ? req.getParameter("call_type").substring(1, 3) : "";

		String toDay = req.getParameter("toDay") == null ? "" : req.getParameter("toDay");

		try {  
			das=new DAS3 (AppConfig.getInstance().getDBName());
			query.append("/* use:WEB; method-name:" + this.getClass().getName() + " */");
			

			if(query_gb.equals("date_list")){
				
			query.append("\n SELECT TO_CHAR(TMPDAY,'YYYY-MM-DD') TMPDAY, TMPDATE,TO_CHAR(TMPDAY,'YYYY-MM') TMPDAY2,TO_CHAR(TMPDAY,'MM') MONTH,TO_CHAR(TMPDAY,'DD') DAY,COUNT(TO_CHAR(TMPDAY,'YYYY-MM')) OVER (PARTITION BY TO_CHAR(TMPDAY,'YYYY-MM'))  ROW_CNT ");		
			query.append("    FROM ( ");
			query.append("\n        SELECT (TO_DATE(?) - 29) + LEVEL TMPDAY, '0'||(TO_CHAR((TO_DATE(?) - 29) + LEVEL, 'D') - 1) TMPDATE  FROM DUAL    CONNECT BY LEVEL <= 29 ");
			dataList.add(toDay);
			dataList.add(toDay);
			query.append("\n        ) WHERE TMPDATE <> '00' ");
			
			query.append("\n  ORDER BY TMPDAY ");
			
			} else if (query_gb.equals("study_list")){
			query.append("\n SELECT A.*, B.CALL_DT CHANG_DT, CASE WHEN A.TMPDAY=B.CALL_DT AND A.USER_RAWID=B.USER_RAWID THEN '연기' ELSE PRESENCE_TXT END PRESENCE,COUNT(TMPDAY) OVER (PARTITION BY A.RAWID,A.USER_RAWID,TMPDAY) ROW_CNT FROM ( ");
			query.append("\n \tSELECT  A.RAWID, A.SCALL_TIME_TRX_RAWID, A.USER_RAWID,  TMPDAY, TMPDATE, CALL_DAY,PRESENCE_TXT , WRITING_YN, STREAM_URL ,CALL_DT, CHANGE_YN, OFF_DAY, CHANGE_DT_YN, CALL_TIME_B,WRITING_STATUS,VOD_TXT, DAY_AVG, MONTH_AVG,ROW_NUMBER() OVER (PARTITION BY A.RAWID,A.USER_RAWID,TMPDAY ORDER BY A.USER_RAWID,TMPDAY) RN,   ");
			query.append("\n            CALL_TYPE_CD, PHONE, A.DAY_TUTOR_NAME FROM ( ");

			query.append( new_query(req,user_rawid,user_type ,query_gb));
			
			query.append("\n ) A, (");
			query.append( new_query(req,user_rawid,user_type ,"day_avg"));
			query.append("\n ) B, (");
			query.append( new_query(req,user_rawid,user_type ,"month_avg"));
			query.append("\n ) C ");

			query.append("\n WHERE A.RAWID=B.RAWID(+) AND A.RAWID=C.RAWID(+) AND  A.USER_RAWID=B.USER_RAWID(+) AND A.USER_RAWID=C.USER_RAWID(+) AND A.TMPDAY=C.EVALUATION_DT(+) and a.scall_time_trx_rawid=b.SCall_time_trx_rawid(+)  ");
 			query.append("\n ) A, ");
				
			query.append("\n (SELECT DISTINCT SP.RAWID,SU.USER_RAWID, TO_CHAR(SD.CALL_DT,'YYYY-MM-DD') CALL_DT ");
			query.append("\n\tFROM SCALL_PAY_TRX SP ");
			query.append("\n    INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID ");
			query.append("\n\tINNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID=SP.RAWID ");
			query.append("\n\tINNER JOIN SCALL_DEL_TIME_TRX SD ON SD.SCALL_TIME_TRX_RAWID=ST.RAWID ");
			query.append("\n  )B ");
			query.append("\n  WHERE A.RAWID=B.RAWID(+) AND A.TMPDAY=B.CALL_DT(+) AND A.USER_RAWID=B.USER_RAWID(+) ");
			query.append("\n ORDER BY A.RAWID, A.USER_RAWID,A.TMPDAY, A.RN ");				
			
			} else {
			
			query.append("\n SELECT * FROM ( ");
			query.append( new_query(req,user_rawid,user_type ,query_gb));
			query.append("\n ) A WHERE STATUS NOT IN('취소','입급만료') ");
				
			}
			rowset = das.select(null,query.toString(),dataList);

		} catch (Exception e) {
			logger.equals(e);
		}
		
		return rowset;
	}
	
	/** 수업 평가 팝업 화면. */
	public LinkedList new_view_esay(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String user_type){
		LinkedList rowset=new LinkedList();
		LinkedList dataList=new LinkedList();
		StringBuffer query=new StringBuffer(32);
		String scall_time_trx_rawid = req.getParameter("scall_time_trx_rawid") == null ? "" : req.getParameter("scall_time_trx_rawid");
		user_rawid = req.getParameter("user_rawid") == null ? "" : req.getParameter("user_rawid");
		try {  
			das=new DAS3 (AppConfig.getInstance().getDBName());  
			query.append("/* use:WEB; method-name:" + this.getClass().getName() + " */");
 			query.append("\n \t SELECT AM.NAME ACADEMY_NAME, CM.CLASS_NAME, UM.NAME||'('||UM.USER_ID||')' USER_NAME,");
 			query.append("\n \t\t\tSTM.NAME CALL_TUTOR_NAME,TO_CHAR(ST.CALL_DT, 'YYYY-MM-DD') CALL_DT, ");
 			query.append("\n\t\t\tTO_CHAR(STS.WRITING_SUBMIT_DT, 'YYYY-MM-DD') WRITING_SUBMIT_DT,	");	//스몰토킹 제출일
 			query.append("\n \t\t\tTO_CHAR(STS.REWRITING_DT, 'YYYY-MM-DD') REWRITING_DT,	");			//스몰토킹 재작성 제출일
 			query.append("\n\t\t\tTO_CHAR(STS.WRITING_DT, 'YYYY-MM-DD') WRITING_DT,STS.WRITING_TITLE , ");
 			query.append("\n   \t \t\tDECODE(STS.WRITING_YN, 'Y', STS.WRITING, '') WRITING, ");
 			query.append("\n   \t\t    DECODE(STS.WRITE_CHECK_CD, '2E', STS.WRITING_CHECK_CSS, '') WRITING_CHECK , ");
 			query.append("\n   \t\t    STS.WRITE_FINISH,STS.WRITE_FINISH_YN ,STS.WRITE_CHECK_COMMENT, ");
 			query.append("\n   \t \t\tSTS.WRITING_YN,STS.CHECK_YN,ST.RAWID,     ");
 			query.append("\n   \t \t\tNVL(STS.SM_POINT_CONTENTS, 0) SM_POINT_CONTENTS, NVL(STS.SM_POINT_LENGTH, 0) SM_POINT_LENGTH, NVL(STS.SM_POINT_ERROR, 0) SM_POINT_ERROR, NVL(STS.SM_POINT_TOTAL, 0) SM_POINT_TOTAL     ");
			query.append("\n\t   FROM SCALL_TIME_TRX ST ");
			query.append("\n INNER JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID=ST.RAWID ");
			query.append("\n INNER JOIN USER_MST UM ON UM.RAWID = STS.USER_RAWID ");
			query.append("\n INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = ST.SCALL_PAY_TRX_RAWID ");
			query.append("\n INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID ");
			query.append("\n LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID AND CU.CLASS_RAWID = SU.CLASS_RAWID");
			query.append("\n LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID ");
			query.append("\n INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID  ");
			query.append("\n INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = ST.SCALL_TUTOR_RAWID ");
			query.append("\n \t  WHERE ST.RAWID = ? AND STS.USER_RAWID = ? AND ST.START_YN='Y' ");
			
			
			dataList.add(scall_time_trx_rawid);  
			dataList.add(user_rawid);  
			
			rowset = das.select(null,query.toString(),dataList);  
			
		} catch (Exception e) {
			logger.equals(e);
		}
		
		return rowset;
	}
}
