package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmb.pb.R;

/** The search bar of the newer build's screens: back, the hot word, share and settings buttons. */
public class SearchHeaderView extends LinearLayout {

    private final TextView hotWordView;

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.search_header, this);
        hotWordView = (TextView) findViewById(R.id.search_hot_word);
    }

    /** The bar's background colour. */
    public void setColor(int color) {
        setBackgroundColor(color);
    }

    /** The word shown in the search field. */
    public void setHotWord(String word) {
        hotWordView.setText(word);
    }
}
