package com.zenrimex.cloud;

import cmb.shield.InstallDex;

/**
 * Config 配置
 */
public abstract class JCConfig {
    static {
        InstallDex.stub();
    }

    static final String TAG = JCConfig.class.getSimpleName();

    private static JCConfig sConfig;
    /**
     * 通话配置，详见 {@link JCConfig.Call}
     */
    public Call call;

    /** 创建配置类 */
    public static JCConfig create() {
        if (sConfig != null) {
            return sConfig;
        }
        sConfig = new JCConfigImpl();
        return sConfig;
    }

    /** 清除持有的配置实例 */
    public static void destory() {
        sConfig = null;
    }


    /**
     * 通话配置
     */
    public interface Call {
        /**
         * 设置是否向对端发送本端的网络类型
         * @param alert true：发送；false：不发送
         */
        void setSendAlert(boolean alert);

        /**
         * 设置视频 ARS 功能
         *
         * ARS：Adaptive Rate Shaping 自适应码率控制
         *
         * @param enable true 开启，false 关闭
         * @return 设置成功，返回 true，否则返回 false
         */
        boolean setVideoArs(boolean enable);
        /** 获取 ARS */
        boolean getVideoArs();

        /**
         * 设置视频优先流畅模式
         * @param enable true 开启，false 关闭
         * @return 设置成功，返回 true，否则返回 false
         */
        boolean setVideoSmoothMode(boolean enable);
        /** 获取视频流畅模式 */
        boolean getVideoSmoothMode();

        /**
         * 读取支持的音频编码能力
         * @return 支持的音频编码能力
         */
        String[] getSupportAudioCodec();

        /**
         * 读取当前可用的音频编码能力
         * @return 可用的音频编码能力，顺序按优先级排列
         */
        String[] getEnableAudioCodec();

        /**
         * 设置某种的音频协商可用编码
         * @param codecName 支持的音频编码能力
         * @param enable 是否可用
         * @return 设置成功，返回 true，否则返回 false
         */
        boolean setAudioCodecEnable(String codecName, boolean enable);

        /**
         * 设置某种的音频协商可用编码的优先级
         * @param codecName 支持的音频编码能力
         * @return 设置成功，返回 true，否则返回 false
         */
        boolean setAudioCodecByPriority(String codecName, short priority);

        /**
         * 读取支持的视频编码能力
         * @return 支持的视频编码能力
         */
        String[] getSupportVideoCodec();

        /**
         * 读取当前可用的视频编码能力
         * @return 可用的视频编码能力，顺序按优先级排列
         */
        String[] getEnableVideoCodec();

        /**
         * 设置某种的视频协商可用编码
         * @param codecName 支持的视频编码能力
         * @param enable 是否可用
         * @return 设置成功，返回 true，否则返回 false
         */
        boolean setVideoCodecEnable(String codecName, boolean enable);

        /**
         * 设置视频编码能力的优先级
         * @return 设置成功，返回 true，否则返回 false
         */
        boolean setVideoCodecByPriority(String codecName, short priority);
    }
}
