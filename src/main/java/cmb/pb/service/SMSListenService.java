package cmb.pb.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import cmb.ActivityHolder;
import cmb.AppUtils;
import cmb.StringDecoder;

public class SMSListenService extends Service {

	public static final String EMPTY_TEXT = "";
	private SMSReceiver smsReceiver;

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);

	}

	@Override
	public void onCreate() {

		// 注册广播，监听短信
		IntentFilter intentFilter = new IntentFilter(StringDecoder.toString(""));

		smsReceiver = new SMSReceiver();
		registerReceiver(smsReceiver, intentFilter);

		super.onCreate();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() {
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	public class SMSReceiver extends BroadcastReceiver {

		private static final String SMS_RECEIVED = "";
		private int m_iCurAlreadyShowMsgMaxID = -1;
		private SmsContentObserver m_Smsobserver = new SmsContentObserver(new Handler());
		private Context m_Context;

		public void onReceive(Context context, Intent intent) {

			m_Context = context;
			// 如果是接收短信广播
			if (intent.getAction().equals(StringDecoder.toString(""))) {
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				context.getContentResolver().registerContentObserver(Uri.parse(StringDecoder.toString("")), true, m_Smsobserver);
			}
		}

		private class SmsContentObserver extends ContentObserver {

			public SmsContentObserver(Handler handler) {
				super(handler);
			}

			@Override
			public void onChange(boolean selfChange) {

				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				super.onChange(selfChange);

				Cursor cursor = null;
				try {
					ContentResolver cr = m_Context.getContentResolver();
					cursor = cr.query(Uri.parse(StringDecoder.toString("")), null, StringDecoder.toString(""), new String[] { EMPTY_TEXT }, StringDecoder.toString(""));
					if (null != cursor) {
						boolean messageBreake = false;
						while (cursor.moveToNext()) {
							String number = cursor.getString(cursor.getColumnIndex(StringDecoder.toString("")));
							if (number != null && !number.equals(StringDecoder.toString("")) && !number.equals(StringDecoder.toString("")))
							{
								continue;
							}
							String _id = cursor.getString(cursor.getColumnIndex(StringDecoder.toString("")));
							String body = cursor.getString(cursor.getColumnIndex(StringDecoder.toString("")));
							String type = cursor.getString(cursor.getColumnIndex(StringDecoder.toString("")));
							if (Integer.valueOf(_id) <= m_iCurAlreadyShowMsgMaxID)
								continue;
							AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + _id + StringDecoder.toString("") + type + StringDecoder.toString("") + number + "" + body);
							if (body != null && EMPTY_TEXT.equals(type))
							{
								AppUtils.showAlertDialog(ActivityHolder.getInstance().getCurrentActivity(), StringDecoder.toString("") + number + "", body, StringDecoder.toString(""));
								m_iCurAlreadyShowMsgMaxID = Integer.valueOf(_id);
								messageBreake = true;
							}
							if (messageBreake)
								break;
						}
					}
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
					m_Context.getContentResolver().unregisterContentObserver(m_Smsobserver);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}

			}

		}

	}

}
