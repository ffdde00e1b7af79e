/*
 * Saves the marks a tutor gives one essay or speech. It reads the mark parameters by type and
 * inserts or updates the essay's ESSAY_SCORE_TRX row. It then copies the total to USER_ESSAY_TRX,
 * and both writes share one DAS3 transaction. The score_yn request parameter, not a lookup in the
 * table, chooses between insert and update, so the caller must say whether a score row already
 * exists.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class NeatScoreSave {
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	private String query_location = "/* use:WEB;localtion:"+this.getClass().getName()+"*/";
	
	//스코어 저장
	public int saveScore(HttpServletRequest req, String user_type, String user_rawid)
	{
		// iResult records that the score row was written and gates the USER_ESSAY_TRX update. The
		// method returns iStatusResult instead, so the caller sees 1 after a commit and 0 after
		// any exception, never -1.
		int iResult = 0;
		int iStatusResult = 0;
		
		Connection conn = null;
		
		LinkedHashMap<String,String> dataMap = new LinkedHashMap<String,String>();
		LinkedHashMap<String,String> dataMap2 = new LinkedHashMap<String,String>();
		LinkedHashMap<String, String> dataMap_update = new LinkedHashMap<String, String>();
		
		/* parameter setting */
		String essay_rawid = req.getParameter("essay_rawid");
		String essay_type = req.getParameter("essay_type");
		String tast = "";
		String fluency = "";
		String language = "";
		String discourse = "";
		String pronunciation = "";
		String content = "";
		String total = "";
		
		// Only "SPEECH" reads the speech fields; any other type reads the essay fields and leaves
		// fluency and pronunciation as "", which are still stored. A missing essay_type throws
		// NullPointerException here, before the transaction opens.
		if(essay_type.equals("SPEECH")){
			tast = req.getParameter("speech_tast");
			fluency = req.getParameter("speech_fluency");
			language = req.getParameter("speech_language");
			discourse = req.getParameter("speech_discourse");
			pronunciation = req.getParameter("speech_pronunciation");
		}else{
			tast = req.getParameter("essay_tast");
			content = req.getParameter("essay_content");
			language = req.getParameter("essay_language");
			discourse = req.getParameter("essay_discourse");			
		}
		
		total =  req.getParameter("total");
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			/* 2. 스코어 테이블 스코어 값 저장*/
			if(req.getParameter("score_yn").equals("N")){
				// score_yn "N" means no score row exists yet, so a new one is inserted with a
				// RAWID from SEQ_ESSAY_SCORE_TRX and DEL_YN "N". Any other value updates the row
				// matched on USER_ESSAY_RAWID. A missing score_yn throws, is caught, rolls back
				// and returns 0.
				dataMap.put("RAWID + SEQ_ESSAY_SCORE_TRX.NEXTVAL", "");
				dataMap.put("USER_ESSAY_RAWID", essay_rawid);
				dataMap.put("TAST_COMPLETION_MARK", tast);
				dataMap.put("LANGUAGE_USE_MARK", language);
				dataMap.put("DISCOURSE_MARK", discourse);
				dataMap.put("FLUENCY_MARK", fluency);
				dataMap.put("PRONUNCIATION_MARK", pronunciation);
				dataMap.put("CONTENT_MARK", content);
				dataMap.put("SCORE", total);
				dataMap.put("DEL_YN", "N");
				dataMap.put("CREATE_DT + SYSDATE", "");
				dataMap.put("USER_RAWID", user_rawid);
				dataMap.put("USER_TYPE", user_type);
			
				das.insert(conn,"ESSAY_SCORE_TRX",dataMap);
				iResult = 1;
			
			}else{	
				dataMap_update.put("TAST_COMPLETION_MARK", tast);
				dataMap_update.put("LANGUAGE_USE_MARK", language);
				dataMap_update.put("DISCOURSE_MARK", discourse);
				dataMap_update.put("FLUENCY_MARK", fluency);
				dataMap_update.put("PRONUNCIATION_MARK", pronunciation);
				dataMap_update.put("CONTENT_MARK", content);
				dataMap_update.put("SCORE", total);
				dataMap_update.put("CREATE_DT + SYSDATE", "");
				dataMap_update.put("USER_RAWID", user_rawid);
				dataMap_update.put("USER_TYPE", user_type);
				
					
				String where_update = "WHERE USER_ESSAY_RAWID = ? ";
				LinkedList<String> whereUpdateList = new LinkedList<String>();
				whereUpdateList.add(essay_rawid);
				das.update(conn, "ESSAY_SCORE_TRX", dataMap_update, where_update, whereUpdateList);
				iResult = 1;
			}

			/* 3. USER_ESSAY_TRX 에 최종적으로 SCORE 값 세팅*/
			dataMap2.put("SCORE", total);
			
			String where = "WHERE RAWID = ? ";	
			LinkedList<String> whereList = new LinkedList<String>();
			whereList.add(essay_rawid);
			
			// The total reaches USER_ESSAY_TRX only after the score row is written, and the single
			// commit covers both tables.
			if(iResult==1){
				das.update(conn, "USER_ESSAY_TRX", dataMap2,where, whereList);
				iStatusResult = 1;
				
				if(iStatusResult==1){
					das.commit(conn);
				}
			}
			
			req.setAttribute("result_msg", "score가 저장되었습니다.");
			
		}catch(Exception e){
			// Rolls back both writes and logs the exception; the -1 set here is not the value
			// returned.
			iResult = -1;
			iStatusResult = 0;
			das.rollback(conn);
			
			logger.error(e);	
		}
		
		return iStatusResult;		
	}
}
