/*
 * Drives a secure-element payment applet: it opens the SE and applet connections, runs
 * over-the-air personalization packages, handles top-up and upload transactions, and builds
 * request parameter tables for the server portal. Connecting is asynchronous: ConnectSe or
 * SimpleConnectSe start service binds, and their listener callbacks move connectStatus up to 4
 * once init has built the wallet interface over the static secard. Most card work goes to static
 * CTermApp members and message building to CTermApp.httpPortal, so CardOp mainly turns their
 * return codes into its own. The static secard and seId are shared by every instance, and
 * closeCard releases the card and resets the status to 0.
 */
package com.meltara.pboc.cardop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.meltara.pboc.CMBWallet_Interface;
import com.meltara.pboc.EcashRecharge;
import com.meltara.pboc.HttpConnect.HttpOtaPortal;
import com.meltara.pboc.HttpConnect.MobileNetInfo;
import com.meltara.pboc.personal.PersonalPkg;
import com.meltara.pboc.scard.Scard;
import com.meltara.pboc.scard.Scard_AllTerminal_Test;
import com.meltara.pboc.service.AssociatedAccount;
import com.meltara.pboc.service.CMBCallBack;
import com.meltara.pboc.service.CMBWallet;
import com.meltara.pboc.service.ECashInfo;
import com.meltara.pboc.termapp.CTermApp;
import com.meltara.pboc.util.Encoder;
import com.meltara.pboc.util.XmlPacket;
import com.solrilio.android.sdk.comm.RHGServiceConnectedListener;
import com.solrilio.android.sdk.se.SEConnection;
import com.solrilio.android.sdk.se.SEConnectionFactory;
import com.solrilio.android.sdk.tsm.RHGRTSMService;
import com.solrilio.android.sdk.tsm.TSMServiceFactory;

import java.util.Hashtable;

import org.apache.http.client.HttpClient;

public class CardOp implements CMBWallet {

	/**
	 * Static, so one card handle is shared by all instances; the connection callbacks replace it
	 * and closeCard clears it.
	 */
	public static Scard secard = null;
	/**
	 * Static and filled from the CPLC on the first ConnectSe, so later ConnectSe calls from any
	 * instance skip the CPLC lookup and connect straight away.
	 */
	static String seId = "";
	public MobileNetInfo mobileInfo=null;
	private String channel = null;
	CTermApp termApp=null;
	String logTag = CardOp.class.getSimpleName();
	Context context =null;
	private CMBWallet_Interface walletInterface = null;
	private CMBCallBack callBack = null;
	public EcashRecharge myEcashRecharge=null;
    PersonalPkg personalPkg = null;
	boolean persoFailed=false;
	boolean persoSucceeded=false;
	/**
	 * Package sequence number: Excu_Perso_Init_Script sets it to 1 and each Excu_Perso_Script call
	 * adds one before parsing.
	 */
	public int pkgSn=0;
	public boolean nfcChannelEnable = false;
	public boolean appletChannelEnable = false;
	SEConnection seConnection = null;
	private SEConnection spareSeConnection = null;
	RHGRTSMService tsmService = null;
	int connectStatus = 0;//0 未连接SE,1 SE服务已连接,2 SE服务已释放,3 applet服务已连接,4 init成功
						  //-4 init失败,-10 连接SE过程中异常
	private byte topUpStatus = 0;// 圈存状态，随冲正报文上送
	long startTime = 0;
	long stepTime =0;
	private RHGRTSMService spareTsmService = null;
	/**
	 * A message whose what is 0 opens a fresh SE connection with TSMServiceConnection as listener,
	 * logging the time elapsed since startTime; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				stepTime = System.currentTimeMillis();
				Log.d(logTag, "before second connect " + (stepTime - startTime) + "millis");
				try {
					seConnection = SEConnectionFactory.getSEConnection(context, null, new TSMServiceConnection());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * channel must not be null, because it is read with equalsIgnoreCase here and in ConnectSe;
	 * params is not read.
	 */
	public CardOp(Context context, String channel, Hashtable params) {
		this.context = context;
		this.channel = channel;
		if (channel.equalsIgnoreCase("sim")) {
		} else if (channel.equalsIgnoreCase("nfc")) {
		}
	}

	/**
	 * Returning true only means the bind was started: the real outcome arrives later in the
	 * listener callbacks through connectStatus. For the "sim" channel nothing is started and true
	 * is still returned.
	 */
	public boolean ConnectSe() {
		if (connectStatus == 4) {
			return true;
		}
		try {
			if (!this.channel.equalsIgnoreCase("sim")) {
				startTime = System.currentTimeMillis();
				// With no SE id yet, the RTSM service is bound first to read the CPLC; otherwise
				// the SE connection is opened directly.
				if (seId == "") {
					Log.d(this.logTag, "need to get seid");
					tsmService = TSMServiceFactory.getRTSMService(this.context, new TSMServiceGetseidConnected());
				} else {
					Log.d(this.logTag, "not to  get seid is " + seId);
					seConnection = SEConnectionFactory.getSEConnection(context, null, new TSMServiceConnection());
				}
			}
			return true;
		} catch (Exception e) {
			this.closeCard();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Starts personalization at package 1; later packages go through Excu_Perso_Script. It returns
	 * 0 on success and 111, 222, 333 or -1 otherwise, and the messages are only printed.
	 */
	public int Excu_Perso_Init_Script(String dataStr) {
		personalPkg = null;
		pkgSn = 1;
		String resultPageInfo = "";
		StringBuffer errMsg = new StringBuffer("");

		int iRet = 0;
		String respApplData = "";
		String appErrCode = "";
		personalPkg = new PersonalPkg(CTermApp.scard, this.pkgSn, dataStr);
		// errMsg is local and is never appended to, so null or empty data always takes the 111
		// branch and sets persoFailed.
		if ((dataStr == null) || (dataStr.length() <= 0)) {
			resultPageInfo = errMsg.toString();
			if ((resultPageInfo == null) || (resultPageInfo.length() <= 0)) {
				this.persoFailed = true;
				System.out.println("个人化数据包接收失败，网络通信异常，请检查手机网络后重试");
				iRet = 111;
				resultPageInfo = "个人化数据包接收失败，网络通信异常，请检查手机网络后重试";
				return iRet;
			}else {
				if (resultPageInfo.indexOf("AccFetchByBranch ERROR") != -1)
					resultPageInfo = "电子现金卡未成功开通，请联络95555";
				System.out.println("空中个人化发起执行失败，可能分行当前批次无可用卡号" + resultPageInfo);
				iRet = 333;
				System.out.println(resultPageInfo);
				return iRet;
			}
		}

		// This rebuild replaces the package made above, and a package with no APDUs also counts as
		// a parse failure.
		personalPkg = new PersonalPkg(CTermApp.scard, pkgSn, dataStr);
		if ((personalPkg == null) || (personalPkg.apduList.size() <= 0)) {
			this.persoFailed = true;
			iRet = 111;
			resultPageInfo = "个人化数据包解析出错，请退出客户端后重试";
			System.out.println(resultPageInfo);
			return iRet;
		}

		// On success nothing further is checked; on failure the card's response data decides the
		// code.
		personalPkg.execute();
		if (personalPkg.execFlag == true) {
			resultPageInfo = "空中个人化的发起请求执行成功";
			this.persoSucceeded = true;
			iRet = 0;
			System.out.println(resultPageInfo);
			return iRet;
		}

		// Fewer than four characters means no status word can be read, which gives 222.
		respApplData = personalPkg.respData;
		if ((respApplData == null) || (respApplData.length() < 4)) {
			iRet = 222;
			resultPageInfo = "个人化数据包卡片执行出错，请退出客户端后重试";
			System.out.println(resultPageInfo);
			return iRet;
		}

		// The last four hex characters act as the card status; for example respData ending in
		// "A862" gives 222, and any unlisted value such as "6A82" gives 333.
		appErrCode = respApplData.substring(respApplData.length() - 4);
		if ((appErrCode == null) || (appErrCode.length() <= 0)) {
			iRet = -1;
		} else if (appErrCode.equalsIgnoreCase("A286")) {
			iRet = 333;
			resultPageInfo = "应用异常，请返回中国移动手机钱包[管理菜单]删除招行应用，重新安装后重试";
			resultPageInfo = resultPageInfo + "(A2 86)";
		} else if (appErrCode.equalsIgnoreCase("A628")) {
			iRet = 333;
			resultPageInfo = "应用异常，请返回中国移动手机钱包[管理菜单]删除招行应用，重新安装后重试";
			resultPageInfo = resultPageInfo + "(A6 28)";
		} else if (appErrCode.equalsIgnoreCase("A862")) {
			iRet = 222;
			resultPageInfo = "SE访问异常，请退出客户端后重试";
			resultPageInfo = resultPageInfo + "(A8 62)";
		} else if (appErrCode.equalsIgnoreCase("0000")) {
			iRet = 222;
			resultPageInfo = "NFC功能异常，或SE访问异常，请退出客户端后重试";
			resultPageInfo = resultPageInfo + "(00 00)";
		} else {
			iRet = 333;
			resultPageInfo = "应用异常，请返回中国移动手机钱包[管理菜单]删除招行应用，重新安装后重试";
		}

		System.out.println(resultPageInfo);
		return iRet;

	}

	/**
	 * Returns 0 once a package has been executed, even if execution failed (that is only logged),
	 * -1 for empty data, and 444, 666 or 888 when package 2, 3 or 4 fails to parse.
	 */
	public int Excu_Perso_Script(String dataStr) {
		int i = -1;// 0 已执行, -1 数据为空, 444/666/888 第2/3/4个数据包解析出错

		// The counter advances before the empty check, so an empty call still uses up a sequence
		// number.
		this.pkgSn += 1;
		if ((dataStr == null) || (dataStr.length() <= 0)) {
			i = -1;
			return i;
		}
		personalPkg = new PersonalPkg(CTermApp.scard, this.pkgSn, dataStr);
		if ((personalPkg == null) || (personalPkg.apduList.size() <= 0)) {
			this.persoFailed = true;
			// For packages after the fourth a parse failure keeps i at -1, the same value as empty
			// data.
			if (this.pkgSn == 2) {
				i = 444;
			} else if (this.pkgSn == 3) {
				i = 666;
			} else if (this.pkgSn == 4) {
				i = 888;
			}
			return i;
		}

		personalPkg.execute();
		if (personalPkg.execFlag != true) {
			Log.d(this.logTag, this.pkgSn + "应用异常，请返回中国移动手机钱包[管理菜单]删除招行应用，重新安装后重试");
		}
		i = 0;
		return i;
	}

	/**
	 * An exception from the transaction leaves iRet at -1, so it is reported like any negative
	 * result: the message goes to errMsg and the code becomes 6. Non-negative results pass through
	 * unchanged.
	 */
	public int Excu_TopUp_Init(StringBuffer errMsg) {
		int iRet = -1;
		StringBuffer reqPageInfo = new StringBuffer();
		try {
			iRet = CTermApp.runTransactionType96(reqPageInfo, errMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (iRet < 0) {
			String errStr = "圈存联机交易失败，请重试！iRet=" + iRet;
			System.out.println("EcashTopup() - errmsg=" + errStr);
			errMsg.append(errStr);
			iRet = 6;
		}
		return iRet;
	}

	/**
	 * Maps processExternalAuth codes to caller codes and records topUpStatus for a later reversal
	 * message: 111 gives status 0 and code 2; 222 gives 3 and 3; 333 gives 4 and 3; 444 gives 2
	 * and 4. Negative codes give 6, and other positive codes pass through.
	 */
	public int Excu_TopUp_Script(byte[] respData, StringBuffer errMsg) {
		int iRet = -1;
		// An invalid ATC stops before the external auth and sets status 5.
		if (!CTermApp.isAtcValid()) {
			this.topUpStatus = 5;
			iRet = 6;
			return iRet;
		}

		iRet = CTermApp.processExternalAuth(respData, errMsg);
		if (111 == iRet) {
			this.topUpStatus = 0;
			iRet = 2;
		} else if (222 == iRet) {
			this.topUpStatus = 3;
			iRet = 3;
		} else if (333 == iRet) {
			this.topUpStatus = 4;
			iRet = 3;
		} else if (444 == iRet) {
			this.topUpStatus = 2;
			iRet = 4;
		} else if (iRet < 0) {
			String errStr = "圈存联机交易失败，请重试！iRet=" + iRet;
			System.out.println("EcashTopup() - errmsg=" + errStr);
			errMsg.append(errStr);
			iRet = 6;
		}
		return iRet;
	}

	/**
	 * No try block here, so exceptions from the transaction reach the caller; negative results
	 * become 6.
	 */
	public int Excu_UpLoad_Init(StringBuffer autData, StringBuffer errMsg) {
		int iRet = CTermApp.runTransactionType84(autData, errMsg);
		if (iRet < 0) {
			String errStr = "圈存联机交易失败，请重试！iRet=" + iRet;
			System.out.println("EcashTopup() - errmsg=" + errStr);
			errMsg.append(errStr);
			iRet = 6;
		} 		
		return iRet;
	}

	/**
	 * Unlike the top-up path, the auth code is returned raw and topUpStatus is left unchanged.
	 */
	public int Excu_UpLoad_Script(byte[] respData, StringBuffer errMsg) {
		return CTermApp.processExternalAuth(respData, errMsg);
	}

	public String LoadInit_Register() {
		return CTermApp.httpPortal.loadInitRegister();
	}

	public String ParseBandAcc(String respPage) {
		return HttpOtaPortal.parseHexPayload(respPage);
	}

	public String ParseBandAcc1(String respPage) {
		return HttpOtaPortal.parseResponse(respPage);
	}
	
	/**
	 * errMsg1 carries the amount limit as decimal text and errMsg2 receives the failure message.
	 * It returns the raw balance bytes only when the balance is above the limit; otherwise it
	 * returns null.
	 */
	public byte[] Query_Loaded_Amount(StringBuffer errMsg1, StringBuffer errMsg2) {
		byte[] balanceRawInfo = new byte[2];
		// The balance bytes are hex-encoded and then parsed as decimal, so hex letters in the data
		// would make parseDouble throw NumberFormatException.
		byte[] balanceRawInfo1 = CTermApp.emvCore.getBalanceBytes(balanceRawInfo);
		String loadedAmount = "0.00";
		if ((balanceRawInfo1 != null) && (balanceRawInfo1.length > 0)) {
			loadedAmount = Encoder.bytes2hex(balanceRawInfo1);
		}
		Double loadedAmount1 = Double.valueOf(Double.parseDouble(loadedAmount));

		String amountLimit = errMsg1.toString();
		Double amountLimit1 = null;
		// An empty limit falls back to 1000. For example, bytes giving "000000012345" yield 12345,
		// which is above 1000, so the check passes.
		if ((amountLimit == null) || (amountLimit.length() <= 0)) {
			amountLimit1 = Double.valueOf(1000);
		} else {
			amountLimit1 = Double.valueOf(Double.parseDouble(amountLimit));
		}
		// Both sides are cut to int before comparing, so any fraction in the limit text is
		// dropped.
		boolean loadSuccFlag = loadedAmount1.intValue() > amountLimit1.intValue();
		System.out.println("- + - loadSuccFlag is "
				+ (loadSuccFlag ? "true" : "false"));

		// Counts the leading zeros, then places the decimal point two digits from the right.
		int len = loadedAmount.length();
		int firstOneIdx = 0;
		while (firstOneIdx < len) {
			char tmpZero = loadedAmount.charAt(firstOneIdx);
			if (tmpZero == '0') {
				firstOneIdx++;
			} else {
				break;
			}
		}

		// Examples: all zeros gives "0.00 元", "000000000005" gives "0.05 元", "000000000045" gives
		// "0.45 元", and "000000012345" gives "123.45元" (no space in this last case).
		if (firstOneIdx == len) {
			loadedAmount = "0.00 元";
		} else if (firstOneIdx == len - 1) {
			String tmpStr = loadedAmount.substring(firstOneIdx) + " 元";
			loadedAmount = "0.0" + tmpStr;
		} else if (firstOneIdx == len - 2) {
			String tmpStr = loadedAmount.substring(firstOneIdx) + " 元";
			loadedAmount = "0." + tmpStr;
		} else {
			String tmpStr = loadedAmount.substring(firstOneIdx);
			StringBuilder tmpSb = new StringBuilder(tmpStr);
			tmpSb.insert(tmpSb.length() - 2, '.');
			tmpSb.append("元");
			loadedAmount = tmpSb.toString();
		}
		System.out.println("当前卡片最新电子现金余额值=" + loadedAmount);

		if (!loadSuccFlag) {
			String errMsg = "圈存之后的金额"
					+ " 不大于原始金额";
			errMsg2.append(errMsg);
			balanceRawInfo1 = null;
		} 
		return balanceRawInfo1;
	}

	public boolean SetSEReader(Scard scard) {
		return true;
	}

	/**
	 * Opens the applet connection directly, without the SE-service step or a CPLC read, so it
	 * relies on seId having been set earlier. Unlike ConnectSe it returns false when already at
	 * status 4.
	 */
	public boolean SimpleConnectSe() {
		if (connectStatus == 4) {
			return false;
		}
		try {
			startTime = System.currentTimeMillis();
			secard = new Scard_AllTerminal_Test(this.context, new RHGServiceConnectedListener() {
						public void exceptionCaught(Throwable exception) {
							Log.d(logTag, "TSMService connect faile!");
						}

						public void onServiceConnected(Object service) {
							Log.d(logTag, "begin to connect to applet!");
							stepTime = System.currentTimeMillis();
							Log.d(logTag, "in thirst connect " + (stepTime - startTime) + "millis");
							connectStatus = 3;
							try {
								if (init(seId, "")) {
									connectStatus = 4;
									stepTime = System.currentTimeMillis();
									Log.d(logTag, "finish thirst connect "   + (stepTime - startTime) + "millis");
								} else {
									// The card is closed on failure before the status is set,
									// because closeCard sets connectStatus back to 0.
									closeCard();
									connectStatus = -4;
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.d(logTag, "init faile!");
							}
						}
					});
		} catch (Exception e) {
			this.closeCard();
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Needs init to have run first, because walletInterface is set only there.
	 */
	public int UserAuthentication(byte authType, String authCode,
			String deviceID, String seid, String phoneNumber,
			String aidInfo, StringBuffer error) {
		int ret = -1;
		ret = walletInterface.checkUserAuth(authType, authCode,
				deviceID, seid, phoneNumber, aidInfo,
				error);
		return ret;
	}

	/**
	 * True only when the balance-limit check returns exactly 0.
	 */
	public boolean checkAmount(StringBuffer errMsg) {
		int ret = -1;
		ret = CTermApp.checkEccBalanceLimit(errMsg);
		if (ret == 0)
			return true;
		{
			return false;
		}
	}
	// 关闭secard
	public boolean closeCard() {
		// Releases the shared card for every instance and always reports true; the status goes
		// back to 0 even when no card was open.
		if(secard!=null){
			secard.close_card();
			secard=null;
			Log.d(this.logTag, "secard is not null! ");
		}
		Log.d(this.logTag, "close_card  ");
		connectStatus = 0;// 未连接SE
		return true;
	}

	protected void finalize() {
		Log.d(this.logTag, "begin to closeCard!  ");
	}

	/**
	 * errMsg only receives the query's return code; the table comes from the portal whatever that
	 * code is.
	 */
	public Hashtable gen_BandedAccount_Msg(StringBuffer errMsg) {
		int ret = CTermApp.queryEccAccountInfo();
		errMsg.append("read_AccInfo ret is " + ret);
		return CTermApp.httpPortal.buildGetAccParams();
	}

	public Hashtable gen_ChargeResult_Msg(byte[] resData) {
		return CTermApp.httpPortal.buildLoadRepParams(resData);
	}

	public Hashtable gen_LoadInit_Register_Msg() {
		return CTermApp.httpPortal.buildLoadInitParams();
	}

	public Hashtable gen_Perso_Init_Msg(byte req_type) {
		StringBuffer errMsg = new StringBuffer("");
		return CTermApp.httpPortal.buildPersoInitParams(req_type);
	}

	/**
	 * Uses the response of the last executed personalization package, so a personalization call
	 * must come first.
	 */
	public Hashtable gen_Perso_Msg() {
		return CTermApp.httpPortal.buildPersoParams(personalPkg.respData);
	}

	/**
	 * With status -2, init is retried once before the card parameters are built; failures are only
	 * logged.
	 */
	public Hashtable gen_Terminal_Info() {
		if (-2 == connectStatus) {
			try {
				init(seId, "");
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(this.logTag, "in gen_Terminal_Info init faile!");
			}
		}
		return CTermApp.httpPortal.buildCardParams();

	}

	/**
	 * Sends the topUpStatus recorded by the last Excu_TopUp_Script call along with the caller's
	 * status.
	 */
	public Hashtable gen_TopUpReverse_Msg(int status) {
		return CTermApp.httpPortal.buildReverseParams(status, this.topUpStatus);

	}

	public Hashtable gen_TopUp_Msg(byte req_code, byte[] req_data,
			String typeID, String banknum, StringBuffer error) {
		return CTermApp.httpPortal.buildLoadParams(req_code, req_data, typeID,
				banknum);
	}

	public Hashtable gen_UnLoadResult_Msg(String prodid, int realMoney,
			byte[] resData, boolean rtnFlag) {
		return CTermApp.httpPortal.buildUploadNotifyParams(prodid, realMoney,
				rtnFlag);
	}

	public Hashtable gen_UpLoad_Msg(byte req_code, byte[] req_data,
			String prodid, String banknum, boolean rtnFlag, StringBuffer error) {
		return CTermApp.httpPortal.buildUploadParams(req_code, req_data, prodid,
				banknum, rtnFlag);
	}

	/**
	 * Values follow the field comment, plus -10 when the second connect step throws.
	 */
	public int get_Connect_status() {
		return connectStatus;
	}

	/**
	 * Expects at least five elements from the record read. Hashtable rejects null values, so a
	 * null element would throw NullPointerException at put.
	 */
	public Hashtable get_DPAN_Account(StringBuffer errMsg) {
		Hashtable outParams = new Hashtable();
		String[] accountInfo = CTermApp.selectAndGetRecordsD(errMsg);
		if (accountInfo == null) {
			System.out
					.println("EccLoadBind() - CTermApp.Query_CMCC_EccAccount() error!");
			errMsg.append("get Account fail");
			outParams = null;
			return outParams;
		}

		String cardId = accountInfo[0];
		String seqId = accountInfo[1];
		String usagelimit = accountInfo[2];
		String balance = accountInfo[3];
		String expDate = accountInfo[4];

		outParams.put("card_no", cardId);
		outParams.put("seq", seqId);
		outParams.put("dlmamt", usagelimit);
		outParams.put("balance", balance);
		outParams.put("expdate", expDate);
		outParams.put("se_id", seId);

		return outParams;
	}

	/**
	 * Same record read as get_DPAN_Account, but rendered as nested XML nodes.
	 */
	public String get_DPAN_Account_XML(StringBuffer errMsg) {
		String retXmlStr = null;
		retXmlStr = "";
		String[] accountInfo = CTermApp.selectAndGetRecordsD(errMsg);
		if (accountInfo == null) {
			System.out
					.println("EccLoadBind() - CTermApp.Query_CMCC_EccAccount() error!");
			errMsg.append("get Account fail");
			retXmlStr = null;
			return retXmlStr;
		}

		String cardNo = accountInfo[0];
		String seqId = accountInfo[1];
		String usageLimit = accountInfo[2];
		String balance = accountInfo[3];
		String expDate = accountInfo[4];

		retXmlStr = retXmlStr + XmlPacket.buildNode("card_no", cardNo);
		retXmlStr = retXmlStr + XmlPacket.buildNode("seq", seqId);
		retXmlStr = retXmlStr + XmlPacket.buildNode("dlmamt", usageLimit);
		retXmlStr = retXmlStr + XmlPacket.buildNode("balance", balance);
		retXmlStr = retXmlStr + XmlPacket.buildNode("expdate", expDate);

		// Only the five card fields are wrapped in cardinfo; se_id is appended after it as a
		// sibling.
		retXmlStr = XmlPacket.buildNode("cardinfo", retXmlStr);

		retXmlStr = retXmlStr + XmlPacket.buildNode("se_id", seId);

		return retXmlStr;
	}

	public String get_PersonnalSeeionID() {
		return CTermApp.httpPortal.getSsnId();
	}

	/**
	 * Entry 0 of the records goes under "Df4f" and entries 1 to 10 under keys "0" to "9", with
	 * nulls turned into empty strings; the array needs at least eleven elements.
	 */
	public Hashtable get_TopUp_Log(String logType) {
		Hashtable outParams = new Hashtable();

		String[] records = CTermApp.selectAndGetRecordsB();
		if (records == null) {
			outParams = null;
			return outParams;
		}

		outParams.put("Df4f", records[0]);
		for (int i = 0; i < 10; i++) {
			if (records[(i + 1)] == null) {
				records[(i + 1)] = "";
			}
			outParams.put(Integer.toString(i), records[(i + 1)]);
		}

		return outParams;
	}

	/**
	 * Same layout as get_TopUp_Log, with entry 0 under "9f4f".
	 */
	public Hashtable get_Transaction_Log(String logType) {
		Hashtable tmpParams = new Hashtable();
		String[] logInfo = CTermApp.selectAndGetRecords();
		if (logInfo == null) {
			tmpParams = null;
			return tmpParams;
		}

		tmpParams.put("9f4f", logInfo[0]);
		for (int i = 0; i < 10; i++) {
			if (logInfo[(i + 1)] == null) {
				logInfo[(i + 1)] = "";
			}
			tmpParams.put(Integer.toString(i), logInfo[(i + 1)]);
		}

		return tmpParams;
	}

	public byte get_bandPanType() {
		return HttpOtaPortal.getAcntType();
	}

	public HttpClient get_httpClient() {
		return CTermApp.httpPortal.getHttpClient();

	}

	/**
	 * Throws NullPointerException until a personalization call has created personalPkg.
	 */
	public boolean get_personPkg_execFlag() {
		return this.personalPkg.execFlag;
	}

	public String get_seid() {
		return seId;
	}

	/**
	 * Each call builds a new wallet interface over the current static secard, replacing the
	 * previous one.
	 */
	@SuppressWarnings("deprecation")
	public boolean init(String seid, String AID) {
		this.walletInterface = new CMBWallet_Interface(this.context, secard);
		if (this.walletInterface != null) {
			return this.walletInterface.init(seid, AID);
		}
		return false;
	}

	public String init_Online_Paypass(String reqDataStr, StringBuffer errMsg) {
		return CTermApp.getPdolFromSelect(errMsg);
	}

	public boolean isDebitSMSOpen() {
		return false;
	}

	public boolean isOTAPersonalized() {
		return false;
	}

	/**
	 * True only when the record read returns a non-empty element 2; the labels printed show
	 * element 0 as the main account, 1 as the expiry date and 2 as the balance.
	 */
	public boolean isPersonalized() {
		int iRet = -1;
		String[] elecCashInfo = null;
		Log.v(this.logTag,
				"isPersonalized() - isPersonalized() 2nd time");
		elecCashInfo = CTermApp.selectAndGetRecordsC();
		// 99 means no records and 111 means no balance, but the caller only sees false in both
		// cases.
		if ((elecCashInfo == null) || (elecCashInfo.length <= 0)) {
			iRet = 99;
		}else {
			String returnedBalance = elecCashInfo[2];
			if ((returnedBalance == null) || (returnedBalance.length() <= 0)) {
				iRet = 111;
			} else {
				iRet = 0;
				StringBuffer cardInfoBuf = new StringBuffer();
				cardInfoBuf.append("*****************************\n");
				String sVal = "主账号：" + elecCashInfo[0];
				cardInfoBuf.append(sVal);
				cardInfoBuf.append("\n*****************************\n");
				sVal = "卡片余额： " + elecCashInfo[2];
				cardInfoBuf.append(sVal);
				cardInfoBuf.append("\n*****************************\n");
				sVal = "有效期：" + elecCashInfo[1];
				cardInfoBuf.append(sVal);
				cardInfoBuf.append("\n*****************************\n");

				String cardInfo = cardInfoBuf.toString();
				System.out.println(cardInfo);
			}
		}
		return iRet==0;
	}

	public int personalize(byte authType, String authCode, String deviceID,
			String seid, String phoneNumber, String AID_info, StringBuffer error) {
		return -1;
	}

	public boolean readPSE() {
		return CTermApp.selectPaySysDirectory();
	}

	public int reband(byte authType, String authCode, String deviceID, String seid,
			String phoneNumber, String AID_info, String bankID, StringBuffer error) {
		return -1;
	}

	public boolean release() {
		return false;
	}

	/**
	 * Needs init first, because walletInterface is null until then.
	 */
	public AssociatedAccount retrieveAssociatedAccount() {
		return walletInterface.retrieveAssociatedAccount();
	}

	public AssociatedAccount retrieveAssociatedAccount(int req_code,
			StringBuffer error) {
		return new AssociatedAccount();
	}

	public ECashInfo retrieveECashInfo() {
		return new ECashInfo();
	}

	public boolean set_BandAccount(byte[] resData, byte flag) {
		return HttpOtaPortal.setAcntTypeAndKey(resData, flag);
	}

	public ECashInfo topup(AssociatedAccount associatedAccount,
			String cardNo1, String cardNo2, String amount, String param4,
			String param5) {
		return new ECashInfo();
	}

	public boolean triggerGenerationAuthCode(byte type, int validtime, String param1,
			String param2, StringBuffer error) {
		return false;
	}

	public String trigger_SMS(int status, byte type, String msg, String phone,
			String pin, String seid, StringBuffer error) {
		return CTermApp.httpPortal.submitUserReg(status, type, msg, phone, pin, seid);
	}

	/**
	 * Listener for the direct SE connection: on connect it shuts that connection down, then opens
	 * the applet card, whose callback runs init and sets status 3 and then 4 or -4.
	 */
	class TSMServiceConnection implements RHGServiceConnectedListener {
		private TSMServiceConnection() {
		}

		/**
		 * Clears the shared connection so a later connect starts over; the message is logged only
		 * when there is an exception.
		 */
		public void exceptionCaught(Throwable exception) {
			if (seConnection != null) {
				seConnection.shutdown();
				seConnection = null;
			}
			if (exception != null) {
				String errorMessage = exception.getMessage();
				Log.e(logTag, "Connect to pboc2 service information:" + errorMessage);
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					Log.e(logTag, "Failed to conntect to pboc2 service ,error message:" + errorMessage);
				}
			}
		}

		public void onServiceConnected(Object service) {
			// This local shadows the field, so the connection handed in is the one shut down here
			// and the field is left as getSEConnection set it.
			SEConnection seConnection = (SEConnection) service;
			connectStatus = 1;
			stepTime = System.currentTimeMillis();
			Log.d(CardOp.this.logTag, "in second connect " + (CardOp.this.stepTime - CardOp.this.startTime) + "millis");
			try {
				Log.d(CardOp.this.logTag, "before TSMServiceConnection service shutdown!");
				seConnection.shutdown();
				Log.d(CardOp.this.logTag, "after  TSMServiceConnection service shutdown!");
				connectStatus = 2;
				stepTime = System.currentTimeMillis();
				Log.d(CardOp.this.logTag, "finish second connect " + (CardOp.this.stepTime - CardOp.this.startTime) + "millis");
				Log.d(CardOp.this.logTag, "Begin to authention...");
				secard = new Scard_AllTerminal_Test(context, new RHGServiceConnectedListener() {
							public void exceptionCaught(Throwable exception) {
								Log.d(logTag, "TSMService connect faile!");
							}

							public void onServiceConnected(Object service) {
								Log.d(logTag, "begin to connect to applet!");
								stepTime = System.currentTimeMillis();
								Log.d(logTag, "in thirst connect " + (stepTime - startTime) + "millis");
								connectStatus = 3;
								try {
									if (init(seId, "")) {
										connectStatus = 4;
										stepTime = System.currentTimeMillis();
										Log.d(logTag, "finish thirst connect "+ (stepTime - startTime) + "millis");
									} else {
										connectStatus = -4;
									}
								} catch (Exception e) {
									e.printStackTrace();
									Log.d(logTag, "init faile!");
								}

							}
						});

			} catch (Exception e) {
				// Only failures during shutdown or card creation reach here; init failures inside
				// the nested callback are only logged.
				connectStatus = -10;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Listener for the first connect step when seId is still empty: it reads the SE id from the
	 * CPLC, releases the TSM service and then opens the applet card.
	 */
	class TSMServiceGetseidConnected implements RHGServiceConnectedListener {
		private TSMServiceGetseidConnected() {
		}

		public void exceptionCaught(Throwable exception) {
			Log.e(logTag, "Error messsg: " + exception);
			String errorMessage = exception.getMessage();

			if (tsmService != null) {
				tsmService.shutdown();
				tsmService = null;
			}
			// With no message it returns at once, without the toast.
			if ((errorMessage == null) || (errorMessage.length() <= 0)) {
				return;
			}
			Toast.makeText(context,
					"Failed to connect sei tsm serivce,error message: "
							+ errorMessage, Toast.LENGTH_LONG).show();

		}

		public void onServiceConnected(Object service) {
			RHGRTSMService rtsmService = (RHGRTSMService) service;
			Log.i(logTag, "Connected sei tsm service...");
			try {
				stepTime = System.currentTimeMillis();
				Log.d(logTag, "in first connect " + (stepTime - startTime)+ "millis");
				byte cplc[] = rtsmService.retrieveCPLC();
				byte[] seidbyte = new byte[8];
				// Takes the 8 bytes at offsets 10 to 17 of the CPLC as the SE id; a CPLC shorter
				// than 18 bytes throws here and ends up in the outer catch.
				System.arraycopy(cplc, 10, seidbyte, 0, 8);
				Log.d(logTag, "Cplc is" + Encoder.bytesToString(cplc));
				seId = Encoder.bytesToString(seidbyte);
				Log.d(logTag, "se_id is" + seId);
				Log.d(logTag, "before TSMServiceGetseidConnected service shutdown!");
				rtsmService.shutdown();
				Log.d(logTag, "after  TSMServiceGetseidConnected service shutdown!");
				stepTime = System.currentTimeMillis();
				Log.d(logTag, "before second connect " + (stepTime - startTime)+ "millis");
				// A failure to create the card sets status -10, and the method still logs
				// completion and returns.
				try {
					secard = new Scard_AllTerminal_Test(context,
							new RHGServiceConnectedListener() {
								public void exceptionCaught(Throwable exception) {
									Log.d(logTag, "TSMService connect faile!");
								}

								public void onServiceConnected(Object service) {
									Log.d(logTag, "begin to connect to applet!");
									stepTime = System.currentTimeMillis();
									Log.d(logTag, "in thirst connect "+ (stepTime - startTime) + "millis");
									connectStatus = 3;
									try {
										if (init(seId, "")) {
											connectStatus = 4;
											stepTime = System.currentTimeMillis();
											Log.d(logTag, "finish thirst connect "+ (stepTime - startTime) + "millis");
										} else {
											connectStatus = -4;
										}
									} catch (Exception e) {
										e.printStackTrace();
										Log.d(logTag, "init faile!");
									}

								}
							});
				} catch (Exception e) {
					connectStatus = -10;
					e.printStackTrace();
				}
				stepTime = System.currentTimeMillis();
				Log.d(logTag, "finish  first connect " + (stepTime - startTime)+ "millis");
				return;
			} catch (Exception e) {
				// Any failure in reading or releasing also shuts down and clears the stored TSM
				// service, so the next ConnectSe binds a fresh one.
				e.printStackTrace();
				String errorMessage = e.getMessage();
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					Log.d(logTag, e.getMessage());
				} else {
					Log.d(logTag, "Error, maybe the parameter format error");
				}
				if (tsmService != null) {
					tsmService.shutdown();
					tsmService = null;
				}
			}
		}
	}
}
