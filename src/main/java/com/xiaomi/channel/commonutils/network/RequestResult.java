/*
 * Holds a status code and a header map, and toString renders them through a format pattern that
 * decodeString builds from the byte table.
 */
package com.xiaomi.channel.commonutils.network;

import java.util.Map;

public class RequestResult {
    public int statusCode;
    public Map<String, String> headers;
    @Override
    public String toString() {
    	// All three arguments are encodedBytes[0], which is 0, so the pattern is 30 characters
    	// long and reads table entries 5 through 33, the last one.
    	String pattern = decodeString(encodedBytes[0], encodedBytes[0], encodedBytes[0]).intern();
    	// The status goes in as the first format argument and the header map's text as the second;
    	// a null headers map throws NullPointerException.
    	String result = String.format(pattern, Integer.valueOf(this.statusCode), this.headers.toString());
        return result;
    }   

    private static final byte[] encodedBytes = new byte[]{
    	0, -128, 43, -45, 17, -11, 16, -46, 46, -9, 
    	3, -67, 31, -27, 7, 14, -11, 66, -54, -10, 
    	74, -1, -2, 5, 3, 15, 3, -81, 31, -27, 7, 
    	15, -12, 81
    };
    
    private static int seed = 231;
    
    /**
     * The first character is initial * 4 + 114, and each next one is the previous plus the next
     * table entry minus 2; new String(bytes, 0) turns each byte into a char with a zero high byte.
     */
    private static String decodeString(short offset, int size, int initial) {
        int pos = 0;
        int index = offset * 4 + 5;
        byte[] encoded = encodedBytes;
        int value = initial * 4 + 114;
        int length;
        byte[] out = new byte[length = 30 - size * 4];
        if (encoded == null) {
            value = length + index - 2;
            index++;
        }
        while (true) {
            out[pos++] = (byte) value;
            if (pos == length) {
                return new String(out, 0);
            }
            value = value + encoded[index] - 2;
            index++;
        }
    }   

}
