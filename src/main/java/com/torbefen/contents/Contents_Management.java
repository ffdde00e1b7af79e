/*
 * Handles one request about DVD orders stored in BE_DVD_TRX. execute checks the session login,
 * opens a DAS2 handle and dispatches on the method parameter to one query or update helper.
 * Helpers that feed a page directly (get_dvdList, enquiry, confirm_list) leave their rows in the
 * DAS2 under a job name, and execute puts that handle in the request as record so the page reads
 * rows after the method returns; other helpers copy rows into maps. The update helpers close the
 * handle themselves and return a boolean, which execute turns into RESULT_MSG on
 * /common/result.jsp. Request values reach the SQL text through literal for quoted strings and
 * numberList for id lists.
 */
package com.torbefen.contents;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.SimpleCalendar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Implements Command, so the controller calls execute once per request and follows the returned
 * ActionForward, which every path here sets as a forward rather than a redirect.
 */
public class Contents_Management implements Command {
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Replaced with a new DAS3 on each getAppMonth call and used only there.
	 */
	private DAS3 das3 = null;
	/**
	 * Resolves the target page, then runs at most one branch chosen by method; an unrecognised
	 * method runs none and forwards to returnURL with leftmenu copied.
	 */
	public ActionForward execute(HttpServletRequest req,
			HttpServletResponse res) {

		ActionForward forward = new ActionForward();		
		HttpSession session = req.getSession();
		
		DAS2 das = null;
		String method	= req.getParameter("method");		
		String returnURL = req.getParameter("returnURL");
		
		// sitemap 메뉴에서 접근하는 경우의 returnURL 셋팅 : 최초 방문 페이지 
		if (AppConfig.getInstance().getSitemapYN().equals("Y") && (returnURL == null||returnURL.equals(""))) returnURL = AppConfig.getInstance().getTemplatePath();
		
		// The login id and academy id come from the session, not the request; academy_rawid scopes
		// the inserts, the order history and the purchase flags.
		String rawid	= (String) session.getAttribute("rawid");
		String aca_rawid = (String) session.getAttribute("academy_rawid");
		
		// Missing month filters become empty strings, which confirm_list treats as no filter.
		String select_month = req.getParameter("select_month") == null ? "" : req.getParameter("select_month");
        String appMonth = req.getParameter("appMonth") == null ? "" : req.getParameter("appMonth");

		// A missing or empty login id stops the request before any database handle is opened.
		if (rawid == null || rawid.equals("")){
			req.setAttribute("ERROR_MSG", "로그인이 끊어졌습니다.");				
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			
			return forward;
		}

		try{
			req.setCharacterEncoding("utf-8");
			// One DAS2 handle serves the whole request; several helpers may run on it in turn,
			// each reading and writing under its own job name.
			das = new DAS2(AppConfig.getInstance().getDBName());
		} catch (UnsupportedEncodingException e) {
			System.out.println("Exception Error : UnsupportedEncodingException");
			
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");			
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "Contents_Management");
			
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
			
		// The DVD rows stay in das under getList while getGroupList reads its own job from the
		// same handle, so the page receives both the group choices and the list.
		if (method.equals("get_dvdList")){
			get_dvdList(das, "getList", req.getParameter("group_cd"), aca_rawid);				
			req.setAttribute("group_cd", req.getParameter("group_cd"));
			req.setAttribute("groupList", getGroupList(das));				
			req.setAttribute("jobName", "getList");
			req.setAttribute("record", das);

		} else if (method.equals("app_save")){
			// Update branches send the user to the shared result page with RESULT_MSG, and
			// LOCATION set from the returnURL request parameter.
			if (app_save(das, req, aca_rawid)){
				req.setAttribute("RESULT_MSG", "신청 되었습니다.");
			} else {
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
			
			req.setAttribute("LOCATION",  req.getParameter("returnURL"));
			returnURL = "/common/result.jsp";
			
		} else if (method.equals("enquiry")){
			enquiry(das, aca_rawid, "getEnquiry");
			req.setAttribute("jobName", "getEnquiry");
			req.setAttribute("record", das);
			
		} else if (method.equals("confirm_list")){	
			// getAppMonth opens its own DAS3 connection, while getMonthList reads through das
			// without closing it, so confirm_list can still use das afterwards.
			req.setAttribute("monthList", getMonthList(req, das));
			req.setAttribute("appMonthList", getAppMonth());
			confirm_list(req, das, "getList", select_month, appMonth);
			
			req.setAttribute("list_type", req.getParameter("list_type"));
			req.setAttribute("select_month", select_month);
			req.setAttribute("appMonth", appMonth);
			req.setAttribute("jobName", "getList");
			req.setAttribute("record", das);
		} else if (method.equals("toggle_confirm")){
			// toggle_confirm closes das, so nothing after this branch may query it.
			if (toggle_confirm(req, das, aca_rawid, rawid)){
				req.setAttribute("RESULT_MSG", "수정 되었습니다.");
			} else {
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
			
			req.setAttribute("LOCATION",  req.getParameter("returnURL"));
			returnURL = "/common/result.jsp";
		} else if (method.equals("del_app")){
			if (del_app(req,das)){
				req.setAttribute("RESULT_MSG", "신청이 삭제 되었습니다.");
			} else {
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}
			req.setAttribute("LOCATION",  req.getParameter("returnURL"));
			returnURL = "/common/result.jsp";
		} else if (method.equals("send_list")){
			// getMonthList has to run before send_list, because send_list closes das when it
			// finishes.
			req.setAttribute("monthList", getMonthList(req, das));
			req.setAttribute("sendList", send_list(req, das));				
			// Absent filters are returned as empty strings so the page can redraw the current
			// selections.
			req.setAttribute("send_flag", req.getParameter("send_flag") == null ? "" : req.getParameter("send_flag"));
			req.setAttribute("enquiry_month", req.getParameter("enquiry_month") == null ? "" : req.getParameter("enquiry_month"));
		} else if (method.equals("save_send")){
			if (saveSend(req, das)){
				req.setAttribute("RESULT_MSG", "발송일이 저장되었습니다.");
			} else {
				req.setAttribute("RESULT_MSG", "처리 중 오류가 되었습니다.");
			}
			
			// LOCATION here is the local returnURL, which may already hold the sitemap fallback
			// page, rather than the raw request parameter used by the other update branches.
			req.setAttribute("LOCATION",  returnURL);
			returnURL = "/common/result.jsp";
		}
		
		// Copied back for every branch so the page can redraw the same left menu.
		req.setAttribute("leftmenu", req.getParameter("leftmenu"));
		
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}
	/**
	 * @method getAppMonth
	 * @description 신청월 목록을 가져오는 메소드
	 * @return LinkedList
	 */
	public LinkedList getAppMonth() {
		// Returns an empty list when the connection or query fails, since the exception is only
		// logged.
		LinkedList monthList = new LinkedList();
		String sql = "";
		try {
			das3 = new DAS3(AppConfig.getInstance().getDBName());

			// RN numbers the distinct apply months from newest down, and RN < 10 keeps the nine
			// most recent; rows with no apply month are excluded.
			sql = "SELECT * FROM( SELECT ROW_NUMBER() OVER(PARTITION BY 0 ORDER BY APPLY_MONTH DESC) RN,"
					+ "APPLY_MONTH FROM"
					+ "(  SELECT DISTINCT APPLY_MONTH FROM BE_DVD_TRX"
					+ "  WHERE APPLY_MONTH IS NOT NULL ORDER BY APPLY_MONTH DESC ))WHERE RN < 10 ";
			monthList = das3.select(null, sql, null);

		} catch (Exception e) {
			logger.error(e);

		}
		return monthList;
	}

	/**
	 * Marks the chosen transactions as sent on send_dt; the date goes into TO_DATE without a
	 * format, so it must match the database session's default date format.
	 */
	public boolean saveSend(HttpServletRequest req, DAS2 das) {

		String sql = "";

		ArrayList<String> columnMap = new ArrayList<String>();
		String rawids = "";

		String send_dt = req.getParameter("send_dt");

		boolean returnValue = true;

		// With no rawid values nothing is updated and the handle is closed before returning false.
		if (req.getParameterValues("rawid") == null) {
			das.close();
			return false;
		}
		// Each value is prefixed with a comma and the leading one is dropped afterwards: values 3
		// and 7 give ",3,7" and then "3,7". Because numberList splits on commas again, a value
		// that is itself a comma list, like the merged rawid built in send_list, also works.
		for (int i = 0; i < req.getParameterValues("rawid").length; i++) {
			rawids = rawids.concat("," + req.getParameterValues("rawid")[i]);
		}
		rawids = rawids.substring(1);

		try {
			sql = "UPDATE BE_DVD_TRX SET SEND_DT = TO_DATE('" + literal(send_dt)
					+ "'), SEND_YN = 'Y' WHERE RAWID IN (" + numberList(rawids) + ") ";

			// Only -1 counts as failure here; an update matching zero rows still returns true.
			if (das.execute("updateSend", sql, columnMap) == -1) {
				returnValue = false;
			}

		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(),
					"saveSend");
			returnValue = false;

		} finally {
			// Closed on every path, so the caller cannot use das after this method.
			das.close();
		}

		return returnValue;
	}

	/**
	 * Lists each year-month in which paid transactions were created, newest first, as maps holding
	 * the YYYYMM key under month and a year-and-month label under view_monthList. das stays open
	 * for later queries; on a failure the rows collected so far are returned.
	 */
	public Vector<HashMap<String, String>> getMonthList(
			HttpServletRequest req, DAS2 das) {
		Vector<HashMap<String, String>> monthList = new Vector<HashMap<String, String>>();
		String sql = "";
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();

		
		try {
			// The outer SELECT * wrapper applies the ordering after DISTINCT; ordering the YYYYMM
			// text is chronological because its digits have fixed width.
			sql = "SELECT * FROM (SELECT * FROM (SELECT DISTINCT TO_CHAR(CREATE_DT, 'YYYYMM') monthList, "
					+ "TO_CHAR(CREATE_DT, 'YYYY') || '년 ' || TO_CHAR(CREATE_DT, 'MM') || '월' view_monthList "
					+ "FROM BE_DVD_TRX WHERE PAY_YN = 'Y' ) ORDER BY monthList DESC )  ";
			das.select("getMonth", sql, columnMap);

			while (das.next("getMonth")) {
				row = das.getRecord("getMonth");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("month", row.getValue("MONTHLIST"));
				temp.put("view_monthList", row.getValue("VIEW_MONTHLIST"));
				monthList.add(temp);
			}

		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(),
					"getMonthList");
			return monthList;
		}
		return monthList;
	}

	/**
	 * Builds the shipping list of paid transactions joined with academy, DVD and group names,
	 * filtered by organization type (AC when the parameter is absent), send flag and creation
	 * month, then folds rows into one map per run of the same academy. das is closed in finally,
	 * and the organization type is stored in the request for the page.
	 */
	public Vector<HashMap<String, String>> send_list(HttpServletRequest req, 
			DAS2 das) {		
		
		Vector<HashMap<String, String>> sendList = new Vector<HashMap<String, String>>();

		String sql = "";

		String send_flag = req.getParameter("send_flag") == null ? "" : req
				.getParameter("send_flag");
		String enquiry_month = req.getParameter("enquiry_month") == null ? ""
				: req.getParameter("enquiry_month");
		String temp_academyRawid = "";

		String organization_type_cd = req.getParameter("organization_type_cd") == null
				? "AC"
				: req.getParameter("organization_type_cd");

		IHashMap columnMap = new IHashMap();
		DBRecord row = null;

		try {
				sql = "SELECT * FROM (     SELECT AM.RAWID AM_RAWID, BD.RAWID, AM.NAME, AM.PRESIDENT, AM.ADDRESS1, AM.ADDRESS2, "
						+ "    AM.TEL_NUMBER, AM.CELL_NUMBER, CM.NAME DVD_GROUP, DM.TITLE, BD.BUY_NUM, "
						+ "\t TO_CHAR(BD.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, " + "\t TO_CHAR(BD.SEND_DT, 'YYYY-MM-DD') SEND_DT "
						+ "    FROM BE_DVD_TRX BD "
						+ "    INNER JOIN ACADEMY_MST AM ON AM.RAWID = BD.ACADEMY_RAWID AND AM.ORGANIZATION_TYPE_CD = '"+ literal(organization_type_cd) + "'"
						+ "    INNER JOIN BE_DVD_MST DM ON DM.RAWID = BD.BE_DVD_RAWID "
						+ "    INNER JOIN CODE_MST CM ON CM.CATEGORY = 'BE_DVD_GROUP_CD' AND CM.CODE = DM.BE_DVD_GROUP_CD "
						+ "    WHERE BD.PAY_YN = 'Y' /*AND BD.BILL_FLAG_YN = 'Y'*/ ";

				// Optional filters are appended before the ORDER BY and the closing parenthesis,
				// so they must stay ahead of that step.
				if (!(send_flag.equals(""))) {
					sql = sql.concat("AND SEND_YN = '" + literal(send_flag) + "' ");
				}

				if (!(enquiry_month.equals(""))) {
					sql = sql
							.concat("AND TO_CHAR(BD.CREATE_DT, 'YYYYMM') = '"
									+ literal(enquiry_month) + "' ");
				}

				sql = sql
						.concat("    ORDER BY BD.CREATE_DT DESC ) ");

				das.select("getSendList", sql, columnMap);

				HashMap<String, String> temp = null;

				// consecutive rows of the same academy are merged into one entry
				while (das.next("getSendList")) {
					row = das.getRecord("getSendList");

					// A new entry starts when no academy is pending or the academy id changes,
					// after the pending entry is added. Rows are ordered by creation date, not
					// academy, so an academy appears in several entries when its rows are not
					// adjacent: academies A, A, B, A give three entries.
					if (temp_academyRawid.equals("")
							|| !(temp_academyRawid.equals(Integer.toString(row.getInt("AM_RAWID"))))) {
						if (!temp_academyRawid.equals(""))
							sendList.add(temp);

						temp = new HashMap<String, String>();

						temp_academyRawid = Integer.toString((row
								.getInt("AM_RAWID")));

						// buy_num, create_dt, send_dt and the contact fields come only from the
						// first row of a run; later rows extend just rawid, dvd_group and title.
						temp.put("rawid", Integer.toString(row.getInt("RAWID")));
						temp.put("name", row.getValue("NAME"));
						temp.put("president", row.getValue("PRESIDENT"));
						temp.put("address1", row.getValue("ADDRESS1"));
						temp.put("address2", row.getValue("ADDRESS2"));
						temp.put("tel_number", row.getValue("TEL_NUMBER"));
						temp.put("cell_number", row.getValue("CELL_NUMBER"));
						temp.put("dvd_group", row.getValue("DVD_GROUP"));
						temp.put("title",
								row.getValue("TITLE") + "(" + row.getInt("BUY_NUM")
										+ ")");
						temp.put("buy_num", Integer.toString(row.getInt("BUY_NUM")));
						temp.put("create_dt", row.getValue("CREATE_DT"));
						temp.put("send_dt", row.getValue("SEND_DT"));

					} else if (temp_academyRawid.equals(Integer.toString(row.getInt("AM_RAWID")))) {
						// Rows 10 and 11 of one academy end as rawid "10,11", with groups and
						// titles joined by <br> and each title followed by its own count in
						// parentheses.
						temp.put("rawid", temp.get("rawid").concat(
								"," + row.getInt("RAWID")));
						temp.put("dvd_group", temp.get("dvd_group").concat(
								"<br>" + row.getValue("DVD_GROUP")));
						temp.put("title", temp.get("title").concat(
								"<br>" + row.getValue("TITLE") + "("
										+ row.getInt("BUY_NUM") + ")"));
					}
				}

				// The last run has no following academy change to add it, so it is added here;
				// temp stays null when the query returned no rows.
				if (temp != null && temp.size() > 0)
					sendList.add(temp);
			

		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(),
					"send_list");
		} finally {
			das.close();
		}

		// Set even when the query failed, so the page keeps the selected organization type.
		req.setAttribute("organization_type_cd", organization_type_cd);

		return sendList;

	}

	/**
	 * Deletes every transaction whose id appears in the comma list of the single rawid parameter;
	 * a part that is not a number makes numberList throw, which is caught and returns false. das
	 * is closed on every path.
	 */
	public boolean del_app(HttpServletRequest req, DAS2 das) {
		boolean returnValue = true;

		String sql = "";
		ArrayList<String> columnMap = new ArrayList<String>();
		
		System.out.println(req.getParameter("rawid"));

		try {
			sql = "DELETE FROM BE_DVD_TRX WHERE RAWID IN ("
					+ numberList(req.getParameter("rawid")) + ")";
			if (das.execute("del_app", sql, columnMap) == -1) {
				returnValue = false;
			}

		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(),
					"del_app");
			returnValue = false;

		} finally {
			das.close();
		}

		return returnValue;
	}

	/**
	 * Sets or clears the paid state of the transactions listed in each rawids value within one
	 * transaction: pay_yn Y stamps PAY_DT with SYSDATE, any other value sets PAY_YN to N and
	 * empties PAY_DT. A rawids value can be a comma list such as "10,11,12" from a grouped
	 * confirm_list row.
	 */
	public boolean toggle_confirm(HttpServletRequest req, DAS2 das,
			String aca_rawid, String user_rawid) {

		String sql = "";
		boolean returnValue = true;
		ArrayList<String> columnMap = new ArrayList<String>();

		String rawid[] = req.getParameterValues("rawids");
		String pay_yn = req.getParameter("pay_yn");

		try {
			// The transaction starts before the loop, so the commit or rollback below covers every
			// row updated in it, and the first failed update discards all earlier ones.
			das.beginTrans();
			
			for (int i=0;i<rawid.length;i++){
				sql = "UPDATE BE_DVD_TRX ";
				if (pay_yn.equals("Y")) { 
					sql = sql.concat("SET PAY_DT = SYSDATE, PAY_YN = 'Y' ");
				} else {
					sql = sql.concat("SET PAY_DT = '', PAY_YN = 'N' ");
				}
				
				sql = sql.concat("WHERE RAWID IN (" + numberList(rawid[i]) + ")");
				
				if (das.execute("update", sql, columnMap) == -1){
					returnValue = false;
					break;
				}
			}
			
			if (returnValue){
				das.commit();
			} else {
				das.rollback();
			}

		} catch (Exception e) {
			returnValue = false;
			
			// Rollback is attempted again after an exception; a failure there is only printed so
			// the original error is still logged with the last SQL.
			try {
				das.rollback();
			} catch(Exception e1) {
				e1.printStackTrace();
			}
			 
			Exception_Error_Print
					.error_print(e, this.getClass().getName(),
							"toggle_confirm", sql);

		} finally {
			das.close();
		}

		return returnValue;
	}

	/**
	 * Runs the payment confirmation list and leaves its rows in das under jobName for the page,
	 * without closing das. Each row groups transactions: up to five ids joined by commas and
	 * titles joined by <BR>, with BUY_NUM summed over the group, so a sixth or later row adds to
	 * the sum but not to RAWID or TITLE.
	 */
	public void confirm_list(HttpServletRequest req, DAS2 das,
			String jobName, String select_month, String appMonth) {
		
		String sql = "";
		IHashMap columnMap = new IHashMap();
		
		SimpleCalendar sc = new SimpleCalendar();
		String list_type = req.getParameter("list_type") == null ? "" : req.getParameter("list_type");
		// With no end_dt the window ends today; sc.addDate(-29) then shifts the calendar so the
		// default start_dt is 29 days earlier. Dates after start_dt and up to end_dt are kept, so
		// the default window is today and the 28 days before it.
		String end_dt = req.getParameter("end_dt") == null ? sc.getCurrentYear() + "-" + 
				sc.getCurrentMonth() + "-" + sc.getCurrentDate() : req.getParameter("end_dt");
		sc.addDate(-29);
		String start_dt = req.getParameter("start_dt") == null ? sc.getChangeYear() + "-" + 
				sc.getChangeMonth() + "-" + sc.getChangeDate() : req.getParameter("start_dt");		

		try {
			// Organization code SC groups each academy's rows by apply month and filters in the
			// innermost query, before numbering; any other code lists AC academies, groups by
			// creation time and filters the grouped rows. appMonth is used only in the second
			// form.
			if(AppConfig.getInstance().getOrgCd().equals("SC")) {
			
					sql = "SELECT RAWID, TITLE, NAME, BUY_NUM, TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CREATE_DT, APPLY_MONTH, " +
			        "PAY_YN, PAY_DT, REG_NUMBER, " +
			        "     ROW_NUMBER() OVER (PARTITION BY '' ORDER BY CREATE_DT DESC) RN " +
			        "FROM (" +
			        "     SELECT DISTINCT " +
			        "     MAX(DECODE(RN, 1, RAWID)) OVER (PARTITION BY ACADEMY_RAWID, APPLY_MONTH) || " +
			        "      MAX(DECODE(RN, 2, ','||RAWID)) OVER (PARTITION BY ACADEMY_RAWID, APPLY_MONTH) || " +
			        "     MAX(DECODE(RN, 3, ','||RAWID)) OVER (PARTITION BY ACADEMY_RAWID, APPLY_MONTH) || " +
			        "     MAX(DECODE(RN, 4, ','||RAWID)) OVER (PARTITION BY ACADEMY_RAWID, APPLY_MONTH) || " +
			        "     MAX(DECODE(RN, 5, ','||RAWID)) OVER (PARTITION BY  ACADEMY_RAWID, APPLY_MONTH) RAWID, " +
			        "     MAX(DECODE(RN, 1, TITLE)) OVER (PARTITION BY ACADEMY_RAWID, APPLY_MONTH) || " +
			        "      MAX(DECODE(RN, 2, '<BR>'||TITLE)) OVER (PARTITION BY  ACADEMY_RAWID, APPLY_MONTH) || " +
			        "     MAX(DECODE(RN, 3, '<BR>'||TITLE)) OVER (PARTITION BY  ACADEMY_RAWID, APPLY_MONTH) || " +
			        "     MAX(DECODE(RN, 4, '<BR>'||TITLE)) OVER (PARTITION BY  ACADEMY_RAWID, APPLY_MONTH) || " +
			        "     MAX(DECODE(RN, 5, '<BR>'||TITLE)) OVER (PARTITION BY  ACADEMY_RAWID, APPLY_MONTH) TITLE, " +
			        "     NAME, BUY_NUM, CREATE_DT, APPLY_MONTH, PAY_YN, PAY_DT, REG_NUMBER " +
			        "FROM (" +
			        "           SELECT BE1.RAWID, '['||CM.NAME||']'||BE2.TITLE TITLE, AM.NAME, AM.REG_NUMBER, AM.RAWID ACADEMY_RAWID, " +
			        "          SUM(BE1.BUY_NUM) OVER (PARTITION BY BE1.ACADEMY_RAWID, BE1.APPLY_MONTH) BUY_NUM, TO_DATE(BE1.CREATE_DT, 'yyyy-mm-dd') CREATE_DT, " +
			        "          NVL(BE1.APPLY_MONTH, '00') APPLY_MONTH, PAY_YN, TO_CHAR(PAY_DT, 'YYYY-MM-DD') PAY_DT, " +
			        "         ROW_NUMBER() OVER (PARTITION BY BE1.ACADEMY_RAWID, BE1.APPLY_MONTH ORDER BY BE1.ACADEMY_RAWID, BE1.CREATE_DT) RN " +
			        "          FROM BE_DVD_TRX BE1 " +
			        "          INNER JOIN BE_DVD_MST BE2 ON BE2.RAWID = BE1.BE_DVD_RAWID " +
			        "           INNER JOIN CODE_MST CM ON CM.CATEGORY = 'BE_DVD_GROUP_CD' AND CM.CODE = BE2.BE_DVD_GROUP_CD " +
			        "         INNER JOIN ACADEMY_MST AM ON AM.RAWID = BE1.ACADEMY_RAWID AND AM.ORGANIZATION_TYPE_CD = 'SC'" +
			        " WHERE ";
				
				// Optional filters end with AND because the date or month clause appended next
				// always completes the WHERE and closes the open parentheses.
				if(!(list_type.equals(""))){
					sql = sql.concat("PAY_YN = '" + literal(list_type) + "' AND ");
				}
				if(select_month.equals("")) {
					 // Dates are compared as YYYY-MM-DD text, which orders correctly only when
					 // start_dt and end_dt use the same zero-padded form; a select_month value
					 // replaces the date window with that whole month.
					 sql = sql.concat(" TO_CHAR(BE1.CREATE_DT, 'YYYY-MM-DD') > '" + literal(start_dt) + "' " +
					 		"AND TO_CHAR(BE1.CREATE_DT, 'YYYY-MM-DD') <= '" + literal(end_dt) + "') ORDER BY CREATE_DT DESC, NAME )" +
					 		" ");
				}  else {
					 sql = sql.concat("TO_CHAR (BE1.CREATE_DT, 'YYYYMM') = '" + literal(select_month) + "') ORDER BY CREATE_DT DESC, NAME )" +
					 	" ");
				}
				
			} else {
				sql = "SELECT RAWID, TITLE, NAME, BUY_NUM, TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CREATE_DT, APPLY_MONTH, " +
		        "PAY_YN, PAY_DT, REG_NUMBER, " +
		        "     ROW_NUMBER() OVER (PARTITION BY '' ORDER BY CREATE_DT DESC) RN " +
		        "FROM (" +
		        "     SELECT DISTINCT " +
		        "     MAX(DECODE(RN, 1, RAWID)) OVER (PARTITION BY CREATE_DT) || " +
		        "      MAX(DECODE(RN, 2, ','||RAWID)) OVER (PARTITION BY CREATE_DT) || " +
		        "     MAX(DECODE(RN, 3, ','||RAWID)) OVER (PARTITION BY CREATE_DT) || " +
		        "     MAX(DECODE(RN, 4, ','||RAWID)) OVER (PARTITION BY CREATE_DT) || " +
		        "     MAX(DECODE(RN, 5, ','||RAWID)) OVER (PARTITION BY CREATE_DT) RAWID, " +
		        "     MAX(DECODE(RN, 1, TITLE)) OVER (PARTITION BY CREATE_DT) || " +
		        "      MAX(DECODE(RN, 2, '<BR>'||TITLE)) OVER (PARTITION BY CREATE_DT) || " +
		        "     MAX(DECODE(RN, 3, '<BR>'||TITLE)) OVER (PARTITION BY CREATE_DT) || " +
		        "     MAX(DECODE(RN, 4, '<BR>'||TITLE)) OVER (PARTITION BY CREATE_DT) || " +
		        "     MAX(DECODE(RN, 5, '<BR>'||TITLE)) OVER (PARTITION BY CREATE_DT) TITLE, " +
		        "     NAME, BUY_NUM, CREATE_DT, APPLY_MONTH, PAY_YN, PAY_DT, REG_NUMBER " +
		        "FROM (" +
		        "           SELECT BE1.RAWID, '['||CM.NAME||']'||BE2.TITLE TITLE, AM.NAME, AM.REG_NUMBER, " +
		        "          SUM(BE1.BUY_NUM) OVER (PARTITION BY BE1.ACADEMY_RAWID, BE1.CREATE_DT) BUY_NUM, BE1.CREATE_DT, " +
		        "          NVL(BE1.APPLY_MONTH, '00') APPLY_MONTH, PAY_YN, TO_CHAR(PAY_DT, 'YYYY-MM-DD') PAY_DT, " +
		        "         ROW_NUMBER() OVER (PARTITION BY BE1.ACADEMY_RAWID, BE1.CREATE_DT ORDER BY BE1.ACADEMY_RAWID, BE1.CREATE_DT) RN " +
		        "          FROM BE_DVD_TRX BE1 " +
		        "          INNER JOIN BE_DVD_MST BE2 ON BE2.RAWID = BE1.BE_DVD_RAWID " +
		        "           INNER JOIN CODE_MST CM ON CM.CATEGORY = 'BE_DVD_GROUP_CD' AND CM.CODE = BE2.BE_DVD_GROUP_CD " +
		        "         INNER JOIN ACADEMY_MST AM ON AM.RAWID = BE1.ACADEMY_RAWID AND AM.ORGANIZATION_TYPE_CD = 'AC'" +
		        "     )  WHERE ";
		

			
				if(!(list_type.equals(""))) {
					sql = sql.concat("PAY_YN = '" + literal(list_type) + "' AND ");
				}
			
				if(!appMonth.equals("")) {
					sql = sql.concat("APPLY_MONTH = '" + literal(appMonth) + "' AND ");
				}
				
				if(select_month.equals("")) {
					 sql = sql.concat("(TO_CHAR(CREATE_DT, 'YYYY-MM-DD') > '"
							 + literal(start_dt) + "' AND TO_CHAR(CREATE_DT, 'YYYY-MM-DD') <= '" + literal(end_dt)
							 + "') ORDER BY CREATE_DT DESC, NAME )" +
				 		" ");
				} else {
					 sql = sql.concat("TO_CHAR (CREATE_DT, 'YYYYMM') = '" + literal(select_month) + "' ORDER BY CREATE_DT DESC, NAME )" +
					 	" ");
					}
			
			} //end of else..
			
			// Errors are only logged; the caller gets no sign that the query failed.
			das.select(jobName, sql, columnMap);
			
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(),
					"confirm_list");
		}
	}

	/**
	 * Lists one academy's order history, one row per creation time: up to five ids joined by
	 * commas, titles joined by <BR>, the summed count, and the total of count times unit price
	 * formatted with thousands separators. academy_rawid is placed in the SQL unquoted, so it must
	 * be numeric text; execute passes the session value.
	 */
	public void enquiry(DAS2 das, String academy_rawid, String jobName) {
	
			String sql = "";
			IHashMap columnMap = new IHashMap();
		
			try {
				
				sql = "SELECT * FROM (SELECT DISTINCT TO_CHAR(CREATE_DT, 'YYYY-MM-DD') CREATE_DT, APPLY_MONTH, "
						+ "BUY_NUM, "
						+ " A.CREATE_DT AS DT "
						+ ",PAY_DT, PAY_YN, PRICE, "
						+ "MAX(DECODE(RN, 1, RAWID)) OVER (PARTITION BY CREATE_DT) || "
						+ "MAX(DECODE(RN, 2, ','||RAWID)) OVER (PARTITION BY CREATE_DT) || "
						+ "MAX(DECODE(RN, 3, ','||RAWID)) OVER (PARTITION BY CREATE_DT) || "
						+ "MAX(DECODE(RN, 4, ','||RAWID)) OVER (PARTITION BY CREATE_DT) || "
						+ "MAX(DECODE(RN, 5, ','||RAWID)) OVER (PARTITION BY CREATE_DT) RAWID, "
						+ "MAX(DECODE(RN, 1, TITLE)) OVER (PARTITION BY CREATE_DT) || "
						+ "MAX(DECODE(RN, 2, '<BR>'||TITLE)) OVER (PARTITION BY CREATE_DT) || "
						+ "MAX(DECODE(RN, 3, '<BR>'||TITLE)) OVER (PARTITION BY CREATE_DT) || "
						+ "MAX(DECODE(RN, 4, '<BR>'||TITLE)) OVER (PARTITION BY CREATE_DT) || "
						+ "MAX(DECODE(RN, 5, '<BR>'||TITLE)) OVER (PARTITION BY CREATE_DT) TITLE "
						+ "FROM ( "
						+ "    SELECT BE1.RAWID, '['||CM.NAME||']'||BE2.TITLE TITLE, BE1.CREATE_DT, BE1.APPLY_MONTH, "
						+ "     TO_CHAR(BE1.PAY_DT, 'YYYY-MM-DD') PAY_DT, BE1.PAY_YN, TO_CHAR(SUM(BE2.PRICE * "
						+ "BUY_NUM) OVER (PARTITION BY BE1.ACADEMY_RAWID, BE1.CREATE_DT), '99,999,999') PRICE, "
						+ "    SUM(BUY_NUM) OVER (PARTITION BY BE1.ACADEMY_RAWID, BE1.CREATE_DT) BUY_NUM, "
						+ "     ROW_NUMBER() OVER (PARTITION BY BE1.ACADEMY_RAWID, BE1.CREATE_DT ORDER BY BE1.CREATE_DT DESC) RN "
						+ "FROM BE_DVD_TRX BE1 "
						+ "     INNER JOIN BE_DVD_MST BE2 ON BE2.RAWID = BE1.BE_DVD_RAWID  "
						+ "\t INNER JOIN CODE_MST CM ON CM.CATEGORY = 'BE_DVD_GROUP_CD' AND CM.CODE = BE2.BE_DVD_GROUP_CD "
						+ "    INNER JOIN ACADEMY_MST AM ON AM.RAWID = BE1.ACADEMY_RAWID "
						+ "     WHERE BE1.ACADEMY_RAWID = " + academy_rawid + ") A ORDER BY DT DESC) ";
				
				// Rows stay in das under jobName for the page, newest first by the full creation
				// timestamp DT rather than the day text.
				das.select(jobName, sql, columnMap);
				
			} catch (Exception e) {
				Exception_Error_Print.error_print(e, this.getClass().getName(),
						"enquiry");
			}
		
	}

	/**
	 * Inserts one unpaid, unsent transaction per checked DVD id in chk_dvd2, all in one
	 * transaction; the count comes from the parameter named buy_num followed by that id, so id 15
	 * reads buy_num15. das is closed on every path.
	 */
	public boolean app_save(DAS2 das, HttpServletRequest req, String academy_rawid) {
		
			String sql = "";
			ArrayList<String> columnMap = new ArrayList<String>();
		
			boolean returnValue = true;
			String chk_dvd[] = req.getParameterValues("chk_dvd2");
			String apply_month = req.getParameter("apply_month");
			
			try {
				das.beginTrans();			
				for(int i = 0; i < chk_dvd.length; i++){
					String buy_num = req.getParameter("buy_num" + chk_dvd[i]);
					
					sql = "INSERT INTO BE_DVD_TRX (RAWID, BE_DVD_RAWID, ACADEMY_RAWID, BUY_NUM, DESCRIPTION, " +
							 "CREATE_DT, APPLY_MONTH, PAY_DT, PAY_YN, SEND_DT, SEND_YN)" +
							 "VALUES ( SEQ_BE_DVD_TRX.NEXTVAL, " + numberList(chk_dvd[i]) + ", " + academy_rawid + ", " 
							 + numberList(buy_num) + ", '', SYSDATE, '" + literal(apply_month) + "', '', 'N', '', 'N')";
					
					// Any result other than exactly one inserted row is a failure, which stops the
					// loop and rolls back every earlier insert.
					if (das.execute("insert_app" + i, sql, columnMap) != 1){
						returnValue = false;
						break;
					}
					
				} // end for
				
				if (returnValue){
					das.commit();
				} else {
					das.rollback();
				}
				
			} catch (Exception e) {
				try {
					das.rollback();
				} catch (Exception j){
					System.out.println("Das rollback error !!!");
				}
					
				Exception_Error_Print
						.error_print(e, this.getClass().getName(),
								"app_save", sql);
	
				returnValue = false;
				
			} finally {
				das.close();
			}
		
		return returnValue;
	}

	/**
	 * Reads the active DVD group codes in CODE_ORDER into maps with code and name, which execute
	 * returns as groupList beside the selected group_cd; das stays open and errors yield a partial
	 * or empty list.
	 */
	public Vector<HashMap<String, String>> getGroupList(DAS2 das) {
		Vector<HashMap<String, String>> groupList = new Vector<HashMap<String, String>>();
		
		DBRecord row = null;
		IHashMap columnMap = new IHashMap();

		String sql = "";		
		sql = "SELECT * FROM (SELECT CODE, NAME FROM CODE_MST WHERE CATEGORY = 'BE_DVD_GROUP_CD' AND USE_YN = 'Y' "
				+ "ORDER BY CODE_ORDER) ";

		try {
			das.select("getGroupList", sql, columnMap);

			while (das.next("getGroupList")) {
				row = das.getRecord("getGroupList");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));

				groupList.add(temp);
			}

		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(),
					"getGroupList");
		}

		return groupList;

	}

	/**
	 * Lists every DVD not marked deleted with its group name and formatted price, plus IS_BUY,
	 * which is Y when this academy has any transaction for it, and BUY_DT, its latest payment
	 * date. The LEFT JOIN gives one row per matching transaction, and DISTINCT with the windowed
	 * MAX folds them back to one row per DVD; a DVD never ordered still appears with IS_BUY N.
	 */
	public void get_dvdList(DAS2 das, String jobName, String group_cd,
			String academy_rawid) {

		String sql = "";
		IHashMap columnMap = new IHashMap();

		sql = "SELECT * FROM (SELECT DISTINCT BD.RAWID, CM.NAME, CM.CODE_ORDER, BD.TITLE, BD.DESCRIPTION, "
				+ "TO_CHAR(BD.PRICE, '999,999') PRICE, BD.CREATE_DT, "
				+ "DECODE(DT.RAWID, NULL, 'N', 'Y') IS_BUY, "
				+ "TO_CHAR(MAX(DT.PAY_DT) OVER (PARTITION BY BD.RAWID), 'YYYY-MM-DD') BUY_DT "
				+ "FROM BE_DVD_MST BD "
				+ "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'BE_DVD_GROUP_CD' AND CM.CODE = BD.BE_DVD_GROUP_CD "
				+ "LEFT JOIN BE_DVD_TRX DT ON DT.ACADEMY_RAWID = "+academy_rawid+" AND DT.BE_DVD_RAWID = BD.RAWID "
				+ "WHERE BD.DEL_YN = 'N' ";

		// A null or blank group_cd leaves the list unfiltered.
		if (!(group_cd == null || group_cd.trim().equals(""))){
			sql = sql.concat("AND BD.BE_DVD_GROUP_CD = '" + literal(group_cd) + "' ");
		}

		sql = sql.concat("ORDER BY CM.CODE_ORDER, BD.CREATE_DT DESC) ");
		
		try {
			das.select(jobName, sql, columnMap);

		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(),
					"get_dvdList");
		}
	}

	/**
	 * Doubles each single quote so the value stays inside a quoted SQL literal, turning it's into
	 * it''s; null is returned as null.
	 */
	private String literal(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Rebuilds a comma list from parsed numbers, so " 3, 7" gives "3,7". A part that is not a
	 * whole number, including an empty part, throws NumberFormatException, which each caller's try
	 * block turns into a false result; null returns null.
	 */
	private String numberList(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String part : value.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(Long.parseLong(part.trim()));
		}
		return sb.toString();
	}
}
