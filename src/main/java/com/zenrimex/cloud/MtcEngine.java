package com.zenrimex.cloud;

import com.justalk.cloud.lemon.MtcConf2;
import com.justalk.cloud.lemon.MtcUser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's door to the engine: each request (a JCParam holder) goes to the engine as its name and
 * its fields in JSON, under a new cookie; the engine's notifications come back through dealNotify
 * and reach every listener as a JCNotify.
 */
public class MtcEngine implements MtcConf2.Notifier {

    interface MtcNotifyListener {
        void onNotify(JCNotify notify);
    }

    private static final String TAG = "MtcEngine";
    private static MtcEngine sInstance;

    boolean sendAlert;
    boolean mProxyMode;
    boolean hasMediaChannel;

    private final List<MtcNotifyListener> mListeners = new CopyOnWriteArrayList<>();
    private int mCookie;

    public static synchronized MtcEngine getInstance() {
        if (sInstance == null) {
            sInstance = new MtcEngine();
            MtcConf2.Mtc_Conf2SetNotifier(sInstance);
        }
        return sInstance;
    }

    void addMtcNotifyListener(MtcNotifyListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    void removeMtcNotifyListener(MtcNotifyListener listener) {
        mListeners.remove(listener);
    }

    /** An engine notification: parsed, then handed to each listener. */
    @Override
    public void dealNotify(String name, int cookie, String info) {
        JCNotify notify = JCNotify.create(name, cookie, info);
        if (notify == null) {
            JCLog.error(TAG, "unknown notification %s", name);
            return;
        }
        for (MtcNotifyListener listener : mListeners) {
            listener.onNotify(notify);
        }
    }

    JCResult conf2Join(JCParam.Conf2Join p) { return request(p); }
    JCResult conf2Leave(JCParam.Conf2Leave p) { return request(p); }
    JCResult conf2Lock(JCParam.Conf2Lock p) { return request(p); }
    JCResult conf2ChangeChairman(JCParam.Conf2ChangeChairman p) { return request(p); }
    JCResult conf2UserDeal(JCParam.Conf2UserDeal p) { return request(p); }
    JCResult conf2Delay(JCParam.Conf2Delay p) { return request(p); }
    JCResult conf2SetMemberExtra(JCParam.Conf2UpdateMemberExtra p) { return request(p); }
    JCResult conf2SetMemberProperty(JCParam.Conf2SetMemberProperty p) { return request(p); }
    JCResult conf2Media(JCParam.Conf2Media p) { return request(p); }
    JCResult conf2Statistics(JCParam.Conf2Statistics p) { return request(p); }
    JCResult conf2SendMessage(JCParam.Conf2Message p) { return request(p); }
    JCResult conf2SendCmd(JCParam.Conf2Command p) { return request(p); }
    JCResult conf2SetProperty(JCParam.Conf2CustomProperty p) { return request(p); }
    JCResult conf2DealCandidates(JCParam.Conf2CandidateDeal p) { return request(p); }
    JCResult conf2Reserve(JCParam.Conf2Reserve p) { return request(p); }
    JCResult conf2Refresh(JCParam.Conf2Refresh p) { return request(p); }
    JCResult conf2Search(JCParam.Conf2Search p) { return request(p); }
    JCResult conf2SearchSingle(JCParam.Conf2SearchSingle p) { return request(p); }
    JCResult conf2InviteSipUser(JCParam.Conf2InviteSipUser p) { return request(p); }
    JCResult conf2QueryGoing(JCParam.Conf2QueryGoing p) { return request(p); }
    JCResult conf2SetRole(JCParam.Conf2SetRole p) { return request(p); }
    JCResult openNewPush(JCParam.Push p) { return request(p); }

    /** The users' ids go to the engine as their URIs. */
    JCResult queryUserStatus(JCParam.queryUserStatus p) {
        JSONArray uris = new JSONArray();
        for (String userId : p.userIdList) {
            uris.put(userIdToUserUri(userId));
        }
        return send(++mCookie, "BuddyQueryUsersStatus", "{\"uris\":" + uris + "}");
    }

    JCResult checkout(String stub) {
        return send(++mCookie, "PushCheckOut", JSONObject.quote(stub));
    }

    /** Sent under the caller's cookie, which its result notification carries. */
    JCResult updatePushInfo(String template, String templateId, String stub, int cookie) {
        try {
            JSONObject json = new JSONObject();
            json.put("template", template);
            json.put("templateId", templateId);
            json.put("stub", stub);
            return send(cookie, "PushUpdateInfo", json.toString());
        } catch (JSONException e) {
            return new JCResult(false, cookie);
        }
    }

    /** Ends the engine's session: the push check-in and the media channel. */
    void uninitialize() {
        send(++mCookie, "Uninitialize", "{}");
        hasMediaChannel = false;
    }

    String userUriToUserId(String uri) {
        if (uri == null) {
            return "";
        }
        int start = uri.indexOf(':') + 1;
        int end = uri.indexOf('@', start);
        return end < 0 ? uri : uri.substring(start, end);
    }

    String userIdToUserUri(String userId) {
        return MtcUser.Mtc_UserFormUri(MtcUser.EN_MTC_USER_ID_USERNAME, userId);
    }

    private JCResult request(Object param) {
        try {
            return send(++mCookie, param.getClass().getSimpleName(), toJson(param).toString());
        } catch (JSONException | IllegalAccessException e) {
            JCLog.error(TAG, "request %s: %s", param.getClass().getSimpleName(), e.getMessage());
            return new JCResult(false, mCookie);
        }
    }

    private JCResult send(int cookie, String name, String json) {
        String answer = MtcConf2.Mtc_Conf2Request(cookie, name, json);
        JCResult result = new JCResult(answer != null, cookie);
        result.strValue = answer;
        if (answer != null && answer.matches("-?\\d+")) {
            result.longValue = Long.parseLong(answer);
        }
        return result;
    }

    /** A holder's fields as JSON: lists as arrays, maps and nested holders as objects. */
    private static Object toJson(Object value) throws JSONException, IllegalAccessException {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value == null ? JSONObject.NULL : value;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return json;
        }
        for (Field field : value.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                json.put(field.getName(), toJson(field.get(value)));
            }
        }
        return json;
    }
}
