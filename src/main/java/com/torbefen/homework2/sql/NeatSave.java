/*
 * Saves a tutor's correction and scores for one essay, and sets a tutor comment or the corrected
 * flag on several essays at once. Each public method opens a DAS3 transaction on the configured
 * database and makes its changes through that connection. It commits at the end, or rolls back and
 * logs on any exception. neatcorrectsave updates USER_ESSAY_TRX, inserts or updates the essay's
 * ESSAY_SCORE_TRX row depending on whether one exists, then copies the total back to
 * USER_ESSAY_TRX. saveComment and saveCorrect build an IN list with bindRawids, which appends the
 * ids to the same bind list their statement uses.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class NeatSave {
	/**
	 * Reassigned to a new DAS3 at the start of each public method and used for that call's begin,
	 * commit and rollback.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	
	//첨삭 내용 저장
	public int neatcorrectsave(HttpServletRequest req, String user_type, String user_rawid)
	{
		// Returns 1 once the first USER_ESSAY_TRX update has run and nothing after it threw, and
		// -1 on any exception; iScoreResult and iStatusResult are set to 1 on every path that
		// reaches them, so the commit condition holds whenever the try block runs to its end.
		int iResult = 0;
		int iScoreResult = 0;
		int iStatusResult = 0;
		
		Connection conn = null;
		
		LinkedHashMap<String,String> dataMap = new LinkedHashMap<String,String>();
		LinkedHashMap<String,String> dataMap2 = new LinkedHashMap<String,String>();
		LinkedHashMap<String, String> dataMap_update = new LinkedHashMap<String, String>();
		LinkedHashMap<String,String> insertMap = new LinkedHashMap<String,String>();
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();	
	
		/* parameter setting */
		String essay_rawid = req.getParameter("essay_rawid");
		String essay_type = req.getParameter("essay_type");
		String save_type = req.getParameter("save_type");
		// A missing set_finalediting parameter becomes "N", which is stored as STATUS when
		// save_type is "1".
		String finaledting_yn = (req.getParameter("set_finalediting") == null ? "N" : req.getParameter("set_finalediting"));
		
		String tast = "";
		String fluency = "";
		String language = "";
		String discourse = "";
		String pronunciation = "";
		String content = "";
		String total = "";
		
		String sql = "";
		
		// Only "SPEECH" takes the speech fields, and any other type takes the essay fields. A
		// speech leaves content as "" and an essay leaves fluency and pronunciation as "", and
		// those empty strings are still written to ESSAY_SCORE_TRX. This check runs before the
		// try, so a missing essay_type throws NullPointerException to the caller before any
		// transaction is opened.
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
			
			if(essay_type.equals("ESSAY")){
				// Only an "ESSAY" type saves the corrected draft; the text arrives with
				// "@percent;" and "@amp;" in place of % and &, so "50@percent; @amp; more" is
				// stored as "50% & more". A missing draft or comment parameter throws here and
				// ends in the catch with -1.
				insertMap.put("CORRECT", req.getParameter("draft").replaceAll("@percent;","%").replaceAll("@amp;","&"));
			}
			insertMap.put("CORRECT_COMMENT", req.getParameter("comment").replaceAll("@percent;","%").replaceAll("@amp;","&"));

                        // Only save_type "1" marks the essay corrected and sets its STATUS; any
                        // other value updates just the text and the date. A missing save_type
                        // throws and is caught as -1.
                        if(save_type.equals("1")){
                                insertMap.put("CORRECT_YN", "Y");
                                insertMap.put("STATUS",finaledting_yn);
                        }
			
			// The key joins the column and SYSDATE with "+" and has an empty value, the same form
			// used below for the RAWID sequence and CREATE_DT entries.
			insertMap.put("CORRECT_DT+SYSDATE", "");
			
			dataList.add(essay_rawid);
			das.update(conn, "USER_ESSAY_TRX", insertMap, "WHERE RAWID = ?", dataList);

			iResult = 1;
			/* 2. 스코어 테이블 스코어 값 저장*/

			sql = " SELECT RAWID FROM ESSAY_SCORE_TRX WHERE USER_ESSAY_RAWID = ? ";
			LinkedList<String> selectList = new LinkedList<String>();
			selectList.add(essay_rawid);
			rowset = das.select(null, sql, selectList);
			// An existing score row for this essay is updated in place, matched on
			// USER_ESSAY_RAWID. Otherwise a new row is inserted with a RAWID from
			// SEQ_ESSAY_SCORE_TRX and DEL_YN "N". Either way iScoreResult becomes 1.
			if(rowset.size() > 0){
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
				iScoreResult = 1;
			}else{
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
				iScoreResult = 1;
			}
	

			/* 3. USER_ESSAY_TRX 에 최종적으로 SCORE 값 세팅*/
			dataMap2.put("SCORE", total);
			
			String where = "WHERE RAWID = ? ";	
			LinkedList<String> whereList = new LinkedList<String>();
			whereList.add(essay_rawid);
			
			// The total is written back to USER_ESSAY_TRX only after the score row is saved, and
			// one commit covers the draft update, the score row and this total together.
			if(iScoreResult==1){
				das.update(conn, "USER_ESSAY_TRX", dataMap2,where, whereList);
				iStatusResult = 1;
				
				if(iResult==1&&iScoreResult==1&&iStatusResult==1){
					das.commit(conn);
				}
			}
			
			// Set only when no step above threw.
			req.setAttribute("result_msg", "score가 저장되었습니다.");
			
		}catch(Exception e){
			// Rolls back the draft, score and total changes together; the exception is logged and
			// not rethrown.
			iResult = -1;
			das.rollback(conn);
			
			logger.error(e);	
		}
		
		return iResult;		
	}
	
	//Tutor Comment 저장
	public int saveComment(HttpServletRequest req)
	{
		// Sets one tutor comment on every essay listed in essay_rawids and returns 1 on commit or
		// 0 after a rollback. The comment is added to dataList before bindRawids appends the ids,
		// so the first bind value fills TUTOR_COMMENT's placeholder and each id after it fills its
		// place in the IN list.
		Connection conn = null;
		
		LinkedList<String> dataList = new LinkedList<String>();
		
		/* parameter setting */
		String comment = req.getParameter("essay_comment");
		String essay_rawids = req.getParameter("essay_rawids");
		String sql = "";
		
		int iResult = 0;
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			dataList.add(comment);
			
			sql = " UPDATE USER_ESSAY_TRX SET TUTOR_COMMENT = ?  WHERE RAWID IN ("+bindRawids(essay_rawids, dataList)+") ";
			
			das.execute(conn, sql, dataList);
			
			das.commit(conn);
			
			iResult = 1;
		}catch (Exception e){
			das.rollback(conn);
			
			logger.error(e);
		}
		
		return iResult;
	}
	
	//첨삭 저장
	public int saveCorrect(HttpServletRequest req)
	{
		// Sets CORRECT_YN to "Y" on every essay listed in correct_essay_rawid, binding "Y" first
		// and the ids after it in placeholder order; returns 1 on commit and 0 after a rollback.
		Connection conn = null;
		
		LinkedList<String> dataList = new LinkedList<String>();
		
		String correct_essay_rawid = req.getParameter("correct_essay_rawid");
				
		String sql = "";
		
		int iResult = 0;
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			dataList.add("Y");
			
			sql = " UPDATE USER_ESSAY_TRX SET CORRECT_YN = ?  WHERE RAWID IN ("+bindRawids(correct_essay_rawid, dataList)+") ";
			
			das.execute(conn, sql, dataList);
			
			das.commit(conn);
			
			iResult = 1;
		}catch (Exception e){
			das.rollback(conn);
			
			logger.error(e);
		}
		
		return iResult;
	}
	
	//콤마로 구분된 rawid 마다 바인드 자리를 만들고 값을 dataList 에 추가
	private String bindRawids(String rawids, LinkedList<String> dataList)
	{
		// A missing list yields IN (NULL), which matches no RAWID, so the update changes no rows
		// and still commits.
		if(rawids == null){
			return "NULL";
		}
		
		StringBuilder placeholders = new StringBuilder();
		// Each comma-separated id gets one "?" and its trimmed value in dataList, so "12, 15"
		// gives "?,?" with "12" and "15" bound; an empty string still yields one placeholder bound
		// to "".
		for(String rawid : rawids.split(",")){
			if(placeholders.length() > 0){
				placeholders.append(",");
			}
			placeholders.append("?");
			dataList.add(rawid.trim());
		}
		
		return placeholders.toString();
	}
}
