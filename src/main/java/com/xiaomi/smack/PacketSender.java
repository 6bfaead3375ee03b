/*
 * Builds and sends a signed registration packet over a connection, and turns packets into XML
 * text. sendPacket wraps the push parameters in a RegisterPacket, writes it through the connection
 * and logs its packet id. RegisterPacket's constructor collects the parameters into a key/value
 * map and signs that map. It then stores the same values as packet fields and XmlElements, which
 * toXml joins together. IqPacket builds XML from its fields, an optional Action and an optional
 * extension. Each fixed string used here, apart from the empty string, is rebuilt at run time by a
 * per-class decrypt helper from a byte table.
 */
package com.xiaomi.smack;

import android.text.TextUtils;

import com.xiaomi.channel.commonutils.logger.CommonLogger;
import com.xiaomi.channel.commonutils.string.HashUtils;
import com.xiaomi.push.service.ChannelRegistry;
import com.xiaomi.smack.packet.Packet;
import com.xiaomi.smack.packet.PacketExtension;
import com.xiaomi.smack.packet.XmlElement;
import com.xiaomi.smack.util.StringCodec;

import java.util.HashMap;
import java.util.Map;

public class PacketSender {
   /**
    * Table of deltas read by decrypt below; sendPacket also takes one of its bytes as the decrypt
    * arguments.
    */
   private static final byte[] encodedData =
      new byte[]{74, -41, 43, -103, -8, -14, 0, 6, -19, -28, 64, 5, 3, -12, -70, 71, -7, -41};
   private static int seed = 94;

   // Decodes an obfuscated string constant from encodedData.
   private static String decrypt(byte offset, short start, int lengthIndex) {
      int index = 0;
      // The first output character is start * 3 + 83, cut to a byte when stored; for example,
      // start 1 gives 86.
      int value = start * 3 + 83;
      byte[] data = encodedData;
      // position is raised before each read, so reading begins at index 4 - offset * 3; offset 0
      // reads data[4], data[5] and so on.
      int position = 3 - offset * 3;
      int length;
      // Output length is 15 - lengthIndex * 4, so lengthIndex 1 gives 11 characters and 3 gives 3;
      // any lengthIndex above 3 makes a negative size and throws NegativeArraySizeException.
      byte[] out = new byte[length = 15 - lengthIndex * 4];
      int last = length - 1;
      if (data == null) {
         value = position + value + 2;
      }

      while (true) {
         out[index] = (byte) value;
         if (index == last) {
            // String(byte[], int hibyte) with hibyte 0 turns each byte into the char of its
            // unsigned value (0-255), with no charset involved.
            return new String(out, 0);
         }

         index++;
         position++;
         // Each next character is the running value plus the table byte plus 2; the int keeps
         // growing, but only its low 8 bits are stored.
         value = value + data[position] + 2;
      }
   }

   /**
    * Building the packet already reads and resets the connection's error count and last ping time;
    * the log line is written only after writePacket returns, and it ends with the packet id.
    */
   public void sendPacket(ChannelRegistry.PushMessageParams params, String token, AbstractConnection connection) {
      RegisterPacket packet = new RegisterPacket(params, token, connection);
      connection.writePacket(packet);
      // The same table byte serves as offset, start and lengthIndex.
      byte offset = (byte) encodedData[6];
      byte start = (byte) offset;
      CommonLogger.log(decrypt(offset, start, (byte) start).intern() + packet.getPacketId());
   }

   /**
    * This is a non-static inner class, so each instance needs an enclosing PacketSender, as
    * sendPacket supplies.
    */
   public class RegisterPacket extends Packet {
      private static final byte[] encodedData = new byte[]{
         115, 12, 115, -27, 26, -7, -6, -8, 7, -4, -12, -4, -17, -10, 12, -4, -6, -61, 51, 10, -4, 7, -5, -6, 7, 4, -23, 0, 17, -2, -4, -1, -12, -10, 13, -14,
         5, -13, 10, -5, -4, -50, -29, 10, -5, -4, -7, -13, 1, 3, -4, -13, -29, 33, -17, 16, -2, 10, -3, -2, -54, -23, 10, -15, 62, -58, 70, -60, -23, 11,
         -16, 62, 3, -9, 9, -2, -9, 7, -9, -4, -7, -4, -8, 6, 3, -1, -7, -41, -29, -17, -10, 12, -4, -6, -30, 33, -17, 16, -2, -7, -52, -29, 3, -1, -7, -7,
         -41, -29, 7, 1, 4, -19, -7, 0, 17, -2, -4, -1, -15, 49, 5, 3, -12, -40, 36, 5, 3, -12, -70, -17, -10, 12, -4, -6, -30, 36, -20, 16, -9
      };
      /**
       * Used only masked, as a decrypt argument; for example, seed & 0x15b is 67 and seed & 0x38
       * is 32.
       */
      private static int seed = 231;

      // Decodes an obfuscated string constant from encodedData.
      private static String decrypt(short lengthIndex, byte start, byte offset) {
         // This yields lengthIndex + 1 characters. The first is 120 - start, and the first delta
         // read is data[offset + 5], because position is raised before each read. Each step adds
         // the table byte plus 2.
         int length = lengthIndex + 1;
         byte[] data = encodedData;
         int value = 120 - start;
         int position = offset + 4;
         int index = 0;
         byte[] out = new byte[length];
         if (data == null) {
            value = length + position + 2;
         }

         while (true) {
            out[index++] = (byte) value;
            position++;
            if (index == length) {
               return new String(out, 0).intern();
            }

            value = value + data[position] + 2;
         }
      }

      public RegisterPacket(ChannelRegistry.PushMessageParams params, String token, AbstractConnection connection) {
         Map<String, String> map = new HashMap<>();
         // Read before the reset below, so it holds the count gathered since the previous reset.
         int errorCount = connection.getErrorCount();
         map.put(decrypt((byte) -encodedData[7], (byte) 21, (byte) (seed & 0x15b)), token);
         byte length = (byte) encodedData[25];
         // The map key and the element name added later come from identical decrypt arguments, and
         // the strings are interned, so the signed key and the element name are the same string;
         // the same pairing holds for the secure, ping, description and summary keys.
         map.put(decrypt(length, (byte) length, (byte) encodedData[27]), params.appId);
         map.put(decrypt((byte) encodedData[49], (byte) 21, (byte) (seed & 0x179)), params.packageName);
         map.put(decrypt((byte) encodedData[49], (byte) (encodedData[28] + 1), (byte) (seed & 0x3e)), params.userId);
         map.put(decrypt((byte) encodedData[48], (byte) -encodedData[63], (byte) -encodedData[87]), getPacketId());
         // This value is the same string later passed to setServer, since the arguments match.
         map.put(decrypt((byte) encodedData[48], (byte) encodedData[25], (byte) 75), decrypt((byte) encodedData[74], (byte) encodedData[27], (byte) encodedData[8]));
         // Both branches write the same key and differ only in the start argument (| 0x47 versus |
         // 0x48), choosing one of two fixed values.
         if (params.secure) {
            String key = decrypt((byte) encodedData[49], (byte) encodedData[34], (byte) 76);
            byte secureLength = (byte) encodedData[27];
            map.put(key, decrypt(secureLength, (byte) (secureLength | 0x47), (byte) encodedData[27]));
         } else {
            String key = decrypt((byte) encodedData[49], (byte) encodedData[34], (byte) 76);
            byte secureLength = (byte) encodedData[27];
            map.put(key, decrypt(secureLength, (byte) (secureLength | 0x48), (byte) encodedData[27]));
         }

         String pingInfo = null;
         // Ping data is added only when a positive last ping time exists. After it is formatted
         // with the error count, both counters are reset, so the next packet carries none until a
         // new ping time is set. Otherwise pingInfo stays null and no ping element is added.
         if (connection.getLastPingTime() > 0L) {
            pingInfo = String.format(decrypt((byte) -encodedData[63], (byte) 21, (byte) -encodedData[100]), Integer.valueOf(errorCount),
                  Long.valueOf(connection.getLastPingTime()));
            map.put(decrypt((byte) encodedData[48], (byte) -encodedData[7], (byte) -encodedData[3]), pingInfo);
            connection.resetErrorCount();
            connection.resetLastPingTime();
         }

         // The map receives the raw description, or "" when it is null or empty, while the element
         // added later carries escaped text.
         if (!TextUtils.isEmpty(params.description)) {
            map.put(decrypt((byte) encodedData[69], (byte) 21, (byte) encodedData[55]), params.description);
         } else {
            map.put(decrypt((byte) encodedData[69], (byte) 21, (byte) encodedData[55]), "");
         }

         if (!TextUtils.isEmpty(params.summary)) {
            map.put(decrypt((byte) encodedData[19], (byte) 21, (byte) (seed & 0x17f)), params.summary);
         } else {
            map.put(decrypt((byte) encodedData[19], (byte) 21, (byte) (seed & 0x17f)), "");
         }

         // Signing comes after every map entry, so the signature covers the ping entry too.
         String signature = null;
         // The url is compared with three fixed strings in turn. All three share length and start
         // (32) and differ only in offset: 84, 42 and 124.
         if (!TextUtils.equals(params.url, decrypt((byte) encodedData[19], (byte) (seed & 0x38), (byte) 84))) {
            String url = params.url;
            byte urlLength = (byte) encodedData[19];
            byte urlStart = (byte) (seed & 0x38);
            if (!TextUtils.equals(url, decrypt(urlLength, urlStart, (byte) (urlStart | 0xa)))) {
               String otherUrl = params.url;
               byte otherLength = (byte) encodedData[19];
               byte otherStart = (byte) (seed & 0x38);
               if (TextUtils.equals(otherUrl, decrypt(otherLength, otherStart, (byte) (otherStart | 0x5c)))) {
                  signature = HashUtils.signRequest(params.url, null, map, params.secret);
               }
            } else {
               // A signature is made only when the url matches one of the three decoded
               // values; otherwise it stays null and the signature element gets null text.
               signature = HashUtils.signRequest(params.url, null, map, params.secret);
            }
         } else {
            signature = HashUtils.signRequest(params.url, null, map, params.secret);
         }

         // Packet fields are set after signing; toXml reads them back.
         setPackageName(params.packageName);
         setUserId(params.userId);
         setServer(decrypt((byte) encodedData[74], (byte) encodedData[27], (byte) encodedData[8]));
         setRegId(params.regId);
         byte elementLength;
         XmlElement element = new XmlElement(decrypt(elementLength = (byte) encodedData[25], (byte) elementLength, (byte) encodedData[27]), null, null, null);
         element.setText(params.appId);
         addElement(element);
         element = new XmlElement(decrypt((byte) encodedData[49], (byte) encodedData[34], (byte) 76), null, null, null);
         if (params.secure) {
            byte secureLength = (byte) encodedData[27];
            element.setText(decrypt(secureLength, (byte) (secureLength | 0x47), (byte) encodedData[27]));
         } else {
            byte secureLength = (byte) encodedData[27];
            element.setText(decrypt(secureLength, (byte) (secureLength | 0x48), (byte) encodedData[27]));
         }

         addElement(element);
         byte signatureStart;
         // The text may be null when the url matched none of the three fixed strings.
         element = new XmlElement(decrypt((byte) -encodedData[29], signatureStart = (byte) encodedData[36], (byte) signatureStart), null, null, null);
         element.setText(signature);
         addElement(element);
         element = new XmlElement(decrypt((byte) encodedData[36], (byte) encodedData[69], (byte) 28), null, null, null);
         // An empty or null url falls back to the third fixed string, the same one compared
         // against when choosing whether to sign.
         if (!TextUtils.isEmpty(params.url)) {
            element.setText(params.url);
         } else {
            byte urlLength = (byte) encodedData[19];
            byte urlStart = (byte) (seed & 0x38);
            element.setText(decrypt(urlLength, urlStart, (byte) (urlStart | 0x5c)));
         }

         addElement(element);
         element = new XmlElement(decrypt((byte) encodedData[69], (byte) 21, (byte) encodedData[55]), null, null, null);
         // Only null is replaced; other text, empty included, goes through StringCodec.escape.
         if (params.description == null) {
            element.setText("");
         } else {
            element.setText(StringCodec.escape(params.description));
         }

         addElement(element);
         element = new XmlElement(decrypt((byte) encodedData[19], (byte) 21, (byte) (seed & 0x17f)), null, null, null);
         if (params.summary == null) {
            element.setText("");
         } else {
            element.setText(StringCodec.escape(params.summary));
         }

         addElement(element);
         // Present only when the ping branch above ran.
         if (!TextUtils.isEmpty(pingInfo)) {
            XmlElement pingElement = new XmlElement(decrypt((byte) encodedData[48], (byte) -encodedData[7], (byte) -encodedData[3]), null, null, null);
            pingElement.setText(pingInfo);
            addElement(pingElement);
         }
      }

      @Override
      public String toXml() {
         StringBuilder builder = new StringBuilder();
         // Each attribute below is written only when its getter returns non-null. The packet id
         // goes in unescaped, while server, user id and package name are escaped.
         builder.append(decrypt((byte) encodedData[36], (byte) -encodedData[67], (byte) 119));
         if (getPacketId() != null) {
            builder.append(decrypt((byte) encodedData[49], (byte) -encodedData[63], (byte) (seed & 0x17c)) + getPacketId()
                  + decrypt((byte) encodedData[48], (byte) 86, (byte) encodedData[25]));
         }

         if (getServer() != null) {
            byte length = (byte) encodedData[49];
            byte start = (byte) encodedData[25];
            builder.append(decrypt(length, start, (byte) (start | 0x5a))).append(StringCodec.escape(getServer()))
                  .append(decrypt((byte) encodedData[48], (byte) 86, (byte) encodedData[25]));
         }

         if (getUserId() != null) {
            builder.append(decrypt((byte) encodedData[36], (byte) (encodedData[28] + 1), (byte) encodedData[53])).append(StringCodec.escape(getUserId()))
                  .append(decrypt((byte) encodedData[48], (byte) 86, (byte) encodedData[25]));
         }

         if (getPackageName() != null) {
            byte length = (byte) encodedData[36];
            builder.append(decrypt(length, (byte) (length | 0x10), (byte) 79)).append(StringCodec.escape(getPackageName()))
                  .append(decrypt((byte) encodedData[48], (byte) 86, (byte) encodedData[31]));
         }

         // Appends whatever getText returns for each element, after the attributes.
         if (getElements() != null) {
            for (XmlElement element : getElements()) {
               builder.append(element.getText());
            }
         }

         // The closing fragment is appended last, whatever optional parts were written.
         return builder.append(decrypt((byte) encodedData[83], (byte) -encodedData[67], (byte) 113)).toString();
      }
   }

   /**
    * A static nested class, so it can be created without a PacketSender.
    */
   public static class IqPacket extends Packet {
      private static final byte[] encodedData = new byte[]{
         5, -17, -34, -92, 29, -1, 13, -2, -1, -47, -26, 6, -8, -10, -39, -26, 6, -8,
         -10, -39, -26, 81, -12, 15, 3, -8, 9, -81, 29, -4, -49, -26, 68, 6, 2, -4, -38, -26, -4, -38, -26, -12,
         52, 8, 6, -9, -37, 39, 8, 6, -9, -67
      };
      private static int seed = 90;
      /**
       * Stays null until setAction is called; toXml writes a separate fixed fragment for that
       * case.
       */
      private Action action;

      // Decodes an obfuscated string constant from encodedData.
      private static String decrypt(int offset, int start, byte lengthIndex) {
         // Reading starts at data[offset + 4], because position is raised only after each read.
         int position = offset + 4;
         int value = 116 - start;
         byte[] data = encodedData;
         int index = 0;
         // This yields lengthIndex + 2 characters, and each step adds the table byte minus 1; for
         // example, lengthIndex 0 gives two characters.
         int length = lengthIndex + 2;
         byte[] out = new byte[length];
         int last = length - 1;
         if (data == null) {
            position++;
            value = last + value - 1;
         }

         while (true) {
            out[index] = (byte) value;
            if (index == last) {
               return new String(out, 0).intern();
            }

            index++;
            byte delta = data[position];
            position++;
            value = value + delta - 1;
         }
      }

      public void setAction(Action action) {
         // A null argument selects PRIMARY, so after any call action is non-null.
         if (action == null) {
            this.action = Action.PRIMARY;
            return;
         }
         this.action = action;
      }

      @Override
      public String toXml() {
         StringBuilder builder = new StringBuilder();
         builder.append(decrypt(43, 56, (byte) -encodedData[29]));
         if (getPacketId() != null) {
            builder.append(decrypt((byte) -encodedData[2], 11, (byte) encodedData[34]) + getPacketId()
                  + decrypt((byte) -encodedData[5], (byte) (seed & 0x1f7), (byte) (encodedData[5] + 1)));
         }

         if (getServer() != null) {
            builder.append(decrypt(25, (byte) (encodedData[5] + 1), (byte) encodedData[34])).append(StringCodec.escape(getServer()))
                  .append(decrypt((byte) -encodedData[5], (byte) (seed & 0x1f7), (byte) (encodedData[5] + 1)));
         }

         if (getUserId() != null) {
            byte offset = (byte) encodedData[34];
            builder.append(decrypt(offset, (byte) (offset | 0xc), (byte) -encodedData[29])).append(StringCodec.escape(getUserId()))
                  .append(decrypt((byte) -encodedData[5], (byte) (seed & 0x1f7), (byte) (encodedData[5] + 1)));
         }

         if (getPackageName() != null) {
            builder.append(decrypt((byte) (encodedData[4] - 1), 84, (byte) encodedData[0])).append(StringCodec.escape(getPackageName()))
                  .append(decrypt((byte) -encodedData[5], (byte) (seed & 0x1f7), (byte) (encodedData[5] + 1)));
         }

         if (action == null) {
            builder.append(decrypt((byte) -encodedData[22], (byte) (encodedData[5] + 1), (byte) -encodedData[22]));
         } else {
            // The action's text, which comes from toString, sits between two fixed fragments.
            StringBuilder actionBuilder = builder.append(decrypt((byte) (encodedData[43] - 1), (byte) (encodedData[5] + 1), (byte) -encodedData[29]))
                  .append(getAction());
            byte offset = (byte) (encodedData[5] + 1);
            actionBuilder.append(decrypt(offset, (byte) (offset | 0x52), (byte) (encodedData[5] + 1)));
         }

         if (getElements() != null) {
            for (XmlElement element : getElements()) {
               builder.append(element.getText());
            }
         }

         // The extension's XML follows the element texts and comes before the closing fragment.
         PacketExtension extension = getPacketExtension();
         if (extension != null) {
            builder.append(extension.toXml());
         }

         return builder.append(decrypt((byte) -encodedData[46], 56, (byte) encodedData[0])).toString();
      }

      public Action getAction() {
         return action;
      }

      /**
       * A fixed set of action values, built once in the static block and matched by text in
       * fromString.
       */
      public static class Action {
         private static final byte[] encodedData = new byte[]{11, -88, -101, 12, -13, 14, 2, -9, 8, 13, 0, -3, 3};
         private static int seed = 242;
         public static final Action PRIMARY;
         public static final Action SECONDARY;
         private String value;

         static {
            // The same table-derived number is passed as offset, length and start.
            byte offset = (byte) (encodedData[6] - 1);
            byte length = (byte) offset;
            PRIMARY = new Action(decrypt(offset, length, (byte) length).intern());
            offset = (byte) encodedData[10];
            length = (byte) offset;
            SECONDARY = new Action(decrypt(offset, length, (byte) length).intern());
         }

         // Decodes an obfuscated string constant from encodedData.
         private static String decrypt(int offset, int length, byte start) {
            // position starts at 8 - offset * 5 and is raised before each read. size is length +
            // 5, the first character is start * 13 + 101, and each step adds the raw table byte.
            int position = 8 - offset * 5;
            int index = 0;
            int size = length + 5;
            int value = start * 13 + 101;
            byte[] data = encodedData;
            byte[] out = new byte[size];
            int last = size - 1;
            if (data == null) {
               value += position;
            }

            while (true) {
               out[index] = (byte) value;
               position++;
               // index is compared before it is increased, so the loop stores exactly size
               // characters.
               if (index++ == last) {
                  return new String(out, 0);
               }

               value += data[position];
            }
         }

         private Action(String value) {
            this.value = value;
         }

         /**
          * A null argument returns null. Otherwise the text is lowercased with the default locale
          * and checked against SECONDARY first, then PRIMARY. Unknown text returns null, and
          * passing that null to setAction would select PRIMARY.
          */
         public static Action fromString(String text) {
            if (text == null) {
               return null;
            } else {
               text = text.toLowerCase();
               return SECONDARY.toString().equals(text) ? SECONDARY : (PRIMARY.toString().equals(text) ? PRIMARY : null);
            }
         }

         @Override
         public String toString() {
            return value;
         }
      }
   }
}
