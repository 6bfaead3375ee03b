/*
 * Holds the codes used elsewhere in the package for EMV-style card data: one-byte and two-byte TLV
 * tags, result codes for account lookup and top-up, record and file identifiers, and application
 * identifiers as hex text and raw bytes. Tags above 127 (byte) or 32767 (short) are written as
 * negative literals because Java's byte and short are signed; only the bit pattern matters, so
 * (byte) -97 is 0x9F. The class holds no state beyond these fields, and all but the two arrays are
 * compile-time constants that callers inline.
 */
package com.solrilio.cash;

import cmb.shield.InstallDex;

public class Constants {
    /**
     * 148 as a byte is 0x94, the same tag as the hex string GPO_AFL_TAG "94"; the byte form is for
     * comparing raw buffer bytes and the string form for comparing hex text.
     */
    public static final byte AFL = (byte) 148;

    public static final byte AID_PPSE_TAG = (byte) 132;
    public static final byte AIP = (byte) 130;
    public static final byte APPLICATION_LABEL_TAG = (byte) 80;
    public static final byte APPLICATION_PRIOR_IDENTIFIER = (byte) -121;
    /**
     * APPLICATION_PRIOR_LABEL1 and APPLICATION_PRIOR_LABEL2 are the two bytes of one tag, checked
     * one at a time by PaymentApp.disassemble: -97 is 0x9F and 18 is 0x12, so the tag is 0x9F12.
     */
    public static final byte APPLICATION_PRIOR_LABEL1 = (byte) -97;
    public static final byte APPLICATION_PRIOR_LABEL2 = (byte) 18;
    public static final byte AUTHORIZE_REPONSE_CODE = (byte) 138;
    public static final byte CDOL1 = (byte) 140;
    public static final byte CDOL2 = (byte) 141;
    public static final byte CVM = (byte) 142;
    /**
     * Short.MIN_VALUE has the bit pattern 0x8000.
     */
    public static final short DES_PRIVATE_KDY = Short.MIN_VALUE;
    public static final byte ADF_LABEL_TAG = (byte) 79;
    /**
     * The result codes are unique only within their own group: External_Authenticate_FAILURE,
     * GET_FAILURE and TOPUP_EXTTERNAL_AUTHENTICATE_FAILURE all equal 2, so a caller must know
     * which group a result came from.
     */
    public static final byte External_Authenticate_FAILURE = (byte) 2;
    public static final byte FCI_DATA_TAG1 = (byte) -65;
    public static final byte FCI_DATA_TAG2 = (byte) 12;
    public static final byte FCI_TAG = (byte) 111;
    public static final byte FCI_TEMPLATE = (byte) -91;
    /**
     * Account lookup results: 0 success, 1 HTTP failure, 2 other failure.
     */
    public static final byte GET_ACCOUNT_SUCCESS = (byte) 0;
    public static final byte GET_FAILURE = (byte) 2;
    public static final byte GET_HTTP_FAILURE = (byte) 1;
    public static final String GPO_AFL_TAG = "94";
    public static final byte IDENTIFIER = (byte) 97;
    public static final byte IPK = (byte) -112;
    public static final byte IPK_REMAIN = (byte) -110;
    public static final byte PAN = (byte) 90;
    public static final String PDOL_DATA_TAG = "9F38";
    public static final byte PRO_ACCOUNT_CREDIT_TYPE = (byte) 3;
    public static final byte PRO_ACCOUNT_DEBIT_TYPE = (byte) 2;
    public static final byte RESPONSE_MESSAGE_DATA_DOMAIN = (byte) 112;
    public static final byte RESPONT_FAILURE = (byte) 1;
    public static final byte SAD = (byte) -109;
    public static final byte SECRET_KEY = (byte) -105;
    public static final byte STORY_DATA_P1_MODIFY_PRIOR = (byte) 64;
    public static final byte TERMIANL_VERIFY_RESULT = (byte) -107;
    /**
     * Top-up results take each value from 0 to 10 exactly once, so within this group one value
     * names one outcome.
     */
    public static final byte TOPUP_DECODE_FAILURE = (byte) 1;
    public static final byte TOPUP_EXTTERNAL_AUTHENTICATE_FAILURE = (byte) 2;
    public static final byte TOPUP_FAILURE_REVERSED_FAILURE = (byte) 8;
    public static final byte TOPUP_FAILURE_REVERSED_SUCCESS = (byte) 7;
    public static final byte TOPUP_GAC2_FAILURE = (byte) 3;
    public static final byte TOPUP_HTTP_NO_CONNECT = (byte) 9;
    public static final byte TOPUP_HTTP_NO_RESPONTS = (byte) 10;
    public static final byte TOPUP_IS_RUN = (byte) 6;
    public static final byte TOPUP_RESULT_FAILURE = (byte) 5;
    public static final byte TOPUP_SCRIPT_FAILURE = (byte) 4;
    public static final byte TOPUP_SUCCESS = (byte) 0;
    /**
     * 154 is 0x9A and 156 is 0x9C.
     */
    public static final byte TRADE_DATE = (byte) 154;
    public static final byte TRADE_TYPE = (byte) 156;
    public static final byte VERIFY_PUBLIC_KEY_INDEX = (byte) -113;
    /**
     * Hex text for a 16-byte name; AID_PSE differs in its first byte (31 against 32) and is two
     * bytes shorter.
     */
    public static final String AID_PPSE = "325041592E5359532E44444630313031";
    public static final String AID_PSE = "315041592E5359532E4444463031";
    /**
     * Two-byte tags as signed shorts: -24766 plus 65536 is 40770, which is 0x9F42. Positive values
     * such as CARD_HOLDER_NAME (24352, 0x5F20) have a high byte below 0x80.
     */
    public static final short APP_CURRENCY_CODE = (short) -24766;
    public static final short APP_CURRENCY_CODE2 = (short) -24751;
    public static final byte APP_LABEL = (byte) 80;
    public static final short APP_TRADE_COUNTER = (short) -24778;
    public static final short APP_USE_CONTROL = (short) -24825;
    public static final short APP_VERSION_NUM = (short) -24824;
    public static final short AUTHORIZED_AMOUNT = (short) -24830;
    public static final short AVAILABLE_OFFLINE_TRADE_AMOUNT = (short) -24739;
    public static final short CAP = (short) -24728;
    public static final short CARD_HOLDER_CERTIFICATE_NUM = (short) -24735;
    public static final short CARD_HOLDER_CERTIFICATE_TYPE = (short) -24734;
    public static final short CARD_HOLDER_NAME = (short) 24352;
    public static final short CCL = (short) -24725;
    public static final short CONTINUE_OFFLINE_TRADE_LIMIT = (short) -24718;
    public static final short CONTINUE_OFFLINE_TRADE_LOWER = (short) -24744;
    public static final short CONTINUE_OFFLINE_TRADE_UP = (short) -24743;
    public static final short CTQ = (short) -24724;
    public static final short DDOL = (short) -24759;
    public static final short DEFAULT_IAC = (short) -24819;
    public static final short EC_ISSUER_AUTH_CODE = (short) -24716;
    public static final short EC_TERMINAL_SUPPORT_INDICATOR = (short) -24710;
    public static final short GET_APPLICATION_CIPHERTEXT_TAG = (short) -24794;
    public static final short GET_BALANCE_TOPLIMIT_TAG = (short) -24713;
    public static final short GET_TRANSACTION_LIMIT_TAG = (short) -24712;
    public static final short ICC_PUBLIC_KEY = (short) -24762;
    public static final short ICC_PUBLIC_KEY_INDEX = (short) -24761;
    public static final short ICC_PUBLIC_KEY_REMAIN = (short) -24760;
    public static final short IPK_INDEX = (short) -24782;
    public static final short ISSUER_APP_DATA = (short) -24816;
    public static final short ISSUER_COUNTRY_CODE = (short) 24360;
    public static final short ISSUER_COUNTY_CODE = (short) -24745;
    public static final short ISSUER_VERIFY_INDEX = (short) -24746;
    public static final short LAST_TIME_ONLINE_ATC = (short) -24813;
    public static final short OFFLINE_TRADE_LOWER = (short) -24812;
    public static final short OFFLINE_TRADE_TOP = (short) -24797;
    public static final short OFFLINE_TRADE_AMOUNT_LIMIT = (short) -24748;
    public static final short OFFLINE_TRADE_LIMIT = (short) -24749;
    public static final short ALL_OFFLINE_TRADE_AMOUNT_LIMIT = (short) -24715;
    public static final short ONLINE_IAC = (short) -24817;
    public static final short OTHER_AMOUNT = (short) -24829;
    public static final short PDOL = (short) -24776;
    public static final short PREFERRED_LANAGUE = (short) 24365;
    /**
     * Same value as AVAILABLE_OFFLINE_TRADE_AMOUNT (-24739, which is 0x9F5D), so code that
     * compares against either constant cannot tell the two apart.
     */
    public static final short READ_RECORD = (short) -24739;
    public static final short ALL_OFFLINE_TRADE_UP = (short) -24740;
    public static final short APP_PAN_NUM = (short) 24372;
    /**
     * 1283 is 0x0503; RECORD_FILE_SFI 258 is 0x0102.
     */
    public static final short READ_RECORD_TAG = (short) 1283;

    public static final byte APP_DEACTIVE_ADF_DGI = (byte) 102;
    public static final byte APP_DELETE_ADF_DGI = (byte) 119;
    public static final short APP_EFFECTIVE_DATE = (short) 24357;
    public static final short APP_EXPIRED_DATE = (short) 24356;
    public static final byte APP_MODIFY_PRIOR_DGI = (byte) 85;
    public static final short RECORD_FILE_SFI = (short) 258;
    public static final short REFUSE_IAC = (short) -24818;
    public static final short SDA_LABEL_LIST = (short) -24758;
    public static final short SECRET_KEY_LENGTH = (short) -24757;
    public static final short SERVICE_CODE = (short) 24368;
    /**
     * 87 is the one-byte tag 0x57, held in a short.
     */
    public static final short TARCK_EQUIVALENT_DATA = (short) 87;
    public static final short TERMINAL_COUNTRY_CODE = (short) -24806;
    public static final short TERMINAL_RANDOM_NUM = (short) -24777;
    public static final short TERMINAL_TRADE_ATTRIBUTE = (short) -24730;
    public static final short TRANSACTION_DATE_TAG = (short) 154;
    public static final short TRANSACTION_TIME_TAG = (short) 154;
    /**
     * A byte read from a buffer is sign-extended before comparison, so (byte) 0x9C becomes -100
     * and matches a positive short such as 156 only after masking with 0xFF.
     */
    public static final short TRANSACTION_TYPE_TAG = (short) 156;
    public static final short TRADE_CURRENCY_CODE = (short) 24362;
    public static final short TRADE_TIME = (short) -24799;
    /**
     * Each name carries its hex value: -24801 is 0x9F1F and 770 is 0x0302.
     */
    public static final short NO_9F1F = (short) -24801;
    public static final short NO_9F63 = (short) -24733;
    public static final short NO_9010 = (short) -28656;
    public static final short NO_9206 = (short) -28154;
    public static final short NO_0302 = (short) 770;

    /**
     * CRT_ICC2 to CRT_ICC5 have the same values as FILE_CATALOGUE25 to FILE_CATALOGUE28.
     */
    public static final short CRT_ICC1 = (short) -32255;  // 0x8201
    public static final short CRT_ICC2 = (short) -32254;  // 0x8202
    public static final short CRT_ICC3 = (short) -32253;  // 0x8203
    public static final short CRT_ICC4 = (short) -32252;  // 0x8204
    public static final short CRT_ICC5 = (short) -32251;  // 0x8205

    public static final short LOG_ENTRY = (short) -24755;
    public static final short LOG_FORMAT = (short) -24753;
    public static final short MERCHANTS_NAME = (short) -24754;
    public static final short FCI = (short) -16628;// 0xBF0C
    public static final short ADA = (short) -24750;// 0x9F52
    public static final short ADF1_PIN = (short) -32752;//0x8010
    /**
     * ECBL equals GET_BALANCE_TOPLIMIT_TAG (0x9F77) and ECSTL equals GET_TRANSACTION_LIMIT_TAG
     * (0x9F78).
     */
    public static final short ECBL = (short) -24713;
    public static final short ECRT = (short) -24723;
    public static final short ECSTL = (short) -24712;
    public static final short EC_BLACE = (short) -24711;

    /**
     * Same value as APPLICATION_PRIOR_IDENTIFIER: -121 is 0x87.
     */
    public static final byte APP_PRIORITY = (byte) -121;

    /**
     * Hex text of a five-byte ISO 7816 command: class 00, instruction B2 (READ RECORD), P1 01 for
     * record 1, P2 0C, which is SFI 1 shifted left three bits with 4 added, and Le 00.
     */
    public static final String GET_APP_ID_APDU = "00B2010C00";

    public static final short SECRET_KEY_LENGTH_TAG = (short) 1282;

    /**
     * Each value packs two bytes: 257 is 0x0101, 521 is 0x0209, and -28414 plus 65536 is 37122,
     * which is 0x9102.
     */
    public static final short FILE_CATALOGUE1 = (short) 257;
    public static final short FILE_CATALOGUE10 = (short) 521;
    public static final short FILE_CATALOGUE11 = (short) 522;
    public static final short FILE_CATALOGUE12 = (short) 523;
    public static final short FILE_CATALOGUE13 = (short) 769;
    public static final short FILE_CATALOGUE14 = (short) 1025;
    public static final short FILE_CATALOGUE15 = (short) 1281;
    public static final short FILE_CATALOGUE16 = (short) -28414;
    public static final short FILE_CATALOGUE17 = (short) -28413;
    public static final short FILE_CATALOGUE18 = (short) -28412;
    public static final short FILE_CATALOGUE19 = (short) -28157;
    public static final short FILE_CATALOGUE2 = (short) 513;
    public static final short FILE_CATALOGUE3 = (short) 514;
    public static final short FILE_CATALOGUE4 = (short) 515;
    public static final short FILE_CATALOGUE5 = (short) 516;
    public static final short FILE_CATALOGUE6 = (short) 517;
    public static final short FILE_CATALOGUE7 = (short) 518;
    public static final short FILE_CATALOGUE8 = (short) 519;
    public static final short FILE_CATALOGUE9 = (short) 520;
    public static final short FILE_CATALOGUE20 = (short) -28160;
    public static final short FILE_CATALOGUE21 = (short) -28153;
    public static final short FILE_CATALOGUE22 = (short) 3329;
    public static final short FILE_CATALOGUE23 = (short) 3585;
    public static final short FILE_CATALOGUE25 = (short) -32254;
    public static final short FILE_CATALOGUE26 = (short) -32253;
    public static final short FILE_CATALOGUE27 = (short) -32252;
    public static final short FILE_CATALOGUE28 = (short) -32251;
    public static final short FILE_CATALOGUE30 = (short) -28672; //  0x9000

    /**
     * Hex text of an eight-byte application identifier.
     */
    public static final String AID_ECASH_RHG_INSTALLED_1 = "A000000333010106";

    static {
        InstallDex.stub();
    }

    /**
     * PPSE01_INSTANCEID holds the same 16 bytes as the hex text AID_PPSE (50 is 0x32, 80 is 0x50,
     * and so on). PPSE_INSTANCEID is its first 14 bytes, so it starts with 0x32 and differs from
     * AID_PSE in that byte.
     */
    public static final byte[] PPSE01_INSTANCEID = {50, 80, 65, 89, 46, 83, 89, 83, 46, 68, 68, 70, 48, 49, 48, 49};
    public static final byte[] PPSE_INSTANCEID = {50, 80, 65, 89, 46, 83, 89, 83, 46, 68, 68, 70, 48, 49};

}
