package cmb.pb.task.worker;

import android.content.Intent;
import android.os.Bundle;

import org.dom4j.Element;

import cmb.AppState;
import cmb.AppUtils;
import cmb.BaseWorker;
import cmb.SchemeIntent;
import cmb.StringDecoder;
import cmb.XmlUtils;
import cmb.pb.lu.PBLuBaseFunc;
import cmb.pb.util.CrashApplication;

public class NfcWorker extends BaseWorker {

	protected static String TAG = StringDecoder.toString("");

	@Override
	public int execute(SchemeIntent schemeIntent, StringBuffer msgBuffer) {

		AppUtils.logInfo(TAG, StringDecoder.toString(""));

		int statusCode = -1;
		if (schemeIntent == null) {
			msgBuffer.append(StringDecoder.toString(""));
			return statusCode;
		}

		try {
			// 解析启动的Activity
			Intent intent = schemeIntent.getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				msgBuffer.append(StringDecoder.toString(""));
				statusCode = -2;
				return statusCode;
			}

			String chnlid = bundle.getString(StringDecoder.toString(""));
			String activity = bundle.getString(StringDecoder.toString(""));
			if (chnlid == null || chnlid.length() == 0 || activity == null || activity.length() == 0) {
				msgBuffer.append(StringDecoder.toString(""));
				statusCode = -3;
				return statusCode;
			}
			String params = bundle.getString(StringDecoder.toString(""));
			if (params == null) {
				params = "";
			}
			AppUtils.logInfo(TAG, StringDecoder.toString("") + chnlid + StringDecoder.toString("") + activity + StringDecoder.toString("") + params);

			// 获取菜单元素
			Element menuElement = null;

			String menuId;
			if (!AppState.getInstance().isLoggedIn()) {
				menuElement = CrashApplication.getInstance().getResultElement();
			} else {
				menuElement = CrashApplication.getInstance().getConfigElement();
			}

			AppUtils.logInfo(TAG, StringDecoder.toString(""));
			Element element;
			try {
				element = XmlUtils.findElement(menuElement, StringDecoder.toString(""), StringDecoder.toString(""));
			} catch (Exception e) {
				msgBuffer.append(e.toString());
				statusCode = -6;
				return statusCode;
			}
			AppUtils.logInfo(TAG, StringDecoder.toString(""));
			if (element == null) {
				msgBuffer.append(StringDecoder.toString(""));
				statusCode = -7;
				return statusCode;
			}

			menuId = element.attributeValue(StringDecoder.toString(""));
			if (menuId == null) {
				msgBuffer.append(StringDecoder.toString(""));
				statusCode = -8;
				return statusCode;
			}
			AppUtils.logInfo(TAG, StringDecoder.toString("") + menuId);

			try {
				String funcCode = StringDecoder.toString("") + chnlid + StringDecoder.toString("") + activity;
				if (params.length() > 0) {
					funcCode += StringDecoder.toString("") + params;
				}
				PBLuBaseFunc.navigate(menuId, funcCode);
			} catch (Exception e) {
				msgBuffer.append(e.toString());
				statusCode = -9;
				return statusCode;
			}
			AppUtils.logInfo(TAG, StringDecoder.toString(""));
			statusCode = 0;
			return statusCode;
		} catch (Exception e) {
			msgBuffer.append(e.toString());
			AppUtils.logInfo(TAG, StringDecoder.toString("") + e.toString());
			statusCode = -20;
			return statusCode;
		}
	}
}
