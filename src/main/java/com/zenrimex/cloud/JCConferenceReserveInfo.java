/*
 * Converts conference reservation data between the server's JSON form and plain public fields,
 * with a nested member type for the participant list. jsonStringToReserveInfo fills every field
 * from JSON. toJsonString writes only the fields a reservation request carries: it takes the
 * creator from the current user's URI rather than the creator field, and writes the number under
 * "ownerConfId" rather than "confId". On both paths, member identities pass through MtcEngine's
 * conversions between user ids and user URIs.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import cmb.shield.InstallDex;

import com.justalk.cloud.lemon.MtcUe;
import com.justalk.cloud.lemon.MtcUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JCConferenceReserveInfo {
    public int state; // 会议号状态
    public int modifyTime; // 会议室修改时间
    public String uuid; // 云端的标识，新预定会议获取时需要
    public String creator;    //会议创建者原始标识

    public String confNumber;    // 会议号
    public String title; // 会议室标题
    public String password;
    public List<ReserveMember> members = new ArrayList<>(); // 成员列表
    public int memberMaxCount; // 会议总人数

    public long startTime; // 会议开始时间
    public int duration; // 会议保留时间

    public int mediaType; // 会议类型

    public JCConferenceReserveInfo() {
        InstallDex.stub();
    }

    /**
     * Returns null for a null or empty string and for any JSONException, including a malformed
     * member entry, so a caller never gets a half-filled object. Missing keys fall back to "" from
     * optString and 0 from optInt or optLong.
     */
    static JCConferenceReserveInfo jsonStringToReserveInfo(String jsonString) {
        if (TextUtils.isEmpty(jsonString))
            return null;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JCConferenceReserveInfo reserveInfo = new JCConferenceReserveInfo();

            reserveInfo.password = jsonObject.optString("password", "");
            // The member list is read as a string and parsed again. For an embedded array,
            // optString yields its JSON text, so both an inline array and a string holding one are
            // accepted.
            String memberList = jsonObject.optString("memberList");

            if (!TextUtils.isEmpty(memberList)) {
                JSONArray jsonArray = new JSONArray(memberList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject reserveJsonObject = jsonArray.getJSONObject(i);
                    // ReserveMember is an inner class, so each member is created through this
                    // reservation object and bound to it.
                    ReserveMember member = reserveInfo.new ReserveMember();

                    member.identify = MtcEngine.getInstance().userUriToUserId(reserveJsonObject.optString("userIdentity"));
                    member.username = reserveJsonObject.optString("memberName", "");
                    member.expandInfo = reserveJsonObject.optString("memberExpand", "");
                    // Only the integer 1 marks a chairman; a missing key gives 0 and any other
                    // value gives false.
                    member.chairman = reserveJsonObject.optInt("isChairman") == 1 ? true : false;
                    reserveInfo.members.add(member);
                }
            }

            reserveInfo.startTime = jsonObject.optLong("startTime");
            reserveInfo.duration = jsonObject.optInt("keepDuration");
            reserveInfo.title = jsonObject.optString("title");
            reserveInfo.mediaType = jsonObject.optInt("mediaType");
            reserveInfo.creator = MtcEngine.getInstance().userUriToUserId(jsonObject.optString("createUserIdentity"));
            reserveInfo.modifyTime = jsonObject.optInt("modifiedTime");
            reserveInfo.state = jsonObject.optInt("confStatus");
            reserveInfo.uuid = jsonObject.optString("confUuid");
            reserveInfo.confNumber = jsonObject.optString("confId");
            reserveInfo.memberMaxCount = jsonObject.optInt("memberCount");

            return reserveInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns "" rather than null when a JSONException occurs, so callers should test for
     * emptiness.
     */
    protected String toJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();

            // A null or empty conference number is sent as "0".
            jsonObject.put("ownerConfId", !TextUtils.isEmpty(confNumber) ? confNumber : "0");
            jsonObject.put("title", title);
            jsonObject.put("password", password);
            jsonObject.put("createUserIdentity", MtcUe.Mtc_UeGetUri());
            jsonObject.put("memberCount", memberMaxCount);

            JSONArray jsonArray = new JSONArray();
            for (ReserveMember member : members) {
                JSONObject reserveJsonObject = new JSONObject();
                String userIdentity = MtcEngine.getInstance().userIdToUserUri(member.identify);
                int identifyType = member.identifyType;
                // For identifyType 1, the URI built by Mtc_UserFormUri(2, identify) replaces the
                // userIdToUserUri result. Any other value, including the default 0, keeps the
                // converted user URI.
                if (identifyType == 1) {
                    userIdentity = MtcUser.Mtc_UserFormUri(2, member.identify);
                }

                reserveJsonObject.put("userIdentity", userIdentity);
                reserveJsonObject.put("memberName", member.username);
                reserveJsonObject.put("memberExpand", member.expandInfo);
                reserveJsonObject.put("isChairman", member.chairman ? 1 : 0);

                jsonArray.put(reserveJsonObject);
            }
            jsonObject.put("memberList", jsonArray);

            // startTime is written as a decimal string, so 12345 goes out as "12345", while
            // parsing reads the same key with optLong.
            jsonObject.put("startTime", String.valueOf(startTime));
            jsonObject.put("keepDuration", duration);
            jsonObject.put("mediaType", mediaType);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 会议预定信息预定者信息
     */
    public class ReserveMember {
        public String identify; // 与会者原始标识,取前缀
        //标识类型(默认0是caas userId)，1是fbeUserUuid
        public int identifyType = 0;
        public String username; // 与会者名字
        public String expandInfo; // 与会者扩展信息
        public boolean chairman; // 是否是会议主持人

        public ReserveMember() {
            InstallDex.stub();
        }
    }

}
