package com.torbefen.smcall;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.Util.IHashMap;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class SMCallManagement implements Command {
	String sql = "";
	String user_type = "";
	String user_rawid = "";
	String academy_rawid = "";
	String fileName = "/com/mit/torbefen/smcall/SMCallManagement.java";
	
	
	public void app_inquiry(ActionForward forward, HttpServletRequest req, DAS2 das_lv2, String user_rawid, String user_type) {
		String call_type = "";
		String where = "";
		String viewType = "";
		
		if (req.getParameter("call_type") == null) {
			call_type = "V";
			where = "AND TO_DATE(SYSDATE, 'YYYYMM') = TO_CHAR(CP.CREATE_DT, 'YYYYMM') ";
		} else {
			call_type = req.getParameter("call_type").replace("'", "''");
			
			// YYYYM 형식이면 월 앞에 0을 붙여 YYYYMM 으로 맞춘다
			String temp = "";
			if (req.getParameter("req_month").length() == 5) {
				temp = req.getParameter("req_month").substring(0, req.getParameter("req_month").length() - 1) + 0;
				temp += req.getParameter("req_month").substring(req.getParameter("req_month").length() - 1, req.getParameter("req_month").length());
			} else {
				temp = req.getParameter("req_month");
			}
			
			where = "AND TO_CHAR(CP.CREATE_DT, 'YYYYMM') = '"+temp.replace("'", "''")+"' ";
		}
		
		if (req.getParameter("viewType") == null) {
			viewType = "all";
		} else {
			viewType = req.getParameter("viewType");
		}
		
		if (viewType.equals("ready")) {
			where += "AND CP.DEL_YN = 'N' AND CP.PAY_YN = 'N' AND CP.CREATE_DT + 3/24 >= SYSDATE ";
		} else if (viewType.equals("use")) {
			where += "AND CP.DEL_YN = 'N' AND CP.PAY_YN = 'Y' AND (CP.START_DT <= SYSDATE AND CP.END_DT >= TO_CHAR(SYSDATE,'YYYY-MM-DD')) ";
		} else if (viewType.equals("cancel")) {
			where += "AND (CP.DEL_YN = 'Y' OR (CP.PAY_YN = 'N' AND CP.CREATE_DT + 2/24 <= SYSDATE)) ";
		}
		
		IHashMap columnMap = new IHashMap();
		
		if (call_type.equals("P")) {
		sql = 
		"select * from (select /* use:web; location:"+this.getClass().getName()+" */ cp.rawid, cp1.product_name, ct.name, cp.create_dt, cp.start_dt, cp.end_dt, cp.del_yn, req.req_name, dn.del_name, " +
		"to_char(case " +
		"    when cp.del_yn = 'N' and cp.pay_yn = 'N' and cp.create_dt + (3/24) > sysdate then cp1.price  " +
		"	 else 0 end, '999,999') price, " +
		"case " +
		"    when cp.del_yn = 'N' and cp.pay_yn = 'N' and cp.create_dt + (3/24) > sysdate then '입금대기' " +
		"    when cp.del_yn = 'N' and cp.pay_yn = 'N' and cp.create_dt + (3/24) < sysdate then '취소<br>입금만기' " +
		"    when cp.del_yn = 'Y' then '취소<br>' " +
		"    when cp.del_yn = 'N' and cp.pay_yn = 'Y' and to_char(cp.end_dt, 'yyyymmdd') >= to_char(sysdate, 'yyyymmdd') then '사용중' " +
		"    when cp.del_yn = 'N' and cp.pay_yn = 'Y' and to_char(cp.end_dt, 'yyyymmdd') < to_char(sysdate, 'yyyymmdd') then '사용종료' end status, " +
		"sl.user_name, ti.time_info, case " +
		"    when ex.rawid is not null and cp.del_yn = 'N' and cp.pay_yn = 'Y' and cp.end_dt >= TO_CHAR(SYSDATE,'YYYY-MM-DD') then 'Y' " +
		"    else 'N' end extension " +
		"from call_pay_trx cp " +
		"inner join call_product_mst cp1 on cp1.rawid = cp.call_product_rawid " +
		"inner join call_tutor_mst ct on ct.rawid = cp.call_tutor_rawid " +
		"inner join " +
		" ( " +
		"    /* 신청자 구분 */ " +
		"    select cp.rawid, decode(cp.user_type, 'A', '학원장', tm.name) req_name from call_pay_trx cp " +
		"    left outer join academy_mst am on am.rawid = cp.req_rawid " +
		"    left outer join tutor_mst tm on cp.req_rawid = tm.rawid " +
		"    where cp.academy_rawid = " + this.academy_rawid + " and cp.call_type_cd = '" + call_type + "' " +
		"    /* 신청자 구분 종료 */ " +
		") req on req.rawid = cp.rawid " +
		"inner join ( " +
		"    /* 종료자 구분 */ " +
		"    select cp.rawid, decode(cp.del_user_type, 'A', '학원장', tm.name) del_name from call_pay_trx cp " +
		"    left outer join academy_mst am on am.rawid = cp.del_rawid " +
		"    left outer join tutor_mst tm on tm.rawid = cp.del_rawid " +
		"    where cp.academy_rawid = " + this.academy_rawid  + " and cp.call_type_cd = '" + call_type + "' " +
		"    /* 종료자 구분 종료*/ " +
		") dn on dn.rawid = cp.rawid " +
		"inner join " +
		" ( " +
		"    /* 학생 리스트 */ " +
		"    select rawid, " +
		"    max(decode(rn, 1, name||' ['||class_name||']')) || " +
		"    max(decode(rn, 2, '<br>' || name||' ['||class_name||']')) || " +
		"    max(decode(rn, 3, '<br>' || name||' ['||class_name||']')) user_name from " +
		"    ( " +
		"    select cp.rawid, um.name, cm.class_name, row_number() over (partition by cp.rawid order by cp.rawid) rn from call_pay_trx cp " +
		"    inner join call_user_pay_trx cu on cu.call_pay_trx_rawid = cp.rawid " +
		"    inner join user_mst um on um.rawid = cu.user_rawid and (um.user_status_cd = '01' or um.user_status_cd = '03') " +
		"	 inner join class_user_link_mst cu1 on cu1.user_rawid = um.rawid ";
		
		if (user_type.equals("T")) {
			sql += 
		"    inner join class_mst cm on cm.rawid = cu1.class_rawid AND CM.CLASS_KIND_CD = 'NC' and cm.tutor_rawid = " + user_rawid;
		} else {
			sql += 
			"    inner join class_mst cm on cm.rawid = cu1.class_rawid AND CM.CLASS_KIND_CD = 'NC' ";
		}
		
		sql +=
		"    where cp.academy_rawid = " + this.academy_rawid + " and cp.call_type_cd = '" + call_type + "' " +
		"    ) " +
		"    group by rawid " +
		"    /* 학생 리스트 종료 */ " +
		") sl on sl.rawid = cp.rawid " +
		"inner join ( " +
		"    /* 수업 시간 */ " +
		"    select rawid, " +
		"    max(decode(rn, 1, time_info)) || " +
		"    max(decode(rn, 2, '<br>'||time_info)) || " +
		"    max(decode(rn, 3, '<br>'||time_info)) || " +
		"    max(decode(rn, 4, '<br>'||time_info)) time_info from " +
		"    ( " +
		"    select cp.rawid, cm.description || ct2.hour_cd ||'시'|| ct2.queter_cd ||'분' time_info, " +
		"    row_number() over (partition by cp.rawid order by cp.rawid) rn " +
		"    from call_pay_trx cp " +
		"    inner join call_time_hst ct1 on ct1.call_pay_trx_rawid = cp.rawid " +
		"    inner join call_time_mst ct2 on ct2.rawid = ct1.call_time_rawid " +
		"    inner join code_mst cm on cm.category = 'DAY_CD' and cm.code = ct2.day_cd " +
		"    where cp.academy_rawid = " + this.academy_rawid + " and cp.call_type_cd = '" + call_type + "' " +
		"    ) " +
		"    group by rawid " +
		"    /* 수업 시간 종료 */ " +
		") ti on ti.rawid = cp.rawid " +
		"left outer join " +
		" ( " +
		"    /* 연장 신청 여부 */ " +
		"        select distinct cp.rawid rawid " +
		"         from call_pay_trx cp " +
		"         inner join call_time_hst ct on ct.call_pay_trx_rawid = cp.rawid " +
		"         where cp.academy_rawid = " + this.academy_rawid + " and cp.call_type_cd = '" + call_type + "' " +
		"    /* 연장 신청 여부 종료 */ " +
		") ex on ex.rawid = cp.rawid " +
		"where cp.academy_rawid = " + this.academy_rawid + " and cp.call_type_cd = '" + call_type + "' " + where +
		"order by create_dt desc)";
		
		} else {
			sql = 
			"select * from (select * /* use:web; location:"+this.getClass().getName()+" */ from (select cp.rawid, cp1.product_name, ct.name, cp.create_dt, cp.start_dt, cp.end_dt, cp.del_yn, req_name, " +
			"case " +
			"    when cp.del_yn = 'Y' then '취소<br>'||del.del_name " +
			"    when cp.del_yn = 'N' and cp.pay_yn = 'N' and cp.create_dt + (3/24) < sysdate then '취소<br>기한만료' " +
			"    when cp.del_yn = 'N' and cp.pay_yn = 'Y' and cp.end_dt < TO_CHAR(SYSDATE,'YYYY-MM-DD') then '사용종료' " +
			"    when cp.del_yn = 'N' and cp.pay_yn = 'Y' and cp.start_dt < sysdate and cp.end_dt >= TO_CHAR(SYSDATE,'YYYY-MM-DD') then '사용중' " +
			"    when cp.del_yn = 'N' and cp.pay_yn = 'N' and cp.create_dt + (3/24) > sysdate then '입금대기' " +
			"	 when cp.pay_yn = 'Y' and cp.start_dt > sysdate then '예약' end status, " +
			"to_char(case " +
			"    when cp.del_yn = 'N' and cp.pay_yn = 'N' and cp.create_dt + (3/24) > sysdate then cp1.price " +
			"    else 0 end, '999,999') price, ui.user_name, ct2.calltime call_time, case " +
			"    when ex.rawid is not null and cp.pay_yn = 'Y' and cp.del_yn = 'N' and cp.end_dt >= TO_CHAR(SYSDATE,'YYYY-MM-DD') then 'Y' " +
			"    else 'N' end extension " +
			"from call_pay_trx cp " +
			"inner join call_product_mst cp1 on cp1.rawid = cp.call_product_rawid " +
			"inner join call_tutor_mst ct on ct.rawid = cp.call_tutor_rawid " +
			"inner join " +
			"     ( " +
			"    /* SMCall 신청자가 누군지 */ " +
			"    select cp.rawid, decode(cp.user_type, 'A', '학원장', tm.name) req_name  from call_pay_trx cp " +
			"    left outer join academy_mst am on am.rawid = cp.req_rawid and am.rawid = cp.academy_rawid " +
			"    left outer join tutor_mst tm on tm.rawid = cp.req_rawid and tm.academy_rawid = cp.academy_rawid " +
			"    where cp.academy_rawid = " + this.academy_rawid + "    and cp.call_type_cd = '" + call_type + "' " +
			"    ) " +
			"    /* SMCall 신청자 종료 */ " +
			"    req on req.rawid = cp.rawid " +
			"inner join " +
			"     ( " +
			"    /* SMCall 신청 취소자 */ " +
			"    select cp.rawid, decode(cp.del_user_type, 'A', '학원장', tm.name) del_name from call_pay_trx cp " +
			"    left outer join academy_mst am on am.rawid = cp.del_rawid " +
			"    left outer join tutor_mst tm on tm.rawid = cp.del_rawid " +
			"    where cp.academy_rawid = " + this.academy_rawid + "    and cp.call_type_cd = '" + call_type + "' " +
			"    ) " +
			"    /* SMCall 신청 취소자 종료 */ " +
			"    del on del.rawid = cp.rawid " +
			"inner join " +
			"    ( " +
			"    /* 학생 및 학급이름 */ " +
			"    SELECT RAWID, " +
			"	 SUBSTR(XMLAGG(XMLELEMENT(x, ','||CLASS_NAME) ORDER BY CLASS_NAME).EXTRACT('//text()').GetStringVal(), 2) USER_NAME " +
			"    from " +
			"     ( " +
			"    select cp.rawid, cu.call_pay_trx_rawid, cu.create_dt, um.name||'['||cm.class_name||']' class_name, " +
			"    row_number() over (partition by cu.call_pay_trx_rawid order by um.name) rn  " +
			"    from call_pay_trx cp " +
			"    inner join call_user_pay_trx cu on cu.call_pay_trx_rawid = cp.rawid " +
			"    inner join user_mst um on um.rawid = cu.user_rawid and (um.user_status_cd = '01' or um.user_status_cd = '03') " +
			"	 inner join class_user_link_mst cu1 on cu1.user_rawid = um.rawid";
			
			if (user_type.equals("T")) {
				sql +=
			"    inner join class_mst cm on cm.rawid = cu1.class_rawid AND CM.CLASS_KIND_CD = 'NC' and cm.tutor_rawid = " + user_rawid;
			} else {
				sql +=
				"    inner join class_mst cm on cm.rawid = cu1.class_rawid AND CM.CLASS_KIND_CD = 'NC' ";
			}
			
			sql +=
			"    where cp.academy_rawid = " + this.academy_rawid + "    and cp.call_type_cd = '" + call_type + "' " +
			"    ) " +
			"    group by rawid " +
			"    ) " +
			"    /* 학생 및 학급이름 종료 */ " +
			"    ui on ui.rawid = cp.rawid " +
			"left outer join " +
			" ( " +
			"    /* 신청 시간 */ " +
			"    select rawid, " +
				 	"     max(decode(rn, 1, description || hour_cd ||'시 '|| queter_cd ||'분')) || " +
				 	"    max(decode(rn, 2, '<br>'||description || hour_cd ||'시'|| queter_cd ||'분')) || " +
				 	"    max(decode(rn, 3, '<br>'||description || hour_cd ||'시'|| queter_cd ||'분')) || " +
				 	"    max(decode(rn, 4, '<br>'||description || hour_cd ||'시'|| queter_cd ||'분')) callTime " +
				 	"    from " +
				 	"     ( " +
				 	"    select cp.rawid, ct1.call_pay_trx_rawid, cm.description, ct2.hour_cd, ct2.queter_cd, " +
				 	"    row_number() over (partition by ct1.call_paY_trx_rawid order by ct1.call_time_rawid) rn  " +
				 	"    from call_pay_trx cp " +
				 	"    inner join call_time_hst ct1 on ct1.call_pay_trx_rawid = cp.rawid " +
				 	"    inner join call_time_mst ct2 on ct2.rawid = ct1.call_time_rawid " +
				 	"    inner join code_mst cm on cm.category = 'DAY_CD' and cm.code = ct2.day_cd " +
				 	"    where cp.academy_rawid = " + this.academy_rawid + "    and cp.call_type_cd = '" + call_type + "' " +
				 	"    order by cp.rawid, ct1.call_pay_trx_rawid " +
				 	"    ) " +
				 	"    group by rawid " +
				 	"    /* 신청 시간 종료 */ " +
				 	"    ) " +
				 	"    ct2 on ct2.rawid = cp.rawid " +
			"left outer join " +
			"( " +
				 	"    /* SMCall 연장 */ " +
				 	"    select distinct cp.rawid rawid " +
				 	"    from call_pay_trx cp " +
				 	"    inner join call_time_hst ct on ct.call_pay_trx_rawid = cp.rawid " +
				 	"    where cp.academy_rawid = " + this.academy_rawid + "    and cp.call_type_cd = '" + call_type + "' " +
				 	"    /* SMCall 연장 종료 */ " +
				 	"    ) " +
				 	"    ex on cp.rawid = ex.rawid " +
				 	"where cp.academy_rawid = " + this.academy_rawid + " and cp.call_type_cd = '" + call_type + "' " + where +  " order by create_dt desc) " +
				 	")";
		}
		
		try {
			das_lv2.select("select_app_list", sql, columnMap);
			
			req.setAttribute("record", das_lv2);
			req.setAttribute("record_name", "select_app_list");
			req.setAttribute("call_type", call_type);
			req.setAttribute("viewType", viewType);
		} catch (Exception e) {
			System.out.println(sql);
			Exception_Error_Print.error_print(e, fileName, "app_inquiry");
		}
	}
	
	public void app_extension(HttpServletRequest req, DAS2 das_lv2) {
		String rawid = req.getParameter("cp_rawid");
		String autoApp = "N";
		ArrayList<String> columnMap = new ArrayList<String>();
		IHashMap tempColumn = new IHashMap();
		int tempRawid = 0;
		
		try {
			sql =
			"SELECT ACADEMY_CALL_CD FROM ACADEMY_MST WHERE RAWID = " + this.academy_rawid;
			
			das_lv2.select("getCallType", sql, tempColumn);
			das_lv2.next("getCallType");
			
			autoApp = das_lv2.getRecord("getCallType").getValue("ACADEMY_CALL_CD");
			
			// rawid 가져오기
			sql = "SELECT SEQ_CALL_PAY_TRX.NEXTVAL rawid FROM DUAL ";
			das_lv2.select("rawid_select", sql, tempColumn);
			
			das_lv2.next("rawid_select");
			
			tempRawid = das_lv2.getRecord("rawid_select").getInt("RAWID");
			
			das_lv2.beginTrans();
			
			sql = 
			"INSERT /* use:web; location:"+this.getClass().getName()+" */ INTO CALL_PAY_TRX (RAWID, CALL_TUTOR_RAWID, CALL_PRODUCT_RAWID, CALL_TYPE_CD, CREATE_DT, START_DT, END_DT, DEL_YN, PAY_YN, ACADEMY_RAWID, REQ_RAWID, USER_TYPE ) " +
			"SELECT ?, CALL_TUTOR_RAWID, CALL_PRODUCT_RAWID, CALL_TYPE_CD, SYSDATE, END_DT + 1, END_DT + 28, 'N', '" + autoApp + "', ACADEMY_RAWID, ?, ? FROM CALL_PAY_TRX WHERE rawid = ? AND ACADEMY_RAWID = ? ";
			
			columnMap.add(Integer.toString(tempRawid));
			columnMap.add(user_rawid);
			columnMap.add(user_type);
			columnMap.add(rawid);
			columnMap.add(this.academy_rawid);
			
			das_lv2.execute("insert_call_pay_trx", sql, columnMap);
			
			columnMap.clear();
			
			sql =
			"INSERT INTO CALL_USER_PAY_TRX (RAWID, CALL_PAY_TRX_RAWID, USER_RAWID, CREATE_DT) " +
			"SELECT SEQ_CALL_USER_PAY_TRX.NEXTVAL, ?, USER_RAWID, SYSDATE FROM CALL_USER_PAY_TRX WHERE CALL_PAY_TRX_RAWID = ? " +
			"AND CALL_PAY_TRX_RAWID IN (SELECT RAWID FROM CALL_PAY_TRX WHERE ACADEMY_RAWID = ?) ";
			
			columnMap.add(Integer.toString(tempRawid));
			columnMap.add(rawid);
			columnMap.add(this.academy_rawid);
			
			das_lv2.execute("insert_call_user_pay_trx", sql, columnMap);
			
			sql =
			"INSERT INTO CALL_TIME_HST (RAWID, CALL_PAY_TRX_RAWID, CALL_TIME_RAWID, CREATE_DT) " +
			"SELECT SEQ_CALL_TIME_HST.NEXTVAL, ?, CALL_TIME_RAWID, SYSDATE FROM CALL_TIME_HST WHERE CALL_PAY_TRX_RAWID = ? " +
			"AND CALL_PAY_TRX_RAWID IN (SELECT RAWID FROM CALL_PAY_TRX WHERE ACADEMY_RAWID = ?) ";
			
			das_lv2.execute("insert_call_time_hst", sql, columnMap);
			
			das_lv2.close();
			
			req.setAttribute("RESULT_MSG", "연장 신청이 완료 되었습니다.");
			
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, fileName, "app_extension");
			
			req.setAttribute("ERROR_MSG", "연장 신청 중 오류가 발생하였습니다.");
			
			try {
				das_lv2.rollback();
			} catch (Exception e1) {
				System.out.println("RollBack Error");
			}
		} finally {
			das_lv2.close();
		}
		
	}
}
