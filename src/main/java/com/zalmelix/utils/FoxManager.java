/*
 * Reports ad conversions and analytics events through a singleton whose state is all static. init
 * creates the shared AdManager, sends a default conversion and starts an analytics session, but
 * only on its first call. The instance methods then send a re-engagement conversion on the first
 * resume and lifetime-value conversions for products, purchases and named events. getInstance
 * returns null until init has run.
 */
package com.zalmelix.utils;

import android.app.Activity;
import android.content.Intent;

import com.zalmelix.mom.MOMActivity;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.LtvManager;

import org.json.JSONObject;

public class FoxManager {
	static private FoxManager _instance;
	static private AdManager _ad;
	static private boolean _init = false;
	static private boolean _start_session = false;
	
	public interface ConnectNotifier {
		public void onConnectNotify(boolean result);
	}
	
	public interface ViewNotifier {
		public void onViewNotify(int zoneID, String url);
	}
	
	
	public static FoxManager getInstance() {
		return _instance;
	}
	
	public static void init(Activity activity) {
		if(_instance == null) {
			_instance = new FoxManager();
			_init = true;
			
			_ad = new AdManager(activity);
			_ad.sendConversion("default");
			_start_session = false;
			AnalyticsManager.sendStartSession(activity);
		}
	}

	/**
	 * Sends the re-engagement conversion with the resume intent only on the first call after init;
	 * later resumes are ignored because _start_session stays true.
	 */
	public void onResume(Intent data) {
		if(_init && !_start_session) {
			_ad.sendReengagementConversion(data);
			_start_session = true;
		}
	}

	public void LtvsendProduct(int send_id) {
		LtvManager _ltv = new LtvManager(_ad);
		_ltv.sendLtvConversion(send_id);
	}
	
	/**
	 * The conversion reads productId, price and code with defaults of empty, "0" and empty, and
	 * sendId defaults to 0. The analytics event defaults the currency to JPY and reads price as a
	 * double, which is NaN when absent.
	 */
	public void LtvPurchase(String message, JSONObject data) {
		LtvManager _ltv = new LtvManager(_ad);
		_ltv.addParam("item", data.optString("productId", ""));
		_ltv.addParam("_price", data.optString("price", "0"));
		_ltv.addParam("_currency", data.optString("code", ""));
		_ltv.sendLtvConversion(data.optInt("sendId"));
		AnalyticsManager.sendEvent(MOMActivity.mSelf, "Purchase",null,null,null,null,data.optString("productId", ""), data.optDouble("price"),1, data.optString("code", "JPY"));
	}

	public void LtvEvent(String message, JSONObject data) {
		AnalyticsManager.sendEvent(MOMActivity.mSelf, data.optString("eventname"),data.optString("action"), data.optString("label"), data.optInt("value"));
	}

}
