package cmb;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The credit-card types of the login popup, the chosen one marked. Tapping a type marks it and
 * sends message {@link #MSG_TYPE_SELECTED} (103) to the handler with the position as an int in the
 * message data.
 */
public class XykTypeAdapter extends BaseAdapter {

	public static final int MSG_TYPE_SELECTED = 103;

	private final Activity activity;
	private final Handler handler;
	private final List<String> types;
	private int selected;

	public XykTypeAdapter(Activity activity, Handler handler, List<String> types, int selected) {
		this.activity = activity;
		this.handler = handler;
		this.types = types;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return types == null ? 0 : types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView instanceof TextView) {
			text = (TextView) convertView;
		} else {
			text = new TextView(activity);
			int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
			text.setPadding(pad, pad, pad, pad);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		text.setText(types.get(position));
		text.setTextColor(position == selected ? Color.BLUE : Color.BLACK);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected = position;
				notifyDataSetChanged();
				if (handler != null) {
					Message msg = handler.obtainMessage(MSG_TYPE_SELECTED);
					Bundle data = new Bundle();
					data.putInt(StringDecoder.toString(""), position);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		});
		return text;
	}
}
