/*
 * Loads the detail rows of one study record and, for reading or listening study types, forwards
 * the request to the homework detail page. getStudyDetail runs a UNION ALL of lookups in
 * USER_STUDY_TRX and USER_STUDY_MST, both bound to the same rawid. It then picks the forward mode
 * by testing the first row's STUDY_TMP and STUDY_TYPE against the study type lists in the
 * configuration. It returns the rows it read, or an empty list when the query fails.
 */
package com.torbefen.homework2.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class StudyDetailView {
	@SuppressWarnings("unchecked")
	public static LinkedList getStudyDetail(String study_rawid, HttpServletRequest request, HttpServletResponse response)
	{
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();
		DAS3 das = null;
		Logger logger = Logger.getLogger(StudyDetailView.class);
		String sql = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Both halves list the same columns in the same order, as UNION ALL needs. The second
			// half fills TOTAL_TIME from STUDY_TIME and RECORD_SERVER_IP with an empty string, and
			// START_DT_CHECK marks whether the study started on or after a fixed cutoff. The
			// second half joins the class through CLASS_USER_LINK_MST, so a student in several
			// classes can produce several rows.
			sql =  "/* use:WEB; method-name:com.torbefen.homework2.sql.HomeworkDetailView.java */" +
			"SELECT * " +
			"FROM ( " +
				"SELECT CM.STUDY_TYPE, US.TOTAL_TIME, US.STUDY_TIME, TO_CHAR(US.START_DT, 'YYYY-MM-DD HH24:MI:SS') START_DT, TO_CHAR(US.END_DT, 'YYYY-MM-DD HH24:MI:SS') END_DT, US.STUDY_POINT, US.LC_ANSWER, TO_CHAR(US.WORD_LIST)WORD_LIST, US.DT_LIST, US.TL_LIST, US.CP_LIST, "
				+ "RT.SCRIPT, RT.PATH, UM.NAME, UM.RAWID, UM.USER_ID, CL.CLASS_NAME ,US.STUDY_TMP ,case when us.start_dt >= '2013-05-07' then 'Y' when us.start_dt <= '2013-05-06' then 'N' end start_dt_check , RECORD_SERVER_IP "
				+"FROM USER_STUDY_TRX US "
				+"INNER JOIN CONTENTS_MST CM ON CM.RAWID = US.CONTENTS_RAWID "
				+"LEFT JOIN USER_RECORD_TRX RT ON RT.USER_STUDY_TRX_RAWID = US.RAWID "
				+"INNER JOIN USER_MST UM ON UM.RAWID = US.USER_RAWID "
				+"LEFT JOIN CLASS_MST CL ON CL.RAWID = US.CLASS_RAWID "
				+"WHERE US.RAWID = ? "
				+"ORDER BY RT.RAWID "
			+") "
			+"UNION ALL\t"
			+"SELECT * "
			+"FROM ( "
				+"SELECT CM.STUDY_TYPE, US.STUDY_TIME TOTAL_TIME, US.STUDY_TIME, TO_CHAR (US.START_DT, 'YYYY-MM-DD HH24:MI:SS') START_DT, TO_CHAR (US.END_DT, 'YYYY-MM-DD HH24:MI:SS') END_DT, US.STUDY_POINT, US.LC_ANSWER, TO_CHAR(US.WORD_LIST)WORD_LIST, US.DT_LIST, US.TL_LIST, US.CP_LIST, RT.SCRIPT, RT.PATH, UM.NAME, UM.RAWID, UM.USER_ID, CL.CLASS_NAME ,US.STUDY_TMP "
				+",case when us.start_dt >= '2013-05-07' then 'Y' when us.start_dt <= '2013-05-06' then 'N' end start_dt_check , '' AS RECORD_SERVER_IP "
				+"FROM USER_STUDY_MST US "
				+"INNER JOIN CONTENTS_MST CM ON CM.RAWID = US.CONTENTS_RAWID "
				+"LEFT JOIN USER_RECORD_TRX RT ON RT.USER_STUDY_TRX_RAWID = US.RAWID "
				+"INNER JOIN USER_MST UM ON UM.RAWID = US.USER_RAWID "
				+"INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = US.USER_RAWID "
				+"INNER JOIN CLASS_MST CL ON CL.RAWID = CU.CLASS_RAWID "
				+"WHERE US.RAWID = ? "
				+"ORDER BY RT.RAWID "
			+") ";
			// Added twice because the statement has one placeholder in each half.
			dataList.add(study_rawid);
			dataList.add(study_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			HomeworkDetailView structDao = new HomeworkDetailView();
			
			AppConfig appconfig = AppConfig.getInstance();
			
			String nr_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nr_study_type"));
			String nl_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nl_study_type"));
			
			// Only the first row decides the mode; an empty result makes get(0) throw, which is
			// logged and leaves an empty list as the return value.
			String study_tmp  = ((LinkedHashMap<String, String>)rowset.get(0)).get("study_tmp").toString();
			String study_type = ((LinkedHashMap<String, String>)rowset.get(0)).get("study_type").toString();
			
			// Both tests are substring checks: STUDY_TMP must contain "StudyInfo" and the
			// configured string must contain the study type, so a type that is part of a longer
			// configured entry also matches. READING is tested first.
			if (study_tmp.indexOf("StudyInfo") != -1 && nr_study_type.indexOf(study_type) != -1){
				structDao.returnForward("/homework2/homework_inspect/homework_detail_view.jsp", rowset, request, response, "READING");
			}else if(study_tmp.indexOf("StudyInfo") != -1 && nl_study_type.indexOf(study_type) != -1){
				structDao.returnForward("/homework2/homework_inspect/homework_detail_view.jsp", rowset, request, response, "LISTENNING");
			}
		} catch (Exception e) {
			logger.error(e);
		}
		// When neither branch forwards, the rows are still returned to the caller.
		return rowset;
	}
}
