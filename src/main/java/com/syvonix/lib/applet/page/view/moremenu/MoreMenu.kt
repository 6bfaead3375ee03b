/*
 * Implements an overlay "more" menu for an applet page that slides a content panel in and out over
 * a fading background. toggle() either shows the menu, after populate() fills the avatar, title,
 * built-in items and host-registered items, or hides it; taps are ignored while an animation runs.
 * Built-in items come from the app config plus an asynchronous page check for sharing, and
 * registered items are fetched over IPC, with any failure treated as an empty list. Item taps go
 * to handleMenuItem, which routes them to sharing, home, feedback or back to the host. The view
 * assumes its context is a FinAppHomeActivity, and setMoreMenuListener must be called before the
 * menu is first shown.
 */
package com.syvonix.lib.applet.page.view.moremenu

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.common.json.JsonUtils
import com.syvonix.lib.applet.common.screen.ScreenUtils
import com.syvonix.lib.applet.ipc.IpcCallbacks
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.FinAppletHolder
import com.syvonix.lib.applet.modules.about.AboutAppletActivity
import com.syvonix.lib.applet.modules.webview.WebViewActivity
import com.syvonix.lib.applet.utils.DeviceUtils
import com.google.gson.reflect.TypeToken
import com.tencent.smtt.sdk.URLUtil
import com.tencent.smtt.sdk.ValueCallback

import org.jetbrains.anko.dip
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class MoreMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val MODE_LAND = 2
    }

    /**
     * Left uninitialized until setMoreMenuListener; buildMenuItems and handleMenuItem read it, so
     * showing the menu or tapping an item before it is set throws.
     */
    private lateinit var moreMenuListener: MoreMenuListener

    private lateinit var showAnimation: Animation
    private lateinit var hideAnimation: Animation
    private lateinit var bgValueAnimator: ValueAnimator
    /**
     * Set by both animation listeners between start and end; toggle() drops calls while it is
     * true, so a show and a hide never overlap.
     */
    private var animating = false

    private lateinit var svContent: ScrollView
    private lateinit var rlContent: RelativeLayout
    private lateinit var ivAvatar: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvCancel: TextView
    private lateinit var dividerRegisterMenuItems: View
    private lateinit var rvRegisterMenuItems: RecyclerView
    private lateinit var rvInnerMenuItems: RecyclerView

    /**
     * Both adapters send taps to handleMenuItem, so built-in and registered items share one
     * dispatch path keyed on item id.
     */
    private val innerMenuItemsAdapter: MoreMenuAdapter by lazy {
        MoreMenuAdapter(context) {
            handleMenuItem(it)
        }
    }

    private val registerMenuItemsAdapter: MoreMenuAdapter by lazy {
        MoreMenuAdapter(context) {
            handleMenuItem(it)
        }
    }

    /**
     * Falls back to an empty string when the app info has no id, so IPC calls and the feedback URL
     * always get a non-null value.
     */
    private val appId by lazy {
        FinAppletHolder.getFinAppInfo().appId ?: ""
    }

    private val appAvatar by lazy { FinAppletHolder.getFinAppInfo().appAvatar ?: "" }

    private val backgroundColor: Int by lazy {
        ContextCompat.getColor(context, R.color.color_99969696)
    }

    private val dip20 by lazy {
        context.dip(20)
    }

    private val dip40 by lazy {
        context.dip(40)
    }

    init {
        initViews()
        initAnimations()
    }

    fun setMoreMenuListener(moreMenuListener: MoreMenuListener) {
        this.moreMenuListener = moreMenuListener
    }

    /**
     * The menu starts GONE, so the first call shows it; the hide animation's end listener sets
     * GONE again, which makes the next call show it.
     */
    fun toggle() {
        if (animating) {
            return
        }
        if (visibility != View.VISIBLE) {
            showMenu()
        } else {
            hideMenu()
        }
    }

    private fun openAboutApplet() {
        context.startActivity<AboutAppletActivity>()
    }

    /**
     * Reversing bgValueAnimator fades the backdrop from the grey color back to transparent, while
     * the panel plays its exit animation.
     */
    private fun hideMenu() {
        svContent.startAnimation(hideAnimation)
        bgValueAnimator.reverse()
    }

    /**
     * Picks the landscape or portrait enter/exit animations from the current screen orientation;
     * applyLayout calls this again so a rotation gets matching animations.
     */
    private fun initAnimations() {
        val enterResId: Int
        val exitResId: Int
        if (ScreenUtils.getScreenOrientation(context) == MODE_LAND) {
            enterResId = R.anim.fin_applet_more_menu_content_enter_land
            exitResId = R.anim.fin_applet_more_menu_content_exit_land

        } else {
            enterResId = R.anim.fin_applet_more_menu_content_enter
            exitResId = R.anim.fin_applet_more_menu_content_exit
        }

        showAnimation = AnimationUtils.loadAnimation(context, enterResId).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    animating = true
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    animating = false
                }

            })
        }
        hideAnimation = AnimationUtils.loadAnimation(context, exitResId).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    animating = true
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // The view becomes GONE only when the exit animation finishes, so the panel
                    // stays visible while it slides out.
                    visibility = GONE
                    animating = false
                }

            })
        }
        // Blends the backdrop from 0 (fully transparent) to the grey color over 300 ms, and each
        // frame's value is applied as the background color.
        bgValueAnimator = ValueAnimator.ofObject(ArgbEvaluator(), 0, backgroundColor).apply {
            addUpdateListener {
                setBackgroundColor(it.animatedValue as Int)
            }
            duration = 300
        }
    }

    /**
     * Inflates the layout into this FrameLayout and caches the child views; click handling is
     * split so outside taps close the menu and taps on the panel do not.
     */
    private fun initViews() {
        inflate(context, R.layout.fin_applet_more_menu, this).apply {
            val rlAboutApplet = findViewById<RelativeLayout>(R.id.rlAboutApplet)

            // Hides the menu first, then opens the about screen.
            rlAboutApplet.setOnClickListener {
                toggle()
                openAboutApplet()
            }

            ivAvatar = findViewById(R.id.ivAvatar)
            tvTitle = findViewById(R.id.tvTitle)

            rvInnerMenuItems = findViewById(R.id.rvInnerMenuItems)
            rvInnerMenuItems.layoutManager = LinearLayoutManager(rvInnerMenuItems.context, RecyclerView.HORIZONTAL, false)
            rvInnerMenuItems.adapter = innerMenuItemsAdapter

            dividerRegisterMenuItems = findViewById(R.id.dividerRegisterMenuItems)
            rvRegisterMenuItems = findViewById(R.id.rvRegisterMenuItems)
            rvRegisterMenuItems.layoutManager = LinearLayoutManager(rvRegisterMenuItems.context, RecyclerView.HORIZONTAL, false)
            rvRegisterMenuItems.adapter = registerMenuItemsAdapter

            tvCancel = findViewById(R.id.tvCancel)
            tvCancel.setOnClickListener { toggle() }

            svContent = findViewById(R.id.svContent)
            // Setting even a null listener marks the panel clickable, so taps on it are consumed
            // there instead of reaching this view's toggle listener below.
            svContent.setOnClickListener(null)
            rlContent = findViewById(R.id.rlContent)

            setOnClickListener {
                toggle()
            }
        }
        // Hidden until the first toggle().
        visibility = View.GONE
    }

    /**
     * Builds the fixed items: back-to-home, then feedback, then forward inserted at index 0. The
     * adapter is only updated inside the page callback, so the list appears once the page answers.
     */
    private fun buildMenuItems() {
        val menuItems = arrayListOf<MoreMenuItem>()
        // The item is shown when uiConfig is null or isHideBackHome is false; only an explicit
        // true hides it.
        if (FinAppletHolder.getFinAppConfig().uiConfig?.let {
                    it.isHideBackHome
                } != true) {
            // When the listener reports the home button is not shown, the same item is still added
            // but built with an extra false argument.
            if (moreMenuListener.isBackHomeShown()) {
                menuItems.add(MoreMenuItem(
                        R.id.fin_applet_more_menu_item_back_to_home,
                        R.drawable.fin_applet_more_menu_item_back_to_home,
                        context.getString(R.string.fin_applet_more_menu_back_to_home)))
            } else {
                menuItems.add(MoreMenuItem(
                        R.id.fin_applet_more_menu_item_back_to_home,
                        R.drawable.fin_applet_more_menu_item_back_to_home,
                        context.getString(R.string.fin_applet_more_menu_back_to_home), false))
            }
        }

        if (FinAppletHolder.getFinAppConfig().uiConfig?.let {
                    it.isHideFeedbackAndComplaints
                } != true) {
            menuItems.add(MoreMenuItem(
                    R.id.fin_applet_more_menu_item_feedback_and_complaint,
                    R.drawable.fin_applet_more_menu_item_feedback,
                    context.getString(R.string.fin_applet_more_menu_feedback_and_complaint)))
        }
        // The forward item is inserted first once the page reports whether it handles sharing
        (context as FinAppHomeActivity).invokeWebViewEvent("onShareAppMessage", """{"isCheck":true}""", moreMenuListener.getWebViewId(), ValueCallback<String> {
            // Only the exact string "true" from the page's share check gives the plain forward
            // item; any other reply builds it with the false argument.
            if (it == "true") {
                menuItems.add(0, MoreMenuItem(
                        R.id.fin_applet_more_menu_item_forward,
                        R.drawable.fin_applet_more_menu_item_forward,
                        context.getString(R.string.fin_applet_more_menu_forward)))
            } else {
                menuItems.add(0, MoreMenuItem(
                        R.id.fin_applet_more_menu_item_forward,
                        R.drawable.fin_applet_more_menu_item_forward,
                        context.getString(R.string.fin_applet_more_menu_forward), false))
            }
            innerMenuItemsAdapter.setMenuItems(menuItems)
        })
    }

    private fun updateMenuItems() {
        fetchRegisteredItems(::onFetchMenuItemsDone)
    }

    /**
     * Posts to the UI thread so the view changes happen there whichever thread delivers the IPC
     * result.
     */
    private fun onFetchMenuItemsDone(menuItems: List<MoreMenuItem>) {
        context.runOnUiThread {
            registerMenuItemsAdapter.setMenuItems(menuItems)

            val lp = rvInnerMenuItems.layoutParams as RelativeLayout.LayoutParams
            // Without registered items their divider and row are hidden and the inner row gets
            // 40dp top and bottom margins to fill the space; otherwise both margins are 20dp.
            if (menuItems.isEmpty()) {
                dividerRegisterMenuItems.visibility = View.GONE
                rvRegisterMenuItems.visibility = View.GONE
                lp.topMargin = dip40
                lp.bottomMargin = dip40
            } else {
                dividerRegisterMenuItems.visibility = View.VISIBLE
                rvRegisterMenuItems.visibility = View.VISIBLE
                lp.topMargin = dip20
                lp.bottomMargin = dip20
            }
        }
    }

    /**
     * The panel animation and the backdrop fade start together once populate() returns.
     */
    private fun showMenu() {
        populate {
            context.runOnUiThread {
                visibility = View.VISIBLE
                svContent.startAnimation(showAnimation)
                bgValueAnimator.start()
            }
        }
    }

    /**
     * Avatar and title are filled at once, while both menu lists are filled later by their own
     * callbacks; onDone runs right after those requests are started.
     */
    private fun populate(onDone: () -> Unit) {
        if (appAvatar.isBlank()) {
            ivAvatar.visibility = View.GONE
        } else {
            ivAvatar.visibility = View.VISIBLE
            FinAppletHolder.loadAppAvatar(context, ivAvatar, 5)
        }

        tvTitle.text = FinAppletHolder.getFinAppInfo().appTitle ?: ""

        buildMenuItems()
        updateMenuItems()

        onDone()
    }

    /**
     * Every path inside the IPC lambda ends by calling callback: parsed items on success, and an
     * empty list on a parse error, cancel, failure or a thrown call.
     */
    private fun fetchRegisteredItems(callback: (List<MoreMenuItem>) -> Unit) {
        (context as FinAppHomeActivity).callIpcApi("getRegisteredMoreMenuItems") {
            try {
                it.getRegisteredMoreMenuItems(appId, object : IpcCallbacks.Callback {
                    override fun onSuccess(param: String?) {
                        try {
                            // Gson uses the TypeToken to parse the JSON into a List<MoreMenuItem>;
                            // a malformed string lands in the catch below.
                            val menuItems = JsonUtils.getGson().fromJson<List<MoreMenuItem>>(param, object : TypeToken<List<MoreMenuItem>>() {}.type)
                            callback(menuItems)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            callback(emptyList())
                        }
                    }

                    override fun onCancel() {
                        callback(emptyList())
                    }

                    override fun onFailure() {
                        callback(emptyList())
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                callback(emptyList())
            }
        }
    }

    /**
     * Closes the menu first, then acts on the tapped item's id; ids that match none of the
     * built-in items are passed back to the host as registered items.
     */
    private fun handleMenuItem(item: MoreMenuItem) {
        toggle()

        val info = (context as FinAppHomeActivity).getAppInfo()

        when (item.id) {
            R.id.fin_applet_more_menu_item_forward -> {
                // The share payload is taken from the app info and current page; null fields
                // become empty strings and "from" is "menu" so the page can tell where the share
                // began.
                val appShareInfo = JSONObject().apply {
                    put("title", info.appTitle ?: "")
                    put("desc", info.appDescription ?: "")
                    put("imageUrl", info.appThumbnail ?: "")
                    put("path", moreMenuListener.getPagePath() ?: "")
                    put("from", "menu")
                    val webViewUrl = moreMenuListener.getWebViewUrl()
                    // webViewUrl is added only when URLUtil.a returns true for it; otherwise the
                    // key is left out of the payload.
                    if (URLUtil.a(webViewUrl)) {
                        put("webViewUrl", webViewUrl)
                    }
                }
                (context as FinAppHomeActivity).invokeWebViewEvent("onShareAppMessage", appShareInfo.toString(), moreMenuListener.getWebViewId(), null)
            }
            R.id.fin_applet_more_menu_item_back_to_home -> {
                (context as FinAppHomeActivity).backToHome()
            }
            R.id.fin_applet_more_menu_item_feedback_and_complaint -> {
                val apiApp = FinAppletHolder.getFinAppConfig().apiUrl
                val bindName = DeviceUtils.getBindName(context)
                val appVersion = info.appVersion
                val sysType = JsonUtils.getSysType()
                val deviceBrand = Build.BRAND
                val deviceModel = Build.MODEL
                // Keeps only the text after the last slash, so an avatar path like "x/y/logo.png"
                // becomes "logo.png"; a value without a slash is kept whole.
                val appLogo = info.appAvatar?.substringAfterLast("/")
                // Each free-text value is URL-encoded before it goes into the feedback page's
                // query string; sysType is added as it is.
                val url = "$apiApp/mop/scattered-page/#/feedback?appId=${Uri.encode(appId)}&appName=${Uri.encode(info.appTitle)}&bindName=${Uri.encode(bindName)}&appVersion=${Uri.encode(appVersion)}&sdkVersion=2.13.19&sysType=$sysType&deviceBrand=${Uri.encode(deviceBrand)}&deviceModel=${Uri.encode(deviceModel)}&appLogo=${Uri.encode(appLogo)}"
                val title = context.getString(R.string.fin_applet_more_menu_feedback_and_complaint)
                WebViewActivity.start(context, url, title, "close")
            }
            else -> {
                (context as FinAppHomeActivity).callIpcApi("onRegisteredMoreMenuItemClicked") {
                    try {
                        it.onRegisteredMoreMenuItemClicked(appId, item.id)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Re-lays out the menu for a new orientation. It hides the menu, reloads the orientation's
     * animations, then sizes the panel: full width and content height in portrait, or a 310dp
     * column as tall as the screen otherwise.
     */
    fun applyLayout(mode: Int) {
        hideMenu()
        initAnimations()
        val svContentLayoutParams = svContent.layoutParams
        val rlContentLayoutParams = rlContent.layoutParams
        val rvInnerMenuItemsLayoutParams = rvInnerMenuItems.layoutParams as RelativeLayout.LayoutParams
        if (mode == Configuration.ORIENTATION_PORTRAIT) {
            svContentLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            svContentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            rlContentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // In portrait the inner row is no longer centered vertically, since the panel wraps
            // its content.
            rvInnerMenuItemsLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL)
            svContent.setBackgroundResource(R.drawable.fin_applet_shape_more_menu)
            tvCancel.setBackgroundResource(R.drawable.fin_applet_selector_more_menu_item_icon_bg)
        } else {
            // The screen height is read here, so a rotation gets the new height.
            val screenHeight = ScreenUtils.getScreenHeight(context)
            svContentLayoutParams.width = context.dip(310)
            svContentLayoutParams.height = screenHeight
            rlContentLayoutParams.height = screenHeight
            // Center the inner items vertically when there are no registered items
            val onDone = { menuItems: List<MoreMenuItem> ->
                if (menuItems.isEmpty()) {
                    // With an empty registered list the inner row is centered in the tall panel;
                    // otherwise it keeps its normal place above the registered row.
                    rvInnerMenuItemsLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                } else {
                    rvInnerMenuItemsLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL)
                }
            }
            fetchRegisteredItems(onDone)
            svContent.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f6f6))
            tvCancel.setBackgroundResource(R.drawable.fin_applet_selector_more_menu_cancel_txt_no_corner_bg)
        }
    }

    /**
     * Supplies the page state the menu needs from its host: the web view id and URL used for the
     * share event, the page path for the share payload, and whether the home button is shown.
     */
    interface MoreMenuListener {
        fun getWebViewId(): Int
        fun getWebViewUrl(): String?
        fun isBackHomeShown(): Boolean
        fun getPagePath(): String?
    }

}
