package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.dom4j.Element;

/** The cells of a config grid: one per element, labelled by the element's attribute of the given name. */
public final class ElementGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Element> elements;
    private final String labelAttribute;

    public ElementGridAdapter(Context context, List<Element> elements, String labelAttribute) {
        this.context = context;
        this.elements = elements;
        this.labelAttribute = labelAttribute;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 24, 8, 24);
        cell.setTextColor(0xFF212121);
        String label = elements.get(position).attributeValue(labelAttribute);
        cell.setText(label == null ? "" : label);
        return cell;
    }
}
