/*
 * Base class for the app's screens: each activity registers with ActivityHolder in onCreate and is
 * removed in onDestroy. If a user is logged in when the screen is created, onStart and onStop
 * report 1 and -1 to AppState.monitorActivity. onResume applies the screenshot setting from
 * SettingActivity each time the screen comes forward, and onPause shows a toast when another
 * package's activity is on top. SyncCommand runs a control command directly and falls back to
 * AsyncCommandTask, which drives a PBMainCtrlFactory on its own thread with a 40-second limit
 * while the caller polls. postErrorMessage sends error text through mHandler into an alert dialog.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import cmb.pb.R;
import cmb.pb.ctl.PBMainCtrl;
import cmb.pb.ctl.PBMainCtrlFactory;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.ActivityHolder;
import cmb.PersonIcons;
import cmb.AppUtils;

import java.util.List;

public class BaseActivity extends Activity {
	/**
	 * Intent extra key read into mFlag in onCreate; an absent extra gives false.
	 */
	public static String KEY_FLAG_EXTRA = StringDecoder.toString("");
	protected String mTitle = "";
	/**
	 * Set in onCreate: false when a user is logged in at creation, true otherwise. onStart and
	 * onStop call monitorActivity only when it is false. Login state is sampled once, so logging
	 * in later does not change it for this instance.
	 */
	protected boolean mNeedsMonitor = true;
	private boolean mFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			mFlag = getIntent().getBooleanExtra(KEY_FLAG_EXTRA, false);
		} catch (Exception e) {
		}

		// 监控标志，需要登录，则进行监控
		if (AppState.getInstance().isLoggedIn()) {
			mNeedsMonitor = false;
			AppUtils.logDebug(StringDecoder.toString(""),
					StringDecoder.toString(""));
		} else {
			mNeedsMonitor = true;
			AppUtils.logDebug(StringDecoder.toString(""),
					StringDecoder.toString(""));

		}
		super.onCreate(savedInstanceState);

		ActivityHolder tMyHolder = ActivityHolder.getInstance();
		// Registered after super.onCreate; onDestroy removes the same instance, so each create is
		// paired with one remove.
		tMyHolder.addActivity(this);
	}

	/**
	 * Built while the activity is constructed on the main thread, so it is bound to the main
	 * looper; worker threads can call postErrorMessage and the dialog still opens on the UI
	 * thread.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 展示网络错误信息
			switch (msg.what) {
			// Code 200 carries the error text in obj; any other code is ignored.
			case 200:
				String tErrorXml = (String) msg.obj;
				AppUtils.showAlertDialog(BaseActivity.this, StringDecoder.toString(""),
						tErrorXml, StringDecoder.toString(""));
				break;
			default:
				break;
			}
		}
	};

	protected void postErrorMessage(String errMsg) {
		Message tMsg = mHandler.obtainMessage(200, errMsg);
		mHandler.sendMessage(tMsg);
	}

	@Override
	protected void onStart() {
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onStart();
		// 进行监控，增加用户的监控节点
		if (mNeedsMonitor == false) {
			// onStart passes 1 and onStop passes -1 for the same instance, so the calls stay
			// paired because mNeedsMonitor is fixed after onCreate.
			AppState.getInstance().monitorActivity(1, this);
		}
	}

	@Override
	protected void onStop() {
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onStop();
		// 退出监控，增加用户的监控节点
		if (mNeedsMonitor == false) {
			AppState.getInstance().monitorActivity(-1, this);
		}
	}

	@Override
	protected void onRestart() {
		AppUtils.logInfo(StringDecoder.toString(""),
				StringDecoder.toString(""));
		super.onRestart();
	}

	@Override
	protected void onResume() {
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onResume();

		// Checked on every resume, so a change made on the settings screen takes effect when the
		// user returns to any screen.
		if (SettingActivity.isSnapEnabled()) {
			AppUtils.enableScreenshot(this);
		} else {
			AppUtils.disableScreenshot(this);
		}
	}

	@Override
	protected void onPause() {
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onPause();

		// isTopActivity compares only the package of the top activity in the topmost running task
		// with this package. Leaving for another app therefore triggers the long toast, while
		// switching between this app's own screens does not.
		if (!isTopActivity()) {
			String msg = StringDecoder.toString("");

			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		AppUtils.logInfo(StringDecoder.toString(""),
				StringDecoder.toString(""));
		super.onDestroy();
		ActivityHolder tMyHolder = ActivityHolder.getInstance();
		tMyHolder.removeActivity(this);
	}

	public boolean isTopActivity() {
		ActivityManager manager = (ActivityManager) this.getSystemService(StringDecoder.toString(""));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		// An empty task list counts as not on top.
		if (runningTaskInfos.size() > 0) {
			AppUtils.logInfo(StringDecoder.toString(""),
					StringDecoder.toString("") + runningTaskInfos.get(0).topActivity.getPackageName());
			if (this.getPackageName().equals(runningTaskInfos.get(0).topActivity.getPackageName())) {
				return true;
			} else
				return false;
		}
		return false;
	}

	/**
	 * Binds one command name and argument array; execute tries runSync first and calls runAsync
	 * only when runSync returned null.
	 */
	public class SyncCommand {
		private String mCommand = null;
		private Object[] mArgs = null;

		public SyncCommand(String command, Object[] args) {
			mCommand = command;
			mArgs = args;
		}

		/**
		 * Returns the result text when PBMainCtrl.runControlFallback returns true. It returns null
		 * when that call returns false or throws. The error buffer is local, so its text is not
		 * passed on.
		 */
		public String runSync() {
			String result = null;
			StringBuffer tErrMsg = new StringBuffer();
			StringBuffer tResultMsg = new StringBuffer();

			try {
				boolean tQueryResult = PBMainCtrl.runControlFallback(mCommand, mArgs, tResultMsg, tErrMsg);
				if (tQueryResult == false) {
					result = null;
				} else {
					result = tResultMsg.toString();
				}
			} catch (Exception e) {
				result = null;
			}
			return result;
		}

		/**
		 * Blocks the calling thread and checks every 100 ms until the task reports done. For
		 * example, a factory that finishes at 250 ms is seen by the task within 10 ms and
		 * collected at the 300 ms poll. On failure it returns an empty string and appends the
		 * error message to outErrMsg.
		 */
		public String runAsync(StringBuffer outErrMsg) {
			AsyncCommandTask tCommandTask = new AsyncCommandTask(mCommand, mArgs);
			StringBuffer resultXml = new StringBuffer();
			Thread exeThread = new Thread(tCommandTask);
			exeThread.start();

			while (true) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				if (tCommandTask.collectResult(resultXml, outErrMsg)) {
					break;
				}
			}

			return resultXml.toString();
		}

		public String execute(StringBuffer outErrMsg) {
			String tResult = runSync();
			if (tResult == null) {
				tResult = runAsync(outErrMsg);
			}

			return tResult;
		}
	}

	/**
	 * run and collectResult share mResult, mError and mDone. mDone is set under mLock only after
	 * the rest is written, and collectResult reads everything under the same lock, so a caller
	 * that sees done also sees the final output or error.
	 */
	protected class AsyncCommandTask implements Runnable {
		private String mCommand = null;
		private Object[] mArgs = null;
		private String mResult = "";
		private boolean mDone = false;
		private StringBuffer mError = new StringBuffer();
		private Object mLock = new Object();

		AsyncCommandTask(String command, Object[] args) {
			mCommand = command;
			mArgs = args;
		}

		@Override
		public void run() {
			PBMainCtrlFactory factory = null;
			try {
				factory = new PBMainCtrlFactory(mCommand, mArgs, true);
				// 创建一个工厂新线程
				Thread factoryThread = new Thread(factory);
				factoryThread.start();

				// 查询线程40秒无结果，自动退出
				long stime = System.currentTimeMillis();
				while (true) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}

					if (factory.isFinished()) {
						if (!factory.isSuccess()) {
							throw new Exception(factory.getErrorMessage());
						}

						mResult = factory.getOutput();
						break;
					}

					if (System.currentTimeMillis() - stime >= 1000 * 40) {
						factory.cancel();
						throw new Exception(StringDecoder.toString(""));
					}
				}
			} catch (Exception e) {
				mError.append(e.getMessage());
			} finally {
				// releaseParams runs on success, failure and timeout alike, and mDone is set only
				// afterwards, so collectResult never reports done before cleanup.
				if (factory != null) {
					factory.releaseParams();
				}
				synchronized (mLock) {
					mDone = true;
				}
			}
		}

		/**
		 * Returns false while the task runs. Once the task is done, it appends the output and
		 * error text to the caller's buffers and returns true. Each later call appends them again,
		 * so callers stop polling after the first true.
		 */
		public boolean collectResult(StringBuffer result, StringBuffer outErrMsg) {
			boolean collected = false;
			synchronized (mLock) {
				if (mDone) {
					result.append(mResult);
					outErrMsg.append(mError.toString());
					collected = true;
				}
			}
			return collected;
		}
	}

	public void refreshPersonButton() {
		Button tBtnShowPerson = (Button) this.findViewById(R.id.gBtnShowPerson);

		// Any exception while loading the icon leaves the button's old background in place.
		if (tBtnShowPerson != null) {
			try {
				Drawable bm = PersonIcons.getPersonIcon();
				AppUtils.logDebug(StringDecoder.toString(""),
						StringDecoder.toString("") + bm);
				tBtnShowPerson.setBackgroundDrawable(bm);
			} catch (Exception e) {
			}
		}

	}

	public void setFlag(boolean mFlag) {
		this.mFlag = mFlag;
	}

	public boolean getFlag() {
		return mFlag;
	}

	/**
	 * The status bar's style: drawn in the colour when colored, with dark icons (for a light bar)
	 * when lightBar. The content stays below the bar.
	 */
	public void setStatusBarStyle(int color, boolean lightBar, boolean colored) {
		Window window = getWindow();
		// When colored is false, the window's bar colour and background flag are left unchanged.
		if (colored) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
		// The light-bar bit is set or cleared on the current visibility flags, so any other bits
		// already set are kept.
		int flags = window.getDecorView().getSystemUiVisibility();
		flags = lightBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		window.getDecorView().setSystemUiVisibility(flags);
	}

}
