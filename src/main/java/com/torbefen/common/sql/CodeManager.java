/*
 * Provides read-only lookups. Each method opens a DAS3 on the configured database, keeps its query
 * in the shared sql field and returns the raw row list, or an empty list after logging an error.
 * Most read CODE_MST by category. getBrandList picks one of three brand queries by type, and the
 * others read product groups, servers, academy statuses and areas.
 */
package com.torbefen.common.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class CodeManager {

	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	private String sql = "";

	/**
	 * Returns the category's active codes in CODE_ORDER.
	 */
	public LinkedList getCodeByCagegory(String category)
	{
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();

		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT CODE, NAME FROM CODE_MST WHERE CATEGORY = ? AND USE_YN = 'Y' ORDER BY CODE_ORDER";

			dataList.add(category);

			rowset = das.select(null, sql, dataList);
		}
		catch (Exception e)
		{
			logger.error(e);
		}

		return rowset;
	}

	public LinkedList getSCTBoardSubCategory(String SCTBoardCategory)
	{
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();

		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			// The category is built by suffixing the board category, so "A" looks up
			// "SCT_BOARD_DIV2_A".
			String div2 = "SCT_BOARD_DIV2_" + SCTBoardCategory;

			sql = "SELECT CODE, NAME FROM CODE_MST WHERE CATEGORY = ? AND USE_YN = 'Y' ORDER BY CODE_ORDER";

			dataList.add(div2);

			rowset = das.select(null, sql, dataList);
		}
		catch (Exception e)
		{
			logger.error(e);
		}

		return rowset;
	}

	public LinkedList getBrandList(String brand_type)
	{
		LinkedList rowset = new LinkedList();

		// FR and SC differ only in organization type. Both list the active franchise codes of
		// billed academies, and the INNER JOIN drops academies that have no active franchise code.
		if(brand_type.equals("FR"))
		{
			sql = "SELECT DISTINCT CM.CODE, CM.NAME " +
			"FROM ACADEMY_MST AM " +
			"INNER JOIN CODE_MST CM " +
			"ON CM.CATEGORY = 'FRANCHISE_CD' " +
			"AND CM.CODE = AM.FRANCHISE_CD " +
			"AND CM.USE_YN = 'Y' " +
			"WHERE AM.BILL_YN = 'Y' " +
			"AND AM.ORGANIZATION_TYPE_CD = 'AC' ";
		}
		else if(brand_type.equals("SC"))
		{
			sql = "SELECT DISTINCT CM.CODE, CM.NAME " +
			"FROM ACADEMY_MST AM " +
			"INNER JOIN CODE_MST CM " +
			"ON CM.CATEGORY = 'FRANCHISE_CD' " +
			"AND CM.CODE = AM.FRANCHISE_CD " +
			"AND CM.USE_YN = 'Y' " +
			"WHERE AM.BILL_YN = 'Y' " +
			"AND AM.ORGANIZATION_TYPE_CD = 'SC' ";
		}
		else if(brand_type.equals("ETC"))
		{

			// Because of the LEFT JOIN and NVL, an academy with no active franchise code shows as
			// code 'N', name 'GarveTec', order 0. DISTINCT then folds academies that share a
			// franchise into a single row.
			sql = "SELECT DISTINCT NVL(CM.CODE, 'N') CODE, NVL(CM.NAME, 'GarveTec') NAME, NVL(CM.CODE_ORDER, 0) CODE_ORDER " +
			"FROM ACADEMY_MST AM " +
			"LEFT JOIN CODE_MST CM " +
			"ON CM.CATEGORY = 'FRANCHISE_CD' " +
			"AND CM.CODE = AM.FRANCHISE_CD " +
			"AND CM.USE_YN = 'Y' " +
			"WHERE AM.BILL_YN = 'N' " +
			"ORDER BY CODE_ORDER ";
		}

		// The sql field is not reset here, so a type other than FR, SC or ETC runs whatever query
		// the field already held on this instance, or "" on a fresh one.
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			rowset = das.select(null, sql, null);
		}
		catch (Exception e)
		{
			logger.error(e);
		}

		return rowset;
	}

	public LinkedList getProductGroupList()
	{
		LinkedList rowset = new LinkedList();

		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			// Keeps groups that are shown and not deleted and whose product is not deleted, sorted
			// by description.
			sql = " SELECT PG.PRODUCT_GROUP_CD, PG.DESCRIPTION" +
					"\t FROM PRODUCT_GROUP_MST PG" +
					"\t INNER JOIN PRODUCT_MST PM ON PM.RAWID = PG.PRODUCT_RAWID" +
					"\t AND PM.DEL_YN='N'" +
					"\t WHERE PG.DEL_YN = 'N' AND PG.DISPLAY_YN = 'Y'" +
					"\t ORDER BY PG.DESCRIPTION\t";

			rowset = das.select(null, sql, null);
		}
		catch (Exception e)
		{
			logger.error(e);
		}

		return rowset;
	}

	public LinkedList getServerList()
	{
		LinkedList rowset = new LinkedList();

		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT RAWID, DESCRIPTION FROM SERVER_MST " +
					"WHERE DISPLAY_YN = 'Y' " +
					"ORDER BY SERVER, IP, DESCRIPTION " ;

			// Sorted by server, then IP, then description; only rows with DISPLAY_YN 'Y' are
			// listed.
			rowset = das.select(null, sql, null);
		}
		catch (Exception e)
		{
			logger.error(e);
		}

		return rowset;
	}

	public LinkedList getAcademyStatusList()
	{
		LinkedList rowset = new LinkedList();

		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			// There is no ORDER BY, so row order is left to the database.
			sql = "SELECT CODE, NAME FROM CODE_MST WHERE CATEGORY = 'ACADEMY_STATUS_CD' AND USE_YN = 'Y' ";

			rowset = das.select(null, sql, null);
		}
		catch (Exception e)
		{
			logger.error(e);
		}

		return rowset;
	}

	public LinkedList getAreaList()
	{
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();

		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			// Unlike getCodeByCagegory, this has no USE_YN filter, so inactive areas are returned
			// too; the empty dataList binds nothing.
			sql = "SELECT CODE, NAME FROM CODE_MST WHERE CATEGORY = 'AREA' ORDER BY CODE_ORDER ";

			rowset = das.select(null, sql, dataList);
		}
		catch (Exception e)
		{
			logger.error(e);
		}

		return rowset;
	}
}
