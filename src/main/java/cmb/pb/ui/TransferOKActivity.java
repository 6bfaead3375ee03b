/*
 * Shows the text passed in the launching intent's string extra and closes itself when its confirm
 * button is pressed.
 */
package cmb.pb.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cmb.StringDecoder;
import cmb.pb.R;

public class TransferOKActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_okmsg);
		String B = getIntent().getStringExtra(StringDecoder.toString(""));
		TextView tv = (TextView)this.findViewById(R.id.tvTransOKMsg);
		tv.setText(B);
		Button b = (Button)this.findViewById(R.id.btnTransOK);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
