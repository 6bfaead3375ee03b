package com.zenrimex.cloud;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whiteboard over the engine's doodle actions (DoodleEngine): an action is turned into the
 * engine's text form to be sent, and text received is turned back into an action.
 */
class JCDoodleImpl extends JCDoodle {
    private static final String TAG = "JCDoodleImpl";

    private JCDoodleCallback mCallback;
    private JCDoodleInteractor mInteractor;
    private final DoodleEngine mEngine;

    JCDoodleImpl(JCDoodleCallback callback, DoodleEngine engine) {
        mCallback = callback;
        mEngine = engine;
    }

    @Override
    protected void destroyObj() {
        mCallback = null;
        mInteractor = null;
    }

    @Override
    public void bindDoodleInteractor(JCDoodleInteractor doodleInteractor) {
        mInteractor = doodleInteractor;
    }

    @Override
    public String stringFromDoodleAction(JCDoodleAction doodleAction) {
        long action = mEngine.createAction();
        try {
            JSONObject parms = new JSONObject();
            parms.put("actionType", doodleAction.getActionType());
            parms.put("userId", doodleAction.getUserId());
            parms.put("pageId", doodleAction.getPageId());
            parms.put("paintColor", doodleAction.getPaintColor());
            parms.put("paintStrokeWidth", (double) doodleAction.getPaintStrokeWidth());
            parms.put(KEY_CUSTOM_STICKER_EMOJI_UNICODE, doodleAction.getStickerUnicode());
            parms.put(KEY_CUSTOM_STICKER_NAME, doodleAction.getStickerName());
            parms.put(KEY_CUSTOM_STICKER_X, (double) doodleAction.getStickerX());
            parms.put(KEY_CUSTOM_STICKER_Y, (double) doodleAction.getStickerY());
            parms.put(KEY_CUSTOM_STICKER_WIDTH, (double) doodleAction.getStickerWidth());
            parms.put(KEY_CUSTOM_STICKER_HEIGHT, (double) doodleAction.getStickerHeight());
            parms.put(KEY_CUSTOM_STICKER_ROTATE, doodleAction.getStickerRotate());
            parms.put(KEY_STICKER_USER_DEFINE, doodleAction.getUserDefine());
            mEngine.setActionParms(action, parms.toString());
            if (doodleAction.getIntervalPointList() != null) {
                for (List<String> point : doodleAction.getIntervalPointList()) {
                    mEngine.addActionPosition(action, Float.parseFloat(point.get(1)), Float.parseFloat(point.get(2)),
                            Integer.parseInt(point.get(0)));
                }
            }
            return mEngine.printAction(action);
        } catch (JSONException e) {
            JCLog.error(TAG, "stringFromDoodleAction %s", e.getMessage());
            return null;
        } finally {
            mEngine.deleteAction(action);
        }
    }

    @Override
    public JCDoodleAction doodleActionFromString(String doodleActionDataStr) {
        long action = mEngine.parseAction(doodleActionDataStr);
        if (action == 0) {
            return null;
        }
        try {
            JSONObject parms = new JSONObject(mEngine.getActionParms(action));
            JCDoodleAction.Builder builder = new JCDoodleAction.Builder(parms.optInt("actionType", ACTION_INVALID))
                    .userId(parms.optString("userId", null))
                    .pageId(parms.optInt("pageId"))
                    .paintColor(parms.optInt("paintColor"))
                    .paintStrokeWidth((float) parms.optDouble("paintStrokeWidth", 0))
                    .stickerUnicode(parms.optString(KEY_CUSTOM_STICKER_EMOJI_UNICODE, null))
                    .stickerName(parms.optString(KEY_CUSTOM_STICKER_NAME, null))
                    .stickerX((float) parms.optDouble(KEY_CUSTOM_STICKER_X, 0))
                    .stickerY((float) parms.optDouble(KEY_CUSTOM_STICKER_Y, 0))
                    .stickerWidth((float) parms.optDouble(KEY_CUSTOM_STICKER_WIDTH, 0))
                    .stickerHeight((float) parms.optDouble(KEY_CUSTOM_STICKER_HEIGHT, 0))
                    .stickerRotate(parms.optInt(KEY_CUSTOM_STICKER_ROTATE))
                    .userDefine(parms.optString(KEY_STICKER_USER_DEFINE, null));
            JSONArray path = new JSONArray(mEngine.getActionPath(action));
            for (int i = 0; i < path.length(); i++) {
                JSONArray point = path.getJSONArray(i);
                builder.addActionPoint(point.getInt(2), (float) point.getDouble(0), (float) point.getDouble(1));
            }
            return builder.build();
        } catch (JSONException e) {
            JCLog.error(TAG, "doodleActionFromString %s", e.getMessage());
            return null;
        } finally {
            mEngine.deleteAction(action);
        }
    }

    @Override
    public void generateDoodleAction(JCDoodleAction doodleAction) {
        if (mInteractor != null) {
            mInteractor.onDoodleActionGenerated(doodleAction);
        }
        if (mCallback != null) {
            mCallback.onDoodleActionGenerated(doodleAction);
        }
    }
}
