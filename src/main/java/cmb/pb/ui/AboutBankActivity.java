/*
 * Shows an about screen whose version label and update check both read a version element from
 * AppState's shared server configuration and compare it with AppConfig.appVersion through
 * AppUtils.isNewerVersion. initViews runs once at creation: it wires two back controls to
 * finish(), sets the title and fills the version label. The public methods that take a View start
 * app rating, the update check, version info and feedback; feedback needs a logged-in session.
 * Download and rating links are opened with intents flagged FLAG_ACTIVITY_NEW_TASK.
 */
package cmb.pb.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cmb.pb.R;
import cmb.pb.lu.PBUrlUtils;
import cmb.AppConfig;
import cmb.AppState;
import cmb.ConfirmDialog;
import cmb.StringDecoder;
import cmb.XmlUtils;
import cmb.AppUtils;

import org.dom4j.Element;

public class AboutBankActivity extends BaseActivity {
	private static String mLogTag = StringDecoder.toString("");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.logDebug(mLogTag, StringDecoder.toString(""));

		setContentView(R.layout.about_more);
		// initViews must run after setContentView, because findViewById returns null until the
		// layout is set; every lookup is null-checked, so a layout without one of these views
		// still works.
		initViews();
	}

	private final void initViews() {
		// Both the button and the image view close the screen, and either may be missing from the
		// layout.
		Button tBtnGoBack = (Button) this.findViewById(R.id.gBtnGoBack);
		if (tBtnGoBack != null) {
			tBtnGoBack.setText(StringDecoder.toString(""));// 设置按钮显示文本
			tBtnGoBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AboutBankActivity.this.finish();
				}
			});
		}

		// 返回按钮的监听事件
		View tIvGoBack = (View) this.findViewById(R.id.gIvGoBack);
		if (tIvGoBack != null) {
			tIvGoBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AboutBankActivity.this.finish();
				}
			});
		}

		TextView tTvMenuTitle = (TextView) findViewById(R.id.gTvMenuTitle);
		if (tTvMenuTitle != null) {
			tTvMenuTitle.setText(StringDecoder.toString(""));// 设置菜单标题
		}
		TextView tTvVersion = (TextView) findViewById(R.id.tv_checkupdate_version);
		// Any exception here, such as serverConfig being null when element is called on it, leaves
		// the version label as the layout defines it.
		try {
			if (null != tTvVersion) {
				Element tmpUpdateInfo = AppState.getInstance().serverConfig
						.element(StringDecoder.toString(""));
				if (null != tmpUpdateInfo) {
					String version = tmpUpdateInfo.getText();
					// A newer server version shows a decoded prefix followed by that version;
					// otherwise a fixed decoded text is shown. A missing element leaves the label
					// untouched.
					if (AppUtils.isNewerVersion(version, AppConfig.appVersion)) {
						tTvVersion.setText(StringDecoder.toString("") + version);
					} else {
						tTvVersion.setText(StringDecoder.toString(""));
					}

				}
			}
		} catch (Exception e) {
		}
	}

	protected void onResume() {
		AppUtils.logInfo(mLogTag, StringDecoder.toString(""));
		super.onResume();
	}

	public void pingfenOnClick(View v) {
		try {
			// The URI is a decoded prefix followed by this app's own package name. Failures such
			// as no app handling the intent are printed, and the screen stays open.
			Uri uri = Uri.parse(StringDecoder.toString("") + this.getPackageName());
			Intent intent = new Intent(StringDecoder.toString(""), uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Version and download URL are read separately; a missing URL element leaves the URL empty
	 * rather than stopping the check, while a missing version element makes the click do nothing.
	 */
	public void checkupdateOnClick(View v) {
		try {
			Element tElemVersion = AppState.getInstance().serverConfig
					.element(StringDecoder.toString(""));
			Element tElemUrl = XmlUtils.getChild(AppState.getInstance().serverConfig,
					StringDecoder.toString(""));
			String tAppDownloadUrl = "";
			if (tElemUrl != null) {
				tAppDownloadUrl = tElemUrl.getText();
			}
			if (null != tElemVersion) {
				final String tNewVersion = tElemVersion.getText();
				if (AppUtils.isNewerVersion(tNewVersion, AppConfig.appVersion)) {
					// Copied into a final local so the anonymous listener can capture it.
					final String url = tAppDownloadUrl;
					final ConfirmDialog dialog = new ConfirmDialog(this);
					dialog.setTitle(StringDecoder.toString(""));
					dialog.setMessage(StringDecoder.toString("") + tNewVersion
							+ StringDecoder.toString(""));

					View.OnClickListener tPositiveListener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// 当开始下载时，应当关闭此确定对话框
								dialog.cancel();
								// openUrl catches its own exceptions and shows them in a toast, so
								// this catch only sees failures before it.
								openUrl(url);
							} catch (Exception e) {
								AppUtils.logDebug(StringDecoder.toString(""),
										StringDecoder.toString("") + e.getMessage());
							}
						}
					};
					dialog.setPositiveButton(StringDecoder.toString(""),
							tPositiveListener);

					View.OnClickListener tNegativeListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					};
					dialog.setNegativeButton(StringDecoder.toString(""),
							tNegativeListener);
					dialog.show();
				} else {
					// When the installed version is already current, a plain alert is shown
					// instead of the confirm dialog.
					AppUtils.showAlertDialog(this, StringDecoder.toString(""),
							StringDecoder.toString(""),
							StringDecoder.toString(""));
				}
			}

		} catch (Exception e) {
		}
	}

	public void versionInfoOnClick(View v) {
		AppUtils.showVersionInfo(this);
	}

	public void feedbackOnClick(View v) {
		// A logged-out user only gets a toast; when logged in, errors from PBUrlUtils are shown as
		// their message in a toast.
		if (!AppState.getInstance().isLoggedIn()) {
			AppUtils.showToast(this, StringDecoder.toString(""));
		} else {
			try {
				PBUrlUtils.openUrlByName(this, StringDecoder.toString(""));
			} catch (Exception e) {
				AppUtils.showToast(this, e.getMessage());
			}
		}
	}

	/**
	 * Starts an intent with a decoded action and the parsed URI from the application context; that
	 * context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required. Failures show a toast
	 * with the exception message.
	 */
	private final void openUrl(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(StringDecoder.toString(""), uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.getApplicationContext().startActivity(intent);
		} catch (Exception e) {
			AppUtils.showToast(this, StringDecoder.toString("") + e.getMessage() +"");
		}
	}

}
