package cmb.pb.ui;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.CheckBox;

import org.junit.Test;

import cmb.pb.AppTestCase;
import cmb.pb.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends AppTestCase {

	private static boolean secure(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
	}

	private static CheckBox allowSnap(Activity setting) {
		return (CheckBox) setting.findViewById(R.id.CheckBoxAllowSnap);
	}

	@Test
	public void allowScreenshotsChoiceIsStoredAndApplied() throws Exception {
		Activity setting = launch(SettingActivity.class);
		assertTrue(allowSnap(setting).isChecked());
		assertFalse(secure(setting));

		allowSnap(setting).performClick();
		assertTrue(secure(setting));
		Activity next = launch(BottomMenuActivity.class);
		assertTrue(secure(next));
		setting = launch(SettingActivity.class);
		assertFalse(allowSnap(setting).isChecked());

		allowSnap(setting).performClick();
		assertFalse(secure(setting));
		assertTrue(secure(launch(BottomMenuActivity.class)));
	}
}
