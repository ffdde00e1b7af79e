package com.torbefen.smcall;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import GarveTec.Base.DBAPI.DBHandler.DAS2;

/* 테스트 도우미: action 이 request 에 담은 DAS2 결과(record, record_name)의 한 컬럼 값들 */
class Records
{
	static List<String> column(HttpServletRequest req, String dasAttr, String nameAttr, String col)
	{
		DAS2 das = (DAS2) req.getAttribute(dasAttr);
		String job = (String) req.getAttribute(nameAttr);
		List<String> values = new ArrayList<String>();
		while (das.next(job)) values.add(das.getRecord(job).getValue(col));
		return values;
	}

	static List<String> column(HttpServletRequest req, String col)
	{
		return column(req, "record", "record_name", col);
	}
}
