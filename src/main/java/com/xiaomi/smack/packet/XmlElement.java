/*
 * Holds one element of a markup tree: a name, an optional namespace, parallel attribute key and
 * value arrays, text and child elements. getText renders the element and its children recursively
 * into a string, using fragments from decryptString. toBundle and fromBundle convert the tree to
 * and from nested Android Bundles, with children stored as Parcelable arrays of Bundles. Both
 * directions compute the Bundle keys with identical decryptString calls, which lets fromBundle
 * read what toBundle wrote. Text given to setText is held in StringCodec-encoded form, and
 * getDecodedText decodes it again.
 */
package com.xiaomi.smack.packet;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.ui.TextSource;
import com.xiaomi.smack.util.StringCodec;

public class XmlElement implements TextSource

{
  private static final byte[] encodedData = { 52, -60, 0, -84, 35, 12, -5, 22, 23, 9, 10, 31, 3, 28, 8, 35, 16, 14, 7, 9, 35, 15, 1, 30, 5, 15, 18, 21, -38, 31, 21, 17, 19, 8, 30, 3, 25, 35, 12, -5, 31, 21, 3, 35, 12, -5, 37, 1, 35, 12, -11 };
  private static int encodedKey = 159;

  private String name;
  private String namespace;
  /**
   * keys and values are parallel: values[i] belongs to keys[i]. Every method indexes values with
   * positions taken from keys, so values must be at least as long as keys.
   */
  private String[] keys = null;
  private String[] values = null;
  private List<XmlElement> children = null;
  /**
   * Expected in encoded form. getText emits it unchanged and getDecodedText decodes it, but the
   * constructors store it exactly as given.
   */
  private String text;

  // Decodes an obfuscated string from encodedData.
  private static String decryptString(byte offset, short length, short seed)
  {
    byte[] data = encodedData;
    // The first byte is seed plus 32, the length is the length argument plus one, and the index
    // starts at offset plus 4. The index is advanced before each read, so the first table byte
    // used is at offset plus 5. Each later byte is the previous one plus that table byte minus 16.
    int value = seed + 32;
    int count = length + 1;
    int index = offset + 4;
    int position = -1;
    byte[] result = new byte[count];
    int last = count - 1;
    if (data == null)
    {
      value = index + last - 16;
    }
    while (true)
    {
      position++;
      result[position] = (byte)value;
      index++;
      if (position == last)
      {
        return new String(result, 0).intern();
      }
      value = value + data[index] - 16;
    }
  }

  public XmlElement(String name, String namespace, String[] keys, String[] values, String text, List<XmlElement> children)
  {
    this.name = name;
    this.namespace = namespace;
    this.keys = keys;
    this.values = values;
    this.text = text;
    this.children = children;
  }

  public XmlElement(String name, String namespace, String[] keys, String[] values)
  {
    this.name = name;
    this.namespace = namespace;
    this.keys = keys;
    this.values = values;
  }

  public static Parcelable[] toParcelableArray(List<XmlElement> elements)
  {
    // A null list throws here, whereas the array overload returns null.
    return toParcelableArray((XmlElement[])elements.toArray(new XmlElement[elements.size()]));
  }

  public static Parcelable[] toParcelableArray(XmlElement[] elements)
  {
    if (elements == null)
      return null;
    // Each element becomes its Bundle through toParcelable, so fromBundle can cast the entries
    // back when reading children.
    Parcelable[] parcelables = new Parcelable[elements.length];
    for (int i = 0; i < elements.length; i++)
      parcelables[i] = elements[i].toParcelable();
    return parcelables;
  }

  public static XmlElement fromBundle(Bundle bundle)
  {
    String name = bundle.getString(decryptString((byte)(0 - encodedData[22]), (byte)(0 - encodedData[50]), (short)69));
    String namespace = bundle.getString(decryptString((byte)(encodedData[11] + 1), encodedData[24], (byte)(encodedData[24] | 0x40)));
    String text = bundle.getString(decryptString((byte)(0 - encodedData[28]), encodedData[18], (short)69));
    // The attribute sub-bundle must be present, or keySet throws. toBundle always writes one, even
    // when it is empty.
    Bundle attributeBundle = bundle.getBundle(decryptString(encodedData[10], encodedData[9], (short)65));
    Set<String> attributeKeys = attributeBundle.keySet();
    String[] keys = new String[attributeKeys.size()];
    String[] values = new String[attributeKeys.size()];
    int i = 0;
    List<XmlElement> children = null;
    Iterator<String> iterator = attributeKeys.iterator();
    while (true)
      if (iterator.hasNext())
      {
        // Keys and values are filled in the order the Bundle's key set iterates, which need not
        // match the original array order.
        keys[i] = iterator.next();
        values[i] = attributeBundle.getString(keys[i]);
        i++;
      }
      else
      {
        // Children are optional. toBundle writes the array only for a non-empty list, so an
        // element saved with no children comes back with null children rather than an empty list.
        if (bundle.containsKey(decryptString(encodedData[36], encodedData[18], (short)67)))
        {
          Parcelable[] parcelables = bundle.getParcelableArray(decryptString(encodedData[36], encodedData[18], (short)67));
          children = new ArrayList<>(parcelables.length);
          int count = parcelables.length;
          for (int k = 0; k < count; k++)
            children.add(fromBundle((Bundle)parcelables[k]));
        }
        return new XmlElement(name, namespace, keys, values, text, children);
      }
  }

  public String getAttribute(String key)
  {
    // A null key is rejected. Null entries in keys never match, because equals is called on the
    // argument.
    if (key == null)
      throw new IllegalArgumentException();
    if (this.keys != null)
      for (int i = 0; i < this.keys.length; i++)
        if (key.equals(this.keys[i]))
          return this.values[i];
    return null;
  }

  public String getName()
  {
    return this.name;
  }

  public String getNamespace()
  {
    return this.namespace;
  }

  @Override
  public String getText()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(decryptString(encodedData[10], encodedData[2], encodedData[13])).append(this.name);
    // The namespace is written as an attribute only when non-empty. Attributes with an empty or
    // null value are skipped, and only values, not keys, go through StringCodec.encode.
    if (!TextUtils.isEmpty(this.namespace))
      builder.append(decryptString(encodedData[10], encodedData[2], encodedData[2])).append(decryptString(encodedData[32], encodedData[24], (short)88)).append(decryptString(encodedData[10], encodedData[2], (byte)(encodedData[2] + 2))).append(this.namespace).append(decryptString(encodedData[10], encodedData[2], (byte)(encodedData[2] + 2)));
    if ((this.keys != null) && (this.keys.length > 0))
      for (int i = 0; i < this.keys.length; i++)
        if (!TextUtils.isEmpty(this.values[i]))
          builder.append(decryptString(encodedData[10], encodedData[2], encodedData[2])).append(this.keys[i]).append(decryptString((byte)45, encodedData[22], (byte)(encodedData[22] | 0x1c))).append(StringCodec.encode(this.values[i])).append(decryptString(encodedData[10], encodedData[2], (byte)(encodedData[2] + 2)));
    // Text takes priority: when text is non-empty, children are not rendered even if present.
    // Otherwise non-empty children are rendered recursively between the opening and closing
    // fragments. An element with neither ends in a single closing fragment.
    if (!TextUtils.isEmpty(this.text))
    {
      builder.append(decryptString(encodedData[10], encodedData[2], encodedData[23])).append(this.text).append(decryptString(encodedData[46], encodedData[22], encodedData[13])).append(this.name).append(decryptString(encodedData[10], encodedData[2], encodedData[23]));
    }
    else if ((this.children != null) && (this.children.size() > 0))
    {
      builder.append(decryptString(encodedData[10], encodedData[2], encodedData[23]));
      for (XmlElement child : this.children)
        builder.append(child.getText());
      builder.append(decryptString(encodedData[46], encodedData[22], encodedData[13])).append(this.name).append(decryptString(encodedData[10], encodedData[2], encodedData[23]));
    }
    else
    {
      builder.append(decryptString((byte)(encodedKey & 0x78), encodedData[22], encodedData[21]));
    }
    return builder.toString();
  }

  public String getDecodedText()
  {
    // Null and empty text are returned unchanged, without calling StringCodec.
    if (!TextUtils.isEmpty(this.text))
      return StringCodec.decode(this.text);
    return this.text;
  }

  public void setText(String text)
  {
    // Only non-empty text is encoded; null or empty text is stored directly.
    if (!TextUtils.isEmpty(text))
    {
      this.text = StringCodec.encode(text);
      return;
    }
    this.text = text;
  }

  public Bundle toBundle()
  {
    Bundle bundle = new Bundle();
    bundle.putString(decryptString((byte)(0 - encodedData[22]), (byte)(0 - encodedData[50]), (short)69), this.name);
    bundle.putString(decryptString((byte)(encodedData[11] + 1), encodedData[24], (byte)(encodedData[24] | 0x40)), this.namespace);
    bundle.putString(decryptString((byte)(0 - encodedData[28]), encodedData[18], (short)69), this.text);
    Bundle attributeBundle = new Bundle();
    int i;
    // Attributes are copied pairwise into a sub-bundle. That sub-bundle is written even when
    // empty, which fromBundle depends on.
    if ((this.keys != null) && (this.keys.length > 0))
      for (i = 0; i < this.keys.length; i++)
        attributeBundle.putString(this.keys[i], this.values[i]);
    bundle.putBundle(decryptString(encodedData[10], encodedData[9], (short)65), attributeBundle);
    if ((this.children != null) && (this.children.size() > 0))
      bundle.putParcelableArray(decryptString(encodedData[36], encodedData[18], (short)67), toParcelableArray(this.children));
    return bundle;
  }

  public Parcelable toParcelable()
  {
    // The Bundle serves as the element's Parcelable form; fromBundle casts it back when reading
    // children.
    return toBundle();
  }

  @Override
  public String toString()
  {
    // Delegates to getText, so printing an element renders its whole subtree.
    return getText();
  }
}
