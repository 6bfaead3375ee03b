package cn.lansatec.libproject;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The result page of the server's check after a liveness check: passed or not.
 */
public class LiveServerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lansatec_live_title);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getIntent().getBooleanExtra("facedect_result_type", false) ? R.string.lansatec_result_pass
                : R.string.lansatec_result_fail);
        setContentView(text);
    }
}
