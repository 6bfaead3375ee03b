package cmb.pb.service;

import android.content.Intent;
import android.nfc.cardemulation.OffHostApduService;
import android.os.IBinder;
import android.util.Log;

import cmb.StringDecoder;

public class PaymentService extends OffHostApduService {

	private String TAG = StringDecoder.toString("");

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, StringDecoder.toString(""));
		return null;
	}
}
