/*
 * A FrameLayout with no added behaviour. The one-argument constructor passes null attributes to
 * the two-argument one.
 */
package cn.lansatec.libproject.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NormalFrameLayout extends FrameLayout {
    public NormalFrameLayout(Context context) {
        this(context, null);
    }

    public NormalFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
