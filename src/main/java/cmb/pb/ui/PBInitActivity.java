/*
 * Runs the launch screen: it shows a full-screen loading layout, stores screen size, list capacity
 * and device info in the shared AppState, and then walks through a chain of prompts (desktop
 * shortcut, what's-new, network permission) before it starts background initialization. Background
 * threads never touch views directly; they post message codes to UiHandler, which moves the
 * layout, fades the letter images and runs each later step on the main thread. After a successful
 * init, or when hasAgreed() is true, the chain runs checkUpdate, then checkAgreement, then the
 * entry screen; otherwise it shows an error dialog that exits the process. The init thread waits
 * for the animating flag that the animation thread clears before it moves to the update check.
 */
package cmb.pb.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmb.AppManager;
import cmb.AppState;
import cmb.AppUtils;
import cmb.AppConfig;
import cmb.ConfirmDialog;
import cmb.DensityUtil;
import cmb.NetUtil;
import cmb.PrefStore;
import cmb.StringDecoder;
import cmb.XmlUtils;
import cmb.pb.R;
import cmb.pb.ctl.PBMainCtrlFactory;
import cmb.pb.util.CrashApplication;

import org.dom4j.Element;

public class PBInitActivity extends BaseActivity {

	private static String TAG = StringDecoder.toString("");
	/**
	 * Flow codes: each step of the startup chain ends by sending the code of the next step, and
	 * UiHandler runs that step on the main thread.
	 */
	public static final int MSG_SHOW_ERROR = 2;
	public static final int MSG_CHECK_UPDATE = 10;
	public static final int MSG_CHECK_NOTICE = 11;
	public static final int MSG_GO_ENTRY = 12;

	/**
	 * Animation codes sent by runLoadingAnimation and fadeIn; their Bundle carries a view id, a
	 * pixel delta or an alpha value.
	 */
	public static final int MSG_MOVE_LAYOUT = 3;
	public static final int MSG_SHOW_VIEW = 4;
	public static final int MSG_FADE_ALPHA = 5;
	public static final int MSG_START_ANIM = 6;

	/**
	 * Filled by the init thread with the controller's error message or the exception text, then
	 * passed whole to the MSG_SHOW_ERROR dialog.
	 */
	private StringBuffer errorLog = new StringBuffer();

	/**
	 * Built during field initialization, which happens on the thread that creates the activity, so
	 * its messages are handled on that thread's looper.
	 */
	final UiHandler handler = new UiHandler();
	/**
	 * Its top margin is shifted by each MSG_MOVE_LAYOUT delta.
	 */
	View loadingLayout = null;
	/**
	 * Set just before startMainThread runs, so the init thread can log how long initialization
	 * took.
	 */
	public long startTime;
	/**
	 * Set and cleared by the animation thread; the init thread polls it so the update check waits
	 * until the loading animation ends.
	 */
	boolean animating = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.loadingfrm);
		loadingLayout = findViewById(R.id.layout_loading_move);

		// When this instance sits on top of an existing task and its intent matches either decoded
		// category/action pair, it finishes at once and skips the rest of setup.
		if (!isTaskRoot()) {
			Intent iinn = getIntent();
			String tac = iinn.getAction();
			AppUtils.logDebug(TAG, StringDecoder.toString("") + tac);
			if (iinn.hasCategory(StringDecoder.toString("")) && tac != null && tac.equals(StringDecoder.toString(""))) {
				AppUtils.logDebug(TAG, StringDecoder.toString(""));
				finish();
				return;
			}

			if (iinn.hasCategory(StringDecoder.toString("")) && tac != null && tac.equals(StringDecoder.toString(""))) {
				AppUtils.logDebug(TAG, StringDecoder.toString(""));
				finish();
				return;
			}
		}

		// The letters must start transparent before runLoadingAnimation begins raising their
		// alpha.
		hideLetters();

		// The version label is optional; a missing view or any failure leaves the screen as it is.
		try {
			TextView tv = (TextView) findViewById(R.id.tvVersion);
			if (tv != null) {
				tv.setText(StringDecoder.toString("") + AppConfig.appVersion);
			}
		} catch (Exception exception) {
		}

		// 初始化工作
		AppState.getInstance().currentActivity = this;
		// These shared values are filled before any prompt appears, so later screens can read them
		// whatever path the flow takes.
		CrashApplication.getInstance().setCachedInfo(AppUtils.getAppInfo(PBInitActivity.this));
		AppState.getInstance().listItemCount = computeListHeight();

		// The preferences must be loaded before any getString call below.
		PrefStore.getInstance().load();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppState.getInstance().deviceInfo.screenWidth = String.valueOf(dm.widthPixels);
		AppState.getInstance().deviceInfo.screenHeight = String.valueOf(dm.heightPixels);

		// 没有记录过选择时，先询问是否创建桌面快捷方式
		String flag = null;
		// A missing value, any value AppUtils.isEmpty accepts and a failed read all become the
		// same literal, and only that value shows the shortcut dialog.
		try {
			flag = PrefStore.getInstance().getString(StringDecoder.toString(""));
			if (AppUtils.isEmpty(flag)) {
				flag = "";
			}
		} catch (Exception exception2) {
			flag = "";
		}
		if ("".equals(flag)) {
			// Each button stores a choice and then calls checkWhatsNew, so the startup chain goes
			// on only after the dialog is answered.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(StringDecoder.toString(""));
			builder.setTitle(StringDecoder.toString(""));
			builder.setPositiveButton("", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					createShortcut(PBInitActivity.this, PBInitActivity.class);
					try {
						PrefStore.getInstance().putString(StringDecoder.toString(""), "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					checkWhatsNew();
				}

			}).setNegativeButton("", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					try {
						PrefStore.getInstance().putString(StringDecoder.toString(""), StringDecoder.toString(""));
					} catch (Exception e) {
						e.printStackTrace();
					}
					checkWhatsNew();
				}
			});
			AlertDialog dia = builder.create();
			dia.show();
		} else {
			checkWhatsNew();
		}
	}

	public void checkWhatsNew() {
        // Without a network the flow stops at a fatal alert, and no later step runs.
        if (NetUtil.isNetworkAvailable(PBInitActivity.this)) {// 判断是否有网络
            // 判断是否第一次启动
            String flag = null;
            String key = StringDecoder.toString("");
            try {
                flag = PrefStore.getInstance().getString(key);
            } catch (Exception e) {
            }
            boolean isFromWhatsNew = false;
            try {
                Intent intent = getIntent();
                isFromWhatsNew = intent.getBooleanExtra(AppManager.EXTRA_FROM_WHATS_NEW, false);
            } catch (Exception e) {
            }
            // A null stored value makes equalsIgnoreCase false, so the first launch of each
            // version opens the what's-new screen. The version is stored before that screen opens,
            // so it appears only once per version. An intent whose AppManager.EXTRA_FROM_WHATS_NEW
            // extra is true skips it even when the versions differ.
            if (!AppConfig.appVersion.equalsIgnoreCase(flag) && !isFromWhatsNew) {
                try {
                    PrefStore.getInstance().putString(key, AppConfig.appVersion);
                } catch (Exception e) {
                }
                Intent whatsNew = new Intent(PBInitActivity.this, WhatsNewVerticalActivity.class);
                startActivity(whatsNew);
                finish();
            } else {
                // The normal path for a launch whose version was already recorded.
                checkNetPermission();
            }
        } else {
            AppUtils.showFatalAlert(this, null, getString(R.string.fin_applet_error_network), null);
        }
    }

	/**
	 * Builds a broadcast carrying an icon resource, the app name, a boolean extra and a launch
	 * intent that targets cls, then sends it so a receiver can create the shortcut.
	 */
	public static void createShortcut(Context ctx, Class<?> cls) {
		Intent intent = new Intent(StringDecoder.toString(""));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.icon);
		intent.putExtra(StringDecoder.toString(""), icon);
		intent.putExtra(StringDecoder.toString(""), ctx.getString(R.string.app_name));
		intent.putExtra(StringDecoder.toString(""), false);
		Intent shortcutIntent = new Intent(StringDecoder.toString(""));
		shortcutIntent.addCategory(StringDecoder.toString(""));
		shortcutIntent.setClass(ctx, cls);
		intent.putExtra(StringDecoder.toString(""), shortcutIntent);
		ctx.sendBroadcast(intent);
	}

	protected void startMainThread(final String[] args) {
		// The outer thread only supervises: the controller runs on its own thread, and this thread
		// polls it every 10 ms until it reports finished. There is no time limit.
		new Thread() {
			public void run() {
				try {
					PBMainCtrlFactory ctrl = new PBMainCtrlFactory(StringDecoder.toString(""), args, false);
					AppUtils.logInfo(TAG, StringDecoder.toString(""));
					new Thread(ctrl).start();

					// 每10毫秒检测一次任务是否完成
					int i = 0;
					while (true) {
						if (ctrl.isFinished()) {
							// i counts polled milliseconds modulo 500. For example, a finish seen
							// after 30 ms logs with i = 30, while a finish seen on the first
							// check, or exactly at a 500 ms wrap, has i = 0 and logs nothing.
							if (i != 0) {
								AppUtils.logDebug(TAG, StringDecoder.toString("") + ctrl.isFinished());
							}
							if (ctrl.isSuccess()) {
								AppState.getInstance().initSuccess = true;
								break;
							} else {
								AppState.getInstance().initSuccess = false;
								// The failure message is appended, not replaced, so the error
								// dialog can show several errors.
								errorLog.append(ctrl.getErrorMessage());
								break;
							}
						}
						try {
							Thread.sleep(10);
						} catch (Exception e) {
						}
						i += 10;
						i = (i % 500);
					}

				} catch (Exception e) {
					// An exception while creating or starting the controller counts as a failed
					// init.
					errorLog.append(e.toString());
					AppState.getInstance().initSuccess = false;
				} finally {

					long time = System.currentTimeMillis();
					AppUtils.logDebug(StringDecoder.toString(""), "" + time);
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + (time - startTime));

					// The flow continues when init succeeded, or when hasAgreed() is true even
					// though init failed. Before posting MSG_CHECK_UPDATE it sleeps in 50 ms steps
					// until the loading animation clears animating.
					if (AppState.getInstance().initSuccess || hasAgreed()) {
						while (animating) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
							}
						}
						sendWhat(MSG_CHECK_UPDATE);
					} else {
						// On failure the whole errorLog travels in the message Bundle to the error
						// dialog, and this thread ends.
						Message msg = new Message();
						msg.what = MSG_SHOW_ERROR;
						Bundle data = new Bundle();
						data.putString(StringDecoder.toString(""), errorLog.toString());
						msg.setData(data);
						handler.sendMessage(msg);
						return;
					}

				}
			}
		}.start();
	}

	/**
	 * 检测app升级信息
	 */
	private final void checkUpdate() {
		// Runs on the main thread through MSG_CHECK_UPDATE. A missing serverConfig, a missing
		// update element or an update mode outside the four accepted decoded values all skip
		// straight to the notice step.
		AppUtils.logDebug(TAG, StringDecoder.toString(""));
		if (AppState.getInstance().serverConfig == null) {
			AppUtils.logDebug(TAG, StringDecoder.toString(""));
			sendWhat(MSG_CHECK_NOTICE);
		} else {
			try {
				Element e = AppState.getInstance().serverConfig.element(StringDecoder.toString(""));
				if (e == null) {
					sendWhat(MSG_CHECK_NOTICE);
					return;
				} else {

					String isupdate = e.attributeValue(StringDecoder.toString(""));
					AppUtils.logDebug(TAG, StringDecoder.toString("") + isupdate);
					String text = e.attributeValue(StringDecoder.toString(""));
					AppUtils.logDebug(TAG, StringDecoder.toString("") + text);

					String showflag = e.attributeValue(StringDecoder.toString(""));
					AppUtils.logDebug(TAG, StringDecoder.toString("") + showflag);
					AppUtils.logDebug(TAG, StringDecoder.toString("") + showflag);

					if ("".equalsIgnoreCase(isupdate)) {
						sendWhat(MSG_CHECK_NOTICE);
						return;
					} else if (StringDecoder.toString("").equalsIgnoreCase(isupdate) || StringDecoder.toString("").equalsIgnoreCase(isupdate) || StringDecoder.toString("").equalsIgnoreCase(isupdate) || StringDecoder.toString("").equalsIgnoreCase(isupdate)) {
						// nop
					} else {
						sendWhat(MSG_CHECK_NOTICE);
						return;
					}

					// The mark joins the app version and the OS release, so a stored mark stops
					// matching when either of them changes, and the prompt can appear again.
					String version = AppConfig.appVersion + "" + Build.VERSION.RELEASE;
					AppUtils.logDebug(TAG, StringDecoder.toString("") + version);
					// flag first holds the preference key and is then replaced by the value stored
					// under it; a failed read becomes the literal "".
					String flag = StringDecoder.toString("");
					try {
						flag = PrefStore.getInstance().getString(flag);
					} catch (Exception exception3) {
						flag = "";
					}
					AppUtils.logDebug(TAG, StringDecoder.toString("") + flag);

					// 相等，说明已经显示过升级提示
					if (!"".equalsIgnoreCase(showflag) && !AppUtils.isEmpty(flag) && flag.equals(version)) {
						sendWhat(MSG_CHECK_NOTICE);
						return;
					}

					// 取跳转的配置
					Element updateConfig = XmlUtils.findElement(AppState.getInstance().serverConfig, StringDecoder.toString(""));
					String url = "";
					if (updateConfig != null) {
						url = updateConfig.getText();
					} else {
						url = "";
					}

					// One dialog layout serves both update modes: custom text plus a row with a
					// "do not show next time" checkbox, shown only for one showflag value.
					ConfirmDialog d = new ConfirmDialog(this);
					d.setTitle(StringDecoder.toString(""));
					LayoutInflater inflater = LayoutInflater.from(PBInitActivity.this);
					View myLayout = inflater.inflate(R.layout.dialog_checkbox, null);
					final CheckBox updateCb = (CheckBox) myLayout.findViewById(R.id.cbNotShowNextTime);
					final TextView updateTv = (TextView) myLayout.findViewById(R.id.tvCustomText);
					if (updateTv != null) {
						updateTv.setText(text);
					}
					d.setView(myLayout);
					View checkboxLayout = myLayout.findViewById(R.id.checkboxLayout);
					if (checkboxLayout != null) {
						if ("".equalsIgnoreCase(showflag)) {
							checkboxLayout.setVisibility(View.VISIBLE);
						} else {
							checkboxLayout.setVisibility(View.GONE);
						}
					}

					// 进行APP跳转
					if (StringDecoder.toString("").equalsIgnoreCase(isupdate) || StringDecoder.toString("").equalsIgnoreCase(isupdate)) {
						d.setTitle(StringDecoder.toString(""));

						String okmsg = StringDecoder.toString("");
						okmsg = StringDecoder.toString("").equalsIgnoreCase(isupdate) ? StringDecoder.toString("") : StringDecoder.toString("");

						final String link = url;
						final ConfirmDialog dialog = d;
						final String f = version;
						final String f2 = showflag;
						final String f4 = isupdate;
						d.setPositiveButton(okmsg, new View.OnClickListener() {
							public void onClick(View v) {
								try {
									// 跳转
									openUri(link);
									if (StringDecoder.toString("").equalsIgnoreCase(f4)) {
										sendWhat(MSG_CHECK_NOTICE);
									} else {
										finish();
									}
								} catch (Exception e) {
									AppUtils.logDebug(TAG, StringDecoder.toString("") + e.getMessage());
								} finally {
									dialog.dismiss();
									if ("".equalsIgnoreCase(f2)) {
										try {
											PrefStore.getInstance().putString(StringDecoder.toString(""), f);
										} catch (Exception e) {
											AppUtils.logDebug(TAG, StringDecoder.toString("") + e.getMessage());
										}
									} else if ("".equalsIgnoreCase(f2)) {
										if (updateCb != null && updateCb.isChecked()) {
											try {
												PrefStore.getInstance().putString(StringDecoder.toString(""), f);
											} catch (Exception e) {
												AppUtils.logDebug(TAG, StringDecoder.toString("") + e.getMessage());
											}
										}
									}
								}
							}
						});
						// 否则为取消或暂不升级
						String cancelmsg = StringDecoder.toString("");
						cancelmsg = StringDecoder.toString("").equalsIgnoreCase(isupdate) ? StringDecoder.toString("") : StringDecoder.toString("");
						// The negative button skips the link but follows the same
						// continue-or-finish rule and the same mark recording as the positive
						// button.
						d.setNegativeButton(cancelmsg, new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								if (StringDecoder.toString("").equalsIgnoreCase(isupdate)) {
									sendWhat(MSG_CHECK_NOTICE);
								} else {
									finish();
								}
								if ("".equalsIgnoreCase(f2)) {
									try {
										PrefStore.getInstance().putString(StringDecoder.toString(""), f);
									} catch (Exception e) {
										AppUtils.logDebug(TAG, StringDecoder.toString("") + e.getMessage());
									}
								} else if ("".equalsIgnoreCase(f2)) {
									if (updateCb != null && updateCb.isChecked()) {
										try {
											PrefStore.getInstance().putString(StringDecoder.toString(""), f);
										} catch (Exception e) {
											AppUtils.logDebug(TAG, StringDecoder.toString("") + e.getMessage());
										}
									}
								}
							}
						});
					}
					// This mode shows only a positive button and opens no link; it applies the
					// same continue-or-finish rule and mark recording.
					if (StringDecoder.toString("").equalsIgnoreCase(isupdate) || StringDecoder.toString("").equalsIgnoreCase(isupdate)) {
						d.setTitle(StringDecoder.toString(""));
						String okmsg = StringDecoder.toString("");
						okmsg = StringDecoder.toString("").equalsIgnoreCase(isupdate) ? StringDecoder.toString("") : StringDecoder.toString("");
						final ConfirmDialog dialog = d;
						final String f = version;
						final String f2 = showflag;
						d.setPositiveButton(okmsg, new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								if (StringDecoder.toString("").equalsIgnoreCase(isupdate)) {
									sendWhat(MSG_CHECK_NOTICE);
								} else {
									finish();
								}
								if ("".equalsIgnoreCase(f2)) {
									try {
										PrefStore.getInstance().putString(StringDecoder.toString(""), f);
									} catch (Exception e) {
										AppUtils.logDebug(TAG, StringDecoder.toString("") + e.getMessage());
									}
								} else if ("".equalsIgnoreCase(f2)) {
									if (updateCb != null && updateCb.isChecked()) {
										try {
											PrefStore.getInstance().putString(StringDecoder.toString(""), f);
										} catch (Exception e) {
											AppUtils.logDebug(TAG, StringDecoder.toString("") + e.getMessage());
										}
									}
								}
							}
						});
					}

					// The chain resumes only from a button handler, so nothing is posted after
					// show().
					d.show();

				}
			} catch (Exception e) {
				// Any failure while reading the config or building the dialog moves on to the
				// notice step, so startup never stalls here.
				AppUtils.logDebug(TAG, e.getMessage());
				sendWhat(MSG_CHECK_NOTICE);
			}// try/catch
		}
	}// checkUpdate

	/**
	 * Starts a viewing intent with a decoded action on the parsed URI. FLAG_ACTIVITY_NEW_TASK is
	 * required because it starts from the application context, which is not an activity. A failure
	 * shows a toast with the exception message.
	 */
	private final void openUri(String url) {
		try {
			Uri u = Uri.parse(url);
			Intent intent = new Intent(StringDecoder.toString(""), u);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
		} catch (Exception e) {
			AppUtils.showToast(PBInitActivity.this, StringDecoder.toString("") + e.getMessage() + "");
		}
	}

	private final void checkAgreement() {
		// Runs on the main thread through MSG_CHECK_NOTICE. A missing config, a missing element or
		// empty notice text goes straight to the entry screen.
		if (AppState.getInstance().serverConfig == null) {
			sendWhat(MSG_GO_ENTRY);
		} else {
			try {
				Element e = AppState.getInstance().serverConfig.element(StringDecoder.toString(""));
				if (e == null) {
					sendWhat(MSG_GO_ENTRY);
					return;
				} else {

					String text = e.attributeValue(StringDecoder.toString(""));
					AppUtils.logDebug(TAG, StringDecoder.toString("") + text);
					if (AppUtils.isEmpty(text)) {
						sendWhat(MSG_GO_ENTRY);
						return;
					}

					String showflag = e.attributeValue(StringDecoder.toString(""));
					AppUtils.logDebug(TAG, StringDecoder.toString("") + showflag);

					// Stored under a decoded key, the last accepted notice text is compared with
					// the current text, so a changed notice is shown again.
					String flag = StringDecoder.toString("");
					try {
						flag = PrefStore.getInstance().getString(flag);
					} catch (Exception exception3) {
						flag = "";
					}
					// 相等，说明已经显示过该提示
					if (!"".equalsIgnoreCase(showflag) && !AppUtils.isEmpty(flag) && flag.equals(text)) {
						sendWhat(MSG_GO_ENTRY);
						return;
					}

					// The dialog has only a positive button. Pressing it moves on to the entry
					// screen and, for either showflag branch, stores the notice text.
					ConfirmDialog d = new ConfirmDialog(this);
					d.setTitle(StringDecoder.toString(""));
					d.setMessage(text);

					final ConfirmDialog dialog = d;
					final String f = text;
					final String f2 = showflag;
					d.setPositiveButton(StringDecoder.toString(""), new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							sendWhat(MSG_GO_ENTRY);

							if ("".equalsIgnoreCase(f2)) {
								try {
									PrefStore.getInstance().putString(StringDecoder.toString(""), f);
								} catch (Exception e) {
								}
							} else if ("".equalsIgnoreCase(f2)) {
								try {
									PrefStore.getInstance().putString(StringDecoder.toString(""), f);
								} catch (Exception e) {
								}
							}
						}
					});

					d.show();

				}
			} catch (Exception e) {
				// Any exception moves on to the entry screen.
				sendWhat(MSG_GO_ENTRY);
			}
		}
	}

	/**
	 * Returns true only when the element exists and its attribute equals one of two decoded
	 * values. A missing config, element or attribute, or any exception, gives false.
	 * startMainThread uses this to go on despite a failed init.
	 */
	private final boolean hasAgreed() {
		if (AppState.getInstance().serverConfig == null) {
			return false;
		} else {
			try {
				Element e = AppState.getInstance().serverConfig.element(StringDecoder.toString(""));
				if (e == null) {
					return false;
				} else {
					String isagree = e.attributeValue(StringDecoder.toString(""));
					AppUtils.logDebug(TAG, StringDecoder.toString("") + isagree);
					return (StringDecoder.toString("").equalsIgnoreCase(isagree) || StringDecoder.toString("").equalsIgnoreCase(isagree));
				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	/**
	 * Handler.sendMessage may be called from any thread; the message is handled on the main
	 * thread, where views can be changed.
	 */
	private final void sendWhat(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * Runs every step that touches the UI. Flow codes call the next check, animation codes change
	 * views using values read from the message Bundle.
	 */
	class UiHandler extends Handler {
		public UiHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case MSG_SHOW_ERROR:
				String message = data.getString(StringDecoder.toString(""));
				final ConfirmDialog errDialog = new ConfirmDialog(PBInitActivity.this);
				errDialog.setTitle(StringDecoder.toString(""));
				errDialog.setMessage(message);

				// The only button finishes the activity, asks AppState to exit and ends the
				// process, so a failed init never reaches the entry screen.
				errDialog.setPositiveButton(StringDecoder.toString(""), new android.view.View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						errDialog.cancel();
						PBInitActivity.this.finish();
						AppState.getInstance().exitApp(PBInitActivity.this, 0);
						AppUtils.exitProcess();
					}
				});
				errDialog.show();
				TextView msgTv = errDialog.getMessageView();
				if (msgTv != null) {
					// The message is left-aligned so that multi-line error logs read from the
					// left.
					msgTv.setGravity(Gravity.LEFT);
				}
				break;
			case MSG_CHECK_UPDATE:
				checkUpdate();
				break;
			case MSG_CHECK_NOTICE:
				checkAgreement();
				break;
			case MSG_MOVE_LAYOUT:
				if (loadingLayout != null) {
					int up = data.getInt(StringDecoder.toString(""));
					// The cast expects the loading layout's parent to be a LinearLayout. A
					// negative delta lowers the top margin and moves the layout up by that many
					// pixels.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) loadingLayout.getLayoutParams();
					lp.topMargin += up;
					loadingLayout.setLayoutParams(lp);
				}
				break;
			case MSG_SHOW_VIEW:
				int viewId = data.getInt(StringDecoder.toString(""));
				View view = findViewById(viewId);
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_FADE_ALPHA:
				try {
					viewId = data.getInt(StringDecoder.toString(""));
					ImageView iv = (ImageView) findViewById(viewId);
					// ImageView.setAlpha(int) takes 0 to 255; fadeIn sends 0 through 195 and then
					// 255.
					int alpha = data.getInt(StringDecoder.toString(""));
					if (iv != null) {
						iv.setAlpha(alpha);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				break;
			case MSG_START_ANIM:
				try {
					viewId = data.getInt(StringDecoder.toString(""));
					ImageView iv = (ImageView) findViewById(viewId);
					AppUtils.logDebug(TAG, StringDecoder.toString(""));
					if (iv != null) {
						// Fades the view in from fully transparent to opaque over 1.5 s.
						AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
						anim.setDuration(1500);
						iv.startAnimation(anim);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				break;
			case MSG_GO_ENTRY:
				// Last step of the chain: it opens PBEntryActivity and finishes the splash, so
				// back cannot return here.
				Intent mainIntent = new Intent();
				mainIntent.setClass(PBInitActivity.this, PBEntryActivity.class);
				PBInitActivity.this.startActivity(mainIntent);
				PBInitActivity.this.finish();
				break;
			}
		}
	}

	// 覆写返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user from leaving the splash mid-flow; only the
		// dialogs' own buttons end it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		// Each lifecycle override only logs and then calls the superclass.
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onStart();
	}

	@Override
	protected void onRestart() {
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onRestart();
	}

	@Override
	protected void onResume() {
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onResume();
	}

	@Override
	protected void onPause() {
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onPause();
	}

	@Override
	protected void onStop() {
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onDestroy();
	}

	// 根据屏幕高度计算列表可显示的条目数
	protected int computeListHeight() {
		// Removes the status bar from the screen height, keeps 90%, subtracts the title, tool and
		// source bars, divides by the item height and multiplies by 4. With density 2, height 1920
		// and a 50 px status bar: 1870 × 0.9 = 1683, minus 90, 14 and 52 leaves 1527; 1527 / 174
		// gives 8, and the result is 32.
		DisplayMetrics dm1 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm1);
		int h = dm1.heightPixels;

		Resources resources = Resources.getSystem();
		// The status bar height comes from system resources by decoded name. An identifier that is
		// not found resolves to 0, and getDimensionPixelSize then throws.
		int statusBarHeight = resources.getDimensionPixelSize(resources.getIdentifier(StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString("")));
		// Each dp size becomes pixels as size × density + 0.5, truncated, which rounds to the
		// nearest pixel.
		int titleBarHeight = (int) (45 * dm1.density + 0.5);
		int eachItemHeight = (int) (87 * dm1.density + 0.5);
		int toolBarHeight = (int) (7 * dm1.density + 0.5);
		int copiedFromHeight = (int) (26 * dm1.density + 0.5);
		int freeHeight = (int) ((h - statusBarHeight) * 0.90 - titleBarHeight - toolBarHeight - copiedFromHeight);
		int items = (freeHeight) / eachItemHeight;
		return items << 2;
	}

	private final void checkNetPermission() {
		AppUtils.logDebug(TAG, StringDecoder.toString(""));
		// The animation starts first, so it plays behind the permission dialog while the user
		// decides.
		runLoadingAnimation();
        String sIsShowPermission = StringDecoder.toString("");
        String secondTime = null;
        try {
            secondTime = PrefStore.getInstance().getString(sIsShowPermission);
        } catch (Exception e1) {
        }
        AppUtils.logDebug(TAG, StringDecoder.toString("") + secondTime);
        // Unless the stored flag equals a decoded value, the permission dialog appears. Refusing
        // finishes the activity; accepting stores one of two values, chosen by the checkbox, and
        // then starts init.
        if (!StringDecoder.toString("").equalsIgnoreCase(secondTime)) {
            // 弹出网络权限提示
            AppUtils.logDebug(TAG, StringDecoder.toString(""));
            LayoutInflater inflater = LayoutInflater.from(PBInitActivity.this);
            final View myLayout = inflater.inflate(R.layout.netpermission, null);
            final ConfirmDialog dialog = new ConfirmDialog(PBInitActivity.this);
            dialog.setTitle(StringDecoder.toString(""));
            dialog.setView(myLayout);
            dialog.setNegativeButton(StringDecoder.toString(""), new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                    PBInitActivity.this.finish();
                }
            });
            dialog.setPositiveButton(StringDecoder.toString(""), new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cbNetPermission = (CheckBox) myLayout.findViewById(R.id.cbNetPermission);
                    if (cbNetPermission != null) {
                        if (cbNetPermission.isChecked()) {
                            try {
                                PrefStore.getInstance().putString(sIsShowPermission, StringDecoder.toString(""));
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                PrefStore.getInstance().putString(sIsShowPermission, StringDecoder.toString(""));
                            } catch (Exception e) {
                            }
                        }
                    }
                    // 继续走流程
                    startTime = System.currentTimeMillis();
                    AppUtils.logDebug(StringDecoder.toString(""), "" + startTime);
                    startMainThread(null);
                    dialog.cancel();
                }
            });
            // A tap outside cannot dismiss the dialog; only its two buttons decide.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            // 继续走流程
            startTime = System.currentTimeMillis();
            AppUtils.logDebug(StringDecoder.toString(""), "" + startTime);
            startMainThread(null);
        }
	}

	private final void runLoadingAnimation() {
		// Runs on its own thread because it sleeps between steps. The finally block clears
		// animating even after an exception, so the waiting init thread is released.
		new Thread() {
			public void run() {
				try {
					AppUtils.logInfo(TAG, StringDecoder.toString(""));
					// ui thread switch on just once
					animating = true;
					long time = System.currentTimeMillis();
					AppUtils.logInfo(TAG, StringDecoder.toString("") + time);
					// lerp is fixed at 1, so each step moves the layout up one pixel and up = 1000
					// / x ms. For example, x = 153 gives up = 6, and there are 167 one-pixel moves
					// before elapsed passes 1000.
					int x = DensityUtil.dpToPx(PBInitActivity.this, 51);
					AppUtils.logDebug(TAG, StringDecoder.toString("") + x);
					float lerp = (float) x * 10 / 1000;
					lerp = 1.0f;
					AppUtils.logDebug(TAG, StringDecoder.toString("") + lerp);
					int up = (int) (lerp * 1000 / x);
					AppUtils.logDebug(TAG, StringDecoder.toString("") + up);

					int elapsed = 0;

					boolean nin = false;
					boolean bian = false;
					boolean er = false;
					boolean yin = false;

					while (true) {
						// 第一秒内逐步上移加载布局
						if (elapsed <= 1000) {
							try {
								Thread.sleep(up);
							} catch (Exception exception) {
							}
							elapsed += up;
							Message msg = new Message();
							msg.what = MSG_MOVE_LAYOUT;
							Bundle data = new Bundle();
							data.putInt(StringDecoder.toString(""), -(int) lerp);
							msg.setData(data);
							handler.sendMessage(msg);
							continue;
						}
						// After the first second each pass sleeps 10 ms. elapsed also counts each
						// fade's nominal length, although fadeIn sleeps only 40 × interval ms; for
						// a 100 ms fade that is 80 ms.
						try {
							Thread.sleep(10);
						} catch (Exception exception) {
						}
						elapsed += 10;
						// 之后的1.5秒内依次淡入各个字
						if (elapsed > 1000 && elapsed <= 1000 + 1500) {
							// Letters fade in at elapsed thresholds 1250, 1600, 1950 and 2300, in
							// the order yin, nin, er, bian. Each fade blocks this thread until it
							// ends.
							if (elapsed >= 1000 + 250 && !yin) {
								fadeIn(R.id.iv_loading_letter_yin, 100);
								elapsed += 100;
								yin = true;
							}

							if (elapsed >= 1000 + 250 * 2 + 100 && !nin) {
								fadeIn(R.id.iv_loading_letter_nin, 100);
								elapsed += 100;
								nin = true;
							}

							if (elapsed >= 1000 + 250 * 3 + (100 << 1) && !er) {
								fadeIn(R.id.iv_loading_letter_er, 100);
								elapsed += 100;
								er = true;
							}

							if (elapsed >= 1000 + 250 * 4 + 100 * 3 && !bian) {
								fadeIn(R.id.iv_loading_letter_bian, 400);
								elapsed += 400;
								bian = true;
							}
							continue;
						}
						// Covers a bian fade that its threshold check did not reach inside the
						// window, so the last letter always appears.
						if (!bian) {
							fadeIn(R.id.iv_loading_letter_bian, 400);
							elapsed += 400;
							bian = true;
						}
						// Once elapsed reaches 2500, the final view is made visible and the loop
						// ends, which clears animating.
						if (elapsed >= 2500) {
							// show magic img
							Message msg = new Message();
							msg.what = MSG_SHOW_VIEW;
							Bundle data = new Bundle();
							data.putInt(StringDecoder.toString(""), R.id.loadinglayout);
							msg.setData(data);
							handler.sendMessage(msg);
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// ui thread switch off
					long time = System.currentTimeMillis();
					AppUtils.logDebug(StringDecoder.toString(""), "" + time);
					animating = false;
				}

			}
		}.start();
	}

	/**
	 * Each letter is made visible but fully transparent, so fadeIn can raise its alpha from 0. A
	 * view that is not an ImageView fails the cast, and that failure is ignored.
	 */
	private final void hideLetters() {
		View ablum = findViewById(R.id.iv_loading_letter_yin);
		if (ablum != null) {
			ablum.setVisibility(View.VISIBLE);
			try {
				((ImageView) ablum).setAlpha(0);
			} catch (Exception exception) {
			}
		}

		View vip = findViewById(R.id.iv_loading_letter_nin);
		if (vip != null) {
			vip.setVisibility(View.VISIBLE);
			try {
				((ImageView) vip).setAlpha(0);
			} catch (Exception exception) {
			}
		}

		View my = findViewById(R.id.iv_loading_letter_er);
		if (my != null) {
			my.setVisibility(View.VISIBLE);
			try {
				((ImageView) my).setAlpha(0);
			} catch (Exception exception) {
			}
		}

		View more = findViewById(R.id.iv_loading_letter_bian);
		if (more != null) {
			more.setVisibility(View.VISIBLE);
			try {
				((ImageView) more).setAlpha(0);
			} catch (Exception exception) {
			}
		}

	}

	/**
	 * Sends 40 alpha messages (0, 5, …, 195), interval ms apart, then a final 255 so the view ends
	 * opaque. interval = animTime / 40 with a minimum of 1: 100 gives 2 ms (80 ms in all) and 400
	 * gives 10 ms. It sleeps, so it must run off the main thread.
	 */
	public void fadeIn(int viewId, int animTime) {
		int max = 200;
		int step = 5;
		int interval = animTime / (max / step);
		if (interval <= 0) {
			interval = 1;
		}
		AppUtils.logDebug(TAG, StringDecoder.toString("") + interval);
		for (int i = 0; i < max; i += step) {
			Message msg = new Message();
			msg.what = MSG_FADE_ALPHA;
			Bundle data = new Bundle();
			data.putInt(StringDecoder.toString(""), viewId);
			data.putInt(StringDecoder.toString(""), i);
			msg.setData(data);
			handler.sendMessage(msg);
			try {
				Thread.sleep(interval);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Message msg = new Message();
		msg.what = MSG_FADE_ALPHA;
		Bundle data = new Bundle();
		data.putInt(StringDecoder.toString(""), viewId);
		data.putInt(StringDecoder.toString(""), 255);
		msg.setData(data);
		handler.sendMessage(msg);
	}

}
