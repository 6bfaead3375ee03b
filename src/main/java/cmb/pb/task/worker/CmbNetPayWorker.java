package cmb.pb.task.worker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cmb.ActivityHolder;
import cmb.AppConfig;
import cmb.AppState;
import cmb.AppUtils;
import cmb.BaseWorker;
import cmb.HashUtil;
import cmb.SchemeIntent;
import cmb.StringDecoder;
import cmb.pb.lu.PBUrlUtils;
import cmb.pb.ui.PBWebViewActivity;

public class CmbNetPayWorker extends BaseWorker {
	public static String resultParamName = StringDecoder.toString(""), dataParamName = StringDecoder.toString(""), successResult = StringDecoder.toString("");
	protected static String TAG = CmbNetPayWorker.class.getName();

	@Override
	public int execute(SchemeIntent schemeIntent, StringBuffer msgBuffer) {

		int statusCode = -1;
		if (schemeIntent == null) {
			return statusCode;
		}

		try {
			Uri uri = Uri.parse(schemeIntent.getIntent().getDataString());
			String resultTemp = uri.getQueryParameter(resultParamName);
			AppUtils.logDebug(TAG, resultParamName + "" + resultTemp);
			String dataTemp = uri.getQueryParameter(dataParamName);
			String dataEncode = HashUtil.encode(dataTemp);
			AppUtils.logDebug(TAG, dataParamName + "" + dataTemp);

			boolean isSuccessful = successResult.equalsIgnoreCase(resultTemp);
			if (!isSuccessful) {
				statusCode = -2;
			} else {
				Activity activity = ActivityHolder.getInstance().getCurrentActivity();
				String netUrl = PBUrlUtils.resolveUrl(StringDecoder.toString(""));
				String connectSymbol = netUrl.contains("") ? "" : "";
				String url = netUrl
						+ connectSymbol
						+ StringDecoder.toString("")
						+ dataEncode
						+ StringDecoder.toString("")
						+ ""
						+ StringDecoder.toString("")
						+ AppConfig.clientId + StringDecoder.toString("")
						+ AppState.getInstance().userId + StringDecoder.toString("")
						+ AppState.getInstance().deviceId;
				AppUtils.logDebug(TAG, StringDecoder.toString("") + url);
				// 间隔50毫秒
				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
				Intent intent = new Intent();
				intent.putExtra(StringDecoder.toString(""), PBWebViewActivity.MODE_URL);
				intent.putExtra(StringDecoder.toString(""), url);
				intent.setClass(activity, PBWebViewActivity.class);
				activity.startActivity(intent);
				statusCode = 0;
			}

		} catch (Exception e) {
			msgBuffer.append(e.toString());
			statusCode = -3;
		}
		return statusCode;
	}

}
