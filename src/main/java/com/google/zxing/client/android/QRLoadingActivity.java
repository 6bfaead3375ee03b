/*
 * Runs after a QR scan with its nav bar hidden: initData reads the scanned text from the launching
 * intent, classifies it and finishes at once with an outcome code. Every outcome goes through
 * finishLoadActivity, which puts the code in the "result" extra, returns RESULT_OK and fades out,
 * so callers must read the extra rather than the Android result code. The network check runs
 * first, before any parsing.
 */
package com.google.zxing.client.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cmb.shield.InstallDex;

import com.meltara.compbaselib.utils.NetworkUtils;
import com.meltara.compbaselib.utils.QRCodeUtil;
import com.meltara.zh.uilib.ui.ZHNavbar;
import com.mb.zhaohusdk.R;
import com.mb.zhaohusdk.ui.DialogFactory;
import com.mb.zhaohusdk.ui.activitys.CMBBaseActivity;
import com.mb.zhaohusdk.utils.FinLog;
import com.mb.zhaohusdk.utils.QRCode;
import com.mb.zhaohusdk.utils.QRCodeManager;

public class QRLoadingActivity extends CMBBaseActivity {
	
	/**
	 * Outcome codes written to the "result" extra; these names carry the same values as the
	 * matching ones in QRLoadingConst.
	 */
	public static final int RESULT_TYPE_NETWORK_NA = 0;
	public static final int RESULT_TYPE_CONTACT_CARD_SUCESS = 1;
	public static final int RESULT_TYPE_GROUP_ME = 2;
	public static final int RESULT_TYPE_GROUP_NEW = 3;
	public static final int RESULT_TYPE_REG_CHECK_SUCESS = 4;
	public static final int RESULT_TYPE_REG_CHECK_DELETE = 5;
	public static final int RESULT_TYPE_PUBLIC = 6;
	public static final int RESULT_TYPE_QR_ERROR = -1;
	public static final int RESULT_TYPE_FAIL = -2;
	
	private Intent data;
	private long userId;
	
	private ProgressDialog mDialog;
	
	public QRLoadingActivity() {
		InstallDex.stub();
	}
	
	@Override
	protected void onInitPresenter() {
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.acitvity_qr_loading;
	}

	@Override
	protected void findViewById() {

	}
	
	@Override
	protected void initNavBar(ZHNavbar navBar) {
		navBar.setVisibility(View.GONE);
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		// Created before the network check so that every early return hands back a non-null intent
		// carrying at least the "result" extra.
		data = new Intent();
		if (!NetworkUtils.isNetworkAvailable(this)) {
			finishLoadActivity(RESULT_TYPE_NETWORK_NA);
			return;
		}
		
		String content = QRCodeManager.parseActivityResult(getIntent()).getContents();
		final byte type = QRCodeUtil.getQRType(content);
		FinLog.e("CaptureActivityHandler", "contents:" + content + "  type:" + type);
		switch (type) {
		// Only QR type 18 is handled; any other type falls to default and returns
		// RESULT_TYPE_QR_ERROR (-1).
		case 18: {
			long channelId = QRCodeUtil.getIdFromCode(content);
			if (channelId <= 0 || !QRCode.isMyChannel(content)) { // 非自己或俩商的公众号二维码，不解析
				finishLoadActivity(RESULT_TYPE_QR_ERROR);
				return;
			}
			// For example an id of 42 from a code that passes the channel check is returned as the
			// long extra "publicId" together with result 6.
			data.putExtra("publicId", channelId);
			finishLoadActivity(RESULT_TYPE_PUBLIC);
			break;
		}
		default:
			finishLoadActivity(RESULT_TYPE_QR_ERROR);
			break;
		}
		
	}
	
	private void finishLoadActivity(int resultCode) {
		// Kept as a guard so the method also works if it is called before initData has created the
		// intent.
		if (data == null) {
			data = new Intent();
		}
		dismissDialog();
		data.putExtra("result", resultCode);	
		
		setResult(RESULT_OK, data);
		finish();
		overridePendingTransition(R.anim.av_menu_fade_in, R.anim.av_menu_fade_out);
	}
	
	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	private void showDialog() {
		dismissDialog();
		mDialog = DialogFactory.createIndeterminateProgressDialog(QRLoadingActivity.this, null, getResources().getString(R.string.add_addloading), true, true, mCancelListener);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}
	
	/**
	 * Attached to the progress dialog in showDialog; cancelling finishes without setResult, so the
	 * caller gets Android's RESULT_CANCELED and no "result" extra.
	 */
	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		{
			InstallDex.stub();
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
			overridePendingTransition(R.anim.av_menu_fade_in, R.anim.av_menu_fade_out);
		}
	};
}
