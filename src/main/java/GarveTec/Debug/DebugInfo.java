/*
 * Lazily creates one shared instance under a lock; its constructor reads and trims the DebugInfo
 * system property into a static field, which getDebugType returns.
 */
package GarveTec.Debug;

/*
 * debug type is read from the JRE option -DDebugInfo
 * */

public class DebugInfo {
	
	private static DebugInfo _instance = null;
	private static String debugType = "";
	private static Object oDebugLock = new Object();
	
	private DebugInfo() {
		
		try {
			// When the property is absent, getProperty returns null, so trim throws and the catch
			// keeps the empty default.
			DebugInfo.debugType = System.getProperty("DebugInfo").trim();
		}catch(Exception e) {
			
		}
	}
	
	public static DebugInfo getInstance() {
		
		synchronized(oDebugLock) {
			
			if ( null == _instance ) {
				
				_instance = new DebugInfo();			
			}
		}
		
		return _instance;
	}

	public String getDebugType() {
		return debugType;
	}

}
