/*
 * Stand-in for the conference engine's MtcD2 (closed native engine, not served): whiteboard actions
 * kept in memory by handle, each its parameters and its path of points (x, y, type); an action's
 * text form is {"parms": ..., "path": [[x, y, type], ...]}.
 */
package com.justalk.cloud.lemon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MtcD2 {
	private static final Map<Long, JSONObject> actions = new HashMap<Long, JSONObject>();
	private static long next = 1;

	public static long Mtc_D2CreateAction() {
		JSONObject action = new JSONObject();
		try {
			action.put("parms", "{}");
			action.put("path", new JSONArray());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		actions.put(next, action);
		return next++;
	}

	public static int Mtc_D2AddActionPositionX(long action, float x, float y, int type) {
		JSONObject a = actions.get(action);
		if (a == null) return MtcConstants.ZFAILED;
		JSONArray point = new JSONArray();
		point.put(String.valueOf(x)).put(String.valueOf(y)).put(type);
		a.optJSONArray("path").put(point);
		return MtcConstants.ZOK;
	}

	public static int Mtc_D2SetActionParms(long action, String parms) {
		JSONObject a = actions.get(action);
		if (a == null) return MtcConstants.ZFAILED;
		try {
			a.put("parms", parms);
		} catch (JSONException e) {
			return MtcConstants.ZFAILED;
		}
		return MtcConstants.ZOK;
	}

	public static String Mtc_D2PrintAction(long action) {
		JSONObject a = actions.get(action);
		return a == null ? null : a.toString();
	}

	public static void Mtc_D2DeleteAction(long action) {
		actions.remove(action);
	}

	/** 0 when the text is no action. */
	public static long Mtc_D2ParseAction(String text) {
		try {
			JSONObject a = new JSONObject(text);
			if (!a.has("parms") || a.optJSONArray("path") == null) return 0;
			actions.put(next, a);
			return next++;
		} catch (JSONException | NullPointerException e) {
			return 0;
		}
	}

	public static String Mtc_D2GetActionParms(long action) {
		JSONObject a = actions.get(action);
		return a == null ? null : a.optString("parms");
	}

	public static String Mtc_D2GetActionPath(long action) {
		JSONObject a = actions.get(action);
		return a == null ? null : a.optJSONArray("path").toString();
	}
}
