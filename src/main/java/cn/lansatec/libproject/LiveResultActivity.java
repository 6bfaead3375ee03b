package cn.lansatec.libproject;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The result page of a liveness check: passed or not, with the result code and its message.
 */
public class LiveResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lansatec_live_title);
        boolean livePass = getIntent().getBooleanExtra("islivepass", false);
        String message = getIntent().getStringExtra("facedect_result_msg");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getString(livePass ? R.string.lansatec_result_pass : R.string.lansatec_result_fail)
                + "\n" + getIntent().getIntExtra("facedect_result_type", 0) + (message == null ? "" : "\n" + message));
        setContentView(text);
    }
}
