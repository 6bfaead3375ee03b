/*
 * Runs card sessions for an electronic-cash payment application from the terminal side, through
 * one CTermApp_EMV engine and a set of helpers kept in static fields. The constructor builds the
 * engine, the issuer connection, the HTTP portal and the error lists, and setScard hands the
 * reader to the engine. Every entry point selects the application first: it tries
 * APPLICATION_AID_16 and falls back to APPLICATION_AID when that returns non-zero. The transaction
 * flows then run GPO, read the AFL records, fetch data, do offline authentication and the first
 * GENERATE AC, then go online. processExternalAuth is the later stage that runs the second AC and
 * the issuer scripts. Because all state is static, each call sees what the previous one left in
 * the engine's lists, unless that entry point clears them first.
 */
package com.meltara.pboc.termapp;

import android.util.Log;

import com.meltara.pboc.HttpConnect.HttpOtaPortal;
import com.meltara.pboc.scard.CTLV_Obj;
import com.meltara.pboc.scard.Scard;
import com.meltara.pboc.util.BaseUtils;
import com.meltara.pboc.util.ByteUtil;
import com.meltara.pboc.util.CCSMSCheckErrList;
import com.meltara.pboc.util.Constants;
import com.meltara.pboc.util.Encoder;
import com.meltara.pboc.util.LoadErrList;
import com.meltara.pboc.util.PersonalErrList;

public class CTermApp {

	public String logTag = "CTermApp";

	/**
	 * Shared engine used by every static method below; it stays null until the constructor runs,
	 * so any entry point called before then fails with a NullPointerException.
	 */
	public static CTermApp_EMV emvCore = null;
	public static issuerConnTransProc issuerConn = null;
	public static byte[] dataBuffer = null;
	public static HttpOtaPortal httpPortal = null;

	/**
	 * Hex text of the tag 9F77 value, set by the two transaction flows. When the tag is absent it
	 * keeps the value from an earlier run.
	 */
	public static String ecBalanceLimit = null;
	
	public static Scard scard = null;
	/**
	 * Set to true only by setScard; nothing shown here sets it back to false.
	 */
	public static boolean scardReady = false;
	
	public static LoadErrList loadErrList = null;
	public static PersonalErrList personalErrList = null;
	public static CCSMSCheckErrList ccsmsCheckErrList = null;

	/**
	 * Each construction replaces every static helper. The engine receives whatever reader is
	 * stored at that moment, which is still null if setScard has not been called yet. httpPortal
	 * wraps this same engine, so the portal works on the same card state as the flows.
	 */
	public CTermApp() {
		emvCore = new CTermApp_EMV(scard);
		issuerConn = new issuerConnTransProc();
		dataBuffer = new byte[16];
		httpPortal = new HttpOtaPortal(emvCore);
		loadErrList = new LoadErrList();
		personalErrList = new PersonalErrList();
		ccsmsCheckErrList = new CCSMSCheckErrList();
	}

	/**
	 * 交易类型 0x60 的完整卡片处理流程
	 * 
	 * @return int
	 */
	public static int runTransactionType96(StringBuffer transResult,
			StringBuffer errRecord) {
		// 擦除上一笔记录
		emvCore.cardAppMgr.appRecords.clear();
		// These lists are cleared so that tags, DOL entries and outputs from the previous card
		// session cannot be found by findTlv or encoded into the new PDOL and CDOL data.
		emvCore.pdolTags.clear();
		emvCore.aflFiles.clear();
		emvCore.emvCardApp.dataObjects.clear();
		emvCore.authDataTags.clear();
		emvCore.cdol1Tags.clear();
		emvCore.cdol2Tags.clear();
		emvCore.outputTlvs.clear();

		// - 置入当前交易类型等属性到TLV列表 -
		emvCore.initTransData((byte) 0x60);

		int iRet = 0;
		// A non-zero result from the first select triggers the fallback AID. The fallback's result
		// is only logged and recorded in errRecord, and the flow goes on to GPO either way.
		byte[] ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID_16);
		System.out.println("- + - Select_CMCC_ADF - aid is ="
				+ Encoder.bytes2hex(ebytData));
		iRet = emvCore.selectApplication(ebytData, ebytData.length);// CMCC
		System.out.println("- + - Select_CMCC_ADF - ret=" + iRet);
		errRecord.append("- + - Select_CMCC_ADF - ret=" + iRet + ";");
		if (0 != iRet) {
			ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID);
			System.out.println("- + - Select_CMCC_ADF - aid2 is ="
					+ Encoder.bytes2hex(ebytData));
			iRet = emvCore.selectAdf(ebytData, ebytData.length);// CUP
			System.out.println("- + - Select_ADF - ret=" + iRet);
			errRecord.append("- + - Select_ADF - ret=" + iRet + ";");
		}

		int ret = 0;
		// The PDOL list is built before GPO. Any non-zero code from GPO or from reading the AFL
		// records is returned to the caller unchanged, with a note added to errRecord.
		emvCore.buildPdolData();
		ret = emvCore.getProcessingOptions();
		if (0 != ret) {
			errRecord.append("get_processing_options " + ret + ";");
			return ret;
		}

		ret = emvCore.readApplicationData();
		if (0 != ret) {
			errRecord.append("ReadAllAFLs " + ret + ";");
			return ret;
		}

		// The results of these GET DATA calls are ignored. Whether each tag arrived is checked
		// below by looking it up in tlvStore.
		emvCore.emvCardApp.getData(0x9F79);
		emvCore.emvCardApp.getData(0x9F77);
		emvCore.emvCardApp.getData(0x9F78);

		CTLV_Obj limitObj = BaseUtils.findTlv(
				emvCore.emvCardApp.dataObjects, 0x9F77);
		// A 9F77 that is present but has an empty value aborts with 88. When 9F77 is missing
		// altogether, this check is skipped and the flow continues.
		if (null != limitObj) {
			byte[] limitBys = limitObj.getValue();
			if (null != limitBys && limitBys.length > 0) {
				System.out.print("电子现金余额上限（EC Balance Limit）:");
				ecBalanceLimit = Encoder.bytes2hex(limitBys);
				System.out.println(ecBalanceLimit);
			} else {
				return 88;
			}
		}
		
		// The 9F79 value is appended as hex, so bytes 00 00 00 01 23 45 add "000000012345" to
		// transResult.
		CTLV_Obj tlvObj = BaseUtils.findTlv(
				emvCore.emvCardApp.dataObjects, 0x9F79);
		int partLen = null == tlvObj ? 0 : tlvObj.getLength();
		byte[] amount = null == tlvObj ? null : tlvObj.getValue();
		if (null != amount && partLen > 0) {
			transResult.append(Encoder.bytes2hex(amount));
		}

		/* CA ROOT */
		emvCore.selectRootCa();
		// The issuer certificate is recovered and then verified. Any non-zero verification code is
		// reported to the caller as -9.
		emvCore.recoverIssuerCert();
		ret = emvCore.verifyIssuerCert();
		if (0 != ret) {
			System.out.println("Error! IssuerCert.ParseIssuerCertPkg() return "
					+ ret);
			return -9;
		}

		// authFlag chooses the offline authentication. A value of 1 runs SDA. A value of 2
		// verifies the ICC certificate and then runs internal authenticate, and a parse failure
		// there returns -11. Any other value verifies the ICC certificate and sets cdaFlag, so the
		// check is postponed until after the first AC.
		if (emvCore.authFlag == 1) { // SDA
			emvCore.recoverSdaData();
			ret = emvCore.verifySdaData();
			if (0 != ret) {
				errRecord.append("SDADataAuth " + ret + ";");
				return ret;
			}
		} else {
			emvCore.recoverIccCert();
			ret = emvCore.verifyIccCert();
			if (0 != ret) {
				errRecord.append("ParseIccCertPkg " + ret + ";");
				return ret;
			}
			if (emvCore.authFlag == 2) {
				emvCore.buildDdolData();
				emvCore.internalAuthenticate();
				ret = emvCore.verifyDynamicData();
				if (0 != ret) {
					return -11;
				}
			} else {
				emvCore.cdaFlag = 1;
			}
		}

		/* check card app Validity */
		emvCore.checkAppRestrictions();

		emvCore.acType = 2;
		if (emvCore.cdaFlag == 1) {
			emvCore.acTypeByte = (byte) 0x90; // 'AC' AC Type : CDA
		} else {
			emvCore.acTypeByte = (byte) 0x80; // 'AC' AC Type : Cryptogram
		}

		emvCore.buildCdol1Data();
		// An empty buffer has the engine keep the AC's data (9F26, 9F36, 9F10) in outputTlvs, where
		// the portal's load and reversal messages read it.
		byte[] rspData = new byte[0];
		// generateAc1 returns 1 on success. A return of 0 or 11 aborts with -71. Any other value
		// is logged and also aborts with -71.
		int iResponse = emvCore.firstGenerateAc(rspData);
		System.out.println("GenerateAC1.generate_ac1(ARQC) - return="
				+ iResponse);
		if (iResponse != 1) {
			switch (iResponse) {
			case 0:
			case 11:
				return -71;
			default:
				System.out.println("GENERATE AC 1响应报文数据解析失败！\n");
				return -71;
			}
		}

		// CDA is checked here, after the first AC response has arrived, and only when cdaFlag was
		// set above; a failure returns -72.
		if (emvCore.cdaFlag == 1) {
			ret = emvCore.verifySignedDynamicData();
			if (0 != ret) {
				System.out.println("CDA复合动态数据认证失败, 数据解析/验证出错！\n");
				return -72;
			}
		}

		/* 联机处理 */
		issuerConnTransProc.sendOnlineRequest();
		"ARQC".getBytes();
		// The online request and response go through static calls, and their results are not
		// inspected. Reaching this point always returns 0.
		issuerConnTransProc.handleOnlineResponse();

		emvCore.printOutputTlvs();
		
		return 0;
	}

	/**
	 * 封装发卡行外部认证过程
	 * 
	 * @param EAuth
	 *            = PIN(8m) + 随机数(2n) + 脚本标识ID(4b) + 脚本(xx)
	 */
	public static int processExternalAuth(byte[] EAuth, StringBuffer errRecord) {
		// EAuth is split by offset: bytes 0 to 9 go to PIN verification, bytes 10 to 13 are the
		// script ID, and everything from byte 14 onward is the script. For example, a 30-byte
		// input carries a 16-byte script.
		int iRet = 0;

		// Input of 10 bytes or fewer, or null input, returns 100 before anything is sent to the
		// card.
		if (EAuth == null || EAuth.length <= 10) {
			return 100;
		}
		int ilen = EAuth.length;
		byte[] pinBlock = new byte[10];
		System.arraycopy(EAuth, 0, pinBlock, 0, 10);

		if (pinBlock.length > 0) {
			System.out.println("Data input for ExternalAuth ="
					+ Encoder.bytes2hex(pinBlock));
		}

		// A non-zero result from verifyPinData returns 111, and the second AC is not attempted.
		iRet = CTermApp.emvCore.externalAuthenticate(pinBlock, 10);
		if (iRet != 0) {
			System.out.println("发卡行外部认证失败！");
			errRecord.append("发卡行外部认证失败！");
			return 111;
		}

		// The flag is reset so that the second AC starts from a known state.
		CTermApp.emvCore.secondAcFlag = 0;
		// Bytes 8 and 9, which are the last two of the ten sent to verifyPinData, become tag 8A
		// (authorisation response code). It is placed in tlvTemplates so that buildCdol2 can find
		// it.
		byte[] Data_CDOL2 = new byte[2];
		for (int i = 0; i < 2; i++) {
			Data_CDOL2[i] = EAuth[8 + i];
		}
		CTLV_Obj tlvObj = new CTLV_Obj(0x008a, Data_CDOL2);
		CTermApp.emvCore.tlvTemplates.addElement(tlvObj); // CDOL2回应要求需置入

		/* BuildCDOL2 */
		iRet = CTermApp.emvCore.buildCdol2Data();
		if (iRet != 0) {
			System.out.println("组装生成CDOL2数据列表出错！");
			errRecord.append("组装生成CDOL2数据列表出错！");
			return 222;
		}

		// After buildCdol2 has run, the same two 8A bytes are written over the first two bytes of
		// cdol2Data, whatever buildCdol2 placed there. Failures return 222 from buildCdol2 and 333
		// from generateAc2.
		CTermApp.emvCore.cdol2Data[0] = Data_CDOL2[0];
		CTermApp.emvCore.cdol2Data[1] = Data_CDOL2[1];
		int cdolLen = CTermApp.emvCore.cdol2Len;
		System.out.println("\n- - - - - CDOL2 - - - LEN=" + cdolLen);
		if (CTermApp.emvCore.cdol2Data != null
				&& CTermApp.emvCore.cdol2Data.length > 0) {
			String toHex = Encoder.bytes2hex(CTermApp.emvCore.cdol2Data);
			System.out.println(toHex);
		}

		/* GenerateAC2 */
		iRet = CTermApp.emvCore.secondGenerateAc();
		if (iRet != 0) {
			System.out.println("Generate AC 2返回报错！");
			errRecord.append("Generate AC 2返回报错！");
			return 333;
		}

		System.out
				.println("\n- -  - - - - -  - - - - - - - - - - - - - - - - - - - - - -- \n");

		// Bytes 10 to 13 become tag 9F18, which is added to outputTlvs.
		byte[] scriptID = new byte[4];// 9F18
		System.arraycopy(EAuth, 10, scriptID, 0, 4); // 脚本标识ID数据
		if (scriptID.length > 0) {
			System.out.println("脚本标识ID-9F18: "
					+ Encoder.bytes2hex(scriptID));
		}
		CTLV_Obj tlvScriptID = new CTLV_Obj(0x9f18, scriptID);
		CTermApp.emvCore.outputTlvs.addElement(tlvScriptID);

		// 脚本命令 xxn
		int ScriptLen = ilen - 14;
		if (ScriptLen > 0) {
			byte[] ScriptCommand = new byte[ScriptLen];
			System.arraycopy(EAuth, 14, ScriptCommand, 0, ScriptLen);

			if (ScriptCommand.length > 0) {
				System.out.println("Issuer script data="
						+ Encoder.bytes2hex(ScriptCommand));
			}
			if ((ScriptCommand[0] == 0x71) || (ScriptCommand[0] == 0x72)) {
				iRet = CTermApp.emvCore.executeScripts(ScriptCommand,
						ScriptLen);
				Log.d("handsome", "ScriptExecute " + iRet);
			} else if (ScriptCommand[0] == (byte) 0x86) {
				iRet = CTermApp.emvCore.executeScriptList(ScriptCommand,
						ScriptLen);
				Log.d("handsome", "ScriptExecute2 " + iRet);
			} else {
				iRet = CTermApp.emvCore.executeScript(ScriptCommand,
						ScriptLen);
				Log.d("handsome", "ScriptExecute3 " + iRet);
			}

		}

		// "DF31"脚本执行结果，长度0x05
		// 数据内容为第一字节执行结果+四字节发卡行脚本标识ID
		byte[] szbytAIDScript = new byte[5];// DF31
		// The cast keeps only the low byte of iRet. For example, iRet 0 with script ID 11 22 33 44
		// gives a DF31 of 00 11 22 33 44.
		szbytAIDScript[0] = (byte) iRet;
		if (scriptID.length > 0) { // 脚本标识ID数据
			System.arraycopy(scriptID, 0, szbytAIDScript, 1, 4);
		} else {
			byte[] id = { 0x04, 0x03, 0x02, 0x01 };
			System.arraycopy(id, 0, szbytAIDScript, 1, 4);
		}
		if (szbytAIDScript.length > 0) {
			String toHex = Encoder.bytes2hex(szbytAIDScript);
			System.out.println("Script Execute Result: " + toHex);
		}
		// DF31 is added to outputTlvs before the failure check, so a failed script is recorded
		// there as well as being returned as 444.
		CTLV_Obj tlvCtlvObj = new CTLV_Obj(0xdf31, szbytAIDScript);
		CTermApp.emvCore.outputTlvs.addElement(tlvCtlvObj);

		if (iRet != 0) {
			System.out.println("发卡行脚本执行失败 或 报错！iRet=" + iRet);
			errRecord.append("发卡行脚本执行失败 或 报错！iRet=" + iRet);
			return 444;
		}

		return 0;
	}

	/**
	 * 选择应用并从其响应中取出"9F38"(PDOL)数据项
	 * 
	 * @param errRecord
	 *            错误信息
	 * @return 含"9F38"时为该数据项,否则为选择应用的完整响应
	 */
	public static String getPdolFromSelect(StringBuffer errRecord) {
		int iRet = 0;

		byte[] ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID_16);
		System.out.println("- + - Select_CMCC_ADF - aid is ="
				+ Encoder.bytes2hex(ebytData));
		StringBuffer sndData = new StringBuffer();
		// This overload fills sndData with the response as hex text. The fallback select fills it too,
		// after the failed first response is dropped, so sndData holds the last select's response.
		iRet = emvCore.selectApplicationToBuffer(ebytData, ebytData.length, sndData);// CMCC
		errRecord.append("- + - Select_CMCC_ADF - ret=" + iRet);
		System.out.println("- + - Select_CMCC_ADF - ret=" + iRet);
		if (0 != iRet) {
			ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID);
			System.out.println("- + - Select_CMCC_ADF - aid2 is ="
					+ Encoder.bytes2hex(ebytData));
			sndData.setLength(0);
			iRet = emvCore.selectApplicationToBuffer(ebytData, ebytData.length, sndData);// CUP
			System.out.println("- + - Select_ADF - ret=" + iRet);
		}

		System.out.println(sndData.toString());

		String strPdol = sndData.toString();
		// The search is a plain text search for the first "9F38" anywhere in the response. When
		// none is found, the whole response is returned and errRecord gets a note.
		int nIndex = strPdol.indexOf("9F38");
		if (-1 == nIndex) {
			errRecord
					.append("response of select applet not contain 9F38!");
			return strPdol;
		}

		// 长度字节为十六进制
		String strTag9f38 = strPdol.substring(nIndex,
				Integer.parseInt(strPdol.substring(nIndex + 4, nIndex + 4 + 2),
						16) * 2 + (nIndex + 6));

		return strTag9f38;
	}

	/**
	 * 设置底层数据通信读卡器句柄,同时传给已创建的 emvCore
	 * 
	 * @param scard
	 */
	public static void setScard(Scard scard) {
		// The reader is stored even when the engine does not exist yet. A constructor that runs
		// later picks it up from the static field.
		scardReady = true;
		CTermApp.scard = scard;

		if (null != emvCore)
			emvCore.setScard(scard);
	}

	/**
	 * These lists are not cleared first. The engine reads after selection, using whatever state it
	 * already holds.
	 */
	public static String[] selectAndGetRecords() {
		int iRet = 0;
		byte[] ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID_16);
		System.out.println("- + - Select_CMCC_ADF - aid is ="
				+ Encoder.bytes2hex(ebytData));
		iRet = emvCore.selectApplication(ebytData, ebytData.length);// CMCC
		System.out.println("- + - Select_16byte_ADF - ret=" + iRet);
		if (0 != iRet) {
			ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID);
			System.out.println("- + - Select_CMCC_ADF - aid2 is ="
					+ Encoder.bytes2hex(ebytData));
			iRet = emvCore.selectAdf(ebytData, ebytData.length);// CUP
			System.out.println("- + - Select_ADF - ret=" + iRet);
		}

		return emvCore.readTransLogs();
	}

	/**
	 * Runs the same flow as runTransactionType96 with transaction type 0x84. The return codes are
	 * the same (88, -9, -11, -71, -72, or a code passed through); only the errRecord wording
	 * differs.
	 */
	public static int runTransactionType84(StringBuffer transResult,
			StringBuffer errRecord) {
		// 清空上一笔记录
		emvCore.cardAppMgr.appRecords.clear();
		emvCore.pdolTags.clear();
		emvCore.aflFiles.clear();
		emvCore.emvCardApp.dataObjects.clear();
		emvCore.authDataTags.clear();
		emvCore.cdol1Tags.clear();
		emvCore.cdol2Tags.clear();
		emvCore.outputTlvs.clear();

		// - 置入当前交易类型等属性到TLV列表 -
		emvCore.initTransData((byte) 0x84);

		int iRet = 0;
		byte[] ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID_16);
		System.out.println("- + - Select_CMCC_ADF - aid is ="
				+ Encoder.bytes2hex(ebytData));
		iRet = emvCore.selectApplication(ebytData, ebytData.length);// CMCC
		System.out.println("- + - Select_CMCC_ADF - ret=" + iRet);
		errRecord.append("Select_CMCC_ADF " + iRet + ";");
		if (0 != iRet) {
			ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID);
			System.out.println("- + - Select_CMCC_ADF - aid2 is ="
					+ Encoder.bytes2hex(ebytData));
			iRet = emvCore.selectAdf(ebytData, ebytData.length);// CUP
			System.out.println("- + - Select_ADF - ret=" + iRet);
			errRecord.append("Select_ADF " + iRet + ";");
		}

		int ret = 0;
		emvCore.buildPdolData();
		ret = emvCore.getProcessingOptions();
		if (0 != ret) {
			errRecord.append("get_processing_options " + ret + ";");
			return ret;
		}

		ret = emvCore.readApplicationData();
		if (0 != ret) {
			errRecord.append("ReadAllAFLs " + ret + ";");
			return ret;
		}

		emvCore.emvCardApp.getData(0x9F79);
		emvCore.emvCardApp.getData(0x9F77);
		emvCore.emvCardApp.getData(0x9F78);

		CTLV_Obj limitObj = BaseUtils.findTlv(
				emvCore.emvCardApp.dataObjects, 0x9F77);
		if (limitObj != null) {
			byte[] limitBys = limitObj.getValue();
			if (null != limitBys && limitBys.length > 0) {
				System.out.print("电子现金余额上限（EC Balance Limit）:");
				ecBalanceLimit = Encoder.bytes2hex(limitBys);
				System.out.println(ecBalanceLimit);
			} else {
				return 88;
			}
		}

		// As in the 0x60 flow, the hex of the 9F79 value goes into transResult.
		CTLV_Obj tlvObj = BaseUtils.findTlv(
				emvCore.emvCardApp.dataObjects, 0x9F79);
		int PartLen = null == tlvObj ? 0 : tlvObj.getLength();
		byte[] Amount = null == tlvObj ? null : tlvObj.getValue();
		if (null != Amount && PartLen > 0)
			transResult.append(Encoder.bytes2hex(Amount));

		/* CA ROOT */
		emvCore.selectRootCa();
		emvCore.recoverIssuerCert();
		ret = emvCore.verifyIssuerCert();
		if (0 != ret) {
			System.out.println("Error! IssuerCert.ParseIssuerCertPkg() return "
					+ ret);
			return -9;
		}

		if (emvCore.authFlag == 1) { // SDA
			emvCore.recoverSdaData();
			ret = emvCore.verifySdaData();
			if (0 != ret) {
				errRecord.append("SDADataAuth " + ret + ";");
				return ret;
			}
		} else {
			emvCore.recoverIccCert();
			ret = emvCore.verifyIccCert();
			if (0 != ret) {
				errRecord.append("ParseIccCertPkg " + ret + ";");
				return ret;
			}
			if (emvCore.authFlag == 2) {
				emvCore.buildDdolData();
				emvCore.internalAuthenticate();
				ret = emvCore.verifyDynamicData();
				if (0 != ret) {
					return -11;
				}
			} else {
				emvCore.cdaFlag = 1;
			}
		}

		/* check card app Validity */
		emvCore.checkAppRestrictions();

		emvCore.acType = 2;
		if (emvCore.cdaFlag == 1) {
			emvCore.acTypeByte = (byte) 0x90; // 'AC' AC Type : CDA
		} else {
			emvCore.acTypeByte = (byte) 0x80; // 'AC' AC Type : Cryptogram
		}

		emvCore.buildCdol1Data();
		// An empty buffer has the engine keep the AC's data (9F26, 9F36, 9F10) in outputTlvs, where
		// the portal's load and reversal messages read it.
		byte[] rspData = new byte[0];
		int iResponse = emvCore.firstGenerateAc(rspData);
		System.out.println("GenerateAC1.generate_ac1(ARQC) - return="
				+ iResponse);
		if (iResponse != 1) {
			switch (iResponse) {
			case 0:
			case 11:
				return -71;
			default:
				System.out.println("GENERATE AC 1响应报文数据解析失败！\n");
				return -71;
			}
		}

		/* 复合动态数据认证CDA */
		if (emvCore.cdaFlag == 1) {
			ret = emvCore.verifySignedDynamicData();
			if (0 != ret) {
				System.out.println("CDA复合动态数据认证失败, 数据解析/验证出错！\n");
				return -72;
			}
		}

		/* 联机处理 */
		issuerConnTransProc.sendOnlineRequest();
		"ARQC".getBytes();
		issuerConnTransProc.handleOnlineResponse();

		emvCore.printOutputTlvs();

		return 0;
	}

	/**
	 * Selects the application and returns readLogFormatRecords without clearing any list first.
	 */
	public static String[] selectAndGetRecordsB() {
		int iRet = 0;
		byte[] ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID_16);
		System.out.println("- + - Select_CMCC_ADF - aid is ="
				+ Encoder.bytes2hex(ebytData));
		iRet = emvCore.selectApplication(ebytData, ebytData.length);// CMCC
		System.out.println("- + - Select_CMCC_ADF - ret=" + iRet);
		if (0 != iRet) {
			ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID);
			System.out.println("- + - Select_CMCC_ADF - aid2 is ="
					+ Encoder.bytes2hex(ebytData));
			iRet = emvCore.selectAdf(ebytData, ebytData.length);// CUP
			System.out.println("- + - Select_ADF - ret=" + iRet);
		}

		return emvCore.readLoadLogs();
	}

	/**
	 * Only four of the per-transaction lists are cleared. errRecord records the result of the last
	 * select, which is the fallback's when it ran.
	 */
	public static String[] selectAndGetRecordsD(StringBuffer errRecord) {
		// 擦除上一笔记录
		emvCore.cardAppMgr.appRecords.clear();
		emvCore.pdolTags.clear();
		emvCore.aflFiles.clear();
		emvCore.emvCardApp.dataObjects.clear();

		int iRet = 0;
		byte[] ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID_16);
		System.out.println("- + - Select_CMCC_ADF - aid is ="
				+ Encoder.bytes2hex(ebytData));
		iRet = emvCore.selectApplication(ebytData, ebytData.length);// CMCC
		System.out.println("- + - Select_CMCC_ADF - ret=" + iRet);
		if (0 != iRet) {
			ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID);
			System.out.println("- + - Select_CMCC_ADF - aid2 is ="
					+ Encoder.bytes2hex(ebytData));
			iRet = emvCore.selectAdf(ebytData, ebytData.length);// CUP
			System.out.println("- + - Select_ADF - ret=" + iRet);
		}
		errRecord.append("select_ADF ret is" + iRet);
		return emvCore.readCardInfo();
	}

	/**
	 * The query's error text goes into a throwaway buffer, so only the failure itself shows here,
	 * as a null return.
	 */
	public static String bindEccAccount(StringBuffer errRecord) {
		String accountInfo = null;
		int iRet = selectAndQueryAccInfo(new StringBuffer());
		System.out.println("Get_EccAccount -> Query_Ecc_AccInfo + return="
				+ iRet);
		if (iRet != 0) { // 0 equals succeed
			return null;
		} else {
			// 余额已达上限时不进行后续
			CTLV_Obj tlvObjLimit = BaseUtils.findTlv(
					emvCore.emvCardApp.dataObjects, 0x9F77);
			CTLV_Obj tlvObj = BaseUtils.findTlv(
					emvCore.emvCardApp.dataObjects, 0x9F79);// 0x9F79=电子现金余额
			if (null != tlvObjLimit && null != tlvObj) {
				int PartLen = tlvObjLimit.getLength();
				byte[] Amount = tlvObjLimit.getValue();
				// Each value's hex text is parsed as a decimal number. For example, 9F79 bytes 00
				// 00 00 01 00 00 become "000000010000", which is 10000.0. Multiplying both sides
				// by 100 does not change the comparison. A value containing the hex letters A to F
				// would make parseDouble throw NumberFormatException.
				Double doubleLimit = Double.parseDouble(Encoder
						.bytes2hex(Amount));
				PartLen = tlvObj.getLength();
				Amount = tlvObj.getValue();
				Double dObjElec = Double.parseDouble(Encoder
						.bytes2hex(Amount));
				Double dObjElecFen = dObjElec * 100;
				Double dLimitFen = doubleLimit * 100;
				if (dObjElecFen >= dLimitFen) {
					errRecord
							.append("很抱歉，卡片余额已超卡片金额上限，无法圈存充值，请及时消费");
					System.out
							.println("很抱歉，卡片余额已超卡片金额上限，无法圈存充值，请及时消费");
					return null;
				}
			} else {
				// When either tag is missing, the balance check is skipped with a log line and
				// registration still goes ahead.
				System.out
						.println("Get_EccAccount - 电子现金余额(9F79) or 卡片余额上限(9F77)\t为空!");
			}

			// An account is fetched only after a non-empty registration response. Any failure
			// appends a message and returns null.
			String rspLoadInit = httpPortal.loadInitRegister();
			if (null != rspLoadInit && rspLoadInit.length() > 0) {// 注册成功
				accountInfo = httpPortal.getAccountInfo();
				if (null != accountInfo && accountInfo.length() > 0) {
					return accountInfo;
				} else {
					errRecord.append("获取圈存绑定协议帐户失败，请重试！");
					return null;
				}
			} else {
				errRecord.append("向后台圈存平台申请注册失败，请重试！");
				return null;
			}
		}
	}

	/**
	 * Clears the same four lists as selectAndGetRecordsD, selects the application, and returns
	 * readCardDetails.
	 */
	public static String[] selectAndGetRecordsC() {
		emvCore.cardAppMgr.appRecords.clear();
		emvCore.pdolTags.clear();
		emvCore.aflFiles.clear();
		emvCore.emvCardApp.dataObjects.clear();

		int iRet = 0;
		byte[] ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID_16);
		System.out.println("- + - Select_CMCC_ADF - aid is ="
				+ Encoder.bytes2hex(ebytData));
		iRet = emvCore.selectApplication(ebytData, ebytData.length);// CMCC
		System.out.println("- + - Select_CMCC_ADF - ret=" + iRet);
		if (0 != iRet) {
			ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID);
			System.out.println("- + - Select_CMCC_ADF - aid2 is ="
					+ Encoder.bytes2hex(ebytData));
			iRet = emvCore.selectAdf(ebytData, ebytData.length);// CUP
			System.out.println("- + - Select_ADF - ret=" + iRet);
		}
		return emvCore.readCardSummary();
	}

	/**
	 * 【查询交易】选择应用并读取电子现金账户信息
	 * 
	 * @return 0 => 成功; 其他 => 失败
	 */
	public static int queryEccAccountInfo() {
		// The error text is collected locally and then discarded; only the code reaches the
		// caller.
		StringBuffer errRecord = new StringBuffer();
		return selectAndQueryAccInfo(errRecord);
	}

	/**
	 * Returns -1 when the query fails, 1 when the balance is at or above the limit, 0 when it is
	 * below, and -2 when 9F77 or 9F79 is missing. The parsing is the same as in bindEccAccount.
	 */
	public static int checkEccBalanceLimit(StringBuffer errRecord) {
		int iRet = selectAndQueryAccInfo(new StringBuffer());
		System.out.println("Get_EccAccount -> Query_Ecc_AccInfo + return="
				+ iRet);
		if (iRet != 0) { // 0 equals succeed
			errRecord.append("Query_Ecc_AccInfo fail!");
			return -1;
		} else {
			CTLV_Obj tlvObjLimit = BaseUtils.findTlv(
					emvCore.emvCardApp.dataObjects, 0x9F77);
			CTLV_Obj tlvObj = BaseUtils.findTlv(
					emvCore.emvCardApp.dataObjects, 0x9F79);// 0x9F79=电子现金余额
			if (null != tlvObjLimit && null != tlvObj) {
				int PartLen = tlvObjLimit.getLength();
				byte[] Amount = tlvObjLimit.getValue();
				Double doubleLimit = Double.parseDouble(Encoder
						.bytes2hex(Amount));
				PartLen = tlvObj.getLength();
				Amount = tlvObj.getValue();
				Double dObjElec = Double.parseDouble(Encoder
						.bytes2hex(Amount));
				Double dObjElecFen = dObjElec * 100;
				Double dLimitFen = doubleLimit * 100;
				if (dObjElecFen >= dLimitFen) {
					errRecord
							.append("很抱歉，卡片余额已超卡片金额上限，无法圈存充值，请及时消费");
					System.out
							.println("很抱歉，卡片余额已超卡片金额上限，无法圈存充值，请及时消费");
					return 1;
				} else {
					return 0;
				}
			} else {
				System.out
						.println("Get_EccAccount - 电子现金余额(9F79) or 卡片余额上限(9F77)\t为空!");
				errRecord
						.append("Get_EccAccount - 电子现金余额(9F79) or 卡片余额上限(9F77)\t为空!");
				return -2;
			}
		}
	}

	/**
	 * The select result is overwritten, so the caller sees only the code from readAmount.
	 */
	private static int selectAndQueryAccInfo(StringBuffer errRecord) {
		// 擦除上一笔记录
		emvCore.cardAppMgr.appRecords.clear();
		emvCore.pdolTags.clear();
		emvCore.aflFiles.clear();
		emvCore.emvCardApp.dataObjects.clear();

		int iRet = 0;
		byte[] ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID_16);
		System.out.println("- + - Select_CMCC_ADF - aid is ="
				+ Encoder.bytes2hex(ebytData));
		iRet = emvCore.selectApplication(ebytData, ebytData.length);// CMCC
		System.out.println("- + - Select_CMCC_ADF - ret=" + iRet);
		if (0 != iRet) {
			ebytData = ByteUtil.hexToBytes(Constants.APPLICATION_AID);
			System.out.println("- + - Select_CMCC_ADF - aid2 is ="
					+ Encoder.bytes2hex(ebytData));
			iRet = emvCore.selectAdf(ebytData, ebytData.length);// CUP
			System.out.println("- + - Select_ADF - ret=" + iRet);
		}
		iRet = emvCore.readBalance(errRecord);
		return iRet;
	}

	/**
	 * 比较已存的 ATC(9F36) 与卡片当前 ATC,当前值更大时返回 false
	 */
	public static boolean isAtcValid() {
		// The stored ATC is whatever an earlier read left in tlvStore. After a clear with no
		// re-read it is absent, and the method then returns true.
		CTLV_Obj atcObj = BaseUtils.findTlv(
				emvCore.emvCardApp.dataObjects, 0x9F36);
		byte[] atcByte = null;
		if (atcObj != null) {
			int len = atcObj.getLength();
			atcByte = atcObj.getValue();
		}

		if (null != atcByte && atcByte.length > 0) {
			System.out.println("- + - Raw ATC is " + Encoder.bytes2hex(atcByte));
		}

		CTLV_Obj newAtc = null;
		// The current ATC comes back as a raw TLV and is parsed from offset 0.
		byte[] atcData = emvCore.emvCardApp.getDataBytes(0x9F36);
		if (null != atcData) {
			newAtc = new CTLV_Obj(atcData, 0);
		}

		byte[] nowAtc = null;
		if (newAtc != null) {
			int len = newAtc.getLength();
			nowAtc = newAtc.getValue();
		}
		if (null != nowAtc && nowAtc.length > 0) {
			System.out.println("- + - Now ATC is " + Encoder.bytes2hex(nowAtc));
		}

		if (atcByte != null && nowAtc != null) {
			// The first two bytes are read as a big-endian number. For example, a stored 00 1A
			// (26) against a current 00 1B (27) makes the current value greater, so the method
			// returns false. If either value is missing, it returns true.
			int atcInt = (((atcByte[0] & 0xff) * 256) + (atcByte[1] & 0xff));
			int nowInt = (((nowAtc[0] & 0xff) * 256) + (nowAtc[1] & 0xff));
			System.out.println("- + - newAtcNum=" + nowInt + " > = < rawAtcNum=" + atcInt);

			if (nowInt > atcInt) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 选择支付系统目录 "1PAY.SYS.DDF01"
	 * 
	 * @return
	 */
	public static boolean selectPaySysDirectory() {
		int iRet = 0;
		byte[] ebytData = { 0x31, 0x50, 0x41, 0x59, 0x2e, 0x53, 0x59, 0x53,
				0x2e, 0x44, 0x44, 0x46, 0x30, 0x31 };
		// This uses sendSecondCommand rather than the select paths above; any non-zero result
		// gives false.
		iRet = emvCore.selectApplicationStatus(ebytData, ebytData.length);
		if (0 != iRet) {
			return false;
		}
		return true;
	}
}
