/*
 * Abstract entry point for doodle sharing, kept as one global instance that create builds as a
 * JCDoodleImpl over DoodleEngine. Actions are turned to and from strings for sending and
 * receiving, and destroy tears the instance down on the client thread.
 */
package com.zenrimex.cloud;

import cmb.shield.InstallDex;

/**
 * 涂鸦
 */
public abstract class JCDoodle {
    /** 发送/接收的数据类型为：涂鸦 */
    public static final String DATA_TYPE_DOODLE = "DATA_TYPE_DOODLE";

    //设置Action的类型
    public static final int ACTION_INVALID = 255;
    /**
     * Built-in action types are consecutive from 256 to 266, with 255 as the invalid marker;
     * ACTION_EXTRA_BASE starts a separate range at 512.
     */
    public static final int ACTION_START = 256;
    public static final int ACTION_STOP = 257;
    public static final int ACTION_UNDO = 258;
    public static final int ACTION_CLEAR = 259;
    public static final int ACTION_DRAW = 260;
    public static final int ACTION_ERASER = 261;
    public static final int ACTION_STICKER = 262;
    public static final int ACTION_SELECT_PAGE = 263;
    public static final int ACTION_FETCH = 264;
    public static final int ACTION_REQUEST = 265;
    public static final int ACTION_RESPONSE = 266;
    public static final int ACTION_EXTRA_BASE = 512;

    /**
     * Package-private key names for sticker fields, visible only to classes in this package.
     */
    static final String KEY_STICKER_CONTENT = "sticker_content";
    static final String KEY_CUSTOM_STICKER_EMOJI_UNICODE = "emoji_unicode";
    static final String KEY_CUSTOM_STICKER_NAME = "name";
    static final String KEY_CUSTOM_STICKER_X = "x";
    static final String KEY_CUSTOM_STICKER_Y = "y";
    static final String KEY_CUSTOM_STICKER_WIDTH = "width";
    static final String KEY_CUSTOM_STICKER_HEIGHT = "height";
    static final String KEY_CUSTOM_STICKER_ROTATE = "rotate";
    static final String KEY_STICKER_USER_DEFINE = "sticker_user_define";

    private static JCDoodle sDoodle;

    public JCDoodle() {
        InstallDex.stub();
    }

    /** 创建涂鸦类，全局单例，只可获取，请勿持有 */
    public static JCDoodle create(JCDoodleCallback callback) {
        // Once an instance exists the callback argument is ignored, so a second caller's callback
        // is never attached through here.
        if (sDoodle != null) {
            return sDoodle;
        }
        sDoodle = new JCDoodleImpl(callback, DoodleEngine.getInstance());
        return sDoodle;
    }

    /** 销毁，同时释放持有的资源以及状态 */
    public static void destroy() {
        // Teardown is posted, not run, so until the client thread runs it create still returns the
        // old instance; a create call in that gap gets an object that is about to be destroyed and
        // cleared.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            {
                InstallDex.stub();
            }

            @Override
            public void run() {
                if (sDoodle != null) {
                    sDoodle.destroyObj();
                    sDoodle = null;
                }
            }
        });
    }

    protected abstract void destroyObj();

    /** 绑定涂鸦交互对象 */
    public abstract void bindDoodleInteractor(JCDoodleInteractor doodleInteractor);

    /**
     * JCDoodleAction(一次涂鸦操作)转化为字符串
     */
    public abstract String stringFromDoodleAction(JCDoodleAction doodleAction);

    /**
     * 字符串转化为JCDoodleAction(操作数据)
     */
    public abstract JCDoodleAction doodleActionFromString(String doodleActionDataStr);

    /** 生成涂鸦操作 */
    public abstract void generateDoodleAction(JCDoodleAction doodleAction);
}
