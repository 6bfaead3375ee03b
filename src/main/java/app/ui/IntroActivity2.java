package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cmb.pb.ui.PBContainerActivity;
import cmb.pb.ui.PBInitActivity;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 引导页：滑动介绍页面与循环背景视频播放，
 * 自动翻页定时器，以及注册/登录入口。
 */
public class IntroActivity2 extends FragmentActivity implements ViewPager.OnPageChangeListener {
    /** 当前页码 */
    int currentPage;
    /** 视图寻呼机可滑动页面 */
    ViewPager pager;
    /** 要显示的片段列表 */
    ArrayList fragments = new ArrayList();
    /** 分页器的页面指示器 */
    private ArrayList dotViews;
    ResizableVideoView videoView;
    PageAdvanceHandler slideTask;
    private Button firstRegisterButton;
    private Button loginButton;
    private Button wordShipButton;
    private FragmentListAdapter pagerAdapter;
    /** 定时器调度视图寻呼机 */
    private final Timer slideTimer = new Timer();
    private LayoutFragment introFragment;
    private ContentFragmentOne pageTwoFragment;
    private ContentFragmentTwo pageThreeFragment;
    private ContentFragmentThree pageFourFragment;
    private ContentFragmentFour pageFiveFragment;
    /** 定时器任务 */
    private PageFlipTask autoSlideTask;

    /**
     * 创建并初始化引导页。
     * 注册视图寻呼机适配器，设置自动滚动定时器，初始化视频背景。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏并设置全屏标志
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setContentView must stay after requestWindowFeature above, because Android throws if a
        // window feature is requested once content is set.
        setContentView(2130969062);

        videoView = (ResizableVideoView) findViewById(2131756781);

        // The URI is a decoded prefix, then the package name, a decoded separator and a numeric
        // id, so the video resolves inside this package.
        videoView.setVideoURI(Uri.parse(decodeString((byte) lookupShorts[60], (byte) lookupShorts[17], (byte) lookupShorts[51]) + getPackageName()
                + decodeString((short) -1, (short) 0, (byte) 0) + "2131165189"));
        videoView.start();
        videoView.setOnCompletionListener(new LoopCompletionListener(this));


        pager = (ViewPager) findViewById(2131756782);
        this.firstRegisterButton = (Button) findViewById(2131756785);
        this.loginButton = (Button) findViewById(2131756784);
        this.wordShipButton = (Button) findViewById(2131756786);
        // 初始化各页 Fragment
        introFragment = new LayoutFragment();
        pageTwoFragment = new ContentFragmentOne();
        pageThreeFragment = new ContentFragmentTwo();
        pageFourFragment = new ContentFragmentThree();
        pageFiveFragment = new ContentFragmentFour();

        fragments.add(introFragment);
        fragments.add(pageTwoFragment);
        fragments.add(pageThreeFragment);
        fragments.add(pageFourFragment);
        fragments.add(pageFiveFragment);

        pagerAdapter = new FragmentListAdapter(this.getSupportFragmentManager(), this.fragments);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPage);
        // Registered after setCurrentItem, so the initial selection does not reach onPageSelected.
        // dotViews is only built in initDots.
        pager.addOnPageChangeListener(this);

        initDots();
        this.slideTask = new PageAdvanceHandler(this);
        autoSlideTask = new PageFlipTask(this);
        // The first flip comes after 4000 ms and then every 4000 ms, on the Timer's own thread.
        // slideTask is assigned just before, so it exists by the first tick.
        slideTimer.schedule(autoSlideTask, 4000L, 4000L);
    }

    /**
     * 加载分页器指示圆点并设置第一页圆点为选中状态。
     */
    private void initDots() {
        LinearLayout pagerDots = (LinearLayout) findViewById(2131756173);

        dotViews = new ArrayList();
        // Expects the dot layout to hold at least one child per fragment. getChildAt returns null
        // past the last child, and that null fails in initDots or onPageSelected.
        for (int i = 0; i < fragments.size(); i++) {
            dotViews.add((ImageView) pagerDots.getChildAt(i));
        }
        // Reset to 0 to match the item set in onCreate, so the highlighted dot and the shown page
        // agree.
        currentPage = 0;
        ((ImageView) dotViews.get(this.currentPage)).setImageResource(2130837708);
    }

    /**
     * 当页面滚动时回调，当前未实现任何逻辑。
     *
     * @param position             位置
     * @param positionOffset       positionOffset
     * @param positionOffsetPixels positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 页面选中时回调，在此处记录当前页码。
     * 更新分页器指示圆点的选中状态。
     *
     * @param position int
     */
    @Override
    public void onPageSelected(int position) {
        // Skips out-of-range and repeated positions. currentPage is updated last, so the first
        // setImageResource still clears the previous page's dot.
        if ((position >= 0) && (position <= this.fragments.size() - 1) && (this.currentPage != position)) {
            ((ImageView) dotViews.get(this.currentPage)).setImageResource(2130838897);
            ((ImageView) dotViews.get(position)).setImageResource(2130837708);
            Log.d(decodeString((short) 82, (byte) lookupShorts[33], (byte) lookupShorts[8]),
                    decodeString((byte) lookupShorts[61], (short) 65, (byte) 9) + position);
            currentPage = position;
        }
    }

    /**
     * 页面滚动状态改变时回调，当前未实现任何逻辑。
     *
     * @param state int
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 活动停止时结束自身。
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop means the intro never survives going to the background, so coming
        // back starts a fresh instance.
        slideTimer.cancel();
        this.finish();
    }

    /**
     * 处理注册按钮点击，跳转到 PBInitActivity。
     *
     * @param view 视图
     */
    public void onFirstRegister(View view) {
        //跳转到 PBInitActivity
        Intent intent = new Intent();
        byte extraKey = (byte) lookupShorts[30];
        intent.putExtra(decodeString((short) 71, extraKey, (byte) (extraKey & 0x2b)),
                decodeString((byte) lookupShorts[14], (short) 69, (byte) (lookupShorts[8] + 1)));
        intent.setClass(this, PBInitActivity.class);
        startActivity(intent);
        byte logStart = (byte) lookupShorts[30];
        byte logBase = (byte) lookupShorts[23];
        decodeString(logStart, logBase, (byte) (logBase & 7));
        PBContainerActivity.handleEntry(this);
        //关闭当前界面
        this.finish();
        // finish() only schedules destruction, so releasePager still works on live views after it.
        releasePager();
    }

    /**
     * 跳转到 PBInitActivity。
     *
     * @param view 视图
     */
    public void onWordShip(View view) {
        //跳转到初始化页面
        Intent intent = new Intent();
        // No extra is put here, unlike onFirstRegister and onLogin, so PBInitActivity gets a bare
        // intent.
        intent.setClass(this, PBInitActivity.class);
        startActivity(intent);
        byte logStart = (byte) lookupShorts[30];
        byte logBase = (byte) lookupShorts[23];
        decodeString(logStart, logBase, (byte) (logBase & 7));
        PBContainerActivity.handleEntry(this);
        //关闭当前界面
        this.finish();
        releasePager();
    }

    /**
     * 处理点击登录按钮，跳转到 PBInitActivity。
     *
     * @param view 视图
     */
    public void onLogin(View view) {
        //跳转到 PBInitActivity
        Intent intent = new Intent();
        intent.putExtra(decodeString((byte) lookupShorts[28], (byte) lookupShorts[30], (byte) lookupShorts[28]),
                decodeString((byte) lookupShorts[14], (short) 69, (byte) (lookupShorts[8] + 1)));
        intent.setClass(this, PBInitActivity.class);
        startActivity(intent);
        byte logStart = (byte) lookupShorts[30];
        byte logBase = (byte) lookupShorts[23];
        decodeString(logStart, logBase, (byte) (logBase & 7));
        PBContainerActivity.handleEntry(this);
        //关闭当前界面
        this.finish();
        releasePager();
    }

    /* Release Pager controller */
    private void releasePager() {
        slideTimer.cancel();
        try {
            pager.removeAllViews();
            // pager is null from here on, and any later use must allow for that.
            pager = null;
            // System.gc() is only a hint to the runtime.
            System.gc();
        } catch (Exception ex) {
            decodeString((short) -1, (byte) lookupShorts[84], (byte) -lookupShorts[11]);
            decodeString((byte) lookupShorts[39], (byte) lookupShorts[22], (byte) (key & 0x1e));
            LogUtil.error();
        }
    }

    /** 编码字符串表 */
    private static final short[] lookupShorts = {63, -14, 111, 120, 56, 32, 58, 38, 2, 62, 57, -15, 73, 56, 28, 52, 26, 50, 44,
            62, 39, 38, 22, 61, 44, 32, 44, 32, 14, 74, 31, 41, 44, 37, 42, 23, 42, 31, 47, 45, 38, 38, 43, 29, 50, 28,
            45, 38, 26088, -26088, 90, 18, 41, 50, 43, 28, 45, 38, 52, 29, 53, 36, 33, 34, -15, 107, 26, 53, 35, 45, 36,
            24, 41, -4, 28, 39, 62, 39, 38, 21, 58, 41, 41, 49, 40, 24, 52, 20, 45};
    /**
     * key only feeds the mask in releasePager.
     */
    private static int key = 232;

    /**
     * 从编码字符串表解码字符串。
     */
    private static String decodeString(short start, short base, byte lengthOffset) {
        // Builds lengthOffset + 1 chars. The first is base + 47, and each next adds
        // lookupShorts[position] - 39, reading from start + 5. lengthOffset must not be negative.
        // Example: (-1, 0, 0) in onCreate gives one char and reads no table entry.
        int index = -1;
        int length = lengthOffset + 1;
        int position = start + 4;
        int value = base + 47;
        char[] chars = new char[length];
        while(true) {
            index++;
            chars[index] = ((char)value);
            position++;
            if(index == length - 1) {
                return new String(chars).intern();
            }

            value = lookupShorts[position] + value - 39;
        }
    }
}
