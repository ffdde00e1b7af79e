/*
 * Answers, as JSON, whether an academy has enough coupons or cash before students start, join a
 * class or get new books. Every public method first assigns a fresh DAS3 to the shared das field.
 * The private helpers (selectInt, selectAcademyBillYn, selectRemainCouponCount,
 * selectRemainCashCount and getCashDayPrice) read that field, so they must run after it is set.
 * The start checks count students one by one, while the class and book checks all go through
 * checkCompany, which measures how far each student's monthly company count grows past three.
 * Errors inside a check become RESULT_CODE -1 through setError.
 */
package com.garvetec.bizwork.json.coupon.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;
import com.torbefen.json.coupon.sql.SQLCouponChange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * 쿠폰(코인)과 정액제 캐시를 쓰기 전에 하는 확인들.
 * 확인 결과 JSON: RESULT_CODE "1" 진행 가능, "2" 잔여 쿠폰/캐시 부족, "-1" 확인 중 오류, 그리고 RESULT_MSG.
 * 쿠폰 1개는 학생 1명의 하루 이용이다. 시작하면 7일치(7개)를 쓰고, 한 달에 3개를 넘는 업체(출판사)는
 * 매월 5일부터 업체마다 3개를 더 쓴다(SQLCouponChange.changeStartDt 와 같은 규칙). 캐시는 같은 규칙을
 * 하루 단가(ACADEMY_CASH_PRODUCT_MST.AC_PRICE)로 센다. 과금 학원이 아니거나 강사 학생은 무료다.
 * 학생 목록은 쉼표로 구분한 rawid, 날짜는 yyyy-MM-dd.
 */
public class SQLCouponCheck {

	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Replaced by each public method and also by checkUserTutorYn, which runs mid-loop in the
	 * start checks, so the helpers called after it use that newer DAS3.
	 */
	private DAS3 das = null;
	/**
	 * Read once when the object is built; it binds COUPON_TYPE in every coupon query here.
	 */
	private String couponType = AppConfig.getInstance().getProperty("coupon.coupontypecd");

	// 시작 전 확인: 시작할 학생 수만큼 7개씩, 오늘 시작이면 업체 초과분도 더한다.
	public JSONObject checkUserUseCouponByStart(String user_list, String academy_rawid, String start_dt) {
		JSONObject jOBJ = new JSONObject();
		ServerTime st = new ServerTime();
		String now_dt = st.getCurrentPatternDate("yyyy-MM-dd");
		int applyCount = 0, freeCount = 0, alreadyCount = 0, baseCoupon = 0, companyCoupon = 0;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			boolean billYn = selectAcademyBillYn(academy_rawid);
			String[] users = CommonUtil.split(user_list, ",");

			for(String tempUser : users) {
				tempUser = tempUser.trim();
				LinkedList<Object> dataList = new LinkedList<Object>();
				dataList.add(academy_rawid);
				dataList.add(tempUser);
				dataList.add(couponType);
				dataList.add("Y");
				// A student who already has an applied coupon row counts as already in use and
				// adds nothing to the need.
				if(selectInt("SELECT COUNT(RAWID) CNT FROM USER_COUPON_MST WHERE ACADEMY_RAWID = ? AND USER_RAWID = ? AND COUPON_TYPE = ? AND CP_APPLY_YN = ?", dataList, "cnt") > 0) {
					alreadyCount++;
					continue;
				}

				// Short-circuit: the tutor lookup runs only for billed academies, so at a
				// non-billed academy every new student is counted as free.
				boolean charge = billYn && !checkUserTutorYn(tempUser);
				if(charge) {
					applyCount++;
					baseCoupon += 7;
				} else {
					freeCount++;
				}

				// 오늘 시작하면 오늘 열리는 업체가 이번 달 이용 업체에 더해진다.
				if(CommonUtil.compareDate(now_dt, start_dt) == 0 && charge && st.getCurrentDate() > 4) {
					LinkedHashMap<String, Object> info = new SQLCouponChange().getStartInfo(tempUser);
					int usedCount = Integer.parseInt(info.get("usedCount").toString());
					int newCount = ((LinkedList<?>) info.get("new_use")).size();
					// Example: 2 companies used this month and 3 opening today make 5, so (5 - 3)
					// x 3 = 6 extra coupons. With no new company nothing is added, even if the
					// month is already over three.
					if(newCount > 0 && usedCount + newCount > 3) {
						companyCoupon += (usedCount + newCount - 3) * 3;
					}
				}
			}

			int remainCoupon = selectRemainCouponCount(academy_rawid);
			int needCoupon = baseCoupon + companyCoupon;

			// user_count covers every listed rawid, including already-applied and free ones.
			jOBJ.put("user_count", users.length);
			jOBJ.put("apply_user_count", applyCount);
			jOBJ.put("free_user_count", freeCount);
			jOBJ.put("already_use_count", alreadyCount);
			jOBJ.put("base_coupon", baseCoupon);
			jOBJ.put("company_coupon", companyCoupon);
			jOBJ.put("need_coupon", needCoupon);
			jOBJ.put("remain_coupon", remainCoupon);
			// Remaining coupons equal to the need count as enough.
			setResult(jOBJ, remainCoupon >= needCoupon, "쿠폰이");
		} catch(Exception e) {
			logger.error(e);
			setError(jOBJ);
		}

		return jOBJ;
	}

	// 정액제 시작 전 확인: 시작일부터 그 달 말일까지의 일수 x 하루 단가 x 과금 학생 수
	public JSONObject checkUserUseCashByStart(String user_list, String academy_rawid, String start_dt) throws ParseException {
		JSONObject jOBJ = new JSONObject();
		int applyCount = 0, freeCount = 0, alreadyCount = 0;
		// 날짜가 틀리면 ParseException 으로 호출한 쪽에 알린다.
		int useDay = getDaysToMonthEnd(start_dt);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			boolean billYn = selectAcademyBillYn(academy_rawid);
			String[] users = CommonUtil.split(user_list, ",");

			for(String tempUser : users) {
				tempUser = tempUser.trim();
				LinkedList<Object> dataList = new LinkedList<Object>();
				dataList.add(academy_rawid);
				dataList.add(tempUser);
				// Status codes 01 and 02 on a monthly transaction that is not stopped before today
				// mark the student as already on the flat rate.
				dataList.add("01");
				dataList.add("02");
				String sql = "SELECT COUNT(UMM.RAWID) CNT FROM USER_MONTH_MST UMM " +
						"INNER JOIN USER_MONTH_TRX UMT ON UMT.RAWID = UMM.USER_MONTH_TRX_RAWID " +
						"WHERE UMM.ACADEMY_RAWID = ? AND UMM.USER_RAWID = ? AND UMT.TO_USE_STATUS_CD IN (?, ?) " +
						"AND (UMT.STOP_DT IS NULL OR UMT.STOP_DT >= TRUNC(SYSDATE)) ";
				if(selectInt(sql, dataList, "cnt") > 0) {
					alreadyCount++;
				} else if(billYn && !checkUserTutorYn(tempUser)) {
					applyCount++;
				} else {
					freeCount++;
				}
			}

			int dayPrice = getCashDayPrice(academy_rawid);
			// Example: 2 charged students starting on the 30th of a 31-day month give 2 days each;
			// at a day price of 1000 the need is 2 x 2 x 1000 = 4000.
			int needCash = applyCount * useDay * dayPrice;
			int remainCash = selectRemainCashCount(academy_rawid, "remain");
			// Free cash that is still inside its three-month window is added to the remaining cash
			// when deciding.
			int freeCash = selectRemainCashCount(academy_rawid, "freecash");

			jOBJ.put("user_count", users.length);
			jOBJ.put("apply_user_count", applyCount);
			jOBJ.put("free_user_count", freeCount);
			jOBJ.put("already_use_count", alreadyCount);
			jOBJ.put("use_day", useDay);
			jOBJ.put("day_price", dayPrice);
			jOBJ.put("unit_cash", useDay * dayPrice);
			jOBJ.put("need_cash", needCash);
			jOBJ.put("remain_cash", remainCash);
			jOBJ.put("free_cash", freeCash);
			setResult(jOBJ, remainCash + freeCash >= needCash, "캐시가");
		} catch(Exception e) {
			logger.error(e);
			setError(jOBJ);
		}

		return jOBJ;
	}

	// 반 만들기: 새 반의 교재(기간 안에 오늘이 드는 것) 업체로 학생들의 이번 달 업체 수 확인
	public JSONObject checkUseCoupon(String user_list, String book_list, String period_list, String academy_rawid) {
		// The two trailing flags are month and cash; here the check covers today only and counts
		// coupons.
		return checkCompany(academy_rawid, CommonUtil.split(user_list, ","), null, book_list, period_list, false, false);
	}

	// 반에 학생 추가: 반의 교재 업체 (오늘 기준)
	public JSONObject checkModifyUserUseCoupon(String academy_rawid, String class_rawid, String user_list) {
		return checkCompany(academy_rawid, CommonUtil.split(user_list, ","), class_rawid, null, null, false, false);
	}

	// 반에 학생 추가: 반의 교재 업체 (2013 규칙: 오늘부터 이번 달 말일까지 이용하는 업체 모두)
	public JSONObject checkModifyUserUseCoupon2013(String academy_rawid, String class_rawid, String user_list) {
		return checkCompany(academy_rawid, CommonUtil.split(user_list, ","), class_rawid, null, null, true, false);
	}

	// 정액제 반에 학생 추가 (이번 달 기준)
	public JSONObject checkModifyUserUseCash(String academy_rawid, String class_rawid, String user_list) {
		// month and cash are both true: the range runs to the end of this month and the need is
		// counted in cash.
		return checkCompany(academy_rawid, CommonUtil.split(user_list, ","), class_rawid, null, null, true, true);
	}

	// 반에 교재 추가: 반 학생 모두 (오늘 기준)
	public JSONObject checkModifyBookCoupon(String academy_rawid, String class_rawid, String book_list, String period_list) {
		// getClassUsers returns null on a lookup error, and checkCompany turns that into
		// RESULT_CODE -1.
		return checkCompany(academy_rawid, getClassUsers(class_rawid), null, book_list, period_list, false, false);
	}

	public JSONObject checkModifyBookCoupon2013(String academy_rawid, String class_rawid, String book_list, String period_list) {
		return checkCompany(academy_rawid, getClassUsers(class_rawid), null, book_list, period_list, true, false);
	}

	public JSONObject checkModifyBookCash(String academy_rawid, String class_rawid, String book_list, String period_list) {
		return checkCompany(academy_rawid, getClassUsers(class_rawid), null, book_list, period_list, false, true);
	}

	public JSONObject checkModifyBookCash2013(String academy_rawid, String class_rawid, String book_list, String period_list) {
		return checkCompany(academy_rawid, getClassUsers(class_rawid), null, book_list, period_list, true, true);
	}

	// 과금 학원: BILL_YN 이 Y 이고 코인 무료 기간(SM_COUPON_START_DT 전)이 아닌 학원
	public boolean checkAcademyBillYn(String academy_rawid) {
		// A lookup error reads as not billed.
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			return selectAcademyBillYn(academy_rawid);
		} catch(Exception e) {
			logger.error(e);
		}
		return false;
	}

	// 과금 학원 조회 (오류는 호출한 쪽으로 넘긴다)
	private boolean selectAcademyBillYn(String academy_rawid) throws Exception {
		LinkedList<Object> dataList = new LinkedList<Object>();
		dataList.add(academy_rawid);
		dataList.add("Y");
		// Counts academy rows whose BILL_YN is Y and whose SM_COUPON_START_DT is empty or already
		// reached.
		return selectInt("SELECT COUNT(RAWID) CNT FROM ACADEMY_MST WHERE RAWID = ? AND BILL_YN = ? AND (SM_COUPON_START_DT IS NULL OR SM_COUPON_START_DT <= SYSDATE) ", dataList, "cnt") > 0;
	}

	// 강사 학생(TUTOR_YN = 'Y')은 쿠폰/캐시를 쓰지 않는다.
	public boolean checkUserTutorYn(String user_rawid) {
		LinkedList<Object> dataList = new LinkedList<Object>();
		// The rawid is trimmed here, so callers may pass list entries that still carry spaces.
		dataList.add(user_rawid.trim());
		dataList.add("Y");
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			return selectInt("SELECT COUNT(RAWID) CNT FROM USER_MST WHERE RAWID = ? AND TUTOR_YN = ? ", dataList, "cnt") > 0;
		} catch(Exception e) {
			logger.error(e);
		}
		// Any error counts as not a tutor, so that student is treated as charged.
		return false;
	}

	// 학원 코인 사용 여부 (없으면 N)
	public String getCouponUseYn(String academy_rawid) {
		String sm_coupon_yn = "N";
		LinkedList<Object> dataList = new LinkedList<Object>();
		dataList.add(academy_rawid);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			LinkedList<Object> rowset = das.select(null, "SELECT NVL(SM_COUPON_YN, 'N') SM_COUPON_YN FROM ACADEMY_MST WHERE RAWID = ? ", dataList);
			if(rowset.size() > 0) {
				sm_coupon_yn = ((LinkedHashMap<Object, Object>) rowset.get(0)).get("sm_coupon_yn").toString();
			}
		} catch(Exception e) {
			logger.error(e);
		}
		return sm_coupon_yn;
	}

	// 학원 잔여 쿠폰
	public int getRemainCouponCount(String academy_rawid) {
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			return selectRemainCouponCount(academy_rawid);
		} catch(Exception e) {
			logger.error(e);
		}
		return 0;
	}

	// 학원 잔여 쿠폰 조회 (오류는 호출한 쪽으로 넘긴다)
	private int selectRemainCouponCount(String academy_rawid) throws Exception {
		LinkedList<Object> dataList = new LinkedList<Object>();
		dataList.add(academy_rawid);
		dataList.add(couponType);
		// Sums every ACADEMY_COUPON_MST row for this academy and coupon type; no rows give 0.
		return selectInt("SELECT NVL(SUM(REMAIN_COUPON_COUNT), 0) REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = ? AND COUPON_TYPE = ? ", dataList, "remain_coupon_count");
	}

	// 오늘 쿠폰을 쓰는 (강사가 아닌) 학생 수
	public int getUseCouponCount(String academy_rawid) {
		LinkedList<Object> dataList = new LinkedList<Object>();
		dataList.add("N");
		dataList.add(academy_rawid);
		dataList.add(couponType);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// DISTINCT counts a student once however many coupon transactions they have today, and
			// the join keeps only students with TUTOR_YN N.
			return selectInt("SELECT COUNT(DISTINCT UT.USER_RAWID) USE_COUNT FROM USER_COUPON_TRX UT " +
					"INNER JOIN USER_MST UM ON UM.RAWID = UT.USER_RAWID AND UM.TUTOR_YN = ? " +
					"WHERE UT.ACADEMY_RAWID = ? AND UT.COUPON_TYPE = ? AND UT.APPLY_DAY = TO_CHAR(SYSDATE, 'YYYYMMDD') ", dataList, "use_count");
		} catch(Exception e) {
			logger.error(e);
		}
		return 0;
	}

	// 학원 캐시: "remain" 잔여 캐시, "freecash" 무료 캐시 (FREE_DT 부터 3개월 동안만)
	public int getRemainCashCount(String academy_rawid, String cash_type) {
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			return selectRemainCashCount(academy_rawid, cash_type);
		} catch(Exception e) {
			logger.error(e);
		}
		return 0;
	}

	// 학원 캐시 조회 (오류는 호출한 쪽으로 넘긴다)
	private int selectRemainCashCount(String academy_rawid, String cash_type) throws Exception {
		LinkedList<Object> dataList = new LinkedList<Object>();
		dataList.add(academy_rawid);
		dataList.add(AppConfig.getInstance().getProperty("cash.business_type"));
		// FREE_CASH reads 0 once three months have passed since FREE_DT.
		String sql = "SELECT NVL(REMAIN_CASH, 0) REMAIN_CASH, " +
				"CASE WHEN ADD_MONTHS(FREE_DT, 3) > SYSDATE THEN NVL(FREE_CASH, 0) ELSE 0 END FREE_CASH " +
				"FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ? ";
		// Any cash_type other than freecash reads the remaining cash.
		return selectInt(sql, dataList, cash_type.equals("freecash") ? "free_cash" : "remain_cash");
	}

	// 오늘 정액제를 쓰는 학생 수 (환불('10')되지 않고 시작일이 지났고 중지일 전)
	public int getUseCashCount(String academy_rawid) {
		LinkedList<Object> dataList = new LinkedList<Object>();
		dataList.add(academy_rawid);
		// Transactions with status 10 are left out of the count.
		dataList.add("10");
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			return selectInt("SELECT COUNT(UMM.USER_RAWID) USE_COUNT FROM USER_MONTH_MST UMM " +
					"INNER JOIN USER_MONTH_TRX UMT ON UMT.RAWID = UMM.USER_MONTH_TRX_RAWID " +
					"WHERE UMM.ACADEMY_RAWID = ? AND UMT.TO_USE_STATUS_CD <> ? AND UMT.APPLY_DT <= SYSDATE " +
					"AND (UMT.STOP_DT IS NULL OR UMT.STOP_DT >= TRUNC(SYSDATE)) ", dataList, "use_count");
		} catch(Exception e) {
			logger.error(e);
		}
		return 0;
	}

	/**
	 * 업체 수 확인. 학생마다 이번 달 이용 업체(COUPON_MONTHLY_TOTAL_TRX 와 기간 안의 교재 업체)에 새 업체를
	 * 더해 3개를 넘게 되는 만큼을 센다. 기간은 오늘, month 이면 오늘부터 이번 달 말일까지.
	 * 새 업체는 class_rawid 가 있으면 그 반의 교재, 없으면 book_list 와 period_list(같은 순서, 각
	 * "yyyy-MM-dd~yyyy-MM-dd")에서 기간이 겹치는 교재의 업체. 쿠폰(cash 가 아니면)을 쓰는 학생,
	 * 캐시면 정액제를 쓰는 학생만 본다.
	 */
	private JSONObject checkCompany(String academy_rawid, String[] users, String class_rawid, String book_list, String period_list, boolean month, boolean cash) {
		JSONObject jOBJ = new JSONObject();
		ServerTime st = new ServerTime();
		String from_dt = st.getCurrentPatternDate("yyyy-MM-dd");
		// The yyyyMM form matches the CHECK_MONTH value queried from COUPON_MONTHLY_TOTAL_TRX.
		String check_month = st.getCurrentPatternDate("yyyyMM");
		int overUserCount = 0, overCompanyCount = 0, checkCount = 0, need = 0;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// A null user list is turned into an exception so that the catch reports -1.
			if(users == null) throw new Exception("class users not loaded");
			Calendar cal = Calendar.getInstance();
			// Moves the calendar to the last day of the current month, for example the 30th in a
			// 30-day month; the result is used only when month is true.
			cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
			String to_dt = month ? new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()) : from_dt;

			// 새로 더해지는 업체
			HashSet<String> newCompany = new HashSet<String>();
			LinkedList<Object> dataList = new LinkedList<Object>();
			String sql = "";
			if(class_rawid != null) {
				sql = "SELECT BM.COMPANY_CD FROM CLASS_BOOK_LINK_MST CB " +
						"INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID " +
						"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? " +
						"WHERE CB.CLASS_RAWID = ? AND CB.START_DT <= TO_DATE(?, 'YYYY-MM-DD') AND CB.END_DT >= TO_DATE(?, 'YYYY-MM-DD') " +
						"GROUP BY BM.COMPANY_CD ";
				dataList.add("Y");
				dataList.add(class_rawid);
				// Comparing START_DT with to_dt and END_DT with from_dt keeps class books whose
				// dates overlap the checked range.
				dataList.add(to_dt);
				dataList.add(from_dt);
			} else {
				String[] books = CommonUtil.split(book_list, ",");
				String[] periods = CommonUtil.split(period_list, ",");
				StringBuilder placeholders = new StringBuilder();
				dataList.add("Y");
				for(int i=0; i<books.length; i++) {
					// 기간이 없는 교재는 언제나 겹치는 것으로 본다.
					String[] period = i < periods.length ? periods[i].split("~") : new String[0];
					// Example: with month false, from_dt and to_dt are both the 15th, so a period
					// ending on the 10th is skipped. A period that does not split into exactly two
					// parts is kept.
					if(period.length == 2 && (CommonUtil.compareDate(period[0].trim(), to_dt) > 0 || CommonUtil.compareDate(period[1].trim(), from_dt) < 0)) {
						continue;
					}
					placeholders.append(placeholders.length() == 0 ? "?" : ", ?");
					dataList.add(books[i].trim());
				}
				sql = "SELECT BM.COMPANY_CD FROM BOOK_MST BM " +
						"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? " +
						"WHERE BM.RAWID IN (" + (placeholders.length() == 0 ? "NULL" : placeholders.toString()) + ") GROUP BY BM.COMPANY_CD ";
			}
			// newCompany is a set, so a company with several books counts once.
			addColumn(newCompany, das.select(null, sql, dataList), "company_cd");

			// 대상 학생과 강사 여부
			dataList = new LinkedList<Object>();
			StringBuilder userPlaceholders = new StringBuilder();
			if(cash) {
				sql = "SELECT UMM.USER_RAWID, NVL(UM.TUTOR_YN, 'N') TUTOR_YN FROM USER_MONTH_MST UMM " +
						"INNER JOIN USER_MONTH_TRX UMT ON UMT.RAWID = UMM.USER_MONTH_TRX_RAWID " +
						"INNER JOIN USER_MST UM ON UM.RAWID = UMM.USER_RAWID " +
						"WHERE UMM.ACADEMY_RAWID = ? AND UMT.TO_USE_STATUS_CD <> ? AND UMT.APPLY_DT <= TO_DATE(?, 'YYYY-MM-DD') " +
						"AND (UMT.STOP_DT IS NULL OR UMT.STOP_DT >= TO_DATE(?, 'YYYY-MM-DD')) AND UMM.USER_RAWID IN (:users) ";
				// For cash, a student counts when their monthly transaction has begun by to_dt, is
				// not stopped before from_dt and does not have status 10.
				dataList.add(academy_rawid);
				dataList.add("10");
				dataList.add(to_dt);
				dataList.add(from_dt);
			} else {
				sql = "SELECT UC.USER_RAWID, NVL(UM.TUTOR_YN, 'N') TUTOR_YN FROM USER_COUPON_MST UC " +
						"INNER JOIN USER_MST UM ON UM.RAWID = UC.USER_RAWID " +
						"WHERE UC.ACADEMY_RAWID = ? AND UC.COUPON_TYPE = ? AND UC.CP_APPLY_YN = ? " +
						"AND UC.CP_APPLY_DT <= TO_DATE(?, 'YYYY-MM-DD') AND UC.USER_RAWID IN (:users) ";
				// For coupons, a student counts when they have an applied coupon whose apply date
				// falls on or before to_dt.
				dataList.add(academy_rawid);
				dataList.add(couponType);
				dataList.add("Y");
				dataList.add(to_dt);
			}
			for(String tempUser : users) {
				userPlaceholders.append(userPlaceholders.length() == 0 ? "?" : ", ?");
				dataList.add(tempUser.trim());
			}
			// The :users marker is replaced as text with one placeholder per user. Bind order is
			// the fixed values first and then the users in list order. An empty list becomes IN
			// (NULL), which returns no rows.
			sql = sql.replace(":users", userPlaceholders.length() == 0 ? "NULL" : userPlaceholders.toString());
			LinkedList<Object> userRowset = das.select(null, sql, dataList);

			// Decided once for all students: the academy must be billed and getCurrentDate() must
			// be above 4.
			boolean charge = selectAcademyBillYn(academy_rawid) && st.getCurrentDate() > 4;
			// Each extra company costs 3 coupons, or in cash 3 days at the day price, for example
			// 3000 at a price of 1000.
			int unit = cash ? 3 * getCashDayPrice(academy_rawid) : 3;

			for(int i=0; i<userRowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) userRowset.get(i);
				String tempUser = temp.get("user_rawid").toString();
				// Only students returned by the query are counted, so user_count can be lower than
				// the length of the list passed in.
				checkCount++;

				// 이번 달 이미 이용한 업체 + 기간 안에 이용 중인 교재 업체
				HashSet<String> used = new HashSet<String>();
				dataList = new LinkedList<Object>();
				dataList.add(tempUser);
				dataList.add(check_month);
				addColumn(used, das.select(null, "SELECT COMPANY_CD FROM COUPON_MONTHLY_TOTAL_TRX WHERE USER_RAWID = ? AND CHECK_MONTH = ? ", dataList), "company_cd");

				dataList = new LinkedList<Object>();
				dataList.add("Y");
				dataList.add(tempUser);
				dataList.add(to_dt);
				dataList.add(from_dt);
				addColumn(used, das.select(null, "SELECT BM.COMPANY_CD FROM USER_BOOK_LINK_MST UB " +
						"INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID " +
						"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? " +
						"WHERE UB.USER_RAWID = ? AND UB.START_DT <= TO_DATE(?, 'YYYY-MM-DD') AND UB.END_DT >= TO_DATE(?, 'YYYY-MM-DD') " +
						"GROUP BY BM.COMPANY_CD ", dataList), "company_cd");

				// total joins used with the new companies, so a new company the student already
				// uses adds nothing.
				HashSet<String> total = new HashSet<String>(used);
				total.addAll(newCompany);
				// 새 업체 때문에 3개를 넘는 만큼: 이미 4개면 새 업체 1개가 모두 초과, 2개에 새 2개면 1개 초과
				int over = Math.max(0, total.size() - 3) - Math.max(0, used.size() - 3);
				if(over > 0) {
					overUserCount++;
					overCompanyCount += over;
					// Tutors, and every student when charge is false, still count in the over
					// totals but add nothing to need.
					if(charge && temp.get("tutor_yn").equals("N")) {
						need += over * unit;
					}
				}
			}

			// For cash, free cash that is still inside its window counts toward what remains.
			int remain = cash ? selectRemainCashCount(academy_rawid, "remain") + selectRemainCashCount(academy_rawid, "freecash") : selectRemainCouponCount(academy_rawid);

			jOBJ.put("user_count", checkCount);
			jOBJ.put("company_count", newCompany.size());
			jOBJ.put("over_user_count", overUserCount);
			jOBJ.put("over_company_count", overCompanyCount);
			// The key names depend on cash, so callers read either need_cash and remain_cash or
			// need_coupon and remain_coupon.
			jOBJ.put(cash ? "need_cash" : "need_coupon", need);
			jOBJ.put(cash ? "remain_cash" : "remain_coupon", remain);
			setResult(jOBJ, remain >= need, cash ? "캐시가" : "쿠폰이");
		} catch(Exception e) {
			logger.error(e);
			setError(jOBJ);
		}

		return jOBJ;
	}

	// 반 소속 학생들 (조회 오류면 null)
	private String[] getClassUsers(String class_rawid) {
		LinkedList<String> users = new LinkedList<String>();
		LinkedList<Object> dataList = new LinkedList<Object>();
		dataList.add(class_rawid);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			LinkedList<Object> rowset = das.select(null, "SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ? ", dataList);
			for(int i=0; i<rowset.size(); i++) {
				users.add(((LinkedHashMap<Object, Object>) rowset.get(i)).get("user_rawid").toString());
			}
		} catch(Exception e) {
			logger.error(e);
			return null;
		}
		return users.toArray(new String[users.size()]);
	}

	// 학원의 하루 캐시 단가
	private int getCashDayPrice(String academy_rawid) throws Exception {
		LinkedList<Object> dataList = new LinkedList<Object>();
		dataList.add(academy_rawid);
		// Takes the MAX over the academy's product rows; with none the price is 0, which makes
		// every cash need 0.
		return selectInt("SELECT NVL(MAX(AC_PRICE), 0) AC_PRICE FROM ACADEMY_CASH_PRODUCT_MST WHERE ACADEMY_RAWID = ? ", dataList, "ac_price");
	}

	// start_dt 부터 그 달 말일까지의 일수 (말일이 시작일이면 1)
	private int getDaysToMonthEnd(String start_dt) throws ParseException {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(start_dt));
		// Example: the 30th of a 31-day month gives 31 - 30 + 1 = 2.
		return cal.getActualMaximum(Calendar.DATE) - cal.get(Calendar.DATE) + 1;
	}

	// 첫 행의 숫자 한 칸 (행이 없거나 NULL 이면 0)
	private int selectInt(String sql, LinkedList<Object> dataList, String column) throws Exception {
		LinkedList<Object> rowset = das.select(null, sql, dataList);
		if(rowset.size() == 0) return 0;
		Object value = ((LinkedHashMap<Object, Object>) rowset.get(0)).get(column);
		// Parsed through Double so decimal text such as 3.0 works; the cast drops any fraction.
		return value == null || value.toString().equals("") ? 0 : (int) Double.parseDouble(value.toString());
	}

	private void addColumn(HashSet<String> set, LinkedList<Object> rowset, String column) {
		for(int i=0; i<rowset.size(); i++) {
			// The set drops values repeated across rows and across calls.
			set.add(((LinkedHashMap<Object, Object>) rowset.get(i)).get(column).toString());
		}
	}

	private void setResult(JSONObject jOBJ, boolean enough, String unitName) {
		// Code 1 means the check passed and code 2 means the balance is short; the message names
		// the unit.
		jOBJ.put("RESULT_CODE", enough ? "1" : "2");
		jOBJ.put("RESULT_MSG", enough ? "처리할 수 있습니다." : "잔여 " + unitName + " 부족합니다.");
	}

	private void setError(JSONObject jOBJ) {
		jOBJ.put("RESULT_CODE", "-1");
		jOBJ.put("RESULT_MSG", "확인 중 오류가 발생하였습니다.");
	}
}
