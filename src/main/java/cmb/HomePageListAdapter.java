package cmb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cmb.pb.R;
import cmb.pb.ui.HomePageListView;

import java.util.List;

/**
 * Adapter of home page rows (HomePageItem): the rows come from the HomePageListView it is bound to
 * (setListView) or from a list given with setItems. Each row is inflated from its own layoutId.
 */
public class HomePageListAdapter extends BaseAdapter {

	private Context context = null;
	private HomePageListView listView = null;
	private List<HomePageItem> items = null;

	public HomePageListAdapter(Context context) {
		this.context = context;
	}

	public void setListView(HomePageListView listView) {
		this.listView = listView;
	}

	public void setItems(List<HomePageItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
		if (listView != null) {
			return listView.getItemCount();
		}
		return 0;
	}

	@Override
	public HomePageItem getItem(int position) {
		if (items != null) {
			return (position >= 0 && position < items.size()) ? items.get(position) : null;
		}
		if (listView != null) {
			return listView.getItem(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		HomePageItem item = getItem(position);
		return item != null && item.type != 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomePageItem item = getItem(position);
		if (item == null || item.layoutId == 0) {
			return (convertView != null) ? convertView : new View(context);
		}

		View view = convertView;
		if (view == null || !Integer.valueOf(item.layoutId).equals(view.getTag())) {
			view = LayoutInflater.from(context).inflate(item.layoutId, parent, false);
			view.setTag(Integer.valueOf(item.layoutId));
		}

		if (item.type == 1) {
			setText(view, R.id.hpItemTitle, item.title);
			setText(view, R.id.hpItemTopText, item.topText);
			setText(view, R.id.hpItemBottomText, item.bottomText);
			setText(view, R.id.hpItemAnswer, item.checked ? item.answer : "");
			setIcon(view, R.id.hpItemIcon, item.name);
			View separator = view.findViewById(R.id.hpItemSeparator);
			if (separator != null) {
				separator.setVisibility(item.showSeparator ? View.VISIBLE : View.GONE);
			}
		} else if (item.type == 2) {
			setText(view, R.id.hpFuncText, item.funcText);
			setText(view, R.id.hpFuncDesc, item.funcDesc);
			setIcon(view, R.id.hpFuncIcon, item.name);
		}
		return view;
	}

	private final void setText(View view, int id, String text) {
		View v = view.findViewById(id);
		if (v instanceof TextView) {
			((TextView) v).setText(text == null ? "" : text);
			v.setVisibility((text == null || text.length() == 0) ? View.GONE : View.VISIBLE);
		}
	}

	// the icon is a drawable of the app named by the item
	private final void setIcon(View view, int id, String name) {
		View v = view.findViewById(id);
		if (!(v instanceof ImageView) || name == null || name.length() == 0) {
			return;
		}
		int resId = context.getResources().getIdentifier(name.toLowerCase().trim(), "drawable", context.getPackageName());
		if (resId > 0) {
			((ImageView) v).setImageResource(resId);
		}
	}
}
