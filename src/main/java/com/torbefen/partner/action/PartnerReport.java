/*
 * Serves a partner reporting screen: execute reads the user type and partner code from the
 * session, picks a report by the request's method parameter, runs Oracle queries through one DAS2
 * handle and hands the results to a JSP as request attributes. Most helpers build SQL text, put
 * named bind values in an IHashMap, walk the named result with next/getRecord and copy each row
 * into a HashMap of strings inside a Vector. Type P users are filtered by their session code; type
 * M users may pick a partner or see all. Several helpers close the shared handle in a finally
 * block, and execute closes it again at the end.
 */
package com.torbefen.partner.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.SimpleCalendar;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Its only state is the psCalendar field; each execute call opens its own DAS2 handle and passes
 * it down to the helpers.
 */
public class PartnerReport implements Command{

    /**
     * Set once, when this object is constructed rather than per request, so the default partition
     * month in smps_data and smps_count is the month current at construction time.
     */
    Calendar psCalendar = Calendar.getInstance();

	/**
	 * Returns a server-side forward. A request with no user type goes to the session-end page
	 * before any database work. Any other type except P or M gets an error message and skips the
	 * queries. For P and M, the method parameter selects a branch, and the branch stores its
	 * results as request attributes. The target page is returnURL when given, or else the mapped
	 * page for the method.
	 */
	public  ActionForward execute(HttpServletRequest req, HttpServletResponse res) {

        ActionForward forward = new ActionForward();
        HttpSession session = req.getSession();

        String user_type = (String) session.getAttribute("user_type");
		String code      = (String) session.getAttribute("code");
		String method    = req.getParameter("method");
        String leftmenu  = req.getParameter("leftmenu");
        String returnURL = req.getParameter("returnURL");

        // Maps method names to views. userUseCnt, usecount_book_Excel, smps_data, smps_excel and
        // smstore_buy_list_Excel have no entry here, so for them get returns null and the page has
        // to come from returnURL.
        HashMap<String, String> method2url = new HashMap<String, String>();
        DAS2 das = null;

        method2url.put("currentResult",    "/partner/series_result.jsp");
		method2url.put("prev_result",      "/partner/prev_result.jsp");
        method2url.put("use_enquiry",      "/partner/use_enquiry.jsp");
        method2url.put("usecount_Excel",   "/partner/usecount_Excel.jsp");
		method2url.put("use_print",        "/partner/use_print.jsp");
		method2url.put("sel_month",        "/partner/monthly_useCount_book_action.jsp");
        method2url.put("init_month",       "/partner/monthly_useCount_book.jsp");
        method2url.put("pay_month",        "/partner/monthly_payCount.jsp");
        method2url.put("smstore_buy_list",        "/partner/smstore_buy_list.jsp");

        if (user_type == null) {
            forward.setRedirect(false);
            forward.setURL("/common/end_session.jsp");
            return forward;
        }

		// No database handle is opened on this path, but the code still falls through and forwards
		// to the page mapped for method.
		if (!user_type.equals("P") && !user_type.equals("M")) {
			req.setAttribute("ERROR_MSG", "올바른 경로가 아닙니다.");
		} else {
            try {
				das = new DAS2(AppConfig.getInstance().getDBName());

				// When the method parameter is absent, this equals call throws a
				// NullPointerException, which the catch block below prints.
				if (method.equals("currentResult")) {
					currentResult(req, das, code);
                    // currentResult only runs the select and does not read the rows, so the handle
                    // itself is passed to the view together with the name of its result set.
                    req.setAttribute("record", das);
                    req.setAttribute("record_name", "getResult");
				}
				else if (method.equals("prev_result")) {
					prevResult(req, das, code);
                    req.setAttribute("record", das);
                    req.setAttribute("record_name", "prevResult");
					req.setAttribute("period", req.getParameter("period"));
				}
				else if (method.equals("use_enquiry")) {
					req.setAttribute("totalUser", use_enquiry(req, das, code));
				}
				else if (method.equals("userUseCnt") || method.equals("use_print")) {
					req.setAttribute("area_list", areaList(das));
					req.setAttribute("date_list", date_list(das));
					req.setAttribute("franchise_list", franchiseList(das));
					req.setAttribute("useCount", userUseCnt(req, das, code, user_type));

					req.setAttribute("area", req.getParameter("area_name") == null ? "" : req.getParameter("area_name"));
					req.setAttribute("chk_dt", req.getParameter("chk_dt") == null ? "" : req.getParameter("chk_dt"));
					req.setAttribute("chk_partner", req.getParameter("partner_name") == null ? "" : req.getParameter("partner_name"));
                    req.setAttribute("chk_fran", req.getParameter("chk_fran") == null ? "" : req.getParameter("chk_fran"));
				}
                else if (method.equals("usecount_Excel")) {

                    // The attribute name here is userUseCnt, while the use_print branch stores the
                    // same data under useCount.
                    req.setAttribute("userUseCnt", userUseCnt(req, das, code, user_type));

                    das.close();

				}
				else if (method.equals("init_month")) {
					req.setAttribute("partner_list", partnerList(das));
					req.setAttribute("month_list", date_list(das));
					req.setAttribute("chk_partner", req.getParameter("partner_name") == null ? "" : req.getParameter("partner_name"));
				}
				else if (method.equals("sel_month") || method.equals("usecount_book_Excel")) {
					// sel_month sets its own sel_month and sel_month_a attributes; its return
					// value is not used here.
					sel_month(req, das, code, user_type);
				}
                else if (method.equals("pay_month")) {
					payMonthList(req, das, code);
				}
				else if (method.equals("smps_data")){
					req.setAttribute("smps_data", smps_data(req, das));
					req.setAttribute("smps_count", smps_count(req, das));
				}
				else if (method.equals("smps_excel")){
					req.setAttribute("smps_data", smps_data(req, das));
					req.setAttribute("smps_count", smps_count(req, das));
				}
				else if (method.equals("smstore_buy_list")||method.equals("smstore_buy_list_Excel")){
					req.setAttribute("partner_list", partnerList(das));
					req.setAttribute("month_list", date_list(das));
					req.setAttribute("chk_partner", req.getParameter("partner_name") == null ? "" : req.getParameter("partner_name"));
					req.setAttribute("buy_list_cd", req.getParameter("buy_list_cd"));
					smstore_buy_list_action(req, das, code, user_type);
				}

            } catch (Exception e) {
                System.out.println("Exception Error File Name : com.mit.torbefen.partner.action.PartnerReport.java");
                System.out.println(e);
            } finally {
                das.close();
            }
		}
        req.setAttribute("leftmenu", leftmenu);
        forward.setRedirect(false);

        // A caller-supplied returnURL overrides the method mapping for every method.
        if (returnURL != null)  {

            forward.setURL(returnURL);
        } else {
            forward.setURL(method2url.get(method));
        }

		return forward;
	}

	/**
	 * Returns one row with the share of study records that belong to the SMPS series, the count of
	 * those records and the full count, all read from a single monthly partition of
	 * user_study_trx. The partition defaults to the month before the current one and can be
	 * overridden by the month_list parameter.
	 */
	public Vector<HashMap<String, String>> smps_data(HttpServletRequest req, DAS2 das){
		String sql = "";
        DBRecord row = null;
        IHashMap columnMap = new IHashMap();

        Vector<HashMap<String, String>> smps_data = new Vector<HashMap<String, String>>();

		int toyear = psCalendar.get(Calendar.YEAR);
		int tomonth = psCalendar.get(Calendar.MONTH) + 1;

		// 1월에는 전년도 12월 파티션을 기본값으로 사용
		if (tomonth == 1) {
			toyear--;
			tomonth = 13;
		}

		String sqldate = "";
		// Zero-pads single-digit months. If tomonth is 4, tomonth-1 is 3 and the default is "(p" +
		// year + "03)". If tomonth is 11, it gives "(p" + year + "10)" with no padding.
		if(tomonth-1 < 10){
			sqldate = partitionClause(req.getParameter("month_list"), "(p"+toyear+"0"+(tomonth-1)+")");
		}
		else{
			sqldate = partitionClause(req.getParameter("month_list"), "(p"+toyear+(tomonth-1)+")");
		}

		// Echoes the raw parameter for the view, even when partitionClause rejected it and the
		// default partition was used.
		req.setAttribute("dateval", req.getParameter("month_list"));
		try {
			// The partition name is spliced into the SQL text because it is an identifier and
			// cannot be bound. Subquery a counts SMPS rows; b counts rows across registered,
			// undeleted series. The natural join of two one-row results with no shared column
			// yields one row. Example: ct_count 25 and full_count 200 give round "12.5".
			sql = "select TO_CHAR(round(a.ct_count / b.full_count * 100, 2)) round, "		+
				  " a.ct_count, b.full_count "											+
				  "from "																	+
				  "( "																		+
				  "select  count(*) ct_count from user_study_trx partition"+sqldate+"us "	+
				  "inner join contents_mst cm on cm.rawid=us.contents_rawid "				+
				  "and cm.del_yn='N' inner join series_mst sm on sm.series_cd=cm.sub_category_cd "+
				  "where sm.series_cd='SMPS' "												+
				  ") a natural join "														+
				  "( "																		+
				  "select count(*) full_count from user_study_trx partition"+sqldate+"us "	+
				  "inner join contents_mst cm on cm.rawid=us.contents_rawid "				+
				  "and cm.del_yn='N' inner join series_mst sm on sm.series_cd = CM.SUB_CATEGORY_CD "+
				  "and sm.reg_yn='Y' and sm.del_yn='N' "									+
				  ") b ";

			// The column map stays empty because this query has no bind variables.
			das.select("ps_data", sql, columnMap);
			while(das.next("ps_data")) {
				row = das.getRecord("ps_data");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("round", row.getValue("ROUND"));
				temp.put("ct_count", Integer.toString(row.getInt("CT_COUNT")));
				temp.put("full_count", Integer.toString(row.getInt("FULL_COUNT")));
				smps_data.add(temp);
			}

        } catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "smps_data");
        }
		finally{
			das.close();
		}

		return smps_data;
	}

	/**
	 * Lists each SMPS content title with the number of study records for it, using the same
	 * partition choice as smps_data: month_list if it passes partitionClause, otherwise the month
	 * before psCalendar's month.
	 */
	public Vector<HashMap<String, String>> smps_count(HttpServletRequest req, DAS2 das){
		String sql = "";
        DBRecord row = null;
        IHashMap columnMap = new IHashMap();

        Vector<HashMap<String, String>> smps_count = new Vector<HashMap<String, String>>();

		int toyear = psCalendar.get(Calendar.YEAR);
		int tomonth = psCalendar.get(Calendar.MONTH) + 1;

		// 1월에는 전년도 12월 파티션을 기본값으로 사용
		if (tomonth == 1) {
			toyear--;
			tomonth = 13;
		}

		String sqldate = "";
		if(tomonth-1 < 10){
			sqldate = partitionClause(req.getParameter("month_list"), "(p"+toyear+"0"+(tomonth-1)+")");
		}
		else{
			sqldate = partitionClause(req.getParameter("month_list"), "(p"+toyear+(tomonth-1)+")");
		}


		try {
			// Grouping by contents_rawid as well as title keeps two contents that share a title as
			// separate rows, ordered by content id.
			sql = "select cm.title, count(*) count from user_study_trx partition"+sqldate+" us "	+
				  "inner join contents_mst cm on cm.rawid=us.contents_rawid "				+
				  "and cm.del_yn='N' inner join series_mst sm "								+
				  "on sm.series_cd=cm.sub_category_cd "										+
				  "where sm.series_cd='SMPS' "												+
				  "group by contents_rawid, cm.title "										+
				  "order by contents_rawid, cm.title ";

			das.select("ps_count", sql, columnMap);
			while(das.next("ps_count")) {
				row = das.getRecord("ps_count");
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("title", row.getValue("TITLE"));
				temp.put("count", Integer.toString(row.getInt("COUNT")));
				smps_count.add(temp);
			}
        } catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "smps_count");
        }
		finally{
			das.close();
		}

		return smps_count;
	}

	/**
	 * Builds the monthly billing report. It fills a list of selectable months, picks the month to
	 * show, queries MONTHLY_PAY_CNT_TRX for non-franchise academies of the configured organization
	 * type, optionally filtered by partner and area, and sums the user counts and bills. It then
	 * loads the area and partner pickers and publishes everything as request attributes.
	 */
	public void payMonthList(HttpServletRequest req, DAS2 das, String code) {
		String sql = "";
        DBRecord row = null;
        IHashMap columnMap = new IHashMap();

        Vector<HashMap<String, String>> payCount = new Vector<HashMap<String, String>>();
        Vector<String> monthList = new Vector<String>();
        Vector<HashMap<String, String>> area_list = new Vector<HashMap<String, String>>();

        String month = "";

		int user_sum = 0;
        int bill_sum = 0;

		NumberFormat formatter = NumberFormat.getNumberInstance();

		String where1 = "";
        // The area filter is added only for a non-empty area parameter, and area_cd is bound
        // further down under that same condition.
        String where2 = ( (req.getParameter("area") != null) && !req.getParameter("area").equals("") ) ? " AND AREA_CD = :area_cd" : "" ;
		String org_cd = AppConfig.getInstance().getOrgCd();

		SimpleCalendar cal = new SimpleCalendar();

		int addMonth = 0;

		// Example: on day 3 the step is -2, so the newest month offered is two months back; on day
		// 12 it is -1.
		if ( Integer.parseInt(cal.getCurrentDate()) > 5 ) { //5일 이전에는 2개월 전이 최신, 5일이 넘어가면 1개월 전이 최신
			addMonth = -1;
		} else {
			addMonth = -2;
		}

		cal.addMonth(addMonth);

		// The month parameter wins when non-empty; otherwise the default is the calendar's year
		// and month after the shift above, joined as one string.
		String selectedMonth = ( (req.getParameter("month") != null) && !req.getParameter("month").equals("") ) ? req.getParameter("month") : cal.getChangeYear()+cal.getChangeMonth();

		// Collects at most eight month strings. It stops early once a generated month equals
		// "200911". The step passed to cal.addMonth becomes one more negative on each pass.
		while ( !month.equals("200911") && monthList.size() < 8 ) {
			cal.addMonth(addMonth);
			month = cal.getChangeYear()+cal.getChangeMonth();
			monthList.add(month);
			addMonth--;
		}

		try {

			// The session code takes priority. Without one, the code parameter decides: absent
			// means the literal partner 'SS', "all" means no partner filter, and any other value
			// is bound as partner_cd.
			if (code != null) {
				where1 = " AND MPC.PARTNER_CD = :partner_cd";
				columnMap.put("partner_cd", code);
			} else {
				if (req.getParameter("code") == null) {
					where1 = " AND MPC.PARTNER_CD = 'SS'";
				}else{
					if (req.getParameter("code").equals("all")) {
						where1 = "";
					} else {
						if(req.getParameter("code") != null) {
							where1 = " AND MPC.PARTNER_CD = :partner_cd";
							columnMap.put("partner_cd", req.getParameter("code"));
						}
					}
				}
				// Set only when there is no session code, so the view can show the chosen partner.
				// It shows "SS" when the parameter is absent, matching the default filter.
				req.setAttribute("partner", req.getParameter("code") == null ? "SS" : req.getParameter("code"));
			}

			// org_cd comes from AppConfig and is concatenated into the SQL; month, partner_cd and
			// area_cd are bind variables. CHECK_MM and the selected month are both parsed with the
			// 'yyyy-mm' mask.
			sql = "SELECT * FROM ( "
			      + "SELECT MPC.ACADEMY_RAWID, CM.CODE AREA_CD, CM.NAME AREA, AM.NAME ACADEMY_NAME, MPC.PARTNER_CD, PM.NAME PARTNER_NAME, MPC.USER_COUNT, MPC.CHECK_MM, MPC.BILL "
				+ "FROM MONTHLY_PAY_CNT_TRX MPC  "
				+ "INNER JOIN ACADEMY_MST AM ON MPC.ACADEMY_RAWID = AM.RAWID AND AM.FRANCHISE_CD = 'N' AND ORGANIZATION_TYPE_CD = '"+org_cd+"' "
				+ "LEFT JOIN CODE_MST CM ON AM.AREA_CD = CM.CODE AND CM.CATEGORY='AREA'  "
				+ "LEFT JOIN PARTNER_MST PM ON MPC.PARTNER_CD = PM.COMPANY_CD "
				+ "WHERE TO_DATE (CHECK_MM, 'yyyy-mm') = TO_DATE(:MONTH, 'yyyy-mm')  "+where1+where2
				+ " ORDER BY AREA, PARTNER_NAME, ACADEMY_NAME) ";

			columnMap.put("month", selectedMonth);
			if (!where2.equals("")) {
				columnMap.put("area_cd", req.getParameter("area"));
			}

            das.select("select_paymonth", sql, columnMap);
            while(das.next("select_paymonth")) {
                row = das.getRecord("select_paymonth");
                HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
				temp.put("area_cd", row.getValue("AREA_CD"));
                temp.put("area", row.getValue("AREA"));
				temp.put("academy_name", row.getValue("ACADEMY_NAME"));
                temp.put("partner_cd", row.getValue("PARTNER_CD"));
                temp.put("partner_name", row.getValue("PARTNER_NAME"));
                temp.put("user_count", formatter.format(row.getInt("USER_COUNT")));
                temp.put("check_mm", row.getValue("CHECK_MM"));
                temp.put("bill", formatter.format(row.getInt("BILL")));
                
                // Totals are summed from the raw integers before formatting. For example, rows
                // with bills 1200 and 800 give bill_sum 2000, which the formatter shows with the
                // default locale's grouping.
                user_sum += row.getInt("USER_COUNT");
                bill_sum += row.getInt("BILL");
                
				payCount.add(temp);
            }

			// Cleared because the area query has no bind variables.
			columnMap.clear();

			sql = "SELECT CODE, NAME FROM CODE_MST WHERE CATEGORY = 'AREA'";

			das.select("select_area", sql, columnMap);
			while(das.next("select_area")) {
                row = das.getRecord("select_area");
                HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("code", row.getValue("CODE"));
                temp.put("name", row.getValue("NAME"));
				area_list.add(temp);
            }

			// partnerList runs after this method's own queries, and it closes the handle in its
			// own finally block.
			req.setAttribute("partner_list", partnerList(das));
			req.setAttribute("month_list", monthList);
			req.setAttribute("area_list", area_list);
			req.setAttribute("pay_count", payCount);
			req.setAttribute("user_sum", formatter.format(user_sum));
			req.setAttribute("bill_sum", formatter.format(bill_sum));
			// "all" stands for no area filter when the parameter is absent.
			req.setAttribute("selected_area", req.getParameter("area") == null ? "all" : req.getParameter("area"));
			req.setAttribute("selected_month", selectedMonth);
			req.setAttribute("selected_partner", (req.getParameter("partner_name") != null) ? req.getParameter("partner_name") : "");

        } catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "payMonthList");
        }
		finally{
			das.close();
		}
	}

	/**
	 * Returns the distinct company code and name of every partner whose type is 'SM', sorted by
	 * name, for the partner pickers.
	 */
	public Vector<HashMap<String, String>> partnerList(DAS2 das) {

        DBRecord row = null;
        IHashMap columnMap = new IHashMap();

		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();

		String sql = "SELECT DISTINCT COMPANY_CD, NAME FROM PARTNER_MST WHERE PARTNER_TYPE_CD = 'SM' ORDER BY NAME";

		try {
			das.select("select_partner", sql, columnMap);
			while(das.next("select_partner")) {
                row = das.getRecord("select_partner");
                HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("company_cd", row.getValue("COMPANY_CD"));
                temp.put("name", row.getValue("NAME"));
				returnValue.add(temp);
            }
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "payMonthList");
		} finally {
			das.close();
		}


		return returnValue;
	}

	/**
	 * Returns the code and name of every CODE_MST entry in the FRANCHISE_CD category, keyed as
	 * franchise_cd and franchise_name.
	 */
	public Vector<HashMap<String, String>> franchiseList(DAS2 das) {

		DBRecord row = null;
        IHashMap columnMap = new IHashMap();

		Vector<HashMap<String, String>> returnValue = new Vector<HashMap<String, String>>();

		String sql = "SELECT CODE, NAME FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD'";

		try {
			das.select("select_franchise", sql, columnMap);
			while(das.next("select_franchise")) {
                row = das.getRecord("select_franchise");
                HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("franchise_cd", row.getValue("CODE"));
                temp.put("franchise_name", row.getValue("NAME"));
				returnValue.add(temp);
            }
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "payMonthList");
		} finally {
			das.close();
		}


		return returnValue;
	}
	
	/**
	 * Runs two reports for the check month in month_list. The per-book summary goes to the
	 * sel_month attribute and is also returned; the per-academy detail goes to sel_month_a. Both
	 * queries share the same partner filter and organization type restriction.
	 */
	public Vector<HashMap<String, String>> sel_month(HttpServletRequest req, DAS2 das, String company_cd, String user_type) {


		String sql = "";
        DBRecord row = null;
        IHashMap columnMap = new IHashMap();

        Vector<HashMap<String, String>> sel_month = new Vector<HashMap<String, String>>();
        Vector<HashMap<String, String>> sel_month_a = new Vector<HashMap<String, String>>();

		String partner_where = "";
		String partner_value = null;
		String org_cd = AppConfig.getInstance().getOrgCd();
		// Type M users are filtered only when partner_name is non-empty. Type P users are always
		// filtered by their own session code. execute only calls this for P or M.
		if (user_type.equals("M")) {
            String partner_cd = (req.getParameter("partner_name") == null)? "" : req.getParameter("partner_name");
			partner_where = (!partner_cd.equals(""))? " AND COMPANY_CD = :partner_cd " : "";
			partner_value = partner_cd;
		} else if (user_type.equals("P")) {
			partner_where = " AND COMPANY_CD = :partner_cd ";
			partner_value = company_cd;
		}

		String month_list = req.getParameter("month_list");

		try {
			// The innermost query uses window sums and counts partitioned by BOOK_CD, so every row
			// of a book carries that book's totals. DISTINCT then keeps one row per book and
			// ROWNUM numbers the books in BOOK_CD order. For example, two academy rows with
			// BOOK_CNT 3 and 5 for one book give USE_CNT 8 and ACA_CNT 2.
			sql = "SELECT * FROM ( "
				+ "    SELECT DISTINCT LIS.RN,SM.SERIES_NAME, BM.BOOK_NAME,LIS.BOOK_CD, LIS.USE_CNT, LIS.ACA_CNT, LIS.USER_CNT, PM.NAME COMPANY_NAME "
				+ "     FROM ( "
				+ "        SELECT ROWNUM RN,BOOK_CD, SERIES_CD, USE_CNT, ACA_CNT, USER_CNT, COMPANY_CD "
				+ "        FROM ( "
				+ "             SELECT DISTINCT BOOK_CD, SERIES_CD, SUM(BOOK_CNT) OVER(PARTITION BY  BOOK_CD) USE_CNT, "
				+ "             SUM(MU.USER_COUNT) OVER (PARTITION BY BOOK_CD) USER_CNT,  "
				+ "                   COUNT(ACADEMY_RAWID) OVER(PARTITION BY BOOK_CD) ACA_CNT, COMPANY_CD "
				+ "        FROM MONTHLY_USE_COUNT_TRX MU INNER JOIN ACADEMY_MST AM ON AM.RAWID = MU.ACADEMY_RAWID AND AM.ORGANIZATION_TYPE_CD = '"+org_cd+"' WHERE CHK_DT = :month_list "+partner_where+"ORDER BY BOOK_CD) "
				+ "             ) LIS "
				+ "           INNER JOIN BOOK_MST BM ON LIS.BOOK_CD = BM.BOOK_CD AND BM.DEL_YN = 'N' "
				+ "         INNER JOIN SERIES_MST SM ON LIS.SERIES_CD = SM.SERIES_CD "
				+ "         INNER JOIN PARTNER_MST PM ON LIS.COMPANY_CD = PM.COMPANY_CD "
				+ "      ORDER BY RN "
				+ " ) ";

			DBRecord dbr;

			// partner_cd is bound only when the partner clause is present in the SQL, so the binds
			// match the placeholders.
			columnMap.put("month_list", month_list);
			if (!partner_where.equals("")) {
				columnMap.put("partner_cd", partner_value);
			}
			das.select("book_list", sql, columnMap);
            while(das.next("book_list")) {

                dbr = das.getRecord("book_list");

                HashMap<String, String> temp = new HashMap<String, String>();

				temp.put("rn", Integer.toString(dbr.getInt("RN")));
				temp.put("series_name", dbr.getValue("SERIES_NAME"));
				temp.put("book_name", dbr.getValue("BOOK_NAME"));
				temp.put("aca_cnt", Integer.toString(dbr.getInt("ACA_CNT")));
				temp.put("use_cnt", Integer.toString(dbr.getInt("USE_CNT")));
				temp.put("book_cd", dbr.getValue("BOOK_CD"));
				temp.put("user_cnt", Integer.toString(dbr.getInt("USER_CNT")));
				temp.put("company_name", dbr.getValue("COMPANY_NAME"));

                sel_month.add(temp);
            }

			req.setAttribute("sel_month", sel_month);

			// Lists each academy's row for the month with its area name. The partner filter
			// applies at the level that selects company_cd from the subquery. The final ORDER BY
			// sorts by area and academy name, while rn still reflects the inner numbering.
			sql = "select * from (  "														+
				"select  rownum rn,area_name,academy_name,book_cd,book_cnt,company_cd,chk_dt, user_count "	+
				"from ( "																+
				"select cm.name area_name, arm.name academy_name,muct.book_cd, "		+
				"muct.book_cnt,muct.company_cd,muct.chk_dt, muct.user_count from monthly_use_count_trx muct "	+
				" inner join academy_mst arm on muct.academy_rawid = arm.rawid "		+
				" inner join code_mst cm on cm.category ='AREA' and cm.code = muct.area_cd "	+
                " WHERE ARM.ORGANIZATION_TYPE_CD = '"+org_cd+"' "                       +
				") where chk_dt = :month_list "+partner_where+") order by area_name,academy_name ";


			// The map is cleared and refilled with the same values because this is a separate
			// select on the handle.
			columnMap.clear();

            columnMap.put("month_list", month_list);
            if (!partner_where.equals("")) {
                columnMap.put("partner_cd", partner_value);
            }
            das.select("book_list_a", sql, columnMap);
            while(das.next("book_list_a")) {

                row = das.getRecord("book_list_a");

                HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("rn", Integer.toString(row.getInt("RN")));
				temp.put("area_name", row.getValue("AREA_NAME"));
				temp.put("academy_name", row.getValue("ACADEMY_NAME"));
				temp.put("book_cd", row.getValue("BOOK_CD"));
				temp.put("book_cnt", Integer.toString(row.getInt("BOOK_CNT")));
				temp.put("user_cnt", Integer.toString(row.getInt("USER_COUNT")));

				sel_month_a.add(temp);
            }

			req.setAttribute("sel_month_a", sel_month_a);


		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "sel_month");
        }
		finally{
			das.close();
		}
		return sel_month;

	}
	
	/**
	 * Returns up to 37 distinct chk_dt values from MONTHLY_USE_COUNT_TRX, newest first. The inner
	 * ORDER BY runs before ROWNUM is assigned, so rn 1 is the latest month. Unlike most helpers
	 * here, it does not close the handle.
	 */
	public Vector<HashMap<String, String>> date_list(DAS2 das) {

		Vector<HashMap<String, String>> month_list = new Vector<HashMap<String, String>>();

		String sql = "";
        DBRecord row = null;
        IHashMap columnMap = new IHashMap();

		sql = "select chk_dt from( select chk_dt,rownum rn from ( select distinct chk_dt from monthly_use_count_trx order by chk_dt desc ))where rn <=37 ";
		
		try {
			das.select("getDate", sql, columnMap);
			while(das.next("getDate")) {
                row = das.getRecord("getDate");
                HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("chk_dt", row.getValue("CHK_DT"));
				month_list.add(temp);
            }
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "areaList");
		}
		return month_list;


	}
	
	
	/**
	 * Returns the active areas (USE_YN 'Y') in CODE_ORDER sequence; it also leaves the handle
	 * open.
	 */
	public Vector<HashMap<String, String>> areaList(DAS2 das) {

		Vector<HashMap<String, String>> area_list = new Vector<HashMap<String, String>>();

		String sql = "";
        DBRecord row = null;
        IHashMap columnMap = new IHashMap();

		sql = "SELECT * FROM (SELECT CODE, NAME FROM CODE_MST WHERE CATEGORY = 'AREA' AND USE_YN = 'Y' ORDER BY CODE_ORDER) ";

		try {
			das.select("getArea", sql, columnMap);
			while(das.next("getArea")) {
                row = das.getRecord("getArea");
                HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("code", row.getValue("CODE"));
				temp.put("name", row.getValue("NAME"));
				area_list.add(temp);
            }
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "areaList");
		}
		return area_list;


	}


	/**
	 * Returns billable (BILL_YN 'Y') use-count rows for one check month. Results can be narrowed
	 * by area, franchise and partner and are ordered by area order, academy and series. Each row
	 * includes counts of how many rows share its area, its academy and its series.
	 */
	public Vector<HashMap<String, String>> userUseCnt(HttpServletRequest req, DAS2 das, String company_cd, String user_type){

		String sql = "";
        DBRecord row = null;
        IHashMap columnMap = new IHashMap();

        Vector<HashMap<String, String>> useCount = new Vector<HashMap<String, String>>();

		String select_area = (req.getParameter("area_name") == null) ? "" : req.getParameter("area_name");

		String chk_dt = req.getParameter("chk_dt");
		// Without a chk_dt parameter, the newest month from date_list is used. If that list is
		// empty, get(0) throws here, outside the try block, and the exception reaches execute's
		// catch.
		if (chk_dt == null) {
			chk_dt = date_list(das).get(0).get("chk_dt");
		}

		String where = "" ;
		String where_fran = (req.getParameter("chk_fran") != null && !req.getParameter("chk_fran").equals("")) ? " AND AM.FRANCHISE_CD = :chk_fran " : "";
		if (!where_fran.equals("")) {
			columnMap.put("chk_fran", req.getParameter("chk_fran"));
		}
		String org_cd = AppConfig.getInstance().getOrgCd();

		// Type M may filter by partner_name and also receives the partner picker. Type P is always
		// limited to its session code through the bound partner_cd.
		if (user_type.equals("M")) {

			where = (req.getParameter("partner_name") != null && !req.getParameter("partner_name").equals("")) ? "AND MU.COMPANY_CD = :partner_cd " : "";
			if (!where.equals("")) {
				columnMap.put("partner_cd", req.getParameter("partner_name"));
			}

           req.setAttribute("partner_list", partnerList(das));
           // This echo reads the partner parameter, while the filter above reads partner_name.
           req.setAttribute("partner", req.getParameter("partner") != null ? req.getParameter("partner") : "");

        } else if (user_type.equals("P")) {
            where = "AND MU.COMPANY_CD = :partner_cd ";
            columnMap.put("partner_cd", company_cd);
        }

		try {
			// AREA_CNT counts the rows per area name. ACADEMY_CNT counts them per academy within
			// an area. SERIES_MERGE_CNT counts them per area, academy and series. For example, an
			// academy with three book rows in one series gets SERIES_MERGE_CNT 3 on each of those
			// rows.
			sql = "SELECT * FROM ( "
				  + "     SELECT ROW_NUMBER() OVER (ORDER BY CODE_ORDER, ACADEMY_NAME) RN, AREA_NAME, "
			      + "      ACADEMY_NAME, SERIES_NAME, SERIES_CNT, BOOK_NAME, BOOK_CNT, USER_COUNT, "
			      + "     COUNT(AREA_NAME) OVER (PARTITION BY AREA_NAME) AREA_CNT, "
			      + "     COUNT(ACADEMY_NAME) OVER (PARTITION BY ACADEMY_NAME, AREA_NAME) ACADEMY_CNT, "
			      + "     COUNT(SERIES_NAME) OVER (PARTITION BY AREA_NAME, ACADEMY_NAME, SERIES_NAME) SERIES_MERGE_CNT, "
              + "    COMPANY_CD, COMPANY_NAME "
			      + "     FROM ( "
				  + "     SELECT DISTINCT CM.NAME AREA_NAME, MU.CODE_ORDER, AM.NAME ACADEMY_NAME, SM.SERIES_NAME, "
				  + "         MU.SERIES_CNT, BM.BOOK_NAME, MU.BOOK_CNT, MU.USER_COUNT, PM.COMPANY_CD, PM.NAME COMPANY_NAME "
				  + "         FROM MONTHLY_USE_COUNT_TRX MU "
				  + "         INNER JOIN CODE_MST CM ON CM.CATEGORY = 'AREA' AND CM.CODE = MU.AREA_CD "
			      + "         INNER JOIN ACADEMY_MST AM ON AM.RAWID = MU.ACADEMY_RAWID "
			      + "         INNER JOIN SERIES_MST SM ON SM.SERIES_CD = MU.SERIES_CD "
			      + "         INNER JOIN BOOK_MST BM ON BM.BOOK_CD = MU.BOOK_CD "
			      + "         INNER JOIN PARTNER_MST PM ON BM.COMPANY_CD = PM.COMPANY_CD "
				  + "         WHERE MU.BILL_YN = 'Y' AND MU.CHK_DT = :chk_dt " + where + where_fran + " AND AM.ORGANIZATION_TYPE_CD = '"+org_cd+"' "; //MU.BILL_YN = Y (유료)
			columnMap.put("chk_dt", chk_dt);
			// The area condition must be appended here, before the closing fragment below, so that
			// it lands inside the innermost WHERE clause.
			if (!select_area.equals("")) {
				sql = sql.concat(" AND MU.AREA_CD = :area_cd");
				columnMap.put("area_cd", select_area);
			}
				  // Closes the inner and outer subqueries; the outer ORDER BY adds SERIES_NAME to
				  // the sort.
				  sql = sql.concat(
				  "    ORDER BY MU.CODE_ORDER, AM.NAME ) ORDER BY CODE_ORDER, ACADEMY_NAME, SERIES_NAME ) ");

				das.select("getUseCount", sql, columnMap);
				while(das.next("getUseCount")) {

                row = das.getRecord("getUseCount");
                HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("rn", Integer.toString(row.getInt("RN")));
				temp.put("area_name", row.getValue("AREA_NAME"));
				temp.put("area_cnt", Integer.toString(row.getInt("AREA_CNT")));
				temp.put("academy_name", row.getValue("ACADEMY_NAME"));
				temp.put("academy_cnt", Integer.toString(row.getInt("ACADEMY_CNT")));
				temp.put("series_name", row.getValue("SERIES_NAME"));
				temp.put("series_cnt", Integer.toString(row.getInt("SERIES_CNT")));
				temp.put("user_cnt", Integer.toString(row.getInt("USER_COUNT")));
				temp.put("series_merge_cnt", Integer.toString(row.getInt("SERIES_MERGE_CNT")));
				temp.put("book_name", row.getValue("BOOK_NAME"));
				temp.put("book_cnt", Integer.toString(row.getInt("BOOK_CNT")));
				temp.put("company_cd", row.getValue("COMPANY_CD"));
				temp.put("company_name", row.getValue("COMPANY_NAME"));

				useCount.add(temp);
            }
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "userUseCnt");
		}
		return useCount;
	}


	/**
	 * Runs the current calendar month's per-series homework counts for the partner code and leaves
	 * the rows in the handle under "getResult" for the view to read. Series absent from either
	 * subquery drop out of the inner join.
	 */
	public void currentResult(HttpServletRequest req, DAS2 das, String code){

		String sql = "";
        IHashMap columnMap = new IHashMap();

		// a1 counts homework rows per series. a2 counts distinct users per series. The user count
		// is multiplied by 70/100 before being formatted with the '999,999' mask.
		sql = "select * /* use:web; location:"+this.getClass().getName()+" */ from "
			+ "(select a1.sub_category_cd, a1.series_name, to_char(a1.cnt, '999,999') cnt, to_char(a2.user_cnt * (70/100), '999,999') user_cnt from "
			+ "	(	select uh.sub_category_cd, sm.series_name, count(uh.sub_category_cd) cnt from user_homework_trx uh "
			+ "	inner join series_mst sm on sm.series_cd = uh.sub_category_cd and sm.reg_yn = 'Y' and sm.del_yn = 'N' "
			+ "	where uh.category_cd = :partner_cd and to_char(uh.create_dt, 'yyyymm') = to_char(sysdate, 'yyyymm') "
			+ "	group by uh.sub_category_cd, sm.series_name ) a1 "
			+ "inner join "
			+ "	( "
			+ "	select sub_category_cd, count(user_rawid) user_cnt from "
			+ "	 ( "
			+ "	 select distinct uh.sub_category_cd, sm.series_name, uh.user_rawid from user_homework_trx uh "
			+ "	 inner join series_mst sm on sm.series_cd = uh.sub_category_cd and sm.reg_yn = 'Y' and sm.del_yn = 'N' "
			+ "	 where uh.category_cd = :partner_cd and to_char(uh.create_dt, 'yyyymm') = to_char(sysdate, 'yyyymm') "
			+ "  ) "
			+ "	group by sub_category_cd "
			+ "	) a2 on a1.sub_category_cd = a2.sub_category_cd) order by series_name ";

		// One map entry serves both :partner_cd placeholders in the SQL.
		columnMap.put("partner_cd", code);


		try {
			das.select("getResult", sql, columnMap);
		} catch (Exception e) {
			System.out.println(e);
			Exception_Error_Print.error_print(e, "/partner/PartnerReport.java", "seriesResult");
		}
	}


	/**
	 * Reads the stored per-series study and user counts of partner_use_rpt for the partner code
	 * and the month in the period parameter. The rows stay in the handle under "prevResult" for
	 * the view.
	 */
	public void prevResult(HttpServletRequest req, DAS2 das, String code){

		String sql = "";
		String period = req.getParameter("period");
        IHashMap columnMap = new IHashMap();

		sql = "select /* use:web; location:"+this.getClass().getName()+" */ sm.series_name, to_char(pu.study_count, '999,999') study_count, to_char(pu.user_count * (70/100), '999,999') user_count from partner_mst pm " +
			  "inner join partner_use_rpt pu on pu.partner_rawid = pm.rawid " +
			  "inner join series_mst sm on sm.series_cd = pu.series_cd and sm.reg_yn = 'Y' " +
			  "where pm.company_cd = :code and pu.use_month = :period ";

		columnMap.put("code", code);
		columnMap.put("period", period);


		try {
			das.select("prevResult", sql, columnMap);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, "/partner/PartnerReport.java", "prevResult");
		}
	}

	/**
	 * Returns the current month's distinct homework users for the partner, scaled by 70/100,
	 * rounded and formatted as text. It returns "0" if the query yields no row or fails.
	 */
	public String use_enquiry(HttpServletRequest req, DAS2 das, String code){

		String sql = "";
        IHashMap columnMap = new IHashMap();
		String returnValue = "0";

		sql = "select to_char(round(count(distinct user_rawid) * (70/100)), '999,999') cnt from user_homework_trx where category_cd = :partner_cd and to_char(create_dt, 'yyyymm') = to_char(sysdate, 'yyyymm') ";
		columnMap.put("partner_cd", code);

		try {
			das.select("getTotalUser", sql, columnMap);
			if (das.next("getTotalUser")) {
				returnValue = das.getRecord("getTotalUser").getValue("CNT");
			}
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, "/partner/PartnerReport.java", "use_enquiry");
		} finally {
			das.close();
		}

		return returnValue;
    }

	
	/**
	 * Builds one of two purchase reports for a month, chosen by buy_list_cd: per book
	 * ("book_buy_list") or per academy ("academy_buy_list"). Each report has a detail list and a
	 * one-row total, both published as attributes. Any other value runs no query and returns an
	 * empty list.
	 */
	public Vector<HashMap<String, String>> smstore_buy_list_action(HttpServletRequest req, DAS2 das, String company_cd, String user_type) {

		String sql = "";
		DBRecord row = null;
        IHashMap columnMap = new IHashMap();

        Vector<HashMap<String, String>> smstore_buy_list = new Vector<HashMap<String, String>>();
        Vector<HashMap<String, String>> smstore_buy_list_sum = new Vector<HashMap<String, String>>();

		String partner_where = "";
		String partner_value = null;
		// Same partner rule as sel_month, except that the condition targets BM.COMPANY_CD.
		if (user_type.equals("M")) {
            String partner_cd = (req.getParameter("partner_name") == null)? "" : req.getParameter("partner_name");
			partner_where = (!partner_cd.equals(""))? " AND BM.COMPANY_CD = :partner_cd " : "";
			partner_value = partner_cd;
		} else if (user_type.equals("P")) {
			partner_where = " AND  BM.COMPANY_CD = :partner_cd ";
			partner_value = company_cd;
		}


		String month_list ="";
		String month_value = null;
		// Without month_list the SQL compares against the database's current month directly.
		// Otherwise it uses the :month_list placeholder, and month_value is bound by
		// bindBuyParams.
		if (req.getParameter("month_list")==null){
			month_list = "TO_CHAR(SYSDATE,'YYYYMM')";
		}else{
			month_value = req.getParameter("month_list");
			month_list = ":month_list";
			req.setAttribute("month_list_action",month_value);
		}

		String buy_list_cd = req.getParameter("buy_list_cd");
		req.setAttribute("buy_list_cd", buy_list_cd);


		try {
			if ("book_buy_list".equals(buy_list_cd)){
				// DECODE puts each purchase row in at most one of A_SUM ('DB'), B_SUM ('AA') or
				// C_SUM ('EA'). SM_PER is A's share of the three in percent. For example, A 3, B
				// 1, C 0 gives 75.
				sql = "SELECT RN,  RAWID, BOOK_NAME, PRICE, COMPANY_NAME, A_SUM, B_SUM, C_SUM, (A_SUM/(A_SUM+B_SUM+C_SUM)*100) SM_PER \n"
					+" FROM(SELECT DISTINCT  ROW_NUMBER() OVER (ORDER BY RAWID DESC) RN, RAWID, BOOK_NAME, PRICE, COMPANY_NAME, SUM(A_SUM) A_SUM, SUM(B_SUM) B_SUM, SUM(C_SUM) C_SUM  \n"
					+" FROM(SELECT BM.RAWID, BM.BOOK_NAME, BM.PRICE, PM.NAME COMPANY_NAME, DECODE(WBM.BUY_CD,'DB',1,0)  A_SUM, DECODE(WBM.BUY_CD,'AA',1,0)  B_SUM,  DECODE(WBM.BUY_CD,'EA',1,0) C_SUM \n"
					+"      FROM BOOK_MST BM \n"
					+"      INNER JOIN WS_BUYBOOK_MST WBM ON BM.RAWID = WBM.BOOK_RAWID AND BUY_YN = 'Y'    \n"
					+"      INNER JOIN PARTNER_MST PM ON BM.COMPANY_CD = PM.COMPANY_CD \n"
					+"      WHERE TO_CHAR(WBM.BUY_DT,'YYYYMM') = "+month_list+" "+ partner_where+" ) \n"
					+" GROUP BY  RAWID, BOOK_NAME, PRICE, COMPANY_NAME ) ";


					// Binds month and partner to match exactly the placeholders placed in the SQL
					// text above.
					bindBuyParams(columnMap, month_value, partner_where, partner_value);
					das.select("smstore_buy_list", sql, columnMap);
					while(das.next("smstore_buy_list")) {

						row = das.getRecord("smstore_buy_list");
						HashMap<String, String> temp = new HashMap<String, String>();
						temp.put("rawid", Integer.toString(row.getInt("RAWID")));
						temp.put("book_name", row.getValue("BOOK_NAME"));
						temp.put("price", Integer.toString(row.getInt("PRICE")));
						temp.put("a_sum", Integer.toString(row.getInt("A_SUM")));
						temp.put("b_sum", Integer.toString(row.getInt("B_SUM")));
						temp.put("c_sum", Integer.toString(row.getInt("C_SUM")));
						temp.put("sm_per", Integer.toString(row.getInt("SM_PER")));
						smstore_buy_list.add(temp);
					}

					req.setAttribute("smstore_buy_list", smstore_buy_list);

					// Applies the same filters without GROUP BY, so the totals come back as a
					// single row.
					sql = " SELECT A_SUM, B_SUM, C_SUM, (A_SUM/(A_SUM+B_SUM+C_SUM)*100) SM_PER  \n"
						+" FROM(SELECT  SUM(A_SUM) A_SUM, SUM(B_SUM) B_SUM, SUM(C_SUM) C_SUM \n"
						+" FROM(SELECT BM.RAWID, BM.BOOK_NAME, BM.PRICE, PM.NAME COMPANY_NAME, DECODE(WBM.BUY_CD,'DB',1,0)  A_SUM, DECODE(WBM.BUY_CD,'AA',1,0)  B_SUM,  DECODE(WBM.BUY_CD,'EA',1,0) C_SUM \n"
						+"      FROM BOOK_MST BM \n"
						+"      INNER JOIN WS_BUYBOOK_MST WBM ON BM.RAWID = WBM.BOOK_RAWID AND BUY_YN = 'Y'    \n"
						+"      INNER JOIN PARTNER_MST PM ON BM.COMPANY_CD = PM.COMPANY_CD \n"
						+"      WHERE TO_CHAR(WBM.BUY_DT,'YYYYMM') = "+month_list+" "+ partner_where+" )) ";
					// Rebinding before each select gives the totals query the same values as the
					// detail query.
					bindBuyParams(columnMap, month_value, partner_where, partner_value);
					das.select("smstore_buy_list_sum", sql, columnMap);
					while(das.next("smstore_buy_list_sum")) {

						row = das.getRecord("smstore_buy_list_sum");
						HashMap<String, String> temp = new HashMap<String, String>();
						temp.put("a_sum", Integer.toString(row.getInt("A_SUM")));
						temp.put("b_sum", Integer.toString(row.getInt("B_SUM")));
						temp.put("c_sum", Integer.toString(row.getInt("C_SUM")));
						temp.put("sm_per", Integer.toString(row.getInt("SM_PER")));
						smstore_buy_list_sum.add(temp);
					}

					req.setAttribute("smstore_buy_list_sum", smstore_buy_list_sum);

			}else if ("academy_buy_list".equals(buy_list_cd)){

				// Groups purchases by academy. AREA_MERGE_COUNT counts the academy rows that share
				// an area name. RN numbers the rows by academy name in descending order.
				sql = "SELECT RN, AREA_NAME,  AREA_MERGE_COUNT, ACADEMY_NAME, COMPANY_CD, COMPANY_NAME, A_SUM, B_SUM, C_SUM, (A_SUM/(A_SUM+B_SUM+C_SUM)*100) SM_PER \n" 
				+" FROM (SELECT ROW_NUMBER() OVER (ORDER BY ACADEMY_NAME DESC) RN, AREA_NAME,  COUNT(ACADEMY_RAWID) OVER (PARTITION BY AREA_NAME ORDER BY AREA_NAME) AREA_MERGE_COUNT, ACADEMY_NAME,  \n"
				+" COMPANY_CD, COMPANY_NAME, SUM(A_SUM) A_SUM, SUM(B_SUM) B_SUM, SUM(C_SUM) C_SUM\n"
				+" FROM (SELECT CM.NAME AREA_NAME, AM.RAWID ACADEMY_RAWID,  AM.NAME ACADEMY_NAME, PM.COMPANY_CD, PM.NAME COMPANY_NAME , \n"
				+" DECODE(WBM.BUY_CD,'DB',1,0) A_SUM, DECODE(WBM.BUY_CD,'AA',1,0) B_SUM,  DECODE(WBM.BUY_CD,'EA',1,0) C_SUM\n"
				+" FROM ACADEMY_MST AM  \n"
				+" INNER JOIN WS_BUYBOOK_MST WBM ON AM.RAWID = WBM.ACADEMY_RAWID AND BUY_YN = 'Y'  \n"
				+" INNER JOIN BOOK_MST BM ON WBM.BOOK_RAWID = BM.RAWID \n"
				+" INNER JOIN PARTNER_MST PM ON BM.COMPANY_CD = PM.COMPANY_CD \n"
				+" INNER JOIN CODE_MST CM ON CM.CATEGORY = 'AREA' AND CM.CODE = AM.AREA_CD \n"
				+" WHERE TO_CHAR(WBM.BUY_DT,'YYYYMM') = "+month_list+" "+ partner_where
				+" ORDER BY  AM.NAME )  \n"
				+" GROUP BY ACADEMY_RAWID, ACADEMY_NAME, AREA_NAME, COMPANY_CD, COMPANY_NAME ) ";


				bindBuyParams(columnMap, month_value, partner_where, partner_value);
				das.select("smstore_buy_list", sql, columnMap);
				while(das.next("smstore_buy_list")) {

					row = das.getRecord("smstore_buy_list");
					HashMap<String, String> temp = new HashMap<String, String>();

						temp.put("rn", Integer.toString(row.getInt("RN")));
						temp.put("area_name", row.getValue("AREA_NAME"));
						temp.put("area_merge_count", Integer.toString(row.getInt("AREA_MERGE_COUNT")));
						temp.put("academy_name", row.getValue("ACADEMY_NAME"));
						temp.put("a_sum", Integer.toString(row.getInt("A_SUM")));
						temp.put("b_sum", Integer.toString(row.getInt("B_SUM")));
						temp.put("c_sum", Integer.toString(row.getInt("C_SUM")));
						temp.put("sm_per", Integer.toString(row.getInt("SM_PER")));
						smstore_buy_list.add(temp);
				}

				req.setAttribute("smstore_buy_list", smstore_buy_list);

				// Totals for the academy report, using the same joins and filters as the detail
				// query above.
				sql = " SELECT A_SUM, B_SUM, C_SUM, (A_SUM/(A_SUM+B_SUM+C_SUM)*100) SM_PER \n"
				+" FROM (SELECT  SUM(A_SUM) A_SUM, SUM(B_SUM) B_SUM, SUM(C_SUM) C_SUM \n"
				+" FROM (SELECT CM.NAME AREA_NAME, AM.RAWID ACADEMY_RAWID, AM.NAME ACADEMY_NAME, PM.COMPANY_CD, PM.NAME COMPANY_NAME, \n"
				+" DECODE(WBM.BUY_CD,'DB',1,0) A_SUM, DECODE(WBM.BUY_CD,'AA',1,0) B_SUM,  DECODE(WBM.BUY_CD,'EA',1,0) C_SUM\n"
				+" FROM ACADEMY_MST AM  \n"
				+" INNER JOIN WS_BUYBOOK_MST WBM ON AM.RAWID = WBM.ACADEMY_RAWID AND BUY_YN = 'Y'  \n"
				+" INNER JOIN BOOK_MST BM ON WBM.BOOK_RAWID = BM.RAWID \n"
				+" INNER JOIN PARTNER_MST PM ON BM.COMPANY_CD = PM.COMPANY_CD \n"
				+" INNER JOIN CODE_MST CM ON CM.CATEGORY = 'AREA' AND CM.CODE = AM.AREA_CD \n"
				+" WHERE TO_CHAR(WBM.BUY_DT,'YYYYMM') = "+month_list+" "+ partner_where+" ORDER BY  AM.NAME ) ) ";
				bindBuyParams(columnMap, month_value, partner_where, partner_value);
				das.select("smstore_buy_list_sum", sql, columnMap);
				while(das.next("smstore_buy_list_sum")) {

					row = das.getRecord("smstore_buy_list_sum");
					HashMap<String, String> temp = new HashMap<String, String>();
					temp.put("a_sum", Integer.toString(row.getInt("A_SUM")));
					temp.put("b_sum", Integer.toString(row.getInt("B_SUM")));
					temp.put("c_sum", Integer.toString(row.getInt("C_SUM")));
					temp.put("sm_per", Integer.toString(row.getInt("SM_PER")));
					smstore_buy_list_sum.add(temp);
				}

				req.setAttribute("smstore_buy_list_sum", smstore_buy_list_sum);

			}

		}catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "smstore_buy_list");
        }finally{
			das.close();
		}
			return smstore_buy_list;
	}

	/**
	 * Accepts the requested partition only if the whole string is an opening parenthesis, one or
	 * more word characters and a closing parenthesis, for example "(p" + year + "05)". A null
	 * value or any other shape, such as one without parentheses or with a space, falls back to
	 * current.
	 */
	private String partitionClause(String requested, String current) {
		return (requested != null && requested.matches("\\(\\w+\\)")) ? requested : current;
	}

	/**
	 * Clears the map first, so each select gets exactly the binds its SQL names. month_list is
	 * bound only when a month parameter was given, and partner_cd only when the partner clause is
	 * in use.
	 */
	private void bindBuyParams(IHashMap columnMap, String month_value, String partner_where, String partner_value) {
		columnMap.clear();
		if (month_value != null) {
			columnMap.put("month_list", month_value);
		}
		if (!partner_where.equals("")) {
			columnMap.put("partner_cd", partner_value);
		}
	}


}
