/*
 * Looks up an active coupon plan by franchise, charge type, coupon type and academy, building one
 * SQL string and a matching list of bind values. For charge types other than "SM" the query is
 * widened with a UNION ALL branch that also returns plans with no academy set. The rows from
 * ObjectDAO.select are then mapped to a CouponPlanMst through DASAssistant.
 */
package kr.co.garvetec.franchise.coupon.dao;

import com.garvetec.bizwork.coupon.model.CouponPlanMst;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant;

import java.util.LinkedList;

public class CouponPlanMstDAO extends ObjectDAO {
    
	public CouponPlanMst selectCouponPlanMst(String franchiseCd, String chargeTypeCd, String couponTypeCd, String academyRawid) throws Exception {
    	LinkedList dataList= new LinkedList();

        String sql = " SELECT RAWID, PRICE, CREATE_DT" +
        		       ", FRANCHISE_CD, VERSION_NUM, COUPON_PLAN_CD, CHARGE_TYPE_CD, ACADEMY_RAWID " +
        		       " FROM COUPON_PLAN_MST " +
        		       " WHERE USE_YN = 'Y'" +
        		       " AND FRANCHISE_CD = ?" +
        		       " AND CHARGE_TYPE_CD = ? " +
        		       " AND COUPON_TYPE = ?" +
        		       " AND ACADEMY_RAWID = ? ";
        // Values are added in the same order as the four placeholders, since binding is
        // positional.
        dataList.add(franchiseCd);
        dataList.add(chargeTypeCd);
        dataList.add(couponTypeCd);
        dataList.add(academyRawid);
        
        // 비 SM 요금제는 학원 지정이 없는 공통 플랜도 함께 조회
        if(!chargeTypeCd.equals("SM")) {
            // The second branch takes only three placeholders, so a non-SM call binds 7 values
            // while an "SM" call binds 4. A null chargeTypeCd throws a NullPointerException at the
            // equals check above.
            sql += " UNION ALL  SELECT RAWID, PRICE, CREATE_DT" +
     		       ", FRANCHISE_CD, VERSION_NUM, COUPON_PLAN_CD, CHARGE_TYPE_CD, ACADEMY_RAWID " +
     		       " FROM COUPON_PLAN_MST " +
     		       " WHERE USE_YN = 'Y'" +
     		       " AND FRANCHISE_CD = ?" +
     		       " AND CHARGE_TYPE_CD = ? " +
     		       " AND COUPON_TYPE = ?" +
     		       " AND ACADEMY_RAWID IS NULL ";
            
             dataList.add(franchiseCd);
             dataList.add(chargeTypeCd);
             dataList.add(couponTypeCd);
        }


        LinkedList rowset = select( sql , dataList );

        DASAssistant da = new DASAssistant(rowset);
        // With UNION ALL and no ORDER BY, both an academy-specific row and a shared plan can come
        // back in an unspecified order.
        return (CouponPlanMst) da.getBean(CouponPlanMst.class);        
    }
    
    

}
