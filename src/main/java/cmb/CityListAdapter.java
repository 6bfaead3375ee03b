package cmb;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** Rows of the pick-list: each section's letter above its first entry, then the entry's name. */
public class CityListAdapter extends BaseAdapter {

	private final Context context;
	private List<CityItem> items;

	public CityListAdapter(Context context, List<CityItem> items) {
		this.context = context;
		this.items = items;
	}

	/** Shows these entries instead (the filter's result). */
	public void updateList(List<CityItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/** The position of the first entry under the letter, or -1 without one. */
	public int getPositionForLetter(char letter) {
		for (int i = 0; i < items.size(); i++) {
			String letters = items.get(i).getSortLetters();
			if (letters.length() > 0 && Character.toUpperCase(letters.charAt(0)) == Character.toUpperCase(letter)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return items.size();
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
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			TextView letter = new TextView(context);
			letter.setBackgroundColor(Color.LTGRAY);
			letter.setTextColor(Color.DKGRAY);
			letter.setPadding(20, 4, 20, 4);
			row.addView(letter);
			TextView name = new TextView(context);
			name.setTextColor(Color.BLACK);
			name.setTextSize(16);
			name.setPadding(20, 20, 20, 20);
			row.addView(name);
		}
		CityItem item = items.get(position);
		TextView letter = (TextView) row.getChildAt(0);
		boolean first = position == 0 || !item.getSortLetters().equals(items.get(position - 1).getSortLetters());
		letter.setText(item.getSortLetters());
		letter.setVisibility(first ? View.VISIBLE : View.GONE);
		((TextView) row.getChildAt(1)).setText(item.getName());
		return row;
	}
}
