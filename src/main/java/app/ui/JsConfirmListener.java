package app.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmListener implements DialogInterface.OnClickListener {
   private DialogChromeClient host;
   private JsResult result;

   JsConfirmListener(DialogChromeClient host, JsResult result) {
      this.host = host;
      this.result = result;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.result.confirm();
   }
}
