package app.ui;

import org.json.JSONObject;

/** A background task's result: the JSON that the backend gave. */
public final class TaskResult {

    private final JSONObject json;

    TaskResult(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
