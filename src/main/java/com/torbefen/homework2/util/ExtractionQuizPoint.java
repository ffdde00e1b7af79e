/*
 * Scans a semicolon-separated list of key=value pairs and returns the value of the first pair
 * whose key is 퀴즈, or an empty string when none matches.
 */
package com.torbefen.homework2.util;

public class ExtractionQuizPoint {
	
	public static String getQuizPoint(String detailProgress){
		String result = "";
		
		/**
		 * detailProgress : "항목=값;항목=값;..." 형식에서 퀴즈 항목의 값을 찾는다
		 */
		String[] progress = detailProgress.split(";");
		for(int i=0;i<progress.length;i++){
			if(progress[i].split("=")[0].equals("퀴즈")){
				// A pair written as "퀴즈=" or "퀴즈" has no second element after split, so it yields
				// an empty string rather than throwing.
				result = progress[i].split("=").length > 1 ? progress[i].split("=")[1] : "";
				break;
			}
		}
		
		return result;
	}
}
