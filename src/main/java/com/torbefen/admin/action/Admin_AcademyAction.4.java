package com.torbefen.admin.action;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This Command builds the academy and user count report. It puts the result lists on the request
 * for the page to render and returns no data itself.
 */
public class Admin_AcademyAction implements Command {
	/**
	 * This value goes inside quoted literals in every 'aca' query, so it limits all those counts
	 * to one franchise code. It is an instance field, so every call on the same instance shares
	 * it. The 'pran' queries never read it.
	 */
	String f_cd = "";

	/**
	 * mode picks the grouping: "aca" groups by consultant (sel_area) and "pran" groups by
	 * franchise code (sel_fran). A selector of "0" lists everything with overall totals; any other
	 * value must be a number and narrows to one group. Results go into request attributes, and the
	 * return value is 0 on every path.
	 */
	public int academyUserCount(DAS2 das, HttpServletRequest req) {
		String mode = req.getParameter("mode");
		String sql = "";
		
		// mode must be present, since a null mode throws here before any query runs. A mode that
		// is neither "aca" nor "pran" skips both branches, sets no attributes and returns 0.
		if(mode.equals("aca")) {
			
			// 영역, 학원 combobox
			
			String con_rawid = req.getParameter("sel_area");

			// The organization code from AppConfig picks between two forms of each query. 'SC'
			// counts calls from CALL_PAY_TRX; every other code counts them from SCALL_PAY_TRX with
			// class 'AC'. Both forms must yield the same column names, because the mapping code
			// below is shared.
			if (AppConfig.getInstance().getOrgCd().equals("SC")) {
				sql = "";
				sql += "select * ";
				sql += "from(  select * ";
				// rnum is assigned before the closing ORDER BY c_name, name, so it need not follow
				// the order in which rows reach the page.
				sql += "from(   select rownum rnum,ac.rawid, name,c_name,c_rawid, user_cnt, is_used, user_count, contract_dt,service,mcnt, bill_start_dt, d1,d2,d3,d4,d5 ";
				sql += "from(   select distinct rawid, a_rawid, name,c_name,c_rawid, user_cnt, is_used, user_count, contract_dt, bill_start_dt, ";
				// This is the pivot. DECODE leaves only the row whose rn equals k non-null, so MAX
				// over the partition picks that week's value. The DISTINCT above then folds the
				// five weekly rows into one row per academy. Each dN is "mm-dd;" followed by the
				// HTML cell, and d1 is the newest week.
				sql += "  max(decode(rn, 1, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 1, margin_count)) over (partition by name), '') d1, ";
				sql += "  max(decode(rn, 2, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 2, margin_count)) over (partition by name), '') d2, ";
				sql += "  max(decode(rn, 3, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 3, margin_count)) over (partition by name), '') d3, ";
				sql += "  max(decode(rn, 4, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 4, margin_count)) over (partition by name), '') d4, ";
				sql += "  max(decode(rn, 5, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 5, margin_count)) over (partition by name), '') d5  ";
				sql += "  from (   ";
				sql += "  select c_name, a_rawid, name, c_rawid, user_cnt, is_used, to_char(base_dt, 'mm-dd') base_dt, use_count, rawid,  ";
				sql += "  user_count, to_char(contract_dt, 'yyyy-mm-dd') contract_dt, to_char(bill_start_dt, 'yyyy-mm-dd') bill_start_dt,   ";
				// rn restarts per academy name and counts from the newest base_dt. The partition
				// key is name, not rawid, so the pivot groups rows by academy name. A null
				// margin_count becomes the bold use_count with "(-)", so no week cell is left
				// without HTML.
				sql += "  nvl(margin_count, '<b>'||use_count||'</b><br>(<b>-</b>)') margin_count, row_number() over (partition by name order by a_rawid, base_dt desc) rn  ";
				sql += "  from (   ";
				// This counts active non-tutor users per academy. Academies with no such user
				// share the null partition, and COUNT(DISTINCT null) there is 0.
				sql += "  select distinct cm.name c_name,cm.rawid c_rawid, am.rawid a_rawid, am.name, count(distinct um.rawid) over (partition by um.academy_rawid) user_cnt, ";
				sql += "  nvl(wu.use_count, 0) use_count, ";
				// This form of the status CASE has no ELSE. A live row whose is_used is not A, W,
				// C or N gets a null label. Any row with del_yn 'Y' gets the last label whatever
				// its is_used.
				sql += "  case  ";
				sql += "  when am.del_yn = 'N' and am.is_used = 'A' then '사용' ";
				sql += "  when am.del_yn = 'N' and am.is_used = 'W' then '<font color=''red''>승인대기</font>' ";
				sql += "  when am.del_yn = 'N' and am.is_used = 'C' then '<font color=''red''>사용중지</font>' ";
				sql += "  when am.del_yn = 'N' and am.is_used = 'N' then '<font color=''red''>N?</font>' ";
				sql += "  when am.del_yn = 'Y' then '<font color=''red''>미사용</font>' ";
				sql += "  end is_used, ";
				sql += "  b.base_dt, am.user_count, am.contract_dt, am.bill_start_dt, am.rawid, ";
				sql += "  case ";
				// A positive margin shows in red with an up arrow. A negative one shows in blue
				// with a down arrow and keeps its own sign: use_count 12 with margin 3 gives "12
				// (▲3)", and margin -2 gives "(▼-2)". A zero or null margin matches neither branch
				// and takes the NVL default one level up.
				sql += "  when wu.margin_count > 0 then '<b><font color=''red''>'||wu.use_count||'</b><br>(\u25b2<b>'||wu.margin_count||'</b>)</font>' ";
				sql += "  when wu.margin_count < 0 then '<b><font color=''blue''>'||wu.use_count||'</b><br>(\u25bc<b>'||wu.margin_count||'</b>)</font>' ";
				sql += "  end margin_count  ";
				sql += "  from ";
				sql += "  ( select  ";
				sql += "  case ";
				// The week dates come from TO_CHAR(date,'d'), which numbers weekdays by the
				// session territory. With Sunday as 1, day 6 is Friday. On a Wednesday (d=4),
				// sysdate-7 is last Wednesday; taking 4 days off and adding 6 gives last Friday.
				// On a Friday (d=6) the other branch gives today, and on a Saturday it gives
				// yesterday. Each level then steps back 7 more days.
				sql += "  when to_char(sysdate, 'd') < 6 then (((sysdate - 7) - to_char(sysdate - 7, 'd')) + 6) - ((level - 1)*7) ";
				sql += "  when to_char(sysdate, 'd') >= 6 then (((sysdate) - to_char(sysdate, 'd')) + 6) - ((level - 1)*7) ";
				sql += "  end base_dt ";
				sql += "  from dual ";
				// LEVEL runs 1 to 5, so b always has five rows, newest first. Every academy joined
				// below is repeated once per week before the pivot folds the weeks back into
				// d1..d5.
				sql += "  connect by level < 6  ";
				sql += "  ) b ";
				// Only academies that have a consultant are listed. Both this join and the
				// consultant join are limited to organization 'SC' and to f_cd.
				sql += "  left join academy_mst am on am.consultant_rawid is not null and am.organization_type_cd = 'SC' and am.franchise_cd = '"+f_cd+"' ";
				sql += "  left join consultant_mst cm on cm.rawid = am.consultant_rawid and cm.organization_type_cd = 'SC' and cm.franchise_cd = '"+f_cd+"' ";
				// base_dt still carries SYSDATE's time of day. It is turned into 'yyyy-mm-dd' text
				// here so that it can match check_dt. A week with no weekly_user_trx row leaves wu
				// null, and use_count becomes 0.
				sql += "  left join weekly_user_trx wu on wu.academy_rawid = am.rawid and wu.check_dt = to_char(b.base_dt, 'yyyy-mm-dd') ";
				sql += "  left join user_mst um on um.academy_rawid = am.rawid and um. user_status_cd = '01' AND UM.TUTOR_YN ='N' ";
				sql += "  ) ";
				sql += "  ) order by name   ";
				sql += "  ) ac ";
				sql += "  left join (";                
				// service counts active tutor users (TUTOR_YN 'Y') of academies in state 'A'.
				// Users whose academy fails these ON conditions come back with a null rawid, so
				// they never join back to ac.
				sql += "                     SELECT DISTINCT AM.RAWID, AM.CONSULTANT_RAWID, COUNT(UM.NAME) OVER(PARTITION BY AM.RAWID) service FROM USER_MST UM ";             
				sql += "               left JOIN ACADEMY_MST AM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND UM.TUTOR_YN ='Y' and um.user_status_cd = '01' and am.franchise_cd = '"+f_cd+"' ";
				sql += " ";                                                     
				sql += " ORDER BY AM.RAWID ";            
				sql += "         )sc on ac.rawid = sc.rawid ";                   
				sql += "                   left join( ";        
				sql += "        ";                                  
				// MCNT counts distinct users with a class link who are active, non-deleted
				// non-tutors. Links failing those tests leave ACADEMY_RAWID null and match no
				// academy.
				sql += "        SELECT DISTINCT ACADEMY_RAWID,COUNT(USER_RAWID) OVER(PARTITION BY ACADEMY_RAWID) MCNT FROM( ";        
				sql += "        SELECT DISTINCT CL.USER_RAWID,UM.ACADEMY_RAWID FROM CLASS_USER_LINK_MST CL        ";
				sql += "        LEFT JOIN USER_MST UM ON CL.USER_RAWID = UM.RAWID AND CL.CLASS_RAWID IS NOT NULL AND UM.DEL_YN = 'N' and um.user_status_cd = '01' AND UM.TUTOR_YN = 'N'))mc ";                   
				sql += "    on ac.rawid = mc.academy_rawid) con  ";
				// call_cnt counts user-plan links from paid, undeleted plans per user's academy.
				// The cutoff is today's date as 'YYYY-MM-DD', so a plan whose END_DT is today
				// still counts. One plan shared by 3 active users adds 3.
				sql += "left join (select distinct academy_rawid,count(rawid) over(partition by academy_rawid) call_cnt from( ";
				sql += " select cpt.rawid,call_pay_trx_rawid,um.academy_rawid from call_user_pay_trx cupt ";
				sql += " inner join call_pay_trx cpt on cupt.call_pay_trx_rawid = cpt.rawid and TO_CHAR(SYSDATE,'YYYY-MM-DD') <= CPT.END_DT and CPT.DEL_YN = 'N' AND PAY_YN = 'Y' ";
				sql += "  inner join user_mst um on cupt.user_rawid = um.rawid ";
				sql += " where um.user_status_cd = '01' )) ";	
				sql += "cnt on con.rawid = cnt.academy_rawid ";	            
				sql += " order by c_name, name) ";
				
			} else {
				sql = "";
				sql += "select * ";
				sql += "from(  select * ";
				sql += "from(   select rownum rnum,ac.rawid, name,c_name,c_rawid, user_cnt, is_used, user_count, contract_dt,service,mcnt, bill_start_dt, d1,d2,d3,d4,d5 ";
				sql += "from(   select distinct rawid, a_rawid, name,c_name,c_rawid, user_cnt, is_used, user_count, contract_dt, bill_start_dt, ";
				sql += "  max(decode(rn, 1, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 1, margin_count)) over (partition by name), '') d1, ";
				sql += "  max(decode(rn, 2, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 2, margin_count)) over (partition by name), '') d2, ";
				sql += "  max(decode(rn, 3, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 3, margin_count)) over (partition by name), '') d3, ";
				sql += "  max(decode(rn, 4, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 4, margin_count)) over (partition by name), '') d4, ";
				sql += "  max(decode(rn, 5, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 5, margin_count)) over (partition by name), '') d5  ";
				sql += "  from (   ";
				sql += "  select c_name, a_rawid, name, c_rawid, user_cnt, is_used, to_char(base_dt, 'mm-dd') base_dt, use_count, rawid,  ";
				sql += "  user_count, to_char(contract_dt, 'yyyy-mm-dd') contract_dt, to_char(bill_start_dt, 'yyyy-mm-dd') bill_start_dt,   ";
				sql += "  nvl(margin_count, '<b>'||use_count||'</b><br>(<b>-</b>)') margin_count, row_number() over (partition by name order by a_rawid, base_dt desc) rn  ";
				sql += "  from (   ";
				sql += "  select distinct cm.name c_name,cm.rawid c_rawid, am.rawid a_rawid, am.name, count(distinct um.rawid) over (partition by um.academy_rawid) user_cnt, ";
				sql += "  nvl(wu.use_count, 0) use_count, ";
				sql += "  case    ";
				// Only 'A' requires del_yn 'N' here. The other codes are labelled whatever del_yn
				// holds, and the ELSE label covers deleted 'A' rows and any unlisted code.
				sql += "	when am.del_yn = 'N' and am.is_used = 'A' then '사용' ";
				sql += "	when am.is_used = 'W' then '<font color=''red''>승인대기</font>' ";
				sql += "	when am.is_used = 'C' then '<font color=''red''>사용중지</font>' ";
				sql += "	when am.is_used = 'CC' then '<font color=''red''>계약해지</font>' ";
				sql += "	when am.is_used = 'CR' then '<font color=''red''>계약철회</font>' ";
				sql += "	when am.is_used = 'UR' then '<font color=''red''>사용거절</font>' ";
				sql += "	ELSE '<font color=''red''>미사용</font>' ";
				sql += "	end is_used,   ";
				sql += "  b.base_dt, am.user_count, am.contract_dt, am.bill_start_dt, am.rawid, ";
				sql += "  case ";
				sql += "  when wu.margin_count > 0 then '<b><font color=''red''>'||wu.use_count||'</b><br>(\u25b2<b>'||wu.margin_count||'</b>)</font>' ";
				sql += "  when wu.margin_count < 0 then '<b><font color=''blue''>'||wu.use_count||'</b><br>(\u25bc<b>'||wu.margin_count||'</b>)</font>' ";
				sql += "  end margin_count  ";
				sql += "  from ";
				sql += "  ( select  ";
				sql += "  case ";
				sql += "  when to_char(sysdate, 'd') < 6 then (((sysdate - 7) - to_char(sysdate - 7, 'd')) + 6) - ((level - 1)*7) ";
				sql += "  when to_char(sysdate, 'd') >= 6 then (((sysdate) - to_char(sysdate, 'd')) + 6) - ((level - 1)*7) ";
				sql += "  end base_dt ";
				sql += "  from dual ";
				sql += "  connect by level < 6  ";
				sql += "  ) b ";
				// Academies are not limited by organization type here; only the consultant join
				// requires 'AC'. An academy whose consultant fails that test is still listed, but
				// with null c_name and c_rawid.
				sql += "  left join academy_mst am on am.consultant_rawid is not null and am.franchise_cd = '"+f_cd+"' ";
				sql += "  left join consultant_mst cm on cm.rawid = am.consultant_rawid  and cm.franchise_cd = '"+f_cd+"'  AND CM.ORGANIZATION_TYPE_CD = 'AC' ";
				sql += "  left join weekly_user_trx wu on wu.academy_rawid = am.rawid and wu.check_dt = to_char(b.base_dt, 'yyyy-mm-dd') ";
				sql += "  left join user_mst um on um.academy_rawid = am.rawid and um.user_status_cd = '01' AND UM.TUTOR_YN ='N' ";
				sql += "  ) ";
				sql += "  ) order by name   ";
				sql += "  ) ac ";
				sql += "  left join (";                
				sql += "                     SELECT DISTINCT AM.RAWID, AM.CONSULTANT_RAWID, COUNT(UM.NAME) OVER(PARTITION BY AM.RAWID) service FROM USER_MST UM ";             
				sql += "               left JOIN ACADEMY_MST AM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND UM.TUTOR_YN ='Y' and \t\t um.user_status_cd = '01'  and am.franchise_cd = '"+f_cd+"' ";
				sql += " ";                                                     
				sql += " ORDER BY AM.RAWID ";            
				sql += "         )sc on ac.rawid = sc.rawid ";                   
				sql += "                   left join( ";        
				sql += "        ";                                  
				sql += "        SELECT DISTINCT ACADEMY_RAWID,COUNT(USER_RAWID) OVER(PARTITION BY ACADEMY_RAWID) MCNT FROM( ";        
				sql += "        SELECT DISTINCT CL.USER_RAWID,UM.ACADEMY_RAWID FROM CLASS_USER_LINK_MST CL        ";
				sql += "        LEFT JOIN USER_MST UM ON CL.USER_RAWID = UM.RAWID AND CL.CLASS_RAWID IS NOT NULL AND UM.DEL_YN = 'N' and \t um.user_status_cd = '01' AND UM.TUTOR_YN = 'N'))mc ";                   
				sql += "    on ac.rawid = mc.academy_rawid) con  ";
				// In this form, calls come from SCALL_PAY_TRX with class 'AC', grouped by the
				// plan's academy rather than the user's. COUNT(SP.RAWID) runs after the join with
				// SCALL_USER_PAY_TRX, so one plan with 3 active users gives 3.
				sql += "left join (SELECT SP.ACADEMY_RAWID, COUNT(SP.RAWID) CALL_CNT  ";
				sql += " FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND UM.USER_STATUS_CD = '01' ";
				sql += " WHERE SP.CALL_CLASS_CD = 'AC' AND SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' ";
				sql += " AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
				sql += " GROUP BY SP.ACADEMY_RAWID ) ";
				sql += "cnt on con.rawid = cnt.academy_rawid ";
				sql += " order by c_name, name) ";				
			}
			
			try {   
				// "0" means all consultants. A missing sel_area throws here inside the try, so it
				// is logged and the method returns 0 with no attributes set.
				if(con_rawid.equals("0")){
	            	
	            	Vector<HashMap<String, String>> academyUser = new Vector<HashMap<String, String>>();

	    	        IHashMap columnMap = new IHashMap();
	    	        DBRecord row = null;
	    	        // sql already ends with a closed subquery, so appending this gives "select *
	    	        // from (...) order by name". The leading space of the appended text is not
	    	        // needed, because sql ends in ") ".
	    	        sql = sql.concat("order by name ");
	    	        
	    	        // The name passed to select() identifies this result set; next() and
	    	        // getRecord() must use the same name to read it.
	    	        das.select("getUserCount", sql, columnMap);
	    	        
	    	        while (das.next("getUserCount")) {
	    	            row = das.getRecord("getUserCount");
	    	            
	    	            HashMap<String, String> temp = new HashMap<String, String>();  
	    	            
	    	            // These keys are what the page reads. Both modes fill the same keys, so a
	    	            // column renamed in one query form must be renamed in all four.
	    	            temp.put("c_rawid", Integer.toString(row.getInt("C_RAWID")));
	    	            temp.put("c_name", row.getValue("C_NAME"));
	    	            temp.put("name", row.getValue("NAME"));
	    	            temp.put("is_used", row.getValue("IS_USED"));
	    	            temp.put("service", Integer.toString(row.getInt("SERVICE")));
	    	            temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
	    	            temp.put("user_count", Integer.toString(row.getInt("USER_COUNT")));
	    	            temp.put("mcnt", Integer.toString(row.getInt("MCNT")));
	    	            temp.put("contract_dt", row.getValue("CONTRACT_DT"));
	    	            temp.put("bill_start_dt", row.getValue("BILL_START_DT"));
	    	            temp.put("d1", row.getValue("D1"));
	    	            temp.put("d2", row.getValue("D2"));
	    	            temp.put("d3", row.getValue("D3"));
	    	            temp.put("d4", row.getValue("D4"));
	    	            temp.put("d5", row.getValue("D5"));
	    	            temp.put("call_cnt", Integer.toString(row.getInt("CALL_CNT")));
	    	            
	    	            academyUser.add(temp); 
	    	        }
	    	        
	    	        // con_rawid is handed back as it was sent, so the page can show which
	    	        // selection made these rows.
	    	        req.setAttribute("academyUserCount", academyUser);
	            	req.setAttribute("con_rawid", con_rawid);				
					IHashMap columnMap1 = new IHashMap();
			        // The totals are read through their own DAS2 instances built from the
			        // configured DB name. Only das is closed in the finally block below.
			        DAS2 das1 = new DAS2((AppConfig.getInstance()).getDBName());
					DBRecord row1 = null;
					
					Vector<HashMap<String, String>> academyUserall = new Vector<HashMap<String, String>>();
					String sql1 = "";
					
					if (AppConfig.getInstance().getOrgCd().equals("SC")) {
						sql1 += "SELECT * FROM(  ";
						sql1 += " SELECT ROWNUM RNUM,RAWID,NAME,TOTAL_ACA, NO_ACA,C_USE_C, NC_USE_C,MCNT, AREA_NAME,CALL_CNT, ACA_CNT FROM(  ";                      
						// This produces one row per consultant. TOTAL_ACA counts academies,
						// C_USE_C active users, NC_USE_C tutors, MCNT non-tutors, CALL_CNT users
						// holding a live paid call plan and ACA_CNT the academies of those plans.
						sql1 += "  SELECT DISTINCT CM.RAWID,CM.NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CM.RAWID) TOTAL_ACA,  ";
						sql1 += "  COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CM.RAWID) NO_ACA,  ";
						sql1 += "  COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CM.RAWID) C_USE_C,  ";
						sql1 += "  COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CM.RAWID) NC_USE_C,  ";
						sql1 += "  COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CM.RAWID) MCNT,  ";
						sql1 += "  CM.AREA_NAME,  ";     
						sql1 += "  COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CM.RAWID) CALL_CNT,  ";
						sql1 += "  COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CM.RAWID) ACA_CNT  ";
						                    
						sql1 += "  FROM ACADEMY_MST AM  ";                                          
						// The DEL_YN, status and FRANCHISE_CD tests sit in the ON clause of a left
						// join. A failing academy therefore keeps its row with empty user columns,
						// so it still counts in TOTAL_ACA. Only the user-based counts lose it.
						sql1 += "  LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01' AND AM.FRANCHISE_CD = '"+f_cd+"' ";
						                                                 
						sql1 += "  LEFT JOIN (  ";                                                   
						sql1 += "  SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql1 += "  )TN ON TN.USER_RAWID = UM.RAWID  ";                              
						                                                       
						sql1 += "  LEFT JOIN (  ";                                                   
						sql1 += "  SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql1 += "  )TY ON TY.USER_RAWID = UM.RAWID  ";

						sql1 += "  LEFT JOIN (  "; 
						sql1 += "  SELECT * FROM(  ";
						sql1 += "  SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM  ";
						sql1 += "  LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N' AND AM.FRANCHISE_CD = '"+f_cd+"' ";
						// Any academy that is not 'A', or has no matching user, counts toward
						// NO_ACA. An academy with a null IS_USED passes only through USER_CNT = 0,
						// because != 'A' is unknown for null. In this form USER_CNT counts
						// non-tutor, non-deleted users of any status.
						sql1 += "  ) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA  ";
						sql1 += "  ) NA ON NA.NO_ACA = AM.RAWID  ";
						                                                                
						// An academy without a matching live consultant drops out of every count
						// here, since this join is inner. All counts are partitioned by
						// consultant, so DISTINCT leaves one row per consultant.
						sql1 += "  INNER JOIN CONSULTANT_MST CM ON AM.CONSULTANT_RAWID = CM.RAWID AND CM.DEL_YN = 'N' AND CM.FRANCHISE_CD = '"+f_cd+"' ";
						                                    
						sql1 += "  LEFT JOIN (  ";                                                   
						sql1 += "  SELECT ACADEMY_RAWID CALL_ACADEMY,USER_RAWID  ";                         
						sql1 += "  FROM CALL_PAY_TRX CPT  ";                                         
						sql1 += "  INNER JOIN CALL_USER_PAY_TRX CUPT ON CPT.RAWID = CUPT.CALL_PAY_TRX_RAWID AND   "; 
						sql1 += "  SYSDATE <= CPT.END_DT AND CPT.DEL_YN = 'N' AND CPT.PAY_YN = 'Y'   ";
						sql1 += "  )CC ON CC.USER_RAWID = UM.RAWID ";                                                         
						sql1 += " WHERE AM.ORGANIZATION_TYPE_CD = 'SC' ";
						sql1 += " ORDER BY AREA_NAME,NAME))  ";  	
					} else {
						sql1 += " SELECT * FROM(  ";
						sql1 += "  SELECT ROWNUM RNUM,RAWID,NAME,TOTAL_ACA, NO_ACA,C_USE_C, NC_USE_C,MCNT, AREA_NAME,CALL_CNT, ACA_CNT FROM(  ";                       
						sql1 += "  	SELECT DISTINCT CM.RAWID,CM.NAME, COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CM.RAWID) TOTAL_ACA,  ";
						sql1 += "  	COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CM.RAWID) NO_ACA,  ";
						sql1 += "  	COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CM.RAWID) C_USE_C,  ";
						sql1 += "  	COUNT(DISTINCT TY.RAWID)OVER(PARTITION BY CM.RAWID) NC_USE_C,  ";        
						sql1 += "  	COUNT(DISTINCT TN.RAWID)OVER(PARTITION BY CM.RAWID) MCNT,  ";
						sql1 += "  	CM.AREA_NAME,  ";     
						sql1 += "  	COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CM.RAWID) CALL_CNT,  ";
						sql1 += "  	COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CM.RAWID) ACA_CNT  ";
						                    
						sql1 += "  	FROM ACADEMY_MST AM  ";                                          
						sql1 += "  	LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01' AND AM.FRANCHISE_CD = '"+f_cd+"'  ";
						                                                 
						sql1 += "  	LEFT JOIN USER_MST TN ON TN.RAWID = UM.RAWID AND TN.TUTOR_YN = 'N' AND TN.DEL_YN = 'N' AND TN.USER_STATUS_CD = '01'  ";  
						   
						sql1 += "  	LEFT JOIN USER_MST TY ON TY.RAWID = UM.RAWID AND TY.TUTOR_YN = 'Y' AND TY.DEL_YN = 'N' AND TY.USER_STATUS_CD = '01'  ";

						sql1 += "   LEFT JOIN ( SELECT * FROM ( ";
						sql1 += "   		SELECT AM.RAWID NO_ACA, AM.IS_USED, COUNT(UM.RAWID) USER_CNT ";
						sql1 += "   		FROM ACADEMY_MST AM ";
						sql1 += "   		LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' ";
						sql1 += "   		WHERE AM.FRANCHISE_CD = '"+f_cd+"' ";  
						sql1 += "   		GROUP BY AM.RAWID, AM.IS_USED ";  
						sql1 += "    )  ";  
						sql1 += "   WHERE IS_USED <> 'A' OR USER_CNT = 0 ) NA ON NA.NO_ACA = AM.RAWID  ";
						                                                                
						sql1 += "  INNER JOIN CONSULTANT_MST CM ON AM.CONSULTANT_RAWID = CM.RAWID AND CM.DEL_YN = 'N' AND CM.FRANCHISE_CD = '"+f_cd+"'  AND CM.ORGANIZATION_TYPE_CD = 'AC'  ";
						                                    
						sql1 += "  LEFT JOIN (  ";                                                   
						sql1 += "   SELECT SP.ACADEMY_RAWID CALL_ACADEMY, SU.USER_RAWID FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID WHERE SP.PAY_YN = 'Y' AND SP.DEL_YN = 'N' AND SP.CALL_CLASS_CD = 'AC' AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
						sql1 += "  )CC ON CC.USER_RAWID = UM.RAWID ";           
						
						sql1 += " WHERE AM.FRANCHISE_CD = '"+f_cd+"'  ";		                                                         
						sql1 += " ORDER BY AREA_NAME,NAME))  ";  
					}
					
					das1.select("getUserCountall", sql1, columnMap1);
					
					while (das1.next("getUserCountall")) {
						row1 = das1.getRecord("getUserCountall");
						
						HashMap<String, String> temp1 = new HashMap<String, String>();
						
						temp1.put("call_cnt", Integer.toString(row1.getInt("CALL_CNT")));
						temp1.put("aca_cnt", Integer.toString(row1.getInt("ACA_CNT")));
						temp1.put("area_name", row1.getValue("AREA_NAME"));
						// rnum is fixed before the closing ORDER BY AREA_NAME, NAME has been
						// applied to the outer SELECT *, so it need not run in display order.
						temp1.put("rnum", Integer.toString(row1.getInt("RNUM")));     
						temp1.put("name", row1.getValue("NAME"));      
						temp1.put("rawid", Integer.toString(row1.getInt("RAWID")));      
						temp1.put("total_aca", Integer.toString(row1.getInt("TOTAL_ACA")));
						temp1.put("no_aca", Integer.toString(row1.getInt("NO_ACA")));
						temp1.put("c_use_c", Integer.toString(row1.getInt("C_USE_C")));    
						temp1.put("nc_use_c", Integer.toString(row1.getInt("NC_USE_C")));    
						temp1.put("mcnt", Integer.toString(row1.getInt("MCNT")));   
						
						academyUserall.add(temp1);
					}                                        

					req.setAttribute("academyUserCountall", academyUserall);                    
										
					IHashMap columnMap2 = new IHashMap();
			        DAS2 das2 = new DAS2((AppConfig.getInstance()).getDBName());
					DBRecord row2 = null;
					
					Vector<HashMap<String, String>> totalall = new Vector<HashMap<String, String>>();
					String sql2 = "";
					
					if (AppConfig.getInstance().getOrgCd().equals("SC")) {
						sql2 = "";
						// This wraps the per-consultant query and sums each column into a single
						// row named 'TOTAL' with RAWID 1.
						sql2 += "SELECT 'TOTAL' NAME,1 RAWID,SUM(TOTAL_ACA) TOTAL_ACA,SUM(NO_ACA) NO_ACA,SUM(C_USE_C) C_USE_C,SUM(NC_USE_C) NC_USE_C, ";       
						sql2 += "         SUM(MCNT) MCNT,SUM(CALL_CNT) CALL_CNT,SUM(ACA_CNT) ACA_CNT FROM( ";                                                
						sql2 += " SELECT * FROM( ";
						sql2 += "  SELECT ROWNUM RNUM,RAWID,NAME,TOTAL_ACA, NO_ACA,C_USE_C, NC_USE_C,MCNT, AREA_NAME,CALL_CNT, ACA_CNT FROM( ";                
						sql2 += "  SELECT DISTINCT CM.RAWID,CM.NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CM.RAWID) TOTAL_ACA, ";
						sql2 += "  COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CM.RAWID) NO_ACA, ";
						sql2 += "  COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CM.RAWID) C_USE_C, ";
						sql2 += "  COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CM.RAWID) NC_USE_C, ";
						sql2 += "  COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CM.RAWID) MCNT, ";
						sql2 += "  CM.AREA_NAME, ";
						sql2 += "  COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CM.RAWID) CALL_CNT, ";  
						sql2 += "  COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CM.RAWID) ACA_CNT  ";
						sql2 += "  FROM ACADEMY_MST AM  ";
						sql2 += "  LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01' AND AM.FRANCHISE_CD = '"+f_cd+"'  ";                                            
						sql2 += "  LEFT JOIN (  ";                                                   
						sql2 += "  SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql2 += "  )TN ON TN.USER_RAWID = UM.RAWID  ";                                
						sql2 += "  LEFT JOIN (  ";                                                    
						sql2 += "  SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql2 += "  )TY ON TY.USER_RAWID = UM.RAWID  ";
						sql2 += "  LEFT JOIN (  ";
						sql2 += "  SELECT * FROM( "; 
						sql2 += "  SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM  ";
						sql2 += "  LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N' AND AM.FRANCHISE_CD = '"+f_cd+"' ";
						sql2 += "  ) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA  ";                                                         
						sql2 += "  ) NA ON NA.NO_ACA = AM.RAWID  ";                                            
						sql2 += "  INNER JOIN CONSULTANT_MST CM ON AM.CONSULTANT_RAWID = CM.RAWID AND CM.DEL_YN = 'N' AND CM.FRANCHISE_CD = '"+f_cd+"' ";                                
						sql2 += "  LEFT JOIN (  ";                                       
						sql2 += "  SELECT ACADEMY_RAWID CALL_ACADEMY,USER_RAWID  ";                                                  
						sql2 += "  FROM CALL_PAY_TRX CPT  ";                                         
						sql2 += "  INNER JOIN CALL_USER_PAY_TRX CUPT ON CPT.RAWID = CUPT.CALL_PAY_TRX_RAWID AND  SYSDATE <= CPT.END_DT AND CPT.DEL_YN = 'N' AND CPT.PAY_YN = 'Y'   ";        
						sql2 += "  )CC ON CC.USER_RAWID = UM.RAWID WHERE AM.ORGANIZATION_TYPE_CD = 'SC' ";
						sql2 += "  ORDER BY AREA_NAME,NAME))  ";
						sql2 += "  )  ";	
					} else {
						sql2 = "";
						sql2 += "SELECT 'TOTAL' NAME,1 RAWID,SUM(TOTAL_ACA) TOTAL_ACA,SUM(NO_ACA) NO_ACA,SUM(C_USE_C) C_USE_C,SUM(NC_USE_C) NC_USE_C, ";       
						sql2 += "         SUM(MCNT) MCNT,SUM(CALL_CNT) CALL_CNT,SUM(ACA_CNT) ACA_CNT FROM( ";                                                
						sql2 += " SELECT * FROM( ";
						sql2 += "  SELECT ROWNUM RNUM,RAWID,NAME,TOTAL_ACA, NO_ACA,C_USE_C, NC_USE_C,MCNT, AREA_NAME,CALL_CNT, ACA_CNT FROM( ";             
						sql2 += "  SELECT DISTINCT CM.RAWID,CM.NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CM.RAWID) TOTAL_ACA, ";
						sql2 += "  COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CM.RAWID) NO_ACA, ";
						sql2 += "  COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CM.RAWID) C_USE_C, ";
						sql2 += "  COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CM.RAWID) NC_USE_C, ";
						sql2 += "  COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CM.RAWID) MCNT, ";
						sql2 += "  CM.AREA_NAME, ";
						sql2 += "  COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CM.RAWID) CALL_CNT, ";  
						sql2 += "  COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CM.RAWID) ACA_CNT  ";
						sql2 += "  FROM ACADEMY_MST AM  ";
						sql2 += "  LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01' AND AM.FRANCHISE_CD = '"+f_cd+"'  ";                                            
						sql2 += "  LEFT JOIN (  ";                                                   
						sql2 += "  SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql2 += "  )TN ON TN.USER_RAWID = UM.RAWID  ";                                
						sql2 += "  LEFT JOIN (  ";                                                    
						sql2 += "  SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql2 += "  )TY ON TY.USER_RAWID = UM.RAWID  ";
						sql2 += "  LEFT JOIN (  ";
						sql2 += "  SELECT * FROM( "; 
						sql2 += "  SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM  ";
						sql2 += "  LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N' AND AM.FRANCHISE_CD = '"+f_cd+"' ";
						sql2 += "  ) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA  ";                                                         
						sql2 += "  ) NA ON NA.NO_ACA = AM.RAWID  ";                                            
						sql2 += "  INNER JOIN CONSULTANT_MST CM ON AM.CONSULTANT_RAWID = CM.RAWID AND CM.DEL_YN = 'N' AND CM.FRANCHISE_CD = '"+f_cd+"'  AND CM.ORGANIZATION_TYPE_CD = 'AC'";                                
						sql2 += "  LEFT JOIN (  ";                                       
						sql2 += "  SELECT SP.ACADEMY_RAWID CALL_ACADEMY, SU.USER_RAWID FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID WHERE SP.PAY_YN = 'Y' AND SP.DEL_YN = 'N' AND SP.CALL_CLASS_CD = 'AC' AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
						sql2 += "  )CC ON CC.USER_RAWID = UM.RAWID WHERE AM.FRANCHISE_CD = '"+f_cd+"'   ";          
						sql2 += "  ORDER BY AREA_NAME,NAME))  ";
						sql2 += "  )  ";
					}

					das2.select("totalall", sql2, columnMap2);
					
	            	// An aggregate with no GROUP BY always returns one row, null sums included, so
	            	// totalall is set whenever this query runs without error.
	            	if (das2.next("totalall")) {
						row2 = das2.getRecord("totalall");
						
						HashMap<String, String> temp2 = new HashMap<String, String>();
						temp2.put("aca_cnt", Integer.toString(row2.getInt("ACA_CNT")));
						temp2.put("call_cnt", Integer.toString(row2.getInt("CALL_CNT")));    
						temp2.put("name", row2.getValue("NAME"));
						// RAWID is read as text because the total row carries a literal instead of
						// a real id.
						temp2.put("rawid", row2.getValue("RAWID"));
						temp2.put("total_aca", Integer.toString(row2.getInt("TOTAL_ACA")));
						temp2.put("no_aca", Integer.toString(row2.getInt("NO_ACA")));
						temp2.put("c_use_c", Integer.toString(row2.getInt("C_USE_C")));    
						temp2.put("nc_use_c", Integer.toString(row2.getInt("NC_USE_C")));    
						temp2.put("mcnt", Integer.toString(row2.getInt("MCNT")));
						
						totalall.add(temp2);
					    req.setAttribute("totalall", totalall);
					}

	            } else {      
					// only a numeric id goes into the SQL
					String con_id = Long.toString(Long.parseLong(con_rawid));

					Vector<HashMap<String, String>> academyUser = new Vector<HashMap<String, String>>();

	    	        IHashMap columnMap = new IHashMap();
	    	        DBRecord row = null;
	    	        // This wraps the whole list query and keeps only the academies whose c_rawid,
	    	        // the consultant rawid, equals con_id. Only the parsed number is appended, so
	    	        // "007" arrives as 7.
	    	        sql = "select * from(" + sql + "where c_rawid =" + con_id + " order by name) ";
	            	                
	    	        das.select("getUserCount", sql, columnMap);
	    	        
	    	        while (das.next("getUserCount")) {
	    	            row = das.getRecord("getUserCount");
	    	            
	    	            HashMap<String, String> temp = new HashMap<String, String>();  
	    	            
	    	            temp.put("c_rawid", Integer.toString(row.getInt("C_RAWID")));
	    	            temp.put("c_name", row.getValue("C_NAME"));
	    	            temp.put("name", row.getValue("NAME"));
	    	            temp.put("is_used", row.getValue("IS_USED"));
	    	            temp.put("service", Integer.toString(row.getInt("SERVICE")));
	    	            temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
	    	            temp.put("user_count", Integer.toString(row.getInt("USER_COUNT")));
	    	            temp.put("mcnt", Integer.toString(row.getInt("MCNT")));
	    	            temp.put("contract_dt", row.getValue("CONTRACT_DT"));
	    	            temp.put("bill_start_dt", row.getValue("BILL_START_DT"));
	    	            temp.put("d1", row.getValue("D1"));
	    	            temp.put("d2", row.getValue("D2"));
	    	            temp.put("d3", row.getValue("D3"));
	    	            temp.put("d4", row.getValue("D4"));
	    	            temp.put("d5", row.getValue("D5"));
	    	            temp.put("call_cnt", Integer.toString(row.getInt("CALL_CNT")));
	    	            
	    	            academyUser.add(temp); 
	    	        }
	    	        
	    	        req.setAttribute("academyUserCount", academyUser);
	            	req.setAttribute("con_rawid", con_rawid);	            					
					IHashMap columnMap1 = new IHashMap();
			        DAS2 das1 = new DAS2((AppConfig.getInstance()).getDBName());
					DBRecord row1 = null;
					
					Vector<HashMap<String, String>> totalcon = new Vector<HashMap<String, String>>();
					String sql3 = "";
	            	
	            	if (AppConfig.getInstance().getOrgCd().equals("SC")) {
	            		sql3 += " select * from(  ";
	            		sql3 += " select * from ( ";
	            		sql3 += " SELECT ROWNUM RNUM,RAWID,NAME,TOTAL_ACA,NO_ACA,C_USE_C,NC_USE_C, MCNT FROM( "    ;      
	            		// MCNT is summed over the per-academy rows from MC, so a consultant whose
	            		// two academies have 4 and 6 class-linked users gets 10.
	            		sql3 += "      SELECT DISTINCT RAWID,NAME,TOTAL_ACA,NO_ACA,C_USE_C,NC_USE_C,SUM(MCNT) OVER(PARTITION BY RAWID) MCNT FROM( ";       
	            		sql3 += "        SELECT RAWID,NAME,TOTAL_ACA,NO_ACA FROM( ";
	            		sql3 += "        SELECT DISTINCT CM.RAWID,CM.NAME, COUNT(CM.NAME) OVER (PARTITION BY CM.RAWID) TOTAL_ACA FROM CONSULTANT_MST CM  ";
	            		sql3 += "        INNER JOIN ACADEMY_MST AM ON AM.CONSULTANT_RAWID = CM.RAWID AND AM.ORGANIZATION_TYPE_CD = 'SC' and am.franchise_cd = '"+f_cd+"')AA ";			                                                                                                            
	            		sql3 += "            LEFT JOIN (SELECT * FROM( ";                                                                                              
	            		sql3 += "                           SELECT DISTINCT NRAWID,SUM(NO_ACA) OVER(PARTITION BY NRAWID) NO_ACA FROM ( ";
	            		sql3 += "                   SELECT distinct cs_r NRAWID,count(rawid) over(partition by cs_r) NO_ACA FROM( ";         
	            		sql3 += "                       SELECT   DISTINCT CS.AREA_NAME NAME, cs.rawid cs_r, AM.RAWID, CS.NAME CONSULTANT_NAME, COUNT (UM.RAWID)       ";        
	            		sql3 += "                                OVER (PARTITION BY UM.ACADEMY_RAWID) CNT FROM ACADEMY_MST AM ";
	            		sql3 += "                       LEFT OUTER JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' and am.franchise_cd = '"+f_cd+"' ";
	            		sql3 += "                      LEFT JOIN CONSULTANT_MST CS ON AM.CONSULTANT_RAWID = CS.RAWID  and cs.franchise_cd = '"+f_cd+"' ";                        
	            		sql3 += "                         WHERE   AM.DEL_YN = 'N' AND AM.IS_USED = 'A' ORDER BY   NAME ASC, CONSULTANT_NAME ASC) ";              
	            		sql3 += "                   WHERE cnt = 0 AND consultant_name IS NOT NULL ";              
	            		sql3 += "                   UNION ALL  ";                                                                              
	            		sql3 += "                    SELECT CM.RAWID NRAWID, COUNT(CM.NAME) OVER (PARTITION BY CM.NAME) NO_ACA FROM CONSULTANT_MST CM ";        
	            		sql3 += "                               INNER JOIN ACADEMY_MST AM ON AM.CONSULTANT_RAWID = CM.RAWID AND AM.IS_USED != 'A' and cm.franchise_cd = '"+f_cd+"') ";            
	            		sql3 += "                   )) NA ON AA.RAWID = NA.NRAWID)AC ";           
	            		sql3 += "        LEFT JOIN( ";                                                                                                 
	            		sql3 += "            SELECT DISTINCT CONSULTANT_RAWID, SUM(A_USE_C) OVER (PARTITION BY CONSULTANT_RAWID) C_USE_C  FROM( ";            
	            		sql3 += "                SELECT DISTINCT AM.RAWID, AM.CONSULTANT_RAWID, COUNT(UM.NAME) OVER(PARTITION BY AM.RAWID) A_USE_C FROM USER_MST UM ";            
	            		sql3 += "                INNER JOIN ACADEMY_MST AM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND UM.TUTOR_YN ='N' ";           
	            		sql3 += "                              AND UM.DEL_YN='N' AND UM.USER_STATUS_CD = '01' and AM.FRANCHISE_CD = '"+f_cd+"' ORDER BY AM.RAWID) UA             ";   
	            		sql3 += "                INNER JOIN CONSULTANT_MST CM ON CM.RAWID = UA.CONSULTANT_RAWID ORDER BY CONSULTANT_RAWID)SC ON AC.RAWID = SC.CONSULTANT_RAWID ";     
	            		sql3 += "       LEFT JOIN( ";           
	            		sql3 += "                SELECT DISTINCT CONSULTANT_RAWID, SUM(A_USE_C) OVER (PARTITION BY CONSULTANT_RAWID) NC_USE_C  FROM( ";            
	            		sql3 += "                SELECT DISTINCT AM.RAWID, AM.CONSULTANT_RAWID, COUNT(UM.NAME) OVER(PARTITION BY AM.RAWID) A_USE_C FROM USER_MST UM ";
	            		sql3 += "                INNER JOIN ACADEMY_MST AM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND UM.TUTOR_YN ='Y' AND UM.DEL_YN='N' AND UM.USER_STATUS_CD = '01' ORDER BY AM.RAWID) UA  ";               
	            		sql3 += "                INNER JOIN CONSULTANT_MST CM ON CM.RAWID = UA.CONSULTANT_RAWID ORDER BY CONSULTANT_RAWID)NC ON AC.RAWID = NC.CONSULTANT_RAWID  ";               
	            		// MC is joined with INNER JOIN. A consultant with no class-linked active
	            		// non-tutor user produces no row, and totalcon then stays empty.
	            		sql3 += "                       INNER JOIN(";            
	            		sql3 += "        SELECT DISTINCT ACADEMY_RAWID,CONSULTANT_RAWID,COUNT(USER_RAWID) OVER(PARTITION BY ACADEMY_RAWID) MCNT FROM( ";       
	            		sql3 += "         SELECT DISTINCT CL.USER_RAWID,AM.CONSULTANT_RAWID, UM.ACADEMY_RAWID FROM CLASS_USER_LINK_MST CL ";         
	            		sql3 += "         LEFT JOIN USER_MST UM ON CL.USER_RAWID = UM.RAWID AND CL.CLASS_RAWID IS NOT NULL AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01' AND UM.TUTOR_YN = 'N' "; 
	            		sql3 += "          inner join academy_mst am on um.academy_rawid=am.rawid and am.consultant_rawid is not null)) MC "; 
	            		sql3 += "     ON AC.RAWID = MC.CONSULTANT_RAWID)) con  ";         
	            		// Here the plan's own academy (cpt.academy_rawid) picks the consultant,
	            		// not the user's academy. A plan counts only while today lies between
	            		// START_DT and END_DT.
	            		sql3 += "  left join (select distinct consultant_rawid, count(rawid) over(partition by consultant_rawid) call_cnt from( ";
	            		sql3 += "     select cpt.rawid,am.consultant_rawid,call_pay_trx_rawid,cpt.academy_rawid from call_user_pay_trx cupt ";      
	            		sql3 += "     inner join call_pay_trx cpt on cupt.call_pay_trx_rawid = cpt.rawid and TO_CHAR(SYSDATE,'YYYY-MM-DD') BETWEEN START_DT AND END_DT and CPT.DEL_YN = 'N' AND PAY_YN = 'Y'  ";  
	            		sql3 += "      inner join user_mst um on cupt.user_rawid = um.rawid  ";    
	            		sql3 += "     inner join academy_mst am on cpt.academy_rawid = am.rawid  and am.franchise_cd = '"+f_cd+"'    ";
	            		sql3 += "    where um.user_status_cd = '01' )) cnt on con.rawid = cnt.consultant_rawid)     ";  
	            		// Only the row of the chosen consultant is kept. The SC form of sql3
	            		// selects no AREA_NAME or ACA_CNT, so the mapping below reads only columns
	            		// that both forms provide.
	            		sql3 += "     where rawid =  ";
		    			sql3 += con_id;   
	            	} else {
	            		sql3 += "SELECT * FROM(   ";
						sql3 += " SELECT ROWNUM RNUM,RAWID,NAME,TOTAL_ACA, NO_ACA,C_USE_C, NC_USE_C,MCNT, AREA_NAME,CALL_CNT, ACA_CNT FROM(   ";                   
						sql3 += " 	SELECT DISTINCT CM.RAWID,CM.NAME, COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CM.RAWID) TOTAL_ACA,   ";
						sql3 += " 	COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CM.RAWID) NO_ACA,   ";
						sql3 += " 	COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CM.RAWID) C_USE_C,   ";
						sql3 += " 	COUNT(DISTINCT TY.RAWID)OVER(PARTITION BY CM.RAWID) NC_USE_C,   ";
						sql3 += " 	COUNT(DISTINCT TN.RAWID)OVER(PARTITION BY CM.RAWID) MCNT,   ";
						sql3 += " 	CM.AREA_NAME,   "; 
						sql3 += " 	COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CM.RAWID) CALL_CNT,   ";
						sql3 += " 	COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CM.RAWID) ACA_CNT   ";
                         
						sql3 += " 	FROM ACADEMY_MST AM   "; 
						sql3 += " 	LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01' AND AM.FRANCHISE_CD = '"+f_cd+"'  ";
                      
						sql3 += " 	LEFT JOIN USER_MST TN ON TN.RAWID = UM.RAWID AND TN.TUTOR_YN = 'N' AND TN.DEL_YN = 'N' AND TN.USER_STATUS_CD = '01'   ";  
                      
						sql3 += " 	LEFT JOIN USER_MST TY ON TY.RAWID = UM.RAWID AND TY.TUTOR_YN = 'Y' AND TY.DEL_YN = 'N' AND TY.USER_STATUS_CD = '01'   ";

						sql3 += " 	LEFT JOIN ( SELECT * FROM ( ";
						sql3 += "    		SELECT AM.RAWID NO_ACA, AM.IS_USED, COUNT(UM.RAWID) USER_CNT ";
						sql3 += "    		FROM ACADEMY_MST AM ";
						sql3 += "    		LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' ";
						sql3 += "    		WHERE AM.FRANCHISE_CD = '"+f_cd+"' ";   
						sql3 += "    		GROUP BY AM.RAWID, AM.IS_USED ";   
						sql3 += "     )  ";   
						sql3 += "   	WHERE IS_USED <> 'A' OR USER_CNT = 0 ) NA ON NA.NO_ACA = AM.RAWID   ";
                                                                                 
						sql3 += " 	INNER JOIN CONSULTANT_MST CM ON AM.CONSULTANT_RAWID = CM.RAWID AND CM.DEL_YN = 'N' AND CM.FRANCHISE_CD = '"+f_cd+"'  AND CM.ORGANIZATION_TYPE_CD = 'AC'  ";
                                         
						sql3 += " 	LEFT JOIN (  ";                                                    
						sql3 += " 		SELECT SP.ACADEMY_RAWID CALL_ACADEMY, SU.USER_RAWID FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID WHERE SP.PAY_YN = 'Y' AND SP.DEL_YN = 'N' AND SP.CALL_CLASS_CD = 'AC' AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
						sql3 += "	)CC ON CC.USER_RAWID = UM.RAWID                                                           "; 
                                             
						sql3 += "	WHERE AM.FRANCHISE_CD = '"+f_cd+"'  ";         
						sql3 += "	ORDER BY AREA_NAME,NAME))   ";      
						sql3 += "   where rawid =  ";
		    			sql3 += con_id;     		
	            	}
							
					das1.select("totalall", sql3, columnMap1);

					// At most one row is read. Unlike totalall, totalcon is set on the request
					// even when the consultant has no row, and it is then an empty list.
					if (das1.next("totalall")) {
						row1 = das1.getRecord("totalall");

						HashMap<String, String> temp1 = new HashMap<String, String>();
										
						
						temp1.put("rnum", Integer.toString(row1.getInt("RNUM")));     
						temp1.put("name", row1.getValue("NAME"));      
						temp1.put("rawid", Integer.toString(row1.getInt("RAWID")));      
						temp1.put("total_aca", Integer.toString(row1.getInt("TOTAL_ACA")));
						temp1.put("no_aca", Integer.toString(row1.getInt("NO_ACA")));
						temp1.put("c_use_c", Integer.toString(row1.getInt("C_USE_C")));    
						temp1.put("nc_use_c", Integer.toString(row1.getInt("NC_USE_C")));    
						temp1.put("mcnt", Integer.toString(row1.getInt("MCNT")));   
						temp1.put("call_cnt", Integer.toString(row1.getInt("CALL_CNT")));   

		                totalcon.add(temp1);
					}

	    	        req.setAttribute("totalcon", totalcon);
	            	
	            }
	        } catch (Exception e) {
	            // Attributes set before the failing query stay on the request. The page can
	            // therefore see the academy list without its totals.
	            Exception_Error_Print.error_print(e, this.getClass().getName(), "academyUserCount");
	            return 0;
	        } 
	        finally {
	            // das is closed on every path, early return included, so it must not be used after
	            // this method.
	            das.close();
	        }
			return 0;			
		} else if (mode.equals("pran")) {
			
			// "pran" groups by franchise code (CODE_MST category 'FRANCHISE_CD') instead of by
			// consultant. None of its queries use f_cd.
			String fran_rawid = req.getParameter("sel_fran");
					
			if (AppConfig.getInstance().getOrgCd().equals("SC")) {
				sql = "";
				sql += "select * ";
				sql += "from(   ";
				sql += " select * ";
				sql += " from(    ";
				sql += "  select rownum rnum,ac.rawid, name, c_name, c_rawid, user_cnt, is_used, ";
				sql += " user_count, contract_dt,service,mcnt, bill_start_dt, d1,d2,d3,d4,d5 from(     ";
				sql += "  select distinct rawid, a_rawid, name,c_name,c_rawid, user_cnt, is_used, user_count, contract_dt, bill_start_dt,     ";
				sql += "  max(decode(rn, 1, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 1, margin_count)) over (partition by name), '') d1,     ";
				sql += "  max(decode(rn, 2, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 2, margin_count)) over (partition by name), '') d2,     ";
				sql += "  max(decode(rn, 3, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 3, margin_count)) over (partition by name), '') d3,     ";
				sql += "  max(decode(rn, 4, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 4, margin_count)) over (partition by name), '') d4,     ";
				sql += "  max(decode(rn, 5, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 5, margin_count)) over (partition by name), '') d5, ";
				sql += " fran_code ";
				sql += "  from (     ";
				sql += " select c_name, a_rawid, name, c_rawid, user_cnt, is_used, to_char(base_dt, 'mm-dd') base_dt, ";
				sql += " use_count, rawid,    ";
				sql += " user_count, to_char(contract_dt, 'yyyy-mm-dd') contract_dt, to_char(bill_start_dt, 'yyyy-mm-dd') bill_start_dt,     ";
				sql += " nvl(margin_count, '<b>'||use_count||'</b><br>(<b>-</b>)') margin_count, ";
				sql += " row_number() over (partition by name order by a_rawid, base_dt desc) rn, fran_code ";
				sql += "  from (     ";
				// In this mode c_name and c_rawid hold the franchise code row, not a consultant.
				// The same keys and the same c_rawid filter therefore work for both modes.
				sql += " select distinct cdm.name c_name,cdm.rawid c_rawid, am.rawid a_rawid, am.name, ";
				sql += " count(distinct um.rawid) over (partition by um.academy_rawid) user_cnt,     ";
				sql += "  nvl(wu.use_count, 0) use_count, cdm.code fran_code, ";
				sql += " case     ";
				sql += " when am.del_yn = 'N' and am.is_used = 'A' then '사용'     ";
				sql += " when am.del_yn = 'N' and am.is_used = 'W' then '<font color=''red''>승인대기</font>'     ";
				sql += " when am.del_yn = 'N' and am.is_used = 'C' then '<font color=''red''>사용중지</font>'     ";
				sql += " when am.del_yn = 'N' and am.is_used = 'N' then '<font color=''red''>N?</font>'     ";
				sql += " when am.del_yn = 'Y' then '<font color=''red''>미사용</font>'     ";
				sql += " end is_used,     ";
				sql += " b.base_dt, am.user_count, am.contract_dt, am.bill_start_dt, am.rawid,     ";
				sql += " case     ";
				sql += " when wu.margin_count > 0 then '<b><font color=''red''>'||wu.use_count||'</b><br>(\u25b2<b>'||wu.margin_count||'</b>)</font>'     ";
				sql += " when wu.margin_count < 0 then '<b><font color=''blue''>'||wu.use_count||'</b><br>(\u25bc<b>'||wu.margin_count||'</b>)</font>'     ";
				sql += " end margin_count     ";
				sql += " from     ";
				sql += " ( select     ";
				sql += " case     ";
				sql += " when to_char(sysdate, 'd') < 6 then (((sysdate - 7) - to_char(sysdate - 7, 'd')) + 6) - ((level - 1)*7)     ";
				sql += " when to_char(sysdate, 'd') >= 6 then (((sysdate) - to_char(sysdate, 'd')) + 6) - ((level - 1)*7)     ";
				sql += " end base_dt     ";
				sql += " from dual     ";
				sql += " connect by level < 6     ";
				sql += " ) b     ";
				// franchise_cd != 'N' also drops academies whose franchise_cd is null, since the
				// comparison is unknown for null.
				sql += " left join academy_mst am on am.franchise_cd != 'N' AND AM.ORGANIZATION_TYPE_CD = 'SC'  ";
				sql += " left join code_mst cdm   ";
				sql += " on cdm.code = am.franchise_cd and cdm.category = 'FRANCHISE_CD'   ";
				sql += " left join consultant_mst cm on cm.rawid = am.consultant_rawid   ";
				sql += " left join weekly_user_trx wu on wu.academy_rawid = am.rawid and wu.check_dt = to_char(b.base_dt, 'yyyy-mm-dd')     ";
				sql += " left join user_mst um on um.academy_rawid = am.rawid and um.user_status_cd = '01' AND UM.TUTOR_YN ='N' ";
				sql += " )    ";
				sql += " ) order by name     ";
				sql += " ) ac     ";
				sql += " left join ( ";
				sql += "                        SELECT DISTINCT AM.RAWID, AM.FRANCHISE_CD, COUNT(UM.NAME) OVER(PARTITION BY AM.RAWID) service FROM USER_MST UM             ";                
				sql += "                  left JOIN ACADEMY_MST AM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND UM.TUTOR_YN ='Y' and um.user_status_cd = '01' ORDER BY AM.RAWID ";                 
				sql += "                         )sc on ac.rawid = sc.rawid ";                    
				sql += "                      left join(           "; 
				sql += "           SELECT DISTINCT ACADEMY_RAWID,COUNT(USER_RAWID) OVER(PARTITION BY ACADEMY_RAWID) MCNT FROM( ";         
				sql += "           SELECT DISTINCT CL.USER_RAWID,UM.ACADEMY_RAWID FROM CLASS_USER_LINK_MST CL";           
				sql += "           LEFT JOIN USER_MST UM ON CL.USER_RAWID = UM.RAWID AND CL.CLASS_RAWID IS NOT NULL AND UM.DEL_YN = 'N' and um.user_status_cd = '01' AND UM.TUTOR_YN = 'N'))mc     ";  
				sql += "       on ac.rawid = mc.academy_rawid) con   ";  
				sql += " left join (select distinct academy_rawid,count(rawid) over(partition by academy_rawid) call_cnt from( ";
				sql += "    select cpt.rawid,call_pay_trx_rawid,um.academy_rawid from call_user_pay_trx cupt ";
				sql += "    inner join call_pay_trx cpt on cupt.call_pay_trx_rawid = cpt.rawid and TO_CHAR(SYSDATE,'YYYY-MM-DD') <= CPT.END_DT and CPT.DEL_YN = 'N' AND PAY_YN = 'Y' ";
				sql += "     inner join user_mst um on cupt.user_rawid = um.rawid ";
				sql += "    where um.user_status_cd = '01' ";
				sql += "    ))cnt on con.rawid = cnt.academy_rawid ";
				sql += "  order by c_name, name)  ";
			} else {
				sql = "";
				sql += "select * ";
				sql += "from(   ";
				sql += " select * ";
				sql += " from(    ";
				sql += "  select rownum rnum,ac.rawid, name, c_name, c_rawid, user_cnt, is_used, ";
				sql += " user_count, contract_dt,service,mcnt, bill_start_dt, d1,d2,d3,d4,d5 from(     ";
				sql += "  select distinct rawid, a_rawid, name,c_name,c_rawid, user_cnt, is_used, user_count, contract_dt, bill_start_dt,     ";
				sql += "  max(decode(rn, 1, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 1, margin_count)) over (partition by name), '') d1,     ";
				sql += "  max(decode(rn, 2, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 2, margin_count)) over (partition by name), '') d2,     ";
				sql += "  max(decode(rn, 3, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 3, margin_count)) over (partition by name), '') d3,     ";
				sql += "  max(decode(rn, 4, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 4, margin_count)) over (partition by name), '') d4,     ";
				sql += "  max(decode(rn, 5, base_dt)) over (partition by name) ||';'|| nvl(max(decode(rn, 5, margin_count)) over (partition by name), '') d5, ";
				sql += " fran_code ";
				sql += "  from (     ";
				sql += " select c_name, a_rawid, name, c_rawid, user_cnt, is_used, to_char(base_dt, 'mm-dd') base_dt, ";
				sql += " use_count, rawid,    ";
				sql += " user_count, to_char(contract_dt, 'yyyy-mm-dd') contract_dt, to_char(bill_start_dt, 'yyyy-mm-dd') bill_start_dt,     ";
				sql += " nvl(margin_count, '<b>'||use_count||'</b><br>(<b>-</b>)') margin_count, ";
				sql += " row_number() over (partition by name order by a_rawid, base_dt desc) rn, fran_code ";
				sql += "  from (     ";
				sql += " select distinct cdm.name c_name,cdm.rawid c_rawid, am.rawid a_rawid, am.name, ";
				sql += "\tcount(distinct um.rawid) over (partition by um.academy_rawid) user_cnt,     ";
				sql += "  nvl(wu.use_count, 0) use_count, cdm.code fran_code, ";
				sql += "  case  ";
				sql += "  \twhen am.del_yn = 'N' and am.is_used = 'A' then '사용' ";
				sql += "  \twhen am.is_used = 'W' then '<font color=''red''>승인대기</font>' ";
				sql += "  \twhen am.is_used = 'C' then '<font color=''red''>사용중지</font>' ";
				sql += "  \twhen am.is_used = 'CC' then '<font color=''red''>계약해지</font>' ";
				sql += "  \twhen am.is_used = 'CR' then '<font color=''red''>계약철회</font>' ";
				sql += "  \twhen am.is_used = 'UR' then '<font color=''red''>사용거절</font>' ";
				sql += "  \tELSE '<font color=''red''>미사용</font>' ";
				sql += "  \tend is_used, ";   
				sql += " b.base_dt, am.user_count, am.contract_dt, am.bill_start_dt, am.rawid,     ";
				sql += " case     ";
				sql += " when wu.margin_count > 0 then '<b><font color=''red''>'||wu.use_count||'</b><br>(\u25b2<b>'||wu.margin_count||'</b>)</font>'     ";
				sql += " when wu.margin_count < 0 then '<b><font color=''blue''>'||wu.use_count||'</b><br>(\u25bc<b>'||wu.margin_count||'</b>)</font>'     ";
				sql += " end margin_count     ";
				sql += " from     ";
				sql += " ( select     ";
				sql += " case     ";
				sql += " when to_char(sysdate, 'd') < 6 then (((sysdate - 7) - to_char(sysdate - 7, 'd')) + 6) - ((level - 1)*7)     ";
				sql += " when to_char(sysdate, 'd') >= 6 then (((sysdate) - to_char(sysdate, 'd')) + 6) - ((level - 1)*7)     ";
				sql += " end base_dt     ";
				sql += " from dual     ";
				sql += " connect by level < 6     ";
				sql += " ) b     ";
				// This form has no organization type filter, so academies of every organization
				// with a franchise code other than 'N' are listed.
				sql += " left join academy_mst am on am.franchise_cd != 'N' ";
				sql += " left join code_mst cdm   ";
				sql += " on cdm.code = am.franchise_cd and cdm.category = 'FRANCHISE_CD'   ";
				sql += " left join consultant_mst cm on cm.rawid = am.consultant_rawid   ";
				sql += " left join weekly_user_trx wu on wu.academy_rawid = am.rawid and wu.check_dt = to_char(b.base_dt, 'yyyy-mm-dd')     ";
				sql += " left join user_mst um on um.academy_rawid = am.rawid and um.user_status_cd = '01' AND UM.TUTOR_YN ='N' ";
				sql += " )    ";
				sql += " ) order by name     ";
				sql += " ) ac     ";
				sql += " left join ( ";
				sql += "                        SELECT DISTINCT AM.RAWID, AM.FRANCHISE_CD, COUNT(UM.NAME) OVER(PARTITION BY AM.RAWID) service FROM USER_MST UM             ";                
				sql += "                  left JOIN ACADEMY_MST AM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND UM.TUTOR_YN ='Y' and um.user_status_cd = '01' ORDER BY AM.RAWID ";                 
				sql += "                         )sc on ac.rawid = sc.rawid ";                    
				sql += "                      left join(           "; 
				sql += "           SELECT DISTINCT ACADEMY_RAWID,COUNT(USER_RAWID) OVER(PARTITION BY ACADEMY_RAWID) MCNT FROM( ";         
				sql += "           SELECT DISTINCT CL.USER_RAWID,UM.ACADEMY_RAWID FROM CLASS_USER_LINK_MST CL";           
				sql += "           LEFT JOIN USER_MST UM ON CL.USER_RAWID = UM.RAWID AND CL.CLASS_RAWID IS NOT NULL AND UM.DEL_YN = 'N' and um.user_status_cd = '01' AND UM.TUTOR_YN = 'N'))mc     ";  
				sql += "       on ac.rawid = mc.academy_rawid) con   ";  
				sql += " left join (SELECT SP.ACADEMY_RAWID, COUNT(SP.RAWID) CALL_CNT  ";
				sql += " FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND UM.USER_STATUS_CD = '01' ";
				sql += " WHERE SP.CALL_CLASS_CD = 'AC' AND SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' ";
				sql += " AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
				sql += " GROUP BY SP.ACADEMY_RAWID )cnt ";
				sql += " on con.rawid = cnt.academy_rawid ";
				sql += "  order by c_name, name)  ";
			}
			
			try {   
	            // "0" lists all franchises. A missing sel_fran throws inside the try, is logged,
	            // and returns 0 with nothing set.
	            if(fran_rawid.equals("0")){
	            	
	
	            	Vector<HashMap<String, String>> academyUser = new Vector<HashMap<String, String>>();
	
	    	        IHashMap columnMap = new IHashMap();
	    	        DBRecord row = null;
	    	        sql = sql.concat("order by name ");
	    	        
	    	        das.select("getUserCount", sql, columnMap);
	    	        
	    	        while (das.next("getUserCount")) {
	    	            row = das.getRecord("getUserCount");
	    	            
	    	            HashMap<String, String> temp = new HashMap<String, String>();  
	    	            
	    	            temp.put("c_rawid", Integer.toString(row.getInt("C_RAWID")));
	    	            temp.put("c_name", row.getValue("C_NAME"));
	    	            temp.put("name", row.getValue("NAME"));
	    	            temp.put("is_used", row.getValue("IS_USED"));
	    	            temp.put("service", Integer.toString(row.getInt("SERVICE")));
	    	            temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
	    	            temp.put("user_count", Integer.toString(row.getInt("USER_COUNT")));
	    	            temp.put("mcnt", Integer.toString(row.getInt("MCNT")));
	    	            temp.put("contract_dt", row.getValue("CONTRACT_DT"));
	    	            temp.put("bill_start_dt", row.getValue("BILL_START_DT"));
	    	            temp.put("d1", row.getValue("D1"));
	    	            temp.put("d2", row.getValue("D2"));
	    	            temp.put("d3", row.getValue("D3"));
	    	            temp.put("d4", row.getValue("D4"));
	    	            temp.put("d5", row.getValue("D5"));
	    	            temp.put("call_cnt", Integer.toString(row.getInt("CALL_CNT")));
	    	            
	    	            academyUser.add(temp); // temp데이터를 넣음
	    	        }
	    	        
	    	        req.setAttribute("academyUserCount", academyUser);
	            	req.setAttribute("con_rawid", fran_rawid);
		            	

					IHashMap columnMap1 = new IHashMap();
			        DAS2 das1 = new DAS2((AppConfig.getInstance()).getDBName());
					DBRecord row1 = null;
					
					Vector<HashMap<String, String>> academyUserall = new Vector<HashMap<String, String>>();
					String sql1 = "";
					
					if (AppConfig.getInstance().getOrgCd().equals("SC")) {
						sql1 += "SELECT * FROM(  ";
						// AREA_NAME carries the franchise code here, so the page's area_name key
						// holds a code in this mode. RAWID is the CODE_MST rawid.
						sql1 += "SELECT ROWNUM RNUM, FRAN_RAWID RAWID, FRAN_NAME NAME, TOTAL_ACA,NO_ACA,C_USE_C, NC_USE_C,MCNT, FRAN_CODE AREA_NAME, CALL_CNT, ACA_CNT FROM(  ";
						sql1 += "SELECT DISTINCT CDM.CODE FRAN_CODE, CDM.RAWID FRAN_RAWID, CDM.NAME FRAN_NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CDM.CODE) TOTAL_ACA,  ";
						sql1 +=" COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CDM.CODE) NO_ACA,  ";
						sql1 +=" COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CDM.CODE) C_USE_C,  ";
						sql1 +=" COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CDM.CODE) NC_USE_C,  ";
						sql1 +=" COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CDM.CODE) MCNT,  ";
						sql1 +=" CDM.NAME,  ";     
						sql1 +=" COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CDM.CODE) CALL_CNT,  ";
						sql1 +=" COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CDM.CODE) ACA_CNT  ";
						sql1 +=" FROM ACADEMY_MST AM  ";                                                   
						sql1 +=" LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01'  ";    
						sql1 +=" LEFT JOIN (  ";                                                   
						sql1 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql1 +=" )TN ON TN.USER_RAWID = UM.RAWID  ";                                
						sql1 +=" LEFT JOIN (  ";                                                    
						sql1 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql1 +=" )TY ON TY.USER_RAWID = UM.RAWID  ";

						sql1 +=" LEFT JOIN (  ";
						sql1 +=" SELECT * FROM( ";
						sql1 +=" SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM  ";
						sql1 +=" LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N'  ";
						sql1 +=" ) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA  ";                                                         
						sql1 +=" ) NA ON NA.NO_ACA = AM.RAWID  ";                                            
						// The RIGHT JOIN keeps every franchise code, including codes with no
						// academy, and gives those rows zero counts. It must stay after the joins
						// that hang off AM.
						sql1 +=" RIGHT JOIN (SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD') CDM ON AM.FRANCHISE_CD = CDM.CODE  ";                         
						sql1 +=" LEFT JOIN (  ";                                                    
						sql1 +=" SELECT ACADEMY_RAWID CALL_ACADEMY,USER_RAWID  ";                                                  
						sql1 +=" FROM CALL_PAY_TRX CPT  ";                                         
						sql1 +=" INNER JOIN CALL_USER_PAY_TRX CUPT ON CPT.RAWID = CUPT.CALL_PAY_TRX_RAWID AND  SYSDATE <= CPT.END_DT AND CPT.DEL_YN = 'N' AND CPT.PAY_YN = 'Y'   ";         
						// The WHERE on AM drops franchise codes that have no SC academy, because
						// AM is null on those rows.
						sql1 +=" )CC ON CC.USER_RAWID = UM.RAWID WHERE AM.ORGANIZATION_TYPE_CD = 'SC' ";              
						sql1 +=" ORDER BY CDM.NAME)) ";     
					} else {
						sql1 += "SELECT * FROM(  ";
						sql1 += "SELECT ROWNUM RNUM, FRAN_RAWID RAWID, FRAN_NAME NAME, TOTAL_ACA,NO_ACA,C_USE_C, NC_USE_C,MCNT, FRAN_CODE AREA_NAME, CALL_CNT, ACA_CNT FROM(  ";
						sql1 += "SELECT DISTINCT CDM.CODE FRAN_CODE, CDM.RAWID FRAN_RAWID, CDM.NAME FRAN_NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CDM.CODE) TOTAL_ACA,  ";
						sql1 +=" COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CDM.CODE) NO_ACA,  ";
						sql1 +=" COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CDM.CODE) C_USE_C,  ";
						sql1 +=" COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CDM.CODE) NC_USE_C,  ";
						sql1 +=" COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CDM.CODE) MCNT,  ";
						sql1 +=" CDM.NAME,  ";     
						sql1 +=" COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CDM.CODE) CALL_CNT,  ";
						sql1 +=" COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CDM.CODE) ACA_CNT  ";
						sql1 +=" FROM ACADEMY_MST AM  ";                                                   
						sql1 +=" LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01'  ";    
						sql1 +=" LEFT JOIN (  ";                                                   
						sql1 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";
						sql1 +=" )TN ON TN.USER_RAWID = UM.RAWID  ";                                
						sql1 +=" LEFT JOIN (  ";                                                    
						sql1 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01' ";
						sql1 +=" )TY ON TY.USER_RAWID = UM.RAWID  ";

						sql1 +=" LEFT JOIN (  ";
						sql1 +=" SELECT * FROM( ";
						sql1 +=" SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM  ";
						sql1 +=" LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N'  ";
						sql1 +=" ) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA  ";                                                         
						sql1 +=" ) NA ON NA.NO_ACA = AM.RAWID  ";                                            
						sql1 +=" RIGHT JOIN (SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD') CDM ON AM.FRANCHISE_CD = CDM.CODE  ";                         
						sql1 +=" LEFT JOIN (  ";                                                    
						sql1 +=" SELECT SP.ACADEMY_RAWID CALL_ACADEMY, SU.USER_RAWID FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID WHERE SP.PAY_YN = 'Y' AND SP.DEL_YN = 'N' AND SP.CALL_CLASS_CD = 'AC' AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
						// There is no WHERE on AM here, so franchise codes with no academy still
						// appear, with all counts 0.
						sql1 +=" )CC ON CC.USER_RAWID = UM.RAWID ORDER BY CDM.NAME)) ";                                    
					}
										
					das1.select("getUserCountall", sql1, columnMap1);
					
					while (das1.next("getUserCountall")) {
						row1 = das1.getRecord("getUserCountall");
						
						HashMap<String, String> temp1 = new HashMap<String, String>();
						
						temp1.put("call_cnt", Integer.toString(row1.getInt("CALL_CNT")));
						temp1.put("aca_cnt", Integer.toString(row1.getInt("ACA_CNT")));
						temp1.put("area_name", row1.getValue("AREA_NAME"));
						temp1.put("rnum", Integer.toString(row1.getInt("RNUM")));     
						temp1.put("name", row1.getValue("NAME"));      
						temp1.put("rawid", Integer.toString(row1.getInt("RAWID")));      
						temp1.put("total_aca", Integer.toString(row1.getInt("TOTAL_ACA")));
						temp1.put("no_aca", Integer.toString(row1.getInt("NO_ACA")));
						temp1.put("c_use_c", Integer.toString(row1.getInt("C_USE_C")));    
						temp1.put("nc_use_c", Integer.toString(row1.getInt("NC_USE_C")));    
						temp1.put("mcnt", Integer.toString(row1.getInt("MCNT")));   
						
						academyUserall.add(temp1);
					}                                        

					req.setAttribute("academyUserCountall", academyUserall);
										
					IHashMap columnMap2 = new IHashMap();
			        DAS2 das2 = new DAS2((AppConfig.getInstance()).getDBName());
					DBRecord row2 = null;
					
					Vector<HashMap<String, String>> totalall = new Vector<HashMap<String, String>>();
					String sql2 = "";
					
					if (AppConfig.getInstance().getOrgCd().equals("SC")) {
						// This builds one summed row named 'TOTAL' with RAWID '0' and RNUM '2',
						// all as text. Only RAWID is read as a string below.
						sql2 += "SELECT TO_CHAR(2) RNUM,TO_CHAR(0) RAWID, TO_CHAR('TOTAL') NAME, SUM(TOTAL_ACA) TOTAL_ACA, SUM(NO_ACA) NO_ACA, SUM(C_USE_C) C_USE_C,SUM(NC_USE_C) NC_USE_C, ";                 
						sql2 += "        SUM(MCNT) MCNT,SUM(CALL_CNT) CALL_CNT,SUM(ACA_CNT) ACA_CNT FROM(";                                               
						sql2 += "SELECT ROWNUM RNUM, FRAN_RAWID RAWID,FRAN_NAME NAME,TOTAL_ACA,NO_ACA,C_USE_C, NC_USE_C,MCNT, FRAN_CODE AREA_NAME, CALL_CNT, ACA_CNT FROM(";
						sql2 += "SELECT DISTINCT CDM.CODE FRAN_CODE, CDM.RAWID FRAN_RAWID, CDM.NAME FRAN_NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CDM.CODE) TOTAL_ACA, ";
						sql2 +=" COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CDM.CODE) NO_ACA, ";
						sql2 +=" COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CDM.CODE) C_USE_C, ";
						sql2 +=" COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CDM.CODE) NC_USE_C, ";
						sql2 +=" COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CDM.CODE) MCNT, ";
						sql2 +=" CDM.NAME, ";     
						sql2 +=" COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CDM.CODE) CALL_CNT, ";
						sql2 +=" COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CDM.CODE) ACA_CNT ";
						sql2 +=" FROM ACADEMY_MST AM  ";                                                   
						sql2 +=" LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01'  ";    
						sql2 +=" LEFT JOIN ( ";                                                   
						sql2 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01' ";
						sql2 +=" )TN ON TN.USER_RAWID = UM.RAWID  ";                                
						sql2 +=" LEFT JOIN ( ";                                                    
						sql2 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01' ";
						sql2 +=" )TY ON TY.USER_RAWID = UM.RAWID  ";

						sql2 +=" LEFT JOIN ( ";
						sql2 +=" SELECT * FROM( ";
						sql2 +=" SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM  ";
						sql2 +=" LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N'  ";
						sql2 +=" ) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA  ";                                                         
						sql2 +=" ) NA ON NA.NO_ACA = AM.RAWID  ";                                            
						sql2 +=" RIGHT JOIN (SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD') CDM ON AM.FRANCHISE_CD = CDM.CODE  ";                         
						sql2 +=" LEFT JOIN ( ";                                                    
						sql2 +=" SELECT ACADEMY_RAWID CALL_ACADEMY,USER_RAWID FROM CALL_PAY_TRX CPT INNER JOIN CALL_USER_PAY_TRX CUPT ON CPT.RAWID = CUPT.CALL_PAY_TRX_RAWID AND ";                                         
						sql2 +=" SYSDATE <= CPT.END_DT AND CPT.DEL_YN = 'N' AND CPT.PAY_YN = 'Y'  )CC ON CC.USER_RAWID = UM.RAWID WHERE AM.ORGANIZATION_TYPE_CD = 'SC' ORDER BY CDM.NAME)) ";  
					} else {
						sql2 += "SELECT TO_CHAR(2) RNUM,TO_CHAR(0) RAWID, TO_CHAR('TOTAL') NAME, SUM(TOTAL_ACA) TOTAL_ACA, SUM(NO_ACA) NO_ACA, SUM(C_USE_C) C_USE_C,SUM(NC_USE_C) NC_USE_C, ";                 
						sql2 += "        SUM(MCNT) MCNT,SUM(CALL_CNT) CALL_CNT,SUM(ACA_CNT) ACA_CNT FROM(";                                               
						sql2 += "SELECT ROWNUM RNUM, FRAN_RAWID RAWID,FRAN_NAME NAME,TOTAL_ACA,NO_ACA,C_USE_C, NC_USE_C,MCNT, FRAN_CODE AREA_NAME, CALL_CNT, ACA_CNT FROM(";
						sql2 += "SELECT DISTINCT CDM.CODE FRAN_CODE, CDM.RAWID FRAN_RAWID, CDM.NAME FRAN_NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CDM.CODE) TOTAL_ACA, ";
						sql2 +=" COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CDM.CODE) NO_ACA, ";
						sql2 +=" COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CDM.CODE) C_USE_C, ";
						sql2 +=" COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CDM.CODE) NC_USE_C, ";
						sql2 +=" COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CDM.CODE) MCNT, ";
						sql2 +=" CDM.NAME, ";     
						sql2 +=" COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CDM.CODE) CALL_CNT, ";
						sql2 +=" COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CDM.CODE) ACA_CNT ";
						sql2 +=" FROM ACADEMY_MST AM  ";                                                   
						sql2 +=" LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01'  ";    
						sql2 +=" LEFT JOIN ( ";                                                   
						sql2 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01' ";
						sql2 +=" )TN ON TN.USER_RAWID = UM.RAWID  ";                                
						sql2 +=" LEFT JOIN ( ";                                                    
						sql2 +=" SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01' ";
						sql2 +=" )TY ON TY.USER_RAWID = UM.RAWID  ";

						sql2 +=" LEFT JOIN ( ";
						sql2 +=" SELECT * FROM( ";
						sql2 +=" SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM  ";
						sql2 +=" LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N'  ";
						sql2 +=" ) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA  ";                                                         
						sql2 +=" ) NA ON NA.NO_ACA = AM.RAWID  ";                                            
						sql2 +=" RIGHT JOIN (SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD') CDM ON AM.FRANCHISE_CD = CDM.CODE  ";                         
						sql2 +=" LEFT JOIN ( ";                                                    
						sql2 +=" SELECT SP.ACADEMY_RAWID CALL_ACADEMY, SU.USER_RAWID FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID WHERE SP.PAY_YN = 'Y' AND SP.DEL_YN = 'N' AND SP.CALL_CLASS_CD = 'AC' AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
						sql2 +=" )CC ON CC.USER_RAWID = UM.RAWID ORDER BY CDM.NAME)) ";  			                                                  
					}

					das2.select("totalall", sql2, columnMap2);

					if (das2.next("totalall")) {
						row2 = das2.getRecord("totalall");
						
						HashMap<String, String> temp2 = new HashMap<String, String>();
						
						temp2.put("aca_cnt", Integer.toString(row2.getInt("ACA_CNT")));
						temp2.put("call_cnt", Integer.toString(row2.getInt("CALL_CNT")));    
						temp2.put("name", row2.getValue("NAME"));
						temp2.put("rawid", row2.getValue("RAWID"));
						temp2.put("total_aca", Integer.toString(row2.getInt("TOTAL_ACA")));
						temp2.put("no_aca", Integer.toString(row2.getInt("NO_ACA")));
						temp2.put("c_use_c", Integer.toString(row2.getInt("C_USE_C")));    
						temp2.put("nc_use_c", Integer.toString(row2.getInt("NC_USE_C")));    
						temp2.put("mcnt", Integer.toString(row2.getInt("MCNT")));
						
						totalall.add(temp2);
						
						req.setAttribute("totalall", totalall);
					}              

		            	
	            } else {      
					// only a numeric id goes into the SQL
					String fran_id = Long.toString(Long.parseLong(fran_rawid));
	
					Vector<HashMap<String, String>> academyUser = new Vector<HashMap<String, String>>();
	
	    	        IHashMap columnMap = new IHashMap();
	    	        DBRecord row = null;
	    	        // This keeps only academies of the chosen franchise code's rawid. The leading
	    	        // space matters, because sql ends with ") " and the appended "where" follows
	    	        // it.
	    	        sql = "select * from(" + sql + " where c_rawid =" + fran_id + " order by name) ";
	            	                
	    	        das.select("getUserCount", sql, columnMap);
	
	    	        while (das.next("getUserCount")) {
	    	            row = das.getRecord("getUserCount");
	    	            
	    	            HashMap<String, String> temp = new HashMap<String, String>();  
	    	            
	    	            temp.put("c_rawid", Integer.toString(row.getInt("C_RAWID")));
	    	            temp.put("c_name", row.getValue("C_NAME"));
	    	            temp.put("name", row.getValue("NAME"));
	    	            temp.put("is_used", row.getValue("IS_USED"));
	    	            temp.put("service", Integer.toString(row.getInt("SERVICE")));
	    	            temp.put("user_cnt", Integer.toString(row.getInt("USER_CNT")));
	    	            temp.put("user_count", Integer.toString(row.getInt("USER_COUNT")));
	    	            temp.put("mcnt", Integer.toString(row.getInt("MCNT")));
	    	            temp.put("contract_dt", row.getValue("CONTRACT_DT"));
	    	            temp.put("bill_start_dt", row.getValue("BILL_START_DT"));
	    	            temp.put("d1", row.getValue("D1"));
	    	            temp.put("d2", row.getValue("D2"));
	    	            temp.put("d3", row.getValue("D3"));
	    	            temp.put("d4", row.getValue("D4"));
	    	            temp.put("d5", row.getValue("D5"));
	    	            temp.put("call_cnt", Integer.toString(row.getInt("CALL_CNT")));
	    	            
	    	            academyUser.add(temp); // temp데이터를 넣음
	    	        }
	    	        
	    	        req.setAttribute("academyUserCount", academyUser);
	            	req.setAttribute("con_rawid", fran_rawid);
		            	
					IHashMap columnMap1 = new IHashMap();
			        DAS2 das1 = new DAS2((AppConfig.getInstance()).getDBName());
					DBRecord row1 = null;
					
					Vector<HashMap<String, String>> totalcon = new Vector<HashMap<String, String>>();
					String sql3 = "";
	            	
	            	if (AppConfig.getInstance().getOrgCd().equals("SC")) {
	            		sql3 +=" SELECT * FROM( SELECT * FROM( ";
	            		// RAWID is the franchise code's rawid, and it is also exposed as
	            		// CONSULTANT_RAWID. ACA_CNT is computed but not passed up, and the mapping
	            		// below does not read it.
	            		sql3 +=" 	SELECT ROWNUM RNUM, FRAN_RAWID RAWID, FRAN_NAME NAME, TOTAL_ACA,NO_ACA,C_USE_C, NC_USE_C,MCNT, FRAN_RAWID CONSULTANT_RAWID, CALL_CNT FROM( ";
						sql3 +=" 	SELECT DISTINCT CDM.CODE FRAN_CODE, CDM.RAWID FRAN_RAWID, CDM.NAME FRAN_NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CDM.CODE) TOTAL_ACA,  ";
						sql3 +=" 	COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CDM.CODE) NO_ACA,  ";
						sql3 +=" 	COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CDM.CODE) C_USE_C,  ";
						sql3 +=" 	COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CDM.CODE) NC_USE_C,  ";
						sql3 +=" 	COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CDM.CODE) MCNT,  ";
						sql3 +=" 	CDM.NAME,  ";     
						sql3 +=" 	COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CDM.CODE) CALL_CNT,  ";
						sql3 +=" 	COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CDM.CODE) ACA_CNT  ";
						sql3 +=" 	FROM ACADEMY_MST AM  ";                                                   
						sql3 +=" 	LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01'  ";        
						sql3 +=" 	LEFT JOIN (  ";                                                   
						sql3 +=" 	SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";        
						sql3 +=" 	)TN ON TN.USER_RAWID = UM.RAWID  ";                                                                    
						sql3 +=" 	LEFT JOIN (  ";                                                       
						sql3 +=" 	SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";     
						sql3 +=" 	)TY ON TY.USER_RAWID = UM.RAWID  ";                                                                    
						sql3 +=" 	LEFT JOIN (  ";                                                       
						sql3 +=" 	SELECT * FROM( ";                                                         
						sql3 +=" 	SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM   ";
						sql3 +=" 	LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N'  ";        
						sql3 +=" 	) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA   ";                                                             
						sql3 +=" 	) NA ON NA.NO_ACA = AM.RAWID  ";                                                                       
						sql3 +=" 	RIGHT JOIN (SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD') CDM ON AM.FRANCHISE_CD = CDM.CODE   ";                            
						sql3 +=" 	LEFT JOIN (  ";                                       
						sql3 +=" 	SELECT ACADEMY_RAWID CALL_ACADEMY,USER_RAWID  ";                                                      
						sql3 +=" 	FROM CALL_PAY_TRX CPT  ";                                                                                
						sql3 +=" 	INNER JOIN CALL_USER_PAY_TRX CUPT ON CPT.RAWID = CUPT.CALL_PAY_TRX_RAWID AND   ";                        
						sql3 +=" 	SYSDATE <= CPT.END_DT AND CPT.DEL_YN = 'N' AND CPT.PAY_YN = 'Y'   ";                                       
						sql3 +=" 	)CC ON CC.USER_RAWID = UM.RAWID WHERE AM.ORGANIZATION_TYPE_CD = 'SC' ";                                
						sql3 +=" 	ORDER BY CDM.NAME))  )";  
						// The filter sits outside all the window counts, so the chosen franchise
						// keeps the totals computed over its own academies.
						sql3 +="WHERE RAWID = ";
						sql3 +=fran_id;  
	            	}  else {
	            		sql3 +=" SELECT * FROM( SELECT * FROM( ";
	            		sql3 +=" 	SELECT ROWNUM RNUM, FRAN_RAWID RAWID, FRAN_NAME NAME, TOTAL_ACA,NO_ACA,C_USE_C, NC_USE_C,MCNT, FRAN_RAWID CONSULTANT_RAWID, CALL_CNT FROM( ";
						sql3 +=" 	SELECT DISTINCT CDM.CODE FRAN_CODE, CDM.RAWID FRAN_RAWID, CDM.NAME FRAN_NAME,COUNT(DISTINCT AM.RAWID)OVER(PARTITION BY CDM.CODE) TOTAL_ACA,  ";
						sql3 +=" 	COUNT(DISTINCT NA.NO_ACA)OVER(PARTITION BY CDM.CODE) NO_ACA,  ";
						sql3 +=" 	COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY CDM.CODE) C_USE_C,  ";
						sql3 +=" 	COUNT(DISTINCT TY.USER_RAWID)OVER(PARTITION BY CDM.CODE) NC_USE_C,  ";
						sql3 +=" 	COUNT(DISTINCT TN.USER_RAWID)OVER(PARTITION BY CDM.CODE) MCNT,  ";
						sql3 +=" 	CDM.NAME,  ";     
						sql3 +=" 	COUNT(DISTINCT CC.USER_RAWID)OVER(PARTITION BY CDM.CODE) CALL_CNT,  ";
						sql3 +=" 	COUNT(DISTINCT CC.CALL_ACADEMY)OVER(PARTITION BY CDM.CODE) ACA_CNT  ";
						sql3 +=" 	FROM ACADEMY_MST AM  ";                                                   
						sql3 +=" 	LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01'  ";        
						sql3 +=" 	LEFT JOIN (  ";                                                   
						sql3 +=" 	SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'N' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";        
						sql3 +=" 	)TN ON TN.USER_RAWID = UM.RAWID  ";                                                                    
						sql3 +=" 	LEFT JOIN (  ";                                                       
						sql3 +=" 	SELECT ACADEMY_RAWID,RAWID USER_RAWID FROM USER_MST WHERE TUTOR_YN = 'Y' AND DEL_YN = 'N' AND USER_STATUS_CD = '01'  ";     
						sql3 +=" 	)TY ON TY.USER_RAWID = UM.RAWID  ";                                                                    
						sql3 +=" 	LEFT JOIN (  ";                                                       
						sql3 +=" 	SELECT * FROM( ";                                                         
						sql3 +=" 	SELECT DISTINCT AM.RAWID NO_ACA,AM.IS_USED,COUNT(DISTINCT UM.RAWID)OVER(PARTITION BY AM.RAWID) USER_CNT FROM ACADEMY_MST AM   ";
						sql3 +=" 	LEFT JOIN USER_MST UM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' AND UM.DEL_YN = 'N'  ";        
						sql3 +=" 	) WHERE IS_USED != 'A' OR USER_CNT = 0 ORDER BY NO_ACA   ";                                                             
						sql3 +=" 	) NA ON NA.NO_ACA = AM.RAWID  ";                                                                       
						sql3 +=" 	RIGHT JOIN (SELECT * FROM CODE_MST WHERE CATEGORY = 'FRANCHISE_CD') CDM ON AM.FRANCHISE_CD = CDM.CODE   ";                            
						sql3 +=" 	LEFT JOIN (  ";                                       
						sql3 +=" 	SELECT SP.ACADEMY_RAWID CALL_ACADEMY, SU.USER_RAWID FROM SCALL_PAY_TRX SP INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID WHERE SP.PAY_YN = 'Y' AND SP.DEL_YN = 'N' AND SP.CALL_CLASS_CD = 'AC' AND SP.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
						sql3 +="	)CC ON CC.USER_RAWID = UM.RAWID                                                           ";
						sql3 +="	ORDER BY CDM.NAME))  )";  
						sql3 +="WHERE RAWID = ";
						sql3 +=fran_id;  
	            	}
							
					das1.select("totalall", sql3, columnMap1);

					if (das1.next("totalall")) {
						row1 = das1.getRecord("totalall");

						HashMap<String, String> temp1 = new HashMap<String, String>();
										
						
						temp1.put("rnum", Integer.toString(row1.getInt("RNUM")));     
						temp1.put("name", row1.getValue("NAME"));      
						temp1.put("rawid", Integer.toString(row1.getInt("RAWID")));      
						temp1.put("total_aca", Integer.toString(row1.getInt("TOTAL_ACA")));
						temp1.put("no_aca", Integer.toString(row1.getInt("NO_ACA")));
						temp1.put("c_use_c", Integer.toString(row1.getInt("C_USE_C")));    
						temp1.put("nc_use_c", Integer.toString(row1.getInt("NC_USE_C")));    
						temp1.put("mcnt", Integer.toString(row1.getInt("MCNT")));   
						temp1.put("call_cnt", Integer.toString(row1.getInt("CALL_CNT")));   

		                totalcon.add(temp1);
					}

	    	        req.setAttribute("totalcon", totalcon);
	            	
	            }
	        } catch (Exception e) {
	            // A bad sel_fran fails in Long.parseLong and lands here. It is logged and the
	            // method returns 0 with no attributes set.
	            Exception_Error_Print.error_print(e, this.getClass().getName(), "academyUserCount");
	            return 0;
	        } 
	        finally {
	            das.close();
	        }		
		}
		// Both modes end here with 0.
		return 0;
	}
	
}
