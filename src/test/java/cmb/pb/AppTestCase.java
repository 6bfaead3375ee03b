package cmb.pb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import bankserver.BankServer;
import cmb.AppUtils;
import cmb.XmlUtils;
import cmb.pb.lu.PBCommonLoginFunc;
import cmb.pb.util.CrashApplication;

/**
 * Base of the app's tests: Robolectric creates the manifest's Application for each test; the app's
 * own singletons (which a phone's new process starts fresh) are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

	private static final String[][] SINGLETONS = {
			{ "cmb.AppState", "instance" }, { "cmb.AppManager", "instance" }, { "cmb.PrefStore", "instance" },
			{ "cmb.ActivityHolder", "instance" }, { "cmb.Crypto", "instance" }, { "cmb.FavoriteManager", "instance" },
			{ "cmb.SdkInitializer", "instance" }, { "cmb.AppConfig", "loaded" },
			{ "cmb.pb.lu.PBCommonLoginFunc", "loggedIn" }, { "app.ui.TaskManager", "instance" } };

	@After
	public void clearAppState() throws Exception {
		if (BankServer.current() != null) {
			BankServer.current().stop();
		}
		for (String[] s : SINGLETONS) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
		}
	}

	/**
	 * The launcher's init request against the bank stand-in (PBCommonLoginFunc.fetchLoginConfig, which
	 * stops at the reply's hidden charset), driven past its hidden names: the reply, read as UTF-8, goes
	 * on to parseLoginConfig, and its pi part (a config value of a hidden name) to the result element.
	 */
	protected static BankServer runInit() throws Exception {
		BankServer server = BankServer.start();
		PBCommonLoginFunc.fetchLoginConfig(new StringBuffer(), true);
		List<BankServer.Request> sent = server.requests(BankServer.CONFIG_PATH);
		String reply = sent.get(sent.size() - 1).reply;
		ReflectionHelpers.callStaticMethod(PBCommonLoginFunc.class, "parseLoginConfig",
				ClassParameter.from(String.class, reply),
				ClassParameter.from(StringBuffer.class, new StringBuffer()));
		CrashApplication.getInstance().setResultElement(XmlUtils.parse(AppUtils.getTagValue(reply, "pi")));
		return server;
	}

	/** The launcher intent that the manifest names. */
	protected static Intent launcherIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** Starts a screen as the start command does (a start that throws is kept as far as it got). */
	protected static Activity launch(Intent intent) throws Exception {
		return StartApp.launch(intent);
	}

	protected static Activity launch(Class<? extends Activity> type) throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static void settle(long millis) throws InterruptedException {
		StartApp.settle(millis);
	}

	protected static List<String> texts(Activity activity) {
		return StartApp.visibleTexts(activity.getWindow().getDecorView());
	}

	/** The dialog shown last, or null when none shows. */
	protected static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	protected static List<String> texts(Dialog dialog) {
		return StartApp.visibleTexts(dialog.getWindow().getDecorView());
	}

	/** The view of a dialog with the given id (ConfirmDialog's and the layouts it shows). */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(Dialog dialog, int id) {
		return (T) dialog.getWindow().getDecorView().findViewById(id);
	}

	/** Clicks a ConfirmDialog's positive (OK) or negative (cancel) button. */
	protected static void click(Dialog dialog, boolean positive) {
		View button = ReflectionHelpers.getField(dialog, positive ? "positiveButton" : "negativeButton");
		button.performClick();
	}

	/** Clicks the screen's view that shows the text (a side-menu item). */
	protected static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
