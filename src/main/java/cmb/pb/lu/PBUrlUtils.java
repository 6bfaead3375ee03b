package cmb.pb.lu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;

import cmb.AppConfig;
import cmb.AppState;
import cmb.AppUtils;
import cmb.AuthSession;
import cmb.DialogHelper;
import cmb.StringDecoder;
import cmb.XmlUtils;
import cmb.pb.ui.PBWebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Element;

public class PBUrlUtils {

	public final static int MODE_INTENT = 0;
	public final static int MODE_VIEW = 1;
	
	private static String tagKey = StringDecoder.toString("");
	private static String resultKey = StringDecoder.toString("");
	private static String messageKey = StringDecoder.toString("");
	private static String fallbackUrl = StringDecoder.toString("");
	
	private static boolean cancelled = false;
	private static boolean finished = false;
	private static String errorMessage = "";

	/**
	 * 获取完整URL
	 * 
	 * @param url 请求URL
	 * @param feedbackUrl 请求URL反馈打开来源URL，为null则返回null
	 * @return 获取到完整URL
	 * @throws Exception
	 */
	public static String fetchUrl(String url, String feedbackUrl) throws Exception {
		String theUrl = null;
		if (feedbackUrl != null) { // 需要反馈来源URL
			String appId = null;
			theUrl = PBCommFunc.buildRequestSign(url, appId, feedbackUrl); // 可能抛出异常
		}
		return theUrl;
	}

	/**
	 * 根据URL名获取URL和参数，返回完整URL
	 * 
	 * @param name URL名
	 * @return 获取到的完整URL
	 * @throws Exception
	 */
	public static String resolveUrl(String name) throws Exception {
		if (name == null) {
			throw new Exception(StringDecoder.toString(""));
		}
        Element ePBUpdate = AppState.getInstance().urlConfig;
        if (ePBUpdate == null) {
        	throw new Exception(StringDecoder.toString(""));
        }
        Element eUrlNode = XmlUtils.getChild(ePBUpdate, name);
        if (eUrlNode == null) {
        	throw new Exception(StringDecoder.toString("") + name);
        }
		String url = eUrlNode.getText();
		String param = XmlUtils.getAttribute(eUrlNode, StringDecoder.toString(""));
		if (param == null || param.length() == 0) {
			param = StringDecoder.toString("");
		}
		return PBCommFunc.buildRequestSign(url, null, param);
	}
	
	/**
	 * 根据URL名打开URL
	 * 
	 * @param activity 当前页面
	 * @param name URL名
	 * @throws Exception
	 */
	public static void openUrlByName(Activity activity, String name) throws Exception {
		if (name == null) {
			throw new Exception(StringDecoder.toString(""));
		}
        Element ePBUpdate = AppState.getInstance().urlConfig;
        if (ePBUpdate == null) {
        	throw new Exception(StringDecoder.toString(""));
        }
        Element eUrlNode = XmlUtils.getChild(ePBUpdate, name);
        if (eUrlNode == null) {
        	throw new Exception(StringDecoder.toString("") + name);
        }
		String url = eUrlNode.getText();
		String param = XmlUtils.getAttribute(eUrlNode, StringDecoder.toString(""));
		if (param == null || param.length() == 0) {
			param = StringDecoder.toString("");
		}
		String feedbackUrl = param;
		PBUrlUtils.openUrl(MODE_INTENT, null, activity, url, feedbackUrl);
	}
	
	/**
	 * 打开URL
	 * 
	 * @param mode 打开方式：0-Intent方式，1-webView.loadUrl方式
	 * @param webView 为mode=1方式时所用的WebView对象
	 * @param activity 要打开URL的Activity
	 * @param url 要打开的URL
	 * @param feedbackUrl 反馈给服务器的打开来源URL，为null或空则使用AppConfig.defaultAppId
	 * @throws Exception
	 */
	public static void openUrl(int mode, WebView webView, Activity activity, String url, String feedbackUrl) throws Exception {
		if (activity == null || AppUtils.isEmpty(url)) {
			return;
		}
		String theFeedbackUrl = null;
		if (AppUtils.isEmpty(feedbackUrl)) {
			feedbackUrl = AppConfig.defaultAppId;
		}
		if (feedbackUrl.equalsIgnoreCase(StringDecoder.toString(""))) {
            String fbInfo = "";
            if (!url.toLowerCase().contains(StringDecoder.toString("").toLowerCase())) {
            	fbInfo = fbInfo + StringDecoder.toString("");
            }
            if (!url.toLowerCase().contains(StringDecoder.toString("").toLowerCase())) {
                if (!AppUtils.isEmpty(fbInfo)) {
                	fbInfo = fbInfo + "";
                }
                fbInfo = fbInfo + StringDecoder.toString("") + AppConfig.appVersion;
            }
            if (!url.toLowerCase().contains(StringDecoder.toString("").toLowerCase())) {
                if (!AppUtils.isEmpty(fbInfo)) {
                	fbInfo = fbInfo + "";
                }
                fbInfo = fbInfo + StringDecoder.toString("") + AppUtils.getDeviceInfo();
            }
            if (!url.toLowerCase().contains(StringDecoder.toString("").toLowerCase())) {
                if (!AppUtils.isEmpty(fbInfo)) {
                	fbInfo = fbInfo + "";
                }
                fbInfo = fbInfo + StringDecoder.toString("") + AppState.getInstance().clientParam;
            }
            String paramMark = "";
            if (url.contains("")) {
            	paramMark = "";
            } else {
            	paramMark = "";
            }
            theFeedbackUrl = url + paramMark + fbInfo;
            if (mode == MODE_VIEW) { // view方式打开
                if (webView != null) {
                	webView.loadUrl(theFeedbackUrl);
                }
            } else {
            	Intent intent = new Intent();
                intent.putExtra(StringDecoder.toString(""), PBWebViewActivity.MODE_URL);
                intent.putExtra(StringDecoder.toString(""), theFeedbackUrl); 
                intent.setClass(activity, PBWebViewActivity.class);
                activity.startActivity(intent);
            }
            return;
		}
		String appId = feedbackUrl;
        String signUrl = null;
		try {
            signUrl = PBCommFunc.buildRequestSignOrNull(url, null, appId);
		} catch (Exception e) {
			;  // 忽略异常
		}
        if (!AppUtils.isEmpty(signUrl)) {
            if (mode == MODE_VIEW) { // view方式打开
                if (webView != null) {
                	webView.loadUrl(signUrl);
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra(StringDecoder.toString(""), PBWebViewActivity.MODE_URL);
                intent.putExtra(StringDecoder.toString(""), signUrl);
                intent.setClass(activity, PBWebViewActivity.class);
                activity.startActivity(intent);
            }
        	return;
        }
		MessageHandler messageHandler = new MessageHandler(mode, webView, activity, url, appId);
		PBUrlUtils.pollLoadResult(mode, webView, activity, messageHandler, true, MessageHandler.WHAT_LOAD, url, appId);
	}
	
	/**
	 * 取令牌
	 * 
	 * @param mode 打开方式：0-Intent方式，1-webView.loadUrl方式
	 * @param webView 为mode=1方式时所用的WebView对象
	 * @param activity
	 * @param handler 接收结果的处理器
	 * @param cancelable 是否可按返回键取消
	 * @param what 结果消息的what值
	 * @param url 需要打开的url
	 * @param appId 取令牌所用的appId
	 */
	public static void pollLoadResult(final int mode, final WebView webView, final Activity activity, final Handler handler, final boolean cancelable, final int what, final String url, final String appId) {
		if (null == activity || handler == null) {
			return;
		}
		DialogHelper.showProgress(activity, "", StringDecoder.toString(""));
		if (DialogHelper.progressDialog != null) {
			DialogHelper.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		            switch (keyCode) {
		                case KeyEvent.KEYCODE_BACK:
		                	if (cancelable) {
		                		cancelled = true;
		                	}
		                    return true;
	                    default:break;
		            }
		            return false;
				}
			});
		}
		cancelled = false;  // 默认不取消
		errorMessage = "";
		Thread thread = new Thread () {
			@Override
			public void run() {
				authInBackground(appId);
				while (!finished) {
					if (cancelled) {
						DialogHelper.handler.sendEmptyMessage(DialogHelper.MSG_DISMISS);
						Message msg = new Message();
						msg.what = what;
						Bundle bundle = new Bundle();
						bundle.putInt(resultKey, 11110002);
						msg.setData(bundle);
						handler.sendMessage(msg);
						return ;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						;
					}
				}
				DialogHelper.handler.sendEmptyMessage(DialogHelper.MSG_DISMISS);
				if (!AppUtils.isEmpty(errorMessage)) {
					Message msg = new Message();
					msg.what = what;
					Bundle bundle = new Bundle();
					bundle.putInt(resultKey, 11110003);
					bundle.putString(messageKey, errorMessage);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = what;
					Bundle bundle = new Bundle();
					bundle.putInt(resultKey, 11110001);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();  // 令牌服务独立线程运行
	}
	
	private static void authInBackground(final String appId) {
		finished = false;  // 默认未完成
		Thread bkGrd = new Thread() {
			@Override
			public void run() {
				try {
					PBAuthToken.requireToken(appId); // 获取令牌
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return ;
				} finally {
					finished = true;  // 执行完毕后设置令牌已完成
				}
			}
		};
		bkGrd.start();
	}
	
	/**
	 * 处理取令牌结果的消息处理器。
	 */
	static public class MessageHandler extends Handler {

		public final static int WHAT_LOAD = 1;
		public String appId = "";
		public Activity activity = null;
		public String url = "";
		public int mode = MODE_INTENT;
		public WebView webView = null;
		
		public MessageHandler(int mode, WebView webView, Activity activity, String url, String appId) {
			super();
			this.activity = activity;
			this.appId = appId;
			this.url = url;
			this.mode = mode;
			this.webView = webView;
		}
		
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
            switch (msg.what) {
            case WHAT_LOAD:
				int result = bundle.getInt(resultKey);
				if (result == 11110002) {
					AppUtils.logDebug(tagKey, StringDecoder.toString(""));
				} else if (result == 11110003) {
					String errorMessage = bundle.getString(messageKey);
					String message = StringDecoder.toString("")
							+ errorMessage
							+ "";
					AppUtils.showAlertDialog(activity, message);  // 显示错误信息
				} else if (result == 11110001) {
		            AuthSession authSession = (AuthSession) AppState.getInstance().sessions.get(appId);
		            String tokenId = "";
		            if (authSession != null) {
		                tokenId = authSession.tokenId;
		            } else {
						String message = StringDecoder.toString("");
						AppUtils.showAlertDialog(activity, message);
		                break;
		            }
		            String feedback = null;
		            try {
		            	feedback = PBCommFunc.buildRequestSignOrNull(url, null, appId);
		            } catch (Exception e) {
		            	;  // 忽略异常
		            }
		            if (!AppUtils.isEmpty(feedback)) {
		                if (mode == MODE_VIEW) { // view方式打开
		                    if (webView != null) {
		                    	webView.loadUrl(feedback);
		                    }
		                } else {
		                	if (activity != null) {
			                    Intent intent = new Intent();
			                    intent.putExtra(StringDecoder.toString(""), PBWebViewActivity.MODE_URL);
			                    intent.putExtra(StringDecoder.toString(""), feedback);
			                    intent.setClass(activity, PBWebViewActivity.class);
			                    activity.startActivity(intent);
		                	}
		                }
		            }
				} else {
					String message = StringDecoder.toString("")
							+ result
							+ "";
					AppUtils.showAlertDialog(activity, message);
				}
                break;
            default:break;
            }
		}
	}
	
	/**
	 * 去除指定字符串中分隔符及其后面的部分
	 * @param url
	 * @return
	 */
	public static String trimAtSeparator(String url) {
		String result = "";
		if (AppUtils.isEmpty(url)) {
			return result;
		}
		int index = url.indexOf("");
		if (index <= 0) {
			result = url;
		} else {
			result = url.substring(0, index);
		}
		return result;
	}
	
	/**
	 * 解析指定字符串中的URL信息，获取URL中的参数
	 * @param url
	 * @return 包含URL参数的List
	 */
	public static List<NameValuePair> parseQuery(String url) {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		if (AppUtils.isEmpty(url)) {
			return result;
		}
		
		try {
			Uri uri = Uri.parse(url);
			for (String key : queryParamNames(uri)) {
				String value = uri.getQueryParameter(key);
				NameValuePair nameValuePair = new BasicNameValuePair(key, value);
				result.add(nameValuePair);
			}
		} catch (Exception e) {
			;
		}
		return result;
	}
	
	/**
	 * 从URL中读取所有参数名的列表。
	 * 
	 * @param uri 待解析出参数名列表的URI对象。
	 * @return URI中所有参数的参数名列表。
	 * @throws UnsupportedOperationException 如果URI是不透明的URI
	 */
	private static Set<String> queryParamNames(Uri uri) {
	    if (uri.isOpaque()) {
	        throw new UnsupportedOperationException(StringDecoder.toString(""));
	    }

	    String encodedQuery = uri.getEncodedQuery();
	    if (encodedQuery == null) {
	        return Collections.emptySet();
	    }

	    Set<String> names = new LinkedHashSet<String>();
	    int start = 0;
	    do {
	        int next = encodedQuery.indexOf('&', start);
	        int end = (next == -1) ? encodedQuery.length() : next;

	        int separator = encodedQuery.indexOf('=', start);
	        if (separator > end || separator == -1) {
	            separator = end;
	        }

	        String name = encodedQuery.substring(start, separator);
	        names.add(Uri.decode(name));

	        // 移到下一个参数的开头
	        start = end + 1;
	    } while (start < encodedQuery.length());

	    return Collections.unmodifiableSet(names);
	}
	
	
}
