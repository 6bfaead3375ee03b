package cn.lansatec.libproject.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The log of one detection: its source and time, each group of actions with its duration and
 * result, and the last result code; handed to the detect callback as JSON.
 */
public class EventLog {

    public static Map<String, Object> infoMap = new HashMap<>();

    public static void setResultCode(int code) {
        infoMap.put("resultCode", code);
    }

    public static String getEventInfo() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : infoMap.entrySet()) {
                if (e.getValue() instanceof List) {
                    JSONArray groups = new JSONArray();
                    for (Object group : (List<?>) e.getValue()) {
                        groups.put(group == null ? JSONObject.NULL : ((GroupInfo) group).toJson());
                    }
                    json.put(e.getKey(), groups);
                } else {
                    json.put(e.getKey(), e.getValue());
                }
            }
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }

    /** One group: its preparation stage, then its actions. */
    public static class GroupInfo {
        public long duration;
        public int result;
        public List<ActionInfo> actions;

        JSONObject toJson() throws JSONException {
            JSONArray list = new JSONArray();
            if (actions != null) {
                for (ActionInfo a : actions) {
                    list.put(a == null ? JSONObject.NULL : new JSONObject().put("type", a.type)
                            .put("duration", a.duration).put("result", a.result));
                }
            }
            return new JSONObject().put("duration", duration).put("result", result).put("actions", list);
        }
    }

    /** One action: 2 blink, 3 mouth, 4 head left, 5 head right; result 0 done, 1 cancelled, 2 timed out, 3 and 4 failed. */
    public static class ActionInfo {
        public long duration;
        public int result;
        public int type;
    }
}
