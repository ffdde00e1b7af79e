/*
 * Sends one HTML mail described by a MailBean. The template is read as UTF-8 from inside
 * mail.template.dir, its {name}, {label} and {user_id} placeholders are filled, and the message
 * goes out through the SMTP host and port from configuration. Returns true once the transport has
 * sent it, and false after logging any failure.
 */
package com.garvetec.core.util.mail;

import com.garvetec.core.config.AppConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/*
 * MailBean 의 템플릿 파일(HTML, UTF-8, 설정의 mail.template.dir 폴더 안)을 읽어 {name}, {label}, {user_id} 를 채워
 * 설정의 SMTP 서버(mail.smtp.host, mail.smtp.port)로 보낸다.
 * dataType: "ID" 면 {label} 이 "아이디", "PASS" 면 "비밀번호", 그 밖(부모 동의서)은 "".
 */
public class SendMail
{
	private Logger logger = Logger.getLogger(this.getClass());
	
	public boolean sendMail(MailBean bean, String dataType)
	{
		try {
			String label = "ID".equals(dataType) ? "아이디" : ("PASS".equals(dataType) ? "비밀번호" : "");
			AppConfig config = AppConfig.getInstance();
			// Both paths are made absolute and normalized before the prefix check, so a file path
			// such as ../x resolves outside dir and is refused rather than read.
			Path dir = Paths.get(config.getProperty("mail.template.dir")).toAbsolutePath().normalize();
			Path template = dir.resolve(bean.getFilePath()).normalize();
			if (!template.startsWith(dir))
				throw new IllegalArgumentException("mail template outside " + dir + ": " + bean.getFilePath());
			String content = new String(Files.readAllBytes(template), "UTF-8");
			// String.replace substitutes every occurrence of each placeholder; a null name or user
			// id becomes an empty string.
			content = content.replace("{name}", bean.getName() == null ? "" : bean.getName())
					.replace("{label}", label)
					.replace("{user_id}", bean.getUserId() == null ? "" : bean.getUserId());
			
			Properties props = new Properties();
			props.put("mail.smtp.host", config.getProperty("mail.smtp.host"));
			props.put("mail.smtp.port", config.getProperty("mail.smtp.port"));
			Session session = Session.getInstance(props);
			
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(bean.getFrom()));
			msg.setRecipient(Message.RecipientType.TO, new InternetAddress(bean.getTo(), bean.getName(), "UTF-8"));
			msg.setSubject(bean.getTitle(), "UTF-8");
			msg.setContent(content, "text/html; charset=UTF-8");
			msg.setSentDate(new Date());
			
			// mail.smtp.auth 가 켜져 있지 않으면 계정은 쓰이지 않는다 (로컬 SMTP)
			Transport transport = session.getTransport("smtp");
			try {
				// The host and port are passed again here because the transport connects
				// explicitly with the bean's account. A non-numeric mail.smtp.port throws
				// NumberFormatException and makes the method return false.
				transport.connect(config.getProperty("mail.smtp.host"), Integer.parseInt(config.getProperty("mail.smtp.port")), bean.getId(), bean.getPasswd());
				transport.sendMessage(msg, msg.getAllRecipients());
			} finally {
				// Closing in finally releases the connection even when sending throws; that
				// exception still reaches the outer catch and yields false.
				transport.close();
			}
			return true;
		} catch (Exception e) {
			logger.error(e);
			return false;
		}
	}
}
