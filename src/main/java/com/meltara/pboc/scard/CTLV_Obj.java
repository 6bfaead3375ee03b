package com.meltara.pboc.scard;

import java.util.Vector;

/**
 * One BER-TLV data object of the card (EMV Book 3, annex B): its tag (one to three bytes, as an int
 * such as 0x9F36), its value, and for a constructed tag (bit 6 of the first byte set) the objects its
 * value holds. Bytes 00 and FF between objects are padding.
 */
public class CTLV_Obj {
	private int tag;
	private byte[] value;
	/** Bytes that the object took where it was parsed (tag, length and value). */
	private int size;
	private Vector children = new Vector();

	/** An object with the given tag and value. */
	public CTLV_Obj(int tag, byte[] value) {
		this.tag = tag;
		this.value = value == null ? new byte[0] : value;
		this.size = encodedTagLength(tag) + (this.value.length < 0x80 ? 1 : this.value.length < 0x100 ? 2 : 3) + this.value.length;
		parseChildren();
	}

	/**
	 * The object encoded at offset (padding skipped); an empty or cut-off encoding gives tag 0 and an
	 * empty value.
	 */
	public CTLV_Obj(byte[] data, int offset) {
		this.value = new byte[0];
		int p = offset;
		while (data != null && p < data.length && (data[p] == 0x00 || data[p] == (byte) 0xFF)) {
			p++;
		}
		if (data == null || p >= data.length) {
			return;
		}
		int start = p;
		int t = data[p++] & 0xFF;
		if ((t & 0x1F) == 0x1F) {
			do {
				if (p >= data.length) {
					return;
				}
				t = (t << 8) | (data[p] & 0xFF);
			} while ((data[p++] & 0x80) != 0);
		}
		if (p >= data.length) {
			return;
		}
		int len = data[p++] & 0xFF;
		if (len > 0x80) {
			int count = len & 0x7F;
			len = 0;
			for (int i = 0; i < count; i++) {
				if (p >= data.length) {
					return;
				}
				len = (len << 8) | (data[p++] & 0xFF);
			}
		}
		if (p + len > data.length) {
			return;
		}
		this.tag = t;
		this.value = new byte[len];
		System.arraycopy(data, p, this.value, 0, len);
		this.size = p + len - start;
		parseChildren();
	}

	private static int encodedTagLength(int tag) {
		return tag > 0xFFFF ? 3 : tag > 0xFF ? 2 : 1;
	}

	private boolean isConstructed() {
		int first = tag;
		while (first > 0xFF) {
			first >>= 8;
		}
		return (first & 0x20) != 0;
	}

	private void parseChildren() {
		if (!isConstructed()) {
			return;
		}
		int p = 0;
		while (p < value.length) {
			CTLV_Obj child = new CTLV_Obj(value, p);
			if (child.size == 0) {
				break;
			}
			children.addElement(child);
			p += child.padding(value, p) + child.size;
		}
	}

	private int padding(byte[] data, int offset) {
		int n = 0;
		while (offset + n < data.length && (data[offset + n] == 0x00 || data[offset + n] == (byte) 0xFF)) {
			n++;
		}
		return n;
	}

	public int getTag() {
		return tag;
	}

	/** Length of the value. */
	public int getLength() {
		return value.length;
	}

	public byte[] getValue() {
		return value;
	}

	/** Bytes of the whole encoding (tag, length and value). */
	public int getSize() {
		return size;
	}

	public int getChildCount() {
		return children.size();
	}

	public CTLV_Obj getChild(int index) {
		return index < children.size() ? (CTLV_Obj) children.elementAt(index) : null;
	}

	/** The first object with the tag among the children and theirs, depth first; null when none. */
	public CTLV_Obj findChild(int tag) {
		for (int i = 0; i < children.size(); i++) {
			CTLV_Obj child = (CTLV_Obj) children.elementAt(i);
			if (child.tag == tag) {
				return child;
			}
			CTLV_Obj inner = child.findChild(tag);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}
}
