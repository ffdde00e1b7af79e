/*
 * Holds the logged-in user's identity, type, academy, franchise and admin level as a serializable
 * object whose fields are only ever set, plus a map for extra per-session values.
 */
package com.garvetec.core.session;

import java.io.Serializable;
import java.util.HashMap;

/* 로그인한 사용자의 정보. 세션의 "sessionInfo" 속성에 담긴다. */
public class SessionInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String userId;
	private String userType;
	private String userName;
	private int userRawid;
	private String passwd;
	private String franchiseCd;
	private int attachedRawid;	// 소속(학원) rawid
	private String runParam;
	private String adminLevelCd;
	/**
	 * setCustomSession adds to this map and overwrites an existing key. Its values must themselves
	 * be serializable for the whole object to serialize.
	 */
	private HashMap<String, Object> customSession = new HashMap<String, Object>();
	
	public void setUserId(String userId) { this.userId = userId; }
	public void setUserType(String userType) { this.userType = userType; }
	public void setUserName(String userName) { this.userName = userName; }
	public void setUserRawid(int userRawid) { this.userRawid = userRawid; }
	public void setPasswd(String passwd) { this.passwd = passwd; }
	public void setFranchiseCd(String franchiseCd) { this.franchiseCd = franchiseCd; }
	public void setAttachedRawid(int attachedRawid) { this.attachedRawid = attachedRawid; }
	public void setRunParam(String runParam) { this.runParam = runParam; }
	public void setAdminLevelCd(String adminLevelCd) { this.adminLevelCd = adminLevelCd; }
	public void setCustomSession(String key, Object value) { customSession.put(key, value); }
}
