/*
 * Click handler that first cancels the ConfirmDialog it holds and then launches
 * PBContainerActivity from the BrowserActivity2 host. The dialog and the host are both fixed at
 * construction, so one listener serves one dialog.
 */
package app.ui;

import android.view.View;

import cmb.pb.ui.PBContainerActivity;

final class ContainerLaunchListener implements View.OnClickListener {
    private BrowserActivity2 host;
    private ConfirmDialog dialog;

    ContainerLaunchListener(BrowserActivity2 host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View paramView) {
        // The dialog is cancelled before the launch, so it does not stay over the host while the
        // new activity starts.
        this.dialog.cancel();
        decryptString((byte) -1, (byte) 0, 6).intern();
        PBContainerActivity.launch(this.host);
    }
	
	private static final byte[] byteTable = new byte[]{
			100, -43, 25, 17, 3, -8, 8, 6, -1
	};
	// Decodes an obfuscated string from byteTable
	private static String decryptString(byte codeIdentify, byte codeOffset, int codeFlags) {
		byte[] bytes = new byte[codeFlags - (codeOffset << 1)];
		int index = 0;
		int code = 108 - codeOffset * 2;
		int j = codeIdentify + 4;
		while (true) {
			bytes[index] = (byte) code;
			if (index == bytes.length - 1) {
				return new String(bytes, 0);
			}
			j += 1;
			code += byteTable[j];
			index += 1;
		}
	}
}
