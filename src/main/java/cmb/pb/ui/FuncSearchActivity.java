/*
 * Lets the user type or speak a keyword and finds matching function entries in the app's
 * configuration XML, then lists them and opens the chosen one in a tab of the container activity.
 * A search gathers the root paths allowed for the current login type and module flags. It then
 * walks each subtree for elements whose name attribute contains the keyword, and shows one row per
 * hit. The results field ties the list rows to the matched elements, and the back key or a new
 * search clears it and brings back the single-row voice search menu.
 */
package cmb.pb.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cmb.AppConfig;
import cmb.AppState;
import cmb.AppUtils;
import cmb.ModuleRegistry;
import cmb.StringDecoder;
import cmb.XmlUtils;
import cmb.pb.R;
import cmb.pb.util.CrashApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class FuncSearchActivity extends BaseActivity {
	/**
	 * Hits of the last search in list order; a row's position indexes this list. Null while the
	 * menu is shown.
	 */
	private ArrayList<Element> results = null;
	/**
	 * Fetched from CrashApplication on the first search and reused by later ones.
	 */
	private Element rootElement = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.func_search);
		this.setupBackButton();
		this.hideReloginButton("");
		this.setTitleText(StringDecoder.toString(""));
		this.showMenuItems();
		this.setupSearchButton();
	}

	/**
	 * The keyword is read when the button is clicked; a missing field searches with an empty
	 * keyword.
	 */
	private final void setupSearchButton() {
		Button btnSearch = (Button) this.findViewById(R.id.BtnSearch);

		if (btnSearch != null) {
			btnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText etKeyword = (EditText) findViewById(R.id.etKeyword);
					String keyword = "";

					if (etKeyword != null) {
						keyword = etKeyword.getText().toString();
					}

					AppUtils.logDebug(StringDecoder.toString(""), new StringBuilder(StringDecoder.toString("")).append(keyword).toString());

					performSearch(keyword);
				}
			});
		}
	}

	/**
	 * Builds a menu holding one row, so a click always reports position 0 and leads to the voice
	 * search check.
	 */
	private final void showMenuItems() {
		ListView listView = (ListView) findViewById(R.id.llistview);
		ArrayList<HashMap<String, Object>> aligmentData = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(StringDecoder.toString(""), R.drawable.voice_search);
		data.put(StringDecoder.toString(""), StringDecoder.toString(""));
		data.put(StringDecoder.toString(""), "");
		aligmentData.add(data);

		// The three keys map in order onto the front image, title and end image views of the row
		// template.
		SimpleAdapter listAdapter = new SimpleAdapter(this, aligmentData, R.layout.listitemtemplate, new String[] { StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString("") },
				new int[] { R.id.lItemFrontImage, R.id.lItemTitle, R.id.lItemEndImage });
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position == 0) {
					PackageManager pm = getPackageManager();
					// An empty list means no installed activity handles the intent; checking first
					// avoids the ActivityNotFoundException that startActivityForResult would
					// throw.
					List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(StringDecoder.toString("")), 0);
					if (activities.size() != 0) {
						startVoiceInput();
					} else {
						AppUtils.showAlertDialog(FuncSearchActivity.this, StringDecoder.toString(""), StringDecoder.toString(""),
								StringDecoder.toString(""));
					}
				} else {
					AppUtils.showAlertDialog(FuncSearchActivity.this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
				}
			}
		});
	}

	private final void setupBackButton() {
		Button btnBack = (Button) this.findViewById(R.id.gBtnGoBack);
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tells the caller nothing was chosen before closing.
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			btnBack.setText(StringDecoder.toString(""));
		}
	}

	private final void hideReloginButton(String iconFilename) {
		Button button = (Button) this.findViewById(R.id.gBtnGoRelogin);
		if (button != null) {
			button.setVisibility(View.GONE);
		}
	}

	private final void setTitleText(String text) {
		// A null or empty text leaves the layout's title as it is.
		if (text != null && text.length() != 0) {
			TextView tvTitle = (TextView) findViewById(R.id.gTvMenuTitle);
			if (tvTitle != null) {
				tvTitle.setText(text);
			}
		}
	}

	/**
	 * Tags the voice request so onActivityResult can tell its reply from others.
	 */
	private final static int REQUEST_CODE = 1234;

	private final void startVoiceInput() {
		Intent intent = new Intent(StringDecoder.toString(""));
		intent.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));
		intent.putExtra(StringDecoder.toString(""), StringDecoder.toString(""));

		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replies to other requests, or cancelled ones, go straight to the superclass.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<String> matches = data.getStringArrayListExtra(StringDecoder.toString(""));
			// With no matches the method returns after the alert and skips the superclass call.
			if (matches == null || matches.size() <= 0) {
				AppUtils.showAlertDialog(this, StringDecoder.toString(""));
				return;
			}
			AppUtils.logDebug(StringDecoder.toString(""), new StringBuilder(StringDecoder.toString("")).append(matches.size()).toString());
			// Copied into a final array because setItems takes CharSequence[] and the click
			// listener reads it later.
			final CharSequence items[] = new CharSequence[matches.size()];
			for (int i = 0; i < (int) matches.size(); i++) {
				items[i] = matches.get(i);
				AppUtils.logDebug(StringDecoder.toString(""), new StringBuilder(StringDecoder.toString("")).append(i).append("").append(items[i]).toString());
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringDecoder.toString(""));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					String selection = items[item].toString();
					EditText etKeyword = (EditText) findViewById(R.id.etKeyword);
					if (etKeyword != null) {
						// The field is filled with the chosen phrase so it shows what was
						// searched.
						etKeyword.setText(selection);
					}
					performSearch(selection);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears any earlier hits first, so the menu comes back before the new search runs. An empty
	 * keyword stops there. If searchElements throws, results holds no hits at that point: either
	 * an earlier non-empty list was cleared to null, or it was already null or empty. So the
	 * no-match alert follows the error alert.
	 */
	private final void performSearch(String keyword) {
		this.clearResults();
		if (AppUtils.isEmpty(keyword)) {
			this.results = null;
		} else {
			ArrayList<String> paths = this.getSearchPaths();
			try {
				results = this.searchElements(paths, keyword);
				AppUtils.logDebug(StringDecoder.toString(""), new StringBuilder(StringDecoder.toString("")).append(results.size()).toString());
			} catch (Exception e) {
				AppUtils.showAlertDialog(this, new StringBuilder(StringDecoder.toString("")).append(e.getMessage()).append("").toString());
			}

			if (results != null && results.size() > 0) {
				try {
					this.showResults(results);
				} catch (Exception e) {
					AppUtils.showAlertDialog(this, new StringBuilder(StringDecoder.toString("")).append(e.getMessage()).append("").toString());
				}
			} else {
				AppUtils.showAlertDialog(this, StringDecoder.toString(""), StringDecoder.toString(""),
						StringDecoder.toString(""));
			}
		}
	}

	/**
	 * Builds up to five root paths: four slots and one final path. For the tabTags[0] login type
	 * all four slots are kept. Otherwise slot 0 is dropped for tabTags[2] with the first module
	 * off, and slot 1 for tabTags[1] with the second module off. Example: tabTags[1] with the
	 * second module off keeps slots 0, 2 and 3 plus the final path, four in all. getLoginType must
	 * not return null, since equals is called on it.
	 */
	private final ArrayList<String> getSearchPaths() {
		String xmlPath;
		ArrayList<String> paths = new ArrayList<String>();

		if (AppState.getInstance().getLoginType().equals(AppConfig.tabTags[0]))
		{
			for (int i = 0; i < 4; ++i) {

				switch (i) {
				case 0:
					xmlPath = "";
					break;
				case 1:
					xmlPath = !AppState.getInstance().secondModuleEnabled ? "" : "";
					break;
				case 2:
					xmlPath = "";
					break;
				case 3:
					xmlPath = "";
					break;
				default:
					xmlPath = null;
					break;
				}

				if (true)
				{
					paths.add(xmlPath);
				}
			}
		} else {
			boolean pathOK;

			for (int i = 0; i < 4; ++i) {

				pathOK = true;

				switch (i) {
				case 0:
					// Which path this slot holds depends on the tabTags[3] login type and the
					// first module flag.
					if (AppState.getInstance().getLoginType().equals(AppConfig.tabTags[3]) && !AppState.getInstance().firstModuleEnabled) {
						xmlPath = StringDecoder.toString("");
					} else {
						xmlPath = "";
					}
					if (AppState.getInstance().getLoginType().equals(AppConfig.tabTags[2]) && !AppState.getInstance().firstModuleEnabled) {
						pathOK = false;
					}
					break;
				case 1:
					if (AppState.getInstance().getLoginType().equals(AppConfig.tabTags[3]) && !AppState.getInstance().secondModuleEnabled) {
						xmlPath = StringDecoder.toString("");
					} else if (AppState.getInstance().getLoginType().equals(AppConfig.tabTags[1]) && !AppState.getInstance().secondModuleEnabled) {
						xmlPath = "";
					} else {
						xmlPath = "";
					}
					if (AppState.getInstance().getLoginType().equals(AppConfig.tabTags[1]) && !AppState.getInstance().secondModuleEnabled) {
						pathOK = false;
					}
					break;
				case 2:
					// Only the tabTags[3] login type picks the second path here.
					if (!AppState.getInstance().getLoginType().equals(AppConfig.tabTags[3])) {
						xmlPath = StringDecoder.toString("");
					} else {
						xmlPath = StringDecoder.toString("");
					}
					break;
				case 3:
					xmlPath = "";
					break;
				default:
					xmlPath = null;
					break;
				}

				if (pathOK) {
					paths.add(xmlPath);
				}
			}
		}

		// Appended for every login type, after the slots.
		paths.add(StringDecoder.toString(""));

		return paths;
	}
	
	/**
	 * Hits are joined in path order, and within a path in tree order. A path whose node is not
	 * found contributes nothing, because collectMatches returns at once on a null element.
	 */
	private final ArrayList<Element> searchElements(ArrayList<String> paths, String s) throws Exception
	{
	    Element rootElm = this.rootElement;
	    
	    if (rootElm == null)
	    {
	        rootElm = CrashApplication.getInstance().getConfigElement();
	        this.rootElement = rootElm;
	    }
	    
	    ArrayList<Element> results = new ArrayList<Element>();
	    ArrayList<Element> matches = null;
	    Element elm;

	    for (int i = 0; i < paths.size(); ++i)
	    {
	        elm     = XmlUtils.findNode(rootElm, (String) paths.get(i));
	        matches = new ArrayList<Element>();
	        this.collectMatches(elm, s, matches);
	        results.addAll(matches);
	    }
	    
	    return results;
	}

	/**
	 * Pre-order walk, so a matching parent is added before its matching children. The test is a
	 * case-sensitive substring check on the name attribute: keyword "ab" matches the name "xaby".
	 * isSearchable must also pass. The trans code attribute is read only for the debug log.
	 */
	private final void collectMatches(Element current, String keyword, ArrayList<Element> result) {
		if (current == null || keyword == null)
			return;

		if (result == null)
			result = new ArrayList<Element>();

		Attribute attrbName = current.attribute(StringDecoder.toString(""));
		Attribute attrbTransCode = current.attribute(StringDecoder.toString(""));
		String nameValue = "";
		String tcValue = "";

		if (attrbName != null)
			nameValue = attrbName.getValue();
		if (attrbTransCode != null) {
			tcValue = attrbTransCode.getValue();
		}

		if (nameValue != null && nameValue.contains(keyword) && isSearchable(current)) {
			StringBuilder sb = new StringBuilder(StringDecoder.toString(""));
			sb.append(tcValue);
			sb.append(StringDecoder.toString(""));
			sb.append(nameValue);
			sb.append(StringDecoder.toString(""));
			result.add(current);
			AppUtils.logDebug(StringDecoder.toString(""), sb.toString());
		}

		// loop through each child element recursively
		Iterator<Element> it = current.elementIterator();
		while (it.hasNext()) {
			Element child = it.next();
			collectMatches(child, keyword, result);
		}
	}

	/**
	 * One row per hit, in the order of the array, which keeps row positions equal to indexes in
	 * results. The title is the parent's title joined to the element's name when the parent has a
	 * non-empty group name attribute; otherwise it is the name alone.
	 */
	private final void showResults(ArrayList<Element> array) throws Exception {
		hideKeyboard();

		ListView listView = (ListView) findViewById(R.id.llistview);
		ArrayList<HashMap<String, Object>> align = new ArrayList<HashMap<String, Object>>();

		Element element;
		String elmName;
		String elmTransCode;
		Element elmParent;
		String groupName;
		String title;

		for (int i = 0; i < array.size(); i++) {
			element = array.get(i);
			elmName = XmlUtils.getAttribute(element, StringDecoder.toString(""));
			elmTransCode = XmlUtils.getAttribute(element, StringDecoder.toString(""));
			elmParent = element.getParent();
			groupName = XmlUtils.getAttribute(elmParent, StringDecoder.toString(""));
			title = XmlUtils.getAttribute(elmParent, StringDecoder.toString(""));

			if (groupName != null && !groupName.equals("")) {
				title = new StringBuilder(String.valueOf(title)).append(StringDecoder.toString("")).append(elmName).toString();
			} else {
				title = elmName;
			}

			HashMap<String, Object> aligmentItem = new HashMap<String, Object>();
			aligmentItem.put(StringDecoder.toString(""), title);
			align.add(aligmentItem);
		}

		SimpleAdapter listAdapter = new SimpleAdapter(this, align, R.layout.listitemtemplate, new String[] { StringDecoder.toString("") }, new int[] { R.id.lItemTitle });
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Element element = results.get(position);
				String targetPage = XmlUtils.getAttribute(element, StringDecoder.toString(""));

				logAttributes(element);

				// The path picks the tab. Paths listed by ModuleRegistry go to tab 0, and two
				// fixed paths go to tabs 3 and 2. The last fixed path only switches to tab 1 and
				// returns, without opening a page or closing this screen. A null or unmatched path
				// keeps tabIndex at -1 and ends in the alert below.
				String path = getElementPath(element);
				int tabIndex = -1;
				ArrayList<String> aryModulePaths = null;
				if (path != null) {
					aryModulePaths = ModuleRegistry.getModulePaths();
					if (aryModulePaths != null && aryModulePaths.contains(path)) {
						tabIndex = 0;
						if (PBContainerActivity.instance != null) {
							PBContainerActivity.instance.selectTab(0);
						}
					} else if ("".equals(path)) {
						tabIndex = 3;
						if (PBContainerActivity.instance != null) {
							PBContainerActivity.instance.selectTab(3);
						}
					} else if (StringDecoder.toString("").equals(path)) {
						tabIndex = 2;
						if (PBContainerActivity.instance != null) {
							PBContainerActivity.instance.selectTab(2);
						}
					} else if (StringDecoder.toString("").equals(path)) {
						if (PBContainerActivity.instance != null) {
							PBContainerActivity.instance.selectTab(1);
						}
						return;
					}
				}

				// A page opens only when the chosen tab's activity exists. This screen then
				// finishes even if openPage threw, after showing the error.
				if (tabIndex >= 0 && PBContainerActivity.tabActivities[tabIndex] != null) {
					AppUtils.logDebug(StringDecoder.toString(""), new StringBuilder(StringDecoder.toString("")).append(tabIndex).toString());
					try {
						((UIStandardTemplateActivity) PBContainerActivity.tabActivities[tabIndex]).openPage(targetPage, "");
					} catch (Exception e) {
						AppUtils.showAlertDialog(FuncSearchActivity.this, new StringBuilder(StringDecoder.toString("")).append(e.getMessage()).toString());
					}
					FuncSearchActivity.this.finish();
				} else {
					AppUtils.showAlertDialog(FuncSearchActivity.this, StringDecoder.toString(""));
				}

			}
		});
	}

	/**
	 * Writes each attribute name and value to the debug log, or a single line when the element is
	 * null.
	 */
	private final void logAttributes(Element element) {
		String logTag = StringDecoder.toString("");
		if (element != null) {
			Iterator<Attribute> it = element.attributeIterator();
			while (it.hasNext()) {
				Attribute attribute = it.next();
				AppUtils.logDebug(logTag, new StringBuilder(String.valueOf(attribute.getName())).append("").append(attribute.getValue()).toString());
			}
		} else {
			AppUtils.logDebug(logTag, StringDecoder.toString(""));
		}
	}

	/**
	 * Walks up from the element, reading a type attribute on each ancestor. A missing type gives
	 * null. A matching type returns the path attribute of the node just below that ancestor.
	 * Example: for element E under G under M with only M matching, the result is G's path
	 * attribute. Reaching the root without a match gives null.
	 */
	private final String getElementPath(Element element) {
		String path = null;
		if (element != null) {
			Element parent = element.getParent();
			Element current = element;
			while (parent != null) {
				String elmType = XmlUtils.getAttribute(parent, StringDecoder.toString(""));
				if (elmType == null) {
					path = null;
					break;
				}
				if (elmType.equals(""))
				{
					path = XmlUtils.getAttribute(current, StringDecoder.toString(""));
					break;
				} else {
					Element nextparent = parent.getParent();
					current = parent;
					parent = nextparent;
				}
			}
		}
		return path;
	}

	private final boolean isSearchable(Element element) {
		if (element == null) {
			return false;
		}

		// An element with no such attribute, or one whose value is not in
		// AppConfig.EXCLUDED_SCRIPTS, counts as searchable.
		String mobileScript = XmlUtils.getAttribute(element, StringDecoder.toString(""));

		if (mobileScript == null || mobileScript == "" || !AppUtils.isInList(mobileScript, AppConfig.EXCLUDED_SCRIPTS)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AppUtils.logDebug(StringDecoder.toString(""), new StringBuilder(StringDecoder.toString("")).append(keyCode).append(StringDecoder.toString("")).append(KeyEvent.KEYCODE_BACK).toString());

		// While hits are listed, back restores the menu and consumes the key. Otherwise the
		// default back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ListView listView = (ListView) findViewById(R.id.llistview);
			if (listView != null && this.results != null && this.results.size() > 0) {
				listView.setAdapter(null);
				this.results = null;
				this.showMenuItems();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same reset as the back key; returns true only when there were hits to clear.
	 */
	private final boolean clearResults() {
		ListView listView = (ListView) findViewById(R.id.llistview);
		if (listView != null && this.results != null && this.results.size() > 0) {
			listView.setAdapter(null);
			this.results = null;
			this.showMenuItems();
			return true;
		} else {
			return false;
		}
	}

	private final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.toString(""));
		// The toggle is sent only while the input method manager reports it is active.
		boolean bActive = imm.isActive();
		if (bActive) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		AppUtils.logInfo(StringDecoder.toString(""), StringDecoder.toString(""));
		this.hideKeyboard(); // Try to hide keyboard...
		super.onResume();
	}
}
