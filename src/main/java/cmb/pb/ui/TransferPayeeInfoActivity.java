/*
 * Lets the user choose a saved payee from a list passed in the intent, shown 25 per page as radio
 * buttons with a separator after each, and returns the parsed PBPayeeInfo as the result. allPayees
 * keeps the full list while filteredPayees holds what is currently paged. A keyword search
 * rebuilds filteredPayees, ranked by how many keywords each payee's label contains. Both
 * refreshPage and filterPayees parse each entry with PBPayeeInfo.parseFields and build the same
 * label text, with the currency passed through the formatter loaded in onCreate.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cmb.AppUtils;
import cmb.JsResultCallback;
import cmb.PrefStore;
import cmb.StringDecoder;
import cmb.pb.R;
import cmb.pb.lu.PBPayeeInfo;

import java.util.ArrayList;

public class TransferPayeeInfoActivity extends BaseActivity {

	private	ArrayList<String>		allPayees;
	private	ArrayList<String>		filteredPayees;
	/**
	 * Turns a payee's currency value into display text, both in labels and in the search text;
	 * created in onCreate before any page is drawn.
	 */
	private JsResultCallback		formatter = null;
	private	int							pageSize = 25;
	private	int							currentPage = 1;
	private	int							pageCount = 1;
	private	int							firstPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.logDebug(StringDecoder.toString(""),StringDecoder.toString(""));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_payeeinfo);
		if (formatter != null) {
			formatter = null;
		}
		formatter = new JsResultCallback();
		try {
			String		fileNameS;
			// The file name comes from PrefStore; when it is empty nothing is loaded, and any
			// exception here is swallowed so the screen still opens.
			fileNameS = PrefStore.getInstance().getString(StringDecoder.toString(""));
			if (fileNameS.length() > 0) {
				formatter.load(fileNameS, true);
			}
		} catch (Exception e) {
		}
		filteredPayees = new ArrayList<String>();
		filteredPayees = this.getIntent().getStringArrayListExtra(StringDecoder.toString(""));
		allPayees = new ArrayList<String>();
		// Both fields refer to the same list until a search replaces filteredPayees with a new
		// one, leaving allPayees as the full source.
		allPayees = filteredPayees;
		if (filteredPayees.size()%pageSize > 0) {
			pageCount=filteredPayees.size()/pageSize + 1;
		} else {
			pageCount=filteredPayees.size()/pageSize;
		}
		try {
			// Errors while drawing the first page are only logged, so the buttons and listeners
			// below are still wired.
			refreshPage();
		} catch (Exception e) {
			AppUtils.logDebug(StringDecoder.toString(""),new StringBuilder(StringDecoder.toString("")).append(e.getLocalizedMessage()).toString());
		}
		Button btnGoBack = (Button)findViewById(R.id.gBtnGoBack);
		if (btnGoBack != null) {
			btnGoBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
		}
		Button btnTransPrev = (Button)findViewById(R.id.btnTransPrev);
		btnTransPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentPage--;
				refreshPage();
			}
		});
		Button btnTransNext = (Button)findViewById(R.id.btnTransNext);
		btnTransNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentPage++;
				refreshPage();
			}
		});
		RadioGroup rgTransPayeeInfo = (RadioGroup)findViewById(R.id.rgTransPayeeInfo);
		rgTransPayeeInfo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == -1) {
					AppUtils.showAlertDialog(TransferPayeeInfoActivity.this, StringDecoder.toString(""),StringDecoder.toString(""),StringDecoder.toString(""));
				} else {
					try {
						// each payee row is followed by a separator view
						RadioButton r = (RadioButton)group.getChildAt(checkedId << 1);
						PBPayeeInfo payeeInfo = (PBPayeeInfo)r.getTag(R.string.KeyTransPayeeInfo);
						Intent it = new Intent();
						it.putExtra(StringDecoder.toString(""), payeeInfo);
						setResult(Activity.RESULT_OK, it);
						finish();
					} catch (Exception e) {
						AppUtils.logDebug(StringDecoder.toString(""),new StringBuilder(StringDecoder.toString("")).append(e.getLocalizedMessage()).toString());
					}
				}
			}
		});
		Button btnTransFilter = (Button)findViewById(R.id.btnTransFilterPayeeInfo);
		if (btnTransFilter != null) {
			btnTransFilter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Nothing to search when the intent brought no payees.
					if (allPayees == null || allPayees.size() == 0) {
						return;
					}
					EditText txtFilter = (EditText)findViewById(R.id.txtTransPayeeInfoKeyWord);
					if (txtFilter != null) {
						RadioGroup rgTransPayeeInfo;
						String syskey = txtFilter.getText().toString().trim();
						try {
							filterPayees(syskey);
							if (filteredPayees.size()%pageSize > 0) {
								pageCount=filteredPayees.size()/pageSize + 1;
							} else {
								pageCount=filteredPayees.size()/pageSize;
							}
							// Results always start at page 1; the pageCount rounding is the same
							// as in onCreate.
							currentPage = 1;
							rgTransPayeeInfo = (RadioGroup)findViewById(R.id.rgTransPayeeInfo);
							if (rgTransPayeeInfo != null) {
								// Clearing here matters when nothing matches: pageCount is then 0,
								// refreshPage's range check fails, and it would leave the old page
								// on screen.
								rgTransPayeeInfo.removeAllViews();
							}
							refreshPage();
						} catch (Exception e) {
							// Any failure while filtering or redrawing is shown to the user in an
							// alert with its message.
							AppUtils.showAlertDialog(TransferPayeeInfoActivity.this, new StringBuilder(StringDecoder.toString("")).append(e.getLocalizedMessage()).append("").toString());
						}
					}
				}
			});
		}
	}
	
	private final void refreshPage()
	{
		if (currentPage <= pageCount && currentPage >= firstPage)
		{
			Button btnTransNext,btnTransPrev;
			if(currentPage==pageCount) {
				btnTransNext = (Button)findViewById(R.id.btnTransNext);
				if (btnTransNext != null) {
					btnTransNext.setVisibility(View.GONE);
				}
			} else {
				btnTransNext = (Button)findViewById(R.id.btnTransNext);
				if (btnTransNext != null) {
					btnTransNext.setVisibility(View.VISIBLE);
				}
			}
			if(currentPage==firstPage) {
				btnTransPrev = (Button)findViewById(R.id.btnTransPrev);
				if (btnTransPrev != null) {
					btnTransPrev.setVisibility(View.GONE);
				}
			} else {
				btnTransPrev = (Button)findViewById(R.id.btnTransPrev);
				if (btnTransPrev != null) {
					btnTransPrev.setVisibility(View.VISIBLE);
				}
			}
			TextView t = (TextView)findViewById(R.id.tvTransPayeeInfoTitle);
			if (t != null) {
				t.setText(StringDecoder.toString("") + currentPage + "" + pageCount + "");
			}
			RadioGroup rgPayees = (RadioGroup)findViewById(R.id.rgTransPayeeInfo);
			rgPayees.removeAllViews();
			String filename;
			// With 60 entries, page 2 covers indexes 25 to 49 and page 3 ends at 59.
			for (int i = (currentPage - 1)*pageSize;i < filteredPayees.size() && i < currentPage*pageSize;++i)
			{
				filename = filteredPayees.get(i);
				PBPayeeInfo payeeInfo = new PBPayeeInfo();
				payeeInfo.parseFields(filename);
				RadioButton rb = new RadioButton(this);
				// Ids restart at 0 on each page, which the selection listener relies on when it
				// maps an id back to a child position.
				rb.setId(i - (currentPage - 1)*pageSize);
				rb.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				rb.setTag(R.string.KeyTransPayeeInfo, payeeInfo);
				rb.setText(payeeInfo.payeeName + StringDecoder.toString("") + payeeInfo.bankName + payeeInfo.branchName + StringDecoder.toString("") + formatter.lookup(payeeInfo.currency) + StringDecoder.toString("") + payeeInfo.payeeAccount);
				rb.setTextColor(0xFF494C49);
				rgPayees.addView(rb);
				LinearLayout ln = new LinearLayout(this);
				ln.setBackgroundResource(R.drawable.loginfrm_separator);
				ln.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				rgPayees.addView(ln);
			}
			rgPayees.invalidate();
		}
	}

	/**
	 * Keeps only payees whose label text contains at least one of the keyword tokens and orders
	 * them by how many tokens match; a null keyword leaves filteredPayees unchanged.
	 */
	private final void filterPayees(String syskey)
	{
		if (syskey == null) {
			return;
		}
		String kv[]=syskey.trim().split(StringDecoder.toString(""));
		// kvs[k] ends up holding the score of the k-th match; it is sized to allPayees because
		// there can be no more matches than payees.
		Integer kvs[]=new Integer[allPayees.size()];
		for (int i=0;i < kvs.length;++i) {
			kvs[i]=-1;
		}
		ArrayList<String> payees = new ArrayList<String>();
		for (int i=0;i < allPayees.size();++i) {
			String filename;
			filename = allPayees.get(i);
			PBPayeeInfo payeeInfo = new PBPayeeInfo();
			payeeInfo.parseFields(filename);
			int score = 0;
			String ks = new StringBuilder(String.valueOf(payeeInfo.payeeName)).append(StringDecoder.toString("")).append(payeeInfo.bankName).append(payeeInfo.branchName).append(StringDecoder.toString("")).append(formatter.lookup(payeeInfo.currency)).append(StringDecoder.toString("")).append(payeeInfo.payeeAccount).toString();
			for (int j=0;j < kv.length;++j) {
				String k=kv[j];
				// Each token counts once: with 3 tokens of which 2 appear in the label, the score
				// is 2.
				if (ks.contains(k)) {
					++score;
				}
			}
			if (score != 0) {
				payees.add(filename);
				kvs[payees.size() - 1] = score;
			}
		}
		// order matches by descending score
		Integer idx[]=new Integer[payees.size()];
		for (int i=0;i < idx.length;++i) {
			int max = -1,index = -1;
			// Picks the highest remaining score, taking the earliest on a tie because the
			// comparison is strict, then marks it -1 so it is not picked again; scores 1, 3, 3
			// give the order 1, 2, 0.
			for (int j=0;j < idx.length;++j) {
				if (max < kvs[j]) {
					max = kvs[j];
					index = j;
				}
			}
			kvs[index] = -1;
			idx[i] = index;
		}
		// A new list is built, so allPayees is not changed by filtering.
		filteredPayees = null;
		filteredPayees = new ArrayList<String>();
		for (int i=0;i < idx.length;++i) {
			filteredPayees.add(payees.get(idx[i]));
		}
	}

	@Override
	protected void onResume() 
	{
		AppUtils.logDebug(StringDecoder.toString(""),StringDecoder.toString(""));
		super.onResume();
	}
}
