package app.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * JavaScript confirm Cancel按钮的点击监听器。
 * 点击后调用 JsResult 取消结果。
 */
final class JsConfirmCancelListener implements DialogInterface.OnClickListener {

    private JsDialogChromeClient owner;

    private JsResult result;

    /**
     * 构造函数
     *
     * @param owner  所属的 WebChromeClient
     * @param result JS结果回调
     */
    JsConfirmCancelListener(JsDialogChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    /**
     * 处理取消按钮点击，取消结果返回给WebView。
     *
     * @param dialog 对话框
     * @param which 按钮ID
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cancelling makes the page's confirm() call return false. The script stays blocked until
        // this or the OK listener runs.
        result.cancel();
    }
}
