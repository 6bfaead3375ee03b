package cmb;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import cmb.pb.ui.NewFavoriteActivity;
import cmb.pb.util.CrashApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The favourites store: the keys of the user's favourite functions in their order (each may be pinned,
 * then it can't be removed), kept in PrefStore. Beside them it keeps a favourites element whose
 * children are copies of the favourites' menu elements (from CrashApplication.getConfigElement), in
 * the order of getFavoriteNames.
 */
public class FavoriteManager {

	public static final String STORE_KEY = "favorite_items";

	public enum ItemType {
		FUNCTION
	}

	/** One favourite. */
	public static class FavoriteEvent {
		private ItemType type = ItemType.FUNCTION;
		private String key = "";
		private boolean pinned = false;

		public ItemType getType() {
			return type;
		}

		public void setType(ItemType type) {
			this.type = type;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = (key == null) ? "" : key;
		}

		public boolean isPinned() {
			return pinned;
		}

		public void setPinned(boolean pinned) {
			this.pinned = pinned;
		}
	}

	/** One page of the favourites grid: its menu elements (null for the empty cell) and which are shown. */
	public static class PageDataMode extends ArrayList<Element> {
		private final List<Integer> hidden = new ArrayList<Integer>();

		public PageDataMode(List<Element> elements) {
			super(elements);
		}

		public void setItemSelected(int position, boolean selected) {
			hidden.remove(Integer.valueOf(position));
			if (!selected) {
				hidden.add(position);
			}
		}

		public boolean isItemSelected(int position) {
			return !hidden.contains(position);
		}
	}

	private static FavoriteManager instance = null;

	private final List<FavoriteEvent> items = new ArrayList<FavoriteEvent>();
	private final List<String> names = new ArrayList<String>();
	private final DataSetObservable observable = new DataSetObservable();
	private Element menuElement = null;
	private Element rootElement = null;
	private int pageSize = 0;
	private int columnCount = 0;
	private boolean ready = false;
	private boolean loaded = false;
	private boolean dirty = false;

	public static synchronized FavoriteManager getInstance() {
		if (instance == null) {
			instance = new FavoriteManager();
		}
		return instance;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/** Whether the favourites are loaded; when not and load is set, loads them afresh. */
	public boolean checkReady(boolean load) {
		if (!ready && load) {
			ready = load(true);
		}
		return ready;
	}

	/** Reads the favourites from the store (again when force is set); false without the menu XML. */
	public synchronized boolean load(boolean force) {
		if (loaded && !force) {
			return true;
		}
		Element config;
		try {
			config = CrashApplication.getInstance().getConfigElement();
		} catch (Exception e) {
			config = null;
		}
		if (config == null) {
			return false;
		}
		menuElement = config;

		items.clear();
		String stored = null;
		try {
			stored = PrefStore.getInstance().getString(STORE_KEY);
		} catch (Exception e) {
			AppUtils.logDebug(STORE_KEY, e.toString());
		}
		if (stored != null) {
			String[] lines = stored.split("\n");
			for (int i = 0; i < lines.length; i++) {
				String[] parts = lines[i].split("\t");
				if (parts.length == 0 || parts[0].length() == 0 || contains(parts[0])) {
					continue;
				}
				FavoriteEvent item = new FavoriteEvent();
				item.setKey(parts[0]);
				item.setPinned(parts.length > 1 && "1".equals(parts[1]));
				items.add(item);
			}
		}
		rebuild();
		loaded = true;
		dirty = false;
		return true;
	}

	public boolean save() {
		return save(false);
	}

	/** Writes the favourites to the store when they changed (always when force is set). */
	public synchronized boolean save(boolean force) {
		if (!dirty && !force) {
			return true;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			FavoriteEvent item = items.get(i);
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(item.getKey()).append('\t').append(item.isPinned() ? "1" : "0");
		}
		try {
			PrefStore.getInstance().putString(STORE_KEY, sb.toString());
		} catch (Exception e) {
			AppUtils.logDebug(STORE_KEY, e.toString());
			return false;
		}
		dirty = false;
		return true;
	}

	public List<FavoriteEvent> getItems() {
		return Collections.unmodifiableList(items);
	}

	/** The favourites element: copies of the favourites' menu elements, in order. */
	public Element getRootElement() {
		return rootElement;
	}

	/** The keys of the favourites element's children, in order. */
	public List<String> getFavoriteNames() {
		return names;
	}

	public boolean contains(String key) {
		return indexOf(key) >= 0;
	}

	public boolean isPinned(String key) {
		int index = indexOf(key);
		return index >= 0 && items.get(index).isPinned();
	}

	/** Adds the favourite at position (at the end when position is out of range). */
	public synchronized boolean add(FavoriteEvent item, boolean markDirty, int position) {
		if (item == null || AppUtils.isEmpty(item.getKey()) || contains(item.getKey())) {
			return false;
		}
		if (items.size() >= NewFavoriteActivity.MAX_FAVORITES) {
			return false;
		}
		if (position >= 0 && position <= items.size()) {
			items.add(position, item);
		} else {
			items.add(item);
		}
		if (markDirty) {
			dirty = true;
		}
		rebuild();
		return true;
	}

	public synchronized boolean remove(String key) {
		int index = indexOf(key);
		if (index < 0) {
			return false;
		}
		items.remove(index);
		dirty = true;
		rebuild();
		return true;
	}

	/** Moves the favourite at from to the place to. */
	public synchronized boolean move(int from, int to, boolean markDirty) {
		if (from < 0 || from >= items.size() || to < 0 || to >= items.size()) {
			return false;
		}
		if (from != to) {
			items.add(to, items.remove(from));
			if (markDirty) {
				dirty = true;
			}
			rebuild();
		}
		return true;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public int size() {
		return items.size();
	}

	public void registerObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	public void unregisterObserver(DataSetObserver observer) {
		try {
			observable.unregisterObserver(observer);
		} catch (IllegalStateException e) {
		}
	}

	/** Tells the observers (the favourites pager) that the favourites changed. */
	public void notifyChanged() {
		observable.notifyChanged();
	}

	private final int indexOf(String key) {
		if (key == null) {
			return -1;
		}
		for (int i = 0; i < items.size(); i++) {
			if (key.equals(items.get(i).getKey())) {
				return i;
			}
		}
		return -1;
	}

	// builds the favourites element and its key list from the favourites found in the menu XML
	private final void rebuild() {
		rootElement = DocumentHelper.createElement("favorites");
		names.clear();
		if (menuElement == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			String key = items.get(i).getKey();
			Element element = XmlUtils.findNode(menuElement, key);
			if (element != null) {
				rootElement.add(element.createCopy());
				names.add(key);
			}
		}
	}
}
