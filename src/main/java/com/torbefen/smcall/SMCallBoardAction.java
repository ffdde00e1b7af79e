/*
 * Serves a per-user counsel board in COUNSEL_BOARD_TRX: listing, counting, reading, editing and
 * creating posts for the logged-in user, who is identified by the session's rawid and user_type.
 * execute is synchronized and stores the session values and the page bounds in instance fields,
 * which BoardList, BoardSize, BoardRead, BoardSave and BoardWrite then read, so those helpers
 * depend on execute having set the fields first. Each method value and its "2012" variant run the
 * same code and differ only in the target JSP. When the sitemap flag is Y, the target is instead
 * the returnURL parameter or the template path. Any exception in the main body forwards to the
 * error page.
 */
package com.torbefen.smcall;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SMCallBoardAction implements Command {
	
	/**
	 * Rows per page. pageCount is only handed to the page as an attribute.
	 */
	private int rowCount = 15;
	private int pageCount = 10;
	/**
	 * 1-based inclusive bounds of the current page's rows, recomputed on every execute call and
	 * read by BoardList.
	 */
	private int startNum = 0;
	private int lastNum = 0;

	private String user_rawid = "";
	private String user_type = "";	
	private String fileName = "com.torbefen.smcall.SMCallBoardAction.java";
	
	Logger logger = Logger.getLogger(getClass());
	
	// 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
	public synchronized ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		
		try {
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			System.out.println("Error File Name --> "+fileName);
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		user_rawid = session.getAttribute("rawid") == null ? "" : (String)session.getAttribute("rawid");
		user_type = session.getAttribute("user_type") == null ? "" : (String)session.getAttribute("user_type");	

		String method = req.getParameter("method");
		String PageNum = "";
		
		// A missing or empty currentPage is treated as page 1.
		if(req.getParameter("currentPage") == null || "".equals(req.getParameter("currentPage")))	{
			PageNum = "1";	
		} else {
			PageNum = req.getParameter("currentPage");
		}
	
		int currentPage = Integer.parseInt(PageNum);
		
		HashMap<String, String> method2url = new HashMap<String, String>();
		
		DAS3 das = null;
		
		String returnURL = "";
		
		// For example, currentPage 3 with rowCount 15 gives startNum 31 and lastNum 45.
		startNum = (currentPage - 1) * rowCount + 1;
		lastNum = currentPage * rowCount;		

		// user_type was defaulted to "" above, so the empty check is what catches a logged-out
		// session.
		if(user_type == null || user_type.equals("")) {
			req.setAttribute("RESULT_MSG", "로그인을 해야 사용할 수 있습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		//sitemap여부 확인
		if(AppConfig.getInstance().getSitemapYN().equals("Y")) {
			// In sitemap mode method2url stays empty, and the target is returnURL, or the template
			// path when that parameter is empty.
			returnURL = "".equals(CommonUtil.voidNull(req.getParameter("returnURL"))) ? AppConfig.getInstance().getTemplatePath() : req.getParameter("returnURL");
		}else {
			method2url.put("list", "/sm_call/board/list.jsp");
			method2url.put("read", "/sm_call/board/read.jsp");
			method2url.put("view", "/sm_call/board/view.jsp");
			method2url.put("save", "/sm_call/board/read.jsp");
			method2url.put("write", "/sm_call/board/write_result.jsp");
			
			method2url.put("list2012", "/sm_call2012/board/list.jsp");
			method2url.put("read2012", "/sm_call2012/board/read.jsp");
			method2url.put("view2012", "/sm_call2012/board/view.jsp");
			method2url.put("write2012", "/sm_call2012/board/write_result.jsp");
			method2url.put("save2012", "/sm_call2012/board/read.jsp");
		}
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());	
			
			// The list page gets both the current page's rows and the user's total post count.
			if(method.equals("list") || method.equals("list2012")) {
				req.setAttribute("list", BoardList(forward, req, res, das));
				req.setAttribute("size", BoardSize(forward, req, res, das));
			}			

			// read runs no query and only passes the id on to the page.
			if(method.equals("read") || method.equals("read2012")) {
				req.setAttribute("board_rawid", req.getParameter("board_rawid"));
			}
			
			if(method.equals("view") || method.equals("view2012")) {
				req.setAttribute("board_read", BoardRead(forward, req, res, das));
			}

			// BoardSave and BoardWrite return 1 only after a commit, and 0 after a rollback.
			if(method.equals("save") || method.equals("save2012")) {
				int ReturnValue = BoardSave(forward, req, res, das);
				
				if(ReturnValue == 1) {
					req.setAttribute("message", "성공적으로 저장되었습니다.");
				}else {
					req.setAttribute("message", "저장중 오류가 발생했습니다.");
				}
			}			
			
			if(method.equals("write") || method.equals("write2012")) {
				int ReturnValue = BoardWrite(forward, req, res, das);
				
				if(ReturnValue == 1) {
					req.setAttribute("message", "성공적으로 저장되었습니다.");
				}else {
					req.setAttribute("message", "저장중 오류가 발생했습니다.");
				}
			}			
			
			//페이지 뷰
			req.setAttribute("currentPage", Integer.toString(currentPage));
			req.setAttribute("rowCount", Integer.toString(rowCount));
			req.setAttribute("pageCount", Integer.toString(pageCount));
			
			req.setAttribute("leftmenu", req.getParameter("leftmenu"));
			// Set for every method, so read's earlier value is overwritten with the same
			// parameter.
			req.setAttribute("board_rawid", req.getParameter("board_rawid"));
			
		} catch(Exception e) {
			System.out.println(e);
			System.out.println("Exception Error!! FileName --> "+fileName);
			req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		// The sitemap flag is read again here and decides between returnURL and the mapped page.
		if(AppConfig.getInstance().getSitemapYN().equals("Y")) {
			forward.setURL(returnURL);
		}else {
			forward.setURL(method2url.get(method));
		}		
		
		forward.setRedirect(false);
		
		return forward;
	}
	
	/**
	 * Inserts a new post owned by the session user with ANSWER_YN and DEL_YN both set to "N",
	 * inside its own transaction. It returns 1 on commit, or 0 after rolling back.
	 */
	public int BoardWrite(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		
		int ReturnValue = 0;
		// LinkedHashMap keeps the columns in the order they are put.
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		Connection conn = null;
		
		String rawid = user_rawid;
		String user_type_cd = user_type;
		String title = req.getParameter("write_title");
		String user_note = req.getParameter("write_comment");
		// The code parameter becomes INQUIRES_TYPE_CD. BoardRead turns TT, CR, CT, WT, SC and ET
		// into display labels.
		String inquires_type_cd = req.getParameter("code");
		
		try {
			conn = das.beginTrans();
			
			// The RAWID and CREATE_DT keys carry a sequence NEXTVAL and SYSDATE after "+", with an
			// empty value.
			dataMap.put("RAWID+SEQ_COUNSEL_BOARD_TRX.NEXTVAL", "");
			// CALL_CLASS_CD comes from the scall.callclasstype property, not from the request.
			dataMap.put("CALL_CLASS_CD", AppConfig.getInstance().getProperty("scall.callclasstype"));
			dataMap.put("REMOTE_USER_TYPE_CD", user_type_cd);
			dataMap.put("WRITE_USER_RAWID", rawid);
			dataMap.put("CREATE_DT+SYSDATE", "");
			dataMap.put("ANSWER_YN", "N");
			dataMap.put("TITLE", title);
			dataMap.put("USER_NOTE", user_note);
			dataMap.put("DEL_YN", "N");
			dataMap.put("INQUIRES_TYPE_CD", inquires_type_cd);
			
			das.insert(conn, "COUNSEL_BOARD_TRX", dataMap);

			das.commit(conn);
			
			ReturnValue = 1;
			
		}catch (Exception e) {
			das.rollback(conn);
			logger.error(e.getMessage(), e);
			ReturnValue = 0;
		}
		
		return ReturnValue;
	}
	
	/**
	 * Updates the type, title and note of one post in its own transaction. It returns 1 on commit,
	 * or 0 after rollback.
	 */
	public int BoardSave(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		
		int ReturnValue = 0;
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		Connection conn = null;
		
		String where = "";		
		String rawid = req.getParameter("rawid");		
		String inquire_cd = req.getParameter("inquire_cd");
		String board_title = req.getParameter("board_title");
		String user_note = req.getParameter("user_note");
		
		try {			
			conn = das.beginTrans();
			
			dataMap.put("inquires_type_cd", inquire_cd);
			dataMap.put("title", board_title);
			dataMap.put("user_note", user_note);
			
			// rawid is concatenated into the where clause, so only digits are accepted
			if(rawid != null && !rawid.matches("\\d+")) {
				throw new IllegalArgumentException("invalid rawid");
			}
			where = "where rawid = "+rawid+" and write_user_rawid = ? and remote_user_type_cd = ? ";
			LinkedList<String> dataList = new LinkedList<String>();
			dataList.add(user_rawid);
			dataList.add(user_type);
			// No updated row, for example rawid 105 written by another user, throws. The catch
			// below then rolls back and returns 0.
			if(das.update(conn, "COUNSEL_BOARD_TRX", dataMap, where, dataList) == 0) {
				throw new IllegalArgumentException("not the user's post");
			}

			das.commit(conn);
			
			ReturnValue = 1;
			
		}catch (Exception e) {
			das.rollback(conn);
			logger.error(e.getMessage(), e);
			ReturnValue = 0;
		}
		
		return ReturnValue;
	}
	
	/**
	 * Returns the single post with board_rawid only when the session user wrote it. Otherwise, or
	 * on an exception, it returns an empty list.
	 */
	public LinkedList BoardRead(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		
		String rawid = req.getParameter("board_rawid");
		String sql = "";
		
		try {
			// WRITER takes the academy, tutor or user name from three left joins on the same
			// writer rawid, chosen by the writer's type code. RE shows ADMIN_NOTE once answered
			// and a waiting text before that.
			sql = 	" SELECT " +
					"	 RAWID, REMOTE_USER_TYPE_CD, WRITE_USER_RAWID, " +		 
					"	 CASE " +
					"	     REMOTE_USER_TYPE_CD " +
					"	     WHEN 'A' THEN ACADEMY_NAME " +
					"	     WHEN 'AT' THEN TUTOR_NAME " +
					"	     WHEN 'T' THEN TUTOR_NAME " +
					"	     WHEN 'S' THEN USER_NAME " +
					"	     ELSE '' " +
					"	 END WRITER, " +
					
					"	 CASE " +
					"	 ANSWER_YN " +
					"	 WHEN 'Y' THEN TO_CHAR(ADMIN_NOTE) " +
					"	 ELSE '답변 대기중' " +
					"	 END RE, " +
					
					"	 TO_CHAR(CREATE_DT, 'YYYY-MM-DD')CREATE_DT, ANSWER_YN, TITLE, USER_NOTE, ADMIN_NOTE, " +
					"    CASE INQUIRES_TYPE_CD " +
					"	     WHEN 'TT' THEN '강사' " +
					"	     WHEN 'CR' THEN '강의실' " +
					"	     WHEN 'CT' THEN '컴퓨터' " +
					"	     WHEN 'WT' THEN '영어글쓰기' " +
					"	     WHEN 'SC' THEN '스케줄변경' " +
					"	     WHEN 'ET' THEN '기타' " +
					"        ELSE '' " +
					"    END INQUIRES_TYPE, INQUIRES_TYPE_CD " +
					
					" FROM " +					
					"	 ( " +
					"	 SELECT CT.RAWID, CT.REMOTE_USER_TYPE_CD, CT.WRITE_USER_RAWID, " +					
					"	 AM.NAME ACADEMY_NAME, " +
					"	 TM.NAME TUTOR_NAME, " +
					"	 UM.NAME USER_NAME, " +					
					"	 CT.CREATE_DT, CT.ANSWER_YN, CT.TITLE, CT.USER_NOTE, CT.ADMIN_NOTE, CT.INQUIRES_TYPE_CD " +
					"	 FROM COUNSEL_BOARD_TRX CT " +
					"	 LEFT JOIN ACADEMY_MST AM ON AM.RAWID = CT.WRITE_USER_RAWID " +
					"	 LEFT JOIN TUTOR_MST TM ON TM.RAWID = CT.WRITE_USER_RAWID " +
					"	 LEFT JOIN USER_MST UM ON UM.RAWID = CT.WRITE_USER_RAWID " +
					"	 WHERE CT.RAWID = ? AND CT.WRITE_USER_RAWID = ? AND CT.REMOTE_USER_TYPE_CD = ? " +
					")";
			
			// Bind order follows the placeholders: post rawid, then writer rawid, then type.
			dataList.add(rawid);
			dataList.add(user_rawid);
			dataList.add(user_type);
			rowset = das.select(null, sql, dataList);
			
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return rowset;
	}
	
	/**
	 * Counts the session user's posts not marked deleted, for the list page's size attribute. On
	 * an exception it returns an empty list.
	 */
	public LinkedList BoardSize(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		
		String sql = "";
		
		try {
			sql = 	"SELECT COUNT(*)COUNT FROM COUNSEL_BOARD_TRX WHERE DEL_YN = ? " +
					"	AND REMOTE_USER_TYPE_CD = ? " +
					"	AND WRITE_USER_RAWID = ? ";

			// Bind order follows the placeholders: DEL_YN, type, then writer rawid.
			dataList.add("N");
			dataList.add(user_type);
			dataList.add(user_rawid);
			rowset = das.select(null, sql, dataList);	
			
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return rowset;
	}
	
	/**
	 * Returns one page of the session user's undeleted posts, newest first, or an empty list on an
	 * exception.
	 */
	public LinkedList BoardList(ActionForward forward, HttpServletRequest req, HttpServletResponse res, DAS3 das) {
		
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		
		String sql = "";

		try {			
			// ROW_NUMBER numbers the rows newest first. COUNT over the constant REQ partition puts
			// the full count in TOTAL on every row, because it is computed before the outer RN
			// filter cuts the result to rows startNum through lastNum.
			sql = " SELECT * " +
				  " FROM ( " +
				  " SELECT RAWID, TO_CHAR(CREATE_DT, 'YYYY-MM-DD')CREATE_DT, TITLE, " +
				  " ANSWER_YN, REMOTE_USER_TYPE_CD, WRITE_USER_RAWID, " +
				  " RN, COUNT(*) OVER (PARTITION BY REQ) TOTAL " +
				  " FROM(" +
				  " SELECT RAWID, CREATE_DT, TITLE, ANSWER_YN, REMOTE_USER_TYPE_CD, " +
				  " WRITE_USER_RAWID, ROW_NUMBER() OVER (ORDER BY CREATE_DT DESC) RN, " +
				  " 'A' REQ " +
				  " FROM COUNSEL_BOARD_TRX " +
				  " WHERE DEL_YN= ? " +
				  " AND REMOTE_USER_TYPE_CD = ? " +
				  " AND WRITE_USER_RAWID = ? " +
				  " ORDER BY CREATE_DT DESC " +
				  " ) " +
				  " ) " +
				  " WHERE RN BETWEEN "+startNum+" AND "+lastNum+" ";
			
			// Bind order follows the placeholders: DEL_YN, type, then writer rawid.
			dataList.add("N");
			dataList.add(user_type);
			dataList.add(user_rawid);
			rowset = das.select(null, sql, dataList);
		}catch(Exception e) {			
			logger.error(e.getMessage(), e);
		}
		
		return rowset;
	}
}
