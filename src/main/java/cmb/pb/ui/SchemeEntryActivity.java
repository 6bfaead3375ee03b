/*
 * Handles an incoming scheme intent without showing any UI and finishes at once. It clears the
 * activity holder, parses the intent into a SchemeIntent, and, when a target class is present,
 * stores the SchemeIntent in AppManager's pending map under its key and registers it. The whole
 * sequence runs inside a block synchronized on the string returned by StringDecoder.
 */
package cmb.pb.ui;

import android.os.Bundle;

import cmb.AppManager;
import cmb.ActivityHolder;
import cmb.AppUtils;
import cmb.SchemeIntent;
import cmb.StringDecoder;
import cmb.pb.task.worker.NfcWorker;

public class SchemeEntryActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		synchronized (StringDecoder.toString("")) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

			super.onCreate(savedInstanceState);

			setFlag(true);

			ActivityHolder.getInstance().clear();

			handleIntent();

			// Runs whether or not handleIntent registered anything, so this activity never stays
			// on screen.
			finish();

			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		}
	}

	private final void handleIntent() {
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

		// log the incoming intent
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+getIntent().getScheme()
				+ StringDecoder.toString("")+getIntent().getDataString()+ StringDecoder.toString("")+getIntent().getAction());

		SchemeIntent schemeIntent = new SchemeIntent(getIntent());
		// Without a target class nothing is stored or registered.
		if (schemeIntent.getTargetClass() == null) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
			return;
		}

		// verify the target here
		if (!isTargetValid(schemeIntent)) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
			return;
		}
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

		// put the scheme intent under its key into the pending map
		AppManager.getInstance().getPending().put(schemeIntent.getKey(), schemeIntent);

		// register the scheme intent
		AppManager.getInstance().register(schemeIntent);

		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
	}

	/**
	 * Returns true for every intent. When the target is NfcWorker, it also starts that worker
	 * before the intent is stored and registered.
	 */
	private final boolean isTargetValid(SchemeIntent schemeIntent) {
		String targetClassName = schemeIntent.getTargetClass();
		if (targetClassName != null) {
			if (targetClassName.equals(NfcWorker.class.getName())) {
				AppManager.getInstance().startWorker(targetClassName);
			}
			return true;
		}

		return true;
	}
}
