/*
 * Shows a loading screen while applet info is fetched, then hands off to a numbered applet
 * activity, or shows a failure panel with a close button if fetching or downloading fails.
 * onCreate sets up the navigation bar and loading view and checks the service's session id.
 * Callbacks from FinAppBaseActivity then reach the overrides here, and splashToHome builds the
 * launch intent and finishes the splash. View changes made from callbacks go through
 * runOnUiThread.
 */
package com.syvonix.lib.applet.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.ipc.AppletActivityRouter
import com.syvonix.lib.applet.modules.appletloadinglayout.FinAppletLoadingLayout
import com.syvonix.lib.applet.modules.common.ActivityHelper
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.extensions.intent.ProcessIntentHelper
import com.syvonix.lib.applet.page.view.NavigationBar

open class FinAppSplashActivity : FinAppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate, with a predicate that is true for any activity that is
        // not a splash screen, including its subclasses.
        ActivityHelper.registerFilter { it !is FinAppSplashActivity }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fin_applet_activity_app_splash)
        findViewById<NavigationBar>(R.id.navigationBar).setBackButtonVisible(false)
        findViewById<NavigationBar>(R.id.navigationBar)
            .setButtonsVisible(false, !isHideNavigationBarCloseButton())
        findViewById<NavigationBar>(R.id.navigationBar).setVisibility(View.VISIBLE)
        findViewById<NavigationBar>(R.id.navigationBar)
            .onCloseListener = View.OnClickListener { onNavigationBarCloseButtonClicked() }

        findViewById<FinAppletLoadingLayout>(R.id.finAppletLoadingLayout)
            .apply {
                setLoadingLayout(this)
            }

        checkSessionAndStart()
    }

    override fun onGetAppletInfoSuccess(finAppInfo: FinAppInfo?, isOpenNewVersionApp: Boolean) {
        super.onGetAppletInfoSuccess(finAppInfo, isOpenNewVersionApp)
        // Undoes showLoadingFailed, so a successful retry removes the error panel and restores the
        // configured close-button visibility.
        runOnUiThread {
            findViewById<FinAppletLoadingLayout>(R.id.finAppletLoadingLayout)
                .run {
                    setLoadingLayout(this)
                }

            findViewById<NavigationBar>(R.id.navigationBar)
                .setButtonsVisible(false, !isHideNavigationBarCloseButton())

            findViewById<RelativeLayout>(R.id.rlLoadingFailed)
                .setVisibility(View.GONE)
        }
    }

    override fun splashToHome(appInfo: String, isOpenNewVersionApp: Boolean) {
        super.splashToHome(appInfo, isOpenNewVersionApp)
        val maxRunningApplet = mFinAppConfig.getMaxRunningApplet()
        // Reads the last character of the class name as a digit, so AppSplash3 gives 3, which goes
        // to the router together with the running-applet limit.
        val alive = this::class.java.simpleName.last().toString().toInt()
        val activityName = AppletActivityRouter.getActivityName(alive, maxRunningApplet)
        FinAppTrace.d("FinAppSplashActivity", "splashToHome : $activityName")
        // The target activity receives the applet info unchanged, the config serialized with Gson,
        // the new-version flag and the current session id.
        val intent = Intent().setClassName(this, activityName)
            .putExtra("finAppInfo", appInfo)
            .putExtra("finAppConfig", mGson.toJson(mFinAppConfig))
            .putExtra("isOpenNewVersionApp", isOpenNewVersionApp)
            .putExtra("sessionId", mSessionId)

        // Together with overridePendingTransition(0, 0) these flags make the hand-off without
        // animation, and finish then removes the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION) //65536
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK) //32768

        startActivity(ProcessIntentHelper.wrapIntent(intent))
        overridePendingTransition(0, 0)
        finish()
    }

    override fun onGetAppletInfoFailure(title: String, message: String) {
        super.onGetAppletInfoFailure(title, message)

        showLoadingFailed(message)
    }

    override fun onDownloadAppletFailure() {
        super.onDownloadAppletFailure()

        // Download failures carry no message, so the tip is formatted with an empty string.
        showLoadingFailed("")
    }

    private fun showLoadingFailed(errMsg: String) {
        runOnUiThread {
            findViewById<FinAppletLoadingLayout>(R.id.finAppletLoadingLayout)
                .setVisibility(View.GONE)
            findViewById<NavigationBar>(R.id.navigationBar)
                .setButtonsVisible(false, true)
            findViewById<TextView>(R.id.tvLoadingFailed)
                .text = this.getString(R.string.fin_applet_loading_failed_tip,errMsg)
            findViewById<RelativeLayout>(R.id.rlLoadingFailed)
                .setVisibility(View.VISIBLE)
        }
    }

    /**
     * Sends the whole task to the background instead of finishing, so the splash stays alive.
     */
    override fun onBackPressed() {
        //禁止back键
        moveTaskToBack(true)
    }

    private fun checkSessionAndStart() {
        // Works through callbacks: the lambda reads the reply with result(), and the nested
        // startApplet call passes mFinAppInfo as JSON via send.
        invokeAidlServerApi("getSessionId") {
            // 检查sessionId是否是最新的
            val result = result()
            // Skipped when the applet is bound to the main process, even if the ids differ.
            if (result != mSessionId && !mFinAppConfig.isBindAppletWithMainProcess()) {
                //sessionId不是最新的，直接发启动applet命令
                invokeAidlServerApi("startApplet") {
                    val json = gSon.toJson(mFinAppInfo)
                    send(json)
                }
            }
        }
    }

    /**
     * The trailing digit of each subclass name is the index that splashToHome passes to
     * AppletActivityRouter.
     */
    class AppSplash0 : FinAppSplashActivity()
    class AppSplash1 : FinAppSplashActivity()
    class AppSplash2 : FinAppSplashActivity()
    class AppSplash3 : FinAppSplashActivity()
    class AppSplash4 : FinAppSplashActivity()
}
