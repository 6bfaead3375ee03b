package com.solrilio.android.nfc.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import com.meltara.pboc.CardTestSupport;
import com.solrilio.android.nfc.io.smartcard.AndroidSmartIO;
import com.solrilio.android.nfc.io.smartcard.NFCSmartIOUtil;
import com.solrilio.android.nfc.io.smartcard.RFCSMXIOListener;
import com.solrilio.android.nfc.io.smartcard.SMXIOFactory;
import com.zallerix.rfcepayment.util.ByteUtil;
import com.zallerix.rfcepayment.util.io.mifare.MifareIO;
import com.zallerix.rfcepayment.util.io.smx.RFCSMXIO;

import cmb.pb.AppTestCase;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import nfccard.MifareClassicCard;
import secureelement.EcashApplet;

/** The SE/NFC IO: tag technologies from a Tag, a MIFARE Classic card, and the SE channel of the installed SE service. */
public class NfcIoTest extends AppTestCase {

	private static final byte[] E_CASH = ByteUtil.hexToByteArray("A000000333010106");
	private static final byte[] GET_BALANCE = ByteUtil.hexToByteArray("80CA9F7900");

	@After
	public void takeCardOut() {
		EcashApplet.insert(null);
	}

	/** Tag technologies by the framework's numbers: 1 NfcA, 3 IsoDep, 8 MIFARE Classic. */
	private static Tag tag(int... techs) {
		Bundle[] extras = new Bundle[techs.length];
		for (int i = 0; i < techs.length; i++) {
			extras[i] = new Bundle();
			if (techs[i] == 1) {
				extras[i].putShort("sak", (short) 0x08);
				extras[i].putByteArray("atqa", new byte[] { 0x04, 0x00 });
			}
		}
		return Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, techs, extras, 0L);
	}

	@Test
	public void isoDepAndMifareComeFromTheirTags() {
		assertTrue(Factory.createAndroidRFCSMXIO(tag(1, 3)) instanceof IsoDepSMXIO);
		assertNull(Factory.createAndroidRFCSMXIO(tag(1)));
		assertTrue(Factory.createAndroidMifareIO(tag(1, 8)) instanceof MifareClassicAdapter);
		assertNull(Factory.createAndroidMifareIO(tag(1, 3)));
	}

	/** A MIFARE Classic card through the SDK's MifareIO: the manufacturer block read under sector 0's key A; a wrong key is refused and ends the sector's access. */
	@Test
	public void aMifareManufacturerBlockIsReadUnderItsSectorsKey() throws Exception {
		byte[] keyA = ByteUtil.hexToByteArray("A0A1A2A3A4A5");
		MifareIO io = Factory.createAndroidMifareIO(new MifareClassicCard(new byte[] { 1, 2, 3, 4 }, keyA, ByteUtil.hexToByteArray("B0B1B2B3B4B5")).tag());
		assertTrue(io.authenticateSectorWithKeyA(0, keyA));
		assertArrayEquals(ByteUtil.hexToByteArray("01020304040000000000000000000000"), io.readBlock(0));
		assertThrows(IOException.class, () -> io.readBlock(4));

		assertFalse(io.authenticateSectorWithKeyA(0, ByteUtil.hexToByteArray("FFFFFFFFFFFF")));
		assertThrows(IOException.class, () -> io.readBlock(0));
		io.close();
	}

	/** Opens the e-cash applet's channel through SMXIOFactory and reads the balance over it. */
	private static String balanceOverChannel() throws Exception {
		final AndroidSmartIO[] ready = new AndroidSmartIO[1];
		SMXIOFactory.getBasicChannelIO(RuntimeEnvironment.getApplication(), E_CASH, new RFCSMXIOListener() {
			public void onConnected(AndroidSmartIO io) {
				ready[0] = io;
			}

			public void exceptionCaught(Throwable exception) {
				throw new AssertionError(exception);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return ByteUtil.byteArrayToHex(ready[0].exchange(GET_BALANCE));
	}

	@Test
	public void theSeChannelGoesThroughTheInstalledService() throws Exception {
		CardTestSupport.phoneWithCard(4321, 100000);
		// no vendor service: the Open Mobile API
		assertEquals("9F79060000000043219000", balanceOverChannel());
		// NXP's service 4.1.2: the NFC execution environment behind NXP's controller
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo nxp = new PackageInfo();
		nxp.packageName = "com.ralvelor.nfceeapi.service";
		nxp.versionName = "4.1.2_r1";
		shadowOf(app.getPackageManager()).installPackage(nxp);
		assertEquals("9F79060000000043219000", balanceOverChannel());
	}

	@Test
	public void theWaitSeesAnObjectSetWhileItWaits() throws Exception {
		final AtomicReference<Object> io = new AtomicReference<Object>();
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			io.set(new Object());
		}).start();
		NFCSmartIOUtil.waitForObjectNotNull(io, NFCSmartIOUtil.MAX_RETRY_COUNT, NFCSmartIOUtil.WAIT_INTERVAL_MS);
		assertNotNull(io.get());
	}

	@Test
	public void theEmbeddedSeOpensThroughTheNfcAdapter() throws Exception {
		CardTestSupport.phoneWithCard(7, 100000);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		RFCSMXIO io = Factory.createAndroidSESMXIOImpl(RuntimeEnvironment.getApplication());
		io.exchange(ByteUtil.hexToByteArray("00A4040008A00000033301010600"));
		assertEquals("9F79060000000000079000", ByteUtil.byteArrayToHex(io.exchange(GET_BALANCE)));
	}
}
