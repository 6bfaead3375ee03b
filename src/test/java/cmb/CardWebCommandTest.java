package cmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.webkit.WebView;

import com.meltara.pboc.CardTestSupport;

import cmb.pb.AppTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import secureelement.EcashApplet;

/** The page's card commands (NfcHelper's CMBNFCDetectDPAN, AppKeys' card functions) answered from the card. */
public class CardWebCommandTest extends AppTestCase {

	private Activity activity;
	private WebView page;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
		page = new WebView(activity);
		activity.setContentView(page);
	}

	@After
	public void takeCardOut() {
		EcashApplet.insert(null);
	}

	private String answer() {
		CardTestSupport.idle();
		return shadowOf(page).getLastLoadedUrl();
	}

	@Test
	public void detectDpanAnswersThePageWithTheCardsNumber() {
		CardTestSupport.phoneWithCard(2345, 100000);
		new NfcHelper(activity, page).execute("cmb://x?callback=onDpan");
		String xml = "<cardinfo><card_no>6225880112345678</card_no><seq>01</seq><dlmamt>100000</dlmamt>"
				+ "<balance>000000002345</balance><expdate>301231</expdate></cardinfo><se_id>6225880112345678</se_id>";
		assertEquals("javascript:onDpan(true," + JSONObject.quote(xml) + ")", answer());
	}

	@Test
	public void cardCommandReadsTheTransactionLogAfterALoad() throws Exception {
		EcashApplet card = CardTestSupport.phoneWithCard(1000, 100000);
		card.process(new byte[] { 0, (byte) 0xA4, 4, 0, 8, (byte) 0xA0, 0, 0, 3, 0x33, 1, 1, 6, 0 });
		// the first GENERATE AC: its data as the card's CDOL1 lays it out, the date 260315 at 17
		byte[] ac = new byte[5 + 25];
		ac[0] = (byte) 0x80;
		ac[1] = (byte) 0xAE;
		ac[4] = 25;
		System.arraycopy(new byte[] { 0x26, 0x03, 0x15 }, 0, ac, 5 + 17, 3);
		card.process(ac);
		card.process(new byte[] { 0x04, (byte) 0xDA, (byte) 0x9F, 0x79, 6, 0, 0, 0, 0, 0x30, 0 });
		new AppKeys(activity, page).execute("cmb://x?function=translog&callback=onLog");
		String url = answer();
		JSONArray args = new JSONArray("[" + url.substring("javascript:onLog(".length(), url.length() - 1) + "]");
		assertTrue(args.getBoolean(0));
		JSONObject log = new JSONObject(args.getString(1));
		assertEquals("9F4F089A039F02069F3602", log.getString("9f4f"));
		assertEquals("260315000000002000" + "0001", log.getString("0"));
		assertEquals("", log.getString("1"));
	}

	@Test
	public void cardCommandRefusesAnUnknownFunctionAndNoNfc() {
		new AppKeys(activity, page).execute("cmb://x?function=format&callback=f");
		assertEquals("javascript:f(false,\"unsupported\")", answer());
		shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(false);
		new NfcHelper(activity, page).execute("cmb://x?callback=g");
		assertEquals("javascript:g(false,\"nfc off\")", answer());
	}
}
