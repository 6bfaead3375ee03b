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
 * A null element is an empty cell that adds a favourite. In edit mode the cells that may be removed
 * are shaded red; in the alternate view every other cell is shaded grey. A cell that a page's data
 * marks unselected (picked up while moving) is kept invisible.
 */
public class FavoriteAdapter extends BaseAdapter {

	// attribute name of the menu XML, hidden like all the others
	private static final String TITLE_ATTR = StringDecoder.toString("");

	private static final int CELL_HEIGHT_DP = 90;
	private static final int ICON_SIZE_DP = 40;

	private Activity activity = null;
	private List items = null;
	private boolean gridlines = false;
	private boolean addCell = false;
	private boolean editMode = false;
	private boolean alternate = false;
	private List<Integer> removable = null;
	private FavoriteManager.PageDataMode pageData = null;

	public FavoriteAdapter(Activity activity, List items, boolean gridlines) {
		this.activity = activity;
		this.items = items;
		this.gridlines = gridlines;
	}

	/**
	 * The older favourites grid: with addCell an empty cell follows the items; removable holds the
	 * positions that edit mode may remove (the presets, which it can't, are left out of it).
	 */
	public FavoriteAdapter(Activity activity, List<Element> items, boolean gridlines, boolean addCell, boolean editMode,
			List<Element> presets, List<Integer> removable) {
		this(activity, items, gridlines);
		this.addCell = addCell;
		this.editMode = editMode;
		this.removable = removable;
	}

	/** One page of the favourites grid. */
	public FavoriteAdapter(Activity activity, FavoriteManager.PageDataMode data, boolean editMode, boolean alternate) {
		this(activity, data, true);
		this.pageData = data;
		this.editMode = editMode;
		this.alternate = alternate;
	}

	/** The grid's touches: the cells take no part in them. */
	public void setTouchHandler(GridTouchHandler touchHandler) {
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = (items == null) ? 0 : items.size();
		return addCell ? count + 1 : count;
	}

	@Override
	public Object getItem(int position) {
		return (position < items.size()) ? items.get(position) : null;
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

		Element element = (Element) getItem(position);
		boolean canRemove = editMode && element != null && (removable == null || removable.contains(position));
		cell.setBackgroundColor(canRemove ? 0xFFFFE0E0 : (alternate && position % 2 == 1) ? 0xFFF2F2F2 : Color.TRANSPARENT);
		cell.setVisibility((pageData == null || pageData.isItemSelected(position)) ? View.VISIBLE : View.INVISIBLE);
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
