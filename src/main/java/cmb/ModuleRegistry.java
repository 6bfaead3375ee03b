package cmb;

import android.content.Context;

import org.dom4j.Element;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The modules (function paths / service codes) that open in the first tab: the texts of the
 * children of the "modules" element of the server configuration (AppState.serverConfig).
 */
public class ModuleRegistry {

	private static ArrayList<String> modulePaths = null;

	/** Reads the list again (the frame calls it when it starts). */
	public static synchronized void init(Context context) {
		modulePaths = null;
		getModulePaths();
	}

	public static synchronized ArrayList<String> getModulePaths() {
		if (modulePaths == null) {
			Element config = AppState.getInstance().serverConfig;
			Element modules = config == null ? null : config.element("modules");
			if (modules == null) {
				return new ArrayList<String>();
			}
			ArrayList<String> list = new ArrayList<String>();
			for (Iterator<Element> it = modules.elementIterator(); it.hasNext();) {
				String text = it.next().getTextTrim();
				if (text.length() > 0) {
					list.add(text);
				}
			}
			modulePaths = list;
		}
		return modulePaths;
	}
}
