package kr.co.garvetec.das.sql;

import java.util.LinkedList;

/* DAS3.pageSelect 결과 */
public class PageVO
{
	public int totalcount = 0;			// 전체 행 수
	public int totalpage = 0;			// 전체 페이지 수
	public int startnum = 0;			// 이 페이지 첫 행의 글 번호 (전체 행 수부터 거꾸로 센다)
	public LinkedList rowset = new LinkedList();	// 이 페이지의 행
}
