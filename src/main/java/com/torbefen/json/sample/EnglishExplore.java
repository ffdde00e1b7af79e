/*
 * Records one explore application per academy. The academy comes from the session's academy_rawid,
 * an ACADEMY_EXPLORE row for it is looked up first, and a new row is inserted in a transaction
 * only when none exists. Every branch, including errors, answers with a single "msg" field in the
 * JSON.
 */
package com.torbefen.json.sample;

import com.torbefen.json.control.JSONCommand;
import com.torbefen.json.control.JSONWrapper;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class EnglishExplore implements JSONCommand {

	@Override
	public JSONWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		JSONWrapper wrap = new JSONWrapper();
		DAS3 das = null;
		Connection conn = null;
		Logger logger = Logger.getLogger(this.getClass());
		
		HttpSession session = req.getSession();
		Object academyRawidAttr = session.getAttribute("academy_rawid");
		// Uses toString so a non-String session attribute still works; a missing attribute stays
		// null and leads to the not-logged-in message.
		String academy_rawid = academyRawidAttr != null ? academyRawidAttr.toString() : null;
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		JSONObject jObj = new JSONObject();
		if(academy_rawid == null){
			jObj.put("msg","로그인이 되어있지 않습니다.");
		}
		else{
			try{
				das = new DAS3("EN");
				sql = "SELECT RAWID, TO_CHAR(CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT FROM ACADEMY_EXPLORE WHERE ACADEMY_RAWID = ?";
				dataList.add(academy_rawid);
				LinkedList rowset = das.select(null, sql, dataList);
				// Any existing row means the academy already applied; only the first row's
				// create_dt, formatted by TO_CHAR as YYYY-MM-DD HH24:MI:SS text, goes into the
				// message.
				if(rowset.size() > 0){
					LinkedHashMap temp = (LinkedHashMap)rowset.get(0);
					jObj.put("msg", temp.get("create_dt") + "에 이미 신청하셨습니다.");
				}
				else{
					String gender_type = req.getParameter("gender_type");
					LinkedHashMap<Object,Object> insertMap = new LinkedHashMap<Object,Object>();
					// Keys joined with '+' pair a column with an SQL expression (the sequence
					// NEXTVAL, SYSDATE) and carry null, while plain keys carry the value to store.
					insertMap.put("RAWID+SEQ_ACADEMY_EXPLORE.NEXTVAL", null);
					insertMap.put("ACADEMY_RAWID", academy_rawid);
					insertMap.put("GENDER_TYPE", gender_type);
					insertMap.put("CREATE_DT+SYSDATE", null);
					// The transaction covers only the insert; the duplicate check above runs
					// before it is opened.
					conn = das.beginTrans();
					das.insert(conn, "ACADEMY_EXPLORE", insertMap);
					das.commit(conn);
					jObj.put("msg","신청 완료되었습니다.");
				}
			}
			catch(Exception e){
				// Errors from the lookup or the insert are logged and rolled back, and the client
				// only sees a generic error message.
				logger.error(e);
				das.rollback(conn);
				jObj.put("msg","처리 중 오류가 발생했습니다.");
			}
		}
		wrap.setJSON(jObj);
	return wrap;
	}
}
