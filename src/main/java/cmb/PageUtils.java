package cmb;

import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Helpers of the menu pages (UIStandardTemplateActivity): node keys, the page that refreshes a node,
 * filtering of a page's children and redrawing of a list.
 */
public class PageUtils {

	// attribute names of the menu XML, hidden like all the others
	private static final String KEY_ATTR = StringDecoder.toString("");
	private static final String NEXT_ATTR = StringDecoder.toString("");
	private static final String ACTION_ATTR = StringDecoder.toString("");

	/** Keeps the children whose key is one of the given keys, in their order. */
	public static List filterList(List children, ArrayList<String> keys) {
		List<Element> result = new ArrayList<Element>();
		if (children == null || keys == null) {
			return result;
		}
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			String key = XmlUtils.getAttribute(child, KEY_ATTR);
			if (key != null && keys.contains(key)) {
				result.add(child);
			}
		}
		return result;
	}

	/** Tells the list's adapter its data changed and redraws the rows. */
	public static void notifyView(ListView listView) {
		if (listView == null) {
			return;
		}
		Adapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
		listView.invalidateViews();
	}

	/** The key of the home page of the element: its top ancestor below the document root. */
	public static String getHomeKey(Element element) {
		if (element == null) {
			return null;
		}
		Element home = element;
		while (home.getParent() != null && home.getParent().getParent() != null) {
			home = home.getParent();
		}
		return XmlUtils.getAttribute(home, KEY_ATTR);
	}

	/** Whether the node names a node that refreshes it. */
	public static boolean hasChildren(Element node) {
		String next = getNextKey(node);
		return next != null && next.length() > 0 && node.elements().size() > 0;
	}

	/** The key of the node (below it) that refreshes the node. */
	public static String getNextKey(Element node) {
		if (node == null) {
			return null;
		}
		return XmlUtils.getAttribute(node, NEXT_ATTR);
	}

	/** How the node is refreshed. */
	public static String getActionType(Element node) {
		if (node == null) {
			return null;
		}
		return XmlUtils.getAttribute(node, ACTION_ATTR);
	}
}
