/*
 * Provides a test screen where a URL typed into an EditText is loaded in a WebView, sent as a
 * POST, or handed to FileOpener. onCreate wires three buttons and loads AppState's start URL at
 * once when one is set. setWebView installs a WebViewClient that shows a loading label while a
 * page loads. It also installs a WebChromeClient that turns JavaScript alert, confirm and prompt
 * into native dialogs, and two script-callable objects that log on the main thread. onKeyDown
 * makes Back step through WebView history before leaving. postHttpRequest is a separate blocking
 * HTTP helper that reads the m_sURL, m_nRequestMethod and m_bParams fields, so they must be set
 * before it is called.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cmb.pb.R;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.AppUtils;

import app.ui.FileOpener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

public class TestActivity extends Activity { 

	private static String strTestUrl = StringDecoder.toString(""); 


	private String TAG = StringDecoder.toString(""); 

	private Button mButton1, mButton01, mButtonPost; 
	private EditText mEditText1; 
	private WebView mWebView1; 
	
	private String currentFilePath = "";
	private String currentTempFilePath = "";
	
	private String strURL = "";
	private String fileEx = "";
	private String fileNa = "";
	
	/**
	 * Target of postHttpRequest; a value that cannot be parsed as a URL makes it throw an
	 * Exception that includes this string.
	 */
	String m_sURL = null; 
	/**
	 * Compared with REQUESTMETHOD_POST in postHttpRequest; any other value, including the initial
	 * -1, takes the non-POST branch.
	 */
	public int m_nRequestMethod = -1; 
	/**
	 * Request body written only for POST requests; when it is null, no body is sent.
	 */
	public byte[] m_bParams = null; 
	
	// 定义请求方法是get
	public static final int REQUESTMETHOD_GET = 1;	
	// 定义请求方法是post
	public static final int REQUESTMETHOD_POST = 0;	
	
	// 为true时忽略页面加载完成和标题回调
	boolean stopLoading = false;
	
	// 当前Activity对象
	private Activity m_Activity = this;

	// 加载信息显示提示Textview控件
	private TextView tvLoading = null;

	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.test_webview); 
		mButton1 = (Button) findViewById(R.id.myButton1); 
		mEditText1 = (EditText) findViewById(R.id.myEditText1); 
		mWebView1 = (WebView) findViewById(R.id.myWebView1); 

		// 获取WebView对象 
		if (mWebView1 != null) {
			setWebView(mWebView1);			
		}		

		// 显示加载信息的textview 
		tvLoading = (TextView) findViewById(R.id.tvLoading);		
		if (tvLoading != null) {
			tvLoading.setVisibility(View.GONE);
		}

		mEditText1.setText(strTestUrl); 
		// The start URL from AppState replaces the test URL set just above, so the field shows
		// whichever was set last.
		mEditText1.setText(AppState.getInstance().startUrl);
		
		mButton01 = (Button) findViewById(R.id.Button01); 
		mButtonPost = (Button) findViewById(R.id.ButtonPost); 
        
		// 根据地址获取内容 
		mButton1.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				try { 
					String str = mEditText1.getText().toString(); 
					
					mWebView1.loadUrl(str); 
					Log.i(StringDecoder.toString(""), StringDecoder.toString("") + str); 
				} catch (Exception e) { 
					e.printStackTrace(); 
					ShowDialog(TestActivity.this, "", 
							StringDecoder.toString("") + e.getMessage(), StringDecoder.toString("")); 
				} 
			} 
		} 
		); 
		
		//Post提交 
		mButtonPost.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				try { 
					String str = mEditText1.getText().toString(); 
					// 从字符串中获取请求的地址和参数，通过post的方式传送请求地址和字符串到服务端
					int len = Integer.valueOf(Build.VERSION.SDK); 
					int iStart = str.indexOf(""); 
					if(iStart > 0 && len >= 5){ 
						String sURL = str.substring(0, iStart); 
						// The body starts one character after the separator, so the separator
						// itself is sent in neither the URL nor the body.
						String sP = str.substring(iStart + 1,str.length()); 
						
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + sURL); 
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + sP); 
						
						// WebView.postUrl sends the body bytes in the platform default charset, as
						// produced by getBytes().
						mWebView1.postUrl(sURL, sP.getBytes());
						
					}else{ 
						mWebView1.loadUrl(str); 
					} 
				} catch (Exception e) { 
					e.printStackTrace(); 
					ShowDialog(TestActivity.this, "", 
							StringDecoder.toString("") + e.getMessage(), StringDecoder.toString("")); 
				} 
			} 
		} 
		); 
		
		mButton01.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				
				try { 
					strURL = mEditText1.getText().toString(); 
					FileOpener.openFile(strURL, TestActivity.this);					

				} catch (Exception e) { 
					e.printStackTrace(); 
					ShowDialog(TestActivity.this, "", 
							StringDecoder.toString("") + e.getMessage(), StringDecoder.toString("")); 
				} 
			} 
		} 
		); 

		// 如已设置起始地址则直接加载
		if(AppUtils.isEmpty(AppState.getInstance().startUrl) == false){
			try { 

		         String str = AppState.getInstance().startUrl; 
					mWebView1.loadUrl(str); 
					Log.i(StringDecoder.toString(""), StringDecoder.toString("") + str); 
				} catch (Exception e) { 
					e.printStackTrace(); 
					ShowDialog(TestActivity.this, "", 
							StringDecoder.toString("") + e.getMessage(), StringDecoder.toString("")); 
				} 
		}
	} 
	
	/**
	 * Builds a one-button dialog whose button only closes it; it is static so any Context can use
	 * it.
	 */
	public static void ShowDialog(Context context, String title, String message, String buttonText){ 
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		builder.setTitle(title).setMessage(message).setPositiveButton(buttonText, 
				new DialogInterface.OnClickListener() { 

					public void onClick(DialogInterface dialog, int which) { 
						dialog.cancel(); 
					} 
				} 
				); 
		AlertDialog ad = builder.create(); 
		ad.show(); 
	} 
		
	/**
	 * Runs the request synchronously, so it blocks the calling thread until the whole response is
	 * read. Any status other than 200 throws an IOException that includes the code.
	 */
	public byte[] postHttpRequest() throws Throwable{ 
		
		URL url = null; 
		try{ 
			url = new URL(m_sURL); 
		}catch(MalformedURLException ex){ 
			throw new Exception(StringDecoder.toString("") + m_sURL); 
		} 
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection(); 
		// POST turns on output, so the body can be written after connect, and turns off caching.
		if (m_nRequestMethod == REQUESTMETHOD_POST) { 
			urlConn.setDoOutput(true); 
			urlConn.setDoInput(true); 
			urlConn.setRequestMethod(StringDecoder.toString("")); 
			urlConn.setUseCaches(false); 
		} 
		else { 
			urlConn.setRequestMethod(StringDecoder.toString("")); 
		} 
		Calendar cd = Calendar.getInstance(); 
		urlConn.setRequestProperty(StringDecoder.toString(""), StringDecoder.toString("")); 
		urlConn.setRequestProperty(StringDecoder.toString(""), cd.getTime().toString()); 
		urlConn.setRequestProperty(StringDecoder.toString(""), StringDecoder.toString("")); 
		urlConn.setRequestProperty(StringDecoder.toString(""), StringDecoder.toString("")); 
		// The headers above must be set before connect, because HttpURLConnection rejects header
		// changes once connected.
		urlConn.connect(); 
		
        //输入参数 
        		
		if ((m_nRequestMethod == REQUESTMETHOD_POST) && (m_bParams != null)) { 
			
			OutputStream os = urlConn.getOutputStream(); 
			os.write(m_bParams); 
			os.flush(); 
		}  
		
        // 等待返回数据 
		int nResponseCode = urlConn.getResponseCode(); 
		if (nResponseCode != HttpURLConnection.HTTP_OK) 
			throw new IOException(StringDecoder.toString("") + nResponseCode); 
		
		// 获取返回内容 
		InputStream in = urlConn.getInputStream(); 
		byte[] res = null; 
		// getContentLength is -1 when the server sends no length, and that case falls into the
		// byte-by-byte loop.
		int size = urlConn.getContentLength(); 
		if (size <= 0) { 
			StringBuffer sb = new StringBuffer(); 
			for (;;) { 
				int b = in.read(); 
				if (b == -1) break; 
				// Each byte read is 0 to 255, so storing it as a char and casting back to byte
				// keeps the original value.
				sb.append((char)b); 
			} 
			res = new byte[sb.length()]; 
			for (int i = 0; i < sb.length(); i++) { 
				res[i] = (byte)sb.charAt(i); 
			} 
			sb.delete(0, sb.length()); 
		} else { 
			res = new byte[size]; 
			int offset = 0, rc; 
			do { 
				// The loop continues until exactly size bytes are read. For size 10, a first read
				// of 4 and a second of 6 bring offset to 10. A -1 before that throws, so a
				// truncated body is never returned.
				rc = in.read(res, offset, size - offset); 
				if (rc == -1) throw new IOException(StringDecoder.toString("")); 
				offset += rc; 
			} while (offset < size); 
		} 
		
		return res; 
	} 
	
	@Override 
	protected void onResume() { 
		super.onResume(); 
	} 
	
	@Override 
	protected void onStop() { 
		super.onStop(); 
	} 
	
	/**
	 * Both fields are written on every navigation and page start, but nothing shown reads them.
	 */
	private String strLastLoadUrl = null;
	private String strLastManager = "";
	private final void setWebView(WebView view) {
		
		if (view != null) {
			
			view.requestFocus();
			
			AppUtils.setupWebView(view);
			
			view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			
			// webSettings
			WebSettings webSettings = view.getSettings();
			// JavaScript
			webSettings.setJavaScriptEnabled(true); // 增加JavaScript
			webSettings.setAllowFileAccess(true);	// 允许读取本地文件
			webSettings.setSavePassword(false); 	// 不保存密码
			webSettings.setSaveFormData(false);		// 不保存表单数据
			
			view.setSaveEnabled(false);				// 不保存视图状态
			
			// Web view client.
			view.setWebViewClient(new WebViewClient(){
				
				@Override 
		        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { 
		            // Cancelling the handler stops the load of any page whose certificate fails
		            // validation, and no prompt is shown.
		            handler.cancel();// 拒绝无效证书 
		        } 

				// Returning true tells WebView the URL was handled here and not to load it;
				// otherwise the default handling decides.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					AppUtils.logDebug(StringDecoder.toString(""), url);
					
					strLastLoadUrl = url;
					strLastManager = "";
					if (loadLocally((WebView)view, url)) {
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
						return true;
					} else {
						return super.shouldOverrideUrlLoading(view, url);
					}
					
				}
				
				public void onPageFinished(WebView view , String url) {
					
					// While stopLoading is true, the loading label stays visible and the finish
					// callback is not passed to the superclass.
					if (!stopLoading) {
						if (tvLoading != null) {
							tvLoading.setVisibility(View.GONE);
						}
						super.onPageFinished(view, url);		
					}
					
				}

				public boolean loadLocally(WebView view, String url) {
					
					AppUtils.logDebug(StringDecoder.toString(""), url);
					
					return false;
				}

				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					
					AppUtils.logDebug(StringDecoder.toString(""), url);					
					if (tvLoading != null) {
						tvLoading.setVisibility(View.VISIBLE);
					}
					
					strLastLoadUrl = url;
					strLastManager = "";
					loadLocally((WebView)view, url);
					
					super.onPageStarted(view, url, favicon);		
				}
				
			});
			
			// Web chrome client.
			view.setWebChromeClient(new WebChromeClient() {
				
				@Override
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
					// The dialog cannot be cancelled, so the only way out is OK, which confirms
					// the result; a JsResult that is never resolved would leave the page's alert
					// call waiting.
					AlertDialog.Builder b = new AlertDialog.Builder(m_Activity);  
					b.setTitle(StringDecoder.toString(""));  
					b.setMessage(message);  
					b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {                
						public void onClick(DialogInterface dialog, int which) {  
						result.confirm();  
						}  
					});  
					b.setCancelable(false);  
					b.create();  
					b.show();  
					return true;
				}

				@Override
				public boolean onJsConfirm(WebView view, String url,String message, final JsResult result)  
				{  
					// Both buttons resolve the result, confirm for OK and cancel for Cancel, so
					// the page's confirm call returns true or false.
					AlertDialog.Builder b = new AlertDialog.Builder(m_Activity); 
					b.setTitle(StringDecoder.toString(""));  
					b.setMessage(message);  
					b.setPositiveButton(android.R.string.ok,new AlertDialog.OnClickListener()   
					{  
						public void onClick(DialogInterface dialog, int which)  
						{  
							result.confirm();  
						}  
					});  
					b.setNegativeButton(android.R.string.cancel,new AlertDialog.OnClickListener()   
					{  
							public void onClick(DialogInterface dialog, int which)  
							{  
								result.cancel();  
							}  
					});  
					b.setCancelable(false);  
					b.create();  
					b.show();  
					return true;  
				}
				
				@Override
				public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result)  
				{  
					LayoutInflater factory = LayoutInflater.from(m_Activity);  
					final View v = factory.inflate(R.layout.prom_dialog, null);  
					((TextView)v.findViewById(R.id.TextView_PROM)).setText(message);  
					((EditText)v.findViewById(R.id.EditText_PROM)).setText(defaultValue);  

					// The prompt view shows the page's message and default text; OK returns
					// whatever is in the EditText at the moment it is pressed.
					AlertDialog.Builder b = new AlertDialog.Builder(m_Activity);  
					b.setTitle(StringDecoder.toString(""));  
					b.setView(v);  
					b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener()   
					{  
							public void onClick(DialogInterface dialog, int which)  
							{  
								String value = ((EditText)v.findViewById(R.id.EditText_PROM)).getText().toString();
								result.confirm(value);  
							}  
					});  
					b.setNegativeButton(android.R.string.cancel,new AlertDialog.OnClickListener()   
					{  
							public void onClick(DialogInterface dialog, int which)  
							{  
								result.cancel();  
							}  
					});  

					// This dialog can be cancelled, for example with Back, so the cancel listener
					// also resolves the result and the script never waits forever.
					b.setOnCancelListener(new DialogInterface.OnCancelListener()  
					{  
						public void onCancel(DialogInterface dialog)  
						{      
							result.cancel();  
						}  
					});  

					b.show();                
					return true; 
				}
				
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
						super.onProgressChanged(view, newProgress);
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					
					// Titles are logged only while stopLoading is false, but they are always
					// passed to the superclass.
					if (!stopLoading) {
						AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + title);
					}
					
					super.onReceivedTitle(view, title);
				}

			});

			// Javascript interface; the method names are called by name from page scripts
			view.addJavascriptInterface(new Object() {
				
				@JavascriptInterface
				public void u(final String category, final String message) {

					// WebView calls @JavascriptInterface methods on its own background thread, so
					// the work is posted to the main looper.
					Handler handle = new Handler(Looper.getMainLooper());
					handle.post(new Runnable() {
						public void run() {
							AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + message + StringDecoder.toString("") + category);
						}
					});

				}
				
			}, StringDecoder.toString(""));
			// A second object is registered under its own decoded name; pages reach its method by
			// the name ___2.
			view.addJavascriptInterface(new Object() {	
				
				@JavascriptInterface
				public void ___2(final String category, final String value) {

					Handler handle = new Handler(Looper.getMainLooper());
					handle.post(new Runnable() {
						public void run() {
							AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + category + StringDecoder.toString("") + value);
						}
					});

				}

			}, StringDecoder.toString(""));
					
		}
		
	}

	//接受KEYCODE_BACK返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean running = false;
		
	    // Back first goes back in WebView history when there is any, and consumes the event; only
	    // when no history is left does the superclass handle it, which normally finishes the
	    // activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {  	    	
			if (mWebView1 != null && mWebView1.canGoBack()) {
				mWebView1.goBack();
				running = true;
			} else {
				running = super.onKeyDown(keyCode, event);
			}
	    } else {
	    	running = super.onKeyDown(keyCode, event);
	    }

	    return running;	    
	    
	}
}
