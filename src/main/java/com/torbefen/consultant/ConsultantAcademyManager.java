/*
 * Serves the consultant screens for academies and their monthly billing. execute accepts only a
 * session user_type of "C" and opens one DAS2 connection from the configured database name. It
 * then dispatches on the method parameter to a helper that reads or updates ACADEMY_MST and the
 * billing tables, and it forwards, never redirects, to returnURL or to a result or error page. The
 * connection is shared: pay_month, month_list and modifyAcademy close it in their finally blocks,
 * and execute closes it on the other branches. Request values reach SQL text in pay_month,
 * modifyAcademy and academyInfo only after isNumber accepts them.
 */
package com.torbefen.consultant;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.torbefen.admin.action.Admin_AcademyUserAction;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Has no fields, so every per-request value lives in locals, the request or the session.
 */
public class ConsultantAcademyManager implements Command {

	/**
	 * Collects the session and request inputs, checks the user type, opens das, runs one helper
	 * and stores its results as request attributes for the forwarded JSP.
	 */
	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {

		ActionForward forward = new ActionForward();
		
		try {
			// This must run before the first getParameter call, or parameters are decoded with the
			// container default instead of UTF-8.
			req.setCharacterEncoding("utf-8");
		}
		catch(UnsupportedEncodingException e) {
			// On this path no session value is read and no connection exists yet, so the error
			// page is returned directly.
			System.out.println(this.getClass().getName());
			System.out.println(e);
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}
		
		HttpSession session = req.getSession();
		
		// user_type and rawid come from the session, not the request. rawid is the consultant key
		// that scopes the academy queries below.
		String user_type = (String)session.getAttribute("user_type");
		String rawid = (String)session.getAttribute("rawid");
		String method = req.getParameter("method");
		String returnURL = req.getParameter("returnURL");
		DAS2 das = null;
		
		// Any type other than "C" is rejected, including a missing attribute, because the literal
		// is the receiver of equals. The forward keeps the request, so ERROR_MSG reaches the JSP.
		if(!"C".equals(user_type)) {
			req.setAttribute("ERROR_MSG", "본부장만 사용할 수 있는 메뉴입니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			
			return forward;
		}
		
		try {
			// The connection is opened only after authorization, so rejected requests never reach
			// the database.
			das = new DAS2(AppConfig.getInstance().getDBName());
		}
		catch(Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "execute");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			
			return forward;
		}
		
		// On every branch das is closed exactly once, either here or inside the helper's finally
		// block.
		if(method.equals("academyList")) {
			// The list is scoped by the session rawid, not by a request value.
			req.setAttribute("academy_list", this.academyList(das, req, rawid));
			das.close();
		}
		else if(method.equals("academyInfo")) {
			req.setAttribute("academyInfo", this.academyInfo(das, req));
			das.close();
		}
		else if(method.equals("modifyAcademy")) {
			// false covers both rejected input and a database error, so both show the same
			// message. This branch ignores returnURL and always shows result.jsp.
			if(this.modifyAcademy(das, req)) {
				req.setAttribute("RESULT_MSG", "수정되었습니다.");
			}
			else {
				req.setAttribute("RESULT_MSG", "오류가 발생하였습니다.");
			}
			
			das.close();
			forward.setRedirect(false);
			forward.setURL("/common/result.jsp");
			return forward;
		}
		else if(method.equals("academy_userInfo")) {
			// This branch does not query das. The count comes from Admin_AcademyUserAction, called
			// with the configured franchise code, the session rawid and two empty strings.
			Admin_AcademyUserAction aau = new Admin_AcademyUserAction();
			String franchise_cd = AppConfig.getInstance().getFranchiseCd();
			
			req.setAttribute("academyUserCount", aau.getAcademyUseCount(franchise_cd, rawid, "", ""));
			das.close();
		}
		else if(method.equals("month_list")) {
			// month_list and pay_month close das themselves, so there is no close here.
			this.month_list(das, req);
		}
		else if(method.equals("pay_month")) {
			this.pay_month(das, req);
		}
		else {
			// Any other method value still closes das and forwards to returnURL without data
			// attributes.
			das.close();
		}
		
		// leftmenu is passed back unchanged so the target page can render its menu.
		req.setAttribute("leftmenu", req.getParameter("leftmenu"));
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
	}

	// Only integer text may be concatenated into the SQL statements
	private static boolean isNumber(String value) {
		// matches tests the whole string. For example, "202403" and "-5" pass, while "2024-03", ""
		// and null fail.
		return value != null && value.matches("-?\\d+");
	}

	/**
	 * Fills four request attributes for one consultant and billing month: a one-row consultant
	 * summary, one row per active academy, the three newest billing months, and month itself. It
	 * returns early without setting attributes when c_rawid or month is not an integer, or when
	 * c_rawid differs from the session rawid. The finally block still closes das on that path.
	 */
	public void pay_month(DAS2 das , HttpServletRequest req) {
		// Holds at most one map, because only the first row of the summary query is read.
		Vector<HashMap<String, Integer>> total_pay = new Vector<HashMap<String, Integer>>();
		Vector<HashMap<String, String>> academy_total_pay = new Vector<HashMap<String, String>>();
		Vector<HashMap<String, String>> month_list = new Vector<HashMap<String, String>>();
		
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String sql = "";
		
		String c_rawid = req.getParameter("c_rawid");
		String month = req.getParameter("month");
		
		try {
			// Example: session rawid "15", c_rawid "15" and month "202403" pass. month is matched
			// against BILL_MM and to_char(...,'YYYYMM'), so any other integer passes the check but
			// matches no rows.
			if(!isNumber(c_rawid) || !isNumber(month) || !c_rawid.equals(req.getSession().getAttribute("rawid"))) {
				return;
			}
			// Inner part a: one row per active academy (IS_USED 'A'), with distinct active
			// non-tutor users and the month's F and M money. Window sums partitioned by the
			// constant '' span all rows, so each row carries consultant totals. Part b totals
			// paid, undeleted call products of the month. Part c totals writing products. Only
			// left joins add them. rn = 1 keeps one row because all rows repeat the same totals.
			sql = "select * from(" + 
					"    select rownum rn, a.academy_cnt,a.user_cnt id_cnt,a.sum_total_bill,a.id_sct_pay," + 
					"        nvl(b.price,0) call_total_bill,nvl(b.sct_pay,0) call_sct_pay, nvl(c.price,0) writing_total_bill, " + 
					"        nvl(c.sct_pay,0) writing_sct_pay, nvl(a.sum_join_bill,0) sum_join_bill,nvl(a.join_sct_pay,0) join_sct_pay," + 
					"        (a.id_sct_pay+nvl(b.sct_pay,0)+nvl(c.sct_pay,0)+nvl(a.join_sct_pay,0)) total_pay" + 
					"    from (SELECT ACADEMY_RAWID, ACADEMY_CNT, SUM(USER_CNT) OVER(PARTITION BY '') USER_CNT, SUM(TOTAL_BILL) OVER (PARTITION BY '') TOTAL_BILL," + 
					"    SUM(M_MONEY) OVER (PARTITION BY '') SUM_TOTAL_BILL, TRUNC((SUM(M_MONEY) OVER (PARTITION BY '')/1.1)*(ID_PCENT/100),0) ID_SCT_PAY," + 
					"    SUM(F_MONEY) OVER (PARTITION BY '') SUM_JOIN_BILL, TRUNC(SUM(F_MONEY_1) OVER(PARTITION BY ''),0) JOIN_SCT_PAY," + 
					"    CONSULTANT_RAWID FROM (" + 
					"        SELECT DISTINCT AM.RAWID ACADEMY_RAWID, COUNT(DISTINCT AM.RAWID) OVER (PARTITION BY CM.RAWID) ACADEMY_CNT" + 
					"        , COUNT(DISTINCT UM.RAWID) OVER (PARTITION BY CM.RAWID, AM.RAWID) USER_CNT" + 
					"       , NVL(AB.TOTAL_BILL, 0) TOTAL_BILL" + 
					"       , CM.ID_PCENT" + 
					"      , SUM(DISTINCT" + 
					"               CASE" + 
					"                   WHEN AMT.MONEY_TYPE = 'F' THEN AMT.IN_MONEY" + 
					"                   ELSE 0" + 
					"               END" + 
					"            ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) F_MONEY" + 
					"       , SUM(DISTINCT" + 
					"               CASE" + 
					"                   WHEN AMT.MONEY_TYPE = 'M' THEN AMT.IN_MONEY" + 
					"                   ELSE 0" + 
					"               END" + 
					"            ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) M_MONEY," + 
					"          SUM(DISTINCT" + 
					"               CASE" + 
					"                   WHEN AMT.MONEY_TYPE = 'F' AND (AMT.IN_MONEY-2100000) >0 THEN (AMT.IN_MONEY-2100000)" + 
					"                   ELSE 0" + 
					"               END" + 
					"            ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) F_MONEY_1," + 
					"                    CM.RAWID CONSULTANT_RAWID" + 
					"       FROM CONSULTANT_MST CM" + 
					"       INNER JOIN ACADEMY_MST AM ON AM.CONSULTANT_RAWID = CM.RAWID AND AM.IS_USED = 'A'" + 
					"       LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' AND UM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N'" + 
					"       LEFT JOIN ACADEMY_BILL_TRX AB ON AB.ACADEMY_RAWID = AM.RAWID AND AB.BILL_MM = '" + month + "'" + 
					"       LEFT JOIN ACADEMY_MONEY_TRX AMT ON AMT.ACADEMY_RAWID = AM.RAWID AND AMT.BILL_MM = '" + month + "'" + 
					"        WHERE CM.RAWID = " + c_rawid + "" + 
					")) a" + 
					"    left join (" + 
					"select sum(price)over(partition by '') price,sum(sct_pay)over(partition by '') sct_pay,  consultant_rawid from(" + 
					" select distinct chk,price,sct_pay,consultant_rawid from (" + 
					"  select cpm.price,cpm.sct_pay, to_char(cupt.create_dt,'YYYY-MM-DD')||'-'||cupt.call_pay_trx_rawid chk, cupt.user_rawid, am.consultant_rawid from call_user_pay_trx cupt " + 
					"     inner join call_pay_trx cpt on cpt.rawid = cupt.call_pay_trx_rawid AND CPT.PAY_YN = 'Y' AND CPT.DEL_YN = 'N'" + 
					"     inner join call_product_mst cpm on CPM.RAWID = CPT.CALL_PRODUCT_RAWID" + 
					"     inner join academy_mst am on am.rawid = cpt.academy_rawid" + 
					"     where to_char(cupt.create_dt,'YYYYMM') = '" + month + "' and am.consultant_rawid = " + c_rawid + "" + 
					"))) b" + 
					"         on a.consultant_rawid = b.consultant_rawid" + 
					"    left join (" + 
					"SELECT sum(price)over(partition by '') price, sum(SCT_PAY)over(partition by '') sct_pay,consultant_rawid from(" + 
					"    select WPM.SCT_PAY,WPM.PRICE,am.consultant_rawid,wpt.create_dt " + 
					"     from writing_pay_trx wpt" + 
					"        inner join writing_product_mst wpm on wpt.writing_product_rawid = wpm.rawid" + 
					"        inner join academy_mst am on wpt.academy_rawid = am.rawid" + 
					"        )" + 
					"where to_char(create_dt,'YYYYMM') = '" + month + "' and consultant_rawid = " + c_rawid + "" + 
					") c " + 
					"          on a.consultant_rawid = c.consultant_rawid" + 
					")" + 
					"where rn = 1 ";
			// ID_SCT_PAY example: M money 1,100,000 with ID_PCENT 30 gives trunc(1,100,000/1.1 ×
			// 0.30) = 300,000. JOIN_SCT_PAY adds only the part of each F amount above 2100000:
			// 2,500,000 contributes 400,000 and 2,000,000 contributes 0. TOTAL_PAY adds these two
			// to the call and writing sct_pay.
			das.select("total_pay",sql,columnMap);
			// No row comes back when the consultant has no active academy, because academies are
			// inner joined. total_pay then stays empty.
			if(das.next("total_pay")) {
				row = das.getRecord("total_pay");
			
				HashMap<String, Integer> temp = new HashMap<String, Integer>();
				temp.put("academy_cnt", row.getInt("ACADEMY_CNT"));
				// ID_CNT is the consultant-wide sum of each academy's user count, aliased from
				// a.user_cnt.
				temp.put("id_cnt",row.getInt("ID_CNT"));
				temp.put("sum_total_bill", row.getInt("SUM_TOTAL_BILL"));
				temp.put("id_sct_pay", row.getInt("ID_SCT_PAY"));
				temp.put("call_total_bill",row.getInt("CALL_TOTAL_BILL"));
				temp.put("call_sct_pay",row.getInt("CALL_SCT_PAY"));
				temp.put("writing_total_bill",row.getInt("WRITING_TOTAL_BILL"));
				temp.put("writing_sct_pay",row.getInt("WRITING_SCT_PAY"));
				temp.put("sum_join_bill",row.getInt("SUM_JOIN_BILL"));
				temp.put("join_sct_pay",row.getInt("JOIN_SCT_PAY"));
				temp.put("total_pay",row.getInt("TOTAL_PAY"));
				total_pay.add(temp);
				}
				
			
			// One row per active academy, ordered by NAME, with the same formulas applied per
			// academy. Call and writing totals are partitioned by academy and joined on
			// ACADEMY_RAWID. Because truncation happens per academy here but on the total above,
			// the M_MONEY_PAY values can add up to less than ID_SCT_PAY, never more.
			sql = "SELECT * FROM (" + 
					"    SELECT A.NAME,A.USER_CNT,A.TOTAL_BILL,A.M_MONEY,A.M_MONEY_PAY," + 
					"           NVL(B.PRICE,0) CALL_PRICE," +
					"    NVL(B.SCT_PAY,0) CALL_SCT_PAY," +
					"    NVL(C.PRICE,0) WRITING_PRICE," + 
					"    NVL(C.SCT_PAY,0) WRITING_SCT_PAY," + 
					"           A.F_MONEY,A.F_MONEY_PAY," + 
					"    (A.M_MONEY_PAY+NVL(B.SCT_PAY,0)+NVL(C.SCT_PAY,0)+A.F_MONEY_PAY) TOTAL_PAY" + 
					"           FROM(" + 
					"            SELECT ACADEMY_RAWID,NAME,USER_CNT,TOTAL_BILL,M_MONEY,TRUNC((M_MONEY/1.1)*(ID_PCENT/100),0) M_MONEY_PAY," + 
					"                  F_MONEY,F_MONEY_1 F_MONEY_PAY" + 
					"                   FROM(" + 
					"            SELECT DISTINCT AM.RAWID ACADEMY_RAWID,AM.NAME, COUNT(DISTINCT UM.RAWID) OVER (PARTITION BY CM.RAWID, AM.RAWID) USER_CNT," + 
					"            NVL(AB.TOTAL_BILL, 0) TOTAL_BILL, CM.ID_PCENT, CM.JOIN_PCENT, " +
					"             SUM(DISTINCT" + 
					"                CASE" + 
					"                    WHEN AMT.MONEY_TYPE = 'F' THEN AMT.IN_MONEY" + 
					"                    ELSE 0" + 
					"                END" + 
					"             ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) F_MONEY," + 
					"              SUM(DISTINCT" + 
					"                CASE" + 
					"                    WHEN AMT.MONEY_TYPE = 'M' THEN AMT.IN_MONEY" + 
					"                    ELSE 0" + 
					"                END" + 
					"             ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) M_MONEY," + 
					"             SUM(DISTINCT" + 
					"                CASE" + 
					"                    WHEN AMT.MONEY_TYPE = 'F' AND (AMT.IN_MONEY-2100000) >0 THEN (AMT.IN_MONEY-2100000)" + 
					"                    ELSE 0" + 
					"                END" + 
					"             ) OVER (PARTITION BY AMT.ACADEMY_RAWID, AMT.BILL_MM) F_MONEY_1," + 
					"             CM.RAWID CONSULTANT_RAWID" + 
					"             FROM CONSULTANT_MST CM" + 
					"             INNER JOIN ACADEMY_MST AM ON AM.CONSULTANT_RAWID = CM.RAWID AND AM.IS_USED = 'A'" + 
					"             LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' AND UM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N'" + 
					"             LEFT JOIN ACADEMY_BILL_TRX AB ON AB.ACADEMY_RAWID = AM.RAWID AND AB.BILL_MM = '" + month + "'" + 
					"             LEFT JOIN ACADEMY_MONEY_TRX AMT ON AMT.ACADEMY_RAWID = AM.RAWID AND AMT.BILL_MM = '" + month + "'" + 
					"             WHERE CM.RAWID = " + c_rawid + "" + 
					")" + 
					"          ) A" + 
					"          LEFT JOIN (" + 
					"            SELECT DISTINCT RAWID ACADEMY_RAWID,SUM(PRICE)OVER(PARTITION BY RAWID) PRICE, SUM(SCT_PAY)OVER(PARTITION BY RAWID) SCT_PAY, CONSULTANT_RAWID" + 
					"             FROM(" + 
					"                SELECT DISTINCT AM.RAWID,CPM.PRICE,CPM.SCT_PAY,TO_CHAR(CUPT.CREATE_DT,'YYYY-MM-DD')||'-'||CUPT.CALL_PAY_TRX_RAWID CHK, AM.CONSULTANT_RAWID" + 
					"                FROM CALL_USER_PAY_TRX CUPT" + 
					"                INNER JOIN CALL_PAY_TRX CPT ON CPT.RAWID = CUPT.CALL_PAY_TRX_RAWID AND CPT.PAY_YN = 'Y' AND CPT.DEL_YN = 'N'" + 
					"                INNER JOIN CALL_PRODUCT_MST CPM ON CPM.RAWID = CPT.CALL_PRODUCT_RAWID" + 
					"                INNER JOIN ACADEMY_MST AM ON AM.RAWID = CPT.ACADEMY_RAWID" + 
					"                WHERE TO_CHAR(CUPT.CREATE_DT,'YYYYMM') = '" + month + "' AND AM.CONSULTANT_RAWID = " + c_rawid + "" + 
					"                )" + 
					"            ) B ON A.ACADEMY_RAWID = B.ACADEMY_RAWID" + 
					"             LEFT JOIN (" + 
					"                SELECT ACADEMY_RAWID,SUM(PRICE)OVER(PARTITION BY ACADEMY_RAWID) PRICE, SUM(SCT_PAY)OVER(PARTITION BY ACADEMY_RAWID) SCT_PAY,CONSULTANT_RAWID" + 
					"                 FROM(" + 
					"                    SELECT AM.RAWID ACADEMY_RAWID,WPM.SCT_PAY,WPM.PRICE,AM.CONSULTANT_RAWID,WPT.CREATE_DT" + 
					"                    FROM WRITING_PAY_TRX WPT" + 
					"                    INNER JOIN WRITING_PRODUCT_MST WPM ON WPT.WRITING_PRODUCT_RAWID = WPM.RAWID" + 
					"                    INNER JOIN ACADEMY_MST AM ON WPT.ACADEMY_RAWID = AM.RAWID" + 
					"                ) WHERE TO_CHAR(CREATE_DT,'YYYYMM') = '" + month + "' AND CONSULTANT_RAWID = " + c_rawid + "" + 
					"            ) C ON A.ACADEMY_RAWID = C.ACADEMY_RAWID" + 
					"                ORDER BY NAME" + 
					"            )" + 
					" ";
			columnMap.clear();
			// Each query gets its own name, which next and getRecord use to read that result.
			das.select("academy_total",sql,columnMap);
			
			// Numeric columns are stored as decimal strings, so every value in these maps is text.
			while(das.next("academy_total")) {
				row = das.getRecord("academy_total");
				HashMap<String, String> temp2 = new HashMap<String, String>();
				
				temp2.put("name", row.getValue("NAME"));
				temp2.put("user_cnt",Integer.toString(row.getInt("USER_CNT")));
				temp2.put("total_bill",Integer.toString(row.getInt("TOTAL_BILL")));
				temp2.put("m_money",Integer.toString(row.getInt("M_MONEY")));
				temp2.put("m_money_pay",Integer.toString(row.getInt("M_MONEY_PAY")));
				temp2.put("call_price",Integer.toString(row.getInt("CALL_PRICE")));
				temp2.put("call_sct_pay",Integer.toString(row.getInt("CALL_SCT_PAY")));
				temp2.put("writing_price",Integer.toString(row.getInt("WRITING_PRICE")));
				temp2.put("writing_sct_pay",Integer.toString(row.getInt("WRITING_SCT_PAY")));
				temp2.put("f_money",Integer.toString(row.getInt("F_MONEY")));
				temp2.put("f_money_pay",Integer.toString(row.getInt("F_MONEY_PAY")));
				temp2.put("total_pay",Integer.toString(row.getInt("TOTAL_PAY")));
				
				academy_total_pay.add(temp2);
				}
			columnMap.clear();
			
			// rownum is taken in the outer select, after the inner ORDER BY, so rn 1 to 3 are the
			// three latest distinct BILL_MM values. This list is not scoped by consultant.
			sql = "select rn,bill_mm from(" + 
					"     select rownum rn,bill_mm from(" + 
					"  select distinct bill_mm from academy_bill_trx order by bill_mm desc))" + 
					"where rn <= 3 ";
			das.select("get_month", sql,columnMap);
			while(das.next("get_month")) {
				row = das.getRecord("get_month");
				HashMap<String,String> temp1 = new HashMap<String, String>();
				temp1.put("bill_mm", row.getValue("BILL_MM"));
				temp1.put("rn", Integer.toString(row.getInt("RN")));
				
				month_list.add(temp1);
				}
			// Attributes are set only after all three queries succeed, so an exception leaves none
			// of them set.
			req.setAttribute("academy_total_pay", academy_total_pay);
			req.setAttribute("total_pay", total_pay);
			req.setAttribute("month_list", month_list);
			req.setAttribute("month", month);
			
			}
		catch(Exception e) {
			// The error is logged and swallowed. execute still forwards to returnURL, and the page
			// renders without these attributes.
			Exception_Error_Print.error_print(e, this.getClass().getName(), "pay_month");
			
			}
		finally {
			das.close();
		}
	}
	/**
	 * Stores only the three newest billing months as month_list, using the same query as
	 * pay_month, and closes das in finally. On an exception the attribute is not set.
	 */
	public void month_list(DAS2 das , HttpServletRequest req) {
		Vector<HashMap<String, String>> month_list = new Vector<HashMap<String, String>>();
		
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String sql = "";
		
		try {
			sql = "select rn,bill_mm from(" + 
					"     select rownum rn,bill_mm from(" + 
					"  select distinct bill_mm from academy_bill_trx order by bill_mm desc))" + 
					"where rn <= 3 ";
			das.select("get_month", sql,columnMap);
			while(das.next("get_month")) {
				row = das.getRecord("get_month");
				HashMap<String,String> temp = new HashMap<String, String>();
				temp.put("bill_mm", row.getValue("BILL_MM"));
				temp.put("rn", Integer.toString(row.getInt("RN")));
				
				month_list.add(temp);
				}
		req.setAttribute("month_list", month_list);
		}
	catch(Exception e) {
		Exception_Error_Print.error_print(e, this.getClass().getName(), "month_list");
		
	}
	finally {
		das.close();
	}
	}

	/**
	 * Returns one row per active academy of the given consultant, with five weekly usage snapshots
	 * d1 to d5. It does not close das. If an exception occurs, the rows already read are still
	 * returned.
	 */
	public Vector<HashMap<String, String>> academyUserCount(DAS2 das, HttpServletRequest req, String rawid) {
		Vector<HashMap<String, String>> academyUser = new Vector<HashMap<String, String>>();
		
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String sql = "";
		
		// Subquery b makes five dates a week apart (level 1 to 5). When today's 'd' number is
		// below 6, the newest date is day 6 of last week; otherwise it is day 6 of this week. For
		// example, d=3 gives sysdate-4, d=6 gives sysdate and d=7 gives sysdate-1. row_number
		// orders newest first, so d1 is the latest, formatted as 'mm-dd;' plus HTML. A margin of
		// +5 on a count of 40 shows red 40 (▲5), a negative margin shows blue with ▼, and no
		// margin shows blue with "-". The outer filter keeps only the label for del_yn 'N' with
		// is_used 'A'.
		sql = "select rownum rnum, name,c_name,c_rawid, user_cnt, is_used, user_count, contract_dt, bill_start_dt, d1,d2,d3,d4,d5 from( " + 
				" select distinct rawid, a_rawid, name,c_name,c_rawid, user_cnt, is_used, user_count, contract_dt, bill_start_dt," + 
				" max(decode(rn, 1, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 1, margin_count)) over (partition by name), '') d1," + 
				" max(decode(rn, 2, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 2, margin_count)) over (partition by name), '') d2," + 
				" max(decode(rn, 3, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 3, margin_count)) over (partition by name), '') d3," + 
				" max(decode(rn, 4, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 4, margin_count)) over (partition by name), '') d4," + 
				" max(decode(rn, 5, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 5, margin_count)) over (partition by name), '') d5" + 
				" from (" + 
				" select c_name, a_rawid, name, c_rawid, user_cnt, is_used, to_char(base_dt, 'mm-dd') base_dt, use_count, rawid," + 
				" user_count, to_char(contract_dt, 'yyyy-mm-dd') contract_dt, to_char(bill_start_dt, 'yyyy-mm-dd') bill_start_dt," + 
				" nvl(margin_count, '<b><font color=''blue''>'||use_count||'</b><br>(<b>-</b>)</font>') margin_count, row_number() over (partition by name order by a_rawid, base_dt desc) rn" + 
				" from (" + 
				" select distinct cm.name c_name,cm.rawid c_rawid, am.rawid a_rawid, am.name, count(distinct um.rawid) over (partition by um.academy_rawid) user_cnt," + 
				" nvl(wu.use_count, 0) use_count," + 
				" case" + 
				" when am.del_yn = 'N' and am.is_used = 'A' then '사용'" + 
				" when am.del_yn = 'N' and am.is_used = 'W' then '<font color=''red''>승인대기</font>'" + 
				" when am.del_yn = 'N' and am.is_used = 'C' then '<font color=''red''>사용중지</font>'" + 
				" when am.del_yn = 'N' and am.is_used = 'N' then '<font color=''red''>N?</font>'" + 
				" when am.del_yn = 'Y' then '<font color=''red''>미사용</font>'" + 
				" end is_used," + 
				" b.base_dt, am.user_count, am.contract_dt, am.bill_start_dt, am.rawid," + 
				" case" + 
				" when wu.margin_count > 0 then '<b><font color=''red''>'||wu.use_count||'</b><br>(▲<b>'||wu.margin_count||'</b>)</font>'" + 
				" when wu.margin_count < 0 then '<b><font color=''blue''>'||wu.use_count||'</b><br>(▼<b>'||wu.margin_count||'</b>)</font>'" + 
				" end margin_count" + 
				" from " + 
				" ( select " + 
				" case " + 
				" when to_char(sysdate, 'd') < 6 then (((sysdate - 7) - to_char(sysdate - 7, 'd')) + 6) - ((level - 1)*7)" + 
				" when to_char(sysdate, 'd') >= 6 then (((sysdate) - to_char(sysdate, 'd')) + 6) - ((level - 1)*7)" + 
				" end base_dt" + 
				" from dual" + 
				" connect by level < 6" + 
				" ) b" + 
				" left join academy_mst am on am.consultant_rawid = " + rawid + "" + 
				"left join consultant_mst cm on cm.rawid = am.consultant_rawid " + 
				" left join weekly_user_trx wu on wu.academy_rawid = am.rawid and wu.check_dt = to_char(b.base_dt, 'yyyy-mm-dd')" + 
				" left join user_mst um on um.academy_rawid = am.rawid and um. user_status_cd = '01' AND UM.TUTOR_YN ='N'" + 
				" )where is_used = '사용'" + 
				" ) order by name ) ";
		
		try {
			das.select("getUserCount", sql, columnMap);
			
			while(das.next("getUserCount")) {
				row = das.getRecord("getUserCount");
				
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("name", row.getValue("NAME"));
				temp.put("is_used", row.getValue("IS_USED"));
				temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
				temp.put("user_count", Integer.toString(row.getInt("USER_COUNT")));
				temp.put("contract_dt", row.getValue("CONTRACT_DT"));
				temp.put("bill_start_dt", row.getValue("BILL_START_DT"));
				temp.put("d1", row.getValue("D1"));
				temp.put("d2", row.getValue("D2"));
				temp.put("d3", row.getValue("D3"));
				temp.put("d4", row.getValue("D4"));
				temp.put("d5", row.getValue("D5"));
				
				academyUser.add(temp);
			}
		}
		catch(Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "academyUserCount");
		}
		
		return academyUser;
	}
	
	/**
	 * Sets USER_COUNT for one academy, but only where CONSULTANT_RAWID matches the session rawid.
	 * Non-integer input returns false without running SQL, and finally still closes das. true
	 * means only that execute did not throw.
	 */
	public boolean modifyAcademy(DAS2 das, HttpServletRequest req) {
		String sql = "";
		boolean returnValue = true;
		String academy_rawid = req.getParameter("academy_rawid");
		String user_count = req.getParameter("user_count");
		ArrayList<String> columnMap = new ArrayList<String>();
		
		try {
			if(!isNumber(user_count) || !isNumber(academy_rawid)) {
				return false;
			}
			// Both numbers are concatenated after isNumber accepts them. The consultant key is the
			// single positional ? and is filled from columnMap in order.
			sql = "UPDATE ACADEMY_MST SET USER_COUNT = " + user_count + " WHERE RAWID = " + academy_rawid + " AND CONSULTANT_RAWID = ?";
			columnMap.add((String)req.getSession().getAttribute("rawid"));
			
			das.execute("updateAcademy", sql, columnMap);
		}
		catch(Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "modifyAcademy");
			returnValue = false;
		}
		finally {
			das.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Lists RAWID and NAME of every academy with DEL_YN 'N', whatever its IS_USED, for the given
	 * consultant rawid. execute passes the session rawid. das stays open for the caller. On an
	 * exception the list holds whatever was read before it.
	 */
	public Vector<HashMap<String, String>> academyList(DAS2 das, HttpServletRequest req, String rawid) {
		Vector<HashMap<String, String>> academy_list = new Vector<HashMap<String, String>>();
		
		IHashMap columnMap = new IHashMap();
		
		String sql = "";
		DBRecord row = null;
		
		try {
			sql = "SELECT RAWID, NAME FROM ACADEMY_MST WHERE DEL_YN = 'N' AND CONSULTANT_RAWID = " + rawid;
			
			das.select("getAcademyList", sql, columnMap);
			
			while(das.next("getAcademyList")) {
				row = das.getRecord("getAcademyList");
				
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("name", row.getValue("NAME"));
				
				academy_list.add(temp);
			}
		}
		catch(Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "academyList");
		}
		
		return academy_list;
	}
	
	/**
	 * Returns the detail row for one academy, but only if it belongs to the session consultant.
	 * The vector is empty when academy_rawid is not an integer or nothing matches. das stays open
	 * for the caller.
	 */
	public Vector<HashMap<String, String>> academyInfo(DAS2 das, HttpServletRequest req) {
		String sql = "";
		String academy_rawid = req.getParameter("academy_rawid");
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		Vector<HashMap<String, String>> academyInfo = new Vector<HashMap<String, String>>();
		
		try {
			if(!isNumber(academy_rawid)) {
				return academyInfo;
			}
			// The tutor left join yields one row per active tutor, each with identical values.
			// With 3 tutors the vector holds 3 equal maps with TUTOR_CNT 3, and with none it holds
			// one map with TUTOR_CNT 0. DECODE turns a null USER_COUNT into 0, and any IS_USED
			// other than W or A into null.
			sql = "SELECT AM.RAWID, AM.NAME, AM.PRESIDENT, AM.TEL_NUMBER, AM.CELL_NUMBER" + 
					", DECODE(IS_USED, 'W', '대기', 'A', '사용중') IS_USED" + 
					", TO_CHAR(AM.CREATE_DT, 'YYYY-MM-DD') CREATE_DT" + 
					", TO_CHAR(AM.BILL_START_DT, 'YYYY-MM-DD') BILL_START_DT" + 
					", TO_CHAR(AM.CONTRACT_DT, 'YYYY-MM-DD') CONTRACT_DT" + 
					", AM.ADDRESS1, AM.ADDRESS2" + 
					", DECODE(AM.USER_COUNT, NULL, 0, AM.USER_COUNT) USER_COUNT" + 
					", COUNT(TM.RAWID) OVER (PARTITION BY AM.RAWID) TUTOR_CNT" + 
					" FROM ACADEMY_MST AM" + 
					" LEFT JOIN TUTOR_MST TM ON TM.ACADEMY_RAWID = AM.RAWID AND TM.TUTOR_STATUS_CD = '01'" + 
					" WHERE AM.RAWID = " + academy_rawid + " AND AM.CONSULTANT_RAWID = :c_rawid";
			// Fills the named bind :c_rawid with the session rawid, so ownership is checked by the
			// database.
			columnMap.put("c_rawid", req.getSession().getAttribute("rawid"));
			
			das.select("getAcademyInfo", sql, columnMap);
			
			while(das.next("getAcademyInfo")) {
				row = das.getRecord("getAcademyInfo");
				
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("name", row.getValue("NAME"));
				temp.put("president", row.getValue("PRESIDENT"));
				temp.put("tel_number", row.getValue("TEL_NUMBER"));
				temp.put("cell_number", row.getValue("CELL_NUMBER"));
				// Unlike the other keys, this one stays upper-case.
				temp.put("IS_USED", row.getValue("IS_USED"));
				temp.put("create_dt", row.getValue("CREATE_DT"));
				temp.put("bill_start_dt", row.getValue("BILL_START_DT"));
				temp.put("contract_dt", row.getValue("CONTRACT_DT"));
				temp.put("address1", row.getValue("ADDRESS1"));
				temp.put("address2", row.getValue("ADDRESS2"));
				temp.put("tutor_cnt", Integer.toString(row.getInt("TUTOR_CNT")));
				temp.put("user_count", Integer.toString(row.getInt("USER_COUNT")));
				
				academyInfo.add(temp);
			}
		}
		catch(Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "academyInfo");
		}
		
		return academyInfo;
	}
}
