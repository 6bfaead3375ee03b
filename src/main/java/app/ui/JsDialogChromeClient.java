/*
 * Routes a WebView's JavaScript alert, confirm and prompt calls to native AlertDialogs built on
 * host.activity, and sends console messages and page titles to LogUtil. Each dialog handler
 * returns true, so WebView leaves the JsResult pending until one of the listener classes confirms
 * or cancels it. The alert and confirm dialogs are not cancelable, so only their buttons can close
 * them; the prompt also installs a cancel listener. Titles and log text are built at run time by
 * decodeString from lookupShorts.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 自定义 WebChromeClient，处理 JavaScript 弹窗和控制台消息。
 * 拦截 onJsAlert/onJsConfirm/onJsPrompt 显示原生对话框，
 * 记录 console.log 用于调试。
 */
final class JsDialogChromeClient extends WebChromeClient {

    /**
     * Supplies the activity used as the dialog context and the pendingUrl read in
     * onConsoleMessage.
     */
    private HostContext host;

    /**
     * 构造函数
     *
     * @param context 宿主对象
     */
    JsDialogChromeClient(HostContext context) {
        this.host = context;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage message) {
        String pendingUrl = host.pendingUrl;
        // 记录 JS 控制台消息用于调试
        decodeString((byte) 0, 81, 25465);
        message.message();
        // lookupShorts[0] is 6, so this passes lengthOffset 7, and decodeString builds 21 - 7 = 14
        // chars; like the message fields here, the result is discarded.
        decodeString((byte) (lookupShorts[0] + 1), 13, 25520);
        message.lineNumber();
        decodeString((byte) (key & 0x3f), 0, 25520);
        message.sourceId();
        LogUtil.verbose();
        return true;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // 显示自定义样式的 JavaScript alert 对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);
        // 209 & 0x3c is 16, so the title has 21 - 16 = 5 chars and, with start 17, is read from
        // lookupShorts indexes 68 to 71.
        byte titleKey = (byte) (key & 0x3c);
        builder.setTitle(decodeString(titleKey, (byte) (titleKey + 1), 0));
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new JsAlertOkListener(this, result));
        // With cancelling off, back and outside touches cannot dismiss the dialog, so OK is the
        // only exit and result.confirm always runs.
        builder.setCancelable(false);
        builder.create();
        builder.show();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // 显示自定义样式的 JavaScript confirm 对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);
        builder.setTitle(decodeString((byte) 14, 23, 1450));
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result));
        // Both buttons resolve the same result, one by confirm and one by cancel, and
        // setCancelable(false) below keeps them the only exits.
        builder.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(this, result));
        builder.setCancelable(false);
        builder.create();
        builder.show();
        return true;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // 加载自定义布局，插入输入框
        LayoutInflater inflater = LayoutInflater.from(host.activity);
        View promptView = inflater.inflate(2130968988, null);

        TextView textView = (TextView) promptView.findViewById(2131756542);
        EditText editText = (EditText) promptView.findViewById(2131756543);
        textView.setText(message);
        editText.setText(defaultValue);

        AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);
        builder.setTitle(decodeString((byte) 14, 47, 1450));
        builder.setView(promptView);

        // The confirm listener also receives promptView, which holds the EditText the user types
        // into.
        builder.setPositiveButton(android.R.string.ok, new JsPromptConfirmListener2(this, promptView, result));
        builder.setNegativeButton(android.R.string.cancel, new JsPromptNegativeListener(this, result));
        // This dialog stays cancelable, so back or an outside touch goes through this listener,
        // which also holds result.
        builder.setOnCancelListener(new JsPromptCancelListener2(this, result));
        builder.show();
        return true;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        // 记录网页标题变化
        decodeString((byte) lookupShorts[0], 61, 25441);
        decodeString((byte) 2, 41, 25447);
        LogUtil.info();
        super.onReceivedTitle(view, title);
    }

    /** 编码字符串表 */
    private static final short[] lookupShorts = {6, 25, -103, -87, 1587, 1570, 1507, 1608, 1617, 1572, 1578, 1569, 1570, 1566, 1504, 1650, 1565, 1587, 1573, 1555, 1579, 1571, 1530, 1547, 1572, 1545, 1592, 1571, 1575, 1577, 1586, 1556, 1572, 1557, 1594, 1584, 1565, 1566, 14226, -14345, 11076, -5222, 13833, -7538, 1578, 1581, 1566, 1569, 1567, 1549, 1597, 1588, 1561, 1580, 1562, 1517, 1645, 1562, 1584, 1565, 1566, 1530,  14344, -9979, 6592, -5222, 13833, -7538, 7055, -5916, 13833, -7538, 1586, 1573, 1560, 1611, 1617, 1570, 1571, 1496, 1649, 1570, 1578, 1564, 1504, 1652, 1564, 1503};

    private static int key = 209;

    /**
     * 从编码字符串表解码字符串
     */
    private static String decodeString(byte lengthOffset, int start, int base) {
        // lengthOffset must be below 21: at 21 the array is empty and the first write throws, and
        // above 21 the size is negative.
        char[] chars = new char[21 - lengthOffset];
        int index = 0;
        int value = 25552 - base;
        // position is incremented before each read, so n chars read lookupShorts[85 - start]
        // through [83 - start + n].
        int position = 84 - start;
        while(true) {
            chars[index] = ((char)value);
            position += 1;
            if(index == chars.length - 1) {
                return new String(chars).intern();
            }

            ++index;
            // Each next char is the previous value plus the entry minus 1573, and the char cast
            // keeps only the low 16 bits.
            value = lookupShorts[position] + value - 1573;
        }
    }
}
