/*
 * A ListView that keeps a list of HomePageItem rows and shows them through a HomePageListAdapter,
 * which each constructor creates and links back to the view. Rows come from the child elements of
 * an XML element, or from a fixed default set when loadItemsOrDefaults gets no element. Loaded
 * rows are sorted by order, and type 3 divider rows are then placed around each group of equal
 * order. setItems must supply the backing list before any other method runs. Later calls attach a
 * type 2 row after a type 1 row or remove it again, and record or clear an answer on type 1 rows,
 * with answers kept in PrefStore.
 */
package cmb.pb.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import cmb.pb.R;
import cmb.HomePageItem;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.PrefStore;
import cmb.HomePageListAdapter;
import cmb.ListUtils;
import cmb.AppUtils;
import cmb.XmlUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dom4j.Element;

public class HomePageListView extends ListView{

	/**
	 * Layout given to every type 1 row built from XML, and restored by removeItemAt; only rows
	 * built after setItemLayoutStyle see a new value.
	 */
	private int itemLayoutId = R.layout.homepagelistitem1;

	private Context context = null;

	/**
	 * Created in both constructors; becomes the view's adapter only through attachAdapter.
	 */
	private HomePageListAdapter adapter = null;

	/**
	 * Stays null until setItems; most methods dereference it without a check. The caller's own
	 * list object is stored, so the caller sees every clear, add, sort and insert made here.
	 */
	private List<HomePageItem> items = null;

	/**
	 * Both constructors do the same setup; this one is used when the view is built in code.
	 */
	public HomePageListView(Context context) {
		super(context);

		this.context = context;
		adapter = new HomePageListAdapter(this.context);
		adapter.setListView(this);
	}

	/**
	 * Used when Android inflates the view from a layout file.
	 */
	public HomePageListView(Context context, AttributeSet attrs){
		super(context, attrs);

		this.context = context;
		adapter = new HomePageListAdapter(this.context);
		adapter.setListView(this);
	}

	public void setItems(List<HomePageItem> items){
		this.items = items;
	}


	/**
	 * Returns false and leaves the list alone if either the list or the root is null. Otherwise it
	 * clears the list and rebuilds it from the root's children. An exception returns false and can
	 * leave the list partly filled.
	 */
	public boolean loadItemsFromXml(Element eleRoot)
	{
		if (null == items){
			return false;
		}

		if (null == eleRoot){
			return false;
		}

		items.clear();


		try {

			List<Element> listAssemItem = XmlUtils.getChildren(eleRoot);
			for (int i = 0, size = listAssemItem.size();i < size;i++){
				
				Element eleAssemItem = listAssemItem.get(i);

				// The first three texts are required: a child with any of them null or empty is
				// skipped entirely.
				String title = XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				if (null == title || 0 == title.length()){
					continue;
				}

				String id = XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				if (null == id || 0 == id.length()){
					continue;
				}

				String imgname = XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				if (null == imgname || 0 == imgname.length()){
					continue;
				}

				// The remaining texts are optional and become "" when the child lacks them.
				String funcName = XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				if (null == funcName){
					funcName = "";
				}

				String imgid = XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				if (null == imgid){
					imgid = "";
				}

				String toptext = XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				if (null == toptext){
					toptext = "";
				}

				String bottomext = XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				if (null == bottomext){
					bottomext = "";
				}

				String status = XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				if (null == status){
					status = "";
				}

				String step= XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				if (null == step){
					step = "";
				}

				// a missing or malformed order sorts the item last
				String order = XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				// For example, "3" gives 3, while a missing text or "x" (which throws
				// NumberFormatException) gives 9999.
				int order_value;
				if (AppUtils.isEmpty(order)){
					order_value = 9999;
				}
				else {
					try{
						order_value = Integer.parseInt(order);
					}catch (Exception e){
						order_value = 9999;
					}
				}
				// Each accepted child becomes a type 1 row that uses the current itemLayoutId.
				HomePageItem item = new HomePageItem();
				item.type = 1;

				item.layoutId = itemLayoutId;

				item.name = imgname;
				item.subName = status;
				item.param = bottomext;
				item.id = id;
				item.title = funcName;
				item.topText = imgid;
				item.bottomText = toptext;
				item.step = step;
				item.order = order_value;

				items.add(item);

			}
			// Collections.sort is stable, so rows with equal order keep their XML order.
			// insertSectionDividers relies on this sorted order to find where each group starts.
			if (getItemCount() > 0){
				Collections.sort(items, itemComparator);
				insertSectionDividers();
			}
		} 
		catch (Exception e) 
		{
			return false;
		}
		return true;
	}


	/**
	 * The null-root path appends a fixed default set without clearing, so calling it twice gives
	 * duplicates. Otherwise it clears the list and parses the root like loadItemsFromXml, but
	 * reads fewer fields.
	 */
	public boolean loadItemsOrDefaults(Element eleRoot)
	{
		if (null == items)	return false;

		if (null == eleRoot){

			// Each group in the default set ends with a type 3 divider row, matching the shape
			// that insertSectionDividers produces.
			HomePageItem item = new HomePageItem();
			item.type = 3;

			item.id = "";
			item.layoutId = R.layout.homepagelistitem4;
			item.name = "";
			item.subName = "";
			item.param = "";
			item.title = "";
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			// A checked row using homepagelistitem2, followed by a type 2 row, is the same
			// arrangement that mergeItem creates.
			item = new HomePageItem();

			item.type = 1;

			item.checked = true;
			item.id = StringDecoder.toString("");
			item.layoutId = R.layout.homepagelistitem2;
			item.name = StringDecoder.toString("");
			item.subName = StringDecoder.toString("");
			item.param = StringDecoder.toString("");
			item.title = StringDecoder.toString("");
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			item = new HomePageItem();

			item.type = 2;

			item.id = StringDecoder.toString("");
			item.layoutId = R.layout.listitemtopfunc3;
			item.name = StringDecoder.toString("");
			item.funcText = StringDecoder.toString("");
			item.funcAction = "";
			item.funcDesc = StringDecoder.toString("");
			items.add(item);

			item = new HomePageItem();

			item.type = 1;

			// The last type 1 row before each divider has showSeparator false, as
			// insertSectionDividers sets it.
			item.showSeparator = false;
			item.id = StringDecoder.toString("");
			item.layoutId = R.layout.homepagelistitem1;
			item.name = StringDecoder.toString("");
			item.subName = StringDecoder.toString("");
			item.param = StringDecoder.toString("");
			item.title = StringDecoder.toString("");
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			item = new HomePageItem();
			item.type = 3;

			item.id = "";
			item.layoutId = R.layout.homepagelistitem4;
			item.name = "";
			item.subName = "";
			item.param = "";
			item.title = "";
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			item = new HomePageItem();

			item.type = 1;

			item.id = StringDecoder.toString("");
			item.layoutId = R.layout.homepagelistitem1;
			item.name = StringDecoder.toString("");
			item.subName = StringDecoder.toString("");
			item.param = StringDecoder.toString("");
			item.title = StringDecoder.toString("");
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			item = new HomePageItem();

			item.type = 1;

			item.showSeparator = false;
			item.id = StringDecoder.toString("");
			item.layoutId = R.layout.homepagelistitem1;
			item.name = StringDecoder.toString("");
			item.subName = StringDecoder.toString("");
			item.param = StringDecoder.toString("");
			item.title = "";
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			item = new HomePageItem();
			item.type = 3;

			item.id = "";
			item.layoutId = R.layout.homepagelistitem4;
			item.name = "";
			item.subName = "";
			item.param = "";
			item.title = "";
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			item = new HomePageItem();

			item.type = 1;

			item.id = StringDecoder.toString("");
			item.layoutId = R.layout.homepagelistitem1;
			item.name = StringDecoder.toString("");
			item.subName = StringDecoder.toString("");
			item.param = StringDecoder.toString("");
			item.title = StringDecoder.toString("");
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			item = new HomePageItem();

			item.type = 1;

			item.id = StringDecoder.toString("");
			item.layoutId = R.layout.homepagelistitem1;
			item.name = StringDecoder.toString("");
			item.subName = StringDecoder.toString("");
			item.param = StringDecoder.toString("");
			item.title = StringDecoder.toString("");
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			item = new HomePageItem();

			item.type = 1;

			item.showSeparator = false;
			item.id = StringDecoder.toString("");
			item.layoutId = R.layout.homepagelistitem1;
			item.name = StringDecoder.toString("");
			item.subName = StringDecoder.toString("");
			item.param = StringDecoder.toString("");
			item.title = StringDecoder.toString("");
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			item = new HomePageItem();
			item.type = 3;

			item.id = "";
			item.layoutId = R.layout.homepagelistitem4;
			item.name = "";
			item.subName = "";
			item.param = "";
			item.title = "";
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			item = new HomePageItem();

			item.type = 1;

			item.showSeparator = false;

			item.id = StringDecoder.toString("");
			item.layoutId = R.layout.homepagelistitem1;
			item.name = StringDecoder.toString("");
			item.subName = StringDecoder.toString("");
			item.param = StringDecoder.toString("");
			item.title = StringDecoder.toString("");
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			item = new HomePageItem();
			item.type = 3;

			item.id = "";
			item.layoutId = R.layout.homepagelistitem4;
			item.name = "";
			item.subName = "";
			item.param = "";
			item.title = "";
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			item = new HomePageItem();

			item.type = 1;

			item.showSeparator = false;

			item.id = StringDecoder.toString("");
			item.layoutId = R.layout.homepagelistitem1;
			item.name = StringDecoder.toString("");
			item.subName = StringDecoder.toString("");
			item.param = StringDecoder.toString("");
			item.title = StringDecoder.toString("");
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			item = new HomePageItem();
			item.type = 3;

			item.id = "";
			item.layoutId = R.layout.homepagelistitem4;
			item.name = "";
			item.subName = "";
			item.param = "";
			item.title = "";
			item.topText = "";
			item.bottomText = "";
			items.add(item);

			return true;
		}

		// Clearing happens only on the XML path; the null-root path above adds to whatever the
		// list already holds.
		items.clear();

		/** 读入首页配置 */
		try {

			List<Element> listAssemItem = XmlUtils.getChildren(eleRoot);
			for (int i = 0, size = listAssemItem.size();i < size;i++){

				Element eleAssemItem = listAssemItem.get(i);

				String title = XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				// Children whose title or name is empty according to AppUtils.isEmpty are skipped.
				if (AppUtils.isEmpty(title)){
					continue;
				}

				String name = XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				if (AppUtils.isEmpty(name)){
					continue;
				}

				String subname = XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				if (null == subname){
					subname = "";
				}

				// a missing or malformed order sorts the item last
				String order = XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				int order_value;
				if (AppUtils.isEmpty(order)){
					order_value = 9999;
				}
				else {
					try{
						order_value = Integer.parseInt(order);
					}catch (Exception e){
						order_value = 9999;
					}
				}

				String value = XmlUtils.getChildText(eleAssemItem, StringDecoder.toString(""));
				if (null == value){
					value = "";
				}

				HomePageItem item = new HomePageItem();
				item.type = 1;

				item.layoutId = itemLayoutId;
				item.title = title;
				item.name = name;
				item.subName = subname;
				item.param = value;
				item.order = order_value;

				items.add(item);

			}
			// Sorting and dividers are applied only when at least one child was accepted.
			if (getItemCount() > 0){
				Collections.sort(items, itemComparator);
				insertSectionDividers();
			}
		} 
		catch (Exception e) 
		{

		}
		// Returns true even when parsing threw, so a caller cannot tell a failed parse from a
		// successful one.
		return true;
	}

	/**
	 * Style 1 selects the extra layout. Style 0 and every other value select homepagelistitem1.
	 */
	public void setItemLayoutStyle(int id){

		if (0 == id){
			itemLayoutId = R.layout.homepagelistitem1;
		}
		else if (1 == id){
			itemLayoutId = R.layout.homepagelistitem1_extra;
		}
		else {
			itemLayoutId = R.layout.homepagelistitem1;
		}
	}

	/**
	 * An empty list never gets the adapter, so call this after loading.
	 */
	public void attachAdapter(){
		if (getItemCount() > 0){
			setAdapter(adapter);
		}
	}

	/**
	 * Out-of-range indexes, including -1, return null; the neighbour lookups elsewhere rely on
	 * this. For example, with 5 rows, index 5 gives null.
	 */
	public HomePageItem getItem(int index){
		if (index >= 0 && index <= items.size() - 1){
			return items.get(index);
		}
		else {
			return null;
		}
	}

	/**
	 * Accepts index equal to size, which appends. Neither insertItem nor removeItem notifies the
	 * adapter.
	 */
	public boolean insertItem(int index, HomePageItem item) {
		if (null == item){
			return false;
		}
		if (index >= 0 && index <= items.size()){
			items.add(index, item);
			return true;
		}
		else {
			return false;
		}
	}

	public boolean removeItem(int index){
		if (index >= 0 && index <= items.size() - 1){
			items.remove(index);
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Accepts only type 2 rows. A negative index looks up the first type 1 row whose id matches
	 * item.id. That host row switches to the homepagelistitem2 layout, and the new row goes right
	 * after it. The adapter is notified only when b is true.
	 */
	public boolean mergeItem(int index, HomePageItem item, boolean b){
		if (null == item){
			return false;
		}
		if (2 != item.type){
			return false;
		}
		if (index < 0){
			index = findItemIndex(item.id);
		}
		if (index >= 0 && index <= items.size()){
			HomePageItem itemMe = items.get(index);
			if (null == itemMe){
				return false;
			}
			itemMe.layoutId = R.layout.homepagelistitem2;

			// The suffix is appended to the caller's own object, so its id changes for the caller
			// too.
			item.id = (item.id + StringDecoder.toString(""));

			insertItem(index + 1, item);

			// With the host at 4 and the merged row at 5, the row that was at 5 now sits at 6,
			// which is index + 2. If that row is a divider, it is dropped.
			HomePageItem itemNext = getItem(index + 2);
			if (null != itemNext){
				if (3 == itemNext.type){
					removeItem(index + 2);
				}
			}

			if (null != adapter && b){
				adapter.notifyDataSetChanged();
			}
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Acts only when the row at index is type 2. It gives the preceding type 1 row its normal
	 * layout back, then removes the type 2 row.
	 */
	public boolean removeItemAt(int index){
		if (index >= 0 && index <= items.size() - 1){

			HomePageItem item = getItem(index);
			if (2 != item.type){
				return false;
			}

			item = getItem(index - 1);
			if (null != item){
				if (1 == item.type){

					item.layoutId = itemLayoutId;

					HomePageItem itemNext = getItem(index + 1);
					if (null != itemNext){
						// For example, host order 2 at 4, type 2 row at 5 and next row order 3 at
						// 6: a divider is inserted at 6. Removing row 5 then leaves host, divider,
						// next.
						if (itemNext.order > item.order){
							HomePageItem sectitem = new HomePageItem();
							sectitem.type = 3;
							sectitem.layoutId = R.layout.homepagelistitem4;
							insertItem(index + 1, sectitem);
						}
					}
				}
			}

			removeItem(index);
			if (null != adapter){
				adapter.notifyDataSetChanged();
			}

			// Called after the row count changes.
			ListUtils.fitListViewHeight(this);

			return true;
		}
		else {
			return false;
		}
	}


	/**
	 * A negative index looks the row up by name among type 1 rows. An empty value returns false.
	 */
	public boolean saveAnswer(int index, String name, String value, boolean b){
		if (index < 0){
			index = findItemIndex(name);
		}
		if (index >= 0 && index <= items.size() - 1){

			if (AppUtils.isEmpty(value)){
				return false;
			}

			// The PrefStore key joins name with a login value between decoded parts. resetAnswer
			// builds the same shape from item.id, so the two meet when name equals the id.
			String cifno = AppState.getInstance().loginInfo.get(StringDecoder.toString(""));
			String ref = StringDecoder.toString("") + name + "" + cifno + StringDecoder.toString("");
			try {
				String last = PrefStore.getInstance().getString(ref);
				if (null != last){
					// If the stored answer equals value ignoring case, this returns true without
					// marking the row checked. PrefStore errors fall through to marking it.
					if (last.equalsIgnoreCase(value)){
						return true;
					}
				}
			}
			catch (Exception e){

			}

			HomePageItem item = items.get(index);
			if (null == item){
				return false;
			}
			if (1 != item.type){
				return false;
			}

			// Only type 1 rows accept an answer.
			item.checked = true;
			item.answer = value;

			if (null != adapter && b){
				adapter.notifyDataSetChanged();
			}
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Unchecks a checked type 1 row and writes its answer to PrefStore. A later saveAnswer with
	 * the same value then returns true but leaves the row unchecked.
	 */
	public boolean resetAnswer(int index){
		/**
		 * 非拓展项或未选中都不做处理
		 */
		HomePageItem item = getItem(index);
		if (null == item){
			return false;
		}

		if (1 == item.type && item.checked){
			item.checked = false;

			String cifno = AppState.getInstance().loginInfo.get(StringDecoder.toString(""));
			String ref = StringDecoder.toString("") + item.id + "" + cifno + StringDecoder.toString("");
			try {
				PrefStore.getInstance().putString(ref, item.answer);
			}
			catch (Exception e){

			}
			if (null != adapter){
				adapter.notifyDataSetChanged();
			}
			return true;
		}
		return false;
	}

	/**
	 * Rows of any other type report false.
	 */
	public boolean isItemChecked(int index){
		HomePageItem item = getItem(index);
		if (null == item){
			return false;
		}
		if (1 == item.type){
			return item.checked;
		}
		return false;
	}

	/**
	 * Throws NullPointerException if setItems was never called.
	 */
	public int getItemCount(){
		return items.size();
	}


	// inserts a divider before each group of equal order and one at the end
	private final boolean insertSectionDividers()
	{
		// sec_id starts at -1, so the first row with order 0 or more opens a section. Rows with
		// order below 0 get no divider before them.
		int sec_id = -1;
		int count = getItemCount();

		if (count > 0){
			for (int i = 0;i < count;i++){

				HomePageItem item = getItem(i);
				/** 仅针对拓展区项 */
				if (1 != item.type){
					continue;
				}

				// For example, orders [1,1,3] become D,1,1,D,3,D. The row before each new group,
				// and the tail row, get showSeparator false.
				if (item.order > sec_id){
					HomePageItem itemPrev = getItem(i - 1);
					if (null != itemPrev){
						if (1 == itemPrev.type){
							itemPrev.showSeparator = false;
						}
					}
					HomePageItem sectitem = new HomePageItem();
					sectitem.type = 3;
					sectitem.layoutId = R.layout.homepagelistitem4;
					insertItem(i, sectitem);
					// i++ moves past the row that the insert shifted right. count++ keeps the loop
					// bound and the tail index matching the list size.
					i++;
					sec_id = item.order;
					count++;
				}
			}

			HomePageItem itemTail = getItem(count - 1);
			if (null != itemTail){
				if (1 == itemTail.type){
					itemTail.showSeparator = false;
				}
			}

			HomePageItem sectitem = new HomePageItem();
			sectitem.type = 3;
			sectitem.layoutId = R.layout.homepagelistitem4;
			// Here count equals the list size, so the closing divider is appended.
			insertItem(count, sectitem);

			return true;
		}
		return false;
	}

	/**
	 * Sorts by ascending order, so rows with the default order of 9999 come last.
	 */
	private Comparator<HomePageItem> itemComparator = new Comparator<HomePageItem>() {
		@Override
		public int compare (HomePageItem item1, HomePageItem item2){
			int val1 = item1.order;
			int val2 = item2.order;
			return val1 - val2;
		}
	};

	/**
	 * Checks only type 1 rows, matching ids ignoring case, and returns the first match. It returns
	 * -1 for a null id or when nothing matches.
	 */
	private final int findItemIndex(String id){
		if (null != id){
			for (int i = 0;i < items.size();i++){
				HomePageItem item = items.get(i);
				if (1 != item.type){
					continue;
				}

				if (item.id.equalsIgnoreCase(id)){
					return i;
				}
			}
			return -1;
		}
		return -1;
	}
}
