package com.dalsator.client.wxb.utils;

import android.text.TextUtils;

import com.dalsator.client.wxb.entity.CompanyInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回数据的解析: one JSON object per body, errorCode and the payload at its top level.
 */
public class JsonUtils {

	private static final String TAG = "JsonUtils";

	/**
	 * null for a null, empty or unreadable body.
	 */
	public static JSONObject getObject(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			Log.e(TAG, "not a JSON object: " + json, e);
			return null;
		}
	}

	/**
	 * The top-level errorCode; -1 when there is no object or no code.
	 */
	public static int getErrorCode(JSONObject obj) {
		if (obj == null) {
			return -1;
		}
		return obj.optInt("errorCode", -1);
	}

	/**
	 * The list under BIZOBJ; an empty list when it is missing.
	 */
	public static JSONArray getBIZOBJ_JSONArray(JSONObject obj) {
		JSONArray array = obj == null ? null : obj.optJSONArray("BIZOBJ");
		return array != null ? array : new JSONArray();
	}

	public static JSONArray getCommonCoverages_JSONArray(JSONObject obj) {
		return obj.optJSONArray(Params.COMMON_COVERAGES);
	}

	public static JSONArray getFeatureCoverages_JSONArray(JSONObject obj) {
		return obj.optJSONArray(Params.FEATURE_COVERAGES);
	}

	/**
	 * Never null: an empty CompanyInfo when the goods has none.
	 */
	public static CompanyInfo getCompanyInfo(JSONObject obj) {
		return new CompanyInfo(obj.optJSONObject(Params.COMPANY_INFO));
	}
}
