/*
 * Decides at startup, from a version response already held in the app's shared store, whether to
 * force an update, offer one, show a notice or go straight on to a target screen. onCreate reads
 * the intent extras, then checkVersion parses the response, records its decision in st and posts
 * the same state code to UpdateHandler. Because the handler runs on the main thread after onCreate
 * returns, createUpdateDialog sees the final st. Dialog buttons and onResume then open the
 * download link, finish, or hand off through launchTargetAndFinish, which always ends this
 * activity.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cmb.AppConfig;
import cmb.ActivityTransitions;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.PrefStore;
import cmb.AppUtils;
import cmb.ConfirmDialog;
import cmb.pb.R;

/**
 * 检测版本升级
 */

public class UpdateActivity extends BaseActivity{
	public final static int STATE_FORCED_UPDATE = 11;// 强制升级状态
	public final static int STATE_RETRY = 22;// 可以重试状态
	public final static int STATE_LINK_UPDATE = 33;// 自动链接下载更新
	public final static int STATE_INIT = 44;// 初始状态
	public final static int STATE_CONTINUE = 55;// 可以继续状态
	public final static int MSG_SHOW_TOAST = 2;
	
	/**
	 * 目标跳转
	 */
	public Class<Activity> targetActivity = null;
	
	/**
	 * 启动target
	 */
	public boolean launchTarget = false;

	/**
	 * 更新请求完成后，更改为true
	 */
	public boolean ready = false;

	/**
	 * 服务器版本
	 */
	String latestVersion = "";

	/**
	 * 本地版本
	 */
	String appVersion = "";

	/**
	 * 最小版本
	 */
	String minVersion = "";

	/**
	 * 更新url
	 */
	String downloadUrl = "";
	
	/**
	 * 更新提示信息
	 */
	String updateMessage = "";
	

	/**
	 * Created during construction on the main thread, so its messages run on the main looper after
	 * the current lifecycle callback, never in the middle of checkVersion.
	 */
	final UpdateHandler handler = new UpdateHandler();
	/**
	 * Decision made by checkVersion. It stays STATE_INIT when no response is stored, or when
	 * nothing needs showing and a target is to be launched; onCreate uses that to hand off at
	 * once.
	 */
	private int st = STATE_INIT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.loadingfrm);
		View loadingLayout = findViewById(R.id.loadinglayout);
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		
		// Extras must be read first: checkVersion uses launchTarget to decide whether to remember
		// the seen version and whether a no-update result shows a dialog.
		readIntentExtras();
		checkVersion();
		// Only STATE_INIT leaves no dialog pending, so the target is launched now; every other
		// state is left to the dialog buttons or onResume.
		if(st == STATE_INIT){
			launchTargetAndFinish();
		}
	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onStart();
	}

	/**
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onRestart();
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onResume();
		// For these two states ready turns true only after the handler has shown the dialog, so
		// this fires on a later resume, e.g. after returning from the download page: a forced
		// update ends the screen, the retry state moves on to the target.
		if (ready) {
			if (st == STATE_FORCED_UPDATE) {
				finish();
			}else if(st == STATE_RETRY){
				launchTargetAndFinish();
			}
		}
	}

	/**
	 * 跳转target
	 */
	private final void launchTargetAndFinish(){
		// Without launchTarget nothing is started and only finish runs.
		if (launchTarget) {
			// launchTarget is set but no class was given: finish without starting anything.
			if(targetActivity == null){
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				finish();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, targetActivity);
			startActivity(intent);
			// Build.VERSION.SDK is a string, so it is parsed first; the transition is applied only
			// from API level 5 up, right after startActivity so it covers this switch.
			if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
				ActivityTransitions.applyTransition(this, R.anim.push_left_in, R.anim.push_left_out);
			}
		}
		// 无论什么状态都关闭
		finish();
	}
	
	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onPause();
	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onStop();
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onDestroy();
	}

	/**
	 * 读取Intent里面传过来的参数
	 */
	public void readIntentExtras() {
		Intent intent = getIntent();
		// Any failure, such as getExtras returning null or an extra of the wrong type, resets both
		// fields; a failure on the second read also clears a launchTarget already set.
		try {
			String t = (String) intent.getExtras().get(StringDecoder.toString(""));
			// launchTarget becomes true only when the extra is a String equal to the literal
			// compared here; any other value, or no value, leaves it false.
			if( t != null && t.equals("")){
				launchTarget = true;
			}else{
				launchTarget = false;
			}
			// Unchecked cast: a value that is not a Class throws ClassCastException into the catch
			// below.
			targetActivity = (Class<Activity>) intent.getExtras().get(StringDecoder.toString(""));	
		} catch (Exception e) {
			targetActivity = null;
			launchTarget = false;
		}
	}
	
	/**
	 * 检查服务器版本，决定是否提示升级
	 */
	public void checkVersion(){
		AppUtils.logDebug(StringDecoder.toString(""),
                new StringBuilder().append(StringDecoder.toString("")).append(AppState.getInstance().store.summary()).toString());
		// The response is looked up, not fetched here; a null or empty result skips every
		// decision, leaving st at STATE_INIT and ready false.
		String retstr =AppState.getInstance().store.lookup(StringDecoder.toString(""));
		if(retstr != null && !retstr.equals("")){
			AppUtils.logDebug(StringDecoder.toString(""),
                    new StringBuilder().append(StringDecoder.toString("")).append(retstr).toString());
			// One Message carries whichever state code is chosen below; each branch sends it at
			// most once.
			Message message = new Message();
			latestVersion = AppUtils.getTagValue(retstr, StringDecoder.toString(""));
			// When the tag value starts with the literal prefix, its first two characters are
			// dropped before any version comparison.
			if(latestVersion.length() > 0 && latestVersion.startsWith("")){
				latestVersion = latestVersion.substring(2);
			}
			minVersion = AppUtils.getTagValue(retstr, StringDecoder.toString(""));
			appVersion = AppConfig.appVersion;
			downloadUrl = AppUtils.getTagValue(retstr, StringDecoder.toString(""));
			updateMessage = AppUtils.getTagValue(retstr, StringDecoder.toString(""));
			String storedVersion = "";
			// With a target to follow, the remembered version is read and then overwritten with
			// latestVersion, so on the next run the same latest version fails the inequality test
			// below and the optional prompt is skipped; read and write failures are only logged.
			if(launchTarget){
				try {
					storedVersion = PrefStore.getInstance().getString(
							StringDecoder.toString(""));
				} catch (Exception e) {
					AppUtils.logDebug(StringDecoder.toString(""),
                            new StringBuilder().append(StringDecoder.toString("")).append(e.getMessage()).toString());
				}
				try {
					PrefStore.getInstance().putString(
							StringDecoder.toString(""),
							latestVersion);
				} catch (Exception e) {
					AppUtils.logDebug(StringDecoder.toString(""),
                            new StringBuilder().append(StringDecoder.toString("")).append(e.getMessage()).toString());
				}
			}else{
				// Without a target the remembered version is a fixed literal, so preferences are
				// neither read nor written.
				storedVersion = StringDecoder.toString("");
			}
			AppUtils.logDebug(StringDecoder.toString(""),
                    new StringBuilder().append(StringDecoder.toString("")).append(storedVersion).append(StringDecoder.toString(""))
                    .append(latestVersion).toString());
			// Forced update is tested first: it needs a tag matching the literal and minVersion
			// newer than the installed version.
			if(AppUtils.getTagValue(retstr, StringDecoder.toString("")).equals("") && AppUtils.isNewerVersion(minVersion, appVersion)){
				// force update
				AppUtils.logDebug(StringDecoder.toString(""),
                        StringDecoder.toString(""));
				st = STATE_FORCED_UPDATE;
				message.what = STATE_FORCED_UPDATE;
				handler.sendMessage(message);
				
			}else if(AppUtils.getTagValue(retstr, StringDecoder.toString("")).equals("") &&
					AppUtils.isNewerVersion(latestVersion, appVersion) && !latestVersion.equals(storedVersion)){
				// 返回不是空 说明有提示
				String a = AppUtils.getTagValue(retstr, StringDecoder.toString(""));
				// Within the optional-update case, a tag value equal to the literal selects the
				// retry dialog; otherwise it is the prompt-with-link case.
				if(a.equals("")){
					AppUtils.logDebug(StringDecoder.toString(""),
                            StringDecoder.toString(""));
					// st is assigned after sendMessage, still in time because the handler reads st
					// only once onCreate has returned.
					message.what = STATE_RETRY;
					handler.sendMessage(message);
					st = STATE_RETRY;
					
				}else{
					// 对于同一个version only do once
					AppUtils.logDebug(StringDecoder.toString(""),
                            StringDecoder.toString(""));
					// The dialog is posted only when the prompt tag is not blank; either way st
					// becomes STATE_LINK_UPDATE and ready is set here, not by the handler.
					if(updateMessage != null && !a.trim().equals("")){
						message.what = STATE_LINK_UPDATE;
						handler.sendMessage(message);
					}
					st = STATE_LINK_UPDATE;
					ready = true;
				}
			}else{
				// 没有更新 可以继续
				if(!launchTarget){
					AppUtils.logDebug(StringDecoder.toString(""),
                            StringDecoder.toString(""));
					message.what = STATE_CONTINUE;
					handler.sendMessage(message);
					st = STATE_CONTINUE;
					ready = true;
				}else{
					ready = true;
				}
			}
		}else{
			// No stored response: only logged, so onCreate falls through to launchTargetAndFinish.
			AppUtils.logDebug(StringDecoder.toString(""),
                    new StringBuilder().append(StringDecoder.toString("")).append(retstr).toString());
		}
		
		
	}

	/**
	 * 升级弹窗
	 */
	public ConfirmDialog createUpdateDialog() {
		ConfirmDialog dialog = null;
		// Every branch assigns a dialog, so the handler's show call never gets null; the final
		// else covers STATE_INIT or any other st.
		if (st == STATE_FORCED_UPDATE) {
			dialog = new ConfirmDialog(this);
			dialog.setTitle(StringDecoder.toString(""));
			dialog.setMessage(new StringBuilder().append(StringDecoder.toString("")).append(latestVersion)
					.append(StringDecoder.toString("")).append(appVersion)
					.append(StringDecoder.toString("")).append(minVersion).append(StringDecoder.toString("")).toString());
			// The positive button opens the download page but leaves the dialog up, and the
			// negative one only finishes, so the forced case never reaches the target from its
			// buttons.
			dialog.setPositiveButton(StringDecoder.toString(""),
					new View.OnClickListener() {
						public void onClick(View v) {
							AppUtils.logDebug(StringDecoder.toString(""),
                                    new StringBuilder().append(StringDecoder.toString("")).append(downloadUrl).toString());
							try {
								openUrl(downloadUrl);
							} catch (Exception e) {
								AppUtils.logDebug(StringDecoder.toString(""),
                                        new StringBuilder().append(StringDecoder.toString(""))
                                                .append(e.getMessage()).toString());
							}
						}
					});
			dialog.setNegativeButton(StringDecoder.toString(""),
					new View.OnClickListener() {
						public void onClick(View v) {
							finish();
						}
					});

		
		} else if (st == STATE_RETRY) {
			dialog = new ConfirmDialog(this);
			dialog.setTitle(StringDecoder.toString(""));
			dialog.setMessage(new StringBuilder().append(StringDecoder.toString("")).append(latestVersion)
					.append(StringDecoder.toString("")).append(appVersion)
					.append(StringDecoder.toString("")).toString());
			// Opens the link while keeping the dialog; the STATE_RETRY branch of onResume moves on
			// once the user comes back.
			dialog.setPositiveButton(StringDecoder.toString(""),
					new View.OnClickListener() {
						public void onClick(View v) {
							try {
								openUrl(downloadUrl);
							} catch (Exception e) {
								AppUtils.logDebug(StringDecoder.toString(""),
                                        new StringBuilder().append(StringDecoder.toString("")).append(e.getMessage()).toString());
							}
						}
					});
			final ConfirmDialog cdialog = dialog;
			// cdialog is a final copy so the anonymous listener can cancel the dialog after
			// handing off.
			dialog.setNegativeButton(StringDecoder.toString(""),
					new View.OnClickListener() {
						public void onClick(View v) {
							launchTargetAndFinish();
							cdialog.cancel();
						}
					});

		
		}else if(st == STATE_LINK_UPDATE){
			dialog = new ConfirmDialog(this);
			dialog.setTitle(StringDecoder.toString(""));
			dialog.setMessage(updateMessage);
			final ConfirmDialog cdialog = dialog;
			dialog.setPositiveButton(StringDecoder.toString(""),
					new View.OnClickListener() {
						public void onClick(View v) {
							// Opens the link in a new task from the application context, then
							// hands off and cancels the dialog even if opening failed, since the
							// catch only raises an alert.
							try {
								Uri uri = Uri.parse(downloadUrl);
								Intent it = new Intent(StringDecoder.toString(""), uri);
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getApplicationContext().startActivity(it);
							} catch (Exception e) {
								AppUtils.showAlertDialog(UpdateActivity.this,
										new StringBuilder().append(StringDecoder.toString(""))
                                                .append(e.getMessage()).append("").toString());
							}
							launchTargetAndFinish();
							cdialog.cancel();
						}
					});
			dialog.setNegativeButton(StringDecoder.toString(""),
					new View.OnClickListener() {
						public void onClick(View v) {
							launchTargetAndFinish();
							cdialog.cancel();
						}
					});
		
		}else if(st == STATE_CONTINUE){
			//继续
			dialog = new ConfirmDialog(this);
			dialog.setTitle(StringDecoder.toString(""));
			dialog.setMessage(StringDecoder.toString(""));
			final ConfirmDialog cdialog = dialog;
			// Single-button notice: confirming hands off to the target.
			dialog.setPositiveButton(StringDecoder.toString(""),
					new View.OnClickListener() {
						public void onClick(View v) {
							launchTargetAndFinish();
							cdialog.cancel();
						}
					});
		
		}else{
			dialog = new ConfirmDialog(this);
			dialog.setTitle(StringDecoder.toString(""));
			dialog.setMessage(StringDecoder.toString(""));
			final ConfirmDialog cdialog = dialog;
			// Fallback for any other st, with the same single hand-off button.
			dialog.setPositiveButton(StringDecoder.toString(""),
					new View.OnClickListener() {
						public void onClick(View v) {
							launchTargetAndFinish();
							cdialog.cancel();
						}
					});
		
		}
		return dialog;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the application context, not this activity, starts
	 * the viewer; a failure such as an unhandled URL is shown in an alert instead of thrown.
	 */
	private final void openUrl(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(StringDecoder.toString(""), uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(it);
		} catch (Exception e) {
			AppUtils.showAlertDialog(UpdateActivity.this,
					new StringBuilder().append(StringDecoder.toString("")).append(e.getMessage()).append("").toString());
		}
	}

	class UpdateHandler extends Handler {
		public UpdateHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// MSG_SHOW_TOAST reads its text from the message's data bundle; the four state codes
			// all build the dialog for the current st, not for msg.what, then mark ready. Other
			// codes are ignored.
			switch (msg.what) {

			case MSG_SHOW_TOAST:
				String toastMsg = msg.getData().getString(StringDecoder.toString(""));
				AppUtils.showAlertDialog(UpdateActivity.this,
						StringDecoder.toString(""), toastMsg,
						StringDecoder.toString(""));
				break;

			case STATE_FORCED_UPDATE:
			case STATE_RETRY:
			case STATE_CONTINUE:
			case STATE_LINK_UPDATE:

				ConfirmDialog day1Dialog = createUpdateDialog();
				day1Dialog.show();
				ready = true;
				break;

			default:
				break;
			}

		}
	}

}
