package com.torbefen.control;

public class ActionForward 
{
	/* Action Forward setting */
	
	private boolean redirect;	// redirect 여부 판단
	private String url;		// forward URL
	private String returnStr;	// 응답에 바로 쓸 문자열
	
	/* SETTER */
	public void setRedirect(boolean redirect) { this.redirect = redirect; }
	public void setURL(String url) { this.url = url; }
	public void setReturnStr(String returnStr) { this.returnStr = returnStr; }
	
	/* GETTER */
	public boolean getRedirect() { return this.redirect; }
	public String getURL() { return this.url; }
	public String getReturnStr() { return this.returnStr; }
}
