package cmb.pb.ui.cmbwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout that can be pulled down: a downward drag moves its pull target with the finger
 * (at half speed, up to {@link #MAX_PULL_DP} dp); letting go past {@link #TRIGGER_DP} dp tells the
 * listener to refresh, and the target springs back. The target, when it is an
 * {@link OnRefreshListener} itself, is the listener unless another one is set.
 */
public class PullDownRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public static final int TRIGGER_DP = 60;
	public static final int MAX_PULL_DP = 120;

	private View pullTarget = null;
	private OnRefreshListener listener = null;

	private final int touchSlop;
	private float downX = 0f;
	private float downY = 0f;
	private boolean pulling = false;

	public PullDownRefreshLayout(Context context) {
		this(context, null);
	}

	public PullDownRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPullTarget(View target) {
		pullTarget = target;
		if (listener == null && target instanceof OnRefreshListener) {
			listener = (OnRefreshListener) target;
		}
	}

	private float dp(int value) {
		return value * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (pullTarget == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			float dx = Math.abs(ev.getX() - downX);
			if (dy > touchSlop && dy > dx * 2) {
				pulling = true;
				downY = ev.getY();
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullTarget == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float offset = Math.max(0f, Math.min((ev.getY() - downY) / 2f, dp(MAX_PULL_DP)));
			pullTarget.setTranslationY(offset);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean refresh = ev.getActionMasked() == MotionEvent.ACTION_UP
					&& pullTarget.getTranslationY() >= dp(TRIGGER_DP);
			pullTarget.animate().translationY(0f).setDuration(200L);
			pulling = false;
			if (refresh && listener != null) {
				listener.onRefresh();
			}
			return true;
		default:
			return true;
		}
	}
}
