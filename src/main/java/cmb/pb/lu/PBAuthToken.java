/*
 * Obtains and caches per-token authentication sessions for the bank client. requireToken picks one
 * of two flows by AppState.useServerAuth: the channel flow (authenticate, then requestToken sends
 * a command packet over AppState.channel, then registerToken posts to the address it returned) or
 * the server flow (authenticateWithServer, then verifyToken posts to a configured URL, then
 * registerToken). Both flows return at once when AppState.sessions already holds the token, and on
 * success registerToken stores a new AuthSession there keyed by its qid argument. Failures are
 * reported by appending text to a caller-supplied StringBuffer and returning false, while
 * refreshAllTokens later posts a request for each stored session that has a refresh URL.
 */
package cmb.pb.lu;

import cmb.RequestPacket;
import cmb.AppConfig;
import cmb.MessageWriter;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.Crypto;
import cmb.AppUtils;
import cmb.HttpClient2;
import cmb.AuthSession;
import cmb.ResponseParser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PBAuthToken
{
	/**
	* 同步取得Token, 失败时抛出异常
	*/
	public static void requireToken(String token) throws Exception
	{
		// Collects error text from whichever flow runs, so the thrown exception carries the
		// reason.
		StringBuffer sbError = new StringBuffer();
		// Locking on the class object serializes every token acquisition in the process, so a
		// second thread asking for the same uncached token waits and then finds the session the
		// first one stored.
		Object lock = PBAuthToken.class;

		if (AppState.getInstance().useServerAuth())
		{
		    synchronized(lock)
		    {
		    	// A false result means the server flow already appended its reason to sbError.
		    	if (!authenticateWithServer(token, sbError))
			    	throw new Exception(sbError.toString());
			}
		}
		else
		{
		    synchronized(lock)
		    {
		    	if (!authenticate(token, sbError))
		    	{
			    	// Logs the failing token before throwing the accumulated error text.
			    	AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + token);
			    	throw new Exception(sbError.toString());
		    	}
		    }
		}
	}
	
	/**
	* 请求Token
	* 成功时 sbQid 得到响应中的数据, sbToken 得到返回信息
	*/
	public static boolean requestToken(String token, boolean bQidNeedEncrypt, StringBuffer sbQid, StringBuffer sbToken, StringBuffer sbErrMessage)
	{
		boolean			bRet = true;
		// The packet content is concatenated from decoded fragments with the token in the middle;
		// the same string is also what gets encrypted below.
		String			sUrl = "";
		
		sUrl += StringDecoder.toString("");
		sUrl += StringDecoder.toString("");
		sUrl += StringDecoder.toString("");
		sUrl += StringDecoder.toString("")+token+StringDecoder.toString("");
		sUrl += StringDecoder.toString("");
		sUrl += StringDecoder.toString("");

		try
		{
			MessageWriter packet = new MessageWriter();
			packet.setCommand(4700);
			packet.setContent(sUrl);
			
			String sRequestPackage = null;
			short sResCode = 0;

			String sResponse = "";
			
			// With encryption on, a fresh key from keyGenerator encrypts the content, and the key,
			// the cipher length and the cipher chars are appended in that order, so changing the
			// order changes the packet body the server receives.
			if (bQidNeedEncrypt)
			{
				long tKey = AppState.getInstance().keyGenerator.nextKey();
				// Crypto is initialised before each encryption call.
				Crypto.init();
				String sEncQid = new String(Crypto.encrypt(sUrl, tKey, sbErrMessage), StringDecoder.toString(""));
				
				packet.writeLong(tKey);
				packet.writeLength(sEncQid.length());
				packet.writeChars(sEncQid.toCharArray(), sEncQid.length());
			}
			sRequestPackage = packet.build();
			
			// 向服务器发请求
			String sResData = AppState.getInstance().channel.send(sRequestPackage);
			
			ResponseParser rm = new ResponseParser(sResData);
	    	// An unparseable response fails without reading a code.
	    	if (!rm.isValid())
	    	{
				sbErrMessage.append(StringDecoder.toString(""));
				return false;
	    	}
			sResCode = rm.getCode();
			String sTempResponse = rm.getMessage();
			
			// A non-zero result code puts the server's message into sbErrMessage; data is read
			// only when the code is 0.
			if (sResCode != 0)
			{
				sbErrMessage.append(sTempResponse);
				return false;
			}
			// 仅当返回码为0时有数据
			
			int nDataLen = rm.getDataLength();
			// The buffer is sized from the response's declared data length.
			byte[] bytIn = new byte[nDataLen];
			rm.readData(bytIn, nDataLen);
			sResponse = new String(bytIn, StringDecoder.toString(""));
			AppUtils.logDebug(StringDecoder.toString(""), sResponse);

            // Two nested tag lookups extract the value placed in sbQid, which authenticate then
            // passes to registerToken as the URL to post to.
            String sXMLData = AppUtils.getTagValue(sResponse, StringDecoder.toString(""));
            sXMLData = AppUtils.getTagValue(sXMLData, StringDecoder.toString(""));
            sbQid.append(sXMLData);

			// The return-info block is also nested two levels deep; its sub-tags carry an error
			// pair, the echoed token and the data registerToken parses.
			String sRtnInfo = AppUtils.getTagValue(sResponse, StringDecoder.toString(""));
			sRtnInfo = AppUtils.getTagValue(sRtnInfo, StringDecoder.toString(""));
            
            // A non-blank error tag fails the request, appending both the message and the code.
            if (!AppUtils.getTagValue(sRtnInfo, StringDecoder.toString("")).trim().equals(""))
            {
                String sRsas = AppUtils.getTagValue(sRtnInfo, StringDecoder.toString("")).trim();
                String sMessage = AppUtils.getTagValue(sRtnInfo, StringDecoder.toString("")).trim();
                sbErrMessage.append(StringDecoder.toString("")+sMessage+StringDecoder.toString("")+sRsas+"").toString();
                return false;
            }

            
            if (!token.equals(AppUtils.getTagValue(sRtnInfo, StringDecoder.toString("")).trim()))
            {
            	// The server must echo the same token, compared after trimming; otherwise the
            	// request fails.
            	sbErrMessage.append(StringDecoder.toString(""));
                return false;
            }
            
			// The whole return-info block, not just one tag, is handed back as sbToken.
			sbToken.append(sRtnInfo);
		}
		catch(Exception ex)
		{
			// Any exception, including one from a null token at the echo comparison, is turned
			// into error text and false.
			sbErrMessage.append(new StringBuilder(StringDecoder.toString("")).append(ex.toString()).toString());
			return false;
		}
		
		return bRet;
	}
	/**
	 * 是否取到Token, 并触发注册
	 */
	public static boolean authenticate(String token, StringBuffer sbErrMessage)
	{
	    // A null token skips the cache lookup and goes straight to the network request.
	    if (token != null)
	    {
			if (AppState.getInstance().sessions.get(token) != null)
			{
			    return true;
			}			
	    }
	    
		StringBuffer sbQid = new StringBuffer();
		StringBuffer sbToken = new StringBuffer();
		
		boolean bRet = true;
		bRet = requestToken(token, true, sbQid, sbToken, sbErrMessage);
    	
    	if (!bRet)
    		return false;
    	
	    // Argument order matters: the token becomes registerToken's qid (the cache key checked
	    // above), sbQid its url, and sbToken its token.
	    bRet = registerToken(token, sbQid.toString(), sbToken.toString(), sbErrMessage);
	    
	    return bRet;
	}

	
	/**
	* 注册获取到的秘钥字串
	*/
	public static boolean registerToken(String qid, String url, String token, StringBuffer sbErrMessage)
	{
		try
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// In server-auth mode the token is posted as-is; otherwise it is wrapped between two
			// decoded fragments first.
			if (AppState.getInstance().useServerAuth())
			{
				params.add(new BasicNameValuePair(StringDecoder.toString(""), token));
			}
			else
			{
				String token1 = StringDecoder.toString("")+token+StringDecoder.toString("");
				params.add(new BasicNameValuePair(StringDecoder.toString(""), token1));
			}
			
			byte[] strTokenInBytes;
			
			strTokenInBytes = HttpClient2.getInstance().post(url, params);
			
			String output = new String(strTokenInBytes, StringDecoder.toString(""));
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+output);
			
			String sErrorCode = AppUtils.getTagValue(output, StringDecoder.toString(""));
			String sErroyMsg = AppUtils.getTagValue(output, StringDecoder.toString(""));
			
			// An empty error-code tag is treated as success.
			if (sErrorCode.equals(""))
			{
				String sTmpKey = AppUtils.getTagValue(output, StringDecoder.toString(""));
				String sTempInterval = AppUtils.getTagValue(output, StringDecoder.toString(""));
				
				// Success without a key tag still fails, since the session cannot be built.
				if (sTmpKey.length() == 0)
				{
					sbErrMessage.append(StringDecoder.toString(""));
					return false;
				}

				// 返回值缺少前缀时, 取请求地址的前段补全
				if(sTmpKey.indexOf(StringDecoder.toString("") ) < 0 && sTmpKey.indexOf(StringDecoder.toString(""))<0)
				{
					int beginOfIp = url.indexOf(StringDecoder.toString("") );
					if(beginOfIp > 0 && beginOfIp + 3 < url.length()-1)
					{
						String temp = url.substring(beginOfIp+3);
						int nEnd = temp.indexOf("");
						if (nEnd > 0)
						{
							sTmpKey = url.substring(0, beginOfIp+3) + temp.substring(0, nEnd) + sTmpKey;
						}
					}
				}
				
				// The new session replaces any previous one under the same qid.
				AuthSession auth = new AuthSession();
				auth.init(qid, sTmpKey, sTempInterval, AppUtils.getTagValue(token, StringDecoder.toString("")));
				AppState.getInstance().sessions.put(qid, auth);	
			}
			else
			{
				// Every path in this branch appends some error text and returns false.
				String sMessage = AppUtils.getTagValue(output, StringDecoder.toString(""));
				
				if (sErroyMsg.equals(""))
					sbErrMessage.append(StringDecoder.toString(""));
				else
				{				
					if (sErroyMsg.length() == 0)
					{
						int nIdx = output.indexOf("");
						if (nIdx > 0 && nIdx < output.length()-1)
						{
							sMessage = output.substring(nIdx + 1);
						}
						else
							sMessage = StringDecoder.toString("");
					}
					
					if (sMessage.length() > 0)
						sbErrMessage.append(new StringBuilder(StringDecoder.toString("")).append(sMessage).toString());
					else
						sbErrMessage.append(new StringBuilder(StringDecoder.toString("")).append(sMessage).append("").toString());	
				}
				
				return false;
			}
		}
		catch (Exception e)
		{
			// The exception message is appended as-is, so a message-less exception shows as null.
			sbErrMessage.append(e.getMessage());
			return false;
		}

    	return true;
    }
    
	/**
	* 更新全部Token, 不校验本次申请的结果
	*/
	public static void refreshAllTokens()
	{
		// Each session is refreshed independently; results and failures are not reported to the
		// caller.
		for (Enumeration e = AppState.getInstance().sessions.elements() ; e.hasMoreElements() ; )
		{
			AuthSession auth = (AuthSession)e.nextElement();
			if (auth != null)
				refreshToken(auth);
		}
	}
	
	/**
	* 更新Token
	*/
	public static void refreshToken(AuthSession auth)
	{
		try
		{
			if (auth == null)
				return;
				
			// Sessions without a refresh URL are skipped.
			String key = auth.refreshUrl;
			if (AppUtils.isEmpty(key))
				return;
				
			// The packet is keyed with the session's own sessionKey.
			RequestPacket reqPkg = new RequestPacket(auth.sessionKey);
			
			// A fresh random integer, wrapped in decoded fragments, forms the content of each
			// refresh request.
			String strContent = StringDecoder.toString("")+String.valueOf(AppState.getInstance().random.nextInt())+StringDecoder.toString("");
			reqPkg.setContent(strContent);
			
			// The response is discarded and any exception is swallowed by the empty catch.
			HttpClient2.getInstance().post(key, reqPkg.build());
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * 是否取到Token, 并触发注册
	 */
	public static boolean authenticateWithServer(String token, StringBuffer sbErrMessage)
	{
	    if (token != null)
	    {
			if (AppState.getInstance().sessions.get(token) != null)
			{
			    return true;
			}			
	    }
	    
		StringBuffer sbTokenInBytes = new StringBuffer();
		
		boolean bRet = true;
		// The qid passed is the empty literal, so verifyToken's optional qid parameter depends on
		// AppUtils.isEmpty for that value.
		bRet = verifyToken("", token, sbTokenInBytes, sbErrMessage);
		if (!bRet)
	    {
			return false;
	    }

	    String sResponse = sbTokenInBytes.toString(); 
	    
	    // The extracted tag value is passed as registerToken's url, and the whole verify response
	    // as its token argument.
	    String sAesKey = AppUtils.getTagValue(sResponse, StringDecoder.toString(""));
	    bRet = registerToken(token, sAesKey, sbTokenInBytes.toString(), sbErrMessage);
	    
	    return bRet;
	}
	
	public static boolean verifyToken(String qid, String token, StringBuffer sbTokenInBytes, StringBuffer sbErrMessage)
	{
		// Without a configured endpoint nothing is sent and the call fails.
		String strUrl = AppState.getInstance().getConfigValue(StringDecoder.toString(""));
		
		if (strUrl == null || strUrl.equals(""))
		{
			sbErrMessage.append(StringDecoder.toString(""));
			return false;
		}
		
		// digestSource is only written to the debug log; the posted parameters are built
		// separately from the same date, token and version values.
		String strDate = StringDecoder.toString("")+AppState.getInstance().dateTime;
		
		String digestSource = strDate;
		digestSource += StringDecoder.toString("")+token;
		digestSource += StringDecoder.toString("")+"";
		digestSource += StringDecoder.toString("")+AppConfig.appVersion;
		
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+strUrl);
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+digestSource);
		
		String sPlainText = "";
		
		try
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(StringDecoder.toString(""), AppState.getInstance().dateTime));
			params.add(new BasicNameValuePair(StringDecoder.toString(""), token));
			params.add(new BasicNameValuePair(StringDecoder.toString(""), ""));
			params.add(new BasicNameValuePair(StringDecoder.toString(""), AppConfig.appVersion));
			
			if (!AppUtils.isEmpty(qid))
				params.add(new BasicNameValuePair(StringDecoder.toString(""), qid));
			
			byte[] strTokenInBytes = HttpClient2.getInstance().post(strUrl, params);
			
			// A null response body leaves sPlainText empty and sbTokenInBytes untouched, so the
			// tag checks below run on an empty string.
			if (strTokenInBytes != null)
			{
				sPlainText = new String(strTokenInBytes, StringDecoder.toString(""));
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+sPlainText);
				sbTokenInBytes.append(sPlainText);
			}
		}
		catch(Exception ex)
		{
			// A transport failure returns before any of the response checks below run.
			sbErrMessage.append(ex.getMessage());
			return false;
		}

		// Errors come in two layouts: a nested error-code block checked here, and an error pair
		// inside the return-info block checked next.
		String sErrCode = AppUtils.getTagValue(sPlainText, StringDecoder.toString(""));
		if (!AppUtils.getTagValue(sErrCode, StringDecoder.toString("")).equals(""))
        {
        	sbErrMessage.append(AppUtils.getTagValue(sErrCode, StringDecoder.toString("")).trim());
        	return false;
        }
		
		String sRtnInfo = AppUtils.getTagValue(AppUtils.getTagValue(sPlainText, StringDecoder.toString("")), 
									 StringDecoder.toString(""));
		if (!AppUtils.getTagValue(sRtnInfo, StringDecoder.toString("")).trim().equals(""))
        {
            String sRsas = AppUtils.getTagValue(sRtnInfo, StringDecoder.toString("")).trim();
            String sMessage = AppUtils.getTagValue(sRtnInfo, StringDecoder.toString("")).trim();
            sbErrMessage.append(StringDecoder.toString("")+sMessage+StringDecoder.toString("")+sRsas+"").toString();
			return false;
        }
		
		// Token
        if (!token.equals(AppUtils.getTagValue(sRtnInfo, StringDecoder.toString("")).trim()))
        {
        	// The echoed token must equal the requested one after trimming, or verification fails.
        	sbErrMessage.append(StringDecoder.toString(""));
            return false;
        }	
		
		return true;
	}
}
