/*
 * Turns NFC event broadcasts into wallet broadcasts that only holders of permission_RECEIVE
 * receive. For a transaction-detected intent, onReceive converts the data bytes to hex and looks
 * for an amount after the marker 9F0206, a result code at a fixed position, a type after 9C01 and
 * a card number after 5A. Each one it finds is added to an outgoing TRANSACTION_FINISHED intent
 * along with the AID. An RF-field-on intent becomes a POS_DETECTED broadcast, and an AID-selected
 * intent is only logged. The private helpers serve the parsing step: ConvBalance for the amount,
 * and convertCardNo2Start, which uses replace and convertCardNo, for the masked card number.
 */
package com.solrilio.android.tsm2.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cmb.shield.InstallDex;

import com.zallerix.rfcepayment.util.ByteUtil;

import java.util.Arrays;

public class RHGHCIReceiver extends BroadcastReceiver {

	private String TAG = "RHGHCIReceiver";
	
	private String ACTION_TRANSACTION_DETECTED = "com.ralvelor.action.TRANSACTION_DETECTED";
	private String ACTION_AID_SELECTED = "com.android.nfc_extras.action.AID_SELECTED";
	private static final String ACTION_TRANSACTION_FINISHED = "com.solrilio.nfcwallet.action.TRANSACTION_FINISHED";
	private static final String ACTION_APPLET_SELECTED = "com.solrilio.nfcwallet.action.APPLET_SELECTED";
	private static final String ACTION_POS_DETECTED = "com.solrilio.nfcwallet.action.POS_DETECTED";
	
	private String RF_FIELD_ON_DETECTED = "com.android.nfc_extras.action.RF_FIELD_ON_DETECTED";
	
	private String EXTRA_AID = "com.ralvelor.extra.AID";
	private String EXTRA_DATA = "com.ralvelor.extra.DATA";
	private String RHG_EXTRA_AID = "com.solrilio.extra.AID";
    private String RHG_EXTRA_DATA = "com.solrilio.extra.DATA";
    private String permission_RECEIVE = "com.solrilio.nfcwallet.permission.EVENT";
    private String RHG_PAN = "com.solrilio.extra.PAN";
    private String RHG_TRANSACTION_TYPE = "com.solrilio.extra.TRANSTYPE";
    private String RHG_TRANSACTION_AMOUNT = "com.solrilio.extra.AMOUNT";
    private String RHG_TRANSACTION_TIME = "com.solrilio.extra.TIME";
    private String RHG_TRANSACTION_RESULT = "com.solrilio.extra.RESULT";

    public RHGHCIReceiver() {
        InstallDex.stub();
    }
    
	/**
	 * Reads the hex string as packed decimal, two digits per byte: "000000012345" gives 12345,
	 * returned as 123.45.
	 */
	private float ConvBalance(String balance) throws Exception {
		byte[] amount = ByteUtil.hexToByteArray(balance);
		
		// The 12-character amount has 12 digits, more than an int holds.
		long result = 0;
		for(int i = 0; i < amount.length; i++) {
			// The high nibble is the tens digit and the low nibble the units, so byte 0x23 adds 23
			// after the running total moves two decimal places left.
			result = result * 100 + (((amount[i] >> 4) & 0x0f) * 10 + (amount[i] & 0x0f));
		}
		
		return (float) (result / 100.0);
	}
	
	/**
	 * Splits the string into groups of four joined by single spaces, keeping a shorter last group:
	 * "1234567890123" gives "1234 5678 9012 3". Null or empty input gives an empty string.
	 */
	private String convertCardNo(String cardNo) throws Exception {
		String result = "";

		if (cardNo != null && !"".equalsIgnoreCase(cardNo)) {

			StringBuilder strConverted = new StringBuilder(cardNo);
			for (int i = 0; i < strConverted.length(); i++) {
				if ((i * 4 + 4) > strConverted.length()) {
					result += strConverted.substring(i * 4,
							strConverted.length());
					break;
				}
				result += strConverted.substring(i * 4, i * 4 + 4) + " ";
			}
			// A length that is a multiple of four leaves a space after the last full group,
			// removed here; with 8 characters the third pass appends nothing and breaks.
			if (result.endsWith(" "))
				result = result.substring(0, result.length() - 1);
		}
		return (new StringBuilder(result)).toString();
	}
	
	/**
	 * With 16 or more characters, the eight at positions 4 to 11 become asterisks, so
	 * "6222021234567890" gives "6222 **** **** 7890"; otherwise all but the last four are masked,
	 * so "123456789012" gives "**** **** 9012".
	 */
	private String convertCardNo2Start(String cardNo) throws Exception {
		if (cardNo.length() >= 16) {
			cardNo = replace(cardNo.substring(4, 12), "********", cardNo);
		} else {
			// Fewer than four characters gives a negative end index, so substring throws and
			// onReceive's catch handles it.
			String subcardNo = cardNo.substring(0, cardNo.length() - 4);
			StringBuffer temp = new StringBuffer();
			for (int i = 0; i < subcardNo.length(); i++) {
				temp.append("*");
			}
			cardNo = replace(subcardNo, temp.toString(), cardNo);
		}
		return convertCardNo(cardNo);
	}
    
	
	/**
	 * Returns source with each non-overlapping occurrence of str, scanned from the left, replaced
	 * by s; any null argument gives null, and an empty str leaves source unchanged.
	 */
	private String replace(String str, String s, String source) {
        if (source == null || str == null || s == null) {
            return null;
        }
        StringBuffer retBuffer = new StringBuffer("");
        int startIndex = 0;
        while (str.length() > 0 && (startIndex = source.indexOf(str)) != -1) {
            retBuffer.append(source.substring(0, startIndex));
            retBuffer.append(s);

            // Drops everything up to the end of the match so that the next indexOf finds only
            // later occurrences.
            source = source.substring(startIndex + str.length());
            
            int end = source.indexOf(str);

        }

        retBuffer.append(source);

        return retBuffer.toString();
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {        
        Log.d(TAG, "onReceive--------+intent.getAction(): " + intent.getAction());
        // The outgoing intent is sent even when parsing is skipped or fails, so this path always
        // ends in a broadcast.
        if (intent.getAction().equals(ACTION_TRANSACTION_DETECTED)) {
            Log.d(TAG, "ACTION_TRANSACTION_FINISHED ");
                
            byte[] aid = intent.getByteArrayExtra(EXTRA_AID);
            byte[] data = intent.getByteArrayExtra(EXTRA_DATA);
            
            
            Intent broadcastIntent = new Intent();

            // Data equal to exactly these four bytes skips all parsing, so the broadcast carries
            // only the AID.
            byte[] deactivated = new byte[]{1,1,(byte) 0x90,0};

            if(!Arrays.equals(data, deactivated)) {
            	Log.d(TAG, "data length: " + (data == null ? 0 : data.length));
            	try {
            		String dataInfo = ByteUtil.byteArrayToHex(data);
            		// split drops trailing empty strings, so a length of 2 below means the marker
            		// occurs once with text after it; no marker, or a repeated one, leaves the
            		// amount off.
            		String[] arrAmount = dataInfo.split("9F0206");
            		
            		Log.d(TAG, "arrAmount len: " + arrAmount.length);
            		Log.d(TAG, "arrAmount len: " + arrAmount[0].toString());

            		if(arrAmount.length == 2)
            		{
            			// Takes the 12 hex characters (6 bytes) after the marker.
            			String strAmount = arrAmount[1].substring(0, 12);
            			System.out.println("str amount: " + strAmount);
            			// If fewer than 12 characters follow the marker, the substring before this
            			// throws and the catch skips the rest of the parsing.
            			float amount = ConvBalance(strAmount);
            			Log.d(TAG, "amount: " + amount);
            			
            			broadcastIntent.putExtra(RHG_TRANSACTION_AMOUNT, amount);
            			
            		}
            		
            		
            		
            		// Hex characters 76 to 79 are data bytes 38 and 39. A code of 0080 or 0040
            		// sets the result to true, 0010 or 0000 sets it to false, and any other code
            		// leaves it off. With data shorter than 40 bytes this throws, so type and card
            		// number stay unset.
            		String result = dataInfo.substring(76, 80);
            		Log.d(TAG, "transResult: " + result);
            		if("0080".equalsIgnoreCase(result) || "0040".equalsIgnoreCase(result))
            		{
            			broadcastIntent.putExtra(RHG_TRANSACTION_RESULT, true);
            		}
            		else if("0010".equalsIgnoreCase(result) || "0000".equalsIgnoreCase(result))
            		{
            			broadcastIntent.putExtra(RHG_TRANSACTION_RESULT, false);
            		}
            		
            		
            		
            		// The same one-marker rule as for the amount applies; the type is the two hex
            		// characters right after the marker.
            		String[] arrTtransType = dataInfo.split("9C01");
            		Log.d(TAG, "arrTtransType len: " + arrTtransType.length);
        			if(arrTtransType.length == 2)
        			{
        				String transType = arrTtransType[1].substring(0, 2);
        				Log.d(TAG, "transType: " + transType);
        				broadcastIntent.putExtra(RHG_TRANSACTION_TYPE, transType);
        			}
        			
        			String[] arrPan = dataInfo.split("5A");
        			if(arrPan.length == 2)
        			{
        				// The byte after the marker is the card number's length in bytes, masked
        				// to 0 to 255; a value of 8 selects the next 16 hex characters.
        				int availableSize = (int)(ByteUtil.hexToByteArray(arrPan[1].substring(0, 2))[0] & 0x00FF);
        				
        				String pan = arrPan[1].substring(2, availableSize * 2 + 2);
        				Log.d(TAG, "pan length: " + pan.length());
        				
        				String cardNo2Start = convertCardNo2Start(pan);
        				Log.d(TAG, "cardNo2Start: " + cardNo2Start);
        				
        				broadcastIntent.putExtra(RHG_PAN, cardNo2Start);
        			}
        			
            	} catch (Exception e) {
            		// A parsing failure only shows a toast; extras set before it stay, and the
            		// broadcast still goes out.
            		Toast.makeText(context, "error msg: " + e.getMessage(), Toast.LENGTH_LONG).show();
            		
            	}

            }

            // This is set on every transaction broadcast, and is null if the incoming intent had
            // no AID.
            broadcastIntent.putExtra(RHG_EXTRA_AID, aid);

            broadcastIntent.setAction(ACTION_TRANSACTION_FINISHED);
            
            // Lets packages in the stopped state receive the broadcast too.
            broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            
            context.sendBroadcast(broadcastIntent, permission_RECEIVE);
        } else if(intent.getAction().equals(ACTION_AID_SELECTED)) {
        	Log.d(TAG, "ACTION_APPLET_SELECTED ");
        	
            
        } else if(intent.getAction().equals(RF_FIELD_ON_DETECTED)) {
        	Log.d(TAG, "ACTION_POS_DETECTED ");
        	
            Intent broadcastIntent = new Intent();
			broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			broadcastIntent.setAction(ACTION_POS_DETECTED);
            context.sendBroadcast(broadcastIntent, permission_RECEIVE);
            
        }
    }
}
