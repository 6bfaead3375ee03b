package app.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmb.pb.R;

/** A screen's title bar in the app's titlebar layout: back, the title, and one button on the right. */
public class TitleBarView extends LinearLayout {

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the bar for a screen of its own (no login or person buttons). */
    public void setCustomTitleBarForLocal(Activity activity, View.OnClickListener backListener, String title,
            String rightText, View.OnClickListener rightListener) {
        removeAllViews();
        LayoutInflater.from(activity).inflate(R.layout.titlebar, this);
        findViewById(R.id.gBtnGoBack).setOnClickListener(backListener);
        findViewById(R.id.gIvGoBack).setOnClickListener(backListener);
        ((TextView) findViewById(R.id.gTvMenuTitle)).setText(title);
        Button right = (Button) findViewById(R.id.gBtnGoRelogin);
        right.setText(rightText);
        right.setOnClickListener(rightListener);
        findViewById(R.id.gBtnShowPerson).setVisibility(View.GONE);
    }
}
