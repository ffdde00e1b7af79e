/*
 * Lists the active DVD products, with a per-academy flag for whether each was bought, by building
 * an Oracle query over BE_DVD_MST and sending it through DAS3. The two public methods build almost
 * the same SQL. Each joins the group name and order from CODE_MST, left-joins the academy's
 * purchase rows from BE_DVD_TRX, and filters by an id list and an optional group code. Both keep
 * their state in instance fields that every call overwrites, and both return null after the error
 * is logged.
 */
package com.torbefen.contents;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 스마트메임 서비스 - DVD 상품 관련 CLASS
 */
/* ==============================================
 * sms.be_dvd_mst
 * sms.be_dvd_trx
 * ============================================== */
public class Contents_DVD_Management 
{
	/**
	 * Replaced with a new DAS3 at the start of each query method, so nothing from a previous call
	 * is reused.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Holds the getDvdData result across calls; if a later call throws, the method returns
	 * whatever this still holds from before, or null.
	 */
	private LinkedList<Object> dvd_rowset = null;
	private LinkedList<Object> change_dvd_rowset = null;
	private LinkedList<Object> change_dvd_rowset2 = null;
	private LinkedHashMap<Object, Object> change_dvd_row2 = null;
	
	/**
	 * Shared by both methods and rebuilt from scratch on each call, so one instance should run one
	 * query at a time.
	 */
	String sql = "";
	
	/**
	 * 개별 사용자의 DVD 구매가능 여부를 판단하여 DVD 리스트를 반환한다.
	 * @param aca_rawid
	 * @param group_cd
	 * @return
	 */
	public LinkedList<Object> getDvdData(String aca_rawid, String group_cd, String rawid, Boolean isData)
	{
		try {
			this.das = new DAS3(AppConfig.getInstance().getDBName());
	
			// IS_BUY is Y when a BE_DVD_TRX row matched. BUY_DT is the latest PAY_DT per DVD, so a
			// DVD bought twice yields identical rows that DISTINCT merges into one. PRICE 12000 is
			// formatted as 12,000.
			this.sql = "SELECT * FROM ("+
					   "SELECT DISTINCT BD.RAWID, CM.NAME, CM.CODE_ORDER, BD.TITLE, BD.DESCRIPTION, TO_CHAR(BD.PRICE, '999,999') PRICE, BD.CREATE_DT, DECODE(DT.RAWID, NULL, 'N', 'Y') IS_BUY, TO_CHAR(MAX(DT.PAY_DT) OVER (PARTITION BY BD.RAWID), 'YYYY-MM-DD') BUY_DT FROM BE_DVD_MST BD "+
					   "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'BE_DVD_GROUP_CD' AND CM.CODE = BD.BE_DVD_GROUP_CD "+
					   "LEFT JOIN BE_DVD_TRX DT ON DT.ACADEMY_RAWID = "+aca_rawid+" AND DT.BE_DVD_RAWID = BD.RAWID "+
					   "WHERE BD.DEL_YN = 'N' ";
			
			/* rawid 가 있을시 RAWID 별 구매가능 여부 조회 */
			if (isData) {
				if (rawid != null && !rawid.trim().equals("")) {
					// Characters other than digits, commas and hyphens are removed, so "12, 15"
					// becomes "12,15" before it goes into the IN list.
					this.sql = this.sql.concat("AND BD.RAWID IN ("+rawid.replaceAll("[^0-9,\\-]", "")+") ");
				}
			} else {
				rawid = "-1"; //예전걸 조회할때 화면에 나오지 않게끔..
				this.sql = this.sql.concat("AND BD.RAWID IN ("+rawid+") ");	
			}
			
			//그룹
			if (group_cd != null && !group_cd.trim().equals(""))
	        {
	            // Single quotes are doubled, so A'B is sent as 'A''B'.
	            this.sql = this.sql.concat("AND BD.BE_DVD_GROUP_CD = '" + group_cd.replace("'", "''") + "' ");
	        }
			
			// Rows are sorted by group display order and then by newest first. The parenthesis
			// closes the inline view opened at the start of the query.
			this.sql = this.sql.concat("ORDER BY CODE_ORDER, CREATE_DT DESC ) ");
			
			dvd_rowset = this.das.select(null, this.sql, null);
			
		}catch(Exception e){
			this.logger.error(e);
		}
		return dvd_rowset;
	}
	
	
	/**
	 * 개별 사용자(New Pack 사용 학원)의 DVD 구매가능 여부를 판단하여 DVD 리스트를 반환한다.
	 * @param rawid
	 * @param aca_rawid
	 * @param group_cd
	 * @return
	 */
	public LinkedList<Object> changeDvdData(String rawid, String aca_rawid, String group_cd, boolean isData)
	{
		try {
			this.das = new DAS3(AppConfig.getInstance().getDBName());
	
			 this.sql = "SELECT * FROM ( "+
					    "SELECT DISTINCT BD.RAWID, CM.NAME, CM.CODE_ORDER, BD.TITLE, BD.DESCRIPTION, TO_CHAR(BD.PRICE, '999,999') PRICE,  BD.CREATE_DT, "+ 
					    "DECODE(DT.RAWID, NULL, 'N', 'Y') IS_BUY, TO_CHAR(MAX(DT.PAY_DT) OVER (PARTITION BY BD.RAWID), 'YYYY-MM-DD') BUY_DT  "+
					    "FROM BE_DVD_MST BD  "+
					    "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'BE_DVD_GROUP_CD' AND CM.CODE = BD.BE_DVD_GROUP_CD  "+
					    "LEFT JOIN BE_DVD_TRX DT ON DT.ACADEMY_RAWID = "+aca_rawid+" AND DT.BE_DVD_RAWID = BD.RAWID  "+
					    "WHERE BD.DEL_YN = 'N' ";
					    
						if(isData){
							if (rawid != null && !rawid.trim().equals("")) {
								this.sql = this.sql.concat("AND BD.RAWID IN ("+rawid.replaceAll("[^0-9,\\-]", "")+") ");
							}
						}else{
							rawid = "-1"; //예전걸 조회할때 화면에 나오지 않게끔..
							this.sql = this.sql.concat("AND BD.RAWID IN ("+rawid+") ");	
						}
						

						//그룹
						if (group_cd != null && !group_cd.trim().equals(""))
				        {
				            this.sql = this.sql.concat("AND BD.BE_DVD_GROUP_CD = '" + group_cd.replace("'", "''") + "' ");
				        }
						// Unlike getDvdData, this adds no ORDER BY, so row order is left to the
						// database.
						this.sql = this.sql.concat(")" );
			this.change_dvd_rowset = this.das.select(null, this.sql, null);
			
		}catch(Exception e){
			this.logger.error(e);
		}
		return this.change_dvd_rowset;
	}
	
}
