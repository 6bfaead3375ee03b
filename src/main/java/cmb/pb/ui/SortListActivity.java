/*
 * Shows a searchable, letter-indexed list of names parsed from an XML extra and returns the picked
 * name with its mapped value. onCreate creates sections, then readExtras sets the title, hint and
 * back buttons and calls parseContacts, which fills sections, nameToValue and excludedGroups.
 * setupListView flattens sections into the adapter and wires the sidebar, item clicks and the
 * filter field. filterList rebuilds the adapter list from sections on every text change, so
 * sections is never changed by filtering.
 */
package cmb.pb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cmb.pb.R;
import cmb.pb.ui.cmbwidget.ClearEditText;
import cmb.pb.ui.cmbwidget.SideBar;
import cmb.XmlUtils;
import cmb.CityListAdapter;
import cmb.CityItem;
import cmb.StringDecoder;
import cmb.ExtraKeys;
import cmb.PinyinComparator;
import cmb.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class SortListActivity extends BaseActivity
{
	/**
	 * One list per XML group in document order, plus one merged list appended last; both
	 * setupListView and filterList read it.
	 */
	private List<List<CityItem>> sections = null;
	private ListView listView = null;
	private SideBar sideBar = null;
	private TextView overlayText = null;
	private CityListAdapter adapter = null;
	private ClearEditText filterInput = null;
	private PinyinHelper pinyinHelper = null;
	private PinyinComparator pinyinComparator = null;
	/**
	 * Maps a display name to its value; clicking a name absent from this map does nothing.
	 */
	private Map<String, String> nameToValue = null;
	/**
	 * Group names skipped while filtering; they are compared with each item's sort letters, which
	 * buildSection sets to the group name.
	 */
	private List<String> excludedGroups = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options_selector);
		this.pinyinHelper = new PinyinHelper();
		this.pinyinComparator = new PinyinComparator();
		// Must exist before readExtras, since parseContacts appends to it.
		sections = new ArrayList<List<CityItem>>();
		readExtras();
		if (this.sections != null)
			setupListView();
	}
	
	private final void readExtras()
	{
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			// Any exception while reading extras is swallowed, which can leave the list empty but
			// still shown.
			try {
				String _title = extras.getString(ExtraKeys.titleKey);
				
				Button btnGoBack = (Button) findViewById(R.id.gBtnGoBack);
				if (btnGoBack != null)
				{
					btnGoBack.setText(StringDecoder.toString(""));
		    		btnGoBack.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
		    		});
				}
	    		
	    		View ivGoBack = findViewById(R.id.gIvGoBack);
	    		if (ivGoBack != null)
	    		{
	    			ivGoBack.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
	    			});
	    		}
	    		
				TextView tvTitle = (TextView) findViewById(R.id.gTvMenuTitle);
	    		if (tvTitle != null)
	    		{
	    			// A missing title or hint extra clears the text instead of keeping the
	    			// layout's default.
	    			if (_title != null)
	    				tvTitle.setText(_title);
	    			else
	    				tvTitle.setText("");
	    		}
	    		
				String _filterHint = extras.getString(ExtraKeys.hintKey);
				ClearEditText filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
	    		if (filterEdit != null)
	    		{
	    			if (_filterHint != null)
	    				filterEdit.setHint(_filterHint);
	    			else
	    				filterEdit.setHint("");
	    		}
				
				if (extras != null) {
					String contactsString = extras.getString(ExtraKeys.optionsKey);
					if (contactsString != null)
						parseContacts(contactsString);
				}
			} catch (Exception ex) {
			}
		}
	}
	
	private final void parseContacts(String contactString)
	{
		// Fresh collections on each call, so a repeated parse does not keep names from before.
		nameToValue = new HashMap<String, String>();
		excludedGroups = new ArrayList<String>();
		List<String> all = new ArrayList<String>();
		
		try {
			// Iterates the parsed root's child elements; each is a group whose own children are
			// the items.
			Iterator iterator = XmlUtils.parse(contactString).elementIterator();
			if (iterator != null)
			{
				while (iterator.hasNext()) 
				{
					Element cElement = (Element) iterator.next();
					Iterator iter = cElement.elementIterator();
					
					String groupName = XmlUtils.getAttribute(cElement, StringDecoder.toString(""));
					if (groupName == null)
						groupName = "";
					
					// When this attribute equals either decoded marker, the group is added to
					// excludedGroups.
					String ngroup = XmlUtils.getAttribute(cElement, StringDecoder.toString(""));
					if (ngroup != null)
					{
						if (ngroup.equals("") || ngroup.equals(""))
							this.excludedGroups.add(groupName);
					}
					
					List<String> names = new ArrayList<String>();
					while (iter.hasNext()) 
					{
						Element pElement = (Element) iter.next();
						String pval = XmlUtils.getAttribute(pElement, StringDecoder.toString(""));
						String pname = XmlUtils.getAttribute(pElement, StringDecoder.toString(""));
						// A pair is stored only if its value is new: for items (A,1) then (B,1)
						// the map is {A:1}, so B is still listed but clicking it does nothing.
						if (!nameToValue.containsValue(pval))
							nameToValue.put(pname, pval);
						names.add(pname);
					}
					// Groups whose name matches the decoded pattern are pooled into one merged
					// section; every other group becomes its own section.
					if (groupName.matches(StringDecoder.toString("")))
						all.addAll(names);
					else
					{
						String[] sectionNames = names.toArray(new String[names.size()]);
						this.sections.add(buildSection(sectionNames, groupName));
					}
				}
				if (all.size() > 0)
				{
					String[] allNames = (String[])all.toArray(new String[all.size()]);
					// The merged section is appended after all group sections.
					this.sections.add(buildSection(allNames, StringDecoder.toString("")));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private final void setupListView()
	{
		this.sideBar = (SideBar) findViewById(R.id.sidebar);
		this.overlayText = (TextView) findViewById(R.id.dialog);
		this.sideBar.setTextView(overlayText);
		this.sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{
			@Override
			public void onTouchingLetterChanged(String s)
			{
				// 该字母首次出现的位置
				int position = adapter.getPositionForLetter(s.charAt(0));
				if (position != -1)
					listView.setSelection(position);
			}
		});

		this.listView = (ListView) findViewById(R.id.lvCity);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position refers to the adapter's current list, which may be a filtered one.
				CityItem current = (CityItem) adapter.getItem(position);
				String cityName = current.getName();
				if (nameToValue.containsKey(cityName))
				{
					String cityValue = nameToValue.get(cityName);
					Bundle result = new Bundle();
					result.putString(StringDecoder.toString(""), cityValue);
					result.putString(StringDecoder.toString(""), cityName);
					// The launching Intent is reused as the result, so its original extras go back
					// along with the two added values.
					Intent returnIntent = getIntent();
					returnIntent.putExtras(result); 
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});

		List<CityItem> listData = new ArrayList<CityItem>();
		int sSize = this.sections.size();
		for (int i = 0; i < sSize; i++) {
			List<CityItem> section = this.sections.get(i);
			// An empty section yields "" as its initial; sorting happens in place, so filterList
			// later sees the sorted order too.
			String initial = section.isEmpty() ? "" : section.get(0).getSortLetters();
			if (initial.matches(StringDecoder.toString("")))
				Collections.sort(section, this.pinyinComparator);
			listData.addAll(section);
		}
		this.adapter = new CityListAdapter(this, listData);
		this.listView.setAdapter(this.adapter);

		this.filterInput = (ClearEditText) findViewById(R.id.filter_edit);
		this.filterInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				filterList(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) { }
		});
	}

	/**
	 * For a named section every item takes the section name as sort letters; otherwise the letter
	 * is the first pinyin character in upper case, e.g. pinyin "beijing" gives "B". Items whose
	 * letter fails the pattern are dropped.
	 */
	private final List<CityItem> buildSection(String[] names, String sectionName) {
		List<CityItem> group = new ArrayList<CityItem>();
		for (int j = 0; j < names.length; j++) {
			CityItem item = new CityItem();
			item.setName(names[j]);
			
			if (!sectionName.equals(StringDecoder.toString("")))
			{
				item.setSortLetters(sectionName);
				group.add(item);
			}
			else
			{
				String pinyin = pinyinHelper.getPinyin(names[j]);
				// An empty pinyin makes substring throw; parseContacts catches it, and parsing
				// stops there.
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches(StringDecoder.toString("")))
				{
					item.setSortLetters(sortString.toUpperCase());
					group.add(item);
				}
			}
		}
		return group;
	}

	private final void filterList(String filterStr)
	{
		List<CityItem> filterDateList = new ArrayList<CityItem>();
		// The filter is lowercased; names are then tested by containment, while pinyin and
		// initials are tested by prefix.
		String filter = filterStr.toLowerCase();
		
		int sSize = this.sections.size();
		// An empty filter restores every section in order, excluded groups included.
		if (TextUtils.isEmpty(filter))
			for (int i = 0; i < sSize; i++)
				filterDateList.addAll(this.sections.get(i));
		else
		{
			filterDateList.clear();
			List<CityItem> sortList = new ArrayList<CityItem>();
			for (int i = 0; i < sSize; i++)
			{
				List<CityItem> section = this.sections.get(i);
				// skip 该组indicator
				if (section.isEmpty() || this.excludedGroups.contains(section.get(0).getSortLetters()))
					continue;
				for (CityItem city : section) // for n items of the current section
				{
					String name = city.getName();
					// For example, filter "bj" matches a name whose initials start with "bj" even
					// if the name itself does not contain it.
					if (name.indexOf(filter.toString()) != -1 ||
							this.pinyinHelper.getPinyin(name).startsWith(filter.toString()) ||
							this.pinyinHelper.getInitials(name).startsWith(filter.toString()))
						if ((city.getSortLetters()).matches(StringDecoder.toString("")) )
							sortList.add(city);
						else
							filterDateList.add(city);
				}
			}
			
			// The sorted matches go after all unsorted ones.
			if (sortList.size() > 0)
			{
				Collections.sort(sortList, this.pinyinComparator);
				filterDateList.addAll(sortList);
			}
		}
		// Only the adapter's list is replaced; sections keeps the full data for the next change.
		adapter.updateList(filterDateList);
	}

}
