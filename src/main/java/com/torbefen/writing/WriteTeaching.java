/*
 * Serves tutor requests for checking student writings kept in WRITING_USER_TRX, dispatching on the
 * "method" parameter to list, claim, open, save or count writings. execute reads the user id and
 * tutor type from the session, rejects requests whose tutor type is missing, opens one DAS2 handle
 * and hands it to the chosen helper, which queries, puts results on the request and closes the
 * handle in its finally block. The tutor type picks the tutor column, check-date column and check
 * codes each query uses: P and S work WRITING_TUTOR1_NAME, K works WRITING_TUTOR2_NAME.
 * save_writing runs its own DAS3 transaction instead. The forward target is the returnURL
 * parameter unless a save branch swaps in a result page.
 */
package com.torbefen.writing;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.SimpleCalendar;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

public class WriteTeaching implements Command {
	
	/**
	 * Kept as a field, not a local, so it holds the request's returnURL until a save branch
	 * overwrites it; execute rewrites it on every call.
	 */
	protected String returnURL = "";
	
	@Override
	public ActionForward execute(HttpServletRequest req,
			HttpServletResponse res) {
				
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
	
		String user_id = (String) session.getAttribute("user_id");
		String tutor_type = (String) session.getAttribute("tutor_type");
		String method = req.getParameter("method");
		String leftmenu = req.getParameter("leftmenu");
		returnURL = req.getParameter("returnURL");
		
		DAS2 das = null;
	
		// On a failed encoding change the request goes straight to the common result page with the
		// exception name as its message and /wt as LOCATION.
		try {
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println("UnsupportedEncodingException");
			Exception_Error_Print.error_print(e, this.getClass().getName(), "execute");
			req.setAttribute("RESULT_MSG", "UnsupportedEncodingException");
			req.setAttribute("LOCATION", "/wt");
			forward.setRedirect(false);
			forward.setURL("/common/result.jsp");
			return forward;
		}
		
		// A missing or empty tutor_type stops here with a message on the result page, because
		// every helper below builds its SQL from that type.
		if(session.getAttribute("tutor_type") == null || session.getAttribute("tutor_type").equals("")){
			req.setAttribute("RESULT_MSG", "사용할 수 없는 메뉴입니다.");
			req.setAttribute("LOCATION", "/wt");
			forward.setRedirect(false);
			forward.setURL("/common/result.jsp");
			return forward;		
		}
		
		try{
			// Every helper called with this handle except save_writing closes it in its finally
			// block.
			das = new DAS2(AppConfig.getInstance().getDBName());
		}catch(Exception e){
			System.out.println("new DAS2() Exception");
			Exception_Error_Print.error_print(e, this.getClass().getName(), "execute");
			req.setAttribute("ERROR_MSG", "처리중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/");
			return forward;		
		}

		
		
		// method is required: a request without it throws NullPointerException on this comparison,
		// and an unmatched value forwards to returnURL with only leftmenu set.
		if(method.equals("list")){
			req.setAttribute("list", teachingList(das, req, user_id, tutor_type));
			req.setAttribute("list_type", req.getParameter("list_type"));
		}
		else if(method.equals("select")){
			
			req.setAttribute("list", selectList(das, req, tutor_type));
			
		}
		else if(method.equals("save_item")){
			
			int rs = saveItem(das, req, tutor_type, user_id);
			
			// saveItem returns -2 when any chosen writing already has a tutor in the relevant
			// column, the updated row count on success, and 0 when no rawid was sent or the work
			// failed.
			if(rs == -2){
				req.setAttribute("RESULT_MSG", "another teacher saved item");
			}
			else if(rs > 0){
				req.setAttribute("RESULT_MSG", "save ok!");
			}
			else{
				req.setAttribute("RESULT_MSG", "Error!");
			}
			// After a claim, top_result.jsp shows the message and sends the tutor back to the
			// unclaimed-writings list.
			req.setAttribute("LOCATION", "/writing/Teaching.sme?method=select&leftmenu=wt_01&returnURL=/wt/select_teaching_list.jsp");
			returnURL = "/common/top_result.jsp";
			
		}
		else if(method.equals("teaching")){
			req.setAttribute("output", teaching(das, req, tutor_type));
		}
		else if(method.equals("save_writing")){
			
			// save_writing returns 1 after a commit and 0 after any failure.
			int rs = save_writing(req, tutor_type);
			
			if(rs == 0 ){
				req.setAttribute("RESULT_MSG", "Error!");
			}
			else{
				// save_type is required here as well; "M" reports a saved draft and any other
				// value reports a finished check.
				req.setAttribute("RESULT_MSG", req.getParameter("save_type").equals("M")? "save ok!" : "subject ok!");
			}
			// The incoming returnURL becomes LOCATION so the result page leads back to where the
			// save came from, and the forward itself goes to result.jsp.
			req.setAttribute("LOCATION", returnURL);
			returnURL = "/common/result.jsp";
		}
		else if(method.equals("monthly_cnt")){
			req.setAttribute("result", monthlyCount(das, req, tutor_type, user_id));
		}
		
		req.setAttribute("leftmenu", leftmenu);
		forward.setRedirect(false);
		forward.setURL(returnURL);
		return forward;
		
	}
	
	/**
	 * Builds one row per day of the enquiry month, each holding how many writings this tutor
	 * checked on that day, and stores the month used on the request.
	 */
	public Vector<HashMap<String, String>> monthlyCount(DAS2 das, HttpServletRequest req, String tutor_type, String user_id){
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		
		String sql = "";
		String enquiry_mm = req.getParameter("enquiry_mm");
		SimpleCalendar sc = new SimpleCalendar();
		String tutor_div = "";
		String check_dt_div = "";
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		
		if(enquiry_mm == null){
			// Without a month parameter the current year and month from SimpleCalendar are joined
			// with a hyphen.
			enquiry_mm = sc.getCurrentYear() + "-" + sc.getCurrentMonth();
		}
		// P and S both match on the first tutor name but date their work with different columns,
		// check1_dt for P and check2_dt for S; every other type uses the second tutor name and
		// check2_dt.
		if (tutor_type.equals("S") || tutor_type.equals("P")) {
			tutor_div = "wu.writing_tutor1_name";
			check_dt_div = tutor_type.equals("P") ? "wu.check1_dt" : "wu.check2_dt";
		} else {
			tutor_div = "wu.writing_tutor2_name";
			check_dt_div = "wu.check2_dt";
		}
		
		// The month is spliced into SQL string literals, so single quotes are doubled; the tutor
		// name travels separately as the bind value :tutor_name.
		String safe_enquiry_mm = enquiry_mm.replaceAll("'", "''");
		
		// Traced for a 30-day month: connect by level yields levels 1 to 30, each turned into a
		// yyyy-mm-dd day; the left join keeps days with no match, where decode gives 0 for the
		// null rawid, so such days report day_cnt 0 and not a gap.
		try{
			// one row per day of the month with the number of writings checked by the tutor on that day
			sql = "select temp_dt, sum(cnt) day_cnt from ( "
				+ "select dt.temp_dt, decode(wu.rawid, null, 0, 1) cnt "
				+ " from ( "
				+ "    select to_char(to_date('"+ safe_enquiry_mm + "'||'-'||level, 'yyyy-mm-dd'), 'yyyy-mm-dd') temp_dt from dual "
				+ "    connect by level <= to_char(last_day(to_date('"+ safe_enquiry_mm +"'||'-01', 'yyyy-mm-dd')), 'dd') "
				+ "    ) dt "
				+ "    left join writing_user_trx wu on "+ tutor_div +" = :tutor_name and wu.del_yn = 'N' "
				+ "     and to_char("+ check_dt_div +", 'yyyy-mm-dd') = dt.temp_dt order by dt.temp_dt "
				+ ") group by temp_dt order by temp_dt ";
			columnMap.put("tutor_name", user_id);
			das.select("monthly_enquiry", sql, columnMap);
			
			while(das.next("monthly_enquiry")){
				row = das.getRecord("monthly_enquiry");
				HashMap<String, String> temp = new HashMap<String, String>();
				
				temp.put("temp_dt", row.getValue("TEMP_DT"));
				temp.put("day_cnt", Integer.toString(row.getInt("DAY_CNT")));
				
				result.add(temp);
			}
			
			
			
		}catch(Exception e){
			// On failure the rows read so far are still returned, and the handle is closed either
			// way.
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(), "teaching");
		}finally{
			das.close();
		}
		
		// Set after the query so the page shows the month actually used, including the defaulted
		// one.
		req.setAttribute("enquiry_mm", enquiry_mm);
		
		return result;
	}
	
	/**
	 * Writes the tutor's corrected text, comment, check date and check code to the one
	 * WRITING_USER_TRX row named by rawid, inside a DAS3 transaction.
	 */
	public int save_writing(HttpServletRequest req, String tutor_type) {
	
		int result = 0;
		
		String draft = req.getParameter("draft");
		String comment = req.getParameter("comment");
		String save_type = req.getParameter("save_type");
		String rawid = req.getParameter("rawid");
		DAS3 das = null;
		Connection conn = null;
		LinkedHashMap<String, String> updateMap = new LinkedHashMap<String, String>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			updateMap.put("WRITING_CHECK", draft);
			updateMap.put("WRITING_CHECK_COMMENT", comment);
			if (tutor_type.equals("P")) {
				updateMap.put("CHECK1_DT+SYSDATE", ""); 
				// The code joins the stage digit with save_type: P saving with "M" stores "1M",
				// while S or K finishing with "E" stores "2E"; these are the values the list
				// queries map to Teaching and END.
				updateMap.put("WRITING_CHECK_CD", "1" + save_type);
			} else {
				updateMap.put("CHECK2_DT+SYSDATE", "");
				updateMap.put("WRITING_CHECK_CD", "2" + save_type);
			}
			
			// rawid is the only value bound, filling the single "?" in the WHERE clause.
			dataList.add(rawid);
			das.update(conn, "WRITING_USER_TRX", updateMap,  "WHERE RAWID = ?", dataList);
			
			das.commit(conn);
			result = 1;
		} catch (Exception e) {
			// Any failure rolls back and leaves result at 0.
			das.rollback(conn);
			Exception_Error_Print.error_print(e, this.getClass().getName(), "save_writing");
		}
		
		return result;
	}

	/**
	 * Loads one writing by rawid for the checking page; output is the saved correction when
	 * WRITING_CHECK is non-empty, otherwise the student's original text.
	 */
	public HashMap<String, String> teaching(DAS2 das, HttpServletRequest req,
			String tutor_type) {
		HashMap<String, String> result = new HashMap<String, String>();
		IHashMap columnMap = new IHashMap();
		String sql = "";
		String rawid = req.getParameter("rawid");
		
		try{
			sql = "SELECT WRITING_CHECK, WRITING, WRITING_TITLE, WRITING_CHECK_COMMENT, WRITING_CHECK_CD, WRITING FROM WRITING_USER_TRX WHERE RAWID = :rawid"; 
			columnMap.put("rawid", rawid);
			das.select("getWriting", sql, columnMap);
			// The row is read without testing whether one was found; any failure while reading it
			// ends in the catch, leaving result partly filled.
			das.next("getWriting");
			
			result.put("title", das.getRecord("getWriting").getValue("WRITING_TITLE"));
			if(das.getRecord("getWriting").getValue("WRITING_CHECK") != null && !das.getRecord("getWriting").getValue("WRITING_CHECK").equals("")){
				result.put("output", das.getRecord("getWriting").getValue("WRITING_CHECK"));
			}
			else{
				result.put("output", das.getRecord("getWriting").getValue("WRITING"));
			}
			result.put("rawid", rawid);
			result.put("comment", das.getRecord("getWriting").getValue("WRITING_CHECK_COMMENT"));
			result.put("check", das.getRecord("getWriting").getValue("WRITING_CHECK_CD"));
			String temp_writing = das.getRecord("getWriting").getValue("WRITING").trim();
			// Words are counted on the original text, not the correction: after trimming, carriage
			// returns are removed and newlines become spaces, so "Hi there\r\nyou" becomes "Hi
			// there you" and counts 3; an empty text still counts 1, and consecutive spaces add
			// empty tokens to the count.
			result.put("word_count", Integer.toString(temp_writing.replaceAll("\r", "").replaceAll("\n\n", " ").replaceAll("\n", " ").split(" ").length));
		}catch(Exception e){
			System.out.println(sql);
			Exception_Error_Print.error_print(e, this.getClass().getName(), "teaching");
		}finally{
			das.close();
		}
		
		return result;
	}

	/**
	 * Claims the selected writings for user_id: it first checks that none of them already has a
	 * tutor for this stage, and only then sets the tutor name on those still unclaimed.
	 */
	public int saveItem(DAS2 das, HttpServletRequest req, String tutor_type, String user_id) {
		int result = 0;
		String sql = "";
		String[] temp_rawids = req.getParameterValues("rawid");
		String rawids = "";
		
		IHashMap tempMap = new IHashMap();
		ArrayList<String> columnMap = new ArrayList<String>();
		
		// getParameterValues gives null when no rawid was sent, so nothing is claimed and 0 is
		// returned.
		if(temp_rawids == null){
			return result;
		}
		for(int i=0;i<temp_rawids.length;i++){
			// Each id is quoted with its single quotes doubled; ids 3 and 7 build ",'3','7'", and
			// substring(1) drops the leading comma.
			rawids = rawids.concat(",'" + temp_rawids[i].replaceAll("'", "''") + "'");
		}
		rawids = rawids.substring(1);
		
		try{
			sql = "SELECT RAWID FROM WRITING_USER_TRX WHERE RAWID IN (" + rawids + ") AND DEL_YN = 'N' AND ";
			if(tutor_type.equals("P") || tutor_type.equals("S")){
				sql = sql.concat("WRITING_TUTOR1_NAME IS NOT NULL");
			}
			else if(tutor_type.equals("K")){
				sql = sql.concat("WRITING_TUTOR2_NAME IS NOT NULL");
			}
			
			das.select("chkSelectedItem", sql, tempMap);
			
			// One matching row is enough to refuse the whole batch with -2, so no id in it is
			// claimed.
			if(das.next("chkSelectedItem")){
				result = -2;
			}
			else{
				das.beginTrans();
				sql = "UPDATE WRITING_USER_TRX SET ";
				if(tutor_type.equals("P") || tutor_type.equals("S")){
					sql = sql.concat("WRITING_TUTOR1_NAME = '" + user_id + "' ");
				}
				else{
					sql = sql.concat("WRITING_TUTOR2_NAME = '" + user_id + "' ");
				}
				sql = sql.concat(" WHERE RAWID IN ("+ rawids +")");
				// The IS NULL guard means a row claimed by someone else between the check and this
				// update is neither overwritten nor counted in the returned row count.
				sql = sql.concat((tutor_type.equals("P") || tutor_type.equals("S")) ? " AND WRITING_TUTOR1_NAME IS NULL" : " AND WRITING_TUTOR2_NAME IS NULL");
				result = das.execute("update", sql, columnMap);				
			}		
			// commit runs after both the refused path and the update.
			das.commit();

		}catch(Exception e){
			try{
				System.out.println(sql);
				das.rollback();
			}
			catch(Exception rollbackError){
				System.out.println("RollBack Error");
				Exception_Error_Print.error_print(e, this.getClass().getName(), "saveItem");
			}
			Exception_Error_Print.error_print(e, this.getClass().getName(), "saveItem");
		}finally{
			das.close();
		}
		
		return result;
	}

	/**
	 * Lists the page of unclaimed writings this tutor type may take, ordered newest first, and
	 * stores paging values and the total on the request.
	 */
	public Vector<HashMap<String, String>> selectList(DAS2 das, HttpServletRequest req, String tutor_type) {
	 
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		
		String currentPage = req.getParameter("currentPage") == null? "1" : req.getParameter("currentPage");
		String pageCount = req.getParameter("pageCount") == null? "10" : req.getParameter("pageCount");
		String dispNum = req.getParameter("dispNum") == null? "15" : req.getParameter("dispNum");
		// Rows are numbered from 1; currentPage 2 with dispNum 15 gives start_row 16 and end_row
		// 30, and non-numeric values throw NumberFormatException outside the try.
		int start_row = (Integer.parseInt(currentPage) - 1) * Integer.parseInt(dispNum) + 1;
		int end_row = (Integer.parseInt(currentPage) * Integer.parseInt(dispNum));
		
		try {
			sql = "SELECT * FROM ("
				+ "SELECT WU.RAWID, CM1.NAME AREA_NAME, AM.NAME ACADEMY_NAME, UM.ENNAME, WU.WRITING_TITLE, TO_CHAR(WU.WRITING_DT, 'YYYY-MM-DD') WRITING_DT, COUNT(WU.RAWID) OVER (PARTITION BY '') TOTAL_CNT, "
				+"ROW_NUMBER() OVER (PARTITION BY '' ORDER BY WU.WRITING_DT DESC, CM1.NAME, AM.NAME, UM.ENNAME) RN "
				+"FROM WRITING_USER_TRX WU " 
				+"INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID AND UM.DEL_YN = 'N' "
				+"INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID "
				+"INNER JOIN CODE_MST CM1 ON CM1.CATEGORY = 'AREA' AND CM1.CODE = AM.AREA_CD "
				+"WHERE WU.DEL_YN = 'N' AND WU.WRITING_YN = 'Y' AND ";

			// P takes unchecked ("N") type-B writings, S takes unchecked type-S writings, and K
			// takes type-B writings whose first check has ended ("1E") and that have no second
			// tutor yet.
			if(tutor_type.equals("P")){
				sql = sql.concat("WU.WRITING_TUTOR1_NAME IS NULL AND WU.WRITING_CHECK_CD = 'N' AND WU.WRITING_TYPE_CD = 'B' ");
			}
			else if(tutor_type.equals("K")){
				sql = sql.concat("WU.WRITING_TUTOR2_NAME IS NULL AND WU.WRITING_CHECK_CD = '1E' AND WU.WRITING_TYPE_CD = 'B' ");
			}
			else if(tutor_type.equals("S")){
				sql = sql.concat("WU.WRITING_TUTOR1_NAME IS NULL AND WU.WRITING_CHECK_CD = 'N' AND WU.WRITING_TYPE_CD = 'S' ");
			}
			
			sql = sql.concat("ORDER BY WRITING_DT DESC, AREA_NAME, ACADEMY_NAME, UM.ENNAME"
							+")WHERE RN >= "+start_row
							+" AND RN <= "+end_row);
			das.select("getList", sql, columnMap);
	
			int i = 0;
			
			while(das.next("getList")){
				row = das.getRecord("getList");
				HashMap<String, String> temp = new HashMap<String, String>();
	
				if (i == 0) {
					// TOTAL_CNT is computed over the whole filtered set before paging, so the
					// first row carries the full count; with no rows total_num is never set.
					req.setAttribute("total_num", Integer.toString(row.getInt("TOTAL_CNT")));
				}
				temp.put("rn", Integer.toString(row.getInt("RN")));
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("area_name", row.getValue("AREA_NAME"));
				temp.put("academy_name", row.getValue("ACADEMY_NAME"));
				temp.put("enname", row.getValue("ENNAME"));
				temp.put("title", row.getValue("WRITING_TITLE"));
				temp.put("writing_dt", row.getValue("WRITING_DT"));
				list.add(temp);
				
				i++;
			}
			
			req.setAttribute("currentPage", currentPage);
			req.setAttribute("pageCount", pageCount);
			req.setAttribute("dispNum", dispNum);
			
		} catch (Exception e) {
			System.out.println(sql);
			Exception_Error_Print
					.error_print(e, this.getClass().getName(),
							"selectList");
		} finally {
			das.close();
		}
		
		return list;
	}
	
	/**
	 * Lists the page of writings this user has claimed, oldest first, labelling each with a status
	 * from its check code and optionally keeping only completed or pending ones.
	 */
	public Vector<HashMap<String, String>> teachingList(DAS2 das, HttpServletRequest req,
			String user_id, String tutor_type) {
	 
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		String sql = "";
		IHashMap columnMap = new IHashMap();
		DBRecord row = null;
		String type = req.getParameter("type");
		
		String currentPage = req.getParameter("currentPage") == null? "1" : req.getParameter("currentPage");
		String pageCount = req.getParameter("pageCount") == null? "10" : req.getParameter("pageCount");
		String dispNum = req.getParameter("dispNum") == null? "15" : req.getParameter("dispNum");
		int start_row = (Integer.parseInt(currentPage) - 1) * Integer.parseInt(dispNum) + 1;
		int end_row = (Integer.parseInt(currentPage) * Integer.parseInt(dispNum));
		
		try {
			sql = "SELECT * FROM ("
				+ "SELECT RAWID, WRITING_TITLE, TO_CHAR(WRITING_DT, 'YYYY-MM-DD') WRITING_DT, CASE ";
			
			// For P, 'N' shows Ready, '1M' Teaching and any other code END; for K and S, 'N' and
			// '1E' show Ready, '2M' Teaching, '2E' END, and other codes give a null status.
			if(tutor_type.equals("P")){
				sql = sql.concat("\tWHEN WRITING_CHECK_CD = 'N' THEN 'Ready' "
						+ "\tWHEN WRITING_CHECK_CD = '1M' THEN 'Teaching' "
						+ "\tELSE 'END' ");
			}
			else if(tutor_type.equals("K") || tutor_type.equals("S")){
				sql = sql.concat("\tWHEN WRITING_CHECK_CD = 'N' THEN 'Ready' "
						+ "\tWHEN WRITING_CHECK_CD = '1E' THEN 'Ready' "
						+ "\tWHEN WRITING_CHECK_CD = '2M' THEN 'Teaching' "
						+ "\tWHEN WRITING_CHECK_CD = '2E' THEN 'END' "
						);
			}
				
			sql = sql.concat("\tEND STATUS, "
					+ "ROW_NUMBER() OVER (PARTITION BY '' ORDER BY WRITING_DT) RN, "
					+ "COUNT(RAWID) OVER (PARTITION BY '') TOTAL_CNT "
					+ "FROM WRITING_USER_TRX " 
					+ "WHERE DEL_YN = 'N' AND ");
			if(tutor_type.equals("P")){
				sql = sql.concat("WRITING_TUTOR1_NAME = '" + user_id + "' ");
				// type "C" keeps completed writings and "N" pending ones; any other value adds no
				// filter, and a missing type throws NullPointerException for P, S and K.
				if(type.equals("C")){
					sql = sql.concat("AND (WRITING_CHECK_CD = '1E' OR WRITING_CHECK_CD = '2E' ) ");
				}
				else if(type.equals("N")){
					sql = sql.concat("AND (WRITING_CHECK_CD = '1M' OR WRITING_CHECK_CD = 'N' ) ");
				}
			}
			else if(tutor_type.equals("S")){
				sql = sql.concat("WRITING_TUTOR1_NAME = '" + user_id + "' ");
				if(type.equals("C")){
					sql = sql.concat("AND WRITING_CHECK_CD = '2E' ");
				}
				else if(type.equals("N")){
					sql = sql.concat("AND (WRITING_CHECK_CD = '2M' OR WRITING_CHECK_CD = 'N' ) ");
				}
			}
			else if(tutor_type.equals("K")){
				sql = sql.concat("WRITING_TUTOR2_NAME = '" + user_id + "' ");
				if(type.equals("C")){
					sql = sql.concat("AND WRITING_CHECK_CD = '2E' ");
				}
				else if(type.equals("N")){
					// A K tutor's pending list includes '1E', writings the first tutor has
					// finished that this tutor has not yet begun.
					sql = sql.concat("AND (WRITING_CHECK_CD = '2M' OR WRITING_CHECK_CD = '1E' ) ");
				}
			}
			// The numbering orders by WRITING_DT ascending, the reverse of selectList, and the
			// same start_row and end_row arithmetic picks the page.
			sql = sql.concat("ORDER BY WRITING_DT"
							+")WHERE RN >= "+start_row
							+" AND RN <= "+end_row);
			das.select("teachingList", sql, columnMap);
	
			int i = 0;
			
			while(das.next("teachingList")){
				row = das.getRecord("teachingList");
				HashMap<String, String> temp = new HashMap<String, String>();
	
				if (i == 0) {
					req.setAttribute("total_num", Integer.toString(row.getInt("TOTAL_CNT")));
				}
				temp.put("rn", Integer.toString(row.getInt("RN")));
				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("title", row.getValue("WRITING_TITLE"));
				temp.put("writing_dt", row.getValue("WRITING_DT"));
				temp.put("status", row.getValue("STATUS"));
				i++;
				
				list.add(temp);
			}
			
			req.setAttribute("currentPage", currentPage);
			req.setAttribute("pageCount", pageCount);
			req.setAttribute("dispNum", dispNum);
			// type is echoed back so the page keeps the chosen filter when it links to other
			// pages.
			req.setAttribute("type", type);
			
		} catch (Exception e) {
			System.out.println(sql);
			Exception_Error_Print
					.error_print(e, this.getClass().getName(),
							"teachingList");
		} finally {
			das.close();
		}
		
		return list;
	}

}
