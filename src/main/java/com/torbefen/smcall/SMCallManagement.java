package com.torbefen.smcall;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.torbefen.common.ClassAction;
import com.torbefen.common.SMCallPresence;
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

import org.apache.log4j.Logger;

/**
 * SM Call 관리 페이지에서 실행된 부분을 처리기 위한 부분
 */
public class SMCallManagement implements Command {

	DBRecord row = null;
	IHashMap columnData = new IHashMap();
	Logger logger = Logger.getLogger(getClass());

	/** String value **/
	String sql = "";
	String user_id = "";
	String user_type = "";
	String user_rawid = "";
	String academy_rawid = "";
	String fileName = "/com/mit/torbefen/smcall/SMCallManagement.java";

	/** HashMap value **/
	HashMap<String, String> method2url = new HashMap<String, String>();

	/**
	 * 파라메타로 들어온 method 값에 따라 처리하고 forward 경로를 설정한다.
	 */
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		/** Characterset setting **/
		try {
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println("utf-8 is not supported!!");
			System.out.println("Error File Name --> /com/mit/torbefen/smcall/SMCallManagement.java");
		}

		/** variable declare **/
		ActionForward forward = new ActionForward();
		AppConfig appconfig = AppConfig.getInstance();
		String returnURL = "";

		/** Create DASS **/
		DAS2 das = null;
		DAS3 das3 = null;

		/** sitemap 사용 여부에 따라 forward 경로 설정 방식을 나눈다. **/
		if (appconfig.getSitemapYN().equals("Y")) {                 // sitemap이 포함되었으면 true가 되는 것

			/** 반환하려는 Template를 가져온다. **/
			returnURL = req.getParameter("returnURL") == null ? AppConfig.getInstance().getTemplatePath() : req.getParameter("returnURL");
		} else {
			/** 갈 주소를 설정한다. **/
			method2url.put("list", "/call/smcall_product_l.jsp");
			method2url.put("inquiry", "/call/smcall_use_inquiry_r.jsp");
			method2url.put("delete_app", "/call/app_result.jsp");
			method2url.put("app_inquiry", "/call/app_inquiry_r.jsp");
			method2url.put("req_class", "/call/smcall_class_inquiry.jsp");
			method2url.put("req_presence", "/call/smcall_class_inquiry_r.jsp");
			method2url.put("toExcel", "/call/presence_toExcel.jsp");
			method2url.put("app_extension", "/call/app_inquiry_result.jsp");
			method2url.put("user_presence", "/call/smcall_class_inquiry_r.jsp");

			// new version
			method2url.put("new_app_search", "/new_smcall/app_inquiry.jsp");
			method2url.put("new_view_contents", "/new_smcall/contentsList.jsp");
			method2url.put("new_contentsList", "/new_smcall/contentsListCmd.jsp");
			method2url.put("new_contentsList2", "/new_smcall/contentsListCmd2.jsp");
			method2url.put("new_contentsUpdate", "/new_smcall/app_result.jsp");
			method2url.put("new_delete_app", "/new_smcall/app_result.jsp");
			method2url.put("new_req_presence", "/new_smcall/smcall_class_inquiry_r.jsp");
			method2url.put("new_view_esay", "/new_smcall/essay_enquiry.jsp");
			method2url.put("new_day_evaluation", "/new_smcall/day_evaluation.jsp");
			method2url.put("new_month_evaluation", "/new_smcall/month_evaluation.jsp");
			method2url.put("new_month_evaluation_excel", "/new_smcall/month_evaluation_excel.jsp");

			// user_version
			method2url.put("user_myPageList", "/new_smcall/user/myPageList.jsp");
			method2url.put("user_studyList1", "/new_smcall/user/userStudyList1.jsp");
			method2url.put("user_studyList2", "/new_smcall/user/userStudyList2.jsp");
		}

		/** HTTPSession Setting **/
		HttpSession session = req.getSession();
		String method = req.getParameter("method");

		this.user_rawid = (String)session.getAttribute("rawid");
		this.user_id = (String)session.getAttribute("user_id");
		this.user_type = (String)session.getAttribute("user_type");

		/**
		 * Session.user_type가 null이면, 세션 종료 페이지로 이동
		 */
		if (user_type == null) {
			forward.setRedirect(false);
			forward.setURL("/common/end_session.jsp");
			return forward;
		}

		try {
			/** das db 접속 설정 **/
			das = new DAS2(AppConfig.getInstance().getDBName());

			/** academy_rawid 구하기 **/
			if (user_type.equals("T") || user_type.equals("AT")) {        // 선생 academy_rawid 구한다.
				sql = "SELECT academy_rawid FROM tutor_mst WHERE rawid = :user_rawid";
				columnData.put("user_rawid", user_rawid);
				das.select("class_rawid", sql, columnData);
				das.next("class_rawid");
				row = das.getRecord("class_rawid");
				academy_rawid = Integer.toString(row.getInt("ACADEMY_RAWID"));
			} else {                            // 선생이 아니면 로그인한 rawid를 academy_rawid로 사용
				academy_rawid = user_rawid;
			}

			if (method.equals("list")) {                            // 상품 리스트 검색 부분
				product_list(forward, req, das);

			} else if (method.equals("inquiry")) {                    // 수강신청 검색 부분
				inquiry(forward, req, das);

			} else if (method.equals("delete_app")) {            // 신청 내역 취소 부분
				delete_app(forward, req, das);

			} else if (method.equals("app_inquiry")) {        // 신청 내역 검색 부분
				app_inquiry(forward, req, das, user_rawid, user_type);

			} else if (method.equals("req_class")) {                // 선생님이 회원 출석 조회 부분

				String jobName = "req_class";	    	// 레코드 조회에 사용

				/** academy_rawid, class_rawid를 이용하여 반리스트 구함 **/
				ClassAction.getClassList(user_type, Integer.parseInt(user_rawid), academy_rawid,
						"rawid, class_name, to_char(sysdate, 'YYYY-MM-DD') toDay", jobName, das);

				req.setAttribute("record", das);
				req.setAttribute("record_name", jobName);

			} else if (method.equals("req_presence")) {    // 출석 조회 페이지 검색 부분

				String toDay = req.getParameter("toDay");
				String class_name = req.getParameter("class_name");
				int class_rawid = req.getParameter("class_list") == null ? 0 : Integer.parseInt(req.getParameter("class_list"));
				String jobName = "req_presence";        // 레코드 조회에 사용

				/** 학생일 경우, 선생님일 경우로 나눔 **/
				if (user_type.equals("S")) {
					int user_rawid = req.getParameter("user_rawid") == null ? 0 : Integer.parseInt(req.getParameter("user_rawid"));
					SMCallPresence.getPresenceUser(das, toDay, user_rawid, jobName);
				} else {
					SMCallPresence.getPresence(das, toDay, class_rawid, jobName, class_name);
				}

				req.setAttribute("record", das);
				req.setAttribute("record_name", jobName);

			} else if (method.equals("toExcel")) {                // 출석 조회 페이지에서 엑셀 저장 부분

				String toDay = req.getParameter("toDay");
				String class_name = req.getParameter("class_name");
				int class_rawid = req.getParameter("class_list") == null ? 0 : Integer.parseInt(req.getParameter("class_list"));
				int user_rawid = req.getParameter("user_rawid") == null ? 0 : Integer.parseInt(req.getParameter("user_rawid"));
				String jobName = "req_presence";        // 레코드 조회에 사용

				/** 학생일 경우, 선생님일 경우로 나눔 **/
				if (user_type.equals("S")) {
					SMCallPresence.getPresenceUser(das, toDay, user_rawid, jobName);
				} else {
					SMCallPresence.getPresence(das, toDay, class_rawid, jobName, class_name);
				}

				req.setAttribute("record", das);
				req.setAttribute("record_name", jobName);

			} else if (method.equals("app_extension")) {        // 수강신청 연장 부분
				app_extension(req, das);

			} else if (method.equals("new_app_search")) {    // 수강신청 검색 부분
				req.setAttribute("rowset", new_app_search(forward, req, das3, user_rawid, user_type));
				req.setAttribute("user_list", new_app_search_user(forward, req, das3, user_rawid, user_type));

			} else if (method.equals("new_app_inquiry")) { // 신청 내역 검색 부분
				String tab = req.getParameter("tab") == null ? "" : req.getParameter("tab");
				String excel = req.getParameter("excel") == null ? "" : req.getParameter("excel");

				if (tab.equals("1")) {
					method2url.put("new_app_inquiry", "/new_smcall/app_inquiry_r.jsp");

					if (excel.equals("Y")) method2url.put("new_app_inquiry", "/new_smcall/app_inquiry_excel.jsp");

				} else if (tab.equals("3")) {
					method2url.put("new_app_inquiry", "/new_smcall/day_inquiry_r.jsp");

					if (excel.equals("Y")) method2url.put("new_app_inquiry", "/new_smcall/day_inquiry_excel.jsp");

				} else if (tab.equals("4")) {
					method2url.put("new_app_inquiry", "/new_smcall/month_inquiry_r.jsp");

					if (excel.equals("Y")) method2url.put("new_app_inquiry", "/new_smcall/month_inquiry_excel.jsp");
				}

				req.setAttribute("list", new_app_inquiry(forward, req, das3, user_rawid, user_type));

			} else if (method.equals("new_delete_app")) {        // 신청 내역 취소 부분
				new_delete_app(forward, req, das3);

			} else if (method.equals("new_req_presence")) {    // 출석 조회 부분
				String excel = req.getParameter("excel") == null ? "" : req.getParameter("excel");

				req.setAttribute("date_list", new_req_presence(forward, req, das3, user_rawid, user_type, "date_list"));
				req.setAttribute("list", new_req_presence(forward, req, das3, user_rawid, user_type, "app_list_y"));
				req.setAttribute("study_list", new_req_presence(forward, req, das3, user_rawid, user_type, "study_list"));

				if (excel.equals("Y")) method2url.put("new_req_presence", "/new_smcall/smcall_class_inquiry_excel.jsp");

			} else if (method.equals("new_view_esay")) {        // 에세이 조회 부분

				req.setAttribute("rowset", new_view_esay(forward, req, das3, user_rawid, user_type));

			} else if (method.equals("new_view_contents")) {            // 콘텐츠 조회 부분

				req.setAttribute("count", new_view_contents(forward, req, das3, user_rawid, user_type, "count"));
				req.setAttribute("rowset", new_view_contents(forward, req, das3, user_rawid, user_type, "query1"));

			} else if (method.equals("new_contentsList")) {        // 콘텐츠 리스트 조회 부분

				req.setAttribute("count", new_view_contents(forward, req, das3, user_rawid, user_type, "count"));
				req.setAttribute("rowset", new_view_contents(forward, req, das3, user_rawid, user_type, "query2"));

			} else if (method.equals("new_contentsList2")) {    // 콘텐츠 선택 리스트 가져오는 부분

				req.setAttribute("content_list", new_view_contents(forward, req, das3, user_rawid, user_type, "query3"));

			} else if (method.equals("new_contentsUpdate")) {            // 콘텐츠 수정하는 부분

				new_contentsUpdate(forward, req, das3);

			} else if (method.equals("new_day_evaluation")) {        // 일일평가 부분

				req.setAttribute("view", new_day_evaluation(forward, req, das3, user_rawid, user_type, "view"));
				req.setAttribute("list", new_day_evaluation(forward, req, das3, user_rawid, user_type, "list"));

			} else if (method.equals("user_myPageList")) {        // 회원 마이페이지 부분

				String rawid = req.getParameter("scall_pay_trx_rawid") == null ? "" : req.getParameter("scall_pay_trx_rawid");
				String start_dt = req.getParameter("start_dt") == null ? "" : req.getParameter("start_dt");
				String end_dt = req.getParameter("end_dt") == null ? "" : req.getParameter("end_dt");

				LinkedList rowset = user_myPageMng(forward, req, das3, user_rawid, rawid, start_dt, end_dt, "search");
				req.setAttribute("scall_dt", rowset);

				// 검색 기록이 없으면 리스트를 표시하기 위해
				if (rawid.equals("") && rowset.size() > 0) {
					LinkedHashMap temp = (LinkedHashMap)rowset.get(0);

					rawid = temp.get("rawid").toString();
					start_dt = temp.get("start_dt").toString();
					end_dt = temp.get("end_dt").toString();
				}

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

				req.setAttribute("list1", user_studyList(forward, req, das3, user_rawid, "list1"));

			} else if (method.equals("user_studyList2")) {        // 회원 마이페이지 리스트 2번 부분

				req.setAttribute("list2", user_studyList(forward, req, das3, user_rawid, "list2"));

			} else if (method.equals("new_month_evaluation")) {        // 월간평가 부분

				req.setAttribute("view", new_month_evaluation(forward, req, das3, user_rawid, user_type, "view"));
				req.setAttribute("list", new_month_evaluation(forward, req, das3, user_rawid, user_type, "list"));

			} else if (method.equals("new_month_evaluation_excel")) {

				req.setAttribute("view", new_month_evaluation(forward, req, das3, user_rawid, user_type, "view"));
				req.setAttribute("list", new_month_evaluation(forward, req, das3, user_rawid, user_type, "list"));

			} else if (method.equals("save_log")) {                            // 로그 저장 부분
				SMCallRunAction.saveLog(das, req.getParameter("conn_url"), user_rawid, req.getRemoteAddr(), user_type);
			}
		} catch (Exception e) {
			System.out.println(e);
			System.out.println("Exception Error!! FileName --> com/mit/torbefen/smcall/SMCallManagement.java");
		}

		/** 갈 경로를 설정하는 부분 **/
		if (appconfig.getSitemapYN().equals("Y")) {
			forward.setURL(returnURL);
		} else {
			forward.setURL(method2url.get(method));
		}

		forward.setRedirect(false);

		return forward;
	}

	/**
	 * 상품 리스트 쿼리를 실행하는 부분
	 * 1. 쿼리를 날린 결과를 request set
	 */
	public void product_list(ActionForward forward, HttpServletRequest req, DAS2 das) {
		columnData.clear();

		sql = "SELECT cp.*, cm.name "
				+ "FROM call_product_mst cp "
				+ "INNER JOIN code_mst cm "
				+ "ON use_yn = 'Y' and category = 'CALL_TYPE_CD' "
				+ "WHERE cp.del_yn = 'N' AND cm.code = cp.call_type AND CP.BOOK_TYPE_CD IS NULL "
				+ "ORDER BY cp.rawid ";

		try {
			das.select("product_select", sql, columnData);

			req.setAttribute("record", das);
			req.setAttribute("record_name", "product_select");
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "product_list");
		}
	}

	/**
	 * 수강신청 조회 쿼리 실행하는 부분
	 * 1. 결과 값을 request set
	 */
	public void inquiry(ActionForward forward, HttpServletRequest req, DAS2 das) {
		String call_type = req.getParameter("call_type");
		String student_name = req.getParameter("studentName");
		IHashMap columnMap = new IHashMap();

		if (call_type.equals("P")) {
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
			columnMap.put("student_name", String.valueOf(student_name));
		}

		columnMap.put("academy_rawid", academy_rawid);
		columnMap.put("call_type", call_type);

		try {
			das.select("app_student", sql, columnMap);
			req.setAttribute("record", das);
			req.setAttribute("record_name", "app_student");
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
		String delete_rawid = req.getParameter("delete_rawid");
		ArrayList<String> columnMap = new ArrayList<String>();
		columnMap.add(delete_rawid);

		sql = "UPDATE call_pay_trx SET del_yn = 'Y', del_dt = sysdate, del_rawid = '" + user_rawid + "', del_user_type = '" + user_type + "' WHERE rawid = :delete_rawid ";

		try {
			das.execute("delete_app", sql, columnMap);
			req.setAttribute("RESULT_MSG", "신청이 취소되었습니다.");
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "delete_app");
		} finally {
			das.close();
		}
	}
}
