/*
 * Carries one push message and converts it between an Android Bundle, an XML-like string and plain
 * field values. The Bundle constructor reads back what toBundle writes. Every Bundle key and
 * markup fragment is rebuilt at run time by decodeString from the shared encodedData table, and
 * the constructor and toBundle pass identical arguments for each field, so keys on both sides
 * match. Setters only store values; null or empty values are filtered later, by toBundle and
 * toXml. Equality and hashing cover only the base packet plus content, alias, payload, regId and
 * clientId.
 */
package com.xiaomi.smack.packet;

import android.os.Bundle;
import android.text.TextUtils;

public class PushMessage extends Packet {
    private String clientId = null;
    private String content;
    private String regId = null;
    private boolean ackRequested = false;
    private String alias;
    private String payload;
    private String target;
    /**
     * These four start empty rather than null, but the Bundle constructor overwrites them with
     * getString, which yields null for an absent key; toBundle and toXml use TextUtils.isEmpty for
     * them, so null and empty behave alike.
     */
    private String description = "";
    private String title = "";
    private String extra = "";
    private String notifyExtra = "";
    private boolean passThrough = false;
    private String contentType;
    /**
     * Each entry plus 10 is the step between consecutive character codes in decodeString, and some
     * entries are also used below as start indexes, lengths and seeds, so changing any entry can
     * alter several keys and fragments at once.
     */
    private static final byte[] encodedData = {53, -52, -98, -2, -23, 59, -22, 0, -23, -14, -7, -48, 78, -21, -11, -8, -5, -64, -37, 9, -14, -31, 4, -4, -22, -18, 11, -22, 0, -23, -14, -7, 9, -14, -31, 4, -4, -22, -18, -3, 3, -24, 2, 78, -21, -11, -60, 40, -21, 3, -17, -52, -37, 74, -5, -19, -21, -50, -37, 9, -14, -31, 4, -4, -22, -18, 10, -24, 2, 9, -14, -31, 4, -4, -22, -18, 3, -21, 3, -17, -23, 58, -8, -29, -2, -15, -12, 7, -64, 9, -14, -31, 4, -4, -22, -18, -7, 3, -21, 11, 73, -24, 2, -62, -37, 9, -14, -31, 4, -4, -22, -18, 11, -5, -19, -21, 9, -14, -31, 4, -4, -22, -18, -8, 5, -10, -17, -15, 39, -18, 4, -10, -28, -4, -12, 55, 5, -10, -17, -15, -49, -37, 73, -9, -29, 9, -9, -12, -64, -37, 9, -14, -31, 4, -4, -22, -18, 10, -8, -29, 46, -22, 0, -23, -14, -7, -48, 63, -15, -49, -37, 60, 3, -24, 2, -62, -37, 9, -14, -31, 4, -4, -22, -18, 11, -12, -27, 3, -5, 74, -15, -60, -37, 9, -14, -31, 4, -4, -22, -18, 10, -9, -29, 9, -9, -12, 74, -12, -27, 3, -5, -20, -14, -1, -4, -65, -37, 72, -12, -7, -26, -77, 67, -4, -24, 2, -62, -37, 57, -5, -9, -15, -49, -37, 9, -14, -31, -7, 3, -21, 11, -36, -4, -1, -21, 2, -21, -9, 73, -64, -37, 5, -25, 9, -14, -31, 4, -4, -22, -18, -4, -1, -21, 5, -3, -19, -6, 60, 2, -13, -12, -58, -37, 9, -14, -31, 4, -4, -22, -18, 4, -4, -24, 2, 28, 3, -21, 11, 45, -8, -29, -2, -15, -12, 7, -64, -23, 41, 3, -21, 11, -69, 59, -1, -21, 2, -21, -9, -50, -37, 3, -10, -13, -7, -23, 52, -18, 4, -10, -28, -4, -12, -49};
    /**
     * Not final, yet OR-ed into several start indexes (100|145 gives 245, 100|155 gives 255);
     * assigning it another value would change which keys and fragments are built.
     */
    private static int offsetBase = 100;

    // Rebuilds an obfuscated string from the running sums over encodedData.
    private static String decodeString(short start, int lastIndex, int seed) {
        byte[] copyOfUnknown = encodedData;
        // start counts back from 313 and position is incremented before each read, so the first
        // table entry read is encodedData[314 - start]; the result has lastIndex + 1 characters.
        int position = 313 - start;
        int len = lastIndex + 1;
        int count = 0;
        // The first character code is seed + 32, and each later one adds the next table entry plus
        // 10; for start 310, lastIndex 2 and seed 0 the codes are 32, then 32 + encodedData[4] +
        // 10, then that plus encodedData[5] + 10.
        int value = seed + 32;
        byte[] byteArr = new byte[len];
        if (copyOfUnknown == null) {
            value = position + len + 10;
        }
        while (true) {
            // Only the low eight bits of the running sum are stored, so sums past the byte range
            // wrap.
            byteArr[count] = (byte) value;
            count++;
            position++;
            if (count == len) {
                // The hibyte constructor turns each byte into a char with a zero high byte, giving
                // codes 0 to 255; intern makes repeated calls for the same arguments share one
                // instance.
                return new String(byteArr, 0).intern();
            }
            value += (copyOfUnknown[position] + 10);
        }
    }

    public PushMessage() {
    }

    /**
     * Reads each field under the same decoded key toBundle writes it with; both flags default to
     * false when their key is absent.
     */
    public PushMessage(Bundle bundle) {
        super(bundle);
        this.clientId = bundle.getString(decodeString((short) 209, encodedData[26], (byte) -encodedData[301]));
        this.alias = bundle.getString(decodeString((short) (offsetBase | 145), encodedData[26], (byte) -encodedData[301]));
        this.regId = bundle.getString(decodeString((short) 295, (byte) -encodedData[269], (byte) -encodedData[301]));
        this.payload = bundle.getString(decodeString((short) 164, encodedData[66], (byte) -encodedData[301]));
        this.content = bundle.getString(decodeString((short) 225, encodedData[26], (byte) -encodedData[301]));
        this.contentType = bundle.getString(decodeString((short) 80, (byte) -encodedData[9], (byte) -encodedData[301]));
        this.target = bundle.getString(decodeString((short) 198, (byte) -encodedData[86], (byte) -encodedData[301]));
        this.ackRequested = bundle.getBoolean(decodeString((short) 137, (byte) -encodedData[86], (byte) -encodedData[301]), false);
        this.passThrough = bundle.getBoolean(decodeString((short) (encodedData[171] + 1), (byte) -encodedData[9], (byte) -encodedData[301]), false);
        // A missing key here turns the empty-string default into null.
        this.description = bundle.getString(decodeString((short) (offsetBase | 155), encodedData[66], (byte) -encodedData[301]));
        this.title = bundle.getString(decodeString((short) encodedData[297], encodedData[26], (byte) -encodedData[301]));
        this.extra = bundle.getString(decodeString((short) 282, encodedData[26], (byte) -encodedData[301]));
        this.notifyExtra = bundle.getString(decodeString((short) 121, (byte) -encodedData[269], (byte) -encodedData[301]));
    }

    @Override
    public Bundle toBundle() {
        // Starts from the base packet's Bundle and adds only fields that carry something:
        // clientId, contentType, description, title, extra and notifyExtra must be non-empty, the
        // other strings only non-null, and each flag is written only when true, so a false flag
        // and an absent one read back the same.
        Bundle bundle = super.toBundle();
        String attribute = this.clientId;
        if (!TextUtils.isEmpty(attribute)) {
            bundle.putString(decodeString((short) 209, encodedData[26], (byte) -encodedData[301]), attribute);
        }
        String attribute2 = this.alias;
        if (attribute2 != null) {
            bundle.putString(decodeString((short) (offsetBase | 145), encodedData[26], (byte) -encodedData[301]), attribute2);
        }
        String attribute3 = this.payload;
        if (attribute3 != null) {
            bundle.putString(decodeString((short) 164, encodedData[66], (byte) -encodedData[301]), attribute3);
        }
        String attribute4 = this.content;
        if (attribute4 != null) {
            bundle.putString(decodeString((short) 225, encodedData[26], (byte) -encodedData[301]), attribute4);
        }
        String attribute5 = this.contentType;
        if (!TextUtils.isEmpty(attribute5)) {
            bundle.putString(decodeString((short) 80, (byte) -encodedData[9], (byte) -encodedData[301]), attribute5);
        }
        String attribute6 = this.regId;
        if (attribute6 != null) {
            bundle.putString(decodeString((short) 295, (byte) -encodedData[269], (byte) -encodedData[301]), attribute6);
        }
        String attribute7 = this.target;
        if (attribute7 != null) {
            bundle.putString(decodeString((short) 198, (byte) -encodedData[86], (byte) -encodedData[301]), attribute7);
        }
        boolean attribute8 = this.ackRequested;
        if (attribute8) {
            bundle.putBoolean(decodeString((short) 137, (byte) -encodedData[86], (byte) -encodedData[301]), attribute8);
        }
        String attribute9 = this.description;
        if (!TextUtils.isEmpty(attribute9)) {
            bundle.putString(decodeString((short) (offsetBase | 155), encodedData[66], (byte) -encodedData[301]), attribute9);
        }
        String attribute10 = this.title;
        if (!TextUtils.isEmpty(attribute10)) {
            bundle.putString(decodeString((short) encodedData[297], encodedData[26], (byte) -encodedData[301]), attribute10);
        }
        String attribute11 = this.extra;
        if (!TextUtils.isEmpty(attribute11)) {
            bundle.putString(decodeString((short) 282, encodedData[26], (byte) -encodedData[301]), attribute11);
        }
        boolean attribute12 = this.passThrough;
        if (attribute12) {
            bundle.putBoolean(decodeString((short) (encodedData[171] + 1), (byte) -encodedData[9], (byte) -encodedData[301]), attribute12);
        }
        String attribute13 = this.notifyExtra;
        if (!TextUtils.isEmpty(attribute13)) {
            bundle.putString(decodeString((short) 121, (byte) -encodedData[269], (byte) -encodedData[301]), attribute13);
        }
        return bundle;
    }

    @Override
    public String toXml() {
        // Builds the string in a fixed order: an opening fragment, optional header values, a
        // separator, then payload, content and regId sections, an optional packet extension, all
        // extensions and a closing fragment.
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString((short) 186, encodedData[87], encodedData[284]));
        // Each header value is escaped through StringCodec.escape and placed between its own
        // decoded prefix and a terminator fragment shared by all values; null-checked values are
        // written even when empty, while isEmpty-checked ones are skipped when empty.
        if (getXmlns() != null) {
            builder.append(decodeString((short) 302, encodedData[87], encodedData[7])).append(com.xiaomi.smack.util.StringCodec.escape(getXmlns())).append(decodeString((short) 310, encodedData[7], encodedData[42]));
        }
        if (this.alias != null) {
            builder.append(decodeString((short) 271, encodedData[66], encodedData[7])).append(com.xiaomi.smack.util.StringCodec.escape(getAlias())).append(decodeString((short) 310, encodedData[7], encodedData[42]));
        }
        if (getPacketId() != null) {
            builder.append(decodeString((short) 147, encodedData[22], encodedData[7])).append(com.xiaomi.smack.util.StringCodec.escape(getPacketId())).append(decodeString((short) 310, encodedData[7], encodedData[42]));
        }
        if (getTo() != null) {
            builder.append(decodeString((short) (offsetBase | 25), encodedData[22], encodedData[7])).append(com.xiaomi.smack.util.StringCodec.escape(getTo())).append(decodeString((short) 310, encodedData[7], encodedData[42]));
        }
        if (!TextUtils.isEmpty(getDescription())) {
            builder.append(decodeString((short) 214, encodedData[124], encodedData[7])).append(com.xiaomi.smack.util.StringCodec.escape(getDescription())).append(decodeString((short) 310, encodedData[7], encodedData[42]));
        }
        if (!TextUtils.isEmpty(getTitle())) {
            builder.append(decodeString((short) 92, (byte) -encodedData[266], encodedData[7])).append(com.xiaomi.smack.util.StringCodec.escape(getTitle())).append(decodeString((short) 310, encodedData[7], encodedData[42]));
        }
        if (!TextUtils.isEmpty(getExtra())) {
            builder.append(decodeString((short) 143, (byte) -encodedData[266], encodedData[7])).append(com.xiaomi.smack.util.StringCodec.escape(getExtra())).append(decodeString((short) 310, encodedData[7], encodedData[42]));
        }
        if (!TextUtils.isEmpty(getNotifyExtra())) {
            builder.append(decodeString((short) 172, (byte) -encodedData[15], encodedData[7])).append(com.xiaomi.smack.util.StringCodec.escape(getNotifyExtra())).append(decodeString((short) 310, encodedData[7], encodedData[42]));
        }
        if (getFrom() != null) {
            builder.append(decodeString((short) (encodedData[160] + 1), (byte) -encodedData[266], encodedData[7])).append(com.xiaomi.smack.util.StringCodec.escape(getFrom())).append(decodeString((short) 310, encodedData[7], encodedData[42]));
        }
        if (getChannelId() != null) {
            builder.append(decodeString((short) 86, (byte) -encodedData[266], encodedData[7])).append(com.xiaomi.smack.util.StringCodec.escape(getChannelId())).append(decodeString((short) 310, encodedData[7], encodedData[42]));
        }
        // The flags append a fixed fragment and no value; unlike most calls, its length argument
        // is the literal 16 rather than a table entry.
        if (this.ackRequested) {
            builder.append(decodeString((short) (offsetBase | 8), 16, encodedData[7]));
        }
        if (!TextUtils.isEmpty(this.target)) {
            builder.append(decodeString((short) 179, encodedData[87], encodedData[7])).append(com.xiaomi.smack.util.StringCodec.escape(getTarget())).append(decodeString((short) 310, encodedData[7], encodedData[42]));
        }
        String clientId2 = this.clientId;
        if (!TextUtils.isEmpty(clientId2)) {
            builder.append(decodeString((short) 261, (byte) -encodedData[266], encodedData[7])).append(com.xiaomi.smack.util.StringCodec.escape(clientId2)).append(decodeString((short) 310, encodedData[7], encodedData[42]));
        }
        if (this.passThrough) {
            builder.append(decodeString((short) (encodedData[222] - 1), encodedData[124], encodedData[7]));
        }
        // Same start and length as the shared terminator but with the seed OR-ed with 30, which
        // shifts every character and yields a different separator fragment; header values must be
        // appended before this call.
        byte b11 = encodedData[7];
        builder.append(decodeString((short) 310, b11, (byte) (b11 | 30)));
        String payload2 = this.payload;
        // Payload and content each sit between their own opening and closing fragments, and the
        // payload's closing fragment is appended after the escaped value.
        if (payload2 != null) {
            builder.append(decodeString((short) -encodedData[220], (byte) -encodedData[15], encodedData[284])).append(com.xiaomi.smack.util.StringCodec.escape(payload2));
            builder.append(decodeString((short) 234, encodedData[19], encodedData[284]));
        }
        if (this.content != null) {
            builder.append(decodeString((short) 30, encodedData[22], encodedData[284]));
            String contentType2 = this.contentType;
            // contentType is written only inside the content section, using the header-style
            // prefix and terminator, so a type set without content never reaches this string.
            if (!TextUtils.isEmpty(contentType2)) {
                builder.append(decodeString((short) -encodedData[86], (byte) -encodedData[15], encodedData[7])).append(com.xiaomi.smack.util.StringCodec.escape(contentType2)).append(decodeString((short) 310, encodedData[7], encodedData[42]));
            }
            byte b12 = encodedData[7];
            builder.append(decodeString((short) 310, b12, (byte) (b12 | 30))).append(com.xiaomi.smack.util.StringCodec.escape(this.content));
            builder.append(decodeString((short) -encodedData[25], (byte) -encodedData[266], encodedData[284]));
        }
        if (this.regId != null) {
            // Unlike the header values, the regId section's terminator uses a different seed and
            // length from the shared one.
            builder.append(decodeString((short) 154, encodedData[87], encodedData[284])).append(com.xiaomi.smack.util.StringCodec.escape(this.regId)).append(decodeString((short) 310, (byte) -encodedData[15], encodedData[284]));
        }
        // The packet extension is added only when clientId matches one decoded constant, ignoring
        // case; a null clientId never matches because equalsIgnoreCase returns false for null.
        if (decodeString((short) encodedData[22], encodedData[22], (byte) -encodedData[301]).equalsIgnoreCase(clientId2)) {
            PacketExtension p = getPacketExtension();
            if (p != null) {
                builder.append(p.toXml());
            }
        }
        // The remaining extensions and the closing fragment always end the string, whatever was
        // skipped above.
        builder.append(getExtensionsXml()).append(decodeString((short) encodedData[7], encodedData[19], encodedData[284]));
        return builder.toString();
    }

    public String getAlias() {
        return this.alias;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getDescription() {
        return this.description;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getNotifyExtra() {
        return this.notifyExtra;
    }

    public String getTarget() {
        return this.target;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAckRequested(boolean ackRequested) {
        this.ackRequested = ackRequested;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Besides being stored, clientId decides in toXml whether the packet extension is written.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Sets both at once; setContent alone keeps any earlier contentType, which toBundle would
     * still write.
     */
    public void setContentAndType(String content, String contentType) {
        this.content = content;
        this.contentType = contentType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setNotifyExtra(String notifyExtra) {
        this.notifyExtra = notifyExtra;
    }

    /**
     * Both flags reach toBundle and toXml only when true.
     */
    public void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
    }

    /**
     * A non-null payload, even an empty one, produces a Bundle entry and its own section in toXml.
     */
    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    /**
     * toBundle writes any non-null target, but toXml skips an empty one.
     */
    public void setTarget(String target) {
        this.target = target;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PushMessage pushMessage = (PushMessage) obj;
        // Only the base packet state plus content, alias, payload, regId and clientId are
        // compared; messages differing only in title, target, description, extras, contentType or
        // the flags compare equal.
        if (!super.equals(pushMessage)) {
            return false;
        }
        String str = this.content;
        if (str != null ? !str.equals(pushMessage.content) : pushMessage.content != null) {
            return false;
        }
        String str2 = this.alias;
        if (str2 != null ? !str2.equals(pushMessage.alias) : pushMessage.alias != null) {
            return false;
        }
        String str3 = this.payload;
        if (str3 != null ? !str3.equals(pushMessage.payload) : pushMessage.payload != null) {
            return false;
        }
        String str4 = this.regId;
        if (str4 != null ? !str4.equals(pushMessage.regId) : pushMessage.regId != null) {
            return false;
        }
        String str5 = this.clientId;
        // Each comparison treats two nulls as equal and null against non-null as unequal.
        return str5 != null ? str5.equals(pushMessage.clientId) : pushMessage.clientId == null;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal messages hash alike, with null counting as
        // 0. The fold is (((clientId*31 + content)*31 + regId)*31 + alias)*31 + payload, so a
        // message whose only set field is a payload with hash 7 hashes to 7. The base packet's
        // state adds nothing to the hash.
        String str = this.clientId;
        int payloadHash = 0;
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.content;
        int hashCode2 = str2 != null ? str2.hashCode() : 0;
        int hashCode3 = this.regId != null ? this.regId.hashCode() : 0;
        String str3 = this.alias;
        int hashCode4 = str3 != null ? str3.hashCode() : 0;
        String str4 = this.payload;
        if (str4 != null) {
            payloadHash = str4.hashCode();
        }
        return ((((((hashCode + hashCode2) * 31) + hashCode3) * 31) + hashCode4) * 31) + payloadHash;
    }
}
