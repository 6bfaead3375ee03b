package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The liveness check's entry: the host starts it after setting Bulider; it starts the liveness
 * screen, and the liveness screen finishes it with itself when a result is in.
 */
public class LiveStartActivity extends Activity {

    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setTitle(R.string.lansatec_live_title);
        startActivity(new Intent(this, LowVersionLiveActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
    }
}
