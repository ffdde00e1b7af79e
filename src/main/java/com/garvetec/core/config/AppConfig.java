/*
 * Loads config.properties once, when the class is initialised, into a single shared instance whose
 * getters all resolve through getProperty.
 */
package com.garvetec.core.config;

import java.io.InputStream;
import java.util.Properties;

/* 설정 파일(classpath:config.properties)을 읽는다. 같은 이름의 시스템 속성이 있으면 그 값을 쓴다. */
public class AppConfig
{
	/**
	 * Built eagerly, so a missing or unreadable file throws during class initialisation and the
	 * first use of AppConfig fails.
	 */
	private static AppConfig instance = new AppConfig();
	
	private Properties prop = new Properties();
	
	private AppConfig()
	{
		// getResourceAsStream gives null when the file is absent, and load then fails, which lands
		// in the catch.
		try (InputStream in = AppConfig.class.getResourceAsStream("/config.properties")) {
			// Read as UTF-8 so Korean values load intact.
			prop.load(new java.io.InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException("config.properties", e);
		}
	}
	
	public static AppConfig getInstance() { return instance; }
	
	/**
	 * A system property of the same name wins, so -Ddbname=x overrides the file's dbname; a key
	 * found in neither gives null.
	 */
	public String getProperty(String key) { return System.getProperty(key, prop.getProperty(key)); }
	public String getKeyValue(String key) { return getProperty(key); }
	
	public String getDBName() { return getProperty("dbname"); }
	public String getOrgCd() { return getProperty("org.cd"); }
	public String getFranchiseCd() { return getProperty("franchise.cd"); }
	public String getServerRawid() { return getProperty("server.rawid"); }
	public String getProductCd() { return getProperty("product.cd"); }
	public String getCouponType() { return getProperty("coupon.type"); }
	public String getCallClassType() { return getProperty("scall.callclasstype"); }
	public String getTemplatePath() { return getProperty("template.filepath"); }
	public String getSitemapYN() { return getProperty("sitemap.yn"); }
	public String getIsB2CorTorbefen() { return getProperty("site.type"); }
	public String getCryptUse() { return getProperty("crypt.use"); }
}
