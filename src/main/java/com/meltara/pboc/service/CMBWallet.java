package com.meltara.pboc.service;

import java.util.Hashtable;

import org.apache.http.client.HttpClient;

import com.meltara.pboc.scard.Scard;

/** The wallet interface of the e-cash card, as the bank's client calls it (CardOp implements it). */
public interface CMBWallet {
	boolean ConnectSe();
	boolean SimpleConnectSe();
	boolean SetSEReader(Scard scard);
	int Excu_Perso_Init_Script(String dataStr);
	int Excu_Perso_Script(String dataStr);
	int Excu_TopUp_Init(StringBuffer errMsg);
	int Excu_TopUp_Script(byte[] respData, StringBuffer errMsg);
	int Excu_UpLoad_Init(StringBuffer autData, StringBuffer errMsg);
	int Excu_UpLoad_Script(byte[] respData, StringBuffer errMsg);
	String LoadInit_Register();
	String ParseBandAcc(String respPage);
	String ParseBandAcc1(String respPage);
	byte[] Query_Loaded_Amount(StringBuffer errMsg1, StringBuffer errMsg2);
	int UserAuthentication(byte authType, String authCode, String deviceID, String seid, String phoneNumber,
			String aidInfo, StringBuffer error);
	boolean checkAmount(StringBuffer errMsg);
	boolean closeCard();
	Hashtable gen_BandedAccount_Msg(StringBuffer errMsg);
	Hashtable gen_ChargeResult_Msg(byte[] resData);
	Hashtable gen_LoadInit_Register_Msg();
	Hashtable gen_Perso_Init_Msg(byte req_type);
	Hashtable gen_Perso_Msg();
	Hashtable gen_Terminal_Info();
	Hashtable gen_TopUpReverse_Msg(int status);
	Hashtable gen_TopUp_Msg(byte req_code, byte[] req_data, String typeID, String banknum, StringBuffer error);
	Hashtable gen_UnLoadResult_Msg(String prodid, int realMoney, byte[] resData, boolean rtnFlag);
	Hashtable gen_UpLoad_Msg(byte req_code, byte[] req_data, String prodid, String banknum, boolean rtnFlag,
			StringBuffer error);
	int get_Connect_status();
	Hashtable get_DPAN_Account(StringBuffer errMsg);
	String get_DPAN_Account_XML(StringBuffer errMsg);
	String get_PersonnalSeeionID();
	Hashtable get_TopUp_Log(String logType);
	Hashtable get_Transaction_Log(String logType);
	byte get_bandPanType();
	HttpClient get_httpClient();
	boolean get_personPkg_execFlag();
	String get_seid();
	boolean init(String seid, String AID);
	String init_Online_Paypass(String reqDataStr, StringBuffer errMsg);
	boolean isDebitSMSOpen();
	boolean isOTAPersonalized();
	boolean isPersonalized();
	int personalize(byte authType, String authCode, String deviceID, String seid, String phoneNumber,
			String AID_info, StringBuffer error);
	boolean readPSE();
	int reband(byte authType, String authCode, String deviceID, String seid, String phoneNumber, String AID_info,
			String bankID, StringBuffer error);
	boolean release();
	AssociatedAccount retrieveAssociatedAccount();
	AssociatedAccount retrieveAssociatedAccount(int req_code, StringBuffer error);
	ECashInfo retrieveECashInfo();
	boolean set_BandAccount(byte[] resData, byte flag);
	ECashInfo topup(AssociatedAccount associatedAccount, String cardNo1, String cardNo2, String amount,
			String param4, String param5);
	boolean triggerGenerationAuthCode(byte type, int validtime, String param1, String param2, StringBuffer error);
	String trigger_SMS(int status, byte type, String msg, String phone, String pin, String seid, StringBuffer error);
}
