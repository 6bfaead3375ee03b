/*
 * Represents a command packet that carries a type, a string property map and the fields inherited
 * from Packet, and renders it either to an Android Bundle or to a markup string. toXml builds its
 * output by joining fragments from decryptString around the packet id, the addressing fields, the
 * properties, the type and any extensions. The Bundle constructor and toBundle store the type
 * under a key computed by identical decryptString calls, so a packet written with toBundle can be
 * rebuilt by the Bundle constructor. PacketType supplies five fixed type instances, built once in
 * its static block.
 */
package com.xiaomi.smack.packet;

import android.os.Bundle;

import com.xiaomi.smack.util.StringCodec;

import java.util.HashMap;
import java.util.Map;

public class CommandPacket extends Packet
{
  /**
   * Table read by decryptString. Each call derives its start position from its arguments and walks
   * forward through the table, so the arguments at every call site are tied to this exact byte
   * layout.
   */
  private static final byte[] encodedData = { 92, -5, -75, -12, 34, 4, -7, 64, 14, -45, 18, 3, 4, -42, -21, 11, -3, -5, -34, -21, 25, 2, -15, 16, 14, -12, 27, 11, -3, -5, 11, 7, 1, -33, -21, 11, -3, -5, -34, -21, 75, 4, 21, -76, 34, 1, -44, -21, 1, -33, -21, 51, 14, -75, -21 };
  private static int encodedKey = 44;
  /**
   * Defaults to TYPE_ONE. setType never stores null, so this becomes null only when the Bundle
   * constructor reads a value that fromValue does not recognise.
   */
  private PacketType type = PacketType.TYPE_ONE;
  /**
   * Changed only through the synchronized put and get methods; toXml writes each entry as a key
   * and value pair.
   */
  private final Map<String, String> properties = new HashMap<>();

  // Decodes an obfuscated string from encodedData.
  private static String decryptString(short valueBase, short lengthBase, int indexBase)
  {
    // The first output byte is 116 minus valueBase, the length is 11 minus lengthBase, and reading
    // starts at table index 54 minus indexBase. Each later byte is the previous one plus the next
    // table byte minus 6. lengthBase must be below 11 and the walk must stay inside the table, or
    // array indexing throws.
    int value = 116 - valueBase;
    int position = 0;
    int length = 11 - lengthBase;
    int index = 54 - indexBase;
    byte[] data = encodedData;
    byte[] result = new byte[length];
    int last = length - 1;
    if (data == null)
    {
      value = value + index - 6;
      index++;
    }
    while (true)
    {
      result[position] = (byte)value;
      if (position == last)
      {
        // The hibyte constructor sets each char's high byte to zero, so every char is in 0..255;
        // intern returns the shared canonical instance.
        return new String(result, 0).intern();
      }
      byte delta = data[index];
      position++;
      value = value + delta - 6;
      index++;
    }
  }

  public CommandPacket()
  {
  }

  public CommandPacket(Bundle bundle)
  {
    super(bundle);
    // The same three arguments are used here, on the next line and in toBundle, so all three
    // compute one key. When the key is absent, the default TYPE_ONE stays in place.
    if (bundle.containsKey(decryptString((byte)(0 - encodedData[22]), (byte)(encodedData[32] - 1), encodedData[4])))
    {
      String typeValue = bundle.getString(decryptString((byte)(0 - encodedData[22]), (byte)(encodedData[32] - 1), encodedData[4]));
      // fromValue returns null for a null or unrecognised string, and that makes toXml take its
      // no-type branch.
      this.type = PacketType.fromValue(typeValue);
    }
  }

  @Override
  public Bundle toBundle()
  {
    Bundle bundle = super.toBundle();
    // A null type is left out, so rebuilding from this bundle yields the default TYPE_ONE rather
    // than null.
    if (this.type != null)
      bundle.putString(decryptString((byte)(0 - encodedData[22]), (byte)(encodedData[32] - 1), encodedData[4]), this.type.toString());
    return bundle;
  }

  public String getExtraXml()
  {
    // toXml appends this result after the type fragment whenever it is non-null, so returning null
    // adds nothing.
    return null;
  }

  public synchronized String getProperty(String key)
  {
    return this.properties.get(key);
  }

  public PacketType getType()
  {
    return this.type;
  }

  public synchronized void putAllProperties(Map<String, String> map)
  {
    this.properties.putAll(map);
  }

  public synchronized void putProperty(String key, String value)
  {
    this.properties.put(key, value);
  }

  public void setType(PacketType type)
  {
    // A null argument resets the type to TYPE_ONE instead of clearing it.
    if (type == null)
    {
      this.type = PacketType.TYPE_ONE;
      return;
    }
    this.type = type;
  }

  @Override
  public String toXml()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(decryptString((short)56, encodedData[31], encodedData[11]));
    // Each optional field is written only when non-null, between a leading fragment and the shared
    // trailing fragment from decryptString(82, 9, encodedKey + 5). The to, from and channel id
    // values go through StringCodec.encode first.
    if (getPacketId() != null)
      builder.append(decryptString(encodedData[15], encodedData[31], (byte)(encodedData[31] - 1)) + getPacketId() + decryptString((short)82, (short)9, encodedKey + 5));
    if (getTo() != null)
      builder.append(decryptString((byte)(encodedData[32] - 1), encodedData[31], (byte)(encodedData[31] + 2))).append(StringCodec.encode(getTo())).append(decryptString((short)82, (short)9, encodedKey + 5));
    if (getFrom() != null)
      builder.append(decryptString(encodedData[8], (byte)(0 - encodedData[1]), encodedKey)).append(StringCodec.encode(getFrom())).append(decryptString((short)82, (short)9, encodedKey + 5));
    if (getChannelId() != null)
      builder.append(decryptString((byte)(encodedData[10] - 1), (byte)(0 - encodedData[1]), (byte)(encodedData[20] - 1))).append(StringCodec.encode(getChannelId())).append(decryptString((short)82, (short)9, encodedKey + 5));
    // Properties follow in the HashMap's unspecified iteration order. Both key and value are
    // encoded, with a separator fragment between them.
    for (Map.Entry<String, String> entry : this.properties.entrySet())
    {
      builder.append(StringCodec.encode(entry.getKey())).append(decryptString((byte)encodedData.length, (short)9, (byte)(encodedData[32] - 1)));
      builder.append(StringCodec.encode(entry.getValue())).append(decryptString((short)82, (short)9, encodedKey + 5));
    }
    // This branch is reached only after the Bundle constructor has stored an unrecognised type.
    if (this.type == null)
    {
      builder.append(decryptString((byte)(encodedData[32] - 1), (byte)(encodedData[32] - 1), (byte)((encodedData[32] - 1) | 0x13)));
    }
    else
    {
      builder.append(decryptString((byte)(encodedData[32] - 1), (byte)(0 - encodedData[1]), (byte)((0 - encodedData[1]) | 0x22))).append(getType()).append(decryptString((short)82, (short)9, (byte)(encodedData[51] - 1)));
    }
    String extraXml = getExtraXml();
    if (extraXml != null)
      builder.append(extraXml);
    builder.append(getExtensionsXml());
    PacketExtension extension = getPacketExtension();
    if (extension != null)
      builder.append(extension.toXml());
    return builder.append(decryptString((short)56, (byte)(encodedData[31] - 1), (byte)(encodedKey + 4))).toString();
  }

  /**
   * Closed set of named string values. The private constructor means only the five static
   * constants exist, and fromValue returns those same instances.
   */
  public static class PacketType
  {
    public static final PacketType TYPE_FIVE;
    public static final PacketType TYPE_FOUR;
    public static final PacketType TYPE_ONE;
    public static final PacketType TYPE_THREE;
    public static final PacketType TYPE_TWO;
    private static final byte[] encodedData = { 7, -60, 41, -67, -2, 15, -14, 15, -13, 14, 2, -9, 8, 12, -2, 0, -12, 13, -10, 13, 0, -3, 3 };
    private static int encodedKey = 101;
    private String value;

    static
    {
      String str1 = decryptString(encodedData[13], (byte)(0x17 & encodedData[13]), encodedData[5]);
      TYPE_ONE = new PacketType(str1);
      String str2 = decryptString(encodedData[15], (byte)(encodedData[15] + 4), encodedData[17]);
      TYPE_TWO = new PacketType(str2);
      String str3 = decryptString((byte)(encodedKey & 0x3), (byte)(encodedKey & 0x3), (byte)((encodedKey & 0x3) | 0xA));
      TYPE_THREE = new PacketType(str3);
      String str4 = decryptString(encodedData[9], encodedData[10], encodedData[15]);
      TYPE_FOUR = new PacketType(str4);
      String str5 = decryptString((byte)(encodedData[5] + 1), encodedData[15], (byte)(encodedData[15] | 0x6));
      TYPE_FIVE = new PacketType(str5);
    }

    private PacketType(String value)
    {
      this.value = value;
    }

    // Decodes an obfuscated string from encodedData.
    private static String decryptString(int valueBase, byte lengthBase, byte indexBase)
    {
      byte[] data = encodedData;
      // The output length is 7 minus lengthBase, the first byte is 115 minus valueBase, and
      // reading starts at index 19 minus indexBase. Unlike the outer decoder, each step adds the
      // table byte with no offset.
      int value = 115 - valueBase;
      int length = 7 - lengthBase;
      int position = 0;
      int index = 19 - indexBase;
      byte[] result = new byte[length];
      if (data == null)
      {
        value = length + index++;
      }
      while (true)
      {
        result[position++] = (byte)value;
        if (position == length)
        {
          return new String(result, 0).intern();
        }
        byte delta = data[index];
        index++;
        value += delta;
      }
    }

    public static PacketType fromValue(String value)
    {
      if (value == null)
        return null;
      // The input is lower-cased with the default locale before comparing. Constants are checked
      // in a fixed order, and the first equal one is returned.
      String lowerCase = value.toLowerCase();
      if (TYPE_ONE.toString().equals(lowerCase))
        return TYPE_ONE;
      if (TYPE_TWO.toString().equals(lowerCase))
        return TYPE_TWO;
      if (TYPE_FOUR.toString().equals(lowerCase))
        return TYPE_FOUR;
      if (TYPE_THREE.toString().equals(lowerCase))
        return TYPE_THREE;
      if (TYPE_FIVE.toString().equals(lowerCase))
        return TYPE_FIVE;
      return null;
    }

    @Override
    public String toString()
    {
      return this.value;
    }
  }
}
