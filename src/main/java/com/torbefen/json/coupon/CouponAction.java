/*
 * Routes one coupon or cash request to a handler chosen by its "method" value and returns the
 * result in a JSONWrapper. Inputs come from the JSON body when Request2JSONObject yields one, and
 * otherwise from ordinary request parameters. The academy, user type and user id come from the
 * HTTP session and are passed to the SQL helper classes, which do the queries and updates. Most
 * branches put the helper's result into the wrapper. The class_user_* and class_book_* branches
 * instead write the JSON text straight to the response. Each branch creates its own helper
 * objects, so no state is kept between requests.
 */
package com.torbefen.json.coupon;

import com.torbefen.common.sql.ClassManager;
import com.torbefen.json.common.Request2JSONObject;
import com.torbefen.json.control.JSONCommand;
import com.torbefen.json.control.JSONWrapper;
import com.torbefen.json.coupon.sql.SQLCouponChange;
import com.torbefen.json.coupon.sql.SQLCouponEnquiry;
import com.torbefen.json.coupon.sql.SQLCouponSMS;
import com.torbefen.json.coupon.sql.SQLModifyClassBook;
import com.torbefen.json.user.sql.UserControlManager;
import com.garvetec.bizwork.json.coupon.sql.SQLCouponCheck;
import com.garvetec.bizwork.json.coupon.sql.SQLSetCoupon;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stateless command: all request data lives in locals of wrapping, so one instance can serve any
 * number of calls.
 */
public class CouponAction implements JSONCommand {

	/**
	 * Picks exactly one branch by comparing method with fixed names. If no name matches, the
	 * wrapper is returned without any JSON set on it.
	 */
	@Override
	public JSONWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		// wrap is the return value. jOBJ is a shared empty result that several branches fill with
		// RESULT_CODE or replace outright.
		JSONWrapper wrap = new JSONWrapper();
		JSONObject jOBJ = new JSONObject();
		// A null result here means "read form parameters". Every branch below repeats the same
		// jsonReq != null ternary to choose its input source.
		JSONObject jsonReq = Request2JSONObject.toJSON(req);

		String method = jsonReq != null ? (String) jsonReq.get("method") : req
				.getParameter("method");
		HttpSession session = req.getSession();
		// The session supplies identity. academy_rawid scopes almost every query, and the session
		// key "rawid" becomes user_rawid, the acting user passed to write operations.
		String academy_rawid = (String) session.getAttribute("academy_rawid");
		String user_type = (String) session.getAttribute("user_type");
		String user_rawid = (String) session.getAttribute("rawid");

		// Coupon check at a start date. It runs only after UserControlManager confirms the listed
		// users are in a class.
		if (method.equals("check_coupon")) {
			// Calling toString on the JSON value means each of these keys must be present in a
			// JSON body.
			String user_list = jsonReq != null ? jsonReq.get("user_list")
					.toString() : req.getParameter("user_list");
			String start_dt = jsonReq != null ? jsonReq.get("start_dt")
					.toString() : req.getParameter("start_dt");
			String check_type = jsonReq != null ? jsonReq.get("check_type")
					.toString() : req.getParameter("check_type");

			UserControlManager userControl = new UserControlManager();
			SQLCouponCheck couponCheck = new SQLCouponCheck();
			if (userControl.checkUserInClass(user_list)) {

				// The helper's object replaces jOBJ. check_type is then echoed back so the caller
				// can tell which check produced this reply.
				jOBJ = couponCheck.checkUserUseCouponByStart(user_list,
						academy_rawid, start_dt);
				jOBJ.put("check_type", check_type);
			} else {
				// String "0" marks a user list that failed the class membership check.
				jOBJ.put("RESULT_CODE", "0");
			}

			wrap.setJSON(jOBJ);

		} 
		
		else if (method.equals("check_cash")) {
			// Cash version of check_coupon. Casting instead of calling toString lets a missing
			// JSON key arrive as null.
			String user_list = jsonReq != null ? (String) jsonReq
					.get("user_list") : req.getParameter("user_list");
			String start_dt = jsonReq != null ? (String) jsonReq
					.get("start_dt") : req.getParameter("start_dt");
			String check_type = jsonReq != null ? (String) jsonReq
					.get("check_type") : req.getParameter("check_type");

			UserControlManager userControl = new UserControlManager();
			SQLCouponCheck couponCheck = new SQLCouponCheck();
			if (userControl.checkUserInClass(user_list)) {

				// A ParseException from the date handling is logged and turned into RESULT_CODE
				// "0". check_type is still added below, so the reply would be
				// {"RESULT_CODE":"0","check_type":...}.
				try {
					jOBJ = couponCheck.checkUserUseCashByStart(user_list,
							academy_rawid, start_dt);
				} catch (ParseException e) {
					e.printStackTrace();
					jOBJ.put("RESULT_CODE", "0");
				}
				jOBJ.put("check_type", check_type);
			} else {
				jOBJ.put("RESULT_CODE", "0");
			}

			wrap.setJSON(jOBJ);

		} 
		
		else if (method.equals("make_class_check_coupon")) {
			// These defaults are always overwritten by one of the two branches below, so a missing
			// key reaches checkUseCoupon as null.
			String user_list = "";
			String book_list = "";
			String period_list = "";

			if (jsonReq != null) {
				user_list = (String) jsonReq.get("user_list");
				book_list = (String) jsonReq.get("book_list");
				period_list = (String) jsonReq.get("period_list");

			} else {
				user_list = req.getParameter("user_list");
				book_list = req.getParameter("book_list");
				period_list = req.getParameter("period_list");
			}

			SQLCouponCheck couponCheck = new SQLCouponCheck();
			// The helper's JSONObject becomes the response as is, with no RESULT_CODE added here.
			wrap.setJSON(couponCheck.checkUseCoupon(user_list, book_list,
					period_list, academy_rawid));
		} else if (method.equals("class_user_check_coupon")) {
			String user_list = "";

			String class_rawid = "";
			if (jsonReq != null) {
				user_list = (String) jsonReq.get("user_list");
				class_rawid = (String) jsonReq.get("class_rawid");

			} else {
				user_list = req.getParameter("user_list");
				class_rawid = req.getParameter("class_rawid");
			}

			SQLCouponCheck couponCheck = new SQLCouponCheck();
			try {

				// Content type, encoding and no-cache must be set before getWriter is called. The
				// servlet API ignores setCharacterEncoding once the writer has been obtained.
				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control", "no-cache");

				JSONObject result = new JSONObject();
				// The empty object made on the line above is replaced by the helper's result,
				// which must be non-null for toString below.
				result = couponCheck.checkModifyUserUseCoupon(academy_rawid,
						class_rawid, user_list);

				JSONArray jArray = new JSONArray();
				JSONArray bArray = new JSONArray();

				// Closing the writer commits the response. The wrap returned afterwards carries no
				// JSON for this branch.
				PrintWriter out = res.getWriter();
				out.write(result.toString());
				out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (method.equals("class_user_check_coupon2013")) {
			String user_list = "";

			String class_rawid = "";
			if (jsonReq != null) {
				user_list = (String) jsonReq.get("user_list");
				class_rawid = (String) jsonReq.get("class_rawid");

			} else {
				user_list = req.getParameter("user_list");
				class_rawid = req.getParameter("class_rawid");
			}

			SQLCouponCheck couponCheck = new SQLCouponCheck();
			try {

				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control", "no-cache");

				JSONObject result = new JSONObject();
				result = couponCheck.checkModifyUserUseCoupon2013(academy_rawid,
						class_rawid, user_list);

				PrintWriter out = res.getWriter();
				out.write(result.toString());
				out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
		else if (method.equals("class_user_check_cash")) {
			String user_list = "";
			String class_rawid = "";
			if (jsonReq != null) {
				user_list     = (String) jsonReq.get("user_list");
				class_rawid = (String) jsonReq.get("class_rawid");
				
			} else {
				user_list     = req.getParameter("user_list");
				class_rawid = req.getParameter("class_rawid");
			}

			SQLCouponCheck couponCheck = new SQLCouponCheck();
			try {
				
				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control", "no-cache");

				JSONObject result = new JSONObject();
				result = couponCheck.checkModifyUserUseCash(academy_rawid,class_rawid, user_list);
				

				PrintWriter out = res.getWriter();				
				out.write(result.toString());				
				out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
		
		else if (method.equals("class_book_check_coupon")) {

			String book_list = "";
			String period_list = "";
			String class_rawid = "";

			if (jsonReq != null) {
				book_list = (String) jsonReq.get("book_list");
				period_list = (String) jsonReq.get("period_list");
				class_rawid = (String) jsonReq.get("class_rawid");

			} else {
				book_list = req.getParameter("book_list");
				period_list = req.getParameter("period_list");
				class_rawid = req.getParameter("class_rawid");
			}

			SQLCouponCheck couponCheck = new SQLCouponCheck();
			try {

				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control", "no-cache");

				JSONObject result = new JSONObject();
				result = couponCheck.checkModifyBookCoupon(academy_rawid,
						class_rawid, book_list, period_list);

				PrintWriter out = res.getWriter();
				out.write(result.toString());
				out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		} 
		
		else if (method.equals("class_book_check_coupon2013")) {
			String book_list = "";
			String period_list = "";
			String class_rawid = "";
			if (jsonReq != null) {
				book_list = (String) jsonReq.get("book_list");
				period_list = (String) jsonReq.get("period_list");
				class_rawid = (String) jsonReq.get("class_rawid");
				
			} else {
				book_list = req.getParameter("book_list");
				period_list = req.getParameter("period_list");
				class_rawid = req.getParameter("class_rawid");
			}

			SQLCouponCheck couponCheck = new SQLCouponCheck();
			try {
				
				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control", "no-cache");

				JSONObject result = new JSONObject();
				result = couponCheck.checkModifyBookCoupon2013(academy_rawid,class_rawid, book_list, period_list);
				
				PrintWriter out = res.getWriter();				
				out.write(result.toString());				
				out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
		
		else if (method.equals("class_book_check_cash")) {

			String book_list = "";
			String period_list = "";
			String class_rawid = "";

			if (jsonReq != null) {
				book_list = (String) jsonReq.get("book_list");
				period_list = (String) jsonReq.get("period_list");
				class_rawid = (String) jsonReq.get("class_rawid");

			} else {
				book_list = req.getParameter("book_list");
				period_list = req.getParameter("period_list");
				class_rawid = req.getParameter("class_rawid");
			}

			SQLCouponCheck couponCheck = new SQLCouponCheck();
			try {

				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control", "no-cache");

				JSONObject result = new JSONObject();
				result = couponCheck.checkModifyBookCash(academy_rawid,
						class_rawid, book_list, period_list);

				PrintWriter out = res.getWriter();
				out.write(result.toString());
				out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
		else if (method.equals("class_book_check_cash2013")) {
			String book_list = "";
			String period_list = "";
			String class_rawid = "";
			if (jsonReq != null) {
				book_list = (String) jsonReq.get("book_list");
				period_list = (String) jsonReq.get("period_list");
				class_rawid = (String) jsonReq.get("class_rawid");
				
			} else {
				book_list = req.getParameter("book_list");
				period_list = req.getParameter("period_list");
				class_rawid = req.getParameter("class_rawid");
			}

			SQLCouponCheck couponCheck = new SQLCouponCheck();
			try {
				
				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control", "no-cache");

				JSONObject result = new JSONObject();
				result = couponCheck.checkModifyBookCash2013(academy_rawid,class_rawid, book_list, period_list);
				
				PrintWriter out = res.getWriter();				
				out.write(result.toString());				
				out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
		else if (method.equals("set_start")) {
			SQLSetCoupon setCoupon = new SQLSetCoupon();

			if (academy_rawid == null) {
				jOBJ.put("RESULT_CODE", -3);
			} else {
				jOBJ.put("RESULT_CODE", setCoupon.startCourses(academy_rawid,
						user_type, user_rawid, jsonReq, req));
			}
			wrap.setJSON(jOBJ);
		} else if (method.equals("set_start_cash")) {
			SQLSetCoupon setCoupon = new SQLSetCoupon();

			if (academy_rawid == null) {
				jOBJ.put("RESULT_CODE", -3);
			} else {
				jOBJ.put("RESULT_CODE", setCoupon.startCoursesCash(academy_rawid,
						user_type, user_rawid, jsonReq, req));
			}
			wrap.setJSON(jOBJ);
		}
		
		else if (method.equals("modify_start_cash")) {
			SQLSetCoupon setCoupon = new SQLSetCoupon();

			if (academy_rawid == null) {
				jOBJ.put("RESULT_CODE", -3);
			} else {
				// The refund runs first. Only a refund result of 1 lets startCoursesCash run and
				// supply RESULT_CODE. Any other value, for example -1, is returned as is and
				// nothing is restarted.
				int refund = setCoupon.startCoursesCashRefund(academy_rawid, user_type, user_rawid, jsonReq, req);
				jOBJ.put("RESULT_CODE", refund != 1 ? refund : setCoupon.startCoursesCash(academy_rawid, user_type, user_rawid, jsonReq, req));	
				
			}
			wrap.setJSON(jOBJ);
		}
		
		else if (method.equals("cancel_start_cash")) {
			SQLSetCoupon setCoupon = new SQLSetCoupon();
			
			if (academy_rawid == null) {
				jOBJ.put("RESULT_CODE", -3);
			} else {				
				jOBJ.put("RESULT_CODE", setCoupon.startCoursesCashRefund(academy_rawid, user_type, user_rawid, jsonReq, req));
				
			}
			wrap.setJSON(jOBJ);
		}
		
		else if (method.equals("saveCashBooking")) {
			SQLSetCoupon setCoupon = new SQLSetCoupon();
			
			String user_list = jsonReq != null ? jsonReq.get("user_list")
					.toString() : req.getParameter("user_list");
					
			String apply_yn = jsonReq != null ? jsonReq.get("apply_yn")
							.toString() : req.getParameter("apply_yn");
			
			
			
					
					
			if (academy_rawid == null) {
				jOBJ.put("RESULT_CODE", -3);
			} else {
				jOBJ.put("RESULT_CODE", setCoupon.saveCashBooking(academy_rawid, user_type, user_rawid, user_list, apply_yn));
			}
			wrap.setJSON(jOBJ);
		}
		
		
		
		
		else if (method.equals("stop_coupon")) {
			String user_list = jsonReq != null ? jsonReq.get("user_list")
					.toString() : req.getParameter("user_list");
			SQLCouponChange couponChange = new SQLCouponChange();

			jOBJ.put("RESULT_CODE", couponChange.stopCourses(academy_rawid,
					user_type, user_rawid, user_list));
			wrap.setJSON(jOBJ);
		} 
		
		else if (method.equals("stop_couponBooking")) {
			String user_list = jsonReq != null ? jsonReq.get("user_list")
					.toString() : req.getParameter("user_list");
			String pay_cd = jsonReq != null ? jsonReq.get("pay_cd")
					.toString() : req.getParameter("pay_cd");
			String apply_dt = jsonReq != null ? jsonReq.get("apply_dt")
					.toString() : req.getParameter("apply_dt");
					
			SQLCouponChange couponChange = new SQLCouponChange();

			jOBJ.put("RESULT_CODE", couponChange.stopCouponBooking(academy_rawid,
					user_type, user_rawid, user_list,pay_cd, apply_dt));
			wrap.setJSON(jOBJ);
		} 
		
		else if (method.equals("changeCouponStop")) {
			String user_list = jsonReq != null ? jsonReq.get("user_list")
					.toString() : req.getParameter("user_list");
			String pay_cd = jsonReq != null ? jsonReq.get("pay_cd")
					.toString() : req.getParameter("pay_cd");
			String apply_dt = jsonReq != null ? jsonReq.get("apply_dt")
					.toString() : req.getParameter("apply_dt");
					
			SQLCouponChange couponChange = new SQLCouponChange();

			jOBJ.put("RESULT_CODE", couponChange.stopCouponUpdate(academy_rawid,
					user_type, user_rawid, user_list,pay_cd, apply_dt));
			wrap.setJSON(jOBJ);
		}
		
		
		else if (method.equals("stopCouponDelete")) {
			String user_list = jsonReq != null ? jsonReq.get("user_list")
					.toString() : req.getParameter("user_list");
			String pay_cd = jsonReq != null ? jsonReq.get("pay_cd")
					.toString() : req.getParameter("pay_cd");
			String apply_dt = jsonReq != null ? jsonReq.get("apply_dt")
					.toString() : req.getParameter("apply_dt");
					
			SQLCouponChange couponChange = new SQLCouponChange();

			// Only academy, user type, acting user and user_list reach stopCouponDelete.
			jOBJ.put("RESULT_CODE", couponChange.stopCouponDelete(academy_rawid,
					user_type, user_rawid, user_list));
			wrap.setJSON(jOBJ);
		}		
		
		else if (method.equals("setCashCancleReservation")) {
			String user_list = jsonReq != null ? jsonReq.get("user_list")
					.toString() : req.getParameter("user_list");
			String stop_dt = jsonReq != null ? jsonReq.get("stop_dt")
					.toString() : req.getParameter("stop_dt");
			
			String haveCash = jsonReq != null ? jsonReq.get("haveCash")
							.toString() : req.getParameter("haveCash");
					
			SQLCouponChange couponChange = new SQLCouponChange();

			jOBJ.put("RESULT_CODE", couponChange.setCashCancleReservation(academy_rawid,
					user_type, user_rawid, user_list, stop_dt, haveCash));
			wrap.setJSON(jOBJ);
		}	 
				
	 	
		
		
		
		
		
		else if (method.equals("changeMonthStop")) {
			String user_list = jsonReq != null ? jsonReq.get("user_list")
					.toString() : req.getParameter("user_list");
			String stop_dt = jsonReq != null ? jsonReq.get("stop_dt")
					.toString() : req.getParameter("stop_dt");
			
			String user_month_trx_rawid  = jsonReq != null ? jsonReq.get("user_month_trx_rawid")
							.toString() : req.getParameter("user_month_trx_rawid");
					
			SQLCouponChange couponChange = new SQLCouponChange();

			jOBJ.put("RESULT_CODE", couponChange.changeMonthStop(academy_rawid,
					user_type, user_rawid,  user_list,  stop_dt,  user_month_trx_rawid ));
			wrap.setJSON(jOBJ);
		}	 
		
		
		else if (method.equals("setCashStopCancle")) {
			String user_list = jsonReq != null ? (String) jsonReq
					.get("user_list") : req.getParameter("user_list");
			SQLCouponChange couponChange = new SQLCouponChange();

			jOBJ.put("RESULT_CODE", couponChange.setCashStopCancle(academy_rawid,
					user_type, user_rawid, user_list));
			wrap.setJSON(jOBJ);
		}
		
		else if (method.equals("getAcademyCashInfo")) {			
			SQLCouponChange couponChange = new SQLCouponChange();

			// The whole helper result is stored under RESULT_CODE rather than becoming the
			// response object itself.
			jOBJ.put("RESULT_CODE", couponChange.getAcademyCashInfo(academy_rawid));
			wrap.setJSON(jOBJ);
		}
		
		else if (method.equals("modify_start")) {
			String user_list = jsonReq != null ? jsonReq.get("user_list")
					.toString() : req.getParameter("user_list");
			// The request key start_dt feeds change_dt.
			String change_dt = jsonReq != null ? jsonReq.get("start_dt")
					.toString() : req.getParameter("start_dt");

			SQLCouponChange couponChange = new SQLCouponChange();
			// Argument order here is academy, user_rawid, user_type, which differs from the other
			// SQLCouponChange calls that put user_type first.
			jOBJ.put("RESULT_CODE", couponChange.changeStartDt(academy_rawid,
					user_rawid, user_type, user_list, change_dt));
			wrap.setJSON(jOBJ);

		} else if (method.equals("schedule_list")) {
			// This branch reads only the JSON body, so it requires one with class_rawid.
			String class_rawid = jsonReq.get("class_rawid").toString();

			SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();
			wrap.setJSON(couponEnquiry.get3MonthSchedule(academy_rawid,
					class_rawid));
		} else if (method.equals("class_list")) {
			// Turns the academy's class list into one flat object mapping each rawid to its
			// class_name.
			ClassManager classMgr = new ClassManager();

			LinkedList<Object> classList = classMgr
					.getAcademyClassList(academy_rawid);

			for (int i = 0; i < classList.size(); i++) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object,Object>) classList.get(i);
				// Each list element is cast to a LinkedHashMap row. A repeated rawid would
				// overwrite the earlier name, since put keeps the last value.
				jOBJ.put(temp.get("rawid"), temp.get("class_name"));
			}

			wrap.setJSON(jOBJ);
		} else if (method.equals("get_coupon_sms")) {
			SQLCouponSMS couponSMS = new SQLCouponSMS();
			wrap.setJSON(couponSMS.getCouponSMS(academy_rawid));
		} else if (method.equals("save_coupon_sms")) {
			SQLCouponSMS couponSMS = new SQLCouponSMS();
			JSONObject jObj = new JSONObject();
			String sms_yn = jsonReq != null ? jsonReq.get("sms_yn")
					.toString() : req.getParameter("sms_yn");
			jObj.put("RESULT_CODE", couponSMS.saveCouponSMS(academy_rawid, sms_yn));
			
			wrap.setJSON(jObj);
		} else if (method.equals("enquiry_same_use_refund")) {
			SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();
			// enquiry_mm is taken only from a JSON body.
			wrap.setJSON(couponEnquiry.getSchoolRecordRefundList(academy_rawid,
					jsonReq.get("enquiry_mm").toString()));
		} else if (method.equals("enquiry_same_use_users")) {
			SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();
			// The rawid here is a request value identifying the row to list users for, not the
			// session user.
			wrap.setJSON(couponEnquiry.getRefundUserList(academy_rawid, jsonReq.get("rawid")
					.toString()));
		} else if (method.equals("class_use_company_count")) {
			SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();
			// Counts usage for one class of the session's academy. class_rawid must be in the JSON
			// body.
			wrap.setJSON(couponEnquiry.getClassUseCompanyCount(academy_rawid,
					jsonReq.get("class_rawid").toString()));
		} else if (method.equals("detail_use_company_list")) {
			SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();
			String class_rawid = jsonReq.get("class_rawid").toString();
			// Unlike the neighbouring enquiries, only class_rawid is passed here, with no academy
			// id.
			wrap.setJSON(couponEnquiry.getClassUseBookList(class_rawid));
		} else if (method.equals("enquiry_simple_spend")) {
			SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();
			
			// Coupon alarm data for the academy. The cash version below calls getCashAlarmData in
			// the same way.
			wrap.setJSON(couponEnquiry.getAlarmData(academy_rawid));
		} else if (method.equals("enquiry_simple_cash_spend")) {
			SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();
			
			wrap.setJSON(couponEnquiry.getCashAlarmData(academy_rawid));
		} else if (method.equals("delete_class_book")) {
			// select_rawids comes only from the JSON body and is passed to deleteClassBook as a
			// single string.
			String select_rawids = jsonReq.get("select_rawids").toString();
			SQLModifyClassBook modifyClassBook = new SQLModifyClassBook();

			// A return of 0 maps to result_code "0", and any other count, for example 3, maps to
			// "1". Note the lowercase key, unlike the RESULT_CODE used elsewhere.
			if (modifyClassBook.deleteClassBook(user_rawid, user_type,
					select_rawids) == 0) {
				jOBJ.put("result_code", "0");
			} else {
				jOBJ.put("result_code", "1");
			}
			wrap.setJSON(jOBJ);
		} else if (method.equals("undo_stop")) {
			// Reverses a stop for user_list. This branch also requires a JSON body.
			String user_list = jsonReq.get("user_list").toString();
			SQLCouponChange couponChange = new SQLCouponChange();
			jOBJ.put("RESULT_CODE", couponChange.undoStopClass(academy_rawid,
					user_type, user_rawid, user_list));
			wrap.setJSON(jOBJ);
		} else if (method.equals("enquiry_coin_use")) {
			// Coin usage history for the academy, filtered by enquiry_date.
			String enquiry_date = jsonReq != null ? jsonReq.get("enquiry_date")
					.toString() : req.getParameter("enquiry_date");
			SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();

			wrap.setJSON(couponEnquiry.getCoinUseHistoryList(academy_rawid,
					enquiry_date));
		} else if (method.equals("enquiry_cash_use")) {
			// Cash usage history, read and passed exactly like the coin enquiry above.
			String enquiry_date = jsonReq != null ? jsonReq.get("enquiry_date")
					.toString() : req.getParameter("enquiry_date");
			SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();

			wrap.setJSON(couponEnquiry.getCashUseHistoryList(academy_rawid,
					enquiry_date));
		} else if (method.equals("use_coin_detail")) {
			// A coin-use detail is looked up by row rawid, use_type_cd and class_rawid, all read
			// as strings.
			String rawid = jsonReq != null ? jsonReq.get("rawid").toString()
					: req.getParameter("rawid");
			String use_type_cd = jsonReq != null ? jsonReq.get("use_type_cd")
					.toString() : req.getParameter("use_type_cd");
			String class_rawid = jsonReq != null ? jsonReq.get("class_rawid")
					.toString() : req.getParameter("class_rawid");

			SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();
			wrap.setJSON(couponEnquiry.getCoinUseDetail(academy_rawid, rawid,
					use_type_cd, class_rawid));
		} else if (method.equals("use_cash_detail")) {
			// Cash counterpart of use_coin_detail, with identical inputs.
			String rawid = jsonReq != null ? jsonReq.get("rawid").toString()
					: req.getParameter("rawid");
			String use_type_cd = jsonReq != null ? jsonReq.get("use_type_cd")
					.toString() : req.getParameter("use_type_cd");
			String class_rawid = jsonReq != null ? jsonReq.get("class_rawid")
					.toString() : req.getParameter("class_rawid");

			SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();
			wrap.setJSON(couponEnquiry.getCashUseDetail(academy_rawid, rawid,
					use_type_cd, class_rawid));
		} else if (method.equals("select_user_detail")) {
			// The request's user_rawid names the user being viewed, which is distinct from the
			// session's user_rawid.
			String select_user_rawid = jsonReq != null ? jsonReq
					.get("user_rawid").toString() : req
					.getParameter("user_rawid");

			SQLCouponEnquiry couponEnquiry = new SQLCouponEnquiry();
			wrap.setJSON(couponEnquiry.getSelectUserDetail(academy_rawid, select_user_rawid));
		}
		
		
		// For the direct-write branches and unmatched methods, wrap is returned with no JSON set.
		return wrap;
	}
}
