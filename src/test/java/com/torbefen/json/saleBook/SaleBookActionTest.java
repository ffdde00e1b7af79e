/*
 * Calls the publisher sale-book endpoint without a session. It checks series listing by company
 * code and book listing by company, series and month code, using both a JSON body and form
 * parameters. It also checks the answer for an unknown method.
 */
package com.torbefen.json.saleBook;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

import com.torbefen.Jobs;
import com.torbefen.json.Json;

/* /SaleBook/SaleBookAction.json: 출판사의 판매 시리즈, 시리즈의 판매 교재. 행 번호 663xx */
class SaleBookActionTest
{
	@Test
	void seriesAndBookListsOfAPublisher() throws Exception
	{
		Jobs.sql("INSERT INTO SERIES_MST (RAWID, SERIES_CD, SERIES_NAME, COMPANY_CD, DISP_ORDER) VALUES (66301, 'S663', 'Phonics 663', 'C663', 1)");
		Jobs.sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, COMPANY_CD, PRICE, SALE_YN, DEL_YN, DISP_ORDER) VALUES (66311, 'B6631', 'M1 Phonics', 'S663', 'C663', 9000, 'Y', 'N', 1)");
		Jobs.sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, COMPANY_CD, PRICE, SALE_YN, DEL_YN, DISP_ORDER) VALUES (66312, 'B6632', 'M2 Phonics', 'S663', 'C663', 9000, 'N', 'N', 2)");

		// The series list reports RESULT_CODE as the string "1" and returns rows under the keys
		// row0, row1 and so on.
		JSONObject json = Json.call("/SaleBook/SaleBookAction.json", null, "{'method':'series_list','company_cd':'C663'}");
		assertEquals("1", json.get("RESULT_CODE"));
		assertEquals("Phonics 663", ((JSONObject) json.get("row0")).get("series_name"));

		json = Json.call("/SaleBook/SaleBookAction.json", null, null, "method=book_list", "company_cd=C663", "series_cd=S663", "month_cd=M1");
		// The book-list answer has exactly two entries, and 66311 is row0.
		assertEquals(2, json.size());
		assertEquals("66311", ((JSONObject) json.get("row0")).get("rawid"));
		// An unrecognised method answers RESULT_CODE "0".
		assertEquals("0", Json.call("/SaleBook/SaleBookAction.json", null, "{'method':'unknown'}").get("RESULT_CODE"));
	}
}
