/*
 * Packs this object's SIP invite flags into a JSON parameter string keyed by MtcSgwDeli names.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import cmb.shield.InstallDex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 如果用sip邀请公网手机进冰箱，设置该类内的参数
 */
public class JCConferenceSipInviteInfo {
    // sip 被叫（公网手机）呼叫uri 手机号码
    public String callerNum;
    // 被叫(公网手机)号码
    public String userId;
    // 通话类型 是否音视频呼叫
    public boolean video;
    // uri是否是sip格式
    public boolean sipUri;
    // 呼叫核心网络　可以为空，默认ims ims 使用ims网络，cs 使用cs
    public String coreNetwork;
    // 主叫是否是sip格式
    public boolean mcu;
    // sip路由，即是否走portal的trust模块
    // 为yes，则代表需要接入到/jctrust模块。如果无权限走此模块，则设置为no，直接走/trust模块
    public boolean route;
    // 主叫显示名称
    public String displayName;
    // 进冰箱所需dtmf 密码
    public String dtmfPassowrd;

    public JCConferenceSipInviteInfo() {
        InstallDex.stub();
    }

    /**
     * The Conf2Mode key is always true. displayName and dtmfPassowrd are added only when
     * non-empty, and callerNum, userId and coreNetwork are never written. On a JSONException this
     * returns null rather than "".
     */
    public String buildSipParam() {
        try {

            JSONObject jsonObject = new JSONObject();
            // sipUri goes under the callee-SIP-URI key and route under the routed-by-SIP-URI key,
            // both as JSON booleans.
            jsonObject.put("MtcSgwDeliIsCalleeSipUriKey", sipUri);
            jsonObject.put("MtcSgwDeliIsRoutedBySipUriKey", route);
            jsonObject.put("MtcSgwDeliConf2ModeKey", true);
            if (!TextUtils.isEmpty(displayName)) {
                jsonObject.put("MtcSgwDeliCalleeDisplayNameKey", displayName);
            }
            jsonObject.put("MtcSgwDeliIsMcuKey", mcu);
            jsonObject.put("MtcSgwDeliIsVideoKey", video);
            if (!TextUtils.isEmpty(dtmfPassowrd)) {
                jsonObject.put("MtcSgwDeliDtmfPwdKey", dtmfPassowrd);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
