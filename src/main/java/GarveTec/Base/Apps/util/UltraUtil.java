package GarveTec.Base.Apps.util;

import java.io.UnsupportedEncodingException;

/* 요청 값 처리 */
public class UltraUtil
{
	/* ISO-8859-1 로 읽힌 문자열을 UTF-8 로 다시 읽는다 */
	public static String enToUtf(String str)
	{
		try {
			return new String(str.getBytes("8859_1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
	
	/* null 이면 "", 아니면 앞뒤 공백을 뺀 값 */
	public static String checkString(String str)
	{
		return str == null ? "" : str.trim();
	}
	
	/* null 이거나 비었으면 def */
	public static String checkString(String str, String def)
	{
		return (str == null || str.trim().equals("")) ? def : str.trim();
	}
}
