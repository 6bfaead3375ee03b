/*
 * Builds the NFC I/O objects used elsewhere from Android NFC classes: a Mifare Classic adapter or
 * a connected IsoDep channel from a discovered Tag, or an NfcSESMXIO from the default NFC adapter.
 * Each factory returns null instead of throwing when the technology is absent or setup fails.
 */
package com.solrilio.android.nfc.io;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.os.RemoteException;
import android.util.Log;

import com.zallerix.rfcepayment.util.io.mifare.MifareIO;
import com.zallerix.rfcepayment.util.io.smx.RFCSMXIO;

import java.io.IOException;

public class Factory {
	
	public final static int PROGRESS_DIALOG_ID = 0;
	
	public final static String KEY_PROGRESS = "progess";
	public final static String KEY_MSG_COMPLETE = "success";
	public final static String KEY_MSG_EXCEPTION = "exception";
	public final static String KEY_MSG_ALERT = "alertmsg";
	public final static String KEY_MSG_TITLE = "msgtitle";
	
	/**
	 * Walks the tag's technology list and wraps the first Mifare Classic entry; returns null when
	 * none matches, MifareClassic.get returns null, or anything throws.
	 */
	public static MifareIO createAndroidMifareIO(Tag tag) {
		
		MifareIO io = null;
		
		try {
			String[] techList = tag.getTechList();
			for (int i = 0 ; i < techList.length; i++) {
				Log.v("TechList " + i, techList[i]);
				if (techList[i].equalsIgnoreCase(MifareClassic.class.getName())) {
					MifareClassic mifareTag = MifareClassic.get(tag);
					if ( mifareTag == null ) return io;
					io = new MifareClassicAdapter(mifareTag);
					break;
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return io;
	}
	
	public static RFCSMXIO createAndroidRFCSMXIO(Tag tag) {

		RFCSMXIO io = null;
		
		try {
			
			String[] techList = tag.getTechList();
			for (int i = 0 ; i < techList.length; i++) {
				
				Log.v("TechList() " + i, techList[i]);
				if (techList[i].equalsIgnoreCase(IsoDep.class.getName())) {
					IsoDep isoDep = IsoDep.get(tag);
					if (isoDep == null) return io ;
					// Connecting before wrapping means the returned object already holds an open
					// IsoDep link.
					isoDep.connect();
					io = new IsoDepSMXIO(isoDep);
					break;
				}
			}
		} 
		catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return io;
	}
	
	@SuppressWarnings("deprecation")
	public static RFCSMXIO createAndroidSESMXIOImpl(Context context) {
		   
		RFCSMXIO io = null;
		
		// getDefaultAdapter returns null on devices without NFC, and that value is passed on
		// unchanged.
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
		try {
			io = new NfcSESMXIO(nfcAdapter);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return io;
	}
}
