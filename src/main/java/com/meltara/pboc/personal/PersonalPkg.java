package com.meltara.pboc.personal;

import com.meltara.pboc.scard.Scard;
import com.meltara.pboc.util.ByteUtil;
import com.meltara.pboc.util.Encoder;

import java.util.Vector;

/**
 * One package (sn counts the packages of one personalisation) of over-the-air personalisation from the portal: its command APDUs in hex, each
 * preceded by its length in one byte. execute sends them in order and stops at the first that the
 * card does not answer 9000; respData is then the hex of the card's last response, status word last.
 */
public class PersonalPkg {
	public Vector apduList = new Vector();
	public boolean execFlag = false;
	public String respData = "";
	private final Scard scard;

	public PersonalPkg(Scard scard, int sn, String data) {
		this.scard = scard;
		if (data == null) {
			return;
		}
		try {
			byte[] b = ByteUtil.hexToBytes(data);
			int p = 0;
			while (p < b.length) {
				int len = b[p++] & 0xFF;
				if (len < 4 || p + len > b.length) {
					apduList.removeAllElements();
					return;
				}
				byte[] apdu = new byte[len];
				System.arraycopy(b, p, apdu, 0, len);
				apduList.addElement(apdu);
				p += len;
			}
		} catch (RuntimeException e) {
			apduList.removeAllElements();
		}
	}

	public void execute() {
		execFlag = false;
		respData = "";
		if (scard == null) {
			return;
		}
		for (int i = 0; i < apduList.size(); i++) {
			byte[] rsp = scard.ExchangeApdu((byte[]) apduList.elementAt(i));
			if (rsp == null || rsp.length < 2) {
				respData = "0000";
				return;
			}
			respData = Encoder.bytes2hex(rsp);
			if (rsp[rsp.length - 2] != (byte) 0x90 || rsp[rsp.length - 1] != 0x00) {
				return;
			}
		}
		execFlag = apduList.size() > 0;
	}
}
