/*
 * Fetches the rawid and name of an academy's non-deleted classes of kind "NC" as raw DAS3 row
 * lists. The one-argument form filters by academy only. The three-argument form filters by tutor
 * when the user type is "T", by academy otherwise, and sorts by class name. Both log any error and
 * return an empty list.
 */
package com.torbefen.common.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class ClassManager {

	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	private String sql = "";

	public LinkedList getAcademyClassList(String academy_rawid)
	{
		LinkedList<String> dataMap = new LinkedList<String>();
		LinkedList rowset = new LinkedList();

		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT CM.RAWID, CM.CLASS_NAME " +
					"FROM CLASS_MST CM " +
					"WHERE CM.ACADEMY_RAWID = ? " +
					"AND CM.DEL_YN = ? " +
					"AND CM.CLASS_KIND_CD = ? ";

			// Values bind to the ? marks in order: academy rawid, DEL_YN, CLASS_KIND_CD.
			dataMap.add(academy_rawid);
			dataMap.add("N");
			dataMap.add("NC");

			rowset = das.select(null, sql, dataMap);
		}
		catch (Exception e)
		{
			logger.error(e);
		}

		return rowset;
	}

	public LinkedList getAcademyClassList(String user_rawid, String user_type, String academy_rawid)
	{
		LinkedList<String> dataMap = new LinkedList<String>();
		LinkedList rowset = new LinkedList();

		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT CM.RAWID, CM.CLASS_NAME " +
					"FROM CLASS_MST CM ";
			// Only "T" switches to the tutor filter; any other type uses academy_rawid and ignores
			// user_rawid. user_type must not be null, since equals is called on it.
			if(user_type.equals("T"))
			{
				sql = sql.concat("WHERE CM.TUTOR_RAWID = ? ");
				dataMap.add(user_rawid);
			}
			else
			{
				sql = sql.concat("WHERE CM.ACADEMY_RAWID = ? ");
				dataMap.add(academy_rawid);
			}

			// The flag and kind are literals here, so dataMap holds only the one bound id.
			sql = sql.concat(
					"AND CM.DEL_YN = 'N' " +
					"AND CM.CLASS_KIND_CD = 'NC' " +
					"ORDER BY CM.CLASS_NAME ");

			rowset = das.select(null, sql, dataMap);
		}
		catch (Exception e)
		{
			logger.error(e);
		}

		return rowset;
	}
}
