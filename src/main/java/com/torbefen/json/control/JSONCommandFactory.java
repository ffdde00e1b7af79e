/*
 * Maps request paths to handler objects, which callers look up by URL through the shared instance;
 * each handler is built once, when the factory is constructed.
 */
package com.torbefen.json.control;

import com.torbefen.b2c.action.B2cAction;
import com.torbefen.json.admin.AdminControlAction;
import com.torbefen.json.coupon.CouponAction;
import com.torbefen.json.home.HomeAction;
import com.torbefen.json.saleBook.SaleBookAction;
import com.torbefen.json.sample.EnglishExplore;
import com.torbefen.json.sample.JSONTest;
import com.torbefen.json.smcall.SMCallAction;
import com.torbefen.json.smeclass.SMeclassAction;
import com.torbefen.json.user.UserAction;

import java.util.LinkedHashMap;

public class JSONCommandFactory {
	/**
	 * Created eagerly when the class loads, so all handlers exist before the first lookup.
	 */
	private static JSONCommandFactory factory = new JSONCommandFactory();
	
	/**
	 * Values are stored as Object and cast on lookup, so each must implement JSONCommand.
	 */
	private LinkedHashMap<String, Object> map = new LinkedHashMap<>();
	
	public JSONCommandFactory() {
		//테스트용
		map.put("/test.json", new JSONTest());
		map.put("/HomeAction.json", new HomeAction());
		map.put("/ExploreAction.json", new EnglishExplore());
		map.put("/CouponAction.json", new CouponAction());
		map.put("/UserAction.json", new UserAction());
		map.put("/AdminControlAction.json", new AdminControlAction());
		map.put("/SMCall/CallPoint.json", new SMCallAction());
		map.put("/SaleBook/SaleBookAction.json", new SaleBookAction());
		map.put("/SMeclassAction.json", new SMeclassAction());
		map.put("/B2cAction.json", new B2cAction());
	}//JSONCommandFactory
	public static JSONCommandFactory getInstance(){
		return factory;
	}
	/**
	 * Returns null for any path that is not registered with an exact key match.
	 */
	public JSONCommand getWrapper(String url){
		return (JSONCommand)map.get(url);
	}
}
