/*
 * Returns the sale series of a publisher, or the books of a series, as JSON rows.
 * Request2JSONObject is tried first. When it yields an object, every parameter is read from it.
 * Otherwise every parameter is read from the plain request parameters, so the two sources are
 * never mixed. The chosen method picks a list query, and its rows become row0, row1 and so on next
 * to RESULT_CODE.
 */
package com.torbefen.json.saleBook;

import com.torbefen.json.common.Request2JSONObject;
import com.torbefen.json.control.JSONCommand;
import com.torbefen.json.control.JSONWrapper;
import com.torbefen.sale.sql.SaleBookList;
import com.torbefen.sale.sql.SaleCompanySeriesList;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

/**
 * 교재 판매: 출판사를 고르면 시리즈 목록, 시리즈를 고르면 교재 목록을 JSON 으로 준다.
 * method = series_list (company_cd) | book_list (company_cd, series_cd, month_cd)
 */
public class SaleBookAction implements JSONCommand {

	@Override
	public JSONWrapper wrapping(HttpServletRequest req, HttpServletResponse res) {
		JSONWrapper wrap = new JSONWrapper();
		JSONObject jOBJ = new JSONObject();
		JSONObject jsonReq = Request2JSONObject.toJSON(req);
		
		String method = (jsonReq != null) ? (String)jsonReq.get("method") : req.getParameter("method");
		String company_cd = (jsonReq != null) ? (String)jsonReq.get("company_cd") : req.getParameter("company_cd");
		LinkedList rowset = null;
		
		//출판사별 판매 시리즈
		if(method.equals("series_list")) {
			rowset = SaleCompanySeriesList.getSeriesList(company_cd);
		}
		//판매 교재 리스트
		else if(method.equals("book_list")) {
			String series_cd = (jsonReq != null) ? (String)jsonReq.get("series_cd") : req.getParameter("series_cd");
			String month_cd = (jsonReq != null) ? (String)jsonReq.get("month_cd") : req.getParameter("month_cd");
			
			// A missing series or month is passed as an empty string, never as null.
			rowset = new SaleBookList().getSaleBookList(company_cd, 
										series_cd==null?"":series_cd, 
										month_cd==null?"":month_cd);
		}
		
		// RESULT_CODE is "0" when no list was fetched, for example when method is neither value.
		// An empty list still gives "1", with no row keys.
		if(rowset == null) {
			jOBJ.put("RESULT_CODE", "0");
		} else {
			jOBJ.put("RESULT_CODE", "1");
			for(int i = 0; i < rowset.size(); i++) {
				jOBJ.put("row"+i, new JSONObject((LinkedHashMap)rowset.get(i)));
			}
		}
		
		wrap.setJSON(jOBJ);
		return wrap;
	}
}
