package cmb;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Spells names in pinyin (pinyin4j) for the pick-list's sorting and filter: each Chinese character
 * becomes its first reading, in lower case without tones; other characters stay as they are.
 */
public class PinyinHelper {

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public PinyinHelper() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** The whole name in pinyin, e.g. "beijing". */
	public String getPinyin(String name) {
		return spell(name, false);
	}

	/** The first letter of each character's reading, e.g. "bj". */
	public String getInitials(String name) {
		return spell(name, true);
	}

	private final String spell(String name, boolean initials) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			String[] readings = null;
			try {
				readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			if (readings != null && readings.length > 0 && readings[0].length() > 0) {
				sb.append(initials ? readings[0].substring(0, 1) : readings[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
