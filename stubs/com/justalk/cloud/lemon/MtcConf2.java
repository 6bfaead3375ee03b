/*
 * Stand-in for the conference engine (closed native engine, com.justalk.cloud.lemon, not served) and
 * its cloud server. It keeps the conferences, their members, the reservations, the push check-in and
 * the users' status in memory, and answers each request (a name and its fields as JSON) at once with
 * a result (null for a refused request), then with the notifications that the request brings about,
 * computed from it, posted on the main looper under the request's cookie.
 * Mtc_Conf2ServerJoin stands for another user's client joining a conference. property gives a
 * conference's properties: ScreenURI, the screen that a member shares (Conf2Media type 11), and
 * DeliveryURI, the CDN address that the conference was started with.
 */
package com.justalk.cloud.lemon;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MtcConf2 {

	public interface Notifier {
		void dealNotify(String name, int cookie, String info);
	}

	private static final Map<Integer, JSONObject> confs = new HashMap<Integer, JSONObject>();
	private static final Map<String, JSONObject> reservations = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, Long> removed = new HashMap<String, Long>();
	private static String pushStub;
	private static Notifier notifier;
	private static int nextConfId = 1;
	private static int nextNumber = 100001;

	public static void Mtc_Conf2SetNotifier(Notifier n) {
		notifier = n;
	}

	/** A conference's property by its name; "" for a conference or a name that it lacks. */
	public static String property(int confId, String name) {
		JSONObject conf = confs.get(confId);
		return conf == null ? "" : conf.optString(name);
	}

	public static String Mtc_Conf2Request(int cookie, String name, String params) {
		try {
			return handle(cookie, name, params);
		} catch (JSONException e) {
			return null;
		}
	}

	/** Another user's client joins the conference of that number. */
	public static void Mtc_Conf2ServerJoin(String number, String userId) throws JSONException {
		JSONObject conf = byNumber(number);
		JSONObject m = member(conf, MtcUser.Mtc_UserFormUri(MtcUser.EN_MTC_USER_ID_USERNAME, userId), userId, false);
		m.put("isJoined", 1).put("state", 8);
		int confId = conf.getInt("confId");
		notify("MtcConf2JoinedNotification", 0, new JSONObject().put("confId", confId).put("memberList", new JSONArray().put(m).toString()));
		notify("MtcConf2JoinedNotification", 0, new JSONObject().put("confId", confId).put("isJsmsNotify", true).put("memberList", m.getString("userIdentity")));
	}

	private static String handle(int cookie, String name, String params) throws JSONException {
		String self = MtcUe.Mtc_UeGetUri();
		if (name.equals("BuddyQueryUsersStatus")) {
			JSONArray uris = new JSONObject(params).getJSONArray("uris");
			JSONArray statuses = new JSONArray();
			for (int i = 0; i < uris.length(); i++) {
				statuses.put(new JSONObject().put("UserUri", uris.getString(i)).put("Status", status(uris.getString(i))));
			}
			notify("MtcBuddyQueryUsersStatusOkNotification", cookie, statuses);
			return "0";
		}
		if (name.equals("Push")) {
			pushStub = "stub-" + cookie;
			notify("MtcPushCheckInOkNotification", cookie, new JSONObject());
			return "0";
		}
		if (name.equals("Uninitialize")) {
			pushStub = null;
			return "0";
		}
		if (name.equals("PushCheckOut")) {
			if (pushStub == null || !params.equals(JSONObject.quote(pushStub))) {
				notify("MtcPushCheckOutDidFailNotification", cookie, new JSONObject());
			}
			pushStub = null;
			return "0";
		}
		if (name.equals("PushUpdateInfo")) {
			JSONObject p = new JSONObject(params);
			boolean ok = pushStub != null && p.optString("templateId").length() > 0
					&& new JSONObject(p.getString("template")).optJSONArray("tokens") != null;
			notify(ok ? "MtcPushUpdateInfoOkNotification" : "MtcPushUpdateInfoDidFailNotification", cookie,
					new JSONObject().put("stub", pushStub).put("reason", 2002));
			return ok ? "0" : null;
		}
		JSONObject p = new JSONObject(params);
		if (name.equals("Conf2Join")) return join(cookie, p, self);
		if (name.equals("Conf2Reserve") || name.equals("Conf2Refresh") || name.equals("Conf2Search")
				|| name.equals("Conf2SearchSingle")) {
			return reservation(cookie, name, p, self);
		}
		if (name.equals("Conf2QueryGoing")) {
			JSONObject conf = byNumber(p.optString("confNumber"));
			JSONObject r = new JSONObject().put("succeed", conf != null).put("reason", 2002);
			if (conf != null) r.put("confInfo", info(conf).toString()).put("memberList", conf.getJSONArray("members").toString());
			notify("MtcConf2QueryGoingResultNotification", cookie, r);
			return "0";
		}
		if (name.equals("Conf2CandidateDeal") && p.optInt("type") == 1) return "0";
		JSONObject conf = confs.get(p.optInt("confId"));
		if (name.equals("Conf2InviteSipUser")) conf = byNumber(p.optString("confNumber"));
		if (conf == null) return null;
		int confId = conf.getInt("confId");
		JSONObject me = find(conf, self);
		boolean chairman = me != null && me.optInt("isChairman") == 1;
		JSONObject event = new JSONObject().put("confId", confId);
		if (name.equals("Conf2Leave")) {
			if (p.optInt("type") == 1 && !chairman) {
				notify("MtcConf2TerminateDidFailNotification", cookie, event.put("reason", 2001));
			} else if (p.optInt("type") == 1) {
				confs.remove(confId);
				notify("MtcConf2DidLeaveNotification", cookie, event.put("reason", 2517));
			} else {
				remove(conf, self);
				notify("MtcConf2DidLeaveNotification", cookie, event.put("reason", 0));
			}
		} else if (name.equals("Conf2Lock")) {
			boolean lock = p.optBoolean("lock");
			conf.put("isConfLock", lock ? 1 : 0);
			notify(lock ? "MtcConf2LockOkNotification" : "MtcConf2UnlockOkNotification", cookie, event);
			command(cookie, conf, "lock", self, new JSONArray());
		} else if (name.equals("Conf2ChangeChairman")) {
			JSONObject to = find(conf, p.optString("userUri"));
			if (to == null || !chairman) {
				notify("MtcConf2ChangeChairmanDidFailNotification", cookie, event);
				return "0";
			}
			me.put("isChairman", 0);
			to.put("isChairman", 1);
			notify("MtcConf2ChangeChairmanOkNotification", cookie, event);
			command(cookie, conf, "changeChairman", self, new JSONArray().put(to).put(me));
		} else if (name.equals("Conf2UserDeal")) {
			userDeal(cookie, conf, p, self, event);
		} else if (name.equals("Conf2Delay")) {
			conf.put("keepDuration", conf.optInt("keepDuration") + p.optInt("time"));
			notify("MtcConf2DelayOkNotification", cookie, event);
			command(cookie, conf, "delay", self, new JSONArray());
		} else if (name.equals("Conf2UpdateMemberExtra")) {
			JSONObject extra = p.getJSONObject("extra");
			JSONArray changed = new JSONArray();
			for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
				String uri = it.next();
				JSONObject m = find(conf, uri);
				if (m != null) changed.put(m.put("memberExpand", extra.getString(uri)));
			}
			notify(changed.length() > 0 ? "MtcConf2SetMemberExtraOkNotification" : "MtcConf2SetMemberExtraDidFailNotification", cookie, event);
			if (changed.length() > 0) notify("MtcConf2ParticipantExpandChangedNotification", cookie, new JSONObject().put("confId", confId).put("memberList", changed.toString()));
		} else if (name.equals("Conf2SetMemberProperty")) {
			String key = p.optInt("type") == 2 ? "isFocus" : "isHandsUp";
			JSONArray uris = p.getJSONArray("userUriList");
			JSONArray changed = new JSONArray();
			for (int i = 0; i < uris.length(); i++) {
				JSONObject m = find(conf, uris.getString(i));
				if (m != null) changed.put(m.put(key, p.optBoolean("enable") ? 1 : 0));
			}
			command(cookie, conf, p.optInt("type") == 2 ? "focus" : "handsUp", self, changed);
		} else if (name.equals("Conf2Statistics")) {
			return new JSONObject().put("confId", confId).put("members", conf.getJSONArray("members").length()).toString();
		} else if (name.equals("Conf2Message")) {
			String to = p.optString("toUserUri", "");
			if (!to.isEmpty() && find(conf, to) == null) return null;
			notify("MtcConf2MessageReceivedNotification", cookie, event.put("type", p.optString("type"))
					.put("content", p.optString("content")).put("fromUri", self));
		} else if (name.equals("Conf2Command")) {
			JSONObject c = new JSONObject().put("confId", confId).put("uri", self).put("type", p.optString("name"))
					.put("conference", p.optString("param"));
			notify("MtcConf2CommandReceivedNotification", cookie, c);
		} else if (name.equals("Conf2Media") && p.optInt("type") == 11) {
			// screen sharing on or off: the sharer's screen is the conference's ScreenURI
			boolean on = p.optBoolean("on");
			conf.put("screenUserId", on ? MtcUe.Mtc_UeGetUid() : "").put("ScreenURI", on ? self + "/" + p.optString("camera") : "");
			propChanged(cookie, conf, event);
		} else if (name.equals("Conf2CustomProperty")) {
			conf.put("userData", p.optString("property"));
			propChanged(cookie, conf, event);
		} else if (name.equals("Conf2CandidateDeal")) {
			JSONArray cands = new JSONObject(p.getString("content")).getJSONArray("MtcConfCandListKey");
			for (int i = 0; i < cands.length(); i++) {
				JSONObject c = cands.getJSONObject(i);
				member(conf, c.getString("MtcConfInfoUserIdKey"), c.optString("MtcConfDisplayNameKey"), false);
			}
			notify("MtcConf2InviteOkNotification", cookie, event);
			notify("MtcConf2CandidatesChangedNotification", cookie, new JSONObject().put("confId", confId).put("memberList", unjoined(conf).toString()));
		} else if (name.equals("Conf2InviteSipUser")) {
			member(conf, "[sip:" + p.optString("userId") + "@cloud]", p.optString("callerNum"), false);
			notify("MtcConf2InviteSipUserOkNotification", cookie, event);
		} else if (name.equals("Conf2SetRole")) {
			JSONObject m = find(conf, p.optString("userUri"));
			if (m == null) return null;
			int mask = p.optInt("mask");
			m.put("role", (m.optInt("role") & ~mask) | (p.optInt("value") & mask));
			notify("MtcConf2ParticipantChangedNotification", cookie, event.put("memberList", new JSONArray().put(m).toString()));
		}
		return "0";
	}

	private static String join(int cookie, JSONObject p, String self) throws JSONException {
		int confId = nextConfId++;
		JSONObject conf = byNumber(p.optString("confNumber"));
		if (p.optInt("type") == 1 && conf == null) {
			notify("MtcConf2JoinDidFailNotification", cookie, new JSONObject().put("confId", confId).put("reason", 2002));
			return String.valueOf(confId);
		}
		if (conf == null) {
			JSONObject config = p.optJSONObject("config");
			String number = p.optString("confNumber");
			conf = new JSONObject().put("confId", confId).put("number", number.isEmpty() ? String.valueOf(nextNumber++) : number)
					.put("title", config == null ? "" : config.optString("title")).put("password", config == null ? "" : config.optString("password"))
					.put("creator", self).put("video", p.optBoolean("video") ? 1 : 0).put("createTime", System.currentTimeMillis())
					.put("keepDuration", 3600).put("userData", "").put("members", new JSONArray())
					.put("DeliveryURI", config == null ? "" : config.optString("cdn"));
		} else {
			confs.remove(conf.getInt("confId"));
			conf.put("confId", confId);
		}
		confs.put(confId, conf);
		boolean first = conf.getJSONArray("members").length() == 0;
		JSONObject me = member(conf, self, p.optString("displayName"), first);
		me.put("isJoined", 1).put("state", (p.optBoolean("localAudio") ? 8 : 0) | (p.optBoolean("localVideo") ? 4 : 0));
		notify("MtcConf2MsgJoinOkNotification", cookie, new JSONObject().put("confId", confId).put("confInfo", info(conf).toString())
				.put("capacity", 16).put("memberList", conf.getJSONArray("members").toString()));
		notify("MtcConf2JoinOkNotification", cookie, new JSONObject().put("confId", confId).put("userData", conf.optString("userData")));
		return String.valueOf(confId);
	}

	private static void userDeal(int cookie, JSONObject conf, JSONObject p, String self, JSONObject event) throws JSONException {
		int type = p.optInt("type");
		JSONArray uris = p.optJSONArray("uris");
		if (type == 0) {
			JSONArray invites = p.optJSONArray("userInfo");
			for (int i = 0; invites != null && i < invites.length(); i++) {
				JSONObject inv = invites.getJSONObject(i);
				member(conf, inv.getString("uri"), inv.optString("displayName"), false).put("memberExpand", inv.optString("expand"));
			}
			for (int i = 0; uris != null && i < uris.length(); i++) {
				member(conf, uris.getString(i), "", false);
			}
			notify("MtcConf2InviteOkNotification", cookie, event);
		} else if (type == 1) {
			for (int i = 0; i < uris.length(); i++) {
				if (remove(conf, uris.getString(i))) {
					notify("MtcConf2LeavedNotification", cookie, new JSONObject().put("confId", conf.getInt("confId")).put("uri", uris.getString(i)));
				}
			}
		} else if (type == 2) {
			JSONObject m = uris.length() > 0 ? find(conf, uris.getString(0)) : null;
			if (m == null) {
				notify("MtcConf2MuteDidFailNotification", cookie, event);
				return;
			}
			m.put("isMemberMute", p.optBoolean("mute") ? 1 : 0);
			notify("MtcConf2MuteOkNotification", cookie, event);
			command(cookie, conf, "mute", self, new JSONArray().put(m));
		} else {
			conf.put("isAllMute", p.optBoolean("mute") ? 1 : 0);
			notify("MtcConf2MuteOkNotification", cookie, event);
			command(cookie, conf, "allMute", self, new JSONArray());
		}
	}

	private static String reservation(int cookie, String name, JSONObject p, String self) throws JSONException {
		long now = System.currentTimeMillis();
		if (name.equals("Conf2Reserve")) {
			int type = p.optInt("type");
			String uuid = p.optString("confUuid");
			JSONObject r = reservations.get(uuid);
			if (type == 0) {
				r = new JSONObject(p.getString("value"));
				uuid = "uuid-" + cookie;
				String number = r.optString("ownerConfId", "0");
				r.put("confUuid", uuid).put("confId", number.equals("0") ? String.valueOf(nextNumber++) : number)
						.put("confStatus", 0).put("createdTime", now).put("modifiedTime", now);
				reservations.put(uuid, r);
				notify("MtcConf2ReserveResultNotification", cookie, new JSONObject().put("succeed", true).put("uuid", uuid)
						.put("confNumber", r.getString("confId")));
			} else if (r == null) {
				notify(type == 1 ? "MtcConf2CancelReserveDidFailNotification" : "MtcConf2EditReserveDidFailNotification", cookie, new JSONObject());
			} else if (type == 1) {
				reservations.remove(uuid);
				removed.put(uuid, now);
				notify("MtcConf2CancelReserveOkNotification", cookie, new JSONObject());
			} else {
				JSONObject edit = new JSONObject(p.getString("value"));
				for (Iterator<String> it = edit.keys(); it.hasNext(); ) {
					String key = it.next();
					if (!key.equals("ownerConfId")) r.put(key, edit.get(key));
				}
				r.put("modifiedTime", now);
				notify("MtcConf2EditReserveOkNotification", cookie, new JSONObject());
			}
		} else if (name.equals("Conf2Refresh")) {
			long since = p.optLong("lastUpdateTime");
			JSONArray added = new JSONArray(), updated = new JSONArray(), gone = new JSONArray();
			for (JSONObject r : reservations.values()) {
				if (r.getLong("createdTime") > since) added.put(r.toString());
				else if (r.getLong("modifiedTime") > since) updated.put(r.toString());
			}
			for (Map.Entry<String, Long> e : removed.entrySet()) {
				if (e.getValue() > since) gone.put(e.getKey());
			}
			notify("MtcConf2RefreshOkNotification", cookie, new JSONObject().put("lastUpdateTime", now)
					.put("addConfs", added).put("updateConfs", updated).put("removeConfs", gone));
		} else if (name.equals("Conf2Search")) {
			int page = p.optInt("page"), count = p.optInt("count"), state = p.optInt("state");
			List<JSONObject> matching = new ArrayList<JSONObject>();
			int[] counts = new int[4];
			for (JSONObject r : reservations.values()) {
				counts[r.optInt("confStatus")]++;
				if (r.optInt("confStatus") == state) matching.add(r);
			}
			JSONArray confsOfPage = new JSONArray();
			for (int i = page * count; i < Math.min(matching.size(), (page + 1) * count); i++) {
				confsOfPage.put(matching.get(i));
			}
			JSONObject jsonCount = new JSONObject().put("reserveConf", counts[0]).put("startConf", counts[1])
					.put("cancelConf", counts[2]).put("endConf", counts[3]);
			notify("MtcConf2SearchOkNotification", cookie, new JSONObject().put("jsonCount", jsonCount.toString())
					.put("jsonConfs", confsOfPage.toString()));
		} else {
			JSONObject r = reservations.get(p.optString("confUuid"));
			notify(r == null ? "MtcConf2SearchSingleDidFailNotification" : "MtcConf2SearchSingleOkNotification", cookie,
					new JSONObject().put("jsonConfData", r == null ? "" : r.toString()));
		}
		return "0";
	}

	private static void propChanged(int cookie, JSONObject conf, JSONObject event) throws JSONException {
		notify("MtcConf2PropChangedNotification", cookie, event.put("userData", conf.optString("userData"))
				.put("screenUserId", conf.optString("screenUserId")).put("screenRenderId", conf.optString("ScreenURI")));
	}

	private static void command(int cookie, JSONObject conf, String type, String from, JSONArray members) throws JSONException {
		notify("MtcConf2CommandReceivedNotification", cookie, new JSONObject().put("confId", conf.getInt("confId"))
				.put("uri", from).put("type", type).put("conference", info(conf).toString()).put("memberList", members.toString()));
	}

	private static JSONObject info(JSONObject conf) throws JSONException {
		return new JSONObject().put("confId", conf.getString("number")).put("password", conf.optString("password"))
				.put("title", conf.optString("title")).put("createUserIdentity", conf.optString("creator"))
				.put("isConfOpenVideo", conf.optInt("video")).put("isConfLock", conf.optInt("isConfLock"))
				.put("isAllMute", conf.optInt("isAllMute")).put("createTime", conf.optLong("createTime"))
				.put("keepDuration", conf.optInt("keepDuration"));
	}

	private static JSONObject member(JSONObject conf, String uri, String name, boolean chairman) throws JSONException {
		JSONObject m = find(conf, uri);
		if (m == null) {
			m = new JSONObject().put("userIdentity", uri).put("memberName", name).put("isJoined", 0)
					.put("isChairman", chairman ? 1 : 0).put("role", chairman ? 3 : 0).put("state", 0);
			conf.getJSONArray("members").put(m);
		}
		return m;
	}

	private static JSONObject find(JSONObject conf, String uri) {
		JSONArray members = conf.optJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.optJSONObject(i).optString("userIdentity").equals(uri)) return members.optJSONObject(i);
		}
		return null;
	}

	private static boolean remove(JSONObject conf, String uri) {
		JSONArray members = conf.optJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.optJSONObject(i).optString("userIdentity").equals(uri)) {
				members.remove(i);
				return true;
			}
		}
		return false;
	}

	private static JSONArray unjoined(JSONObject conf) {
		JSONArray out = new JSONArray();
		JSONArray members = conf.optJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.optJSONObject(i).optInt("isJoined") == 0) out.put(members.optJSONObject(i));
		}
		return out;
	}

	private static JSONObject byNumber(String number) {
		for (JSONObject conf : confs.values()) {
			if (conf.optString("number").equals(number)) return conf;
		}
		return null;
	}

	/** 0 offline, 1 online (the engine's own user), 2 in a conference. */
	private static int status(String uri) {
		for (JSONObject conf : confs.values()) {
			JSONObject m = find(conf, uri);
			if (m != null && m.optInt("isJoined") == 1) return 2;
		}
		return uri.equals(MtcUe.Mtc_UeGetUri()) && !MtcUe.Mtc_UeGetUid().isEmpty() ? 1 : 0;
	}

	private static void notify(final String name, final int cookie, final Object info) {
		final String text = info.toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (notifier != null) notifier.dealNotify(name, cookie, text);
			}
		});
	}
}
