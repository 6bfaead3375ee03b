package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import cmb.AppManager;
import cmb.pb.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Deep links: the manifest routes the app's links to SchemeEntryActivity, which hands them to their worker. */
public class SchemeEntryActivityTest extends AppTestCase {

	/** Opens the link as a browser does: a VIEW intent, resolved through the manifest. */
	private static Activity open(String link) throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		assertEquals(SchemeEntryActivity.class.getName(), info.activityInfo.name);
		view.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return launch(view);
	}

	/** What AppManager logged of the workers it ran: "class -> status message". */
	private static List<String> workerRuns() {
		List<String> runs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppManager")) {
			runs.add(item.msg);
		}
		return runs;
	}

	@Test
	public void nfcLinkRunsNfcWorker() throws Exception {
		Activity entry = open("cmbpb://NfcWorker?chnlid=01&activity=pay&params=a%3D1");
		assertTrue(entry.isFinishing());
		assertTrue(AppManager.getInstance().getPending().isEmpty());
		// the worker reads the channel and activity under hidden extra names (blank at run time): it
		// stops there, with -3
		assertEquals(1, workerRuns().size());
		assertTrue(workerRuns().get(0), workerRuns().get(0).startsWith("cmb.pb.task.worker.NfcWorker -> -3"));
	}

	@Test
	public void payResultLinkRunsCmbNetPayWorker() throws Exception {
		open("cmbpb://CmbNetPayWorker?result=Y&data=order%201");
		// the result's parameter name and success value are hidden: the link's result is not a success (-2)
		assertEquals(1, workerRuns().size());
		assertTrue(workerRuns().get(0), workerRuns().get(0).startsWith("cmb.pb.task.worker.CmbNetPayWorker -> -2"));
	}

	@Test
	public void linkNamingNoKnownWorkerIsRefused() throws Exception {
		Activity entry = open("cmbpb://Transfer?to=1");
		open("cmbpb://SchemeIntent");
		assertTrue(entry.isFinishing());
		assertTrue(AppManager.getInstance().getPending().isEmpty());
		assertTrue(workerRuns().isEmpty());
	}
}
