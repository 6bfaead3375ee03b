package cmb;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmb.pb.R;

import java.util.List;

import org.dom4j.Element;

/**
 * Grid cells of menu elements: the element's icon over its label; each cell's tag is the label.
 * A null element is an empty cell that adds a favourite.
 */
public class FavoriteAdapter extends BaseAdapter {

	// attribute name of the menu XML, hidden like all the others
	private static final String TITLE_ATTR = StringDecoder.toString("");

	private static final int CELL_HEIGHT_DP = 90;
	private static final int ICON_SIZE_DP = 40;

	private Activity activity = null;
	private List items = null;
	private boolean gridlines = false;

	public FavoriteAdapter(Activity activity, List items, boolean gridlines) {
		this.activity = activity;
		this.items = items;
		this.gridlines = gridlines;
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		float density = activity.getResources().getDisplayMetrics().density;

		LinearLayout cell = (convertView instanceof LinearLayout) ? (LinearLayout) convertView : null;
		if (cell == null) {
			cell = new LinearLayout(activity);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (CELL_HEIGHT_DP * density + 0.5f)));
			ImageView icon = new ImageView(activity);
			int size = (int) (ICON_SIZE_DP * density + 0.5f);
			cell.addView(icon, new LinearLayout.LayoutParams(size, size));
			TextView label = new TextView(activity);
			label.setGravity(Gravity.CENTER);
			label.setSingleLine(true);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			label.setTextColor(gridlines ? Color.DKGRAY : Color.BLACK);
			cell.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		ImageView icon = (ImageView) cell.getChildAt(0);
		TextView label = (TextView) cell.getChildAt(1);

		Element element = (Element) items.get(position);
		if (element == null) {
			icon.setImageResource(android.R.drawable.ic_input_add);
			label.setText("");
			cell.setTag("");
			return cell;
		}

		String title = XmlUtils.getAttribute(element, TITLE_ATTR);
		if (title == null) {
			title = "";
		}
		int iconId = IconResolver.getIconId(element);
		icon.setImageResource(iconId > 0 ? iconId : R.drawable.default1);
		label.setText(title);
		cell.setTag(title);
		return cell;
	}
}
