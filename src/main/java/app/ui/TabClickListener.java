/*
 * Click handler for one tab in a TabStrip. On click it builds three strings from its byte table
 * and calls SecurityHelper.markEvent, then asks the strip to select the tab at the index given at
 * construction.
 */
package app.ui;

import android.view.View;

public final class TabClickListener implements View.OnClickListener {
    private TabStrip tabStrip;
    /**
     * Child position in the strip's tab container, which setSelectedItem uses as a child index.
     */
    private int index;
    private String label;

    public TabClickListener(final TabStrip layout, final int index, final String label) {
        this.tabStrip = layout;
        this.index = index;
        this.label = label;
    }

    private static final byte[] encodedData = {
            15, -103, -74, 127, 92, -92, 42, -11, -15, 18, 7, -7, -2, 17, -19, 1, 
            10, -7, -17, 13, 1, -12, 19, -4, 18, -36, 43, -15, 8, -23, 19, -4, 
            18, -87, 73, 10, -83, 67, 9, -3, -6, 8, -6, -1, -68, 12, 53, 13, 
            -10, -68, 83, -11, 7, 6, -9, -8, -68, 66, 3, -69, 83, -14, 7, -7, 
            -2, 17, -15, -1, -68, 0, 92, -92, 0
    };

    @Override
    public final void onClick(View clickedView) {
        byte firstOffset = (byte)encodedData[22];
        byte firstLength = (byte)encodedData[13];
        (decodeString((byte)(encodedData[53] - 1), firstOffset, firstLength)).intern();
        byte secondOffset = (byte)encodedData[69];
        (decodeString((byte)(-encodedData[7]), secondOffset, (byte)(secondOffset | (byte)46))).intern();
        byte thirdSeed = (byte)encodedData[69];
        (decodeString(thirdSeed, (byte)(thirdSeed | (byte)21), (byte)encodedData[69])).intern();
        SecurityHelper.markEvent();
        // An index with no matching child makes setSelectedItem only clear the old tab's look.
        tabStrip.setSelectedItem(index);
    }

    // Decodes an obfuscated string from encodedData.
    private static String decodeString(short seed, short offsetKey, short lengthKey) {
        // Builds lengthKey + 3 bytes: the first is seed * 7 + 32, and each following byte adds the
        // table entry at 25 - offsetKey, then the next entry, and so on. For example, lengthKey 0
        // gives three bytes from two table reads.
        byte[] data = encodedData;
        int index = 25 - offsetKey;
        int value = seed * 7 + 32;
        int length = lengthKey + 3;
        int pos = 0;
        byte[] chars = new byte[length];
        while (true) {
            chars[pos++] = (byte) value;
            if (pos == length) {
                return new String(chars, 0);
            }
            value += data[index++];
        }
    }
}
