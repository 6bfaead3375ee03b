package app.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * JavaScript alert OK按钮的点击监听器。
 * 点击后调用 JsResult 确认结果。
 */
final class JsAlertOkListener implements DialogInterface.OnClickListener {

    private JsDialogChromeClient owner;

    private JsResult result;

    /**
     * 构造函数
     *
     * @param owner  所属的 WebChromeClient
     * @param result JS结果回调
     */
    JsAlertOkListener(JsDialogChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    /**
     * 处理确认按钮点击，返回结果给WebView。
     *
     * @param dialog 对话框
     * @param which 按钮ID
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Confirming releases the page's blocked alert() call. Without it the script keeps
        // waiting, so it must run once per result.
        result.confirm();
    }
}
