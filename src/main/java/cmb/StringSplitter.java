package cmb;

import java.util.ArrayList;

/** Splits text at a literal separator (no regular expression); empty fields are kept. */
public class StringSplitter {

	/** The fields of text between separators; the whole text when the separator is empty or absent. */
	public static String[] split(String text, String separator) {
		if (text == null) {
			return new String[0];
		}
		if (separator == null || separator.length() == 0) {
			return new String[] { text };
		}
		ArrayList<String> parts = new ArrayList<String>();
		int pos = 0;
		while (true) {
			int next = text.indexOf(separator, pos);
			if (next < 0) {
				parts.add(text.substring(pos));
				break;
			}
			parts.add(text.substring(pos, next));
			pos = next + separator.length();
		}
		return parts.toArray(new String[parts.size()]);
	}
}
