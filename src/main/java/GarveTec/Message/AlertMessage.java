/*
 * Holds six fixed Korean alert texts for the user: login required, a processing error, a modify
 * error, modify done, application done and an unusable menu. The constants are private, so callers
 * read them only through the static getters.
 */
package GarveTec.Message;

public class AlertMessage {
	
	private static final String NO_SESSION		= "로그인해야 사용할 수 있습니다.";
	private static final String OCCUR_ERROR		= "처리 중 오류가 발생하였습니다.";
	private static final String OCCUR_MODIFY_ERROR		= "수정 중 오류가 발생하였습니다.";
	private static final String MODIFY_COMPLETE		= "수정이 완료되었습니다.";
	private static final String APP_COMPLETE		= "신청이 완료되었습니다.";
	private static final String NOT_USEABLE_MENU   = "사용할 수 없는 메뉴입니다.";
	
	
	public static String getNOT_USEABLE_MENU() {
		return NOT_USEABLE_MENU;
	}
	public static String getMODIFY_COMPLETE() {
		return MODIFY_COMPLETE;
	}
	public static String getAPP_COMPLETE() {
		return APP_COMPLETE;
	}
	public static String getOCCUR_MODIFY_ERROR() {
		return OCCUR_MODIFY_ERROR;
	}
	public static String getNO_SESSION() {
		return NO_SESSION;
	}
	public static String getOCCUR_ERROR() {
		
		return OCCUR_ERROR;
	}

}
