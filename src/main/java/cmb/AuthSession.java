package cmb;

/**
 * One business group's token session (PBAuthToken): the id it was registered under, the base
 * address its pages are signed on, the token, and the address that refreshes it.
 */
public class AuthSession {

	public String tokenId = "";
	public String sessionKey = "";
	public String baseUrl = "";
	public String refreshUrl = "";
	public String token = "";

	public String userId = "";
	public String sessionId = "";
	public String accountId = "";
	public String clientId = "";
	public String customerId = "";
	public String accountNo = "";
	public String ids = "";
	public String idsValue = "";

	/**
	 * @param id the id the token was asked for (also its session key)
	 * @param url the base address returned for it (also where it is refreshed)
	 * @param interval refresh interval the server gave (kept as the refresh stamp)
	 * @param tokenValue the token
	 */
	public void init(String id, String url, String interval, String tokenValue) {
		tokenId = id == null ? "" : id;
		sessionKey = tokenId;
		baseUrl = url == null ? "" : url;
		refreshUrl = baseUrl;
		token = tokenValue == null ? "" : tokenValue;
		sessionId = tokenId;
		clientId = AppConfig.clientId;
	}
}
