package com.torbefen.admin.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class Admin_AcademyAction implements Command {

	/**
	 * This field holds the last statement built. The catch blocks report it, so it names the step
	 * that failed.
	 */
	String sql = "";
	String f_cd = "";	

	String file_name = "/com/mit/torbefen/admin/action/Admin_AcademyAction.java";
	
    /**
     * 작성목적 : 권역별 정보와 프랜차이즈 정보를 가져온다.
     */
    public void init(ActionForward forward, DAS2 das, HttpServletRequest req){	  
		// 권역별 정보 가져오기
		IHashMap columnMap = new IHashMap();
		
		sql = "SELECT code, name FROM code_mst ";
		sql += "WHERE category = 'AREA'";

		try{
			das.select("select_area", sql, columnMap);
			// Both result sets live in the same DAS2 under different names. The view reads each
			// through the name stored in record_name and record_name1.
			req.setAttribute("record", das);
			req.setAttribute("record_name", "select_area");

			// 프랜차이즈 정보 가져오기
			// AC는 CODE_ORDER가 501보다 작고, SC는 CODE_ORDER가 500보다 크다.

			sql = "select * from code_mst where category = 'FRANCHISE_CD' ";

			// AC sees franchise codes with CODE_ORDER up to 500 and SC those from 501 up. Any
			// other org code gets no CODE_ORDER filter here.
			if(AppConfig.getInstance().getOrgCd().equals("AC")){
				sql += "AND CODE_ORDER < 501 ";
			}else if(AppConfig.getInstance().getOrgCd().equals("SC")){
				sql += "AND CODE_ORDER > 500 ";
			}
			// The franchise query has no placeholders, so the map is emptied before it is reused.
			columnMap.clear();
			
			das.select("select_fran", sql, columnMap);
			req.setAttribute("record1", das);
			req.setAttribute("record_name1", "select_fran");
			
		}catch(Exception e){
			Exception_Error_Print.error_print(e, file_name, "init");
		}
	}

    /**
     * 작성목적 : 컨설턴트 정보와 프랜차이즈 정보를 가져온다.
     */
    public void init_con(ActionForward forward, DAS2 das, HttpServletRequest req){
		 // 컨설턴트 정보 가져오기

		IHashMap columnMap = new IHashMap();
		sql = "SELECT * FROM ";
		sql += "(   SELECT RAWID, AREA_NAME CODE_NAME, NAME CON_NAME, USER_ID FROM CONSULTANT_MST ";
		sql += " WHERE DEL_YN = 'N' AND FRANCHISE_CD = '" + f_cd ;
		sql += "' AND ORGANIZATION_TYPE_CD = '" + AppConfig.getInstance().getOrgCd() + "'";
		sql += " ORDER BY AREA_NAME,CON_NAME   )  ";

		try{
			das.select("select_con", sql, columnMap);
			req.setAttribute("record", das);
			req.setAttribute("record_name", "select_con");
			
			sql = "select * from code_mst where category = 'FRANCHISE_CD' ";

			// Unlike init, any org code other than SC falls to the CODE_ORDER < 501 branch.
			if(AppConfig.getInstance().getOrgCd().equals("SC")){
				sql += "AND CODE_ORDER > 500 ";
			}else{
				sql += "AND CODE_ORDER < 501 ";
			}
			
			columnMap.clear();

			das.select("select_fran", sql, columnMap);
			req.setAttribute("record1", das);
			req.setAttribute("record_name1", "select_fran");
		
		}catch(Exception e){
			Exception_Error_Print.error_print(e, file_name, "init_con");
		}
    }

    /**
     * 작성목적 : 프랜차이즈별 혹은 권역별 아카데미에 대한 정보를 가져온다.
     */
	public void request_academy(ActionForward forward, DAS2 das, HttpServletRequest req){
		IHashMap columnMap = new IHashMap();
		
		// Only the "aca" and "pran" modes build a statement in this method.
		String mode = req.getParameter("mode");
		
		//아카데미 정보를 가져오는 부분이다.
		//area_cd(of academy_mst)와 code_mst의 code가 서로 매핑된다.
		//모드가 권역별 정보출력일 때.
		// sc의 경우 organization_type_cd(of academy_mst)로 구분한다.
		
		if(mode.equals("aca")){
			String area_cd = req.getParameter("sel_area");
			
			sql = "SELECT * FROM ";
			sql += "(";
			sql += " SELECT RAWID, NAME, USER_ID FROM ACADEMY_MST WHERE AREA_CD = :AREA_CD ";
			sql += "AND FRANCHISE_CD = '" + f_cd + "' ";
				
			if(AppConfig.getInstance().getOrgCd().equals("SC")){
				sql += "AND ORGANIZATION_TYPE_CD = 'SC' ";
			}
			
			sql += "ORDER BY NAME ASC) ";
			
			// The key must match the :AREA_CD placeholder above.
			columnMap.put("AREA_CD", area_cd);
		}
		//프랜차이즈별 정보출력일 때.
		//franchise_cd 코드마스터의 code와 아카데미마스터의 franchise_cd가 서로 매핑된다.
		else if (mode.equals("pran")){
			String fran = req.getParameter("sel_fran");
			sql = "SELECT * FROM ";
			sql += "(select * from academy_mst where franchise_cd = :FRAN ";
			if(AppConfig.getInstance().getOrgCd().equals("SC")){
				sql += "AND ORGANIZATION_TYPE_CD = 'SC' ";
			}

			sql += "ORDER BY NAME ) ";
			columnMap.put("FRAN", fran);
		}
		
		try{
			das.select("select_academy", sql, columnMap);
			req.setAttribute("record", das);
			req.setAttribute("record_name", "select_academy");
		}catch(Exception e){
			Exception_Error_Print.error_print(e, file_name, "request_academy");
		}
	}

    /**
     * 작성목적 : 아카데미 정보를 출력하는 부분이다.
     */
	public void academy_info(ActionForward forward, DAS2 das, HttpServletRequest req){
		IHashMap columnMap = new IHashMap();
		
		String academy_rawid = req.getParameter("academy_rawid");
		String franchise = "";
		DBRecord row = null;
		if(f_cd.equals("N")){
			franchise = "";
		}else{
			// This clause is spliced in after the INNER JOIN ... ON condition and before WHERE, so
			// it narrows the join to products of one franchise. When f_cd is "N" it is empty and
			// every franchise's groups are listed.
			franchise = "AND PM.FRANCHISE_CD = '" + f_cd + "' ";
		}
		//튜터사용유무(tutor_mst의 del_yn), 유저사용유무(user_mst의 user_status_cd) 출력
		sql = "SELECT DISTINCT AM.REG_NUMBER, AM.NAME, AM.DEL_YN, AM.PRESIDENT, AM.USER_ID, AM.PASSWD, AM.TEL_NUMBER, AM.CELL_NUMBER, AM.ADDRESS1, "
			+ "   AM.ADDRESS2, AM.CODE, AM.IS_USED, AM.DESCRIPTION, AM.DISPLAY_YN, AM.SERVER_RAWID, AM.CONSULTANT_RAWID, "
			+ "TO_CHAR(AM.BILL_START_DT, 'yyyy-mm-dd') BILL_START_DT, TO_CHAR(AM.CONTRACT_DT, 'yyyy-mm-dd') CONTRACT_DT,  "
			+ " TM.TUTOR_NUM, UM.USER_NUM, MIN(TO_CHAR(UM2.CREATE_DT, 'yyyy-mm-dd')) OVER (PARTITION BY UM2.ACADEMY_RAWID) CREATE_DT,  "
			+ " AM.ACADEMY_TYPE_CD, AM.BASE_PRICE, AM.GAME_YN, AM.PRODUCT_GROUP_CD,AM.FRANCHISE_CD,AM.AREA_CD, "
			+ "TO_CHAR(AM.TEXTBOOK_MEMBER_START, 'YYYY-MM-DD') TEXTBOOK_MEMBER_START, "
			+ "TO_CHAR(AM.TEXTBOOK_MEMBER_END, 'YYYY-MM-DD') TEXTBOOK_MEMBER_END, "
			+ "AM.BUSINESS_STATUS, AM.BUSINESS_EVENT, AM.BRAND_NAME, AM.REPRESENT_NAME, AM.REAL_ADDRESS1, AM.REAL_ADDRESS2, "
			+ "AM.MANAGER_EMAIL, AM.MANAGER_HP"
			+ ", AM.BILL_YN"

			// 정산형태
			+ ", AM.CHARGE_TYPE_CD "

			+ "FROM ACADEMY_MST AM "
			+ "  LEFT JOIN ( "
			+ "      SELECT ACADEMY_RAWID, COUNT(RAWID) TUTOR_NUM FROM TUTOR_MST "
			+ "       WHERE ACADEMY_RAWID = :ACADEMY_RAIWD1 "
			+ "    AND DEL_YN = 'N' AND TUTOR_STATUS_CD = '01' "
			+ "    GROUP BY ACADEMY_RAWID "
			+ "  ) TM ON TM.ACADEMY_RAWID = AM.RAWID "
			+ "  LEFT JOIN ( "
			+ "      SELECT ACADEMY_RAWID, COUNT(RAWID) USER_NUM FROM USER_MST "
			+ "      WHERE ACADEMY_RAWID = :ACADEMY_RAIWD2 "
			+ "    AND USER_STATUS_CD = '01' "
			+ "    GROUP BY ACADEMY_RAWID "
			+ ") UM ON UM.ACADEMY_RAWID = AM.RAWID "
			+ "LEFT JOIN USER_MST UM2 ON UM2.ACADEMY_RAWID = :ACADEMY_RAIWD3 "
			+ "WHERE AM.RAWID = :ACADEMY_RAIWD4 ";

		// The same id is bound four times because each named placeholder appears once in the SQL.
		// The keys must match the ACADEMY_RAIWD spelling used there.
		columnMap.put("ACADEMY_RAIWD1", academy_rawid);
		columnMap.put("ACADEMY_RAIWD2", academy_rawid);
		columnMap.put("ACADEMY_RAIWD3", academy_rawid);
		columnMap.put("ACADEMY_RAIWD4", academy_rawid);
		
		try{
			das.select("academy_info", sql, columnMap);
			req.setAttribute("record", das);
			req.setAttribute("record_name", "academy_info");

			// 프랜차이즈 코드 가져오기
			sql = "SELECT " + 
						"  * " + 
				" FROM" + 
			 	"   (" + 
			 	"   SELECT" + 		 	
			 	"   code, name" + 
			 	"     FROM" + 
			 	"   code_mst" + 
			 	"    WHERE" + 
			 	"   category = 'FRANCHISE_CD' AND use_yn = 'Y'" + 
				"    ORDER BY" + 
				"   name) ";
			columnMap.clear();
							
			das.select("getfranchise", sql, columnMap);
			Vector<HashMap<String, String>> f_cd_list = new Vector<HashMap<String, String>>();
			
			while(das.next("getfranchise")){
				row = das.getRecord("getfranchise");
				
				HashMap<String, String> temp = new HashMap<String, String>();				
				temp.put("f_code", row.getValue("CODE"));
		        temp.put("f_name", row.getValue("NAME"));		        
		        
		        f_cd_list.add(temp);
			}
			
			req.setAttribute("f_cd_list", f_cd_list);

			// 지역 코드 가져오기
			sql = "SELECT * FROM (SELECT CODE,NAME FROM CODE_MST WHERE CATEGORY = 'AREA' AND USE_YN = 'Y' ORDER BY CODE) ";
			columnMap.clear();
							
			das.select("getarea", sql, columnMap);
			
			Vector<HashMap<String, String>> area_list = new Vector<HashMap<String, String>>();
			
			row = null;
			
			while(das.next("getarea")){
				row = das.getRecord("getarea");
				
				HashMap<String, String> temp = new HashMap<String, String>();				
				temp.put("area_cd", row.getValue("CODE"));
		        temp.put("area_name", row.getValue("NAME"));
		        
		        area_list.add(temp);
			}
			
			req.setAttribute("area_list", area_list);

			// 프랜차이즈코드에 해당하는 상품그룹의 데이터를 가져온다.
			sql = "SELECT PRODUCT_GROUP_CD,DESCRIPTION,COUNT(RN) OVER(PARTITION BY 0) CNT FROM("
					+"   SELECT ROWNUM RN,PRODUCT_GROUP_CD,DESCRIPTION "
					+" FROM("
					+"  SELECT DISTINCT PRODUCT_GROUP_CD,PGM.DESCRIPTION FROM PRODUCT_GROUP_MST PGM "
					+"  INNER JOIN PRODUCT_MST PM ON PGM.PRODUCT_RAWID = PM.RAWID  "
					+ franchise
					+"WHERE PGM.PRODUCT_GROUP_CD != 'NA' AND PM.DEL_YN = 'N' ORDER BY PGM.DESCRIPTION))   ";

			columnMap.clear();
							
			das.select("getproduct", sql, columnMap);
			
			String[][] product_group = null;
			int rowCount_pg = 0;
			DBRecord row1 = null;
								
			while(das.next("getproduct")){
				row1 = das.getRecord("getproduct");
	
				if(rowCount_pg == 0){
					// CNT is COUNT(RN) OVER (PARTITION BY 0), so every row carries the total row
					// count. The array is sized once, on the first row. For example, three product
					// groups give CNT 3 on each row and a String[3][2]. With no rows the loop
					// never runs and the attribute is set to null.
					product_group = new String[row1.getInt("CNT")][2];
				}
	
				product_group[rowCount_pg][0] = row1.getValue("PRODUCT_GROUP_CD");
				product_group[rowCount_pg][1] = row1.getValue("DESCRIPTION");
				
				rowCount_pg++;
			}
			req.setAttribute("product_group", product_group);
						
			// 서버정보 가져오기
			sql = "SELECT * FROM (SELECT RAWID, DESCRIPTION, COUNT(rawid) OVER (PARTITION BY display_yn) cnt FROM SERVER_MST WHERE DISPLAY_YN = 'Y' ORDER BY RAWID )";
			columnMap.clear();
							
			das.select("getServer", sql, columnMap);
						
			String[][] serverInfo = null;
			int rowCount = 0;
								
			row = null;
			
			while(das.next("getServer")){
				row = das.getRecord("getServer");

				if(rowCount == 0){	
					// cnt is partitioned by display_yn, but the WHERE keeps only DISPLAY_YN = 'Y'.
					// That leaves a single partition, so cnt equals the number of rows returned.
					// With no rows, serverInfo stays null.
					serverInfo = new String[row.getInt("CNT")][2];
				}

				// RAWID is read as an int and stored as text so it fits the String[][] shared with
				// DESCRIPTION.
				serverInfo[rowCount][0] = Integer.toString(row.getInt("RAWID"));
				serverInfo[rowCount][1] = row.getValue("DESCRIPTION");
				
				rowCount++;
			}
			req.setAttribute("serverInfo", serverInfo);

			// 컨설턴트 정보 가져오기
			sql = "SELECT * FROM "
				 +"(  SELECT RAWID, AREA_NAME ANAME, NAME CNAME, USER_ID FROM CONSULTANT_MST"
				 +" WHERE DEL_YN = 'N' AND FRANCHISE_CD ='" + f_cd + "' "
				 +" AND ORGANIZATION_TYPE_CD = 'AC' ORDER BY ANAME  ) ";
			
			columnMap.clear();
			
			das.select("consul_list", sql, columnMap);
			req.setAttribute("record1" , das);
			req.setAttribute("record_name_1" , "consul_list");
		}catch(Exception e){
			// sql still holds the statement of the step that threw.
			System.out.println(sql);
			Exception_Error_Print.error_print(e, file_name, "academy_info");
		}
	}

   /**
     * 작성목적 : 아카데미 정보를 수정하고 사용상태 변경 이력을 저장한다.
     */
	public void modify_academy_info(ActionForward forward, DAS2 das, HttpServletRequest req){
		ArrayList<String> columnMap = new ArrayList<String>();
		
		//관리자가 수정하고자하는 학원의 정보를 가져오는 부분
		String game_yn = req.getParameter("game_yn");
		// A base_price of null, "" or "0" is stored as an empty value.
		String base_price = req.getParameter("base_price") != null && !req.getParameter("base_price").equals("0") && !req.getParameter("base_price").equals("") ? 
							req.getParameter("base_price") : "";
		String academy_name = req.getParameter("academy_name");
		String tel_number = req.getParameter("tel_number");
		String academy_status = req.getParameter("academy_status");
		String cell_number = req.getParameter("cell_number");
		String academy_code = req.getParameter("academy_code");
		String address1 = req.getParameter("address1");
		String address2 = req.getParameter("address2");
		String academy_rawid = req.getParameter("academy_rawid");
		String display_yn = req.getParameter("display");
		String bill_start_dt = req.getParameter("bill_start_dt");
		String contract_dt = req.getParameter("contract_dt");
		String consultant = req.getParameter("consultant");
		String f_code = req.getParameter("f_code") == null ? "" : req.getParameter("f_code");
		String product_group = req.getParameter("product_group") == null ? "" : req.getParameter("product_group");
		String serverInfo = req.getParameter("serverInfo") == null ? "" : req.getParameter("serverInfo");
		String area_code = req.getParameter("area_code") == null ? "" : req.getParameter("area_code");

		// academy_status_trx 정보 입력을 위한 부분
		String description = req.getParameter("description") == null ? "" : req.getParameter("description"); 
		String user_rawid = req.getParameter("user_rawid");
		String user_type = req.getParameter("user_type");
		String academy_status_o = req.getParameter("academy_used");
		String del_yn = req.getParameter("del_yn");
		String bill_yn = req.getParameter("bill_yn");

		//사업자 정보
		String reg_number = req.getParameter("reg_number");
		String brand_name = req.getParameter("brand_name");
		String represent_name = req.getParameter("represent_name");
		String real_address1 = req.getParameter("real_address1");
		String real_address2 = req.getParameter("real_address2");
		String business_status = req.getParameter("business_status");
		String business_event = req.getParameter("business_event");
		String manager_email = req.getParameter("manager_email");
		String manager_hp = req.getParameter("manager_hp");
		
		String textbook_member_start = req.getParameter("txt_textbook_member_start");
		String textbook_member_end = req.getParameter("txt_textbook_member_end");
		// SC일 때는 교재회원 기간을 비운다.
		if(AppConfig.getInstance().getOrgCd().equals("SC")){
			textbook_member_start = "";
			textbook_member_end = "";
		}
		//academy_mst 정산유형코드
		String charge_type_cd = req.getParameter("charge_type_cd") == null ? "''" : req.getParameter("charge_type_cd");
		
		// f_cd가 N이면 모든 항목을 수정하고, 아니면 일부 항목만 수정한다.
		if(f_cd.equals("N")){
			// The binds below must follow the ? order exactly: 31 values, with academy_rawid last
			// for the WHERE.
			sql = "UPDATE academy_mst SET name = ?, tel_number = ?, cell_number = ?, code = ?, is_used = ?, address1 = ?, address2 = ?, display_yn = ?, server_rawid = ?"
				+ ", consultant_rawid = ?, bill_start_dt = to_date(?), contract_dt = to_date(?)"
				+ ", base_price = ?, game_yn =  ?, product_group_cd = ?, reg_number = ?, franchise_cd = ?,"
				+ " area_cd = ?, textbook_member_start = to_date(?), textbook_member_end = to_date(?),"
				+ " brand_name = ?, represent_name = ?, real_address1 = ?, real_address2 = ?, business_status = ?, business_event = ?,"
				+ " manager_email = ?, manager_hp = ?, bill_yn = ?, charge_type_cd = ? where rawid = ? ";

			columnMap.add(academy_name);
			columnMap.add(tel_number);
			columnMap.add(cell_number);
			columnMap.add(academy_code);
			columnMap.add(academy_status);
			columnMap.add(address1);
			columnMap.add(address2);
			columnMap.add(display_yn);
			columnMap.add(serverInfo); // 서버 정보
			columnMap.add(consultant);
			columnMap.add(bill_start_dt);
			columnMap.add(contract_dt);
			columnMap.add(base_price);
			columnMap.add(game_yn);
			columnMap.add(product_group);
			columnMap.add(reg_number);
			columnMap.add(f_code);
			columnMap.add(area_code);
			columnMap.add(textbook_member_start);
			columnMap.add(textbook_member_end);
			columnMap.add(brand_name);
			columnMap.add(represent_name);
			columnMap.add(real_address1);
			columnMap.add(real_address2);
			columnMap.add(business_status);
			columnMap.add(business_event);
			columnMap.add(manager_email);
			columnMap.add(manager_hp);
			columnMap.add(bill_yn);
			columnMap.add(charge_type_cd);
			columnMap.add(academy_rawid);
		}else{
			// This shorter statement leaves server, product group, franchise, textbook,
			// business-info, bill_yn and charge type columns untouched. It takes 16 binds in ?
			// order.
			sql = "UPDATE academy_mst SET name = ?, tel_number = ?, cell_number = ?, code = ?, is_used = ?, address1 = ?, address2 = ?, display_yn = ?"
				+ ", consultant_rawid = ?, bill_start_dt = to_date(?), contract_dt = to_date(?)"
				+ ", base_price = ?, game_yn =  ?, reg_number = ?, area_cd = ?  where rawid = ? ";
			columnMap.add(academy_name);
			columnMap.add(tel_number);
			columnMap.add(cell_number);
			columnMap.add(academy_code);
			columnMap.add(academy_status);
			columnMap.add(address1);
			columnMap.add(address2);
			columnMap.add(display_yn);
			columnMap.add(consultant);
			columnMap.add(bill_start_dt);
			columnMap.add(contract_dt);
			columnMap.add(base_price);
			columnMap.add(game_yn);
			columnMap.add(reg_number);
			columnMap.add(area_code);
			columnMap.add(academy_rawid);
		}

		try{
			int recode_gubun = 0;
			// The update and the history insert share one transaction, so both commit together or
			// are both rolled back.
			das.beginTrans();
			recode_gubun = das.execute("update_academy", sql, columnMap);

			// A negative result from execute counts as failure. Throwing sends control to the
			// rollback in the catch.
			if(recode_gubun < 0){
				throw new Exception();
			}
			
			// academy_used carries the is_used value from before the edit. A history row is
			// written only when that value changed.
			if(!academy_status_o.equals(academy_status)){
				columnMap.clear();
				// 사용상태 변경 이력 입력
				sql = "insert into academy_status_trx (RAWID, ACADEMY_RAWID, FROM_ACADEMY_IS_USED, "
						+"TO_ACADEMY_IS_USED, FROM_ACADEMY_DEL_YN, TO_ACADEMY_DEL_YN, DESCRIPTION, CREATE_DT, "
						+"UPDATE_BY_USER_RAWID, UPDATE_BY_USER_TYPE_CD )"
						+"values(seq_academy_status_trx.nextval,?,?,?,?,'',?,sysdate,?,?) ";
				columnMap.add(academy_rawid);
				columnMap.add(academy_status_o);
				columnMap.add(academy_status);
				columnMap.add(del_yn);
				columnMap.add(description);
				columnMap.add(user_rawid);
				columnMap.add(user_type);
										
				recode_gubun = das.execute("insert_trx", sql, columnMap);

				if(recode_gubun < 0){
					throw new Exception();
				}
			}			
			
			das.commit();

			req.setAttribute("RESULT_MSG", "수정되었습니다.");
		} catch (Exception e){
			Exception_Error_Print.error_print(e, file_name, "modify_academy_info", sql);

			req.setAttribute("RESULT_MSG", "오류가 발생하였습니다.");
	
			// A failing rollback is ignored so the error message already set still reaches the
			// page.
			try{
				das.rollback();
			}catch(Exception s){
			}
		}

	}
	
	/**
	 * 권역별 아카데미의 주간 사용자 수 정보를 rn번째 최근 등록일 기준으로 조회한다.
	 */
	 public void academy_userNumber(DAS2 das, HttpServletRequest req){
		 IHashMap columnMap = new IHashMap();

		 String area_cd = req.getParameter("sel_area") == null ? "" : req.getParameter("sel_area");
		 
		 // rn must be a numeric request parameter. It is parsed before the try, so a missing or
		 // non-numeric value throws out of this method.
		 int rn = Integer.parseInt(req.getParameter("rn"));
		 
		 // rn picks the n-th most recent distinct day found anywhere in WEEKLY_USER_TRX, across
		 // all areas. With snapshots on three distinct days, rn 1 is the newest and rn 3 the
		 // oldest, and any rn above 3 returns no rows. Days are compared as 'YYYY-MM-DD' text, so
		 // several snapshots on one day count as one.
		 sql = "SELECT ROWNUM, RAWID, CON_NAME, NAME, CONTRACT_DT,BILL_START_DT, "
			 + "AM_UC,TOTAL_COUNT, USE_COUNT, NOT_USE_COUNT, MARGIN_COUNT, CREATE_DT "
			 + "FROM( "
			 + "SELECT WT.RAWID, CM.NAME CON_NAME, AM.NAME, TO_CHAR(AM.CONTRACT_DT,'YYYY-MM-DD') CONTRACT_DT, "
			 + "TO_CHAR(AM.BILL_START_DT,'YYYY-MM-DD') BILL_START_DT,  "
			 + "AM.USER_COUNT AM_UC, WT.TOTAL_COUNT, WT.USE_COUNT, WT.NOT_USE_COUNT, WT.MARGIN_COUNT, TO_CHAR(WT.CREATE_DT, 'YYYY-MM-DD') CREATE_DT   "
			 + "FROM WEEKLY_USER_TRX WT, CONSULTANT_MST CM, ACADEMY_MST AM  "
			 + "WHERE WT.CONSULTANT_RAWID = CM.RAWID "
			 + "AND WT.ACADEMY_RAWID = AM.RAWID "
			 + "AND AM.AREA_CD = :area_cd "
			 + "AND CM.ORGANIZATION_TYPE_CD = 'AC' ORDER BY WT.CREATE_DT DESC) "
			 + "where CREATE_DT = (SELECT CREATE_DT FROM( "
			 + "SELECT RN,CREATE_DT FROM  "
			 + "(SELECT ROWNUM RN,CREATE_DT FROM  "
			 + "(SELECT CREATE_DT FROM (SELECT TO_CHAR(CREATE_DT,'YYYY-MM-DD') CREATE_DT FROM WEEKLY_USER_TRX) "
			 + "GROUP BY CREATE_DT ORDER BY CREATE_DT DESC))  "
			 + "WHERE RN = :rn)) "
			 ;
		
		columnMap.put("area_cd", area_cd);
		columnMap.put("rn", rn);
		 
		 try{
				das.select("academy_userNumber", sql, columnMap);
				req.setAttribute("record", das);
				req.setAttribute("record_name", "academy_userNumber");
			}catch(Exception e){
				Exception_Error_Print.error_print(e, file_name, "academy_userNumber");
			}
	 }
}
