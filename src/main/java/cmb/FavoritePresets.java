package cmb;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * The preset favourites of the older favourites screens: the favourites of the FavoriteManager that
 * are pinned (fixed codes, which the user can't remove) and the menu elements of all its favourites.
 */
public class FavoritePresets {

	/** The keys of the pinned favourites. */
	public static List<String> getFixedCodes() {
		FavoriteManager manager = FavoriteManager.getInstance();
		manager.load(false);
		List<String> codes = new ArrayList<String>();
		List<FavoriteManager.FavoriteEvent> items = manager.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isPinned()) {
				codes.add(items.get(i).getKey());
			}
		}
		return codes;
	}

	/** The menu elements of the favourites, in their order. */
	public static List<Element> getPopularItems() {
		FavoriteManager manager = FavoriteManager.getInstance();
		manager.load(false);
		Element root = manager.getRootElement();
		return (root == null) ? new ArrayList<Element>() : new ArrayList<Element>(root.elements());
	}
}
