package com.meltara.pboc.util;

/** Builds the tagged text that the wallet hands back to its caller. */
public class XmlPacket {

	/** &lt;name&gt;value&lt;/name&gt;; a null value gives an empty node. */
	public static String buildNode(String name, String value) {
		return "<" + name + ">" + (value == null ? "" : value) + "</" + name + ">";
	}
}
