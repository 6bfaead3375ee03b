package app.ui;

import android.os.Bundle;
import android.os.Message;

import java.nio.charset.StandardCharsets;

import cmb.AppConfig;
import cmb.AppUtils;
import cmb.HashUtil;
import cmb.HttpClient2;

/**
 * Sends PhoneVerifyActivity's verification request to the bank backend (path verify/check; the
 * request as the body, the phone number or e-mail and the code as the fields target and code) and
 * hands the reply's result, message and text to the screen's handler as message 3.
 */
final class VerifyRequestThread extends Thread {

    static final String PATH = "verify/check";

    private final PhoneVerifyActivity activity;
    private final String request;
    private final PhoneVerifyActivity.ResultHandler handler;

    VerifyRequestThread(PhoneVerifyActivity activity, String request, PhoneVerifyActivity.ResultHandler handler) {
        this.activity = activity;
        this.request = request;
        this.handler = handler;
    }

    @Override
    public void run() {
        PhoneVerifyActivity.logProgress();
        Bundle data = new Bundle();
        try {
            String target = AppUtils.isEmpty(activity.phoneNumber) ? activity.email : activity.phoneNumber;
            String url = AppConfig.baseUrl + PATH + "?target=" + HashUtil.encode(target) + "&code=" + HashUtil.encode(activity.verifyCode);
            String reply = new String(HttpClient2.getInstance().post(url, request), StandardCharsets.UTF_8);
            int result = Integer.parseInt(AppUtils.getTagValue(reply, "result").trim());
            if (result == 10100001) {
                PhoneVerifyActivity.markVerified(activity);
            }
            data.putInt(PhoneVerifyActivity.actionLabel, result);
            data.putString(PhoneVerifyActivity.messageKey, AppUtils.getTagValue(reply, "message"));
            data.putString(PhoneVerifyActivity.dataKey, AppUtils.getTagValue(reply, "text"));
        } catch (Exception e) {
            data.putInt(PhoneVerifyActivity.actionLabel, 10100003);
            data.putString(PhoneVerifyActivity.dataKey, String.valueOf(e.getMessage()));
        }
        if (ProgressHelper.dialog != null) {
            ProgressHelper.dialog.dismiss();
        }
        Message msg = handler.obtainMessage(3);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
