/*
 * Loads academy rows from ACADEMY_MST in the configured database. Each row carries a row number
 * column RN ordered by NAME. One overload takes a caller-built WHERE clause with its bind list.
 * The other builds a fixed filter from search fields. Failures are logged and return an empty
 * list.
 */
package com.torbefen.json.academy.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLAcademySelector {

    private DAS3 das = null;

    private Logger logger = Logger.getLogger(getClass());

    /**
     * 학원리스트
     *
     * @param query_where query의 where절
     * @param dataList    매핑할 데이터들
     * @return 학원리스트
     */
    public LinkedList<Object> getAcademyList(String query_where, LinkedList<String> dataList) {
        LinkedList<Object> rowset = new LinkedList<Object>();

        String sql = "";

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());

            // RN is a number-formatted text row number over all rows ordered by NAME.
            // AdminControlAction uses it as the JSON key for each row.
            sql = "SELECT RAWID, NAME, TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY NAME), '0000') RN \n" +
                    "FROM ACADEMY_MST \n" + query_where;

            rowset = das.select(null, sql, dataList);
        } catch (Exception e) {
            logger.error(e);
        }

        return rowset;
    }

    /**
     * JSON 검색조건에 따른 학원리스트
     *
     * @param area_code      the area_code
     * @param academy_status the academy_status
     * @param search_name    the search_name
     * @param franchise_cd   the franchise_cd
     * @return rowset
     */
    public LinkedList<Object> getAcademyList(String area_code, String academy_status, String franchise_cd, String search_name) {
        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList<String>();

        String sql = "";
        // These run before the try, so a null argument throws NullPointerException to the caller.
        // An empty area becomes "%" so LIKE matches any AREA_CD.
        area_code = (area_code.equals("")) ? "%" : area_code;
        // A blank name matches all names. Otherwise the untrimmed text is wrapped, so " abc"
        // becomes "% abc%".
        search_name = (search_name.trim().equals("")) ? "%" : "%" + search_name + "%";

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());

            sql = "SELECT RAWID, NAME, TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY NAME), '000') RN FROM ACADEMY_MST \n" +
                    "WHERE AREA_CD LIKE ? AND DEL_YN = ? AND IS_USED = ? AND NAME LIKE ? \n";

            // Bind order: area pattern, DEL_YN fixed to "N", IS_USED from academy_status, then the
            // name pattern.
            dataList.add(area_code);
            dataList.add("N");
            dataList.add(academy_status);
            dataList.add(search_name);

            rowset = das.select(null, sql, dataList);

        } catch (Exception e) {
            logger.error(e);
        }

        return rowset;
    }

}
