package cmb;

/**
 * One row of the home page list (HomePageListView): type 1 an entry (a menu node or a URL, may carry
 * an answer), type 2 an information row merged under its entry, type 3 a section divider.
 */
public class HomePageItem {

	public int type = 1;
	public int layoutId = 0;
	public int order = 9999;

	public String id = "";
	public String name = "";
	public String subName = "";
	public String param = "";
	public String title = "";
	public String topText = "";
	public String bottomText = "";
	public String step = "";
	public String answer = "";

	public String funcText = "";
	public String funcAction = "";
	public String funcDesc = "";

	public boolean checked = false;
	public boolean showSeparator = true;
}
