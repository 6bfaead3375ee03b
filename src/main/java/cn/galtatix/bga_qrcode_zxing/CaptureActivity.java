/*
 * Scanner screen built around a CTIDZXingView, which reports to this activity through the delegate
 * callbacks implemented here. onStart opens the camera and starts recognition, onStop closes the
 * camera, and onDestroy turns off the torch and releases the view. On a successful scan it
 * vibrates and, when both the view's raw byte segments and the static cHandler exist, forwards
 * them with the text; it then finishes. cHandler is never given a handler here, so other code must
 * set it before a scan, and onDestroy clears it.
 */
package cn.galtatix.bga_qrcode_zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.R;

public class CaptureActivity extends AppCompatActivity implements QRCodeView.a_2 {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    private CTIDZXingView mZXingView;
    /**
     * 通过选图片的方式扫描二维码
     */
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check only runs on API 23 and later, where camera permission is granted at run time
        // rather than at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限
            int permissionCheck = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "请打开摄像头权限", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        setContentView(R.layout.activity_ctid_auth_capture);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue_2));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_2)));
        }

        setTitle("");

        mZXingView = (CTIDZXingView) findViewById(R.id.zxingview);
        // Registers this activity so the success, brightness and camera-error callbacks below
        // reach it.
        mZXingView.setDelegate(this);

        torchView = findViewById(R.id.light);

        torchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The torch view's selected state mirrors the flashlight, with selected meaning
                // on. A click therefore closes or opens the light and then flips the state, and
                // onDestroy reads that state to switch the light off.
                if (v.isSelected()) {
                    mZXingView.closeFlashlight();
                } else {
                    mZXingView.openFlashlight();
                }

                v.setSelected(!v.isSelected());
            }
        });
    }

    private View torchView;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.startSpot(); // 开始识别
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (torchView.isSelected()) {
            mZXingView.closeFlashlight();
        }
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        // cHandler is static and shared by every instance, so after this any code sending results
        // to a later instance must assign it again.
        cHandler = null;
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds; Vibrator needs the VIBRATE permission.
        vibrator.vibrate(200);
    }


    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();

        byte[] byteSegments = mZXingView.getByteSegments();
        // Both messages go out only when the view has byte segments and a handler is set;
        // otherwise nothing is sent, but the activity still finishes. The raw bytes travel as
        // Base64 without line breaks in what -1, then the text in what -2. Both go to the same
        // handler, so they arrive in that order.
        if (byteSegments != null && cHandler != null) {
            String msg = Base64.encodeToString(byteSegments, Base64.NO_WRAP);
            cHandler.obtainMessage(-1, msg).sendToTarget();
            cHandler.obtainMessage(-2, result).sendToTarget();
        }

        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = mZXingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        // The darkness hint is appended only once. When light returns, the tip is cut at the
        // hint's first position, so a tip of base text plus the hint goes back to the base text,
        // and anything after the hint is dropped as well.
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }


    @Override
    public void onScanQRCodeOpenCameraError() {

        // Posted through runOnUiThread so the toast is shown on the main thread, whichever thread
        // calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "打开相机出错", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public static Handler cHandler;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
