/*
 * Holds a single public constant title string.
 */
package GarveTec.Message;

public class JSPMessage {
	
	public static final String EN_TITLE = "The Leader of English Education, GarveTec";
	
}
