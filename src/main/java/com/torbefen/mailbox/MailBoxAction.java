/*
 * Handles mailbox (memo) requests as a servlet command. execute reads the session user, resolves
 * the academy and picks a target page, then dispatches on the method parameter to list, write,
 * send, read, reply to or delete MAIL_BOX_TRX rows. Each helper gets the DAS2 handle opened in
 * execute and leaves its rows in that handle, which execute exposes as the request attribute
 * record, or leaves a message attribute. The fields rawid, user_type and academy_rawid are filled
 * by execute and read later by userConfirm, memoRead and del, so those helpers rely on execute
 * having run first. Unread counts go through a separate DAS3 handle and are stored in the session
 * or returned as text.
 */
package com.torbefen.mailbox;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.torbefen.common.AcademyAction;
import com.torbefen.common.ClassAction;
import com.torbefen.common.UserAction;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

public class MailBoxAction implements Command{
	
	/**
	 * Academy of the logged-in user, set in execute through AcademyAction and used as a filter in
	 * userConfirm.
	 */
	String academy_rawid = "";
	/**
	 * Session user type as the code compares it (S, A, AT or T); del reads it through
	 * ownTypeCodes.
	 */
	String user_type = "";
	/**
	 * Session user's rawid; memoRead uses this field for the unread count, and del uses it to
	 * limit deletion to the user's own memos.
	 */
	String rawid = "";
	String user_id = "";
	/**
	 * Label passed to Exception_Error_Print so that logged errors name this class.
	 */
	String fileName = "/com/torbefen/mailbox/MailBoxAction.java";
	/**
	 * DAS3 handle created anew by memoRead and mailBoxCount for the unread-count query, separate
	 * from the DAS2 connection shared by the other helpers.
	 */
	DAS3 das3 = null;
	
	/**
	 * Builds the forward for one mailbox request. Every early error path forwards to the error
	 * page rather than redirecting, and closes the connection once it exists. Otherwise the target
	 * URL comes from returnURL in sitemap mode or from method2url, and the chosen branch leaves
	 * its data in the request.
	 */
	public ActionForward execute (HttpServletRequest req, HttpServletResponse res)
	{		
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		DAS2 das = null;
		HashMap<String, String> method2url = new HashMap<String, String>();
		String method = "";
		
		
		try {
			// Must run before any getParameter call so that form fields decode as UTF-8. On
			// failure the error page is set, but processing continues, and later steps may replace
			// that URL.
			req.setCharacterEncoding("utf-8");
		}catch(UnsupportedEncodingException e) {
			System.out.println(e);
			System.out.println("Encoding Exception Error!!!!");
			req.setAttribute("ERROR_MSG","처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
		}
		
		rawid = (String)session.getAttribute("rawid");
		user_id = (String)session.getAttribute("user_id");
		user_type = (String)session.getAttribute("user_type");
		method = req.getParameter("method");
		// A request with no method cannot be routed, so it ends here before any connection is
		// opened.
		if(method == null)
		{
			req.setAttribute("ERROR_MSG","처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		try{ 
			// Opens the DAS2 connection that every helper below uses and most of them close.
			das = new DAS2(AppConfig.getInstance().getDBName());
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "execute");
			System.out.println("DB Connection Exception");
			req.setAttribute("ERROR_MSG","처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		// A null result means no academy was found for this user; the request then ends after the
		// connection is closed.
		academy_rawid = AcademyAction.getAcademyRawid(das, user_type, rawid);
		
		if(academy_rawid == null)
		{
			req.setAttribute("ERROR_MSG","처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			das.close();
			return forward;
		}
		
		
		String returnURL = "";
		
		// In sitemap mode every method forwards to returnURL, or to the template path when
		// returnURL is missing or empty; method2url stays empty in that mode.
		if(AppConfig.getInstance().getSitemapYN().equals("Y")) {
			if(req.getParameter("returnURL") != null && !req.getParameter("returnURL").equals("")) {
				returnURL = req.getParameter("returnURL");	
			}else {
				returnURL = AppConfig.getInstance().getTemplatePath();
			}
			
		}else {
			////메서드에 따른 이동 URL 맵핑
			//메모 읽기
			method2url.put("read", "/mailbox/mailbox.jsp");
			//학생찾기
			method2url.put("req_student", "/mailbox/mailbox_t_w_a.jsp");
			//메모 전송
			method2url.put("send_memo", "/mailbox/mailbox_result.jsp");
			//과제 전송
			method2url.put("send_memo_homework", "/mailbox/mailbox_result_homework.jsp");
			//메모 보기
			method2url.put("view", "/mailbox/mailbox_read.jsp");
			//답장 저장
			method2url.put("save_reply", "/mailbox/mailbox_result.jsp");
			//메모 삭제
			method2url.put("del", "/mailbox/mailbox_result.jsp");
			// write has two pages: students get the tutor form, while A, AT and T users get the
			// class-based form. For any other user type no write entry is added, so method2url.get
			// gives null for it.
			if(method.equals("write") && user_type.equals("S"))//메모 쓰기(수강생 사용자)
			{
				method2url.put("write", "/mailbox/mailbox_s_w.jsp");
			}
			else if(method.equals("write") && (user_type.equals("A") || user_type.equals("AT") || user_type.equals("T")))//메모 쓰기(관리자 + 강사 사용자)
			{
				method2url.put("write", "/mailbox/mailbox_t_w.jsp");
			}else if(method.equals("send_memo"))	{//메모 전송
				method2url.put("send_memo", "/mailbox/mailbox_result.jsp");
			}else if(method.equals("send_memo_homework"))	{//과제 전송
				method2url.put("send_memo_homework", "/mailbox/mailbox_result_homework.jsp");
			}
		}
		// The helpers are given method as their job name, and the branches publish das as record
		// with record_name set to that same method, so the page can read the rows by that name.
		if(method.equals("read"))
		{
			//메모읽기
			memoList(das, req, rawid, user_type, method);
			req.setAttribute("record", das);
			req.setAttribute("record_name", method);
		}
		else if(method.equals("write"))
		{
			// Students may address any tutor of their academy, while other users first choose
			// classes. rawid is parsed as an int for ClassAction, so it must be numeric.
			if(user_type.equals("S"))
			{
				//학생이 쪽지쓸때는 해당 학원 소속 선생님 모두 선택 가능하게
				AcademyAction.getAcademyTutorList(das, req, academy_rawid, method);
			}
			else
			{
				//선생이나 관리자가 쪽지 쓸때는 반 목록에서 수신 범위 선택하게
				ClassAction.getClassList(user_type, Integer.parseInt(rawid), academy_rawid, "rawid, class_name", method,das);
			}
			req.setAttribute("record", das);
			req.setAttribute("record_name", method);
		}
		else if(method.equals("req_student"))
		{
			String class_list = "";
			// The null check sits in the loop condition, so a request with no class_rawid1 values
			// yields an empty list. Example: values 3 and 7 build "3,7,", and the trailing comma
			// is cut below to give "3,7".
			for(int i = 0;req.getParameterValues("class_rawid1") != null && i < req.getParameterValues("class_rawid1").length;i++)
			{
				class_list += req.getParameterValues("class_rawid1")[i] + ",";
			}
			
			if(class_list.length() > 0)
			{
				class_list = class_list.substring(0, class_list.length()-1);
			}
			
			//선택한 반에 포함된 학생만 가져오도록
			UserAction.getUserList("", class_list, method, "Y", das);
			req.setAttribute("record", das);
			req.setAttribute("record_name", method);
		}
		else if(method.equals("send_memo"))
		{
			//메모 전송하기 전에 해당 학생의 상태 코드를 확인해서 전송 가능한 상태가 아니면 메모전송하지 못하도록 막자
			if(user_type.equals("S"))
			{
				String status = "";
				
				// A student whose USER_STATUS_CD is "02", or who has no row in this academy (empty
				// status), gets a message and no memo is sent; the connection is closed here
				// because sendMemo is skipped.
				status = userConfirm(das, req, rawid);
				if(status.equals("02") || status.equals(""))	//상태 코드가 02가 아니고 빈값이 아닐때만 전송
				{
					req.setAttribute("RESULT_MSG","사용할 수 없습니다.");
					das.close();
				}
				else
				{
					sendMemo(das, user_type, req, method, rawid);
				}
			}
			else
			{
				sendMemo(das, user_type, req, method, rawid);
			}
		
		}
		
		else if(method.equals("send_memo_homework"))
		{
			// Same insert path as send_memo, with no status check for students.
			sendMemo_homework(das, user_type, req, method, rawid);
		}
		else if(method.equals("view"))
		{
			// Marks the memo read and loads it with its replies into das.
			memoRead(das, req, method, rawid, user_type);
			req.setAttribute("test11", "test");
			req.setAttribute("record", das);
			req.setAttribute("record_name", method);
		}
		else if(method.equals("save_reply"))
		{
			save_reply(das, req, method, rawid, user_type);
			req.setAttribute("record", das);
			req.setAttribute("record_name", method);
		}
		else if (method.equals("del")) {
			// del reports true when at least one row was deleted; the result message follows from
			// that.
			if(del(req, das)) {
				req.setAttribute("RESULT_MSG","삭제 되었습니다.");
			}else {
				req.setAttribute("RESULT_MSG","삭제 중 오류가 발생하였습니.");
			}
		}
		// leftmenu is carried through to the page: the request parameter wins, and otherwise any
		// existing attribute is kept.
		req.setAttribute("leftmenu", (req.getParameter("leftmenu") == null) ? req.getAttribute("leftmenu") : req.getParameter("leftmenu"));
		forward.setRedirect(false);
		
		// The sitemap mode check is repeated here because returnURL was only filled in that mode.
		if(AppConfig.getInstance().getSitemapYN().equals("Y")) {
			forward.setURL(returnURL);
		}else {
			forward.setURL(method2url.get(method));
		}
		
		return forward;
	}
	
	/**
	 * Returns the USER_STATUS_CD of user_rawid within the academy held in academy_rawid, or an
	 * empty string when no row matches or the query throws. On an exception the connection is
	 * closed before returning.
	 */
	public String userConfirm(DAS2 das, HttpServletRequest req, String user_rawid)
	{
		String sql = "";
		String status_cd = "";
		IHashMap columnMap = new IHashMap();	//column_name::value 형태로 값을 대입할 때
		
		try {
			sql = "\tSELECT RAWID, NAME, USER_STATUS_CD" +
					"\t\tFROM USER_MST" +
					"\t\tWHERE RAWID = " + user_rawid +
					"\t\tAND ACADEMY_RAWID = " + academy_rawid + "\t";
			das.select("jobName", sql, columnMap);
			
			// The row is read back through the same job name that select used.
			if(das.next("jobName"))
			{
				status_cd = das.getRecord("jobName").getValue("USER_STATUS_CD");
			}
			else
			{
				status_cd = "";
			}
			
		} catch(Exception e) {
			Exception_Error_Print.error_print(e, fileName, "userConfirm");
			das.close();
		} 
		return status_cd;
	}
	
	/**
	 * Inserts one MAIL_BOX_TRX row per receiver, with READ_YN and REPLY_YN set to 'N' and SEND_DT
	 * set to SYSDATE. Students send to the tutor_rawid values and take each receiver's type from
	 * receiver_type. Other users send to the studentRawid values, all typed S. jobName is not
	 * used. ERROR_MSG is set for an empty title or contents or a failed insert, and RESULT_MSG
	 * only when every insert went through.
	 */
	public void sendMemo(DAS2 das, String user_type, HttpServletRequest req, String jobName, String senderRawid)
	{
		String[] receiverList = null;
		String[] receiverType = null;
		String memo_title = "";
		String memo_contents = "";
		String sql = "";
		ArrayList<String> columnMap = new ArrayList<String>();
		boolean state = true;
		//쪽지 수신 대상자 List
		if(user_type.equals("S"))
		{
			receiverList = req.getParameterValues("tutor_rawid");
			receiverType = req.getParameterValues("receiver_type");
		}else {
			receiverList = req.getParameterValues("studentRawid");
			// For non-students the type array is built to line up with receiverList index by
			// index, and every entry is S.
			receiverType = new String[receiverList.length];
			for(int i = 0;i < receiverList.length;i++)
			{
				receiverType[i] = "S";
			}
		}
		
		// Both fields are trimmed first, so whitespace-only input counts as empty and blocks
		// sending.
		memo_title = req.getParameter("memo_title").trim();
		memo_contents = req.getParameter("memo_contents").trim();
		
		
		if(!memo_title.equals("") && !memo_contents.equals(""))
		{
			try{
				// Each receiver gets its own transaction, committed before the next one begins. If
				// a later insert fails, only that insert is rolled back, rows already sent stay,
				// and the loop stops.
				for(int i = 0;i < receiverList.length;i++)
				{
					// The list is reused across receivers, so it must be emptied; otherwise the
					// previous receiver's values would shift the ? positions.
					columnMap.clear();	//set값 초기화
					das.beginTrans();
					sql = "INSERT INTO MAIL_BOX_TRX (RAWID, SENDER_RAWID, RECEIVER_RAWID, SENDER_TYPE_CD, RECEIVER_TYPE_CD, ";
					sql += "READ_YN, TITLE, NOTE, SEND_DT, CHECK_DT, REPLY_YN) VALUES (";
					sql += "SEQ_MAIL_BOX_TRX.nextval, ?, ?, ?, ?, 'N', ?, ?, SYSDATE, '', 'N')";
					
					// Parameter order must follow the ? order in the statement: sender, receiver,
					// sender type, receiver type, title, note.
					columnMap.add(senderRawid);
					columnMap.add(receiverList[i]);
					columnMap.add(user_type);
					if(user_type.equals("S"))
					{
						for(int j = 0;j < receiverType.length;j++)
						{
							//선생님 사용자에는 같은 rawid값이 이미 있을 수 있으므로 사용자 타입까지 확인해야함
							//예를 들어 T1|333, A1|333 에서 333 같은 경우 둘 다 존재하기 때문 333으로만 검색하면 T1,A1 둘 다 나오기 때문에 | 을 추가해주어야함
							//뒤에 | 을 추가해 줘야하는 이유는 400과 40이 있을때 40으로 검색하면 400이 같이 검색되어 지는 경우가 있기 때문 그래서 40| 까지 검색하도록 추가해줌 
							if((receiverType[j].trim() + "|").indexOf("|" + receiverList[i].trim() + "|") > 0)	
							{
								columnMap.add(receiverType[j].split("\\|")[0]);	//구분자 T, A만 파싱함
								break;
							}
						}
					}else {
						columnMap.add(receiverType[i]);
					}
					columnMap.add(memo_title);
					columnMap.add(memo_contents);
					
					// Exactly one inserted row counts as success; any other count rolls back and
					// ends the loop. The job name changes with i, so each insert runs under its
					// own name.
					if(das.execute("inert" + i, sql, columnMap) == 1)
					{
						das.commit();
					}
					else
					{
						das.rollback();
						req.setAttribute("ERROR_MSG","저장 중 오류가 발생하였습니다.");
						state = false;
						break;
					}
				}
			}catch(Exception e) {
				// The rollback has its own try, so a failing rollback only prints a line and the
				// original error is still logged.
				try{
					das.rollback();
					req.setAttribute("ERROR_MSG","저장 중 오류가 발생하였습니다.");
					state = false;
				}catch(Exception j) {
					System.out.println("Das rollback error !!!");
				}
				Exception_Error_Print.error_print(e, fileName, "sendMemo");
			}finally{
				// The connection is closed after the insert attempt whatever the outcome; the
				// empty-input path below never opens a transaction.
				das.close();
			}
		}
		else
		{
			req.setAttribute("ERROR_MSG","제목이나 내용이 입력되지 않았습니다.");
			state = false;
		}
		// state stays true only when input was present and every insert returned one row.
		if(state)
		{
			req.setAttribute("RESULT_MSG","메모 전송이 완료되었습니다.");
		}
	}

	//과제관리 대화내용 보내기 위한 함수
	public void sendMemo_homework(DAS2 das, String user_type, HttpServletRequest req, String jobName, String senderRawid)
	{
		String[] receiverList = null;
		String[] receiverType = null;
		String memo_title = "";
		String memo_contents = "";
		String sql = "";
		ArrayList<String> columnMap = new ArrayList<String>();
		boolean state = true;
		//쪽지 수신 대상자 List
		if(user_type.equals("S"))
		{
			receiverList = req.getParameterValues("tutor_rawid");
			receiverType = req.getParameterValues("receiver_type");
		}else {
			receiverList = req.getParameterValues("studentRawid");
			receiverType = new String[receiverList.length];
			for(int i = 0;i < receiverList.length;i++)
			{
				receiverType[i] = "S";
			}
		}
		
		memo_title = req.getParameter("memo_title").trim();
		memo_contents = req.getParameter("memo_contents").trim();
		
		
		if(!memo_title.equals("") && !memo_contents.equals(""))
		{
			try{
				// As in sendMemo, each receiver is committed on its own, and the first failed
				// insert stops the loop.
				for(int i = 0;i < receiverList.length;i++)
				{
					columnMap.clear();	//set값 초기화
					das.beginTrans();
					sql = "INSERT INTO MAIL_BOX_TRX (RAWID, SENDER_RAWID, RECEIVER_RAWID, SENDER_TYPE_CD, RECEIVER_TYPE_CD, ";
					sql += "READ_YN, TITLE, NOTE, SEND_DT, CHECK_DT, REPLY_YN) VALUES (";
					sql += "SEQ_MAIL_BOX_TRX.nextval, ?, ?, ?, ?, 'N', ?, ?, SYSDATE, '', 'N')";
					
					columnMap.add(senderRawid);
					columnMap.add(receiverList[i]);
					columnMap.add(user_type);
					if(user_type.equals("S"))
					{
						for(int j = 0;j < receiverType.length;j++)
						{
							//선생님 사용자에는 같은 rawid값이 이미 있을 수 있으므로 사용자 타입까지 확인해야함
							//예를 들어 T1|333, A1|333 에서 333 같은 경우 둘 다 존재하기 때문 333으로만 검색하면 T1,A1 둘 다 나오기 때문에 | 을 추가해주어야함
							//뒤에 | 을 추가해 줘야하는 이유는 400과 40이 있을때 40으로 검색하면 400이 같이 검색되어 지는 경우가 있기 때문 그래서 40| 까지 검색하도록 추가해줌 
							if((receiverType[j].trim() + "|").indexOf("|" + receiverList[i].trim() + "|") > 0)	
							{
								columnMap.add(receiverType[j].split("\\|")[0]);	//구분자 T, A만 파싱함
								break;
							}
						}
					}else {
						columnMap.add(receiverType[i]);
					}
					columnMap.add(memo_title);
					columnMap.add(memo_contents);
					
					if(das.execute("inert" + i, sql, columnMap) == 1)
					{
						das.commit();
					}
					else
					{
						das.rollback();
						req.setAttribute("ERROR_MSG","저장 중 오류가 발생하였습니다.");
						state = false;
						break;
					}
				}
			}catch(Exception e) {
				try{
					das.rollback();
					req.setAttribute("ERROR_MSG","저장 중 오류가 발생하였습니다.");
					state = false;
				}catch(Exception j) {
					System.out.println("Das rollback error !!!");
				}
				Exception_Error_Print.error_print(e, fileName, "sendMemo");
			}finally{
				das.close();
			}
		}
		else
		{
			req.setAttribute("ERROR_MSG","제목이나 내용이 입력되지 않았습니다.");
			state = false;
		}
		if(state)
		{
			req.setAttribute("RESULT_MSG","메모 전송이 완료되었습니다.");
		}
	}

	
	
	/**
	 * Runs one paged query over the user's memos and leaves the rows in das under jobName.
	 * viewFilter, which defaults to viewAll, chooses received rows, sent rows, or both joined by
	 * union all. Each inner select fills target_type, target_name and memo_type for the user's
	 * role. viewFilter is also stored in the request for the page.
	 */
	public void memoList(DAS2 das, HttpServletRequest req, String user_rawid, String user_type, String jobName)
	{
		String sql = "";
		String pageNum = req.getParameter("pageNum");
		String rowNum = req.getParameter("rowNum");
		String viewFilter = ( req.getParameter("viewFilter") == null ) ? "viewAll" : req.getParameter("viewFilter") ; 
		IHashMap columnMap = new IHashMap();	//column_name::value 형태로 값을 대입할 때
		
		// pageNum defaults to 1 and rowNum to 10; both are parsed as ints when the row range is
		// built.
		if(pageNum == null)pageNum = "1";
		if(rowNum == null)rowNum = "10";
		try{
			// Every inner row has flag 0, so each window covers the whole result: cnt is the total
			// number of memos, and rn numbers them newest first by send_dt.
			sql = "select * from ( "+ 
					"    select rawid, target_type, target_name, memo_type, send_dt, check_dt, read_yn,  "+ 
					"     title, reply_yn, count(rawid) over (partition by flag) cnt,  "+ 
					"    row_number() over (partition by flag order by send_dt desc) rn from ( " ;
					if(viewFilter.equals("viewAll") || viewFilter.equals("receiveOnly")) {
						//user_type(S=수강생, A=관리자, T=강사)
						if(user_type.equals("S"))
						{
							// Student inbox: a sender matched as an active tutor (status 01, type
							// T or AT) is shown as the tutor; when no tutor name is found, the
							// academy name is used. memo_type tells replied memos apart from plain
							// received ones.
							sql = sql.concat("        select decode(tm.name, null, '원장님', '선생님') target_type, decode(tm.name, null, am.name, tm.name) target_name, "+
									"        decode(reply_yn, 'Y', '답장', '받음') memo_type, mb.rawid, to_char(mb.send_dt, 'yyyy-mm-dd hh24:mi:ss') send_dt, "+
									"        to_char(mb.check_dt, 'yyyy-mm-dd hh24:mi:ss') check_dt, mb.read_yn, mb.title, "+
									"        0 flag, mb.reply_yn "+
									"        from mail_box_trx mb "+
									"        left outer join tutor_mst tm on tm.rawid = mb.sender_rawid and tm.tutor_status_cd = '01' and (mb.sender_type_cd = 'T' or mb.sender_type_cd = 'AT') "+
									"        left outer join academy_mst am on am.rawid = mb.sender_rawid and mb.sender_type_cd = 'A' "+
									"        where mb.receiver_type_cd = 'S' and mb.receiver_rawid = " + user_rawid + " and mb.receiver_type_cd = 'S' ");
						}
						else if(!user_type.equals("AT") && !user_type.equals("T"))
						{
							//관리자
							sql = sql.concat("select '학생' target_type, decode(reply_yn, 'Y', '답장', '받음') memo_type, " + 
									"  CASE  " + 
									"     WHEN mb.sender_type_cd='A' THEN am.name " + 
									"              WHEN mb.sender_type_cd='T' THEN tm.name " + 
									"             WHEN mb.sender_type_cd='S' THEN um.name || '[' || cm.class_name || ']' " + 
									" " + 
									" " + 
									"				END target_name, mb.rawid,  " + 
									"  to_char(mb.send_dt, 'yyyy-mm-dd hh24:mi:ss') send_dt, ");
							// Admin inbox: memos whose receiver type is A. A student sender is
							// shown with the name of their NC-kind class in brackets.
							sql += " to_char(mb.check_dt, 'yyyy-mm-dd hh24:mi:ss') check_dt, mb.read_yn, mb.title,  0 flag, mb.reply_yn from mail_box_trx mb  left join user_mst um on um.rawid = mb.sender_rawid ";
							sql += " left join academy_mst am on am.rawid = mb.sender_rawid ";
							sql += " left join tutor_mst tm on tm.rawid = mb.sender_rawid ";
							sql += " left join class_user_link_mst cu on cu.user_rawid = um.rawid ";
							sql += " left join class_mst cm on cm.rawid = cu.class_rawid AND CM.CLASS_KIND_CD = 'NC'" ;
							sql += " where mb.receiver_type_cd = 'A' and mb.receiver_rawid ="  + user_rawid ;
						}
						else
						{
							sql = sql.concat("select '학생' target_type, decode(reply_yn, 'Y', '답장', '받음') memo_type, " + 
									"  CASE  " + 
									"     WHEN mb.sender_type_cd='A' THEN am.name " + 
									"              WHEN mb.sender_type_cd='T' THEN tm.name " + 
									"             WHEN mb.sender_type_cd='S' THEN um.name || '[' || cm.class_name || ']' " + 
									" " + 
									" " + 
									"				END target_name, mb.rawid,  " + 
									"  to_char(mb.send_dt, 'yyyy-mm-dd hh24:mi:ss') send_dt, ");
							// The inbox for AT and T users is shared: it accepts receiver type T
							// or AT for this rawid.
							sql += " to_char(mb.check_dt, 'yyyy-mm-dd hh24:mi:ss') check_dt, mb.read_yn, mb.title,  0 flag, mb.reply_yn from mail_box_trx mb  left join user_mst um on um.rawid = mb.sender_rawid ";
							sql += " left join academy_mst am on am.rawid = mb.sender_rawid ";
							sql += " left join tutor_mst tm on tm.rawid = mb.sender_rawid ";
							sql += " left join class_user_link_mst cu on cu.user_rawid = um.rawid ";
							sql += " left join class_mst cm on cm.rawid = cu.class_rawid AND CM.CLASS_KIND_CD = 'NC' ";
							//강사
							sql += " where (mb.receiver_type_cd = 'T' or mb.receiver_type_cd = 'AT') and mb.receiver_rawid = " +user_rawid;
						}
					}
					
					if(viewFilter.equals("viewAll"))
					{
						// union all is added only for viewAll; receiveOnly or sendOnly leaves a
						// single inner select.
						sql = sql.concat(" union all ");
					}
					
					if(viewFilter.equals("viewAll") || viewFilter.equals("sendOnly")) {
						//user_type(S=수강생, A=관리자, T=강사)
						if(user_type.equals("S"))
						{
							// Student outbox: the receiver is named from the tutor table for types
							// T and AT, and from the academy table for type A.
							sql = sql.concat("        select decode(tm.name, null, '원장님', '선생님') target_type, decode(tm.name, null, am.name, tm.name) target_name, "+
									"        '보냄' memo_type, mb.rawid, to_char(mb.send_dt, 'yyyy-mm-dd hh24:mi:ss') send_dt, "+
									"        to_char(mb.check_dt, 'yyyy-mm-dd hh24:mi:ss') check_dt, mb.read_yn, mb.title, "+
									"        0 flag, mb.reply_yn "+
									"        from mail_box_trx mb "+
									"        left outer join tutor_mst tm on tm.rawid = mb.receiver_rawid and (mb.receiver_type_cd = 'T' or mb.receiver_type_cd = 'AT') "+
									"        left outer join academy_mst am on am.rawid = mb.receiver_rawid and mb.receiver_type_cd = 'A' "+
									"        where mb.sender_type_cd = 'S' and mb.sender_rawid = " + user_rawid + " and mb.sender_type_cd = 'S' ");
						}else if(!user_type.equals("AT") && !user_type.equals("T")){	//관리자
							// Admin outbox: memos sent with sender type A, with each student
							// receiver shown with their class name.
							sql = sql.concat("select '학생' target_type, '보냄' memo_type, um.name||'['||cm.class_name||']' target_name, mb.rawid, to_char(mb.send_dt, 'yyyy-mm-dd hh24:mi:ss') send_dt, "+
									"to_char(mb.check_dt, 'yyyy-mm-dd hh24:mi:ss') check_dt, mb.read_yn, mb.title, "+
									" 0 flag, mb.reply_yn "+
									"from mail_box_trx mb "+
									"left join user_mst um on um.rawid = mb.receiver_rawid and mb.receiver_type_cd = 'S' "+
									"left join class_user_link_mst cu on cu.user_rawid = um.rawid "+
									"left join class_mst cm on cm.rawid = cu.class_rawid AND CM.CLASS_KIND_CD = 'NC' "+
									"where mb.sender_type_cd = 'A' and mb.sender_rawid = "+user_rawid);
						}else {
							sql = sql.concat("select '학생' target_type, '보냄' memo_type, um.name||'['||cm.class_name||']' target_name, mb.rawid, to_char(mb.send_dt, 'yyyy-mm-dd hh24:mi:ss') send_dt, "+
									"to_char(mb.check_dt, 'yyyy-mm-dd hh24:mi:ss') check_dt, mb.read_yn, mb.title, "+
									" 0 flag, mb.reply_yn "+
									"from mail_box_trx mb "+
									"left join user_mst um on um.rawid = mb.receiver_rawid and mb.receiver_type_cd = 'S' "+
									"left join class_user_link_mst cu on cu.user_rawid = um.rawid "+
									"left join class_mst cm on cm.rawid = cu.class_rawid AND CM.CLASS_KIND_CD = 'NC' "+
									//강사
									"where (mb.sender_type_cd = 'T' or mb.sender_type_cd = 'AT') and mb.sender_rawid = "+user_rawid);
						}
					}

			// Keeps rows from (pageNum-1)*rowNum+1 to pageNum*rowNum. For example, pageNum 3 with
			// rowNum 10 keeps rn 21 to 30.
			sql = sql.concat("    ) ) where rn between " + (((Integer.parseInt(pageNum) - 1) * Integer.parseInt(rowNum) + 1)+ " and "
					+ (Integer.parseInt(pageNum) * Integer.parseInt(rowNum))));
					req.setAttribute("viewFilter", viewFilter);
					das.select(jobName, sql, columnMap);

		}catch(Exception e) {
			Exception_Error_Print.error_print(e, fileName, "memoList");
			// On failure the connection is closed, so das holds no rows for the page.
			das.close();
		}
	}
	
	/**
	 * Loads one memo and its replies, meaning rows whose PARENT_RAWID is readRawid. Only rows
	 * where the user is sender or receiver under their own type codes are included. The memo is
	 * first marked read for this user. The user's unread memos are then recounted and stored in
	 * the session as memo_cnt. The result rows stay in das under jobName.
	 */
	public void memoRead(DAS2 das, HttpServletRequest req, String jobName, String user_rawid, String user_type)
	{
		String readRawid = req.getParameter("readRawid");
		String sql = "";
		IHashMap columnMap = new IHashMap();	//column_name::value 형태로 값을 대입할 때
		
		//숫자가 아닌 값은 SQL에 넣지 않음
		if(readRawid != null && !readRawid.matches("\\d+")) readRawid = null;
		
		// Students see names from the academy or tutor tables on either side of the memo. Other
		// users see the student on the other side from USER_MST. memo_type is S for sent, RP for
		// received and replied, and R for received.
		if(user_type.equals("S")) {
			sql =   "SELECT DISTINCT MB.RAWID, MB.TITLE, MB.NOTE, MB.SENDER_RAWID, MB.RECEIVER_RAWID,  "+
					"DECODE(MB.SEND_DT, NULL, ' ', TO_CHAR(SEND_DT, 'YYYY-MM-DD HH:MI:SS')) SEND_DT,  "+
					"DECODE(MB.CHECK_DT, NULL, ' ', TO_CHAR(CHECK_DT, 'YYYY-MM-DD HH:MI:SS')) CHECK_DT,  "+
					"CASE " +
			        "   WHEN MB.SENDER_TYPE_CD = 'A' THEN AM.NAME " +
			        "   WHEN MB.SENDER_TYPE_CD = 'T' THEN TM.NAME  "+
    				"   WHEN MB.RECEIVER_TYPE_CD = 'A' THEN AM2.NAME  "+
			        "   WHEN MB.RECEIVER_TYPE_CD = 'T' THEN TM2.NAME END TARGET_NAME,  "+
					"case when mb.sender_type_cd = 'S' then 'S' "+
			        "when mb.sender_type_cd != 'S' and mb.reply_yn = 'Y' then 'RP' else 'R' end memo_type "+
					"FROM MAIL_BOX_TRX MB "+
					"left outer join academy_mst am on mb.sender_rawid = am.rawid and mb.receiver_rawid = " + user_rawid+
					"left outer join academy_mst am2 on mb.sender_rawid = " + user_rawid + " and mb.receiver_rawid = am2.rawid "+
					" left outer join tutor_mst tm on mb.sender_rawid = tm.rawid and mb.receiver_rawid = "+ user_rawid +
					"left outer join tutor_mst tm2 on mb.sender_rawid = " + user_rawid +" and mb.receiver_rawid = tm2.rawid "+
					"WHERE (MB.RAWID = " + readRawid + " OR MB.PARENT_RAWID = " + readRawid + ") " +
					"AND ((MB.SENDER_RAWID = " + user_rawid + " AND MB.SENDER_TYPE_CD IN " + ownTypeCodes(user_type) + ") " +
					"OR (MB.RECEIVER_RAWID = " + user_rawid + " AND MB.RECEIVER_TYPE_CD IN " + ownTypeCodes(user_type) + ")) ";
		
		}else {
			sql =   "SELECT DISTINCT MB.RAWID, MB.TITLE, MB.NOTE, MB.SENDER_RAWID, MB.RECEIVER_RAWID, "+
					"DECODE(MB.SEND_DT, NULL, ' ', TO_CHAR(SEND_DT, 'YYYY-MM-DD HH:MI:SS')) SEND_DT, "+
					"DECODE(MB.CHECK_DT, NULL, ' ', TO_CHAR(CHECK_DT, 'YYYY-MM-DD HH:MI:SS')) CHECK_DT, "+
					"NVL(UM1.NAME, UM2.NAME) TARGET_NAME, "+
					"case when mb.sender_rawid = " + user_rawid + " then 'S' "+
			        "when mb.sender_rawid != " + user_rawid + " and mb.reply_yn = 'Y' then 'RP' "+
					"when mb.sender_rawid != " + user_rawid + " and mb.reply_yn = 'N' then 'R' end memo_type "+
					"FROM MAIL_BOX_TRX MB "+
					"LEFT OUTER JOIN USER_MST UM1 ON MB.SENDER_RAWID = UM1.RAWID AND MB.RECEIVER_RAWID = "+ user_rawid +
					"LEFT OUTER JOIN USER_MST UM2 ON MB.RECEIVER_RAWID = UM2.RAWID AND MB.SENDER_RAWID = "+ user_rawid+
					"LEFT JOIN CLASS_USER_LINK_MST CU1 ON CU1.USER_RAWID = UM1.RAWID " +
					"LEFT JOIN CLASS_USER_LINK_MST CU2 ON CU2.USER_RAWID = UM2.RAWID " +
					"LEFT JOIN CLASS_MST CM ON (CM.RAWID = CU1.CLASS_RAWID OR CM.RAWID = CU2.CLASS_RAWID) AND CM.CLASS_KIND_CD = 'NC' "+
					"WHERE (MB.RAWID = " + readRawid + " OR MB.PARENT_RAWID = " + readRawid + ") " +
					"AND ((MB.SENDER_RAWID = " + user_rawid + " AND MB.SENDER_TYPE_CD IN " + ownTypeCodes(user_type) + ") " +
					"OR (MB.RECEIVER_RAWID = " + user_rawid + " AND MB.RECEIVER_TYPE_CD IN " + ownTypeCodes(user_type) + "))";
		}

		
		try{
			
			ArrayList<String> tempMap = new ArrayList<String>();
			
			// The update and the count match receiver type T for AT users. The select above was
			// built before this change, with ownTypeCodes, which treats AT and T alike.
			if(user_type.equals("AT"))
			{
				user_type = "T";
			}
			//쪽지 읽은 시간 update
			tempMap.add(readRawid);
			tempMap.add(user_rawid);
			tempMap.add(user_type);
			das.beginTrans();
			// Only a row addressed to this user under this type is updated, so opening a memo one
			// sent leaves its read state unchanged.
			das.execute("read_check", "UPDATE MAIL_BOX_TRX SET CHECK_DT = SYSDATE, READ_YN = 'Y' WHERE RAWID = ? AND RECEIVER_RAWID = ? AND RECEIVER_TYPE_CD = ?", tempMap);
			// The read mark is committed before the select, so the loaded CHECK_DT and the count
			// below already include it.
			das.commit();
			
			das.select(jobName, sql, columnMap);
			
			HttpSession session = req.getSession();
			LinkedList<String> dataList = new LinkedList<String>();
			
			LinkedList rowset = new LinkedList();
			das3 = new DAS3(AppConfig.getInstance().getDBName());
	
			// The count binds the rawid field, filled from the session in execute, rather than the
			// user_rawid parameter; the user type is written into the SQL text.
			sql = "SELECT COUNT(RAWID) CNT FROM MAIL_BOX_TRX WHERE RECEIVER_RAWID = ? AND RECEIVER_TYPE_CD = '" + user_type + "'  AND CHECK_DT IS NULL ";
			
			
			dataList.add(rawid);
			rowset = das3.select(null, sql, dataList);
			// The count is taken from the first row under the key cnt; an empty rowset stores "0".
			if (rowset.size() != 0) {
				session.setAttribute("memo_cnt",
						((LinkedHashMap) rowset.get(0)).get("cnt"));
			} else {
				session.setAttribute("memo_cnt", "0");
			}
			
			
		}catch(Exception e) {
			// A failure at any step rolls back whatever is still open, and the count may be left
			// as it was in the session.
			try{
				das.rollback();
			}
			catch(Exception j) {
				System.out.println("Das rollback error !!!");
			}
			Exception_Error_Print.error_print(e, fileName, "memoRead");
		}
		
		
	}
	
	/**
	 * Saves a reply to parent_rawid. It marks the parent as replied, reads the parent's
	 * SENDER_TYPE_CD to use as the reply's receiver type, and inserts the new row with
	 * PARENT_RAWID set, so memoRead shows it together with the parent. All three steps run in one
	 * transaction, committed only when the insert reports one row. On success it sets RESULT_MSG
	 * and a PAGE_ACTION that closes the window; otherwise it sets ERROR_MSG. The connection is
	 * closed in finally.
	 */
	public void save_reply(DAS2 das, HttpServletRequest req, String jobName, String user_rawid, String user_type)
	{
		String parent_rawid = req.getParameter("parent_rawid");
		String to_rawid = req.getParameter("to_rawid");
		String sql = "";
		ArrayList<String> columnMap = new ArrayList<String>();
		IHashMap tempMap = new IHashMap();
		String receiver_type = "";
		
		//숫자가 아닌 값은 SQL에 넣지 않음
		if(parent_rawid != null && !parent_rawid.matches("\\d+")) parent_rawid = null;
		if(to_rawid != null && !to_rawid.matches("\\d+")) to_rawid = null;
		
		try{
			das.beginTrans();
			//부모 메모에 답장을 했음을 알려줌
			das.execute("set_reply", "UPDATE MAIL_BOX_TRX SET REPLY_YN = 'Y' WHERE RAWID = " + parent_rawid, columnMap);
			
			columnMap.clear();
			// The reply goes back to whatever kind of user sent the parent, so the receiver type
			// is copied from the parent row.
			das.select("get_userType", "SELECT SENDER_TYPE_CD FROM MAIL_BOX_TRX WHERE RAWID = " + parent_rawid, tempMap);
			das.next("get_userType");
			receiver_type = das.getRecord("get_userType").getValue("SENDER_TYPE_CD");
			
			// Single quotes in contents and title are doubled so they stay inside the SQL literal;
			// for example, it's becomes it''s.
			sql = "INSERT INTO MAIL_BOX_TRX (RAWID, SENDER_RAWID, RECEIVER_RAWID, SENDER_TYPE_CD, RECEIVER_TYPE_CD, "+
		              "READ_YN, NOTE, PARENT_RAWID, SEND_DT, TITLE) VALUES (SEQ_MAIL_BOX_TRX.NEXTVAL, " + user_rawid + ", " + to_rawid + ", '" + user_type + "', '" + receiver_type + "', 'N', '" + req.getParameter("contents").replaceAll("'", "''") + "', " + parent_rawid + ", SYSDATE, '" + req.getParameter("title").replaceAll("'", "''") + "')";
			
			if(das.execute(jobName, sql, columnMap) == 1)
			{
				das.commit();
				req.setAttribute("RESULT_MSG","답장이 저장되었습니다.");
				req.setAttribute("PAGE_ACTION","self.close();");
				das.close();
			}
			else
			{
				das.rollback();
				req.setAttribute("ERROR_MSG","저장 중 오류가 발생하였습니다.");
			}
		}catch(Exception e) {
			try{
				das.rollback();
			}catch(Exception j) {
				System.out.println("Das rollback error !!!");
			}
			Exception_Error_Print.error_print(e, fileName, "save_reply", sql);
		}finally{
			das.close();
		}
	}
	

	/**
	 * Deletes the memos listed in rawids, but only those where the session user is sender or
	 * receiver under their own type codes. Returns true when at least one row was deleted, and
	 * false when none matched or the statement threw. The connection is closed in either case.
	 */
	public boolean del(HttpServletRequest req, DAS2 das) {
		String sql = "";
		String rawids = req.getParameter("rawids");
		ArrayList<String> columnMap = new ArrayList<String>();
		boolean returnValue = true;
		
		//쉼표로 구분된 숫자 목록이 아니면 SQL에 넣지 않음
		if(rawids != null && !rawids.matches("\\s*\\d+(\\s*,\\s*\\d+)*\\s*")) rawids = null;
		
		// rawid and user_type here are the instance fields that execute set from the session.
		sql = "delete from mail_box_trx where rawid in (" + rawids + ") " +
				"and ((sender_rawid = " + rawid + " and sender_type_cd in " + ownTypeCodes(user_type) + ") " +
				"or (receiver_rawid = " + rawid + " and receiver_type_cd in " + ownTypeCodes(user_type) + ")) ";
		
		try {
			if(das.execute("del_memo", sql, columnMap )  >= 1) {
				returnValue = true;
			}else {
				returnValue = false;
			}
		}catch(Exception e) {
			returnValue = false;
			Exception_Error_Print.error_print(e, fileName, "del");
		}finally{
			das.close();
		}		
		return returnValue;
	}
	
	/**
	 * Returns the SQL IN list of type codes a user owns: S gives ('S'), T and AT both give ('T',
	 * 'AT'), and every other type gives ('A').
	 */
	private String ownTypeCodes(String type)
	{
		if(type.equals("S")) return "('S')";
		if(type.equals("AT") || type.equals("T")) return "('T', 'AT')";
		return "('A')";
	}
	// 읽지 않은 메모 카운트 
	public String mailBoxCount(String rawid2, String user_type2) {
		// Counts memos addressed to rawid2 whose CHECK_DT is still null and returns the count as
		// text, or an empty string if anything throws. It uses its own DAS3 handle, so it needs no
		// DAS2 connection or prior execute call.
		das3 = new DAS3(AppConfig.getInstance().getDBName());
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		
		// AT users are counted as receiver type T, as in memoRead.
		if(user_type2.equals("AT"))
		{
			user_type2 = "T";
		}
		String memo_cnt = "";
		
		try{
			String sql = " SELECT COUNT(RAWID) CNT FROM MAIL_BOX_TRX  WHERE RECEIVER_RAWID = ? AND RECEIVER_TYPE_CD = ? AND CHECK_DT IS NULL " ;

			dataList.add(rawid2);
			dataList.add(user_type2);
			rowset = das3.select(null, sql, dataList);
			LinkedHashMap row = (LinkedHashMap)rowset.getFirst();
			if(rowset.size() > 0) {
				// The count is read under the lowercase key cnt, matching the column alias.
				memo_cnt = (String) row.get("cnt");
			}else {
				memo_cnt = "0";
			}
		}catch(Exception  e) {e.printStackTrace();}
		
		return memo_cnt;
	}
}
