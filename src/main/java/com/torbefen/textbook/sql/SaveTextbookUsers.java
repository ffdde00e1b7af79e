/*
 * Inserts one TEXT_COURSE_TRX row for each selected entry in a single transaction. Each row runs
 * from SYSDATE to SYSDATE + 30 and records the requester's type and rawid as creator. The
 * transaction commits only if every insert reports a non-negative result. The method returns an
 * alert message string for completion or for error.
 */
package com.torbefen.textbook.sql;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Message.AlertMessage;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.util.ArrayList;

public class SaveTextbookUsers {

	DAS2 das = null;
	DBRecord row = null;
	String sql = "";

	public String saveTextbookUsers(String academy_rawid, String req_user_type, String req_rawid, String class_rawid, String[] user_list) {
		String result = "";

		try {
			das = new DAS2(AppConfig.getInstance().getDBName());
			// The transaction lets a failure part-way through roll back the rows already inserted.
			das.beginTrans();
			for(int i=0;i<user_list.length;i++){
				ArrayList<String> columnMap = new ArrayList<String>();
				sql = "INSERT INTO TEXT_COURSE_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, CREATE_TYPE_CD, CREATE_BY, START_DT, END_DT) "+
					  "VALUES (SEQ_TEXT_COURSE_TRX.NEXTVAL, ?, ?, ?, ?, ?, SYSDATE, SYSDATE + 30)";
				columnMap.add(academy_rawid);
				// Each entry has the form "classRawid:userRawid", and an entry without a colon
				// throws, which leads to the catch block.
				columnMap.add(user_list[i].split(":")[0]);
				columnMap.add(user_list[i].split(":")[1]);
				columnMap.add(req_user_type);
				columnMap.add(req_rawid);
				// Each statement name is made unique by its index, as in insertTextbookUser0 and
				// insertTextbookUser1.
				if(das.execute("insertTextbookUser"+i, sql, columnMap)<0){
					result = AlertMessage.getOCCUR_ERROR();
					das.rollback();
					break;
				}
			}
			// result stays empty only when no insert failed, including when user_list has no
			// entries.
			if(result.equals("")){
				result = AlertMessage.getAPP_COMPLETE();
				das.commit();
			}
		} catch (Exception e) {
			// A null user_list or a malformed entry also ends here and returns the error message.
			result = AlertMessage.getOCCUR_ERROR();
			Exception_Error_Print.error_print(e, this.getClass().getName(), "saveTextbookUsers", sql);
			das.close();
		}
		
		return result;
	}
}
