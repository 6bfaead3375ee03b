package cmb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keyed strings the web pages hand back to the app, and code/name lists.
 * <ul>
 * <li>A store: {@link #put}/{@link #get}; {@link #invoke} keeps the result a page posts for a URL, under that URL.</li>
 * <li>A code/name dictionary read by {@link #load} from text of entries {@code code=name}, separated by
 * {@code ;} or line breaks, looked up both ways and by position.</li>
 * </ul>
 */
public class JsResultCallback {
	private final Map<String, String> values = new HashMap<String, String>();

	private final List<String> codes = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();

	public synchronized void put(String key, String value) {
		values.put(key, value);
	}

	/** The stored value, "" when none. */
	public synchronized String get(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	/** A page's result for url: kept under url for whoever waits on it. */
	public void invoke(String url, String data) {
		put(url, data);
	}

	/**
	 * Reads code/name entries. With codeFirst an entry is {@code code=name}, else {@code name=code};
	 * entries without '=' are skipped.
	 */
	public synchronized void load(String text, boolean codeFirst) {
		codes.clear();
		names.clear();
		if (text == null) {
			return;
		}
		String[] entries = text.split("[;\r\n]+");
		for (int i = 0; i < entries.length; i++) {
			String entry = entries[i];
			int split = entry.indexOf('=');
			if (split < 0) {
				continue;
			}
			String first = entry.substring(0, split).trim();
			String second = entry.substring(split + 1).trim();
			codes.add(codeFirst ? first : second);
			names.add(codeFirst ? second : first);
		}
	}

	public synchronized int getCount() {
		return codes.size();
	}

	public synchronized String getNameAt(int index) {
		return index >= 0 && index < names.size() ? names.get(index) : "";
	}

	/** Name for a code, "" when unknown. */
	public synchronized String getName(String code) {
		int index = code == null ? -1 : codes.indexOf(code.trim());
		return index < 0 ? "" : names.get(index);
	}

	/** Code for a name, "" when unknown. */
	public synchronized String getCode(String name) {
		int index = name == null ? -1 : names.indexOf(name.trim());
		return index < 0 ? "" : codes.get(index);
	}

	/** Name for a code for display: the code itself when it is not in the list. */
	public String lookup(String code) {
		String name = getName(code);
		return name.length() == 0 && code != null ? code : name;
	}
}
