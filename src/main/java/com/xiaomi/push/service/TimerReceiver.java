package com.xiaomi.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the heartbeat alarm (ServiceConstants.ACTION_TIMER) and has XMPushService ping. */
public class TimerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, XMPushService.class).setAction(ServiceConstants.ACTION_TIMER));
    }
}
