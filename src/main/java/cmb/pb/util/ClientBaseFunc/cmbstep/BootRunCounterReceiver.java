/*
 * Restarts the walking SDK's real-time step counting whenever a broadcast reaches this receiver,
 * so counting resumes after the system starts.
 */
package cmb.pb.util.ClientBaseFunc.cmbstep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cherrypicks.walking.WalkingSdkManager;

/**
 * 用来实现进入系统之后重新开启实时计数
 */
public class BootRunCounterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is never checked, so any broadcast routed here restarts counting.
        WalkingSdkManager.getInstance(context).startRealTimeSteps();
    }

}
