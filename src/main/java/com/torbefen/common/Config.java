/*
 * Holds one process-wide development-mode flag, set when the class loads. It becomes true if the
 * local host address contains "192.168.". It stays false otherwise, or if the host cannot be
 * resolved. getMode reads the flag and setMode overrides it at run time.
 */
package com.torbefen.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Config {

    private static boolean DEV_MODE = false; //개발모드일시 true; 
	private static Config instance = null;

    
    static {
        if (instance == null) {
        	instance = new Config();
		    
		    try{
		        if(InetAddress.getLocalHost().getHostAddress().indexOf("192.168.") != -1){
		            System.out.println("Local test server!! Run test mode!!");
		            DEV_MODE = true;
		        }
		    }
	        catch(UnknownHostException e){
	            System.out.println(e);
	            System.out.println("UnknownHost!!! Run service mode!");
	        }        
        }
    }
    
    public static boolean getMode() {
        // DEV_MODE is static, so going through instance reads and writes the one shared value.
        return instance.DEV_MODE;
    }

    public static void setMode(boolean mode) {
    	instance.DEV_MODE = mode;
        System.out.println("mode change to " + mode);
    }    
}
