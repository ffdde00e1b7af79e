package com.garvetec.bizwork.coupon.dao;

import com.garvetec.bizwork.coupon.model.AcademyCouponTrx;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

/**
 * 학원 결제 거래(ACADEMY_COUPON_TRX, WRITING_PAY_TRX) 기록.
 * 받은 Connection 이 있으면 그 트랜잭션 안에서 쓰고(커밋은 호출한 쪽), null 이면 스스로 열어 커밋한다.
 * 실패하면 예외를 던진다.
 */
public class AcademyCouponTrxDAO extends ObjectDAO {

	public AcademyCouponTrxDAO() {
		super();
	}

	public AcademyCouponTrxDAO(DAS3 das, Connection conn) {
		super(das, conn);
	}

	// 쿠폰 구매 거래 생성 (일반 구매 PAY_TYPE 'N', 쿠폰 종류 coupon.type). 쿠폰은 결제가 확인될 때 더해진다.
	public boolean insertAcademyCouponTrx(AcademyCouponTrx bean) throws Exception {
		LinkedHashMap<Object, Object> insertMap = new LinkedHashMap<Object, Object>();
		insertMap.put("RAWID+SEQ_ACADEMY_COUPON_TRX.NEXTVAL", null);
		insertMap.put("ACADEMY_RAWID", bean.getAcademyRawid());
		insertMap.put("CREATE_TYPE_CD", bean.getCreateTypeCd());
		insertMap.put("CREATE_BY", bean.getCreateBy());
		insertMap.put("PAY_COUPON_COUNT", bean.getPayCouponCount());
		insertMap.put("PAY", bean.getPay());
		insertMap.put("CREATE_DT+SYSDATE", null);
		insertMap.put("LGD_OID", bean.getLgdOid());
		insertMap.put("PAY_YN", bean.getPayYn());
		insertMap.put("COUPON_TYPE", AppConfig.getInstance().getCouponType());
		insertMap.put("PAY_TYPE", "N");
		return insert("ACADEMY_COUPON_TRX", insertMap);
	}

	/**
	 * 첨삭 결제 거래 생성. 값 순서: 상품 rawid, 학원 rawid, 신청자 rawid, 신청자 구분, 신청자 이름,
	 * 첨삭 횟수, 주문번호(LGD_OID), 결제 여부, 결제 금액.
	 */
	public boolean insertWritingPayTrx(LinkedList<String> dataList) throws Exception {
		LinkedHashMap<Object, Object> insertMap = new LinkedHashMap<Object, Object>();
		insertMap.put("RAWID+SEQ_WRITING_PAY_TRX.NEXTVAL", null);
		insertMap.put("WRITING_PRODUCT_RAWID", dataList.get(0));
		insertMap.put("ACADEMY_RAWID", dataList.get(1));
		insertMap.put("REQ_RAWID", dataList.get(2));
		insertMap.put("USER_TYPE", dataList.get(3));
		insertMap.put("REQ_NAME", dataList.get(4));
		insertMap.put("WRITING_CHECK_COUNT", dataList.get(5));
		insertMap.put("LGD_OID", dataList.get(6));
		insertMap.put("PAY_YN", dataList.get(7));
		insertMap.put("PAY", dataList.get(8));
		insertMap.put("CREATE_DT+SYSDATE", null);
		insertMap.put("DEL_YN", "N");
		return insert("WRITING_PAY_TRX", insertMap);
	}

	// 결제하지 않은 쿠폰 구매 거래 삭제 (결제 창을 닫았을 때)
	public void deleteAcademyCouponTrx(String lgdOid) throws Exception {
		LinkedList<Object> dataList = new LinkedList<Object>();
		dataList.add(lgdOid);
		dataList.add("N");
		Connection c = conn != null ? conn : das.beginTrans();
		try {
			das.delete(c, "ACADEMY_COUPON_TRX", "WHERE LGD_OID = ? AND PAY_YN = ?", dataList);
			if(conn == null) das.commit(c);
		} catch(Exception e) {
			if(conn == null) das.rollback(c);
			throw e;
		}
	}

	private boolean insert(String table, LinkedHashMap<Object, Object> insertMap) throws Exception {
		Connection c = conn != null ? conn : das.beginTrans();
		try {
			das.insert(c, table, insertMap);
			if(conn == null) das.commit(c);
		} catch(Exception e) {
			if(conn == null) das.rollback(c);
			throw e;
		}
		return true;
	}
}
