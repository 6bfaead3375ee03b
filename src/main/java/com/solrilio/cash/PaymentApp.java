/*
 * Keeps one payment application's directory entry (identifier, label, priority, optional priority
 * label, package name, record number) and moves it between TLV bytes and Java values. disassemble
 * fills the fields by scanning a buffer for a 0x61 template, and toBytes4PPSE writes identifier,
 * label and priority back out under tags 0x4F, 0x50 and 0x87. Getters turn stored bytes into hex
 * or UTF-8 text. toBytes4PPSE, getLabel and getPriorLabel expect their fields to have been set
 * first.
 */
package com.solrilio.cash;

import cmb.shield.InstallDex;

import com.zallerix.rfcepayment.util.ByteUtil;

import java.io.UnsupportedEncodingException;

public class PaymentApp {
	private byte[] label;//应用标签
	private byte[] aid;
	private byte priorID;//应用优先级
	private byte[] priorLabel;//为应用配置的优先级标签
	private byte[] apkPackge;//应用的包名
	/**
	 * Stays -1 until setRecordNO is called; disassemble never sets it.
	 */
	private int recordNO = -1;//记录号

	public PaymentApp() {
		InstallDex.stub();
	}

	/**
	 * Skips bytes until it finds a 0x61 template, parses only that first template, and returns the
	 * index of its last consumed byte; with no template it returns buff.length. Lengths are read
	 * as signed bytes, so each must be below 0x80, and the buffer must hold at least one byte
	 * after each parsed field because the next tag is read without a bounds check.
	 */
	public short disassemble(byte[] buff, short offset) {
		while (offset < buff.length) {
			int cl = buff[offset++];
			switch (cl) {
			case Constants.IDENTIFIER:
				// skip the template length and the ADF name tag
				offset += 2;
				// For 61 0C 4F 07 ..., offset sits on 0C after the 0x61, and skipping two bytes
				// lands on the length 07.
				aid = new byte[buff[offset++]];
				System.arraycopy(buff, offset, aid, 0, aid.length);
				offset += aid.length;
				if (buff[offset] == Constants.APPLICATION_LABEL_TAG) {
					offset++;
					label = new byte[buff[offset++]];
					System.arraycopy(buff, offset, label, 0, label.length);
					offset += label.length;
				}
				// The two bytes must match in order, 0x9F then 0x12; if only 0x9F matches, offset
				// stays one byte further on and the priority check reads the byte after it.
				if (buff[offset] == Constants.APPLICATION_PRIOR_LABEL1) {
					offset++;
					if (buff[offset] == Constants.APPLICATION_PRIOR_LABEL2) {
						offset++;
						priorLabel = new byte[buff[offset++]];
						System.arraycopy(buff, offset, priorLabel, 0,
								priorLabel.length);
						offset += priorLabel.length;
					}
				}
				if (buff[offset] == Constants.APPLICATION_PRIOR_IDENTIFIER) {
					// skip the tag and its length byte
					offset += 2;
					priorID = buff[offset++];
				}
				// offset is one past the last consumed byte, so subtracting 1 gives the index of
				// that byte.
				return (short) (offset - 1);

			default:
				break;
			}

		}
		return offset;
	}

	public String getAid() {
		if (aid == null) {
			return null;
		}
		return ByteUtil.byteArrayToHex(aid);
	}

	public String getApkPackge() {
		if (apkPackge == null) {
			return null;
		}
		try {
			return new String(apkPackge, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Decodes with the platform default charset if UTF-8 is unavailable.
		return new String(apkPackge);
	}

	/**
	 * Unlike getAid this has no null check, so the label must be set before calling.
	 */
	public String getLabel() {
		try {
			return new String(label, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new String(label);
	}

	public byte getPriorID() {
		return priorID;
	}

	public String getPriorLabel() {
		try {
			return new String(priorLabel, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new String(priorLabel);
	}

	/**
	 * @return the recordNO
	 */
	public int getRecordNO() {
		return recordNO;
	}

	public void setAid(byte[] buff, int offset, int len) {
		this.aid = new byte[len];
		System.arraycopy(buff, offset, aid, 0, len);
	}

	/**
	 * Any conversion failure is rethrown as IllegalArgumentException with the original as cause.
	 */
	public void setAid(String aidStr) {
		try {
			this.aid = ByteUtil.hexToByteArray(aidStr);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void setApkPackge(byte[] apkPackge) {
		this.apkPackge = apkPackge;
	}

	public void setLabel(byte[] buff, int offset, int len) {
		this.label = new byte[len];
		System.arraycopy(buff, offset, label, 0, len);
	}

	public void setLabel(String label) {
		// Truncates to 20 characters, not bytes, and encodes with the platform default charset, so
		// the byte length can exceed 20 for multi-byte characters while getLabel decodes as UTF-8.
		if (label.length() > 20) {
			this.label = label.substring(0, 20).getBytes();
		} else {
			this.label = label.getBytes();
		}
	}

	public void setPriorID(byte priorID) {
		this.priorID = priorID;
	}

	public void setPriorLabel(String priorLabel) {
		// Same rule with a limit of 32 characters.
		if (priorLabel.length() > 32) {
			this.priorLabel = priorLabel.substring(0, 32).getBytes();
		} else {
			this.priorLabel = priorLabel.getBytes();
		}
	}

	/**
	 * @param recordNO
	 *            the recordNO to set
	 */
	public void setRecordNO(int recordNO) {
		this.recordNO = recordNO;
	}

	public byte[] toBytes4PPSE() {
		// Three TLV entries: tag and length around aid, tag and length around label, and three
		// bytes for the priority entry. A 7-byte aid with a 10-byte label gives 2+7+2+10+3 = 24.
		int length = 1 + 1 + aid.length + 1 + 1 + label.length + 1 + 1 + 1;
		byte[] buff = new byte[length];
		int offset = 0;
		buff[offset++] = Constants.ADF_LABEL_TAG;
		// Single-byte length form, so aid and label must each be at most 127 bytes to keep a
		// positive length byte.
		buff[offset++] = (byte) aid.length;
		System.arraycopy(aid, 0, buff, offset, aid.length);
		offset += aid.length;
		buff[offset++] = Constants.APPLICATION_LABEL_TAG;
		buff[offset++] = (byte) label.length;
		System.arraycopy(label, 0, buff, offset, label.length);
		offset += label.length;
		buff[offset++] = Constants.APPLICATION_PRIOR_IDENTIFIER;
		buff[offset++] = 0x01;
		buff[offset++] = priorID;
		return buff;
	}
}
