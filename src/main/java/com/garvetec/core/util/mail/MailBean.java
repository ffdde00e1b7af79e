package com.garvetec.core.util.mail;

/* 보낼 메일 한 통: 템플릿 파일, 보내는/받는 주소, 받는 사람 이름, 본문에 넣을 값, SMTP 계정 */
public class MailBean
{
	private String filePath;	// 본문 HTML 템플릿 파일
	private String from;
	private String to;
	private String name;		// 받는 사람 이름
	private String id;			// SMTP 계정
	private String passwd;
	private String userId;		// 본문에 넣을 값 (아이디 또는 비밀번호)
	private String title;
	
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public void setFrom(String from) { this.from = from; }
	public void setTo(String to) { this.to = to; }
	public void setName(String name) { this.name = name; }
	public void setId(String id) { this.id = id; }
	public void setPasswd(String passwd) { this.passwd = passwd; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setTitle(String title) { this.title = title; }
	
	public String getFilePath() { return filePath; }
	public String getFrom() { return from; }
	public String getTo() { return to; }
	public String getName() { return name; }
	public String getId() { return id; }
	public String getPasswd() { return passwd; }
	public String getUserId() { return userId; }
	public String getTitle() { return title; }
}
