package com.torbefen.common;

/**
 * 진수 변환하는 클래스
 */
public class ChangeNotation {
	/**
	 *변환하고자하는 들어오는 값, 진수 를 넣으면
	 *해당 진수의 값을 String으로 반환함
	 * @param base_value, 변환하고자 하는 N진수 표현할 10진수 값
	 * @param level, 변환하고자하는 N진수값 <이곳에 범위를 2~16으로 제한해야하지만, 안넣음>
	 */
	public static String getChangedNotation(String base_value, int level)
	{
		String result = ""; 
		
		// A level below 2 returns a message string instead of throwing, so callers get it back
		// like a result.
		if(level<2){
			return "2진수 이상으로만 변환 가능합니다.";
		}

		try {
			int temp = Integer.parseInt(base_value); // to integer
			int x = 0; // current digit
			int n = level; // Number system(e.g. 2,8,16)

			// Remainders are prepended from low to high: 10 in base 2 gives 0, 1, 0, then 1 is
			// left, so the result is "1010".
			while (temp >= n) {
				x = temp % n;
				result = Integer.toString(x, n) + result;
				temp = temp / n;
			}

			result = Integer.toString(temp, n) + result;

		} catch (NumberFormatException e) {
			result = "base_value는 숫자만 입력하세요.";
		}

		return result;
	}
}
