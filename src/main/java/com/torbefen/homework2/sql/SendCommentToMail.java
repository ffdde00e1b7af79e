/*
 * Stores a teacher's comment as one MAIL_BOX_TRX message per selected homework, inserting all rows
 * in one transaction. Both methods return 1 after the commit, or 0 after a logged rollback.
 * sendMail2 takes the comment_hw_rawid values directly as receiver ids and reads the title from
 * txt_subject. sendMail looks up each homework's student in USER_HOMEWORK_TRX and reads the title
 * from txt_comment_title.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SendCommentToMail {

	private DAS3 das = null;
	Logger logger = Logger.getLogger(this.getClass());
	@SuppressWarnings("unchecked")
	public int sendMail2(HttpServletRequest req, String user_type, String user_rawid)
	{
		int iResult = 0;
		
		// getParameterValues returns null when the parameter is absent, so the length read below
		// throws and the method returns 0 after rollback.
		String[] hw_list = req.getParameterValues("comment_hw_rawid");
		
		LinkedList<LinkedHashMap<String, String>> batchList = new LinkedList<LinkedHashMap<String, String>>();
		
		Connection conn = null;
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			for(int i = 0; i < hw_list.length; i++)
			{
				LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
				
				temp.put("RAWID+SEQ_MAIL_BOX_TRX.NEXTVAL", "");
				temp.put("SENDER_RAWID", user_rawid);
				// The submitted value itself is stored as the receiver, with no lookup.
				temp.put("RECEIVER_RAWID", hw_list[i]);
				temp.put("SENDER_TYPE_CD", user_type);
				temp.put("RECEIVER_TYPE_CD", "S");
				temp.put("NOTE", req.getParameter("txt_comment_content"));
				temp.put("SEND_DT+SYSDATE", "");
				temp.put("TITLE", req.getParameter("txt_subject"));
				temp.put("REPLY_YN", "N");
				batchList.add(temp);
			}
			
			das.batchInsert(conn, "MAIL_BOX_TRX", batchList);
			das.commit(conn);
			iResult = 1;
		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}
	
	
	@SuppressWarnings("unchecked")
	public int sendMail(HttpServletRequest req, String user_type, String user_rawid)
	{
		int iResult = 0;
		
		String[] hw_list = req.getParameterValues("comment_hw_rawid");
		
		String sql = "";
		LinkedList<LinkedHashMap<String, String>> batchList = new LinkedList<LinkedHashMap<String, String>>();
		LinkedList rowset = new LinkedList();
		Connection conn = null;
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			for(int i = 0; i < hw_list.length; i++)
			{
				LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
				LinkedList<String> tempList = new LinkedList<String>();
				
				sql = "SELECT USER_RAWID FROM USER_HOMEWORK_TRX WHERE RAWID = ?";
				
				tempList.add(hw_list[i]);
				
				// Each homework is looked up separately; an unknown rawid returns no row, get(0)
				// throws, and the whole batch is rolled back with 0 returned.
				rowset = das.select(null, sql, tempList);
				
				temp.put("RAWID+SEQ_MAIL_BOX_TRX.NEXTVAL", "");
				temp.put("SENDER_RAWID", user_rawid);
				temp.put("RECEIVER_RAWID", ((LinkedHashMap<String, String>)rowset.get(0)).get("user_rawid").toString());
				temp.put("SENDER_TYPE_CD", user_type);
				temp.put("RECEIVER_TYPE_CD", "S");
				temp.put("NOTE", req.getParameter("txt_comment_content"));
				temp.put("SEND_DT+SYSDATE", "");
				temp.put("TITLE", req.getParameter("txt_comment_title"));
				temp.put("REPLY_YN", "N");
				batchList.add(temp);
			}
			
			// Rows for every homework are inserted in one batch, so a single failure leaves none
			// stored.
			das.batchInsert(conn, "MAIL_BOX_TRX", batchList);
			das.commit(conn);
			iResult = 1;
		} catch (Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}
}
