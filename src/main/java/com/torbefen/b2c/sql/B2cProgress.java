/*
 * Serves personal members' period coupons, book choices, coupon history and reference board. Each
 * public method catches its exceptions and reports success through RESULT_CODE, or an int for the
 * book register. Registration takes two calls: checkPeriodCouponNumber computes the period in
 * milliseconds and returns it as lStart and lEnd, and checkRegisterCouponNumber writes those
 * values back inside a transaction. getUserCouponList, ordered by START_DT, feeds the status and
 * period lookups.
 */
package com.torbefen.b2c.sql;

import com.garvetec.core.config.AppConfig;
import com.torbefen.util.CouponDateUtil;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * B2C(개인) 회원: 기간 쿠폰번호 등록, 이용 기간, 교재 선택, 쿠폰 내역, 자료실.
 * 쿠폰번호는 B2C_COUPON_MST 에 발급되어 있고(PERIOD_MONTH 개월), 등록하면 USER_RAWID 와 이용 기간(START_DT~END_DT)이 적힌다.
 * 이미 이용 중이면 새 기간은 마지막 종료일 다음 날부터 이어진다. 기간 계산은 CouponDateUtil(밀리초)로 한다.
 */
public class B2cProgress {
	
	/**
	 * Replaced with a new DAS3 at the start of each main-database method and inside
	 * getUserCouponList, so it holds whichever instance was assigned last.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private CouponDateUtil dateUtil = new CouponDateUtil();
	
	/** 현재 이용 상태: use_yn(Y/N), 이용 중인 쿠폰의 start_dt/end_dt, 등록된 마지막 종료일 last_end_dt */
	public JSONObject checkUserStatus(String user_rawid) {
		JSONObject jOBJ = new JSONObject();
		
		try {
			LinkedList rowset = getUserCouponList(user_rawid);
			// All coupons are tested against the same instant. If more than one is valid, the
			// later row in START_DT order overwrites coupon_id, start_dt and end_dt.
			long lNow = System.currentTimeMillis();
			
			jOBJ.put("use_yn", "N");
			jOBJ.put("coupon_count", String.valueOf(rowset.size()));
			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				
				if(dateUtil.isValid(sdf.parse((String)temp.get("start_dt")).getTime(), sdf.parse((String)temp.get("end_dt")).getTime(), lNow)) {
					jOBJ.put("use_yn", "Y");
					jOBJ.put("coupon_id", temp.get("coupon_id"));
					jOBJ.put("start_dt", temp.get("start_dt"));
					jOBJ.put("end_dt", temp.get("end_dt"));
				}
				// Written on every pass, so after the loop it holds the end_dt of the
				// latest-starting coupon, current or not. With no coupons the key is absent and
				// use_yn stays N.
				jOBJ.put("last_end_dt", temp.get("end_dt"));
			}
			jOBJ.put("RESULT_CODE", "1");
		} catch(Exception e) {
			jOBJ.put("RESULT_CODE", "0");
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/**
	 * 쿠폰번호 확인: 등록하면 받을 기간을 계산해 돌려준다(lStart, lEnd 는 밀리초, confirm 때 그대로 되돌려 받는다).
	 * RESULT_CODE 1 등록 가능, 0 없는 번호, 2 이미 사용된 번호
	 */
	public JSONObject checkPeriodCouponNumber(String coupon_id, String user_rawid) {
		JSONObject jOBJ = new JSONObject();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			String sql = "SELECT RAWID, PERIOD_MONTH, USE_YN FROM B2C_COUPON_MST WHERE COUPON_ID = ? AND DEL_YN = ? ";
			dataList.add(coupon_id);
			dataList.add("N");
			LinkedList rowset = das.select(null, sql, dataList);
			
			if(rowset.size() == 0) {
				jOBJ.put("RESULT_CODE", "0");
				jOBJ.put("RESULT_MSG", "등록되지 않은 쿠폰번호입니다.");
				return jOBJ;
			}
			LinkedHashMap coupon = (LinkedHashMap)rowset.get(0);
			// Any value other than exactly "N", including a missing one, counts as already used
			// and returns code 2.
			if(!"N".equals(coupon.get("use_yn"))) {
				jOBJ.put("RESULT_CODE", "2");
				jOBJ.put("RESULT_MSG", "이미 사용된 쿠폰번호입니다.");
				return jOBJ;
			}
			int nMonth = Integer.parseInt((String)coupon.get("period_month"));
			
			// 이용 중(마지막 종료일이 오늘 이후)이면 그 다음 날부터, 아니면 오늘부터
			long lNow = System.currentTimeMillis();
			long lStart = lNow;
			// getLast is the member's coupon with the latest START_DT, and its end date decides
			// whether the new period is chained after it.
			rowset = getUserCouponList(user_rawid);
			if(rowset.size() > 0) {
				String last_end_dt = (String)((LinkedHashMap)rowset.getLast()).get("end_dt");
				long lOldEnd = dateUtil.recalculateEndTime(sdf.parse(last_end_dt).getTime(), 0);
				// If the end time derived for that coupon is at or after now, the start becomes
				// the value calculateStartTime derives from it. Otherwise, and for a member with
				// no coupons, the period starts now.
				if(lOldEnd >= lNow) {
					lStart = dateUtil.calculateStartTime(lOldEnd);
				}
			}
			long lEnd = dateUtil.getEndTime(lStart, nMonth);
			
			jOBJ.put("RESULT_CODE", "1");
			jOBJ.put("coupon_id", coupon_id);
			jOBJ.put("period_month", coupon.get("period_month"));
			// The millisecond strings let the register call format exactly the same days; start_dt
			// and end_dt are only for display.
			jOBJ.put("lStart", String.valueOf(lStart));
			jOBJ.put("lEnd", String.valueOf(lEnd));
			jOBJ.put("start_dt", sdf.format(new java.util.Date(lStart)));
			jOBJ.put("end_dt", sdf.format(new java.util.Date(lEnd)));
		} catch(Exception e) {
			jOBJ.put("RESULT_CODE", "0");
			jOBJ.put("RESULT_MSG", "쿠폰 확인 중 오류가 발생하였습니다.");
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/** 쿠폰번호 등록: 아직 쓰이지 않은 쿠폰에 회원과 기간(lStart~lEnd 의 날짜)을 적는다. RESULT_CODE 1 성공, 0 실패 */
	public JSONObject checkRegisterCouponNumber(String coupon_id, String user_rawid, String lStart, String lEnd) {
		JSONObject jOBJ = new JSONObject();
		LinkedList<String> dataList = new LinkedList<String>();
		Connection conn = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			// The client returns these milliseconds, and they are cut to YYYY-MM-DD here. A
			// non-numeric value throws and ends in the catch with code 0.
			String start_dt = sdf.format(new java.util.Date(Long.parseLong(lStart)));
			String end_dt = sdf.format(new java.util.Date(Long.parseLong(lEnd)));
			
			String sql = "UPDATE B2C_COUPON_MST SET USE_YN = ?, USER_RAWID = ?, USE_DT = SYSDATE, "
					+ "START_DT = TO_DATE(?, 'YYYY-MM-DD'), END_DT = TO_DATE(?, 'YYYY-MM-DD') "
					+ "WHERE COUPON_ID = ? AND USE_YN = ? AND DEL_YN = ? ";
			dataList.add("Y");
			dataList.add(user_rawid);
			dataList.add(start_dt);
			dataList.add(end_dt);
			dataList.add(coupon_id);
			dataList.add("N");
			dataList.add("N");
			
			// Exactly one updated row means the coupon was still unused and undeleted. Zero rows,
			// for example when the coupon was registered after the check call, roll back and
			// report code 0.
			if(das.execute(conn, sql, dataList) == 1) {
				das.commit(conn);
				jOBJ.put("RESULT_CODE", "1");
				jOBJ.put("start_dt", start_dt);
				jOBJ.put("end_dt", end_dt);
			} else {
				das.rollback(conn);
				jOBJ.put("RESULT_CODE", "0");
				jOBJ.put("RESULT_MSG", "등록할 수 없는 쿠폰번호입니다.");
			}
		} catch(Exception e) {
			das.rollback(conn);
			jOBJ.put("RESULT_CODE", "0");
			jOBJ.put("RESULT_MSG", "쿠폰 등록 중 오류가 발생하였습니다.");
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/**
	 * 교재 등록: period_list("YYYY-MM-DD~YYYY-MM-DD") 기간의 교재를 고른 교재(BOOK_MST.RAWID)로 바꾼다.
	 * 그 기간 시작일 이후에 끝나는 기존 교재 연결은 지운다. 1 성공, 0 실패
	 */
	public int b2c_book_register(String user_rawid, String[] chk_right_rawid, String period_list) {
		int iResult = 0;
		LinkedList<String> dataList = new LinkedList<String>();
		Connection conn = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// period_list is expected as start~end. When books are chosen, a value without "~"
			// fails at period[1] and the whole transaction is rolled back with result 0.
			String[] period = period_list.split("~");
			
			dataList.add(user_rawid);
			LinkedList rowset = das.select(null, "SELECT ACADEMY_RAWID FROM USER_MST WHERE RAWID = ? ", dataList);
			// The academy is read before the transaction and copied onto every inserted link. A
			// member with no USER_MST row makes get(0) throw, and the method returns 0.
			String academy_rawid = (String)((LinkedHashMap)rowset.get(0)).get("academy_rawid");
			
			conn = das.beginTrans();
			
			dataList.clear();
			dataList.add(user_rawid);
			dataList.add(period[0]);
			// Removing every link that ends on or after the new start keeps the new books from
			// overlapping older links. It shares the transaction, so a failed insert also restores
			// the deleted rows.
			das.execute(conn, "DELETE FROM USER_BOOK_LINK_MST WHERE USER_RAWID = ? AND END_DT >= TO_DATE(?, 'YYYY-MM-DD') ", dataList);
			
			String sql = "INSERT INTO USER_BOOK_LINK_MST (ACADEMY_RAWID, USER_RAWID, BOOK_RAWID, START_DT, END_DT) "
					+ "VALUES (?, ?, ?, TO_DATE(?, 'YYYY-MM-DD'), TO_DATE(?, 'YYYY-MM-DD')) ";
			// With chk_right_rawid null or empty, the loop does nothing and the commit leaves the
			// member with no books from the start date on.
			for(int i = 0; chk_right_rawid != null && i < chk_right_rawid.length; i++) {
				dataList.clear();
				dataList.add(academy_rawid);
				dataList.add(user_rawid);
				dataList.add(chk_right_rawid[i]);
				dataList.add(period[0]);
				dataList.add(period[1]);
				das.execute(conn, sql, dataList);
			}
			
			das.commit(conn);
			iResult = 1;
		} catch(Exception e) {
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
	
	/**
	 * 교재 선택 기간: 이용 중인 쿠폰 기간(period_list), 지금 교재를 바꿀 수 있는지(change_yn, 시작 후 3일 또는 매월 1~4일)와
	 * 그 구간, 지금 연결된 교재(book_list). 이용 중이 아니면 RESULT_CODE 0
	 */
	public JSONObject b2c_book_period(String user_rawid) {
		JSONObject jOBJ = new JSONObject();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			LinkedList rowset = getUserCouponList(user_rawid);
			long lNow = System.currentTimeMillis();
			
			jOBJ.put("RESULT_CODE", "0");
			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				long lStart = sdf.parse((String)temp.get("start_dt")).getTime();
				
				if(dateUtil.isValid(lStart, sdf.parse((String)temp.get("end_dt")).getTime(), lNow)) {
					jOBJ.put("RESULT_CODE", "1");
					jOBJ.put("start_dt", temp.get("start_dt"));
					jOBJ.put("end_dt", temp.get("end_dt"));
					jOBJ.put("period_list", temp.get("start_dt") + "~" + temp.get("end_dt"));
					
					// change_start_dt and change_end_dt are read from dateUtil's checkStarteDate
					// and checkEndDate, and only when isChangableBook returns true for this
					// coupon's start.
					if(dateUtil.isChangableBook(lStart, lNow)) {
						jOBJ.put("change_yn", "Y");
						jOBJ.put("change_start_dt", sdf.format(dateUtil.checkStarteDate));
						jOBJ.put("change_end_dt", sdf.format(dateUtil.checkEndDate));
					} else {
						jOBJ.put("change_yn", "N");
					}
				}
			}
			
			// The book list is added even when no coupon is current. It covers links ending today
			// or later, ordered by start date and then book name.
			das = new DAS3(AppConfig.getInstance().getDBName());
			String sql = "SELECT UB.BOOK_RAWID, BM.BOOK_NAME, TO_CHAR(UB.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(UB.END_DT, 'YYYY-MM-DD') END_DT "
					+ "FROM USER_BOOK_LINK_MST UB INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID "
					+ "WHERE UB.USER_RAWID = ? AND TO_CHAR(UB.END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') "
					+ "ORDER BY UB.START_DT, BM.BOOK_NAME ";
			dataList.add(user_rawid);
			rowset = das.select(null, sql, dataList);
			
			JSONObject bookObj = new JSONObject();
			for(int i = 0; i < rowset.size(); i++) {
				bookObj.put("row"+i, new JSONObject((LinkedHashMap)rowset.get(i)));
			}
			jOBJ.put("book_list", bookObj);
		} catch(Exception e) {
			jOBJ.put("RESULT_CODE", "0");
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/** 회원(user_id)이 등록한 쿠폰 내역. payment(PAY_TYPE), start_date/end_date(등록일 YYYY-MM-DD)는 비어 있으면 거르지 않는다. */
	public JSONObject get_coupon_list(String user_id, String payment, String start_date, String end_date) {
		JSONObject jOBJ = new JSONObject();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			String sql = "SELECT BC.COUPON_ID, BC.PERIOD_MONTH, BC.PAY_TYPE, BC.PRICE, TO_CHAR(BC.USE_DT, 'YYYY-MM-DD') USE_DT, "
					+ "TO_CHAR(BC.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(BC.END_DT, 'YYYY-MM-DD') END_DT "
					+ "FROM B2C_COUPON_MST BC INNER JOIN USER_MST UM ON UM.RAWID = BC.USER_RAWID "
					+ "WHERE UM.USER_ID = ? AND BC.USE_YN = ? AND BC.DEL_YN = ? ";
			dataList.add(user_id);
			dataList.add("Y");
			dataList.add("N");
			// Each optional filter appends its clause and its bind value together, keeping the ?
			// placeholders aligned with dataList. With only start_date given, four values are
			// bound: user_id, Y, N, start_date.
			if(payment != null && !payment.equals("")) {
				sql += "AND BC.PAY_TYPE = ? ";
				dataList.add(payment);
			}
			if(start_date != null && !start_date.equals("")) {
				// The YYYY-MM-DD strings compare in date order, so inputs must use exactly that
				// format; both bounds are inclusive.
				sql += "AND TO_CHAR(BC.USE_DT, 'YYYY-MM-DD') >= ? ";
				dataList.add(start_date);
			}
			if(end_date != null && !end_date.equals("")) {
				sql += "AND TO_CHAR(BC.USE_DT, 'YYYY-MM-DD') <= ? ";
				dataList.add(end_date);
			}
			sql += "ORDER BY BC.USE_DT DESC ";
			
			LinkedList rowset = das.select(null, sql, dataList);
			for(int i = 0; i < rowset.size(); i++) {
				jOBJ.put("row"+i, new JSONObject((LinkedHashMap)rowset.get(i)));
			}
			jOBJ.put("count", String.valueOf(rowset.size()));
			jOBJ.put("RESULT_CODE", "1");
		} catch(Exception e) {
			jOBJ.put("RESULT_CODE", "0");
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/**
	 * 자료실: 게시판 DB(dbname.mysql)의 board_rawid 게시판 글 중 B2C 글(content_auth 첫 자리 2), 최신순.
	 * category_name 이 있으면 그 분류만.
	 */
	public JSONObject get_referenceRoom_list(HttpServletRequest req) {
		JSONObject jOBJ = new JSONObject();
		LinkedList<String> dataList = new LinkedList<String>();
		String category_name = req.getParameter("category_name");
		
		try {
			// Uses its own DAS3 for the database named by dbname.mysql and leaves the shared das
			// field untouched. board_rawid is bound as given, which is null when the parameter is
			// absent.
			DAS3 das3_my = new DAS3(AppConfig.getInstance().getProperty("dbname.mysql"));
			
			String sql = "select b.rawid, b.title, b.category_name, b.file_host, b.file_name, b.file_path, b.file_size, "
					+ "b.read_count, b.create_dt from sns_board_trx b "
					+ "where b.sns_board_rawid = ? and substr(b.content_auth,1,1) = '2' ";
			dataList.add(req.getParameter("board_rawid"));
			if(category_name != null && !category_name.equals("")) {
				sql += "and b.category_name = ? ";
				dataList.add(category_name);
			}
			sql += "order by b.rawid desc ";
			
			LinkedList rowset = das3_my.select(null, sql, dataList);
			for(int i = 0; i < rowset.size(); i++) {
				jOBJ.put("row"+i, new JSONObject((LinkedHashMap)rowset.get(i)));
			}
			jOBJ.put("count", String.valueOf(rowset.size()));
			jOBJ.put("RESULT_CODE", "1");
		} catch(Exception e) {
			jOBJ.put("RESULT_CODE", "0");
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/* 회원이 등록한 쿠폰들 (기간 순) */
	private LinkedList getUserCouponList(String user_rawid) throws Exception {
		LinkedList<String> dataList = new LinkedList<String>();
		das = new DAS3(AppConfig.getInstance().getDBName());
		
		String sql = "SELECT COUPON_ID, PERIOD_MONTH, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT "
				+ "FROM B2C_COUPON_MST WHERE USER_RAWID = ? AND USE_YN = ? AND DEL_YN = ? ORDER BY START_DT ";
		dataList.add(user_rawid);
		dataList.add("Y");
		dataList.add("N");
		
		// Callers read the rows by lowercase keys (start_dt, end_dt, coupon_id), and the START_DT
		// ordering makes the last row the latest period.
		return das.select(null, sql, dataList);
	}
}
