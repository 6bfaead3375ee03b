/*
 * Click handler for the dialog's positive button. It opens the activity's url field through
 * StartupActivity.openUrl, and logs before the attempt and again if that call throws. The strings
 * it builds come from its own byte table through decodeString.
 */
package app.ui;

import android.view.View;

final class OpenLinkListener implements android.view.View.OnClickListener {
    private static final byte[] scrambleTable = {38,-42,-70,26,-29,11,10,0,30,-19,20,11,-11,23,-33,5,23,6,77,-77,13,20,11,-11,23,77,-45,11,14,26,-33,5,23,6,77,-77,13,20,11,-11,23,77,-62,13,0,5,58,-43,29,6,-3,4,19,2,9};
	private StartupActivity activity;
	OpenLinkListener(StartupActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		byte b1 = (byte)scrambleTable[7];
		decodeString(b1,b1,(byte)scrambleTable[53]).intern();
		byte b2 = (byte)scrambleTable[6];
		byte b4 = (byte)-scrambleTable[50];
		decodeString(b2,b4,(byte)(b4+5)).intern();
		UiUtils.log();
		
		try{
			// The url was read from the registry record in onCreate, and this listener is only
			// attached when such a record exists.
			StartupActivity.openUrl(activity, activity.url);
		} catch (Exception e){
			String tag = StartupActivity.TAG;
			decodeString((byte)-scrambleTable[47],(byte)scrambleTable[53],(byte)scrambleTable[7]).intern();
			UiUtils.logError();
			byte b3 = (byte)scrambleTable[7];
			decodeString(b3,b3,(byte)scrambleTable[53]).intern();
			decodeString((byte)scrambleTable[3],(byte)-scrambleTable[50],(byte)scrambleTable[54]).intern();
			e.getMessage();
			UiUtils.log();
		}
	}
    // Decodes an obfuscated string from this listener's table.
    private static String decodeString(short key1, byte key2, byte key3) {
		// Emits key3 + 9 bytes. The first byte is key2 + 67. Each next byte subtracts
		// scrambleTable[4 + key1], then the following entries in turn, and adds 8. String(bytes,
		// 0) maps each byte to a char with a zero high byte.
		int key = key2 + 67;
		byte[] bytes = new byte[key3 + 9];
		int count = 0;
		int index = 4 + key1;
		while (true) {
			bytes[count++] = (byte) key;
			if (count == bytes.length)
				return new String(bytes, 0);
			key = key 
					- scrambleTable[index++] 
					+ (10 - 2);
		}
	}
}
