package kr.co.garvetec.crypto;

import com.garvetec.core.config.AppConfig;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/*
 * AES-128 (ECB/PKCS5Padding) 암호화. 네이티브 라이브러리 대신 javax.crypto 로 한다.
 * 키: 설정의 crypt.aes.key (UTF-8 16바이트). 입력은 UTF-8, 결과는 Base64.
 */
public class JNIAESUtil
{
	private static JNIAESUtil instance = new JNIAESUtil();
	
	private SecretKeySpec key;
	
	private JNIAESUtil()
	{
		try {
			key = new SecretKeySpec(AppConfig.getInstance().getProperty("crypt.aes.key").getBytes("UTF-8"), "AES");
		} catch (Exception e) {
			throw new IllegalStateException("crypt.aes.key", e);
		}
	}
	
	public static JNIAESUtil getInstance() { return instance; }
	
	public String encrypt(String text) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
	}
}
