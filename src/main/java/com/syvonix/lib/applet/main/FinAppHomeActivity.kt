package com.syvonix.lib.applet.main

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.ipc.IpcCallbacks
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.page.view.NavigationBar
import com.syvonix.lib.applet.page.view.moremenu.MoreMenu
import com.tencent.smtt.sdk.ValueCallback

/**
 * The applet's home screen, started by the splash with the applet's info: its navigation bar, the
 * web view of the applet's page (loaded from the applet server), and the "more" menu that the bar's
 * button opens.
 */
open class FinAppHomeActivity : Activity() {

    private lateinit var appInfo: FinAppInfo
    lateinit var navigationBar: NavigationBar
    lateinit var webView: WebView
    lateinit var moreMenu: MoreMenu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appInfo = gSon.fromJson(intent.getStringExtra("finAppInfo"), FinAppInfo::class.java) ?: FinAppInfo()
        val config = intent.getStringExtra("finAppConfig")?.let { gSon.fromJson(it, FinAppConfig::class.java) }
        FinAppletHolder.set(appInfo, config ?: FinAppletHolder.getFinAppConfig())

        navigationBar = NavigationBar(this)
        navigationBar.setBackButtonVisible(false)
        navigationBar.titleView.text = appInfo.appTitle ?: ""
        navigationBar.onCloseListener = android.view.View.OnClickListener { finish() }
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // The applet's first page, which the applet server serves beside the applet's information.
        webView.loadUrl("${FinAppletHolder.getFinAppConfig().apiUrl?.trimEnd('/')}/applet/${appInfo.appId}/index.html")
        moreMenu = MoreMenu(this)
        moreMenu.setMoreMenuListener(object : MoreMenu.MoreMenuListener {
            override fun getWebViewId() = webView.id
            override fun getWebViewUrl(): String? = webView.url
            override fun isBackHomeShown() = true
            override fun getPagePath(): String? = webView.url?.let { android.net.Uri.parse(it).path }
        })
        navigationBar.onMoreListener = android.view.View.OnClickListener { moreMenu.toggle() }

        val page = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(navigationBar)
            addView(webView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        }
        setContentView(FrameLayout(this).apply {
            addView(page, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            addView(moreMenu, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        })
    }

    fun getAppInfo() = appInfo

    /** Sends an event to the page's handler of that name; the page's answer goes to callback. */
    fun invokeWebViewEvent(event: String, params: String, webViewId: Int, callback: ValueCallback<String>?) {
        val script = "(function(){var h=window['$event'];return h?String(h($params)):'';})()"
        webView.evaluateJavascript(script) { value -> callback?.onReceiveValue(value?.trim('"')) }
    }

    /** Calls the host app's IPC api, when it has handed one in. */
    fun callIpcApi(name: String, call: (IpcCallbacks.Api) -> Unit) {
        FinAppletHolder.ipcApi?.let(call)
    }

    /** Back to the applet's first page: the page history is cleared and the first page reloaded. */
    fun backToHome() {
        val first = webView.copyBackForwardList().takeIf { it.size > 0 }?.getItemAtIndex(0)?.url
        if (first != null) {
            webView.clearHistory()
            webView.loadUrl(first)
        }
    }

    class AppHome0 : FinAppHomeActivity()
    class AppHome1 : FinAppHomeActivity()
    class AppHome2 : FinAppHomeActivity()
    class AppHome3 : FinAppHomeActivity()
    class AppHome4 : FinAppHomeActivity()
}
