/*
 * Lets the user pick a bank from two parallel lists of codes and names passed in the intent, shown
 * 25 per page as radio buttons. onCreate computes the page count and draws page 1; the Prev and
 * Next buttons move currentPage and redraw through refreshPage. Checking a button returns its code
 * and name in the result intent with RESULT_OK and closes the screen.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cmb.AppUtils;
import cmb.StringDecoder;
import cmb.pb.R;

import java.util.ArrayList;

public class TransferInlineBankActivity extends BaseActivity {

	private	ArrayList<String>		 bankCodes,bankNames;
	private	int							pageSize = 25;
	private	int							currentPage = 1;
	private	int							pageCount = 1;
	private	int							firstPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_inlinebank);
		bankCodes = new ArrayList<String>();
		bankNames = new ArrayList<String>();
		// The two lists are read by the same index, so bankNames needs at least as many entries as
		// bankCodes.
		bankCodes = getIntent().getStringArrayListExtra(StringDecoder.toString(""));
		bankNames = getIntent().getStringArrayListExtra(StringDecoder.toString(""));
		// Rounds up: 60 codes give 60/25 = 2 plus 1 for the remainder of 10, so 3 pages; 50 give
		// exactly 2; an empty list gives 0 pages and refreshPage then draws nothing.
		if (bankCodes.size()%pageSize > 0) {
			pageCount=bankCodes.size()/pageSize + 1;
		} else {
			pageCount=bankCodes.size()/pageSize;
		}
		refreshPage();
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
		RadioGroup rgTransInlineBank = (RadioGroup)findViewById(R.id.rgTransInlineBank);
		rgTransInlineBank.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == -1) {
					AppUtils.showAlertDialog(TransferInlineBankActivity.this, StringDecoder.toString(""),StringDecoder.toString(""),StringDecoder.toString(""));
				} else {
					// Button ids run from 0 within the page and refreshPage adds only these
					// buttons after clearing the group, so the id is also the child index.
					RadioButton r = (RadioButton)group.getChildAt(checkedId);
					String bankCode = (String)r.getTag(R.string.KeyTransInlineBankCode);
					String bankName = (String)r.getTag(R.string.KeyTransInlineBankName);
					Intent it = new Intent();
					it.putExtra(StringDecoder.toString(""), bankCode);
					it.putExtra(StringDecoder.toString(""), bankName);
					setResult(Activity.RESULT_OK, it);
					finish();
				}
			}
		});
	}
	
	/**
	 * Does nothing when currentPage is outside firstPage..pageCount; otherwise hides Next on the
	 * last page and Prev on the first, updates the title with both page numbers and rebuilds the
	 * group from scratch.
	 */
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
			TextView t = (TextView)findViewById(R.id.tvTransInlinBankTitle);
			if (t != null) {
				t.setText(StringDecoder.toString("") + currentPage + "" + pageCount + "");
			}
			RadioGroup rgBanks = (RadioGroup)findViewById(R.id.rgTransInlineBank);
			rgBanks.removeAllViews();
			String accName,accNo;
			// Covers the current page's slice: with 60 entries, page 2 reads indexes 25 to 49 and
			// page 3 stops at 59 because of the size bound.
			for (int i = (currentPage - 1)*pageSize;i < bankCodes.size() && i < currentPage*pageSize;++i)
			{
				accNo = (bankCodes.get(i)).trim();
				accName = (bankNames.get(i)).trim();
				RadioButton rb = new RadioButton(this);
				rb.setId(i - (currentPage - 1)*pageSize);
				rb.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				// The tags carry the trimmed code and name so the change listener can return them
				// without going back to the lists.
				rb.setTag(R.string.KeyTransInlineBankCode, accNo);
				rb.setTag(R.string.KeyTransInlineBankName, accName);
				rb.setText(accNo + " " + accName);
				rb.setTextColor(0xFF494C49);
				rgBanks.addView(rb);
			}
			rgBanks.invalidate();
		}
	}
}
