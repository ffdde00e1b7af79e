/*
 * Serves an academy user's sales history pages: yearly month-by-month sales, one month's totals
 * with per-student detail, and Excel versions of both. execute checks the session, picks the
 * branch from the "method" parameter and runs cash or detail_cash against one DAS2 handle. Each
 * query is stored in that handle under a job name, and the handle and job names are put on the
 * request for the JSP. Every query is limited to the academy whose rawid is in the session. Query
 * errors are logged and rethrown, and execute turns them into the shared error page.
 */
package com.torbefen.academy;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.SimpleCalendar;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AcademyMgr implements Command {
	/**
	 * Source label passed to Exception_Error_Print so logged errors name this class.
	 */
	String err_file = "/com/mit/torbefen/academy/AcademyMgr.java";

	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		String method = "";
		HashMap<String, String> method2url = new HashMap<String, String>();
		HttpSession session = req.getSession();
		DAS2 das = null;
		SimpleCalendar sc = new SimpleCalendar();

		String user_type = (String)session.getAttribute("user_type");
		String rawid = (String)session.getAttribute("rawid");

		// A session without user_type is treated as ended and goes to the end-of-session page
		// before any other check.
		if(user_type == null) {
			forward.setRedirect(false);
			forward.setURL("/common/end_session.jsp");
			return forward;
		}

		// Only user_type "A" may use these pages; any other type gets the error page with a
		// message.
		if(!user_type.equals("A")) {
			req.setAttribute("ERROR_MSG", "사용할 수 없는 기능입니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}

		method = req.getParameter("method");
		// This map picks the JSP only when the sitemap setting is not "Y"; with sitemap on,
		// returnURL or the template path is used instead.
		method2url.put("cash", "/academy/academy_cash.jsp");
		method2url.put("detail_cash", "/academy/academy_detail_cash.jsp");
		method2url.put("export_excel_cash", "/academy/academy_cash_excel.jsp");
		method2url.put("export_excel_cashDetail", "/academy/academy_detail_cash_excel.jsp");

		try{

			// One DAS2 instance holds every result set for this request, each under its job name,
			// so the JSP reads them all from the single "record" attribute.
			das = new DAS2(AppConfig.getInstance().getDBName());

			// 매출내역
			if(method.equals("cash")) {
				// With no year parameter the screen shows the current year, as given by
				// SimpleCalendar.
				String year = req.getParameter("year") == null ? sc.getCurrentYear() : req.getParameter("year");

				cash(das, req, rawid, year, "getMonth");
				req.setAttribute("record", das);
				req.setAttribute("record_name", "getMonth");
				req.setAttribute("year", year);
			}

			// 상세 매출내역
			else if(method.equals("detail_cash")) {
				String bill_mm = req.getParameter("bill_mm");

				detail_cash(das, bill_mm, rawid, "getTotal", "getDetail");
				req.setAttribute("record", das);
				req.setAttribute("record_name1", "getTotal");
				req.setAttribute("record_name2", "getDetail");
				req.setAttribute("bill_mm", bill_mm);
			}

			// 엑셀 매출내역
			else if(method.equals("export_excel_cash")) {
				// The Excel export uses the year parameter as given, with no current-year default.
				String year = req.getParameter("year");

				cash(das, req, rawid, year, "getMonth");
				req.setAttribute("record", das);
				req.setAttribute("record_name", "getMonth");
			}

			// 엑셀 상세 매출내역
			else if(method.equals("export_excel_cashDetail")) {
				String bill_mm = req.getParameter("bill_mm");

				detail_cash(das, bill_mm, rawid, "getTotal", "getDetail");
				req.setAttribute("record", das);
				req.setAttribute("record_name1", "getTotal");
				req.setAttribute("record_name2", "getDetail");
				req.setAttribute("bill_mm", bill_mm);
			}
		}catch (Exception e) {
			// Failures from cash or detail_cash arrive here as RuntimeException, so any query
			// error ends on the generic error page.
			Exception_Error_Print.error_print(e, err_file, "execute");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생했습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			return forward;
		}

		// The leftmenu parameter is passed back so the next page can keep the same menu state.
		req.setAttribute("leftmenu", req.getParameter("leftmenu"));
		forward.setRedirect(false);

		if(AppConfig.getInstance().getSitemapYN().equals("Y")) {
			String returnURL = req.getParameter("returnURL") == null ? "" : req.getParameter("returnURL");
			if(!returnURL.equals("")){
				forward.setURL(returnURL);
			} else {
				forward.setURL(AppConfig.getInstance().getTemplatePath());
			}
		}else{
			forward.setURL(method2url.get(method));
		}
		return forward;
	}

	// 상세 매출내역
	public void detail_cash(DAS2 das, String bill_mm, String academy_rawid, String job1, String job2) {
		// Runs two queries into the named jobs: job1 gets the academy's totals for bill_mm and
		// job2 gets each student's bill for that month.
		String sql = "";
		IHashMap columnMap = new IHashMap();

		try {
			// 월 총 매출내역
			sql = "select to_char(total_bill, '999,999,999') total_bill, "
			    + "to_char(pre_bill, '999,999,999') pre_bill, "
				+ "to_char(pre_bill_count, '999,999,999') pre_count, "
				+ "to_char(post_bill, '999,999,999') post_bill, "
				+ "to_char(post_bill_count, '999,999,999') post_count, "
				+ "to_char(refund_bill, '999,999,999') refund_bill, "
				+ "to_char(refund_count, '999,999,999') refund_count, "
				+ "discount, "
				+ "to_char(nvl(naesin_bill, '0'), '999,999,999') naesin_bill "
				+ "from academy_bill_trx "
				+ "where academy_rawid = :academy_rawid and bill_mm = :bill_mm ";

			columnMap.put("academy_rawid", academy_rawid);
			columnMap.put("bill_mm", bill_mm);
			das.select(job1, sql, columnMap);
			// Cleared so the second query starts from a fresh set of bind values; the same two
			// keys are then put back in.
			columnMap.clear();

			// 상세 매출내역
			sql = "select * from ( "
			    + "select um.name||'['||um.user_id||']' name, ub.class_name, PM.PRODUCT_NAME, "
			    + "to_char(ub.total_bill, '999,999,999') total_bill, "
				+ "to_char(UB.PRE_BILL, '999,999,999') pre_bill, "
				+ "to_char(ub.post_bill, '999,999,999') post_bill, "
				+ "to_char(ub.refund_bill, '999,999,999') refund_bill, "
				+ "to_char(UM.CREATE_DT, 'yyyy-mm-dd') create_dt, ub.apply_dt, "
				+ "COMPANY_NAMES, LAST_MM_COMPANY_NAMES, LAST_BILL_COMPANY_NAMES, "
				+ "to_char(nvl(UB.NAESIN_BILL, '0'), '999,999,999') naesin_bill "
				+ "from user_bill_trx ub "
				+ "inner join user_mst um "
				+ "on um.rawid = ub.user_rawid "
				+ "left outer join product_mst pm "
				+ "on pm.rawid = ub.product_rawid "
				+ "where ub.academy_rawid = :academy_rawid and ub.bill_mm = :bill_mm"
				+ " order by ub.class_name, ub.pre_bill, ub.post_bill, ub.refund_bill ) ";

			columnMap.put("academy_rawid", academy_rawid);
			columnMap.put("bill_mm", bill_mm);
			das.select(job2, sql, columnMap);

		}catch (Exception e) {
			Exception_Error_Print.error_print(e, err_file, "detail_cash");
			throw new RuntimeException(e);
		}
	}

	// 매출내역
	public void cash(DAS2 das, HttpServletRequest req, String academy_rawid, String year, String job) {
		// First decides whether settlement figures may be shown yet. If so, it loads the requested
		// year's monthly rows into the named job; if not, it sets bill_start_dt on the request for
		// the pre-settlement message and loads no rows.
		String sql = "";
		String bill_start_dt = "";
		String bill_yn = "";
		IHashMap columnMap = new IHashMap();

		try{
			// 매출 정산을 오늘 할 것인지 아닐 것인지
			sql  = "select "
				+ "      case "
				+ "when to_char(am.bill_start_dt, 'yyyymmdd') = to_char(sysdate, 'yyyymmdd') "
				+ "and to_char(am.bill_start_dt, 'dd') < 5 then 'Y' "
				+ "    when to_char(am.bill_start_dt, 'yyyymmdd') = to_char(ab.check_dt, 'yyyymmdd') then 'Y'  "
				+ "    when to_char(am.bill_start_dt, 'yyyymmdd') >= to_char(sysdate, 'yyyymmdd') then 'N'  "
				+ "    when to_char(am.bill_start_dt, 'yyyymmdd') < to_char(sysdate, 'yyyymmdd') then 'Y'  "
				+ "    end bill_yn, "
				+ "to_char(am.bill_start_dt, 'yyyy-mm-dd') bill_start_dt  "
				+ "from academy_mst am "
				+ "inner join academy_bill_trx ab "
				+ "on academy_rawid = am.rawid " // 학원 RAWID
				+ "and to_char(ab.check_dt, 'yyyymm') = to_char(sysdate, 'yyyymm') "
				+ "where am.rawid = :academy_rawid ";

			columnMap.put("academy_rawid", academy_rawid);
			das.select("getBillDt", sql, columnMap);

			// With no row (no check this month) or an empty BILL_YN, bill_yn defaults to Y and
			// bill_start_dt stays empty.
			if(das.next("getBillDt")) {
				bill_start_dt = das.getRecord("getBillDt").getValue("BILL_START_DT");
				if(das.getRecord("getBillDt").getValue("BILL_YN").equals("")) {
					bill_yn = "Y";
				}else{
					bill_yn = das.getRecord("getBillDt").getValue("BILL_YN");
				}
			}else{
				bill_yn = "Y";
			}

			if(bill_yn.equals("Y")) {

				String tmpStart = "";
				if(!bill_start_dt.equals("")){
					// Turns the "yyyy-mm-dd" start date into a yyyymm bound, e.g. "2021-07-15"
					// becomes "202107", so months before billing began are left out.
					tmpStart = bill_start_dt.split("-")[0] + bill_start_dt.split("-")[1];
				}else{
					// With no known start date, this fixed lower bound is used instead.
					tmpStart = "200903";
				}

				// bill_mm is compared as text against tmpStart and its first four characters
				// against year. For example, tmpStart "202107" with year "2021" gives July to
				// December 2021, newest first.
				sql = "select rawid, bill_mm, to_char(total_bill, '999,999,999') total_bill, "
					+ "to_char(pre_bill, '999,999,999') pre_bill, "
					+ "to_char(nvl(pre_bill_count + post_bill_count + refund_count, 0), '999,999,999') total_count, "
					+ "to_char(nvl(pre_bill_count, '0'), '999,999,999') pre_bill_count, "
					+ "to_char(post_bill, '999,999,999') post_bill, "
					+ "to_char(nvl(post_bill_count, '0'), '999,999,999') post_bill_count, "
					+ "to_char(nvl(refund_bill, 0), '999,999,999') refund_bill, "
					+ "to_char(nvl(refund_count, '0'), '999,999,999') refund_count, "
					+ "discount, "
					+ "to_char(nvl(naesin_bill, '0'), '999,999,999') naesin_bill,"
					+ "to_char(nvl(naesin_bill_count, '0'), '999,999,999') naesin_bill_count "
					+ "from ("
					+    "select * from academy_bill_trx "
					+    "where academy_rawid = :academy_rawid "
					+    "and bill_mm >= :tmpStart "
					+    "and substr(bill_mm, 1, 4) = :period "
					+    "order by bill_mm desc"
					+ ") ";

				columnMap.put("academy_rawid", academy_rawid);
				columnMap.put("tmpStart", tmpStart);
				columnMap.put("period", year);
				das.select(job, sql, columnMap);

			}else{
				// 정산전 메세지
				req.setAttribute("bill_start_dt", bill_start_dt);
			}


		}catch (Exception e) {
			// Logged here, then rethrown so execute's catch sends the user to the error page.
			Exception_Error_Print.error_print(e, err_file, "cash");
			throw new RuntimeException(e);
		}
	}
}
