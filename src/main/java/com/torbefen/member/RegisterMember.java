/*
 * Handles member sign-up and account-lookup requests for three user types, S, A and T, by
 * branching in execute on the "method" parameter. Each branch calls the helpers below and then
 * does one of three things: sets request attributes plus a JSP URL, sets a return string, or
 * writes text or JSON straight to the response. Database work goes through one DAS3 built per
 * request from the configured database name. Each register helper opens a transaction, inserts the
 * type's master row and a matching USER_MST row, then commits and returns 1, or rolls back and
 * returns 0.
 */
package com.torbefen.member;

import com.garvetec.bizwork.ajax.common.sql.SQLCommonList;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.mail.MailBean;
import com.garvetec.core.util.mail.SendMail;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class RegisterMember implements Command{
	private Logger logger = Logger.getLogger(this.getClass());
	
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res){
		ActionForward forward = new ActionForward();
		try{
			// The encoding is set before any getParameter call, because the servlet container only
			// applies it to parameters that have not been read yet.
			req.setCharacterEncoding("utf-8");
			}catch(UnsupportedEncodingException e){
				Exception_Error_Print.error_print(e,this.getClass().getName(),"UnsupportedEncodingException");
		}
		
		String method = req.getParameter("method");
		String user_type = req.getParameter("user_type");
		DAS3 das = null;
		
		// If construction fails the error is only printed, so das stays null and every helper
		// called below receives null.
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, this.getClass().getName(), "execute");
		}

		// Loads area codes and grade rows for the form. The view name is built from user_type: "S"
		// with sitemap "Y" gives /common/template.jsp?viewURL=/member/S_register.jsp.
		if(method.equals("policy")){
			req.setAttribute("area",policy(das));
	    	req.setAttribute("grade",grade(das));
	    	if(AppConfig.getInstance().getSitemapYN().equals("Y"))
	    		forward.setURL("/common/template.jsp?viewURL=/member/" + user_type + "_register.jsp");
	    	else
	    		forward.setURL("/member/" + user_type + "_register.jsp");
			
		}else if(method.equals("check_id")){			
			// check_id returns "Y" when the ID is already taken, "N" when it is free, and "" when
			// the query throws.
			req.setAttribute("checkId",check_id(das,req.getParameter("user_type"),req.getParameter("user_id")));						
	    	forward.setURL("/member/check_id.jsp");	  	
	    	
	    }else if(method.equals("dupleCheckId")){	
			// Runs the same check as check_id but hands the bare flag back through setReturnStr
			// instead of rendering a JSP.
			String dupleCheckId = check_id(das, req.getParameter("user_type"), req.getParameter("user_id"));			
			forward.setReturnStr(dupleCheckId);		
	    				
		}else if(method.equals("tutorIdUpdate")){
			// tutorIdUpdate's 1 or 0 is turned into the string "1" or "0" for the caller.
			String registResult = Integer.toString(tutorIdUpdate(das, req));
			forward.setReturnStr(registResult);	
			
		}else if(method.equals("check_gameid")){
			// The flag is "Y" when any academy, or any tutor or user linked to an academy, already
			// uses the nickname.
			req.setAttribute("checkgameId",check_gameid(das,req.getParameter("gameid")));
	    	forward.setURL("/member/check_gameid.jsp");
	    	
	    }else if(method.equals("search_address")){
	    	// Each address entry is a "code;address" string. The search term is echoed back so the
	    	// page can show what was searched.
	    	req.setAttribute("addr",search_address(das,req.getParameter("dong")));
	    	req.setAttribute("dong",req.getParameter("dong"));
	    	forward.setURL("/member/search_zipcode.jsp");
	    	
	    }else if(method.equals("search_address2")){
	    	// Runs the same lookup as search_address but renders the second zip-code page.
	    	req.setAttribute("addr",search_address(das,req.getParameter("dong")));
	    	req.setAttribute("dong",req.getParameter("dong"));
	    	forward.setURL("/member/search_zipcode2.jsp");
	    	
	    }else if(method.equals("checkJumin")){
	    	// check_jumin answers "Y" only when a row with that number exists, within the given
	    	// academy for S and T users.
	    	req.setAttribute("checkJumin",check_jumin(das,req.getParameter("juminNumber"),user_type,req.getParameter("academy_code")));
	    	forward.setURL("/member/check_jumin_a.jsp");
	    	
	    }else if(method.equals("register")){	
	    	
	    	// Registration is chosen by user_type. Any other value leaves registResult unset, yet
	    	// register_a.jsp is still the target.
	    	if(user_type.equals("S")){
	    		req.setAttribute("registResult",Integer.toString(registerUser(das,req)));
	    	}else if(user_type.equals("A")){
	    		req.setAttribute("registResult",Integer.toString(registerAcademy(das,req)));
	    	}else if(user_type.equals("T")){
	    		req.setAttribute("registResult",Integer.toString(registerTutor(das,req)));
	    	}
	    	forward.setURL("/member/register_a.jsp");
	    	
		}else if(method.equals("go_join_page")){				
			req.setAttribute("is_agree","Y");
			req.setAttribute("area",policy(das));
			// The forward target comes straight from the returnURL parameter, with is_agree preset
			// to "Y".
			forward.setURL(req.getParameter("returnURL"));	
			
		}else if(method.equals("sendMail")){			
			SendMail sendMail = new SendMail();
			MailBean bean = new MailBean();			
			String name = "";
			// The data parameter picks the mail kind: "ID", "PASS", or anything else, including
			// absent, which becomes "" and sends the guardian consent mail.
			String data_type = req.getParameter("data") == null ? "" : req.getParameter("data");
			bean.setFilePath(req.getParameter("htmlPath")); 
			bean.setFrom(req.getParameter("from"));
			bean.setTo(req.getParameter("to"));
			
			// A non-empty data value addresses the mail by user_name; the consent mail uses
			// parent_name.
			if(!data_type.equals("")){
				name = req.getParameter("user_name");				
			}else{
				name = req.getParameter("parent_name");
			}
			
			bean.setName(name);
	        bean.setId("MAIL_ACCOUNT_ID");
	        bean.setPasswd("MAIL_ACCOUNT_PASSWORD");	        
	        			
			// 아이디, 비밀번호는 찾기 조건(searchInfo 와 같은 값)으로 찾은 회원의 것을 그 회원의 메일 주소로만 보낸다
			LinkedHashMap<String, String> found = new LinkedHashMap<String, String>();
			// For ID and PASS mails the recipient set from the "to" parameter is replaced by the
			// email of the first row searchInfo finds. With no match, found stays empty and the
			// recipient becomes null.
			if(data_type.equals("ID") || data_type.equals("PASS")){
				LinkedList<Object> rowset = searchInfo(das, req);
				if(rowset.size() > 0) found = (LinkedHashMap<String, String>) rowset.get(0);
				bean.setTo(found.get("email"));
			}
			if(data_type.equals("ID")){
				bean.setUserId(found.get("user_id"));
				bean.setTitle("아이디 & 비밀번호 찾기 메일");
			}else if(data_type.equals("PASS")){
				// For PASS the stored passwd value travels in the bean's userId field, so the
				// template receives it in the same slot as an ID.
				bean.setUserId(found.get("passwd"));
				bean.setTitle("아이디 & 비밀번호 찾기 메일");
			}else{
				bean.setUserId("");
				bean.setTitle("14세 미만 회원가입 부모(법정대리인)동의서입니다.");
			}		       
	        
	        // This branch writes its reply directly and sets no forward URL; the forward object is
	        // still returned at the end.
	        res.setContentType("text/text;charset=UTF-8"); 
			res.setCharacterEncoding("UTF-8"); 
			res.setHeader("Cache-control", "no-cache"); 
			PrintWriter out = null;
		
			try {
				out = res.getWriter();
				String resultMsg = "";
		        // sendMail's boolean result only chooses which of the two messages is written.
		        if(sendMail.sendMail(bean, data_type)){        	
		        	resultMsg = "메일이 발송되었습니다.";
		        	out.write(resultMsg);	    	        		        		        	
		        }else{
		        	resultMsg = "메일 발송 중 오류가 발생하였습니다.";
		        	out.write(resultMsg);	    	        		        
		        }
				out.close(); 
			} catch (IOException e) {
				logger.error(e);
			}   			
		}else if(method.equals("searchInfo")){
			// A response body is written only when searchInfo finds at least one row; otherwise
			// nothing is written.
			LinkedList<Object> rowset = new LinkedList<Object>();
			rowset = searchInfo(das,req);
			
			if(rowset.size() > 0){
				res.setContentType("text/text;charset=UTF-8"); 
	   			res.setCharacterEncoding("UTF-8"); 
	   			res.setHeader("Cache-control", "no-cache"); 
	   			PrintWriter out = null;	   	  			
	   			try {
	   				out = res.getWriter();	   				
	   				JSONObject userInfo = new JSONObject();
	   				LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
	   				
	   				// Only the first matching row is used, and just its name and email are
	   				// returned as JSON.
	   				dataMap = (LinkedHashMap<String, String>)rowset.get(0);
	   				
	   				String user_name	 	= dataMap.get("name");
	   				String user_email 		= dataMap.get("email");
	   				
	   				// 아이디와 비밀번호는 돌려주지 않고 sendMail 로 회원의 메일 주소에만 보낸다
	   				userInfo.put("user_name", user_name);
	   				userInfo.put("user_email", user_email);
	   				
	   				out.write(userInfo.toString());
	   				out.close();
	   			}catch (Exception e) {
	   				logger.error(e);
	   			}
				
			}
		}
				
		// user_type is set for every branch. Using a forward rather than a redirect keeps the
		// request attributes visible to the JSP.
		req.setAttribute("user_type",user_type);
		forward.setRedirect(false);			

		return forward;
	}
	
	//if메일 보낼때 매칭아이디 정보를 유저정보에서 확인하여 메일을 발송하는 것을 확인하는 메소드 
	private LinkedList<Object> searchInfo(DAS3 das, HttpServletRequest req) {
		// Builds a parameterised query against the table chosen by tmp_user_type, matching name,
		// email and phone. The phone column is CELL_NUMBER for academies and SHELNUM otherwise.
		// Results come back as row maps read with lowercase keys such as email and user_id.
		LinkedList<Object> rowset = new LinkedList<Object>();	
		LinkedList<String> dataList = new LinkedList<String>();	
		String sql = "";
		String user_type		= req.getParameter("tmp_user_type");
		String user_name		= req.getParameter("tmp_user_name");
		String user_phone		= req.getParameter("tmp_user_phone");
		String user_email		= req.getParameter("tmp_user_email");
		String search_type		= req.getParameter("search_type");
		String user_id			= "";
		String table_name		= "";
		
		// tmp_user_id is read only for a search_type of "PW"; any other search matches without it.
		if(search_type.equals("PW")){
			user_id	= req.getParameter("tmp_user_id");
		}
		
		// For a user_type other than A, T or S, table_name stays empty and the statement has no
		// table. The exception is logged and the empty list is returned.
		if(user_type.equals("A")){
			table_name = "ACADEMY_MST";	
		}else if(user_type.equals("T")){
			table_name = "TUTOR_MST";	
		}else if(user_type.equals("S")){
			table_name = "USER_MST";	
		}
		
		try{			
			sql = sql + "SELECT RAWID, NAME, USER_ID, PASSWD, EMAIL ";
			sql = sql + "FROM " + table_name + " ";
			sql = sql + "WHERE NAME = ? AND EMAIL = ? ";
			
			if(user_type.equals("A")){
				sql = sql + "AND CELL_NUMBER = ? ";
			}else{
				sql = sql + "AND SHELNUM = ? ";
			}

			// The bind order must follow the placeholders: name, email, phone, and then user_id
			// when "AND USER_ID = ?" is appended.
			dataList.add(user_name);
			dataList.add(user_email);
			dataList.add(user_phone);
			
			if(search_type.equals("PW")){			
				sql = sql + "AND USER_ID = ? ";
				dataList.add(user_id);
			}
			
			rowset = das.select(null, sql, dataList);			
		} catch(Exception e){
			logger.error(e);
		}
		
		return rowset;
	}

	/**
	 * Returns the GRADE_CD rows that are in use, in RAWID order, skipping the two descriptions
	 * named in the query. If the query throws, the result is null, because rowset starts as null.
	 */
	public LinkedList grade(DAS3 das){		
		LinkedList rowset = null;
		LinkedList columnMap = new LinkedList();
		String sql="";
		
		try{
			sql = "SELECT CODE, DESCRIPTION FROM CODE_MST" +
				" WHERE CATEGORY='GRADE_CD'" +
				" AND DESCRIPTION <> '미설정'" +
				" AND DESCRIPTION <> '특목반'" +
				" AND USE_YN='Y' ORDER BY RAWID";
						
			rowset = das.select(null, sql, columnMap);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
			
	/**
	 * Turns each AREA code row into "code;name". For example, a row with code 01 and name Area
	 * becomes "01;Area". The list is empty if the query throws.
	 */
	public ArrayList<String> policy(DAS3 das){

		ArrayList<String> area = new ArrayList<String>();
		
		LinkedList rowset = null;
		LinkedList columnMap = new LinkedList();
		LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
		
		String sql="";

		try{
			sql = "SELECT * FROM (SELECT CODE, NAME FROM CODE_MST" +
					" WHERE CATEGORY = 'AREA'" +
					" AND USE_YN = 'Y' ORDER BY CODE_ORDER) ";

			rowset = das.select(null, sql, columnMap);
			
			for(int i=0; i<rowset.size(); i++){
				temp = (LinkedHashMap<String, String>)rowset.get(i);
				
				area.add(temp.get("code") + ";" + temp.get("name"));
			}			
		}catch(Exception e){
			logger.error(e);
		}
		return area;
	}

	/**
	 * For S only USER_MST is checked. For every other type the ID is checked across ACADEMY_MST,
	 * TUTOR_MST and USER_MST through a UNION, with the same ID bound once per table. tblName is
	 * used only in the S query.
	 */
	public String check_id(DAS3 das, String user_type, String user_id){
			
		LinkedList<String> rowset = null;	
		LinkedList<String> columnMap = new LinkedList<String>();	
		String returnValue = "";
		String tblName = "";
		String sql = "";
		
		if(user_type.equals("S")){
			tblName = "user_mst";
		}else if(user_type.equals("T")){
			tblName = "tutor_mst";
		}else if(user_type.equals("A")){
			tblName = "academy_mst";
		}
			
		try{								
			if(user_type.equals("S")){
				sql = "SELECT RAWID FROM " + tblName + " WHERE USER_ID = ?";
				columnMap.add(user_id);
			}else{
				sql = "SELECT USER_ID FROM ACADEMY_MST WHERE USER_ID = ? " +
						"UNION SELECT USER_ID FROM TUTOR_MST WHERE USER_ID = ? " +
						"UNION SELECT USER_ID FROM USER_MST WHERE USER_ID = ? ";
				columnMap.add(user_id);
				columnMap.add(user_id);
				columnMap.add(user_id);
			}
								
			rowset = das.select(null, sql, columnMap);
			// An empty result means the ID is free ("N"); any row means it is taken ("Y").
			returnValue = rowset.size() == 0 ? "N" : "Y";
		
		}catch(Exception e){			
			Exception_Error_Print.error_print(e,this.getClass().getName(),"check_id");
		}	
						
		return returnValue;
	}

	public String check_gameid(DAS3 das, String gameid){
	
		LinkedList rowset = null;				
		LinkedList columnMap = new LinkedList();
		String returnValue = "";
		String sql="";
		
		try{
			// The LEFT JOINs start from ACADEMY_MST, so a tutor or user nickname is found only
			// when its ACADEMY_RAWID matches an academy row.
			sql = 	"SELECT * FROM " +
					"ACADEMY_MST AM LEFT JOIN TUTOR_MST TM ON AM.RAWID = TM.ACADEMY_RAWID " +
					"LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID " +
					"WHERE AM.GAME_NICKNAME= ? " +
					"OR TM.GAME_NICKNAME= ? OR UM.GAME_NICKNAME = ?";
			columnMap.add(gameid);
			columnMap.add(gameid);
			columnMap.add(gameid);
			
			rowset = das.select(null, sql, columnMap);
			returnValue = rowset.size() == 0 ? "N" : "Y";
			
		}catch(Exception e){
			logger.error(e);
		}	
		
		return returnValue;
	}

	public ArrayList<String> search_address(DAS3 das, String dong){

		LinkedList rowset = null;
		LinkedList columnMap = new LinkedList();
		String sql = "";		
		ArrayList<String> returnValue = new ArrayList<String>();
		LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
		
		try{
			sql = "SELECT * FROM (SELECT CODE, ADDRESS FROM ZIP_CODE WHERE DONG LIKE ? ORDER BY RAWID) ";
			// The term is wrapped in wildcards for a substring match: dong "abc" is bound as
			// "%abc%".
			columnMap.add("%" + dong + "%");
			
			rowset = das.select(null, sql, columnMap);
			
			for(int i=0; i<rowset.size(); i++){
				temp = (LinkedHashMap)rowset.get(i);
				returnValue.add(temp.get("code") + ";" + temp.get("address"));
			}			
		}catch(Exception e){
			logger.error(e);
		}
		return returnValue;
	}

	/**
	 * Answers "N" without querying for an unknown user type, or when the number without hyphens
	 * equals the fixed value shown. Otherwise it answers "Y" if a row exists.
	 */
	public String check_jumin(DAS3 das, String jumin_number,String user_type,String academy_code){
				
		LinkedList rowset = null;				
		LinkedList<String> columnMap = new LinkedList<String>();
		LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
		
		String tblName = "";
		String returnValue = "N";
		String sql= "";		
		
		if(user_type.equals("S")){
			tblName = "USER_MST";
		}else if(user_type.equals("T")){
			tblName = "TUTOR_MST";
		}else if(user_type.equals("A")){
			tblName = "ACADEMY_MST";
		}else{
			return returnValue;
		}			
		if(jumin_number.replace("-","").equals("1111111043531")){			
			return returnValue;
		}
		try{
			
			sql = "SELECT RAWID FROM " + tblName + " WHERE JUMIN_NUMBER = ?";
				
			// For S and T the match is limited to the academy whose CODE is academy_code;
			// academies are matched by number alone.
			if(!user_type.equals("A")){
				sql = sql.concat(" AND ACADEMY_RAWID = (SELECT RAWID FROM ACADEMY_MST WHERE CODE = ?)");				
			}
			
			// Hyphens are removed before binding, so "123456-1234567" is bound as "1234561234567",
			// matching the form used in the check above.
			columnMap.add(jumin_number.replace("-", ""));
			if(!user_type.equals("A")){
				columnMap.add(academy_code);
			}
		
			rowset = das.select(null, sql, columnMap);
			returnValue = rowset.size() == 0 ? "N" : "Y";
			
		}catch(Exception e){
			logger.error(e);
		}	
		
		return returnValue;
	}

	public int registerUser(DAS3 das, HttpServletRequest req){
		String remoteAddr = req.getRemoteAddr() == null ? "" : req.getRemoteAddr();				
		String sql = "";
		int returnValue = 0;
		Connection conn = null;
		
		try{			
			// Both inserts below share one connection, so a failure in either one rolls back the
			// whole registration.
			conn = das.beginTrans();
			LinkedList columnMap = new LinkedList();
			LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
			LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
			LinkedList rowset = new LinkedList();
				
			// One query returns both the academy's RAWID and a fresh USER_MST_SEQ value. The
			// sequence value becomes the new user's RAWID and is reused for the status-history
			// row.
			sql = "SELECT RAWID, USER_MST_SEQ.nextval USER_RAWID FROM ACADEMY_MST WHERE CODE = ? AND ORGANIZATION_TYPE_CD = ? ";
			columnMap.add(req.getParameter("academyCode"));
			columnMap.add(AppConfig.getInstance().getOrgCd());
			
			rowset = das.select(conn, sql, columnMap);
			
			// The loop keeps only the last row. With no matching academy, temp stays empty and
			// both IDs are null.
			for(int i=0; i<rowset.size(); i++){
				temp = (LinkedHashMap<String, String>)rowset.get(i);
			}
			
			String academy_rawid 	= temp.get("rawid");		
			String user_rawid 		= temp.get("user_rawid");		
			// The three parent phone parts are joined, with missing parts treated as "": "010",
			// "1234", "5678" gives "01012345678".
			String parents_num 		= req.getParameter("parentHp_01") == null ? "" : req.getParameter("parentHp_01");
			parents_num 			= parents_num + (req.getParameter("parentHp_02") == null ? "" : req.getParameter("parentHp_02"));
			parents_num 			= parents_num + (req.getParameter("parentHp_03") == null ? "" : req.getParameter("parentHp_03"));
			
			
			dataMap.put("RAWID", user_rawid);
			dataMap.put("ACADEMY_RAWID", academy_rawid);
			dataMap.put("NAME", req.getParameter("name"));
			dataMap.put("SEX_CD", req.getParameter("sex"));
			dataMap.put("BIRTH_DT", req.getParameter("birthDay") == null ? "" : req.getParameter("birthDay"));
			dataMap.put("ADDRESS1", req.getParameter("addr1") == null ? "" : req.getParameter("addr1"));
			dataMap.put("ADDRESS2", req.getParameter("address2") == null ? "" : req.getParameter("address2"));
			dataMap.put("USER_ID", req.getParameter("userId"));
			dataMap.put("PASSWD", req.getParameter("passwd"));
			dataMap.put("INTRO", req.getParameter("intro") == null ? "" : req.getParameter("intro"));
			dataMap.put("MYMOTTO", req.getParameter("mymotto") == null ? "" : req.getParameter("mymotto"));
			dataMap.put("USER_STATUS_CD", "01");
				
			dataMap.put("DEL_YN", "N");					
						
			if(!req.getParameter("user_email").equals("")){				
				dataMap.put("EMAIL", req.getParameter("user_email")+"@"+req.getParameter("userDomain"));
			}else{
				dataMap.put("EMAIL", "");
			}
			
			String parent_email = req.getParameter("parent_email") == null ? "" : req.getParameter("parent_email"); 
			
			if(!parent_email.equals("")){				
				dataMap.put("EMAIL_PARENT", req.getParameter("parent_email")+"@"+req.getParameter("parentDomain"));
			}else{
				dataMap.put("EMAIL_PARENT", "");
			}
			
			dataMap.put("JUMIN_NUMBER", req.getParameter("juminNumber") == null ? "" : req.getParameter("juminNumber"));
			dataMap.put("ENNAME", req.getParameter("en_name"));
			dataMap.put("TELNUM", req.getParameter("tel_01")+req.getParameter("tel_02")+req.getParameter("tel_03"));
			dataMap.put("SHELNUM", req.getParameter("userHp_01")+req.getParameter("userHp_02")+req.getParameter("userHp_03"));
			dataMap.put("PARENTNUM", parents_num);
			dataMap.put("CREATE_DT+SYSDATE", "");
			
			dataMap.put("USER_IP", remoteAddr);					
			dataMap.put("GRADE_CD", req.getParameter("grade"));
			dataMap.put("USER_TYPE_CD", "S");
			
			das.insert(conn, "USER_MST", dataMap);
			// The same map is cleared and reused to build the second row.
			dataMap.clear();
			rowset.clear();
			columnMap.clear();
			
	        // This records the new user's status moving from "00" to "01", matching the
	        // USER_STATUS_CD just inserted.
	        dataMap.put("RAWID+SEQ_USER_STATUS_TRX.NEXTVAL", "");
			dataMap.put("USER_RAWID", user_rawid);
			dataMap.put("FROM_USER_STATUS_CD", "00");			
			dataMap.put("TO_USER_STATUS_CD", "01");						
			dataMap.put("CREATE_DT+SYSDATE", "");		
			dataMap.put("MODIFY_USER_TYPE", req.getParameter("user_type"));
		    
			das.insert(conn, "USER_STATUS_TRX", dataMap);
		    das.commit(conn);
		    
		    returnValue = 1;
			
		}catch(Exception e){
			System.out.println(e);
			logger.error(e);
			// Any exception undoes both inserts, and returnValue stays 0.
			das.rollback(conn);
		}
		return returnValue;
	}

	public int registerAcademy(DAS3 das, HttpServletRequest req){	
		int returnValue = 0;
		int iResult = 0;
		String f_cd = AppConfig.getInstance().getFranchiseCd();
		String server_rawid = "";
		// For org code AC the server RAWID comes from the request; for other orgs it comes from
		// configuration.
		if(AppConfig.getInstance().getOrgCd().equals("AC")){
			server_rawid = req.getParameter("server_rawid") == null ? "" : req.getParameter("server_rawid");
		}else{
			server_rawid = AppConfig.getInstance().getServerRawid();
		}
		String product_cd = AppConfig.getInstance().getProductCd();
		String org_cd = AppConfig.getInstance().getOrgCd();
		String charge_type_cd = AppConfig.getInstance().getProperty("coupon.chargetypecd");
		
		// AC
		String signboard_name = req.getParameter("signboard_name");
		String sticker_name = req.getParameter("sticker_name");
		String sticker_phonenumber = req.getParameter("sticker_phonenumber");
		String set_type = req.getParameter("set_type");		
		
		String academy_rawid = "";
		String sql = "";
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> userDataMap = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> dataMap_support = new LinkedHashMap<String, String>();
 
		SQLCommonList sqlcommonlist = null;
		
		Connection conn = null;
		
		try{
			conn = das.beginTrans();			
			// Main Academy
			sql = "SELECT ACADEMY_MST_SEQ.NEXTVAL RAWID FROM DUAL";
			rowset = das.select(null, sql, null);
			academy_rawid = ((LinkedHashMap)rowset.get(0)).get("rawid").toString();
			
			dataMap.put("RAWID", academy_rawid);
			dataMap.put("ORGANIZATION_TYPE_CD", org_cd);
			dataMap.put("NAME", req.getParameter("academy_name"));
			dataMap.put("CODE", "");
			dataMap.put("PRESIDENT", req.getParameter("name"));
			dataMap.put("USER_ID", req.getParameter("userId"));
			dataMap.put("PASSWD", req.getParameter("passwd"));
			dataMap.put("AREA_CD", req.getParameter("area"));
			dataMap.put("TEL_NUMBER", req.getParameter("tel_01")+req.getParameter("tel_02")+req.getParameter("tel_03"));
			dataMap.put("CELL_NUMBER", req.getParameter("userHp_01")+req.getParameter("userHp_02")+req.getParameter("userHp_03"));
			dataMap.put("ADDRESS1", req.getParameter("addr1"));			
			dataMap.put("ADDRESS2", req.getParameter("address2"));					
			dataMap.put("IS_USED", "W");
			dataMap.put("DEL_YN", "N");
			dataMap.put("SERVER_RAWID", server_rawid);
			dataMap.put("DISPLAY_YN", "N");
			dataMap.put("USE_ACAMAN_YN", "Y");
						
			if(!req.getParameter("user_email").equals("")){				
				dataMap.put("EMAIL", req.getParameter("user_email")+"@"+req.getParameter("userDomain"));
			}else{
				dataMap.put("EMAIL", "");
			}
			
			// When juminNumber equals the fixed value shown, JUMIN_NUMBER is stored as empty; any
			// other value is stored as sent.
			if(!req.getParameter("juminNumber").equals("1111111043531")){				
				dataMap.put("JUMIN_NUMBER", req.getParameter("juminNumber"));
			}else{
				dataMap.put("JUMIN_NUMBER", "");
			}	
			
			dataMap.put("ACADEMY_TYPE_CD", "N");
			
			dataMap.put("CREATE_DT+SYSDATE", "");
			dataMap.put("ACADEMY_CALL_CD", "N");
			
			dataMap.put("BILL_TYPE_CD", "N");
			dataMap.put("PRODUCT_GROUP_CD", product_cd);
			dataMap.put("FRANCHISE_CD", f_cd);
			
			dataMap.put("TEXTBOOK_MEMBER_START+SYSDATE", "");
			dataMap.put("TEXTBOOK_MEMBER_END", "3000-01-01");
			
			// VT
			if(f_cd.equals("VT"))
				dataMap.put("BASE_PRICE", "9900");
			else
				dataMap.put("BASE_PRICE", "");
			
		
			dataMap.put("REG_NUMBER", req.getParameter("reg_number"));
			dataMap.put("BUSINESS_STATUS", req.getParameter("business_status"));
			dataMap.put("BUSINESS_EVENT", req.getParameter("business_event"));
			dataMap.put("BRAND_NAME", req.getParameter("brand_name"));
			dataMap.put("REPRESENT_NAME", req.getParameter("represent_name"));
			dataMap.put("REAL_ADDRESS1", req.getParameter("real_address1"));
			dataMap.put("REAL_ADDRESS2", req.getParameter("real_address2"));
			
			if(AppConfig.getInstance().getOrgCd().equals("AC")){
				dataMap.put("MANAGER_EMAIL", req.getParameter("manager_email"));
				dataMap.put("MANAGER_HP", req.getParameter("manager_hp1")+"-"+req.getParameter("manager_hp2")+"-"+req.getParameter("manager_hp3"));							
			}
			
			dataMap.put("CHARGE_TYPE_CD", charge_type_cd);
			dataMap.put("BILL_YN", "N");
			
			// PAY_CD "M" is set only when the org code is SR and the request arrives on one
			// particular server name.
			if(AppConfig.getInstance().getOrgCd().equals("SR") && req.getServerName().equals("s.member-site.example")) {				
				dataMap.put("PAY_CD", "M");
			}
			
			dataMap.put("BUSINESS_CD", AppConfig.getInstance().getKeyValue("custom.businesscd"));			
			dataMap.put("MOBILE_YN", "Y");
			
			if(AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N")) {
				dataMap.put("LMS_YN", "Y");
			}
			
			// User Parts			
			userDataMap.put("RAWID + USER_MST_SEQ.NEXTVAL", "");
			// The academy's login row in USER_MST reuses the academy's name, ID and password, with
			// USER_TYPE_CD "A".
			userDataMap.put("ACADEMY_RAWID", academy_rawid);
			userDataMap.put("NAME", req.getParameter("academy_name"));
			userDataMap.put("ADDRESS1", req.getParameter("addr1"));			
			userDataMap.put("ADDRESS2", req.getParameter("address2"));			
			userDataMap.put("USER_ID", req.getParameter("userId"));
			userDataMap.put("PASSWD", req.getParameter("passwd"));
			userDataMap.put("USER_TYPE_CD", "A");
				
			userDataMap.put("DEL_YN", "N");				
			
			das.insert(conn, "ACADEMY_MST", dataMap);
			das.insert(conn, "USER_MST", userDataMap);

			String academy_mst_sequence = academy_rawid;		
			// A support-info row is written only for org codes AC, SR and EB. AC always records a
			// signboard and adds a sticker when set_type is "B". SR and EB record a signboard for
			// set_type "A" and a sticker for "B".
			if(AppConfig.getInstance().getOrgCd().equals("AC") || AppConfig.getInstance().getOrgCd().equals("SR") || AppConfig.getInstance().getOrgCd().equals("EB")){
				if(AppConfig.getInstance().getOrgCd().equals("AC")){
					dataMap_support.put("RAWID + SEQ_ACADEMY_SUPPORT_INFO.NEXTVAL", "");
					dataMap_support.put("ACADEMY_RAWID", academy_mst_sequence);					
					dataMap_support.put("SIGNBOARD_YN", "Y");
					dataMap_support.put("SIGNBOARD_NAME", signboard_name);
					if(set_type.equals("B")){
						dataMap_support.put("STICKER_YN", "Y");
						dataMap_support.put("STICKER_NAME", sticker_name);
						dataMap_support.put("STICKER_PHONENUMBER", sticker_phonenumber);
					}					
				}else if(AppConfig.getInstance().getOrgCd().equals("SR") || AppConfig.getInstance().getOrgCd().equals("EB")){
					dataMap_support.put("RAWID + SEQ_ACADEMY_SUPPORT_INFO.NEXTVAL", "");
					dataMap_support.put("ACADEMY_RAWID", academy_mst_sequence);
					if(set_type.equals("A")){
						dataMap_support.put("SIGNBOARD_YN", "Y");
						dataMap_support.put("SIGNBOARD_NAME", signboard_name);
					}										
					if(set_type.equals("B")){
						dataMap_support.put("STICKER_YN", "Y");
						dataMap_support.put("STICKER_NAME", sticker_name);
					}				
				}
				
				dataMap_support.put("CREATE_DT + SYSDATE", "");
				dataMap_support.put("DEL_YN", "N");
				dataMap_support.put("SET_TYPE", set_type);				
				das.insert(conn, "ACADEMY_SUPPORT_INFO", dataMap_support);				
			}	
					
			sqlcommonlist = new SQLCommonList();
			String insert_dt = "";
			rowset.clear();
			// The database's current date is read as a yyyy-mm-dd string for setLearning_YS.
			rowset = das.select(null, "select to_char(sysdate,'yyyy-mm-dd') as insert_dt from dual", null);
			insert_dt = ((LinkedHashMap)rowset.get(0)).get("insert_dt").toString();
					
			
		    try {
		    	// A positive result from setLearning_YS decides whether every insert above is
		    	// committed. Zero or less, or an exception, rolls them all back.
		    	iResult = sqlcommonlist.setLearning_YS(academy_mst_sequence, insert_dt, "start","");
		    	
			    if(iResult > 0){
			    	das.commit(conn);
			    	returnValue = 1;
			    }else{
			    	das.rollback(conn);
			    	returnValue = 0;
			    }
			} catch (Exception e) {
				logger.error(e);
				das.rollback(conn);
			}
			
		}catch(Exception e){		
			logger.error(e);
			das.rollback(conn);
		}
		
		return returnValue;
	}
		
	public int registerTutor(DAS3 das, HttpServletRequest req){	
			
		LinkedList columnMap = new LinkedList();
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> userDataMap = new LinkedHashMap<String, String>();
		
		LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
		LinkedList rowset = new LinkedList();
		int returnValue = 0;
		String sql = "";
		Connection conn = null;
		
		try{
			conn = das.beginTrans();											
			// Resolves the academy code within the configured org. Only the last returned row's
			// RAWID is kept.
			sql = "SELECT RAWID FROM ACADEMY_MST WHERE CODE = ? AND ORGANIZATION_TYPE_CD = ? ";
			columnMap.add(req.getParameter("academyCode"));
			columnMap.add(AppConfig.getInstance().getOrgCd());
			
			rowset = das.select(null, sql, columnMap);
			for(int i=0; i<rowset.size(); i++){
				temp = (LinkedHashMap<String, String>)rowset.get(i);
			}
			String rawid = temp.get("rawid");
			// An unknown academy code is turned into an exception, so the catch rolls back and 0
			// is returned.
			if(rawid == null){
				throw new Exception("academy code not matched");
			}
			
			dataMap.put("RAWID+TUTOR_MST_SEQ.nextval", "");
			dataMap.put("ACADEMY_RAWID", rawid);			
			dataMap.put("NAME", req.getParameter("name"));
			dataMap.put("USER_ID", req.getParameter("userId"));
			dataMap.put("PASSWD", req.getParameter("passwd"));
			// A new tutor starts with status and auth codes "00".
			dataMap.put("TUTOR_STATUS_CD", "00");
			dataMap.put("TUTOR_AUTH_CD", "00");			
			dataMap.put("DEL_YN", "N");
			
			if(!req.getParameter("user_email").equals("")){
				dataMap.put("EMAIL", req.getParameter("user_email")+"@"+req.getParameter("userDomain"));
			}else{
				dataMap.put("EMAIL", "");
			}
			
			dataMap.put("CREATE_DT+SYSDATE", "");
			
			String shelnum = req.getParameter("userHp_01") + "" + req.getParameter("userHp_02") + "" + req.getParameter("userHp_03");
			dataMap.put("SHELNUM", shelnum);
			
			// As with academies, the tutor also gets a USER_MST login row, with USER_TYPE_CD "T"
			// and the same ID and password.
			userDataMap.put("RAWID + USER_MST_SEQ.NEXTVAL", "");
			userDataMap.put("ACADEMY_RAWID", rawid);
			userDataMap.put("NAME", req.getParameter("name"));
			userDataMap.put("USER_ID", req.getParameter("userId"));
			userDataMap.put("PASSWD", req.getParameter("passwd"));
			userDataMap.put("USER_TYPE_CD", "T");
			
			userDataMap.put("DEL_YN", "N");
			
			das.insert(conn, "TUTOR_MST", dataMap);
			das.insert(conn, "USER_MST", userDataMap);
			das.commit(conn);
			returnValue = 1;
		}catch(Exception e){		
			logger.error(e);
			das.rollback(conn);
		}
		
		return returnValue;
	}	
				
	//선생님 아이디 변경시 세션처리
	public int tutorIdUpdate(DAS3 das, HttpServletRequest req){
		
		// Renames the logged-in tutor in two places: the TUTOR_MST row by the session's rawid, and
		// the USER_MST row by the old session user_id. Both are committed together. The session
		// user_id is replaced only after the commit succeeds.
		HttpSession session = req.getSession();
		LinkedHashMap<String, String> updateMap = new LinkedHashMap<String, String>();	
		LinkedList<String> dataList = new LinkedList<String>();
		int returnValue = 0;
		Connection conn = null;
		
		try{
			conn = das.beginTrans();
			String rawid = "";
			
			if(session != null){
				// The session must hold "rawid"; if it is absent, toString throws and the
				// transaction is rolled back.
				rawid = session.getAttribute("rawid").toString();
			}		
			
			updateMap.put("USER_ID", req.getParameter("user_id"));		
			dataList.add(rawid);		
			das.update(conn, "TUTOR_MST", updateMap, "WHERE RAWID = ?", dataList);
			// 가입 때 함께 만든 USER_MST 의 강사 행도 새 아이디로
			LinkedList<String> userList = new LinkedList<String>();
			// The old ID is read from the session here, before the session user_id is overwritten;
			// that order is what lets this update find the USER_MST row.
			userList.add((String) session.getAttribute("user_id"));
			das.update(conn, "USER_MST", updateMap, "WHERE USER_ID = ? AND USER_TYPE_CD = 'T'", userList);
			das.commit(conn);
			
			returnValue = 1;
			
			session.setAttribute("user_id", req.getParameter("user_id"));
			
		}catch(Exception e){
			logger.error(e);
			das.rollback(conn);
		}
		
		return returnValue;
	}
}
