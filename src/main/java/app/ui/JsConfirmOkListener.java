package app.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * JavaScript confirm OK按钮的点击监听器。
 * 点击"确定"后调用 JsResult 确认结果。
 */
final class JsConfirmOkListener implements DialogInterface.OnClickListener {

    private JsDialogChromeClient owner;

    private JsResult result;

    /**
     * 构造函数
     *
     * @param owner  所属的 WebChromeClient
     * @param result JS结果回调
     */
    JsConfirmOkListener(JsDialogChromeClient owner, JsResult result) {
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
        // Confirming makes the page's confirm() call return true. The dialog is not cancelable, so
        // this or the cancel button always runs.
        result.confirm();
    }
}
