package com.torbefen.control;

public class ActionForward 
{
	/* Action Forward setting */
	
	private boolean redirect;	// redirect 여부 판단
	private String url;		// forward URL
	
	/* SETTER */
	public void setRedirect(boolean redirect) { this.redirect = redirect; }
	public void setURL(String url) { this.url = url; }
	
	/* GETTER */
	public boolean getRedirect() { return this.redirect; }
	public String getURL() { return this.url; }
}
