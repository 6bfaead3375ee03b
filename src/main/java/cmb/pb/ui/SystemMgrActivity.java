/*
 * Lets the user change a password on a screen whose layout is chosen at runtime from a mode string
 * passed in the launching intent. onCreate stores the mode, setupContentView looks up and sets the
 * layout, and the OK, Cancel and back buttons are wired only if the loaded layout contains them.
 * OK calls submit, which sends the matching mode to changePassword. That method checks the three
 * fields in a fixed order and then calls Crypto. mode must be set before setupContentView or
 * submit runs, because both compare against it.
 */
package cmb.pb.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cmb.pb.R;
import cmb.StringDecoder;
import cmb.Crypto;
import cmb.AppUtils;

public class SystemMgrActivity extends BaseActivity {

	/**
	 * Set once in onCreate and only read afterwards, so it is non-null whenever a button handler
	 * can fire.
	 */
	private String mode;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// getExtras() returns null when the intent carries no extras, so that case is checked
		// first to avoid a NullPointerException.
		final String imode = getIntent().getExtras() == null ? null : (String)getIntent().getExtras().get(StringDecoder.toString(""));
		// With no mode the activity shows an alert and stops here, so no layout is set, mode stays
		// null and no buttons are wired.
		if (imode == null || imode.length() == 0) {
			AppUtils.showAlertDialog(this, StringDecoder.toString(""));
			return;
		}
        mode = imode;
		
        // setup content view according to mode
        setupContentView();
        
		// btnSystemMgrOK
        Button btn = (Button)findViewById(R.id.btnSystemMgrOK);
        // findViewById returns null when the current layout has no such view, for example after
        // the layout lookup failed, so every button is guarded.
        if (btn != null) {
        	btn.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			SystemMgrActivity.this.submit();
        		}
        	});
        }
        
		// btnSystemMgrCancel
        btn = (Button)findViewById(R.id.btnSystemMgrCancel);
        if (btn != null) {
        	btn.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			SystemMgrActivity.this.finish();
        		}
        	});
        }

		// gBtnGoBack
        btn = (Button)findViewById(R.id.gBtnGoBack);
        if (btn != null) {
        	btn.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			SystemMgrActivity.this.finish();
        		}
        	});
        }
        
	}
	
	private final void setupContentView() {
		
    	Resources res = getResources();
		// The layout-name suffix is a decoded value when mode matches the expected one, and
		// otherwise empty.
		final String smode = mode.equals(StringDecoder.toString("")) ? StringDecoder.toString("") : "";
		try {
			// The full resource name is the package name, a decoded middle part and the suffix;
			// getIdentifier returns 0 when no such resource exists.
			final int resourceID = res.getIdentifier(getPackageName() + StringDecoder.toString("") + smode, null, null);
			if (resourceID <= 0) {
				throw new Exception(StringDecoder.toString(""));
			}
			
			setContentView(resourceID);
			
		} catch (Exception e) {
			// Any failure, including the one thrown for a zero id, ends in an alert, and the
			// activity stays open with no layout.
			AppUtils.showAlertDialog(this, StringDecoder.toString(""));
		}
		
	}
	
	// submit
	private final boolean submit() {
		// Only one mode is handled; any other mode makes OK do nothing and return false.
		if  (mode.equals(StringDecoder.toString(""))) {
			return changePassword();
		} else {
			return false;
		}
	}

	// changePassword
	private final boolean changePassword() {
		
		boolean res = false;
		
		EditText tPwd = (EditText)findViewById(R.id.txtOldPWD);
		EditText nPwd = (EditText)findViewById(R.id.txtNewPWD);
		EditText nPwd2 = (EditText)findViewById(R.id.txtReNewPWD);
		// All three fields must exist in the loaded layout, otherwise an alert is shown and
		// nothing is submitted.
		if (tPwd == null || nPwd == null || nPwd2 == null) {
			AppUtils.showAlertDialog(this, StringDecoder.toString(""));
			return res;
		}
		
		String oPass = tPwd.getText().toString();
		String nPass = nPwd.getText().toString();
		String nPass2 = nPwd2.getText().toString();

		// checker - 当前密码
		if (oPass == null || oPass.length() == 0) {			
			AppUtils.showAlertDialog(this, StringDecoder.toString(""));			
			tPwd.requestFocus();
			return res;
		}
		
		// checker - 新密码
		if (nPass == null || nPass.length() == 0) {
			AppUtils.showAlertDialog(this, StringDecoder.toString(""));
			nPwd.requestFocus();
			return res;
		}
		// The length limit is inclusive: "abc123" (6) and "abcd1234" (8) pass, while 5 or 9
		// characters fail.
		if (nPass.length() < 6 || nPass.length() > 8) {
			AppUtils.showAlertDialog(this, StringDecoder.toString(""));
			nPwd.requestFocus();
			return res;
		}
		// Further content rules are left to AppUtils.isValidPassword.
		if (!AppUtils.isValidPassword(nPass)) {
			AppUtils.showAlertDialog(this, StringDecoder.toString(""));			
			nPwd.requestFocus();
			return res;			
		}		

		// checker - 密码不能与原密码相同
		if (nPass.equals(oPass)) {
			AppUtils.showAlertDialog(this, StringDecoder.toString(""));
			nPwd.requestFocus();
			return res;
		}

		// checker - 重复输入密码
		if (nPass2 == null || nPass2.length() == 0) {
			AppUtils.showAlertDialog(this, StringDecoder.toString(""));			
			nPwd2.requestFocus();
			return res;
		}
		if (!nPass.equals(nPass2)) {
			AppUtils.showAlertDialog(this, StringDecoder.toString(""));			
			nPwd2.requestFocus();
			return res;
		}
		
		// 执行修改密码
		StringBuffer sb3 = new StringBuffer();
		// Crypto fills sb3 with a message; any nonzero code counts as failure, and that message is
		// appended to the alert.
		final int itret = Crypto.getInstance().changePassword(oPass, nPass, sb3);
		if (itret != 0) {
			AppUtils.showAlertDialog(this, StringDecoder.toString("") + sb3.toString());
			return res;
		} else {
			AppUtils.showAlertDialog(this, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
			// The fields are cleared only on success, so after a failure the user can correct the
			// input without typing it all again.
			tPwd.setText("");
			nPwd.setText("");
			nPwd2.setText("");
			res = true;
		}
		
		return res;
	}
}
