/*
 * Plain holder for one COUPON_PLAN_MST row, with one getter and one setter per column and no logic
 * of its own.
 */
package com.garvetec.bizwork.coupon.model;

import java.util.Date;

/**
 * COUPON_PLAN_MST 한 행 (쿠폰 요금제). ACADEMY_RAWID 는 학원 지정이 없는 공통 플랜에서 NULL 이라 String 이다.
 */
public class CouponPlanMst {
	/**
	 * Primitive int fields read 0 until they are set, so an unset rawid or price cannot be told
	 * apart from a stored 0.
	 */
	private int rawid;
	private int price;
	/**
	 * This is java.util.Date, so a java.sql.Date, such as the one DBRecord.getDate returns, can be
	 * stored here directly because it is a subclass.
	 */
	private Date createDt;
	private String franchiseCd;
	private String versionNum;
	private String couponPlanCd;
	private String chargeTypeCd;
	private String academyRawid;

	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public String getFranchiseCd() {
		return franchiseCd;
	}
	public void setFranchiseCd(String franchiseCd) {
		this.franchiseCd = franchiseCd;
	}
	public String getVersionNum() {
		return versionNum;
	}
	public void setVersionNum(String versionNum) {
		this.versionNum = versionNum;
	}
	public String getCouponPlanCd() {
		return couponPlanCd;
	}
	public void setCouponPlanCd(String couponPlanCd) {
		this.couponPlanCd = couponPlanCd;
	}
	public String getChargeTypeCd() {
		return chargeTypeCd;
	}
	public void setChargeTypeCd(String chargeTypeCd) {
		this.chargeTypeCd = chargeTypeCd;
	}
	public String getAcademyRawid() {
		return academyRawid;
	}
	public void setAcademyRawid(String academyRawid) {
		this.academyRawid = academyRawid;
	}
}
