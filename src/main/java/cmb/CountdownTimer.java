package cmb;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * A timer that ticks on the main thread every {@link #getInterval()} milliseconds.
 * <p>As an idle timer the screen sets an interval and a start time, starts it and hears every tick
 * through its {@link Callbacks.TickListener}.
 * <p>As a page command ({@link #handle}) it counts down: the command gives "seconds" (and may give
 * "interval" in milliseconds, 1000 without it) and "callback"; on every tick the page's callback gets
 * (true, "seconds left"), down to "0", when the count is over. {@link #stop()} halts the ticks (the
 * screen goes to the background) and {@link #resume()} goes on while the count is not over.
 */
public class CountdownTimer {

	public static final String PARAM_SECONDS = "seconds";
	public static final String PARAM_INTERVAL = "interval";

	private static final long DEFAULT_INTERVAL = 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private long interval = DEFAULT_INTERVAL;
	private long startTime = 0L;
	private Callbacks.TickListener listener = null;

	/** True from start until the count is over (a stopped timer that may resume stays running). */
	public boolean running = false;

	private boolean ticking = false;

	private WebView webView = null;
	private String callback = null;
	private long remaining = -1;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!ticking) {
				return;
			}
			onTick();
			if (ticking) {
				handler.postDelayed(this, interval);
			}
		}
	};

	public CountdownTimer(Activity activity) {
		this.activity = activity;
	}

	public void setInterval(long interval) {
		this.interval = interval > 0 ? interval : DEFAULT_INTERVAL;
	}

	public long getInterval() {
		return interval;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setListener(Callbacks.TickListener listener) {
		this.listener = listener;
	}

	/** Starts ticking; the first tick comes one interval from now. */
	public void start() {
		running = true;
		schedule();
	}

	/** Halts the ticks; {@link #resume()} goes on from where it was. */
	public void stop() {
		ticking = false;
		handler.removeCallbacks(tick);
	}

	/** Ticks again after {@link #stop()}, if the timer still runs. */
	public void resume() {
		if (running) {
			schedule();
		}
	}

	/** Runs the page's countdown command. */
	public void handle(WebView webView, String url) {
		this.webView = webView;
		this.callback = WebCommand.param(url, WebCommand.PARAM_CALLBACK);
		try {
			setInterval(Long.parseLong(WebCommand.param(url, PARAM_INTERVAL).trim()));
		} catch (NumberFormatException e) {
			setInterval(DEFAULT_INTERVAL);
		}
		try {
			remaining = Long.parseLong(WebCommand.param(url, PARAM_SECONDS).trim());
		} catch (NumberFormatException e) {
			WebCommand.reply(webView, callback, false, "");
			return;
		}
		setStartTime(System.currentTimeMillis());
		if (remaining <= 0) {
			remaining = 0;
			WebCommand.reply(webView, callback, true, "0");
			return;
		}
		start();
	}

	private final void schedule() {
		handler.removeCallbacks(tick);
		ticking = true;
		handler.postDelayed(tick, interval);
	}

	private final void onTick() {
		if (activity != null && activity.isFinishing()) {
			running = false;
			stop();
			return;
		}
		if (listener != null) {
			listener.onTick();
		}
		if (remaining > 0) {
			remaining--;
			WebCommand.reply(webView, callback, true, String.valueOf(remaining));
			if (remaining == 0) {
				running = false;
				stop();
			}
		}
	}
}
