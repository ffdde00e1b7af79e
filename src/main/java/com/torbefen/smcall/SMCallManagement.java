/*
 * Handles requests from the SM call management and member study pages. execute reads the method
 * parameter and the session's rawid, user_id and user_type, then derives academy_rawid: for a
 * tutor it comes from tutor_mst, and for anyone else it is the user's own rawid. It then calls at
 * most one handler and forwards to a JSP taken from method2url, or to returnURL in sitemap mode.
 * Older handlers run one statement on the shared DAS2 and put that DAS2 and a result-set name on
 * the request. The new_* and user_* handlers open their own DAS3 and return row lists, which
 * execute stores as attributes. new_query builds the large SQL bodies used by new_app_inquiry and
 * new_req_presence, and handlers read academy_rawid and the user values from instance fields, so
 * execute must set them first.
 */
package com.torbefen.smcall;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.torbefen.common.ClassAction;
import com.torbefen.common.SMCallPresence;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

import org.apache.log4j.Logger;

/**
 * SM Call 관리 페이지에서 실행된 부분을 처리기 위한 부분
 */
public class SMCallManagement implements Command {

	/**
	 * Holds the single tutor_mst record that execute reads when it looks up a tutor's academy;
	 * each such lookup overwrites it.
	 */
	DBRecord row = null;
	/**
	 * Named bind values for DAS2 queries. execute puts user_rawid here for the tutor lookup, and
	 * product_list clears it because its product query has no binds of its own.
	 */
	IHashMap columnData = new IHashMap();
	/**
	 * Receives errors from the DAS3 handlers, which log them and return an empty list instead of
	 * rethrowing.
	 */
	Logger logger = Logger.getLogger(getClass());

	/** String value **/
	String sql = "";
	/**
	 * These fields carry the current request's identity. execute copies user_id, user_type and
	 * user_rawid from the session and derives academy_rawid, and the handlers read them back from
	 * here instead of taking them as arguments.
	 */
	String user_id = "";
	String user_type = "";
	String user_rawid = "";
	/**
	 * Set by execute before any handler runs. delete_app, app_inquiry, app_extension,
	 * new_delete_app and new_query all filter or write by this value, so calling a handler without
	 * execute would use the previous request's academy or the initial value.
	 */
	String academy_rawid = "";
	/**
	 * Passed to Exception_Error_Print as the location in the error reports of the DAS2-based
	 * handlers.
	 */
	String fileName = "/com/mit/torbefen/smcall/SMCallManagement.java";

	/** HashMap value **/
	HashMap<String, String> method2url = new HashMap<String, String>();

    /**
     * Matches one ORDER BY item: a name made of letters, digits, _, $, # or dots, then an optional
     * ASC/DESC and an optional NULLS FIRST/LAST, case-insensitively. orderByOrDefault applies it
     * to each comma-separated item, so 'create_dt desc nulls last' passes while an item such as
     * '(select 1)' fails.
     */
    private static final Pattern ORDER_BY_ITEM = Pattern.compile(
            "[A-Za-z0-9_$#.]+(\\s+(ASC|DESC))?(\\s+NULLS\\s+(FIRST|LAST))?", Pattern.CASE_INSENSITIVE);

	/**
	 * 파라메타로 들어온 method 값에 따라 처리하고 forward 경로를 설정한다.
	 */
	// 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
	public synchronized ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		/** Characterset setting **/
		try {
			// Must run before the first getParameter call, because the servlet container fixes the
			// parameter encoding once parameters have been read; non-ASCII values would otherwise
			// be decoded with the default charset.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			// The failure is only printed, and processing continues with the container's default
			// encoding.
			System.out.println("utf-8 is not supported!!");
			System.out.println("Error File Name --> /com/mit/torbefen/smcall/SMCallManagement.java");
		}

		/** variable declare **/
		ActionForward forward = new ActionForward();
		// The sitemap flag is read here and again after dispatch, so both places choose the same
		// forwarding mode for a request.
		AppConfig appconfig = AppConfig.getInstance();
		// Used only in sitemap mode; the non-sitemap path takes its URL from method2url instead.
		String returnURL = "";

		/** Create DASS **/
		DAS2 das = null;
		// Stays null. Every new_* and user_* handler that receives it assigns a fresh DAS3 to its
		// own parameter before querying, so the null is never dereferenced.
		DAS3 das3 = null;

		/** sitemap 사용 여부에 따라 forward 경로 설정 방식을 나눈다. **/
		if (appconfig.getSitemapYN().equals("Y")) {                 // sitemap이 포함되었으면 true가 되는 것

			/** 반환하려는 Template를 가져온다. **/
			returnURL = req.getParameter("returnURL") == null ? AppConfig.getInstance().getTemplatePath() : req.getParameter("returnURL");
		} else {
			/** 갈 주소를 설정한다. **/
			method2url.put("list", "/call/smcall_product_l.jsp");
			// The map is refilled on every non-sitemap request, which restores entries that a
			// previous request's excel branch replaced. A method value with no entry, such as
			// save_log, ends with a null forward URL.
			method2url.put("inquiry", "/call/smcall_use_inquiry_r.jsp");
			method2url.put("delete_app", "/call/app_result.jsp");
			method2url.put("app_inquiry", "/call/app_inquiry_r.jsp");
			method2url.put("req_class", "/call/smcall_class_inquiry.jsp");
			method2url.put("req_presence", "/call/smcall_class_inquiry_r.jsp");
			method2url.put("toExcel", "/call/presence_toExcel.jsp");
			// app_extension lands on a result page and sets RESULT_MSG on success or ERROR_MSG on
			// failure.
			method2url.put("app_extension", "/call/app_inquiry_result.jsp");
			// user_presence has a JSP but no branch in the dispatch below, so such a request only
			// runs the academy lookup before forwarding.
			method2url.put("user_presence", "/call/smcall_class_inquiry_r.jsp");

			// new version
			method2url.put("new_app_search", "/new_smcall/app_inquiry.jsp");
			// These entries serve the DAS3 handlers. new_app_inquiry has no fixed entry because
			// its JSP depends on the tab and excel parameters and is set inside its branch.
			method2url.put("new_view_contents", "/new_smcall/contentsList.jsp");
			method2url.put("new_contentsList", "/new_smcall/contentsListCmd.jsp");
			method2url.put("new_contentsList2", "/new_smcall/contentsListCmd2.jsp");
			// The contents update and the new cancel both forward to the same result page, which
			// reads RESULT_MSG.
			method2url.put("new_contentsUpdate", "/new_smcall/app_result.jsp");
			method2url.put("new_delete_app", "/new_smcall/app_result.jsp");
			// Reset on each request because the new_req_presence branch may swap this entry to the
			// excel JSP.
			method2url.put("new_req_presence", "/new_smcall/smcall_class_inquiry_r.jsp");
			method2url.put("new_view_esay", "/new_smcall/essay_enquiry.jsp");
			method2url.put("new_day_evaluation", "/new_smcall/day_evaluation.jsp");
			method2url.put("new_month_evaluation", "/new_smcall/month_evaluation.jsp");
			// The excel variant runs the same two queries as new_month_evaluation; only the target
			// JSP differs.
			method2url.put("new_month_evaluation_excel", "/new_smcall/month_evaluation_excel.jsp");

			// user_version
			method2url.put("user_myPageList", "/new_smcall/user/myPageList.jsp");
			// Member-side pages; they query by the logged-in user's rawid from the session rather
			// than by a student chosen in the request.
			method2url.put("user_studyList1", "/new_smcall/user/userStudyList1.jsp");
			method2url.put("user_studyList2", "/new_smcall/user/userStudyList2.jsp");
		}

		/** HTTPSession Setting **/
		HttpSession session = req.getSession();
		// A missing method makes the first equals call below throw inside the try. The exception
		// is printed, and outside sitemap mode method2url.get(null) leaves the forward URL null.
		String method = req.getParameter("method");

		// Stored in the shared fields so that handlers such as delete_app and new_delete_app can
		// record who acted without extra parameters.
		this.user_rawid = (String)session.getAttribute("rawid");
		this.user_id = (String)session.getAttribute("user_id");
		this.user_type = (String)session.getAttribute("user_type");

		/**
		 * Session.user_type가 null이면, 세션 종료 페이지로 이동
		 */
		if (user_type == null) {
			// No database connection is opened for an expired session; the request goes straight
			// to the session-end page.
			forward.setRedirect(false);
			forward.setURL("/common/end_session.jsp");
			return forward;
		}

		// The DAS2 for this request is opened inside this try. Any exception from the lookup or a
		// handler is printed by the catch below, and execution still builds the forward, so the
		// page is shown even after a failed query.
		try {
			/** das db 접속 설정 **/
			das = new DAS2(AppConfig.getInstance().getDBName());

			/** academy_rawid 구하기 **/
			if (user_type.equals("T") || user_type.equals("AT")) {        // 선생 academy_rawid 구한다.
				// For user_type T or AT the academy is read from tutor_mst by the user's own
				// rawid.
				sql = "SELECT academy_rawid FROM tutor_mst WHERE rawid = :user_rawid";
				columnData.put("user_rawid", user_rawid);
				// The first argument names the result set inside das; next and getRecord must use
				// the same name to read it.
				das.select("class_rawid", sql, columnData);
				das.next("class_rawid");
				row = das.getRecord("class_rawid");
				// The numeric ACADEMY_RAWID is kept as text because later SQL building and bind
				// lists take strings; for example, 1234 becomes "1234".
				academy_rawid = Integer.toString(row.getInt("ACADEMY_RAWID"));
			} else {                            // 선생이 아니면 로그인한 rawid를 academy_rawid로 사용
				// For any other user_type, the session rawid itself is used as the academy key.
				academy_rawid = user_rawid;
			}

			// At most one branch runs. A method that matches none only performs the academy lookup
			// before forwarding.
			if (method.equals("list")) {                            // 상품 리스트 검색 부분
				product_list(forward, req, das);

			} else if (method.equals("inquiry")) {                    // 수강신청 검색 부분
				inquiry(forward, req, das);

			} else if (method.equals("delete_app")) {            // 신청 내역 취소 부분
				delete_app(forward, req, das);

			} else if (method.equals("app_inquiry")) {        // 신청 내역 검색 부분
				// The field values are passed explicitly here, while app_inquiry still reads
				// academy_rawid from the field.
				app_inquiry(forward, req, das, user_rawid, user_type);

			} else if (method.equals("req_class")) {                // 선생님이 회원 출석 조회 부분

				// The same name keys the result set inside das and is handed to the view so that
				// it reads that set.
				String jobName = "req_class";	    	// 레코드 조회에 사용

				/** academy_rawid, class_rawid를 이용하여 반리스트 구함 **/
				ClassAction.getClassList(user_type, Integer.parseInt(user_rawid), academy_rawid,
						"rawid, class_name, to_char(sysdate, 'YYYY-MM-DD') toDay", jobName, das);

				// The DAS2 itself goes on the request, so its result set must still be readable
				// when the view renders after the forward.
				req.setAttribute("record", das);
				req.setAttribute("record_name", jobName);

			} else if (method.equals("req_presence")) {    // 출석 조회 페이지 검색 부분

				String toDay = req.getParameter("toDay");
				String class_name = req.getParameter("class_name");
				// A missing class_list becomes 0. A non-numeric value throws
				// NumberFormatException, which the outer catch prints.
				int class_rawid = req.getParameter("class_list") == null ? 0 : Integer.parseInt(req.getParameter("class_list"));
				String jobName = "req_presence";        // 레코드 조회에 사용

				/** 학생일 경우, 선생님일 경우로 나눔 **/
				if (user_type.equals("S")) {
					// User type S reads presence by its own rawid; every other type reads one
					// class chosen by class_list.
					SMCallPresence.getPresenceUser(das, toDay, Integer.parseInt(user_rawid), jobName);
				} else {
					SMCallPresence.getPresence(das, toDay, class_rawid, jobName, class_name);
				}

				req.setAttribute("record", das);
				req.setAttribute("record_name", jobName);

			} else if (method.equals("toExcel")) {                // 출석 조회 페이지에서 엑셀 저장 부분

				// toExcel repeats req_presence exactly, including the record name; only the target
				// JSP differs.
				String toDay = req.getParameter("toDay");
				String class_name = req.getParameter("class_name");
				int class_rawid = req.getParameter("class_list") == null ? 0 : Integer.parseInt(req.getParameter("class_list"));
				String jobName = "req_presence";        // 레코드 조회에 사용

				/** 학생일 경우, 선생님일 경우로 나눔 **/
				if (user_type.equals("S")) {
					SMCallPresence.getPresenceUser(das, toDay, Integer.parseInt(user_rawid), jobName);
				} else {
					SMCallPresence.getPresence(das, toDay, class_rawid, jobName, class_name);
				}

				req.setAttribute("record", das);
				req.setAttribute("record_name", jobName);

			} else if (method.equals("app_extension")) {        // 수강신청 연장 부분
				// app_extension commits its own transaction and closes das in its finally block.
				app_extension(req, das);

			} else if (method.equals("new_app_search")) {    // 수강신청 검색 부분
				// das3 is still null here, and each call opens its own DAS3. One list holds class
				// names and the other student names.
				req.setAttribute("rowset", new_app_search(forward, req, das3, user_rawid, user_type));
				req.setAttribute("user_list", new_app_search_user(forward, req, das3, user_rawid, user_type));

			} else if (method.equals("new_app_inquiry")) { // 신청 내역 검색 부분
				// A missing tab or excel value is treated as empty, which selects no JSP override.
				String tab = req.getParameter("tab") == null ? "" : req.getParameter("tab");
				String excel = req.getParameter("excel") == null ? "" : req.getParameter("excel");

				if (tab.equals("1")) {
					// The entry is written before the query, and the forward at the end reads it.
					// An excel value of Y swaps in the excel JSP for the same data.
					method2url.put("new_app_inquiry", "/new_smcall/app_inquiry_r.jsp");

					if (excel.equals("Y")) method2url.put("new_app_inquiry", "/new_smcall/app_inquiry_excel.jsp");

				} else if (tab.equals("3")) {
					method2url.put("new_app_inquiry", "/new_smcall/day_inquiry_r.jsp");

					if (excel.equals("Y")) method2url.put("new_app_inquiry", "/new_smcall/day_inquiry_excel.jsp");

				} else if (tab.equals("4")) {
					method2url.put("new_app_inquiry", "/new_smcall/month_inquiry_r.jsp");

					if (excel.equals("Y")) method2url.put("new_app_inquiry", "/new_smcall/month_inquiry_excel.jsp");
				}

				// new_app_inquiry branches on the same tab value to build the matching query.
				req.setAttribute("list", new_app_inquiry(forward, req, das3, user_rawid, user_type));

			} else if (method.equals("new_delete_app")) {        // 신청 내역 취소 부분
				new_delete_app(forward, req, das3);

			} else if (method.equals("new_req_presence")) {    // 출석 조회 부분
				String excel = req.getParameter("excel") == null ? "" : req.getParameter("excel");

				// Runs three independent queries, each on a new DAS3: the 29-day calendar, the
				// current applications and the per-day study rows.
				req.setAttribute("date_list", new_req_presence(forward, req, das3, user_rawid, user_type, "date_list"));
				req.setAttribute("list", new_req_presence(forward, req, das3, user_rawid, user_type, "app_list_y"));
				req.setAttribute("study_list", new_req_presence(forward, req, das3, user_rawid, user_type, "study_list"));

				// Changing the entry after the queries is enough, because the URL is read only
				// after dispatch. The entry is restored when the map is refilled on the next
				// request.
				if (excel.equals("Y")) method2url.put("new_req_presence", "/new_smcall/smcall_class_inquiry_excel.jsp");

			} else if (method.equals("new_view_esay")) {        // 에세이 조회 부분

				req.setAttribute("rowset", new_view_esay(forward, req, das3, user_rawid, user_type));

			} else if (method.equals("new_view_contents")) {            // 콘텐츠 조회 부분

				// The count query and the list query run separately, each on its own DAS3.
				req.setAttribute("count", new_view_contents(forward, req, das3, user_rawid, user_type, "count"));
				req.setAttribute("rowset", new_view_contents(forward, req, das3, user_rawid, user_type, "query1"));

			} else if (method.equals("new_contentsList")) {        // 콘텐츠 리스트 조회 부분

				req.setAttribute("count", new_view_contents(forward, req, das3, user_rawid, user_type, "count"));
				// query2 also writes the chosen scall_time_trx_rawid list to the request as an
				// attribute.
				req.setAttribute("rowset", new_view_contents(forward, req, das3, user_rawid, user_type, "query2"));

			} else if (method.equals("new_contentsList2")) {    // 콘텐츠 선택 리스트 가져오는 부분

				// query3 needs book_cds. Without it, the loop in new_view_contents throws inside
				// its try and an empty list is stored.
				req.setAttribute("content_list", new_view_contents(forward, req, das3, user_rawid, user_type, "query3"));

			} else if (method.equals("new_contentsUpdate")) {            // 콘텐츠 수정하는 부분

				// The returned row count is not used; the result page reads RESULT_MSG instead.
				new_contentsUpdate(forward, req, das3);

			} else if (method.equals("new_day_evaluation")) {        // 일일평가 부분

				// Two queries from the same handler: the single evaluation view and the recent
				// score list.
				req.setAttribute("view", new_day_evaluation(forward, req, das3, user_rawid, user_type, "view"));
				req.setAttribute("list", new_day_evaluation(forward, req, das3, user_rawid, user_type, "list"));

			} else if (method.equals("user_myPageList")) {        // 회원 마이페이지 부분

				// Empty strings mean no period was chosen, and the block below then falls back to
				// the newest current period.
				String rawid = req.getParameter("scall_pay_trx_rawid") == null ? "" : req.getParameter("scall_pay_trx_rawid");
				String start_dt = req.getParameter("start_dt") == null ? "" : req.getParameter("start_dt");
				String end_dt = req.getParameter("end_dt") == null ? "" : req.getParameter("end_dt");

				// search lists the user's paid, current periods, highest rawid first.
				LinkedList rowset = user_myPageMng(forward, req, das3, user_rawid, rawid, start_dt, end_dt, "search");
				req.setAttribute("scall_dt", rowset);

				// 검색 기록이 없으면 리스트를 표시하기 위해
				if (rawid.equals("") && rowset.size() > 0) {
					// Because search orders by RAWID DESC, row 0 is the period with the highest
					// rawid. For example, rows with rawid 42 and 37 give 42 and its dates.
					LinkedHashMap temp = (LinkedHashMap)rowset.get(0);

					// Row maps are read with lower-case keys, here rawid, start_dt and end_dt, for
					// the RAWID, START_DT and END_DT columns of the query.
					rawid = temp.get("rawid").toString();
					start_dt = temp.get("start_dt").toString();
					end_dt = temp.get("end_dt").toString();
				}

				// The chosen or defaulted rawid is echoed back so that the view knows which period
				// the following lists belong to.
				req.setAttribute("search_rawid", rawid);

				// 배정받은 강의실 리스트
				req.setAttribute("room", user_myPageMng(forward, req, das3, user_rawid, rawid, start_dt, end_dt, "room"));
				// 결석 지각 상황
				req.setAttribute("view", user_myPageMng(forward, req, das3, user_rawid, rawid, start_dt, end_dt, "view"));
				// 이용일자 리스트 가져오는 부분
				req.setAttribute("date_list", user_myPageMng(forward, req, das3, user_rawid, rawid, start_dt, end_dt, "date_list"));
				// 이용일자 리스트 표시하는 부분
				req.setAttribute("study_list", user_myPageMng(forward, req, das3, user_rawid, rawid, start_dt, end_dt, "list"));

			} else if (method.equals("user_studyList1")) {        // 회원 마이페이지 리스트 1번 부분

				// list1 pages through the user's payment history using the page parameter.
				req.setAttribute("list1", user_studyList(forward, req, das3, user_rawid, "list1"));

			} else if (method.equals("user_studyList2")) {        // 회원 마이페이지 리스트 2번 부분

				// list2 shows the calls of one payment, chosen by scall_pay_trx_rawid.
				req.setAttribute("list2", user_studyList(forward, req, das3, user_rawid, "list2"));

			} else if (method.equals("new_month_evaluation")) {        // 월간평가 부분

				req.setAttribute("view", new_month_evaluation(forward, req, das3, user_rawid, user_type, "view"));
				req.setAttribute("list", new_month_evaluation(forward, req, das3, user_rawid, user_type, "list"));

			} else if (method.equals("new_month_evaluation_excel")) {

				// Runs the same queries as new_month_evaluation; only the JSP differs.
				req.setAttribute("view", new_month_evaluation(forward, req, das3, user_rawid, user_type, "view"));
				req.setAttribute("list", new_month_evaluation(forward, req, das3, user_rawid, user_type, "list"));

			} else if (method.equals("save_log")) {                            // 로그 저장 부분
				// Stores conn_url with the user and the client address through the shared DAS2;
				// method2url has no entry for save_log.
				SMCallRunAction.saveLog(das, req.getParameter("conn_url"), user_rawid, req.getRemoteAddr(), user_type);
			}
		} catch (Exception e) {
			// Only printed. The forward below is still built, so the page is shown with whatever
			// attributes were set before the failure.
			System.out.println(e);
			System.out.println("Exception Error!! FileName --> com/mit/torbefen/smcall/SMCallManagement.java");
		}

		/** 갈 경로를 설정하는 부분 **/
		if (appconfig.getSitemapYN().equals("Y")) {
			// Sitemap mode ignores method2url entirely.
			forward.setURL(returnURL);
		} else {
			forward.setURL(method2url.get(method));
		}

		// A server-side forward keeps the same request, so the attributes set by the handlers
		// reach the JSP; a redirect would lose them.
		forward.setRedirect(false);

		return forward;
	}

	/**
	 * 상품 리스트 쿼리를 실행하는 부분
	 * 1. 쿼리를 날린 결과를 request set
	 */
	public void product_list(ActionForward forward, HttpServletRequest req, DAS2 das) {
		// The shared map may still hold user_rawid from the tutor lookup in execute; clearing it
		// leaves no binds for this parameterless query.
		columnData.clear();

		// Lists undeleted products that have no BOOK_TYPE_CD, each joined to its call-type name in
		// code_mst (category CALL_TYPE_CD, use_yn Y), in rawid order.
		sql = "SELECT cp.*, cm.name "
				+ "FROM call_product_mst cp "
				+ "INNER JOIN code_mst cm "
				+ "ON use_yn = 'Y' and category = 'CALL_TYPE_CD' "
				+ "WHERE cp.del_yn = 'N' AND cm.code = cp.call_type AND CP.BOOK_TYPE_CD IS NULL "
				+ "ORDER BY cp.rawid ";

		try {
			das.select("product_select", sql, columnData);

			// The view reads the rows from das using the record_name set below.
			req.setAttribute("record", das);
			req.setAttribute("record_name", "product_select");
		} catch (Exception e) {
			// Errors are reported but not rethrown, so execute still forwards to the product page.
			Exception_Error_Print.error_print(e, fileName, "product_list");
		}
	}

	/**
	 * 수강신청 조회 쿼리 실행하는 부분
	 * 1. 결과 값을 request set
	 */
	public void inquiry(ActionForward forward, HttpServletRequest req, DAS2 das) {
		// call_type is required. A null value throws at the equals test below, before this
		// method's try, and execute's catch prints it.
		String call_type = req.getParameter("call_type");
		String student_name = req.getParameter("studentName");
		IHashMap columnMap = new IHashMap();
		String sql = "";	// P 가 아니면 앞 요청이 필드 sql 에 남긴 쿼리를 실행하지 않는다

		if (call_type.equals("P")) {
			// Selects this academy's undeleted payments of the given call type whose student's
			// name contains student_name and whose class is of kind NC. Paid payments are kept
			// until they end; unpaid ones only within three hours of creation (3/24 of a day).
			sql = "SELECT /* use:web; location:" + getClass().getName() + " */ *"
					+ " FROM ("
					+ "SELECT cp.rawid, tm.rawid tm_rawid, cp.call_type_cd, cp.start_dt, cp.end_dt, um.name, cm.class_name, "
					+ "cm1.description ||' '|| tm.hour_cd ||'시 '|| tm.queter_cd ||'분' time, "
					+ "DECODE(CP.PAY_YN, 'N', '승인대기', '승인') state "
					+ "FROM call_pay_trx cp "
					+ "INNER JOIN call_user_pay_trx up ON up.call_pay_trx_rawid = cp.rawid "
					+ "INNER JOIN user_mst um ON um.rawid = up.user_rawid AND um.name like '%' || :student_name || '%' "
					+ "INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID "
					+ "INNER JOIN class_mst cm ON cm.rawid = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' "
					+ "INNER JOIN call_time_hst th ON th.call_pay_trx_rawid = cp.rawid "
					+ "INNER JOIN call_time_mst tm ON tm.rawid = th.call_time_rawid "
					+ "INNER JOIN code_mst cm1 ON cm1.category = 'DAY_CD' AND cm1.code = tm.day_cd "
					+ "WHERE cp.academy_rawid = :academy_rawid "
					+ "AND cp.call_type_cd = :call_type "
					+ "AND cp.del_yn = 'N' "
					+ "AND ((cp.end_dt >= to_char(sysdate, 'YYYY-MM-DD') AND cp.pay_yn = 'Y') "
					+ "OR (cp.pay_yn = 'N' AND (cp.create_dt + 3/24) >= sysdate)) "
					+ "ORDER BY cp.rawid, tm_rawid, name, day_cd, hour_cd, queter_cd) ";
			// Bound into the LIKE '%' || :student_name || '%' join, so a partial name matches
			// anywhere in the student's name.
			columnMap.put("student_name", String.valueOf(student_name));
		}

		// academy_rawid comes from execute and restricts the rows to the caller's academy.
		columnMap.put("academy_rawid", academy_rawid);
		columnMap.put("call_type", call_type);

		try {
			das.select("app_student", sql, columnMap);
			req.setAttribute("record", das);
			req.setAttribute("record_name", "app_student");
			// call_type is echoed back with the rows so that the view can tell which kind of list
			// it shows.
			req.setAttribute("call_type", call_type);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "inquiry");
		}
	}

	/**
	 * 수강신청 내역을 취소하는 쿼리 실행하는 부분
	 * 1. 결과값을 request값을 set 한다.
	 */
	public void delete_app(ActionForward forward, HttpServletRequest req, DAS2 das) {
		// delete_rawid names the call_pay_trx row to cancel.
		String delete_rawid = req.getParameter("delete_rawid");
		// Bind values follow the order of the two placeholders: the row id, then the caller's
		// academy.
		ArrayList<String> columnMap = new ArrayList<String>();
		columnMap.add(delete_rawid);
		columnMap.add(academy_rawid);

		// A soft delete: the row stays, with del_yn Y, the time and who cancelled it. Because of
		// the academy condition, a rawid from another academy updates nothing.
		sql = "UPDATE call_pay_trx SET del_yn = 'Y', del_dt = sysdate, del_rawid = '" + user_rawid + "', del_user_type = '" + user_type + "' WHERE rawid = :delete_rawid AND academy_rawid = :academy_rawid ";

		try {
			das.execute("delete_app", sql, columnMap);
			// The delete_app entry forwards to app_result.jsp, which displays this message.
			req.setAttribute("RESULT_MSG", "신청이 취소되었습니다.");
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "delete_app");
		} finally {
			// das is closed here, so execute must not read from it after this handler; the result
			// page needs only RESULT_MSG.
			das.close();
		}
	}
	
	
	/**
	 * Builds the call-application list for the caller's academy and one call type, filtered by
	 * month and viewType, and leaves it in das under select_app_list. Every filter value is
	 * written into the SQL text, so columnMap stays empty.
	 */
	public void app_inquiry(ActionForward forward, HttpServletRequest req, DAS2 das_lv2, String user_rawid, String user_type) {
		String call_type = "";
		String where = "";
		String viewType = "";
		
		// With no call_type, the list defaults to type V for the current month.
		if (req.getParameter("call_type") == null) {
			call_type = "V";
			where = "AND TO_CHAR(SYSDATE, 'YYYYMM') = TO_CHAR(CP.CREATE_DT, 'YYYYMM') ";
		} else {
			// Doubling single quotes keeps the value inside its SQL string literal, because
			// call_type is concatenated rather than bound.
			call_type = req.getParameter("call_type").replace("'", "''");
			
			// YYYYM 형식이면 월 앞에 0을 붙여 YYYYMM 으로 맞춘다
			String temp = "";
			// A five-character month such as 20245 becomes 202405: the first four characters, a 0,
			// then the last digit. A missing req_month throws here, outside any local try, and
			// execute's catch prints it.
			if (req.getParameter("req_month").length() == 5) {
				temp = req.getParameter("req_month").substring(0, req.getParameter("req_month").length() - 1) + 0;
				temp += req.getParameter("req_month").substring(req.getParameter("req_month").length() - 1, req.getParameter("req_month").length());
			} else {
				// Other lengths, including a six-character value, are used unchanged.
				temp = req.getParameter("req_month");
			}
			
			where = "AND TO_CHAR(CP.CREATE_DT, 'YYYYMM') = '"+temp.replace("'", "''")+"' ";
		}
		
		// all adds no status filter; ready, use and cancel each append one condition below.
		if (req.getParameter("viewType") == null) {
			viewType = "all";
		} else {
			viewType = req.getParameter("viewType");
		}
		
		// ready means unpaid, undeleted and within three hours of creation. use means paid and
		// inside the start and end dates. cancel means deleted, or unpaid past the three-hour
		// window.
		if (viewType.equals("ready")) {
			where += "AND CP.DEL_YN = 'N' AND CP.PAY_YN = 'N' AND CP.CREATE_DT + 3/24 >= SYSDATE ";
		} else if (viewType.equals("use")) {
			where += "AND CP.DEL_YN = 'N' AND CP.PAY_YN = 'Y' AND (CP.START_DT <= SYSDATE AND CP.END_DT >= TO_CHAR(SYSDATE,'YYYY-MM-DD')) ";
		} else if (viewType.equals("cancel")) {
			where += "AND (CP.DEL_YN = 'Y' OR (CP.PAY_YN = 'N' AND CP.CREATE_DT + 3/24 < SYSDATE)) ";
		}
		
		// Left empty, because every value in the statements below is concatenated and nothing is
		// bound.
		IHashMap columnMap = new IHashMap();
		
		// Type P and the other types use different query shapes. Both compute a status text, a
		// price shown only while payment is pending, the student list, the time list and an
		// extension flag.
		if (call_type.equals("P")) {
		// req and dn name who requested and who cancelled: '학원장' for user type A, otherwise the
		// tutor's name. sl joins up to three students and ti up to four time slots per payment
		// with <br>, so a fourth student or fifth slot is not shown.
		sql = 
		"select * from (select /* use:web; location:"+this.getClass().getName()+" */ cp.rawid, cp1.product_name, ct.name, cp.create_dt, cp.start_dt, cp.end_dt, cp.del_yn, req.req_name, dn.del_name, " +
		"to_char(case " +
		"    when cp.del_yn = 'N' and cp.pay_yn = 'N' and cp.create_dt + (3/24) > sysdate then cp1.price  " +
		"	 else 0 end, '999,999') price, " +
		"case " +
		"    when cp.del_yn = 'N' and cp.pay_yn = 'N' and cp.create_dt + (3/24) > sysdate then '입금대기' " +
		"    when cp.del_yn = 'N' and cp.pay_yn = 'N' and cp.create_dt + (3/24) < sysdate then '취소<br>입금만기' " +
		"    when cp.del_yn = 'Y' then '취소<br>' " +
		"    when cp.del_yn = 'N' and cp.pay_yn = 'Y' and to_char(cp.end_dt, 'yyyymmdd') >= to_char(sysdate, 'yyyymmdd') then '사용중' " +
		"    when cp.del_yn = 'N' and cp.pay_yn = 'Y' and to_char(cp.end_dt, 'yyyymmdd') < to_char(sysdate, 'yyyymmdd') then '사용종료' end status, " +
		"sl.user_name, ti.time_info, case " +
		"    when ex.rawid is not null and cp.del_yn = 'N' and cp.pay_yn = 'Y' and cp.end_dt >= TO_CHAR(SYSDATE,'YYYY-MM-DD') then 'Y' " +
		"    else 'N' end extension " +
		"from call_pay_trx cp " +
		"inner join call_product_mst cp1 on cp1.rawid = cp.call_product_rawid " +
		"inner join call_tutor_mst ct on ct.rawid = cp.call_tutor_rawid " +
		"inner join " +
		" ( " +
		"    /* 신청자 구분 */ " +
		"    select cp.rawid, decode(cp.user_type, 'A', '학원장', tm.name) req_name from call_pay_trx cp " +
		"    left outer join academy_mst am on am.rawid = cp.req_rawid " +
		"    left outer join tutor_mst tm on cp.req_rawid = tm.rawid " +
		"    where cp.academy_rawid = " + this.academy_rawid + " and cp.call_type_cd = '" + call_type + "' " +
		"    /* 신청자 구분 종료 */ " +
		") req on req.rawid = cp.rawid " +
		"inner join ( " +
		"    /* 종료자 구분 */ " +
		"    select cp.rawid, decode(cp.del_user_type, 'A', '학원장', tm.name) del_name from call_pay_trx cp " +
		"    left outer join academy_mst am on am.rawid = cp.del_rawid " +
		"    left outer join tutor_mst tm on tm.rawid = cp.del_rawid " +
		"    where cp.academy_rawid = " + this.academy_rawid  + " and cp.call_type_cd = '" + call_type + "' " +
		"    /* 종료자 구분 종료*/ " +
		") dn on dn.rawid = cp.rawid " +
		"inner join " +
		" ( " +
		"    /* 학생 리스트 */ " +
		"    select rawid, " +
		"    max(decode(rn, 1, name||' ['||class_name||']')) || " +
		"    max(decode(rn, 2, '<br>' || name||' ['||class_name||']')) || " +
		"    max(decode(rn, 3, '<br>' || name||' ['||class_name||']')) user_name from " +
		"    ( " +
		"    select cp.rawid, um.name, cm.class_name, row_number() over (partition by cp.rawid order by cp.rawid) rn from call_pay_trx cp " +
		"    inner join call_user_pay_trx cu on cu.call_pay_trx_rawid = cp.rawid " +
		"    inner join user_mst um on um.rawid = cu.user_rawid and (um.user_status_cd = '01' or um.user_status_cd = '03') " +
		"	 inner join class_user_link_mst cu1 on cu1.user_rawid = um.rawid ";
		
		// A T user sees only students in classes whose tutor_rawid is their own; other types see
		// every NC class of the academy.
		if (user_type.equals("T")) {
			sql += 
		"    inner join class_mst cm on cm.rawid = cu1.class_rawid AND CM.CLASS_KIND_CD = 'NC' and cm.tutor_rawid = " + user_rawid;
		} else {
			sql += 
			"    inner join class_mst cm on cm.rawid = cu1.class_rawid AND CM.CLASS_KIND_CD = 'NC' ";
		}
		
		// ex lists payments that have any time history. extension is Y only when such a payment is
		// also paid, undeleted and not yet ended.
		sql +=
		"    where cp.academy_rawid = " + this.academy_rawid + " and cp.call_type_cd = '" + call_type + "' " +
		"    ) " +
		"    group by rawid " +
		"    /* 학생 리스트 종료 */ " +
		") sl on sl.rawid = cp.rawid " +
		"inner join ( " +
		"    /* 수업 시간 */ " +
		"    select rawid, " +
		"    max(decode(rn, 1, time_info)) || " +
		"    max(decode(rn, 2, '<br>'||time_info)) || " +
		"    max(decode(rn, 3, '<br>'||time_info)) || " +
		"    max(decode(rn, 4, '<br>'||time_info)) time_info from " +
		"    ( " +
		"    select cp.rawid, cm.description || ct2.hour_cd ||'시'|| ct2.queter_cd ||'분' time_info, " +
		"    row_number() over (partition by cp.rawid order by cp.rawid) rn " +
		"    from call_pay_trx cp " +
		"    inner join call_time_hst ct1 on ct1.call_pay_trx_rawid = cp.rawid " +
		"    inner join call_time_mst ct2 on ct2.rawid = ct1.call_time_rawid " +
		"    inner join code_mst cm on cm.category = 'DAY_CD' and cm.code = ct2.day_cd " +
		"    where cp.academy_rawid = " + this.academy_rawid + " and cp.call_type_cd = '" + call_type + "' " +
		"    ) " +
		"    group by rawid " +
		"    /* 수업 시간 종료 */ " +
		") ti on ti.rawid = cp.rawid " +
		"left outer join " +
		" ( " +
		"    /* 연장 신청 여부 */ " +
		"        select distinct cp.rawid rawid " +
		"         from call_pay_trx cp " +
		"         inner join call_time_hst ct on ct.call_pay_trx_rawid = cp.rawid " +
		"         where cp.academy_rawid = " + this.academy_rawid + " and cp.call_type_cd = '" + call_type + "' " +
		"    /* 연장 신청 여부 종료 */ " +
		") ex on ex.rawid = cp.rawid " +
		"where cp.academy_rawid = " + this.academy_rawid + " and cp.call_type_cd = '" + call_type + "' " + where +
		"order by create_dt desc)";
		
		} else {
			// Unlike the P query, ui joins every student without a limit: XMLAGG builds a list
			// with a leading comma that SUBSTR(...,2) removes, so ',A[x],B[y]' becomes
			// 'A[x],B[y]'. A paid payment whose start is still ahead gets its own status.
			sql = 
			"select * from (select * /* use:web; location:"+this.getClass().getName()+" */ from (select cp.rawid, cp1.product_name, ct.name, cp.create_dt, cp.start_dt, cp.end_dt, cp.del_yn, req_name, " +
			"case " +
			"    when cp.del_yn = 'Y' then '취소<br>'||del.del_name " +
			"    when cp.del_yn = 'N' and cp.pay_yn = 'N' and cp.create_dt + (3/24) < sysdate then '취소<br>기한만료' " +
			"    when cp.del_yn = 'N' and cp.pay_yn = 'Y' and cp.end_dt < TO_CHAR(SYSDATE,'YYYY-MM-DD') then '사용종료' " +
			"    when cp.del_yn = 'N' and cp.pay_yn = 'Y' and cp.start_dt < sysdate and cp.end_dt >= TO_CHAR(SYSDATE,'YYYY-MM-DD') then '사용중' " +
			"    when cp.del_yn = 'N' and cp.pay_yn = 'N' and cp.create_dt + (3/24) > sysdate then '입금대기' " +
			"	 when cp.pay_yn = 'Y' and cp.start_dt > sysdate then '예약' end status, " +
			"to_char(case " +
			"    when cp.del_yn = 'N' and cp.pay_yn = 'N' and cp.create_dt + (3/24) > sysdate then cp1.price " +
			"    else 0 end, '999,999') price, ui.user_name, ct2.calltime call_time, case " +
			"    when ex.rawid is not null and cp.pay_yn = 'Y' and cp.del_yn = 'N' and cp.end_dt >= TO_CHAR(SYSDATE,'YYYY-MM-DD') then 'Y' " +
			"    else 'N' end extension " +
			"from call_pay_trx cp " +
			"inner join call_product_mst cp1 on cp1.rawid = cp.call_product_rawid " +
			"inner join call_tutor_mst ct on ct.rawid = cp.call_tutor_rawid " +
			"inner join " +
			"     ( " +
			"    /* SMCall 신청자가 누군지 */ " +
			"    select cp.rawid, decode(cp.user_type, 'A', '학원장', tm.name) req_name  from call_pay_trx cp " +
			"    left outer join academy_mst am on am.rawid = cp.req_rawid and am.rawid = cp.academy_rawid " +
			"    left outer join tutor_mst tm on tm.rawid = cp.req_rawid and tm.academy_rawid = cp.academy_rawid " +
			"    where cp.academy_rawid = " + this.academy_rawid + "    and cp.call_type_cd = '" + call_type + "' " +
			"    ) " +
			"    /* SMCall 신청자 종료 */ " +
			"    req on req.rawid = cp.rawid " +
			"inner join " +
			"     ( " +
			"    /* SMCall 신청 취소자 */ " +
			"    select cp.rawid, decode(cp.del_user_type, 'A', '학원장', tm.name) del_name from call_pay_trx cp " +
			"    left outer join academy_mst am on am.rawid = cp.del_rawid " +
			"    left outer join tutor_mst tm on tm.rawid = cp.del_rawid " +
			"    where cp.academy_rawid = " + this.academy_rawid + "    and cp.call_type_cd = '" + call_type + "' " +
			"    ) " +
			"    /* SMCall 신청 취소자 종료 */ " +
			"    del on del.rawid = cp.rawid " +
			"inner join " +
			"    ( " +
			"    /* 학생 및 학급이름 */ " +
			"    SELECT RAWID, " +
			"	 SUBSTR(XMLAGG(XMLELEMENT(x, ','||CLASS_NAME) ORDER BY CLASS_NAME).EXTRACT('//text()').GetStringVal(), 2) USER_NAME " +
			"    from " +
			"     ( " +
			"    select cp.rawid, cu.call_pay_trx_rawid, cu.create_dt, um.name||'['||cm.class_name||']' class_name, " +
			"    row_number() over (partition by cu.call_pay_trx_rawid order by um.name) rn  " +
			"    from call_pay_trx cp " +
			"    inner join call_user_pay_trx cu on cu.call_pay_trx_rawid = cp.rawid " +
			"    inner join user_mst um on um.rawid = cu.user_rawid and (um.user_status_cd = '01' or um.user_status_cd = '03') " +
			"	 inner join class_user_link_mst cu1 on cu1.user_rawid = um.rawid";
			
			// Same tutor restriction as in the P branch.
			if (user_type.equals("T")) {
				sql +=
			"    inner join class_mst cm on cm.rawid = cu1.class_rawid AND CM.CLASS_KIND_CD = 'NC' and cm.tutor_rawid = " + user_rawid;
			} else {
				sql +=
				"    inner join class_mst cm on cm.rawid = cu1.class_rawid AND CM.CLASS_KIND_CD = 'NC' ";
			}
			
			// ct2 joins up to four requested time slots per payment, ordered by time rawid. It is
			// an outer join, so a payment with no slots still appears with a null time.
			sql +=
			"    where cp.academy_rawid = " + this.academy_rawid + "    and cp.call_type_cd = '" + call_type + "' " +
			"    ) " +
			"    group by rawid " +
			"    ) " +
			"    /* 학생 및 학급이름 종료 */ " +
			"    ui on ui.rawid = cp.rawid " +
			"left outer join " +
			" ( " +
			"    /* 신청 시간 */ " +
			"    select rawid, " +
				 	"     max(decode(rn, 1, description || hour_cd ||'시 '|| queter_cd ||'분')) || " +
				 	"    max(decode(rn, 2, '<br>'||description || hour_cd ||'시'|| queter_cd ||'분')) || " +
				 	"    max(decode(rn, 3, '<br>'||description || hour_cd ||'시'|| queter_cd ||'분')) || " +
				 	"    max(decode(rn, 4, '<br>'||description || hour_cd ||'시'|| queter_cd ||'분')) callTime " +
				 	"    from " +
				 	"     ( " +
				 	"    select cp.rawid, ct1.call_pay_trx_rawid, cm.description, ct2.hour_cd, ct2.queter_cd, " +
				 	"    row_number() over (partition by ct1.call_paY_trx_rawid order by ct1.call_time_rawid) rn  " +
				 	"    from call_pay_trx cp " +
				 	"    inner join call_time_hst ct1 on ct1.call_pay_trx_rawid = cp.rawid " +
				 	"    inner join call_time_mst ct2 on ct2.rawid = ct1.call_time_rawid " +
				 	"    inner join code_mst cm on cm.category = 'DAY_CD' and cm.code = ct2.day_cd " +
				 	"    where cp.academy_rawid = " + this.academy_rawid + "    and cp.call_type_cd = '" + call_type + "' " +
				 	"    order by cp.rawid, ct1.call_pay_trx_rawid " +
				 	"    ) " +
				 	"    group by rawid " +
				 	"    /* 신청 시간 종료 */ " +
				 	"    ) " +
				 	"    ct2 on ct2.rawid = cp.rawid " +
			"left outer join " +
			"( " +
				 	"    /* SMCall 연장 */ " +
				 	"    select distinct cp.rawid rawid " +
				 	"    from call_pay_trx cp " +
				 	"    inner join call_time_hst ct on ct.call_pay_trx_rawid = cp.rawid " +
				 	"    where cp.academy_rawid = " + this.academy_rawid + "    and cp.call_type_cd = '" + call_type + "' " +
				 	"    /* SMCall 연장 종료 */ " +
				 	"    ) " +
				 	"    ex on cp.rawid = ex.rawid " +
				 	"where cp.academy_rawid = " + this.academy_rawid + " and cp.call_type_cd = '" + call_type + "' " + where +  " order by create_dt desc) " +
				 	")";
		}
		
		try {
			// The view reads the rows from das_lv2 by this name, together with the echoed
			// call_type and viewType.
			das_lv2.select("select_app_list", sql, columnMap);
			
			req.setAttribute("record", das_lv2);
			req.setAttribute("record_name", "select_app_list");
			req.setAttribute("call_type", call_type);
			req.setAttribute("viewType", viewType);
		} catch (Exception e) {
			// The full SQL is printed first so that the failing statement can be inspected.
			System.out.println(sql);
			Exception_Error_Print.error_print(e, fileName, "app_inquiry");
		}
	}
	
	public void app_extension(HttpServletRequest req, DAS2 das_lv2) {
		// cp_rawid is the existing payment whose period is extended.
		String rawid = req.getParameter("cp_rawid");
		// Replaced by the academy's ACADEMY_CALL_CD and written as PAY_YN of the new row, so that
		// academy setting decides whether the extension starts as paid.
		String autoApp = "N";
		ArrayList<String> columnMap = new ArrayList<String>();
		IHashMap tempColumn = new IHashMap();
		int tempRawid = 0;
		
		try {
			// Read before the transaction starts. next is called first so that getRecord returns
			// the row.
			sql =
			"SELECT ACADEMY_CALL_CD FROM ACADEMY_MST WHERE RAWID = " + this.academy_rawid;
			
			das_lv2.select("getCallType", sql, tempColumn);
			das_lv2.next("getCallType");
			
			autoApp = das_lv2.getRecord("getCallType").getValue("ACADEMY_CALL_CD");
			
			// rawid 가져오기
			sql = "SELECT SEQ_CALL_PAY_TRX.NEXTVAL rawid FROM DUAL ";
			// The new rawid is taken from the sequence first, because all three inserts need the
			// same value.
			das_lv2.select("rawid_select", sql, tempColumn);
			
			das_lv2.next("rawid_select");
			
			tempRawid = das_lv2.getRecord("rawid_select").getInt("RAWID");
			
			// Only the three inserts run inside the transaction; the two lookups above do not need
			// it.
			das_lv2.beginTrans();
			
			// Copies tutor, product, type and academy from the source row and sets a 28-day period
			// starting the day after its end: END_DT + 1 to END_DT + 28. Because of the
			// ACADEMY_RAWID condition, a rawid from another academy copies nothing.
			sql = 
			"INSERT /* use:web; location:"+this.getClass().getName()+" */ INTO CALL_PAY_TRX (RAWID, CALL_TUTOR_RAWID, CALL_PRODUCT_RAWID, CALL_TYPE_CD, CREATE_DT, START_DT, END_DT, DEL_YN, PAY_YN, ACADEMY_RAWID, REQ_RAWID, USER_TYPE ) " +
			"SELECT ?, CALL_TUTOR_RAWID, CALL_PRODUCT_RAWID, CALL_TYPE_CD, SYSDATE, END_DT + 1, END_DT + 28, 'N', '" + autoApp + "', ACADEMY_RAWID, ?, ? FROM CALL_PAY_TRX WHERE rawid = ? AND ACADEMY_RAWID = ? ";
			
			// Bound in placeholder order: new rawid, requester rawid, requester type, source
			// rawid, academy.
			columnMap.add(Integer.toString(tempRawid));
			columnMap.add(user_rawid);
			columnMap.add(user_type);
			columnMap.add(rawid);
			columnMap.add(this.academy_rawid);
			
			das_lv2.execute("insert_call_pay_trx", sql, columnMap);
			
			// Cleared so that the next statement's three values start at its first placeholder.
			columnMap.clear();
			
			// Copies each user attached to the source payment onto the new payment, with fresh
			// sequence ids.
			sql =
			"INSERT INTO CALL_USER_PAY_TRX (RAWID, CALL_PAY_TRX_RAWID, USER_RAWID, CREATE_DT) " +
			"SELECT SEQ_CALL_USER_PAY_TRX.NEXTVAL, ?, USER_RAWID, SYSDATE FROM CALL_USER_PAY_TRX WHERE CALL_PAY_TRX_RAWID = ? " +
			"AND CALL_PAY_TRX_RAWID IN (SELECT RAWID FROM CALL_PAY_TRX WHERE ACADEMY_RAWID = ?) ";
			
			columnMap.add(Integer.toString(tempRawid));
			columnMap.add(rawid);
			columnMap.add(this.academy_rawid);
			
			das_lv2.execute("insert_call_user_pay_trx", sql, columnMap);
			
			sql =
			"INSERT INTO CALL_TIME_HST (RAWID, CALL_PAY_TRX_RAWID, CALL_TIME_RAWID, CREATE_DT) " +
			"SELECT SEQ_CALL_TIME_HST.NEXTVAL, ?, CALL_TIME_RAWID, SYSDATE FROM CALL_TIME_HST WHERE CALL_PAY_TRX_RAWID = ? " +
			"AND CALL_PAY_TRX_RAWID IN (SELECT RAWID FROM CALL_PAY_TRX WHERE ACADEMY_RAWID = ?) ";
			
			// Reuses the same three values, since this statement has the same placeholders in the
			// same order as the one before.
			das_lv2.execute("insert_call_time_hst", sql, columnMap);
			
			// All three inserts become visible together; a failure in any of them goes to the
			// rollback below.
			das_lv2.commit();
			
			req.setAttribute("RESULT_MSG", "연장 신청이 완료 되었습니다.");
			
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "app_extension");
			
			// The view gets ERROR_MSG instead of RESULT_MSG in this case.
			req.setAttribute("ERROR_MSG", "연장 신청 중 오류가 발생하였습니다.");
			
			try {
				// A rollback failure is only printed, so the finally block still closes the
				// connection.
				das_lv2.rollback();
			} catch (Exception e1) {
				System.out.println("RollBack Error");
			}
		} finally {
			// Closed on both paths; execute does not use das after this handler.
			das_lv2.close();
		}
		
	}

    // 전화영어 수업하기 검색
    public LinkedList new_app_search(ActionForward forward,
            HttpServletRequest req,
            DAS3 das,
            String user_rawid,
            String user_type) {
           
        // Returns the distinct names of NC classes that hold active students (status 01 or 03) on
        // this academy's payments of the configured call class type, sorted by name. The empty
        // list is returned if the query fails.
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();
        StringBuffer query = new StringBuffer(32);
        
        try {
            // The das argument is ignored; a new DAS3 is opened on the database named in
            // AppConfig.
            das = new DAS3(AppConfig.getInstance().getDBName());  
            
            query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
            query.append("        SELECT DISTINCT CM.CLASS_NAME    ");
            query.append("\n        FROM SCALL_PAY_TRX SP   ");
            query.append("\n  INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
            query.append("\n  INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03')     ");
            query.append("\n  INNER JOIN CLASS_USER_LINK_MST CU1 ON CU1.USER_RAWID = UM.RAWID    ");
            query.append("\n  INNER JOIN CLASS_MST CM ON CM.RAWID = CU1.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ");
            query.append("\n       WHERE SP.CALL_CLASS_CD = ? AND SP.ACADEMY_RAWID = ? ");
            query.append("\n    ORDER BY CLASS_NAME ");
            
            // Bound in placeholder order: the scall.callclasstype property, then the academy from
            // the shared field rather than from any argument.
            dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
            dataList.add(academy_rawid);
            
            // The row list replaces the empty one only when select returns normally.
            rowset = das.select(null,query.toString(),dataList);
        } catch ( Exception e) {
            logger.error(e.getMessage(), e);
        }
        
        return rowset;
    }

    // 전화영어 수업하기 학생 검색 
    public LinkedList new_app_search_user(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String user_type) {
        
        // Uses the same filter as new_app_search but returns distinct student names instead of
        // class names, so the class joins are dropped.
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();
        StringBuffer query = new StringBuffer(32);
        
        try {
            
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
            query.append("        SELECT DISTINCT UM.NAME    ");
            query.append("\n        FROM SCALL_PAY_TRX SP   ");
            query.append("\n  INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
            query.append("\n  INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03')    ");
            query.append("\n       WHERE SP.CALL_CLASS_CD = ? AND SP.ACADEMY_RAWID = ? ");
            query.append("\n    ORDER BY NAME ");
            
            // The binds match new_app_search, so both lists describe the same set of payments.
            dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
            dataList.add(academy_rawid);
            
            rowset = das.select(null,query.toString(),dataList);
        } catch ( Exception e) {
            logger.error(e.getMessage(), e);
        }
        
        return rowset;
    }
    
     // 전화영어 리스트   
    public LinkedList new_app_inquiry(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String user_type) {
        
        // Builds one of three lists chosen by tab: 1 is the application list, 3 the daily
        // attendance, and 4 the finished list with monthly scores. Any other tab leaves only the
        // header comment in the query.
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();
        StringBuffer query = new StringBuffer(32);
        
        String tab = req.getParameter("tab")==null?"":req.getParameter("tab");
        // This local sort is used only by tab 4; tabs 1 and 3 get their ordering from new_query,
        // which checks the same parameter itself.
        String sort = req.getParameter("sort")==null?"":req.getParameter("sort");
        // 정렬 조건은 바인딩할 수 없으므로 컬럼명과 정렬 방향 형태만 허용
        String sortItem = "[\\w.]+(\\s+(?i:asc|desc))?(\\s+(?i:nulls)\\s+(?i:first|last))?";
        // Clears sort unless it is a comma-separated list of names, each with an optional ASC/DESC
        // and NULLS FIRST/LAST. For example, 'CREATE_DT DESC, RAWID' is kept and 'CREATE_DT;'
        // becomes empty, which then falls back to the default order below.
        if (!sort.matches("\\s*(" + sortItem + "(\\s*,\\s*" + sortItem + ")*)?\\s*")
                || sort.matches("(?is).*\\b(case|when|then|else|end|is|not|null|and|or|select|from|union|for|update)\\b.*")
                    && !sort.matches("(?i)\\s*(" + "[\\w.]+(\\s+(asc|desc))?(\\s+nulls\\s+(first|last))?" + "(\\s*,\\s*" + "[\\w.]+(\\s+(asc|desc))?(\\s+nulls\\s+(first|last))?" + ")*)?\\s*")) {
            sort = "";
        }
    
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
            if(tab.equals("1")){ //신청 리스트
                // app_list_n adds booked-time rows to the application list.
                query.append(new_query(req, user_rawid, user_type, "app_list_n"));
                
            } else if (tab.equals("3")) { //날짜별 리스트
                query.append(new_query(req, user_rawid, user_type, "day_inquiry"));
                
            } else if (tab.equals("4")) { //완료 리스트
                // Wraps the app_list_y list as A and attaches evaluation scores by payment and
                // user; ROW_CNT2 counts the resulting rows per payment.
                query.append("\n SELECT A.RAWID, A.CALLTIME, CALL_TYPE_CD,CREATE_DT,START_DT, END_DT, CALL_TIME,TUTOR_NAME,CLASS_NAME,USER_NAME,A.USER_RAWID,TRUNC(MONTH_AVG,1) MONTH_AVG,COUNT(A.RAWID) OVER (PARTITION BY A.RAWID) ROW_CNT2 FROM (");
                query.append(new_query(req, user_rawid, user_type, "app_list_y"));
                query.append("\n          ) A, /*신청내역*/");
                query.append("\n          (");
                // Each of the seven scores is doubled and a null counts as 0, so seven scores of 5
                // give 70.
                query.append("\n\t\t  SELECT USER_RAWID, SCALL_PAY_TRX_RAWID RAWID,TO_CHAR(EVALUATION_DT,'YYYY-MM') MONTH ,(nvl(SCORE_PRON,0)*2 +nvl(SCORE_INTON,0)*2 +nvl(SCORE_GRAMMAR,0)*2 + nvl(SCORE_VOCA,0)*2 +nvl(SCORE_COHESION,0)*2 +nvl(SCORE_RELEVANCE,0)*2 +nvl(SCORE_COMPLETE,0)*2) month_avg ");
                query.append("\n\t\t   FROM SCALL_EVALUATION_TRX SE ");
                query.append("\n\t\t   LEFT JOIN ( ");
                query.append("\n\t\t                SELECT TO_CHAR(ST.CALL_DT,'YYYY-MM') MONTH, AVG(STS.SCORE_PREPARE) SCORE_PREPARE, AVG(STS.SCORE_PART) SCORE_PART, (AVG(STS.SCORE_PREPARE)+AVG(STS.SCORE_PART))/2 MONTH_AVG ");
                query.append("\n\t\t                 FROM SCALL_PAY_TRX SP ");
                query.append("\n\t\t            INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID ");
                query.append("\n\t\t            LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID=ST.RAWID ");
                query.append("\n\t\t             GROUP BY TO_CHAR(ST.CALL_DT,'YYYY-MM') ");
                query.append("\n\t\t              ) ST ON TO_CHAR(EVALUATION_DT,'YYYY-MM') = ST.MONTH ");
                query.append("\n\t\t       ORDER BY TO_CHAR(EVALUATION_DT,'YYYY-MM') DESC ");
                query.append("\n          ) B /*월평균*/");
                // The (+) markers make B optional, so payments without evaluations still appear
                // with a null MONTH_AVG.
                query.append("\n           WHERE A.RAWID=B.RAWID(+) AND A.USER_RAWID=B.USER_RAWID(+) ");
                // Removes the cancelled and payment-expired statuses that new_query computes.
                query.append("\n\t\t\t AND A.STATUS NOT IN ('취소','입금만료') ");
                // An empty sort matches no ORDER_BY_ITEM and so yields the default order.
                query.append("\n\tORDER BY "+orderByOrDefault(sort, "CREATE_DT DESC,RAWID,CLASS_NAME,USER_NAME"));
            }
            
            // dataList stays empty because new_query inlines every value.
            rowset = das.select(null,query.toString(),dataList);
        } catch ( Exception e) {
            // On failure the empty list is returned, and the view shows no rows.
            logger.error(e.getMessage(), e);
        }
        
        return rowset;
    }

    // 전화영어 학생 보기 / 교재변경 
    public LinkedList new_view_contents(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String user_type, String query_gb) {
        
        // Runs one of four queries chosen by query_gb: count, query1 (contents per call), query2
        // (books allowed for every class on the payment) and query3 (contents of the chosen
        // books).
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();
        StringBuffer query = new StringBuffer(32);
        
        String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid") == null ? "" : req.getParameter("scall_pay_trx_rawid"); 
        // Only query3 reads book_cds.
        String[] arr_book_cd = req.getParameterValues("book_cds");
        // query2 may replace this single id with a comma-joined list.
        String scall_time_trx_rawid = req.getParameter("scall_time_trx_rawid");
         
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            // Counts this payment's started calls dated after today, the calls whose contents can
            // still be changed.
            if (query_gb.equals("count")) {
                query.append("/* use:WEB; method-name:"+this.getClass().getName()+" ; 교재변경가능횟수*/");
                query.append("\n SELECT COUNT(*) CNT FROM  SCALL_TIME_TRX WHERE SCALL_PAY_TRX_RAWID=? ");
                query.append(" AND START_YN = 'Y' ");
                query.append(" AND CALL_DT > TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
                
                dataList.add(scall_pay_trx_rawid);
            } else if (query_gb.equals("query1")) {
                query.append("/* use:WEB; method-name:"+this.getClass().getName()+" ; 교재보기 목록*/");
                query.append("\n \t SELECT ST.RAWID SCALL_TIME_TRX_RAWID, CONTENTS_RAWID, TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, BM.BOOK_NAME, CM.TITLE, ");
                query.append("\n            CASE WHEN TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') > TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN '수강예정' ");
                query.append("\n                 WHEN TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') < TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN '수강종료' ");
                query.append("\n                 ELSE '수업일'  END STATUS       ");
                query.append("\n\t   FROM SCALL_TIME_TRX ST ");
                query.append("\n INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID ");
                query.append("\n INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID ");
                query.append("\n INNER JOIN BOOK_MST BM ON CM.UNIT_LEVEL= BM.BOOK_CD ");
                query.append("\n  \t  WHERE SCALL_PAY_TRX_RAWID=? ");
                query.append(" AND SP.BOOKING_YN = 'N' AND START_YN = 'Y' ");
                query.append("\n  UNION ALL  ");
                query.append("\n \t SELECT ST.RAWID SCALL_TIME_TRX_RAWID, CONTENTS_RAWID, TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, BM.BOOK_NAME, CM.TITLE, ");
                query.append("\n            CASE WHEN TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') > TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN '수강예정' ");
                query.append("\n                 WHEN TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') < TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN '수강종료' ");
                query.append("\n                 ELSE '수업일'  END STATUS       ");
                query.append("\n\t   FROM SCALL_BOOKING_TIME_TRX ST ");
                query.append("\n INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID ");
                query.append("\n INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID ");
                query.append("\n INNER JOIN BOOK_MST BM ON CM.UNIT_LEVEL= BM.BOOK_CD ");
                query.append("\n  \t  WHERE SCALL_PAY_TRX_RAWID=? ");
                query.append(" AND SP.BOOKING_YN = 'Y' AND START_YN = 'Y' ");
                query.append("\n   ORDER BY CALL_DT ");
                
                // One bind for each half of the UNION ALL.
                dataList.add(scall_pay_trx_rawid);
                dataList.add(scall_pay_trx_rawid);
            } else if (query_gb.equals("query2")) {
                
                // Several ids, e.g. 11 and 12, are joined as "11,12" and replace the single
                // scall_time_trx_rawid parameter.
                String[] scall_time_trx_rawids = req.getParameterValues("scall_time_trx_rawids");
                StringBuffer str = new StringBuffer();
                
                if(scall_time_trx_rawids != null && scall_time_trx_rawids.length > 0){
                    for(int i=0; i<scall_time_trx_rawids.length; i++){
                        if(i > 0) str.append(",");
                        str.append(scall_time_trx_rawids[i]);
                    }
                    scall_time_trx_rawid = str.toString();
                }
                // The id list is handed to the view as a request attribute.
                req.setAttribute("scall_time_trx_rawid", scall_time_trx_rawid);
                
                query.append("/* use:WEB; method-name:" + this.getClass().getName()+" ; 교재설정 학급 목록*/ \n");
                // First lookup: the distinct NC classes of the users on this payment.
                query.append("SELECT DISTINCT CU.CLASS_RAWID FROM SCALL_USER_PAY_TRX SP \n");
                query.append("INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SP.USER_RAWID AND CU.CLASS_KIND_CD = 'NC' \n");
                query.append("WHERE SP.SCALL_PAY_TRX_RAWID = ? \n");
                
                dataList.add(scall_pay_trx_rawid);
                rowset = das.select(null,query.toString(),dataList);
                // Cleared so that the next statements bind from their first placeholder.
                dataList.clear();
                
                // The class count is kept for the final filter, which keeps only books found for
                // all of these classes.
                int class_cnt = rowset.size();
                StringBuffer class_str = new StringBuffer();
                // Builds a quoted list such as '5','9' for the IN clauses below.
                for(int j=0; j<rowset.size(); j++){
                    if( j > 0 ) class_str.append(",");
                    class_str.append("'");
                    class_str.append(((LinkedHashMap)rowset.get(j)).get("class_rawid"));
                    class_str.append("'");
                }
                
                query.setLength(0);
                query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; 교재설정 유효도서 검사 */");
                // Checks whether any of these classes has a book link valid today; the answer
                // decides where the book list comes from.
                query.append("\n SELECT RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID IN ("+class_str+") " );
                query.append(" AND START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ");
                
                rowset.clear();
                // No binds here: the class list is inlined and dataList is empty at this point.
                rowset = das.select(null,query.toString(),dataList);
                
                query.setLength(0);
                query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; class_series_mst에서 가져오기 */");
                query.append("\n SELECT RAWID, BOOK_NAME, SM_LEVEL_CD, BOOK_CD FROM ( ");
                
                // Without a valid link, books come from the series assigned to the classes;
                // otherwise they come from the class-book links themselves. Either way, rows are
                // grouped per book and CLASS_CNT counts that book's class rows.
                if(rowset.size() == 0 ){ //유효한 학급 도서 연결이 없는 경우
                    query.append("\n\tSELECT COUNT(CSM.CLASS_RAWID) CLASS_CNT, BM.RAWID, BM.BOOK_NAME, BM.SM_LEVEL_CD, BM.BOOK_CD ");
                    query.append("\n\t  FROM CLASS_SERIES_MST CSM ");
                    query.append("\n INNER JOIN SERIES_MST SM ON SM.RAWID = CSM.SERIES_RAWID  ");
                    query.append("\n\t\t    AND SM.DEL_YN = ? AND SM.CALL_STUDY_YN = ?  ");
                    query.append("\n INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD ");
                    query.append("\n\t\t    AND BM.DEL_YN = ? ");
                    query.append("\n\t  WHERE CSM.CLASS_RAWID IN ("+class_str+") ");
                    query.append("\n   GROUP BY BM.RAWID, BM.BOOK_NAME, BM.SM_LEVEL_CD, BM.BOOK_CD ");
                    
                    // Bound in placeholder order for this branch: SM.DEL_YN, SM.CALL_STUDY_YN,
                    // BM.DEL_YN.
                    dataList.add("N");
                    dataList.add("Y");
                    dataList.add("N");
                } else { //class_book_link_mst에서 가져오기
                    query.append("\n     SELECT COUNT(CBL.CLASS_RAWID) CLASS_CNT, BM.RAWID, BM.BOOK_NAME, BM.SM_LEVEL_CD, BM.BOOK_CD ");
                    query.append("\n\t   FROM CLASS_BOOK_LINK_MST CBL ");
                    query.append("\n INNER JOIN BOOK_MST BM ON BM.RAWID = CBL.BOOK_RAWID AND BM.DEL_YN = ? ");
                    query.append("\n INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD AND SM.DEL_YN = ? ");
                    query.append("\n\t\tAND SM.CALL_STUDY_YN = ? ");
                    query.append("\n\t  WHERE CBL.CLASS_RAWID IN ("+class_str+") ");
                    query.append("\n\t\tAND CBL.START_DT < SYSDATE AND CBL.END_DT >= TO_CHAR(SYSDATE) ");
                    query.append("\n   GROUP BY BM.RAWID, BM.BOOK_NAME, BM.SM_LEVEL_CD, BM.BOOK_CD ");
                    
                    // This branch's order differs: BM.DEL_YN, SM.DEL_YN, SM.CALL_STUDY_YN.
                    dataList.add("N");
                    dataList.add("N");
                    dataList.add("Y");
                }
                query.append("\n ) ");
                // Keeps books whose row count equals the class count. With two classes each
                // contributing one row per book, a book found for both has CLASS_CNT 2 and stays;
                // a book found for one has 1 and is dropped.
                query.append("\n WHERE CLASS_CNT = ? ORDER BY BOOK_NAME ");
                
                // The class count binds last, to the CLASS_CNT placeholder.
                dataList.add(Integer.toString(class_cnt));
                
            }  else if (query_gb.equals("query3")) {
                StringBuffer str = new StringBuffer();
                
                // One placeholder per selected book code, with values added in the same order and
                // before the two flag values.
                for (int i=0; i<arr_book_cd.length; i++) {
                    if (i > 0) str.append(",");
                    str.append("?");
                    dataList.add(arr_book_cd[i]);
                }
                
                query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; 교재설정 컨텐츠목록*/");
                // RN numbers the contents within each UNIT_LEVEL in the same order in which the
                // list is sorted.
                query.append("\n SELECT UNIT_LEVEL,RAWID CONTENTS_RAWID,TITLE,ROW_NUMBER() OVER (PARTITION BY UNIT_LEVEL ORDER BY CALL_STUDY_YN, UNIT_LEVEL, UNIT_ORDER) RN  ");
                query.append("\n   FROM CONTENTS_MST ");
                query.append("\n  WHERE UNIT_LEVEL IN (" + str + ") AND (DEL_YN = ? OR CALL_STUDY_YN = ?) ");
                query.append("\n  ORDER BY CALL_STUDY_YN, UNIT_LEVEL, UNIT_ORDER ");
                
                dataList.add("N");
                dataList.add("Y");
            }
            
            // Runs the query built by the chosen branch; for query2 this is the method's third
            // select.
            rowset = das.select(null,query.toString(),dataList);
        } catch ( Exception e) {
            logger.error(e.getMessage(), e);
        }
        
        return rowset;
    }
	
	/** 수업 콘텐츠 재설정. */
	public int new_contentsUpdate(ActionForward forward, HttpServletRequest req, DAS3 das){
		// Assigns contents to calls in one transaction and returns the row count of the last
		// update.
		Connection conn = null;
		int result = 0;
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		LinkedList<String> dataList = new LinkedList<String>();
		// A comma-joined list of call ids, like the one query2 puts on the request.
		String scall_time_trx_rawid = req.getParameter("scall_time_trx_rawid") == null ? "" : req.getParameter("scall_time_trx_rawid");
		// Parallel to the id list: the i-th contents rawid goes to the i-th call, so "11,12" with
		// {c1, c2} sets call 11 to c1 and call 12 to c2.
		String[] arr_contents_list = req.getParameterValues("contents_rawids");
		String[] arr_scall_time_trx_rawid = scall_time_trx_rawid.split(",");
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// beginTrans returns the connection that every update and the commit must use.
			conn = das.beginTrans();
			for(int i = 0; i<arr_scall_time_trx_rawid.length;i++){				
				// The same map is reused, and only its single entry is replaced for each call.
				map.put("CONTENTS_RAWID", arr_contents_list[i]);
				dataList.clear();
				dataList.add(arr_scall_time_trx_rawid[i]);
				// result keeps only the count of the last update.
				result = das.update(conn, "SCALL_TIME_TRX", map, "WHERE RAWID = ?", dataList);
			}
			// Committed once after all updates, so a failure in any update leaves every call
			// unchanged.
			das.commit(conn);
			
			req.setAttribute("RESULT_MSG", "재설정 되었습니다.");
			
		} catch (Exception e) {
			// Any exception rolls back all updates made so far on this connection.
			das.rollback(conn);
			Exception_Error_Print.error_print(e, fileName, "new_contentsUpdate");
		}
				
		return result;
	}
	
	/** 취소 요청 */
	public int new_delete_app(ActionForward forward, HttpServletRequest req,DAS3 das){
		// Cancels one payment of this academy in a single transaction. It flags the parent
		// payment, soft-deletes the payment and its users, and moves its time rows to the deletion
		// table. It then refunds the price to the academy's cash balance and records a history
		// row.
		int result=0;
		Connection conn=null;
		LinkedHashMap map=new LinkedHashMap();
		LinkedList dataList=new LinkedList();
		LinkedList rowset=new LinkedList();
		StringBuffer query=new StringBuffer(32);
		String delete_rawid=req.getParameter("delete_rawid");
		
		// delete_rawid is the only bind of most statements below, so this list is reused unchanged
		// until the cash step.
		dataList.add(delete_rawid);
		try {
			das=new DAS3 (AppConfig.getInstance().getDBName()); 
			conn=das.beginTrans();

			// 이 학원의 아직 취소되지 않은 신청만 취소하고 캐시를 돌려준다
			LinkedList checkList = new LinkedList();
			checkList.add(delete_rawid);
			checkList.add(academy_rawid);
			// FOR UPDATE locks the row until commit or rollback, so a second cancel of the same
			// payment waits and then finds DEL_YN already Y. A payment that is missing, already
			// cancelled or from another academy returns 0 after the rollback.
			if (das.select(conn, "SELECT RAWID FROM SCALL_PAY_TRX WHERE RAWID = ? AND ACADEMY_RAWID = ? AND DEL_YN = 'N' FOR UPDATE", checkList).isEmpty()) {
				das.rollback(conn);
				return result;
			}

			// Reads the database clock as text once, so every row touched below gets the same
			// timestamp.
			rowset = das.select(
					null,
					"SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS') NOW_DT FROM DUAL",
					null);
			
			// The row map is read with the lower-case key now_dt.
			String now_dt = ((LinkedHashMap)rowset.get(0)).get("now_dt").toString();
			
			map.put("CONTINUE_YN","N");
			// Marks the parent payment of this one as not continuing; a payment with no parent
			// updates nothing here.
			result=das.update(conn, "SCALL_PAY_TRX", map, "where rawid = (select parent_rawid from scall_pay_trx where rawid = ?) ", dataList);
	
			
			// 취소 요청/////////////////////////////////////////
			map=new LinkedHashMap();

			// A Function writes UPDATE_DT from a bound expression, TO_DATE of now_dt, instead of
			// from a literal value.
			Function func_update_dt = new Function();  
			func_update_dt.columnName = "UPDATE_DT";  
			func_update_dt.sentence  = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";  
			func_update_dt.funcList = new LinkedList();  
			func_update_dt.funcList.add(now_dt);		
			
			
			// A soft delete that records the canceller's rawid and type from the shared fields.
			map.put("DEL_YN","Y");
			map.put(func_update_dt,null );
			map.put("DEL_RAWID",user_rawid);
			map.put("DEL_USER_TYPE",user_type);

			
            result=das.update(conn, "SCALL_PAY_TRX", map, "WHERE RAWID = ? ", dataList);
   
            map=new LinkedHashMap();	
            map.put("DEL_YN","Y");
			map.put(func_update_dt,null );
			// The user links get the same flag and timestamp.
			result=das.update(conn, "SCALL_USER_PAY_TRX", map, "WHERE SCALL_PAY_TRX_RAWID = ? ", dataList);

			// Booked times are removed outright rather than flagged.
			das.delete(conn, "SCALL_BOOKING_TIME_TRX", "WHERE SCALL_PAY_TRX_RAWID = ? ", dataList);
		
			// 취소 요청/////////////////////////////////////////			
			
			// 강의(테이블) 삭제///////////////////////////////////
			query.append("   INSERT INTO scall_time_del_trx (RAWID,");
			// Copies each time row of the payment into scall_time_del_trx with a new sequence id.
			// This must run before the delete below, which removes the source rows.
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
		
			// Removes the time rows just copied.
			das.delete(conn, "SCALL_TIME_TRX", "WHERE SCALL_PAY_TRX_RAWID = ? ", dataList);
			// 강의(테이블) 삭제///////////////////////////////////
			
			// 캐쉬 계산/////////////////////////////////////
			dataList.clear();
			// Reads the price and the sample flag inside the transaction; this local sql hides the
			// field of the same name.
			String sql = "SELECT TOT_PRICE, SAMPLE_YN FROM SCALL_PAY_TRX WHERE RAWID = ?";
			dataList.add(delete_rawid);
			rowset=das.select(conn, sql, dataList);

			String tot_price = ((LinkedHashMap)rowset.get(0)).get("tot_price").toString();
			String sample_yn = ((LinkedHashMap)rowset.get(0)).get("sample_yn").toString();

			//신청 취소 계산
			LinkedHashMap  scallPointMst	= new LinkedHashMap(); 
			LinkedHashMap  scallPointHst	= new LinkedHashMap(); 
            Function func = new Function();        
            
            // Adds the payment's TOT_PRICE back to REMAIN_CASH in SQL; for example, 10000 + 3000
            // gives 13000.
            func.columnName = "REMAIN_CASH";        		
    		func.sentence  = "REMAIN_CASH + ?";   
    		func.funcList =  new LinkedList(); 
    		func.funcList.add(tot_price);        
    		
			// A sample payment also returns one sample class to the academy.
			if(sample_yn.equals("Y")){
	            Function func2 = new Function();        
	            
	            func2.columnName = "REMAIN_SAMPLE_CLASS_COUNT";        		
    			func2.sentence  = "REMAIN_SAMPLE_CLASS_COUNT + 1";  	        			
    			scallPointMst.put(func2, null);
			}
			
			scallPointMst.put(func, null);
			scallPointMst.put("CREATE_DT+SYSDATE", null);
			
			
			dataList.clear();        		
			// The academy's cash row is chosen by academy and by the configured business type.
			dataList.add(academy_rawid);
			dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
			das.update(conn,"ACADEMY_CASH_MST",scallPointMst, "WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?", dataList);		
			
			// Read back on the same connection, so the values include the refund just applied.
			sql = "SELECT REMAIN_CASH, REMAIN_SAMPLE_CLASS_COUNT FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
			rowset=das.select(conn, sql, dataList);
			
			String remain_point = ((LinkedHashMap)rowset.get(0)).get("remain_cash").toString();
			String remain_sample_count = ((LinkedHashMap)rowset.get(0)).get("remain_sample_class_count").toString();
			
			// Reuses the timestamp Function as the history row's CREATE_DT. The updates that used
			// it as UPDATE_DT have already run, so renaming the column affects only the insert.
			func_update_dt.columnName = "CREATE_DT";
			
			scallPointHst.put("RAWID+SEQ_ACADEMY_CASH_HST.NEXTVAL", null);
			scallPointHst.put("BUSINESS_TYPE", AppConfig.getInstance().getProperty("scall.callclasstype"));
			scallPointHst.put("ACADEMY_RAWID", academy_rawid);
			scallPointHst.put("CREATE_BY", user_type);
			scallPointHst.put("USER_RAWID", user_rawid);
			// Sample refunds are typed SC and carry one sample class; other refunds are typed CR.
			if(sample_yn.equals("Y")){
				scallPointHst.put("CASH_USE_TYPE_CD", "SC");
				scallPointHst.put("USE_SAMPLE_CLASS_COUNT", "1");
				scallPointHst.put("REMAIN_SAMPLE_CLASS_COUNT", remain_sample_count);
			} else {
			scallPointHst.put("CASH_USE_TYPE_CD", "CR");
			}
			// USE_CASH records the refunded amount, and REMAIN_CASH the balance after the refund.
			scallPointHst.put("USE_CASH", tot_price);
			scallPointHst.put(func_update_dt,null);
			scallPointHst.put("REMAIN_CASH", remain_point);
			scallPointHst.put("SCALL_PAY_TRX_RAWID", delete_rawid);
			
			das.insert(conn,"ACADEMY_CASH_HST",scallPointHst);		
			
			// 캐쉬 계산/////////////////////////////////////      
			
			
			
			das.commit(conn);	
			// Reached only after the commit, so this message means every step succeeded.
			req.setAttribute("RESULT_MSG", "신청이 취소되었습니다.");
		} catch (Exception e) {
			// Any failure undoes every step, including the refund.
			das.rollback(conn);			
			Exception_Error_Print.error_print(e, fileName, "new_delete_app");
		}
		
		// Holds the count of the last update, or 0 when the check found no row.
		return result;
	}
	
	/** 출석 정보 불러오기 */
	public LinkedList new_req_presence(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String user_type, String query_gb){
		
		// Returns one of three lists chosen by query_gb: date_list, study_list, or for any other
		// value new_query's list without cancelled and expired applications.
		LinkedList rowset=new LinkedList();
		LinkedList dataList=new LinkedList();
		StringBuffer query=new StringBuffer(32);
		
		// call_type packs a type letter and a two-character call time; for example, P20 gives P
		// and 20. A value shorter than three characters throws here, before the try, and execute's
		// catch prints it.
		String call_type = req.getParameter("call_type") != null && !req.getParameter("call_type").equals("") ? req.getParameter("call_type").substring(0, 1) : "";
		String call_time = req.getParameter("call_type") != null && !req.getParameter("call_type").equals("") ? req.getParameter("call_type").substring(1, 3) : "";

		// toDay is the last day of the 29-day window.
		String toDay = req.getParameter("toDay") == null ? "" : req.getParameter("toDay");

		try {  
			das=new DAS3 (AppConfig.getInstance().getDBName());
			query.append("/* use:WEB; method-name:" + this.getClass().getName() + " */");
			

			if(query_gb.equals("date_list")){
				
			// ROW_CNT repeats, on each row, the number of listed days in that row's month.
			query.append("\n SELECT TO_CHAR(TMPDAY,'YYYY-MM-DD') TMPDAY, TMPDATE,TO_CHAR(TMPDAY,'YYYY-MM') TMPDAY2,TO_CHAR(TMPDAY,'MM') MONTH,TO_CHAR(TMPDAY,'DD') DAY,COUNT(TO_CHAR(TMPDAY,'YYYY-MM')) OVER (PARTITION BY TO_CHAR(TMPDAY,'YYYY-MM'))  ROW_CNT ");		
			query.append("    FROM ( ");
			// LEVEL runs from 1 to 29, giving toDay-28 through toDay. TMPDATE is the weekday
			// number minus one with a leading 0. Where 'D' is 1 on Sunday, '00' is Sunday, and the
			// filter below removes it.
			query.append("\n        SELECT (TO_DATE(?) - 29) + LEVEL TMPDAY, '0'||(TO_CHAR((TO_DATE(?) - 29) + LEVEL, 'D') - 1) TMPDATE  FROM DUAL    CONNECT BY LEVEL <= 29 ");
			// toDay binds both placeholders of the day generator.
			dataList.add(toDay);
			dataList.add(toDay);
			query.append("\n        ) WHERE TMPDATE <> '00' ");
			
			query.append("\n  ORDER BY TMPDAY ");
			
			} else if (query_gb.equals("study_list")){
			// Combines the per-day study rows (A) with day averages (B) and month averages (C). A
			// day found in SCALL_DEL_TIME_TRX for the same user is then labelled '연기'.
			query.append("\n SELECT A.*, B.CALL_DT CHANG_DT, CASE WHEN A.TMPDAY=B.CALL_DT AND A.USER_RAWID=B.USER_RAWID THEN '연기' ELSE PRESENCE_TXT END PRESENCE,COUNT(TMPDAY) OVER (PARTITION BY A.RAWID,A.USER_RAWID,TMPDAY) ROW_CNT FROM ( ");
			// RN numbers the rows for each payment, user and day; ROW_CNT gives how many rows
			// share that day.
			query.append("\n \tSELECT  A.RAWID, A.SCALL_TIME_TRX_RAWID, A.USER_RAWID,  TMPDAY, TMPDATE, CALL_DAY,PRESENCE_TXT , WRITING_YN, STREAM_URL ,CALL_DT, CHANGE_YN, OFF_DAY, CHANGE_DT_YN, CALL_TIME_B,WRITING_STATUS,VOD_TXT, DAY_AVG, MONTH_AVG,ROW_NUMBER() OVER (PARTITION BY A.RAWID,A.USER_RAWID,TMPDAY ORDER BY A.USER_RAWID,TMPDAY) RN,   ");
			query.append("\n            CALL_TYPE_CD, PHONE, A.DAY_TUTOR_NAME FROM ( ");

			query.append( new_query(req,user_rawid,user_type ,query_gb));
			
			query.append("\n ) A, (");
			query.append( new_query(req,user_rawid,user_type ,"day_avg"));
			query.append("\n ) B, (");
			query.append( new_query(req,user_rawid,user_type ,"month_avg"));
			query.append("\n ) C ");

			// The (+) joins keep every generated day even without scores. A month average attaches
			// only on the day that equals its EVALUATION_DT.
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
			// Drops the cancelled and payment-expired statuses from new_query's list.
			query.append("\n ) A WHERE STATUS NOT IN('취소','입금만료') ");
				
			}
			// Only date_list has binds; the other queries carry their values inline from
			// new_query.
			rowset = das.select(null,query.toString(),dataList);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return rowset;
	}
	
	/** 수업 평가 팝업 화면. */
	public LinkedList new_view_esay(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String user_type){
		// Returns one essay and its correction details for a started call and one student.
		LinkedList rowset=new LinkedList();
		LinkedList dataList=new LinkedList();
		StringBuffer query=new StringBuffer(32);
		String scall_time_trx_rawid = req.getParameter("scall_time_trx_rawid") == null ? "" : req.getParameter("scall_time_trx_rawid");
		// The student comes from the user_rawid request parameter, replacing the session value
		// passed in.
		user_rawid = req.getParameter("user_rawid") == null ? "" : req.getParameter("user_rawid");
		try {  
			das=new DAS3 (AppConfig.getInstance().getDBName());  
			query.append("/* use:WEB; method-name:" + this.getClass().getName() + " */");
 			query.append("\n \t SELECT AM.NAME ACADEMY_NAME, CM.CLASS_NAME, UM.NAME||'('||UM.USER_ID||')' USER_NAME,");
 			query.append("\n \t\t\tSTM.NAME CALL_TUTOR_NAME,TO_CHAR(ST.CALL_DT, 'YYYY-MM-DD') CALL_DT, ");
 			query.append("\n\t\t\tTO_CHAR(STS.WRITING_SUBMIT_DT, 'YYYY-MM-DD') WRITING_SUBMIT_DT,	");	//스몰토킹 제출일
 			query.append("\n \t\t\tTO_CHAR(STS.REWRITING_DT, 'YYYY-MM-DD') REWRITING_DT,	");			//스몰토킹 재작성 제출일
 			query.append("\n\t\t\tTO_CHAR(STS.WRITING_DT, 'YYYY-MM-DD') WRITING_DT,STS.WRITING_TITLE , ");
 			// The essay text is returned only when WRITING_YN is Y, and the checked version only
 			// for WRITE_CHECK_CD 2E.
 			query.append("\n   \t \t\tDECODE(STS.WRITING_YN, 'Y', STS.WRITING, '') WRITING, ");
 			query.append("\n   \t\t    DECODE(STS.WRITE_CHECK_CD, '2E', STS.WRITING_CHECK_CSS, '') WRITING_CHECK , ");
 			query.append("\n   \t\t    STS.WRITE_FINISH,STS.WRITE_FINISH_YN ,STS.WRITE_CHECK_COMMENT, ");
 			query.append("\n   \t \t\tSTS.WRITING_YN,STS.CHECK_YN,ST.RAWID,     ");
 			// Missing point values read as 0.
 			query.append("\n   \t \t\tNVL(STS.SM_POINT_CONTENTS, 0) SM_POINT_CONTENTS, NVL(STS.SM_POINT_LENGTH, 0) SM_POINT_LENGTH, NVL(STS.SM_POINT_ERROR, 0) SM_POINT_ERROR, NVL(STS.SM_POINT_TOTAL, 0) SM_POINT_TOTAL     ");
			query.append("\n\t   FROM SCALL_TIME_TRX ST ");
			query.append("\n INNER JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID=ST.RAWID ");
			query.append("\n INNER JOIN USER_MST UM ON UM.RAWID = STS.USER_RAWID ");
			query.append("\n INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = ST.SCALL_PAY_TRX_RAWID ");
			query.append("\n INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID ");
			// The class tables are outer-joined, so a student with no link to the payment's class
			// still returns a row, with a null class name.
			query.append("\n LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID AND CU.CLASS_RAWID = SU.CLASS_RAWID");
			query.append("\n LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID ");
			query.append("\n INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID  ");
			query.append("\n INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = ST.SCALL_TUTOR_RAWID ");
			query.append("\n \t  WHERE ST.RAWID = ? AND STS.USER_RAWID = ? AND ST.START_YN='Y' ");
			
			
			// Bound in placeholder order: the call, then the student.
			dataList.add(scall_time_trx_rawid);  
			dataList.add(user_rawid);  
			
			rowset = das.select(null,query.toString(),dataList);  
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return rowset;
	}

	/**
	 * 일일평가서
	 */
	public LinkedList new_day_evaluation(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String user_type, String query_gb) {
		// query_gb view returns one call's evaluation; list returns the student's three most
		// recent attended calls up to call_dt.
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<>(); StringBuffer query = new StringBuffer(32);
		String scall_time_trx_rawid = req.getParameter("scall_time_trx_rawid");
		// The student comes from the request parameter, replacing the argument.
		user_rawid = req.getParameter("user_rawid");
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
		
			if(query_gb.equals("view")) {
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; 일일평가서*/");
				query.append("\n SELECT UM.NAME USER_NAME, STM.NAME TUTOR_NAME, TO_CHAR(CALL_DT,'YYYY-MM-DD') ||' '||tm.hour_cd||':'||tm.minute_cd CALL_DT,  ");
				// CALL_TXT is 'O' only for a past call marked CALL_YN Y that the student did not
				// miss; future, unattended and absent calls give 'X'.
				query.append("\n   \t\tCASE WHEN CALL_DT <= SYSDATE AND ST.CALL_YN = 'Y' AND (STS.ABSENT_YN IS NULL OR STS.ABSENT_YN = 'N') THEN 'O' ELSE 'X' END CALL_TXT, ");
				query.append("\n\t\tSTS.COMMENT_PRON, STS.COMMENT_GRAMMAR, STS.COMMENT_LISTENING, STS.COMMENT_OVERALL, ");
				query.append("\n\t\tST.CONTENTS_RAWID,BM.BOOK_NAME, CM.TITLE ");
				query.append("\n   FROM SCALL_TIME_TRX ST ");
				query.append("\n   INNER JOIN SCALL_TIME_STUDY_TRX STS  ON STS.SCALL_TIME_TRX_RAWID=ST.RAWID ");
				query.append("\n   INNER JOIN USER_MST UM ON UM.RAWID  = STS.USER_RAWID ");
				query.append("\n   INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID=ST.SCALL_TUTOR_RAWID ");
				query.append("\n   INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID ");
				query.append("\n   INNER JOIN BOOK_MST BM ON BM.BOOK_CD=CM.UNIT_LEVEL ");
				// The time master is joined so that CALL_DT shows the date followed by the slot's
				// hour and minute.
				query.append("\n   INNER JOIN scall_time_mst tm on tm.timeid = ST.SCALL_TIME_TIMEID ");
				query.append("\n        WHERE ST.RAWID = ? AND STS.USER_RAWID = ? ");

				
				dataList.add(scall_time_trx_rawid);
				dataList.add(user_rawid);
				
			} else if(query_gb.equals("list")) {
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; 최근3일간 점수*/");
				query.append("\n SELECT ROWNUM,DAY,SCORE_PREPARE,SCORE_PART,DAY_AVG \t  ");
				query.append("\n   FROM ( ");
				query.append("\n   \t\tSELECT TO_CHAR(ST2.CALL_DT,'YYYY-MM-DD') DAY, NVL(STS.SCORE_PREPARE,0) SCORE_PREPARE, NVL(STS.SCORE_PART,0) SCORE_PART, ");
				// DAY_AVG halves the day's average of prepare plus part; for example, 8 and 6 give
				// 7.
				query.append("\n               AVG(NVL(SCORE_PREPARE,0)+NVL(SCORE_PART,0)) OVER(PARTITION BY ST2.CALL_DT)/2 DAY_AVG  ");
				query.append("\n\t\t  FROM SCALL_TIME_TRX ST2 ");
				query.append("\n\t LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID=ST2.RAWID ");
				query.append("\n\t\t WHERE STS.USER_RAWID = ? AND ST2.CALL_YN = 'Y' AND TO_CHAR(ST2.CALL_DT,'YYYY-MM-DD') <= ?");
				query.append("\n\t  ORDER BY ST2.CALL_DT DESC) ");
				// ROWNUM is applied after the inner descending sort, so the three latest dates
				// remain.
				query.append("\n\t\t WHERE ROWNUM < 4 ");
				dataList.add(user_rawid);
				// call_dt is compared as YYYY-MM-DD text, so only calls on or before that day are
				// kept.
				dataList.add(CommonUtil.voidNull(req.getParameter("call_dt")));
				
			}
			rowset = das.select(null, query.toString(), dataList);
			
		} catch(Exception e) {
			// Only the exception is logged, with no message, and the empty list is returned.
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * 월평가서
	 */
	public LinkedList new_month_evaluation(ActionForward forward, HttpServletRequest req, DAS3 das, String user_rawid, String user_type, String query_gb) {
		// view returns the payment's period, times, tutors, book and latest attendance rate for
		// one student; list returns up to three months of scores.
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<>(); StringBuffer query = new StringBuffer(32);
		String scall_pay_trx_rawid = req.getParameter("scall_pay_trx_rawid");
		// The student comes from the request parameter, replacing the argument.
		user_rawid = req.getParameter("user_rawid");
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
		
			if(query_gb.equals("view")) {
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; 월평가서*/");
				
				// ATTEND_RATE comes from the SE subquery below; CT2 and TU supply the joined time
				// and tutor strings.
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
				// Up to five distinct tutors per payment, ordered by tutor rawid and joined with
				// <BR>.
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
				// Attendance as a percentage; for example, 9 attended days out of 12 give 75.
				query.append("\n\t\t\t\t\t\t\t\tSELECT SCALL_PAY_TRX_RAWID,EVALUATION_DT,SCALL_ATTEND_DAY,SCALL_TOTAL_DAY,(SCALL_ATTEND_DAY/SCALL_TOTAL_DAY)*100 ATTEND_RATE ");
				query.append("\n\t\t\t\t\t\t\t\t  FROM SCALL_EVALUATION_TRX  ");
				query.append("\n\t\t\t\t\t\t\t\t WHERE USER_RAWID = ? AND SCALL_PAY_TRX_RAWID = ? ");
				query.append("\n\t\t\t\t\t\t\t  ORDER BY EVALUATION_DT DESC ) ");
				// ROWNUM < 2 after the descending sort keeps only the latest evaluation.
				query.append("\n\t\t\t\t\t\tWHERE ROWNUM < 2   ) SE ON SE.SCALL_PAY_TRX_RAWID=SP.RAWID ");
				query.append("\n\tWHERE SP.RAWID = ? AND STS.USER_RAWID = ? ");
				
				// Six binds in placeholder order: the payment for the times, the payment for the
				// tutors, the user and payment for the evaluation, then the payment and user for
				// the outer filter.
				dataList.add(scall_pay_trx_rawid);
				dataList.add(scall_pay_trx_rawid);
				dataList.add(user_rawid);
				dataList.add(scall_pay_trx_rawid);
				dataList.add(scall_pay_trx_rawid);
				dataList.add(user_rawid);
				
			} else if(query_gb.equals("list")) { 
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + " ; 최근3월간 영역별평가*/");	
				query.append("\n SELECT ROWNUM,A.* FROM ( ");
				// Each area score is doubled for display, and the monthly averages are truncated
				// to two decimals, so 7.456 becomes 7.45.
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
				// ROWNUM < 4 after the descending month sort keeps the latest three months.
				query.append("\n     ) A   WHERE ROWNUM < 4 ");
						
				// Four binds: the user and payment inside ST, then the user and payment for the
				// evaluations.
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
				// The class code is inlined from configuration; only the user is bound.
				query.append("\n   WHERE SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' ");
				// Keeps only paid, undeleted periods for this class code that have started and
				// have not yet ended, newest first.
				query.append("\n     AND SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.START_DT < SYSDATE AND SP.END_DT >= TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
				query.append("\n \t AND SP.RAWID=SU.SCALL_PAY_TRX_RAWID ");
				query.append("\n \t AND SU.USER_RAWID = ? ");
				query.append("\n\tORDER BY RAWID DESC ");
				dataList.add(user_rawid);
			}else if(query_gb.equals("room")){ //강의실입장 정보
				// Uses the shared sql field, so this text replaces whatever an earlier call left
				// there.
				sql = "SELECT PM.CALL_TIME FROM SCALL_PAY_TRX SP \n" +
						"INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID \n" +
						"WHERE SP.RAWID = ? \n";
				dataList.add(rawid);
				
				// The first row's "call_time" decides the entry window below. With no row for
				// rawid, get(0) throws and the method returns an empty list. A missing key gives
				// null, and toString then throws.
				String call_time = ((LinkedHashMap) das.select(null, sql, dataList).get(0)).get("call_time").toString();
				
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + " >> 강의실입장 정보 */");
				// Returns the tutor, the student's English name and user id, the slot text and the
				// call date for each call whose entry window is open now.
				query.append("\n SELECT TT.SCALL_TIME_TIMEID, TM.NAME, UM.ENNAME, UM.USER_ID, CM.DESCRIPTION||'  '||STM.HOUR_CD||'시 '||STM.MINUTE_CD||'분' CALLTIME");
				query.append("\n , TM.RAWID SCALL_TUTOR_RAWID, TT.CALL_DT");
				query.append("\n FROM SCALL_USER_PAY_TRX SU");
				query.append("\n INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID");
				// Only paid, undeleted payments whose period includes today.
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
				// SU.DEL_YN N excludes users removed from a payment, such as by new_delete_app.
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
				// The outer filter is the fifth placeholder bound to rawid.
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
				// ROW_CNT repeats, on each row, the number of listed days in its month.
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
				// RN numbers the rows of each user and day.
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
				// CALL_DAY is Y when a call exists on the generated day, and CALL_YN defaults to N
				// where none does.
				query.append("\n               CASE WHEN A.TMPDAY = B.CALL_DT THEN 'Y' ELSE 'N' END CALL_DAY, DECODE(B.CALL_YN, NULL, 'N' , B.CALL_YN) CALL_YN,    ");
				// OFF_DAY is Y when the call date is in SCALL_OFF_MST; CHANGE_DT_YN is Y when the
				// day equals the call's SCALL_DEL_TIME_TRX date.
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
				// The phone follows CALL_COM_CD: TP uses TEL_NUMBER and CP uses CP_NUMBER, and a
				// missing number falls back to EMERGENCY_NUMBER.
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
				// MONTH_AVG is the average FINISH_GRADE per payment, user and month.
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
				// Old-style outer joins keep every generated day even when it has no scores. Each day
				// takes the monthly average of its own month.
				query.append("\n WHERE A.RAWID=B.RAWID(+) AND A.RAWID=C.RAWID(+) AND  A.USER_RAWID=B.USER_RAWID(+) AND A.USER_RAWID=C.USER_RAWID(+) AND SUBSTR(A.TMPDAY,1,7)=C.MONTH(+) and a.scall_time_trx_rawid=b.SCall_time_trx_rawid(+)  ");
			   
				query.append("\n ) A, ");
				// B lists the SCALL_DEL_TIME_TRX dates per payment and user; the CASE at the top
				// labels those days.
				query.append("\n (SELECT DISTINCT SP.RAWID,SU.USER_RAWID, TO_CHAR(SD.CALL_DT,'YYYY-MM-DD') CALL_DT ");
				query.append("\n\tFROM SCALL_PAY_TRX SP ");
				query.append("\n    INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID ");
				query.append("\n\tINNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID=SP.RAWID ");
				query.append("\n\tINNER JOIN SCALL_DEL_TIME_TRX SD ON SD.SCALL_TIME_TRX_RAWID=ST.RAWID ");
				query.append("\n  )B ");
				query.append("\n  WHERE A.RAWID=B.RAWID(+) AND A.TMPDAY=B.CALL_DT(+) AND A.USER_RAWID=B.USER_RAWID(+) ");
				query.append("\n ORDER BY A.RAWID, A.USER_RAWID,A.TMPDAY, A.RN ");
				// The final filter narrows everything to one payment and one user.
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
		
			// The chosen query runs once, with the binds collected above.
			rowset = das.select(null, query.toString(), dataList);
			
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		
		return rowset;
	}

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
          // list1 is the paged history of all the user's payments.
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
              // USER_CNT counts every user row on each payment, not only this user's.
              query.append("\n INNER JOIN (SELECT SCALL_PAY_TRX_RAWID, COUNT(*) USER_CNT FROM SCALL_USER_PAY_TRX GROUP BY SCALL_PAY_TRX_RAWID) SU2 ON SU2.SCALL_PAY_TRX_RAWID=SP.RAWID ");
              // Outer join: payments without an evaluation still appear, with a null FINISH_GRADE.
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
              // Only payments of the configured call class type are listed.
              query.append("\n   WHERE SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' ");
              query.append("\n   ORDER BY CREATE_DT ");
              query.append("\n   ) A order by rn desc ) A )  WHERE PAGE = ? ");

              // Bind values must follow the order of the ? markers: user first, then page.
              dataList.add(user_rawid);
              dataList.add(page);
          }else if( query_gb.equals("list2")){
              query.append("/* use:WEB; method-name:" + this.getClass().getName() + " >> 수강이력상세보기 */");
              // ROWNUM here numbers the rows in the inner descending date order.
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
              // The outer join on SCALL_OFF_MST supplies the day-off date that the PRESENCE CASE
              // tests.
              query.append("\n LEFT JOIN SCALL_OFF_MST SO ON SO.DAY_OFF = ST.CALL_DT ");
              query.append("\n      WHERE  ST.SCALL_PAY_TRX_RAWID = ?  AND ST.START_YN = 'Y' AND USER_RAWID = ? ");
              query.append("\n     ORDER BY CALL_DT DESC ) A ");
              query.append("\n    ORDER BY ROWNUM ");

              // Here the payment rawid binds before the user, matching the WHERE clause.
              dataList.add(rawid);
              dataList.add(user_rawid);
          }
          // The binds are applied in the order they were added above.
          rowset = das.select(null, query.toString(), dataList );
      } catch (Exception e)
      {
          logger.error(e.getMessage(), e);
      }
      // If the query fails before select returns, the initial empty list is returned.
      return rowset;
  }

    /**
     * 정렬조건 확인 (컬럼명[ ASC|DESC][ NULLS FIRST|LAST] 목록만 허용)
     */
    private static String orderByOrDefault(String sort, String defaultSort) {
        // A missing sort parameter gets the default order.
        if (sort == null) {
            return defaultSort;
        }
        // The -1 limit keeps empty pieces, so 'RAWID,' yields an empty last item, which fails the
        // pattern and returns the default.
        for (String item : sort.split(",", -1)) {
            // Each item is trimmed first, so spaces around commas are allowed; for example,
            // 'CREATE_DT DESC , RAWID' passes.
            if (!ORDER_BY_ITEM.matcher(item.trim()).matches()) {
                return defaultSort;
            }
        }
        // When every item matches, sort is returned as given, without the trimming.
        return sort;
    }

    /**
     * 쿼리생성
     */
    public StringBuffer new_query(HttpServletRequest req, String user_rawid, String user_type, String query_gb) {
        // Builds SQL text for query_gb app_list_n, app_list_y, study_list, month_avg, day_avg or
        // day_inquiry, inlining request values and academy_rawid; the callers wrap and run it. Any
        // other query_gb returns an empty buffer.
        StringBuffer query = new StringBuffer(32);

        // Used in the header comment of the app_list query.
        String method_name = this.getClass().getName();

        // Request values are placed inside SQL string literals, so single quotes are doubled.
        String search_key = (req.getParameter("search_key") == null ? "" : req.getParameter("search_key"));
        String search_value = (req.getParameter("search_value") == null ? ""
                : req.getParameter("search_value").replace("'", "''"));
        // call_type packs a type letter and a two-character time; for example, V40 gives V and 40.
        // A shorter non-empty value throws StringIndexOutOfBoundsException.
        String call_type = (req.getParameter("call_type") == null || req.getParameter("call_type").equals("") ? ""
                : req.getParameter("call_type").substring(0, 1).replace("'", "''"));
        String call_time = (req.getParameter("call_type") == null || req.getParameter("call_type").equals("") ? ""
                : req.getParameter("call_type").substring(1, 3).replace("'", "''"));
        String toDay = (req.getParameter("toDay") == null ? "" : req.getParameter("toDay").replace("'", "''"));
        String fromDay = (req.getParameter("fromDay") == null ? "" : req.getParameter("fromDay").replace("'", "''"));
        String searchToDay = (req.getParameter("searchToDay") == null ? ""
                : req.getParameter("searchToDay").replace("'", "''"));
        String searchFromDay = (req.getParameter("searchFromDay") == null ? ""
                : req.getParameter("searchFromDay").replace("'", "''"));
        String status = (req.getParameter("status") == null ? "" : req.getParameter("status").replace("'", "''"));
        String search_class = (req.getParameter("search_class") == null ? ""
                : req.getParameter("search_class").replace("'", "''"));
        String search_user = (req.getParameter("search_user") == null ? ""
                : req.getParameter("search_user").replace("'", "''"));
        // Checked by orderByOrDefault before it reaches an ORDER BY.
        String sort = orderByOrDefault(req.getParameter("sort"), "CREATE_DT DESC,RAWID,CLASS_NAME,USER_NAME");
        String search_writing_status = (req.getParameter("search_writing_status") == null ? ""
                : req.getParameter("search_writing_status").replace("'", "''"));

        // app_list_n and app_list_y share this query; app_list_n also adds booked-time rows
        // (BOOKING_YN Y) to the time, tutor and count subqueries.
        if (query_gb.startsWith("app_list")) { // 신청내용

            query.append("/* use:WEB; method-name:" + method_name + " >> 신청내용 */");
            query.append("\n SELECT * FROM (");
            query.append("\n\t    SELECT * FROM ( ");
            query.append("\n\t\t\t   SELECT SP.RAWID, SP.CALL_TYPE_CD,TO_CHAR(SP.CREATE_DT,'YYYY-MM-DD') CREATE_DT,TO_CHAR(SP.START_DT,'YYYY-MM-DD') START_DT,TO_CHAR(SP.END_DT,'YYYY-MM-DD') END_DT, ");
            // Ended paid payments show their times from END_TIME; all others show them from CT2,
            // which holds only upcoming times.
            query.append("\n                      CASE WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN END_TIME.CALLTIME ELSE  CT2.CALLTIME END CALL_TIME, ");
            query.append("\n                      TU.TUTOR_NAME, SU.USER_RAWID, UM.NAME||'<BR>('||UM.USER_ID||')' USER_NAME,SP.SCALL_PRODUCT_RAWID, PM.CALL_TIME CALLTIME, SP.DEL_YN,  ");
            query.append("\n                      CASE ");
            // The first matching WHEN wins, so a missing class row is labelled before the
            // unlinked-user case is tested.
            query.append("\n                      \t WHEN CM.RAWID IS NULL THEN '학급삭제' ");
            query.append("\n                      \t WHEN CU.USER_RAWID IS NULL THEN CM.CLASS_NAME||'(학급미편성)' ");
            query.append("\n                      \t --WHEN CU.CLASS_RAWID <> SU.CLASS_RAWID THEN CM.CLASS_NAME||'(학급변경)' ");
            query.append("\n                      \t ELSE CM.CLASS_NAME ");
            query.append("\n                      END CLASS_NAME, ");
            // The first matching WHEN decides STATUS. Callers filter on these exact texts, so
            // changing one also requires changing those filters.
            query.append("\n        \t\t\t  CASE WHEN SP.DEL_YN = 'Y' THEN '취소'     ");
            query.append("\n        \t\t\t\t   WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) < SYSDATE THEN '입금만료'     ");
            query.append("\n        \t\t\t\t   WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강종료' ");
            query.append("\n        \t\t\t\t   WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.START_DT < SYSDATE AND SP.END_DT >= TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강중'    ");
            query.append("\n\t\t\t\t\t       WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) > SYSDATE THEN '입금대기'    ");
            query.append("\n        \t\t\t\t   WHEN SP.PAY_YN = 'Y' AND SP.START_DT > SYSDATE THEN '입금완료' END STATUS, ");
            // PRICE shows a sample label for sample payments; otherwise it shows TOT_PRICE
            // formatted with thousands separators.
            query.append("\n        \t\t\t  CNT.RE_CALL, CNT.CALL_CNT, DECODE(SP.SAMPLE_YN, 'Y', '샘플수업', TO_CHAR(SP.TOT_PRICE, '999,999')) PRICE, SP.BOOKING_YN, ");
            // SUM_PRICE is TOT_PRICE only while payment is pending within the three-hour window,
            // and 0 otherwise.
            query.append("\n   \t\t\t\t\t  CASE WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) > SYSDATE THEN SP.TOT_PRICE ELSE 0 END SUM_PRICE, ");
            // ROW_CNT is the number of rows for each payment, one per attached user.
            query.append("\n\t\t\t\t\t  COUNT(SP.RAWID) OVER (PARTITION BY SP.RAWID) ROW_CNT ");
            query.append("\n    \t\t\t FROM SCALL_PAY_TRX SP ");
            query.append("\n\t\t   INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
            query.append("\n           INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03')    ");
            // With no call_type the LIKE pattern is '%%', which matches any non-null CALL_TIME.
            query.append("\n\t\t   INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID AND PM.CALL_TIME LIKE '%"
                    + call_time + "%' ");
            query.append("\n           LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SU.USER_RAWID AND CU.CLASS_KIND_CD = 'NC' /*AND CU.CLASS_RAWID = SU.CLASS_RAWID*/ ");
            query.append("\n           LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC'  ");
            query.append("\n\t  LEFT OUTER JOIN ( ");
            query.append("\n\t\t\t\t\t\tSELECT RAWID,  MAX(DECODE(RN, 1, DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 2, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 3, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || "
                    + "    MAX(DECODE(RN, 4, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) ||MAX(DECODE(RN, 5, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) CALLTIME ");
            query.append("\n\t\t\t\t\t\t  FROM ( ");
            query.append("\n\t\t\t\t\t\t\t\tSELECT SP.RAWID, CM.DESCRIPTION, STM.HOUR_CD, STM.MINUTE_CD, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TIME_TIMEID) RN ");
            query.append("\n\t\t\t  \t\t\t\t\t  FROM ( ");
            query.append("\n\t\t\t\t\t\t\t\t\t\tSELECT * FROM ( ");
            query.append("\n        \t\t\t\t\t\t\t\t\t   SELECT DISTINCT SP.RAWID,ST.SCALL_TIME_TIMEID ");
            query.append("\n          \t\t\t\t\t\t\t\t\t\t FROM SCALL_PAY_TRX SP ");
            query.append("\n     \t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
            // CT2 takes only this academy's times from now on, from plain time rows and from rows
            // also found in SCALL_TIME_DEL_TRX.
            query.append("\n          \t\t\t\t\t\t\t\t\t\tWHERE BOOKING_YN = 'N' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                    + academy_rawid + "' /*and st.change_yn = 'N'*/ AND ST.CALL_DT >= SYSDATE");
            query.append("\n      \t\t\t\t\t\t\t\t\t\t\tUNION ");
            query.append("\n     \t\t\t\t\t\t\t\t\t\t   SELECT DISTINCT SP.RAWID,ST.SCALL_TIME_TIMEID ");
            query.append("\n          \t\t\t\t\t\t\t\t\t\t FROM SCALL_PAY_TRX SP  ");
            query.append("\n   \t\t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n    \t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_DEL_TRX STD ON STD.SCALL_TIME_TRX_RAWID=ST.RAWID AND STD.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n       \t\t\t\t\t\t\t\t\t\t    WHERE BOOKING_YN = 'N' AND SP.DISPLAY_YN = 'Y' AND ST.START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                    + academy_rawid + "' /*and st.change_yn = 'N'*/ AND ST.CALL_DT >= SYSDATE ");
            query.append("\n      \t\t\t\t\t\t\t\t\t) ");
            if (query_gb.equals("app_list_n")) {
                query.append("\n\t\t\t\t\t\t\t \t\t UNION ALL           ");
                query.append("\n\t\t\t  \t\t\t\t    \t\tSELECT DISTINCT SP.RAWID,SBT.SCALL_TIME_TIMEID ");
                query.append("\n\t\t\t  \t\t\t\t\t  \t\t  FROM SCALL_PAY_TRX SP     ");
                query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SP.RAWID     ");
                query.append("\n\t\t\t\t   \t\t\t             WHERE BOOKING_YN = 'Y' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                        + academy_rawid + "' AND SBT.CALL_DT >= SYSDATE");
            }
            query.append("\n\t\t\t\t\t\t\t\t\t    ) SP ");
            query.append("\n\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =SP.SCALL_TIME_TIMEID ");
            query.append("\n\t\t\t\t\t\t\t   INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD   ");
            query.append("\n\t\t\t \t\t\t\t) GROUP BY RAWID  )     CT2 ON CT2.RAWID = SP.RAWID /* 신청 시간 */\t");
            query.append("\n\t  LEFT OUTER JOIN ( ");
            query.append("\n\t\t\t\t\t\tSELECT RAWID,  MAX(DECODE(RN, 1, DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 2, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 3, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || "
                    + "    MAX(DECODE(RN, 4, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) ||MAX(DECODE(RN, 5, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) CALLTIME ");
            query.append("\n\t\t\t\t\t\t  FROM ( ");
            query.append("\n\t\t\t\t\t\t\t\tSELECT SP.RAWID, CM.DESCRIPTION, STM.HOUR_CD, STM.MINUTE_CD, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TIME_TIMEID) RN ");
            query.append("\n\t\t\t  \t\t\t\t\t  FROM ( ");
            query.append("\n\t\t\t\t\t\t\t\t\t\tSELECT * FROM ( ");
            query.append("\n        \t\t\t\t\t\t\t\t\t   SELECT DISTINCT SP.RAWID,ST.SCALL_TIME_TIMEID ");
            query.append("\n          \t\t\t\t\t\t\t\t\t\t FROM SCALL_PAY_TRX SP ");
            query.append("\n     \t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
            // END_TIME keeps the unchanged times of paid payments that have already ended, for the
            // CALL_TIME CASE above.
            query.append("\n          \t\t\t\t\t\t\t\t\t\tWHERE BOOKING_YN = 'N' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                    + academy_rawid + "' and st.change_yn = 'N' ");
            query.append("\n\t\t\t\t\t\t\t\t\t\t\t\t  AND SP.DEL_YN = 'N' AND SP.DISPLAY_YN = 'Y' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
            query.append("\n      \t\t\t\t\t\t\t\t\t\t\tUNION ");
            query.append("\n     \t\t\t\t\t\t\t\t\t\t   SELECT DISTINCT SP.RAWID,ST.SCALL_TIME_TIMEID ");
            query.append("\n          \t\t\t\t\t\t\t\t\t\t FROM SCALL_PAY_TRX SP  ");
            query.append("\n   \t\t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n    \t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_DEL_TRX STD ON STD.SCALL_TIME_TRX_RAWID=ST.RAWID AND STD.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n       \t\t\t\t\t\t\t\t\t\t    WHERE BOOKING_YN = 'N' AND SP.DISPLAY_YN = 'Y' AND ST.START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                    + academy_rawid + "' and st.change_yn = 'N' ");
            query.append("\n\t\t\t\t\t\t\t\t\t\t\t\t  AND SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
            query.append("\n      \t\t\t\t\t\t\t\t\t) ");
            if (query_gb.equals("app_list_n")) {
                query.append("\n\t\t\t\t\t\t\t \t\t UNION ALL           ");
                query.append("\n\t\t\t  \t\t\t\t    \t\tSELECT DISTINCT SP.RAWID,SBT.SCALL_TIME_TIMEID ");
                query.append("\n\t\t\t  \t\t\t\t\t  \t\t  FROM SCALL_PAY_TRX SP     ");
                query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SP.RAWID     ");
                query.append("\n\t\t\t\t   \t\t\t             WHERE BOOKING_YN = 'Y' AND SP.DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                        + academy_rawid + "' ");
                query.append("\n                                           AND  SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
            }
            query.append("\n\t\t\t\t\t\t\t\t\t    ) SP ");
            query.append("\n\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =SP.SCALL_TIME_TIMEID ");
            query.append("\n\t\t\t\t\t\t\t   INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD   ");
            query.append("\n\t\t\t \t\t\t\t) GROUP BY RAWID  ) END_TIME ON END_TIME.RAWID = SP.RAWID /*수강종료 신청시간*/\t");
            query.append("\n\t  LEFT OUTER JOIN ( ");
            // TU joins up to five tutor names per payment.
            query.append("\n\t\t\t\t\t\tSELECT RAWID, MAX(DECODE(RN, 1, TUTOR_NAME)) || MAX(DECODE(RN, 2, '<BR>'||TUTOR_NAME)) || MAX(DECODE(RN, 3, '<BR>'||TUTOR_NAME)) || "
                    + "    MAX(DECODE(RN, 4, '<BR>'||TUTOR_NAME)) ||MAX(DECODE(RN, 5, '<BR>'||TUTOR_NAME)) TUTOR_NAME ");
            query.append("\n\t\t\t\t\t\t  FROM ( ");
            query.append("\n\t\t\t\t\t\t\t\tSELECT SP.RAWID, SP.TUTOR_NAME, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TUTOR_RAWID) RN  ");
            query.append("\n\t\t\t  \t\t\t\t\t  FROM ( ");
            query.append("\n\t\t\t\t\t\t\t\t\t\tSELECT DISTINCT SP.RAWID,ST.SCALL_TUTOR_RAWID,STU.NAME TUTOR_NAME ");
            query.append("\n\t\t\t\t\t\t\t\t\t\t  FROM SCALL_PAY_TRX SP    ");
            query.append("\n\t\t\t\t\t\t    \t\tINNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID     ");
            query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=ST.SCALL_TUTOR_RAWID ");
            query.append("\n\t\t\t \t\t\t\t\t \t\t WHERE BOOKING_YN = 'N' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                    + academy_rawid + "' ");
            if (query_gb.equals("app_list_n")) {
                query.append("\n\t\t\t\t\t\t\t \t\t UNION ALL           ");
                query.append("\n\t\t\t  \t\t\t\t    \t\tSELECT DISTINCT SP.RAWID,SBT.SCALL_TUTOR_RAWID,STU.NAME TUTOR_NAME ");
                query.append("\n\t\t\t  \t\t\t\t\t  \t\t  FROM SCALL_PAY_TRX SP     ");
                query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SP.RAWID     ");
                query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=SBT.SCALL_TUTOR_RAWID ");
                query.append("\n\t\t\t\t   \t\t\t     \t\t WHERE BOOKING_YN = 'Y' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                        + academy_rawid + "' ");
            }
            query.append("\n\t\t\t\t\t\t\t\t   \t\t) SP ");
            query.append("\n\t\t\t \t\t\t\t) GROUP BY RAWID  ) TU ON TU.RAWID = SP.RAWID /* 강사 */\t");
            query.append("\n\t\t    LEFT OUTER JOIN ( ");
            // CNT gives RE_CALL, the number of calls with CALL_YN N, and CALL_CNT, the number of
            // all started calls.
            query.append("\n\t\t\t\t\t\tSELECT RAWID, SUM(DECODE(CALL_YN,'N',1,0)) RE_CALL,COUNT(*) CALL_CNT ");
            query.append("\n\t\t\t\t\t\t  FROM ( SELECT SP.RAWID, CALL_DT,CALL_YN   ");
            query.append("\n                  \t\t\t\t   FROM SCALL_PAY_TRX SP  ");
            query.append("\n                \t\t\t INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID      ");
            query.append("\n               \t\t\t\t\t  WHERE BOOKING_YN = 'N' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                    + academy_rawid + "' ");
            if (query_gb.equals("app_list_n")) {
                query.append("\n\t\t\t\t\t\t\t  UNION ALL           ");
                query.append("\n                  \t\t\t\t SELECT SP.RAWID, CALL_DT,CALL_YN     ");
                query.append("\n                  \t\t\t\t   FROM SCALL_PAY_TRX SP  ");
                query.append("\n\t\t\t                 INNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SP.RAWID         ");
                query.append("\n                 \t\t\t\t  WHERE BOOKING_YN = 'Y' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"
                        + academy_rawid + "' ");
            }
            query.append("\n                \t\t\t\t) GROUP BY RAWID ) CNT ON CNT.RAWID= SP.RAWID /* 잔여강의*/  ");

            // search_class and search_user override search_key and search_value. When both are
            // given, the user search applies because it is checked last.
            if (!search_class.equals("")) {
                search_value = search_class;
                search_key = "class_nm";
            }
            if (!search_user.equals("")) {
                search_value = search_user;
                search_key = "user_nm";
            }

            // The SEARCH join keeps only payments with at least one matching user or class.
            if (!search_value.equals("")) {
                query.append("\n\t\t\tINNER JOIN ( ");
                query.append("\n\t\t\t\t\t     SELECT DISTINCT SP.RAWID ");
                query.append("\n                \t\t   FROM SCALL_PAY_TRX SP  ");
                query.append("\n                \t INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID   ");
                if (search_key.equals("user_nm")) {
                    // A prefix match: 'Ab' finds names starting with Ab.
                    query.append("\n                \t INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') /*학생명검색*/    AND UM.NAME LIKE '"
                            + search_value + "%' ");
                } else if (search_key.equals("class_nm")) {
                    query.append("\n \t\t\t\t\t INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SU.USER_RAWID ");
                    query.append("\n \t\t\t\t\t INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' /*학급명검색*/  AND TRIM(CM.CLASS_NAME) LIKE '"
                            + search_value + "%' ");
                }
                query.append("\n                \t   ) SEARCH ON SEARCH.RAWID = SP.RAWID  /*학급,학생 검색조건*/  ");
            }

            query.append("\n                WHERE SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' AND SP.DISPLAY_YN = 'Y' AND SP.ACADEMY_RAWID = '" + academy_rawid + "' ");
            // Both ends of the range are required. app_list_n filters on the application date,
            // app_list_y on the start date.
            if (!searchToDay.equals("") && !searchFromDay.equals("")) {
                if (query_gb.equals("app_list_n")) { // 신청내용
                    query.append("\n\t\t          AND TO_CHAR(SP.CREATE_DT,'YYYY-MM-DD') BETWEEN '" + searchFromDay
                            + "' AND '" + searchToDay + "' /*신청일 검색조건*/ "); // 신청일 검색조건
                } else { // 수강내용
                    query.append("\n\t\t          AND TO_CHAR(SP.START_DT,'YYYY-MM-DD') BETWEEN '" + searchFromDay
                            + "' AND '" + searchToDay + "' /*수강기간 검색조건*/ "); // 수강기간 검색조건
                }
            }
            if (!call_type.equals("")) {
                query.append("\n\t\t\t\t  AND SP.CALL_TYPE_CD = '" + call_type + "' /* 수강유형 검색조건*/ "); // 수강유형 검색조건
            }
            // STATUS exists only in the subquery, so the status filter is applied outside it.
            query.append("\n\t\t\t\t\t) ) ");
            if (!status.equals("")) {
                query.append("\n\t\t WHERE STATUS = '" + status + "' /*수강상태 검색조건*/ "); // 수강상태 검색조건
            }
            // The ordering applies to the outer select, after the status filter.
            query.append("\n      ORDER BY " + sort);

        } else if (query_gb.equals("study_list")) { // 수업내용

            // study_list returns one row per generated day and payment user, with call details
            // where a call falls on that day.
            query.append("\n SELECT RAWID, SCALL_TIME_TRX_RAWID, USER_RAWID, TO_CHAR(TMPDAY, 'YYYY-MM-DD') TMPDAY, TMPDATE, CALL_DAY, ");
            // The first matching WHEN wins, in this order: day off, absent, attended, makeup,
            // upcoming. Days without a call get null.
            query.append("\n\t    CASE WHEN CALL_DAY = 'Y' AND OFF_DAY = 'Y'  THEN '휴강' ");
            query.append("\n\t\t\t WHEN CALL_DAY = 'Y' AND CALL_DT < SYSDATE AND ABSENT_YN = 'Y' THEN '결석' ");
            query.append("\n\t\t\t WHEN CALL_DAY = 'Y' AND CALL_DT < SYSDATE AND CALL_YN = 'Y' THEN '출석' ");
            query.append("\n\t\t\t WHEN CHANGE_YN = 'Y' AND CALL_DAY = 'Y' THEN '보강' ");
            query.append("\n\t         WHEN CALL_DAY = 'Y' AND CALL_DT >= SYSDATE  THEN '수업'  ");
            query.append("\n              END PRESENCE_TXT,  ");
            query.append("\n \t\tWRITING_YN, STREAM_URL ,CALL_DT, CHANGE_YN, OFF_DAY, CHANGE_DT_YN, CALL_TIME_B,   ");
            query.append("\n\t\tCASE WHEN WRITING_YN='N' THEN 'WRITE' ");
            query.append("\n\t\t     WHEN WRITING_YN='Y' AND (WRITE_CHECK_CD IS NULL OR WRITE_CHECK_CD != '2E') THEN 'WAIT' ");
            query.append("\n\t\t     WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'N' THEN 'REWRITE' ");
            query.append("\n\t\t\t WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'Y' THEN 'END' ");
            query.append("\n\t\t     ELSE '' END WRITING_STATUS,   ");
            query.append("\n\t\tCASE WHEN (STREAM_URL) IS NOT NULL AND  SYSDATE <  ADD_MONTHS(TO_DATE(TMPDAY),2) THEN '재생'  ");
            query.append("\n\t\t\t WHEN (STREAM_URL) IS NOT NULL AND  SYSDATE >  ADD_MONTHS(TO_DATE(TMPDAY),2)  THEN '만료' ELSE '' END VOD_TXT, ");
            query.append("\n        CALL_TYPE_CD, PHONE, DAY_TUTOR_NAME ");
            query.append("\n   FROM ( ");
            query.append("\n\t\tSELECT DISTINCT A.*,    ");
            query.append("\n               CASE WHEN A.TMPDAY = B.CALL_DT THEN 'Y' ELSE 'N' END CALL_DAY, DECODE(B.CALL_YN, NULL, 'N' , B.CALL_YN) CALL_YN,    ");
            query.append("\n\t\t\t   CASE WHEN SO.DAY_OFF = B.CALL_DT THEN 'Y' ELSE 'N' END OFF_DAY,CASE WHEN A.TMPDAY = b.CHANG_CALL_DT THEN 'Y' ELSE 'N' END CHANGE_DT_YN, ");
            query.append("\n               B.WRITING_YN, B.WRITING,B.CALL_DESC, B.WRITING_TITLE, DECODE(B.STREAM_URL, NULL, '', B.STREAM_URL) STREAM_URL, ");
            query.append("\n \t\t\t   B.CALL_DT, DECODE(CHANGE_YN, NULL, 'N' , CHANGE_YN)  CHANGE_YN, B. CALL_TIME_B, B.SCALL_TIME_TRX_RAWID, B.WRITE_FINISH_YN ,B.WRITE_CHECK_CD, ");
            query.append("\n               B.CALL_TYPE_CD, B.PHONE, B.DAY_TUTOR_NAME,B.ABSENT_YN  ");
            query.append("\n   \t\t  FROM (  SELECT UM.RAWID, UM.USER_RAWID, TD.TMPDAY, TD.TMPDATE ");
            // A 29-day window ending on toDay, built like new_req_presence's date list so that its
            // rows line up with that list.
            query.append("\n                    FROM ( SELECT (TO_DATE('" + toDay + "') - 29) + LEVEL TMPDAY, '0'||(TO_CHAR((TO_DATE('" + toDay + "') - 29) + LEVEL, 'D') - 1) TMPDATE  FROM DUAL CONNECT BY LEVEL <= 29 ) TD ");
            query.append("\n            NATURAL JOIN (  SELECT A.RAWID,B.CLASS_RAWID,B.USER_RAWID ");
            query.append("\n\t\t\t\t\t\t\t  FROM SCALL_PAY_TRX A ");
            query.append("\n\t\t\t\t\t\tINNER JOIN SCALL_USER_PAY_TRX B ON A.RAWID = B.SCALL_PAY_TRX_RAWID     ");
            query.append("\n\t\t\t\t\t\t\t WHERE A.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' AND A.ACADEMY_RAWID = '" + academy_rawid + "'  ");
            // Only payments whose START_DT falls between fromDay and toDay contribute users.
            query.append("\n\t\t\t\t\t\t\t   AND A.START_DT BETWEEN '" + fromDay + "' AND '" + toDay + "' ) UM  ");
            query.append("\n                   WHERE TD.TMPDATE <> '00' ORDER BY UM.RAWID, TMPDAY     ) A /* 전체 날짜 */");
            query.append("\n LEFT OUTER JOIN ( ");
            query.append("\n                  SELECT ST.SCALL_PAY_TRX_RAWID,ST.RAWID SCALL_TIME_TRX_RAWID,ST.SCALL_TIME_TIMEID,TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, ST.CALL_YN, ST.CHANGE_YN, SU.USER_RAWID, STS.CALL_DESC, STS.WRITING_YN,  ");
            query.append("\n\t\t\t\t\t\t STS.STREAM_URL,SD.CALL_DT CHANG_CALL_DT,STS.WRITING_TITLE,STS.WRITING, CM.DESCRIPTION||STM.HOUR_CD||':'||STM.MINUTE_CD CALL_TIME_B,   ");
            query.append("\n\t\t\t\t\t\t STS.WRITE_FINISH_YN ,STS.WRITE_CHECK_CD, ");
            query.append("\n\t\t\t\t\t\t SP.CALL_TYPE_CD, ");
            query.append("\n                         CASE WHEN CALL_COM_CD ='TP' AND SP.TEL_NUMBER IS NOT NULL THEN SP.TEL_NUMBER ");
            query.append("\n                              WHEN CALL_COM_CD ='CP' AND SP.CP_NUMBER IS NOT NULL THEN SP.CP_NUMBER ");
            query.append("\n                              ELSE SP.EMERGENCY_NUMBER END PHONE, STU.NAME DAY_TUTOR_NAME, STS.ABSENT_YN ");
            query.append("\n\t\t\t\t    FROM SCALL_TIME_TRX ST ");
            query.append("\n              INNER JOIN SCALL_TUTOR_MST STU ON ST.SCALL_TUTOR_RAWID = STU.RAWID ");
            query.append("\n              INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID AND BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "'  ");
            query.append("\n              INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =ST.SCALL_TIME_TIMEID ");
            query.append("\n              INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD  ");
            query.append("\n\t\t\t  INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID= SP.RAWID ");
            query.append("\n               LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID = ST.RAWID AND STS.USER_RAWID = SU.USER_RAWID ");
            query.append("\n               LEFT JOIN SCALL_DEL_TIME_TRX SD ON SD.SCALL_TIME_TRX_RAWID=ST.RAWID  AND SD.START_YN = 'Y'  ");
            query.append("\n                   WHERE ST.START_YN = 'Y' ");
            // B is matched on day, user and payment, so the call columns stay null on days without
            // a call.
            query.append("\n   \t\t\t\t  ) B ON A.TMPDAY= B.CALL_DT AND A.USER_RAWID = B.USER_RAWID AND A.RAWID=B.SCALL_PAY_TRX_RAWID /*학습현황*/ ");
            query.append("\n \t    LEFT JOIN SCALL_OFF_MST SO ON SO.DAY_OFF = B.CALL_DT /*콜휴일*/ ");
            query.append("\n        ) ");
            query.append("\n ORDER BY RAWID,USER_RAWID,TMPDAY ");

        } else if (query_gb.equals("month_avg")) { // 월평균

            // Also returns EVALUATION_DT, which new_req_presence joins to the generated day.
            query.append("\n  SELECT DISTINCT RAWID, USER_RAWID,MONTH,AVG(FINISH_GRADE) OVER(PARTITION BY RAWID,USER_RAWID,MONTH) MONTH_AVG,EVALUATION_DT ");
            query.append("\n    FROM ( ");
            query.append("\n          SELECT SP.RAWID, SE.USER_RAWID, ST.RAWID SCALL_TIME_TRX_RAWID, TO_CHAR(ST.CALL_DT,'YYYY-MM') MONTH,SE.FINISH_GRADE, SE.EVALUATION_DT  ");
            query.append("\n            FROM SCALL_PAY_TRX SP ");
            query.append("\n      INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n       LEFT JOIN SCALL_EVALUATION_TRX SE ON SE.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n           WHERE BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' AND SP.ACADEMY_RAWID = '" + academy_rawid + "' ");
            query.append("\n         ) ");
            query.append("\n ORDER BY RAWID, USER_RAWID, MONTH ");

        } else if (query_gb.equals("day_avg")) { // 일평균

            // Also returns the writing points, which day_inquiry shows with NVL defaults of 0.
            query.append("\n  SELECT DISTINCT RAWID, USER_RAWID,SCALL_TIME_TRX_RAWID,DAY,AVG(SCORE_PREPARE+SCORE_PART) OVER(PARTITION BY RAWID,USER_RAWID,DAY)/2 DAY_AVG, SM_POINT_CONTENTS, SM_POINT_LENGTH, SM_POINT_ERROR, SM_POINT_TOTAL ");
            query.append("\n    FROM ( ");
            query.append("\n          SELECT SP.RAWID, STS.USER_RAWID, ST.RAWID SCALL_TIME_TRX_RAWID, TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') DAY,SCORE_PREPARE,SCORE_PART, STS.SM_POINT_CONTENTS, STS.SM_POINT_LENGTH, STS.SM_POINT_ERROR, STS.SM_POINT_TOTAL\t ");
            query.append("\n            FROM SCALL_PAY_TRX SP ");
            query.append("\n      INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n       LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID = ST.RAWID ");
            query.append("\n           WHERE BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' AND SP.ACADEMY_RAWID = '" + academy_rawid + "' ");
            query.append("\n         ) ");
            query.append("\n ORDER BY RAWID, USER_RAWID, DAY ");

        } else if (query_gb.equals("day_inquiry")) {

            // DISTINCT collapses the duplicates produced by joining payments, calls and day
            // averages.
            query.append("\n SELECT DISTINCT A.* FROM ( ");
            query.append("\n\t    SELECT A.CREATE_DT,A.RAWID,A.CALL_TYPE_CD,A.CALLTIME,CLASS_NAME,USER_NAME,CALL_DT,CALL_TIME_B,PRESENCE_TXT,B.SCALL_TIME_TRX_RAWID ,B.WRITING_STATUS,B.STREAM_URL,B.VOD_TXT,C.DAY_AVG,A.USER_RAWID, B.PHONE, B.DAY_TUTOR_NAME, NVL(C.SM_POINT_CONTENTS, 0) SM_POINT_CONTENTS, NVL(C.SM_POINT_LENGTH, 0) SM_POINT_LENGTH, NVL(C.SM_POINT_ERROR, 0) SM_POINT_ERROR, NVL(C.SM_POINT_TOTAL, 0) SM_POINT_TOTAL  ");
            query.append("\n\t      FROM ( ");
            query.append("\n\t               SELECT SP.RAWID, SP.CALL_TYPE_CD,TO_CHAR(SP.CREATE_DT,'YYYY-MM-DD') CREATE_DT,TO_CHAR(SP.START_DT,'YYYY-MM-DD') START_DT,TO_CHAR(SP.END_DT,'YYYY-MM-DD') END_DT, ");
            query.append("\n\t                      SU.USER_RAWID, UM.NAME||'<BR>('||UM.USER_ID||')' USER_NAME,CM.CLASS_NAME, PM.CALL_TIME CALLTIME, ");
            query.append("\n CASE WHEN SP.DEL_YN = 'Y' THEN '취소'     ");
            query.append("\n      WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) < SYSDATE THEN '입금만료' ");
            query.append("\n WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강종료' ");
            query.append("\n WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.START_DT < SYSDATE AND SP.END_DT >= TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강중' ");
            query.append("\n  WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) > SYSDATE THEN '입금대기' ");
            query.append("\n  WHEN SP.PAY_YN = 'Y' AND SP.START_DT > SYSDATE THEN '입금완료' END STATUS ");
            query.append("\n\t                 FROM SCALL_PAY_TRX SP ");
            query.append("\n\t           INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n\t           INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') ");
            // The same call_time LIKE filter as in the app_list query.
            query.append("\n\t           INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID AND PM.CALL_TIME LIKE '%" + call_time + "%' ");
            query.append("\n\t           LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SU.USER_RAWID AND CU.CLASS_RAWID = SU.CLASS_RAWID AND CU.CLASS_KIND_CD = 'NC' ");
            query.append("\n\t           LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ");
            query.append("\n\t                WHERE SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' AND SP.ACADEMY_RAWID = '" + academy_rawid + "' ");

            if (!searchToDay.equals("") && !searchFromDay.equals("")) {
                query.append("\n\t\t          AND TO_CHAR(SP.START_DT,'YYYY-MM-DD') BETWEEN '" + searchFromDay + "' AND '" + searchToDay + "' /*수강기간 검색조건*/ "); // 수강기간
            }
            if (!call_type.equals("")) {
                query.append("\n\t\t\t\t  AND SP.CALL_TYPE_CD = '" + call_type + "' /* 수강유형 검색조건*/ ");
            }

            query.append("\n\t             ) A, ");
            query.append("\n\t    ( ");
            query.append("\n\t   SELECT RAWID, SCALL_TIME_TRX_RAWID, USER_RAWID, ");
            // Only absent or attended past calls get a label, and the outer filter keeps just
            // those.
            query.append("\n\t        CASE WHEN  CALL_DT <= SYSDATE AND ABSENT_YN = 'Y' THEN '결석' ");
            query.append("\n\t             WHEN  CALL_DT <= SYSDATE AND CALL_YN = 'Y' THEN '출석' ");
            query.append("\n\t             ELSE '' ");
            query.append("\n\t              END PRESENCE_TXT, ");
            query.append("\n\t         WRITING_YN,  ");
            query.append("\n\t\t\tREPLACE(STREAM_URL, 'mms://vod.example/call_video/', 'http://vod.example:8050/') ");
            query.append("\n \t\t\tSTREAM_URL ,CALL_DT, CHANGE_YN,CALL_TIME_B, ");
            query.append("\n\t        CASE WHEN WRITING_YN='N' THEN 'WRITE' ");
            query.append("\n\t             WHEN WRITING_YN='Y' AND (WRITE_CHECK_CD IS NULL OR WRITE_CHECK_CD != '2E') THEN 'WAIT' ");
            query.append("\n\t             WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'N' THEN 'REWRITE' ");
            query.append("\n\t             WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'Y' THEN 'END' ");
            query.append("\n\t             ELSE '' END WRITING_STATUS, ");
            query.append("\n\t        CASE WHEN (STREAM_URL) IS NOT NULL AND  SYSDATE <  ADD_MONTHS(TO_DATE(CALL_DT),2) THEN '재생' ");
            query.append("\n\t             WHEN (STREAM_URL) IS NOT NULL AND  SYSDATE >  ADD_MONTHS(TO_DATE(CALL_DT),2)  THEN '만료' ELSE '' END VOD_TXT, ");
            query.append("\n\t        CALL_TYPE_CD, PHONE, DAY_TUTOR_NAME ");
            query.append("\n\t   FROM ( ");
            query.append("\n\t       SELECT SP.RAWID, ST.SCALL_PAY_TRX_RAWID,ST.RAWID SCALL_TIME_TRX_RAWID,ST.SCALL_TIME_TIMEID,TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, ST.CALL_YN, ST.CHANGE_YN, SU.USER_RAWID, STS.CALL_DESC, STS.WRITING_YN, ");
            query.append("\n \t                         STS.STREAM_URL,SD.CALL_DT CHANG_CALL_DT,STS.WRITING_TITLE,STS.WRITING, CM.DESCRIPTION||STM.HOUR_CD||':'||STM.MINUTE_CD CALL_TIME_B, ");
            query.append("\n\t                         STS.WRITE_FINISH_YN ,STS.WRITE_CHECK_CD, ");
            query.append("\n\t                         SP.CALL_TYPE_CD, ");
            query.append("\n\t                         CASE WHEN CALL_COM_CD ='TP' AND SP.TEL_NUMBER IS NOT NULL THEN SP.TEL_NUMBER ");
            query.append("\n\t                              WHEN CALL_COM_CD ='CP' AND SP.CP_NUMBER IS NOT NULL THEN SP.CP_NUMBER ");
            query.append("\n\t                              ELSE SP.EMERGENCY_NUMBER END PHONE, STU.NAME DAY_TUTOR_NAME, STS.ABSENT_YN ");
            query.append("\n\t                    FROM SCALL_TIME_TRX ST ");
            query.append("\n\t              INNER JOIN SCALL_TUTOR_MST STU ON ST.SCALL_TUTOR_RAWID = STU.RAWID ");
            query.append("\n\t              INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID AND BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' ");
            query.append("\n\t              INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =ST.SCALL_TIME_TIMEID ");
            query.append("\n\t              INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD ");
            query.append("\n\t              INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID= SP.RAWID ");
            query.append("\n\t               LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID = ST.RAWID AND STS.USER_RAWID = SU.USER_RAWID AND STS.CALL_CLASS_CD = '" + AppConfig.getInstance().getProperty("scall.callclasstype") + "' ");
            query.append("\n\t               LEFT JOIN SCALL_DEL_TIME_TRX SD ON SD.SCALL_TIME_TRX_RAWID=ST.RAWID  AND SD.START_YN = 'Y' ");
            query.append("\n\t                  WHERE ST.START_YN = 'Y' ");
            query.append("\n\t        ) ");
            query.append("\n\t )B, ");
            query.append("\n          (");
            // The day_avg text is embedded by calling this method again.
            query.append(new_query(req, user_rawid, user_type, "day_avg"));
            query.append("\n          ) C /*일평균*/");
            // A and B are inner-joined, so only payments and users that have calls appear.
            query.append("\n           WHERE A.RAWID=B.RAWID AND A.USER_RAWID=B.USER_RAWID "); // 출석, 결석만 나오게
            query.append("\n             AND B.CALL_DT < SYSDATE AND B.PRESENCE_TXT IN ('출석','결석') ");
            query.append("\n\t\t\t AND A.RAWID=C.RAWID(+) AND A.USER_RAWID=C.USER_RAWID(+) AND B.SCALL_TIME_TRX_RAWID=C.SCALL_TIME_TRX_RAWID");

            // Applied to B's computed WRITING_STATUS.
            if (!search_writing_status.equals("")) {
                query.append("\n\tAND WRITING_STATUS = '" + search_writing_status + "' ");
            }
            if (!search_class.equals("")) {
                search_value = search_class;
                search_key = "class_nm";
            }
            if (!search_user.equals("")) {
                search_value = search_user;
                search_key = "user_nm";
            }
            // The name filters are prefix matches on A's trimmed USER_NAME and CLASS_NAME.
            if (!search_value.equals("")) {
                if (search_key.equals("user_nm")) {
                    query.append("\n\t\t\tAND TRIM(A.USER_NAME) LIKE '" + search_value + "%' ");
                } else if (search_key.equals("class_nm")) {
                    query.append("\n\t\t\tAND TRIM(A.CLASS_NAME) LIKE '" + search_value + "%' ");
                }
            }
            // STATUS is the status computed in A.
            if (!status.equals("")) {
                query.append("\n\t\t AND STATUS = '" + status + "' /*수강상태 검색조건*/ "); // 수강상태 검색조건
            }

            query.append("\n  ) A ");
            query.append("\n\tORDER BY " + sort);
        }

        // Returned without being run; the caller appends it into a larger statement.
        return query;
    }
}
