/*
 * Builds and sends form-style requests for card registration, authentication, personalisation,
 * loading, upload, reversal and account lookup against an over-the-air servlet. Most builders read
 * EMV data objects from the terminal application into a length-prefixed binary package: one head
 * byte that differs by operation, a two-byte big-endian length, then the body. The package is
 * Base64-encoded into a Hashtable that the caller sends. A few methods send through
 * AndoridHttpClient themselves, trying up to three times, and split the key=value reply. State is
 * shared between calls: session ids and verification sequences from registration and
 * authentication feed later URLs and fields, the account type and key parsed from an account
 * lookup go into the load package, and the card serial saved while building a load or upload is
 * reused by reversal and load_rep.
 */
package com.meltara.pboc.HttpConnect;

import cmb.AppConfig;

import com.meltara.pboc.scard.CTLV_Obj;
import com.meltara.pboc.termapp.CTermApp_EMV;
import com.meltara.pboc.util.Base64Func;
import com.meltara.pboc.util.BaseUtils;
import com.meltara.pboc.util.CCSMSCheckErrList;
import com.meltara.pboc.util.Constants;
import com.meltara.pboc.util.Encoder;
import com.meltara.pboc.util.PersonalErrList;
import com.meltara.pboc.util.SecurityFunc;
import com.zallerix.rfcepayment.util.ByteUtil;

import java.security.PublicKey;
import java.util.Hashtable;

import org.apache.http.client.HttpClient;

public class HttpOtaPortal
{
	private static boolean useHttps = true;
	
	/**
	 * Static, so every instance shares it. parseResponse, parseHexPayload, setAcntTypeAndKey and
	 * checkUserAuth set it, and buildLoadParams writes it into the load package as the
	 * account-type byte.
	 */
	private static byte acntType = 0x00;
	/**
	 * Number of valid bytes in cardKey, taken from the length byte of the last parsed account
	 * response; buildLoadParams copies exactly this many bytes after its own length byte.
	 */
	private static int keyLen = 0;
	/**
	 * Sixteen bytes by default. parseResponse and parseHexPayload copy the key bytes in place,
	 * while setAcntTypeAndKey replaces the reference with the caller's array.
	 */
	private static byte[] cardKey = new byte[16];
	
	private static String acntNo = "";
	/**
	 * Set by submitUserReg to the same data as vcSeqData. The credit branches of buildLoadParams,
	 * buildUploadParams and checkUserAuth send it as vc_seq.
	 */
	private static String vcSeqCredit = "";
	public static String statusText = "";
	private static String pin = "";
	/**
	 * idType and idNo are stored only by the debit branch of checkUserAuth; buildPersoInitParams
	 * reads them and falls back to fixed values while they are empty.
	 */
	private static String idType = "";
	private static String idNo = "";
	
	CTermApp_EMV termApp;
	
	String urlPrimary = "";
	String urlBackup = "";
	/**
	 * Every method here that builds or sends a request uses this address; urlPrimary and urlBackup
	 * are only assigned.
	 */
	String urlFox = "";
		
	/**
	 * setMobileNetInfo stores an instance here, but the builders read the static fields of
	 * MobileNetInfo directly, so request values come from the class, not from this object.
	 */
	public MobileNetInfo mobileNetInfo = null;
	private AndoridHttpClient httpClient = null;
	
	/**
	 * Filled from the first six bytes of snBytes by buildLoadParams and buildUploadParams.
	 * buildReverseParams and buildLoadRepParams append it as it stands, so they send six zero
	 * bytes if neither builder ran on this instance first.
	 */
	byte[] cardSn = new byte[6];
	/**
	 * Session id returned by loadInitRegister. It is appended as ;jsessionid= by getAccountInfo
	 * and by submitUserReg when use is 1.
	 */
	private String sessionId = "";
	public boolean isRegistered = false;
	private String cachedSsn = "";
	/**
	 * Session id from submitUserReg or checkUserAuth. checkUserAuth and buildPersoInitParams put
	 * it into their URL, and getSsnId exposes it.
	 */
	private String ssnId = "";
	/**
	 * Verification sequence from the data field of a successful submitUserReg reply, sent as
	 * vc_seq on the debit branches of buildLoadParams and checkUserAuth.
	 */
	private String vcSeqData = "";
	
	private String serverCertB64 = ""; 
	/**
	 * Public key from the embedded certificate. When it is non-null, account numbers, PINs and
	 * card packages travel encrypted in edata; when it is null, several builders fall back to
	 * plain fields.
	 */
	private PublicKey serverPubKey = null;
	private SecurityFunc securityFunc = null;
	
	/**
	 * Only buildPersoInitParams writes this field and isRegistered in the shown code, resetting
	 * both to false at the start of a personalisation.
	 */
	public boolean isSessionReady = false;
	public String pendingError = null;
	
	/**
	 * Returns the shared account type, which may come from an account response, from
	 * setAcntTypeAndKey or from the last checkUserAuth call.
	 */
	public static byte getAcntType()
    {
        return acntType;
    }
	
	/**
	 * The three servlet addresses are built by appending fixed paths to AppConfig.baseUrl, so that
	 * value must end with a path separator. The embedded Base64 certificate is then turned into
	 * serverPubKey.
	 */
	public HttpOtaPortal(CTermApp_EMV termApp)
	{
		this.termApp = termApp;
		// the portal lives under the bank backend's address (server_base_url)
		this.urlPrimary = AppConfig.baseUrl + "OTAPortal/OTAServlet";
		this.urlBackup = AppConfig.baseUrl + "OTAPortal2/OTAServlet";
		this.urlFox = AppConfig.baseUrl + "Fox/OTAServlet";
		
		serverCertB64  = "MIID3DCCAsSgAwIBAgIQPhVTBLRdsWSjWkWCSRdunTANBgkqhkiG9w0BAQUFADCBhTELMAkGA1UEBhMCQ04xHTAbBgNVBAo"
					   + "TFENoaW5hIE1lcmNoYW50cyBCYW5rMRQwEgYDVQQLEwtDQSBTZXJ2aWNlczESMBAGA1UECBMJR3VhbmdEb25nMRowGAYDVQ"
					   + "QDExFGaXJtIEJhbmsgQ01TIGRldjERMA8GA1UEBxMIU2hlbnpoZW4wHhcNMDkxMjI5MDYwMDAwWhcNMTQxMjI5MDU1OTU5Wj"
					   + "BeMQswCQYDVQQGEwJDTjEMMAoGA1UEChMDQ01CMQswCQYDVQQLEwJJVDELMAkGA1UECBMCR0QxCzAJBgNVBAcTAlNaMRowGAY"
					   + "DVQQDExFXWExfMTIyOV9TVlJfQ0VSVDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEArFqeKmigkTAoXQ99Zb2YthU/VaG4"
					   + "RCYxsbkVEJ8hsABtsRBqzpECxsgBh6YBKbiU3eT294uLq1U1/+dbr8soTfdF9ZjrVsAM8jp3zTXV2N18KdrksELSpw+o+ijoUFc"
					   + "IyLFYnu10mshHlM2Depk/7/a12q8e6Zlv0sP9Nsch6U8CAwEAAaOB8TCB7jAfBgNVHSMEGDAWgBR6H8uxsqWDTJOXatL9ii439l8i/DA"
					   + "dBgNVHQ4EFgQUg4U0QSBMpSet0fDhnR5/4nC4fRgwDgYDVR0PAQH/BAQDAgL8MAwGA1UdEwQFMAMBAQAwIAYDVR0lAQH/BBYwFAYIKwY"
					   + "BBQUHAwMGCCsGAQUFBwMEMGwGA1UdHwRlMGMwYaBfoF2kWzBZMQswCQYDVQQGEwJDTjEMMAoGA1UEChMDQ01CMQ0wCwYDVQQLEwQyMDAx"
					   + "MQswCQYDVQQLEwIxMTEMMAoGA1UECxMDY3JsMRIwEAYDVQQDEwljcmwxMDAwMDAwDQYJKoZIhvcNAQEFBQADggEBACwh7xArQeHN1u34J7"
					   + "SCNAkb0vmiQscCnJ4Hz4Fi8RecqYC4BwXbhTq+7EDdMn16xeICg9I43zc8WHjOBoIgbPMgK+FyXUVnBjmYHp6xOCdOFetSqlADhL1XVoO"
					   + "qj/dd1O/4m2NsS+1nfJaIvcMNj17ouSeFmktCdGkqLZ2viVFN0bnrxP20Q3JJFcuHyPx7CEEH2UUpaQvcmVC16IEFeUdhkoG2AqwTtVShGzN"
					   + "Hq+KLl7AleLAjINmbSJsS6Dcr6hFXkvG0UwCcNxgeurDXkLqhDZeUi2wBza173FLziQfM/Oy4lHyDWf5zosasCXxPOSvpjR3W0P69uQ7ZOrRmt3c=";
		
		StringBuffer errStrBuf = new StringBuffer("");
		// Base64-decodes the certificate and extracts its public key; errStrBuf collects any error
		// text but is not read afterwards.
		serverPubKey = SecurityFunc.getPublicKey(Base64Func.Base64Decode(serverCertB64), errStrBuf);
		// A missing key is only logged, so construction still succeeds and the builders take their
		// unencrypted paths.
		if(serverPubKey == null || serverPubKey.toString().length() <= 0)
			System.out.println("Error! serverPubKey is null");
		                                                
		int https_head = urlFox.indexOf("https");
		if(https_head < 0 || https_head >= urlFox.length())
		{
			useHttps = false;
		}
		
		// A new client per portal instance; every send in this class goes through this object.
		httpClient = new AndoridHttpClient();
		securityFunc = new SecurityFunc();
	}
	
	/**
	 * Replaces each literal occurrence of tarStr with subStr, without treating tarStr as a regular
	 * expression. For example, replaceAll("ab+c+", "+", "%2B") gives "ab%2Bc%2B". tarStr must not
	 * be empty, since the search position advances by its length.
	 */
	private static String replaceAll(String inputStr, String tarStr, String subStr)
	{  
	    int strLen = inputStr.length();  
	    int tarLen = tarStr.length();  
	
	    StringBuffer buf = new StringBuffer();  
	    int index = 0;
	    int fromIndex = 0;  
	
	    // Each match copies the text between the previous match and this one, then the
	    // replacement, and resumes searching just past the matched text.
	    while ((index = inputStr.indexOf(tarStr, fromIndex)) >= 0) 
	    {  
	        buf.append(inputStr.substring(fromIndex, index));  
	        buf.append(subStr);  
	
	        fromIndex = index + tarLen;  
	    }  
	
	    // Appends whatever follows the last match; when nothing matched, fromIndex is 0 and the
	    // whole input is copied.
	    if (fromIndex < strLen) 
	    {  
	        buf.append(inputStr.substring(fromIndex));  
	    }  
	
	    return buf.toString();  
	}  
	
    /**
     * Overrides the shared account type and stores the caller's array itself as cardKey. keyLen
     * keeps the value from the last parsed response, and buildLoadParams reads that many bytes
     * from this array.
     */
    public static boolean setAcntTypeAndKey(byte[] cardKey, byte type)
    {
        acntType = type;
        HttpOtaPortal.cardKey = cardKey;
        return true;
    }
    
    /**
     * Expects a reply shaped like result=succ&data=<Base64>. It returns null when the result is
     * missing or not succ, or when data is empty or has a zero key length. It returns an error
     * string when the decoded head byte is not 0x90. Otherwise it returns the key bytes as hex,
     * and as a side effect it sets acntType, keyLen and cardKey.
     */
    public static String parseResponse(String response)
    {
    	String dataResult = null;
    	String result = "";
    	String strData = "";
    	
    	if(response != null && response.length() > 0)
    	{
    		int responseLen = response.length();
    		
    		// The result value starts right after "result=" and ends at "&data=", so "&data=" must
    		// come after it for the two substrings to line up.
    		int result_Head = response.indexOf("result=");
    		int resultHead = result_Head + ("result=").length();
    		
    		if(-1 < resultHead && resultHead < responseLen)
    		{
    			// data_Head must be greater than 0, so a reply that begins with "&data=" leaves
    			// result empty and the method returns null.
    			int data_Head = response.indexOf("&data=");
    			if(data_Head > 0 && data_Head < responseLen)
    			{
    				result = response.substring(resultHead, data_Head);
    				strData = response.substring(data_Head + ("&data=").length());
    				System.out.println("- + - result=" + result + " - + -  strData=" + strData);
    			}
    		}
        }
    	
    	// A result other than succ, compared ignoring case, falls through to the final return with
    	// dataResult still null.
    	if(result != null && result.length() > 0)
    	{
    		if(result.equalsIgnoreCase("succ"))
    		{
    			if(strData != null && strData.length() > 0)
            	{
        			// Decoded layout: byte 0 must be 0x90, byte 3 holds the account type, byte 4
        			// is an unsigned key length n, and bytes 5 to 5+n-1 are the key.
        			byte[] decodeData = Base64Func.Base64Decode(strData);
            		System.out.println("ParseBandAcc() - Base64Decode(data) = " + Encoder.bytes2hex(decodeData));
            		
            		// This error text is returned in place of the hex key, so callers must tell it
            		// apart from a valid result.
            		if(decodeData[0] != (byte) 0x90)
            		{
            			dataResult = "Response's pkg Head error! head!=0x90";
                        return dataResult;
            		}
            		
            		// Stored before the key length is examined, so even a zero-length key updates
            		// the shared account type.
            		acntType = decodeData[3];
            		
            		// Masking with 0xFF reads the length unsigned. A byte 0x10 gives 16, and a
            		// byte 0x90 gives 144, not -112.
            		int dataProteLen = 0x000000FF & (int)(decodeData[4]);
            		byte[] dataProte = new byte[dataProteLen];
            		dataResult = null;
            		
            		if(dataProte.length > 0)
            		{
            			System.arraycopy(decodeData, 5, dataProte, 0, dataProteLen);
            			keyLen = dataProteLen;
            			// The same bytes go into the shared cardKey, which holds 16 bytes unless
            			// setAcntTypeAndKey replaced it, so n must not exceed its length.
            			System.arraycopy(decodeData, 5, cardKey, 0, dataProteLen);
            			// For key bytes 62 25 88 01 23 45 6F the hex is "6225880123456F". The last
            			// 'F' is at index 13, so the returned value is "6225880123456".
            			dataResult = Encoder.bytes2hex(dataProte);

            			// cut off the 'F' padding
            			int idx = dataResult.lastIndexOf('F');
        				if(idx != -1)
        				{
        					dataResult = dataResult.substring(0, idx);
        				}
            		}
            	}
    		}
    	}
    	
        return dataResult;
    }
    
    /**
     * Performs the same decode as parseResponse, but on a bare Base64 data string without the
     * result= and &data= wrapping. It has the same 0x90 head check, the same updates to acntType,
     * keyLen and cardKey, and the same trim at the last 'F'. It returns null for null or empty
     * input.
     */
    public static String parseHexPayload(String response)
    {
    	String dataResult = null;
    	
    	if (response != null && response.length() > 0) 
    	{
    		byte[] decodeData = Base64Func.Base64Decode(response);
    		System.out.println("ParseBandAcc() - Base64Decode(data) = "+ Encoder.bytes2hex(decodeData));

    		if (decodeData[0] != (byte) 0x90) 
    		{
    			dataResult = "Response's pkg Head error! head!=0x90";
    			return dataResult;
    		}

    		acntType = decodeData[3];

    		int dataProteLen = 0x000000FF & (int) (decodeData[4]);
    		byte[] dataProte = new byte[dataProteLen];
    		dataResult = null;
    		if (dataProte.length > 0) 
    		{
    			System.arraycopy(decodeData, 5, dataProte, 0, dataProteLen);

    			keyLen = dataProteLen;
    			System.arraycopy(decodeData, 5, cardKey, 0, dataProteLen);

    			dataResult = Encoder.bytes2hex(dataProte);

    			// cut off the 'F' padding
    			int idx = dataResult.lastIndexOf('F');
    			if (idx != -1) 
    			{
    				dataResult = dataResult.substring(0, idx);
    			}
    		}
    	}
    	
        return dataResult;
    }

	/**
	 * Registers the user. It sends the account number and PIN, encrypted when a server key exists,
	 * with the use flag, amount, currency and SE id, trying up to three times. A succ reply with
	 * ssn_id stores that id in ssnId and the data field in vcSeqData and vcSeqCredit, then returns
	 * the id. A succ reply without ssn_id returns null, and any other result string is returned as
	 * it stands. An empty reply or an encryption failure gives null.
	 */
	public final String submitUserReg(int use, byte accountType, String accountNo, String accountPin, String amount, String currType)
	{
		String result = null;
		String url = urlFox;
		Hashtable hashtable = new Hashtable();
		hashtable.put("mobile", MobileNetInfo.mobile);
		hashtable.put("type", "card");
		hashtable.put("opcode", "user_reg");
		hashtable.put("channel", "android_mb");
		hashtable.put("version", "");
		// When encrypted, "&acnt_no=...&pin=..." becomes a single Base64 edata value and no plain
		// acnt_no or pin entry is added; without a key both go in plain and edata is empty.
		if(serverPubKey != null)
		{
			String plainStr = "&acnt_no=" + accountNo + "&pin=" + accountPin;
			try
			{
				String encryStr = Base64Func.Base64Encode(SecurityFunc.encrypt(plainStr.getBytes(), serverPubKey));	
				// Base64 output can contain '+', which is rewritten to its percent escape so it is
				// not read as a space after form decoding.
				encryStr = replaceAll(encryStr, "+", "%2B");
				hashtable.put("edata", encryStr);
			}
			catch(Exception e)
			{
				return null;
			}
		}
		else
		{
			hashtable.put("acnt_no", accountNo);
			hashtable.put("pin", accountPin);
			hashtable.put("edata", "");	
		}
		// Account type 2 maps to debit and 3 to credit; any other value sends no acnt_type entry.
		if(2 == accountType)
		{
			hashtable.put("acnt_type", "debit");
		}
		else
			if(3 == accountType)
				hashtable.put("acnt_type", "credit");
		hashtable.put("use", Integer.toString(use));
		hashtable.put("amount", amount);
		hashtable.put("curr_type", currType);
		// Twenty zero characters stand in whenever MobileNetInfo.seId is null or empty; the other
		// builders use the same default.
		String seId = "00000000000000000000";
		if(MobileNetInfo.seId != null && MobileNetInfo.seId.length() > 0)
		{
			seId = MobileNetInfo.seId;
		}
		hashtable.put("se_id", seId);
		hashtable.put("card_vendor", "Y");
		
		// up to three attempts
		int k = 0; 
		String response = "";
		do
		{
			StringBuffer stringbuffer = new StringBuffer("");
			String requestUrl = "";
			// Only use == 1 attaches the session from loadInitRegister as a ;jsessionid= path
			// parameter; other values post to the bare address.
			if(use == 1)
				requestUrl = (new StringBuilder(String.valueOf(url))).append(";jsessionid=").append(sessionId).toString();
			else 
				requestUrl = url;
			
			// A return code of 0 means success. Any other code retries, and after the third
			// failure response stays empty and the method returns the still-null result.
			int rc = httpClient.sendRequest(requestUrl, hashtable, stringbuffer);
			if(rc == 0)
			{
				response = stringbuffer.toString();
				break;
			}
			k++;
		}
		while(k < 3);
		// The reply is split on '&' and then on '='. A pair whose value itself contains '=', such
		// as padded Base64, splits into more than two parts and is only logged, not stored.
		if(response != null && response.length() > 0)
		{
			String items[] = response.split("&");
			
			if(items != null && items.length > 0)
			{
				Hashtable respHt = new Hashtable();
				for(int i1 = 0; i1 < items.length; i1++)
				{
					String keyValue[] = items[i1].split("=");
					// An item made only of '=' characters splits into an empty array and aborts
					// the whole parse with null.
					if(keyValue == null || keyValue.length <= 0)
					{
						return null;
					} 
					else if(keyValue.length != 2)
					{
						System.out.println("SubmitAndCheckUser() - items[" + i1 + "]=" + items[i1] + "\t not format:key=value!");
					}
					else
					{
						respHt.put(keyValue[0], keyValue[1]);
					}
				}
				// The result is compared ignoring case, so "SUCC" also counts as success.
				result = (String)respHt.get("result");
				if(result != null && result.length() > 0 && result.equalsIgnoreCase("succ"))
				{
					String ssn = (String)respHt.get("ssn_id");
					String data = (String)respHt.get("data");
					// Both sequence fields take the same data value, which later feeds vc_seq for
					// debit and credit requests.
					if(ssn != null && ssn.length() > 0)
					{
						ssnId = ssn;
						vcSeqData = data;
						// the credit account's messages send the sequence under this name
						vcSeqCredit = data;
						return ssn;
					}
					System.out.println("SubmitAndCheckUser() - response=" + response);
					return null;
				}
				// Any non-succ result, such as an error code string, goes back to the caller,
				// which must distinguish it from a session id. If the reply has no result key,
				// this is null.
				return result;
			} 
			else
			{
				return null;
			}
		} 
		else
		{
			return result;
		}
	}

    /**
     * Builds the perso_init parameter table without sending it, and first resets isRegistered and
     * isSessionReady to false. urlBuffer mirrors the values as a query string but is not returned;
     * only the table reaches the caller.
     */
    public final Hashtable buildPersoInitParams(byte accountType)
    {
		isRegistered = false;
		String url = urlFox;
		Hashtable hashtable = new Hashtable();
		
		isSessionReady = false;
		StringBuffer urlBuffer = new StringBuffer("");
		String urlStr = (new StringBuilder(String.valueOf(url))).append(";jsessionid=").append(ssnId).append("?").toString();
		urlBuffer.append(urlStr);
		
		hashtable.put("type", "app_mgmt");
		hashtable.put("opcode", "perso_init");
		hashtable.put("channel", MobileNetInfo.channel);
		String title = "type=app_mgmt&opcode=perso_init&channel=" + MobileNetInfo.channel;
		urlBuffer.append(title);
		
		hashtable.put("svc_id", "1");
		hashtable.put("svc_ver", "1");
		// As elsewhere, 0x02 maps to debit and 0x03 to credit, and any other type leaves acnt_type
		// out.
		if(accountType == 0x02)
		{
			hashtable.put("acnt_type", "debit");
		}
		else if(accountType == 0x03)
		{
			hashtable.put("acnt_type", "credit");
		}
		title = "&svc_id=1&svc_ver=1&acnt_type=ecash";
		urlBuffer.append(title);
		
		hashtable.put("aid", Constants.APPLICATION_AID_16);
		hashtable.put("mobile", MobileNetInfo.mobile);
		// The id type and id number come from the last debit checkUserAuth; before that, or after
		// an empty value, fixed defaults are sent.
		String idTypeStr = "P01";
		if(idType != null && idType.length() > 0)
		{
			idTypeStr = idType;
		}
		hashtable.put("id_type", idTypeStr);
		String idStr = "444455556666123456";
		if(idNo != null && idNo.length() > 0)
		{
			idStr = idNo;
		}
		hashtable.put("id", idStr);
		
		hashtable.put("card_vendor", "Y");
		title = "&aid=" + Constants.APPLICATION_AID_16 + "&mobile=" + MobileNetInfo.mobile
				+ "&id_typ=" + idStr + "&id=" + idStr + "&card_vendor=Y";
		urlBuffer.append(title);
		
		// seType is turned into its decimal string, since the table holds only String values here.
		hashtable.put("se_type", String.valueOf(MobileNetInfo.seType));
		hashtable.put("se_name", MobileNetInfo.seName);
		String seIdStr = "00000000000000000000";
		if(MobileNetInfo.seId != null && MobileNetInfo.seId.length() > 0)
		{
			seIdStr = MobileNetInfo.seId;
		}
		hashtable.put("se_id",seIdStr);
		title = "&se_type=2&se_name=SIM&se_id=" + seIdStr;
		urlBuffer.append(title);
		System.out.println("se_type=2" + " + " + "se_name=SIM" + " + " + "se_id=" + seIdStr);
		
		hashtable.put("ATR", MobileNetInfo.atr);
		title = "&ATR=" + MobileNetInfo.atr;
		urlBuffer.append(title);
		
		hashtable.put("term_brand", MobileNetInfo.termBrand);
		hashtable.put("term_model", MobileNetInfo.termModel);
		hashtable.put("term_serial", MobileNetInfo.termSerial);
		title = "&term_brand=" + MobileNetInfo.termBrand + "&term_model=" + MobileNetInfo.termModel
				+ "&term_serial=" + MobileNetInfo.termSerial;
		urlBuffer.append(title);
		
		hashtable.put("mno", MobileNetInfo.mno);
		hashtable.put("imei", MobileNetInfo.imei);
		hashtable.put("imsi", MobileNetInfo.imsi);
		title = "&mno=" + MobileNetInfo.mno + "&imei=" + MobileNetInfo.imei + 
				"&imsi=" + MobileNetInfo.imsi;
		urlBuffer.append(title);
		
		hashtable.put("os_name", MobileNetInfo.osName);
		title = "&os_name=" + MobileNetInfo.osName;
		urlBuffer.append(title);
		
		hashtable.put("os_ver", MobileNetInfo.osVer);
		title = "&os_ver=" + MobileNetInfo.osVer;
		urlBuffer.append(title);
		
		hashtable.put("os_attr", MobileNetInfo.osAttr);
		title = "&os_attr=" + MobileNetInfo.osAttr;
		urlBuffer.append(title);
		
		hashtable.put("app_right", MobileNetInfo.appRight);
		title = "&app_right=" + MobileNetInfo.appRight;
		urlBuffer.append(title);

		// The caller sends this table; nothing here changes ssnId or the other session fields
		// apart from the two flags reset at the top.
		return hashtable;
	}

    /**
     * Builds the load request. The binary package holds: the PAN with a length prefix; tags 5F34,
     * 5F24, 9F77, 9F78 and 9F79 from the card; 9F26 from the AC output; 9F37 from the templates;
     * 82 and 9F36 from the output; the issuer application data with a length prefix; 9A; the card
     * serial; the account type; the key with its length; and the password padded to 8. It is sent
     * under head 0x02 as plain Base64 in data.
     */
    public final Hashtable buildLoadParams
    (
    	byte accountType,
    	byte snBytes[],
    	String acctPwd,
    	String vc
    )
    {
		String url = urlFox;
		// All fields must fit in 512 bytes, or the copy loops throw an index exception.
		byte dataPackage[] = new byte[512];
		
		// Saves the first six serial bytes for later reversal and load_rep packages; snBytes must
		// hold at least six bytes.
		System.arraycopy(snBytes, 0, cardSn, 0, 6);
		int dataPackageIdx = 0;
		// PAN, prefixed with its length
		CTLV_Obj ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects,  0x5a);
		// findTlv must return an object for each tag here. Its length drives both the copy loop
		// and the running total.
		int length = ctlvObj.getLength();
		byte aidData[] = ctlvObj.getValue();
		// Only the PAN and the issuer application data carry their own length byte; the other tags
		// are copied raw, so the receiver must know their fixed sizes.
		dataPackage[dataPackageIdx] = (byte)(length & 0xff);
		dataPackageIdx = dataPackageIdx + 1;
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;

		// dataLenCount tracks the same total as dataPackageIdx and becomes the length written into
		// the header; the two must stay in step for the final arraycopy to take the right bytes.
		int dataLenCount = 0;
		dataLenCount += 1;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x5F34);
		length = ctlvObj.getLength();
		byte aidData2[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData2[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x5F24);
		length = ctlvObj.getLength();
		byte aidData3[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData3[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x9F77);
		length = ctlvObj.getLength();
		byte aidData4[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData4[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x9F78);
		length = ctlvObj.getLength();
		aidData4 = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData4[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x9F79);
		length = ctlvObj.getLength();
		aidData4 = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData4[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		// The cryptogram, 82 and 9F36 are read from outputTlvs, filled by the card's AC response,
		// so this must run after that step.
		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs, 0x9F26);
		length = ctlvObj.getLength();
		byte aidData5[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData5[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		// 9F37 and 9A come from the terminal's tlvTemplates rather than from card data.
		ctlvObj = BaseUtils.findTlv(termApp.tlvTemplates, 0x9F37);
		length = ctlvObj.getLength();
		byte aidData6[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData6[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs, 0x82);
		length = ctlvObj.getLength();
		byte aidData7[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData7[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs, 0x9F36);
		length = ctlvObj.getLength();
		byte aidData8[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData8[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		// issuer application data, prefixed with its length
		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs, 0x9F10);
		length = ctlvObj.getLength();
		byte aidData9[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + 1 + dataPackageIdx] = aidData9[i];
		}
		// The length byte goes in the slot before the copied bytes, which the loop skipped by
		// writing from index +1.
		dataPackage[dataPackageIdx] = (byte)(length & 0xFF);
		dataPackageIdx += (length + 1);
		dataLenCount += (length + 1);
		
		ctlvObj = BaseUtils.findTlv(termApp.tlvTemplates, 0x9A);
		length = ctlvObj.getLength();
		byte aidData10[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData10[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		// The whole snBytes array is appended here, even though only six bytes were saved in
		// cardSn.
		dataLenCount += snBytes.length;
		for(int i = 0; i < snBytes.length; i++)
		{
			dataPackage[i + dataPackageIdx] = snBytes[i];
		}
		dataPackageIdx += snBytes.length;
		// The shared acntType is written, not the accountType parameter, so it reflects the last
		// account response or checkUserAuth call.
		dataPackage[dataPackageIdx] = acntType;
		dataPackageIdx += 1;
		dataLenCount += 1;
		
		// The length byte uses keyLen from the last parsed response, and exactly that many cardKey
		// bytes follow.
		dataPackage[dataPackageIdx] = (byte)((int)keyLen & 0xff);
		dataPackageIdx = dataPackageIdx + 1;
		for(int i = 0; i < keyLen; i++)
		{
			dataPackage[i + dataPackageIdx] = cardKey[i];
		}
		dataPackageIdx += keyLen;
		dataLenCount += 1;
		dataLenCount += keyLen;
		
		// password padded with 'F' to 8 characters
		int acctPwdLen = acctPwd.length(); 
		StringBuffer sb = new StringBuffer();
		sb.append(acctPwd);
		// A four-digit PIN such as "1234" becomes "1234FFFF". Input longer than 8 is copied whole,
		// but the total counts only 8, so the password must have at most 8 characters.
		int supplyNum = 8 - acctPwdLen;
		if(0 < supplyNum)
		{
			for(int i = 0; i < supplyNum; i++)
			{
				sb.append('F');
			}
		}
		
		byte[] acctData = sb.toString().getBytes();
		length = acctData.length;
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = acctData[i];
		}
		dataPackageIdx += length;
		dataLenCount += 8;

		// Header example: a body of 300 bytes gives 0x02 0x01 0x2C, the length split high byte
		// then low byte.
		byte pkgData[] = new byte[dataLenCount + 3];
		pkgData[0] = 0x02;
		pkgData[1] = (byte)((dataLenCount >> 8) & 0xff);
		pkgData[2] = (byte)(dataLenCount & 0xff);
		System.arraycopy(dataPackage, 0, pkgData, 3, dataLenCount);
		byte datas[] = pkgData;
		
		StringBuffer strBuf = new StringBuffer("");
		String url_tx = (new StringBuilder(String.valueOf(url))).append("?").toString();
		strBuf.append(url_tx);
		
		Hashtable loadCardHt = new Hashtable();
		loadCardHt.put("type", "card");
		url_tx = "type=card";
		strBuf.append(url_tx);
		
		loadCardHt.put("opcode", "load");
		url_tx = "&opcode=load";
		strBuf.append(url_tx);
		
		String mobileStr = MobileNetInfo.mobile;
		loadCardHt.put("mobile", mobileStr);
		url_tx = "&mobile=" + mobileStr;
		strBuf.append(url_tx);
		
		String dataStr = Base64Func.Base64Encode(datas);
		loadCardHt.put("data", dataStr);
		url_tx = "&data=" + dataStr;
		strBuf.append(url_tx);
		
		// Debit sends vcSeqData and credit sends vcSeqCredit; other types add neither the sequence
		// nor the verification code vc.
		if(accountType == 0x02)
		{
			loadCardHt.put("acnt_type", "debit");
			url_tx = "&acnt_type=debit";
			strBuf.append(url_tx);
			
			loadCardHt.put("vc_seq", vcSeqData);
			url_tx = "&vc_seq=";
			strBuf.append(url_tx);
			
			loadCardHt.put("vcode", vc);
			url_tx = "&vcode=";
			strBuf.append(url_tx);
		}
		else if(accountType == 0x03)
		{
			loadCardHt.put("acnt_type", "credit");
			url_tx = "&acnt_type=credit";
			strBuf.append(url_tx);
			
			loadCardHt.put("vc_seq", vcSeqCredit);
			url_tx = "&vc_seq=" + vcSeqCredit;
			strBuf.append(url_tx);
			
			loadCardHt.put("vcode", vc);
			url_tx = "&vcode=" + vc;
			strBuf.append(url_tx);
		}
		loadCardHt.put("card_vendor", "Y");
		url_tx = "&card_vendor=Y";
		strBuf.append(url_tx);
		
		String seIdStr = "00000000000000000000";
		if(MobileNetInfo.seId != null && MobileNetInfo.seId.length() > 0)
		{
			seIdStr = MobileNetInfo.seId;
		}
		loadCardHt.put("se_id", seIdStr);
		url_tx = "&se_id=" + seIdStr;
		strBuf.append(url_tx);

		return loadCardHt;
	}
    
	/**
	 * Builds the upload request. The package is the same up to 9A as in buildLoadParams, without
	 * the serial, account type, key or password, under head 0x11. The PIN is sent as a plain pin
	 * field, and isDiscard selects Y or N for isdiscard.
	 */
	public final Hashtable buildUploadParams (byte accountType, byte snBytes[], String acctPwd, String vc, boolean isDiscard) 
	{
		String url = urlFox;
		byte dataPackage[] = new byte[512];
		
		System.arraycopy(snBytes, 0, cardSn, 0, 6);
		int dataPackageIdx = 0;
		// PAN, prefixed with its length
		CTLV_Obj ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects,  0x5a);
		int length = ctlvObj.getLength();
		byte aidData[] = ctlvObj.getValue();
		dataPackage[dataPackageIdx] = (byte)(length & 0xff);
		dataPackageIdx = dataPackageIdx + 1;
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;

		int dataLenCount = 0;
		dataLenCount += 1;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x5F34);
		length = ctlvObj.getLength();
		byte aidData2[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData2[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x5F24);
		length = ctlvObj.getLength();
		byte aidData3[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData3[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x9F77);
		length = ctlvObj.getLength();
		byte aidData4[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData4[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x9F78);
		length = ctlvObj.getLength();
		aidData4 = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData4[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x9F79);
		length = ctlvObj.getLength();
		aidData4 = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData4[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs, 0x9F26);
		length = ctlvObj.getLength();
		byte aidData5[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData5[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		ctlvObj = BaseUtils.findTlv(termApp.tlvTemplates, 0x9F37);
		length = ctlvObj.getLength();
		byte aidData6[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData6[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs, 0x82);
		length = ctlvObj.getLength();
		byte aidData7[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData7[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs, 0x9F36);
		length = ctlvObj.getLength();
		byte aidData8[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData8[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		// issuer application data, prefixed with its length
		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs, 0x9F10);
		length = ctlvObj.getLength();
		byte aidData9[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + 1 + dataPackageIdx] = aidData9[i];
		}
		dataPackage[dataPackageIdx] = (byte)(length & 0xFF);
		dataPackageIdx += (length + 1);
		dataLenCount += (length + 1);
		
		ctlvObj = BaseUtils.findTlv(termApp.tlvTemplates, 0x9A);
		length = ctlvObj.getLength();
		byte aidData10[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData10[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		// The header uses head 0x11 and the same high-byte, low-byte length as the other builders.
		byte pkgData[] = new byte[dataLenCount + 3];
		pkgData[0] = 0x11;
		pkgData[1] = (byte)((dataLenCount >> 8) & 0xff);
		pkgData[2] = (byte)(dataLenCount & 0xff);
		System.arraycopy(dataPackage, 0, pkgData, 3, dataLenCount);
		byte datas[] = pkgData;
		
		StringBuffer strBuf = new StringBuffer("");
		String url_tx = (new StringBuilder(String.valueOf(url))).append("?").toString();
		strBuf.append(url_tx);
		
		Hashtable uploadCardHt = new Hashtable();
		uploadCardHt.put("type", "card");
		url_tx = "type=card";
		strBuf.append(url_tx);
		
		uploadCardHt.put("opcode", "upload");
		url_tx = "&opcode=upload";
		strBuf.append(url_tx);
		
		String mobileStr = MobileNetInfo.mobile;
		uploadCardHt.put("mobile", mobileStr);
		url_tx = "&mobile=" + mobileStr;
		strBuf.append(url_tx);
		
		// With a server key, the whole header and body package is encrypted before Base64
		// encoding.
		if(serverPubKey != null)
		{
			try
			{
				ByteUtil.byteArrayToHex(datas);
				Base64Func.Base64Encode(datas);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				// If encryption throws, datas keeps the plain package, and it is still sent under
				// the edata name.
				datas = SecurityFunc.encrypt(datas, serverPubKey);	
			}
			catch (Exception e)
			{
				// the package is sent unencrypted
			}
		}
		// The package always goes into edata here, whether or not it was encrypted.
		String dataStr = Base64Func.Base64Encode(datas);
		uploadCardHt.put("edata", dataStr);
		url_tx = "&edata=" + dataStr;
		strBuf.append(url_tx);

		// Debit sends an empty vc_seq and vcode, while credit sends vcSeqCredit and the supplied
		// code.
		if(accountType == 0x02)
		{
			uploadCardHt.put("acnt_type", "debit");
			url_tx = "&acnt_type=debit";
			strBuf.append(url_tx);
			
			uploadCardHt.put("vc_seq", "");
			url_tx = "&vc_seq=";
			strBuf.append(url_tx);
			
			uploadCardHt.put("vcode", "");
			url_tx = "&vcode=";
			strBuf.append(url_tx);
		}
		else if(accountType == 0x03)
		{
			uploadCardHt.put("acnt_type", "credit");
			url_tx = "&acnt_type=credit";
			strBuf.append(url_tx);
			
			uploadCardHt.put("vc_seq", vcSeqCredit);
			url_tx = "&vc_seq=" + vcSeqCredit;
			strBuf.append(url_tx);
			
			uploadCardHt.put("vcode", vc);
			url_tx = "&vcode=" + vc;
			strBuf.append(url_tx);
		}
		uploadCardHt.put("card_vendor", "Y");
		url_tx = "&card_vendor=Y";
		strBuf.append(url_tx);
		
		String seIdStr = "00000000000000000000";
		if(MobileNetInfo.seId != null && MobileNetInfo.seId.length() > 0)
		{
			seIdStr = MobileNetInfo.seId;
		}
		uploadCardHt.put("se_id", seIdStr);
		url_tx = "&se_id=" + seIdStr;
		strBuf.append(url_tx);
		
		uploadCardHt.put("card_vendor", "Y");
		url_tx = "&card_vendor=Y";
		strBuf.append(url_tx);

		uploadCardHt.put("channel", "android_mb");
		url_tx = "&channel=android_mb";
		strBuf.append(url_tx);
		
		uploadCardHt.put("pin", acctPwd);
		if(isDiscard)
			uploadCardHt.put("isdiscard", "Y");
		else
			uploadCardHt.put("isdiscard", "N");
		url_tx = "&isdiscard=N";
		strBuf.append(url_tx);

		return uploadCardHt;
	}

	/**
	 * Builds the reverse request with head 0x06. The body holds: the length-prefixed PAN; 5F34;
	 * the transaction time 9F21 from the templates; the saved cardSn; 9F36 from the output; the
	 * length-prefixed issuer application data; a five-byte script-result block; and card_status.
	 */
	public final Hashtable buildReverseParams(int error_code, byte card_status) 
	{
		String url = urlFox;
		byte dataPackage[] = new byte[512];

		int dataPackageIdx = 0;
		// PAN, prefixed with its length
		CTLV_Obj ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects,  0x5a);
		int length = ctlvObj.getLength();
		byte aidData[] = ctlvObj.getValue();
		dataPackage[dataPackageIdx] = (byte)(length & 0xff);
		dataPackageIdx = dataPackageIdx + 1;
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;

		int dataLenCount = 0;
		dataLenCount += 1;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x5F34);
		length = ctlvObj.getLength();
		byte aidData2[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData2[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		// 9F21 is read from tlvTemplates, so terminal transaction data must already be set up.
		ctlvObj = BaseUtils.findTlv(termApp.tlvTemplates, 0x9F21);
		length = ctlvObj.getLength();
		byte aidData3[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData3[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		// cardSn holds whatever the last load or upload builder saved, or zeros on a fresh
		// instance.
		length = cardSn.length;
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = cardSn[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		// the ATC of the transaction, which the first AC keeps in outputTlvs
		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs, 0x9F36);
		length = ctlvObj.getLength();
		byte aidData6[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData6[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		// issuer application data, prefixed with its length
		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs, 0x9F10);
		length = ctlvObj.getLength();
		byte aidData8[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + 1 + dataPackageIdx] = aidData8[i];
		}
		dataPackage[dataPackageIdx] = (byte)(length & 0xFF);
		dataPackageIdx += (length + 1);
		dataLenCount += (length + 1);
		
		// script result
		byte scriptRes[] = new byte[5];
		// Codes above 1 are truncated to a byte as they stand: 5 becomes 0x05 and 300 becomes
		// 0x2C. Codes of 1 or less all become 0x01.
		if(error_code > 1)
		{
			scriptRes[0] = (byte)error_code;
		}
		else
		{
			scriptRes[0] = 0x01;
		}
		
		// The remaining four bytes of the block are fixed and do not depend on the arguments.
		byte script_Rnd[] = new byte[4];
		script_Rnd[0] = 0x01;
		script_Rnd[1] = 0x02;
		script_Rnd[2] = 0x03;
		script_Rnd[3] = 0x04;
		System.arraycopy(script_Rnd, 0, scriptRes, 1, 4);
		
		System.out.println("scriptRes=" + Encoder.bytes2hex(scriptRes));
		
		int rCount = scriptRes.length;
		for(int i = 0; i < rCount; i++)
		{
			dataPackage[i + dataPackageIdx] = scriptRes[i];
		}
		dataPackageIdx += rCount;
		dataLenCount += rCount;
		
		// The card status byte closes the body; dataLenCount includes it before the header is
		// written.
		dataPackage[dataPackageIdx] = card_status;
		dataPackageIdx += 1;
		dataLenCount += 1;

		byte pkgData[] = new byte[dataLenCount + 3];
		pkgData[0] = 0x06;
		pkgData[1] = (byte)((dataLenCount >> 8) & 0xff);
		pkgData[2] = (byte)(dataLenCount & 0xff);
		System.arraycopy(dataPackage, 0, pkgData, 3, dataLenCount);
		byte datas[] = pkgData;
		
		StringBuffer strBuf = new StringBuffer("");
		String url_tx = (new StringBuilder(String.valueOf(url))).append("?").toString();
		strBuf.append(url_tx);
		
		Hashtable loadCardHt = new Hashtable();
		loadCardHt.put("type", "card");
		url_tx = "&type=card";
		strBuf.append(url_tx);
		
		loadCardHt.put("opcode", "reverse");
		url_tx = "&opcode=reverse";
		strBuf.append(url_tx);
		
		String mobileStr = MobileNetInfo.mobile;
		loadCardHt.put("mobile", mobileStr);
		url_tx = "&mobile=" + mobileStr;
		strBuf.append(url_tx);
		
		String dataStr = Base64Func.Base64Encode(datas);
		loadCardHt.put("data", dataStr);
		url_tx = "&data=" + dataStr;
		strBuf.append(url_tx);
		return loadCardHt;
	}

	/**
	 * Builds a perso request that carries the caller's data string unchanged. It does no encoding
	 * and reads no card data.
	 */
	public final Hashtable buildPersoParams(String data) 
	{
		String url = urlFox;
		Hashtable hashtable = new Hashtable();
		hashtable.put("type", "app_mgmt");
		hashtable.put("opcode", "perso");
		hashtable.put("channel", MobileNetInfo.channel);
		hashtable.put("mobile", MobileNetInfo.mobile);
		hashtable.put("data", data);
		return hashtable;
	}

	/**
	 * Builds upload_notify with head 0x12 and version 02. The body holds: the length-prefixed PAN;
	 * 5F34; 5F24; 9F79; 9F26; 9F37; 82; 9F36 taken from the card data objects; the length-prefixed
	 * issuer application data; 9A; and a five-byte status block. The package is encrypted into
	 * edata when possible, and pinData is sent in plain.
	 */
	public final Hashtable buildUploadNotifyParams(String pinData, int err_Code, boolean isDiscard) 
	{
		String url = urlFox;
		byte dataPackage[] = new byte[512];
		int dataLenCount = 0;
		
		int dataPackageIdx = 0;
		// PAN, prefixed with its length
		CTLV_Obj ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects,  0x5a);
		int length = ctlvObj.getLength();
		byte aidData[] = ctlvObj.getValue();
		dataPackage[dataPackageIdx] = (byte)(length & 0xff);
		dataPackageIdx = dataPackageIdx + 1;
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;

		dataLenCount += 1;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x5F34);
		length = ctlvObj.getLength();
		aidData = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x5f24);
		length = ctlvObj.getLength();
		aidData = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects,  0x9F79);
		length = ctlvObj.getLength();
		aidData = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs,  0x9F26);
		length = ctlvObj.getLength();
		aidData = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.tlvTemplates,  0x9F37);
		length = ctlvObj.getLength();
		aidData = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs,  0x82);
		length = ctlvObj.getLength();
		aidData = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		// Here 9F36 is read from emvCardApp.dataObjects, whereas the load and upload builders take
		// it from outputTlvs.
		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects,  0x9F36);
		length = ctlvObj.getLength();
		aidData = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		// issuer application data, prefixed with its length
		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs,  0x9F10);
		length = ctlvObj.getLength();
		aidData = ctlvObj.getValue();
		// The length byte is written and counted before the copy, which gives the same layout the
		// other builders get by writing it afterwards.
		dataPackage[dataPackageIdx] = (byte)(length & 0xFF);
		dataPackageIdx++;
		dataLenCount++;
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		ctlvObj = BaseUtils.findTlv(termApp.tlvTemplates,  0x9A);
		length = ctlvObj.getLength();
		aidData = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		// Bytes 0, 2 and 3 stay zero and byte 1 is fixed at 0x09.
		byte aa[] = new byte[5];
		aa[1] = 0x09;
		// Integer division: err_Code 222 gives 2, and any code from 0 to 110 gives 0. The cast
		// keeps only the low byte.
		aa[4] = (byte)(0 + err_Code / 111);
		for(int i = 0; i < 5; i++)
		{
			dataPackage[i + dataPackageIdx] = aa[i];
		}
		dataPackageIdx += 5;
		dataLenCount += 5;

		byte pkgData[] = new byte[dataLenCount + 3];
		pkgData[0] = 0x12;
		pkgData[1] = (byte)((dataLenCount >> 8) & 0xff);
		pkgData[2] = (byte)(dataLenCount & 0xff);
		System.arraycopy(dataPackage, 0, pkgData, 3, dataLenCount);
		byte datas[] = pkgData;
		
		StringBuffer strBuf = new StringBuffer("");
		String url_tx = (new StringBuilder(String.valueOf(url))).append("?").toString();
		strBuf.append(url_tx);
		
		Hashtable hashtable = new Hashtable();
		hashtable.put("channel", "android_mb");
		hashtable.put("type", "card");
		url_tx = "type=card";
		strBuf.append(url_tx);
		
		hashtable.put("opcode", "upload_notify");
		url_tx = "opcode=upload_notify";
		strBuf.append(url_tx);
		
		hashtable.put("version", "02");
		
		String mobileStr = MobileNetInfo.mobile;
		hashtable.put("mobile", mobileStr);
		url_tx = "mobile=" + mobileStr;
		strBuf.append(url_tx);
		
		if(isDiscard)
			hashtable.put("isdiscard", "Y");
		else
			hashtable.put("isdiscard", "N");
		
		// As in buildUploadParams, encryption failure leaves the plain package to be
		// Base64-encoded into edata.
		if(serverPubKey != null)
		{
			Base64Func.Base64Encode(datas);
			try
			{
				datas = SecurityFunc.encrypt(datas, serverPubKey);	
			}
			catch(Exception e)
			{
				// the package is sent unencrypted
			}
		}
		String dataStr = Base64Func.Base64Encode(datas);
		hashtable.put("edata", dataStr);
		url_tx = "edata=" + dataStr;
		strBuf.append(url_tx);
		
		// The PIN is not part of the encrypted package.
		hashtable.put("pin", pinData);

		return hashtable;
	}

	/**
	 * Builds load_rep with head 0x04. The caller's payload is inserted right after the PAN, 5F34
	 * and 5F24, followed by 9F26, 9F37, 82, 9F36 from card data, the length-prefixed issuer
	 * application data, 9A, cardSn and a fixed five-byte block.
	 */
	public final Hashtable buildLoadRepParams(byte payload[]) 
	{
		String url = urlFox;
		byte dataPackage[] = new byte[512];
		int dataPackageIdx = 0;
		
		// PAN, prefixed with its length
		CTLV_Obj ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects,  0x5a);
		int length = ctlvObj.getLength();
		byte aidData[] = ctlvObj.getValue();
		dataPackage[dataPackageIdx] = (byte)(length & 0xff);
		dataPackageIdx = dataPackageIdx + 1;
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;

		int dataLenCount = 0;
		dataLenCount += 1;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x5F34);
		length = ctlvObj.getLength();
		byte aidData2[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData2[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x5F24);
		length = ctlvObj.getLength();
		byte aidData3[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData3[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		// The payload bytes are copied raw with no length prefix, so the receiver must know their
		// size. Together with the other fields they must fit in 512 bytes.
		int payload_Len = payload.length;
		for(int i = 0; i < payload_Len; i++)
		{
			dataPackage[i + dataPackageIdx] = payload[i];
		}
		dataPackageIdx += payload_Len;
		dataLenCount += payload_Len;

		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs,  0x9F26);
		length = ctlvObj.getLength();
		byte aidData5[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData5[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		ctlvObj = BaseUtils.findTlv(termApp.tlvTemplates,  0x9F37);
		length = ctlvObj.getLength();
		byte aidData6[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData6[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs,  0x82);
		length = ctlvObj.getLength();
		byte aidData7[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData7[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects,  0x9F36);
		length = ctlvObj.getLength();
		byte aidData8[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData8[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		// issuer application data, prefixed with its length
		ctlvObj = BaseUtils.findTlv(termApp.outputTlvs,  0x9F10);
		length = ctlvObj.getLength();
		byte aidData9[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + 1 + dataPackageIdx] = aidData9[i];
		}
		dataPackage[dataPackageIdx] = (byte)(length & 0xFF);
		dataPackageIdx += (length + 1);
		dataLenCount += (length + 1);
		
		ctlvObj = BaseUtils.findTlv(termApp.tlvTemplates,  0x9A);
		length = ctlvObj.getLength();
		byte aidData10[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData10[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;
		
		// Reuses the serial saved by a previous load or upload build on this instance.
		payload_Len = cardSn.length;
		for(int i = 0; i < payload_Len; i++)
		{
			dataPackage[i + dataPackageIdx] = cardSn[i];
		}
		dataPackageIdx += payload_Len;
		dataLenCount += payload_Len;

		// The block is 00 01 02 03 04, fixed for every call.
		byte aa[] = new byte[5];
		aa[1] = 0x01;
		aa[2] = 0x02;
		aa[3] = 0x03;
		aa[4] = 0x04;
		for(int i = 0; i < 5; i++)
		{
			dataPackage[i + dataPackageIdx] = aa[i];
		}
		dataPackageIdx += 5;
		dataLenCount += 5;

		byte pkgData[] = new byte[dataLenCount + 3];
		pkgData[0] = 0x04;
		pkgData[1] = (byte)((dataLenCount >> 8) & 0xff);
		pkgData[2] = (byte)(dataLenCount & 0xff);
		System.arraycopy(dataPackage, 0, pkgData, 3, dataLenCount);
		byte datas[] = pkgData;
		
		StringBuffer strBuf = new StringBuffer("");
		String url_tx = (new StringBuilder(String.valueOf(url))).append("?").toString();
		strBuf.append(url_tx);
		
		Hashtable hashtable = new Hashtable();
		hashtable.put("type", "card");
		url_tx = "type=card";
		strBuf.append(url_tx);
		
		hashtable.put("opcode", "load_rep");
		url_tx = "opcode=load_rep";
		strBuf.append(url_tx);
		
		String mobileStr = MobileNetInfo.mobile;
		hashtable.put("mobile", mobileStr);
		url_tx = "mobile=" + mobileStr;
		strBuf.append(url_tx);
		
		String dataStr = Base64Func.Base64Encode(datas);
		hashtable.put("data", dataStr);
		url_tx = "data=" + dataStr;
		strBuf.append(url_tx);

		return hashtable;
	}
	
	/**
	 * Only keeps the reference; the builders keep reading MobileNetInfo's static fields.
	 */
	public final void setMobileNetInfo(MobileNetInfo info)
	{
		mobileNetInfo = info;
	}
	
	/**
	 * Authenticates the account and sends it with up to three attempts, using the ssnId session
	 * from submitUserReg. It returns true only when the reply is succ with a non-empty ssn_id,
	 * which is then stored in ssnId and appended to responseError. Every other path returns false;
	 * a failure reply with data also appends a readable error message to responseError. Afterwards
	 * the shared acntType and acntNo hold this call's values.
	 */
	public final  boolean checkUserAuth( byte accountType,
	                         				  String accountNumber,
	                         				  String pin,
	                         				  String idType,
	                         				  String idNumber,
	                         				  String vc,
	                         				  StringBuffer responseError)
	{
	    String url = "";
	    boolean result = false;
	    url = urlFox;
		Hashtable userAuthHt = null;
		// Stored in the shared static field, so the value stays across instances.
		HttpOtaPortal.pin = pin;
		StringBuffer strBuf = new StringBuffer("");
		String url_tx = (new StringBuilder(String.valueOf(url))).append("?").toString();
		strBuf.append(url_tx);
		
		userAuthHt = new Hashtable();
		userAuthHt.put("type", "card");
		url_tx = "type=card";
		strBuf.append(url_tx);
		
		userAuthHt.put("opcode", "user_auth");
		url_tx = "&opcode=user_auth";
		strBuf.append(url_tx);
		
		userAuthHt.put("channel", MobileNetInfo.channel);
		url_tx = "&channel=" + MobileNetInfo.channel;
		strBuf.append(url_tx);
		
		userAuthHt.put("mobile", MobileNetInfo.mobile);
		url_tx = "&mobile=" + MobileNetInfo.mobile;
		strBuf.append(url_tx);
		
		userAuthHt.put("svc_id", "1");
		userAuthHt.put("svc_ver", "1");
		url_tx = "&svc_id=1&svc_ver=1";
		strBuf.append(url_tx);
	    
	    // Only the debit branch keeps the id type and number for later perso_init requests.
	    if (accountType == 0x02)
	    {
	    	HttpOtaPortal.idType = idType;
	    	idNo = idNumber;
	    	
        	userAuthHt.put("acnt_type", "debit");
        	url_tx = "&acnt_type=debit";
        	strBuf.append(url_tx);
        	
        	userAuthHt.put("exp_d", "");
        	url_tx = "&exp_d=";
        	strBuf.append(url_tx);
        	
        	userAuthHt.put("cvv2", "");
        	url_tx = "cvv2=";
        	strBuf.append(url_tx);
        	
        	userAuthHt.put("vc_seq", vcSeqData);
        	url_tx = "vc_seq=";
        	strBuf.append(url_tx);
        	
        	userAuthHt.put("vcode", vc);
        	url_tx = "vcode=";
        	strBuf.append(url_tx);
        	
        	// With a key, only the account number is encrypted into edata. Without one, the
        	// account number, PIN and id go in plain.
        	if(serverPubKey != null)
        	{
        		String plainStr = "&acnt_no=" + accountNumber;
        		try
        		{
        			String encryStr = Base64Func.Base64Encode(SecurityFunc.encrypt(plainStr.getBytes(), serverPubKey));
        			encryStr = replaceAll(encryStr, "+", "%2B");
        			userAuthHt.put("version", "");
        			url_tx = "&version=02";
        			strBuf.append(url_tx);
        			
        			userAuthHt.put("edata", encryStr);
        			url_tx = "&edata=" + encryStr;
        			strBuf.append(url_tx);
        		}
        		catch (Exception e)
        		{
        			return false;
        		}
        	}
        	else
        	{
        		userAuthHt.put("version", "");
            	userAuthHt.put("acnt_no", accountNumber);
            	userAuthHt.put("pin", pin);
            	userAuthHt.put("id_type", idType);
            	userAuthHt.put("id", idNumber);
        	}
        	
        	userAuthHt.put("vseq", vcSeqCredit);
        	url_tx = "&vc_seq=" + vcSeqCredit;
        	strBuf.append(url_tx);
        	
        	userAuthHt.put("vcode", vc);
        	url_tx = "&vcode=" + vc;
        	strBuf.append(url_tx);
	    }
	    else if(accountType == 0x03)
        {
			// The credit branch sends fixed id_type and id values rather than the caller's idType
			// and idNumber.
			userAuthHt.put("acnt_type", "credit");
			url_tx = "&acnt_type=credit";
			strBuf.append(url_tx);
			
			userAuthHt.put("id_type", "P01");
			url_tx = "&id_type=P01";
			strBuf.append(url_tx);
			
			userAuthHt.put("id", "444455556666123456");
			url_tx = "&id=444455556666123456";
			strBuf.append(url_tx);
			
			userAuthHt.put("vseq", vcSeqCredit);
			userAuthHt.put("vcode", vc);

			if(serverPubKey != null)
			{
				String plainStr = "&acnt_no=" + accountNumber;
				try
				{
					String encryStr = Base64Func.Base64Encode(SecurityFunc.encrypt(plainStr.getBytes(), serverPubKey));
					encryStr = replaceAll(encryStr, "+", "%2B");
					userAuthHt.put("version", "");
					url_tx = "&version=";
					strBuf.append(url_tx);
					
					userAuthHt.put("edata", encryStr);
					url_tx = "&edata=" + encryStr;
					strBuf.append(url_tx);
				}
				catch(Exception e)
				{
					return false;
				}
			}
			else
			{
				userAuthHt.put("version", "");
				userAuthHt.put("acnt_no", accountNumber);
				// Without a server key, the credit branch sends the idType argument under cvv2.
				userAuthHt.put("cvv2", idType);
			}
			userAuthHt.put("vc_seq", vcSeqCredit);
			url_tx = "&vc_seq=" + vcSeqCredit;
			strBuf.append(url_tx);
			
			userAuthHt.put("vcode", vc);
			url_tx = "&vcode=" + vc;
			strBuf.append(url_tx);
        }
	    
	    // Set after building the branch fields, so the shared type changes even if the request
	    // later fails.
	    acntType = accountType;
	    acntNo = accountNumber;
		userAuthHt.put("term_brand", MobileNetInfo.termBrand);
		userAuthHt.put("term_model", MobileNetInfo.termModel);
		userAuthHt.put("term_serial", MobileNetInfo.termSerial);
		url_tx = "&term_brand=" + MobileNetInfo.termBrand + "&term_model=" + MobileNetInfo.termModel + 
				"&term_serial=" + MobileNetInfo.termSerial;
		strBuf.append(url_tx);
		
		userAuthHt.put("mno", MobileNetInfo.mno);
		userAuthHt.put("imei", MobileNetInfo.imei);
		userAuthHt.put("imsi", MobileNetInfo.imsi);
		url_tx = "&mno=" + MobileNetInfo.mno + "&imei=" + MobileNetInfo.imei + 
				"&imsi=" + MobileNetInfo.imsi;
		strBuf.append(url_tx);
				
	    userAuthHt.put("se_type", String.valueOf(MobileNetInfo.seType));
		userAuthHt.put("se_name", MobileNetInfo.seName);
		url_tx = "&se_type=2&se_name=SIM";
		strBuf.append(url_tx);
		
		String seIdStr = "00000000000000000000";
		if(MobileNetInfo.seId != null && MobileNetInfo.seId.length() > 0)
		{
			seIdStr = MobileNetInfo.seId;
		}
		userAuthHt.put("se_id",seIdStr);
		url_tx = "&se_id=" + seIdStr;
		strBuf.append(url_tx);
		
		userAuthHt.put("card_vendor", "Y");
		url_tx = "&card_vendor=Y";
		strBuf.append(url_tx);

		// up to three attempts
		int i = 0;
		String responseStr = "";
		do
		{
		    StringBuffer strbuftem = new StringBuffer("");
		    // The session id is appended to the path, so ssnId should already hold the id from
		    // submitUserReg.
		    String urlnew = (new StringBuilder(String.valueOf(url))).append(";jsessionid=").append(ssnId).toString();
		    int j = httpClient.sendRequest(urlnew, userAuthHt, strbuftem);
		    if(j == 0)
		    {
		        responseStr = strbuftem.toString();
		        break;
		    }
		    i++;
		}
		while(i < 3);

		if (responseStr != null && responseStr.length() > 0)
		{
			Hashtable hasht = new Hashtable();
			String[] responseItems = responseStr.split("&");
			if (responseItems == null || responseItems.length <= 0)
				return false;
			else
			{
				for (int m = 0; m < responseItems.length; m++)
				{
					// As in submitUserReg, a value containing '=' is only logged. An item of only
					// '=' characters splits into an empty array and makes the method return false.
					String[] item = responseItems[m].split("=");
					if (item != null && item.length > 0)
					{
						if (item.length != 2)
							System.out.println("SubmitAndCheckUser() - items[" + m + "]=" + responseItems[m] + "\t not format:key=value!");
						else
							hasht.put(item[0], item[1]);
					}
					else
						return false;
				}

				String resultStr = (String)hasht.get("result");
				if (resultStr != null && resultStr.length() > 0 && resultStr.equalsIgnoreCase("succ"))
				{
					String ssn = (String)hasht.get("ssn_id");
					// Success requires both result=succ, compared ignoring case, and a non-empty
					// ssn_id. Otherwise the reply is only logged.
					if (ssn != null && ssn.length() > 0)
					{
						ssnId = ssn;
						responseError.append(ssnId);
						return true;
					}
					else
					{
						System.out.println("SubmitAndCheckUser() - response=" + responseStr);
						return false;
					}
				}
				else
				{
					// On failure the data field carries the server's error text, which is mapped
					// to a message below.
					String respData = (String)hasht.get("data");
					if(respData != null && respData.length() > 0)
					{
						System.out.println("SubmitAndCheckUser() - RespData = " + respData);
						int respLen = respData.length();
						
						// look for the first known error code prefix
						int respSI = respData.indexOf("FIS");
						if(0 > respSI || respSI >= respLen)
						{
							respSI = respData.indexOf("REA");
							if(0 > respSI || respSI >= respLen)
							{
								respSI = respData.indexOf("F3P");
								if(0 > respSI || respSI >= respLen)
								{
									respSI = respData.indexOf("F2C");
									if(0 > respSI || respSI >= respLen)
									{
										respSI = respData.indexOf("CSA");
									}
								}
							}
						}
						// The prefixes are tried in order FIS, REA, F3P, F2C, CSA, so the first
						// one found wins even if another appears earlier in the text. At least 7
						// characters must remain from the match.
						if(0 <= respSI && respSI < respLen && respLen >= (respSI + 7))
						{

							String errCode = "";
							String errCode_Detail = "";
							String errStr = null;
							boolean isGetErrCodeDe = false;
							
							// For data "xxFIS9999ABC1234" the key is "FIS9999", taken from the
							// first match.
							errCode = respData.substring(respSI, respSI + 7);
							System.out.println("- + - SubmitAndCheckUser - errKey " + errCode);
							
							if(errCode.equalsIgnoreCase("FIS9999"))
							{
								isGetErrCodeDe = true;
								// For FIS9999, up to seven more characters are taken: "ABC1234" in
								// the example, later shown as "(ABC1234)". If fewer than seven
								// remain, "(FIS9999)" is shown instead.
								errCode_Detail = respData.substring(respSI + 7, Math.min(respLen, respSI + 7 + 7));
							}	
								
							// The 7-character code is looked up in PersonalErrList; an unknown
							// code appends a fixed fallback message.
							errStr = PersonalErrList.lookupMessage(errCode);
						
							if(errStr != null && errStr.length() > 0)
							{
								responseError.append(errStr);
								if(isGetErrCodeDe)
								{
									if(errCode_Detail != null && errCode_Detail.length() == 7)
									{
										responseError.append("(" + errCode_Detail + ")");
									}	
									else 
									{
										responseError.append("(FIS9999)");
									}	
								}
								System.out.println("\u7528\u6237\u6838\u8eab\u5931\u8d25  + errCode=" + errCode + " + findValue=" + errStr);
							}
							else
							{
								responseError.append("\u8d26\u6237\u4fe1\u606f\u4e0d\u7b26\u7b49\u539f\u56e0 ");
								System.out.println("\u7528\u6237\u6838\u8eab\u5931\u8d25   + errCode=" + errCode + " + findValue=null");

							}
						}
						else
						{
							// error code given in the last parentheses
							int resIndexS = respData.length();
							// Without a known prefix, the text between the last '(' and the last
							// ')' is used. For "failed (E01)" that is "E01". A '(' at index 0 is
							// not accepted.
							int errCode_SI1 = respData.lastIndexOf("(");
							int errCode_SI2 = respData.lastIndexOf(")");
							String errCode;
							String errStr;
							if(errCode_SI1 >0 && errCode_SI1 < resIndexS
									&& errCode_SI2 > 0 && errCode_SI2 <resIndexS
									&& errCode_SI1 < errCode_SI2 )
							{
								// The code is looked up in CCSMSCheckErrList; an unknown code or
								// missing parentheses appends the raw data instead.
								errCode = respData.substring(errCode_SI1 + 1, errCode_SI2);
								errStr = CCSMSCheckErrList.lookupMessage(errCode);
								if(errStr != null && errStr.length() > 0)
								{
									responseError.append(errStr);
									System.out.println("01-\u5708\u5b58\u7ed3\u679c\u65e0\u6548 - \u4fe1\u7528\u5361\u5708\u5b58\u6838\u8eab\u5931\u8d25  + errCode=" + errCode + " + findValue=" + errStr);
								}
								else	
								{
									responseError.append(respData);
								}
							}
							else
							{
								responseError.append(respData);
							}
							System.out.println("\u7528\u6237\u6838\u8eab\u5931\u8d25    - RespData = " + respData);
						}
					}
					else
					{
						System.out.println("SubmitAndCheckUser() - Resp Data is null!");
						return false;
					}
				}

			}
		}
		else
		{
			return false;
		}

		// result is never set to true, so this return always gives false after a failure message
		// has been appended.
		return result;
	}

	/**
	 * Sends load_init with the terminal, SIM and network details to the bare address, without a
	 * session path, trying up to three times. A succ reply stores ssn_id in sessionId, not ssnId,
	 * and returns it, possibly null. A failure is logged and returns null, as does an empty reply.
	 */
	public final String loadInitRegister()
	{
		String url = urlFox;
		StringBuffer strBuf = new StringBuffer("");
		String url_tx = (new StringBuilder(String.valueOf(url))).append("?").toString();
		strBuf.append(url_tx);
		
		Hashtable loadInitHt = new Hashtable();
		loadInitHt.put("type", "card");
		url_tx = "type=card";
		strBuf.append(url_tx);
		
		loadInitHt.put("opcode", "load_init");
		url_tx = "&opcode=load_init";
		strBuf.append(url_tx);
		
		loadInitHt.put("mobile", MobileNetInfo.mobile);
		url_tx = "&mobile=" + MobileNetInfo.mobile;
		strBuf.append(url_tx);
		
		loadInitHt.put("channel", MobileNetInfo.channel);
		url_tx = "&channel=" + MobileNetInfo.channel;
		strBuf.append(url_tx);
		
		loadInitHt.put("card_vendor", "Y");
		url_tx = "&card_vendor=Y";
		strBuf.append(url_tx);

		loadInitHt.put("term_brand", MobileNetInfo.termBrand);
		url_tx = "&term_brand=" + MobileNetInfo.termBrand;
		strBuf.append(url_tx);
		
		loadInitHt.put("term_model", MobileNetInfo.termModel);
		url_tx = "&term_model=" + MobileNetInfo.termModel;
		strBuf.append(url_tx);
		
		loadInitHt.put("term_serial", MobileNetInfo.termSerial);
		url_tx = "&term_serial=" + MobileNetInfo.termSerial;
		strBuf.append(url_tx);
		

		loadInitHt.put("mno", MobileNetInfo.mno);
		url_tx = "&mno=" + MobileNetInfo.mno;
		strBuf.append(url_tx);
		
		loadInitHt.put("imei", MobileNetInfo.imei);
		url_tx = "&imei=" + MobileNetInfo.imei;
		strBuf.append(url_tx);
		
		loadInitHt.put("imsi", MobileNetInfo.imsi);
		url_tx = "&imsi=" + MobileNetInfo.imsi;
		strBuf.append(url_tx);


		loadInitHt.put("se_type", String.valueOf(MobileNetInfo.seType));
		url_tx = "&se_type=" + MobileNetInfo.seType;
		strBuf.append(url_tx);
		
		loadInitHt.put("se_name", MobileNetInfo.seName);
		url_tx = "&se_name=" + MobileNetInfo.seName;
		strBuf.append(url_tx);
		
		// Unlike the other builders, se_id is sent as it stands here, with no twenty-zero default
		// when it is empty.
		loadInitHt.put("se_id", MobileNetInfo.seId);
		url_tx = "&se_id=" + MobileNetInfo.seId;
		strBuf.append(url_tx);

		loadInitHt.put("wifi_router", MobileNetInfo.wifiRouter);
		url_tx = "&wifi_router=" + MobileNetInfo.wifiRouter;
		strBuf.append(url_tx);
		
		loadInitHt.put("wifi_ip", MobileNetInfo.wifiIp);
		url_tx = "&wifi_ip=" + MobileNetInfo.wifiIp;
		strBuf.append(url_tx);
		
		loadInitHt.put("wifi_ssid", MobileNetInfo.wifiSsid);
		url_tx = "&wifi_ssid=" + MobileNetInfo.wifiSsid;
		strBuf.append(url_tx);
		
		loadInitHt.put("wifi_mac", MobileNetInfo.wifiMac);
		url_tx = "&wifi_mac=" + MobileNetInfo.wifiMac;
		strBuf.append(url_tx);
		
		loadInitHt.put("gprs_apn", MobileNetInfo.gprsApn);
		url_tx = "&gprs_apn=" + MobileNetInfo.gprsApn;
		strBuf.append(url_tx);
		
		loadInitHt.put("gps", MobileNetInfo.gps);
		url_tx = "&gps=" + MobileNetInfo.gps;
		strBuf.append(url_tx);

		loadInitHt.put("os_name", MobileNetInfo.osName);
		url_tx = "&os_name=" + MobileNetInfo.osName;
		strBuf.append(url_tx);
		
		loadInitHt.put("os_ver", MobileNetInfo.osVer);
		url_tx = "&os_ver=" + MobileNetInfo.osVer;
		strBuf.append(url_tx);
		
		loadInitHt.put("os_attr", MobileNetInfo.osAttr);
		url_tx = "&os_attr=" + MobileNetInfo.osAttr;
		strBuf.append(url_tx);
		
		loadInitHt.put("app_right", MobileNetInfo.appRight);
		url_tx = "&app_right=" + MobileNetInfo.appRight;
		strBuf.append(url_tx);
		
		String requestStr = strBuf.toString();
		System.out.println("- + -LoadInit_Register's HTTP request=\n" + requestStr);
		
		// up to three attempts
		int i = 0;
		String msg = "";
		do
		{
			StringBuffer httpRespBuf = new StringBuffer("");
			// Return code 0 ends the loop; after three failures msg stays empty and the method
			// returns null.
			int errCode = httpClient.sendRequest(url, loadInitHt, httpRespBuf);
			if(errCode == 0)
			{
				msg = httpRespBuf.toString();
				break;
			}
			i++;
		}
		while(i < 3);
		
		
		if(msg != null && msg.length() > 0)
		{
			Hashtable hashTable = new Hashtable();
			String msgItems[] = msg.split("&");
			if(msgItems == null || msgItems.length <=0)
				return null;
			
			for(int i1 = 0; i1 < msgItems.length; i1++)
			{
				// The same key=value split as the other senders: an item of only '=' characters
				// returns null at once, and pairs that do not split into exactly two parts are
				// skipped.
				String mgs_ss[] = msgItems[i1].split("=");
				if(mgs_ss == null || mgs_ss.length <= 0)
					return null;
				else if(mgs_ss.length != 2)
					System.out.println("LoadInit_Register() - items[" + i1 + "]=" + msgItems[i1] + "\t not format:key=value!");
				else
					hashTable.put(mgs_ss[0], mgs_ss[1]);
			}
			
			String resultStr = (String)hashTable.get("result");
			if(resultStr != null && resultStr.length() > 0 && resultStr.equalsIgnoreCase("succ"))
			{
				String ssn = (String)hashTable.get("ssn_id");
				if(ssn != null && ssn.length() > 0)
				{
					// A succ reply without ssn_id leaves sessionId unchanged and returns null, the
					// same value as a failure.
					sessionId = ssn;
				}
				return ssn;
			}	
			else
			{
				String respData = (String)hashTable.get("data");
				System.out.println("LoadInit_Register() - \u5708\u5b58\u521d\u59cb\u5316\u8fd4\u56de\u7684\u9519\u8bef\u4fe1\u606f="
						+ respData);
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Builds the same load_init table as loadInitRegister but leaves sending, and storing any
	 * session id, to the caller.
	 */
	public final Hashtable buildLoadInitParams()
	{
		String url = urlFox;
		StringBuffer strBuf = new StringBuffer("");
		String url_tx = (new StringBuilder(String.valueOf(url))).append("?").toString();
		strBuf.append(url_tx);
		
		Hashtable loadInitHt = new Hashtable();
		loadInitHt.put("type", "card");
		url_tx = "type=card";
		strBuf.append(url_tx);
		
		loadInitHt.put("opcode", "load_init");
		url_tx = "&opcode=load_init";
		strBuf.append(url_tx);
		
		loadInitHt.put("mobile", MobileNetInfo.mobile);
		url_tx = "&mobile=" + MobileNetInfo.mobile;
		strBuf.append(url_tx);
		
		loadInitHt.put("channel", MobileNetInfo.channel);
		url_tx = "&channel=" + MobileNetInfo.channel;
		strBuf.append(url_tx);
		
		loadInitHt.put("card_vendor", "Y");
		url_tx = "&card_vendor=Y";
		strBuf.append(url_tx);

		loadInitHt.put("term_brand", MobileNetInfo.termBrand);
		url_tx = "&term_brand=" + MobileNetInfo.termBrand;
		strBuf.append(url_tx);
		
		loadInitHt.put("term_model", MobileNetInfo.termModel);
		url_tx = "&term_model=" + MobileNetInfo.termModel;
		strBuf.append(url_tx);
		
		loadInitHt.put("term_serial", MobileNetInfo.termSerial);
		url_tx = "&term_serial=" + MobileNetInfo.termSerial;
		strBuf.append(url_tx);
		

		loadInitHt.put("mno", MobileNetInfo.mno);
		url_tx = "&mno=" + MobileNetInfo.mno;
		strBuf.append(url_tx);
		
		loadInitHt.put("imei", MobileNetInfo.imei);
		url_tx = "&imei=" + MobileNetInfo.imei;
		strBuf.append(url_tx);
		
		loadInitHt.put("imsi", MobileNetInfo.imsi);
		url_tx = "&imsi=" + MobileNetInfo.imsi;
		strBuf.append(url_tx);


		loadInitHt.put("se_type", String.valueOf(MobileNetInfo.seType));
		url_tx = "&se_type=" + MobileNetInfo.seType;
		strBuf.append(url_tx);
		
		loadInitHt.put("se_name", MobileNetInfo.seName);
		url_tx = "&se_name=" + MobileNetInfo.seName;
		strBuf.append(url_tx);
		
		loadInitHt.put("se_id", MobileNetInfo.seId);
		url_tx = "&se_id=" + MobileNetInfo.seId;
		strBuf.append(url_tx);

		loadInitHt.put("wifi_router", MobileNetInfo.wifiRouter);
		url_tx = "&wifi_router=" + MobileNetInfo.wifiRouter;
		strBuf.append(url_tx);
		
		loadInitHt.put("wifi_ip", MobileNetInfo.wifiIp);
		url_tx = "&wifi_ip=" + MobileNetInfo.wifiIp;
		strBuf.append(url_tx);
		
		loadInitHt.put("wifi_ssid", MobileNetInfo.wifiSsid);
		url_tx = "&wifi_ssid=" + MobileNetInfo.wifiSsid;
		strBuf.append(url_tx);
		
		loadInitHt.put("wifi_mac", MobileNetInfo.wifiMac);
		url_tx = "&wifi_mac=" + MobileNetInfo.wifiMac;
		strBuf.append(url_tx);
		
		loadInitHt.put("gprs_apn", MobileNetInfo.gprsApn);
		url_tx = "&gprs_apn=" + MobileNetInfo.gprsApn;
		strBuf.append(url_tx);
		
		loadInitHt.put("gps", MobileNetInfo.gps);
		url_tx = "&gps=" + MobileNetInfo.gps;
		strBuf.append(url_tx);

		loadInitHt.put("os_name", MobileNetInfo.osName);
		url_tx = "&os_name=" + MobileNetInfo.osName;
		strBuf.append(url_tx);
		
		loadInitHt.put("os_ver", MobileNetInfo.osVer);
		url_tx = "&os_ver=" + MobileNetInfo.osVer;
		strBuf.append(url_tx);
		
		loadInitHt.put("os_attr", MobileNetInfo.osAttr);
		url_tx = "&os_attr=" + MobileNetInfo.osAttr;
		strBuf.append(url_tx);
		
		loadInitHt.put("app_right", MobileNetInfo.appRight);
		url_tx = "&app_right=" + MobileNetInfo.appRight;
		strBuf.append(url_tx);

		return loadInitHt;
	}

	/**
	 * Builds a table with the same device fields as buildLoadInitParams plus the application AID,
	 * and with no opcode entry.
	 */
	public final Hashtable buildCardParams()
	{
		String url = urlFox;
		StringBuffer strBuf = new StringBuffer("");
		String url_tx = (new StringBuilder(String.valueOf(url))).append("?").toString();
		strBuf.append(url_tx);
		
		Hashtable getCardParamsHt = new Hashtable();
		getCardParamsHt.put("type", "card");
		url_tx = "type=card";
		strBuf.append(url_tx);

		getCardParamsHt.put("mobile", MobileNetInfo.mobile);
		url_tx = "&mobile=" + MobileNetInfo.mobile;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("channel", MobileNetInfo.channel);
		url_tx = "&channel=" + MobileNetInfo.channel;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("card_vendor", "Y");
		url_tx = "&card_vendor=Y";
		strBuf.append(url_tx);

		getCardParamsHt.put("term_brand", MobileNetInfo.termBrand);
		url_tx = "&term_brand=" + MobileNetInfo.termBrand;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("term_model", MobileNetInfo.termModel);
		url_tx = "&term_model=" + MobileNetInfo.termModel;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("term_serial", MobileNetInfo.termSerial);
		url_tx = "&term_serial=" + MobileNetInfo.termSerial;
		strBuf.append(url_tx);
		

		getCardParamsHt.put("mno", MobileNetInfo.mno);
		url_tx = "&mno=" + MobileNetInfo.mno;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("imei", MobileNetInfo.imei);
		url_tx = "&imei=" + MobileNetInfo.imei;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("imsi", MobileNetInfo.imsi);
		url_tx = "&imsi=" + MobileNetInfo.imsi;
		strBuf.append(url_tx);


		getCardParamsHt.put("se_type", String.valueOf(MobileNetInfo.seType));
		url_tx = "&se_type=" + MobileNetInfo.seType;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("se_name", MobileNetInfo.seName);
		url_tx = "&se_name=" + MobileNetInfo.seName;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("se_id", MobileNetInfo.seId);
		url_tx = "&se_id=" + MobileNetInfo.seId;
		strBuf.append(url_tx);

		getCardParamsHt.put("wifi_router", MobileNetInfo.wifiRouter);
		url_tx = "&wifi_router=" + MobileNetInfo.wifiRouter;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("wifi_ip", MobileNetInfo.wifiIp);
		url_tx = "&wifi_ip=" + MobileNetInfo.wifiIp;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("wifi_ssid", MobileNetInfo.wifiSsid);
		url_tx = "&wifi_ssid=" + MobileNetInfo.wifiSsid;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("wifi_mac", MobileNetInfo.wifiMac);
		url_tx = "&wifi_mac=" + MobileNetInfo.wifiMac;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("gprs_apn", MobileNetInfo.gprsApn);
		url_tx = "&gprs_apn=" + MobileNetInfo.gprsApn;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("gps", MobileNetInfo.gps);
		url_tx = "&gps=" + MobileNetInfo.gps;
		strBuf.append(url_tx);

		getCardParamsHt.put("os_name", MobileNetInfo.osName);
		url_tx = "&os_name=" + MobileNetInfo.osName;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("os_ver", MobileNetInfo.osVer);
		url_tx = "&os_ver=" + MobileNetInfo.osVer;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("os_attr", MobileNetInfo.osAttr);
		url_tx = "&os_attr=" + MobileNetInfo.osAttr;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("app_right", MobileNetInfo.appRight);
		url_tx = "&app_right=" + MobileNetInfo.appRight;
		strBuf.append(url_tx);
		
		getCardParamsHt.put("aid", Constants.APPLICATION_AID_16);
		url_tx = "&aid=" + Constants.APPLICATION_AID_16;
		strBuf.append(url_tx);

		return getCardParamsHt;
	}
	
	/**
	 * Returns the session from the last successful submitUserReg or checkUserAuth; it is empty
	 * before either succeeds.
	 */
	public final String getSsnId()
    {
        return ssnId;
    }
	
	/**
	 * Exposes the underlying client held by the wrapper, so callers share its connection state
	 * with this portal.
	 */
	public final HttpClient getHttpClient()
    {
        return httpClient.getHttpClient();
    }

	/**
	 * Sends get_acc_c with a small package under head 0x01: the length-prefixed PAN, 5F34 and
	 * 5F24. It uses the sessionId from loadInitRegister and tries up to three times. The reply
	 * goes through parseResponse, which sets the shared account type and key that buildLoadParams
	 * later writes. It returns null when no reply arrives.
	 */
	public final String getAccountInfo()
	{
	    String url = urlFox;
	    // 128 bytes is enough only while the PAN, 5F34 and 5F24 together stay under that size.
	    byte dataPackage[] = new byte[128];
	    int dataPackageIdx = 0;
	
		// PAN, prefixed with its length
		CTLV_Obj ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 90);
		// The tag 90 passed to findTlv above equals 0x5A, the same PAN tag the other builders read
		// first.
		int length = ctlvObj.getLength();
		byte aidData[] = ctlvObj.getValue();
		dataPackage[dataPackageIdx] = (byte)(length & 0xff);
		dataPackageIdx = dataPackageIdx + 1;
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;

		int dataLenCount = 0;
		dataLenCount += 1;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x5F34);
		length = ctlvObj.getLength();
		byte aidData2[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData2[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x5F24);
		length = ctlvObj.getLength();
		byte aidData3[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData3[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

	    // Example: a 10-byte PAN, a 1-byte 5F34 and a 3-byte 5F24 give a body of 1+10+1+3 = 15, so
	    // the header is 01 00 0F.
	    byte pkgData[] = new byte[dataLenCount + 3];
	    pkgData[0] = 0x01;
	    pkgData[1] = (byte)((dataLenCount >> 8) & 0xff);
		pkgData[2] = (byte)(dataLenCount & 0xff);
		System.arraycopy(dataPackage, 0, pkgData, 3, dataLenCount);
		
		Hashtable hashTable = new Hashtable();
		hashTable.put("type", "card");
		hashTable.put("opcode", "get_acc_c");
		hashTable.put("mobile", MobileNetInfo.mobile);
		hashTable.put("data", Base64Func.Base64Encode(pkgData));

		// up to three attempts
		int i = 0;
		String responseStr = "";
		do
		{
		    StringBuffer sbf = new StringBuffer("");
		    // This is sessionId from loadInitRegister, not the ssnId used by checkUserAuth.
		    String urlnew = (new StringBuilder(String.valueOf(url))).append(";jsessionid=").append(sessionId).toString();
		    int j = httpClient.sendRequest(urlnew, hashTable, sbf);
		    if(j == 0)
		    {
		        responseStr = sbf.toString();
		        break;
		    }
		    i++;
		}
		while(i < 3);

		// Any non-empty reply goes to parseResponse, so the caller may get null, the 0x90 head
		// error text, or the trimmed hex key.
		if(responseStr != null && responseStr.length() > 0)
		{
			return parseResponse(responseStr);
		}
		else
		{
		    return null;
		}
	}
	
	/**
	 * Builds the same get_acc_c table as getAccountInfo without sending it. The caller can decode
	 * the returned data with parseResponse, or with parseHexPayload when it holds only the Base64
	 * data.
	 */
	public final Hashtable buildGetAccParams()
	{
		String url = urlFox;
		byte dataPackage[] = new byte[128];
		int dataPackageIdx = 0;
	
		// PAN, prefixed with its length
		CTLV_Obj ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 90);
		// As in getAccountInfo, tag 90 is the decimal form of 0x5A.
		int length = ctlvObj.getLength();
		byte aidData[] = ctlvObj.getValue();
		dataPackage[dataPackageIdx] = (byte)(length & 0xff);
		dataPackageIdx = dataPackageIdx + 1;
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData[i];
		}
		dataPackageIdx += length;

		int dataLenCount = 0;
		dataLenCount += 1;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x5F34);
		length = ctlvObj.getLength();
		byte aidData2[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData2[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

		ctlvObj = BaseUtils.findTlv(termApp.emvCardApp.dataObjects, 0x5F24);
		length = ctlvObj.getLength();
		byte aidData3[] = ctlvObj.getValue();
		for(int i = 0; i < length; i++)
		{
			dataPackage[i + dataPackageIdx] = aidData3[i];
		}
		dataPackageIdx += length;
		dataLenCount += length;

	    byte pkgData[] = new byte[dataLenCount + 3];
	    pkgData[0] = 0x01;
	    pkgData[1] = (byte)((dataLenCount >> 8) & 0xff);
		pkgData[2] = (byte)(dataLenCount & 0xff);
		System.arraycopy(dataPackage, 0, pkgData, 3, dataLenCount);
		
		Hashtable hashTable = new Hashtable();
		hashTable.put("type", "card");
		hashTable.put("opcode", "get_acc_c");
		hashTable.put("mobile", MobileNetInfo.mobile);
		hashTable.put("data", Base64Func.Base64Encode(pkgData));
		
		return hashTable;
	}
}
