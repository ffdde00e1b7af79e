/*
 * Handles one request at a time for writing-check product purchases. It reads the user and academy
 * from the session and picks a branch by the method parameter. Products come from
 * WRITING_PRODUCT_MST and pay requests are stored in WRITING_PAY_TRX. Approval moves counts into
 * WRITING_ACADEMY_MST. The helpers share the returnURL field: execute sets it first, and any
 * helper may replace it with a result or error page. execute then forwards to whatever value it
 * holds at the end. Each branch passes the request's DAS2 connection to at most one helper, and
 * that helper closes it in its finally block.
 */
package com.torbefen.writing;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.bizwork.coupon.service.CouponService;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.SimpleCalendar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

/**
 * Single command object for all writing-check menus; because returnURL is an instance field shared
 * across helpers, execute is synchronized so one request's target page is not overwritten by
 * another's.
 */
public class WritingMgr implements Command{
	/**
	 * Forward target for the current request: set from the returnURL parameter (or the template
	 * path), then replaced by helpers with "/common/result.jsp", "/common/resultNaction.jsp" or
	 * "/common/error.jsp" when they finish or fail.
	 */
	protected String returnURL = "";

    // 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
    public synchronized ActionForward execute( HttpServletRequest req, HttpServletResponse res) {
        ActionForward forward = new ActionForward();
        DAS2 das = null;

	    HttpSession session = req.getSession();
		String user_type = (String) session.getAttribute("user_type");
		String user_rawid = (String) session.getAttribute("rawid");
		String academy_rawid = (String) session.getAttribute("academy_rawid");
		String name = (String) session.getAttribute("name");
		String method = req.getParameter("method");
		// Helpers read this value before replacing it, for example as the LOCATION or ACTION link
		// on the result page, so it must be assigned before dispatch.
		returnURL = req.getParameter("returnURL"); 
		
		// Only when the sitemap setting is "Y" does a missing or empty returnURL fall back to the
		// configured template path; otherwise it may stay null or empty.
		if(AppConfig.getInstance().getSitemapYN().equals("Y")) {
			if(returnURL == null || returnURL.equals("")) {
				returnURL =  AppConfig.getInstance().getTemplatePath();
			}
		}
		
		try {
         	req.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e) {
        	System.out.println(e);
            req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하셨습니다.");
            forward.setRedirect(false);
            forward.setURL("/common/error.jsp");
            return forward;
        }
        
        try {
            // One DAS2 per request; if it cannot be opened, the request ends on the error page
            // before any branch runs.
            das = new DAS2(AppConfig.getInstance().getDBName());
        } catch (Exception e) {
            Exception_Error_Print.error_print(e, this.getClass().getName(), "execute");
            req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하셨습니다.");
            forward.setRedirect(false);
            forward.setURL("/common/error.jsp");
            return forward;
        }
        
        
        
        // A null user_type (no login session) or type "S" gets the error page; every other type
        // reaches the dispatch below, and some helpers check for "M" again themselves.
        if(user_type != null && !user_type.equals("S")) {	
	        //첨삭지도 건당 결재
	        if(method.equals("writing_app")) {
	        	req.setAttribute("result", getWritingProduct(req, das, academy_rawid));
	        //첨삭지도 결재 내역 
	        } else if(method.equals("pay_enquiry")) {
		        req.setAttribute("rs", enquiryWritingPay(req, das, academy_rawid));
	        //첨삭지도 결재 신청
	        } else if(method.equals("reqApp")) {
	        	reqApp(req, das, academy_rawid, user_type, user_rawid, name);
	        //첨삭지도 결재 신청 취소
	        } else if(method.equals("del_app")) {
	        	delApp(req, das);
	        //첨삭지도 신청 내역 조회
	        } else if(method.equals("writing_confirm")) {
	        	req.setAttribute("rs", confirmList(das, req));
	        //첨삭지도 결재 및 확인
	        } else if(method.equals("select_confirm")) {
	        	selectConfirm(das, req);
	        //카운트구매
	        } else if(method.equals("writingShop")) {
	        	AppConfig.getInstance();
				
				// The remaining academy cash shown next to the product list and the counts comes
				// from CouponService, keyed by the numeric academy id.
				CouponService cService = new CouponService();
	        	req.setAttribute("result", getWritingProduct(req, das, academy_rawid));
	        	req.setAttribute("writingCount", writingCount(req, academy_rawid));
	        	req.setAttribute("remainCash", cService.getAcademyRemainCash2013(Integer.parseInt(academy_rawid)));
	        } 
	        //첨삭지도 결재 내역
	        else if(method.equals("writing_enquiry")) {
				CouponService cService = new CouponService();
	        	req.setAttribute("rs", writingEnquiry(req, das, academy_rawid));
	        	req.setAttribute("writingCount", writingCount(req, academy_rawid));
	        	req.setAttribute("remainCash", cService.getAcademyRemainCash2013(Integer.parseInt(academy_rawid)));
	        }
	        //환불내역
	        else if(method.equals("writing_refund")) {
				CouponService cService = new CouponService();
	        	req.setAttribute("rs", writingRefund(req, academy_rawid));
	        	req.setAttribute("writingCount", writingCount(req, academy_rawid));
	        	req.setAttribute("remainCash", cService.getAcademyRemainCash2013(Integer.parseInt(academy_rawid)));
	        }
	        
	        // Every branch, including an unmatched method value, falls through to here and
	        // forwards without a redirect to the possibly replaced returnURL.
	        req.setAttribute("leftmenu", req.getParameter("leftmenu"));		
	        forward.setRedirect(false);
	        forward.setURL(returnURL);
	        return forward;
        } else {
        	req.setAttribute("ERROR_MSG", "사용할 수 없는 메뉴입니다.");
	        forward.setRedirect(false);
	        forward.setURL("/common/error.jsp");
	        return forward;
        }                
        
    }
		
	/**
	 * Approves the selected pay requests in one transaction. It creates a WRITING_ACADEMY_MST
	 * account with zero counts for any academy that lacks one, adds each request's counts to that
	 * account, and marks the request paid; only "M" users may do this.
	 */
	public void selectConfirm(DAS2 das, HttpServletRequest req) {
		ArrayList<String> columnMap = new ArrayList();
		IHashMap columnMap2 = new IHashMap();
		DBRecord row = null;
		String sql = "";
		// All checked request ids arrive as repeated app_rawid parameters; the servlet API returns
		// null when none were sent, which the guard below rejects.
		String[] temp_rawids = req.getParameterValues("app_rawid");
		String sel_rawids = "";
		
		if(temp_rawids == null || !"M".equals(req.getSession().getAttribute("user_type"))) {	//결재 확인은 본사 관리자만
			req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			req.setAttribute("LOCATION", "/admin_index.html");
			returnURL = "/common/result.jsp";
			return;
		}
		
		//선택한 신청 번호는 바인드 변수로 전달
		for(int i=0;i<temp_rawids.length;i++) {
			sel_rawids = sel_rawids.concat(",:APP_RAWID" + i);
			columnMap2.put("APP_RAWID" + i, temp_rawids[i]);
		}
		// Drops the leading comma; the guard above ensures at least one id, so the string is never
		// empty here.
		sel_rawids = sel_rawids.substring(1);
		
		try {
			// DECODE returns PT.RAWID only when the left join found no WRITING_ACADEMY_MST row for
			// that academy, so the outer filter keeps just the requests whose academy has no
			// account yet; RN numbers them from 1 by rawid.
			sql =  "SELECT ROW_NUMBER() OVER (ORDER BY RAWID) RN, RAWID " +
					"FROM (SELECT DECODE(WA.RAWID, NULL, PT.RAWID) RAWID " +
					"      FROM WRITING_PAY_TRX PT " +
					"      LEFT OUTER JOIN WRITING_ACADEMY_MST WA ON WA.ACADEMY_RAWID = PT.ACADEMY_RAWID " +
					"      WHERE PT.RAWID IN ("+sel_rawids+") ) " +
					"WHERE RAWID IS NOT NULL ";
			
			das.select("getRawid", sql, columnMap2);
			
			// The transaction starts after the read so that the account inserts and all count and
			// pay updates commit or roll back together.
			das.beginTrans();
			
			//첨삭지도 계정 생성
			while(das.next("getRawid")) {
				row = das.getRecord("getRawid");
				// Copies ACADEMY_RAWID from the pay request into a new account with both remaining
				// counts at 0, ready for the update loop to add to.
				sql = "INSERT INTO WRITING_ACADEMY_MST " +
						"(RAWID, ACADEMY_RAWID, BE_REMAIN_CNT, SMCALL_REMAIN_CNT, CREATE_DT, LAST_DT, DEL_DT, DEL_YN)" +
						"SELECT SEQ_WRITING_ACADEMY_MST.NEXTVAL, ACADEMY_RAWID, 0, 0, SYSDATE, '', '', 'N' " +
						"FROM WRITING_PAY_TRX " +
						"WHERE RAWID = " + row.getInt("RAWID") + ""; 
				// RN makes each statement name distinct ("insert1", "insert2", …); the empty
				// columnMap is passed because the rawid is written into the SQL text.
				das.execute("insert"+row.getInt("RN"), sql, columnMap);
			}
			//잔여 카운트 업데이트
			for(int i=0;i<temp_rawids.length;i++) {
				// For a request whose product has type 'B' and count 10, and whose own
				// WRITING_CHECK_COUNT is 10, be_remain_cnt grows by 10 and smcall_remain_cnt by
				// 10; for a product of any other type, be_remain_cnt grows by 0.
				sql = "update writing_academy_mst " +
						"set " +
						"be_remain_cnt = be_remain_cnt + (select decode(writing_type_cd, 'B', writing_check_count, 0) from writing_product_mst where rawid = (select writing_product_rawid from writing_pay_trx where rawid = :APP_RAWID1)), " +
						"smcall_remain_cnt = NVL(smcall_remain_cnt,0) + (select NVL(writing_check_count, 0) from writing_pay_trx where rawid = :APP_RAWID2) " +
						"where academy_rawid = (select academy_rawid from writing_pay_trx where rawid = :APP_RAWID3) ";
				// The three placeholders are filled by position, so the same request id is added
				// three times, once for each subquery.
				ArrayList<String> updateParams = new ArrayList<String>();
				updateParams.add(temp_rawids[i]);
				updateParams.add(temp_rawids[i]);
				updateParams.add(temp_rawids[i]);
				
				das.execute("update"+i, sql, updateParams);
				
				// Setting PAY_YN to 'Y' is what the listing queries show as approved, so it must
				// commit together with the count update above.
				sql = "UPDATE WRITING_PAY_TRX SET PAY_YN = 'Y' WHERE RAWID = :RAWID";
				ArrayList<String> payParams = new ArrayList<String>();
				payParams.add(temp_rawids[i]);
				
				das.execute("update2"+i, sql, payParams);
			}
			
			das.commit();
			
			req.setAttribute("RESULT_MSG", "정상적으로 처리되었습니다.");
			// LOCATION takes the caller's page before returnURL is switched to the shared result
			// page, so the message page can link back.
			req.setAttribute("LOCATION", returnURL);
			returnURL = "/common/result.jsp";
		} catch (Exception e) {
			try {
				// A rollback here undoes every insert and update from this call; rollback errors
				// are only printed, and the failure message is still shown.
				das.rollback();
			} catch(Exception j) {
				System.out.println("Das rollback error !!!");
			}
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(), "selectConfirm");
			req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			req.setAttribute("LOCATION", "/admin_index.html");
			returnURL = "/common/result.jsp";
		} finally {
			das.close();
		}
	}
	
	/**
	 * Cancels one pay request by soft delete (DEL_YN='Y' plus DEL_DT), committing only if a row
	 * was actually changed.
	 */
	public void delApp(HttpServletRequest req, DAS2 das) {
		ArrayList<String> columnMap = new ArrayList();
		String sql = "";
		String app_rawid = req.getParameter("app_rawid");
		try {
			das.beginTrans();
			
			sql = "UPDATE WRITING_PAY_TRX SET DEL_YN = 'Y', DEL_DT = SYSDATE WHERE RAWID = :RAWID";
			columnMap.add(app_rawid);
			//본사 관리자가 아니면 자기 학원의 신청만 취소
			if(!"M".equals(req.getSession().getAttribute("user_type"))) {
				sql = sql.concat(" AND ACADEMY_RAWID = :ACADEMY_RAWID");
				columnMap.add((String) req.getSession().getAttribute("academy_rawid"));
			}
			
			// Zero affected rows (unknown id, other academy) is treated as a failure, rolled back
			// and sent to the error page.
			if(das.execute("del", sql, columnMap) > 0) {
				das.commit();
				
				req.setAttribute("RESULT_MSG", "신청 취소가 정상적으로 이루어졌습니다.");
				// returnURL is escaped for a single-quoted JavaScript string and used before being
				// replaced by the result page that runs this ACTION.
				req.setAttribute("ACTION", "parent.location='" + escapeScript(returnURL) +"'");
				returnURL = "/common/resultNaction.jsp";
			} else {
				das.rollback();
				req.setAttribute("ERROR_MSG", "신청 취소 처리 중 오류가 발생하였습니다.");
				returnURL = "/common/error.jsp";	
			}
		} catch(Exception e) {
			System.out.println(sql);
			try {
				das.rollback();
			} catch(Exception j) {
				System.out.println("Das rollback error !!!");
			}			
			Exception_Error_Print.error_print(e, this.getClass().getName(), "delApp");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			returnURL = "/common/error.jsp";				
		} finally {
			das.close();
		}
	
	}
	
	/**
	 * 신청내역 조회
	 * @title confirmList
	 * @param das
	 * @param req
	 */
	public Vector<HashMap<String, String>> confirmList(DAS2 das, HttpServletRequest req) {
		Vector<HashMap<String, String>> result = new Vector();
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		SimpleCalendar sc = new SimpleCalendar();
		
		String status = req.getParameter("status") == null?"":req.getParameter("status");
		String app_month = req.getParameter("app_month") == null?(sc.getCurrentYear()+sc.getCurrentMonth()):req.getParameter("app_month");
		
		String sql = "";	
		
		DAS3 das3 = null;
		
		try {
			das3 = new DAS3(AppConfig.getInstance().getDBName());
			
			String cancel = "";
			String wait = "";
			String complete = "";
			// With org code "AC" the STATUS column holds Korean labels; otherwise it holds the
			// codes C (cancelled), W (waiting) and E (approved).
			if(AppConfig.getInstance().getOrgCd().equals("AC")) {
				cancel = "신청취소";
				wait = "승인대기";
				complete = "승인완료";
			} else {
				cancel = "C";
				wait = "W";
				complete = "E";
			}
			
			// Without a product row, PRICE is count × 1200 for academy 299 and count × 2200
			// otherwise, e.g. 10 checks at another academy give "22,000"; the description falls
			// back to text built from the count.
			sql =  "SELECT PT.RAWID, AM.NAME, PT.REQ_NAME, NVL(WP.DESCRIPTION,'첨삭 전문 강사' ||PT.WRITING_CHECK_COUNT||'회 첨삭 지도') DESCRIPTION, NVL(WP.WRITING_CHECK_COUNT,PT.WRITING_CHECK_COUNT) WRITING_CHECK_COUNT, " +
				   "TO_CHAR(NVL(WP.PRICE,NVL(WP.WRITING_CHECK_COUNT,PT.WRITING_CHECK_COUNT) * DECODE(PT.ACADEMY_RAWID,299,1200,2200)), '9,999,999') PRICE,  " +
				   " TO_CHAR(PT.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, TO_CHAR(PT.DEL_DT, 'YYYY-MM-DD') DEL_DT, CASE " +
				   " 	WHEN PT.DEL_YN = 'Y' THEN '"+cancel+"' " +
				   " 	WHEN PT.DEL_YN = 'N' AND PT.PAY_YN = 'N' THEN '"+wait+"' " +
				   " 	WHEN PT.DEL_YN = 'N' AND PT.PAY_YN = 'Y' THEN '"+complete+"' " +
				   " END STATUS " +
				   " FROM WRITING_PAY_TRX PT " +
				   " LEFT JOIN WRITING_PRODUCT_MST WP ON WP.RAWID = PT.WRITING_PRODUCT_RAWID " +
				   " INNER JOIN ACADEMY_MST AM ON AM.RAWID = PT.ACADEMY_RAWID " +
				   " WHERE TO_CHAR(PT.CREATE_DT, 'YYYYMM') = '" + quoteLiteral(app_month) + "' ";	
				   
				   
			// Status "D" selects cancelled, "Y" approved and "N" waiting requests; any other value
			// applies no status filter.
			if(!status.equals("")) {
				if(status.equals("D")) {
					sql = sql.concat("AND PT.DEL_YN = 'Y' ");
				} else if(status.equals("Y")) {
					sql = sql.concat("AND PT.DEL_YN = 'N' AND PT.PAY_YN = 'Y' ");
				} else if(status.equals("N")) {
					sql = sql.concat("AND PT.DEL_YN = 'N' AND PT.PAY_YN = 'N' ");
				}
			}
			
			sql = sql.concat("ORDER BY PT.CREATE_DT DESC ");
			
			// DAS3 returns rows as maps keyed by lowercase column names, which the copy loop below
			// relies on.
			LinkedList rowset = das3.select(null, sql, null);
			
			for(int i=0; i<rowset.size(); i++) {
				LinkedHashMap temp1 = (LinkedHashMap)rowset.get(i);
				
				HashMap<String, String> temp = new HashMap<String, String>();
				
				// Each column is converted to a String, so the page receives only string values
				// under its own key names, e.g. writing_check_count becomes check_cnt.
				temp.put("rawid", temp1.get("rawid").toString());
				temp.put("name", temp1.get("name").toString());
				temp.put("req_name", temp1.get("req_name").toString());
				temp.put("description", temp1.get("description").toString());
				temp.put("check_cnt", temp1.get("writing_check_count").toString());
				temp.put("create_dt", temp1.get("create_dt").toString());	
				temp.put("del_dt", temp1.get("del_dt").toString());
				temp.put("status", temp1.get("status").toString());
				
				result.add(temp);
			}
			
			// The chosen month and status are echoed back so the page can keep its filter controls
			// selected.
			req.setAttribute("app_month", app_month);
			req.setAttribute("status", status);
		} catch (Exception e) {
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(), "confirmList");
			req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			req.setAttribute("LOCATION", "/admin_index.html");
			returnURL = "/common/result.jsp";
		} finally {
			das.close();
		}
		return result;
	}

	/**
	 * 결제내역 조회
	 * @title enquiryWritingPay
	 */
	public Vector<HashMap<String, String>> enquiryWritingPay(HttpServletRequest req, DAS2 das, String academy_rawid) {		
		Vector<HashMap<String, String>> result = new Vector();
		IHashMap columnMap = new IHashMap();
		SimpleCalendar sc = new SimpleCalendar();
		DBRecord row = null;
		String sql = "";
		String app_month = req.getParameter("app_month") == null?(sc.getCurrentYear()+sc.getCurrentMonth()):req.getParameter("app_month");
		DAS3 das1 = null;
		
		try {
			das1 = new DAS3(AppConfig.getInstance().getDBName());
			
			// Unlike confirmList, PRICE here comes only from the product row, so requests without
			// a product get a null price.
			sql =  "SELECT PT.RAWID, NVL(WP.DESCRIPTION,'첨삭 전문 강사' ||PT.WRITING_CHECK_COUNT||'회 첨삭 지도') DESCRIPTION, TO_CHAR(WP.PRICE, '9,999,999') PRICE, NVL(WP.WRITING_CHECK_COUNT,PT.WRITING_CHECK_COUNT) WRITING_CHECK_COUNT, CASE " +
				   " 	WHEN PT.USER_TYPE = 'A' THEN '원장' " +
				   " 	WHEN PT.USER_TYPE = 'AT' THEN '관리자' " +
				   " 	WHEN PT.USER_TYPE = 'T' THEN '강사' END USER_TYPE, PT.REQ_NAME, CASE " +
				   " 	WHEN PT.DEL_YN = 'Y' THEN '신청취소' " +
				   " 	WHEN PT.DEL_YN = 'N' AND PT.PAY_YN = 'N' THEN '승인대기' " +
				   " 	WHEN PT.DEL_YN = 'N' AND PT.PAY_YN = 'Y' THEN '승인완료' " +
				   " 	END STATUS, TO_CHAR(PT.CREATE_DT, 'YYYY-MM-DD') CREATE_DT " +
				   " FROM WRITING_PAY_TRX PT " +
				   " LEFT JOIN WRITING_PRODUCT_MST WP ON WP.RAWID = PT.WRITING_PRODUCT_RAWID " +
				   " WHERE PT.ACADEMY_RAWID = " + academy_rawid + " AND TO_CHAR(PT.CREATE_DT, 'YYYYMM') = '" + quoteLiteral(app_month) + "' ORDER BY PT.CREATE_DT DESC ";	
			
			LinkedList rowset = das1.select(null, sql, null);
			
			for(int i=0; i<rowset.size(); i++) {
				LinkedHashMap temp1 = (LinkedHashMap)rowset.get(i);
				
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("rawid", temp1.get("rawid").toString());
				temp.put("description", temp1.get("description").toString());
				temp.put("price", temp1.get("price").toString());
				temp.put("check_cnt", temp1.get("writing_check_count").toString());
				temp.put("user_type", temp1.get("user_type").toString());
				temp.put("req_name", temp1.get("req_name").toString());
				temp.put("status", temp1.get("status").toString());
				temp.put("create_dt", temp1.get("create_dt").toString());

				
				result.add(temp);
			}
			
			//남은 첨삭지도 카운트
			sql = "SELECT NVL(BE_REMAIN_CNT, 0) BE_REMAIN_CNT, NVL(SMCALL_REMAIN_CNT, 0) SMCALL_REMAIN_CNT FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = " + academy_rawid;
			
			das.select("getCount", sql, columnMap);
			
			if(das.next("getCount")) {
				req.setAttribute("be_remain", das.getRecord("getCount").getInt("BE_REMAIN_CNT"));
				req.setAttribute("smcall_remain", das.getRecord("getCount").getInt("SMCALL_REMAIN_CNT"));
			}
			req.setAttribute("pay_month", app_month);
		} catch (Exception e) {
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(), "enquiryWritingPay");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			returnURL = "/common/error.jsp";	
		} finally {
			das.close();
		}
		
		return result;
		
	}
	
	/**
	 * 기간별 결제내역 조회
	 * @title writingEnquiry
	 */
	public LinkedList<Object> writingEnquiry(HttpServletRequest req, DAS2 das, String academy_rawid) {
		
		LinkedList<Object> rowset = new LinkedList<Object>();
		IHashMap columnMap = new IHashMap();
		SimpleCalendar sc = new SimpleCalendar();
		DBRecord row = null;

		String sql = "";
		String start_dt = req.getParameter("start_dt");
		String end_dt = req.getParameter("end_dt");
		
		String app_month = req.getParameter("app_month") == null?(sc.getCurrentYear()+sc.getCurrentMonth()):req.getParameter("app_month");
		DAS3 das1 = null;
		
		try {
			das1 = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT PT.RAWID, " +
			"NVL(WP.DESCRIPTION,'첨삭 전문 강사' ||PT.WRITING_CHECK_COUNT||'회 첨삭 지도') DESCRIPTION, " +
			"TO_CHAR(NVL(WP.PRICE,PT.PAY), '9,999,999') PRICE, " +
			"NVL(WP.WRITING_CHECK_COUNT,PT.WRITING_CHECK_COUNT) WRITING_CHECK_COUNT, " +
			"CASE " +
			"	WHEN PT.USER_TYPE = 'A' THEN '원장' " +
			"	WHEN PT.USER_TYPE = 'AT' THEN '관리자' " +
			"	WHEN PT.USER_TYPE = 'T' THEN '강사' END USER_TYPE, " +
			"PT.REQ_NAME, " +
			"CASE 	" +
			"WHEN PT.DEL_YN = 'Y' THEN '신청취소' " +
			"WHEN PT.DEL_YN = 'N' AND PT.PAY_YN = 'N' THEN '결제대기' " +
			"WHEN PT.DEL_YN = 'N' AND PT.PAY_YN = 'Y' THEN '결제완료' " +
			"END STATUS, " +
			"TO_CHAR(PT.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, " +
			"PT.LGD_OID, " +
			"ACT.PAY_TYPE, " +
			"DECODE(ACT.PAY_TYPE, NULL, PT.PAY_DT, NVL(ACT.PAY_DT,'')) PAY_DT " +
			"    FROM WRITING_PAY_TRX PT " +
			" LEFT JOIN WRITING_PRODUCT_MST WP ON WP.RAWID = PT.WRITING_PRODUCT_RAWID " +
			" LEFT JOIN ACADEMY_CASH_TRX ACT ON ACT.LGD_OID = PT.LGD_OID " +
			"WHERE PT.ACADEMY_RAWID = " + academy_rawid + " AND " +
			"TO_CHAR(PT.CREATE_DT, 'YYYY-MM-DD') BETWEEN '"+quoteLiteral(start_dt)+"' AND '"+quoteLiteral(end_dt)+"' " +
			"ORDER BY PT.CREATE_DT DESC ";	
			
			rowset = das1.select(null, sql, null);
			
			//남은 첨삭지도 카운트
			sql = "SELECT NVL(BE_REMAIN_CNT, 0) BE_REMAIN_CNT, NVL(SMCALL_REMAIN_CNT, 0) SMCALL_REMAIN_CNT FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = " + academy_rawid;
			
			das.select("getCount", sql, columnMap);
			
			if(das.next("getCount")) {
				req.setAttribute("be_remain", das.getRecord("getCount").getInt("BE_REMAIN_CNT"));
				req.setAttribute("smcall_remain", das.getRecord("getCount").getInt("SMCALL_REMAIN_CNT"));
			}
			// app_month is not used in this query; it is only echoed back as pay_month.
			req.setAttribute("pay_month", app_month);
			
		} catch (Exception e) {
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(), "enquiryWritingPay");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			returnURL = "/common/error.jsp";	
		} finally {
			das.close();
		}	 
		return rowset;
	}
	
	/**
	 * 환불내역 조회
	 * @param req
	 * @param academy_rawid
	 * @return
	 */
	public LinkedList<Object> writingRefund(HttpServletRequest req, String academy_rawid) {
		
		LinkedList<Object> rowset = new LinkedList<Object>();
		String sql = "";
		DAS3 das1 = null;
		
		String start_dt = req.getParameter("start_dt");
		String end_dt = req.getParameter("end_dt");
		
		try {
			das1 = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT * " +
				  "   FROM WRITING_COUNT_TRX WT " +
				  " WHERE WT.ACADEMY_RAWID = " + academy_rawid + " AND TO_CHAR(WT.CREATE_DT, 'YYYY-MM-DD') " + 
				  " BETWEEN '" + quoteLiteral(start_dt) + "' AND '" + quoteLiteral(end_dt) + "' " +
				  " ORDER BY WT.CREATE_DT DESC ";		  		  
			
			rowset = das1.select( null, sql, null );
			
		} catch (Exception e) {
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(), "enquiryWritingPay");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			returnURL = "/common/error.jsp";	
		}
		
		return rowset;
	}
	
	/**
	 * Doubles single quotes so a value can sit inside a SQL string literal, e.g. O'Neil becomes
	 * O''Neil; null is returned as is and then concatenates as the text "null".
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Escapes backslash first so the backslashes added by later replacements are not doubled
	 * again; e.g. a'b<c becomes a\'b\x3Cc, with no raw quote or angle bracket left.
	 */
	private static String escapeScript(String value) {
		if(value == null) return null;
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("<", "\\x3C").replace(">", "\\x3E").replace("\r", "\\r").replace("\n", "\\n");
	}
	
	/**
	 * Returns the academy's remaining counts through a separate DAS3, as a list that is empty when
	 * the academy has no account row.
	 */
	public LinkedList<Object> writingCount(HttpServletRequest req, String academy_rawid) {
		
		LinkedList<Object> rowset = new LinkedList<Object>();
		String sql = "";
		DAS3 das1 = null;
		
		try {
			das1 = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT NVL(BE_REMAIN_CNT, 0) BE_REMAIN_CNT, NVL(SMCALL_REMAIN_CNT, 0) SMCALL_REMAIN_CNT FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = " + academy_rawid;
			
			rowset = das1.select( null, sql, null );
			
		} catch (Exception e) {
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(), "enquiryWritingPay");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			returnURL = "/common/error.jsp";	
		}
		
		return rowset;
	}
	
	/**
	 * 결제 신청
	 * @title reqApp
	 * @param req
	 * @param das
	 * @return void
	 */
	public void reqApp(HttpServletRequest req, DAS2 das, String academy_rawid, String user_type, String user_rawid, String user_name) {
		String sql = "";
		ArrayList<String> columnMap = new ArrayList();
		
		String product_rawid = req.getParameter("product_rawid");
		String writing_check_count = req.getParameter("writing_check_count");
		
		try {
			sql = "INSERT INTO WRITING_PAY_TRX " +
					"(RAWID, WRITING_PRODUCT_RAWID, CREATE_DT, DEL_DT, DEL_YN, PAY_YN, ACADEMY_RAWID, REQ_RAWID, USER_TYPE, REQ_NAME, WRITING_CHECK_COUNT)" +
					"SELECT SEQ_WRITING_PAY_TRX.NEXTVAL, :RAWID, SYSDATE, '', 'N', 'N', "+academy_rawid+", " +
					""+user_rawid+", " +
					"'"+user_type+"', " +
					"'"+quoteLiteral(user_name)+"', " +
					":WRITING_CHECK_COUNT " +
					"FROM DUAL ";
			columnMap.add(product_rawid);
			columnMap.add(writing_check_count);
			
			das.execute("insert", sql, columnMap);
		} catch (Exception e) {
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(), "reqApp");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			returnURL = "/common/error.jsp";	
		} finally {
			das.close();
		}
	}
	
	/**
	 * 첨삭지도 건당 결재 상품
	 * @param das
	 * @param academy_rawid
	 */
	public Vector<HashMap<String, String>> getWritingProduct(HttpServletRequest req, DAS2 das, String academy_rawid) {		
		String sql = "";
		Vector<HashMap<String, String>> result = new Vector();

		IHashMap columnMap = new IHashMap();
		
		DBRecord row = null;
		
		try {			
			// AC_PRICE is the price per check, e.g. 22000 / 10 = 2200, read back as an int.
			sql =  "SELECT RAWID, DESCRIPTION, WRITING_CHECK_COUNT, TO_CHAR(PRICE, '9,999,999') PRICE, WRITING_TYPE_CD,PRICE/WRITING_CHECK_COUNT AC_PRICE " +
				   "FROM WRITING_PRODUCT_MST " +
				   "WHERE DEL_YN = 'N' AND ACADEMY_RAWID = :ACADEMY_RAWID " +
				   "ORDER BY WRITING_TYPE_CD, WRITING_CHECK_COUNT ";
			
			columnMap.put("ACADEMY_RAWID", academy_rawid);
			
			das.select("getProduct", sql, columnMap);
			
			while(das.next("getProduct")) {
				row = das.getRecord("getProduct");
				
				HashMap<String, String> temp = new HashMap<String, String>(); 
				
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("description", row.getValue("DESCRIPTION"));
				temp.put("check_cnt", Integer.toString(row.getInt("WRITING_CHECK_COUNT")));
				// Oracle's number format leaves a leading space for the sign, so the formatted
				// price is trimmed.
				temp.put("price", row.getValue("PRICE").trim());
				temp.put("ac_price", Integer.toString(row.getInt("AC_PRICE")));
				result.add(temp);
			}
			
			if(result.size() == 0) {
				sql =  "SELECT RAWID, DESCRIPTION, WRITING_CHECK_COUNT, TO_CHAR(PRICE, '9,999,999') PRICE, WRITING_TYPE_CD,PRICE/WRITING_CHECK_COUNT AC_PRICE " +
				"FROM WRITING_PRODUCT_MST " +
				"WHERE DEL_YN = 'N' AND ACADEMY_RAWID IS NULL " +
				"ORDER BY WRITING_TYPE_CD, WRITING_CHECK_COUNT ";
				
				// A distinct statement name keeps this fallback cursor separate from "getProduct";
				// it runs only when the first query returned no rows.
				das.select("getProduct2", sql, null);

				while(das.next("getProduct2")) {
					row = das.getRecord("getProduct2");
					
					HashMap<String, String> temp = new HashMap<String, String>(); 
					
					temp.put("rawid", Integer.toString(row.getInt("RAWID")));
					temp.put("description", row.getValue("DESCRIPTION"));
					temp.put("check_cnt", Integer.toString(row.getInt("WRITING_CHECK_COUNT")));
					temp.put("price", row.getValue("PRICE").trim());
					temp.put("ac_price", Integer.toString(row.getInt("AC_PRICE")));
					result.add(temp);
				}
			}

		} catch(Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "getWritingProduct");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			returnURL = "/common/error.jsp";	
		} finally {
			das.close();
		}
		return result;
		
	}

	
	
}
