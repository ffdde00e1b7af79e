/*
 * Builds SQL reports on classes, grades and homework progress and runs them through DAS2 under a
 * job name. Most methods leave their rows in the caller's DAS2; getGradeGroupRate reads its own
 * result into a String array. Lists of class ids go through bindClassList before the SQL text is
 * built, because its numbered placeholders are spliced into an IN clause. Date or period values
 * are then bound into the same map. Exceptions go to Exception_Error_Print and are not rethrown.
 */
package com.torbefen.common;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.util.Exception_Error_Print;

/**
 * 클래스에 관한 기능 처리 클래스
 */
public class ClassAction {
	/**
	 * Source label passed with a method name to Exception_Error_Print on each caught failure.
	 */
	static String err_file = "/com/mit/torbefen/common/ClassAction.java";
	
	/**
	 * 반 아이디 목록을 바인드 변수 목록으로 만들고 값을 columnMap에 넣음
	 */
	private static String bindClassList(String[] classList, IHashMap columnMap)
	{
		// For {"7", " 9"} this returns ":class_rawid0,:class_rawid1" and puts "7" and "9",
		// trimmed, into columnMap under class_rawid0 and class_rawid1. An empty array returns "",
		// which leaves the IN list empty.
		StringBuilder binds = new StringBuilder();
		
		for(int i = 0; i < classList.length; i++)
		{
			// The comma goes only between entries, so the list has no leading or trailing comma.
			if(i > 0)
				binds.append(",");
			binds.append(":class_rawid").append(i);
			columnMap.put("class_rawid" + i, classList[i].trim());
		}
		
		return binds.toString();
	}
	
	/**
	 * 월에대한 반 아이디를 넣으면 해당 월에 대해, 반에 있는 유저의, 월별 과제 수행현황을 리턴함
	 * 반에 있는 유저만 가져오므로, 반에서 없는 유저는 조회 안될 수 있다.
	 * @param das, 결과값 받을 DB객체
	 * @param classList, 반아이디
	 * @param year, 연도(년)
	 * @param month, 대상 월
	 * @param jobName, DB처리 관련한 인자값
	 */
	public static void reqHomeworkMonth(DAS2 das, String classList, String year, String month, String jobName)
	{
		// year + month must form the yyyymm text matched by to_char(..., 'yyyymm'), so month needs
		// two digits; a month of "3" gives a five-character period that matches no rows.
		String sql = "";
		String period = ""; // 대상 기간
		IHashMap columnMap = new IHashMap();
		
		period = year + month;
		// classList is a comma-separated string; bindClassList trims each piece, so "7, 9" binds
		// "7" and "9".
		String classBinds = bindClassList(classList.split(","), columnMap);
		// For each user and subject day, the innermost query counts homework rows (hwCount), sums
		// their progress (sumbyday) and counts rows at exactly 100 (maxProgress). avgByday is
		// trunc(sumbyday / hwCount). hwCheck is '○' when the rounded-up average is 100, 'X' when
		// it is 0, and '△' otherwise. For example, progress 100 and 50 give sum 150, average 75,
		// '△', and maxprogress 1.
		sql = "select user_rawid, name||'<br>SM: '||usersm name, hwday, hwcount, avgbyday, sumbyday" 
				+ ", subject_dt, hwcheck, maxprogress /* use:web; location:/com/mit/torbefen/common/AcademyAction.java */"
				+" from "
				+" ( "
				+"select distinct " 
				+"rs.user_rawid, rs.name, rs.hwday, rs.hwcount, rs.avgbyday, rs.sumbyday" 
				+", rs.subject_dt, rs.hwcheck, rs.maxprogress "
				+",sum(decode(us.sm_point, null, 0, us.sm_point)) over (partition by rs.user_rawid, rs.subject_dt) usersm"
				+" from "
				+" ("
				+"    select user_rawid, name, to_char(subject_dt, 'dd') hwDay, " 
				+"      hwCount, trunc(sumbyday / hwCount) avgByday, sumbyday, subject_dt, " 
				+"      case " 
				+"          when ceil(sumbyday / hwCount) = 100 then '○' " 
				+"          when ceil(sumbyday / hwCount) = 0 then 'X' " 
				+"          else '△' " 
				+"      end hwCheck, " 
				+"      max(maxprogress) maxprogress "
				+"     from ( " 
				+"          select distinct uh.user_rawid, um.name, uh.subject_dt, " 
				+"          count(uh.user_rawid) over (partition by uh.subject_dt, uh.user_rawid) hwCount, " 
				+"          sum(uh.progress) over (partition by uh.user_rawid, uh.subject_dt) sumbyday, " 
				+"          decode(uh.progress, 100, count(uh.rawid) over " 
				+"          ( " 
				+"          partition by uh.user_rawid, uh.subject_dt, uh.progress " 
				+"          ), 0) maxProgress " 
				+"        from class_user_link_mst cu  " 
				+"		 inner join user_mst um on um.rawid = cu.user_rawid and um.user_status_cd = '01' " 
				+"        inner join user_homework_trx uh on uh.user_rawid = um.rawid and uh.class_rawid = cu.class_rawid and " 
				+"		 uh.del_yn = 'N' and to_char(uh.subject_dt, 'yyyymm') = :period " 
				+"        where cu.class_rawid in (" + classBinds + ") " 
				+"        order by user_rawid " 
				+"            ) " 
				+"      group by user_rawid, name, subject_dt, hwcount, sumbyday " 
				+" ) rs " 
				+" left outer join user_sm_trx us on us.user_rawid = rs.user_rawid and to_char(us.create_dt, 'yyyymm') = :period2 " 
				+" order by name, user_rawid, subject_dt " 
				+" ) ";
		
		// The period is bound twice because the SQL has separate :period and :period2
		// placeholders. The outer left join sums the user's sm_point for that month, with null
		// counted as 0, and appends it to the name as "name<br>SM: total". Users with no SM rows
		// are kept.
		columnMap.put("period", period);
		columnMap.put("period2", period);
		
		try
		{
			das.select(jobName
					, sql
					, columnMap);
		}
		catch (Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "reqHomeworkMonth");
		}
	}
		
	/**
	 * 주어진 반들의 학년별 그룹핑하여 수행률을 리턴함
	 */
	public static String[][] getGradeGroupRate(DAS2 das, String[] classList, String from_dt, String to_dt)
	{
		// Groups the homework rows of active users in the given classes by the first character of
		// the grade code. Each array row is group code, rate with '%', group label and number of
		// distinct grade descriptions. The rate is round(sum(progress) / row count): rows at 100,
		// 80 and 60 give "80%". Returns null when no rows come back.
		String[][] returnValue = null;
		
		IHashMap columnMap = new IHashMap();
		
		String classRawid = "";
		DBRecord row = null;
		int rCount = 0;
		
		// The placeholder list must exist before the SQL string is assembled, because it is
		// spliced into the IN clause.
		classRawid = bindClassList(classList, columnMap);
		
		String sql = "select /* use:web; location:/com/mit/torbefen/common/AcademyAction.java */ "+ 
			"gradeGroup, " +  
			"case " +  
			"	when gradeGroup = 'E' then '초등부' " +  
			"	when gradeGroup = 'M' then '중등부' " +  
			"	when gradeGroup = 'H' then '고등부' " +  
			"	else '기타' end ggName, " +   
			"round(sum(progress) / ggCount)||'%' ggRate, orderMax, " +  
			"count(temp) over (partition by temp) rNum, " +  
			"gradeCount " +  
			"from( " +  
			"select substr(cm2.code, 1, 1) gradeGroup, cm2.description, " +   
			"cm.class_name, uh.progress,  " +  
			"count(substr(cm2.code, 1, 1)) over (partition by substr(cm2.code, 1, 1)) ggCount,  " +
			"max(cm2.code_order) over (partition by SUBSTR(cm2.code, 1, 1 )) orderMax, " +
			"0 temp, " +
			"count(distinct cm2.description) over (partition by SUBSTR (cm2.code, 1, 1)) gradeCount " +
			"from class_mst cm " +   
			"inner join code_mst cm2 on cm2.category = 'GRADE_CD' and cm2.code = cm.GRADE_CD " +  
			"inner join class_user_link_mst cu on cu.class_rawid = cm.rawid " +  
			"inner join user_mst um on um.rawid = cu.user_rawid and um.user_status_cd = '01' " +  
			"inner join user_homework_trx uh on uh.user_rawid = um.rawid and uh.del_yn = 'N' " +  
			"and to_char(uh.subject_dt, 'yyyy-mm-dd') between :from_dt and :to_dt "+
			"where cm.rawid in (" + classRawid + ") " +  
			") " +  
			"group by gradeGroup, ggCount, orderMax, temp, gradeCount " +  
			"order by ordermax " +
			"";
		
		// from_dt and to_dt are compared as 'yyyy-mm-dd' strings with between, so both ends are
		// inclusive and must use that format.
		columnMap.put("from_dt", from_dt);
		columnMap.put("to_dt", to_dt);
		
		try
		{
			das.select("getGGRate", sql, columnMap);
			
			while(das.next("getGGRate"))
			{
				row = das.getRecord("getGGRate");
				
				// rNum counts over the constant temp column, so it equals the number of result
				// rows; the first row sizes the array, and two grade groups give String[2][4].
				if(rCount == 0)
					returnValue = new String[row.getInt("RNUM")][4];
				
				returnValue[rCount][0] = row.getValue("GRADEGROUP");
				returnValue[rCount][1] = row.getValue("GGRATE");
				returnValue[rCount][2] = row.getValue("GGNAME");
				returnValue[rCount][3] = Integer.toString(row.getInt("GRADECOUNT"));
				
				rCount++;
			}
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "getGradeGroupRate");
		}
		
		return returnValue;
	}
	
	/**
	 * 학년별 반들의 평균 수행률 리턴
	 */
	public static void getGradeRate(DAS2 das, String[] classList, String jobName, String from_dt, String to_dt)
	{
		// For each grade code, the rate is round(sum(progress) / row count) over the homework rows
		// of active users in the listed classes, within from_dt to to_dt inclusive. The results
		// are sorted by code_order and left in das under jobName.
		IHashMap columnMap = new IHashMap();
		
		String classRawid = "";
		
		classRawid = bindClassList(classList, columnMap);
		
		String sql = "select * /* use:web; location:/com/mit/torbefen/common/AcademyAction.java */ from (" +  
			"select distinct cm2.code, cm2.description, cm2.code_order, " +  
			"round (sum(progress) over (partition by cm2.code) / count(cm2.code) over (partition by cm2.code)) rate " +  
			"from class_mst cm " +  
			"inner join code_mst cm2 on cm2.category = 'GRADE_CD' and cm2.code = cm.grade_cd " +  
			"inner join class_user_link_mst cu on cu.class_rawid = cm.rawid " +  
			"inner join user_mst um on um.rawid = cu.user_rawid and um.user_status_cd = '01' " +  
			"inner join user_homework_trx uh on uh.user_rawid = um.rawid and uh.del_yn = 'N' " +  
			"and uh.del_yn = 'N' and to_char(uh.subject_dt, 'yyyy-mm-dd') between :from_dt and :to_dt " +
			"where cm.rawid in (" + classRawid + ") " +  
			"order by cm2.code_order" +  
			")";
		
		columnMap.put("from_dt", from_dt);
		columnMap.put("to_dt", to_dt);
		
		try
		{
			das.select(jobName, sql, columnMap);
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "getGradeRate");
		}
	}
	
	/**
	 * 반 이름과 반의 평균 수행률 리턴
	 */
	public static void reqClassRate(DAS2 das, String[] classList, String from_dt, String to_dt, String jobName)
	{
		// Returns one row per non-deleted class whose grade code is in use. rate is
		// round(sum(progress) / row count) over homework of that same class in the date range, so
		// rows at 100 and 0 give 50. user_count counts distinct active users. classTotalCount is
		// the total number of rows, and codeCount is the number of classes sharing the grade code.
		IHashMap columnMap = new IHashMap();
		
		String classRawid = "";
		
		classRawid = bindClassList(classList, columnMap);
		
		String sql = "select /* use:web; location:/com/mit/torbefen/common/ClassAction.java */ description, code, class_name, rate, user_count, count(class_name) over (partition by zero) classTotalCount, " + 
				"count(code) over (partition by code) codeCount " +  
				"from ( " +  
				"    select distinct cm2.code, cm2.description, cm.class_name, 0 zero, cm2.code_order, " + 
				"	 round(sum(uh.progress) over (partition by cm.rawid) /  " +  
				"    count(cm.rawid) over (partition by cm.rawid)) rate, count(distinct um.rawid) over (partition by cm.rawid) user_count " +  
				"    from class_mst cm " +  
				"    inner join code_mst cm2 on cm2.category = 'GRADE_CD' and cm2.code = cm.grade_cd and cm2.use_yn = 'Y' " + 
				"	 inner join class_user_link_mst cu on cu.class_rawid = cm.rawid " +  
				"    inner join user_mst um on um.rawid = cu.user_rawid and um.user_status_cd = '01' " +  
				"    inner join user_homework_trx uh on uh.user_rawid = cu.user_rawid and to_char(uh.subject_dt, 'yyyy-mm-dd') >= :from_dt " +
				"	 and to_char(uh.subject_dt, 'yyyy-mm-dd') <= :to_dt " +  
				"and uh.del_yn = 'N' " +
				"	 and uh.class_rawid = cu.class_rawid " + 
				"    where cm.rawid in (" + classRawid + ") and cm.del_yn = 'N' " +  
				"    order by code_order) ";
		
		columnMap.put("from_dt", from_dt);
		columnMap.put("to_dt", to_dt);
		
		try
		{
			das.select(jobName, sql, columnMap);
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "reqClassRate");
		}
	}
	
	/**
	 * 학년 리스트 가져오기
	 */
	public static void getGradeList(DAS2 das, String jobName)
	{
		// Active GRADE_CD codes and descriptions sorted by code_order, left in the caller's das
		// under jobName.
		IHashMap columnMap = new IHashMap();
		
		String sql = "SELECT * FROM (SELECT CODE, DESCRIPTION FROM CODE_MST WHERE CATEGORY = 'GRADE_CD' AND USE_YN = 'Y' ORDER BY CODE_ORDER )";
		
		try
		{
			das.select(jobName, sql, columnMap);
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "getGradeList");
		}
	}
	
	/**
	 * User types "A", "AT" and "M" select the academy's classes; every other type selects classes
	 * by tutor_rawid = user_rawid. A null class_type_cd adds no type filter. getColumnList is
	 * pasted into the select list as given, and user_type must not be null.
	 */
	public static void getClassList(String user_type
			, int user_rawid
			, String academy_rawid
			, String getColumnList
			, String jobName
			, String class_type_cd
			, DAS2 outDas)
	{
		IHashMap columnMap = new IHashMap();
		
		String sql = "SELECT * FROM (SELECT " + getColumnList + " FROM class_mst ";
		
		if(user_type.equals("A") || user_type.equals("AT") || user_type.equals("M"))
		{
			sql = sql + "WHERE academy_rawid = :rawid ";
			columnMap.put("rawid", academy_rawid);
		}
		else
		{
			sql = sql + "WHERE tutor_rawid = :rawid ";
			columnMap.put("rawid", user_rawid);
		}
		
		sql = sql + "AND del_yn = 'N' ";
		if(class_type_cd != null)
		{
			sql += "AND CLASS_TYPE_CD = :class_type_cd ";
			columnMap.put("class_type_cd", class_type_cd);
		}
		sql = sql + "ORDER BY class_name) ";
		
		try
		{
			outDas.select(jobName, sql, columnMap);
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "getClassList");
		}
	}
	
	/**
	 * getClassList와 동일하나 학원작성클래스만 가져옴
	 */
	public static void getClassList(String user_type
			, int user_rawid
			, String academy_rawid
			, String getColumnList
			, String jobName
			, DAS2 outDas)
	{
		// Uses the same user_type branching as the other overload but adds CLASS_KIND_CD = 'NC' in
		// both branches and has no class type filter.
		IHashMap columnMap = new IHashMap();
		
		String sql = "SELECT * FROM (SELECT " + getColumnList + " FROM class_mst ";
		
		if(user_type.equals("A") || user_type.equals("AT") || user_type.equals("M"))
		{
			sql = sql.concat("WHERE academy_rawid = :rawid AND CLASS_KIND_CD = 'NC' ");
			columnMap.put("rawid", academy_rawid);
		}
		else
		{
			sql = sql.concat("WHERE tutor_rawid = :rawid AND CLASS_KIND_CD = 'NC' ");
			columnMap.put("rawid", user_rawid);
		}
		
		sql = sql + "AND del_yn = 'N' ";
		sql = sql + "ORDER BY class_name) ";
		
		try
		{
			outDas.select(jobName, sql, columnMap);
		}
		catch(Exception e)
		{
			Exception_Error_Print.error_print(e, err_file, "getClassList");
		}
	}
}
