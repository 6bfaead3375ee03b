package app.ui;

import cmb.AppConfig;
import cmb.AppUtils;
import cmb.HashUtil;
import cmb.HttpClient2;

/**
 * Asks the bank backend to send a new code to a phone number or e-mail address (path verify/send,
 * field target), then tells the screen's handler that the query is done (message 1).
 */
final class QueryThread extends Thread {

    static final String PATH = "verify/send";

    private final PhoneVerifyActivity activity;
    private final String target;

    QueryThread(PhoneVerifyActivity activity, String target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void run() {
        try {
            HttpClient2.getInstance().post(AppConfig.baseUrl + PATH + "?target=" + HashUtil.encode(target), "");
        } catch (Exception e) {
            AppUtils.logDebug("QueryThread", String.valueOf(e));
        }
        if (activity.handler != null) {
            activity.handler.sendEmptyMessage(1);
        }
    }
}
