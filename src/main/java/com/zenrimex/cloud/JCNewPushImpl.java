/*
 * Registers push tokens with MtcEngine one at a time through a FIFO queue. updateToken wraps a
 * token into a template, tags it with a rising cookie and queues it. startUpdateToken sends the
 * head only when nothing is in flight and the client is absent or in state 3. Results return
 * through onNotify, which clears the in-flight flag, reports the cookie to the callback and sends
 * the next item. init must run before updateToken, and uninit needs the stub saved from a
 * successful update.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import cmb.shield.InstallDex;

import com.justalk.cloud.lemon.MtcPushConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JCNewPushImpl extends JCNewPush implements JCClientCallback, MtcEngine.MtcNotifyListener, MtcPushConstants {

    static final String TAG;

    static {
        TAG = "JCNewPushImpl";
        InstallDex.stub();
    }

    private JCNewPushCallback mCallback;

    private JCClient mClient;

    private boolean mIsUpdate = false;

    private List<TokenTemplate> mTokenTemplatesList = new ArrayList<>();

    private int mCookie = 0;

    private String mStub;

    private String mTemplateId;

    private int mTemplateType;

    /**
     * Registers as a client callback and an MtcEngine listener here; destroyObj removes both and
     * also uninitializes MtcEngine. With a null client, sends are never held back by client state.
     */
    JCNewPushImpl(JCClient client, JCNewPushCallback jcClientCallback) {
        if (client != null) {
            mClient = client;
            mClient.addCallback(this);
        }

        mCallback = jcClientCallback;

        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    @Override
    public void destroyObj() {
        if (mClient != null) {
            mClient.removeCallback(this);
            mClient = null;
        }

        // 移除监听
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        // 反初始化
        MtcEngine.getInstance().uninitialize();
    }

    /**
     * The template id is stored before openNewPush runs, so updateToken accepts tokens even if the
     * returned result is a failure.
     */
    public boolean init(@TEMPLATE_TYPE int templateType, String templateId) {
        mTemplateType = templateType;
        mTemplateId = templateId;
        JCParam.Push push = new JCParam.Push();
        push.enable = true;
        JCResult result = MtcEngine.getInstance().openNewPush(push);
        return result.succ;
    }

    public boolean uninit() {
        // The stub is null until a successful update notification arrives, and it is cleared again
        // below, so a second uninit fails here.
        if (TextUtils.isEmpty(mStub)){
            JCLog.error(TAG, "uninit 失败 Stub为空");
            return false;
        }
        JCResult result = MtcEngine.getInstance().checkout(mStub);
        JCLog.info(TAG, "uninit");
        mStub = null;
        // Clearing mTemplateId makes updateToken return -1 until init runs again. mCookie is not
        // reset, so cookies keep rising across cycles.
        mTemplateId = null;
        // 清空未发送的Token Template列表
        mTokenTemplatesList.clear();
        return result.succ;
    }

    public int updateToken(@PUSH_TYPE int pushType, String appId, String token) {
        if (TextUtils.isEmpty(mTemplateId)) {
            JCLog.error(TAG, "未init");
            return -1;
        }

        // 建立多份Token模板集合,增加Token模板到集合中
        String tokenTemplate = buildToken(pushType, appId, token);
        if (!TextUtils.isEmpty(tokenTemplate)) {
            TokenTemplate tt = new TokenTemplate();
            // Cookies start at 1 and rise by one per queued token, so two calls return 1 and 2.
            // The value is returned before the send completes, and the outcome arrives later
            // through the callback.
            mCookie++;
            tt.cookie = mCookie;
            tt.template = tokenTemplate;
            mTokenTemplatesList.add(tt);
            startUpdateToken();
            return mCookie;
        }
        // -1 here means buildToken returned "", which happens only after a JSONException.
        return -1;
    }

    public void dealNotify(String name, int cookie, String object) {
        // Only names beginning with "MtcPush" are forwarded and the rest are ignored; name must
        // not be null.
        if (name.startsWith("MtcPush")) {
            MtcEngine.getInstance().dealNotify(name, cookie, object);
        }
    }

    private void startUpdateToken() {
        if (!mIsUpdate && mTokenTemplatesList.size() > 0) {
            if (mClient == null || mClient.getState() == 3) {
                mIsUpdate = true;

                // 取出Token模板,并且移除
                TokenTemplate tt = mTokenTemplatesList.get(0);
                // The head is removed before sending, so a failed template is reported once and is
                // not retried.
                mTokenTemplatesList.remove(0);

                JCLog.info("updatePushInfo", "tokenTemplate: " + tt.template + "\r\ntemplateID: " + mTemplateId + "\r\n cookie: " + tt.cookie + "\r\nstub: " + mStub);

                JCResult result = MtcEngine.getInstance().updatePushInfo(tt.template, mTemplateId, mStub, tt.cookie);

                if (!result.succ) {
                    mIsUpdate = false;
                    mCallback.onPushUpdateTokenResult(result.cookie, false, REASON_OTHER_ERROR);
                    // 请检查连接状态,检查Token模板是否符合约束
                    JCLog.info(TAG, "updatePushInfo 调用失败");
                    // After a synchronous failure, the next template is tried at once. This
                    // recursion drains the queue with one callback per failing item, and its depth
                    // is bounded by the queue length.
                    startUpdateToken();
                }
            }
        }
    }

    /**
     * Builds one token entry inside a "tokens" array; type MI gives
     * {"tokens":[{"type":"MiPush","id":id,"token":token}]}. An unlisted type omits the "type" key,
     * and a JSONException yields "".
     */
    private String buildToken(@PUSH_TYPE int type, String id, String token) {
        JSONObject json = new JSONObject();
        org.json.JSONArray jsonArray = new org.json.JSONArray();
        JSONObject tokenJSON = new JSONObject();
        try {
            if (type == MI) {
                tokenJSON.put("type", SERVICE_NAME_MI);
            } else if (type == HMS) {
                tokenJSON.put("type", SERVICE_NAME_HMS);
            } else if (type == FCM) {
                tokenJSON.put("type", SERVICE_NAME_FCM);
            } else if (type == FLYME) {
                tokenJSON.put("type", SERVICE_NAME_FLYME);
            } else if (type == OPPO) {
                tokenJSON.put("type", SERVICE_NAME_OPPO);
            } else if (type == VIVO) {
                tokenJSON.put("type", SERVICE_NAME_VIVO);
            } else if (type == XTC) {
                tokenJSON.put("type", SERVICE_NAME_XTC);
            }

            tokenJSON.put("id", id);
            tokenJSON.put("token", token);

            jsonArray.put(tokenJSON);
            json.put("tokens", jsonArray);
            JCLog.info(TAG, "Token :" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            JCLog.error(TAG, "生成TokenTemplate失败");
            return "";
        }

        return json.toString();
    }

    @Override
    public void onNotify(JCNotify notify) {
        // 5 为Push通知
        if (notify.type == 5) {
            if (notify.pushNotify.type == 0) {
                JCLog.info(TAG, "push checkIn ok");
            } else if (notify.pushNotify.type == 1) {
                JCLog.info(TAG, "push checkOut fail");
            } else if (notify.pushNotify.type == 2) {
                // The stub from a successful update is passed to later updatePushInfo calls and to
                // uninit's checkout.
                mStub = notify.pushNotify.update.stub;
                mIsUpdate = false;
                mCallback.onPushUpdateTokenResult(notify.cookie, true, REASON_NONE);
                startUpdateToken();
            } else if (notify.pushNotify.type == 3) {
                mIsUpdate = false;
                mCallback.onPushUpdateTokenResult(notify.cookie, false, translateFromMtc(notify.pushNotify.update.reason));
                startUpdateToken();
            }
        }
    }

    @Override
    public void onClientStateChange(int newState, int oldState) {
        // Templates queued while the client was in another state start sending here.
        if (newState == 3) {
            // 进入状态3时开始更新Token
            startUpdateToken();
        }
    }

    @Override
    public void onLogin(boolean succ, int reason) {}

    @Override
    public void onLogout(int reason) {}

    /**
     * 2002 maps to REASON_TEMPLATE_REQUIRED and 2001 to REASON_AGENT_ERROR; 2000 and any other
     * code map to REASON_OTHER_ERROR.
     */
    private int translateFromMtc(int mtcReason) {
        switch (mtcReason) {
            case 2002:
                return REASON_TEMPLATE_REQUIRED;
            case 2001:
                return REASON_AGENT_ERROR;
            case 2000:
                return REASON_OTHER_ERROR;
        }

        return REASON_OTHER_ERROR;
    }

    private static final String SERVICE_NAME_MI = "MiPush";
    private static final String SERVICE_NAME_HMS = "HmsPush";
    private static final String SERVICE_NAME_FCM = "FcmPush";
    private static final String SERVICE_NAME_FLYME = "FlymePush";
    private static final String SERVICE_NAME_OPPO = "OPPOPush";
    private static final String SERVICE_NAME_VIVO = "VivoPush";
    private static final String SERVICE_NAME_XTC = "XtcPush";

    /**
     * Pairs a built template with the cookie that updateToken handed back to its caller.
     */
    private class TokenTemplate {
        String template;
        int cookie;

        private TokenTemplate() {
            InstallDex.stub();
        }
    }
}
