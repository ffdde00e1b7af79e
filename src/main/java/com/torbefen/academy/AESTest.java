/*
 * Dispatches on the method parameter. encode encrypts academy and user fields into request
 * attributes, decode reverses them, and insert decrypts order fields and writes one
 * NEATTEST_ACA_TRX row in a transaction. For encode, test_company_cd picks the cipher: EF uses the
 * local AES routine with the configured key, while 21 first loads the president's contact fields
 * from ACADEMY_MST and then uses JNIAESUtil when crypt use is Y. Every path forwards to returnURL.
 * The local helpers share AES/ECB/PKCS5Padding, UTF-8 plain text and text from ByteUtils for key
 * and cipher text, and they return an empty string on failure.
 */
package com.torbefen.academy;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.crypto.JNIAESUtil;
import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class AESTest implements Command {
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Shared by the 21 and insert paths; each of those assigns a new DAS3 before use.
	 */
	private DAS3 das = null;
	public ActionForward execute(HttpServletRequest req,
			HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		
		//AES128 KEY 128bit(16Byte)
		String sKeyString = AppConfig.getInstance().getProperty("neat.aes128.key");

		try {
			// This must come before the first getParameter, because the servlet container ignores
			// the encoding once parameters have been read.
			req.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		
		String method = req.getParameter("method");
		String returnURL = req.getParameter("returnURL");
		
		try {
			// A missing method parameter throws NullPointerException here; the outer catch logs it
			// and the request still forwards to returnURL.
			if(method.equals("encode")){
				
				// In encode an absent parameter becomes an empty string, so encryption gets
				// non-null input; an empty string still encrypts to one 16-byte padded block.
				String controlId= (req.getParameter("controlId")==null) ? "" : req.getParameter("controlId");
				String command= (req.getParameter("command")==null) ? "" : req.getParameter("command");
				String company_cd= (req.getParameter("company_cd")==null) ? "" : req.getParameter("company_cd");
				
				String academy_name= (req.getParameter("academy_name")==null) ? "" : req.getParameter("academy_name");
				String academy_id= (req.getParameter("academy_id")==null) ? "" : req.getParameter("academy_id");
				String academy_attr= (req.getParameter("academy_attr")==null) ? "" : req.getParameter("academy_attr");
				String users= (req.getParameter("users")==null) ? "" : req.getParameter("users");
				
				String test_company_cd= (req.getParameter("test_company_cd")==null) ? "" : req.getParameter("test_company_cd");
				
				String president_name ="";
				String president_phone ="";
				String president_email ="";
				
				// EF and 21 are the only codes handled; any other value sets no attributes.
				if(test_company_cd.equals("EF")){
					req.setAttribute("academy_name", AESEncoding(sKeyString, academy_name));
					req.setAttribute("academy_id", AESEncoding(sKeyString, academy_id));
					req.setAttribute("academy_attr", AESEncoding(sKeyString, academy_attr));
					req.setAttribute("users", AESEncoding(sKeyString, users));
					
					//값이 인코딩 되지 않은 로그인 정보
					req.setAttribute("controlId", controlId);
					req.setAttribute("command", command);
					req.setAttribute("company_cd", company_cd);
				}else if(test_company_cd.equals("21")){
					try {
						das = new DAS3( AppConfig.getInstance().getDBName() );
						
						LinkedList<String> dataList = new LinkedList<String>();
						LinkedList<Object> rowset = new LinkedList<Object>();
						LinkedHashMap<Object, Object> temp = new LinkedHashMap<Object, Object>();
						String sql = "";
						
						// The academy is looked up by RAWID, which arrives as academy_attr and is
						// bound as a parameter.
						sql = "SELECT RAWID, PRESIDENT, CELL_NUMBER,  EMAIL FROM ACADEMY_MST WHERE RAWID = ? ";
						
						dataList.add(academy_attr);
						
						rowset = das.select(null, sql, dataList);
						// Only the first row is read, and the lookups below use lower-case column
						// names; an empty result makes get(0) throw, the catch logs it, and the
						// president fields stay empty.
						temp = (LinkedHashMap) rowset.get(0);
						president_name = (String) temp.get("president")==null ? "" :(String) temp.get("president");
						president_phone = (String) temp.get("cell_number")==null ? "" : (String) temp.get("cell_number");
						president_email = (String) temp.get("email")==null ? "" : (String) temp.get("email");
						
					}catch ( Exception e ) {
						logger.error(e);
					}
					
					// When crypt use is not Y, this branch sets no attributes, though the database
					// lookup has already run.
					if(AppConfig.getInstance().getCryptUse().equals("Y")){
						JNIAESUtil aesUtil = JNIAESUtil.getInstance();
						//값이 인코딩 된 로그인 정보를 전달하기 위함
						req.setAttribute("academy_name", aesUtil.encrypt(academy_name));
						req.setAttribute("academy_id", aesUtil.encrypt(academy_id));
						req.setAttribute("academy_attr", aesUtil.encrypt(academy_attr));
						req.setAttribute("users", aesUtil.encrypt(users));
						req.setAttribute("president_name", aesUtil.encrypt(president_name));
						req.setAttribute("president_phone", aesUtil.encrypt(president_phone));
						req.setAttribute("president_email", aesUtil.encrypt(president_email));
						
						//값이 인코딩 되지 않은 로그인 정보
						req.setAttribute("controlId", controlId);
						req.setAttribute("command", command);
						req.setAttribute("company_cd", company_cd);
					}
				}
			}else if(method.equals("decode")){
				//정보를 받아서 디코딩하고 확인하기 위함
				String controlId= req.getParameter("controlId");
				String command= req.getParameter("command");
				String company_cd= req.getParameter("company_cd");
				
				//값이 인코딩 된 로그인 정보
				String academy_name= req.getParameter("academy_name");
				String academy_id= req.getParameter("academy_id");
				String academy_attr= req.getParameter("academy_attr");
				String users= req.getParameter("users");
				
				//값이 디코딩된 로그인 정보를 전달하기 위함
				req.setAttribute("academy_name", AESDecoding(sKeyString, academy_name));
				req.setAttribute("academy_id", AESDecoding(sKeyString, academy_id));
				req.setAttribute("academy_attr", AESDecoding(sKeyString, academy_attr));
				// users goes through the variant that strips line feeds and escapes XML
				// characters; the other three fields use plain AESDecoding.
				req.setAttribute("users", AESDecoding_xml(sKeyString, users));
				
				//값이 인코딩 되지 않은 로그인 정보
				req.setAttribute("controlId", controlId);
				req.setAttribute("command", command);
				req.setAttribute("company_cd", company_cd);
				
			}else if(method.equals("insert")){
				Connection conn = null;
				int iResult = 0;
				String event= req.getParameter("event");
				String academy_name= req.getParameter("academy_name");
				String academy_id= req.getParameter("academy_id");
				String academy_attr= req.getParameter("academy_attr");
				String receiptnumber= req.getParameter("receiptnumber");
				String pay_yn= req.getParameter("pay_yn");
				String pay_type= req.getParameter("pay_type");
				String testkind= req.getParameter("testkind");
				String testset= req.getParameter("testset");
				String level= req.getParameter("level");
				String users= req.getParameter("users");
				
				AESDecoding(sKeyString, event);
				AESDecoding(sKeyString, academy_name);
				String de_academy_id= AESDecoding(sKeyString, academy_id);
				String de_academy_attr= AESDecoding(sKeyString, academy_attr);
				String de_receiptnumber= AESDecoding(sKeyString, receiptnumber);
				String de_pay_yn= AESDecoding(sKeyString, pay_yn);
				String de_pay_type= AESDecoding(sKeyString, pay_type);
				String de_testkind= AESDecoding(sKeyString, testkind);
				String de_testset= AESDecoding(sKeyString, testset);
				String de_level= AESDecoding(sKeyString, level);
				AESDecoding(sKeyString, users);
				try {
					das = new DAS3( AppConfig.getInstance().getDBName() );
					
					// The LinkedHashMap keeps columns in the order they are put, and trxList holds
					// this single row.
					LinkedHashMap<String, String> trxMap = new LinkedHashMap<String, String>();
					LinkedList<LinkedHashMap<String, String>> trxList = new LinkedList<LinkedHashMap<String, String>>();
					// The connection returned here must be the one passed to batchInsert, commit
					// and rollback.
					conn = das.beginTrans();
					// Here the key joins a column name and an SQL expression with a plus sign and
					// has an empty value, unlike the plain column keys, which carry the values.
					trxMap.put("RAWID+SEQ_NEATTEST_ACA_TRX.NEXTVAL", "");
					
					trxMap.put("ACADEMY_RAWID", de_academy_attr);
					trxMap.put("USER_INFO", "");
					trxMap.put("TESTKIND", de_testkind);
					trxMap.put("TESTDATE", "");
					trxMap.put("PAY_DT", "");
					trxMap.put("PRICE", "");
					trxMap.put("PAY_YN", de_pay_yn);
					trxMap.put("RECEIPT_NUMBER", de_receiptnumber);
					trxMap.put("CANCEL_DATE", "");
					trxMap.put("DEL_YN", "N");
					trxMap.put("USER_ID", de_academy_id);
					trxMap.put("PAY_TYPE", de_pay_type);
					trxMap.put("TESTSET", de_testset);
					trxMap.put("TESTLEVEL", de_level);
					trxMap.put("CREATE_DT+SYSDATE", "");
					trxList.add(trxMap);

					das.batchInsert(conn, "NEATTEST_ACA_TRX", trxList);
					
					iResult = 1;
					
					if(iResult==1){
						das.commit(conn);
					}
				}catch ( Exception e ) {
					// Any failure in the block rolls back and is logged; the forward below still
					// happens.
					das.rollback(conn);
					logger.error(e);
				}
				
			}
		}catch ( Exception e ) {
			logger.error(e);
			e.printStackTrace();
		}
	
		forward.setRedirect(false); 
		// Every method, on success or failure, forwards to this URL taken from the request.
		forward.setURL(returnURL);

		return forward;
	}
	

	
	
	/*
	 * 복호화 후 줄바꿈을 정리하고 XML 특수문자를 이스케이프한다
	 * */
	private String AESDecoding_xml(String sKeyString, String de_message) {
			// ECB/PKCS5Padding
			String originalString="";
			
			// Decrypts in the same way as AESDecoding, then rewrites the text.
			try {
				Key key = generateKey("AES", ByteUtils.toBytes(sKeyString, 16));
				String transformation = "AES/ECB/PKCS5Padding";
				Cipher cipher = Cipher.getInstance(transformation);
				cipher.init(Cipher.DECRYPT_MODE, key);

				byte[] decrypt = cipher.doFinal(ByteUtils.toBytes(de_message, 16));
				originalString = new String(decrypt, "UTF-8");
				originalString=originalString.replaceAll("\n", "");			// "\n" is removed
				// & must be replaced first; done later, it would turn the & of an inserted &lt;
				// into &amp;lt;.
				originalString=originalString.replaceAll("&", "&amp;"); 		// & -> &amp;
				originalString=originalString.replaceAll("<", "&lt;");		// < -> &lt;
				originalString=originalString.replaceAll(">", "&gt;");		// > -> &gt;
				originalString=originalString.replaceAll("'", "&apos;");		// ' -> &apos;
				originalString=originalString.replaceAll("\"", "&quot;");	// " -> &quot;
				// This runs after the escapes, so the inserted <br> keeps its angle brackets;
				// since \n is already gone, "a\r\nb" becomes "a<br>b".
				originalString=originalString.replaceAll("\r", "<br>");		// "\r" -> "<br>"
			}catch (Exception e) {
				logger.error(e);
			}
			
			return originalString;
	}
	
	/**
	 * AES128 복호화
	 * ECB/PKCS5Padding
	 * @param sKeyString : 복호화 KEY
	 * @param de_message : 암호화된 내용
	 */
	public String AESDecoding(String sKeyString, String de_message) {
		// ECB/PKCS5Padding
		
			String originalString="";
			
			// Any failure, such as a wrong key, bad padding or input that is not cipher text, is
			// logged and yields the empty string, which callers cannot tell apart from empty plain
			// text.
			try {
				// The key string goes through the same ByteUtils.toBytes(…, 16) call as the cipher
				// text; AES accepts only 16, 24 or 32 key bytes, and any other length makes
				// cipher.init throw.
				Key key = generateKey("AES", ByteUtils.toBytes(sKeyString, 16));
				String transformation = "AES/ECB/PKCS5Padding";
				// ECB needs no IV, and PKCS5Padding removes the padding AESEncoding added, so both
				// sides must use this exact transformation.
				Cipher cipher = Cipher.getInstance(transformation);
				cipher.init(Cipher.DECRYPT_MODE, key);

				// For example, a 5-byte plain text was encrypted as one 16-byte block, which
				// decrypts and unpads back to those 5 bytes.
				byte[] decrypt = cipher.doFinal(ByteUtils.toBytes(de_message, 16));
				
				originalString = new String(decrypt, "UTF-8");
				
			}catch (Exception e) {
				logger.error(e);
			}
			
			return originalString;
	}
	
	/**
	 * AES128 암호화
	 * ECB/PKCS5Padding
	 * @param sKeyString : 암호화 KEY
	 * @param en_message : 암호화할 내용
	 */
	public String AESEncoding(String sKeyString, String en_message) {
	// ECB/PKCS5Padding
		
			String encodeText="";
			
			// As in AESDecoding, any exception is logged and the empty string is returned.
			try {
				Key key = generateKey("AES", ByteUtils.toBytes(sKeyString, 16));
				String transformation = "AES/ECB/PKCS5Padding";
				Cipher cipher = Cipher.getInstance(transformation);
				cipher.init(Cipher.ENCRYPT_MODE, key);

				// The plain text is UTF-8 to match the UTF-8 decoding in AESDecoding; for example
				// "abc" is 3 bytes, padded with 13 bytes of value 13 to one 16-byte block, while
				// 16 input bytes gain a whole extra block and give 32.
				byte[] plain = en_message.getBytes("UTF-8");
				byte[] encrypt = cipher.doFinal(plain);
						
				// Cipher bytes become text through ByteUtils.toHexString, the form AESDecoding
				// reads back with ByteUtils.toBytes(…, 16).
				encodeText = ByteUtils.toHexString(encrypt);
				
			}catch(Exception e) {
				logger.error(e);
			}
		
			return encodeText;
	}

	private Key generateKey(String algorithm, byte[] keyData) {
		// Wraps the bytes as a key for the named algorithm without checking their length; a wrong
		// length only shows up later in Cipher.init.
		SecretKeySpec keySpec = new SecretKeySpec(keyData, algorithm);
		return keySpec;
	}
}
