/*
 * Routes homework-management requests by the "method" request parameter, for sessions whose
 * user_type is A, AT or T. It reads the session's rawid, academy_rawid, user_type and user_id
 * once, then passes them on to the branch that matches. Each branch reads its request parameters,
 * calls one helper from the sql package and stores the results as request attributes. By default
 * the request is then forwarded to urlRoot plus the returnURL parameter. Some branches instead
 * forward to /common/resultNaction.jsp with RESULT_MSG and ACTION set, and others write a short
 * text or XML body through ResponseWriter and return the forward without setting a URL. The delete
 * branches check their period and key strings with the private helpers before building SQL
 * fragments, and send rejected requests to /common/error.jsp.
 */
package com.torbefen.homework2;

import com.torbefen.common.NulltoValue;
import com.torbefen.homework2.sql.ContinueHomework;
import com.torbefen.homework2.sql.HomeworkBookEnquiry;
import com.torbefen.homework2.sql.HomeworkBookEnquiry_neat;
import com.torbefen.homework2.sql.HomeworkCheckSave;
import com.torbefen.homework2.sql.HomeworkClassRate;
import com.torbefen.homework2.sql.HomeworkDeleteManager;
import com.torbefen.homework2.sql.HomeworkListManager;
import com.torbefen.homework2.sql.HomeworkRenewSubject;
import com.torbefen.homework2.sql.HomeworkReset;
import com.torbefen.homework2.sql.HomeworkSelectUserEnquiry;
import com.torbefen.homework2.sql.HomeworkSelectUserEnquiry_neat;
import com.torbefen.homework2.sql.HomeworkSimpleSql;
import com.torbefen.homework2.sql.HomeworkUserEnquiry;
import com.torbefen.homework2.sql.HomeworkUserEnquiry_neat;
import com.torbefen.homework2.sql.HomeworkUserHP;
import com.torbefen.homework2.sql.NeatSave;
import com.torbefen.homework2.sql.NeatScoreSave;
import com.torbefen.homework2.sql.SQLCorrectManage;
import com.torbefen.homework2.sql.SendCommentToMail;
import com.torbefen.homework2.sql.SendCommentToSMS;
import com.garvetec.bizwork.common.ResponseWriter;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** 학습 관리 Action
 * @category 학습 관리 Action
 */
public class EnquiryHomeworkAction implements Command{
	/**
	 * Prefix for every default forward target; the returnURL request parameter is appended to it,
	 * so "/list.jsp" becomes "/homework2/homework_enquiry/list.jsp".
	 */
	private String urlRoot = "/homework2/homework_enquiry";

	/**
	 * Runs in three stages: set the request encoding, reject sessions without an allowed user
	 * type, then dispatch on method. Every branch either returns early or falls through to the
	 * shared forward at the end.
	 */
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		// Session attributes are cast straight to String; a session without a login has none of
		// them set, and the user_type check below catches that case.
		String user_rawid = (String)session.getAttribute("rawid");
		String academy_rawid = (String)session.getAttribute("academy_rawid");
		String user_type = (String)session.getAttribute("user_type");
		String user_id = (String)session.getAttribute("user_id");
		// Only the branches that answer with a raw body (the "2" variants, the save_* text replies
		// and the XML lookups) use this writer.
		ResponseWriter resWriter = new ResponseWriter();
		
		try{
			// Must run before the first getParameter call, because the servlet container decodes
			// the parameters once, at the first read, using whatever encoding is set then.
			req.setCharacterEncoding("utf-8");
		}catch(UnsupportedEncodingException e){
			// On an encoding failure the message goes into RESULT_MSG, while the login checks
			// below use ERROR_MSG. Both forward to the same error page with a close-window script.
			req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			req.setAttribute("ACTION", "self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			e.printStackTrace();
			return forward;
		}
		
		// 권한이 없는 사용자 처리
		if(user_type == null || user_type.equals("")){
			// A session without user_type, or with an empty one, is treated as not logged in and
			// gets the login-required message.
			req.setAttribute("ERROR_MSG", "로그인을 해야 사용할 수 있습니다.");
			req.setAttribute("ACTION", "self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		// Only the three types A, AT and T may continue; any other type gets the "not available
		// for this account" message.
		if(!user_type.equals("A") && !user_type.equals("AT") && !user_type.equals("T")){
			req.setAttribute("ERROR_MSG", "현재 계정으로 사용할 수 없는 메뉴입니다.");
			req.setAttribute("ACTION", "self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		// Every branch compares with method.equals(...), so the parameter has to be present; the
		// first matching string wins.
		String method = req.getParameter("method");
		// Built before dispatch. Branches that hand off to the result page or write a body replace
		// or ignore it. Without the parameter, the literal "null" is appended.
		String returnURL = this.urlRoot + req.getParameter("returnURL");
		// Used only to give the order_*_yn flags a default of "N" when they are absent.
		NulltoValue nv = new NulltoValue();

		// Shared by the delete, renew, continue and check-list branches, which all read homework
		// lists through it.
		HomeworkListManager hwListMgr = new HomeworkListManager();

		if(method.equals("get_student_rate")) {
			/** 원장 > 학습 관리 > 학생 학습 현황*/
			HomeworkSimpleSql hwSimpleSql = new HomeworkSimpleSql();	
			String period = "";

			// The period is a day count derived from rdo_period_by. For "2_week" the number before
			// "_week" is multiplied by 6, giving "12". Any value without "_week", or no value at
			// all, gives "1".
			if(req.getParameter("rdo_period_by") != null && req.getParameter("rdo_period_by").indexOf("_week") != -1){
				period = Integer.parseInt(req.getParameter("rdo_period_by").replace("_week", "")) * 6 + "";
			} else {
				period = "1";
			}
			
			// The class list for the page's selector is loaded separately from the rate rowset;
			// both take the same user scope.
			req.setAttribute("classList", hwSimpleSql.getClassList(user_type, academy_rawid, user_rawid));
			// The request itself is passed down, so getStudentRate can read further filter
			// parameters on its own.
			req.setAttribute("rowset", hwSimpleSql.getStudentRate(
					academy_rawid, period, 
					user_type, user_rawid, req));
		} else if(method.equals("getCommentList")) {
			/** 원장 > 학습 관리 > 학생 코멘트 내역*/
			HomeworkSimpleSql hwSimpleSql = new HomeworkSimpleSql();	
			String period = "";

			// Same period rule as get_student_rate: "N_week" gives N*6, otherwise "1".
			if(req.getParameter("rdo_period_by") != null && req.getParameter("rdo_period_by").indexOf("_week") != -1){
				period = Integer.parseInt(req.getParameter("rdo_period_by").replace("_week", "")) * 6 + "";
			} else {
				period = "1";
			}
			
			req.setAttribute("rowset", hwSimpleSql.getCommentList(
					academy_rawid, period, 
					user_type, user_rawid, req));
		} else if(method.equals("get_tutor_rate")) {
			/** 원장 > 학습 관리 > 선생님별 처리 현황*/
			HomeworkSimpleSql hwSimpleSql = new HomeworkSimpleSql();	
			// enquiry_div picks the kind of rate getTutorRate returns. getReport below passes the
			// fixed value "ES" to the same call.
			String enquiry_div = req.getParameter("enquiry_div");
			
			req.setAttribute("rowset", hwSimpleSql.getTutorRate(
					academy_rawid, 
					req,
					enquiry_div));
			// enquiry_div and sort are echoed back so the page can keep its current tab and
			// ordering.
			req.setAttribute("enquiry_div", enquiry_div);
			req.setAttribute("sort", req.getParameter("sort"));
		} else if(method.equals("getTutorClass")) {
			/** 원장 > 학습 관리 > 선생님별 처리 현황*/
			HomeworkSimpleSql hwSimpleSql = new HomeworkSimpleSql();	
			String enquiry_div = req.getParameter("enquiry_div");
			
			// Runs the same query as get_tutor_rate but does not echo enquiry_div or sort back to
			// the page.
			req.setAttribute("rowset", hwSimpleSql.getTutorRate(
					academy_rawid, 
					req,
					enquiry_div));
		} else if(method.equals("getClassStudent")) {
			/** 원장 > 학습 관리 > 클래스 학생별 학습 현황 */
			HomeworkSimpleSql hwSimpleSql = new HomeworkSimpleSql();	
			
			// Class and student filters come from the request, which getClassStudent reads
			// directly.
			req.setAttribute("rowset", hwSimpleSql.getClassStudent(
					academy_rawid, 
					req));
		}
		else if(method.equals("getReport")) {
			/** 원장 > 학습 관리 > 클래스별 교재 종합 현황*/
			HomeworkSimpleSql hwSimpleSql = new HomeworkSimpleSql();	
			
			// One book list plus three statistic lists that differ only in the key passed to
			// getHwStatsList. The page receives them as separate attributes.
			req.setAttribute("rowset", hwSimpleSql.getBookList(academy_rawid, req));
			req.setAttribute("passCntList", hwSimpleSql.getHwStatsList(academy_rawid, req, "PASS_HW_CNT"));
			req.setAttribute("passAvgList", hwSimpleSql.getHwStatsList(academy_rawid, req, "PASS_AVG"));
			req.setAttribute("checkAvgList", hwSimpleSql.getHwStatsList(academy_rawid, req, "CHECK_AVG"));
			// The writing list reuses the tutor rate query with enquiry_div fixed to "ES".
			req.setAttribute("writingList", hwSimpleSql.getTutorRate(academy_rawid, req, "ES"));
		} else if(method.equals("get_class_rate")) {
			/** 기존 보고서 & 통계 */			
			// 클래스별 교재 별 평균 조회
			HomeworkClassRate hwClassRate = new HomeworkClassRate();
			// enquiry_year and enquiry_month are joined with "-01" to form the first day of the
			// chosen month, which serves as the reference date.
			req.setAttribute("rowset", hwClassRate.getClassRate(academy_rawid, req.getParameter("enquiry_year") + "-" + req.getParameter("enquiry_month") + "-01", user_type, user_rawid, req.getParameter("enquiry_div")));
			// A comma is prepended to the incoming list, so "3,5" is stored as ",3,5".
			req.setAttribute("class_list", ","+req.getParameter("class_list"));
		} else if(method.equals("go_enquiry_book")) {
			/** 원장 > 학습 > 교재 현황 조회 화면으로 이동*/
			String class_list = "";
			// Joins every checked class_rawid with a leading comma. The null check sits in the
			// loop condition, so no checkbox means no iterations.
			for(int i=0; req.getParameterValues("class_rawid") != null && i<req.getParameterValues("class_rawid").length; i++) {
				class_list = class_list.concat("," + req.getParameterValues("class_rawid")[i]);
			}
			// Drops the leading comma: values 3 and 5 give ",3,5", which becomes "3,5". With no
			// values the attribute is "".
			req.setAttribute("class_rawid", class_list.length() > 0 ? class_list.substring(1) : "");
		} else if(method.equals("enquiry_book_detail")) {
			/** 원장 > 학습 > 클래스 별 교재 진행상황 조회 */
			String period_type = req.getParameter("rdo_period_by");
			String enquiry_dt = req.getParameter("temp_day");
			String hw_type = req.getParameter("rdo_homework_type");
			// Each of the four order flags defaults to "N" when absent; the matching order_*
			// values are passed through as received.
			String order_subject_yn = nv.NVL(req.getParameter("order_subject_yn"), "N").toString();
			String order_progress_yn = nv.NVL(req.getParameter("order_progress_yn"), "N").toString();
			String order_class_name_yn = nv.NVL(req.getParameter("order_class_name_yn"), "N").toString();
			String order_book_name_yn = nv.NVL(req.getParameter("order_book_name_yn"), "N").toString();
			String order_subject = req.getParameter("order_subject");
			String order_progress = req.getParameter("order_progress");
			String order_class_name = req.getParameter("order_class_name");
			String order_book_name = req.getParameter("order_book_name");
			String class_rawids = req.getParameter("class_rawids");
			String search_book = req.getParameter("search_book");
			
			HomeworkBookEnquiry hwBookEnquiry = new HomeworkBookEnquiry();
			// search_book is upper-cased before the call, so the parameter must be present.
			// period_type and enquiry_dt choose the window.
			req.setAttribute("book_enquiry_list", hwBookEnquiry.enquiryBookList(
					period_type,
					enquiry_dt,
					hw_type,
					class_rawids,
					order_subject_yn,
					order_progress_yn,
					order_class_name_yn,
					order_book_name_yn,
					order_subject,
					order_progress,
					order_class_name,
					order_book_name,
					search_book.toUpperCase()
			));
		} else if(method.equals("enquiry_book_detail_month")) {
			/** 원장 > 학습 > 클래스 별 교재 진행상황 조회 */
			String to_date = req.getParameter("to_date");
			// The month variant takes an explicit range instead of a period type. Note that
			// to_date is passed before from_date.
			String from_date = req.getParameter("from_date");
			String hw_type = req.getParameter("rdo_homework_type");
			String order_subject_yn = nv.NVL(req.getParameter("order_subject_yn"), "N").toString();
			String order_progress_yn = nv.NVL(req.getParameter("order_progress_yn"), "N").toString();
			String order_class_name_yn = nv.NVL(req.getParameter("order_class_name_yn"), "N").toString();
			String order_book_name_yn = nv.NVL(req.getParameter("order_book_name_yn"), "N").toString();
			String order_subject = req.getParameter("order_subject");
			String order_progress = req.getParameter("order_progress");
			String order_class_name = req.getParameter("order_class_name");
			String order_book_name = req.getParameter("order_book_name");
			String class_rawids = req.getParameter("class_rawids");
			String search_book = req.getParameter("search_book");
			
			HomeworkBookEnquiry hwBookEnquiry = new HomeworkBookEnquiry();
			// Same arguments as enquiry_book_detail, except the first two are the range bounds.
			req.setAttribute("book_enquiry_list", hwBookEnquiry.enquiryBookList_month(
					to_date,
					from_date,
					hw_type,
					class_rawids,
					order_subject_yn,
					order_progress_yn,
					order_class_name_yn,
					order_book_name_yn,
					order_subject,
					order_progress,
					order_class_name,
					order_book_name,
					search_book.toUpperCase()
			));
		} else if(method.equals("hw_delete_list")) {
			/** 원장 > 학습 > 학습내역조회에서 선택한 숙제 삭제 */
			String common_list = "";
			String each_list = "";
			// Each hw_key value has the form "type:id". Type "c" marks a shared class homework;
			// any other type marks a single student's homework.
			String[] keyList = req.getParameterValues("hw_key");
			String order_common_each = "";
			String order_column = "";
			String period = "";
			// The deletion window is either "m" (an explicit from/to range) or a whole number of
			// days counted from temp_day.
			String delete_period = req.getParameter("delete_period");	//삭제 기간
			String base_day = req.getParameter("temp_day");
			
			// The period and date inputs are checked before they are pasted into the SQL fragment
			// below.
			if(!isValidPeriod(req, delete_period, base_day))
				return rejectRequest(req, forward);
			for(int i=0; keyList != null && i<keyList.length; i++){
				// Keys whose id part is not all digits are skipped, so "c:12" is kept and "e:ab"
				// is dropped.
				if(!keyList[i].split(":")[1].matches("\\d+"))
					continue;
				// Ids are collected as comma-prefixed strings, for example ",12,15"; the leading
				// comma is stripped when the IN list is built.
				if(keyList[i].split(":")[0].equals("c")){
					common_list = common_list.concat("," + keyList[i].split(":")[1]);
				}else{
					each_list = each_list.concat("," + keyList[i].split(":")[1]);
				}
			}
			
			// For "m" the fragment uses the two enquiry dates as given. For a day count,
			// delete_period "7" gives "BETWEEN 'base' AND TO_DATE('base') + 7".
			if(delete_period.equals("m")){
				String enquiry_today = req.getParameter("enquiry_today");
				String enquiry_fromday = req.getParameter("enquiry_fromday");
				period = "AND UH.SUBJECT_DT BETWEEN '" + enquiry_today + "' AND '" + enquiry_fromday  + "' ";
			}
			else
				period = "AND UH.SUBJECT_DT BETWEEN '" + base_day + "' AND TO_DATE('" + base_day + "') + " + delete_period + " ";
			
			// ",12,15" becomes "UH.CLASS_HOMEWORK_TRX_RAWID IN (12,15)". hw_delete later checks
			// this exact shape.
			if(common_list.length() > 0)
				common_list = "UH.CLASS_HOMEWORK_TRX_RAWID IN (" + common_list.substring(1) + ")";
			// The per-student condition starts with " OR " only when a class condition exists, so
			// the two can be concatenated as one disjunction. With only ",7" it becomes " UH.RAWID
			// IN (7)".
			if(each_list.length() > 0){
				if(common_list.length() > 0)
					each_list = " OR UH.RAWID IN (" + each_list.substring(1) + ")";
				else
					each_list = " UH.RAWID IN (" + each_list.substring(1) + ")";
			}
			// Both ordering inputs are passed through unchanged to the list query.
			order_common_each = req.getParameter("delete_order_common_each");
			order_column = req.getParameter("delete_order_column");
			
			// 선택한 숙제 리스트 가져오기
			req.setAttribute("delete_list", hwListMgr.getDeleteHomeworkList(common_list, each_list, order_common_each, order_column, period));
			// The built conditions, base_day and delete_period are handed back to the page so that
			// the confirming hw_delete request can send them again.
			req.setAttribute("common_list", common_list);
			req.setAttribute("each_list", each_list);
			req.setAttribute("base_day", req.getParameter("temp_day"));
			req.setAttribute("delete_period", req.getParameter("delete_period"));
		} else if(method.equals("hw_delete")) {
			/** 원장 > 학습 > 학습내역조회에서 선택한 숙제 삭제 */
			String common_list = req.getParameter("common_list");
			String each_list = req.getParameter("each_list");
			
			HomeworkDeleteManager hwDeleteMgr = new HomeworkDeleteManager();
			String delete_period = req.getParameter("delete_period");	//삭제 기간
			String base_day = req.getParameter("base_day");
			String period = "";
			String user_homework_rawid = req.getParameter("user_homework_rawid");
			// Re-checks the inputs. Each key condition must match the shape hw_delete_list
			// produces or be empty or absent. For example, " OR UH.RAWID IN (7,9)" passes, and any
			// extra text fails.
			if(!isValidPeriod(req, delete_period, base_day) || !isKeyCondition(common_list, "UH\\.CLASS_HOMEWORK_TRX_RAWID IN \\(\\d+(,\\d+)*\\)")
					|| !isKeyCondition(each_list, "\\s*(OR\\s+)?UH\\.RAWID IN \\(\\d+(,\\d+)*\\)"))
				return rejectRequest(req, forward);
			
			// Rebuilds the same period fragment as hw_delete_list, from the resubmitted base_day
			// and delete_period.
			if(delete_period.equals("m")){
				String enquiry_today = req.getParameter("enquiry_today");
				String enquiry_fromday = req.getParameter("enquiry_fromday");
				period = "AND UH.SUBJECT_DT BETWEEN '" + enquiry_today + "' AND '" + enquiry_fromday  + "' ";
			}
			else
				period = "AND UH.SUBJECT_DT BETWEEN '" + base_day + "' AND TO_DATE('" + base_day + "') + " + delete_period + " ";
			// The keys chosen on the confirmation page go in delete_key. Only a return of 1 counts
			// as success.
			int iResult = hwDeleteMgr.updateHomeworkDelete(req.getParameterValues("delete_key"), period, user_type, user_rawid);	// 삭제로 변환

			if(iResult == 1)
				req.setAttribute("msg", "선택한 숙제가 삭제되었습니다.");
			else
				req.setAttribute("msg", "처리 중 오류가 발생하였습니다.");
			
			// 선택한 숙제 리스트 가져오기
			req.setAttribute("delete_list", hwListMgr.getDeleteHomeworkList(common_list, each_list, "", "", period));
			req.setAttribute("common_list", common_list);
			req.setAttribute("each_list", each_list);
		} else if(method.equals("hw_renew_subject_list")) {
			/** 원장 > 학습 > 숙제마감일 연장하려는 리스트 */
			String common_list = "";
			String each_list = "";
			String[] keyList = req.getParameterValues("hw_key");
			
			// Same "type:id" split and digit filter as hw_delete_list.
			for(int i=0; keyList != null && i<keyList.length; i++){
				if(!keyList[i].split(":")[1].matches("\\d+"))
					continue;
				if(keyList[i].split(":")[0].equals("c")){
					common_list = common_list.concat("," + keyList[i].split(":")[1]);
				}else{
					each_list = each_list.concat("," + keyList[i].split(":")[1]);
				}
			}
			
			// Unlike the delete list, each condition is a complete WHERE clause on a different
			// alias (CH for class homework, UH for user homework), and both exclude rows with
			// DEL_YN other than 'N'.
			if(common_list.length() > 0)
				common_list = "WHERE CH.DEL_YN = 'N' AND CH.RAWID IN (" + common_list.substring(1) + ")";
			if(each_list.length() > 0)
				each_list = "WHERE UH.DEL_YN = 'N' AND UH.RAWID IN (" + each_list.substring(1) + ")";
			
			// SET 데이터
			req.setAttribute("renew_subject_list", hwListMgr.getRenewSubjectList(common_list, each_list));
			req.setAttribute("common_list", common_list);
			req.setAttribute("each_list", each_list);
		} else if(method.equals("hw_renew_subject")) {
			/** 원장 > 학습 > 숙제마감일 연장하려는 책-반-학생 단위로 마감일 수정 */
			HomeworkRenewSubject hwRenewSubject = new HomeworkRenewSubject();
			// renewHomeworkSubject reads its inputs from the request. A return of -1 means a due
			// date fell past the book's end date and the change was cancelled, and 0 means an
			// error.
			int iResult = hwRenewSubject.renewHomeworkSubject(req);
			String alert_msg = "";
				
			if(iResult == -1)
				alert_msg = "alert('도서 사용 종료일 이후로 설정된 제출일이 있어서 숙제 출제가 취소되었습니다.');\n";
			else if(iResult == 0)
				alert_msg = "alert('처리 중 오류가 발생하였습니다.');\n";
			else
				alert_msg = "alert('마감일 수정이 완료되었습니다.');\n";

			// The alert, when set, runs before the layer is hidden; returnURL is then switched to
			// the shared result page.
			req.setAttribute("ACTION", alert_msg + "top.hide_layer();");
			returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("hw_continue_list")) {
			/** 원장 > 학습 > 학습내역조회에서 계속학습으로 하려는 학생 리스트 조회 */
			req.setAttribute("user_list", hwListMgr.getUserList(req.getParameter("hw_key")));
			req.setAttribute("contents_list", hwListMgr.getContentsList(req.getParameter("hw_key")));
			req.setAttribute("select_hw_key", req.getParameter("hw_key"));
		} else if(method.equals("set_homework_continue")) {
			/** 원장 > 학습 > 학습내역조회에서 계속학습으로 처리 */
			ContinueHomework continueHW = new ContinueHomework();
			// -1 is the book end-date case, any positive count means the homework was issued, and
			// 0 or another negative value is reported as an error.
			int iResult = continueHW.continueHomework(req, user_type, user_rawid);
			
			if(iResult == -1)
				req.setAttribute("RESULT_MSG", "도서 사용 종료일 이후로 설정된 제출일이 있어서 숙제 출제가 취소되었습니다.");
			else if(iResult > 0)
				req.setAttribute("RESULT_MSG", "숙제가 출제되었습니다.");
			else
				req.setAttribute("RESULT_MSG", "숙제 출제 중 오류가 발생하였습니다.");
			
			req.setAttribute("ACTION", "top.hide_layer();");
			returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("hw_check_list")) {
			/** 원장 > 학습 > 숙제검사 현황 조회*/
			req.setAttribute("check_list", hwListMgr.getCheckHomeworkList(req.getParameter("hw_key"), req.getParameter("temp_day"), req.getParameter("enquiry_type")));
			req.setAttribute("select_hw_key", req.getParameter("hw_key"));
		} else if(method.equals("save_homework_check")) {
			/** 원장 > 학습 > 숙제검사 저장 */
			HomeworkCheckSave hwCheckSave = new HomeworkCheckSave();
			// The result of the save is not inspected. The request forwards to returnURL like a
			// query branch.
			hwCheckSave.saveHomeworkCheck(req, user_type, user_rawid);
		} else if(method.equals("reset_homework")) {
			/** 원장 > 학습 > 숙제 초기화*/
			HomeworkReset homeworkReset = new HomeworkReset();
			// 1 means homework was reissued to the chosen students, -1 is the book end-date
			// cancellation, and anything else is an error.
			int iResult = homeworkReset.resetHomework(req, user_type, user_rawid);
			
			if(iResult == 1)
				req.setAttribute("RESULT_MSG", "선택한 학생들에게 숙제가 재출제 되었습니다.");
			else if(iResult == -1)
				req.setAttribute("RESULT_MSG", "도서 사용 종료일 이후로 설정된 제출일이 있어서 재출제가 취소되었습니다.");
			else
				req.setAttribute("RESULT_MSG", "숙제 재출제 중 오류가 발생하였습니다.");
			
			req.setAttribute("ACTION", "top.reset_homework_close();");
			returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("reset_homework2")) {
			/** 원장 > 학습 > 숙제 초기화*/
			HomeworkReset homeworkReset = new HomeworkReset();
			StringBuilder sb = new StringBuilder();
			
			// Same reset as reset_homework, but the message is written as the response body.
			int iResult = homeworkReset.resetHomework(req, user_type, user_rawid);
			
			if(iResult == 1)
				sb.append("선택한 학생들에게 숙제가 재출제 되었습니다.");
			else if(iResult == -1)
				sb.append("도서 사용 종료일 이후로 설정된 제출일이 있어서 재출제가 취소되었습니다.");
			else
				sb.append("숙제 재출제 중 오류가 발생하였습니다.");
			
			resWriter.writeResponse(res, sb);
			// Returns before the shared forward setup, so no URL is set on this forward.
			return forward;
		} else if(method.equals("get_hp_number")) {
			/** 원장 > 학습 > 학습평가 도란도란 전송 전 번호 있는지 확인*/
			HomeworkUserHP userHP = new HomeworkUserHP();
			StringBuilder sb = new StringBuilder();
			
			// Looks up contact numbers for the selected homework rows; the list goes to the page
			// as hp_list.
			req.setAttribute("hp_list", userHP.getHPNumber(req.getParameterValues("comment_hw_rawid")));
		} else if(method.equals("get_hp_number2")) {
			/** 원장 > 학습 > 학습평가 도란도란 전송 전 번호 있는지 확인*/
			HomeworkUserHP userHP = new HomeworkUserHP();
			StringBuilder sb = new StringBuilder();
			// Same lookup as get_hp_number, but the rows are serialised as XML in the response.
			LinkedList<Object> rowset = userHP.getHPNumber(req.getParameterValues("comment_hw_rawid"));
			
			sb.append("<RESULT>\n");
			for(int i = 0; i < rowset.size(); i++){
				// Each row is a LinkedHashMap keyed by lowercase column names, and each becomes
				// one USER element. uh_rawid carries the row's "rawid" value.
				LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object,Object>)rowset.get(i);
				sb.append("\t<USER rawid='"+temp.get("user_rawid")+"' name='" + temp.get("name") + "' user_id='"+temp.get("user_id")+"' shelnum='"+temp.get("shelnum")+"' parentnum='"+temp.get("parentnum")+"' uh_rawid='"+temp.get("rawid")+"'></USER>\n");
			}
			sb.append("</RESULT>\n");
			
			resWriter.writeResponse(res, sb);
			return forward;
		} else if(method.equals("send_comment")) {
			/** 원장 > 학습 > 학습평가 도란도란 전송*/
			SendCommentToMail sendMail = new SendCommentToMail();
			int iResult = 0;
			
			// pageMode must be present. "B" selects sendMail; any other value selects sendMail2.
			if(req.getParameter("pageMode").equals("B")){
				iResult = sendMail.sendMail(req, user_type, user_rawid);
			}else{
				iResult = sendMail.sendMail2(req, user_type, user_rawid);
			}
			
			// Only a return of exactly 1 counts as sent.
			if(iResult == 1)
				req.setAttribute("RESULT_MSG", "도란도란 전송이 완료되었습니다.");
			else
				req.setAttribute("RESULT_MSG", "도란도란 전송이 실패하였습니다.");
			
			req.setAttribute("ACTION", "top.comment_close();");
			returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("send_comment2")) {
			/** 원장 > 학습 > 학습평가 도란도란 전송*/
			SendCommentToMail sendMail = new SendCommentToMail();
			StringBuilder sb = new StringBuilder();
			int iResult = 0;
			
			// Same mail dispatch as send_comment, but the outcome is written as text instead of
			// forwarded.
			if(req.getParameter("pageMode").equals("B")){
				iResult = sendMail.sendMail(req, user_type, user_rawid);
			}else{
				iResult = sendMail.sendMail2(req, user_type, user_rawid);
			}
			
			if(iResult == 1)
				sb.append("도란도란 전송이 완료되었습니다.");
			else
				sb.append("도란도란 전송이 실패하였습니다.");
			
			resWriter.writeResponse(res, sb);
			return forward;
		} else if(method.equals("send_sms")) {
			/** 원장 > 학습 > 학습평가 SMS전송 */
			SendCommentToSMS sendSMS = new SendCommentToSMS();
			int iResult = 0;
			
			// Both pageMode branches make the same sendSMS call, so pageMode only has to be
			// present here.
			if(req.getParameter("pageMode").equals("B")){
				iResult = sendSMS.sendSMS(req, academy_rawid, user_type, user_rawid, user_id);
			}else{
				iResult = sendSMS.sendSMS(req, academy_rawid, user_type, user_rawid, user_id);
			}
			
			// -2 means too few SMS coupons, 1 means sent and 0 means an error. Any other return
			// leaves RESULT_MSG unset.
			if(iResult == -2)
				req.setAttribute("RESULT_MSG", "보유한 SMS 쿠폰 수량이 부족합니다.");
			else if(iResult == 1)
				req.setAttribute("RESULT_MSG", "SMS 전송이 완료되었습니다.");
			else if(iResult == 0)
				req.setAttribute("RESULT_MSG", "SMS 전송 중 오류가 발생하였습니다.");
			
			req.setAttribute("ACTION", "top.comment_close();");
			returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("send_sms2")) {
			/** 원장 > 학습 > 학습평가 SMS전송 */
			SendCommentToSMS sendSMS = new SendCommentToSMS();
			int iResult = 0;
			StringBuilder sb = new StringBuilder();
			
			if(req.getParameter("pageMode").equals("B")){
				iResult = sendSMS.sendSMS(req, academy_rawid, user_type, user_rawid, user_id);
			}else{
				iResult = sendSMS.sendSMS(req, academy_rawid, user_type, user_rawid, user_id);
			}
			
			// Same code mapping as send_sms. A return outside -2, 1 and 0 writes an empty body.
			if(iResult == -2)
				sb.append("보유한 SMS 쿠폰 수량이 부족합니다.");
			else if(iResult == 1)
				sb.append("SMS 전송이 완료되었습니다.");
			else if(iResult == 0)
				sb.append("SMS 전송 중 오류가 발생하였습니다.");
			
			resWriter.writeResponse(res, sb);
			return forward;
		} else if(method.equals("go_enquiry_user")) {
			/** 원장 > 학습 > 학생별 > 선택 클래스 복수 학생 학습 현황 */
			// 넘어오는 파라미터 - class_rawid, enquiry_year, enquiry_month, | enquiry_mm, selected_class --> 메뉴 누르기 전 메달타고 넘어온 경우에만
			String[] arr_class = req.getParameterValues("class_rawid");
			String class_list = "";
			String enquiry_mm = "";
			String name = "";
			
			// A missing student name becomes "", so the name filter is always a string.
			if (req.getParameter("stu_name") == null)
				name = "";
			else
				name =  req.getParameter("stu_name");

			
			if(arr_class != null){	// 반 리스트 화면에서 조회 버튼으로 넘어온 경우 - enquiry_year, enquiry_month, 체크된 반
				for(int i=0; i<arr_class.length; i++){
					class_list = class_list.concat("," + arr_class[i]);
				}
				// getParameterValues returns either null or a non-empty array, so the joined
				// string here has at least one comma to strip.
				class_list = class_list.substring(1);
				// Year and month are joined with "-" to form the month key that is also echoed
				// back as enquiry_mm.
				enquiry_mm = req.getParameter("enquiry_year") + "-" + req.getParameter("enquiry_month");
			}
			else{
				class_list = req.getParameter("selected_class");
				enquiry_mm = req.getParameter("enquiry_mm");
			}

			// Uses the academy-scoped _neat enquiry with the name filter. Its user info and
			// calendar come from the same instance.
			HomeworkUserEnquiry_neat userEnquiry = new HomeworkUserEnquiry_neat(academy_rawid, class_list, enquiry_mm, name);
			req.setAttribute("enquiry_user", userEnquiry.getUserInfo());
			req.setAttribute("calendar_list", userEnquiry.getCalendarList());
			
			req.setAttribute("enquiry_mm", enquiry_mm);
			req.setAttribute("selected_class", class_list);
			req.setAttribute("stu_name", name);
			// chk_toggle_calendar defaults to "Y" when absent; otherwise the submitted value is
			// kept.
			req.setAttribute("chk_toggle_calendar", (req.getParameter("chk_toggle_calendar") == null ? "Y" : req.getParameter("chk_toggle_calendar")));
		} else if(method.equals("go_study_user")) {
			/** 원장 > 학습 > 수강반 > 선택 클래스 복수 학생 학습 현황 */
			// 넘어오는 파라미터 - class_rawid, enquiry_year, enquiry_month, | enquiry_mm, selected_class --> 메뉴 누르기 전 메달타고 넘어온 경우에만
			String[] arr_class = req.getParameterValues("class_rawid");
			String class_list = "";
			String enquiry_mm = "";
			
			if(arr_class != null){	// 반 리스트 화면에서 조회 버튼으로 넘어온 경우 - enquiry_year, enquiry_month, 체크된 반
				for(int i=0; i<arr_class.length; i++){
					class_list = class_list.concat("," + arr_class[i]);
				}
				class_list = class_list.substring(1);
				enquiry_mm = req.getParameter("enquiry_year") + "-" + req.getParameter("enquiry_month");
			}
			else{
				class_list = req.getParameter("selected_class");
				enquiry_mm = req.getParameter("enquiry_mm");
			}

			// The study enquiry takes only the class list and month, with no academy or name.
			HomeworkUserEnquiry userEnquiry = new HomeworkUserEnquiry(class_list, enquiry_mm);
			req.setAttribute("enquiry_user_study", userEnquiry.getStudyInfo());
			req.setAttribute("calendar_list_study", userEnquiry.getCalendarList_study());
			
			req.setAttribute("enquiry_mm", enquiry_mm);
			req.setAttribute("selected_class", class_list);
			req.setAttribute("chk_toggle_calendar", (req.getParameter("chk_toggle_calendar") == null ? "Y" : req.getParameter("chk_toggle_calendar")));
		}  else if(method.equals("get_number")) {
			/** 원장 > 학습 > 학생별 > 코멘트보내기 */
			HomeworkUserHP userHP = new HomeworkUserHP();
			// Same input as get_hp_number but uses getHPNumber2.
			req.setAttribute("hp_list", userHP.getHPNumber2(req.getParameterValues("comment_hw_rawid")));
		}  else if(method.equals("view_detail")) {
			/** 원장 > 학습 > 학생별 > 대표값 누르면 해당일 or 기간 표시 */
			HomeworkSelectUserEnquiry selUserEnquiry = new HomeworkSelectUserEnquiry();
			String period = "";
			String subject_dt = "";
			
			// subject_dt wins when present; otherwise temp_day is used.
			subject_dt = req.getParameter("subject_dt") == null ? req.getParameter("temp_day") : req.getParameter("subject_dt");
			
			// Here the period is an offset in days. "day" or no value gives "0", and "2_week"
			// gives 2*7-1 = 13. Any other value leaves period as "".
			if(req.getParameter("rdo_period_by") != null && !req.getParameter("rdo_period_by").equals("day")){
				if(req.getParameter("rdo_period_by").indexOf("_week") != -1){
					period = (Integer.parseInt(req.getParameter("rdo_period_by").replace("_week", "")) * 7 - 1) + "";
				}
			} else {
				period = "0";
			}

			req.setAttribute("result", selUserEnquiry.getSelectEnquiry(
					req.getParameter("class_rawids"), req.getParameter("user_rawids"), subject_dt, period,
					req.getParameter("chk_another_class")));
			req.setAttribute("period_type", req.getParameter("period_type"));
			req.setAttribute("enquiry_mm", req.getParameter("enquiry_mm"));
			req.setAttribute("selected_class", req.getParameter("selected_class"));
			req.setAttribute("class_rawids", req.getParameter("class_rawids"));
			req.setAttribute("user_rawids", req.getParameter("user_rawids"));
			// Unlike the list views, the flag becomes "Y" whenever the parameter is present,
			// whatever its value, and "N" when it is absent.
			req.setAttribute("chk_toggle_calendar", (req.getParameter("chk_toggle_calendar") == null ? "N" : "Y"));
			req.setAttribute("subject_dt", subject_dt);
		}  else if(method.equals("view_detail_month")) {
			/** 원장 > 학습 > 학생별 > 대표값 누르면 해당일 or 기간 표시 */
			HomeworkSelectUserEnquiry selUserEnquiry = new HomeworkSelectUserEnquiry();
			// The month detail passes the explicit range instead of a computed period.
			String to_date = req.getParameter("to_date");
			String from_date = req.getParameter("from_date");
			
			req.setAttribute("result", selUserEnquiry.getSelectEnquiry_month(
					req.getParameter("class_rawids"), req.getParameter("user_rawids"), to_date, from_date,
					req.getParameter("chk_another_class")));
			req.setAttribute("period_type", req.getParameter("period_type"));
			req.setAttribute("enquiry_mm", req.getParameter("enquiry_mm"));
			req.setAttribute("selected_class", req.getParameter("selected_class"));
			req.setAttribute("class_rawids", req.getParameter("class_rawids"));
			req.setAttribute("user_rawids", req.getParameter("user_rawids"));
			req.setAttribute("chk_toggle_calendar", (req.getParameter("chk_toggle_calendar") == null ? "N" : "Y"));
			req.setAttribute("subject_dt", req.getParameter("subject_dt"));
		}  else if(method.equals("view_study_detail")) {
			/** 원장 > 학습 > 수강반 > 대표값 누르면 해당일 or 기간 표시 */
			HomeworkSelectUserEnquiry selUserEnquiry = new HomeworkSelectUserEnquiry();
			String period = "";
			String subject_dt = "";
			
			// This branch uses the N*6 rule with a default of "1", unlike view_detail's N*7-1 with
			// a default of "0". For "3_week" this gives 18.
			if(req.getParameter("rdo_period_by") != null && req.getParameter("rdo_period_by").indexOf("_week") != -1){
				period = (Integer.parseInt(req.getParameter("rdo_period_by").replace("_week", "")) * 6) + "";
			} else {
				period = "1";
			}
			
			subject_dt = req.getParameter("subject_dt") == null ? req.getParameter("temp_day") : req.getParameter("subject_dt");
			
			req.setAttribute("result", selUserEnquiry.getSelectStudy(
					req.getParameter("class_rawids"), req.getParameter("user_rawids"), subject_dt, period));
			req.setAttribute("period_type", req.getParameter("period_type"));
			req.setAttribute("enquiry_mm", req.getParameter("enquiry_mm"));
			req.setAttribute("selected_class", req.getParameter("selected_class"));
			req.setAttribute("class_rawids", req.getParameter("class_rawids"));
			req.setAttribute("user_rawids", req.getParameter("user_rawids"));
			req.setAttribute("chk_toggle_calendar", (req.getParameter("chk_toggle_calendar") == null ? "Y" : req.getParameter("chk_toggle_calendar")));
		} else if(method.equals("save_homework_check2")) {
			/** 원장 > 학습 > 숙제검사 저장 */
			HomeworkCheckSave homeworkCheckSave = new HomeworkCheckSave();
			
			
			// For saveHomeworkCheck2 a return of 0 is the success case, unlike the save calls
			// elsewhere where 1 means success.
			if(homeworkCheckSave.saveHomeworkCheck2(req, user_type, user_rawid) == 0)
				req.setAttribute("RESULT_MSG", "숙제 검사가 완료되었습니다.");
			else
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			
			req.setAttribute("ACTION", "parent.view_select_detail();");
			returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("delete_single_hw")) {
			/** 원장 > 학습 > 선택한 숙제 삭제 */
			HomeworkDeleteManager deleteHomework = new HomeworkDeleteManager();
			
			// Deletes the rows ticked in chk_hw_rawid without any period condition; only 1 counts
			// as success.
			if(deleteHomework.updateHomeworkDelete2(req.getParameterValues("chk_hw_rawid"), user_type, user_rawid) ==  1)
				req.setAttribute("RESULT_MSG", "선택한 숙제가 삭제되었습니다.");
			else
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			
			req.setAttribute("ACTION", "parent.view_select_detail();");
			returnURL = "/common/resultNaction.jsp";
		} else if(method.equals("go_enquiry_user_neat")) {
			/** 원장 > 수시 첨삭 학습 > 선택 클래스 복수 학생 학습 현황 */
			// 넘어오는 파라미터 - class_rawid, enquiry_year, enquiry_month, | enquiry_mm, selected_class --> 메뉴 누르기 전 메달타고 넘어온 경우에만
			String[] arr_class = req.getParameterValues("class_rawid");
			// enquiry_div must be present. "HW" selects the homework view; any other value selects
			// the five-argument constructor and the _neat getters.
			String enquiry_div = req.getParameter("enquiry_div");
			String class_list = "";
			String enquiry_mm = "";
			String name = "";

			
			if (req.getParameter("stu_name") == null)
				name = "";
			else
				name =  req.getParameter("stu_name");
			
			// Same class and month selection as go_enquiry_user.
			if(arr_class != null){	// 반 리스트 화면에서 조회 버튼으로 넘어온 경우 - enquiry_year, enquiry_month, 체크된 반
				for(int i=0; i<arr_class.length; i++){
					class_list = class_list.concat("," + arr_class[i]);
				}
				class_list = class_list.substring(1);
				enquiry_mm = req.getParameter("enquiry_year") + "-" + req.getParameter("enquiry_month");
			}
			else{
				class_list = req.getParameter("selected_class");
				enquiry_mm = req.getParameter("enquiry_mm");
			}
			
			// Both paths store the same attribute names, so the page reads enquiry_user and
			// calendar_list whichever query ran.
			if(enquiry_div.equals("HW")){
				HomeworkUserEnquiry_neat userEnquiry = new HomeworkUserEnquiry_neat(academy_rawid, class_list, enquiry_mm, name);
				req.setAttribute("enquiry_user", userEnquiry.getUserInfo());
				req.setAttribute("calendar_list", userEnquiry.getCalendarList());
			}
			else{
				HomeworkUserEnquiry_neat userEnquiry = new HomeworkUserEnquiry_neat(academy_rawid, class_list, enquiry_mm, name, "");
				req.setAttribute("enquiry_user", userEnquiry.getUserInfo_neat());
				req.setAttribute("calendar_list", userEnquiry.getCalendarList_neat());
			}
			req.setAttribute("enquiry_div", enquiry_div);
			req.setAttribute("enquiry_mm", enquiry_mm);
			req.setAttribute("selected_class", class_list);
			req.setAttribute("stu_name", name);
			req.setAttribute("chk_toggle_calendar", (req.getParameter("chk_toggle_calendar") == null ? "Y" : req.getParameter("chk_toggle_calendar")));
		}  else if(method.equals("view_detail_month_neat")) {
			/** 원장 > 학습 > 학생별 > 대표값 누르면 해당일 or 기간 표시 */
			HomeworkSelectUserEnquiry selUserEnquiry = new HomeworkSelectUserEnquiry();
			String to_date = req.getParameter("to_date");
			String from_date = req.getParameter("from_date");
			
			req.setAttribute("result", selUserEnquiry.getSelectEnquiry_month_neat(
					req.getParameter("class_rawids"), req.getParameter("user_rawids"), to_date, from_date,
					req.getParameter("chk_another_class")));
			req.setAttribute("period_type", req.getParameter("period_type"));
			req.setAttribute("enquiry_mm", req.getParameter("enquiry_mm"));
			req.setAttribute("selected_class", req.getParameter("selected_class"));
			req.setAttribute("class_rawids", req.getParameter("class_rawids"));
			req.setAttribute("user_rawids", req.getParameter("user_rawids"));
			req.setAttribute("chk_toggle_calendar", (req.getParameter("chk_toggle_calendar") == null ? "N" : "Y"));
			req.setAttribute("subject_dt", req.getParameter("subject_dt"));
		}  else if(method.equals("go_enquiry_book_neat")) {
			/** 원장 > 학습 > 교재 현황 조회 화면으로 이동*/
			String class_list = "";
			
			// Tested with getParameter, which is non-null exactly when at least one class_rawid
			// value exists, so the substring below has a comma to drop.
			if(req.getParameter("class_rawid") != null){
				for(int i=0; i<req.getParameterValues("class_rawid").length; i++){
					class_list = class_list.concat("," + req.getParameterValues("class_rawid")[i]);
				}
				// Both attributes get the same joined list, so later requests can send it back as
				// selected_class.
				req.setAttribute("class_rawid", class_list.substring(1));
				req.setAttribute("selected_class", class_list.substring(1));
			}
			else{
				// Without new checkboxes, the earlier selection is reused for both attributes.
				req.setAttribute("class_rawid", req.getParameter("selected_class"));
				req.setAttribute("selected_class", req.getParameter("selected_class"));
			}
		} else if(method.equals("save_comment")) {
			/** 원장 > 학습 > 수시기록에서 코멘트저장 */
			NeatSave neatsave = new NeatSave();
			
			// saveComment reads everything from the request. 1 and 0 set a message; any other
			// return leaves it unset.
			int iResult = neatsave.saveComment(req);
			if(iResult == 1){

				req.setAttribute("message", "성공적으로 저장되었습니다.");
			}
			else if(iResult == 0){
				req.setAttribute("message", "처리중 오류가 발생하였습니다.");
			}
		} else if(method.equals("view_detail_essay")) {
			/** 선택 학생 첨삭 숙제 상세 조회 */
			HomeworkSelectUserEnquiry_neat selUserEnquiry = new HomeworkSelectUserEnquiry_neat();
			String class_rawids = "";
			String user_rawids = "";
			String subject_dt = "";
			String order = "";
			String temp_day = "";
			String sort = req.getParameter("sort");
			// attr and class_homework_rawid must be present. The literal text "null" is mapped to
			// "", and any other value is kept.
			String attr = req.getParameter("attr").equals("null")? "" : req.getParameter("attr"); 
			String class_homework_rawid = req.getParameter("class_homework_rawid").equals("null")? "" : req.getParameter("class_homework_rawid");
			
			
			// sort picks the ORDER BY clause: "book" sorts by book first, "user" by class and
			// student first, and anything else puts CORRECT_YN first.
			if(sort.equals("book"))
				order = "ORDER BY BOOK_NAME, CLASS_NAME, USER_NAME, USER_ID";
			else if(sort.equals("user"))
				order = "ORDER BY CLASS_NAME, USER_NAME, USER_ID, BOOK_NAME";
			else
				order = "ORDER BY CORRECT_YN, BOOK_NAME, CLASS_NAME, USER_NAME, USER_ID";
			temp_day = req.getParameter("temp_day");
			subject_dt = req.getParameter("subject_dt");
			class_rawids = req.getParameter("class_rawids");
			user_rawids = req.getParameter("user_rawids");
			
			// Here temp_day overrides subject_dt when both are present, the reverse of the detail
			// branches above.
			if(temp_day != null)
				subject_dt = temp_day;

			req.setAttribute("result", selUserEnquiry.getSelectEnquiry(
					class_rawids, user_rawids, subject_dt, order, attr, class_homework_rawid));
			req.setAttribute("selected_class", class_rawids);
			req.setAttribute("selected_user", user_rawids);
			req.setAttribute("chk_toggle_calendar", (req.getParameter("chk_toggle_calendar") == null ? "N" : "Y"));
			// The resolved date is echoed back as enquiry_mm, not as subject_dt.
			req.setAttribute("enquiry_mm", subject_dt);
			req.setAttribute("sort", sort);
		} else if(method.equals("view_detail_neat")) {
			/** 원장 > 학습 > 학생별 > 대표값 누르면 해당일 or 기간 표시 */
			HomeworkSelectUserEnquiry selUserEnquiry = new HomeworkSelectUserEnquiry();
			String period = "";
			String subject_dt = "";
			
			// Same N*6 rule with a default of "1" as view_study_detail.
			if(req.getParameter("rdo_period_by") != null && req.getParameter("rdo_period_by").indexOf("_week") != -1)
				period = (Integer.parseInt(req.getParameter("rdo_period_by").replace("_week", "")) * 6) + "";
			else
				period = "1";
			
			subject_dt = req.getParameter("subject_dt") == null ? req.getParameter("temp_day") : req.getParameter("subject_dt");
			
			req.setAttribute("result", selUserEnquiry.getSelectEnquiry_neat(
					req.getParameter("class_rawids"), req.getParameter("user_rawids"), subject_dt, period,
					req.getParameter("chk_another_class")));
			req.setAttribute("period_type", req.getParameter("period_type"));
			req.setAttribute("enquiry_mm", req.getParameter("enquiry_mm"));
			req.setAttribute("selected_class", req.getParameter("selected_class"));
			req.setAttribute("class_rawids", req.getParameter("class_rawids"));
			req.setAttribute("user_rawids", req.getParameter("user_rawids"));
			req.setAttribute("chk_toggle_calendar", (req.getParameter("chk_toggle_calendar") == null ? "N" : "Y"));
			req.setAttribute("subject_dt", req.getParameter("subject_dt"));
		} else if(method.equals("enquiry_book_detail_neat")) {
			/** 원장 > 학습 > 클래스 별 교재 진행상황 조회 */
			String period_type = req.getParameter("rdo_period_by");
			String enquiry_dt = req.getParameter("temp_day");
			String hw_type = req.getParameter("rdo_homework_type");
			String order_subject_yn = nv.NVL(req.getParameter("order_subject_yn"), "N").toString();
			String order_progress_yn = nv.NVL(req.getParameter("order_progress_yn"), "N").toString();
			String order_class_name_yn = nv.NVL(req.getParameter("order_class_name_yn"), "N").toString();
			String order_book_name_yn = nv.NVL(req.getParameter("order_book_name_yn"), "N").toString();
			String order_subject = req.getParameter("order_subject");
			String order_progress = req.getParameter("order_progress");
			String order_class_name = req.getParameter("order_class_name");
			String order_book_name = req.getParameter("order_book_name");
			// The neat book enquiry takes selected_class where the non-neat version takes
			// class_rawids.
			String selected_class = req.getParameter("selected_class");
			String search_book = req.getParameter("search_book");
			
			HomeworkBookEnquiry_neat hwBookEnquiry = new HomeworkBookEnquiry_neat();
			req.setAttribute("book_enquiry_list", hwBookEnquiry.enquiryBookList(
					period_type,
					enquiry_dt,
					hw_type,
					selected_class,
					order_subject_yn,
					order_progress_yn,
					order_class_name_yn,
					order_book_name_yn,
					order_subject,
					order_progress,
					order_class_name,
					order_book_name,
					search_book.toUpperCase()
			));
		} else if(method.equals("enquiry_book_detail_month_neat")) {
			/** 원장 > 학습 > 클래스 별 교재 진행상황 조회 */
			String to_date = req.getParameter("to_date");
			String from_date = req.getParameter("from_date");
			String hw_type = req.getParameter("rdo_homework_type");
			String order_subject_yn = nv.NVL(req.getParameter("order_subject_yn"), "N").toString();
			String order_progress_yn = nv.NVL(req.getParameter("order_progress_yn"), "N").toString();
			String order_class_name_yn = nv.NVL(req.getParameter("order_class_name_yn"), "N").toString();
			String order_book_name_yn = nv.NVL(req.getParameter("order_book_name_yn"), "N").toString();
			String order_subject = req.getParameter("order_subject");
			String order_progress = req.getParameter("order_progress");
			String order_class_name = req.getParameter("order_class_name");
			String order_book_name = req.getParameter("order_book_name");
			String selected_class = req.getParameter("selected_class");
			String search_book = req.getParameter("search_book");
			
			HomeworkBookEnquiry_neat hwBookEnquiry = new HomeworkBookEnquiry_neat();
			// Same range arguments as enquiry_book_detail_month, passed to the neat enquiry.
			req.setAttribute("book_enquiry_list", hwBookEnquiry.enquiryBookList_month(
					to_date,
					from_date,
					hw_type,
					selected_class,
					order_subject_yn,
					order_progress_yn,
					order_class_name_yn,
					order_book_name_yn,
					order_subject,
					order_progress,
					order_class_name,
					order_book_name,
					search_book.toUpperCase()
			));
		} else if(method.equals("save_score")) {
			/** 원장 > 학습 > 수시기록에서 점수저장 */
			NeatScoreSave scoreSave = new NeatScoreSave();			
			// 1 and 0 set the message; any other return leaves it unset and the page is forwarded
			// as usual.
			int iResult = scoreSave.saveScore(req, user_type, user_rawid);
			
			if(iResult == 1)
				req.setAttribute("message", "성공적으로 저장되었습니다.");
			else if(iResult == 0)
				req.setAttribute("message", "처리중 오류가 발생하였습니다.");
		} else if(method.equals("save_correction")) {
			/** 원장 > 학습 > 수시기록에서 첨삭저장 */
			NeatSave neatsave = new NeatSave();			
			// The correction save gets the caller's type and rawid; saveCorrect below gets only
			// the request.
			int iResult = neatsave.neatcorrectsave(req, user_type, user_rawid);
			
			if(iResult == 1)
				req.setAttribute("message", "성공적으로 저장되었습니다.");
			else if(iResult == 0)
				req.setAttribute("message", "처리중 오류가 발생하였습니다.");
		} else if(method.equals("save_correct")) {
			/** 원장 > 학습 > 수시기록에서 첨삭저장 */
			NeatSave neatsave = new NeatSave();			
			// Same message mapping as save_correction.
			int iResult = neatsave.saveCorrect(req);
			
			if(iResult == 1)
				req.setAttribute("message", "성공적으로 저장되었습니다.");
			else if(iResult == 0)
				req.setAttribute("message", "처리중 오류가 발생하였습니다.");
		} else if(method.equals("save_tutor_comment")) {
			/** 학습관리 선생님별 숙제 한줄평 & 점수 저장 */
			StringBuilder sb = new StringBuilder();
			// hw_rawids is passed as one string, alongside the evaluation and comment text.
			String hw_rawids = req.getParameter("hw_rawids");
			String evaluation = req.getParameter("evaluation");
			String comment = req.getParameter("comment");
			SQLCorrectManage correctMgr = new SQLCorrectManage();
			
			// Any positive count writes "S"; zero or a negative value writes "F".
			if(correctMgr.saveTutorComment(academy_rawid, hw_rawids, evaluation, comment) > 0)
				sb.append("S");
			else
				sb.append("F");
			
			resWriter.writeResponse(res, sb);
			return forward;
		} else if(method.equals("save_simple_correct")) {
			/** 간단 첨삭 코멘트 & 점수 저장 */
			StringBuilder sb = new StringBuilder();
			String hw_rawids = req.getParameter("hw_rawids");
			String evaluation = req.getParameter("evaluation");
			String comment = req.getParameter("comment");
			SQLCorrectManage correctMgr = new SQLCorrectManage();
			
			// Same "S"/"F" reply as save_tutor_comment, with a different save call.
			if(correctMgr.saveSimpleCorrect(academy_rawid, hw_rawids, evaluation, comment) > 0)
				sb.append("S");
			else
				sb.append("F");
			
			resWriter.writeResponse(res, sb);
			return forward;
		} else if(method.equals("show_simple_correct")) {
			/** 간단 첨삭 코멘트 & 점수 보여주기 */
			StringBuilder sb = new StringBuilder();
			String hw_rawid = req.getParameter("hw_rawid");
			SQLCorrectManage correctMgr = new SQLCorrectManage();
			// Only the first row is used. An empty rowset writes an empty body rather than an
			// empty RESULT element.
			LinkedList<Object> rowset = correctMgr.viewSimpleCorrect(hw_rawid);
			
			if(rowset.size() > 0){
				LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object,Object>)rowset.get(0);
				sb.append("<RESULT>\n");
				sb.append("\t<GRADE>"+temp.get("tutor_evaluation")+"</GRADE>\n");
				sb.append("\t<COMMENT>"+temp.get("tutor_comment")+"</COMMENT>\n");
				sb.append("</RESULT>\n");
			}
			
			resWriter.writeResponse(res, sb);
			return forward;
		} else if(method.equals("new_tutor_check")) {
			/** 첨삭 전용 반 > 숙제검사 기능*/
			StringBuilder sb = new StringBuilder();
			String check_value = req.getParameter("check_value");
			HomeworkCheckSave hwCheckSave = new HomeworkCheckSave();
			
			System.out.println(check_value);
			
			// The reply is "Y" only when the save returns exactly 1, and "N" otherwise.
			if(hwCheckSave.saveHomeworkCheck3(check_value, user_rawid, user_type) == 1)
				sb.append("Y");
			else
				sb.append("N");
			
			resWriter.writeResponse(res, sb);
			return forward;
		}
				
		// Reached by every query branch, by the branches that swapped in the result page, and by
		// an unmatched method, which forwards with no attributes added.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}

	/** 삭제 기간 조건 값 확인 */
	private boolean isValidPeriod(HttpServletRequest req, String delete_period, String base_day) {
		if(delete_period.equals("m"))
			return isValidDate(req.getParameter("enquiry_today")) && isValidDate(req.getParameter("enquiry_fromday"));
		return delete_period.matches("\\d+") && isValidDate(base_day);
	}

	/** 날짜 값 확인 */
	private boolean isValidDate(String value) {
		// Accepts a non-empty string made only of digits, dots, slashes and hyphens. Null, an
		// empty string, letters or quotes fail.
		return value != null && value.matches("[0-9./-]+");
	}

	/** 숙제 키 조건 형식 확인 */
	private boolean isKeyCondition(String value, String regex) {
		// The pattern is wrapped as "(regex)?" and matches() must cover the whole string. Empty
		// strings therefore pass, and null is accepted before any matching.
		return value == null || value.matches("(" + regex + ")?");
	}

	/** 처리 불가 요청 응답 */
	private ActionForward rejectRequest(HttpServletRequest req, ActionForward forward) {
		// Produces the same error-page forward as the login checks, with a generic
		// processing-error message.
		req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
		req.setAttribute("ACTION", "self.close();");
		forward.setRedirect(false);
		forward.setURL("/common/error.jsp");
		return forward;
	}
}
