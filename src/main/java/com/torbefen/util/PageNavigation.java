package com.torbefen.util;

public class PageNavigation {
	private int currentPage = 1;            //현재 페이지 번호
	private int totalRecordCount = 0;  //전체 레코드 수
	private int recordPerPage = 10;	   //한페이지당 출력할 게시글 수
	private int pagePerBlock = 5;		// 한블럭당 페이지 수
	private String returnURL = "";

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalRecordCount() {
		return totalRecordCount;
	}

	public void setTotalRecordCount(int totalRecordCount) {
		this.totalRecordCount = totalRecordCount;
	}

	public int getRecordPerPage() {
		return recordPerPage;
	}

	public void setRecordPerPage(int recordPerPage) {
		this.recordPerPage = recordPerPage;
	}

	public int getPagePerBlock() {
		return pagePerBlock;
	}

	public void setPagePerBlock(int pagePerBlock) {
		this.pagePerBlock = pagePerBlock;
	}

	public String getReturnURL() {
		return returnURL;
	}

	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
	}

	/**
	 * 페이지 네비게이션 문자열 가져오기
	 */
	public String getPageNavigation() {
		StringBuffer pageNavi = new StringBuffer();
		// 전체 페이지 계산.(전체 레코드수 / 한페이지당 레코드수)
		int totalPage = 0;
		if (totalRecordCount % recordPerPage == 0) {
			totalPage = totalRecordCount / recordPerPage;
		} else {
			totalPage = (totalRecordCount / recordPerPage) + 1;
		}
		
		//현재 블럭계산(현재페이지/한블럭내 페이지 수)
		int currentBlock = 0;
		if (currentPage % pagePerBlock == 0) {
			currentBlock = currentPage / pagePerBlock ;
		} else {
			currentBlock = (currentPage / pagePerBlock) + 1;
		}
		// 전체 블럭계산(전체 페이지수/한블럭 내 페이지수)
		int totalBlock = 0;
		if(totalPage % pagePerBlock == 0){
			totalBlock = totalPage / pagePerBlock;
		}else{
			totalBlock = (totalPage / pagePerBlock) + 1;
		}
		// 현재 블럭의 마지막 페이지 번호를 계산한다.
		int endBlock = currentBlock*pagePerBlock;
		if(endBlock >= totalPage){
			endBlock = totalPage;
		}
		// 현재 블럭의 시작 페이지 번호를 계산한다.
		int startBlock = 0;
		if(currentBlock ==1){
			startBlock = 1;
		}else{
			startBlock = ((currentBlock-1)*pagePerBlock)+1;
		}
		// 이전블럭 있음.
		if(currentBlock > 1){
			pageNavi.append(" <a href='" + returnURL+ "&currentPage=" + (startBlock - 1) + "'><img src='/img/icon/icon_before.gif' border='0'></a> ");
		}
		// 이전 페이지 있음.
		if(currentPage > 1 ){
			pageNavi.append(" <a href='" + returnURL+ "&currentPage=" + (currentPage - 1) + "'><img src='/img/icon/icon_before2.gif' border='0'></a> ");
		}
		// 페이지 번호 사용
		for(int i=startBlock;i<=endBlock;i++){
			if(i==currentPage){
				pageNavi.append(" <b>"+i+"</b> ");
			}else{
				pageNavi.append(" <a href='" + returnURL+ "&currentPage=" + i + "'> " + i + " </a> ");
			}
		}
		// 다음 페이지 있음.
		if(currentPage < totalPage){
			pageNavi.append(" <a href='" + returnURL+ "&currentPage=" + (currentPage + 1) + "'><img src='/img/icon/icon_next2.gif' border='0'></a> ");
		}
		//다음 블럭 있음
		if(currentBlock < totalBlock){
			pageNavi.append(" <a href='" + returnURL+ "&currentPage=" + (endBlock + 1) + "'><img src='/img/icon/icon_next.gif' border='0'></a> ");
		}
		
		return pageNavi.toString();
	}
}
