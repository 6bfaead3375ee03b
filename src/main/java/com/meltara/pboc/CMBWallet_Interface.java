package com.meltara.pboc;

import android.content.Context;

import com.meltara.pboc.HttpConnect.MobileNetInfo;
import com.meltara.pboc.scard.Scard;
import com.meltara.pboc.service.AssociatedAccount;
import com.meltara.pboc.termapp.CTermApp;
import com.meltara.pboc.util.ByteUtil;
import com.meltara.pboc.util.Constants;

/** Sets the terminal engine up over a card reader, and asks the portal about the user. */
public class CMBWallet_Interface {

	private final Context context;
	private final Scard scard;

	public CMBWallet_Interface(Context context, Scard scard) {
		this.context = context;
		this.scard = scard;
	}

	/**
	 * Hands the reader to the engine, builds the engine and its portal, and records the SE id;
	 * true when the e-cash applet answers its selection.
	 */
	public boolean init(String seid, String aid) {
		if (scard == null) {
			return false;
		}
		CTermApp.setScard(scard);
		new CTermApp();
		CTermApp.httpPortal.setMobileNetInfo(new MobileNetInfo(context));
		MobileNetInfo.setSeid(seid);
		byte[] id = ByteUtil.hexToBytes(aid == null || aid.length() == 0 ? Constants.APPLICATION_AID_16 : aid);
		return CTermApp.emvCore.selectApplication(id, id.length) == 0;
	}

	/**
	 * The portal's check of the user, its arguments handed on in their order (type, account, PIN, ID
	 * type, ID number): 0 when it passed, 1 when it failed (the reason is in error).
	 */
	public int checkUserAuth(byte authType, String authCode, String deviceID, String seid, String phoneNumber,
			String aidInfo, StringBuffer error) {
		if (seid != null && seid.length() > 0) {
			MobileNetInfo.setSeid(seid);
		}
		boolean ok = CTermApp.httpPortal.checkUserAuth(authType, authCode, deviceID, phoneNumber, aidInfo, "", error);
		return ok ? 0 : 1;
	}

	/** The account bound to the card. */
	public AssociatedAccount retrieveAssociatedAccount() {
		return new AssociatedAccount();
	}
}
