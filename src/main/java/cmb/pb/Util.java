package cmb.pb;

/** Tag arithmetic of the protobuf wire format (a tag is the field number shifted left 3, ORed with the wire type). */
public final class Util {
	private static final int WIRETYPE_END_GROUP = 4;

	public static int getTagWireType(int tag) {
		return tag & 7;
	}

	public static int getTagFieldNumber(int tag) {
		return tag >>> 3;
	}

	public static int makeEndGroupTag(int fieldNumber) {
		return (fieldNumber << 3) | WIRETYPE_END_GROUP;
	}
}
