/*
 * A bound service that answers request messages on its own background thread. onCreate starts a
 * HandlerThread, attaches a Handler with ReHandlerCallback to its looper, and wraps that Handler
 * in the Messenger whose binder onBind hands to clients. Each message with code MSG_NO has its
 * "request" string passed to the native InstallDex.doRequest, and the string from
 * InstallDex.doResponse is sent back as "reply" through the client's replyTo messenger. onDestroy
 * quits the looper, which ends the thread. A separate helper copies an asset file to a path once
 * and removes the partial file if an IOException occurs.
 */
package cmb.shield;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CmbUtils extends Service {

    private static final int MSG_NO = 0x1001;
    private HandlerThread handlerThread = null;
    private Handler handler = null;
    private Messenger mMessenger = null;
    private static final String TAG = "CmbUtils";
    private static final int CMBDATA_ID = 1;

    public IBinder onBind(Intent intent) {
        // Relies on onCreate having built mMessenger; the service lifecycle runs onCreate before
        // any bind.
        return this.mMessenger.getBinder();
    }

    class ReHandlerCallback implements Handler.Callback {

        public boolean handleMessage(Message msgfromClient) {

            if (msgfromClient.what == MSG_NO) {
                // The reply starts as a copy of the incoming message, so its other fields carry
                // over; its data is replaced below.
                Message msgToClient = Message.obtain(msgfromClient);
                msgToClient.what = MSG_NO;
                Bundle bundle = new Bundle();

                String request = msgfromClient.getData().getString("request");
                int ret = InstallDex.doRequest(request);
                boolean sdk_able = false;

                // sdk_able is always false here, so the flag is true exactly when doRequest
                // returned 1; for example ret 1 gives doResponse(true, 1) and ret 0 gives
                // doResponse(false, 1).
                bundle.putString("reply", InstallDex.doResponse((ret == CMBDATA_ID && !sdk_able), CMBDATA_ID));
                msgToClient.setData(bundle);

                try {
                    msgfromClient.replyTo.send(msgToClient);
                } catch (RemoteException e) {
                    // A RemoteException here usually means the client's process has gone; the
                    // reply is dropped and nothing is retried.
                    Log.e(TAG, "handleMessage RemoteException", e);
                }

            }

            // Returning true for every message, including other codes, stops the Handler's own
            // handleMessage from running, so unknown messages are consumed silently.
            return true;
        }

    }

    public void onCreate() {
        this.handlerThread = new HandlerThread(TAG);
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper(), new ReHandlerCallback());
        this.mMessenger = new Messenger(this.handler);
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void onDestroy() {
        this.handler.getLooper().quit();
        super.onDestroy();
    }

    /**
     * Copies only when distFullPath does not exist yet. Only the immediate parent directory is
     * created, with mkdir; if that fails nothing is copied and no error is logged. A path with no
     * "/" makes substring throw, which is not an IOException and is not caught here.
     */
    public void copyFromAssetsToPayload(String assFileName, String distFullPath) {

        InputStream is = null;
        FileOutputStream fos = null;
        boolean error = false;
        try {
            File file = new File(distFullPath);
            if (file.exists() == false) {
                File dirs = new File(distFullPath.substring(0, distFullPath.lastIndexOf("/")));
                boolean ret = true;
                if (dirs.exists() == false) {
                    ret = dirs.mkdir();
                }
                if (ret == true) {
                    is = this.getResources().getAssets().open(assFileName);
                    fos = new FileOutputStream(distFullPath);
                    byte[] bs = new byte[16384];
                    // Reads in 16 KB chunks and stops once read returns 0 or -1.
                    for (int count = 0; (count = is.read(bs)) > 0; ) {
                        fos.write(bs, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            error = true;
            Log.e(TAG, "copyFromAssetsToPayload IS IOException", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "copyFromAssetsToPayload FOS IOException", e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "copyFromAssetsToPayload IOException", e);
                }
            }
            // Deleting after a failed copy matters because the exists check above would otherwise
            // skip this truncated file on every later call.
            if (error == true) {

                File file = new File(distFullPath);

                if (file.exists()) {
                    boolean ret = file.delete();
                    if (ret == false) {
                        Log.e(TAG, "copyFromAssetsToPayload File Delete Failed");
                    }
                }

            }

        }


    }
}
