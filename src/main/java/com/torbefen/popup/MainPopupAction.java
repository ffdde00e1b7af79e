/*
 * Serves the main page's popup list from a static cache shared by all instances, loading it from
 * the database only when needed, and forwards to the caller's returnURL. getPopupList reads every
 * undeleted popup whose date range covers the database's current time into maps of string fields.
 */
package com.torbefen.popup;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.torbefen.control.ActionForward;
import com.torbefen.control.Command;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MainPopupAction implements Command {

	/**
	 * Used only as the source label when getPopupList reports an exception.
	 */
	String filename = this.getClass().getName();
	/**
	 * Shared across requests; the list is replaced, never modified in place.
	 */
	static Vector<HashMap<String, String>> main_popup_list = new Vector<HashMap<String,String>>();
	static int main_popup_chk_hour;
	
	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		
		ActionForward forward = new ActionForward();
		
		try {
			// This must run before the first getParameter call for the encoding to apply to
			// parameters.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println("Encoding Exception error");
			req.setAttribute("ERROR_MSG", "처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			
			return forward;
		}
		String method = req.getParameter("method");
		Calendar cal = Calendar.getInstance();
		
		//팝업 정보 얻어오기
		if(method.equals("popup_list")) {
			Object lock = new Object();
			// lock.getClass() is Object.class for every call, so all requests wait on the same
			// monitor and only one checks and reloads at a time.
			synchronized (lock.getClass()) {
				// && binds tighter than ||, so a reload happens when the cache is empty, or in
				// minute 0 of an hour not yet loaded. For example, with last hour 13, a call at
				// 14:00 reloads and records 14; later calls at 14:00 or 14:05 do not. An empty
				// result keeps the cache empty, so every call then queries again.
				if(main_popup_list.size() == 0 ||
						cal.get(Calendar.MINUTE) == 0
						&& main_popup_chk_hour != cal.get(Calendar.HOUR_OF_DAY) ) {
					main_popup_list = getPopupList();
					main_popup_chk_hour = cal.get(Calendar.HOUR_OF_DAY);
				}
			}
			req.setAttribute("popup_list", main_popup_list);
		}
		
		forward.setRedirect(false);
		// The forward target comes from the request, for every method value.
		forward.setURL(req.getParameter("returnURL"));
		
		return forward;
	}
	
	/**
	 * Opens its own DAS2 for each call and closes it in finally. On an exception it returns the
	 * rows collected so far, possibly none.
	 */
	public Vector<HashMap<String, String>> getPopupList() {
		
		DAS2 das = null;
		DBRecord row = null;
		
		IHashMap columnMap = new IHashMap();
		Vector<HashMap<String, String>> popup_list = new Vector<HashMap<String,String>>();
		
		String sql = "SELECT RAWID, POPUP_TYPE_CD, SERVER_URL, OPEN_X, OPEN_Y, OPEN_WIDTH, OPEN_HEIGHT, "
					+ "HTML_NAME, IMAGE_NAME, HTML_CODE, SERVER_URL, USEMAP_HREF, OPEN_USER_TYPE_CD_LIST, "
					+ "LOGIN_YN, START_DT, END_DT "
					+ "FROM WEB_POPUP_MST "
					+ "WHERE DEL_YN = 'N' "
					+ "AND ( SYSDATE BETWEEN START_DT AND END_DT ) ";
		
		try {
					
			das = new DAS2(AppConfig.getInstance().getDBName());		
			das.select("select_popup", sql, columnMap);
			
			while(das.next("select_popup")) {
				row = das.getRecord("select_popup");
				HashMap<String, String> tempMap = new HashMap<String,String>();
				
				tempMap.put("rawid", Integer.toString(row.getInt("RAWID")));
				tempMap.put("popup_type_cd", row.getValue("POPUP_TYPE_CD")); //팝업 타입 코드 이미지, 사용자 HTML, 관리자 HTML
				tempMap.put("server_url", row.getValue("SERVER_URL")); // 이미지 팝업 링크 URL
				tempMap.put("open_x", Integer.toString(row.getInt("OPEN_X"))); // 팝업 위치 x 좌표
				tempMap.put("open_y", Integer.toString(row.getInt("OPEN_Y"))); // 팝업 위치 y 좌표
				tempMap.put("open_width", Integer.toString(row.getInt("OPEN_WIDTH"))); // 팝업 가로 크기
				tempMap.put("open_height", Integer.toString(row.getInt("OPEN_HEIGHT"))); // 팝업 세로 크기
				tempMap.put("html_name", row.getValue("HTML_NAME")); // html 팝업 제목
				tempMap.put("image_name", row.getValue("IMAGE_NAME")); // 이미지 팝업 제목
				tempMap.put("html_code", row.getValue("HTML_CODE")); // html 팝업 코드
				tempMap.put("server_url", row.getValue("SERVER_URL")); // 이미지 파일 URL
				tempMap.put("usemap_href", row.getValue("USEMAP_HREF")); // 이미지 팝업 링크 URL
				tempMap.put("open_user_type_cd_list", row.getValue("OPEN_USER_TYPE_CD_LIST")); // 팝업을 열 사용자 목록
				tempMap.put("login_yn", row.getValue("LOGIN_YN")); // 사용자가 로그인 했을 경우에만 팝업을 띄울 여부
				tempMap.put("start_dt", row.getDate("START_DT").toString()); // 팝업 시작 일
				tempMap.put("end_dt", row.getDate("END_DT").toString()); // 팝업 종료 일
				
				popup_list.add(tempMap);
			}
	
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, filename, "getPopupList(String)");
		} finally {
			if(das != null) {
				das.close();
			}
		}
		
		return popup_list;
		
	}

}
