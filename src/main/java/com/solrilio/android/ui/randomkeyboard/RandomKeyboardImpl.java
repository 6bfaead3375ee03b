/*
 * Builds a ten-key PIN pad with its digits in shuffled order. launchPinPage draws a random
 * permutation of 0 to 9 into digitOrder and, for each key, decodes the embedded hex image for that
 * key's digit after writing three bytes into it at overlayOffset. It returns the bitmaps in key
 * order. retrieveInputData maps pressed key positions back to digits through the same digitOrder,
 * so it needs a prior launchPinPage, and each new launch reshuffles the pad. initSE and
 * retrieveEncryptInputData return fixed values.
 */
package com.solrilio.android.ui.randomkeyboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cmb.shield.InstallDex;

import com.zallerix.rfcepayment.util.ByteUtil;

import java.security.SecureRandom;

public class RandomKeyboardImpl implements RandomKeyboard {

	/**
	 * A single generator shared by all instances, used for both the shuffle and the overlay bytes.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	public RandomKeyboardImpl()
	{
		InstallDex.stub();
	}

	public boolean initSE()
	{
		
		return false;
	}
	
	/**
	 * digitOrder[i] is the digit shown on key i; it is null until launchPinPage first runs.
	 */
	byte[] digitOrder;
    String digitImageData0 = "47494638396114001E008001005B6E8CFFFFFF21F90401000001002C0000000014001E000002358C8FA9CBED0FA39C0C582B6FD0101BFF805C338E95089EC0612E65EAA2ABF3CEA41CE2B4BECFB0BAF9A984371BE5884C2A974C4801003B";
    String digitImageData1 = "47494638396114001E00800100526686FFFFFF21F90401000001002C0000000014001E0000022A8C8FA9CBED0FA34C601A8027DE7A57CB59412692E0778A23DAA9665BB2D21B79B317AAFACEF7FE2F2A00003B";
    String digitImageData2 = "47494638396114001E008001005B6E8CFFFFFF21F90401000001002C0000000014001E000002338C8FA9CBED0FA33CA0CE5033883AF38D798F65880E58929329B190FBAA1F3AD3B13DCA37A82F1D9CF8012FC4A2F1884C2A0F05003B";
    String digitImageData3 = "47494638396114001E008001006C7D98FFFFFF21F90401000001002C0000000014001E000002318C8FA9CBED0FA34C00CC50B3CC3C56A3411F364EA1597AA978AAEDB6B2D6F5CAEC112B5DAD7339C3BB0887C4A2F1D82800003B";
    String digitImageData4 = "47494638396114001E00800100516685FFFFFF21F90401000001002C0000000014001E000002328C8FA9CBED0FA35400CC536FA876F22E7D9E185A59749E0F67A88EEA32DFBCCEEC6BC790BE83A3B6F10187C4A2F188BC1400003B";
    String digitImageData5 = "47494638396114001E00800100637592FFFFFF21F90401000001002C0000000014001E0000022C8C8FA9CBED0FA39C0CD82B2F867B5A6A7C9426722430765E99B12D18B891FCD00AA636679BC3FE0F0C0A8105003B";
    String digitImageData6 = "47494638396114001E00800100596C8BFFFFFF21F90401000001002C0000000014001E000002338C8FA9CBED0FA35C00CC50EBCC976FDD8192F76556649A90473622763AEFCBCCB12BD214D8D6A9BE538D7A97A2F1884C2A1D05003B";
    String digitImageData7 = "47494638396114001E008001005D708EFFFFFF21F90401000001002C0000000014001E0000022D8C8FA9CBED0FA39C0AD86B21C61A9CDB7D1935929E794EA04919A5B4AA6F34D3295C3FB97EB7FE0F0C0A878A02003B";
    String digitImageData8 = "47494638396114001E008001005D708EFFFFFF21F90401000001002C0000000014001E000002398C8FA9CBED0FA34C60068073CC7C63A33DE155891F593ADDD870ACDA496E0ABB5E15C3C7BB9C28E42301353CC58C660A5A96CCA6F3097D1400003B";
    String digitImageData9 = "47494638396114001E00800100556988FFFFFF21F90401000001002C0000000014001E000002358C8FA9CBED0FA33CA0CE503388195BF879DB1376E468848DAA322CBA7EA6A3695C0DDFF9B9F3D7ACEB2D6A93D6E5884C2A974C4901003B";
    byte overlayOffset = 13;
    byte[] randomBytes = new byte[3];
    byte[][] digitImageBytes = new byte[10][];


    public Bitmap[] launchPinPage() {

		// nextInt(255) yields 0 to 254 before the cast to byte.
		randomBytes[0] = (byte) RANDOM.nextInt(255);
		randomBytes[1] = (byte) RANDOM.nextInt(255);
		randomBytes[2] = (byte) RANDOM.nextInt(255);
        return launchPinPage(randomBytes[0],randomBytes[1],randomBytes[2]);
    }

    public Bitmap[] launchPinPage(byte r0,byte r1,byte r2) {

        try {
            Bitmap[] bitmaps = new Bitmap[10];
            digitOrder = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1,-1};
            // Rejection sampling: a digit already placed makes i step back so the slot is drawn
            // again. Draws 3, 7, 3 leave slot 2 empty until a new digit comes up, so the ten slots
            // end up holding 0 to 9 once each.
            for (int i = 0; i < digitOrder.length; ++i) {
                byte digit = (byte) RANDOM.nextInt(10);
                boolean exist = false;
                for (int j = 0; j < i; ++j) {
                    if (digit == digitOrder[j]) {
                        exist = true;
                        --i;
                        break;
                    }
                }

                if (!exist) {
                    digitOrder[i] = digit;
                }
            }
		
            randomBytes[0] =r0;
            randomBytes[1] = r1;
            randomBytes[2] = r2;

            final String digitImageData[] = {digitImageData0,digitImageData1,digitImageData2,digitImageData3,digitImageData4,digitImageData5,digitImageData6,digitImageData7,digitImageData8,digitImageData9};

            for (int i = 0; i < digitOrder.length; ++i) {
                digitImageBytes[i] = ByteUtil.hexToByteArray(digitImageData[digitOrder[i]]);
                // Overwrites bytes 13 to 15 of each key's image bytes with the same three bytes
                // before decoding.
                System.arraycopy(randomBytes, 0, digitImageBytes[i], overlayOffset, randomBytes.length);
                bitmaps[i] = BitmapFactory.decodeByteArray(digitImageBytes[i], 0, digitImageBytes[i].length);
            }

            return bitmaps;
        } catch (Throwable throwable) {
            // sneakyThrow rethrows the original throwable unchanged, so checked exceptions escape
            // without a throws clause.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Maps key positions to digits: with digitOrder {4, 0, ...}, the sequence {1, 0} gives {0, 4}.
     * A position outside 0 to 9 throws ArrayIndexOutOfBoundsException, and so does any call made
     * before launchPinPage.
     */
    public byte[] retrieveInputData(byte[] keySequence) {

        byte[] results = new byte[keySequence.length];
        for (int i = 0; i < keySequence.length; ++i) {
            results[i] = digitOrder[keySequence[i]];
        }

        return results;
    }

    public byte[] retrieveEncryptInputData(byte[] keySequence) {
    	return null;
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
