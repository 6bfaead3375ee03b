/*
 * Wraps a LinphoneManager to place and control one outgoing SIP video call, reporting progress
 * through a LinphoneCallBack. The constructor builds a call-state listener and hands it to the
 * manager, so state changes flow to the callback from then on. setupLinphone stores the server,
 * target and device id and binds the local and remote SurfaceViews to the core's video windows.
 * call() then dials, endCall() hangs up, and destoryLinphone() tears everything down. callBack is
 * used without a null check, so setCallBack must come before any call or state change.
 */
package com.meldenix.libmobilemedia.linphone;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import cmb.shield.InstallDex;

import com.meldenix.libmobilemedia.util.ErrorCodeEnum;
import com.meldenix.libmobilemedia.util.LogUtil;

import org.linphone.LinphoneCoreListenerBase;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public class LinphoneUtil {

    private Context mContext;

    private String sipServerIp = null;
    private String sipServerPort = null;
    private String callNum = null;
    private String devId = null;

    private SurfaceView localView = null;
    private SurfaceView remoteView = null;

    private LinphoneManager mManager;
    /**
     * Cleared by call() and set by endCall(), so terminateCall runs at most once per call.
     */
    private boolean hasEndCall = false;

    private LinphoneCoreListenerBase coreListener;

    private LinphoneCallBack callBack;
    private boolean running;

    private AndroidVideoWindowImpl androidVideoWindowImpl;

    /**
     * 回调
     */
    public interface LinphoneCallBack {
        /**
         * 连接成功(错误码Succeed)／ 开始连接(错误码Error_LinphoneStartConnect)/ 连接中(错误码Error_LinphoneConnecting)
         * / 连接失败（错误码Error_LinphoneStateError）
         *
         * @param enCode
         */
        public void OnLinphoneConnect(ErrorCodeEnum enCode);

        public void OnLinphoneDisconnect(ErrorCodeEnum enCode);

        public void OnLinphoneStreamRunning();
    }

    public LinphoneUtil(Context context) {
        InstallDex.stub();

        LogUtil.init();

        mContext = context;

        // Maps call states to callback codes: OutgoingInit gives StartConnect, OutgoingProgress
        // gives Connecting, Connected gives Succeed, and StreamsRunning gives the stream callback.
        // CallEnd goes to the disconnect callback with StopSucceed, while Error goes to the
        // connect callback with StateError. CallReleased and all other states are ignored.
        coreListener = new LinphoneCoreListenerBase() {
            {
                InstallDex.stub();
            }

            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {
                // The base implementation runs first, before the mapping below.
                super.callState(lc, call, cstate, message);

                LogUtil.d("State : " + cstate.toString());
                LogUtil.d("State message : " + message);

                if (cstate == LinphoneCall.State.CallEnd) {
                    callBack.OnLinphoneDisconnect(ErrorCodeEnum.Error_LinphoneStopSucceed);
                    Log.d("LinphoneCall","OnLinphoneDisconnect");
                } else if (cstate == LinphoneCall.State.Error) {
                    callBack.OnLinphoneConnect(ErrorCodeEnum.Error_LinphoneStateError);
                    Log.d("LinphoneCall","OnLinphoneDisconnect");
                } else if (cstate == LinphoneCall.State.CallReleased) {
                } else if (cstate == LinphoneCall.State.OutgoingInit) {
                    callBack.OnLinphoneConnect(ErrorCodeEnum.Error_LinphoneStartConnect);
                } else if (cstate == LinphoneCall.State.Connected) {
                    callBack.OnLinphoneConnect(ErrorCodeEnum.Error_Succeed);
                } else if (cstate == LinphoneCall.State.StreamsRunning) {
                    callBack.OnLinphoneStreamRunning();
                } else if (cstate == LinphoneCall.State.OutgoingProgress) {
                    callBack.OnLinphoneConnect(ErrorCodeEnum.Error_LinphoneConnecting);
                }
            }
        };

        // The manager receives the listener here, so the constructor alone is enough for state
        // events to reach callBack.
        mManager = new LinphoneManager(context, coreListener);
    }

    public void setCallBack(LinphoneCallBack linphoneCallBack) {
        callBack = linphoneCallBack;
    }

    public void setupLinphone(SurfaceView localPreview,
                              SurfaceView remotePreview,
                              String sipIp,
                              String sipPort,
                              String deviceId,
                              String stringNum) {

        localView = localPreview;
        remoteView = remotePreview;

        sipServerIp = sipIp;
        sipServerPort = sipPort;
        callNum = stringNum;

        devId = deviceId;

        // The video window pairs the remote and local views. The listener below keeps these fields
        // and the core's windows in step as surfaces are created and destroyed.
        androidVideoWindowImpl = new AndroidVideoWindowImpl(remoteView, localView);

        androidVideoWindowImpl.setListener(new AndroidVideoWindowImpl.VideoWindowListener() {
            {
                InstallDex.stub();
            }

            @Override
            public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                LinphoneManager.getLc().setVideoWindow(vw);
                remoteView = surface;
            }

            @Override
            public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                // The core may be gone by the time a surface is destroyed, so the window is
                // cleared only when the core exists.
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) lc.setVideoWindow(null);
            }

            @Override
            public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {

                localView = surface;
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null)
                    lc.setPreviewWindow(localView);
            }

            @Override
            public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {

                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) lc.setPreviewWindow(null);
            }
        });

        // init runs after setListener, so the listener is already attached when the window starts.
        androidVideoWindowImpl.init();
    }


    /**
     * Only the dialing fields change; the video window from setupLinphone stays as it is, and the
     * new values take effect on the next call().
     */
    public void resetupLinphone(String sipIp, String sipPort, String deviceId, String stringNum) {

        sipServerIp = sipIp;
        sipServerPort = sipPort;
        callNum = stringNum;
        devId = deviceId;
    }

    private void launchCall(String calledHost) throws LinphoneCoreException {

        // A false result from the manager is reported as Error_NetBroken. A LinphoneCoreException
        // passes up to call().
        if (!mManager.newOutgoingCall(calledHost, devId)){
            callBack.OnLinphoneConnect(ErrorCodeEnum.Error_NetBroken);
        }
    }

    public ErrorCodeEnum takePreviewSnapshot(String strPath){
        return mManager.takePreviewSnapshot(strPath);
    }

    public void call() {

        hasEndCall = false;

        try {
            // The address is built as number@ip:port. For example, callNum "1001", sipServerIp
            // "host" and sipServerPort "5060" give "1001@host:5060". Before any setup, the fields
            // are null and the string becomes "null@null:null".
            launchCall(callNum + "@" + sipServerIp + ":" + sipServerPort);
        } catch (LinphoneCoreException e) {
            LogUtil.d("call out failed : " + e.getMessage());
            // An exception from the core is reported as a state error on the connect callback.
            callBack.OnLinphoneConnect(ErrorCodeEnum.Error_LinphoneStateError);
        }
    }


    public void endCall() {

        // Repeated endCall() calls after the first do nothing until call() clears the flag.
        if (!hasEndCall) {

            LogUtil.d("LibphoneUtil endCall");

            hasEndCall = true;

            mManager.terminateCall();
        }
    }

    public void destoryLinphone() {

        // The window is set to null after release, so a second destroy skips it and goes straight
        // to the manager.
        if (androidVideoWindowImpl != null) {
            androidVideoWindowImpl.release();
            androidVideoWindowImpl = null;
        }

        mManager.destroy();
    }

    /*
     * 设置扬声器
     */
    public ErrorCodeEnum setSpeakerEnabled(boolean isSpeakerOn){
        // The core is fetched statically. If it is absent, Error_NotInit is returned and the
        // speaker setting is not touched.
        if (LinphoneManager.getLc() == null) {
            return ErrorCodeEnum.Error_NotInit;
        }
        LinphoneManager.getLc().enableSpeaker(isSpeakerOn);
        return ErrorCodeEnum.Error_Succeed;
    }
}
