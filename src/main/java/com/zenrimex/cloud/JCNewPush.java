package com.zenrimex.cloud;

import androidx.annotation.IntDef;

import cmb.shield.InstallDex;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Push notification where no Agent deployed.
 */
public abstract class JCNewPush {

    /**
     * The only template type init accepts.
     */
    @IntDef({TEMPLATE_TYPE_ID})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TEMPLATE_TYPE {

    }

    public static final int TEMPLATE_TYPE_ID = 0;

    /**
     * Provider codes for updateToken. JCNewPushImpl maps each one to a service name string.
     */
    @IntDef({MI, HMS, FCM, FLYME, OPPO, VIVO, XTC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PUSH_TYPE {

    }

    public static final int MI = 0;
    public static final int HMS = 1;
    public static final int FCM = 2;
    public static final int FLYME = 3;
    public static final int OPPO = 4;
    public static final int VIVO = 5;
    public static final int XTC = 6;


    /**
     * Reasons passed back with each token update result.
     */
    @IntDef({
            REASON_NONE,
            REASON_TEMPLATE_REQUIRED,
            REASON_AGENT_ERROR,
            REASON_OTHER_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushReason {

    }

    public static final int REASON_NONE = 0;
    public static final int REASON_TEMPLATE_REQUIRED = 1;
    public static final int REASON_AGENT_ERROR = 2;
    public static final int REASON_OTHER_ERROR = 3;

    public JCNewPush() {
        InstallDex.stub();
    }

    /**
     * 在Client线程中销毁全局JCNewPush对象.
     */
    public static void destroy() {
        // Teardown is posted to the client thread, so sPush stays non-null until that task runs. A
        // create() call in the meantime returns the object about to be destroyed.
        if (sPush != null) {
            // 销毁全局Push对象.
            JCClientThreadImpl.getInstance().post(new Runnable() {
                {
                    InstallDex.stub();
                }

                @Override
                public void run() {
                    // A second destroy() posted before this ran finds nothing left to destroy.
                    if (sPush != null) {
                        sPush.destroyObj();
                        sPush = null;
                    }
                }
            });
        }
    }

    /**
     * Process-wide instance. Only create and destroy write it.
     */
    private static JCNewPush sPush;

    /**
     * 创建全局JCNewPush对象, 已存在时直接返回该对象.
     *
     * @param client   JCClient
     * @param callback Push的callback.
     * @return JCNewPush对象.
     */
    public static JCNewPush create(JCClient client, JCNewPushCallback callback) {
        // A repeated call returns the existing instance, and its client and callback are ignored.
        if (sPush != null) {
            return sPush;
        }

        sPush = new JCNewPushImpl(client, callback);
        return sPush;
    }

    /**
     * 程序初始化
     *
     * @param templateType Push服务提供商的类型
     * @param templateId   JCTempId从开发者后台获取
     * @return true调用成功, false调用失败.
     */
    public abstract boolean init(@TEMPLATE_TYPE int templateType, String templateId);

    /**
     * 程序退出
     *
     * @return true调用成功, false调用失败.
     */
    public abstract boolean uninit();

    /**
     * 更新Token
     *
     * @param pushType Push服务提供商的类型
     * @param appId    第三方推送服务终端设备标识Push temptId
     * @param token    第三方推送服务终端设备唯一标识value
     * @return cookie
     */
    public abstract int updateToken(@PUSH_TYPE int pushType, String appId, String token);

    /**
     * Run on the client thread by destroy() to release listeners and engine state.
     */
    protected abstract void destroyObj();

    /**
     * 通知处理
     *
     * @param name   通知名.
     * @param cookie Push通知用于标识事务.
     * @param object 通知内容.
     */
    public abstract void dealNotify(String name, int cookie, String object);

}
