package com.meltara.pboc.util;

import com.meltara.pboc.scard.CTLV_Obj;

import java.util.Vector;

/** Lists of TLV objects (Vectors of CTLV_Obj), DOLs and dates, as the EMV engine keeps them. */
public class BaseUtils {

	/** The first object with the tag in the list, null when none. */
	public static CTLV_Obj findByTag(Vector list, int tag) {
		if (list == null) {
			return null;
		}
		for (int i = 0; i < list.size(); i++) {
			CTLV_Obj obj = (CTLV_Obj) list.elementAt(i);
			if (obj != null && obj.getTag() == tag) {
				return obj;
			}
		}
		return null;
	}

	public static CTLV_Obj findTlv(Vector list, int tag) {
		return findByTag(list, tag);
	}

	/** Puts the object in the list, in place of one with the same tag; 0 when done, -1 for no object. */
	public static int putTlv(Vector list, CTLV_Obj obj) {
		if (obj == null) {
			return -1;
		}
		removeByTag(list, obj.getTag());
		list.addElement(obj);
		return 0;
	}

	/** Adds the object at the end of the list; 0 when done, -1 for no object. */
	public static int addObjToList(Vector list, CTLV_Obj obj) {
		if (obj == null) {
			return -1;
		}
		list.addElement(obj);
		return 0;
	}

	/** Removes every object with the tag from the list. */
	public static void removeByTag(Vector list, int tag) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (((CTLV_Obj) list.elementAt(i)).getTag() == tag) {
				list.removeElementAt(i);
			}
		}
	}

	/**
	 * Reads a data object list (tag and length pairs, no values) into tags, one CTLV_Obj per entry
	 * with a zero value of the asked length; returns the sum of the lengths.
	 */
	public static int parseDol(byte[] dol, int len, Vector tags) {
		tags.removeAllElements();
		int total = 0;
		int p = 0;
		while (p < len) {
			int tag = dol[p++] & 0xFF;
			if ((tag & 0x1F) == 0x1F) {
				while (p < len) {
					byte b = dol[p++];
					tag = (tag << 8) | (b & 0xFF);
					if ((b & 0x80) == 0) {
						break;
					}
				}
			}
			if (p >= len) {
				break;
			}
			int n = dol[p++] & 0xFF;
			tags.addElement(new CTLV_Obj(tag, new byte[n]));
			total += n;
		}
		return total;
	}

	/** Reads the objects that follow one another in the first len bytes into list; returns how many. */
	public static int parseTlvList(byte[] data, int len, Vector list) {
		byte[] part = new byte[Math.min(len, data.length)];
		System.arraycopy(data, 0, part, 0, part.length);
		int p = 0;
		int count = 0;
		while (p < part.length) {
			CTLV_Obj obj = new CTLV_Obj(part, p);
			if (obj.getSize() == 0) {
				break;
			}
			while (part[p] == 0x00 || part[p] == (byte) 0xFF) {
				p++;
			}
			p += obj.getSize();
			list.addElement(obj);
			count++;
		}
		return count;
	}

	/** Negative, 0 or positive as a is before, on or after b. */
	public static int compareDates(YYMMDD a, YYMMDD b) {
		if (a.year != b.year) {
			return a.year - b.year;
		}
		if (a.month != b.month) {
			return a.month - b.month;
		}
		return a.day - b.day;
	}
}
