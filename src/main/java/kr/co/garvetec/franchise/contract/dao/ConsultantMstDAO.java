/*
 * Reads active consultant rows, with DEL_YN = 'N', from CONSULTANT_MST, filtered by franchise and
 * organization type and optionally by area. Every query joins CODE_MST three times for area,
 * organization and franchise names, and orders by area code order and then by name. Each method
 * binds its parameters into a list in placeholder order, runs the inherited select, and turns the
 * rowset into ConsultantMst objects through DASAssistant2.
 */
package kr.co.garvetec.franchise.contract.dao;

import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant2;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.franchise.contract.model.ConsultantMst;

/**
 * Query execution comes from ObjectDAO through select(sql, dataList); this class only supplies SQL
 * and bind values.
 */
public class ConsultantMstDAO extends ObjectDAO {

    /**
     * Leaves all setup to ObjectDAO's no-argument constructor.
     */
    public ConsultantMstDAO() {
        super();
    }

    /**
     * Passes the given DAS3 and Connection straight to ObjectDAO; how select uses them is decided
     * there.
     */
    public ConsultantMstDAO(DAS3 das, Connection conn) {
        super(das, conn);
    }
	
    /**
     * Narrowest query: all three codes must match. Because every join is INNER, a consultant whose
     * area, organization or franchise code has no CODE_MST row in the matching CATEGORY is left
     * out even if active.
     */
    public ArrayList<ConsultantMst> selectConsultantMst(String franchiseCd, String organizationTypeCd, String areaCd) throws Exception {
        LinkedList dataList = new LinkedList();
        String sql =  "SELECT CM.RAWID,"
                    + "       CM.NAME,"
                    + "       CM.USER_ID,"
                    + "       CM.PASSWD,"
                    + "       CM.AREA_CD, "
                    + "       CM.TEL_NUMBER,"
                    + "       CM.SHELL_NUMBER, "
                    + "       CM.DEL_YN,"
                    + "       CM.CREATE_DT,"
                    + "		  CM.AREA_NAME, "
                    + "		  CM.ID_PCENT, "
                    + "		  CM.JOIN_PCENT, "
                    + "		  CM.DETAIL_AREA, "
                    + "		  CM.FRANCHISE_CD, "
                    + "	      CM.ORGANIZATION_TYPE_CD, "
                    + "		  CM.DOMAIN, "
                    + "		  AREA.NAME AREA_CD_NAME, "
                    + "		  ORG.NAME ORGANIZATION_TYPE_NAME, "
                    + "		  FR.NAME FRANCHISE_NAME "
                    + "  FROM CONSULTANT_MST CM "
                    + " INNER JOIN CODE_MST AREA ON CM.AREA_CD = AREA.CODE AND AREA.CATEGORY = 'AREA' "
                    + " INNER JOIN CODE_MST ORG ON ORG.CODE = CM.ORGANIZATION_TYPE_CD AND ORG.CATEGORY = 'ORGANIZATION_TYPE_CD' "
                    + " INNER JOIN CODE_MST FR ON FR.CODE = CM.FRANCHISE_CD AND FR.CATEGORY = 'FRANCHISE_CD' "
                    + " WHERE CM.DEL_YN = 'N' "
                    + "   AND CM.FRANCHISE_CD = ?"
                    + "   AND CM.ORGANIZATION_TYPE_CD = ?"
                    + "   AND CM.AREA_CD = ?"
                    + " ORDER BY AREA.CODE_ORDER ASC, CM.NAME ASC ";

        // Order must follow the placeholders: franchise, then organization type, then area.
        // Swapping two adds binds the wrong value without raising any error.
        dataList.add(franchiseCd);
        dataList.add(organizationTypeCd);
        dataList.add(areaCd);
        
        // The raw rowset is handed to DASAssistant2 with ConsultantMst.class, and its getList
        // result is returned.
        LinkedList rowset = select(sql, dataList);
        DASAssistant2<ConsultantMst> da = new DASAssistant2(rowset, ConsultantMst.class);
        
        return da.getList();
    }
    
    /**
     * Same columns, joins and order as the three-argument version, but the area filter is fixed to
     * the three codes '02', '032' and '031' rather than bound.
     */
    public ArrayList<ConsultantMst> selectConsultantMstCapital(String franchiseCd, String organizationTypeCd) throws Exception {
        LinkedList dataList = new LinkedList();
        String sql =  "SELECT CM.RAWID,"
                    + "       CM.NAME,"
                    + "       CM.USER_ID,"
                    + "       CM.PASSWD,"
                    + "       CM.AREA_CD, "
                    + "       CM.TEL_NUMBER,"
                    + "       CM.SHELL_NUMBER, "
                    + "       CM.DEL_YN,"
                    + "       CM.CREATE_DT,"
                    + "		  CM.AREA_NAME, "
                    + "		  CM.ID_PCENT, "
                    + "		  CM.JOIN_PCENT, "
                    + "		  CM.DETAIL_AREA, "
                    + "		  CM.FRANCHISE_CD, "
                    + "	      CM.ORGANIZATION_TYPE_CD, "
                    + "		  CM.DOMAIN, "
                    + "		  AREA.NAME AREA_CD_NAME, "
                    + "		  ORG.NAME ORGANIZATION_TYPE_NAME, "
                    + "		  FR.NAME FRANCHISE_NAME "
                    + "  FROM CONSULTANT_MST CM "
                    + " INNER JOIN CODE_MST AREA ON CM.AREA_CD = AREA.CODE AND AREA.CATEGORY = 'AREA' "
                    + " INNER JOIN CODE_MST ORG ON ORG.CODE = CM.ORGANIZATION_TYPE_CD AND ORG.CATEGORY = 'ORGANIZATION_TYPE_CD' "
                    + " INNER JOIN CODE_MST FR ON FR.CODE = CM.FRANCHISE_CD AND FR.CATEGORY = 'FRANCHISE_CD' "
                    + " WHERE CM.DEL_YN = 'N' "
                    + "   AND CM.FRANCHISE_CD = ?"
                    + "   AND CM.ORGANIZATION_TYPE_CD = ?"
                    + "   AND CM.AREA_CD IN ('02', '032', '031')"
                    + " ORDER BY AREA.CODE_ORDER ASC, CM.NAME ASC ";

        // Only two binds here, because the area codes are written into the SQL.
        dataList.add(franchiseCd);
        dataList.add(organizationTypeCd);
        
        LinkedList rowset = select(sql, dataList);
        DASAssistant2<ConsultantMst> da = new DASAssistant2(rowset, ConsultantMst.class);
        
        return da.getList();
    }
    
    /**
     * Complement of selectConsultantMstCapital: same query with NOT IN over the same three area
     * codes. A NULL AREA_CD cannot pass the AREA inner join, so every row of the two-argument
     * selectConsultantMst falls in exactly one of these two results.
     */
    public ArrayList<ConsultantMst> selectConsultantMstNotCapital(String franchiseCd, String organizationTypeCd) throws Exception {
        LinkedList dataList = new LinkedList();
        String sql =  "SELECT CM.RAWID,"
                    + "       CM.NAME,"
                    + "       CM.USER_ID,"
                    + "       CM.PASSWD,"
                    + "       CM.AREA_CD, "
                    + "       CM.TEL_NUMBER,"
                    + "       CM.SHELL_NUMBER, "
                    + "       CM.DEL_YN,"
                    + "       CM.CREATE_DT,"
                    + "		  CM.AREA_NAME, "
                    + "		  CM.ID_PCENT, "
                    + "		  CM.JOIN_PCENT, "
                    + "		  CM.DETAIL_AREA, "
                    + "		  CM.FRANCHISE_CD, "
                    + "	      CM.ORGANIZATION_TYPE_CD, "
                    + "		  CM.DOMAIN, "
                    + "		  AREA.NAME AREA_CD_NAME, "
                    + "		  ORG.NAME ORGANIZATION_TYPE_NAME, "
                    + "		  FR.NAME FRANCHISE_NAME "
                    + "  FROM CONSULTANT_MST CM "
                    + " INNER JOIN CODE_MST AREA ON CM.AREA_CD = AREA.CODE AND AREA.CATEGORY = 'AREA' "
                    + " INNER JOIN CODE_MST ORG ON ORG.CODE = CM.ORGANIZATION_TYPE_CD AND ORG.CATEGORY = 'ORGANIZATION_TYPE_CD' "
                    + " INNER JOIN CODE_MST FR ON FR.CODE = CM.FRANCHISE_CD AND FR.CATEGORY = 'FRANCHISE_CD' "
                    + " WHERE CM.DEL_YN = 'N' "
                    + "   AND CM.FRANCHISE_CD = ?"
                    + "   AND CM.ORGANIZATION_TYPE_CD = ?"
                    + "   AND CM.AREA_CD NOT IN ('02', '032', '031')"
                    + " ORDER BY AREA.CODE_ORDER ASC, CM.NAME ASC ";

        // Two binds, in placeholder order: franchise, then organization type.
        dataList.add(franchiseCd);
        dataList.add(organizationTypeCd);
        
        LinkedList rowset = select(sql, dataList);
        DASAssistant2<ConsultantMst> da = new DASAssistant2(rowset, ConsultantMst.class);
        
        return da.getList();
    }
    
    /**
     * Overload with no area filter, so it returns the union of the Capital and NotCapital results
     * in one list, still ordered by area code order and then name.
     */
    public ArrayList<ConsultantMst> selectConsultantMst(String franchiseCd, String organizationTypeCd) throws Exception {
        LinkedList dataList = new LinkedList();
        String sql =  "SELECT CM.RAWID,"
                    + "       CM.NAME,"
                    + "       CM.USER_ID,"
                    + "       CM.PASSWD,"
                    + "       CM.AREA_CD, "
                    + "       CM.TEL_NUMBER,"
                    + "       CM.SHELL_NUMBER, "
                    + "       CM.DEL_YN,"
                    + "       CM.CREATE_DT,"
                    + "		  CM.AREA_NAME, "
                    + "		  CM.ID_PCENT, "
                    + "		  CM.JOIN_PCENT, "
                    + "		  CM.DETAIL_AREA, "
                    + "		  CM.FRANCHISE_CD, "
                    + "	      CM.ORGANIZATION_TYPE_CD, "
                    + "		  CM.DOMAIN, "
                    + "		  AREA.NAME AREA_CD_NAME, "
                    + "		  ORG.NAME ORGANIZATION_TYPE_NAME, "
                    + "		  FR.NAME FRANCHISE_NAME "
                    + "  FROM CONSULTANT_MST CM "
                    + " INNER JOIN CODE_MST AREA ON CM.AREA_CD = AREA.CODE AND AREA.CATEGORY = 'AREA' "
                    + " INNER JOIN CODE_MST ORG ON ORG.CODE = CM.ORGANIZATION_TYPE_CD AND ORG.CATEGORY = 'ORGANIZATION_TYPE_CD' "
                    + " INNER JOIN CODE_MST FR ON FR.CODE = CM.FRANCHISE_CD AND FR.CATEGORY = 'FRANCHISE_CD' "
                    + " WHERE CM.DEL_YN = 'N' "
                    + "   AND CM.FRANCHISE_CD = ?"
                    + "   AND CM.ORGANIZATION_TYPE_CD = ?"
                    + " ORDER BY AREA.CODE_ORDER ASC, CM.NAME ASC ";

        // Bound in the same order as the other overloads; the SQL has just these two placeholders.
        dataList.add(franchiseCd);
        dataList.add(organizationTypeCd);
        
        // Same conversion as the other queries; no rows give whatever getList returns for an empty
        // rowset.
        LinkedList rowset = select(sql, dataList);
        DASAssistant2<ConsultantMst> da = new DASAssistant2(rowset, ConsultantMst.class);
        
        return da.getList();
    }

}
