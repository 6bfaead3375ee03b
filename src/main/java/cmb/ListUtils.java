package cmb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Helpers for lists: sizing a list that sits in a scrolling parent, and telling page names apart. */
public class ListUtils {

	/**
	 * Sets the list's height to the sum of its rows' heights and dividers, so that it shows every
	 * row when it cannot scroll by itself (in a ScrollView or a popup).
	 */
	public static void fitListViewHeight(ListView listView) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth();
		int widthSpec = width > 0
				? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		if (count > 1) {
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
		} else {
			params.height = totalHeight;
		}
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/** A web page is named by its address (a scheme such as http:, https: or file:). */
	public static boolean isWebPage(String pageName) {
		if (pageName == null) {
			return false;
		}
		String name = pageName.trim().toLowerCase();
		return name.startsWith("http://") || name.startsWith("https://") || name.startsWith("file://");
	}

	/** A native page is named by the key of a node in the app's page tree: a name that is no address. */
	public static boolean isNativePage(String pageName) {
		if (pageName == null || pageName.trim().length() == 0) {
			return false;
		}
		return !isWebPage(pageName) && pageName.indexOf(':') < 0 && pageName.indexOf('/') < 0;
	}
}
