/*
 * Implements JCConfig by routing each call setting to the native call database through MtcCallDb.
 * Getters read the database directly, so they reflect the stored value at the time of the call;
 * the codec setters also save the provision profile after every change, while the ARS and
 * smooth-mode setters do not.
 */
package com.zenrimex.cloud;

import cmb.shield.InstallDex;

import com.justalk.cloud.lemon.MtcCallDb;
import com.justalk.cloud.lemon.MtcConstants;
import com.justalk.cloud.lemon.MtcProf;

/**
 * Config 配置 实现
 */
public class JCConfigImpl extends JCConfig {
    static {
        InstallDex.stub();
    }

    static final String TAG = JCConfigImpl.class.getSimpleName();


    /**
     * JCConfig.create builds this only while no instance is held, so every caller of that held
     * instance shares this one Call object.
     */
    JCConfigImpl() {
        call = new CallImpl();
    }

    class CallImpl implements Call {
        CallImpl() {
            InstallDex.stub();
        }

        @Override
        public void setSendAlert(boolean alert) {
            // Stored on the shared MtcEngine instance rather than in MtcCallDb, so it is not part
            // of the saved provision.
            MtcEngine.getInstance().sendAlert = alert;
        }


        @Override
        public boolean setVideoArs(boolean enable) {
            // ARS is tied to the fixed bitrate: enabling writes 0 and disabling writes 500, and
            // getVideoArs reports true only while the stored value is 0.
            int nRet = enable ? MtcCallDb.Mtc_CallDbSetVideoArsFixBitrate(0) :
                        MtcCallDb.Mtc_CallDbSetVideoArsFixBitrate(500);
            return nRet == MtcConstants.ZOK;
        }

        @Override
        public boolean getVideoArs() {
            return MtcCallDb.Mtc_CallDbGetVideoArsFixBitrate() == 0;
        }

        @Override
        public boolean setVideoSmoothMode(boolean enable) {
            // Enabling writes mode 1 and disabling writes 0; getVideoSmoothMode checks for exactly
            // 1.
            int nRet = enable ? MtcCallDb.Mtc_CallDbSetResolutionControlMode(1) :
                    MtcCallDb.Mtc_CallDbSetResolutionControlMode(0);
            return nRet == MtcConstants.ZOK;
        }

        @Override
        public boolean getVideoSmoothMode() {
            return MtcCallDb.Mtc_CallDbGetResolutionControlMode() == 1;
        }

        @Override
        public String[] getEnableAudioCodec() {
            // Entry i holds the codec stored at priority index i, so the array follows priority
            // order; a count of 0 gives an empty array.
            String[] s = new String[MtcCallDb.Mtc_CallDbGetAudioCodecCount()];
            for (int i = 0; i <  MtcCallDb.Mtc_CallDbGetAudioCodecCount(); i++) {
                s[i] = MtcCallDb.Mtc_CallDbGetAudioCodecByPriority((short)i);
            }
            return s;
        }

        @Override
        public String[] getSupportAudioCodec() {
            // Supported codecs are read by plain index, unlike the enabled list, which is read by
            // priority.
            String[] s = new String[MtcCallDb.Mtc_CallDbGetSuptAudioCodecCount()];
            for (int i = 0; i <  MtcCallDb.Mtc_CallDbGetSuptAudioCodecCount(); i++) {
                s[i] = MtcCallDb.Mtc_CallDbGetSuptAudioCodec(i);
            }
            return s;
        }

        @Override
        public boolean setAudioCodecEnable(String codecName, boolean enable) {
            int nRet = MtcCallDb.Mtc_CallDbSetAudioCodecEnable(codecName, enable);
            // The save runs even if the change failed, and its code is OR-ed with the first, so
            // both codes together decide whether the result equals ZOK.
            nRet |= MtcProf.Mtc_ProfSaveProvision();
            return nRet == MtcConstants.ZOK;
        }

        @Override
        public boolean setAudioCodecByPriority(String codecName, short priority) {
            int nRet = MtcCallDb.Mtc_CallDbSetAudioCodecByPriority(codecName, priority);
            nRet |= MtcProf.Mtc_ProfSaveProvision();
            return nRet == MtcConstants.ZOK;
        }

        @Override
        public String[] getEnableVideoCodec() {
            String[] s = new String[ MtcCallDb.Mtc_CallDbGetVideoCodecCount()];
            for (int i = 0; i <  MtcCallDb.Mtc_CallDbGetVideoCodecCount(); i++) {
                s[i] = MtcCallDb.Mtc_CallDbGetVideoCodecByPriority((short)i);
            }
            return s;
        }

        @Override
        public String[] getSupportVideoCodec() {
            String[] s = new String[ MtcCallDb.Mtc_CallDbGetSuptVideoCodecCount()];
            for (int i = 0; i <  MtcCallDb.Mtc_CallDbGetSuptVideoCodecCount(); i++) {
                s[i] = MtcCallDb.Mtc_CallDbGetSuptVideoCodec(i);
            }
            return s;
        }

        @Override
        public boolean setVideoCodecEnable(String codecName, boolean enable) {
            int nRet = MtcCallDb.Mtc_CallDbSetVideoCodecEnable(codecName, enable);
            nRet |= MtcProf.Mtc_ProfSaveProvision();
            return nRet == MtcConstants.ZOK;
        }

        @Override
        public boolean setVideoCodecByPriority(String codecName, short priority) {
            int nRet = MtcCallDb.Mtc_CallDbSetVideoCodecByPriority(codecName, priority);
            nRet |= MtcProf.Mtc_ProfSaveProvision();
            return nRet == MtcConstants.ZOK;
        }
    }
}
