package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cmb.StringDecoder;
import cmb.TransferUtil;
import cmb.pb.AppTestCase;
import cmb.pb.R;
import cmb.pb.lu.PBPayeeInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The transfer screens: the form, opened by the transfer command, then its pick lists, the
 * confirmation and the result, each started as the form starts it.
 */
public class TransferScreensTest extends AppTestCase {

	private static Intent intent(Class<? extends Activity> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	private static ArrayList<String> records(String format, int n) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			list.add(String.format(format, i));
		}
		return list;
	}

	private static int radios(Activity activity, int group) {
		RadioGroup g = (RadioGroup) activity.findViewById(group);
		int n = 0;
		for (int i = 0; i < g.getChildCount(); i++) {
			n += g.getChildAt(i) instanceof RadioButton ? 1 : 0;
		}
		return n;
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void transferCommandOpensTheForm() throws Exception {
		PBWebViewActivity host = org.robolectric.Robolectric.buildActivity(PBWebViewActivity.class).get();
		WebView page = new WebView(RuntimeEnvironment.getApplication());
		TransferUtil.handle(host, page, "cmbpb:transfer?type=1&callback=done");
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(TransferViewActivity.class.getName(), started.getComponent().getClassName());
		Activity form = launch(started);
		// each form's layout is looked up by a hidden name (blank at run time): none is found, and the
		// form shows its error instead
		assertNull(form.findViewById(R.id.txtTransAmount));
		assertNotNull(shownDialog());
	}

	@Test
	public void savedPayeesArePagedAndOneIsChosen() throws Exception {
		Intent in = intent(TransferPayeeInfoActivity.class)
				.putStringArrayListExtra(StringDecoder.toString(""), records("<name>Payee %1$d</name><acct>62250000%1$d</acct>", 30));
		Activity payees = launch(in);
		assertEquals(25, radios(payees, R.id.rgTransPayeeInfo));
		assertTrue(shown(payees, R.id.btnTransNext));
		assertTrue(!shown(payees, R.id.btnTransPrev));
		payees.findViewById(R.id.btnTransNext).performClick();
		assertEquals(5, radios(payees, R.id.rgTransPayeeInfo));
		assertTrue(!shown(payees, R.id.btnTransNext));
		payees.findViewById(R.id.btnTransPrev).performClick();
		assertEquals(25, radios(payees, R.id.rgTransPayeeInfo));

		((RadioGroup) payees.findViewById(R.id.rgTransPayeeInfo)).check(3);
		assertTrue(payees.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(payees).getResultCode());
		assertTrue(shadowOf(payees).getResultIntent().getSerializableExtra(StringDecoder.toString("")) instanceof PBPayeeInfo);
	}

	@Test
	public void payeeFilterReadsHiddenFieldNames() throws Exception {
		Intent in = intent(TransferPayeeInfoActivity.class)
				.putStringArrayListExtra(StringDecoder.toString(""), records("<name>Payee %d</name>", 3));
		Activity payees = launch(in);
		android.widget.EditText keyword = (android.widget.EditText) payees.findViewById(R.id.txtTransPayeeInfoKeyWord);
		// a payee's fields are read under hidden tag names (blank at run time), so they are all blank:
		// a keyword matches none, an empty one all
		keyword.setText("Payee 1");
		payees.findViewById(R.id.btnTransFilterPayeeInfo).performClick();
		assertEquals(0, radios(payees, R.id.rgTransPayeeInfo));
		keyword.setText("");
		payees.findViewById(R.id.btnTransFilterPayeeInfo).performClick();
		assertEquals(3, radios(payees, R.id.rgTransPayeeInfo));
	}

	@Test
	public void branchesArePagedAndOneIsChosen() throws Exception {
		Intent in = intent(TransferInlineBankActivity.class)
				.putStringArrayListExtra(StringDecoder.toString(""), records("30858400%02d Branch", 40));
		Activity banks = launch(in);
		int first = radios(banks, R.id.rgTransInlineBank);
		assertTrue(first > 0 && first < 40);
		banks.findViewById(R.id.btnTransNext).performClick();
		assertEquals(40 - first, radios(banks, R.id.rgTransInlineBank));
		((RadioGroup) banks.findViewById(R.id.rgTransInlineBank)).check(1);
		assertTrue(banks.isFinishing());
		assertEquals(String.format("30858400%02d Branch", first + 1),
				shadowOf(banks).getResultIntent().getStringExtra(StringDecoder.toString("")));
	}

	@Test
	public void confirmedTransferStopsAtTheChannelsHiddenCharset() throws Exception {
		Intent in = intent(TransferConfirmActivity.class).putExtra(StringDecoder.toString(""), "<req>7053</req>");
		Activity confirm = launch(in);
		confirm.findViewById(R.id.btnTransConfirmCancel).performClick();
		assertTrue(confirm.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());

		confirm = launch(in);
		confirm.findViewById(R.id.btnTransConfirmOK).performClick();
		for (int i = 0; i < 40 && !confirm.isFinishing(); i++) {
			settle(100);
		}
		// PBReqProc.sendEncrypted encodes the request in a charset named by a hidden string (blank at
		// run time): it fails before anything is sent, with a blank message, which the screen takes for
		// no error: the result screen follows with a blank answer
		assertTrue(confirm.isFinishing());
		Intent next = shadowOf(confirm).getNextStartedActivity();
		assertEquals(TransferOKActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", next.getStringExtra(StringDecoder.toString("")));
	}

	@Test
	public void resultScreenShowsTheBanksAnswer() throws Exception {
		Activity ok = launch(intent(TransferOKActivity.class).putExtra(StringDecoder.toString(""), "Transfer done"));
		assertEquals("Transfer done", text(ok, R.id.tvTransOKMsg));
		ok.findViewById(R.id.btnTransOK).performClick();
		assertTrue(ok.isFinishing());
	}
}
