/*
 * Serves the admin pages that list areas, academies and tutors, edit a tutor's name, login id and
 * password, and move tutors to another academy. execute checks the session user type, reads the
 * "method" parameter, opens one DAS2 connection and calls the matching method, then forwards to
 * the page that method2url maps to. The select methods store their rows on that same DAS2 under a
 * job name, and the DAS2 goes on the request as "record", "record_1" or "record2" for the page to
 * read. f_cd and user_type are per-request values kept in instance fields, which is why execute is
 * synchronized.
 */
package com.torbefen.admin.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Admin_TutorAction implements Command {
	/**
	 * Franchise code from the session, set by execute before any query method runs; the academy
	 * queries splice it into their SQL, so they depend on execute having set it for the current
	 * request.
	 */
	String f_cd="";
	String user_type="";

	/*
     * 사용법 : 요청받은 서비스 메소드 호출
     * @param 
     *       req : 요청받은 서비스가 요청을 처리하는데 필요한 정보를 제공한다.
     *       res : 서비스의 수행 결과를 클라이언트로 전달한다.
     * @return : ActionForward
     */
    // 한 객체가 모든 요청을 받고 요청 값을 필드에 두므로, 한 번에 한 요청씩
    public synchronized ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
    	
    	ActionForward forward = new ActionForward();
    	HttpSession session = req.getSession();
    	
    	// A missing attribute becomes "", which the next check treats as an ended login.
    	user_type =  session.getAttribute("user_type")== null ? "":(String)session.getAttribute("user_type");
    	if ( user_type.equals("") )
		{
			req.setAttribute("ERROR_MSG","\ub85c\uadf8\uc778\uc774 \uc885\ub8cc \ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");				
			return forward;
		}
    	
    	// Only user type "M" gets past this point; any other non-empty type gets the error page.
    	if ( !user_type.equals("M") )
		{
			req.setAttribute("ERROR_MSG","\uad00\ub9ac\uc790\ub9cc \uc774\uc6a9\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");				
			return forward;
		}
    	
    	//Action을 실행하면서 발생할 수 있는 에러를 처리하기 위해 try~catch문을 사용
		try
		{
			// Must run before the first getParameter call, or parameters are decoded with the
			// container's default charset.
			req.setCharacterEncoding("utf-8");
		}
		catch ( UnsupportedEncodingException e )					// 캐릭터셋 설정 실패 시 오류 페이지로 이동
		{
			System.out.println ( "Location : " + this.getClass().getName() ) ;
			req.setAttribute("ERROR_MSG","\ucc98\ub9ac \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");				
			return forward;
		}


		/******************** 변수 초기화 부분 ********************/
        String method = "" ;										// 각 페이지별 작업을 처리할 jsp 명칭(변수)
    	// A method that is not a key here, including the empty default, gets null from the lookup
    	// at the end and so a null forward URL.
    	HashMap<String, String> method2url = new HashMap<String, String>();		// method별로 forward 경로를 정해주기 위한 HashMap
    	
		DAS2 das = null;
		
    	method = req.getParameter("method") == null ? "" : req.getParameter("method");
    	f_cd=(String)session.getAttribute("f_cd");
		
    	/* method에 따른 jsp명칭 바인딩 - method 타입을 별도록 정해서 사용 할 것.*/
    	method2url.put("init", "/admin/tutor_list.jsp");
		method2url.put("init_s", "/admin/admin_tutor_move.jsp");
    	method2url.put("request_academy", "/admin/tutor_list_r.jsp");
    	method2url.put("getAcademy", "/admin/tutor_list_r.jsp");
    	method2url.put("getAcademy_m", "/admin/tutor_list_m.jsp");
    	method2url.put("getAcademy_m1", "/admin/tutor_list_m.jsp");
    	method2url.put("getTutorList", "/admin/tutor_list_r.jsp");
    	method2url.put("getTutorList_m", "/admin/tutor_list_m.jsp");
    	method2url.put("modify", "/admin/tutor_list_r.jsp");
		// Forwards back through this action with method=init_s, so init runs again and the move
		// page is built with fresh area and franchise lists.
		method2url.put("Tutor_move", "/admin/AdminTutorAction.sme?method=init_s");
		
		//DB 연결 하기
    	try
    	{
			// One connection per request, shared by every method below; modify and Tutor_move
			// close it in their finally blocks.
			das = new DAS2(AppConfig.getInstance().getDBName() );    	
    	}
    	catch(Exception e)
    	{
            Exception_Error_Print.error_print(e, this.getClass().getName(), "execute");
    	}
    	
    	
    	/************	DB 처리 부분 ( URL연결 및 Select문 호출)	 **************/
    	
    	if(method.equals("init")|| method.equals("init_s")) {
    		init(req,das);
    	}else if(method.equals("request_academy")) {
    		request_academy(req, das);
    	}else if(method.equals("getAcademy") || method.equals("getAcademy_m")) {
    		// getAcademy does not bind its own result, so execute binds it here under the job name
    		// "getAcademy" for both the r and m pages.
    		getAcademy(req, das);
    		req.setAttribute("record", das);
    		req.setAttribute("job_name", "getAcademy");
    	}else if(method.equals("getAcademy_m1")) {
    		getAcademy_1(req, das);
    	}else if(method.equals("getTutorList") || method.equals("getTutorList_m")) {
    		getTutorList(req, das);
    	}else if(method.equals("modify")) {
    		modify(req, das);
    		// modify sets RESULT_MSG only when it fails, so a null here means success and the
    		// success message is added.
    		if(req.getAttribute("RESULT_MSG") == null)
    			req.setAttribute("RESULT_MSG", "\uc218\uc815 \ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
		}else if(method.equals("Tutor_move")) {
			
    		Tutor_move(req, das);
    		if(req.getAttribute("RESULT_MSG") == null)
    			req.setAttribute("RESULT_MSG", "\uc218\uc815 \ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
			
    	}
    	/*
    	 *  jsp에서 method값이 무엇이던지 해당 jsp페이지로 왼쪽메뉴 선택되게 하는 부분
    	 * 들어오면서  바띳던 값을 다시 바인딩 해서 포워딩 해줌
    	 */
    	req.setAttribute("leftmenu",req.getParameter("leftmenu"));
    	/**************	URL 값 Return 		****************/
		forward.setRedirect(false);
		forward.setURL(method2url.get(method));		
 		return forward;
 	
    }// execute End
    
    
    /************* DB 처리 메소드	*****************/
    /*
     * 용도 : 지역 또는 프랜차이즈별 학원 목록 조회
     */
    public void request_academy(HttpServletRequest req, DAS2 das) {
    	
    	// Mode "aca" filters by the chosen area plus the session franchise and configured
    	// organization code; mode "pran" filters only by the franchise chosen on the page.
    	IHashMap columnMap = new IHashMap();
    	String	sql = "";
		String mode = req.getParameter("mode");
    	
		 // With a mode other than these two, sql stays "" and the map stays empty when the select
		 // runs.
		 if(mode.equals("aca")){
			 String area_cd = req.getParameter("areaList");
			 sql = "SELECT * FROM ("
				      + "  SELECT RAWID, NAME, USER_ID FROM ACADEMY_MST WHERE AREA_CD = :AREA_CD AND FRANCHISE_CD = '"+f_cd+"' "
				      + " AND ORGANIZATION_TYPE_CD = '"+AppConfig.getInstance().getOrgCd()+"'"
				      + " ORDER BY NAME ASC)  ";
			 columnMap.put("AREA_CD", area_cd);
		 } else if (mode.equals("pran")){
			 String fran = req.getParameter("sel_fran");
			 sql = "select * from academy_mst where franchise_cd = :FRAN ";
		    	columnMap.put("FRAN", fran);

		 }
			 
		 try
    	 {
			 // Both modes store their rows under "select_academy", so the page reads one job name
			 // either way.
			 das.select("select_academy", sql, columnMap);
			 req.setAttribute("record", das);
			 req.setAttribute("job_name", "select_academy");			 
		 } 
    	 catch(Exception e) 
    	 {          
    		 Exception_Error_Print.error_print(e, this.getClass().getName(), "request_academy");        	
    	 } 
		} 
    
    
    /*
     * 용도 : 시 정보 가져 오기
     */
    public void init(HttpServletRequest req, DAS2 das) 
    {
    	String sql = "";
    	String orgcd_sc = "";
    	
    	/*
    	 * 조직 코드가 SC이면 code_order 500 초과 프랜차이즈 코드만 조회
    	 */
    	if(AppConfig.getInstance().getOrgCd().equals("SC")) {
    		// The extra condition is appended only to the franchise query below, not to the area
    		// query.
    		orgcd_sc = " and code_order > 500 ";
    	}
    	
    	IHashMap columnMap = new IHashMap();
		sql = "SELECT * FROM (SELECT CODE, NAME FROM CODE_MST WHERE CATEGORY = 'AREA' AND USE_YN = 'Y' ORDER BY CODE_ORDER) ";
    	
		try {
    		// The same area query runs twice under two job names, giving the page two separate
    		// area lists, "record" and "record_1", from one DAS2.
    		das.select("getArea", sql, columnMap);			
			req.setAttribute("record", das);
			req.setAttribute("job_name", "getArea");
			
			das.select("getArea_1", sql, columnMap);			
			req.setAttribute("record_1", das);

			sql = "select * from code_mst where category = 'FRANCHISE_CD' " + orgcd_sc;
			// The franchise query has no bind variables, so the named-parameter map is emptied
			// before reuse.
			columnMap.clear();
			das.select("select_fran", sql, columnMap);			
			req.setAttribute("record2", das);
			// This result's job name goes in "record_name1" rather than "job_name", since
			// "job_name" already names the area list.
			req.setAttribute("record_name1", "select_fran");
    		
    	} catch(Exception e) {
    		Exception_Error_Print.error_print(e, this.getClass().getName(), "init");
    	}
    	
    }
    
    /*
     * 용도 : 지역별 학원 목록 조회
     */
    public void getAcademy(HttpServletRequest req, DAS2 das) 
    {
    	String sql = "";
    	String areaCode = req.getParameter("areaList");
    	IHashMap columnMap = new IHashMap();
    	sql = "SELECT * FROM (SELECT RAWID, NAME FROM ACADEMY_MST WHERE AREA_CD = :AREA_CD AND DEL_YN = 'N' "
    			+" AND FRANCHISE_CD = '" + f_cd + "'"
				+" AND ORGANIZATION_TYPE_CD = '"+AppConfig.getInstance().getOrgCd()+"'"
				+"\tORDER BY NAME) ";
    	
    	try
    	{
    		columnMap.put("AREA_CD", areaCode);
    		das.select("getAcademy", sql, columnMap);
    	} catch(Exception e) {
    		Exception_Error_Print.error_print(e, this.getClass().getName(), "getAcademy");
    	}
    }
    
    
    
    /*
     * 용도 : 학원별 강사 목록 조회
     */
    public void getTutorList(HttpServletRequest req, DAS2 das) 
    {
    	String sql = "";
    	String academyRawid = req.getParameter("academyRawid");
    	IHashMap columnMap = new IHashMap();
    	// RN numbers the rows 1 to n in name order; tutors named B, A, C come back as A=1, B=2,
    	// C=3.
    	sql = "SELECT * FROM (SELECT ROW_NUMBER() OVER (ORDER BY NAME) RN, RAWID, NAME, USER_ID, PASSWD, SEX_CD, TUTOR_STATUS_CD, TUTOR_AUTH_CD"
    		+" FROM TUTOR_MST WHERE ACADEMY_RAWID = :academyRawid)";
    	try
    	{
    		columnMap.put("academyRawid", academyRawid);
    		das.select("getTutorList", sql, columnMap);
    		req.setAttribute("record", das);
    		req.setAttribute("job_name", "getTutorList");
    	} catch(Exception e) {
    		Exception_Error_Print.error_print(e, this.getClass().getName(), "getTutorList");
    	}
    }
    
    /*
     * 용도 : 강사 이름, 아이디, 비밀번호 수정
     */
    public void modify(HttpServletRequest req, DAS2 das) 
    {
    	String sql = "";
    	ArrayList <String> columnMap = new ArrayList <String>();
    	// Positional parameters: the four adds below must stay in the order of the question marks,
    	// name, id, password, rawid.
    	sql = "UPDATE TUTOR_MST SET NAME=?, USER_ID=?, PASSWD=? WHERE RAWID = ?";
    	
    	columnMap.add (req.getParameter("user_name"));
    	columnMap.add (req.getParameter("user_id"));
    	columnMap.add (req.getParameter("passwd"));
    	columnMap.add (req.getParameter("rawid"));
    	
    	try
    	{
    		// 가입 때 함께 만든 USER_MST 의 강사 행도 (기본 로그인 창이 읽는다)
    		das.execute("updateTutorUser", "UPDATE USER_MST SET NAME=?, USER_ID=?, PASSWD=? WHERE USER_TYPE_CD = 'T' AND USER_ID = (SELECT USER_ID FROM TUTOR_MST WHERE RAWID = ?)", columnMap);
    		// Runs after the USER_MST update because that update finds the old login id through
    		// TUTOR_MST by rawid; with TUTOR_MST changed first, the subquery would return the new
    		// id and miss the old USER_MST row. Both statements take the same four values in the
    		// same order.
    		das.execute("updateTutor", sql, columnMap);
    	} catch(Exception e) {
    		Exception_Error_Print.error_print(e, this.getClass().getName(), "modify");
    		req.setAttribute("RESULT_MSG", "\ucc98\ub9ac \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
    	}  finally {
			// The connection is closed here, so nothing after modify in execute can read from das.
			das.close () ;		
		}	
    }
    
    
    /*
     * 용도 : 강사 이동용 지역별 학원 목록 조회
     */
    public void getAcademy_1(HttpServletRequest req, DAS2 das) 
    {
    	String sql = "";
    	// Reads the second area list, "areaList_1", and stores its rows under "getAcademy_m1", so
    	// they do not replace a "getAcademy" result on the same page.
    	String areaCode = req.getParameter("areaList_1");
    	IHashMap columnMap = new IHashMap();
    	sql = "SELECT * FROM (SELECT RAWID, NAME FROM ACADEMY_MST WHERE AREA_CD = :AREA_CD AND DEL_YN = 'N'"
    		+" AND FRANCHISE_CD = '" + f_cd + "' "
				+" AND ORGANIZATION_TYPE_CD = '"+AppConfig.getInstance().getOrgCd()+"'"
    		+"\tORDER BY NAME) ";
    	
    	try
    	{
    		columnMap.put("AREA_CD", areaCode);
    		das.select("getAcademy_m1", sql, columnMap);
    		req.setAttribute("record", das);
    		req.setAttribute("job_name", "getAcademy_m1");
    	} catch(Exception e) {
    		Exception_Error_Print.error_print(e, this.getClass().getName(), "getAcademy");
    	}
    }
	
	/*
	 * 용도 : 선택한 강사들을 다른 학원으로 이동하고 해당 학원 반의 담당 강사 해제
	 */
	public void Tutor_move(HttpServletRequest req, DAS2 das){
    	String sql = "";
		int i = 0;
    	try
    	{
			String[] user_id = req.getParameterValues("user_id");
			// Every tutor's two updates share one transaction, and commit is reached only after
			// the whole loop finishes without an exception.
			das.beginTrans();
			
			// user_id holds one value for each selected tutor; each one gets its own academy
			// update and its own class update.
			for(i = 0; i < user_id.length; i++){
				ArrayList <String> columnMap = new ArrayList <String>();
		    	sql = "UPDATE TUTOR_MST SET ACADEMY_RAWID = ? WHERE USER_ID = ?";
		    	columnMap.add (req.getParameter("ch_academyRawid"));
		    	columnMap.add (user_id[i]);
				das.execute("updateUser", sql, columnMap);
				columnMap.clear();
				// Clears the tutor on classes that are not deleted and belong to any academy other
				// than the target, so classes in the new academy keep the tutor. The subquery
				// finds the tutor by USER_ID, which the previous update left unchanged.
				sql = "UPDATE CLASS_MST SET TUTOR_RAWID = '' WHERE TUTOR_RAWID = " 
					+"(SELECT RAWID FROM TUTOR_MST WHERE USER_ID = ?)" 
					+" AND DEL_YN = 'N' AND ACADEMY_RAWID <> ?";
				columnMap.add (user_id[i]);
				columnMap.add (req.getParameter("ch_academyRawid"));

				das.execute("updateC_Mst", sql, columnMap);
				
			}
			// Commits all tutors at once; an exception anywhere in the loop skips this line and
			// leaves the error message for execute.
			das.commit();
    	} 
		catch(Exception e) {
    		Exception_Error_Print.error_print(e, this.getClass().getName(), "Tutor_move");
    		req.setAttribute("RESULT_MSG", "\ucc98\ub9ac \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
    	}  
		finally {
			// Closes the shared connection whether or not the move succeeded.
			das.close () ;		
		}	
    }
}
