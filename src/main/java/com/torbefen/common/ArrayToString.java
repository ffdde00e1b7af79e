package com.torbefen.common;

/**
 * 배열을 문자열로 합치는 클래스
 */
public class ArrayToString {
	/**
	 * 배열을 ,(쉼표) 로 구분하는 문자열로 리턴함
	 */
	public static String toString(String[] src)
	{
		String result = "";
		
		// Each element gets a leading comma and the first comma is cut off; an empty array returns
		// "".
		if(src.length > 0)
		{
			for(int i = 0; i < src.length; i++)
				result = result.concat("," + src[i]);
			
			result = result.substring(1);
		}
		
		return result;
	}
}
