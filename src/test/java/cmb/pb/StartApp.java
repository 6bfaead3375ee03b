package cmb.pb;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import bankserver.BankServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn test -Dstart): starts the bank backend's stand-in (stubs/bankserver), then
 * runs the app in Robolectric as a phone starts it. Robolectric
 * creates the manifest's Application; this then starts the manifest's MAIN/LAUNCHER activity, lets the
 * main looper's work run, prints each screen's class and visible texts, saves a PNG of it under
 * target/start/, and follows each activity that a screen starts, for a bounded number of steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	static final int MAX_SCREENS = 8;

	@Test
	public void start() throws Exception {
		BankServer backend = BankServer.start();
		System.out.println("Bank backend stand-in: " + backend.baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File dir = new File("target/start");
		dir.mkdirs();
		for (int step = 1; step <= MAX_SCREENS && next != null; step++) {
			Activity activity = launch(next);
			String name = activity.getClass().getName();
			System.out.println("== Screen " + step + ": " + name);
			for (String text : visibleTexts(activity.getWindow().getDecorView())) {
				System.out.println("   " + text);
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("   dialog: " + visibleTexts(dialog.getWindow().getDecorView()));
			}
			File png = new File(dir, String.format("%02d-%s.png", step, activity.getClass().getSimpleName()));
			screenshot(activity, dialog, png);
			System.out.println("   screenshot: " + png);
			next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	/**
	 * Starts the activity that an intent names and lets the work it posts run for a while. Where the
	 * screen's own start throws, that is reported and the screen is kept as far as it got.
	 */
	public static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		try {
			controller.setup().visible();
		} catch (RuntimeException e) {
			System.out.println("   the screen's start stopped: " + e);
			for (StackTraceElement frame : e.getStackTrace()) {
				if (frame.getClassName().startsWith("cmb.")) {
					System.out.println("     at " + frame);
					break;
				}
			}
			controller.visible();
		}
		settle(3000);
		return controller.get();
	}

	/** Runs the main looper's work, giving background threads up to the given time to post theirs. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown TextViews (buttons included) under a view. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the screen, and a dialog that shows over it, into a PNG file. */
	public static void screenshot(Activity activity, Dialog dialog, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = Math.max(root.getWidth(), 1);
		int height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View dialogView = dialog.getWindow().getDecorView();
			canvas.save();
			canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
