package cmb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.dom4j.Element;

import cmb.pb.util.CrashApplication;

/** Helpers for the navigation commands (PBLuBaseFunc.navigate / fetchUrl). */
public class CommandUtils {

	/** The text URL-encoded in the charset. */
	public static String encode(String text, String charset) throws UnsupportedEncodingException {
		if (text == null) {
			return null;
		}
		return URLEncoder.encode(text, charset);
	}

	/** The business groups that have a token session. */
	public static ArrayList<String> getGroupList() {
		return new ArrayList<String>(AppState.getInstance().sessions.keySet());
	}

	/** Whether the command names a node of the primary tab's menu (the guest menu's first section). */
	public static boolean matchesPrimaryTab(String code) {
		return matchesSection(0, code);
	}

	/** Whether the command names a node of the secondary tab's menu (the guest menu's second section). */
	public static boolean matchesSecondaryTab(String code) {
		return matchesSection(1, code);
	}

	private static boolean matchesSection(int index, String code) {
		if (code == null || code.length() == 0) {
			return false;
		}
		try {
			Element section = XmlUtils.getChild(CrashApplication.getInstance().getResultElement(), index);
			return XmlUtils.findNode(section, code) != null;
		} catch (Exception e) {
			return false;
		}
	}
}
