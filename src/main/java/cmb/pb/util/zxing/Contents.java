package cmb.pb.util.zxing;

import cmb.StringDecoder;

/**
 * Holds the string constants used by the barcode code: two keys, a nested group of content-type
 * names, and four three-element format-name arrays that StringDecoder fills when the class loads.
 */
public final class Contents {

  public static final String urlKey = "URL_KEY";
  public static final String noteKey = "NOTE_KEY";

  public static final class Type {
    public static final String textType = "TEXT_TYPE";

    public static final String emailType = "EMAIL_TYPE";

    public static final String phoneType = "PHONE_TYPE";

    public static final String smsType = "SMS_TYPE";

    public static final String contactType = "CONTACT_TYPE";

    public static final String locationType = "LOCATION_TYPE";
  }

  /**
   * Each array is built once, during class initialization, from StringDecoder results.
   */
  public static final String[] productFormats = {
          StringDecoder.toString(""),
          StringDecoder.toString(""), StringDecoder.toString("")
  };

  public static final String[] oneDFormats = {
          StringDecoder.toString(""),
          StringDecoder.toString(""), StringDecoder.toString("")
  };

  public static final String[] qrFormats = {StringDecoder.toString(""),
          StringDecoder.toString(""), StringDecoder.toString("")};

  public static final String[] dataMatrixFormats = {
          StringDecoder.toString(""), StringDecoder.toString(""),
          StringDecoder.toString("")
  };
}
