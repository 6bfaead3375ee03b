/*
 * Shows a two-column confirmation table and a title built from tagged text passed in the launching
 * intent, then sends a stored request when the user confirms. onCreate reads a row count and the
 * tagged text, hands both to buildTable, and keeps the request payload in requestData for
 * confirmTransfer. confirmTransfer runs the request on a worker thread. When no error text comes
 * back, it opens TransferOKActivity with the reply and finishes with RESULT_OK; cancel and go-back
 * finish with RESULT_CANCELED.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cmb.AppUtils;
import cmb.BorderedTextView;
import cmb.DialogHelper;
import cmb.StringDecoder;
import cmb.pb.R;
import cmb.pb.lu.PBReqProc;

public class TransferConfirmActivity extends BaseActivity {

	private	Intent		intent;
	/**
	 * Set once in onCreate and read later by the worker thread that confirmTransfer starts.
	 */
	private	String		requestData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String	decodedT,T,decodedB,B;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_confirm);
		intent = this.getIntent();
		Bundle b = intent.getExtras();
		decodedT = StringDecoder.toString("");
		// The int extra is turned into a string and parsed back at the buildTable call; a missing
		// key gives 0, so the table loop then builds no rows.
		T = b.getInt(decodedT) + "";
		decodedB = StringDecoder.toString("");
		B = b.getString(decodedB);
		this.buildTable(Integer.parseInt(T),B);
		decodedB = StringDecoder.toString("");
		String at = AppUtils.getTagValue(B,decodedB);
		TextView tv = (TextView)this.findViewById(R.id.tvTransConfirmTitle);
		tv.setText(at);
		decodedB = StringDecoder.toString("");
		requestData = AppUtils.getTagValue(B,decodedB);
		Button b_ok = (Button)this.findViewById(R.id.btnTransConfirmOK);
		b_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmTransfer();
			}
		});
		Button b_cancel = (Button)this.findViewById(R.id.btnTransConfirmCancel);
		b_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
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
	}
	
	/**
	 * Adds one TableRow per index from 1 to maxrows, a left-aligned cell and a right-aligned cell,
	 * each filled from a tag whose name ends in the row number; with maxrows 3 the tags for 1, 2
	 * and 3 are read.
	 */
	private final void buildTable(int maxrows,String rtnXML)
	{
		BorderedTextView tvColumn;
		TableRow tRow;
		String B, N;
		
		TableLayout tTransConfirm = (TableLayout)this.findViewById(R.id.tableTransConfirm);
		tTransConfirm.setStretchAllColumns(true);
		tTransConfirm.setColumnShrinkable(1, true);
		B = rtnXML;
		for (int i = 1;i <= maxrows;++i)
		{
			tvColumn = new BorderedTextView(this);
			N = AppUtils.getTagValue(B,StringDecoder.toString("") + i);
			tvColumn.setText(N);
			tvColumn.setGravity(Gravity.LEFT);
			tvColumn.setPadding(5, 5, 5, 5);
			tvColumn.setTextColor(Color.BLACK);
			tvColumn.setBorderColor(Color.BLUE);
			tvColumn.setBorderVisible(true);
			// Only the last row passes true as the third border flag, so the rows above it differ
			// from the final one.
			if (i < maxrows)
				tvColumn.setBorders(true, false, false, true);
			else
				tvColumn.setBorders(true, false, true, true);
			BorderedTextView tvColumn2 = new BorderedTextView(this);
			N = AppUtils.getTagValue(B,StringDecoder.toString("") + i);
			tvColumn2.setText(N);
			tvColumn2.setGravity(Gravity.RIGHT);
			tvColumn2.setPadding(5, 5, 5, 5);
			tvColumn2.setTextColor(Color.BLACK);
			tvColumn2.setBorderColor(Color.BLUE);
			tvColumn2.setBorderVisible(true);
			if (i < maxrows)
				tvColumn2.setBorders(true, true, false, true);
			else
				tvColumn2.setBorders(true, true, true, true);
			tRow = new TableRow(this);
			tRow.addView(tvColumn);
			tRow.addView(tvColumn2);
			tTransConfirm.addView(tRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		}
	}
	
	private final void confirmTransfer()
	{
		// The progress dialog opens on the UI thread before the worker starts.
		DialogHelper.showProgress(this,"",StringDecoder.toString(""));
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(500L);
					StringBuffer outMsg = new StringBuffer();
					// sendEncrypted reports failure by writing into outMsg; an empty buffer is the
					// only success path.
					String rtnXML = PBReqProc.sendEncrypted(requestData, true, outMsg);
					if (outMsg.length() == 0)
					{
						Intent intent = new Intent();
						intent.setClass(TransferConfirmActivity.this,TransferOKActivity.class);
						String decodedT = StringDecoder.toString("");
						intent.putExtra(decodedT, rtnXML);
						startActivity(intent);
						setResult(Activity.RESULT_OK);
						finish();
					}
					else
						postErrorMessage(outMsg.toString());
				}
				catch (Exception e)
				{
				}
				finally
				{
					// Runs after success, error text or an exception alike, so this handler
					// message is posted in every outcome.
					DialogHelper.handler.sendEmptyMessage(100);
				}
			}
		}.start();
	}
}
