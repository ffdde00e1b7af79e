/*
 * Reads and writes academy administration data through DAS3: a status history, one academy's
 * detail row, a filtered academy list, the current coupon plan price, and a multi-table save
 * driven by HTTP request parameters. Every method creates a fresh DAS3 in the shared das field,
 * and most build their query in the shared sql field, so these two fields only hold the values of
 * the latest call. Values are bound positionally from a list in the order the ? markers appear.
 * saveAcademyInfo runs its writes in a transaction from beginTrans and calls getAcademyCouponPrice
 * along the way. The codes it saves, such as BILL_YN, TRIAL_YN and FRANCHISE_CD, are the ones
 * getAcademyInfo and getAcademyList later combine to classify an academy.
 */
package com.torbefen.admin.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class AcademyManager 
{
	/**
	 * Replaced by a new DAS3 at the start of each method, including getAcademyCouponPrice when
	 * saveAcademyInfo calls it, so it is not kept between calls.
	 */
	private DAS3		das	= null;
	Logger		logger	= Logger.getLogger(getClass());	
	/**
	 * Holds the query of whichever method ran last; each method assigns it before use rather than
	 * relying on an earlier value.
	 */
	String sql = "";

	/**
	 * Lists status changes recorded for one academy, newest first; returns an empty list if the
	 * query throws, since the exception is only logged.
	 */
	public LinkedList<Object> getAcademyStatusHistory(String rawid) 
	{
		LinkedList<Object> rowset   = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();

		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			// CODE_MST is joined twice under ACADEMY_STATUS_CD so both the old and new status
			// codes come back as names; inner joins drop any history row whose admin or either
			// code has no match.
			sql = 
					"SELECT ST.ACADEMY_RAWID, ST.DESCRIPTION, TO_CHAR(ST.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, AM.NAME, CM1.NAME FROM_STATUS, CM2.NAME TO_STATUS " +
					"FROM ACADEMY_STATUS_TRX ST INNER JOIN ADMIN_MST AM ON AM.RAWID = ST.UPDATE_BY_USER_RAWID " +
					"INNER JOIN CODE_MST CM1 ON CM1.CATEGORY = 'ACADEMY_STATUS_CD' AND CM1.CODE = ST.FROM_ACADEMY_IS_USED INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'ACADEMY_STATUS_CD' AND CM2.CODE = ST.TO_ACADEMY_IS_USED " +
					"WHERE ST.ACADEMY_RAWID = ? " +
					"ORDER BY ST.CREATE_DT DESC ";
					
			dataList.add(rawid);
			rowset	= das.select(null, sql, dataList);
		}

		catch (Exception e)
		{
			logger.error(e);
		}

		return rowset;
	}

	
	/**
	 * Saves the academy edit form: optional coupon-use and coupon-price history, a monthly cash
	 * product, an optional status change, the ACADEMY_MST row, its support info and its
	 * ACADEMY_TEST_MST flags. Returns the result of the ACADEMY_MST update, or an earlier value,
	 * or 0 when an exception was caught.
	 */
	public int saveAcademyInfo(HttpServletRequest req)
	{
		int result 			= 0;
		LinkedHashMap<String, String> 	dataMap = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> 	dataMap_support	= new LinkedHashMap<String, String>();		//STICKER_YN, SIGNBOARD_YN
		LinkedHashMap<String, String> 	dataMap_multi	= new LinkedHashMap<String, String>();		//SMMULTIPC
		//쿠폰구분 변경시 로그생성
		LinkedHashMap<String, String> academyCouponUseHstMap		= new LinkedHashMap<String, String>();
		// Reused: first for the coupon check binds, then cleared and given only academy_rawid as
		// the WHERE value for the ACADEMY_MST update.
		LinkedList<String> 				dataList 	= new LinkedList<String>();	
		LinkedList<String> 				rowset	 	= new LinkedList<String>();
		LinkedList<String> 				dataList_support = new LinkedList<String>();
		LinkedList<String> 				dataList_multi = new LinkedList<String>();
		
		Connection 		conn 		= null;
		
		try
		{
			das  = new DAS3(AppConfig.getInstance().getDBName());

			// All writes below go through conn, while the existence checks pass null as the
			// connection.
			conn = das.beginTrans();

			String	where = "WHERE RAWID = ?";
			// pay_cd holds the requested payment code here and is overwritten later with the value
			// actually stored in ACADEMY_MST.
			String pay_cd	= CommonUtil.voidNull(req.getParameter("pay_cd"));
			String monthType = CommonUtil.voidNull(req.getParameter("monthType"));
			
			// 학원정보 수정시 쿠폰 사용여부/시작일이 변경되면 이력 기록 남김
			if(req.getParameter("rdo_coupon_use_yn") != null && req.getParameter("txt_coupon_start_dt") != null && !req.getParameter("txt_coupon_start_dt").equals(""))
			{
				// Returns 'Y' when either the stored SM_COUPON_YN or SM_COUPON_START_DT differs
				// from the submitted value, and 'N' when both match; binds are coupon flag, start
				// date, academy rawid in that order.
				sql="SELECT CASE " + 
						"	WHEN SM_COUPON_YN = ? AND SM_COUPON_START_DT = ? THEN 'N'" + 
						"	ELSE 'Y' " + 
						"END COUPON_MODIFY_YN " + 
						"FROM ACADEMY_MST WHERE RAWID = ? ";
				
				dataList.add(req.getParameter("rdo_coupon_use_yn"));	//COUPON_USE_YN
				dataList.add(req.getParameter("txt_coupon_start_dt"));	//COUPON_USE_START_DT	
				dataList.add(req.getParameter("academy_rawid"));			//학원

				@SuppressWarnings("unchecked")
				LinkedHashMap<Object, Object> checkMap = (LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0);
				
				
				// Result rows are read back with lowercase column keys, as coupon_modify_yn here.
				if(checkMap.get("coupon_modify_yn").equals("Y"))
				{
					academyCouponUseHstMap.put("RAWID+SEQ_ACADEMY_COUPON_USE_HST.NEXTVAL", null);
					academyCouponUseHstMap.put("ACADEMY_RAWID", req.getParameter("academy_rawid"));
					academyCouponUseHstMap.put("ADMIN_RAWID", req.getParameter("user_rawid"));
					academyCouponUseHstMap.put("COUPON_USE_YN", req.getParameter("rdo_coupon_use_yn"));	//COUPON_USE_YN
					academyCouponUseHstMap.put("COUPON_USE_START_DT",req.getParameter("txt_coupon_start_dt")); 	//COUPON_USE_START_DT
					academyCouponUseHstMap.put("CREATE_DT+SYSDATE", null);
					
					// The history row is committed on its own and a new transaction begun, so it
					// is kept even if the later steps roll back.
					das.insert(conn,"ACADEMY_COUPON_USE_HST",academyCouponUseHstMap);
					das.commit(conn);
					conn = das.beginTrans();
				}
			}
			
			// Runs only when coupons are on and the selected price, compared as text, differs from
			// the stored plan price; for example stored "30000" and selected "35000" records a
			// 30000 to 35000 change.
			if("Y".equals(req.getParameter("rdo_coupon_use_yn")) && !req.getParameter("sel_coupon_price").equals(getAcademyCouponPrice(req.getParameter("academy_rawid"))))
			{
				LinkedHashMap<Object, Object> academy_coupon_price_hstMap = new LinkedHashMap<Object, Object>();
				LinkedHashMap<Object, Object> coupon_plan_mstMap = new LinkedHashMap<Object, Object>();
				
				int from_price = 0;
				// An empty string means no plan row exists, so from_price stays 0 and the insert
				// branch below is taken. A stored price of 0 comes back as "1", giving from_price
				// 1, so the existing row is updated instead of a second one being inserted.
				if(!getAcademyCouponPrice(req.getParameter("academy_rawid")).equals(""))
				{
					from_price = Integer.parseInt(getAcademyCouponPrice(req.getParameter("academy_rawid")));
				}
				
				//ACADEMY_COUPON_PRICE_HST 테이블에 데이터 추가
				academy_coupon_price_hstMap.put("RAWID+SEQ_ACADEMY_COUPON_PRICE_HST.nextval", null);
				academy_coupon_price_hstMap.put("ACADEMY_RAWID", req.getParameter("academy_rawid"));
				academy_coupon_price_hstMap.put("ADMIN_RAWID", req.getParameter("user_rawid"));
				academy_coupon_price_hstMap.put("FROM_PRICE", from_price);
				academy_coupon_price_hstMap.put("TO_PRICE", req.getParameter("sel_coupon_price"));
				academy_coupon_price_hstMap.put("CREATE_DT+SYSDATE", null);
				
				das.insert(conn,"ACADEMY_COUPON_PRICE_HST",academy_coupon_price_hstMap);

				//COUPON_PLAN_MST 테이블에 데이터 추가 또는 업데이트
				if(from_price == 0)
				{
					// First coupon price for this academy: a new plan row with VERSION_NUM 1 and
					// the same fixed codes that getAcademyCouponPrice and getAcademyInfo filter
					// on.
					coupon_plan_mstMap.put("RAWID+SEQ_COUPON_PLAN_MST.NEXTVAL", null);
					coupon_plan_mstMap.put("PRICE", req.getParameter("sel_coupon_price"));
					coupon_plan_mstMap.put("CREATE_DT+SYSDATE", null);
					coupon_plan_mstMap.put("USE_YN","Y");
					coupon_plan_mstMap.put("FRANCHISE_CD","N");
					coupon_plan_mstMap.put("VERSION_NUM",1);
					coupon_plan_mstMap.put("COUPON_PLAN_CD","P");
					coupon_plan_mstMap.put("CHARGE_TYPE_CD","SM");
					coupon_plan_mstMap.put("ACADEMY_RAWID",req.getParameter("academy_rawid"));
					coupon_plan_mstMap.put("COUPON_TYPE","NC");
					
					das.insert(conn,"COUPON_PLAN_MST",coupon_plan_mstMap);
				}
				else
				{
					// Only PRICE changes; the five binds match the WHERE markers in order and
					// select the academy's N/P/SM/NC plan row.
					LinkedList<Object> coupon_plan_updateList = new LinkedList<Object>();
					coupon_plan_mstMap.put("PRICE", req.getParameter("sel_coupon_price"));
					coupon_plan_updateList.add("N");	//FRANCHISE_CD
					coupon_plan_updateList.add("P"); 	//COUPON_PLAN_CD
					coupon_plan_updateList.add("SM");	//CHARGE_TYPE_CD
					coupon_plan_updateList.add(req.getParameter("academy_rawid"));	//ACADEMY_RAWID
					coupon_plan_updateList.add("NC");	//COUPON_TYPE
					
					das.update(conn, "COUPON_PLAN_MST", coupon_plan_mstMap, "WHERE FRANCHISE_CD = ? AND COUPON_PLAN_CD = ? AND CHARGE_TYPE_CD = ? AND ACADEMY_RAWID = ? AND COUPON_TYPE = ?", coupon_plan_updateList);
				}
			}
			
			
			// Monthly payment without coupons stores monthType as TOT_PRICE in the academy's cash
			// product row, updating it when one exists and inserting it otherwise.
			if(pay_cd.equals("M") && "N".equals(req.getParameter("rdo_coupon_use_yn"))) {
				LinkedList<String> academy_cash_product_list = new LinkedList<String>();
				LinkedList<Object> result_month = new LinkedList<Object>();
				LinkedHashMap<Object, Object> academy_cash_product_map = new LinkedHashMap<Object, Object>();
				
				//ACADEMY_CASH_PRODUCT_MST 테이블에 데이터 추가 또는 업데이트
				sql = "SELECT RAWID FROM ACADEMY_CASH_PRODUCT_MST WHERE ACADEMY_RAWID = ? ";
				academy_cash_product_list.add(req.getParameter("academy_rawid"));
				result_month = das.select(null, sql, academy_cash_product_list);
				
				if(result_month.size() > 0) {
					academy_cash_product_map.put("TOT_PRICE", monthType);
					result = das.update(conn, "ACADEMY_CASH_PRODUCT_MST", academy_cash_product_map, "WHERE ACADEMY_RAWID = ? ", academy_cash_product_list);
				} else {
					academy_cash_product_map.put("RAWID+SEQ_ACADEMY_CASH_PRODUCT_MST.NEXTVAL", null);
					academy_cash_product_map.put("ACADEMY_RAWID", req.getParameter("academy_rawid"));
					academy_cash_product_map.put("TOT_PRICE", monthType);
					academy_cash_product_map.put("CREATE_DT+SYSDATE", null);
					academy_cash_product_map.put("USE_YN", "Y");
					academy_cash_product_map.put("CASH_TYPE_CD", "MC");
					result = das.insert(conn,"ACADEMY_CASH_PRODUCT_MST",academy_cash_product_map);
				}
			}
			
			// Cleared so the coupon binds do not leak into the ACADEMY_MST WHERE clause, which
			// expects only the rawid.
			dataList.clear();
						
			if(!req.getParameter("description").equals(""))
			{
				// A non-empty description logs a status transition from academy_used to is_used;
				// getAcademyStatusHistory reads these rows back.
				dataMap.put("RAWID+SEQ_ACADEMY_STATUS_TRX.nextval", null);
				dataMap.put("ACADEMY_RAWID", req.getParameter("academy_rawid"));
				dataMap.put("DESCRIPTION",req.getParameter("description"));
				dataMap.put("CREATE_DT+SYSDATE", null);
				dataMap.put("UPDATE_BY_USER_RAWID",req.getParameter("user_rawid"));
				dataMap.put("UPDATE_BY_USER_TYPE_CD", req.getParameter("user_type"));
				dataMap.put("FROM_ACADEMY_IS_USED", req.getParameter("academy_used"));
				dataMap.put("TO_ACADEMY_IS_USED",req.getParameter("is_used"));
				
				result = das.insert(conn,"ACADEMY_STATUS_TRX",dataMap);
				
				// A failed status insert rolls back and returns at once, so the academy row is not
				// updated without its history entry.
				if(result <= 0) 
				{
					das.rollback(conn);
					return result;
				}
				// Emptied so the same map can carry the ACADEMY_MST columns next.
				dataMap.clear();
			}
			
			dataMap.put("ADDRESS1", req.getParameter("address1"));
			dataMap.put("ADDRESS2", req.getParameter("address2"));
			dataMap.put("TEL_NUMBER", req.getParameter("tel_number"));
			dataMap.put("CELL_NUMBER", req.getParameter("cell_number"));
			dataMap.put("EMAIL", req.getParameter("email"));
			dataMap.put("AREA_CD",req.getParameter("area_cd2"));
			dataMap.put("CONSULTANT_RAWID",req.getParameter("consultant_rawid"));
			dataMap.put("CODE",req.getParameter("code"));
			dataMap.put("PRODUCT_GROUP_CD",req.getParameter("product_group_cd"));
			dataMap.put("DISPLAY_YN",req.getParameter("display_yn"));
			dataMap.put("SERVER_RAWID",req.getParameter("server_rawid"));				
			
			//무상체험판(Trial) 수정시
			String brand_type_cd2	= (req.getParameter("brand_type_cd2")==null)?"":req.getParameter("brand_type_cd2");
			// Trial academies are saved with BILL_YN N regardless of the form; combined with
			// TRIAL_YN Y below, getAcademyInfo classifies them as Trial.
			if(brand_type_cd2.equals("Trial"))
			{
				dataMap.put("BILL_YN","N");			//과금여부
			}
			else
			{
				dataMap.put("BILL_YN",req.getParameter("bill_yn"));	//과금여부
			}

			
			dataMap.put("BASE_PRICE",req.getParameter("base_price"));
			dataMap.put("BILL_START_DT",req.getParameter("bill_start_dt"));
			dataMap.put("CONTRACT_PERIOD",req.getParameter("contract_period"));
			dataMap.put("RECONTRACT_DT",req.getParameter("recontract_period"));
			dataMap.put("GAME_YN",req.getParameter("game_yn"));
			dataMap.put("CHARGE_TYPE_CD",req.getParameter("charge_type_cd"));
			dataMap.put("REG_NUMBER",req.getParameter("reg_number"));
			dataMap.put("BRAND_NAME",req.getParameter("brand_name"));
			dataMap.put("REPRESENT_NAME",req.getParameter("represent_name"));
			dataMap.put("REAL_ADDRESS1",req.getParameter("real_address1"));
			dataMap.put("REAL_ADDRESS2",req.getParameter("real_address2"));
			dataMap.put("BUSINESS_STATUS",req.getParameter("business_status"));
			dataMap.put("BUSINESS_EVENT",req.getParameter("business_event"));
			dataMap.put("MANAGER_EMAIL",req.getParameter("manager_email"));
			dataMap.put("MANAGER_HP",req.getParameter("manager_hp"));
			dataMap.put("DESCRIPTION", (!req.getParameter("description").equals(""))?req.getParameter("description"):"");  //비고
			dataMap.put("IS_USED",req.getParameter("is_used"));		
			dataMap.put("TEXTBOOK_MEMBER_START",req.getParameter("textbook_member_start"));
			dataMap.put("TEXTBOOK_MEMBER_END",req.getParameter("textbook_member_end"));
			
			
			// PAY_CD : 쿠폰 사용이면 C, 쿠폰 미사용이면서 M 이면 M, 그 외 N
			if("Y".equals(req.getParameter("rdo_coupon_use_yn")))
				pay_cd = "C";
			else if("N".equals(req.getParameter("rdo_coupon_use_yn")) && pay_cd.equals("M"))
				pay_cd = "M";
			else
				pay_cd = "N";
			// Coupon flag Y gives C whatever pay_cd was; flag N with requested M gives M; any
			// other case, including a missing flag, gives N.
			dataMap.put("PAY_CD", pay_cd);
			dataMap.put("CONFIRM_DT", req.getParameter("txt_confirm_dt"));
			
			// 쿠폰 사용여부 및 시작일
			if(req.getParameter("rdo_coupon_use_yn") != null)
			{
				// Coupon columns are written only when the flag was submitted, so a form without
				// it leaves the stored coupon settings unchanged.
				dataMap.put("SM_COUPON_YN", req.getParameter("rdo_coupon_use_yn"));
				dataMap.put("SM_COUPON_START_DT", req.getParameter("txt_coupon_start_dt"));
			}
			
			// SM forces FRANCHISE_CD N; FR and ETC use brand_list1, with N when it is missing or
			// empty.
			if (req.getParameter("brand_type_cd2").equals("SM"))
			{
				dataMap.put("FRANCHISE_CD", "N");
			}
			else if (req.getParameter("brand_type_cd2").equals("FR") || req.getParameter("brand_type_cd2").equals("ETC"))
			{
				dataMap.put("FRANCHISE_CD",(req.getParameter("brand_list1") != null && !req.getParameter("brand_list1").equals("")
						? req.getParameter("brand_list1") : "N"));
			}
			else if(req.getParameter("brand_type_cd2").equals("SC")){
				// Only the SC branch sets ORGANIZATION_TYPE_CD; other brand types keep their
				// stored value.
				dataMap.put("ORGANIZATION_TYPE_CD", "SC");
				dataMap.put("FRANCHISE_CD",(req.getParameter("brand_list1")==null)?"N":req.getParameter("brand_list1"));
			}
			
			dataMap.put("CONSULTANT_RATE",req.getParameter("consultant_rate"));
			dataMap.put("MOBILE_YN",req.getParameter("mobile_yn"));
			dataMap.put("LMS_YN",req.getParameter("lms_yn"));
			
			//교재 무료 동의 여부
			dataMap.put("BOOK_FREE_YN",req.getParameter("book_free_yn"));
			
			dataList.add(req.getParameter("academy_rawid"));
			// This is the last assignment to result, so the commit decision at the end depends on
			// this update and not on the support or test-table writes that follow.
			result = das.update(conn, "ACADEMY_MST", dataMap, where, dataList);
			
			//STICKER_YN, STICKER_NAME, STICKER_PHONENUMBER
			String signboard_name  		= (req.getParameter("signboard_name").equals(""))?"":req.getParameter("signboard_name");
			String sticker_name  		= (req.getParameter("sticker_name").equals(""))?"":req.getParameter("sticker_name");
			String sticker_phonenumber  = (req.getParameter("sticker_phonenumber").equals(""))?"":req.getParameter("sticker_phonenumber");		
			// A missing set_type becomes empty, which takes the "1 Only" branch below.
			String set_type				= (req.getParameter("set_type")==null)?"":req.getParameter("set_type");
			
			String where_support = "WHERE ACADEMY_RAWID = ? ";
			String sql_support = "SELECT RAWID FROM ACADEMY_SUPPORT_INFO WHERE ACADEMY_RAWID = ? ";
			dataList_support.add(req.getParameter("academy_rawid"));
			// Existence check deciding between updating and inserting the support row.
			rowset = das.select(null, sql_support, dataList_support);
			
			if(set_type.equals("B")) // 1 +3
			{
				// Sticker details are kept only for set type B; any other type clears them.
				dataMap_support.put("STICKER_YN", "Y");
				dataMap_support.put("STICKER_NAME", sticker_name);
				dataMap_support.put("STICKER_PHONENUMBER", sticker_phonenumber);
			}
			else	// 1 Only
			{
				dataMap_support.put("STICKER_YN", "N");
				dataMap_support.put("STICKER_NAME", "");
				dataMap_support.put("STICKER_PHONENUMBER", "");
			}
			// Signboard is always marked Y and TRIAL_YN follows the Trial brand type, the flag
			// getAcademyInfo needs to tell Trial from ETC.
			dataMap_support.put("SIGNBOARD_YN", "Y");
			dataMap_support.put("SIGNBOARD_NAME", signboard_name);
			dataMap_support.put("SET_TYPE",set_type);
			dataMap_support.put("HOMEPAGE_YN",req.getParameter("homepage_yn"));
			
			// 무상체험판
			if(brand_type_cd2.equals("Trial"))
			{	
				dataMap_support.put("TRIAL_YN","Y");
			}
			else
				dataMap_support.put("TRIAL_YN","N");
			
			if(rowset.size() > 0)
			{	// UPDATE
				das.update(conn, "ACADEMY_SUPPORT_INFO", dataMap_support, where_support, dataList_support);
			}
			else	// INSERT
			{	
				dataMap_support.put("RAWID + SEQ_ACADEMY_SUPPORT_INFO.NEXTVAL", "");
				dataMap_support.put("ACADEMY_RAWID", req.getParameter("academy_rawid"));
				dataMap_support.put("CREATE_DT + SYSDATE", "");
				dataMap_support.put("DEL_YN", "N");
				
				das.insert(conn, "ACADEMY_SUPPORT_INFO", dataMap_support);
			}
			
			/* ACADEMY_TEST_MST 학원멀티피씨 수정 */
			String sql_multi = "SELECT RAWID FROM ACADEMY_TEST_MST WHERE CATEGORY = 'SMMULTIPC' AND ACADEMY_RAWID = ? ";
			// Upserts the academy's SMMULTIPC row; getAcademyInfo reports SMMULTIPC Y only while
			// this row has USE_YN Y.
			dataList_multi.add(req.getParameter("academy_rawid"));
			rowset = new LinkedList<String>();
			rowset = das.select(null, sql_multi, dataList_multi);
			
			if(rowset.size() > 0)
			{	// UPDATE
				dataMap_multi.put("USE_YN", req.getParameter("smmultipc"));
				
				das.update(conn, "ACADEMY_TEST_MST", dataMap_multi, "WHERE ACADEMY_RAWID = ? AND CATEGORY = 'SMMULTIPC'", dataList_multi);
			}
			else	// INSERT
			{	
				dataMap_multi.put("RAWID + SEQ_ACADEMY_TEST_MST.NEXTVAL", "");
				dataMap_multi.put("ACADEMY_RAWID", req.getParameter("academy_rawid"));
				dataMap_multi.put("CATEGORY", "SMMULTIPC");
				dataMap_multi.put("USE_YN", req.getParameter("smmultipc"));
				dataMap_multi.put("CREATE_DT + SYSDATE", "");
				
				das.insert(conn, "ACADEMY_TEST_MST", dataMap_multi);
			}
			
			/* ACADEMY_TEST_MST Wing 수정 */
			String sql_wing = "SELECT RAWID FROM ACADEMY_TEST_MST WHERE CATEGORY " +
					"IN ('NEWLEARNING','NEWLISTENING','NEWLEARNINGMID','NEWLISTENINGMID') " +
					"AND ACADEMY_RAWID = ? ";
			// Reset so the list holds only the rawid for the Wing query and update.
			dataList_multi.clear();
			dataList_multi.add(req.getParameter("academy_rawid"));
			rowset = new LinkedList<String>();
			rowset = das.select(null, sql_wing, dataList_multi);
			
			// A fresh map, so the SMMULTIPC columns are not carried into the Wing writes.
			dataMap_multi = new LinkedHashMap<String, String>();

			if(rowset.size() > 0)
			{	// UPDATE
				// Updates all four Wing categories at once and takes CREATE_DT from smwing_dt,
				// which getAcademyInfo reads back as SMWING_DT.
				dataMap_multi.put("CREATE_DT", req.getParameter("smwing_dt"));
				dataMap_multi.put("USE_YN", req.getParameter("smwing_yn"));

				das.update(conn, "ACADEMY_TEST_MST", dataMap_multi, "WHERE ACADEMY_RAWID = ? " +
						"AND CATEGORY IN ('NEWLEARNING','NEWLISTENING','NEWLEARNINGMID','NEWLISTENINGMID')", dataList_multi);
			}
			else	// INSERT
			{	
				// 각각 cate로 Wing 설정
				for(int i=0; i<4; i++)
				{
					// No Wing rows yet: one row is inserted per category, four in all, each
					// sharing smwing_yn.
					dataMap_multi = new LinkedHashMap<String, String>();
					String category = "";

					if(i == 0) category			= "NEWLEARNING";
					else if(i == 1) category	= "NEWLISTENING";
					else if(i == 2) category	= "NEWLEARNINGMID";
					else if(i == 3) category	= "NEWLISTENINGMID";

					dataMap_multi.put("RAWID + SEQ_ACADEMY_TEST_MST.NEXTVAL", "");
					dataMap_multi.put("ACADEMY_RAWID", req.getParameter("academy_rawid"));
					dataMap_multi.put("CATEGORY", category);	// 각각 category
					dataMap_multi.put("USE_YN", req.getParameter("smwing_yn"));
					dataMap_multi.put("CREATE_DT + SYSDATE", "");

					das.insert(conn, "ACADEMY_TEST_MST", dataMap_multi);
				}
			}
			
			// Anything other than exactly 1 from the ACADEMY_MST update rolls back all uncommitted
			// writes, though a coupon-use history row committed earlier stays.
			if(result == 1)
			{
				das.commit(conn);
			}
			else
			{
				das.rollback(conn);
			}
	    }
		catch(Exception e)		{
			// Rolls back writes since the last beginTrans and leaves result at whatever was last
			// assigned.
			das.rollback(conn);
			logger.error(e);			
		}			
				
		return result;
	}
	
	/**
	 * Returns the academy's N/P/SM/NC coupon plan price as text, "" when there is no such row, and
	 * "1" in place of a stored 0.
	 */
	public String getAcademyCouponPrice(String academy_rawid)
	{
		LinkedList<String> dataList	= new LinkedList<String>();
		String returnVal			= "";
		
		sql = "SELECT PRICE FROM COUPON_PLAN_MST \n" + 
				" WHERE ACADEMY_RAWID = ? AND FRANCHISE_CD = ? AND COUPON_PLAN_CD = ? AND CHARGE_TYPE_CD = ? AND COUPON_TYPE = ? ";
		dataList.add(academy_rawid);
		dataList.add("N");
		dataList.add("P");
		dataList.add("SM");
		dataList.add("NC");
		
		try
		{
		// Opens DAS3 with the name "EN" rather than the configured database name used by the other
		// methods.
		das = new DAS3("EN");
		@SuppressWarnings("unchecked")
		LinkedList<Object> rowset	= das.select(null, sql, dataList);
		
		if(rowset.size() > 0)
		{
			@SuppressWarnings("unchecked")
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
			returnVal = temp.get("price").toString();
			// Mapping 0 to "1" keeps the result non-empty and nonzero whenever a plan row exists,
			// which saveAcademyInfo relies on to choose update over insert.
			if(Integer.parseInt(returnVal) == 0)
				returnVal = "1";
		}	
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		return returnVal;
	}
	
	/**
	 * Loads one academy's edit-form data as a single map; returns an empty map when no row matches
	 * or the query throws.
	 */
	public LinkedHashMap<Object, Object> getAcademyInfo(String academy_rawid) 
	{
		LinkedHashMap<Object, Object> info = new LinkedHashMap<Object, Object> ();
		LinkedList<String> 		dataList = new LinkedList<String>();
		
		try
		{
			das	= new DAS3(AppConfig.getInstance().getDBName());
			// The one-to-many joins multiply rows; the windowed COUNT(DISTINCT) gives every row
			// the same tutor and user counts, and SELECT DISTINCT then collapses them. For example
			// 3 active tutors and 5 users produce 15 joined rows that reduce to one row with
			// TUTOR_CNT 3 and USER_CNT 5. BRAND_TYPE_CD rebuilds the form's brand type from
			// BILL_YN, ORGANIZATION_TYPE_CD, FRANCHISE_CD and TRIAL_YN, with ETC when no branch
			// matches. Wing status is read from the NEWLEARNING row only.
			sql = 
					"SELECT DISTINCT AM.RAWID, AM.NAME, AM.PRESIDENT, AM.USER_ID, AM.PASSWD, AM.ADDRESS1, AM.ADDRESS2, \n" +
					" AM.TEL_NUMBER, AM.CELL_NUMBER, AM.EMAIL, AM.IS_USED, AM.DESCRIPTION, \n" +
					" COUNT(DISTINCT TM.RAWID) OVER (PARTITION BY TM.ACADEMY_RAWID) TUTOR_CNT, \n" +
					" COUNT(DISTINCT UM.RAWID) OVER (PARTITION BY UM.ACADEMY_RAWID) USER_CNT, \n" +	
					" AM.AREA_CD, AM.CONSULTANT_RAWID, NVL(CT.NAME, '미지정') CONSULTANT_NAME, AM.CODE, AM.SERVER_RAWID, AM.DISPLAY_YN, \n" + 
					" AM.PRODUCT_GROUP_CD, AM.GAME_YN, TO_CHAR(AM.CREATE_DT, 'YYYY-MM-DD') CREATE_DT, AM.BILL_YN, \n" + 
					" AM.BASE_PRICE, TO_CHAR(AM.BILL_START_DT, 'YYYY-MM-DD') BILL_START_DT, \n" + 
					" AM.CONTRACT_PERIOD, TO_CHAR(AM.RECONTRACT_DT, 'YYYY-MM-DD') RECONTRACT_DT, AM.CHARGE_TYPE_CD, \n" + 
					" AM.REG_NUMBER, AM.BRAND_NAME, AM.REPRESENT_NAME, AM.REAL_ADDRESS1, AM.REAL_ADDRESS2, \n" +
					" AM.BUSINESS_STATUS, AM.BUSINESS_EVENT, AM.MANAGER_EMAIL, AM.MANAGER_HP, NVL(AI.HOMEPAGE_YN,'N') HOMEPAGE_YN, \n" +
					" TO_CHAR(AM.TEXTBOOK_MEMBER_START, 'YYYY-MM-DD') TEXTBOOK_MEMBER_START, \n" +
					" TO_CHAR(AM.TEXTBOOK_MEMBER_END, 'YYYY-MM-DD') TEXTBOOK_MEMBER_END, \n" +
					" CASE \n" +
					" 	WHEN AM.BILL_YN = 'N' AND AI.TRIAL_YN <> 'Y' THEN 'ETC' \n" +
					" 	WHEN AM.BILL_YN = 'Y' AND AM.ORGANIZATION_TYPE_CD = 'AC' AND AM.FRANCHISE_CD = 'N' THEN 'SM' \n" +
					" 	WHEN AM.BILL_YN = 'Y' AND AM.ORGANIZATION_TYPE_CD = 'AC' AND AM.FRANCHISE_CD <> 'N' THEN 'FR' \n" +
					" 	WHEN AM.BILL_YN = 'Y' AND AM.ORGANIZATION_TYPE_CD = 'SC' THEN 'SC' \n" +
					" 	WHEN AM.BILL_YN = 'N' AND AI.TRIAL_YN = 'Y' THEN 'Trial' \n" +
					" 	ELSE 'ETC' \n" +
					" END BRAND_TYPE_CD, AM.FRANCHISE_CD, AM.SM_COUPON_YN, TO_CHAR(SM_COUPON_START_DT, 'YYYY-MM-DD') SM_COUPON_START_DT, \n" +
					" TO_CHAR(AM.CONFIRM_DT, 'YYYY-MM-DD') CONFIRM_DT, \n" +
					" CP.PRICE COUPON_PRICE, \n" +
					" AI.SIGNBOARD_NAME, AI.SIGNBOARD_YN, AI.STICKER_YN, AI.STICKER_NAME, AI.STICKER_PHONENUMBER, AI.SET_TYPE, DECODE (AT.RAWID,NULL,'N','Y') SMMULTIPC, \n" +
					" AM.PAY_CD, ACP.TOT_PRICE, NVL(AM.CONSULTANT_RATE,'0') CONSULTANT_RATE,DECODE (WING.RAWID,NULL,'N','Y') SMWING_YN, TO_CHAR(NVL(WING.CREATE_DT,SYSDATE),'YYYY-MM-DD') SMWING_DT, DECODE(AM.MOBILE_YN,NULL,'N',AM.MOBILE_YN) MOBILE_YN, DECODE(AM.LMS_YN,NULL,'N',AM.LMS_YN) LMS_YN,   \n" + 
					" DECODE(AM.BOOK_FREE_YN,NULL,'N',AM.BOOK_FREE_YN) BOOK_FREE_YN \n" + 
					" FROM ACADEMY_MST AM \n" +
					" LEFT JOIN COUPON_PLAN_MST CP ON CP.ACADEMY_RAWID = AM.RAWID AND CP.FRANCHISE_CD = 'N' AND CP.COUPON_PLAN_CD = 'P' AND \n" +
					" CP.CHARGE_TYPE_CD = 'SM' AND CP.COUPON_TYPE = 'NC' \n" +
					" LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') \n" + 
					" LEFT JOIN TUTOR_MST TM ON TM.ACADEMY_RAWID = AM.RAWID AND TM.TUTOR_STATUS_CD = '01' \n" +
					" LEFT JOIN SERVER_MST SM ON SM.RAWID = AM.SERVER_RAWID \n" +
					" INNER JOIN CODE_MST CM ON CM.CATEGORY = 'AREA' AND CM.CODE = AM.AREA_CD \n" + 
					" LEFT JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n" +
					" LEFT JOIN CONSULTANT_MST CT ON CT.RAWID = AM.CONSULTANT_RAWID \n" +
					" LEFT JOIN ACADEMY_SUPPORT_INFO AI ON AI.ACADEMY_RAWID = AM.RAWID \n" +
					" LEFT JOIN ACADEMY_TEST_MST AT ON AT.ACADEMY_RAWID = AM.RAWID AND AT.CATEGORY = 'SMMULTIPC' AND AT.USE_YN = 'Y' \n" +
					" LEFT JOIN ACADEMY_TEST_MST WING ON WING.ACADEMY_RAWID = AM.RAWID AND WING.CATEGORY IN ('NEWLEARNING') AND WING.USE_YN = 'Y' \n" +
					" LEFT JOIN ACADEMY_CASH_PRODUCT_MST ACP ON ACP.ACADEMY_RAWID = AM.RAWID \n" + 
					" WHERE AM.RAWID = ? ";

			dataList.add(academy_rawid);
			@SuppressWarnings("unchecked")
			LinkedList<LinkedHashMap<Object, Object>> temp	= (LinkedList<LinkedHashMap<Object, Object>>)das.select(null, sql, dataList);
			// The inner join on the AREA code means an academy whose AREA_CD has no code entry
			// yields no row; get(0) then throws and the caught exception leaves info empty.
			info = temp.get(0);
		}
		
		catch(Exception e) {
			logger.error(e);
		}
        
		return info;
	}
	
	/**
	 * Returns RAWID and NAME of academies matching a brand type, optional brand and area, and an
	 * optional substring search, ordered by name.
	 */
	public LinkedList<Object> getAcademyList(String brand_type, String brand, String area_cd, String search_div, String search_word) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String where = "";
		
		// An empty area becomes %, so AREA_CD LIKE matches every area.
		area_cd = (area_cd.equals(""))?"%":area_cd;
		
		// Each brand type applies the same column conditions that BRAND_TYPE_CD uses in
		// getAcademyInfo; values are added to dataList in the order their ? markers appear.
		if (brand_type.equals("SM")) {
			where = "WHERE BILL_YN = 'Y' AND FRANCHISE_CD = 'N' AND ORGANIZATION_TYPE_CD = 'AC' AND AREA_CD LIKE ? ";
			dataList.add(area_cd);
		} else if (brand_type.equals("FR")) {
			where = "WHERE BILL_YN = 'Y' AND FRANCHISE_CD = ? AND ORGANIZATION_TYPE_CD = 'AC' AND AREA_CD LIKE ? ";
			dataList.add(brand);
			dataList.add(area_cd);
		} else if (brand_type.equals("SC")) {
			where = "WHERE BILL_YN = 'Y' AND FRANCHISE_CD = ? AND ORGANIZATION_TYPE_CD = 'SC' AND AREA_CD LIKE ? ";
			dataList.add(brand);
			dataList.add(area_cd);
		} else if (brand_type.equals("ETC")) {
			where = "WHERE BILL_YN = 'N' AND FRANCHISE_CD = ? AND AREA_CD LIKE ? ";
			dataList.add(brand);
			dataList.add(area_cd);
		} else if (brand_type.equals("Trial")) {
			where = "WHERE BILL_YN = ? AND ORGANIZATION_TYPE_CD = 'AC' AND TRIAL_YN = ? AND AREA_CD LIKE ? ";
			dataList.add("N");
			dataList.add("Y");
			dataList.add(area_cd);
		}
		
		// search_div 는 SQL 에 직접 붙으므로 컬럼명 형태만 허용
		if(!search_word.equals("") && search_div != null && search_div.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			// USER_ID is compared with both sides lowercased, so the search ignores case; other
			// columns match case as stored. The word is wrapped in % to match anywhere in the
			// value.
			if(search_div.equals("USER_ID"))
			{
				where = where.concat("AND lower("+search_div+") LIKE lower(?) ");
				dataList.add("%"+search_word+"%");
			}
			else
			{
				where = where.concat("AND " + search_div + " LIKE ? ");
				dataList.add("%"+search_word+"%");
			}
		}
		
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());
		
			// The inner query exposes ADDRESS and TRIAL_YN as plain columns so the built WHERE
			// clause can filter on them without table prefixes.
			sql = 
					"SELECT RAWID, NAME FROM ( " +
					"SELECT AM.RAWID, NAME, ADDRESS1 ||' '|| ADDRESS2 AS ADDRESS, BILL_YN, FRANCHISE_CD, ORGANIZATION_TYPE_CD, AREA_CD, PRESIDENT, USER_ID, TRIAL_YN " +
					"FROM ACADEMY_MST AM " +
					"LEFT JOIN ACADEMY_SUPPORT_INFO ASI ON ASI.ACADEMY_RAWID = AM.RAWID " +
					") " + where + " " + "ORDER BY NAME";
			
			rowset  = das.select(null, sql, dataList);
		}
		
		catch (Exception e)
		{
			logger.error(e);
		}
			
		return rowset;
	}
}
