package cmb;

import android.content.Context;

import org.dom4j.Element;

/** Finds the drawable of the app that a menu element names as its icon. */
public class IconResolver {

	// attribute name of the menu XML, hidden like all the others
	private static final String ICON_ATTR = StringDecoder.toString("");

	/** The drawable id of the element's icon, or -1 when it names none of the app's drawables. */
	public static int getIconId(Element element) {
		if (element == null) {
			return -1;
		}
		String name = XmlUtils.getAttribute(element, ICON_ATTR);
		if (name == null || name.trim().length() == 0) {
			return -1;
		}
		name = name.trim().toLowerCase();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		Context context = AppState.getInstance().context;
		if (context == null) {
			return -1;
		}
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return (id > 0) ? id : -1;
	}
}
