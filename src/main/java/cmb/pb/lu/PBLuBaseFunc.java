/*
 * Static helpers for a mobile client: they build request URLs from XML message elements, download
 * config text, build a user-agent string, attach back-key and touch handling to views, open web
 * pages in PBWebViewActivity and route commands to tabs or to login. fetchUrl is the main path. It
 * reads attributes from msgdoc and splits a parameter string. It then resolves a host from the
 * default address, the store helper or Do2GetUrlByMessage, and passes it through buildUrl,
 * normalizeUrl and then appendSuffixIfMatch or buildRequestUrl with appendLocation. Shared state
 * lives in the AppState singleton: the login flag, the sessions map keyed by group id, the gateway
 * host and port, and the config text. Routing methods read the login flag to choose
 * PBEntryActivity (not logged in) or PBContainerActivity (logged in).
 */
package cmb.pb.lu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import cmb.pb.ctl.PBMainCtrl;
import cmb.pb.ctl.PBMainCtrlFactory;
import cmb.pb.ui.LoginActivity;
import cmb.pb.ui.PBContainerActivity;
import cmb.pb.ui.PBEntryActivity;
import cmb.pb.ui.PBWebViewActivity;
import cmb.pb.ui.UIStandardTemplateActivity;
import cmb.pb.util.CrashApplication;
import cmb.XmlUtils;
import cmb.AppConfig;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.ActivityHolder;
import cmb.Navigator;
import cmb.CommandUtils;
import cmb.AppUtils;
import cmb.HttpClient2;
import cmb.AuthSession;
import cmb.GpsHelper;
import cmb.ConfirmDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.dom4j.Element;

/**
 * 客户端通用函数类
 * 提供通用的客户端函数入口，供客户端其它业务逻辑调用
 */
public class PBLuBaseFunc {
	
	/**日志标签*/
	private static String logTag = StringDecoder.toString("");
	
	/**令牌校验失败且返回码匹配时返回的结果*/
	public static String defaultResult = StringDecoder.toString("");
	
	/**
	 * 判断该节点是否为标记性构造
	 * 
	 * @param etNode 要判断的节点
	 * @return 是否存在标记性构造
	 */
	public static boolean isMarkedElement(Element etNode) {
		// The element counts as marked only when XmlUtils reports type 0 and the mapping attribute
		// is present and contains the marker; a missing attribute gives false rather than an
		// exception.
		int xtp = XmlUtils.getType(etNode);		// 构造类型
		String xpn = XmlUtils.getAttribute(etNode, StringDecoder.toString(""));// 获取构造内的映射
		if (xtp == 0 && xpn != null && xpn.contains(StringDecoder.toString(""))) {// 类型是构造且含有标记
			return true;					// 返回true
		}
		return false;						// 否则返回false
	}
	
	/**
	 * 业务组名匹配时在URL后追加参数
	 * 
	 * @param prefix	URL前缀
	 * @param groupName	业务组名
	 * @return	URL或追加参数后的字符串
	 */
	public static String appendSuffixIfMatch(String prefix, String groupName) {
		// A null group name returns prefix unchanged. When a match occurs, prefix must be
		// non-null, because contains is called on it.
		if (groupName != null) {
			// Candidates are checked in array order and the first match stops the loop. A name
			// matches by equality or by starting with the candidate plus the separator text.
			final String[] uats = {"", "", ""};
			
			boolean isMatch = false;		// 是否匹配
			for (int i=0; i<uats.length; i++) {
				// 业务组名匹配
				if (groupName.equals(uats[i]) 
						|| groupName.startsWith(uats[i] + "")) {
					isMatch = true;			// 设置匹配
					break;
				}
			}
			
			if (isMatch) {
				String tmpAppend = StringDecoder.toString("");		// 临时追加的字符串
				
				// The alternative append text is used only when prefix contains neither of the two
				// checked substrings; otherwise the text decoded above is appended.
				if (!prefix.contains("") 
						&& !prefix.contains("")) {
					tmpAppend = StringDecoder.toString("");
				}
				
				prefix = prefix + tmpAppend;// 拼接字符串
			}
		}
		
		return prefix;
	}

	 /**
     * URL含定位标记时去掉该标记，并在位置信息可用时追加经纬度
     * @param context 上下文
     * @param url 请求前缀
     * @return 经过参数检测处理的url
     */
	public static String appendLocation(Context context, String url) {
		// URL含定位标记参数
		if (url.contains(StringDecoder.toString(""))) {
			// 去掉该参数
			url = url.replace(StringDecoder.toString(""), "");
			// 获取GPS位置信息
			Location location = GpsHelper
					.getLocation(context);
			// 位置信息获取成功
			if (location != null) {
				// 获取纬度
				double La = location.getLatitude();
				// 获取经度
				double Lb = location.getLongitude();
				// 在地址后追加经纬度
				if (!url.contains("")) {
					// The two branches differ only in the leading text placed before latitude and
					// longitude, chosen by whether url already contains the checked substring.
					// Both append latitude first, then longitude, as Java double text.
					url = url + StringDecoder.toString("") + La
							+ StringDecoder.toString("") + Lb;
				} else {
					url = url + StringDecoder.toString("") + La
							+ StringDecoder.toString("") + Lb;
				}
			}
		} else {
			// 重置位置信息上传控制参数 
			GpsHelper.resetUpload();
		}
		// url must be non-null on entry. When the marker was present, it is removed even if no
		// location could be read, so the caller never sees the marker. When the marker is absent,
		// only the upload control is reset.
		return url;
	}
	
	/**
	 * 重置位置信息上传控制参数
	 */
	public static void resetLocation(){
		// Resets the GPS upload control; fetchUrl calls this after every URL built through its
		// request-URL branch, and afterLogin calls it for a new session.
		GpsHelper.resetUpload();
	}
	
	/**
	 * 登录成功后：新的登录会话重新开始位置信息上传
	 */
	public static void afterLogin() {
		resetLocation();
	}
	
	/**
	 * 判断是否为异常消息
	 * @param msgdoc 响应信息
	 * @return 未找到值或值不匹配任一标志时为true
	 */
	public static boolean isInvalidResponse(Element msgdoc)
	{
		// The value comes from the ancestor walk in findNodeValue, so a response without a
		// matching ancestor yields null and is treated as invalid.
		String str = findNodeValue(msgdoc);
		String flag1 = "";
		String flag2 = "";
		String flag3 = StringDecoder.toString("");
		String flag4 = StringDecoder.toString("");
		
		AppUtils.logDebug(logTag, StringDecoder.toString("")+str);
		if(str == null)
		{
			return true;
		}else if(str.equals(flag1) || str.equals(flag2) || str.equals(flag3) || str.equals(flag4)){
			// 匹配任一标志
			return false;
		}
		// Any non-null value that equals none of the four flags is invalid; the comparison is
		// exact and case-sensitive.
		return true;
	}
	
	/**
	 * 沿父节点向上查找，父节点属性匹配时返回其下一级节点的属性值
	 * @param header 起始节点
	 * @return 节点的值
	 */
	public static String findNodeValue(Element header){
		// A null header returns null without walking.
		if(header != null)
		{
			// node is the ancestor under test and lastnode trails one level below it. The value
			// returned is always read from the child on the path, not from the matching ancestor
			// itself.
			Element node = header.getParent();
			Element lastnode  = header;
			while(node != null)
			{
				String id = XmlUtils.getAttribute(node, StringDecoder.toString(""));
				if(id == null)
				{
					// The first ancestor without the id attribute ends the search. Example:
					// header→P→G; if P lacks the attribute the result is null even if G would
					// match; if P matches, header's own attribute is returned; if P has another
					// value and G matches, P's attribute is returned.
					return null;
				}else if(id.equals(""))
				{
					return XmlUtils.getAttribute(lastnode, StringDecoder.toString(""));
				}
				lastnode = node;
				node = node.getParent();
			}
			// Reaching the root without a match also gives null.
			return null;
		}
		return null;
	}
	
	
	
	/**
	 * 根据参数配置获取URL信息
	 * 
	 * @param act	访问当前URL的Activity，用于获取GPS等设备信息
	 * @param msgdoc	含URL构建参数的XML
	 * @param def	默认URL
	 * @param filter	URL后缀
	 * @return	URL返回字符串
	 * @throws Exception 
	 */
	public static String fetchUrl(Activity act, Element msgdoc, String def, 
			String filter) throws Exception {
		
		// 获取参数配置串
		String type = XmlUtils.getAttribute(msgdoc, StringDecoder.toString(""));
		// 读取配置属性（结果未使用）
		XmlUtils.getAttribute(msgdoc, StringDecoder.toString(""));
		// 获取业务组名编号
		String code = XmlUtils.getAttribute(msgdoc, StringDecoder.toString(""));
		// 获取页面标识
		String id = XmlUtils.getAttribute(msgdoc, StringDecoder.toString(""));
		// 若为空或长度为0，尝试从上下文中获取
		if (id == null || id.length() == 0) {
			// The page id falls back in three steps: its own attribute, then an inherited
			// attribute from ancestors, then AppConfig.defaultGroup, so id is never empty after
			// this block unless defaultGroup is.
			id = XmlUtils.getInheritedAttribute(msgdoc, StringDecoder.toString(""));
			// 再次判空
			if (id == null || id.length() == 0) {
				// 若依然为空，使用默认业务组
				id = AppConfig.defaultGroup;
			}
		}

		/***************** 参数核查处理 ******************/
		
		Vector<String> v = new Vector<String>();// 定义参数存储向量
		// After splitting, v holds [group name, host, further parameters...]; at least two entries
		// are required.
		AppUtils.logDebug(logTag, StringDecoder.toString("") + code + StringDecoder.toString("")
				+ type);
		// 参数配置串为空、解析失败或参数少于2个时报错
		if (type == null || !AppUtils.splitParameters(type, v) ||
				v.size() < 2)
		{
			throw new Exception(StringDecoder.toString(""));
		} else if (v.size() > 3) {// 长度大于3表示有附加参数
			// With exactly four entries, an id-bearing entry is appended as the fifth. With five
			// or more, it is inserted at index 4 only if the existing fifth entry lacks the
			// marker, shifting later entries right. Two or three entries are left unchanged.
			// Example: [g,h,a,b] becomes [g,h,a,b,X+id].
			if (v.size() == 4) {// 只有1个附加参数
				v.add(StringDecoder.toString("") + id);
			} else if (v.get(4).indexOf(StringDecoder.toString("")) < 0) {
				v.insertElementAt(StringDecoder.toString("") + id, 4);
			}
		}
		
		String groupName = v.get(0);		// 获取业务组名
		String host  = v.get(1);			// 获取主机地址
		
		if (!AppUtils.isEmpty(def)) {// 默认地址不为空
			// A non-empty def replaces the configured host before Do2GetUrlByMessage is built, so
			// that helper receives def as its command when one is given.
			host = def;						// 改为默认地址
		}
		// 判断业务组是否匹配第一个标识
		boolean isFl = groupName.equals(StringDecoder.toString(""));
		// 判断业务组是否匹配第二个标识
		boolean isEb = groupName.equals(StringDecoder.toString(""));
		
		// projectName stays null when the first child or its named element is missing; the later
		// login-state check compares it directly.
		Element switchElement = XmlUtils.getChild(msgdoc, 0);// 获取0号子节点
		Element projectElement = null;		// 配置信息
		if (switchElement != null) {
			projectElement = switchElement.element(StringDecoder.toString(""));// 获取配置信息
		}
		String projectName = null;			// 配置名
		if (projectElement != null) {
			projectName = projectElement.getText();// 获取配置名
		}
							
		// msg drops the group name: msg[i] = v[i+1], and only msg[2] (the fourth entry of v) is
		// encoded. Example: v=[g,h,p1,p2] gives msg=[h,p1,enc(p2)].
		Object[] msg = new Object[v.size() - 1];// 待传给接口的参数
		for (int i=0; i<v.size()-1; i++) {
			msg[i] = v.get(i + 1);			// 获取业务组名后面的参数
			
			if ((i+1) == 3) {				// 第3个参数需编码
				msg[i] = CommandUtils.encode((String) msg[i], 
						StringDecoder.toString(""));
			}
		}
		
		// 核心调用函数
		Do2GetUrlByMessage do2GetUrlByMessage
		 = new Do2GetUrlByMessage(host, msg);
		
		/***************** 核心逻辑处理 ******************/
		
		if (isFl) {
			if (!AppUtils.isEmpty(def)) {
				host = def;					// 地址改为默认地址
			}
		} else if (isEb) {
			if (!AppUtils.isEmpty(def)) {
				host = def;
			} else {
				// For this group without a default address, the host is read from msgdoc's first
				// child text through CMBStoreFunc.
				host = CMBStoreFunc.readFirstChildText(msgdoc);
			}
		} else {// 其他地址获取逻辑
			// Other groups resolve the host synchronously through runControlFallback; a failed
			// call leaves host null, which later sends the flow into the request-URL branch.
			host = do2GetUrlByMessage.execute();
		}
		
		/***************** 核心逻辑处理 ******************/ 
		
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + host);
		
		// The suffix is joined and possibly encoded first, then client parameters are appended, so
		// normalizeUrl sees the suffix's own query text when choosing its connector.
		host = buildUrl(host, filter);		// 拼接后缀，得到基本地址
		host = normalizeUrl(host);			// 按需追加参数
		// The first branch covers non-null hosts of other groups that lack the checked marker, and
		// this group when not logged in and the projectName check passes. Everything else,
		// including a null host, takes the else branch.
		if ((!isEb && host != null && !host.contains(StringDecoder.toString(""))) 
				|| 
			(isEb && !"".equals(projectName) && 
			!AppState.getInstance().isLoggedIn())) {
			host = appendSuffixIfMatch(host, code);
		} else {
			StringBuffer errMsg = new StringBuffer();
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + host);

			if (isEb && AppState.getInstance().isLoggedIn() )
			{
				
				// For this group when logged in, the store helper builds the URL. A non-null
				// result returns at once only when errMsg also matches the expected text. A null
				// result throws with errMsg, so the request-URL fallback is skipped for this
				// group.
				host = CMBStoreFunc.buildStoreUrl(msgdoc, def,errMsg);
				// 拼url成功返回
			
				if(host != null &&errMsg.toString().equalsIgnoreCase(StringDecoder.toString("")))
				{
					return host;
				}else{
					// URL拼接错误，中断后续请求
					if(host == null){
						throw new Exception(errMsg.toString());
					}
				}
			}
			
			if(host == null)
			{
				// The fallback uses the page id as group and msg[2], the encoded fourth parameter,
				// as path; msg has that element only when v held at least four entries.
				host = buildRequestUrl(id, (String)msg[2], errMsg);
				
			}
		
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + host);
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")
					+ errMsg.toString());
			
			// 客户端标识与指定值不一致时追加定位参数
			if (host != null && !AppUtils.sameText(AppConfig.clientName, 
					StringDecoder.toString(""))) {
				AppUtils.logDebug(logTag, StringDecoder.toString("")
						+ AppConfig.clientName
						+ StringDecoder.toString(""));
				// 添加GPS地址信息
				host = appendLocation(act, host);
			}
			// 重置GPS上报控制参数
			resetLocation();
			
			// A null host becomes empty text, so an exception is thrown only when errMsg has
			// content. An empty host with an empty errMsg is returned to the caller as "".
			if (host == null) {
				host = "";
			}
			
			// 返回值为空且错误信息不为空则抛出错误
			if (host.length() <= 0 && errMsg.length() > 0) {
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") 
						+ errMsg.toString());
				// 抛出错误提示
				throw new Exception(errMsg.toString());
			}
		}
		
		return host;
	}
	

	/**
	 * 拼接后缀，得到基本地址
	 * 
	 * @param host	主机地址
	 * @param suffix	后缀
	 * @return	URL字符串
	 */
	private static String buildUrl(String host, String suffix) {
		// 主机地址不为空且后缀不为空
		if (host != null && !AppUtils.isEmpty(suffix)) {
			// Nothing changes when host is null or suffix is empty; both checks are needed because
			// concatenation would otherwise add the text "null".
			String tmpAppend = "";
			if (!host.contains("")
					&& !host.contains("")) {
				tmpAppend = "";
			}
			
			// 去掉后缀的首字符
			if (!AppUtils.isEmpty(suffix) && 
					(suffix.startsWith("") || suffix.startsWith(""))) {
				// Only one leading character is removed, so a suffix beginning with two such
				// characters keeps the second.
				suffix = suffix.substring(1);
			}
			
			// URL为host和后缀的拼接
			host = host + tmpAppend + suffix;
			
			// 待解析的URL
			String exURL = host;
			
			// URL参数Hashtable
			Hashtable<String, String> ht = Navigator.parseParams(exURL);
			String key = "";
			String value = "";
			String encodeFlag = "";
			
			key = ht.get(StringDecoder.toString(""));
			value = ht.get(StringDecoder.toString(""));
			encodeFlag = ht.get(StringDecoder.toString(""));
			
			// 是否需要转码
			boolean isNeedEnc = StringDecoder.toString("").equalsIgnoreCase(key) 
					&& !AppUtils.isEmpty(value);
			
			// The whole joined URL is encoded only when the key parameter equals the checked name
			// and the value parameter is non-empty.
			if (isNeedEnc) {
				host = Navigator.encodeUrl(host, StringDecoder.toString(""));
			}
		}
		
		return host;
	}
	
	/**
	 * 地址不含指定内容时追加对应参数
	 * 
	 * @param host	主机地址
	 * @return	URL字符串
	 */
	private static String normalizeUrl(String host) {
		// Null or empty hosts are returned as is, which keeps null flowing to the null checks in
		// fetchUrl.
		if (host == null || host.length() == 0) {// 主机地址为空或长度为0
			return host;					// 返回主机地址
		}
		
		// URL字符串追加部分
		String appendUrl = "";
		String httpStr = StringDecoder.toString("");
		// The two parts are tested case-insensitively against the host and added only when absent,
		// so calling this again on its own output adds nothing.
		if (!host.toLowerCase().contains(httpStr.toLowerCase())) {
			appendUrl = "" + StringDecoder.toString("");
		}
		
		String httpGwStr = StringDecoder.toString("");
		if (!host.toLowerCase().contains(httpGwStr.toLowerCase())) {
			// Both branches add the client name; they differ only in the separator, chosen by
			// whether the first part was already added.
			if (appendUrl.length() == 0) {
				appendUrl = appendUrl + StringDecoder.toString("") + AppConfig.clientName;
			} else {
				appendUrl = appendUrl + StringDecoder.toString("") + AppConfig.clientName;
			}
		}
		if (appendUrl.length() == 0) {
			return host;					// 返回主机地址
		}
		
		String connStr = "";			// URL连接符
		// The connector before the appended parameters depends on whether host already contains
		// the checked substring.
		if (host.contains("")) {
			connStr = "";
		}
		host += connStr + appendUrl;		// 拼接URL
		
		return host;
	}
	
	/**
	 * 获取config
	 * 
	 * @return	0表示获取config成功，-1表示失败
	 */
	public static int fetchConfig() {
		// Returns 0 only when a non-empty body was downloaded and stored in AppState.configText;
		// every other outcome, including a URL lookup error, returns -1 and leaves configText
		// unchanged.
		String TAG = StringDecoder.toString("");
		int rst = -1;
		String cfgUrl;
		try {
			// 获取config下载地址
			cfgUrl = PBUrlUtils.resolveUrl(StringDecoder.toString(""));
		} catch (Exception e) {
			return rst;
		}
		
		if (AppUtils.isEmpty(cfgUrl)) {
			rst = -1;
		} else if (AppUtils.isEmpty(cfgUrl)) {
			AppUtils.logDebug(TAG, StringDecoder.toString(""));
			rst = -1;
		} else {
			AppUtils.logDebug(TAG, StringDecoder.toString("") + cfgUrl);
			
			try {
				// The config query parameter from AppState is added only when the URL lacks the
				// marker, and the connector is chosen by the same two-substring test used
				// elsewhere in this class.
				if (!cfgUrl.contains(StringDecoder.toString(""))) {
					String cfgParam = "" + StringDecoder.toString("")
							+ AppState.getInstance().configQuery;
					String cfgUrlAppend = "";
					if (!cfgUrl.contains("")
							&& !cfgUrl.contains("")){
						cfgUrlAppend = "";
					}
					cfgUrl = cfgUrl + cfgUrlAppend + cfgParam;
				}
				
				/*下载config*/
				AppUtils.logDebug(TAG, StringDecoder.toString("") + cfgUrl);
				byte[] rcb = HttpClient2.getInstance()
						.get(cfgUrl, null);// 返回字节数组
				if (rcb != null && rcb.length != 0) {
					// The bytes are decoded with the named charset; an unsupported name throws and
					// is caught below as a failure.
					String cfg = new String(rcb, StringDecoder.toString(""));
					AppUtils.logDebug(TAG, StringDecoder.toString("") + cfg);
					AppUtils.logDebug(TAG, StringDecoder.toString("")
							+ String.valueOf(cfg.length()));
					
					AppState.getInstance().configText = cfg;// 保存config
					rst = 0;
				} else {
					AppUtils.logDebug(TAG, StringDecoder.toString(""));
					rst = -1;
				}
			}catch (Exception e) {
				AppUtils.logDebug(TAG, StringDecoder.toString("") + e.getMessage());
				rst = -1;				// 获取config失败
			}
		}
		return rst;
	}
	
	/**
	 * 获取UserAgent字符串
	 * 
	 * @return	UserAgent字符串
	 */
	public static String buildUserAgent() {
		// The model segment comes from a decoded constant, not from Build fields; only the OS
		// release and AppConfig.clientName vary at runtime.
		StringBuffer ua = new StringBuffer();
		
		String sysVersion = Build.VERSION.RELEASE;
		String productModel = StringDecoder.toString("");
		String clientName = AppConfig.clientName;

		// 添加参数
		ua.append(StringDecoder.toString(""));
		ua.append(StringDecoder.toString("") + productModel + StringDecoder.toString("")); 
		ua.append(StringDecoder.toString("") + sysVersion + StringDecoder.toString("")); 
		ua.append(StringDecoder.toString("") + clientName + StringDecoder.toString("")); 
		ua.append(StringDecoder.toString(""));
		
		return ua.toString();				// 返回UserAgent字符串
	}
	
	/**
	 * 返回键处理函数
	 * 
	 * @param v	触发本函数对象
	 */
	public static void handleBack(View v) {
		if (v != null) {
			// setOnKeyListener replaces any listener already on v. Only key-up events are
			// forwarded, so key-down events return false and continue to other handlers.
			v.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					return event.getAction() == KeyEvent.ACTION_UP && dispatchKeyEvent(keyCode, event);
				}
			});
		}
	}
	
	/**
	 * 刷新页面函数
	 * 
	 * @param v	触发本函数对象（未使用）
	 */
	public static void refreshView(View v) {
		// The view argument is not read; the login flag alone chooses which activity's right menu
		// is toggled.
		if (!AppState.getInstance().isLoggedIn()) {
			PBEntryActivity.toggleRightMenu();
		} else {
			PBContainerActivity.toggleRightMenu();
		}
	}
	
	/***
	 * 接管按键的处理方法
	 * 
	 * @param keyCode	拦截到的事件码
	 * @param event		拦截到的事件对象
	 * @return			是否拦截成功
	 */
	public static boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
		try {
			if (!AppState.getInstance().isLoggedIn()) {
				return PBEntryActivity.handleBackKey(keyCode, event);
			} else {
				return PBContainerActivity.handleBackKey(keyCode, event);
			}
		} catch (Exception e) {
			// Any exception from the activity handlers yields false, so the key event is left for
			// the default handling.
			return false;
		}
	}
	
	/**
	 * 防止界面被覆盖劫持：窗口被其他界面遮挡时不接收触摸
	 * 
	 * @param v	要保护的控件（可为null）
	 */
	public static void protectView(View v) {
		if (v != null) {
			// With this flag, Android discards touches delivered while another visible window
			// covers the view's window.
			v.setFilterTouchesWhenObscured(true);
		}
	}
	
	/**
	 * 打开help页面
	 * 
	 * @param context
	 */
	public static void openHelpPage(Context context) {
		try {
			// The target is built from the decoded host, the default group's session token (empty
			// when no session exists), the client name, and the gateway host and port, then opened
			// in PBWebViewActivity in URL mode.
			String hostUrl = StringDecoder.toString("");	// 主机
			String pbAuthToken = "";			// PB令牌变量
			AuthSession authSession = 
					(AuthSession) 
					AppState.getInstance().
					sessions.
					get(AppConfig.defaultGroup);
			if (authSession != null) {		// 获取到有效会话
				pbAuthToken = 
						authSession.token;// 获取PB令牌
			}
		
			if (!hostUrl.contains("")) {
				hostUrl = hostUrl + "";
			} else {
				hostUrl = hostUrl + "";
			}
			String toUrl = hostUrl
					+ StringDecoder.toString("")
					+ pbAuthToken
					+ StringDecoder.toString("")
					+ ""
					+ StringDecoder.toString("")
					+ AppConfig.clientName
					+ StringDecoder.toString("")
					+ AppState.getInstance().gateway.host
					+ StringDecoder.toString("")
					+ AppState.getInstance().gateway.port;
			Intent designatedIntent = new Intent();
			// 设置指定标记：一般指定模式
			designatedIntent.putExtra(
					StringDecoder.toString(""),
					PBWebViewActivity.MODE_URL);
			// 携带的目标页面URL
			designatedIntent.putExtra(StringDecoder.toString(""),
					toUrl);		
			designatedIntent.setClass(context,
					PBWebViewActivity.class);
			// 跳转前台界面
			context.startActivity(designatedIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * 打开服务页面
	 * 
	 * @param context
	 */
	public static void openServicePage(Context context) {
		try {
			// Same construction as openHelpPage with a different decoded host; the token is empty
			// when the default group has no session.
			String hostUrl = StringDecoder.toString("");	// 主机
			String pbAuthToken = "";			// PB令牌变量
			AuthSession authSession = 
					(AuthSession) 
					AppState.getInstance().
					sessions.
					get(AppConfig.defaultGroup);
			if (authSession != null) {		// 获取到有效会话
				pbAuthToken = 
						authSession.token;// 获取PB令牌
			}
		
			if (!hostUrl.contains("")) {
				hostUrl = hostUrl + "";
			} else {
				hostUrl = hostUrl + "";
			}
			String toUrl = hostUrl
					+ StringDecoder.toString("")
					+ pbAuthToken
					+ StringDecoder.toString("")
					+ ""
					+ StringDecoder.toString("")
					+ AppConfig.clientName
					+ StringDecoder.toString("")
					+ AppState.getInstance().gateway.host
					+ StringDecoder.toString("")
					+ AppState.getInstance().gateway.port;
			Intent designatedIntent = new Intent();
			// 设置指定标记：一般指定模式
			designatedIntent.putExtra(
					StringDecoder.toString(""),
					PBWebViewActivity.MODE_URL);
			
			// 携带的目标页面URL
			designatedIntent.putExtra(StringDecoder.toString(""),
					toUrl);		
			designatedIntent.setClass(context,
					PBWebViewActivity.class);
			// 跳转前台界面
			context.startActivity(designatedIntent);
		} catch (Exception e) {
		}
	}
	
	/*
	 * 打开主页面
	 */
	public static void openMainPage(Context context){
		try {
			// Same construction as openHelpPage, starting from a decoded base address; the base is
			// logged before the token is added.
			String appBase = StringDecoder.toString("");
			AppUtils.logDebug(logTag, StringDecoder.toString("") + appBase);
			
			String pbAuthToken = "";			// PB令牌变量
			AuthSession authSession = 
					(AuthSession) 
					AppState.getInstance().
					sessions.
					get(AppConfig.defaultGroup);
			if (authSession != null) {		// 获取到有效会话
				pbAuthToken = 
						authSession.token;// 获取PB令牌
			}
			if (!appBase.contains("")) {
				appBase = appBase + "";
			} else {
				appBase = appBase + "";
			}
			String toUrl = appBase
					+ StringDecoder.toString("") 
					+ pbAuthToken
					+ StringDecoder.toString("")
					+ ""
					+ StringDecoder.toString("")
					+ AppConfig.clientName
					+ StringDecoder.toString("")
					+ AppState.getInstance().gateway.host
					+ StringDecoder.toString("")
					+ AppState.getInstance().gateway.port;
			Intent designatedIntent = new Intent();
			// 设置指定标记：一般指定模式
			designatedIntent.putExtra(StringDecoder.toString(""),
					PBWebViewActivity.MODE_URL);
			
			// 携带的目标页面URL
			designatedIntent.putExtra(StringDecoder.toString(""),
					toUrl);		
			designatedIntent.setClass(context,
					PBWebViewActivity.class);
			// 跳转前台界面
			context.startActivity(designatedIntent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 页面跳转方法
	 * 
	 * @param code	“按钮”型命令标识
	 * @param data	参数字符串
	 * @return	是否成功：是则true，否则false
	 */
	public static boolean navigate(String code, String data) {
		AppUtils.logInfo(logTag, StringDecoder.toString("") + code + StringDecoder.toString("")
				+ data);
		
		try {
			// Before login, tab commands switch PBEntryActivity to each tab whose tag matches and
			// open the page there; all other commands go to the login screen. After login, the
			// first code segment selects a PBContainerActivity tab.
			if (!AppState.getInstance().isLoggedIn()) {// 未登录
				AppUtils.logInfo(logTag, StringDecoder.toString(""));		
				
				if (CommandUtils.matchesPrimaryTab(code)) {
					AppUtils.logInfo(logTag, StringDecoder.toString(""));
					// 切换到匹配的标签页
					for (int i=0; i<PBEntryActivity.tabCount; i++) {
						if (StringDecoder.toString("").equalsIgnoreCase(PBEntryActivity.tabTags[i])) {
							PBEntryActivity.instance.tabHost.setCurrentTab(i);
							PBEntryActivity.currentTab = i;
							
							AppUtils.logInfo(logTag, StringDecoder.toString(""));
							// 跳转到指定页面
							UIStandardTemplateActivity activity = 
									(UIStandardTemplateActivity) PBEntryActivity.activities[i];
							activity.openPage(code, data);
						}
					}
				} else if (CommandUtils.matchesSecondaryTab(code)) {
					AppUtils.logInfo(logTag, StringDecoder.toString(""));
					// 切换到匹配的标签页
					for (int i=0; i<PBEntryActivity.tabCount; i++) {
						if (StringDecoder.toString("").equalsIgnoreCase(PBEntryActivity.tabTags[i])) {
							PBEntryActivity.instance.tabHost.setCurrentTab(i);
							PBEntryActivity.currentTab = i;
							
							AppUtils.logInfo(logTag, StringDecoder.toString(""));
							// 跳转到指定页面
							UIStandardTemplateActivity activity = 
									(UIStandardTemplateActivity) PBEntryActivity.activities[i];
							activity.openPage(code, data);
						}
					}
				} else {
					AppUtils.logInfo(logTag, StringDecoder.toString(""));
					// 其他命令进入登录界面
					startLogin(code, data);
				}
			} else {
				AppUtils.logInfo(logTag, StringDecoder.toString(""));
				// Only the first segment of the split code is used to choose the tab; the full
				// code is still passed to openPage.
				final String[] xk = code.split(StringDecoder.toString(""));
				String xk0 = xk[0];				// 获取功能域
				
				int containerIndex = -1;		// 标签页索引
				
				if (xk0 != null) {
					
					AppUtils.logInfo(logTag, StringDecoder.toString(""));
					
					ArrayList<String> groupList = CommandUtils.getGroupList();
					boolean xk0InGroup = groupList != null 
							&& groupList.contains(xk0);
					
					// 功能域在业务组列表中，切换到标签页0
					if (xk0InGroup) {		
						containerIndex = 0;
						if (PBContainerActivity.instance != null) {
							PBContainerActivity.instance.selectTab(
									containerIndex);
						}
					}
			
					// 切换到标签页3
					else if ("".equals(xk0)) {	
						containerIndex = 3;
						if (PBContainerActivity.instance != null) {
							PBContainerActivity.instance.selectTab(
									containerIndex);
						}
					}
					// 切换到标签页2
					else if (StringDecoder.toString("").equals(xk0)) {	
						containerIndex = 2;
						if (PBContainerActivity.instance != null) {
							PBContainerActivity.instance.selectTab(
									containerIndex);
						}
					}else if(StringDecoder.toString("").equals(xk0)){
						// 切换到标签页1
						if (PBContainerActivity.instance != null) {
							PBContainerActivity.instance.selectTab(1);
						}
						return true;//直接返回，不需要设置页面跳转。
			
					}else{
						containerIndex = -1; 
					}
				}

				if (containerIndex < 0) {
					AppUtils.logInfo(logTag, StringDecoder.toString(""));
					// An unknown domain for the current role triggers the role-switch dialog and
					// reports false.
					showLoginDialog(code, data);
					return false;
				}

				// A tab whose activity was never created produces a toast and false instead of an
				// exception from openPage.
				if (PBContainerActivity.tabActivities[containerIndex] == null) {
					AppUtils.logInfo(logTag, StringDecoder.toString(""));
					AppUtils.showToast(ActivityHolder.getInstance().getCurrentActivity(), StringDecoder.toString(""));
					return false;
				}

				AppUtils.logInfo(logTag, StringDecoder.toString(""));
				// 跳转到指定页面
				UIStandardTemplateActivity activity = 
						(UIStandardTemplateActivity) 
						PBContainerActivity.tabActivities[containerIndex];
				activity.openPage(code, data);
			}
			
			return true;
		} catch (Exception e) {
			// A null code or any exception while switching tabs is caught here, reported with a
			// toast and returned as false.
			AppUtils.logInfo(logTag, StringDecoder.toString("") 
					+ e.toString());
			AppUtils.showToast(
					ActivityHolder.getInstance().getCurrentActivity(), 
					StringDecoder.toString("") 
					+ e.getMessage() + "");
		}
		
		// 不接管该事件，继续由上层View处理
		return false;
	} 
	
	/**
	 * 发起登录界面
	 * 
	 * @param code	“按钮”型命令标识
	 * @param data	参数字符串
	 */
	public static void startLogin(String code, String data) {
		// Does nothing when already logged in; the logged-in path uses showLoginDialog instead.
		if (!AppState.getInstance().isLoggedIn()) {
			String tagId = "";
			String loginCode = "";
			final String[] xk = code.split(StringDecoder.toString(""));
			
			// In the else branch xk0 is cleared after choosing the login entry, so the extra sent
			// below is then empty text; split never yields a null element, so the extra is always
			// put.
			String xk0 = xk[0];
			if ("".equalsIgnoreCase(xk0)) {
				tagId = StringDecoder.toString("");
				loginCode = AppConfig.tabTags[3];
			} else if (StringDecoder.toString("").equalsIgnoreCase(xk0)) {
				tagId = StringDecoder.toString("");
				loginCode = AppConfig.tabTags[3];
			} else {
				if ("".equalsIgnoreCase(xk0)) {
					tagId = StringDecoder.toString("");
					loginCode = AppConfig.tabTags[1];
				} else if ("".equalsIgnoreCase(xk0)) {
					tagId = StringDecoder.toString("");
					loginCode = AppConfig.tabTags[2];
				} else if (StringDecoder.toString("").equalsIgnoreCase(xk0)) {
					tagId = StringDecoder.toString("");
					loginCode = AppConfig.tabTags[3];
				}
				xk0 = "";
			}
			
			if (AppUtils.isEmpty(tagId)) {
				tagId = StringDecoder.toString("");
			}
			
			// Whatever branch ran above, the login code put in the intent is tabTags[3].
			loginCode = AppConfig.tabTags[3];
			
			// The current activity from ActivityHolder is both the intent context and the
			// launcher, so it must be non-null here.
			Activity myActivity = ActivityHolder.getInstance().getCurrentActivity();
			// 设置Intent
			Intent designatedIntent = new Intent();
			if (xk0 != null) {
				// 设置关联模式标记
				designatedIntent.putExtra(StringDecoder.toString(""), xk0);
			}
			designatedIntent.putExtra(StringDecoder.toString(""), code);
			designatedIntent.putExtra(StringDecoder.toString(""), "");
			AppUtils.logDebug(logTag, StringDecoder.toString("") + loginCode);
			designatedIntent.putExtra(StringDecoder.toString(""), loginCode);
			designatedIntent.putExtra(StringDecoder.toString(""), data);
			
			designatedIntent.setClass(myActivity, LoginActivity.class);
			myActivity.startActivity(designatedIntent);
		}
	}
	
	/**
	 * 引导登录函数
	 * 
	 * @param code	“按钮”型命令标识
	 * @param data	参数字符串
	 */
	public static void showLoginDialog(final 
			String code, final String data) {
		// Runs only while logged in: it offers to leave the current role and log in under another
		// entry.
		if (AppState.getInstance().isLoggedIn()) {// 进入引导登录
			final String yourRole = AppState.getInstance().getLoginType();// 获取角色
			String roleName = "";		// 当前角色的显示名
			final String keyStr;
			
			// The role checks are independent ifs, so if several tags matched, the last one would
			// set roleName.
			if (AppConfig.tabTags[0].equalsIgnoreCase(yourRole)) {
				roleName = StringDecoder.toString("");
			}
			
			if (AppConfig.tabTags[1].equalsIgnoreCase(yourRole)) {
				roleName = StringDecoder.toString("");
			}
			
			if (AppConfig.tabTags[2].equalsIgnoreCase(yourRole)) {
				roleName = StringDecoder.toString("");
			}
			
			if (AppConfig.tabTags[3].equalsIgnoreCase(yourRole)) {
				roleName = StringDecoder.toString("");
			}
			
			String key = "";
			String name = "";
			
			final String[] xk = code.split(StringDecoder.toString(""));

			String xk0 = xk[0];
			if ("".equalsIgnoreCase(xk0)) {
				name = StringDecoder.toString("");
				key = AppConfig.tabTags[1];
			} else if (StringDecoder.toString("").equalsIgnoreCase(xk0)) {
				name = StringDecoder.toString("");
				key = AppConfig.tabTags[1];
			} else {
				if ("".equalsIgnoreCase(xk0)) {
					name = StringDecoder.toString("");
					key = AppConfig.tabTags[1];
				} else if ("".equalsIgnoreCase(xk0)) {
					name = StringDecoder.toString("");
					key = AppConfig.tabTags[2];
				} else if (StringDecoder.toString("").equalsIgnoreCase(xk0)) {
					name = StringDecoder.toString("");
					key = AppConfig.tabTags[3];
				}
				xk0 = "";
			}
			
			if (AppUtils.isEmpty(name)) {
				name = StringDecoder.toString("");
			}
			
			// Unmatched codes fall back to tabTags[1] as the login entry and to a decoded default
			// name.
			if (AppUtils.isEmpty(key)) {
				key = AppConfig.tabTags[1];
			}
			
			// The values are copied into final locals because the click listener captures them
			// after this method returns.
			keyStr = key;
			final String avoidName = xk0;// 需避开的页面名称
			
			String toastStr = StringDecoder.toString("") 
					+ name
					+ StringDecoder.toString("")
					+ roleName 
					+ StringDecoder.toString("") 
					+ name 
					+ StringDecoder.toString(""); 
			
			final Activity myActivity = ActivityHolder.getInstance().getCurrentActivity();

			// 构造确认对话框实例
			final ConfirmDialog confirmationDialog = new ConfirmDialog(myActivity);			
			confirmationDialog.setTitle(StringDecoder.toString(""));			// 设置标题
			confirmationDialog.setMessage(toastStr);// 设置内容
			// 设置确定按钮
			confirmationDialog.setPositiveButton(
					StringDecoder.toString(""), new View.OnClickListener() {// 确定按钮的点击事件
				@Override
				public void onClick(View v) {// 响应点击
					// 取消弹出对话框
					confirmationDialog.cancel();
					// 首先取消之前的所有状态
					AppState.getInstance().resetState();
					// 设置Intent
					Intent designatedIntent = new Intent();
					if (avoidName != null) {// 如果需要避开的登录入口不为空,在目的界面时生效
						designatedIntent.putExtra(
								StringDecoder.toString(""), 
								avoidName);
					}
					designatedIntent.putExtra(
							StringDecoder.toString(""), 
							code);// 原页面Code
					designatedIntent.putExtra(
							StringDecoder.toString(""), 
							"");
					
					designatedIntent.putExtra(
							StringDecoder.toString(""), 
							keyStr);// 登录页面Code

					designatedIntent.putExtra(
							StringDecoder.toString(""), 
							data);
					// The previous role is passed along, so the entry screen can tell which role
					// was left.
					designatedIntent.putExtra(StringDecoder.toString(""), yourRole);
					designatedIntent
							.putExtra(
									StringDecoder.toString(""),
									StringDecoder.toString(""));
					designatedIntent.setClass(myActivity, 
							PBEntryActivity.class);
					myActivity.startActivity(designatedIntent);
					myActivity.finish();
				}
			});				
			confirmationDialog.setNegativeButton(
					StringDecoder.toString(""), 
					new View.OnClickListener() {// 取消按钮的点击事件
				@Override
				public void onClick(View v) {// 响应点击
					// Cancelling leaves the login state untouched.
					confirmationDialog.cancel();
				}
			});
			confirmationDialog.show();	// 显示对话框
		}
	}
	

	/**
	 * 获取配置开关
	 * 
	 * @param strNod	配置开关节点名
	 * @return	true表示打开，false表示关闭
	 */
	public static boolean isFlagEnabled(String strNod) {
		if (AppUtils.isEmpty(strNod)) {
			return false;
		}
		
		try {
			Element rootElement = null;	// XML根标签
			// The root depends on the login flag: the result element before login, the config
			// element after. The same switch name can therefore read different values in each
			// state.
			if (!AppState.getInstance().isLoggedIn()) {	// 未登录
				rootElement = CrashApplication.getInstance().getResultElement();
				
			} else {// 已登录
				rootElement = CrashApplication.getInstance().getConfigElement();
			}

			Element nodEle = XmlUtils.findElement(
					rootElement,StringDecoder.toString(""), strNod);
			
			if (nodEle == null) {
				return false;
			}
			
			// The switch is on only when its attribute equals one of two decoded values, ignoring
			// case. A missing element, an empty attribute or any exception gives false.
			String swtStr = XmlUtils.getAttribute(nodEle, StringDecoder.toString(""));
			
			if (AppUtils.isEmpty(swtStr)) {
				return false;
			} else if (swtStr.equalsIgnoreCase(StringDecoder.toString(""))
					|| swtStr.equalsIgnoreCase(StringDecoder.toString(""))) {
				return true;
			} else {
				return false;
			}
			
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 获取Element
	 * 
	 * @param strNod	配置开关节点名
	 * @return	Element
	 */
	public static Element findElement(String strNod) {
		// 字符串为空或长度为0
		if (AppUtils.isEmpty(strNod)) {
			return null;	//返回null
		}
		
		// Same lookup as isFlagEnabled, returning the element itself; a missing root or any
		// exception gives null.
		try {
			Element rootElement = null;							// XML根标签
			if (!AppState.getInstance().isLoggedIn()) {			// 未登录
				// 获取XML根标签
				rootElement = CrashApplication.getInstance().getResultElement();
			} else {											// 已登录
				// 获取XML根标签
				rootElement = CrashApplication.getInstance().getConfigElement();
			}
 
			// 获取传进来的节点
			Element nodEle = XmlUtils.findElement(
					rootElement,StringDecoder.toString(""), strNod);

			if (nodEle == null) {							// Element为空
				return null;									// 返回null
			}
			
			return nodEle;								// 返回获取到的对象
		} catch (Exception e) {
			return null;								// 返回null
		}
	}
	
	/**
	 * 构造请求的URL
	 * 
	 * @param groupId	当前业务组标识
	 * @param path	URL后缀
	 * @param resBuff	返回错误信息的缓冲区
	 * @return	解析所得URL
	 */
	public static String buildRequestUrl(String groupId, String path, StringBuffer resBuff) throws Exception {
		
		// 如果URL后缀为空或长度为0
		if (path == null || path.length() <= 0) {
			// 记录组ID
			resBuff.append(StringDecoder.toString("") + groupId);
			// 直接返回null
			return null;
		}
		
		// The connector placed between path and the query parameters depends on whether path
		// already contains the checked substring.
		String connStr = "";			// URL连接符
		if (path.contains("")) {
			connStr = "";
		}
		
		// 网关参数
		String gwURL = StringDecoder.toString("") + AppState.getInstance().gateway.host;
		gwURL += StringDecoder.toString("")
				+ AppState.getInstance().gateway.port;
		
		// For the group matching this value, the URL is built from path, client name, gateway and
		// timestamp, with no session or token. Other groups require a logged-in state; otherwise a
		// message goes into resBuff and null is returned.
		if (groupId.equalsIgnoreCase(StringDecoder.toString(""))) {
			return path + connStr + StringDecoder.toString("") 
					+ ""
					+ StringDecoder.toString("")
					+ AppConfig.clientName
					+ gwURL
					+ StringDecoder.toString("")
					+ AppUtils.getTimestamp();
		} else {
			if (!AppState.getInstance().isLoggedIn()) {// 非已登录状态
				resBuff.append(StringDecoder.toString(""));
				return null;
			}
		}	
		
		boolean isKeyExist = true;		// 键是否已存在标识，默认为存在
		// 已登录状态下尝试获取已有业务组令牌，无则注册
		if (AppState.getInstance().sessions.get(groupId) == null) {			// 会话不存在
			AppUtils.logDebug(logTag, StringDecoder.toString(""));
			isKeyExist = false;			// 设置为键不存在
		}
		
		if (!isKeyExist) {	// 键不存在，准备注册PB令牌
			StringBuffer out = new StringBuffer();// 返回信息buffer
			// With no cached session, the token is verified remotely. out receives the response
			// text and resBuff receives any error.
			boolean rst = PBAuthToken.verifyToken(
					path, groupId, out, resBuff);
			
			String resStr = out.toString();
			
			AppUtils.logDebug(logTag, StringDecoder.toString("") + resStr);
			if (!rst) {
				AppUtils.logDebug(logTag, StringDecoder.toString(""));
				Element root = null;
				try {
					// On verification failure, the response is parsed as XML. Unparsable text
					// gives null. Depending on the return code, the result is defaultResult, the
					// return-info text (empty if that node is missing), or null.
					root = XmlUtils.parse(resStr);

					if (root == null) {
						return null;
					}
				}catch(Exception e)
				{
					return null;
				}

				Element returnCode = XmlUtils.getChild(root, StringDecoder.toString(""));
				String returnCodeVal = "";
				if (returnCode != null) {
					returnCodeVal = returnCode.getText();
				}
				if("".equalsIgnoreCase(returnCodeVal))
				{
					return defaultResult;
				}
				if("".equalsIgnoreCase(returnCodeVal))
				{
					//返回参数节点
					Element returnInfo = XmlUtils.getChild(root, StringDecoder.toString(""));
					return returnInfo != null ? returnInfo.getText() : "";
				}
				return null;
			}
			
			// 令牌信息
			String token = AppUtils.getTagValue(
					resStr, StringDecoder.toString(""));
			// On success, the token tag is read from the response and registered for the group;
			// registration is expected to put a session into AppState.sessions.
			if (!PBAuthToken.registerToken(
					groupId, token, 
					resStr, resBuff)) {
				return null;			// 注册失败
			}
		}
		
		// 获取缓存的会话信息
		AuthSession aSession = (AuthSession)
				AppState.getInstance().sessions.get(groupId);
		
		// The session is read again after registration, so a registration that reports success
		// without storing a session ends in this exception.
		if (aSession == null) { // 会话为空		
			throw new Exception(StringDecoder.toString(""));	// 抛出异常
		}

		// 正式生成URL，附加PB令牌信息
		return aSession.baseUrl + path + connStr
				+ StringDecoder.toString("") + aSession.token
				+ StringDecoder.toString("")
				+ ""
				+ StringDecoder.toString("")
				+ AppConfig.clientName
				+ gwURL
				+ StringDecoder.toString("")
				+ AppUtils.getTimestamp();
	}

	/**
	 * 业务组访问服务URL生成器
	 * 按业务组命令获取服务URL
	 */
	public static class Do2GetUrlByMessage {
		
		/**命令码*/
		private String command = null;
		/**命令码参数*/
		private Object[] params = null;
		
		/**
		 * @param command 命令“按钮”码
		 * @param params	传入请求参数
		 */
		public Do2GetUrlByMessage(String command, Object[] params) {
			// command is used as the control command, and fetchUrl passes the resolved host here;
			// params are the message parameters without the group name.
			this.command = command;
			this.params = params;
		}
		
		/**
		 * 直接执行
		 * 
		 * @return	执行结果URL，失败时为null
		 */
		public String execute() {
			StringBuffer errBuff = new StringBuffer();
			StringBuffer dataBuffer = new StringBuffer();
			String output = null;
			boolean success;
			
			try {
				// Runs the control call on the calling thread. errBuff is local, so error text
				// from this path is dropped; failure or any exception returns null.
				success = PBMainCtrl.runControlFallback(command, params, dataBuffer, errBuff);
			} catch (Exception e) {
				return output;
			}
			
			// 如果成功，取返回的URL
			output = !success ? null : dataBuffer.toString();
			
			return output;
		}
		
		/**
		 * 封装成线程对象，放在线程执行，轮询获取
		 * 
		 * @param errBuff	返回错误信息的缓冲区
		 * @return	解析所得URL
		 */
		public String waitForResult(StringBuffer errBuff) {
			// 构造线程对象
			DoThread2GetUrlByMessage do2GetUrlThread = new DoThread2GetUrlByMessage(command, params);
			// Starts the worker on a new thread and polls every 100 ms. There is no deadline here:
			// the loop ends when the worker's finally block sets done, which happens after
			// success, error or the worker's own 40-second timeout. Interruptions are ignored.
			StringBuffer dataBuffer = new StringBuffer();
			
			// 异步访问
			new Thread(do2GetUrlThread).start();
			
			// 异步模式获取URL：100毫秒轮询一次线程状态
			while (true) {
				// 轮询0.1秒
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				
				// 结果是否就绪
				if (do2GetUrlThread.tryGetResult(dataBuffer, errBuff)) {
					// On worker failure, result keeps its initial empty text, so this path returns
					// "" rather than null and the error is left in errBuff.
					return dataBuffer.toString();
				}
			}
		}
		
		/**
		 * 获取结果
		 * 
		 * @param errBuff	返回错误信息的缓冲区
		 * @return	解析所得URL
		 */
		public String getResult(StringBuffer errBuff) {
			// Tries the synchronous call first and starts a thread only when it returns null; a
			// command that fails both ways is therefore run twice.
			String rst = execute();
			if (rst == null) {
				rst = waitForResult(errBuff);
			}
			
			return rst;
		} 
	} // Do2GetUrlByMessage类结束
	
	/**
	 * 业务组访问服务工作线程体实现
	 */
	private static class DoThread2GetUrlByMessage implements Runnable {
		/**命令码*/
		private String command = null;
		/**命令码参数*/
		private Object[] params = null;
		
		/**结果存放对象*/
		private String result = "";
		/**结果准备完成标识*/
		private boolean done = false;
		/**访问过程返回的错误结果存放对象*/
		private StringBuffer errBuff = new StringBuffer();
		/**线程同步锁*/
		private Object lock = new Object();
		
		/**
		 * 构造方法
		 * 
		 * @param command 命令“按钮”码
		 * @param params	传入请求参数
		 */
		DoThread2GetUrlByMessage(String command, Object[] params) {
			super();
			this.command = command;
			this.params = params;
		}
		
		/**
		 * The factory runs on a third thread while this thread polls it every 10 ms. Its outcome
		 * is copied into result or errBuff before done is set.
		 */
		@Override
		public void run() {
    		PBMainCtrlFactory ctrlObj = null;

			try {
	    		ctrlObj = new PBMainCtrlFactory(command, params, true);
				new Thread(ctrlObj).start();
	
				final long timeoutMilliSeconds = 40 * 1000;// 40秒
				final int oneTime = 10;// 轮询10ms
				// The deadline is fixed at start: with start time T, the check fails once now -
				// (T+40000) reaches 0, after which the control is cancelled and a timeout error is
				// thrown.
				long timeoutTimeline = System.currentTimeMillis() + timeoutMilliSeconds;// 超时时刻
				while (true) {
					try {
						Thread.sleep(oneTime);
					} catch (InterruptedException e) {
					}
	
					if (ctrlObj.isFinished()) {
						if (!ctrlObj.isSuccess()) {
							// A finished but unsuccessful control becomes an exception, so its
							// message ends up in errBuff through the catch below.
							throw new Exception(ctrlObj.getErrorMessage());
						}
	
						result = ctrlObj.getOutput();
						break;
					}
					// 超时
					if (System.currentTimeMillis() - timeoutTimeline >= 0) {
						ctrlObj.cancel();
						throw new Exception(StringDecoder.toString(""));
					}
				}
			} catch (Exception e) {
				AppUtils.logDebug(logTag, StringDecoder.toString("") + e.getMessage());
				errBuff.append(e.getMessage());
			} finally {
	    		// Parameters are released and done is set in finally, so a reader polling
	    		// tryGetResult stops waiting even after an exception.
	    		if (ctrlObj!=null)
	    			ctrlObj.releaseParams();
				
				// done is written under lock, and tryGetResult reads it under the same lock, so
				// once it sees done, the earlier writes to result and errBuff are visible to it.
				synchronized (lock) {
					done = true;
				}
			}
		}
		
		/**
		 * 将输出结果赋与对应传入参数对象缓冲区中
		 * 
		 * @param outputDest	输出结果目标缓冲区
		 * @param errDest	错误结果目标缓冲区
		 * @return	是否结果就绪
		 */
		public boolean tryGetResult(StringBuffer outputDest, StringBuffer errDest) {
			// Returns false until the worker finishes. Each call after that appends the result and
			// errors again, so callers should stop after the first true.
			synchronized (lock) {
				if (!done) {
					return false;
				}
				
				outputDest.append(result);
				errDest.append(errBuff.toString());
				
				AppUtils.logDebug(logTag, StringDecoder.toString("") + errDest);
				
				return true;
			}
		}
	} // DoThread2GetUrlByMessage类结束
}
