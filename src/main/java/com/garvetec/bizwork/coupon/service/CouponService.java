/*
 * Offers two academy actions, each of which logs its errors and returns a default instead of
 * throwing: buyCoupon2014 records a purchase through AcademyCouponTrxDAO, and
 * getAcademyRemainCash2013 reads the remaining cash balance with its own DAS3 query.
 */
package com.garvetec.bizwork.coupon.service;

import com.garvetec.bizwork.coupon.dao.AcademyCouponTrxDAO;
import com.garvetec.bizwork.coupon.model.AcademyCouponTrx;
import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 학원 쿠폰(코인) 구매와 캐시 잔액.
 */
public class CouponService {

	private Logger logger = Logger.getLogger(this.getClass());

	// 코인 구매 거래를 결제 대기(PAY_YN 'N')로 남긴다. 실패하면 false.
	public boolean buyCoupon2014(AcademyCouponTrx bean) {
		try {
			// The DAO is built with no Connection handed to it.
			return new AcademyCouponTrxDAO().insertAcademyCouponTrx(bean);
		} catch(Exception e) {
			logger.error(e);
		}
		return false;
	}

	// 학원의 잔여 캐시 (ACADEMY_CASH_MST.REMAIN_CASH, 캐시 사업 구분 cash.business_type). 없으면 0.
	public int getAcademyRemainCash2013(int academy_rawid) {
		int remainCash = 0;
		LinkedList<Object> dataList = new LinkedList<Object>();
		// The rawid is bound as a string, like the config value bound next to it.
		dataList.add(String.valueOf(academy_rawid));
		dataList.add(AppConfig.getInstance().getProperty("cash.business_type"));
		try {
			DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
			LinkedList<Object> rowset = das.select(null, "SELECT NVL(REMAIN_CASH, 0) REMAIN_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ? ", dataList);
			if(rowset.size() > 0) {
				// The value is parsed through Double, so decimal text such as 1500.0 becomes 1500;
				// the row key is the lowercase label remain_cash.
				remainCash = (int) Double.parseDouble(((LinkedHashMap<Object, Object>) rowset.get(0)).get("remain_cash").toString());
			}
		} catch(Exception e) {
			logger.error(e);
		}
		return remainCash;
	}
}
