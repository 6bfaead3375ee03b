/*
 * Builds request signature strings by concatenating the API name, the app version, a cached client
 * suffix and a timestamp. For a qid other than one decoded special value, the signature is also
 * prefixed with the stored AuthSession's baseUrl and carries its sessionKey. The two methods
 * differ only when no session exists: buildRequestSign obtains one through
 * PBAuthToken.requireToken after checking that AppState is initialized, while
 * buildRequestSignOrNull skips that check and returns null.
 */
package cmb.pb.lu;

import cmb.AppConfig;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.AppUtils;
import cmb.AuthSession;

public class PBCommFunc
{
	/**
	 * Built once from appHeader's clientId and clientType and then shared by both methods, so
	 * later changes to appHeader are not reflected.
	 */
	public static String sessionSuffix = null;

	/**
	* 计算签名串
	*/
	public static String buildRequestSign(String strApi, String strPlatFormCode, String strQid)
        throws Exception
	{
		// A null or empty API name throws, with the qid included in the message.
		if (strApi == null || strApi.length() <= 0)
			throw new Exception(new StringBuilder(StringDecoder.toString("")).append(strQid).toString());
		
		String tagSuff;
		if (strApi.contains(""))
		{
			tagSuff = "";
		}
		else
		{
			tagSuff = "";
		}
		
		String strReqSign;
		
		if (PBCommFunc.sessionSuffix == null)
		{
			PBCommFunc.sessionSuffix =  new StringBuilder(StringDecoder.toString("")).append(AppState.getInstance().appHeader.clientId).toString();
			PBCommFunc.sessionSuffix += StringDecoder.toString("") + AppState.getInstance().appHeader.clientType;
		}
				
		// strQid must be non-null; the comparison ignores case.
		if (strQid.equalsIgnoreCase(StringDecoder.toString("")))
		{
			strReqSign = strApi + tagSuff;
			strReqSign += StringDecoder.toString("") + "";
			strReqSign += StringDecoder.toString("") + AppConfig.appVersion;
			strReqSign += PBCommFunc.sessionSuffix;
			strReqSign += StringDecoder.toString("");
			strReqSign += AppUtils.getTimestamp();
		}
		else
		{
			// Session-based signing requires AppState to be initialized first.
			if (!AppState.getInstance().isInitialized())
				throw new Exception(StringDecoder.toString(""));
		
			boolean bAuthTokenFlag = true;
			if (AppState.getInstance().sessions.get(strQid) == null)
			{
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				bAuthTokenFlag = false;
			}
			
			// requireToken blocks under the class lock and throws on failure, so that error
			// propagates to the caller unchanged.
			if (bAuthTokenFlag == false)
			{
				// 需要先取得Token
				PBAuthToken.requireToken(strQid);
			}
						
			// The session is looked up again after requireToken, and a still-missing one throws.
			AuthSession auth = (AuthSession)AppState.getInstance().sessions.get(strQid);
			if (auth == null)
				throw new Exception(StringDecoder.toString(""));
				
			String session = auth.baseUrl;
			
			// Session signatures start with baseUrl and include sessionKey before the shared
			// version, suffix and timestamp tail.
			strReqSign = session + strApi + tagSuff;
			strReqSign += StringDecoder.toString("");
			strReqSign += auth.sessionKey;
			strReqSign += StringDecoder.toString("") + "";
			strReqSign += StringDecoder.toString("") + AppConfig.appVersion;
			strReqSign += PBCommFunc.sessionSuffix;
			strReqSign += StringDecoder.toString("");
			strReqSign += AppUtils.getTimestamp();
		}
		
		return strReqSign;
	}	
	
	/**
	* 计算签名串; 尚无已注册的Token时返回 null
	*/
	public static String buildRequestSignOrNull(String strApi, String strPlatFormCode, String strQid)
        throws Exception
	{
		if (strApi == null || strApi.length() <= 0)
			throw new Exception(new StringBuilder(StringDecoder.toString("")).append(strQid).toString());
		
		String tagSuff;
		if (strApi.contains(""))
		{
			tagSuff = "";
		}
		else
		{
			tagSuff = "";
		}
		
		String strReqSign;
		
		if (PBCommFunc.sessionSuffix == null)
		{
			PBCommFunc.sessionSuffix =  new StringBuilder(StringDecoder.toString("")).append(AppState.getInstance().appHeader.clientId).toString();
			PBCommFunc.sessionSuffix += StringDecoder.toString("") + AppState.getInstance().appHeader.clientType;
		}
				
		if (strQid.equalsIgnoreCase(StringDecoder.toString("")))
		{
			strReqSign = strApi + tagSuff;
			strReqSign += StringDecoder.toString("") + "";
			strReqSign += StringDecoder.toString("") + AppConfig.appVersion;
			strReqSign += PBCommFunc.sessionSuffix;
			strReqSign += StringDecoder.toString("");
			strReqSign += AppUtils.getTimestamp();
		}
		else
		{
		
			// Unlike buildRequestSign, the initialization check is not made here.
			boolean bAuthTokenFlag = true;
			if (AppState.getInstance().sessions.get(strQid) == null)
			{
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				bAuthTokenFlag = false;
			}
			
			if (bAuthTokenFlag == false)
			{
				// Returning null instead of fetching lets the caller decide whether to obtain a
				// token.
				return null;
			}
						
			AuthSession auth = (AuthSession)AppState.getInstance().sessions.get(strQid);
			if (auth == null)
				throw new Exception(StringDecoder.toString(""));
				
			String session = auth.baseUrl;
			
			strReqSign = session + strApi + tagSuff;
			strReqSign += StringDecoder.toString("");
			strReqSign += auth.sessionKey;
			strReqSign += StringDecoder.toString("") + "";
			strReqSign += StringDecoder.toString("") + AppConfig.appVersion;
			strReqSign += PBCommFunc.sessionSuffix;
			strReqSign += StringDecoder.toString("");
			strReqSign += AppUtils.getTimestamp();
		}
		
		return strReqSign;
	}	
}
