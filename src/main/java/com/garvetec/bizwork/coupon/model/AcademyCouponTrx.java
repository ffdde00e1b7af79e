/*
 * Carries one coupon purchase to AcademyCouponTrxDAO.insertAcademyCouponTrx, which copies all
 * seven fields into a new ACADEMY_COUPON_TRX row; CouponService.buyCoupon2014 is what hands it
 * over.
 */
package com.garvetec.bizwork.coupon.model;

/**
 * ACADEMY_COUPON_TRX 한 행: 학원의 쿠폰(코인) 구매 거래. 결제 전에는 PAY_YN 이 N 이다.
 */
public class AcademyCouponTrx {
	/**
	 * Int fields that are never set stay 0 and are inserted as 0.
	 */
	private int academyRawid;
	private int createBy;
	private String createTypeCd;
	private int payCouponCount;
	private int pay;
	/**
	 * Order id; deleteAcademyCouponTrx later removes the row by this value while PAY_YN is still
	 * N.
	 */
	private String lgdOid;
	private String payYn;

	public int getAcademyRawid() {
		return academyRawid;
	}
	public void setAcademyRawid(int academyRawid) {
		this.academyRawid = academyRawid;
	}
	public int getCreateBy() {
		return createBy;
	}
	public void setCreateBy(int createBy) {
		this.createBy = createBy;
	}
	public String getCreateTypeCd() {
		return createTypeCd;
	}
	public void setCreateTypeCd(String createTypeCd) {
		this.createTypeCd = createTypeCd;
	}
	public int getPayCouponCount() {
		return payCouponCount;
	}
	public void setPayCouponCount(int payCouponCount) {
		this.payCouponCount = payCouponCount;
	}
	public int getPay() {
		return pay;
	}
	public void setPay(int pay) {
		this.pay = pay;
	}
	public String getLgdOid() {
		return lgdOid;
	}
	public void setLgdOid(String lgdOid) {
		this.lgdOid = lgdOid;
	}
	public String getPayYn() {
		return payYn;
	}
	public void setPayYn(String payYn) {
		this.payYn = payYn;
	}
}
