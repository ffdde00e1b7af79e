/*
 * Holds the fields for one payment request and signs them. The constructor takes the platform,
 * merchant id and merchant key from AppConfig and fixes LGD_TIMESTAMP once. Callers then set the
 * order id, amount and buyer fields, call setLGD_HASHDATA, and finally call getPayInfo to copy
 * everything into a JSON object. The hash covers MID, OID, amount and timestamp, so changing any
 * of these after hashing leaves LGD_HASHDATA out of step with the sent values.
 */
package com.garvetec.bizwork.paygate;

import com.garvetec.core.config.AppConfig;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONObject;

/**
 * 결제창(LG U+ XPay) 요청 정보
 * 상점 아이디와 상점키는 설정의 pg.<config_name>.mid / pg.<config_name>.mertkey,
 * 서비스 구분은 pg.platform (test / service). test 이면 LGD_MID 앞에 "t" 를 붙인다.
 * 결제 확인(승인)은 하지 않는다: 요청 정보와 해시만 만든다.
 */
public class PayGate {
	
	/**
	 * Read from pg.platform and sent as CST_PLATFORM.
	 */
	private String platform = "";
	private String CST_MID = "";
	private String LGD_MID = "";
	private String LGD_MERTKEY = "";
	private String LGD_OID = "";
	private String LGD_AMOUNT = "";
	private String LGD_BUYER = "";
	private String LGD_BUYEREMAIL = "";
	private String LGD_BUYERPHONE = "";
	private String LGD_PRODUCTINFO = "";
	/**
	 * Set once when the object is built, so every hash made by this object uses the same
	 * timestamp.
	 */
	private String LGD_TIMESTAMP = "";
	/**
	 * Empty until setLGD_HASHDATA runs, and set back to empty if hashing throws.
	 */
	private String LGD_HASHDATA = "";
	private String LGD_CUSTOM_FIRSTPAY = "";
	private String LGD_CUSTOM_USABLEPAY = "";
	
	public PayGate(String config_name) {
		AppConfig config = AppConfig.getInstance();
		
		// pg.platform must be present, since a null here throws at equals on the next line.
		platform = config.getProperty("pg.platform");
		CST_MID = config.getProperty("pg." + config_name + ".mid");
		// With platform "test" and mid "shop", LGD_MID becomes "tshop" while CST_MID stays "shop";
		// any other platform uses the mid unchanged.
		LGD_MID = (platform.equals("test") ? "t" : "") + CST_MID;
		LGD_MERTKEY = config.getProperty("pg." + config_name + ".mertkey");
		// Server local time as 14 digits.
		LGD_TIMESTAMP = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
	
	/* 해시: MD5(LGD_MID + LGD_OID + LGD_AMOUNT + LGD_TIMESTAMP + 상점키), 소문자 16진수. 금액을 먼저 넣어야 한다. */
	public void setLGD_HASHDATA() {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The values are joined with no separators, so the OID and amount must already hold
			// their final values; the merchant key enters the hash but is never sent by
			// getPayInfo.
			byte[] digest = md.digest((LGD_MID + LGD_OID + LGD_AMOUNT + LGD_TIMESTAMP + LGD_MERTKEY).getBytes("UTF-8"));
			StringBuffer strBuf = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Masking maps the signed byte into 0 to 255, so -1 becomes 255 and prints as
				// "ff".
				int c = digest[i] & 0xff;
				// Values 0 to 15 print as a single hex digit, so a zero is added in front: 10
				// becomes "0a", which keeps the result at 32 characters.
				if (c <= 15) {
					strBuf.append("0");
				}
				strBuf.append(Integer.toHexString(c));
			}
			LGD_HASHDATA = strBuf.toString();
		} catch (Exception e) {
			// A failure leaves an empty hash instead of throwing.
			LGD_HASHDATA = "";
		}
	}
	
	/* 결제창 요청 항목을 JSON 에 담는다 */
	public void getPayInfo(JSONObject jObj) {
		// The merchant key is not among these fields; only the hash made from it is sent.
		jObj.put("CST_PLATFORM", platform);
		jObj.put("CST_MID", CST_MID);
		jObj.put("LGD_MID", LGD_MID);
		jObj.put("LGD_OID", LGD_OID);
		jObj.put("LGD_AMOUNT", LGD_AMOUNT);
		jObj.put("LGD_BUYER", LGD_BUYER);
		jObj.put("LGD_BUYEREMAIL", LGD_BUYEREMAIL);
		jObj.put("LGD_BUYERPHONE", LGD_BUYERPHONE);
		jObj.put("LGD_PRODUCTINFO", LGD_PRODUCTINFO);
		jObj.put("LGD_TIMESTAMP", LGD_TIMESTAMP);
		jObj.put("LGD_HASHDATA", LGD_HASHDATA);
		jObj.put("LGD_CUSTOM_FIRSTPAY", LGD_CUSTOM_FIRSTPAY);
		jObj.put("LGD_CUSTOM_USABLEPAY", LGD_CUSTOM_USABLEPAY);
	}
	
	public String getPlatform() { return platform; }
	public void setPlatform(String platform) { this.platform = platform; }
	public String getLGD_MID() { return LGD_MID; }
	/**
	 * Calling this after setLGD_HASHDATA leaves the stored hash based on the old MID.
	 */
	public void setLGD_MID(String LGD_MID) { this.LGD_MID = LGD_MID; }
	public String getLGD_MERTKEY() { return LGD_MERTKEY; }
	public String getLGD_OID() { return LGD_OID; }
	public void setLGD_OID(String LGD_OID) { this.LGD_OID = LGD_OID; }
	public String getLGD_AMOUNT() { return LGD_AMOUNT; }
	public void setLGD_AMOUNT(String LGD_AMOUNT) { this.LGD_AMOUNT = LGD_AMOUNT; }
	public void setLGD_BUYER(String LGD_BUYER) { this.LGD_BUYER = LGD_BUYER; }
	public void setLGD_BUYEREMAIL(String LGD_BUYEREMAIL) { this.LGD_BUYEREMAIL = LGD_BUYEREMAIL; }
	public void setLGD_BUYERPHONE(String LGD_BUYERPHONE) { this.LGD_BUYERPHONE = LGD_BUYERPHONE; }
	public String getLGD_PRODUCTINFO() { return LGD_PRODUCTINFO; }
	public void setLGD_PRODUCTINFO(String LGD_PRODUCTINFO) { this.LGD_PRODUCTINFO = LGD_PRODUCTINFO; }
	public String getLGD_TIMESTAMP() { return LGD_TIMESTAMP; }
	public String getLGD_HASHDATA() { return LGD_HASHDATA; }
	public void setLGD_CUSTOM_FIRSTPAY(String LGD_CUSTOM_FIRSTPAY) { this.LGD_CUSTOM_FIRSTPAY = LGD_CUSTOM_FIRSTPAY; }
	public void setLGD_CUSTOM_USABLEPAY(String LGD_CUSTOM_USABLEPAY) { this.LGD_CUSTOM_USABLEPAY = LGD_CUSTOM_USABLEPAY; }
}
