package cmb;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The remembered account numbers of the login popup. Tapping a number sends message
 * {@link #MSG_SELECT} (101) to the handler, tapping its delete mark sends {@link #MSG_DELETE} (102);
 * both carry the row's position as an int in the message data. The list is the caller's: it removes
 * the row and calls notifyDataSetChanged.
 */
public class AccountListAdapter extends BaseAdapter {

	public static final int MSG_SELECT = 101;
	public static final int MSG_DELETE = 102;

	private final Activity activity;
	private final Handler handler;
	private final List<String> items;

	public AccountListAdapter(Activity activity, Handler handler, List<String> items) {
		this.activity = activity;
		this.handler = handler;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Row row;
		if (convertView == null) {
			row = new Row();
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
			layout.setPadding(pad, pad, pad, pad);
			row.text = new TextView(activity);
			row.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.text.setTextColor(Color.BLACK);
			layout.addView(row.text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			row.delete = new TextView(activity);
			row.delete.setText("\u00D7");
			row.delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			row.delete.setTextColor(Color.GRAY);
			row.delete.setPadding(pad, 0, 0, 0);
			layout.addView(row.delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setTag(row);
			convertView = layout;
		} else {
			row = (Row) convertView.getTag();
		}
		row.text.setText(items.get(position));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(MSG_SELECT, position);
			}
		});
		row.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(MSG_DELETE, position);
			}
		});
		return convertView;
	}

	private final void send(int what, int position) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putInt(StringDecoder.toString(""), position);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	private static final class Row {
		TextView text;
		TextView delete;
	}
}
