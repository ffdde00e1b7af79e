/*
 * Builds SQL query text for assigning users and program series to a class, and for showing each
 * user's class and company counts; every static method only returns a string and runs nothing. No
 * state is shared between methods. Class ids, series lists and user lists are spliced straight
 * into the text, and comma-separated id lists go inside "in (...)" clauses, so several methods
 * first swap an empty list for '' or 0 to keep that clause well formed. Window functions such as
 * count over (partition by ...) and row_number attach per-user totals and rankings to every row,
 * and decode and dual show the text is written in Oracle SQL.
 */
package com.torbefen.academy;

public class ClassControl {
	
	/**
	 * Counts the distinct classes that any member of the given class belongs to, including the
	 * given class itself. For example, if users A and B are in class 5, A is also in 7 and B is
	 * also in 9, the single cnt column is 3.
	 */
	static String userClassCount(String class_rawid) {
		String sql = "";
		
		sql = "select count(distinct class_rawid) cnt " + 
		 	  "from class_user_link_mst " + 
		 	  "where user_rawid in (" + 
		 	  "    select user_rawid from class_user_link_mst " + 
		 	  "    where class_rawid = " + class_rawid + ") ";
		
		return sql;
	}

	/**
	 * Lists the distinct partner companies with select_yn 'Y' behind a set of series, and puts the
	 * total number of those companies on every row. The constant flag 0 makes the window span the
	 * whole result, so three companies give three rows, each with cnt 3.
	 */
	static String countByClass(String series_list, String class_rawid) {
		String sql = "";
		
		// The class's own series are used only when no series list is given and a class is;
		// whenever a series list is present it wins, even if a class id is also passed.
		if(series_list.equals("")	&&	!class_rawid.equals("")) {
			sql = "select company_cd, count(company_cd) over (partition by flag) cnt from ( " + 
				  "select distinct pm.company_cd, 0 flag from class_series_mst cs " + 
				  "inner join series_mst sm on sm.rawid = cs.series_rawid and sm.del_yn = 'N' " + 
				  "inner join partner_mst pm on pm.company_cd = sm.company_cd and pm.select_yn = 'Y' " + 
				  "where cs.class_rawid = " + class_rawid + ") "; 
		}else {
			// An empty list would leave "in ()", which is not valid SQL, so it becomes "in ('')".
			series_list = series_list.equals("") ? "''" : series_list;
			
			sql = "select company_cd, count(company_cd) over (partition by flag) cnt from ( " + 
				  "    select distinct pm.company_cd, 0 flag from series_mst sm " + 
				  "    inner join partner_mst pm on pm.company_cd = sm.company_cd and pm.select_yn = 'Y' " + 
				  "    where sm.rawid in (" + series_list + ") and sm.del_yn = 'N' ) ";
		}
		
		return sql;
	}
	
	/**
	 * Returns each listed user's display name "name[user_id]", a class count and a partner-company
	 * count, using the series list when no class is given and the class's series otherwise.
	 */
	static String user_seriesCompany(String series_list, String class_rawid, String userList, String multiClass) {
		String sql = "";
		
		if(class_rawid.equals("")) {		// 배정된 반이 없을 경우
			series_list = series_list.equals("") ? "''" : series_list;
			
			// With multiClass "Y", companies come from the user's existing classes or from the
			// given series, because the series join accepts either condition through OR.
			if(multiClass.equals("Y")) {
				sql = "select distinct um.rawid, um.name||'['||um.user_id||']' name, um.user_id, " + 
					  " count(distinct cs.class_rawid) over (partition by um.rawid) class_cnt, " + 
					  " count(distinct pm.company_cd) over (partition by um.rawid) company_cnt " + 
					  " from user_mst um " + 
					  "left join class_user_link_mst cu on cu.user_rawid = um.rawid " + 
					  "left join class_series_mst cs on cs.class_rawid = cu.class_rawid " + 
					  "left join series_mst sm on sm.rawid = cs.series_rawid or sm.rawid in (" + series_list + ") " + 
					  "left join partner_mst pm on pm.company_cd = sm.company_cd and pm.select_yn = 'Y' " + 
					  "where um.rawid in (" + userList + ") ";
			}else {
				// This branch fills an empty list with 0 rather than '', and reports class_cnt as
				// the constant 0, so only the given series feed the company count.
				series_list = series_list.equals("") ? "0" : series_list;
				sql = "select distinct um.rawid, um.name||'['||um.user_id||']' name, um.user_id, " + 
					  " 0 class_cnt, " + 
					  " count(distinct pm.company_cd) over (partition by um.rawid) company_cnt " + 
					  " from user_mst um " + 
					  "left join series_mst sm on sm.rawid in (" + series_list + ") " + 
					  "left join partner_mst pm on pm.company_cd = sm.company_cd and pm.select_yn = 'Y' " + 
					  "where um.rawid in (" + userList + ") ";
			}
			
		}else {
			// The inner query pairs each user with the target class and the company codes of that
			// class's series; the outer query then counts distinct classes and codes per user.
			sql = "select distinct rawid, name||'['||user_id||']' name, user_id, " + 
						  " count(distinct class_rawid) over (partition by rawid) class_cnt, " + 
						  " count(distinct code) over (partition by rawid) company_cnt from ( " + 
						  " select distinct um.rawid, um.name, um.user_id, cs.class_rawid, cm.code from user_mst um " + 
					      " left join class_series_mst cs on cs.class_rawid = " + class_rawid + " " + 
						  " left join series_mst sm on sm.rawid = cs.series_rawid " + 
						  " left join partner_mst pm on pm.company_cd = sm.company_cd and pm.select_yn = 'Y' " + 
						  " left join code_mst cm on cm.category = 'COMPANY_CD' and cm.code = pm.company_cd " + 
						  " where um.rawid in (" + userList + ") ";
			// union all adds one row set per existing class link of each user, so the counts also
			// cover classes the user is already in.
			if(multiClass.equals("Y")) {
					sql = sql.concat(
							  " union all " + 
							  " select distinct um.rawid, um.name, um.user_id, cu.class_rawid, cm.code from user_mst um " + 
							  " left join class_user_link_mst cu on cu.user_rawid = um.rawid " + 
							  " left join class_series_mst cs on cs.class_rawid = cu.class_rawid " + 
							  " left join series_mst sm on sm.rawid = cs.series_rawid " + 
							  " left join partner_mst pm on pm.company_cd = sm.company_cd and pm.select_yn = 'Y' " + 
							  " left join code_mst cm on cm.category = 'COMPANY_CD' and cm.code = pm.company_cd " + 
							  " where um.rawid in (" + userList + ") ");
			}
			// Closes the derived table opened by the first part, so it is needed whether or not
			// the union was appended.
			sql = sql.concat(")");
		}
		
		return sql;
	}

	/**
	 * Returns, per user, companyCnt (the number of distinct selected partner companies) and
	 * companyName (those company names, each preceded by a comma).
	 */
	static String userSeriesCompany(String series_list, String class_rawid, String user_list, String multiClass) {
		String sql = "";
		
		// Both lists are filled with '' here, so later checks against an empty user list must also
		// compare with "''".
		series_list = series_list.equals("") ? "''" : series_list;
		user_list = user_list.equals("") ? "''" : user_list;

		if(multiClass.equals("N")) {	// 단일반
			// The innermost query yields distinct (user, company name, flag) rows, with flag 1
			// when the partner is selected. The middle query sums the flags into companyCnt and
			// numbers each user's companies alphabetically as rn. Each max(case when rn = k ...)
			// then picks the k-th name. Only positions 1 to 11 are read, in the order 2, 1, 3 to
			// 11, so selected companies A, B and C give ",B,A,C", and names ranked past 11 are
			// left out.
			sql = "select distinct rawid, name, companyCnt, " + 
					"max(case when rn = 2 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
					"max(case when rn = 1 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
					"max(case when rn = 3 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
					"max(case when rn = 4 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
					"max(case when rn = 5 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
					"max(case when rn = 6 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
					"max(case when rn = 7 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
					"max(case when rn = 8 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
					"max(case when rn = 9 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
					"max(case when rn = 10 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
					"max(case when rn = 11 and companyFlag != 0 then ','||companyName end) over (partition by rawid) companyName from ( " + 
					"    select rawid, name, companyName, sum(companyFlag) over (partition by rawid) companyCnt, " + 
					"    row_number() over (partition by rawid order by companyName) rn, companyFlag from ( " + 
					"        select distinct um.rawid, um.name||'['||um.user_id||']' name, " + 
					"        cm.name companyName, decode(pm.select_yn, 'Y', 1, 0) companyFlag " + 
					"        from user_mst um ";
			
			// With no class assigned, the companies come only from the given series list.
			if(class_rawid.equals("")) {	// 배정된 반이 없는 경우
				sql = sql.concat(
					"        left join series_mst sm on sm.rawid in (" + series_list + ") " +
					"        left join code_mst cm on cm.category = 'COMPANY_CD' and cm.code = sm.company_cd " + 
					"		 left join partner_mst pm on pm.company_cd = cm.code and pm.select_yn = 'Y' " + 
					"        where um.rawid in (" + user_list + ") " + 
					"    ) ) ");
			}else {		// 배정된 반이 있을 경우
				// With a class, the companies come from the series linked to that class through
				// class_series_mst.
				sql = sql.concat(
						"		  left join series_mst sm on sm.rawid in (select series_rawid " + 
						 "		  from class_series_mst where class_rawid = " + class_rawid + ") " +
						 "		  left join code_mst cm on cm.category = 'COMPANY_CD' and cm.code = sm.company_cd " + 
						 "		  left join partner_mst pm on pm.company_cd = cm.code and pm.select_yn = 'Y' " + 
					     "         where um.rawid in (" + user_list + ") " + 
						 "    )) ");
			}
			
		}else {
			// An empty class id becomes '' so the text "= ''" and "!= ''" stays well formed.
			class_rawid = class_rawid.equals("") ? "''" : class_rawid;

			// Compares with "''" as well as "" because the user list may already have been filled
			// with '' above.
			if(!user_list.equals("") && !user_list.equals("''")) {
				// Listed users get companies from all their linked classes, from the given class,
				// or from the given series. The use_nl hint asks the Oracle optimizer for
				// nested-loop joins.
				sql = "select distinct rawid, name, companyCnt, " + 
						"max(case when rn = 2 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 1 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 3 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 4 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 5 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 6 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 7 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 8 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 9 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 10 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 11 and companyFlag != 0 then ','||companyName end) over (partition by rawid) companyName from ( " + 
						"    select rawid, name, companyName, sum(companyFlag) over (partition by rawid) companyCnt, " + 
						"    row_number() over (partition by rawid order by companyName) rn, companyFlag " + 
						"    from ( " + 
						"        select distinct /*+ use_nl(um cu cs sm cm pm) */ " + 
						"		 um.rawid, um.name||'['||um.user_id||']' name, cm.name companyName, "+
						"		 decode(pm.select_yn, 'Y', 1, 0) companyFlag " + 
						"        from user_mst um " + 
						"        left join class_user_link_mst cu on cu.user_rawid = um.rawid " + 
						"        left join class_series_mst cs on cs.class_rawid = cu.class_rawid or cs.class_rawid = " + class_rawid + 
						"		left join series_mst sm on sm.rawid = cs.series_rawid or sm.rawid in (" + series_list + ") " + 
						"        left join code_mst cm on cm.category = 'COMPANY_CD' and code = sm.company_cd " +
						"		 left join partner_mst pm on pm.company_cd = cm.code and pm.select_yn = 'Y' " + 
						"        where um.rawid in (" + user_list + ") " + 
						"    ) ) " ;
			}else {
				// Without a user list, the users are the current members of the class. Their
				// companies come from their other classes (cu.class_rawid != the class) or from
				// the given series.
				sql = "select distinct rawid, name, companyCnt, " + 
						"max(case when rn = 2 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 1 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 3 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 4 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 5 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 6 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 7 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 8 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 9 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 10 and companyFlag != 0 then ','||companyName end) over (partition by rawid) || " + 
						"max(case when rn = 11 and companyFlag != 0 then ','||companyName end) over (partition by rawid) companyName from ( " + 
						"    select rawid, name, companyName, sum(companyFlag) over (partition by rawid) companyCnt, " + 
						"    row_number() over (partition by rawid order by companyName) rn, companyFlag " + 
						"    from ( " + 
						"        select distinct /*+ use_nl(um cu cs sm cm pm) */ " + 
						"		 um.rawid, um.name||'['||um.user_id||']' name, cm.name companyName,  " + 
						"        decode(pm.select_yn, 'Y', 1, 0) companyFlag from user_mst um " + 
						"        left join class_user_link_mst cu on cu.user_rawid = um.rawid and cu.class_rawid != " + class_rawid + 
						"        left join class_series_mst cs on cs.class_rawid = cu.class_rawid " + 
						"        left join series_mst sm on sm.rawid = cs.series_rawid or sm.rawid in (" + series_list + ") " + 
						"        left join code_mst cm on cm.category = 'COMPANY_CD' and code = sm.company_cd " + 
						"		 left join partner_mst pm on pm.company_cd = cm.code and pm.select_yn = 'Y' " + 
						"        where um.rawid in (" + 
						"		 		select user_rawid from class_user_link_mst cu " + 
						"		 		where cu.class_rawid = " + class_rawid + ") " + 
						"    ) ) ";
			}
		}
		
		return sql;
	}

	/**
	 * Lists active users (status '01') of the academy with their count of 'NC' classes, their
	 * count of selected partner companies, and a checked marker that decode sets to 'checked'
	 * whenever the joined selection matches the user.
	 */
	static String getUserList(String academy_rawid, String searchType, String search, String class_rawid, String userList) {
		String sql = "select * from (" + 
				"select rawid, name, class_cnt, company_cnt, decode(selected, null, '', 'checked') checked" + 
				"/*, use_company_cnt*/ from (" + 
				"    select distinct um.rawid, um.name||'['||um.user_id||']' name, " + 
				"    count(distinct cm.rawid) over (partition by um.rawid) class_cnt, " + 
				"    count(distinct pm.company_cd) over (partition by um.rawid) company_cnt " + 
				"    from user_mst um " + 
				"    left join class_user_link_mst cu on cu.user_rawid = um.rawid " + 
				"    left join class_mst cm on cm.rawid = cu.class_rawid AND CM.CLASS_KIND_CD = 'NC' " + 
				"    left join class_series_mst cs on cs.class_rawid = cm.rawid " + 
				"    left join series_mst sm on sm.rawid = cs.series_rawid " + 
				"    left join partner_mst pm on pm.company_cd = sm.company_cd and pm.select_yn = 'Y' " + 
				"    where um.academy_rawid = " + academy_rawid + " and um.user_status_cd = '01' ";
		
		// Type "C" filters by class name and "U" by user name. Single quotes are doubled so the
		// search text stays inside the SQL string literal, and an empty search adds no filter.
		if(searchType.equals("C")		&&		!search.equals("")) {
			sql = sql.concat("and cm.class_name like '%" + search.replace("'", "''") + "%' ");
		}else if(searchType.equals("U") && !search.equals("")) {
			sql = sql.concat("and um.name like '%" + search.replace("'", "''") + "%' ");
		}
		
		// Closes the inner select as "base" so the selection join below can attach to it.
		sql = sql.concat(") base ");
		
		// The class's members are pre-checked only when no user list is passed. A user list made
		// only of spaces fails both tests and falls through to the empty selection.
		if(!class_rawid.trim().equals("") && userList.equals("")) {
			sql = sql.concat(
					"left join ( " + 
					"    select cu.user_rawid selected from class_mst cm " + 
					"    left join class_user_link_mst cu on cu.class_rawid = cm.rawid " + 
					"    where cm.rawid = " + class_rawid + ") list on list.selected = base.rawid ");
		}else if(!userList.trim().equals("")) {
			// An explicit user list takes precedence over the class and checks exactly those
			// users.
			sql = sql.concat("left join ( " + 
							 "    select rawid selected from user_mst " + 
							 "    where rawid in (" + userList + ") ) list on list.selected = base.rawid ");
		}else {
			// Joins a single row whose selected value is 0, keeping the same join shape when there
			// is nothing to pre-check.
			sql = sql.concat("left join ( select 0 selected from dual) list on list.selected = base.rawid ");
		}
		
		// Users with the fewest classes, then the fewest companies, come first, followed by name.
		sql = sql.concat(") order by class_cnt, company_cnt, name");
		
		return sql;
	}
	
	/**
	 * Lists the non-deleted series with a division code that the academy reaches through its
	 * product group, with company and study names, a 'checked' mark for chosen series, and an
	 * order of study, then company code order, then series name.
	 */
	static String getSeriesList(String class_rawid, String seriesList, String company_code, String academy_rawid) {
		String t_where = "";
		String sql = "";
		
		// The series list is always non-empty after this line, so it can be placed in every "in
		// (...)" below.
		seriesList = seriesList.equals("") ? "''" : seriesList;
		
		// The company filter is added only when a company code is given, with quotes doubled for
		// the literal. It is paired with the series list so the chosen series still match.
		if(!company_code.equals(""))
			t_where = " and sm.company_cd = '" + company_code.replace("'", "''") + "' or sm.rawid in (" + seriesList + ") ";

		sql = "select * from ( \t" + 
				" select distinct rawid, series_name, COMPANY_NAME, STUDY_NAME, co1, co2, \t" + 
				" decode(chkRawid, null, '', 'checked') chk, select_yn from ( " + 
				"     select sm.rawid, sm.series_name, cm.name COMPANY_NAME, cm2.name STUDY_NAME, \t" + 
				"	  cm.code_order co1, cm2.code_order co2, pm.select_yn from academy_mst am " + 
				"    inner join product_group_mst pg on pg.product_group_cd = am.product_group_cd " + 
				"    inner join product_link_mst pl on pl.product_rawid = pg.product_rawid " + 
				"    inner join series_mst sm on sm.rawid = pl.series_rawid and sm.del_yn = 'N' " + 
				"	 inner join partner_mst pm on pm.company_cd = sm.company_cd " + 
				"    inner join code_mst cm on cm.category = 'COMPANY_CD' and cm.code = sm.company_cd " + 
				"    inner join code_mst cm2 on cm2.category = 'STUDY_CD' and cm2.code = sm.study_cd " + 
				"    where sm.division_cd is not null and am.rawid = " + academy_rawid + t_where;
		
		// When filtering by company, union all appends the assigned series so they stay in the
		// result even if they belong to another company.
		if(!company_code.equals("")) {	// 기본검색시 배정된 프로그램도 포함
			sql = sql.concat("    union all ");
			// With no explicit list but a class, the assigned series are read from the class's
			// class_series_mst rows for this academy.
			if(seriesList.equals("''") && !class_rawid.equals("")) {
				sql = sql.concat("select sm.rawid, sm.series_name, cm.name COMPANY_NAME, cm2.name STUDY_NAME, cm.code_order co1, cm2.code_order co2, pm.select_yn " + 
						"from series_mst sm " + 
						"	 inner join partner_mst pm on pm.company_cd = sm.company_cd " + 
						"    inner join class_series_mst cs on cs.academy_rawid = " + academy_rawid + " and class_rawid = " + class_rawid + " " + 
						"    inner join code_mst cm on cm.category = 'COMPANY_CD' and cm.code = sm.company_cd " + 
						"    inner join code_mst cm2 on cm2.category = 'STUDY_CD' and  cm2.code = sm.study_cd " + 
						"    where sm.division_cd is not null and sm.rawid = cs.series_rawid ");
			}else {
				sql = sql.concat("select sm.rawid, sm.series_name, cm.name COMPANY_NAME, cm2.name STUDY_NAME, cm.code_order co1, \t cm2.code_order co2, pm.select_yn " + 
								"from series_mst sm " + 
								"	 inner join partner_mst pm on pm.company_cd = sm.company_cd " + 
								"    inner join code_mst cm on cm.category = 'COMPANY_CD' and cm.code = sm.company_cd " + 
								"    inner join code_mst cm2 on cm2.category = 'STUDY_CD' and  cm2.code = sm.study_cd " + 
								"    where sm.division_cd is not null and sm.rawid in (" + seriesList + ") ");
			}
		}
		
		sql = sql.concat(") base left join ( ");
		
		// Decides which series are marked checked. The explicit list is used when it is non-empty
		// or no class is given; otherwise the class's series are used. For example, an empty list
		// with class "12" marks the series of class 12.
		if(!seriesList.equals("") && !seriesList.equals("''") || class_rawid.equals(""))
			sql = sql.concat("select sm.rawid chkRawid from series_mst sm " + 
							"    inner join code_mst cm on cm.category = 'COMPANY_CD' and cm.code = sm.company_cd " + 
							"    inner join code_mst cm2 on cm2.category = 'STUDY_CD' and  cm2.code = sm.study_cd " + 
							"    where sm.division_cd is not null and sm.rawid in (" + seriesList + ") ");
		else
	    	sql = sql.concat("select sm.rawid chkRawid from series_mst sm " + 
	    					 "  inner join class_series_mst cs on cs.academy_rawid = " + academy_rawid + " and class_rawid = " + class_rawid + " " + 
							 "    inner join code_mst cm on cm.category = 'COMPANY_CD' and cm.code = sm.company_cd " + 
							 "    inner join code_mst cm2 on cm2.category = 'STUDY_CD' and  cm2.code = sm.study_cd " + 
							 "    where sm.division_cd is not null and sm.rawid = cs.series_rawid ");
		
		// Closes the derived tables and sorts by study code order, then company code order, then
		// series name.
		sql = sql.concat(") chk on chk.chkRawid = base.rawid order by co2, co1, series_name) ");
		
		return sql;
	}
}
