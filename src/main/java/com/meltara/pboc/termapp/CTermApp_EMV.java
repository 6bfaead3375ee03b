/*
 * Runs the terminal side of an EMV/PBOC card transaction over an Scard link, and also offers
 * helpers that read the balance, card details and the transaction and load logs. State passes
 * between the steps through instance fields. selectAdf stores the PDOL, and buildPdolData and
 * getProcessingOptions fill aip and the AFL file list. readApplicationData then gathers card
 * objects into emvCardApp.dataObjects and the statically signed record bytes into recordBuf. The
 * certificate chain runs selectRootCa, recoverIssuerCert and verifyIssuerCert, then either the SDA
 * pair or recoverIccCert and verifyIccCert, leaving the keys that internal authentication and CDA
 * need. The DOL builders fill card-requested data from tlvTemplates before INTERNAL AUTHENTICATE
 * and the two GENERATE AC commands, and results come back as int codes or string arrays, with
 * details printed to the console.
 */
package com.meltara.pboc.termapp;

import com.meltara.pboc.cardapp.CCardApp_EMV;
import com.meltara.pboc.cardapp.CCardApp_Mgr;
import com.meltara.pboc.scard.CTLV_Obj;
import com.meltara.pboc.scard.Scard;
import com.meltara.pboc.util.BaseUtils;
import com.meltara.pboc.util.CCRootCAInfo;
import com.meltara.pboc.util.CCardAppEMVFile;
import com.meltara.pboc.util.DynAppDataPkg;
import com.meltara.pboc.util.Encoder;
import com.meltara.pboc.util.IccCertPkg;
import com.meltara.pboc.util.IssuerCertPkg;
import com.meltara.pboc.util.RSAKey;
import com.meltara.pboc.util.SDAAppDataPkg;
import com.meltara.pboc.util.YYMMDD;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * One instance holds the state of one transaction, and many methods read fields that only an
 * earlier step sets. Calling a step out of order therefore makes it work with zero lengths, null
 * arrays or values left from a previous run. aflFiles and outputTlvs are only ever appended to
 * here, so reusing an instance for a second transaction keeps the first one's entries in front of
 * the new ones.
 */
public class CTermApp_EMV {

    // for internal record buffer.
    public static byte[] recordBuf = new byte[2048];

    /**
     * Byte length of the issuer public key modulus, set by verifyIssuerCert. recoverSdaData and
     * recoverIccCert require tag 93 and tag 9F46 to be exactly this long. verifyIccCert subtracts
     * 42 from it to learn how many ICC key bytes fit inside the ICC certificate.
     */
    public int issuerPkeyLen;
    /**
     * Issuer key modulus assembled by verifyIssuerCert: the key bytes from the recovered
     * certificate followed by the 92 remainder when one was needed. Together with issuerExponent,
     * it decrypts tag 93 and tag 9F46.
     */
    public byte[] issuerPubKey;

    // SDA.
    public int sdaAuthLen;
    /**
     * First sdaAuthLen bytes of the RSA-recovered tag 93, written by recoverSdaData and then
     * parsed and hashed by verifySdaData.
     */
    public byte[] sdaRecovered;
    /**
     * Recovered ICC certificate and its length, both taken whole from the RSA result by
     * recoverIccCert and consumed by verifyIccCert.
     */
    public int iccCertLen;
    byte[] iccCertRecovered;
    /**
     * Card tags 9F48 and 9F47 as last read by verifyIccCert. The exponent stays in use for every
     * later RSA operation with the ICC key, in internalAuthenticate and verifySignedDynamicData.
     */
    public byte[] iccRemainder;
    public byte[] iccExponent;
    public int iccPkeyLen;
    /**
     * ICC key modulus built by verifyIccCert, whose length iccPkeyLen is the exact size required
     * of the INTERNAL AUTHENTICATE reply and of tag 9F4B.
     */
    public byte[] iccPubKey;
    // DDA.
    public int authDataLen;
    /**
     * Built by buildDdolData from the card's tag 9F49. Its first authDataLen bytes are sent to the
     * card and are also appended to the hash input in verifyDynamicData and
     * verifySignedDynamicData, so it must not change between those calls.
     */
    public byte[] authData;    // for Internal Authenticate.
    public int dynRecoveredLen;
    /**
     * RSA-recovered dynamic signature, dynRecoveredLen bytes long. It is expected to hold: 6A, 05,
     * a hash algorithm byte, a dynamic data length byte, the dynamic data, padding, a 20-byte
     * hash, and a final BC.
     */
    public byte[] dynRecovered;
    public int extraDataLen;
    /**
     * Reply bytes from a template 77 GENERATE AC, excluding the signed dynamic data.
     * firstGenerateAc keeps everything before the 9F4B tag, plus everything from the 9F10 tag to
     * the end when 9F10 follows it. verifyDynamicHash hashes these bytes after the PDOL and CDOL1
     * data. The array holds 256 bytes, so longer replies overflow it.
     */
    public byte[] extraData;
    /**
     * 20-byte transaction data hash that verifyCryptogram takes from the recovered CDA data. It
     * remains null until then, and while it is null verifyDynamicHash returns 88.
     */
    public byte[] cdaHash;
    /**
     * Cryptogram information byte of the latest GENERATE AC 1. firstGenerateAc maps the values
     * 0x40, 0x00 and 0x80 to its return codes, and verifyCryptogram requires the CID inside the
     * recovered signature to equal it. A template 77 reply with no 9F27 child leaves the earlier
     * value in place.
     */
    public byte cryptogramType;
    /**
     * Byte that firstGenerateAc takes from the issuer application data: in the primitive reply the
     * byte after the 9F10 length byte, and in template 77 the byte after the 9F10 tag and length.
     */
    public int keyIndex;
    /**
     * When this is 1 and acType is not 1, firstGenerateAc ORs 0x10 into P1.
     */
    public int cdaFlag;
    /**
     * Selects P1 for GENERATE AC 1: 0 gives 0x40, 1 gives 0x00 and 2 gives 0x80. Any other value
     * leaves P1 at 0, although the 0x10 bit can still be added, so acType 3 with cdaFlag 1 sends
     * 0x10.
     */
    public int acType;
    public byte acTypeByte;
    public byte[] cdol1Data;
    /**
     * A value of 1 makes secondGenerateAc send P1 0x00; any other value, including the default 0,
     * sends 0x40.
     */
    public int secondAcFlag;
    public byte[] cdol2Data;
    /**
     * Set only by a successful selectRootCa. recoverIssuerCert dereferences it without a null
     * check, so selectRootCa must succeed first.
     */
    public CCRootCAInfo selectedRootCa;
    // BER TLV object templates.
    public Vector tlvTemplates = new Vector();
    /**
     * Filled once by initRootCaList and searched in insertion order by selectRootCa, which stops
     * at the first entry whose index matches.
     */
    public Vector rootCaList = new Vector();
    Scard card = null;
    public byte[] cachedData = null;
    // for "PDOL" datas
    public Vector pdolTags = new Vector();
    public int pdolBufLen = 0;
    /**
     * Data block sent with GET PROCESSING OPTIONS: 83, one length byte, then the concatenated
     * values. pdolBufLen counts all of it, header included, and verifyDynamicHash hashes exactly
     * these bytes. With only 256 bytes available, the values may total at most 254 bytes.
     */
    public byte[] pdolBuffer = new byte[256];
    // 结构:  <-- 2B --> <--    4B    --> <--    4B    --> ...
    // ---- // response -------   AIP  -- ---   AFL  -----------
    int hdrLen = 2;
    /**
     * Two AIP bytes copied from the GPO reply. getProcessingOptions reads the flag bits of the
     * first byte, and the static-data hashes append both bytes when tag 9F4A lists only tag 82.
     */
    public byte[] aip = new byte[2];
    int aflLen = 0;
    /**
     * AFL bytes from the GPO reply, of which aflLen are valid. The rest of the 256 bytes is zero
     * or stale from an earlier call.
     */
    public byte[] afl = new byte[256];
    /**
     * One CCardAppEMVFile per 4-byte AFL entry, appended by getProcessingOptions and walked in
     * order by readApplicationData.
     */
    public Vector aflFiles = new Vector();
    /**
     * Number of valid bytes in recordBuf. It is reset to 0 at the start of readApplicationData and
     * grows record by record.
     */
    public int sdaDataLen = 0;
    /**
     * Hex exponent that recoverIssuerCert pairs with every root CA modulus; it is not taken from
     * the selected entry.
     */
    String rsaExponent = "03";
    // for Issuer public key recovery.
    public IssuerCertPkg issuerCertPkg = new IssuerCertPkg();
    /**
     * Hash input built by verifyIssuerCert: the recovered certificate body, then the optional 92
     * remainder, then the 9F32 exponent. Together these must fit in 300 bytes.
     */
    public byte[] issuerHashData = null;
    SDAAppDataPkg sdaAppDataPkg = new SDAAppDataPkg();
    public IccCertPkg iccCertPkg = new IccCertPkg();
    public Vector authDataTags = new Vector();
    public DynAppDataPkg dynAppDataPkg = new DynAppDataPkg();
    public byte[] reserved2 = new byte[2];

    public Vector cdol1Tags = new Vector();
    public int cdol1Len = 0;
    /**
     * Tag-value pairs gathered for printing or for the host. getProcessingOptions adds 82 and 94,
     * firstGenerateAc adds CID, ATC, cryptogram, issuer data and 9F34 when its buffer argument
     * decodes to an empty string, and verifyCryptogram adds the 9F26 recovered from CDA.
     */
    public Vector outputTlvs = new Vector();

    public Vector cdol2Tags = new Vector();
    public int cdol2Len = 0;

    public CCardApp_EMV emvCardApp;
    public CCardApp_Mgr cardAppMgr;
    public int issuerCertLen;
    public byte[] issuerCertRecovered;
    public byte[] issuerRemainder;
    public byte[] issuerExponent;
    /**
     * getProcessingOptions resets all four flags and then sets them from the first AIP byte.
     * authFlag becomes 1 for bit 0x40, 2 for bit 0x20 and 3 for bit 0x01, and each later test
     * overwrites the earlier one, so 0x61 gives 3 and 0x60 gives 2. pinFlag, riskFlag and
     * inAuthFlag become 1 for bits 0x10, 0x08 and 0x04.
     */
    public int authFlag;
    public int pinFlag;
    public int riskFlag;
    public int inAuthFlag;

    /**
     * Binds the card link and builds both card-app wrappers on the same Scard, so setScard has to
     * rebind all three together. It then seeds tlvTemplates and rootCaList. Each template is a TLV
     * parsed from offset 0 of a byte array: tag bytes, one length byte, and value bytes that stay
     * zero unless set explicitly.
     */
    public CTermApp_EMV(Scard csr) {
        card = csr;
        emvCardApp = new CCardApp_EMV(csr);
        cardAppMgr = new CCardApp_Mgr(csr);
        // 初始化模板缓存内容.
        byte[] b1 = new byte[4];
        // b1 reads as tag 9F7A, length 1 and a single zero value byte.
        b1[0] = (byte) 0x9f;
        b1[1] = (byte) 0x7a;
        b1[2] = 0x01;
        CTLV_Obj zT1 = new CTLV_Obj(b1, 0);
        tlvTemplates.addElement(zT1);

        byte[] b2 = new byte[7];
        // b2 reads as tag 9F66, length 4 and value 60 00 00 00, because only the first value byte
        // is set.
        b2[0] = (byte) 0x9f;
        b2[1] = (byte) 0x66;
        b2[2] = 0x04;
        b2[3] = 0x60;
        CTLV_Obj zT2 = new CTLV_Obj(b2, 0);
        tlvTemplates.addElement(zT2);

        // T1.
        byte[] b9 = new byte[9];
        // b9 reads as tag 9F7B and length 6. Only indices 6 and 7 are set, so the value is 00 00
        // 00 99 63 00.
        b9[0] = (byte) 0x9f;
        b9[1] = (byte) 0x7b;
        b9[2] = 0x06;
        b9[6] = (byte) 0x99;
        b9[7] = 0x63;
        CTLV_Obj zT9 = new CTLV_Obj(b9, 0);
        tlvTemplates.addElement(zT9);

        // T2.
        byte[] b7 = new byte[7];
        // b7 reads as tag 9F1B, length 4 and value 00 99 99 00.
        b7[0] = (byte) 0x9f;
        b7[1] = (byte) 0x1b;
        b7[2] = 0x04;
        b7[4] = (byte) 0x99;
        b7[5] = (byte) 0x99;
        CTLV_Obj zT7 = new CTLV_Obj(b7, 0);
        tlvTemplates.addElement(zT7);

        // T3.
        byte[] b8 = new byte[9];
        // Tags 9F02 and 9F03 each carry six zero bytes, so any DOL that asks for them receives
        // zeros unless the template is replaced.
        b8[0] = (byte) 0x9f;
        b8[1] = (byte) 0x02;
        b8[2] = 0x06;

        CTLV_Obj zT8 = new CTLV_Obj(b8, 0);
        tlvTemplates.addElement(zT8);

        // Texp.
        byte[] b11 = new byte[6];
        // Single-byte tag 81 with a 4-byte value of zeros.
        b11[0] = (byte) 0x81;
        b11[1] = 0x04;

        CTLV_Obj zT11 = new CTLV_Obj(b11, 0);
        tlvTemplates.addElement(zT11);

        // T4.
        byte[] b12 = new byte[9];
        b12[0] = (byte) 0x9f;
        b12[1] = 0x03;
        b12[2] = 0x06;

        CTLV_Obj zT12 = new CTLV_Obj(b12, 0);
        tlvTemplates.addElement(zT12);

        // T5.
        byte[] b13 = new byte[7];
        b13[0] = (byte) 0x9f;
        b13[1] = 0x04;
        b13[2] = 0x04;

        CTLV_Obj zT13 = new CTLV_Obj(b13, 0);
        tlvTemplates.addElement(zT13);

        // T6.
        CTLV_Obj zT14 = new CTLV_Obj(new byte[0], 0);
        tlvTemplates.addElement(zT14);

        // T7.
        CTLV_Obj zT15 = new CTLV_Obj(new byte[0], 0);
        tlvTemplates.addElement(zT15);

        // T8.
        CTLV_Obj zT16 = new CTLV_Obj(new byte[0], 0);
        tlvTemplates.addElement(zT16);

        // T9.
        CTLV_Obj zT17 = new CTLV_Obj(new byte[0], 0);
        tlvTemplates.addElement(zT17);


        // Tag 9F09 with value 00 20. checkAppRestrictions compares this value with the card's 9F08
        // and returns -11 when they differ.
        byte[] b23 = new byte[5];
        b23[0] = (byte) 0x9f;
        b23[1] = 0x09;
        b23[2] = 0x02;
        b23[4] = 0x20;
        CTLV_Obj zT23 = new CTLV_Obj(b23, 0);
        tlvTemplates.addElement(zT23);

        // T10.
        CTLV_Obj zT24 = new CTLV_Obj(new byte[0], 0);
        tlvTemplates.addElement(zT24);

        // T11.
        CTLV_Obj zT25 = new CTLV_Obj(new byte[0], 0);
        tlvTemplates.addElement(zT25);

        byte[] b39 = new byte[7];
        // Tag 95 with five zero bytes. initTransData removes it and adds a fresh zero-valued 95,
        // so the TVR starts at zero for each transaction.
        b39[0] = (byte) 0x95;
        b39[1] = 0x05;
        CTLV_Obj zT39 = new CTLV_Obj(b39, 0);
        tlvTemplates.addElement(zT39);

        byte[] b40 = new byte[4];
        b40[0] = (byte) 0x9b;
        b40[1] = 0x02;
        CTLV_Obj zT40 = new CTLV_Obj(b40, 0);
        tlvTemplates.addElement(zT40);

        byte[] b42 = new byte[7];
        // Tags 92, 93 and 94 are added here with zero values. They live in tlvTemplates, not in
        // the card's dataObjects, so the certificate steps that search dataObjects for 92 and 93
        // do not see them.
        b42[0] = (byte) 0x92;
        b42[1] = 0x05;
        CTLV_Obj zT42 = new CTLV_Obj(b42, 0);
        tlvTemplates.addElement(zT42);

        byte[] b43 = new byte[7];
        b43[0] = (byte) 0x93;
        b43[1] = 0x05;
        CTLV_Obj zT43 = new CTLV_Obj(b43, 0);
        tlvTemplates.addElement(zT43);

        byte[] b44 = new byte[7];
        b44[0] = (byte) 0x94;
        b44[1] = 0x05;
        CTLV_Obj zT44 = new CTLV_Obj(b44, 0);
        tlvTemplates.addElement(zT44);

        CTLV_Obj zT45 = new CTLV_Obj(new byte[0], 0);
        tlvTemplates.addElement(zT45);

        // The root CA list does not depend on the templates; it is filled once per instance and is
        // never rebuilt.
        initRootCaList();
    }

    /**
     * 初始化根CA公钥列表。
     */
    private void initRootCaList() {

        // KEY index = 09 , testing.
        byte[] exp09 = new byte[5];
        exp09[0] = (byte) 0xa0;
        exp09[3] = 0x03;
        exp09[4] = 0x33;
        byte[] key09 = new byte[]{};

        // Each entry is built from an index, a 5-byte array, a key byte array and the number 3.
        // selectRootCa compares the first byte of the card's tag 8F against the index.
        // recoverIssuerCert returns 88 for an entry whose modulus field is null or empty.
        CCRootCAInfo zCA = new CCRootCAInfo(0x09, exp09, key09, 3);
        rootCaList.addElement(zCA);

        // KEY index = 0x14 , testing.
        byte[] exp14 = new byte[5];
        exp14[0] = (byte) 0xa0;
        exp14[3] = 0x03;
        exp14[4] = 0x33;
        byte[] key14 = new byte[]{
                (byte) 0xc8, (byte) 0xbb, (byte) 0x08, (byte) 0x2b, (byte) 0xb6, (byte) 0xac, (byte) 0x8d, (byte) 0x37,
                (byte) 0x40, (byte) 0x3f, (byte) 0x26, (byte) 0xe9, (byte) 0xfe, (byte) 0xe8, (byte) 0x8a, (byte) 0xec,
                (byte) 0xb2, (byte) 0x84, (byte) 0x6e, (byte) 0x2f, (byte) 0xbd, (byte) 0x0f, (byte) 0x5e, (byte) 0xc6,
                (byte) 0x23, (byte) 0xd3, (byte) 0x77, (byte) 0x22, (byte) 0xc7, (byte) 0xa0, (byte) 0x31, (byte) 0x43,
                (byte) 0xc6, (byte) 0xf0, (byte) 0xdf, (byte) 0x25, (byte) 0xbc, (byte) 0xd9, (byte) 0xc6, (byte) 0x00,
                (byte) 0x3a, (byte) 0x93, (byte) 0xcd, (byte) 0x97, (byte) 0xbd, (byte) 0xfa, (byte) 0x77, (byte) 0x46,
                (byte) 0x14, (byte) 0x27, (byte) 0xa6, (byte) 0xe4, (byte) 0x93, (byte) 0xef, (byte) 0x2d, (byte) 0x2e,
                (byte) 0x75, (byte) 0x57, (byte) 0x1b, (byte) 0x53, (byte) 0xd0, (byte) 0xc0, (byte) 0x03, (byte) 0xb1,
                (byte) 0xf4, (byte) 0x3a, (byte) 0xa9, (byte) 0xec, (byte) 0xfb, (byte) 0xbb, (byte) 0x97, (byte) 0x56,
                (byte) 0xd8, (byte) 0x34, (byte) 0x58, (byte) 0x0b, (byte) 0xaa, (byte) 0x9f, (byte) 0xbf, (byte) 0x92,
                (byte) 0x6a, (byte) 0x89, (byte) 0x43, (byte) 0x64, (byte) 0xa5, (byte) 0x31, (byte) 0xef, (byte) 0x45,
                (byte) 0x01, (byte) 0xda, (byte) 0xff, (byte) 0xb2, (byte) 0x91, (byte) 0x5e, (byte) 0xf4, (byte) 0x78,
                (byte) 0xe0, (byte) 0xf0, (byte) 0x80, (byte) 0x87, (byte) 0xa0, (byte) 0x45, (byte) 0x10, (byte) 0xcb,
                (byte) 0x67, (byte) 0x79, (byte) 0x87, (byte) 0x7d, (byte) 0x74, (byte) 0x8a, (byte) 0xec, (byte) 0x25,
                (byte) 0x60, (byte) 0xc5, (byte) 0x72, (byte) 0x20, (byte) 0xf4, (byte) 0x8d, (byte) 0xc6, (byte) 0x45,
                (byte) 0x71, (byte) 0x60, (byte) 0x0e, (byte) 0x88, (byte) 0x00, (byte) 0x02, (byte) 0x33, (byte) 0x1d,
                (byte) 0xdf, (byte) 0x80, (byte) 0xc5, (byte) 0x10, (byte) 0xfe, (byte) 0xf4, (byte) 0xdf, (byte) 0xa0,
                (byte) 0x65, (byte) 0x44, (byte) 0x7b, (byte) 0xa9, (byte) 0xfa, (byte) 0xd4, (byte) 0xce, (byte) 0x0f,
        };
        // Entries stay in insertion order, so if two shared an index, selectRootCa would always
        // pick the earlier one.
        zCA = new CCRootCAInfo(0x14, exp14, key14, 3);
        rootCaList.addElement(zCA);

        // KEY index = 0x01, testing.
        byte[] exp96 = new byte[5];
        exp96[0] = (byte) 0xa0;
        exp96[3] = 0x03;
        exp96[4] = 0x33;
        byte[] key96 = new byte[]{};

        zCA = new CCRootCAInfo(0x01, exp96, key96, 3);
        rootCaList.addElement(zCA);

        // KEY index = 0x08.
        byte[] exp08 = new byte[5];
        exp08[0] = (byte) 0xa0;
        exp08[3] = 0x03;
        exp08[4] = 0x33;
        byte[] key08 = new byte[]{};

        zCA = new CCRootCAInfo(0x08, exp08, key08, 3);
        rootCaList.addElement(zCA);

        // KEY index = 02 , testing.
        byte[] exp02 = new byte[5];
        exp02[0] = (byte) 0xa0;
        exp02[3] = 0x03;
        exp02[4] = 0x33;
        byte[] key02 = new byte[]{};

        zCA = new CCRootCAInfo(0x02, exp02, key02, 3);
        rootCaList.addElement(zCA);

        // KEY index = 0x0b.
        byte[] exp0b = new byte[5];
        exp0b[0] = (byte) 0xa0;
        exp0b[3] = 0x03;
        exp0b[4] = 0x33;
        byte[] key0b = new byte[]{
                (byte) 0xcf, (byte) 0x9f, (byte) 0xdf, (byte) 0x46, (byte) 0xb3, (byte) 0x56, (byte) 0x37, (byte) 0x8e,
                (byte) 0x9a, (byte) 0xf3, (byte) 0x11, (byte) 0xb0, (byte) 0xf9, (byte) 0x81, (byte) 0xb2, (byte) 0x1a,
                (byte) 0x1f, (byte) 0x22, (byte) 0xf2, (byte) 0x50, (byte) 0xfb, (byte) 0x11, (byte) 0xf5, (byte) 0x5c,
                (byte) 0x95, (byte) 0x87, (byte) 0x09, (byte) 0xe3, (byte) 0xc7, (byte) 0x24, (byte) 0x19, (byte) 0x18,
                (byte) 0x29, (byte) 0x34, (byte) 0x83, (byte) 0x28, (byte) 0x9e, (byte) 0xae, (byte) 0x68, (byte) 0x8a,
                (byte) 0x09, (byte) 0x4c, (byte) 0x02, (byte) 0xc3, (byte) 0x44, (byte) 0xe2, (byte) 0x99, (byte) 0x9f,
                (byte) 0x31, (byte) 0x5a, (byte) 0x72, (byte) 0x84, (byte) 0x1f, (byte) 0x48, (byte) 0x9e, (byte) 0x24,
                (byte) 0xb1, (byte) 0xba, (byte) 0x00, (byte) 0x56, (byte) 0xcf, (byte) 0xab, (byte) 0x3b, (byte) 0x47,
                (byte) 0x9d, (byte) 0x0e, (byte) 0x82, (byte) 0x64, (byte) 0x52, (byte) 0x37, (byte) 0x5d, (byte) 0xcd,
                (byte) 0xbb, (byte) 0x67, (byte) 0xe9, (byte) 0x7e, (byte) 0xc2, (byte) 0xaa, (byte) 0x66, (byte) 0xf4,
                (byte) 0x60, (byte) 0x1d, (byte) 0x77, (byte) 0x4f, (byte) 0xea, (byte) 0xef, (byte) 0x77, (byte) 0x5a,
                (byte) 0xcc, (byte) 0xc6, (byte) 0x21, (byte) 0xbf, (byte) 0xeb, (byte) 0x65, (byte) 0xfb, (byte) 0x00,
                (byte) 0x53, (byte) 0xfc, (byte) 0x5f, (byte) 0x39, (byte) 0x2a, (byte) 0xa5, (byte) 0xe1, (byte) 0xd4,
                (byte) 0xc4, (byte) 0x1a, (byte) 0x4d, (byte) 0xe9, (byte) 0xff, (byte) 0xdf, (byte) 0xdf, (byte) 0x13,
                (byte) 0x27, (byte) 0xc4, (byte) 0xbb, (byte) 0x87, (byte) 0x4f, (byte) 0x1f, (byte) 0x63, (byte) 0xa5,
                (byte) 0x99, (byte) 0xee, (byte) 0x39, (byte) 0x02, (byte) 0xfe, (byte) 0x95, (byte) 0xe7, (byte) 0x29,
                (byte) 0xfd, (byte) 0x78, (byte) 0xd4, (byte) 0x23, (byte) 0x4d, (byte) 0xc7, (byte) 0xe6, (byte) 0xcf,
                (byte) 0x1a, (byte) 0xba, (byte) 0xba, (byte) 0xa3, (byte) 0xf6, (byte) 0xdb, (byte) 0x29, (byte) 0xb7,
                (byte) 0xf0, (byte) 0x5d, (byte) 0x1d, (byte) 0x90, (byte) 0x1d, (byte) 0x2e, (byte) 0x76, (byte) 0xa6,
                (byte) 0x06, (byte) 0xa8, (byte) 0xcb, (byte) 0xff, (byte) 0xff, (byte) 0xec, (byte) 0xbd, (byte) 0x91,
                (byte) 0x8f, (byte) 0xa2, (byte) 0xd2, (byte) 0x78, (byte) 0xbd, (byte) 0xb4, (byte) 0x3b, (byte) 0x04,
                (byte) 0x34, (byte) 0xf5, (byte) 0xd4, (byte) 0x51, (byte) 0x34, (byte) 0xbe, (byte) 0x1c, (byte) 0x27,
                (byte) 0x81, (byte) 0xd1, (byte) 0x57, (byte) 0xd5, (byte) 0x01, (byte) 0xff, (byte) 0x43, (byte) 0xe5,
                (byte) 0xf1, (byte) 0xc4, (byte) 0x70, (byte) 0x96, (byte) 0x7c, (byte) 0xd5, (byte) 0x7c, (byte) 0xe5,
                (byte) 0x3b, (byte) 0x64, (byte) 0xd8, (byte) 0x29, (byte) 0x74, (byte) 0xc8, (byte) 0x27, (byte) 0x59,
                (byte) 0x37, (byte) 0xc5, (byte) 0xd8, (byte) 0x50, (byte) 0x2a, (byte) 0x12, (byte) 0x52, (byte) 0xa8,
                (byte) 0xa5, (byte) 0xd6, (byte) 0x08, (byte) 0x8a, (byte) 0x25, (byte) 0x9b, (byte) 0x69, (byte) 0x4f,
                (byte) 0x98, (byte) 0x64, (byte) 0x8d, (byte) 0x9a, (byte) 0xf2, (byte) 0xcb, (byte) 0x0e, (byte) 0xfd,
                (byte) 0x9d, (byte) 0x94, (byte) 0x3c, (byte) 0x69, (byte) 0xf8, (byte) 0x96, (byte) 0xd4, (byte) 0x9f,
                (byte) 0xa3, (byte) 0x97, (byte) 0x02, (byte) 0x16, (byte) 0x2a, (byte) 0xcb, (byte) 0x5a, (byte) 0xf2,
                (byte) 0x9b, (byte) 0x90, (byte) 0xba, (byte) 0xde, (byte) 0x00, (byte) 0x5b, (byte) 0xc1, (byte) 0x57,
        };
        zCA = new CCRootCAInfo(0x0b, exp0b, key0b, 3);
        rootCaList.addElement(zCA);

        // KEY index = 0x50, testing.
        byte[] exp50key = new byte[]{(byte) 0xa0, (byte) 0x00, (byte) 0x00, (byte) 0x04, (byte) 0x74};
        byte[] key50 = new byte[]{
                (byte) 0xd0, (byte) 0xe6, (byte) 0x35, (byte) 0x69, (byte) 0xef, (byte) 0x00, (byte) 0xad, (byte) 0x63,
                (byte) 0x78, (byte) 0x94, (byte) 0xce, (byte) 0x28, (byte) 0x8f, (byte) 0xaa, (byte) 0xcf, (byte) 0xc3,
                (byte) 0xb3, (byte) 0xb3, (byte) 0xb8, (byte) 0x1d, (byte) 0x09, (byte) 0x80, (byte) 0x6c, (byte) 0xf3,
                (byte) 0x58, (byte) 0xa4, (byte) 0xf5, (byte) 0x79, (byte) 0x3a, (byte) 0xb1, (byte) 0x2d, (byte) 0x69,
                (byte) 0xee, (byte) 0xda, (byte) 0xa2, (byte) 0x43, (byte) 0x9b, (byte) 0xa0, (byte) 0x1f, (byte) 0x8a,
                (byte) 0x84, (byte) 0xb3, (byte) 0x6f, (byte) 0xe7, (byte) 0xf6, (byte) 0xbe, (byte) 0xa8, (byte) 0x36,
                (byte) 0x69, (byte) 0x0d, (byte) 0xfe, (byte) 0x83, (byte) 0x18, (byte) 0x73, (byte) 0x56, (byte) 0x9c,
                (byte) 0x9a, (byte) 0xe1, (byte) 0xa4, (byte) 0x96, (byte) 0x08, (byte) 0xe4, (byte) 0x0a, (byte) 0x3d,
                (byte) 0x71, (byte) 0x41, (byte) 0xbc, (byte) 0x38, (byte) 0x44, (byte) 0x39, (byte) 0x5a, (byte) 0x10,
                (byte) 0x15, (byte) 0x88, (byte) 0xe8, (byte) 0xb4, (byte) 0x0a, (byte) 0xad, (byte) 0x52, (byte) 0xbc,
                (byte) 0x5c, (byte) 0xf9, (byte) 0x1a, (byte) 0xdf, (byte) 0xf1, (byte) 0x2c, (byte) 0x7e, (byte) 0x21,
                (byte) 0x25, (byte) 0xf2, (byte) 0x09, (byte) 0x61, (byte) 0x89, (byte) 0x95, (byte) 0x25, (byte) 0x20,
                (byte) 0x34, (byte) 0x73, (byte) 0x3a, (byte) 0xb9, (byte) 0x50, (byte) 0xef, (byte) 0x7a, (byte) 0xba,
                (byte) 0x19, (byte) 0xa8, (byte) 0x2b, (byte) 0x62, (byte) 0x40, (byte) 0xcd, (byte) 0x7f, (byte) 0x61,
                (byte) 0xd2, (byte) 0xaf, (byte) 0x09, (byte) 0x6b, (byte) 0xcb, (byte) 0x73, (byte) 0x8a, (byte) 0x9a,
                (byte) 0xe9, (byte) 0x89, (byte) 0x9c, (byte) 0xcf, (byte) 0xde, (byte) 0xbb, (byte) 0xbb, (byte) 0xf0,
                (byte) 0x58, (byte) 0x4f, (byte) 0x94, (byte) 0x76, (byte) 0x33, (byte) 0x0d, (byte) 0xf3, (byte) 0x5a,
                (byte) 0xc3, (byte) 0x20, (byte) 0x1d, (byte) 0x7b, (byte) 0x45, (byte) 0x08, (byte) 0xd5, (byte) 0x11,
                (byte) 0x96, (byte) 0x93, (byte) 0x02, (byte) 0xe6, (byte) 0x9c, (byte) 0xdd, (byte) 0x3a, (byte) 0x5a,
                (byte) 0xe1, (byte) 0xe9, (byte) 0x25, (byte) 0x12, (byte) 0x8b, (byte) 0xd3, (byte) 0xa1, (byte) 0x32,
                (byte) 0x3f, (byte) 0x47, (byte) 0xfd, (byte) 0xf6, (byte) 0x26, (byte) 0x05, (byte) 0x64, (byte) 0x94,
                (byte) 0x22, (byte) 0xa3, (byte) 0x79, (byte) 0x62, (byte) 0x9b, (byte) 0x91, (byte) 0x56, (byte) 0x3a,
                (byte) 0x8f, (byte) 0x66, (byte) 0xb6, (byte) 0x4a, (byte) 0x53, (byte) 0x29, (byte) 0x27, (byte) 0xb1,
                (byte) 0x72, (byte) 0x45, (byte) 0xeb, (byte) 0x5f, (byte) 0xd5, (byte) 0x7a, (byte) 0xa1, (byte) 0x28,
                (byte) 0xba, (byte) 0x6d, (byte) 0x40, (byte) 0xff, (byte) 0x19, (byte) 0x91, (byte) 0xf9, (byte) 0x2e,
                (byte) 0xb5, (byte) 0x31, (byte) 0x64, (byte) 0x21, (byte) 0x3d, (byte) 0xff, (byte) 0xe2, (byte) 0xde,
                (byte) 0x67, (byte) 0x26, (byte) 0x42, (byte) 0x5b, (byte) 0x8e, (byte) 0xac, (byte) 0x20, (byte) 0xf6,
                (byte) 0x5b, (byte) 0x43, (byte) 0xef, (byte) 0xc1, (byte) 0x83, (byte) 0x15, (byte) 0xf0, (byte) 0x4e,
                (byte) 0x40, (byte) 0xa0, (byte) 0x99, (byte) 0xc2, (byte) 0x94, (byte) 0xd1, (byte) 0x10, (byte) 0x70,
                (byte) 0x63, (byte) 0x36, (byte) 0x6d, (byte) 0x39, (byte) 0x6e, (byte) 0x94, (byte) 0xf2, (byte) 0x01,
                (byte) 0x64, (byte) 0x67, (byte) 0xfd, (byte) 0x07, (byte) 0x1a, (byte) 0x15, (byte) 0xf5, (byte) 0x47,
        };
        zCA = new CCRootCAInfo(0x50, exp50key, key50, 3);
        rootCaList.addElement(zCA);

        byte[] exp03 = new byte[5];
        exp03[0] = (byte) 0xa0;
        exp03[3] = 0x03;
        exp03[4] = 0x33;
        byte[] key03 = new byte[]{};

        zCA = new CCRootCAInfo(0x03, exp03, key03, 3);
        rootCaList.addElement(zCA);

    }

    /**
     * 解析CDA中的ICC动态数据：保存9F4C，核对密文信息数据，取出应用密文及交易数据哈希值。
     *
     * @return 0=AOK; -88=保存9F4C失败; -1=密文信息数据不符
     */
    private int verifyCryptogram() {
        // Splits the recovered CDA dynamic data. Byte 0 is the length L of the ICC dynamic number,
        // bytes 1..L are that number, byte L+1 is the CID, and then follow 8 bytes of cryptogram
        // and a 20-byte hash. With L = 8, the CID sits at index 9, the cryptogram at 10..17 and
        // the hash at 18..37, so dynData must be at least 38 bytes long.
        int dynLen = dynAppDataPkg.dynData[0];
        byte[] b = new byte[dynLen];
        for (int n = 0; n < dynLen; n++) b[n] = dynAppDataPkg.dynData[n + 1];
        int pos = dynLen + 1;

        // The ICC dynamic number is stored in the card data as 9F4C. A failing store returns -88
        // before the CID is examined.
        CTLV_Obj zX = new CTLV_Obj(0x9f4c, b);
        if (BaseUtils.putTlv(emvCardApp.dataObjects, zX) != 0)
            return -88;
        if (BaseUtils.putTlv(emvCardApp.dataObjects, zX) != 0)
            return -88;

        // Only a CID that matches the one from GENERATE AC yields the cryptogram and hash. On a
        // mismatch, cdaHash keeps its earlier value and -1 is returned.
        if (dynAppDataPkg.dynData[pos] == cryptogramType) {
            pos++;
            System.out.print("");
            for (int n = 0; n < 8; n++) System.out.println(" " + (int) dynAppDataPkg.dynData[pos + n]);

            byte[] ac = new byte[8];
            for (int n = 0; n < 8; n++) ac[n] = dynAppDataPkg.dynData[pos + n];
            CTLV_Obj zY = new CTLV_Obj(0x9f26, ac);
            // The cryptogram recovered from the signature goes into outputTlvs as 9F26, after any
            // 9F26 that firstGenerateAc already stored there.
            outputTlvs.addElement(zY);

            pos += 8;
            cdaHash = new byte[20];
            for (int n = 0; n < 20; n++) cdaHash[n] = dynAppDataPkg.dynData[pos + n];
            return 0;
        }
        System.out.println("从IC卡动态数据中取得的密文信息数据是否等于从产生应用密文（GENERATE AC）命令的响应中获得的密文信息数据不相等，复合动态数据认证／应用密文生成失败!\n");
        return -1;
    }

    /**
     * CDA: 用PDOL、CDOL1数据及GENERATE AC响应数据计算哈希值，并与ICC动态数据中的哈希值比较。
     *
     * @return 0=AOK; -1=不符; 88=无哈希值; 99=计算失败
     */
    private int verifyDynamicHash() {
        // The hash input is pdolBuffer (its 83 and length bytes included), then cdol1Data, then
        // extraData, each taken at its recorded length. For example, 12 PDOL bytes, 29 CDOL1 bytes
        // and 40 extra bytes give an 81-byte input. The three parts together must not exceed 512
        // bytes.
        byte[] buf = new byte[512];
        int n;
        int m = pdolBufLen;
        for (n = 0; n < m; n++) buf[n] = pdolBuffer[n];

        for (n = 0; n < cdol1Len; n++) buf[m + n] = cdol1Data[n];
        m += cdol1Len;

        for (n = 0; n < extraDataLen; n++) buf[m + n] = extraData[n];
        m += extraDataLen;

        String s;
        try {
            // A null or empty digest leaves s null. When cdaHash is present, that counts as a
            // mismatch and returns -1; an exception from RSAKey returns 99 instead.
            byte[] d = RSAKey.sha1(buf, m);
            System.out.print("New trans data's hash value=");
            if (d != null && d.length > 0) {
                s = Encoder.bytes2hex(d);
                System.out.println(s);
            } else s = null;
        } catch (Exception e) {
            System.out.println("RSA.SHA1() - ErrMsg:" + e.getMessage());
            return 99;
        }

        // cdaHash is filled only by verifyCryptogram when the CID matches, so a null value here
        // means no CDA hash was extracted, and the method returns 88.
        if (cdaHash != null && cdaHash.length > 0) {
            if (Encoder.bytes2hex(cdaHash).equalsIgnoreCase(s)) {
                System.out.println("- + - CDA - 复合动态数据认证 -SUCCESS- + -\n");
                return 0;
            } else {
                System.out.println("- - - CDA - 复合动态数据认证 -failed- - -\n");
                return -1;
            }
        }
        return 88;
    }

    /**
     * 读取主账号、序列号、有效期及9F36、9F77、9F78、9F79数据，并把9F79中的金额写入strOut。
     *
     * @param strOut 返回格式化后的金额
     * @return 0=AOK; 1..8=对应数据读取失败; -1=金额为空
     */
    public final int readBalance(StringBuffer strOut) {
        // Reads record 1 of SFI 2 and then GET DATA 9F36, 9F77, 9F78 and 9F79, each failure
        // returning its own code from 1 to 8 in that order. Objects found before a failure stay in
        // dataObjects. They are appended with addElement, so repeated calls add duplicates.
        byte[] c = emvCardApp.readAdfRecord(2, 1);
        if (c == null) return 1;
        CTLV_Obj zX = new CTLV_Obj(c, 0);

        // main PAN
        CTLV_Obj zY = zX.findChild(0x5a);
        if (zY == null) return 2;
        emvCardApp.dataObjects.addElement(zY);

        // pan s/n
        zY = zX.findChild(0x5f34);
        if (zY == null) return 3;
        emvCardApp.dataObjects.addElement(zY);

        // expdate
        zY = zX.findChild(0x5f24);
        if (zY == null) return 4;
        emvCardApp.dataObjects.addElement(zY);

        // GET DATA replies are parsed as complete TLVs from offset 0, tag included, before being
        // stored.
        c = emvCardApp.getDataBytes(0x9f36);
        if (c == null) return 5;
        zX = new CTLV_Obj(c, 0);
        emvCardApp.dataObjects.addElement(zX);

        c = emvCardApp.getDataBytes(0x9f77);
        if (c == null) return 6;
        zX = new CTLV_Obj(c, 0);
        emvCardApp.dataObjects.addElement(zX);

        c = emvCardApp.getDataBytes(0x9f78);
        if (c == null) return 7;
        zX = new CTLV_Obj(c, 0);
        emvCardApp.dataObjects.addElement(zX);

        c = emvCardApp.getDataBytes(0x9f79);
        if (c == null) return 8;
        zX = new CTLV_Obj(c, 0);
        emvCardApp.dataObjects.addElement(zX);

        c = zX.getValue();
        if (!(c == null || c.length <= 0)) {
            String x = Encoder.bytes2hex(c);
            String y = "";

            // The 9F79 value is turned into hex digits, leading zeros are stripped, and a point
            // goes before the last two digits. For example, 00 00 00 01 23 45 becomes
            // 000000012345, then 12345, then 123.45. A single remaining digit 5 gives 0.05, two
            // digits 45 give 0.45, and an all-zero value appends nothing yet still returns 0.
            int len = x.length();

            int i;
            for (i = 0; i < len && x.charAt(i) == '0'; i++) ;
            if (i == len) y = "";
            else if (i == len - 1) y = "0.0" + x.substring(i) + "";
            else if (i == len - 2) y = "0." + x.substring(i) + "";
            else {
                y = x.substring(i);
                StringBuilder F = new StringBuilder(y);
                F.insert(F.length() - 2, '.');
                y = F.append("").toString();
            }
            strOut.append(y);

            return 0;
        } else
            return -1;
    }

    /**
     * Passes straight through to emvCardApp, so its return codes are those of CCardApp_EMV.
     */
    public final int selectApplication(byte[] bSelectedAID, int len) {
        return emvCardApp.selectApplication(bSelectedAID, len);
    }

    /**
     * 选择应用，并通过fciBU返回FCI信息。
     *
     * @param pAID  输入AID
     * @param nLen  AID长度
     * @param fciBU 返回参数
     */
    public final int selectApplicationToBuffer(byte[] pAID, int nLen, StringBuffer fciBU) {
        return emvCardApp.selectApplicationToBuffer(pAID, nLen, fciBU);
    }

    /**
     * 设置本次交易的交易类型、交易日期、交易时间、不可预知数和TVR。
     */
    public final void initTransData(byte transType) {
        // T1.
        byte[] b1 = new byte[3];
        // Each value is built and added to tlvTemplates only after removeByTag runs for its tag.
        // 9C carries transType as its one value byte. Because the DOL builders read these
        // templates, they must run after this call to pick up the new date, time and unpredictable
        // number.
        b1[0] = (byte) 0x9c;
        b1[1] = 0x01;
        b1[2] = transType;
        CTLV_Obj zX = new CTLV_Obj(b1, 0);
        BaseUtils.removeByTag(tlvTemplates, (int) 0x9c);
        tlvTemplates.addElement(zX);

        // TRANS DATE:
        Calendar crt = Calendar.getInstance();
        int year = crt.get(Calendar.YEAR);
        int month = crt.get(Calendar.MONTH) + 1;    // Jan == 0;
        int day = crt.get(Calendar.DAY_OF_MONTH);
        byte[] b2 = new byte[3];
        // Two decimal digits become one BCD byte, with the tens digit in the high nibble. Year
        // 2025 gives 25 and 2*16+5 = 0x25, month 7 gives 0x07, and day 31 gives 0x31.
        b2[0] = (byte) (((year % 100) / 10 * 16) + (year % 100) % 10);
        b2[1] = (byte) ((month / 10 * 16) + month % 10);
        b2[2] = (byte) ((day / 10 * 16) + day % 10);
        zX = new CTLV_Obj(0x9a, b2);
        BaseUtils.removeByTag(tlvTemplates, (int) 0x9a);
        tlvTemplates.addElement(zX);

        // TRANS TIME.
        int hour = crt.get(Calendar.HOUR_OF_DAY);
        int minute = crt.get(Calendar.MINUTE);
        int second = crt.get(Calendar.SECOND);
        byte[] b5 = new byte[3];
        // The hour comes from the 24-hour field, so 18:05:09 is stored as 18 05 09.
        b5[0] = (byte) ((hour / 10 * 16) + hour % 10);
        b5[1] = (byte) ((minute / 10 * 16) + minute % 10);
        b5[2] = (byte) ((second / 10 * 16) + second % 10);

        zX = new CTLV_Obj(0x9f21, b5);
        BaseUtils.removeByTag(tlvTemplates, 0x9f21);
        tlvTemplates.addElement(zX);

        // SecureRandom supplies four fresh bytes for 9F37 on every call.
        Random rd1 = new SecureRandom();

        byte[] b3 = new byte[4];
        rd1.nextBytes(b3);
        zX = new CTLV_Obj(0x9f37, b3);
        BaseUtils.removeByTag(tlvTemplates, 0x9f37);
        tlvTemplates.addElement(zX);

        // TVR.
        byte[] b4 = new byte[7];
        // TVR entry 95 is put back with five zero bytes, which clears any bits set during an
        // earlier transaction.
        b4[0] = (byte) 0x95;
        b4[1] = 0x05;
        zX = new CTLV_Obj(b4, 0);
        BaseUtils.removeByTag(tlvTemplates, (int) 0x95);
        tlvTemplates.addElement(zX);
    }

    /**
     * Rebinds this object and both wrappers to a new link; a wrapper is skipped only when it is
     * null.
     */
    public final void setScard(Scard csr) {
        card = csr;

        if (emvCardApp != null) emvCardApp.setScard(csr);
        if (cardAppMgr != null) cardAppMgr.setScard(csr);
    }

    /**
     * uncacheData不为空时读取9F36与9F79，返回9F79的数据。
     */
    public final byte[] getBalanceBytes(byte[] uncacheData) {
        // Always sends GET DATA 9F36 first. Only when both uncacheData and that reply are non-null
        // does it go on to GET DATA 9F79 and return that value's bytes. The contents of
        // uncacheData are never read, and the getter calls on the 9F36 object discard their
        // results.
        byte[] b = emvCardApp.getDataBytes(0x9f36);
        if (uncacheData != null && b != null) {
            CTLV_Obj zX = new CTLV_Obj(b, 0);
            zX.getTag();
            zX.getLength();
            zX.getValue();

            b = emvCardApp.getDataBytes(0x9f79);
            if (b == null) return null;
            zX = new CTLV_Obj(b, 0);
            zX.getTag();
            zX.getLength();
            return zX.getValue();
        } else return null;
    }

    /**
     * Slot 0 holds the hex of GET DATA 9F4F and slots 1..10 hold records 1..10 of SFI 0x0B.
     * Reading stops at the first missing record and leaves the later slots null. When 9F4F is
     * missing, no record is read and null is returned.
     */
    public final String[] readTransLogs() {
        String[] b = new String[11];
        String s;

        byte[] appData = emvCardApp.getDataBytes(0x9f4f);

        if (appData != null) {
            s = Encoder.bytes2hex(appData);
            b[0] = s;
        } else {
            System.out.println("");
            return null;
        }
        byte[] d1;
        for (int n = 0; n < 10; n++) {
            d1 = emvCardApp.readAdfRecord(0x0B, n + 1);
            if (d1 == null) break;
            b[n + 1] = Encoder.bytesToHexString2(d1);
        }
        return b;
    }

    /**
     * 第一次GENERATE AC.
     *
     * @param pBuffer 为空串时把响应中的数据另存到outputTlvs
     * @return 0=TC; 11=AAC; 1=ARQC; -99=无响应; -9=缺少9F4B; -1=9F4B长度错误; 8899=其它
     */
    public final int firstGenerateAc(byte[] pBuffer) {
        // b decides whether parsed fields are copied into outputTlvs. It is true only when pBuffer
        // is non-null and decodes to an empty string, so a null pBuffer leaves outputTlvs
        // untouched.
        boolean b = false;

        if (pBuffer != null)
            if (new String(pBuffer).equalsIgnoreCase(""))
                b = true;

        int iParas = 0;
        if (acType == 0) iParas = 0x40;
        else if (acType == 1) iParas = 0x00;
        else if (acType == 2) iParas = 0x80;

        // Worked example: acType 2 with cdaFlag 1 gives 0x80 | 0x10 = 0x90. acType 1 never
        // receives the 0x10 bit.
        if ((acType != 1) && (cdaFlag == 1)) iParas |= 0x10;

        // Command: 80 AE P1 00 cdol1Len cdol1Data, card return tlv binary: "77" or "80"
        byte[] card_resp = this.emvCardApp.generateAc(
                (byte) iParas, cdol1Len, cdol1Data);
        if (card_resp != null && card_resp.length > 0) {
            if (card_resp.length > 0) {
                String s;
                String d = "";
                System.out.println("GENERATE AC 1 1 1 - + - response:");

                if (card_resp != null && card_resp.length > 0) {
                    s = Encoder.bytes2hex(card_resp);
                    System.out.println(s + "\n");
                }

                int len;
                int Pos;
                CTLV_Obj zX = new CTLV_Obj(card_resp, 0);
                // A reply tagged 80 is read at fixed offsets: data[0] is the CID, data[1..2] the
                // ATC, data[3..10] the cryptogram and data[11] onward the issuer data. Bytes 12,
                // 13, 14..17, 18 and 19 are printed or kept from that issuer data. The value must
                // therefore be at least 20 bytes long, or 30 when data[19] is 10.
                if (card_resp[0] == (byte) 0x80) {
                    byte[] data = zX.getValue();
                    cryptogramType = data[0];

                    // 9F27.
                    byte[] cid = new byte[]{data[0]};
                    len = cid.length;
                    if (len > 0) {
                        d = Encoder.bytes2hex(cid);
                        System.out.println("" + d);
                    }
                    if (b) {
                        CTLV_Obj zY = new CTLV_Obj(0x9f27, cid);
                        outputTlvs.addElement(zY);
                    }

                    // ATC: 9F36.
                    byte[] atc = new byte[]{data[1], data[2]};
                    len = atc.length;
                    if (len > 0) {
                        d = Encoder.bytes2hex(atc);
                        System.out.println("" + d);
                    }
                    if (b) {
                        CTLV_Obj zY = new CTLV_Obj(0x9f36, atc);
                        outputTlvs.addElement(zY);
                    }

                    // ARQC or TC or AAC
                    System.out.print("");
                    byte[] arqc = new byte[8];
                    for (int x = 0; x < 8; x++) arqc[x] = data[x + 3];
                    len = arqc.length;
                    if (len > 0) {
                        d = Encoder.bytes2hex(arqc);
                        System.out.print(d + "\n");
                    }
                    if (b) {
                        CTLV_Obj zY = new CTLV_Obj(0x9f26, arqc);
                        outputTlvs.addElement(zY);
                    }

                    // Issuer Self Defined Data, 9F10.
                    System.out.println("\n- 9F10 - Issuer Self Defined Data - [" + data[11] + "]:");
                    if (b) {
                        // The stored 9F10 runs from data[11] to the end of the value, so it starts
                        // with the byte at index 11.
                        len = data.length - 11;
                        byte[] dData = new byte[len];
                        for (int x = 0; x < len; x++) dData[x] = data[x + 11];

                        CTLV_Obj zY = new CTLV_Obj(0x9f10, dData);
                        outputTlvs.addElement(zY);
                    }

                    keyIndex = (int) data[12];
                    System.out.println("- - - - Key Index:" + data[12]);

                    System.out.println("- - - - Crypto Version Number:" + data[13]);
                    byte[] crypto_Version_Num = new byte[4];
                    for (int x = 0; x < 4; x++) crypto_Version_Num[x] = data[x + 14];

                    len = crypto_Version_Num.length;
                    if (len > 0) {
                        d = Encoder.bytes2hex(crypto_Version_Num);
                        System.out.print("" + d);
                    }
                    if (b) {

                        CTLV_Obj zY = new CTLV_Obj(0x9f34, crypto_Version_Num);
                        outputTlvs.addElement(zY);
                    }

                    System.out.println("\n- - - - Algorithm flag:" + data[18]);

                    System.out.print("- - - - Issue Self Defined Data:");
                    int iDDL = (int) data[19];
                    // Discretionary data is shown only when its length byte is exactly 10; any
                    // other value prints NULL.
                    if (iDDL != 10) {
                        System.out.println(" NULL\n");
                    } else {
                        byte[] dData = new byte[iDDL];
                        for (int x = 0; x < iDDL; x++) dData[x] = data[x + 20];

                        len = dData.length;
                        if (len > 0) {
                            d = Encoder.bytes2hex(dData);
                            System.out.println(d + "\n");
                        }
                    }

                } else {
                    // For a template 77 reply, the raw value bytes are scanned for the pair 9F 4B.
                    // The scan is byte by byte, so the first such pair counts even if it lies
                    // inside another object's value.
                    byte[] data = zX.getValue();
                    len = data.length;
                    System.out.println("GENERATE AC 1 - response data:");

                    if (data != null && data.length > 0) {
                        s = Encoder.bytes2hex(data);
                        System.out.println(s + "\n");
                    }

                    for (Pos = 0; Pos < (len - 1); Pos++) {
                        if (data[Pos] == (byte) 0x9f &&
                                data[Pos + 1] == (byte) 0x4b)
                            break;
                    }
                    // Without a 9F4B pair the method returns -9 before extraData or dataObjects
                    // are touched.
                    if (Pos >= (len - 1)) {
                        System.out.println("");
                        return -9;
                    }

                    int iIAD_Pos = Pos;    // 9F4B position in template 77.
                    for (Pos = iIAD_Pos; Pos < (len - 1); Pos++) {
                        if (data[Pos] == (byte) 0x9f &&
                                data[Pos + 1] == (byte) 0x10)
                            break;
                    }

                    // Example: for a value ordered 9F27, 9F36, 9F4B, 9F10, extraData receives the
                    // 9F27 and 9F36 objects and then the whole 9F10 object. A 9F10 placed before
                    // 9F4B is already part of the prefix, because the second scan starts at 9F4B.
                    extraDataLen = 0;
                    extraData = new byte[256];
                    System.arraycopy(data, 0, extraData, 0, iIAD_Pos);
                    extraDataLen = iIAD_Pos;

                    if (Pos < (len - 1)) {    // with 9F10.
                        int x = (len - Pos);

                        for (int k = 0; k < x; k++) extraData[extraDataLen + k] = data[Pos + k];

                        extraDataLen += x;
                    }

                    // Every child is appended to dataObjects, which is where
                    // verifySignedDynamicData later looks for 9F4B.
                    int nCTLV_Num = zX.getChildCount();
                    for (int x = 0; x < nCTLV_Num; x++) {
                        CTLV_Obj zY = zX.getChild(x);
                        if (zY == null) continue;

                        emvCardApp.dataObjects.addElement(zY);

                        byte[] odt_value = zY.getValue();
                        int n2 = odt_value.length;
                        int Tag = zY.getTag();

                        if (Tag == 0x9f27) {    // CT.
                            cryptogramType = odt_value[0];

                            byte[] cid = new byte[]{odt_value[0]};
                            len = cid.length;
                            if (len > 0) {
                                d = Encoder.bytes2hex(cid);
                                System.out.print("" + d);
                            }
                        } else if (Tag == 0x9f36)
                            System.out.print("");
                        else if (Tag == 0x9f4b) {
                            System.out.print("- 9F4B - Signed DDA Data: \n");

                            // 9F4B must be exactly iccPkeyLen bytes, so verifyIccCert has to have
                            // run first. While iccPkeyLen is still 0, any non-empty 9F4B returns
                            // -1.
                            if (n2 != iccPkeyLen) {
                                System.out.println("");
                                return -1;
                            }
                        }

                        if (odt_value != null && odt_value.length > 0) {
                            s = Encoder.bytes2hex(odt_value);
                            System.out.println(s + "\n");
                        }

                        // 9F10 follow.
                        if (Tag == 0x9f10) {
                            // Pos still points at the 9F10 tag found by the scan, so adding 3
                            // skips two tag bytes and one length byte. The fields then follow the
                            // same order as in the primitive branch.
                            System.out.println("- 9F10 - Issuer App Data: ");

                            if (Pos < len - 2 - 1) {
                                Pos += 3;
                                keyIndex = (int) data[Pos];
                                System.out.println("- - - - Key Index:" + data[Pos]);

                                Pos++;
                                System.out.println("- - - - Crypto Version Number:" + data[Pos]);
                                Pos++;
                                byte[] crypto_Version_Num = new byte[4];
                                for (int k = 0; k < 4; k++) crypto_Version_Num[k] = data[Pos + k];

                                if (crypto_Version_Num.length > 0) {
                                    d = Encoder.bytes2hex(crypto_Version_Num);
                                    System.out.println("" + d);
                                }

                                if (b) {
                                    crypto_Version_Num = new byte[4];
                                    for (int k = 0; k < 4; k++) crypto_Version_Num[k] = data[Pos + k];

                                    outputTlvs.addElement(new CTLV_Obj(0x9f34, crypto_Version_Num));
                                }

                                Pos += 4;
                                System.out.println("\n- - - - Algorithm flag:" + data[Pos]);

                                System.out.print("- - - - Issue Self Defined Data:");
                                Pos++;
                                int iDDL = (int) data[Pos];
                                Pos++;
                                if (iDDL != 10) {
                                    System.out.println(" is NULL\n");
                                } else {
                                    byte[] dData = new byte[iDDL];
                                    for (int k = 0; k < iDDL; k++) dData[k] = data[Pos + k];

                                    if (dData.length > 0) {
                                        d = Encoder.bytes2hex(dData);
                                        System.out.println(d + "\n");
                                    }
                                }
                            }
                        }
                    }

                }

                // The compare is exact, so only 0x40, 0x00 and 0x80 map to 0, 11 and 1. A CID such
                // as 0x41 falls through to 8899, as does a reply whose value is empty.
                if (cryptogramType == 0x40) {
                    System.out.println("- - - - Generate AC 1, Card Response = TC! - - - - -\n");
                    return 0;
                } else if (cryptogramType == 0x00) {
                    System.out.println("- - - - Generate AC 1, Card Response = AAC! - - - - -\n");
                    return 11;
                } else if (cryptogramType == (byte) 0x80) {
                    System.out.println("- - - - Generate AC 1, Card Response = ARQC! - - - - -\n");
                    return 1;
                }
            }
            return 8899;
        }
        return -99;
    }

    public final int selectApplicationStatus(byte[] pBuffer, int nLen) {
        return emvCardApp.selectApplicationStatus(pBuffer, nLen);
    }

    /**
     * Uses the same layout as readTransLogs, but with GET DATA DF4F and SFI 0x0C. A missing DF4F
     * returns null before any record is read.
     */
    public final String[] readLoadLogs() {
        String[] b = new String[11];
        String s;

        byte[] appData = emvCardApp.getDataBytes(0xdf4f);
        if (appData != null) {
            s = Encoder.bytes2hex(appData);
            b[0] = s;
        } else {
            return null;
        }
        byte[] d1;
        for (int n = 0; n < 10; n++) {
            d1 = emvCardApp.readAdfRecord(0x0C, n + 1);
            if (d1 == null) break;
            b[n + 1] = Encoder.bytesToHexString2(d1);
        }
        return b;
    }

    /**
     * 选择ADF，保存FCI中的PDOL及日志入口。
     *
     * @return 0=AOK; -99=无响应或缺少A5; -88=保存数据失败
     */
    public final int selectAdf(byte[] AID, int nLen) {
        // A null or empty FCI returns -99. A 2-byte reply starting with 0x90 counts as success
        // with nothing stored.
        byte[] FCI_Data = emvCardApp.selectFci(AID, nLen);
        if ((FCI_Data == null) || (FCI_Data.length <= 0)) return -99;

        if ((FCI_Data.length == 2) && (FCI_Data[0] == (byte) 0x90))
            return 0;    // AOK

        int nLen1 = FCI_Data.length;

        // 6F dddddddddddddddddddddddddddddddd.
        if (nLen1 > 0) {
            // The FCI is parsed from offset 0 as one TLV. Child 84 must be present because its
            // value is read without a check, and A5 is required or -99 is returned.
            CTLV_Obj zT = new CTLV_Obj(FCI_Data, 0);

            zT.findChild(0x84).getValue();

            // A5 dddddddddddddddddd
            CTLV_Obj zT_FCI_Temlpage_A5 = zT.findChild(0xa5);
            if (zT_FCI_Temlpage_A5 == null) {
                System.out.println("SELECT ADF - - - Get tag 'A5' error!\n");
                return -99;
            }

            // Tags 50, 87 and 5F2D are looked up but nothing is kept, so only 9F38 and 9F4D leave
            // this method.
            CTLV_Obj zT_FCI_Temlpage_A5_List = zT_FCI_Temlpage_A5.findChild(0x50);
            if (zT_FCI_Temlpage_A5_List != null)
                zT_FCI_Temlpage_A5_List.getValue();

            zT_FCI_Temlpage_A5.findChild(0x87);

            // The PDOL goes into dataObjects, where buildPdolData looks first, before any 9F38
            // template.
            CTLV_Obj zX = zT_FCI_Temlpage_A5.findChild(0x9f38);
            if (zX != null) {
                byte[] pdolData1 = zX.getValue();
                String s1;
                if ((pdolData1 != null) && (pdolData1.length > 0)) {
                    s1 = Encoder.bytes2hex(pdolData1);
                    System.out.println("- - PDOL LIST - " + s1);
                }
                if (BaseUtils.putTlv(emvCardApp.dataObjects,
                        zX) != 0)
                    return -88;
            }

            zT_FCI_Temlpage_A5.findChild(0x5f2d);

            CTLV_Obj zX_FCI_Temlpage_BF0C = zT_FCI_Temlpage_A5.findChild(0xbf0c);
            if (zX_FCI_Temlpage_BF0C != null) {
                byte[] data;
                data = zX_FCI_Temlpage_BF0C.getValue();

                String s1;
                if ((data != null) && (data.length > 0)) {
                    s1 = Encoder.bytes2hex(data);
                    System.out.println("BF0C - 9F4D - log entry is " + s1);
                }

                // 9F4D is stored and then passed to readTransLog. A failing store returns -88
                // before the log is read.
                CTLV_Obj zX_FCI_Temlpage_61 = zX_FCI_Temlpage_BF0C.findChild(0x9f4d);
                if (zX_FCI_Temlpage_61 != null) {
                    if (BaseUtils.putTlv(
                            emvCardApp.dataObjects,
                            zX_FCI_Temlpage_61) != 0)
                        return -88;
                    emvCardApp.readTransLog(zX_FCI_Temlpage_61);

                }
            }

        }
        return 0;
    }

    /**
     * Returns the PAN, the expiry hex and the formatted 9F79 amount, or null when any of them is
     * missing. 5A and 5F24 must be children of the record because their findChild results are used
     * without null checks.
     */
    public final String[] readCardSummary() {
        String[] T = new String[3];
        byte[] b = emvCardApp.readAdfRecord(0x02, 1);
        String s;
        if (b == null) return null;

        CTLV_Obj zX = new CTLV_Obj(b, 0);

        CTLV_Obj zY = zX.findChild(0x5a);
        byte[] buffer = zY.getValue();
        if ((buffer == null) || (buffer.length <= 0)) return null;

        s = Encoder.bytes2hex(buffer);
        // The PAN hex is cut before its last F, so 62123456789012345F becomes 62123456789012345. A
        // PAN with no F is kept whole.
        int index = s.lastIndexOf('F');
        if (index != -1)
            T[0] = s.substring(0, index);
        else T[0] = s;

        zY = zX.findChild(0x5f24);
        buffer = zY.getValue();    // EXPIRE DATE.
        if ((buffer == null) || (buffer.length <= 0)) return null;

        s = Encoder.bytes2hex(buffer);
        StringBuilder F = new StringBuilder(s);
        // Inserting empty strings changes nothing, so T[1] is the plain hex of 5F24, for example
        // 251231.
        F.insert(F.length() - 4, "");
        F.insert(F.length() - 2, "");
        T[1] = F.append("").toString();

        b = emvCardApp.getDataBytes(0x9f79);
        if (b == null) return null;
        zX = new CTLV_Obj(b, 0);
        buffer = zX.getValue();
        if (!(buffer == null || buffer.length <= 0)) {
            T[2] = Encoder.bytes2hex(buffer);

            int len = T[2].length();
            int i;
            // Uses the same amount formatting as readBalance, with 000000012345 becoming 123.45.
            // Here an all-zero value leaves T[2] empty, and an empty 9F79 returns null.
            for (i = 0; i < len && T[2].charAt(i) == '0'; i++) ;
            if (i == len) T[2] = "";
            else if (i == len - 1) T[2] = "0.0" + T[2].substring(i) + "";
            else if (i == len - 2) T[2] = "0." + T[2].substring(i) + "";
            else {
                T[2] = T[2].substring(i);
                F = new StringBuilder(T[2]);
                F.insert(F.length() - 2, '.');
                T[2] = F.append("").toString();
            }
        } else return null;

        return T;
    }

    /**
     * nLen is ignored; the card wrapper always receives uncacheData with length 0x0a.
     */
    public final int externalAuthenticate(byte[] uncacheData, int nLen) {
        return emvCardApp.externalAuthenticate(uncacheData, 0x0a);
    }

    /**
     * Returns PAN, PAN sequence hex, 9F77 as a decimal number, 9F79 as raw hex and expiry hex, in
     * that order. Each missing piece prints a message and returns null.
     */
    public final String[] readCardInfo() {
        String[] T = new String[5];
        byte[] b = emvCardApp.readAdfRecord(0x02, 1);
        String s;
        if (b == null) {
            System.out.println("");
            return null;
        }

        CTLV_Obj zX = new CTLV_Obj(b, 0);

        CTLV_Obj zY = zX.findChild(0x5a);
        byte[] buffer = zY.getValue();
        if ((buffer == null) || (buffer.length <= 0)) {
            System.out.println("MainPan is null!");
            return null;
        }
        s = Encoder.bytes2hex(buffer);
        int index = s.lastIndexOf('F');
        if (index != -1)
            T[0] = s.substring(0, index);
        else T[0] = s;

        zY = zX.findChild(0x5f34);    // main pan sn.
        buffer = zY.getValue();
        if (!(buffer == null || buffer.length <= 0)) {
            T[1] = Encoder.bytes2hex(buffer);
        } else {
            System.out.println("MainPansn is null!");
            return null;
        }

        b = emvCardApp.getDataBytes(0x9f77);
        if (b == null) {
            System.out.println("topamount is null!");
            return null;
        }
        buffer = new CTLV_Obj(b, 0).getValue();
        if (!(buffer == null || buffer.length <= 0)) {
            // The 9F77 hex digits are parsed as a decimal int: 00 00 00 01 00 00 gives
            // 000000010000 and then 10000. A value above 2147483647, or one containing hex
            // letters, throws NumberFormatException out of this method.
            T[2] = String.valueOf(Integer.valueOf(Encoder.bytes2hex(buffer)).intValue());
        } else {
            System.out.println("topamount data is null !");
            return null;
        }

        b = emvCardApp.getDataBytes(0x9f79);
        if (b == null) {
            System.out.println("amount is null!");
            return null;
        }
        buffer = new CTLV_Obj(b, 0).getValue();
        if (!(buffer == null || buffer.length <= 0)) {
            T[3] = Encoder.bytes2hex(buffer);
        } else {
            System.out.println("amount data is null!");
            return null;
        }

        zY = zX.findChild(0x5f24);
        buffer = zY.getValue();
        if ((buffer == null) || (buffer.length <= 0)) {
            System.out.println("expdate is null!");
            return null;
        }
        s = Encoder.bytes2hex(buffer);
        StringBuilder F = new StringBuilder(s);
        F.insert(F.length() - 4, "");
        F.insert(F.length() - 2, "");
        T[4] = F.append("").toString();

        return T;
    }

    /**
     * The card's PDOL stored by selectAdf takes precedence over a 9F38 template. When neither
     * exists, the block is just 83 00.
     */
    public final int buildPdolData() {
        int i, nLen = 0;
        pdolBufLen = 0;
        CTLV_Obj zY = BaseUtils.findByTag(
                emvCardApp.dataObjects,
                0x9f38);
        CTLV_Obj zTemp = BaseUtils.findByTag(
                tlvTemplates,
                0x9f38);

        if ((zY != null) || (zTemp != null)) {
            byte[] d1;

            if (zY != null) d1 = zY.getValue();
            else d1 = zTemp.getValue();

            int pdol_len = d1.length;

            // The result of parseDol becomes the length byte after 83. Each entry's bytes come
            // from the template with the same tag, or else from the parsed DOL entry, and are
            // copied at that object's own length. If parseDol returns 10 for 9F66 04 9F02 06, the
            // block is 83 0A followed by four and six template bytes, and pdolBufLen is 12.
            int m = BaseUtils.parseDol(d1, pdol_len,
                    pdolTags);

            int n = 0;

            pdolBuffer[n++] = (byte) 0x83;
            pdolBuffer[n++] = (byte) m;

            Enumeration enym2 = pdolTags.elements();
            while (enym2.hasMoreElements()) {
                CTLV_Obj Y2 = (CTLV_Obj) enym2.nextElement();

                int Tag2 = Y2.getTag();

                zY = BaseUtils.findByTag(tlvTemplates,
                        Tag2);
                if (zY == null) zY = Y2;    // 终端无此数据：按PDOL中的长度填零。

                d1 = zY.getValue();
                nLen = d1.length;
                for (i = 0; i < nLen; i++) pdolBuffer[n + i] = d1[i];
                n += nLen;

            }
            pdolBufLen = n;

            return 0;
        } else {
            pdolBuffer[0] = (byte) 0x83;
            pdolBuffer[1] = 0x00;
            pdolBufLen = 2;

            return 0;
        }
    }

    /**
     * 执行发卡行脚本。
     *
     * @param b_4byte_ref_uid 脚本数据，第0个数据对象可为9F18脚本标识。
     * @return 0: AOK; 否则为出错的脚本序号
     */
    public final int executeScripts(byte[] b_4byte_ref_uid, int nLen) {
        // The data is parsed as one constructed TLV. Scripts run in child order and stop at the
        // first nonzero result from execScript or at a missing child; nLen is not used.
        System.out.println("- - - - -- -SCRIPT   DATA- - - - - - :\n");
        int i = 0, j = 0;
        boolean b = true;

        String s;
        if (b_4byte_ref_uid != null && b_4byte_ref_uid.length > 0) {
            s = Encoder.bytes2hex(b_4byte_ref_uid);
            System.out.println(s);
        }

        CTLV_Obj zX = new CTLV_Obj(b_4byte_ref_uid, 0);
        CTLV_Obj zY = zX.getChild(0);
        if ((zY == null) || (zY.getTag() != 0x9f18))
            b = false;

        // With 9F18 at child 0, the failing child's index is returned unchanged. For example,
        // three scripts at children 1..3 with child 2 failing return 2, which is the second
        // script.
        if (b) {    // 从1开始，第0个为9F18。
            int count = zX.getChildCount();
            for (i = 1; i < count; i++) {
                zY = zX.getChild(i);
                if (zY == null) break;

                byte[] r_data = zY.getValue();
                j = this.emvCardApp.execScript(r_data);

                if (j != 0) break;
            }
            // A clean run through every child returns 0.
            if (i >= count) i = 0;    // ALL OK;
        } else {    // not with "9F18"
            int count = zX.getChildCount();
            for (i = 0; i < count; i++) {
                zY = zX.getChild(i);
                if (zY == null) break;

                byte[] r_data = zY.getValue();
                j = this.emvCardApp.execScript(r_data);
                if (j != 0) break;
            }
            // Without 9F18, the index is raised by one to make it 1-based, so a failure at child 1
            // returns 2.
            if (i >= count) i = 0; // ALL OK;
            else i++;            // Bad
        }

        if (i == 0)
            System.out.println("All issuer scripts execute success...");
        else
            System.out.println("Issuer scripts execute error..." +
                    "The " + i + " script execute error!");

        return i;
    }

    /**
     * GET PROCESSING OPTIONS: 保存AIP、AFL并解析认证标志。
     */
    public final int getProcessingOptions() {
        int i;
        String s;

        // The PDOL block from buildPdolData is sent as built; a null or empty reply returns -2.
        byte[] d1 = this.emvCardApp.getProcessingOptions(pdolBuffer, pdolBufLen);
        if ((d1 == null) || (d1.length <= 0)) {
            System.out.println("- get_processing_options() - curr.g_p_o() is null!");
            return -2;
        }

        if (d1.length > 0) {
            CTLV_Obj zX = new CTLV_Obj(d1, 0);

            int count = zX.getChildCount();
            for (i = 0; i < count; i++) {
                CTLV_Obj zX_Tag = zX.getChild(i);
                if (zX_Tag == null) continue;
                // Children of the reply are added to dataObjects. A primitive 80 reply may have
                // none.
                emvCardApp.dataObjects.addElement(zX_Tag);
            }

            d1 = zX.getValue();
            // For template 77, the values of 82 and 94 are joined in that order, and both must be
            // present. Otherwise the value is taken as it stands: two AIP bytes followed by the
            // AFL.
            if (zX.getTag() == 0x77) {    // 格式2：模板77中的82(AIP)与94(AFL)。
                byte[] b82 = zX.findChild(0x82).getValue();
                byte[] b94 = zX.findChild(0x94).getValue();
                d1 = new byte[b82.length + b94.length];
                System.arraycopy(b82, 0, d1, 0, b82.length);
                System.arraycopy(b94, 0, d1, b82.length, b94.length);
            }
            // A wrong length is only printed. A 2-byte AIP plus an 8-byte AFL gives 10, and 10 % 4
            // = 2 passes the check.
            if (d1.length % 4 != 2)
                System.out.println("GPO response length error!\n");

            aip[0] = d1[0];
            aip[1] = d1[1];

            zX = new CTLV_Obj(0x82, aip);
            outputTlvs.addElement(zX);

            System.out.println("");
            if ((aip != null) && (aip.length > 0)) {
                s = Encoder.bytes2hex(aip);
                System.out.print(s + "");
            }

            // A value shorter than 2 bytes fails on the AIP copy above. A longer AFL than 254
            // bytes overflows afl.
            aflLen = d1.length - 2;
            for (i = 0; i < aflLen; i++) afl[i] = d1[2 + i];

            // The 94 object wraps the whole 256-byte afl array, so its length is 256 rather than
            // aflLen.
            zX = new CTLV_Obj(0x94, afl);
            outputTlvs.addElement(zX);
            if ((afl != null) && (afl.length > 0)) {
                s = Encoder.bytes2hex(afl);
                System.out.print(s + "\n");
            }

            // Each file entry takes 4 AFL bytes; 8 bytes give 2 files, and leftover bytes beyond a
            // multiple of 4 are ignored.
            int afl_len = aflLen / 4;    // AFL 中的文件个数。
            System.out.println("" + afl_len + " - ");
            authFlag = 0;
            pinFlag = 0;
            riskFlag = 0;
            inAuthFlag = 0;
            if ((aip[0] & 0x40) == 0x40) authFlag = 1;
            if ((aip[0] & 0x20) == 0x20) authFlag = 2;
            if ((aip[0] & 0x01) == 0x01) authFlag = 3;
            if ((aip[0] & 0x10) == 0x10) pinFlag = 1;
            if ((aip[0] & 0x08) == 0x08) riskFlag = 1;
            if ((aip[0] & 0x04) == 0x04) inAuthFlag = 1;

            System.out.println(
                    "auth_flag=" + authFlag + "" + pinFlag +
                            " - tRisk_flag=" + riskFlag +
                            " - inAuth_flag=" + inAuthFlag);

            // Entries are appended to aflFiles without clearing it, so a second GPO call makes
            // readApplicationData read the earlier files as well.
            for (i = 0; i < afl_len; i++) {
                CCardAppEMVFile zT = new CCardAppEMVFile();
                zT.sfi = afl[i * 4 + 0];
                zT.firstRecord = afl[i * 4 + 1];
                zT.lastRecord = afl[i * 4 + 2];
                zT.sdaRecordCount = afl[i * 4 + 3];

                aflFiles.addElement(zT);
                System.out.println("" + zT.sfi + " "
                        + zT.firstRecord + " " + zT.lastRecord + " " + zT.sdaRecordCount);
            }
        }

        return 0;
    }

    public final int executeScriptList(byte[] script_data, int script_len) {
        System.out.println("- - - - -- -SCRIPT   DATA- - - - - - :\n");
        int i = 0;
        String s;
        if (script_data != null && script_data.length > 0) {
            s = Encoder.bytes2hex(script_data);
            System.out.println(s);
        }
        Vector tags = new Vector();

        // The data is split into a flat list of top-level TLVs, and the value of each is run as
        // one script; script_len bounds the parse.
        BaseUtils.parseTlvList(
                script_data,
                script_len, tags);

        int count = tags.size();
        for (i = 0; i < count; i++) {
            CTLV_Obj zY = (CTLV_Obj) tags.elementAt(i);
            if (zY == null) break;

            byte[] r_data = zY.getValue();
            // Only a result of exactly -1 stops the loop; any other nonzero result counts as
            // success.
            if (this.emvCardApp.execScript(r_data) == -1)
                break;
        }

        // Returns 0 when all scripts ran, or the 1-based position of the failure: a failure on the
        // third script returns 3.
        if (i >= count) i = 0;
        else i++;
        if (i == 0)
            System.out.println("All issuer scripts execute success...\n");
        else
            System.out.println("Issuer scripts: the " + i + " script execute error!");

        return i;
    }

    /**
     * Read Application Data.
     */
    public final int readApplicationData() {
        int i, j, nLen = 0, n = 0;
        int Pos, n2;
        sdaDataLen = 0;

        Enumeration enym = aflFiles.elements();
        System.out.println("\nElements in Vector:");

        int sfi, startRecNo, endRecNo, auth_end_rec;
        while (enym.hasMoreElements()) {
            CCardAppEMVFile f = (CCardAppEMVFile) enym.nextElement();

            sfi = f.sfi;
            startRecNo = f.firstRecord;
            endRecNo = f.lastRecord;
            // Records numbered below firstRecord plus sdaRecordCount feed static authentication.
            // With first 1, last 3 and count 2, records 1 and 2 go into recordBuf and record 3
            // does not.
            auth_end_rec = startRecNo + f.sdaRecordCount;
            for (i = startRecNo; i <= endRecNo; i++) {
                byte[] rec1 = this.emvCardApp.readRecord(sfi, i);

                // A missing record returns -2 partway through. recordBuf, sdaDataLen and
                // dataObjects keep whatever was read before it.
                if ((rec1 == null) || (rec1.length <= 0)) return -2;
                CTLV_Obj zX = new CTLV_Obj(rec1, 0);

                Pos = i;
                if (Pos < auth_end_rec) {
                    // The value of the record TLV, without its outer tag and length bytes, is
                    // appended to recordBuf at sdaDataLen.
                    byte[] src = zX.getValue();
                    nLen = src.length;
                    for (n = 0; n < nLen; n++) recordBuf[sdaDataLen + n] = src[n];
                    sdaDataLen += nLen;
                }

                // Every child of every record goes into dataObjects, making the certificates, DOLs
                // and dates visible to the later steps.
                n2 = zX.getChildCount();
                for (j = 0; j < n2; j++) {
                    CTLV_Obj zT = zX.getChild(j);
                    if (zT == null) continue;
                    emvCardApp.dataObjects.addElement(zT);
                }
            }
        }
        return 0;
    }

    /**
     * 执行一条发卡行脚本。
     *
     * @param script_data script data.
     * @return 0: AOK; 1: 失败
     */
    public final int executeScript(byte[] script_data, int script_len) {
        // Maps any nonzero result from execScript to 1; script_len is not used.
        int i, status = 0;

        status = this.emvCardApp.execScript(script_data);
        if (status != 0) i = 1;
        else i = 0;

        return i;
    }

    /**
     * 用发卡行公钥恢复签名的静态应用数据(93)。
     *
     * @return 0=AOK; -1=长度错误; 88=无发卡行公钥; 99=解密失败; 8899=无93
     */
    public final int recoverSdaData() {
        // Tag 147 is 0x93.
        CTLV_Obj zX = BaseUtils.findByTag(
                emvCardApp.dataObjects,
                147);
        if (zX != null) {
            int pkgLen = zX.getLength();
            // The signed data must be exactly issuerPkeyLen bytes long, so verifyIssuerCert must
            // have run before this.
            if (issuerPkeyLen != pkgLen) {
                System.out.println("SDA auth pkg length error!\n");
                return -1;
            }

            byte[] sdaAuthPkg = zX.getValue();

            // Print per SDA auth pkg:
            System.out.println("\n\n- - - - - - SDA AUTH - prototype pkg - - - - -    --  \n");
            if (pkgLen > 0) {
                String s = Encoder.bytes2hex(sdaAuthPkg);
                System.out.print(s);
            }

            System.out.println("- - - - - - - - - - -  -  iss_pkey_len= - - -" + issuerPkeyLen);

            byte[] d;
            try {
                // An empty issuer key returns 88; an RSA failure returns 99.
                if ((issuerPubKey == null) || (issuerPubKey.length <= 0)) return 88;
                d = RSAKey.publicDecrypt(sdaAuthPkg, RSAKey.createPublicKey(Encoder.bytes2hex(issuerPubKey),
                        Encoder.bytes2hex(issuerExponent)));
            } catch (Exception e1) {
                System.out.println("" + e1.getMessage());
                return 99;
            }

            // The array is sized to the RSA result, but only pkgLen bytes are copied, so a result
            // shorter than pkgLen throws from arraycopy.
            sdaRecovered = new byte[d.length];
            System.arraycopy(d, 0, sdaRecovered, 0, pkgLen);
            sdaAuthLen = pkgLen;

            return 0;
        } else {
            System.out.println("Can't find obj with TAG 0x93!\n");
            return 8899;
        }
    }

    /**
     * 校验恢复后的静态应用数据(SDA)的哈希值。
     */
    public final int verifySdaData() {
        int n, n2;
        int status;

        String s;
        byte[] d;

        // A nonzero status from SDAAppDataPkg.parse is returned as is.
        status = sdaAppDataPkg.parse(sdaRecovered);
        if (status != 0) {
            System.out.println("- + - ParseSDAAppDataPkg error!");
            return status;
        }

        // The hash input starts with sdaAuthLen - 22 bytes taken from index 1, which drops the
        // leading byte and the trailing 20-byte hash plus 1 trailer byte. With sdaAuthLen 128,
        // bytes 1..106 are used.
        byte[] buf = new byte[1024];
        for (n = 0; n < (sdaAuthLen - 22); n++)
            buf[0 + n] = sdaRecovered[n + 1];    // remove header and tail.

        int m = sdaAuthLen - 22;

        byte[] dynDataBuf = new byte[1024];
        // Next come the static record bytes that readApplicationData gathered in recordBuf.
        for (n = 0; n < sdaDataLen; n++) dynDataBuf[0 + n] = recordBuf[n];
        int dynDataLen = sdaDataLen;
        CTLV_Obj zT = BaseUtils.findByTag(
                emvCardApp.dataObjects,
                0x9f4a);
        n2 = zT == null ? 0 : zT.getSize();
        int tag_length;
        if (n2 > 0) {
            d = zT.getValue();
            tag_length = d.length;
            if ((d != null) && (d.length > 0)) {
                s = Encoder.bytes2hex(d);
                System.out.print("SDA_Tag_List=" + s + " - SDA List Len= " + tag_length);
            }
            // 9F4A List only has "82" tag:
            if ((tag_length == 1) && (d[0] == (byte) 0x82)) {
                // The AIP is appended only when 9F4A is exactly one byte, 82; any other tag list
                // adds nothing.
                for (n = 0; n < 2; n++) dynDataBuf[dynDataLen + n] = aip[n];
                dynDataLen += 2;    // "82" only.
            } else
                System.out.println("");
        }

        for (n = 0; n < dynDataLen; n++)
            buf[m + n] = dynDataBuf[n];
        m += dynDataLen;

        // Verify...
        try {
            d = RSAKey.sha1(buf, m);

            if (d != null && d.length > 0) s = Encoder.bytes2hex(d);
            else s = "";
        } catch (Exception e) {
            System.out.println("- - - catch - Exception! - - -" + e.getMessage());
            return -1;
        }

        // A missing hash in the parsed package returns -11. Otherwise the hex strings must match
        // exactly, giving 0 or -1.
        if (sdaAppDataPkg.hashResult != null && sdaAppDataPkg.hashResult.length > 0) {
            if (s.equals(Encoder.bytes2hex(sdaAppDataPkg.hashResult))) {
                System.out.println("- - - SDA DATA AUTH - HASH value verify success! - - -\n");
                return 0;
            } else {
                System.out.println("- - - SDA DATA AUTH - HASH value verify error! - - -\n");
                return -1;
            }
        } else
            return -11;
    }

    /**
     * 用发卡行公钥恢复IC卡公钥证书(9F46)。
     *
     * @return 0=AOK; -1=长度错误; 88=无发卡行公钥; 99=解密失败; 8899=无9F46
     */
    public final int recoverIccCert() {
        String s;

        CTLV_Obj zX = BaseUtils.findByTag(
                emvCardApp.dataObjects,
                0x9f46);
        if (zX != null) {
            int pkgLen = zX.getLength();
            // Tag 9F46 must be exactly issuerPkeyLen bytes long, so verifyIssuerCert must come
            // first.
            if (issuerPkeyLen != pkgLen) {
                System.out.println("Icc cert pkg length error!\n");
                return -1;
            }

            byte[] b1 = zX.getValue();

            // Print per icc cert pkg raw:
            System.out.println("\n\n- - - - - - - - - - Raw ICC Cert Pkg - - -  pkgLen=" + b1.length);
            if (pkgLen > 0) {
                s = Encoder.bytes2hex(b1);
                System.out.println(s);
            }

            System.out.println("- - - - - - - - - - -  -  iss_pkey_len= - - -" + issuerPkeyLen);

            byte[] d;
            try {
                if ((issuerPubKey == null) || (issuerPubKey.length <= 0)) return 88;
                d = RSAKey.publicDecrypt(b1, RSAKey.createPublicKey(Encoder.bytes2hex(issuerPubKey),
                        Encoder.bytes2hex(issuerExponent)));

            } catch (Exception e1) {
                System.out.println("ICC - RSAKEY.RSAPubDecrypt() - ErrMsg:" + e1.getMessage());
                return 99;
            }

            int m = d.length;
            // The whole RSA result is kept, and iccCertLen is set to its actual length.
            iccCertRecovered = new byte[m];
            System.arraycopy(d, 0, iccCertRecovered, 0, m);
            iccCertLen = m;

            return 0;
        } else {
            System.out.println("Can't find obj with TAG 0x9F46!\n");
            return 8899;
        }
    }

    /**
     * 校验IC卡公钥证书并取出IC卡公钥。
     */
    public final int verifyIccCert() {
        int i = 0;
        int nLen = 0, n;
        String s;
        byte[] d;

        // The return value of parse is not examined, so a malformed certificate surfaces only
        // through the checks that follow.
        iccCertPkg.parse(iccCertRecovered);

        byte[] btemp;
        CTLV_Obj zY = BaseUtils.findByTag(
                this.emvCardApp.dataObjects,
                0x5a);
        if (zY != null)                                        // 0x5A: PAN.
        {
            btemp = zY.getValue();
            // Both PANs lose their trailing F or f before comparison, so cert 6212345678901234FFFF
            // matches card 6212345678901234. If the card has no 5A, the PAN check is skipped.
            i = 0;

            // The certificate's PAN is padded to 10 bytes with 'F's; the card's is not.
            if (Encoder.bytes2hex(iccCertPkg.pan).replaceAll("[Ff]+$", "")
                    .equalsIgnoreCase(Encoder.bytes2hex(btemp).replaceAll("[Ff]+$", "")))
                i = 1;
            if (i == 0) {
                System.out.println("IC read PAN - not match with - IC cert pkg's PAN!\n");
                return -1;
            }
        }

        YYMMDD cert = new YYMMDD();
        // Expiry is read as BCD month then year, so bytes 12 25 give month 12 and year 25; the day
        // is set to 0.
        cert.year = (iccCertPkg.expireDate[1] & 0x0f) + (iccCertPkg.expireDate[1] >> 4) * 10;
        cert.month = (iccCertPkg.expireDate[0] & 0x0f) + (iccCertPkg.expireDate[0] >> 4) * 10;
        cert.day = 0;
        System.out.println("ICCardCert's cert_exp_date: year=" + cert.year +
                " month=" + cert.month + "  day=" + cert.day);

        // The 9A template must be present, which initTransData ensures; its month and year feed
        // the comparison.
        btemp = BaseUtils.findByTag(
                tlvTemplates,
                0x9a).getValue();

        YYMMDD trans = new YYMMDD();
        trans.year = ((btemp[0]) + (btemp[0] >> 4) * 10) & 0x0f;
        trans.month = ((btemp[1]) + (btemp[1] >> 4) * 10) & 0x0f;
        trans.day = 0;
        System.out.println("trans_date: year=" + trans.year + " month=" + trans.month + " day=" + trans.day);

        // A non-negative result from compareDates(cert, trans) is accepted; anything else returns
        // -1.
        if (BaseUtils.compareDates(cert, trans) >= 0) {
            System.out.println("- + - Icc Card Cert is EFFECTIVE- + -\n");
        } else {
            System.out.println("- - - Icc Card Cert is EXPIRED - - -\n");
            return -1;
        }

        byte[] buf = new byte[1024];
        // The certificate body is iccCertLen - 22 bytes from index 1, without the leading byte and
        // the trailing hash and trailer.
        nLen = iccCertLen - 22;
        for (n = 0; n < nLen; n++) buf[0 + n] = iccCertRecovered[n + 1];    // remove header and tail.

        int m = 0;
        m += nLen;

        // issuerPkeyLen - 42 ICC key bytes fit inside the certificate; with a 128-byte issuer key,
        // that is 86. A longer ICC key needs its 9F48 remainder in the hash, and when 9F48 is
        // missing nothing is added.
        int ice_actual_in_iccCert = issuerPkeyLen - 42;
        int extra_cert_len = 0;
        if (iccCertPkg.publicKeyLength > ice_actual_in_iccCert) {
            // Append remainder (9F48) to buf[]:
            zY = BaseUtils.findByTag(
                    this.emvCardApp.dataObjects,
                    0x9f48);
            if (zY != null) {
                extra_cert_len = zY.getLength();
                iccRemainder = zY.getValue();
                for (n = 0; n < extra_cert_len; n++) buf[m + n] = iccRemainder[n];
                m += extra_cert_len;
            } else
                System.out.println("");
        }

        // 9F47.
        zY = BaseUtils.findByTag(
                this.emvCardApp.dataObjects,
                0x9f47);
        // The 9F47 exponent follows and is kept in iccExponent for later RSA use.
        if (zY != null) {
            int exp_data_len = zY.getLength();
            iccExponent = zY.getValue();
            for (n = 0; n < exp_data_len; n++) buf[m + n] = iccExponent[n];
            m += exp_data_len;
        }

        // Then come the static record bytes, plus the AIP when 9F4A is exactly 82, as in
        // verifySdaData.
        byte[] dynDataBuf = new byte[1024];
        System.out.println("" + sdaDataLen + "");
        for (n = 0; n < sdaDataLen; n++) dynDataBuf[0 + n] = recordBuf[n];
        int dynDataLen = sdaDataLen;

        zY = BaseUtils.findByTag(
                this.emvCardApp.dataObjects,
                0x9f4a);
        if (zY != null) {
            byte[] b1 = zY.getValue();
            int len1 = b1.length;
            if ((b1 != null) && (b1.length > 0)) {
                s = Encoder.bytes2hex(b1);
                System.out.print("SDA_Tag_List=" + s + " - SDA List Len= " + len1);
            }
            // 9F4A List only has "82" tag:
            if ((len1 == 1) && (b1[0] == (byte) 0x82)) {
                for (n = 0; n < 2; n++) dynDataBuf[dynDataLen + n] = aip[n];
                dynDataLen += 2;    // "82" only.
            } else
                System.out.println("");
        }

        for (n = 0; n < dynDataLen; n++)
            buf[m + n] = dynDataBuf[n];
        m += dynDataLen;

        // Verify...
        try {
            d = RSAKey.sha1(buf, m);
            if (d != null && d.length > 0) s = Encoder.bytes2hex(d);
            else s = null;
        } catch (Exception e4) {
            System.out.println("RSA.SHA1() - ErrMsg:" + e4.getMessage());
            return 99;
        }

        String temp22;
        // A mismatch returns -1, and a package without a hash returns 88.
        if (iccCertPkg.hashResult != null && iccCertPkg.hashResult.length > 0) {
            temp22 = Encoder.bytes2hex(iccCertPkg.hashResult);
            if (!temp22.equalsIgnoreCase(s)) {
                System.out.println("- - - ICC Cert Pkg - HASH value verify error! - - -\n");
                return -1;
            }
        } else return 88;

        // The ICC key is built from the certificate's key bytes followed by the 9F48 remainder.
        // The result has publicKeyLength bytes, and iccPkeyLen takes that same value.
        iccPubKey = new byte[iccCertPkg.publicKeyLength];
        m = iccCertPkg.publicKey.length;
        for (i = 0; i < m; i++)
            iccPubKey[0 + i] = iccCertPkg.publicKey[i];

        if (iccCertPkg.publicKeyLength > m) {
            for (i = 0; i < extra_cert_len; i++)
                iccPubKey[m + i] = iccRemainder[i];
        }

        iccPkeyLen = iccCertPkg.publicKeyLength;

        System.out.println("- + - - + - - + - -icc_pkey_len = " + iccPkeyLen + "");
        System.out.println("Icc public key= \n");
        if ((iccPubKey != null) && (iccPubKey.length > 0)) {
            s = Encoder.bytes2hex(iccPubKey);
            System.out.println(s);
        }
        System.out.println("");

        return 0;
    }

    /**
     * The card's CDOL1 is tag 8C; without it, -1 is returned and cdol1Data stays as it was.
     */
    public final int buildCdol1Data() {
        int nTag, nLen, n;

        CTLV_Obj zX = BaseUtils.findByTag(
                this.emvCardApp.dataObjects,
                0x8c);
        if (zX != null) {
            byte[] b1 = zX.getValue();
            int len1 = b1.length;

            // The array is sized by the parseDol result. Each entry copies the matching template,
            // or else the parsed entry, at its own length, so a template longer than the CDOL
            // requests overflows the array. cdol1Len counts the bytes actually written.
            cdol1Data = new byte[BaseUtils.parseDol(b1, len1,
                    cdol1Tags)];
            nLen = 0;

            Enumeration enym = cdol1Tags.elements();
            while (enym.hasMoreElements()) {
                CTLV_Obj Y = (CTLV_Obj) enym.nextElement();

                nTag = Y.getTag();
                Y.getLength();

                CTLV_Obj zT = BaseUtils.findByTag(tlvTemplates, nTag);
                byte[] tlv_data = (zT != null ? zT : Y).getValue();    // 终端无此数据时按长度填零。
                n = tlv_data.length;

                for (int x = 0; x < n; x++) cdol1Data[nLen + x] = tlv_data[x];
                nLen += n;
            }
            cdol1Len = nLen;
        } else
            return -1;

        return 0;
    }

    public final void printOutputTlvs() {
        int i, j;
        String s;

        System.out.println("");

        Enumeration enym = outputTlvs.elements();
        System.out.println("\nElements in vector:");
        while (enym.hasMoreElements()) {
            CTLV_Obj Y = (CTLV_Obj) enym.nextElement();

            i = Y.getLength();
            j = Y.getTag();

            byte[] tag = new byte[2];
            // The tag is always printed as two bytes, so a one-byte tag such as 82 appears as
            // 0082. An empty value prints no line break.
            tag[0] = (byte) ((j & 0xff00) >> 8);
            tag[1] = (byte) (j & 0x00ff);
            s = Encoder.bytes2hex(tag);
            System.out.print("" + s + " " + i + "   ");
            byte[] data = Y.getValue();
            if ((data != null) && (data.length > 0)) {
                s = Encoder.bytes2hex(data);
                System.out.println(s);
            }
        }
    }

    /**
     * The card's CDOL2 is tag 8D. Unlike buildCdol1Data, cdol2Len is set to the parseDol result
     * rather than to the bytes written.
     */
    public final int buildCdol2Data() {
        int nTag, nLen, n;

        CTLV_Obj zX = BaseUtils.findByTag(
                this.emvCardApp.dataObjects,
                0x8d);
        if (zX != null) {
            byte[] b1 = zX.getValue();
            int len1 = b1.length;
            int dolLen = BaseUtils.parseDol(b1, len1,
                    cdol2Tags);
            cdol2Data = new byte[dolLen];
            nLen = 0;
            Enumeration enym = cdol2Tags.elements();
            while (enym.hasMoreElements()) {
                CTLV_Obj Y = (CTLV_Obj) enym.nextElement();
                nTag = Y.getTag();
                Y.getLength();

                CTLV_Obj zT = BaseUtils.findByTag(tlvTemplates, nTag);
                byte[] tlv_data = (zT != null ? zT : Y).getValue();    // 终端无此数据时按长度填零。
                n = tlv_data.length;
                for (int x = 0; x < n; x++) cdol2Data[nLen + x] = tlv_data[x];
                nLen += n;
            }
            cdol2Len = dolLen;
        } else
            return -1;

        return 0;
    }

    /**
     * Sends cdol2Data at cdol2Len. Any non-empty reply returns 0 whatever its CID; only a null or
     * empty reply returns -99.
     */
    public final int secondGenerateAc() {
        byte iParas = 0x00;

        if (secondAcFlag == 1)
            iParas = 0x00;
        else
            iParas = 0x40;

        // Command: 80 AE P1 00 cdol2Len cdol2Data
        // card return tlv binary: "77" or "80"
        byte[] card_resp = this.emvCardApp.generateAc(iParas, cdol2Len, cdol2Data);

        if (card_resp != null && card_resp.length > 0) {
            if (card_resp.length > 0) {
                System.out.println("GENERATE AC 2 2 2- + - response:");
                if (card_resp != null && card_resp.length > 0) {
                    String sTest = Encoder.bytes2hex(card_resp);
                    System.out.println("\n" + sTest + "\n");
                }

                CTLV_Obj zX = new CTLV_Obj(card_resp, 0);

                byte[] data = zX.getValue();

                int Pos = 0;
                // The reply is read only in the primitive layout, with Pos walking through the
                // CID, the two ATC bytes, the 8-byte cryptogram and then the issuer data bytes.
                byte cid = data[Pos];
                System.out.println("" + data[Pos++]);

                // ATC: 9F36.
                byte[] atc = new byte[]{data[Pos++],
                        data[Pos++]};
                int len = atc.length;
                if (len > 0) {
                    String d = Encoder.bytes2hex(atc);
                    System.out.println("" + d);
                }

                // ARQC or TC or AAC
                System.out.print("");
                byte[] arqc = new byte[8];
                int n = 0;
                for (n = 0; n < 8; n++, Pos++) arqc[n] = data[Pos];
                len = arqc.length;
                if (len > 0) {
                    String d = Encoder.bytes2hex(arqc);
                    System.out.println(d + "\n");
                }

                // Issuer Self Defined Data, 9F10.
                System.out.println("\n- 9F10 - Issuer Data - [" + data[Pos] + "]:");

                System.out.println("- - - - Key Index:" + data[Pos++]);

                System.out.println("- - - - Crypto Version Number:" + data[Pos++]);

                System.out.print("");
                byte[] crypto_Version_Num = new byte[8];
                for (n = 0; n < 4; n++, Pos++) crypto_Version_Num[n] = data[Pos];

                len = crypto_Version_Num.length;
                if (len > 0) {
                    String d = Encoder.bytes2hex(crypto_Version_Num);
                    System.out.print("" + d);
                }

                System.out.println("\n- - - - Algorithm flag:" + data[Pos++]);

                System.out.println("- - - - Issue Self Defined Data:");

                // As in GENERATE AC 1, discretionary data is shown only when its length byte is
                // 10.
                int iDDL = (int) data[Pos++];
                if (iDDL != 10) {
                    System.out.println(" NULL\n");
                } else {
                    byte[] dData = new byte[iDDL];
                    for (n = 0; n < iDDL; n++) dData[n] = data[Pos++];

                    len = dData.length;
                    if (len > 0) {
                        String d = Encoder.bytes2hex(dData);
                        System.out.println(d + "\n");
                    }
                }

                if (cid == 0x40)
                    System.out.println("- - Game Over! - - Generate AC 2, Card Response = TC! - - - - -\n");
                else if (cid == 0x00)
                    System.out.println("- - Game Over! - - Generate AC 2, Card Response = AAC! - - - - -\n");
            }
            return 0;
        }
        return -99;
    }

    public final int selectRootCa() {
        String ss;

        System.out.println("选择合适的根CA测试公钥：\n");
        CTLV_Obj zX = BaseUtils.findByTag(
                emvCardApp.dataObjects,
                143);
        if (zX != null) {
            byte[] b1 = zX.getValue();
            // b1[0] is read before the null test below, so 8F must have at least one value byte.
            byte key_index = b1[0];

            if ((b1 != null) && (b1.length > 0)) {
                ss = Encoder.bytes2hex(b1);
                System.out.println(".....CA Root Cert Index = " + ss + ".....\n");
            }

            CCRootCAInfo zT2 = null;
            Enumeration enym2 = rootCaList.elements();
            System.out.println("\nElements in vector:");
            while (enym2.hasMoreElements()) {
                zT2 = (CCRootCAInfo) enym2.nextElement();

                System.out.println("index=" + zT2.index + "   lenth=" +
                        zT2.keyLength * 8 + " bit");

                // The byte from 8F is compared numerically with each entry's index; the first
                // match is stored and the loop ends.
                if (zT2.index == key_index) {
                    selectedRootCa = zT2;
                    break;
                }
            }

            // When no entry matches, -1 is returned and selectedRootCa keeps any earlier
            // selection.
            if (zT2 == null || zT2.index != key_index) {
                System.out.println("Can't find Root CA Cert with index " + key_index);
                return -1;
            }
        } else {
            System.out.println("Can't Read rec '0x8F' from IC card\n");
            return 8899;
        }

        return 0;
    }

    public final int recoverIssuerCert() {
        int nLen;

        // Tag 144 is 0x90; without it, 8899 is returned.
        CTLV_Obj zX = BaseUtils.findByTag(emvCardApp.dataObjects, 144);
        if (zX != null) {
            byte[] d1;

            int m = selectedRootCa.keyLength;
            int nLenbufLen = zX.getLength();
            // The certificate must be exactly as long as the selected root key, or -1 is returned.
            if (m != nLenbufLen) {
                System.out.println("Issuer cert pkg length error!\n");
                return -1;
            }

            d1 = zX.getValue();

            // Print issuer cert pkg raw:
            System.out.println("\n Raw Issuer cert - 90 : \n");
            if ((d1 != null) && (d1.length > 0)) {
                String s = Encoder.bytes2hex(d1);
                System.out.println(s);
            }

            byte[] issuerCd;
            try {
                if ((selectedRootCa.modulus == null) || (selectedRootCa.modulus.length <= 0))
                    return 88;
                String sTest = Encoder.bytes2hex(selectedRootCa.modulus);
                // The root modulus is paired with rsaExponent; an RSA failure returns 99.
                issuerCd = RSAKey.publicDecrypt(d1, RSAKey.createPublicKey(sTest, rsaExponent));
            } catch (Exception e2) {
                System.out.println("RSA.RSAPubDecrypt() - ErrMsg:" + e2.getMessage());
                return 99;
            }

            nLen = issuerCd.length;
            issuerCertRecovered = new byte[nLen];
            System.arraycopy(issuerCd, 0, issuerCertRecovered, 0, nLen);
            issuerCertLen = nLen;
        } else {
            System.out.println("Can't find obj with TAG 0x90!\n");
            return 8899;
        }

        return 0;
    }

    /**
     * 校验发卡行公钥证书并取出发卡行公钥。
     *
     * @return 0=AOK; -1=校验失败或证书过期; 88=无哈希值; 99=计算失败
     */
    public final int verifyIssuerCert() {
        int i = 0;
        int nLen = 0, n;
        String s;

        // parse fills issuerCertPkg, which the later checks read from without checking the parse
        // result.
        issuerCertPkg.parse(issuerCertRecovered);

        byte[] btemp, d;

        CTLV_Obj zY = BaseUtils.findByTag(
                this.emvCardApp.dataObjects,
                0x5a);
        if (zY != null) {
            btemp = zY.getValue();
            // The second alternative needs only the first two bytes, so any certificate whose
            // issuer identifier matches the PAN's first two bytes passes. A missing PAN returns
            // -1.
            if ((issuerCertPkg.issuerId[0] == btemp[0] &&
                    issuerCertPkg.issuerId[1] == btemp[1] &&
                    issuerCertPkg.issuerId[2] == btemp[2]) ||
                    (issuerCertPkg.issuerId[0] == btemp[0] &&
                            issuerCertPkg.issuerId[1] == btemp[1]))
                i = 1;
            else
                i = 0;

            if (i == 0) {
                System.out.println("发卡行识别号验证失败.....!\n");
                return -1;
            }
        } else {
            System.out.println("");
            return -1;
        }

        // Expiry is read as BCD month then year, as in verifyIccCert; the day is set to 0.
        YYMMDD cert = new YYMMDD();
        cert.year = (issuerCertPkg.expireDate[1] & 0x0f) + (issuerCertPkg.expireDate[1] >> 4) * 10;
        cert.month = (issuerCertPkg.expireDate[0] & 0x0f) + (issuerCertPkg.expireDate[0] >> 4) * 10;
        cert.day = 0;
        System.out.println("cert_exp_date: year=" + cert.year +
                " month=" + cert.month + "  day=" + cert.day);
        // The 9A template must be present; initTransData or checkAppRestrictions puts it there.
        btemp = BaseUtils.findByTag(
                tlvTemplates,
                0x9a).getValue();
        YYMMDD trans = new YYMMDD();
        trans.year = ((btemp[0]) + (btemp[0] >> 4) * 10) & 0x0f;
        trans.month = ((btemp[1]) + (btemp[1] >> 4) * 10) & 0x0f;
        trans.day = 0;
        System.out.println("trans_date: year=" + trans.year + " month=" + trans.month + " day=" + trans.day);

        if (BaseUtils.compareDates(cert, trans) >= 0) {
            System.out.println("- + - Issuer Cert is EFFECTIVE- + -\n");
        } else {
            System.out.println("- - - Issuer Cert is EXPIRED - - -\n");
            return -1;
        }

        issuerHashData = new byte[300];

        int m = 0;

        // Recovered cert data without header and tail.
        nLen = issuerCertLen - 22;
        // The body is issuerCertLen - 22 bytes from index 1, which drops the leading byte, the
        // 20-byte hash and the trailer.
        for (n = 0; n < nLen; n++)
            issuerHashData[m + n] = issuerCertRecovered[n + 1];
        m += nLen;

        // issuerCertLen - 36 key bytes fit inside the certificate; with a 128-byte root key, that
        // is 92. A 144-byte issuer key then needs its remaining 52 bytes from tag 92.
        int iCertLenAfterIssuerPkey = issuerCertLen - 36;
        int iActualCertLenInIccBuffer = iCertLenAfterIssuerPkey;
        int nRemainderInCert = 0;
        if (issuerCertPkg.publicKeyLength > iActualCertLenInIccBuffer) {
            zY = BaseUtils.findByTag(
                    this.emvCardApp.dataObjects,
                    0x92);
            if (zY != null) {
                nRemainderInCert = zY.getLength();
                issuerRemainder = zY.getValue();
                for (n = 0; n < nRemainderInCert; n++)
                    issuerHashData[m + n] = issuerRemainder[n];
                m += nRemainderInCert;
            } else {
                System.out.println("");
            }
        }

        // 9F32.
        zY = BaseUtils.findByTag(
                this.emvCardApp.dataObjects,
                0x9f32);
        // 9F32 becomes issuerExponent, which recoverSdaData and recoverIccCert pass to RSA. If it
        // is missing, the earlier value stays.
        if (zY != null) {
            int nExpData = zY.getLength();
            issuerExponent = zY.getValue();
            for (n = 0; n < nExpData; n++)
                issuerHashData[m + n] = issuerExponent[n];
            m += nExpData;
        }

        // Verify...
        try {
            d = RSAKey.sha1(issuerHashData, m);
            System.out.print("\n New hash value=");
            if (d != null && d.length > 0) {
                s = Encoder.bytes2hex(d);
                System.out.println(s);
            } else s = null;
        } catch (Exception e4) {
            System.out.println("RSA.SHA1() - ErrMsg:" + e4.getMessage());
            return 99;
        }

        String temp22;
        if (issuerCertPkg.hashResult != null && issuerCertPkg.hashResult.length > 0) {
            temp22 = Encoder.bytes2hex(issuerCertPkg.hashResult);
            if (!temp22.equalsIgnoreCase(s)) {
                System.out.println("- - - Issuer Cert Pkg - HASH value verify error! - - -\n");
                return -1;
            }
        } else return 88;

        // The issuer key is built from the certificate's key bytes followed by the 92 remainder,
        // and issuerPkeyLen is set to its full length.
        issuerPubKey = new byte[issuerCertPkg.publicKeyLength];
        m = issuerCertPkg.publicKey.length;
        for (i = 0; i < m; i++)
            issuerPubKey[0 + i] = issuerCertPkg.publicKey[i];

        if (issuerCertPkg.publicKeyLength > m) {
            for (i = 0; i < nRemainderInCert; i++)
                issuerPubKey[m + i] = issuerRemainder[i];
        }

        issuerPkeyLen = issuerCertPkg.publicKeyLength;
        System.out.println("\n- + - - + - - + - -iss_pkey_len = " + issuerPkeyLen + "");

        System.out.println("\n Issuer public key= \n");
        if (issuerPubKey != null && issuerPubKey.length > 0) {
            s = Encoder.bytes2hex(issuerPubKey);
            System.out.println(s);
        }

        return 0;
    }

    public final int buildDdolData() {
        int nLen, nLenbufLen, n;

        CTLV_Obj zX = BaseUtils.findByTag(
                emvCardApp.dataObjects,
                0x9f49);
        if (zX != null) {
            byte[] b1 = zX.getValue();
            nLenbufLen = b1.length;

            // DDOL entries are filled the same way as CDOL1. authDataLen counts the bytes written;
            // without 9F49, -1 is returned.
            authData = new byte[BaseUtils.parseDol(b1, nLenbufLen,
                    authDataTags)];
            nLen = 0;

            Enumeration enym = authDataTags.elements();
            while (enym.hasMoreElements()) {
                CTLV_Obj Y = (CTLV_Obj) enym.nextElement();
                int Tag2 = Y.getTag();
                int len2 = Y.getLength();
                System.out.println("index=" + Tag2 + "\tlenth=" + len2);

                CTLV_Obj zT = BaseUtils.findByTag(
                        tlvTemplates, Tag2);
                byte[] tlv_data = (zT != null ? zT : Y).getValue();    // 终端无此数据时按长度填零。

                n = tlv_data.length;

                for (int x = 0; x < n; x++) authData[nLen + x] = tlv_data[x];
                nLen += n;
            }

            authDataLen = nLen;
        } else {
            return -1;
        }

        return 0;
    }

    public final int internalAuthenticate() {
        String s;
        byte[] d;

        d = emvCardApp.internalAuthenticate(authDataLen, authData);
        if (d == null || d.length <= 0)
            return -99;

        if (d != null && d.length > 0) {
            s = Encoder.bytes2hex(d);
            System.out.println(" - - -Internal Authenticate response: \n" + s);
        }

        // The reply is parsed as one TLV. Its value must be exactly iccPkeyLen bytes, or -23 is
        // returned.
        CTLV_Obj zX = new CTLV_Obj(d, 0);

        System.out.println("- + - + - icc_pkey_len = " + iccPkeyLen + " - + - + -\n");
        int m = iccPkeyLen;

        d = zX.getValue();

        int nLenbufLen = d.length;
        if (m != nLenbufLen) {
            System.out.println("Dynamic app data pkg length error!\n");
            return -23;
        }

        try {
            // A missing ICC key returns 88 and an RSA failure returns 99. On success, the whole
            // result becomes dynRecovered.
            if ((iccPubKey == null) || (iccPubKey.length <= 0)) return 88;
            d = RSAKey.publicDecrypt(d, RSAKey.createPublicKey(Encoder.bytes2hex(iccPubKey),
                    Encoder.bytes2hex(iccExponent)));

        } catch (Exception e1) {
            System.out.println("RSA.RSAPubDecrypt() - ErrMsg:" + e1.getMessage());
            return 99;
        }

        m = d.length;
        dynRecovered = new byte[m];
        System.arraycopy(d, 0, dynRecovered, 0, m);
        dynRecoveredLen = m;

        return 0;
    }

    /**
     * 恢复并校验动态应用数据(DDA)。
     */
    public final int verifyDynamicData() {
        String s;
        byte[] d;

        // The header 6A, format 05 and trailer BC must all match, or -1 is returned.
        if (dynRecovered[0] == (byte) 0x6a && dynRecovered[1] == 0x05 &&
                dynRecovered[dynRecoveredLen - 1] == (byte) 0xbc) {
            dynAppDataPkg.header = 0x6a;
            dynAppDataPkg.format = 0x05;
            dynAppDataPkg.hashAlgorithm = dynRecovered[2];    // hash id.
            dynAppDataPkg.dynDataLength = dynRecovered[3];    // iccDynLen.

            int temp = dynAppDataPkg.dynDataLength;
            dynAppDataPkg.dynData = new byte[temp];
            int n;
            for (n = 0; n < temp; n++)
                dynAppDataPkg.dynData[n] = dynRecovered[n + 4];

            // 9F4C is stored as the dynamic data minus its leading length byte.
            int m = 4 + temp;
            byte[] b = new byte[temp - 1];
            for (n = 0; n < temp - 1; n++) b[n] = dynAppDataPkg.dynData[n + 1];

            CTLV_Obj zX = new CTLV_Obj(0x9f4c, b);
            if (BaseUtils.putTlv(emvCardApp.dataObjects, zX) != 0)
                return -88;

            // 25 bytes are fixed overhead: 4 header bytes, a 20-byte hash and 1 trailer. With
            // iccPkeyLen 128 and 9 dynamic bytes, the padding is 94 bytes, the hash sits at
            // 107..126 and the trailer at 127.
            int pad_len = iccPkeyLen - temp - 25;
            dynAppDataPkg.padPattern = new byte[pad_len];
            for (n = 0; n < pad_len; n++) dynAppDataPkg.padPattern[n] = dynRecovered[m + n];

            m += pad_len;
            dynAppDataPkg.hashResult = new byte[20];        // sha-1, digest.
            for (n = 0; n < 20; n++) dynAppDataPkg.hashResult[n] = dynRecovered[m + n];

            dynAppDataPkg.trailer = (byte) 0xbc;

        } else {
            System.out.println("\n Dynamic app data pkg head, flag, tail error!\n");
            return -1;
        }

        byte[] buf = new byte[300];

        int nDataLen = 0, n;
        // The hash covers dynRecoveredLen - 22 bytes from index 1, followed by the DDOL data. With
        // 128 recovered bytes, that is 106 bytes plus authDataLen, and the total must fit in 300
        // bytes.
        nDataLen = dynRecoveredLen - 22;
        for (n = 0; n < nDataLen; n++) buf[0 + n] = dynRecovered[n + 1];

        n = dynRecoveredLen - 22;
        for (int i = 0; i < authDataLen; i++) buf[n + i] = authData[i];
        int m = n + authDataLen;

        try {
            d = RSAKey.sha1(buf, m);
            if (d != null && d.length > 0) s = Encoder.bytes2hex(d);
            else s = null;
        } catch (Exception e4) {
            System.out.println("RSA.SHA1() - ErrMsg:" + e4.getMessage());
            return 99;
        }

        String temp22;
        // The signature hash is compared with the hex digest, ignoring case: 0 on a match, -1
        // otherwise.
        if (dynAppDataPkg.hashResult != null &&
                dynAppDataPkg.hashResult.length > 0) {
            temp22 = Encoder.bytes2hex(dynAppDataPkg.hashResult);
            if (!temp22.equalsIgnoreCase(s))
                return -1;
            else
                return 0;
        }

        return 88;
    }

    public final int verifySignedDynamicData() {
        String s;
        int nLen, n;
        byte[] d;

        System.out.println("- + - + - icc_pkey_len = " + iccPkeyLen + " - + - + -\n");
        int pkgLen = iccPkeyLen;

        CTLV_Obj zX = BaseUtils.findByTag(
                emvCardApp.dataObjects,
                0x9f4b);
        // A missing 9F4B returns -9. A length other than iccPkeyLen returns -7.
        if (zX == null) {
            System.out.println("");
            return -9;
        }

        byte[] sdaResp = zX.getValue();
        nLen = sdaResp.length;

        System.out.println("pkg_len=" + pkgLen + " \t bufLen=" + nLen);
        if (pkgLen != nLen) {
            System.out.println("");
            return -7;
        }

        try {
            // Returns 88 when iccPubKey is null or 9F4B is empty; an RSA failure returns 99.
            if ((iccPubKey == null) || (sdaResp.length <= 0)) return 88;
            d = RSAKey.publicDecrypt(sdaResp, RSAKey.createPublicKey(Encoder.bytes2hex(iccPubKey),
                    Encoder.bytes2hex(iccExponent)));

        } catch (Exception e1) {
            System.out.println("RSA.RSAPubDecrypt() - ErrMsg:" + e1.getMessage());
            return 99;
        }

        // Only nLen bytes of the RSA result are kept, so a shorter result throws from arraycopy.
        dynRecovered = new byte[nLen];
        System.arraycopy(d, 0, dynRecovered, 0, nLen);
        dynRecoveredLen = nLen;

        // The same header, format and trailer checks as in verifyDynamicData apply, but failure
        // here returns -5.
        if (dynRecovered[0] != 0x6a ||
                dynRecovered[1] != (byte) 5 ||
                dynRecovered[dynRecoveredLen - 1] != (byte) 0xbc) {
            System.out.println("\n Dynamic app data pkg head, flag, tail error!\n");
            return -5;
        }

        dynAppDataPkg.header = 0x6a;
        dynAppDataPkg.format = 0x05;
        dynAppDataPkg.hashAlgorithm = dynRecovered[2];
        dynAppDataPkg.dynDataLength = dynRecovered[3];

        int temp = dynAppDataPkg.dynDataLength;
        dynAppDataPkg.dynData = new byte[temp];
        for (n = 0; n < temp; n++) dynAppDataPkg.dynData[n] = dynRecovered[n + 4];
        int m = 4 + temp;

        // Its return code is not consulted. What matters is that a matching CID fills cdaHash,
        // which verifyDynamicHash needs.
        verifyCryptogram();

        // Padding length and hash position follow the same 25-byte overhead rule as in
        // verifyDynamicData.
        int pad_len = iccPkeyLen - temp - 25;
        dynAppDataPkg.padPattern = new byte[pad_len];
        for (n = 0; n < pad_len; n++) dynAppDataPkg.padPattern[n] = dynRecovered[m + n];

        m += pad_len;
        dynAppDataPkg.hashResult = new byte[20];        // sha-1, digest.
        for (n = 0; n < 20; n++) dynAppDataPkg.hashResult[n] = dynRecovered[m + n];

        dynAppDataPkg.trailer = (byte) 0xbc;

        byte[] buf = new byte[300];

        int nDataLen = 0;
        nDataLen = dynRecoveredLen - 22;
        for (n = 0; n < nDataLen; n++) buf[0 + n] = dynRecovered[n + 1];

        // The signature hash input is the recovered body followed by authData, so buildDdolData's
        // output must still be in place.
        n = dynRecoveredLen - 22;
        for (int i = 0; i < authDataLen; i++) buf[n + i] = authData[i];
        m = n + authDataLen;

        try {
            d = RSAKey.sha1(buf, m);
            if (d != null && d.length > 0) s = Encoder.bytes2hex(d);
            else s = null;
        } catch (Exception e4) {
            System.out.println("RSA.SHA1() - ErrMsg:" + e4.getMessage());
            return 99;
        }

        String temp22;
        if (dynAppDataPkg.hashResult != null && dynAppDataPkg.hashResult.length > 0) {
            temp22 = Encoder.bytes2hex(dynAppDataPkg.hashResult);
            // When the signature hash matches, the result of verifyDynamicHash decides the
            // outcome; a mismatch returns -3.
            if (temp22.equalsIgnoreCase(s)) {
                System.out.println("- + - [Signed Dynamic App Data-9F4B] authenticate -SUCCESS- + -\n");
                return verifyDynamicHash();
            } else {
                System.out.println("- - - [Signed Dynamic App Data-9F4B] authenticate -failed- - -\n");
                return -3;
            }
        } else {
            return 88;
        }
    }

    /**
     * 检查应用版本号、国家代码、应用用途控制及应用生效、失效日期。
     *
     * @return 0=AOK; -11=版本号不符; -22=国家代码不符; -33=应用用途控制不允许在ATM上交易; -44=应用未生效; -55=应用已过期
     */
    public final int checkAppRestrictions() {
        byte[] termVer = BaseUtils.findByTag(tlvTemplates, 0x9f09).getValue();
        byte[] cardVer = BaseUtils.findByTag(emvCardApp.dataObjects, 0x9f08).getValue();
        // Both versions are turned into Strings from their raw bytes and compared ignoring case.
        if (!new String(termVer).equalsIgnoreCase(new String(cardVer))) {
            System.out.println("- - - App version check -failed- - -\n");
            return -11;
        }
        System.out.println("- + - App version check -SUCCESS- + -\n");

        // tlvTemplates must already hold 9F1A and 9F35, and the card must have supplied 5F28,
        // 9F07, 5F25 and 5F24; otherwise these unchecked lookups throw.
        byte[] termCountry = BaseUtils.findByTag(tlvTemplates, 0x9f1a).getValue();
        byte[] cardCountry = BaseUtils.findByTag(emvCardApp.dataObjects, 0x5f28).getValue();
        if (!new String(termCountry).equalsIgnoreCase(new String(cardCountry))) {
            System.out.println("- - - Country code check -failed- - -\n");
            return -22;
        }
        System.out.println("- + - Country code check -SUCCESS- + -\n");

        // 9F07: application usage control.
        byte[] auc = BaseUtils.findByTag(emvCardApp.dataObjects, 0x9f07).getValue();
        if ((auc != null) && (auc.length > 0)) {
            String s = Encoder.bytes2hex(auc);
            System.out.println("" + s + " - - -");
        }
        // Bit 0x20 of the first 9F07 byte sets domesticFlag and bit 0x02 sets atmFlag.
        int domesticFlag = ((auc[0] & 0x20) == 0x20) ? 1 : 0;
        int atmFlag = ((auc[0] & 0x02) == 0x02) ? 1 : 0;

        // 9F35: terminal type.
        byte[] termType = BaseUtils.findByTag(tlvTemplates, 0x9f35).getValue();
        // Terminal types 0x14, 0x15 and 0x16 count as ATMs; for them, a cleared ATM bit returns
        // -33.
        if (termType[0] == 0x14 || termType[0] == 0x15 || termType[0] == 0x16) {
            System.out.println("Terminal is a ATM!\n");
            if (atmFlag == 0) {
                System.out.println("Trade not support excuting on ATM!\n");
                return -33;
            }
        }
        // These messages are printed without returning, so neither the domestic bit nor the lines
        // below change the result.
        System.out.println("It is a aboard trade, app not support!\n");
        if (domesticFlag == 0 && domesticFlag == 0)
            System.out.println("It is a domestic cash, app not support!\n");

        // Effective date (BCD).
        byte[] effDate = BaseUtils.findByTag(emvCardApp.dataObjects, 0x5f25).getValue();
        // Each BCD byte is decoded as tens nibble times ten plus units nibble, so 0x25 becomes 25.
        YYMMDD effective = new YYMMDD(((effDate[0] & 0xf0) >> 4) * 10 + (effDate[0] & 0x0f),
                ((effDate[1] & 0xf0) >> 4) * 10 + (effDate[1] & 0x0f),
                ((effDate[2] & 0xf0) >> 4) * 10 + (effDate[2] & 0x0f));

        // Expiration date (BCD).
        byte[] expDate = BaseUtils.findByTag(emvCardApp.dataObjects, 0x5f24).getValue();
        YYMMDD expire = new YYMMDD(((expDate[0] & 0xf0) >> 4) * 10 + (expDate[0] & 0x0f),
                ((expDate[1] & 0xf0) >> 4) * 10 + (expDate[1] & 0x0f),
                ((expDate[2] & 0xf0) >> 4) * 10 + (expDate[2] & 0x0f));

        Calendar crt = Calendar.getInstance();
        int year = crt.get(Calendar.YEAR);
        int month = crt.get(Calendar.MONTH) + 1;    // Jan == 0;
        int day = crt.get(Calendar.DAY_OF_MONTH);
        YYMMDD today = new YYMMDD(year % 100, month, day);

        // Today's date overwrites the 9A template. The 9F21 template receives the current hour
        // with the fixed bytes 0x12 and 0x13 as minutes and seconds.
        byte[] b2 = new byte[3];
        b2[0] = (byte) (((year % 100) / 10 * 16) + (year % 100) % 10);
        b2[1] = (byte) ((month / 10 * 16) + month % 10);
        b2[2] = (byte) ((day / 10 * 16) + day % 10);
        BaseUtils.putTlv(tlvTemplates, new CTLV_Obj(0x9a, b2));

        int hour = crt.get(Calendar.HOUR_OF_DAY);
        byte[] b3 = new byte[3];
        b3[0] = (byte) ((hour / 10 * 16) + hour % 10);
        b3[1] = 0x12;
        b3[2] = 0x13;
        BaseUtils.putTlv(tlvTemplates, new CTLV_Obj(0x9f21, b3));

        // The effective date is checked first, giving -44, and then the expiry date, giving -55.
        if (BaseUtils.compareDates(today, effective) <= 0) {
            System.out.println("- - - App is NOT effective - - -\n");
            return -44;
        } else if (BaseUtils.compareDates(expire, today) <= 0) {
            System.out.println("- - - App has already EXPIRED - - -\n");
            return -55;
        } else {
            System.out.println("- + - App trade -EFFECTIVE- + -\n");
            return 0;
        }
    }

}
