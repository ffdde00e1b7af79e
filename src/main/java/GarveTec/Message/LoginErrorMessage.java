/*
 * Maps login error codes to Korean messages in a static map filled once when the class loads;
 * getMessage returns null for an unknown or null code.
 */
package GarveTec.Message;

import java.util.LinkedHashMap;

public class LoginErrorMessage {
	
	static LinkedHashMap<String, String> _ERROR = new LinkedHashMap<String, String>();
	
	static {
		
		// The doubled backslash leaves a literal backslash-n in the text, not a line break.
		_ERROR.put("id_pwd_type_error", "로그인에 실패하였습니다.\\n아이디, 비밀번호를 다시 확인하세요.");
		_ERROR.put("user_not_use", "사용할 수 없는 아이디입니다.[아이디 미승인]");
		_ERROR.put("academy_not_use", "사용할 수 없는 아이디입니다[학원 미승인 또는 학원 사용 불가]");
		_ERROR.put("server_not_approve", "로그인 서버 인증이 되지 않았습니다. 본사로 문의해주시기 바랍니다.");
	}

	public static String getMessage(String error_code) {
		
		return _ERROR.get(error_code);
	}

}
