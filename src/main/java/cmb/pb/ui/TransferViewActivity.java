/*
 * Drives the transfer and quota forms. onCreate reads a transaction type from the intent extras.
 * setupView turns that type into a layout found by resource name, binds the shared controls, and
 * then runs one setup routine for that type, which fills the bank, province, city, country or
 * certificate spinners. Reference data comes from PrefStore strings, parsed into JsResultCallback
 * lists and a RegionIndex; spinner listeners, submit routines and onActivityResult all read these
 * lists, the selected card and the two pending-selection fields. Submitting, bank-code lookup and
 * payee lookup each run on a worker thread behind a progress dialog. They return through
 * TransferConfirmActivity, TransferInlineBankActivity and TransferPayeeInfoActivity with request
 * codes 0, 1 and 2.
 */
package cmb.pb.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cmb.pb.R;
import cmb.pb.lu.PBCardInfo;
import cmb.pb.lu.PBPayeeInfo;
import cmb.pb.lu.PBReqProc;
import cmb.DialogHelper;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.PrefStore;
import cmb.JsResultCallback;
import cmb.AppUtils;
import cmb.ConfirmDialog;
import cmb.StringSplitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Activity for the transfer and quota forms; the form shown is chosen by the
 * transaction type passed in the intent extras.
 */
public class TransferViewActivity extends BaseActivity {
	
	/**
	 * Set once in onCreate from the intent extras. Every later branch (layout choice, setup
	 * routine, submit routine, card listener, payee filter and bank-code query) compares it with
	 * fixed decoded strings, so it must be non-null before setupView runs.
	 */
	private String transType;
	
	/**
	 * Becomes true only in onActivityResult, when a payee comes back from the payee list. From
	 * then on the submit routines pick the other of their two payee flag values, and
	 * buildPayeeSaveData adds the saved payee's remark and leaves out its last optional field.
	 */
	private boolean payeeSaved = false;
	/**
	 * Payee returned by the payee list screen. Its remark is read only while payeeSaved is also
	 * true.
	 */
	private PBPayeeInfo payeeInfo = null;
	/**
	 * Full card record for the current card spinner entry. It is replaced on every card selection
	 * event and stays null until the first one fires. The submit routines, fillCardDetails and
	 * queryPayees read its cardNumber, expiryDate, cardType and bankName.
	 */
	private PBCardInfo cardInfo = null;
	
	/**
	 * Built in bindControls from a PrefStore string and created even when that string is empty.
	 * The card listener and queryPayees map a card's cardType through it to a city name. The city
	 * listener and buildPayeeSaveData map a city name back to a code through it.
	 */
	private JsResultCallback bankList = null;
	/**
	 * Rebuilt from PrefStore by whichever setup routine the transaction type runs. It supplies the
	 * bank spinner's names, turns a selected bank name into a bank code for the bank-code query
	 * and the payee record, and turns a payee's postcode into a bank name.
	 */
	private JsResultCallback branchList = null;
	/**
	 * Rebuilt on every bindControls call. It feeds the province and city spinners and answers
	 * city-to-code and city-to-province lookups for the query, payee and submit paths.
	 */
	private RegionIndex regionIndex = null;
	/**
	 * Country names and codes for the quota form. Filled only by setupCountryAndCertType;
	 * submitFormFive maps the selected name back to a code.
	 */
	private JsResultCallback countryList = null;
	/**
	 * Certificate type names and codes for the quota form. Filled and read in the same way as
	 * countryList.
	 */
	private JsResultCallback certTypeList = null;
	/**
	 * Unlike bankList, this list is created only when its stored string is non-empty, so it can
	 * stay null. queryPayees checks it for null and reports an error before using it.
	 */
	private JsResultCallback cebgList = null;
	
	private Button okButton, cancelButton;
	/**
	 * These spinners are assigned only by the setup routines that use them. They stay null on
	 * forms that never build them, which is why several readers test them for null first.
	 */
	private Spinner cardSpinner, provinceSpinner, citySpinner, bankSpinner;
	/**
	 * City name that the next province selection should move to the front of the city list. It is
	 * set when a payee result changes the province, and the province listener clears it after one
	 * use.
	 */
	private String pendingCity = null;
	/**
	 * Bank code that the next bank spinner selection should write into the code field instead of
	 * clearing it. It is set when a payee result changes the selected bank and cleared after one
	 * use.
	 */
	private String pendingBankCode = null;
	/**
	 * A Handler built with the no-argument constructor attaches to the looper of the thread that
	 * creates it. Since the activity is created on the main thread, messages posted here from
	 * worker threads are handled there.
	 */
	private MessageHandler messageHandler = new MessageHandler();
	
	/**
	 * The what code that MessageHandler answers with an error dialog which moves focus to a given
	 * view when closed.
	 */
	public static final int MSG_ERROR = 111; 
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		super.onCreate(savedInstanceState);
		
		// The type comes straight from the extras. A missing or empty value posts an error and
		// returns before setupView, so transType stays null and no layout is set.
		Bundle extras = getIntent().getExtras();
		String strType = (String)extras.get(StringDecoder.toString(""));
		if (strType == null || strType.length() == 0) {
			String strError = StringDecoder.toString("");
			showError(strError);
			return;
		}
		else {
			transType = strType;
		}
		
		setupView();
	}
	
	private final void setupView() {
		Resources resources = getResources();
		String resourceName = "";
		
		// Maps each of the five known types to a layout resource name. An unknown type keeps the
		// initial empty name, and the lookup below then decides whether a layout exists.
		if (transType.equals(StringDecoder.toString("")))
			resourceName = StringDecoder.toString("");
		else if (transType.equals(StringDecoder.toString("")))
			resourceName = StringDecoder.toString("");
		else if (transType.equals(StringDecoder.toString("")))
			resourceName = StringDecoder.toString("");
		else if (transType.equals(StringDecoder.toString("")))
			resourceName = StringDecoder.toString("");
		else if (transType.equals(StringDecoder.toString("")))
			resourceName = StringDecoder.toString("");
		
		// Builds a fully qualified name from the package name, a decoded middle part and the
		// layout name, and passes null for type and package, so getIdentifier must parse the full
		// name. It returns 0 when no resource matches.
		int id = resources.getIdentifier(getPackageName() + StringDecoder.toString("") + resourceName, null, null);
		// Only a positive id counts as found. On failure an error is posted and no controls are
		// bound, so none of the later setup runs.
		if (id > 0) {
			setContentView(id);
		}
		else {
			String strError = StringDecoder.toString("");
			showError(strError);
			return;
		}
		
		// Must come after setContentView, because it finds views in the layout. It also builds
		// bankList, cebgList and regionIndex, which the type-specific setup below relies on.
		boolean result = bindControls();
		if (!result) {
			showError(StringDecoder.toString(""));
			return;
		}
		
		// Second dispatch on the same five types, this time choosing the setup routine.
		// setupBranchSection and setupRcBankSectionWithProvince read regionIndex, which
		// bindControls has just rebuilt.
		if (transType.equals(StringDecoder.toString("")))
			result = loadBranchCodes();
		else if (transType.equals(StringDecoder.toString("")))
			result = setupBranchSection();
		else if (transType.equals(StringDecoder.toString("")))
			result = setupRcBankSection();
		else if (transType.equals(StringDecoder.toString("")))
			result = setupRcBankSectionWithProvince();
		else if (transType.equals(StringDecoder.toString("")))
			result = setupCountryAndCertType();
		
		if (!result) {
			showError(StringDecoder.toString(""));
		}		
	}
	
	/**
	 * Loads the shared reference lists, builds the card spinner and wires the shared buttons. It
	 * returns false only when setupCardSpinner finds no eligible card, and setupView reports that
	 * as an error. Optional buttons and the save-payee box are wired only if the layout has them.
	 */
	private final boolean bindControls() {		
		// read supported branch bank info
		if (bankList == null) {
			// A failed PrefStore read is caught and leaves the empty default. The list object is
			// still created, so later getName and getCode calls always have an instance.
			String resp = "";
			try {
				resp = PrefStore.getInstance().getString(StringDecoder.toString(""));
			}
			catch(Exception x) {
				x.printStackTrace();
			}
			bankList = new JsResultCallback();
			if (resp != null && resp.length() > 0) {
				bankList.load(resp, true);
			}				
		}
		
		// read supported CEBG info
		if (cebgList == null) {
			String resp = "";
			try {
				resp = PrefStore.getInstance().getString(StringDecoder.toString(""));
			}
			catch(Exception x) {
				x.printStackTrace();
			}
			// The list is created only from a non-empty string. Otherwise cebgList stays null, and
			// readers must handle that.
			if (resp != null && resp.length() > 0) {
				cebgList = new JsResultCallback();
				cebgList.load(resp, true);
			}				
		}
		
		// The index is rebuilt on every call instead of reused, so it always reflects the current
		// stored region string.
		if (regionIndex != null) {
			regionIndex = null;
		}
		String regionDesc = "";
		try {
			regionDesc = PrefStore.getInstance().getString(StringDecoder.toString(""));
		}
		catch (Exception x) {
			x.printStackTrace();
		}
		// Built from whatever string was read, which is the empty default if PrefStore threw.
		regionIndex = new RegionIndex(regionDesc);
		
		// The card spinner is built before any button listener is attached. A form with no
		// eligible card therefore fails with no listeners wired.
		boolean result = setupCardSpinner();
		if (!result) 
			return false;
				
		// "提交"按钮
		okButton = (Button)findViewById(R.id.btnTransOK);
		// Submit does no validation here. The worker started by submitTransferAsync calls the
		// form's submit routine, and that routine validates the fields.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// start new thread and display waiting dialog
				submitTransferAsync();
			}
		});
		
		// "取消"按钮
		cancelButton = (Button)findViewById(R.id.btnTransCancel);
		// Cancel and the optional back button both call finish without setting a result.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button btnGoBack = (Button)findViewById(R.id.gBtnGoBack);
		if (btnGoBack != null) {
			btnGoBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		// Only layouts with a payee query button get this listener. The query and its result
		// screen run through queryPayeesAsync and request code 2.
		Button btnQueryPayee = (Button)findViewById(R.id.btnTransQueryPayeeInfo);
		if (btnQueryPayee != null) {
			btnQueryPayee.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					queryPayeesAsync();
				}
			});
		}
		
		CheckBox chkPayee = (CheckBox)findViewById(R.id.cbSavePayeeInfo);
		if (chkPayee != null) {
			// The listener only logs the new state. The submit routines read isChecked directly
			// when they build the payee data.
			chkPayee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// save payee flag
					String title = StringDecoder.toString("");
					String msg = StringDecoder.toString("") + isChecked;
					AppUtils.logDebug(title, msg);
				}
				
			});
		}
		else {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		}
		
		return true;
	}
	
	/**
	 * Shows a progress dialog on the calling UI thread, then starts a thread that waits 200 ms and
	 * runs submitTransfer.
	 */
	private final void submitTransferAsync() {
		String szTitle = "";
		String szMessage = StringDecoder.toString("");
		DialogHelper.showProgress(this, szTitle, szMessage);
		
		Thread thread = new Thread() {
			@Override
        	public void run() {
	            try {
	            	sleep(200);
	            	submitTransfer();
	            }
	            catch (Exception e) {
	                return;
	            }
	            finally {
	                // The finally block sends what code 100 to DialogHelper.handler both after a
	                // normal end and after an exception, so the progress dialog gets its closing
	                // message either way.
	                DialogHelper.handler.sendEmptyMessage(100); 
	            }
	        }
	    };
	    thread.start();
        return;
	}
	
	/**
	 * Fills branchList only and sets up no controls. It returns true in every case, including when
	 * the PrefStore read throws and the list stays empty.
	 */
	private final boolean loadBranchCodes() {
		if (branchList != null) {
			branchList = null;
		}
		branchList = new JsResultCallback();
		try {
			String resp = PrefStore.getInstance().getString(StringDecoder.toString(""));
			if (resp.length() > 0) {
				branchList.load(resp, true);
			}
		}
		catch (Exception x) {
		}
		
		return true;
	}
	
	/**
	 * Builds the province spinner first (which needs regionIndex), then reloads branchList without
	 * a bank spinner. It returns false only if setupProvinceSpinner does.
	 */
	private final boolean setupBranchSection() {		
		// read regions and city info
		boolean result = setupProvinceSpinner();
		if (!result)
			return false;
		
		// read branch bank info
		if (branchList != null) {
			branchList = null;
		}
		branchList = new JsResultCallback();
		try {
			String resp = PrefStore.getInstance().getString(StringDecoder.toString(""));
			if (resp.length() > 0) {
				branchList.load(resp, true);
			}
		}
		catch (Exception x) {
		}
		
		return true;		
	}

	/**
	 * Builds the bank spinner, makes branch edits clear the bank code field, and wires the
	 * bank-code query button.
	 */
	private final boolean setupRcBankSection() {
		// initialize bank list
		boolean result = setupBankSpinner();
		if (!result)
			return false;
		
		EditText ebBankBranch = (EditText)findViewById(R.id.txtTransRcBankBranch);
		// Any edit of the branch text empties the code field. A code is then present only after a
		// new bank-code query, a bank spinner event that applies pendingBankCode, or a payee fill.
		// This is also why onActivityResult writes branch text before code.
		ebBankBranch.addTextChangedListener(new TextWatcher() {		
			@Override
			public void afterTextChanged(Editable s) {
				EditText ebBankCode = (EditText)findViewById(R.id.txtTransRcBankCode);
				if (ebBankCode != null) {
					ebBankCode.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}			
		});
		
		Button btnQueryBank = (Button)findViewById(R.id.btnTransQueryBankCode);
		btnQueryBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryBankCodeAsync();
			}
		});
		
		return true;
	}
	
	/**
	 * Same as setupRcBankSection, with a province spinner built first. The city spinner follows
	 * from the first province selection event.
	 */
	private final boolean setupRcBankSectionWithProvince() {
		// read regions and city info
		boolean result = setupProvinceSpinner();
		if (!result)
			return false;

		// read supported branch bank info
		result = setupBankSpinner();
		if (!result)
			return false;
		
		EditText ebBankBranch = (EditText)findViewById(R.id.txtTransRcBankBranch);
		ebBankBranch.addTextChangedListener(new TextWatcher() {		
			@Override
			public void afterTextChanged(Editable s) {
				EditText ebBankCode = (EditText)findViewById(R.id.txtTransRcBankCode);
				if (ebBankCode != null) {
					ebBankCode.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}			
		});
		
		Button btnQueryBank = (Button)findViewById(R.id.btnTransQueryBankCode);
		btnQueryBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryBankCodeAsync();
			}
		});
		
		return true;		
	}
	
	/**
	 * Fills the country and certificate type spinners from two PrefStore strings and links the
	 * quota radio group to the visibility of the RMB quota input. It always returns true; an empty
	 * string gives an empty spinner.
	 */
	private final boolean setupCountryAndCertType() {
		// initialize country list
		if (countryList != null) {
			countryList = null;
		}
		if (certTypeList != null) {
			certTypeList = null;
		}
		
		String resp = "";
		
		// read country list
		try {
			resp = PrefStore.getInstance().getString(StringDecoder.toString(""));
		}
		catch (Exception x) {
		}
		countryList = new JsResultCallback();
		if (resp != null && resp.length() > 0) {
			countryList.load(resp, true);
		}
			
		// Spinner entries are the list names in list order. submitFormFive later sends each chosen
		// name back through getCode to obtain the code it sends.
		Vector<String> countryArray = new Vector<String>();
		int len = countryList.getCount();
		for (int i = 0; i < len; i++) {
			String szCoutryName = countryList.getNameAt(i);
			countryArray.add(szCoutryName);
		}
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, countryArray);
		Spinner countrySpinner = (Spinner)findViewById(R.id.spinTransCountry);
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(countryAdapter);
			
		// read certificate type
		resp = "";
		try {
			resp = PrefStore.getInstance().getString(StringDecoder.toString(""));
		}
		catch (Exception x) {
		}
		certTypeList = new JsResultCallback();
		if (resp != null && resp.length() > 0) {
			certTypeList.load(resp, true);
		}
		
		Vector<String> certTypeArray = new Vector<String>();
		len = certTypeList.getCount();
		for (int i = 0; i < len; i++) {
			String szCertName = certTypeList.getNameAt(i);
			certTypeArray.add(szCertName);
		}
		ArrayAdapter<String> certTypeAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, certTypeArray);
		Spinner certTypeSpinner = (Spinner)findViewById(R.id.spinTransCertificateType);
		certTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		certTypeSpinner.setAdapter(certTypeAdapter);
		
		// bind quota level control
		RadioGroup rgQuota = (RadioGroup)findViewById(R.id.rgTransQuota);
		// Only the limit button shows the RMB quota row. Any other checked id, including -1 when
		// the group is cleared, hides it.
		rgQuota.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LinearLayout layoutRMBQuota = (LinearLayout)findViewById(R.id.linearLayoutRMBQuota);
				if (layoutRMBQuota != null) {
					if (checkedId == R.id.rdQuotaLimit) {
						layoutRMBQuota.setVisibility(View.VISIBLE);
					}
					else {
						layoutRMBQuota.setVisibility(View.GONE);
					}
				}
			}		
		});
		
		return true;
	}
	
	/**
	 * Lists eligible cards, newest in the reversed order, in the card spinner. Its selection
	 * listener loads the full card record and fills the fields that depend on the card. It returns
	 * false when no card qualifies.
	 */
	private final boolean setupCardSpinner() {
		// setup card spinner list
		Vector<String> cardArray = new Vector<String>();
		Enumeration en;
		
		// A card qualifies when its cardholderName equals one of two decoded values and it is
		// enabled. The string shown in the spinner is the card's expiryDate, which the listener
		// later uses as the key for finding the card again.
		en = AppState.getInstance().cards.elements();
		while (en.hasMoreElements())
		{
			PBCardInfo card = (PBCardInfo)en.nextElement();
			String szCardNumber = card.expiryDate;
			String szCardType = card.cardholderName;
			if ((szCardType.equals(StringDecoder.toString("")) || szCardType.equals(StringDecoder.toString("")))
					&& card.enabled)
			{
				cardArray.add(szCardNumber);
			}
		}
		
		{
			String title = StringDecoder.toString("");
			String msg = StringDecoder.toString("") + cardArray.size();
			AppUtils.logDebug(title, msg);
		}

		// With no eligible card, the spinner gets no adapter and no listener, and bindControls and
		// setupView turn this false into an error.
		if (cardArray.size() == 0) {
			// no valid cards
			return false;
		}
		
		// Reverses the enumeration order. Position 0, which the spinner selects first and reports
		// through its first selection event, is the card enumerated last.
		Collections.reverse(cardArray);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, cardArray);
		cardSpinner = (Spinner)findViewById(R.id.spinTransCardNo);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cardSpinner.setAdapter(adapter);
		cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{				
				if (cardInfo != null) {
					cardInfo = null;
				}
				
				// Looks up the full card record by the displayed string in AppState cards. A
				// string with no matching card leaves cardInfo null, and the submit routines then
				// stop with an error.
				String cardNumber = cardSpinner.getSelectedItem().toString();
				cardInfo = (PBCardInfo)(AppState.getInstance().cards.get(cardNumber));
				if (cardInfo != null) {
					// show the city of the selected card
					if (transType.equals(StringDecoder.toString(""))||transType.equals(StringDecoder.toString(""))) {
						String bankCode = cardInfo.cardType;
						String bankName = bankList.getName(bankCode);
						TextView tvRcCity = (TextView)findViewById(R.id.tvTransRcCity);
						if (tvRcCity != null) {
							tvRcCity.setText(bankName);
						}
					}
					// load the card's net banking flags and quota
					else if (transType.equals(StringDecoder.toString(""))) {
						// The quota type instead queries the card's net banking flags and quota,
						// so these are reloaded on every card change.
						fillCardDetails();
					}
				}
			} 

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
				// do nothing
			}
		});

		return true;
	}
	
	/**
	 * Fills the province spinner from regionIndex. Its listener rebuilds the city spinner each
	 * time a province is selected.
	 */
	private final boolean setupProvinceSpinner() {
		Vector<String> provArray = regionIndex.getProvinces();
		ArrayAdapter<String> provAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, provArray);
		provinceSpinner = (Spinner)findViewById(R.id.spinTransProv);
		provAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSpinner.setAdapter(provAdapter);
		provinceSpinner.setSelection(-1);
		
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A blank province name stops the refresh. Otherwise the province's city list is
				// rebuilt and handed to setupCitySpinner.
				String provName = provinceSpinner.getSelectedItem().toString();
				if (provName == null || provName.length() <= 0) {
					return;
				}
				Vector<String> cityArray = regionIndex.getCities(provName);
				// A pending city from a payee result goes to position 0, so the new city adapter's
				// default first selection lands on it. Clearing the field means later province
				// changes are not affected.
				if (pendingCity != null) {
					cityArray = moveToFront(cityArray, pendingCity);
					pendingCity = null;
				}
				setupCitySpinner(provName, cityArray);
				cityArray.size();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}			
		});
		
		return true;
	}
	
	/**
	 * Reloads branchList from PrefStore and shows its names, minus one excluded name, in the bank
	 * spinner. The spinner's listener then keeps the bank code field in step with the chosen bank.
	 */
	private final boolean setupBankSpinner() {		
		// read supported branch bank info
		if (branchList != null) {
			branchList = null;
		}
		branchList = new JsResultCallback();
		try {
			String resp = PrefStore.getInstance().getString(StringDecoder.toString(""));
			if (resp.length() > 0) {
				branchList.load(resp, true);
			}
		}
		catch (Exception x) {
		}
		
		Vector<String> bankArray = new Vector<String>();
		int len = branchList.getCount();
		for (int i = 0; i < len; i++) {
			String szBankName = branchList.getNameAt(i);
			// skip banks that cannot be transferred to
			if (szBankName.equals(StringDecoder.toString(""))) {
				continue;
			}
			bankArray.add(szBankName);
		}
		ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, bankArray);
		bankSpinner = (Spinner)findViewById(R.id.spinTransRcBank);
		bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bankSpinner.setAdapter(bankAdapter);
		bankSpinner.setSelection(-1);
		
		bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {		
				
				// A normal selection clears the code field, because a code belongs to a particular
				// bank. When a payee result left pendingBankCode, that code is written instead and
				// the field is cleared, so only one event uses it.
				if (pendingBankCode == null) {
					String bankName = bankSpinner.getSelectedItem().toString();
					if (bankName == null || bankName.length() <= 0) {
						return;
					}
					EditText txtTransRcBankCode = (EditText)findViewById(R.id.txtTransRcBankCode);
					txtTransRcBankCode.setText("");
				}
				else {
					EditText txtTransRcBankCode = (EditText)findViewById(R.id.txtTransRcBankCode);
					txtTransRcBankCode.setText(pendingBankCode);
					pendingBankCode = null;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}			
		});
		
		return true;
	}
	
	/**
	 * Resets the net banking and quota controls, then fetches the card's current settings on a
	 * worker thread and applies them on the UI thread. It does nothing if no card is selected.
	 */
	private final void fillCardDetails() {
		if (cardInfo == null)
			return;
		
		// setup voucher ID layout
		LinearLayout linearLayoutVoucherID = (LinearLayout)(findViewById(R.id.linearLayoutVoucherID));
		if(linearLayoutVoucherID != null)
		{
			// A card key whose length is not 16 shows the voucher ID row. submitFormFive uses the
			// same test to decide whether it must ask for an 8-character voucher ID.
			if(cardInfo.expiryDate.length() != 16)
			{
				linearLayoutVoucherID.setVisibility(View.VISIBLE);	
			}
			else
			{
				linearLayoutVoucherID.setVisibility(View.GONE);						
			}
		}
		
		// setup check box and check boxes list
		CheckBox ChkNetPayFlg = (CheckBox)(findViewById(R.id.chkNetPayFlg));
		CheckBox ChkNetTransInFlg = (CheckBox)(findViewById(R.id.chkNetTransInFlg));
		CheckBox ChkNetTransOutFlg = (CheckBox)(findViewById(R.id.chkNetTransOutFlg));
		
		CheckBox ChkNetTransFlg = (CheckBox)(findViewById(R.id.chkNetTransFlg));
		TextView tvNetTransTips = (TextView)(findViewById(R.id.tvNetTransTips));		
		// The three detail boxes are unselected, and the in and out boxes are hidden. Only the
		// combined transfer box stays visible, and submitFormFive derives both directions from it.
		if(ChkNetPayFlg != null && ChkNetTransInFlg != null && ChkNetTransOutFlg != null)
		{
			ChkNetPayFlg.setSelected(false);
			ChkNetTransInFlg.setSelected(false);
			ChkNetTransOutFlg.setSelected(false);
			
			ChkNetTransInFlg.setVisibility(View.GONE);
			ChkNetTransOutFlg.setVisibility(View.GONE);
		}
		if(ChkNetTransFlg != null)
		{
			ChkNetTransFlg.setSelected(false);
			ChkNetTransFlg.setVisibility(View.VISIBLE);
		}
		if(tvNetTransTips != null)
		{
			tvNetTransTips.setVisibility(View.GONE);
		}
		
		RadioGroup rgQuota = (RadioGroup)(findViewById(R.id.rgTransQuota));
		if(rgQuota != null)
		{
			rgQuota.setSelected(false);
		}
		EditText txtTransRMBQuota = (EditText)(findViewById(R.id.txtTransRMBQuota));
		if(txtTransRMBQuota != null)
		{
			txtTransRMBQuota.setText("");
		}
		
        // query net banking & quota	
		String szReqHdr = StringDecoder.toString("");
     	// The query body is a decoded header string followed by one field carrying the card's full
     	// cardNumber.
     	String szReqBody = szReqHdr + AppUtils.formatField(StringDecoder.toString(""), this.cardInfo.cardNumber);
    	StringBuffer errBuffer = new StringBuffer();		
		DialogHelper.showProgress(this, "", StringDecoder.toString(""));
		new Thread() {
			@Override
			public void run() {
				// Sends the request off the UI thread. errBuffer collects any error text, and the
				// UI step checks its length before parsing the response.
				final String szResp = PBReqProc.sendEncrypted(szReqBody, false, errBuffer);
				// Sends the dialog close message before posting the UI update, so the progress
				// dialog is closed before results or errors are shown.
				DialogHelper.handler.sendEmptyMessage(100);
				// View changes are posted with runOnUiThread, because Android views may only be
				// changed from the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
    	
    	AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + szResp);    	
    	
    	if(errBuffer.toString().length() > 0)
    	{
    		showError(errBuffer.toString());
    	}
    	else
    	{
    		// Reads five tags from the response: the pay flag, the transfer-in and transfer-out
    		// flags, the day-limit-set flag and the day-limit amount.
    		String szNetPayFlag = AppUtils.getTagValue(szResp, StringDecoder.toString(""));
    		String szNetTransInFlag = AppUtils.getTagValue(szResp, StringDecoder.toString(""));
    		String szNetTransOutFlag = AppUtils.getTagValue(szResp, StringDecoder.toString(""));
    		String szDayLimitSetFlag = AppUtils.getTagValue(szResp, StringDecoder.toString(""));
    		String szDayLimitAmt = AppUtils.getTagValue(szResp, StringDecoder.toString(""));
    		// Each of the three detail boxes is checked or unchecked depending on whether its tag
    		// matches the value compared here.
    		if(szNetPayFlag.equals(""))
    		{
    			ChkNetPayFlg.setChecked(true);    			
    		}
    		else
    		{
    			ChkNetPayFlg.setChecked(false);
    		}
    		
    		if(szNetTransInFlag.equals(""))
    		{
    			ChkNetTransInFlg.setChecked(true);    			
    		}
    		else
    		{
    			ChkNetTransInFlg.setChecked(false);
    		}
    		
    		if(szNetTransOutFlag.equals(""))
    		{
    			ChkNetTransOutFlg.setChecked(true);     			
    		}
    		else
    		{
    			ChkNetTransOutFlg.setChecked(false);
    		}
    		
    		// The combined box is checked only when both the in and out tags match, and unchecked
    		// when neither does. When exactly one matches, it is unchecked and a blue tip is
    		// shown, with a text chosen by which direction matched.
    		if(szNetTransInFlag.equals("") && szNetTransOutFlag.equals(""))
    		{
    			ChkNetTransFlg.setChecked(true);    			
    		}
    		else if(!szNetTransInFlag.equals("") && !szNetTransOutFlag.equals(""))
    		{
    			ChkNetTransFlg.setChecked(false);
    		}
    		else if(szNetTransInFlag.equals("") && !szNetTransOutFlag.equals(""))
    		{
    			ChkNetTransFlg.setChecked(false);
    			tvNetTransTips.setVisibility(View.VISIBLE);
    			tvNetTransTips.setText(StringDecoder.toString(""));
    			tvNetTransTips.setTextColor(Color.BLUE);
    		}
    		else if(!szNetTransInFlag.equals("") && szNetTransOutFlag.equals(""))
    		{
    			ChkNetTransFlg.setChecked(false);
    			tvNetTransTips.setVisibility(View.VISIBLE);
    			tvNetTransTips.setText(StringDecoder.toString(""));
    			tvNetTransTips.setTextColor(Color.BLUE);
    		}
    		
    		// Depending on the limit-set tag, the no-limit button is checked, or the limit button
    		// is checked and the amount is put in the quota field. Checking fires the group
    		// listener, which shows or hides the quota row.
    		if(szDayLimitSetFlag.equals(""))
    		{
    			rgQuota.check(R.id.rdNoQuotaLimit);
    		}
    		else
    		{
    			rgQuota.check(R.id.rdQuotaLimit);
    			txtTransRMBQuota.setText(szDayLimitAmt);    			
    		}
    	}		
					}
				});
			}
		}.start();
	}

	/**
	 * @param szProvName
	 * @param cityArray
	 */
	private final void setupCitySpinner(String szProvName, Vector<String> cityArray) {
		// Returns early only for a non-null empty province name; a null name goes on. The city
		// listener is attached only on the first call, when citySpinner is still null; later calls
		// just swap in a new adapter.
		if (szProvName != null && szProvName.length() == 0)
			return;
		
		if (citySpinner == null) {
			citySpinner = (Spinner)findViewById(R.id.spinTransCity);
			
			citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
					// For one type, the selected city is mapped through bankList to a CEBG code,
					// and cebgList turns that code into the text shown in tvTransCEBG.
					// submitFormTwo later requires that text.
					if (transType.equals(StringDecoder.toString(""))) {
						String szCityName = citySpinner.getSelectedItem().toString();
						if (szCityName == null || szCityName.length() <= 0) {
							return;
						}
						TextView txtTransCEBG = (TextView)findViewById(R.id.tvTransCEBG);
						
						String szCEBGCode = bankList.getCode(szCityName);
						// If the city has no code, an error is shown, the selection is reset and
						// focus returns to the spinner. Clearing the CEBG text makes submitFormTwo
						// refuse to submit until a city with a code is chosen.
						if (szCEBGCode == null || szCEBGCode.length() == 0) {
							showError(StringDecoder.toString(""));
							citySpinner.setSelection(-1, true);
							citySpinner.requestFocus();
							txtTransCEBG.setText("");
							return;
						}
						else {
							String szCEBGName = cebgList.getName(szCEBGCode);
							if (szCEBGName != null && szCEBGName.length() > 0) {
								txtTransCEBG.setText(szCEBGName);
							}
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {		
				}	
			});			
		}
		
		// A new adapter is set each time. The spinner then selects position 0, which is the
		// pending city when moveToFront was applied.
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, cityArray);
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(cityAdapter);
	}
	
	/**
	 * Runs on the submit worker thread and dispatches on transType to one of five form routines.
	 * Each routine either posts an error and returns, or opens the confirmation screen.
	 */
	private final void submitTransfer() {
		if (transType.equals(StringDecoder.toString(""))) {
			submitFormOne();
		}
		else if (transType.equals(StringDecoder.toString(""))) {
			submitFormTwo();
		}
		else if (transType.equals(StringDecoder.toString(""))) {
			submitFormThree();
		}
		else if (transType.equals(StringDecoder.toString(""))) {
			submitFormFour();
		}
		else if (transType.equals(StringDecoder.toString(""))) {
			submitFormFive();
		}	
		else {
			// should not happen
			String strError = StringDecoder.toString("");
			showError(strError);
			return;
		}
	}

	/**
	 * Same worker pattern as submitTransferAsync, applied to queryBankCode, with the same close
	 * message in the finally block.
	 */
	private final void queryBankCodeAsync() {		
		String szTitle = "";
		String szMessage = StringDecoder.toString("");
		DialogHelper.showProgress(this, szTitle, szMessage);
		
		Thread thread = new Thread() {
			@Override
        	public void run() {
	            try {
	            	sleep(200);
	            	queryBankCode();
	            }
	            catch (Exception e) {
	                return;
	            }
	            finally {
	                DialogHelper.handler.sendEmptyMessage(100); 
	            }
	        }
	    };
	    thread.start();
        return;
	}
	
	/**
	 * Validates the recipient form in fixed order and stops at the first failure. It then sends
	 * the encrypted transfer request, builds the confirmation content (including the signed body
	 * and optional payee data) and opens TransferConfirmActivity with request code 0.
	 */
	private final void submitFormOne() {
		// cardInfo is set by the card spinner listener. Its expiryDate string is also sent as the
		// voucher ID field.
		if (cardInfo == null || cardInfo.expiryDate.length() == 0) {
			// system error
			showError(StringDecoder.toString(""));
			return;		
		}

		String szVouchID = cardInfo.expiryDate;
		
		EditText etRcName = (EditText)findViewById(R.id.txtTransRcName);
		if (etRcName == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		// Text is trimmed before the check, so a name of only spaces counts as empty. The field
		// error focuses the name box once the dialog closes.
		String szRcName = etRcName.getText().toString().trim();
		if (szRcName.length() == 0) {
			// empty recipient name
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcName.getId());
			return;
		}
		
		EditText etRcAccount = (EditText)findViewById(R.id.txtTransRcAccountNo);
		EditText etReRcAccount = (EditText)findViewById(R.id.txtTransReRcAccountNo);
		if (etRcAccount == null || etReRcAccount == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szRcAccount = etRcAccount.getText().toString().trim();
		String szReRcAccount = etReRcAccount.getText().toString().trim();
		if (etRcAccount.length() == 0) {
			// empty recipient account
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcAccount.getId());
			return;
		}
		if (!AppUtils.isNumeric(szRcAccount)) {
			// wrong recipient account
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcAccount.getId());
			return;
		}
		// The re-entered account must equal the first entry exactly after trimming. A mismatch
		// focuses the first account box, not the re-entry box.
		if (!szReRcAccount.equals(szRcAccount)) {
			// recipient account mismatch
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcAccount.getId());
			return;
		}
		
		TextView tvRcBank = (TextView)findViewById(R.id.tvTransRcBank);
		if (tvRcBank == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}		
		// In this form the recipient bank comes from a label, not from a spinner.
		String szRcBank = tvRcBank.getText().toString().trim();
		
		TextView tvRcCity = (TextView)findViewById(R.id.tvTransRcCity);
		if (tvRcCity == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}			
		String szRcCity = tvRcCity.getText().toString().trim();

		EditText etAmount = (EditText)findViewById(R.id.txtTransAmount);
		if (etAmount == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szAmount = etAmount.getText().toString().trim();
		if (szAmount.length() == 0) {
			// empty amount
			String strError = StringDecoder.toString("");
			showFieldError(strError, etAmount.getId());
			return;	
		}
		// Both isAmount and a non-null formatAmount result are required. The trimmed input, not
		// the formatted value, is what goes into the body.
		if (!AppUtils.isAmount(szAmount)) {
			// wrong amount
			String strError = StringDecoder.toString("");
			showFieldError(strError, etAmount.getId());
			return;
		}
		if (AppUtils.formatAmount(szAmount) == null) {
			// wrong amount
			String strError = StringDecoder.toString("");
			showFieldError(strError, etAmount.getId());
			return;	
		}
		
		EditText etMemo = (EditText)findViewById(R.id.txtTransMemo);
		if (etMemo == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szMemo = etMemo.getText().toString().trim();
		if (szMemo.length() == 0) {
			// empty memo
			String strError = StringDecoder.toString("");
			showFieldError(strError, etMemo.getId());
			return;	
		}
		
		EditText etRcPhone = (EditText)findViewById(R.id.txtTransRcPhone);
		if (etRcPhone == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szRcPhone = etRcPhone.getText().toString().trim();
		// The phone number is optional. Only a non-empty value that fails isNumeric is rejected.
		if (szRcPhone.length() != 0 && !AppUtils.isNumeric(szRcPhone)) {
			// wrong recipient phone
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcPhone.getId());
			return;
		}
		
		EditText etPassword = (EditText)findViewById(R.id.txtTransPassword);
		if (etPassword == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szPwd = etPassword.getText().toString().trim();
		if (szPwd.length() == 0) {
			// empty password
			String strError = StringDecoder.toString("");
			showFieldError(strError, etPassword.getId());
			return;	
		}
		// The password must be exactly 6 characters after trimming. Empty input gets its own
		// message first.
		if (szPwd.length() != 6) {
			// invalid password
			String strError = StringDecoder.toString("");
			showFieldError(strError, etPassword.getId());
			return;	
		}		
		
		String header = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		String szACNbr = cardInfo.cardNumber;
		// The card number is split into its first character and the four characters after it, so
		// cardNumber needs at least five characters. For example, "612345678" gives the fields "6"
		// and "1234".
		String szBody = AppUtils.formatField(StringDecoder.toString(""), szACNbr.substring(0, 1));
		szBody += AppUtils.formatField(StringDecoder.toString(""), szACNbr.substring(1, 5));
        szBody += AppUtils.formatField(StringDecoder.toString(""), szVouchID);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcName);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcAccount);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcBank);
        szBody += AppUtils.formatField(StringDecoder.toString(""), "");
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcCity);
        szBody += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
        szBody += AppUtils.formatField(StringDecoder.toString(""), "");
        szBody += AppUtils.formatField(StringDecoder.toString(""), szAmount);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szMemo);
        szBody += AppUtils.formatField(StringDecoder.toString(""), "");
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcPhone);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szPwd);
       
        StringBuffer errBuffer = new StringBuffer();
    	// Runs synchronously on the submit worker thread. Any error text is collected in
    	// errBuffer.
    	String szResp = PBReqProc.sendEncrypted(header + szBody, false, errBuffer);
    	
		// A request error ends the routine before the confirmation screen opens.
		if (errBuffer.length() != 0) {
			showError(errBuffer.toString());
			return;	
		}
		
		String szRespValue = AppUtils.getTagValue(szResp, StringDecoder.toString(""));
		// When the response tag equals one decoded value, a decoded text is shown in its place;
		// otherwise the raw tag value is shown.
		String szRespText = szRespValue.equals(StringDecoder.toString("")) ? StringDecoder.toString("") : szRespValue;
		
		// The confirmation content starts with six fixed fields, then adds the recipient name,
		// account and bank, the amount and the response text.
		String szContent = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRcName);
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRcAccount);
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRcBank);
		szContent += AppUtils.formatField(StringDecoder.toString(""), szAmount + "");
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRespText);
		
		String szSignHeader = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""))
				+ AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		String szPayeeData = "";
		String szPayeeFlag;
		// Payee data is added only when the save box is checked. payeeSaved chooses between two
		// flag values. An exception logs the message and empties only the flag; szPayeeData keeps
		// whatever was assigned before the throw.
		try {
			CheckBox cbSavePayee = (CheckBox)findViewById(R.id.cbSavePayeeInfo);
			if (cbSavePayee != null && cbSavePayee.isChecked()) {
				szPayeeData = buildPayeeSaveData(szBody);
				szPayeeData = AppUtils.formatField(StringDecoder.toString(""), szPayeeData);
				if (payeeSaved) {
					szPayeeFlag = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
				}
				else {
					szPayeeFlag = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
				}
			}
			else {
				szPayeeFlag = "";
			}
		}
		catch (Exception x) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + x.getMessage());
			szPayeeFlag = "";
		}
		
		// The last field joins the sign header, the full body (password included), the payee data
		// and the flag into one value for the confirmation screen.
		szContent += AppUtils.formatField(StringDecoder.toString(""), szSignHeader + szBody + szPayeeData + szPayeeFlag);
		// the content carries the password, so it is not logged
		AppUtils.logDebug("" + transType, StringDecoder.toString(""));
	    
		Bundle bundle = new Bundle();
		// Forms one and three pass 5 here, forms two and four pass 6, and the quota form passes 4.
		bundle.putInt(StringDecoder.toString(""), 5);
		bundle.putString(StringDecoder.toString(""), szContent);
		
		Intent intent = new Intent();
		intent.setClass(this, TransferConfirmActivity.class);
		intent.putExtras(bundle);
	
		// Request code 0: onActivityResult finishes this activity when the confirmation screen
		// returns RESULT_OK, and otherwise keeps the form open.
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Follows submitFormOne's validation and request flow. It differs in taking province and city
	 * from the spinners, requiring the CEBG text set by the city listener, sending that text as an
	 * extra body field, and passing 6 to the confirmation screen.
	 */
	private final void submitFormTwo() {	
		if (cardInfo == null || cardInfo.expiryDate.length() == 0) {
			// system error
			showError(StringDecoder.toString(""));
			return;		
		}

		String szVouchID = cardInfo.expiryDate;
		
		EditText etRcName = (EditText)findViewById(R.id.txtTransRcName);
		if (etRcName == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szRcName = etRcName.getText().toString().trim();
		if (szRcName.length() == 0) {
			// empty recipient name
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcName.getId());
			return;
		}
		
		EditText etRcAccount = (EditText)findViewById(R.id.txtTransRcAccountNo);
		EditText etReRcAccount = (EditText)findViewById(R.id.txtTransReRcAccountNo);
		if (etRcAccount == null || etReRcAccount == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szRcAccount = etRcAccount.getText().toString().trim();
		String szReRcAccount = etReRcAccount.getText().toString().trim();
		if (etRcAccount.length() == 0) {
			// empty recipient account
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcAccount.getId());
			return;
		}
		if (!AppUtils.isNumeric(szRcAccount)) {
			// wrong recipient account
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcAccount.getId());
			return;
		}
		if (!szReRcAccount.equals(szRcAccount)) {
			// recipient account mismatch
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcAccount.getId());
			return;
		}
		
		TextView tvRcBank = (TextView)findViewById(R.id.tvTransRcBank);
		if (tvRcBank == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}		
		String szRcBank = tvRcBank.getText().toString().trim();
		
		if (provinceSpinner == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		
		String szRcProv = provinceSpinner.getSelectedItem().toString().trim();
		if (citySpinner == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		// The city must be non-empty after trimming. The field error focuses the city spinner.
		String szRcCity = citySpinner.getSelectedItem().toString().trim();
		if (szRcCity.length() == 0) {
			// empty recipient city
			String strError = StringDecoder.toString("");
			showFieldError(strError, citySpinner.getId());
			return;
		}
		
		EditText etAmount = (EditText)findViewById(R.id.txtTransAmount);
		if (etAmount == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szAmount = etAmount.getText().toString().trim();
		if (szAmount.length() == 0) {
			// empty amount
			String strError = StringDecoder.toString("");
			showFieldError(strError, etAmount.getId());
			return;	
		}
		if (!AppUtils.isAmount(szAmount)) {
			// wrong amount
			String strError = StringDecoder.toString("");
			showFieldError(strError, etAmount.getId());
			return;
		}
		if (AppUtils.formatAmount(szAmount) == null) {
			// wrong amount
			String strError = StringDecoder.toString("");
			showFieldError(strError, etAmount.getId());
			return;	
		}
		
		EditText etMemo = (EditText)findViewById(R.id.txtTransMemo);
		if (etMemo == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szMemo = etMemo.getText().toString().trim();
		if (szMemo.length() == 0) {
			// empty memo
			String strError = StringDecoder.toString("");
			showFieldError(strError, etMemo.getId());
			return;	
		}
		
		EditText etRcPhone = (EditText)findViewById(R.id.txtTransRcPhone);
		if (etRcPhone == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szRcPhone = etRcPhone.getText().toString().trim();
		if (szRcPhone.length() != 0 && !AppUtils.isNumeric(szRcPhone)) {
			// wrong recipient phone
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcPhone.getId());
			return;
		}
		
		EditText etPassword = (EditText)findViewById(R.id.txtTransPassword);
		if (etPassword == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szPwd = etPassword.getText().toString().trim();
		if (szPwd.length() == 0) {
			// empty password
			String strError = StringDecoder.toString("");
			showFieldError(strError, etPassword.getId());
			return;	
		}
		if (szPwd.length() != 6) {
			// invalid password
			String strError = StringDecoder.toString("");
			showFieldError(strError, etPassword.getId());
			return;	
		}
		
		// CEBG
		TextView tvTransCEBG = (TextView)findViewById(R.id.tvTransCEBG);
		if (tvTransCEBG == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		// This text is written by the city selection listener, which clears it when a city has no
		// code. Empty text blocks submission with an error that moves focus nowhere.
		String szCEBGCode = tvTransCEBG.getText().toString().trim();
		if (szCEBGCode.length() == 0) {
			// empty CEBG code
			showError(StringDecoder.toString(""));
			return;	
		}				
		
		String szACNbr = cardInfo.cardNumber;
		String szBody = AppUtils.formatField(StringDecoder.toString(""), szACNbr.substring(0, 1));
		szBody += AppUtils.formatField(StringDecoder.toString(""), szACNbr.substring(1, 5));
        szBody += AppUtils.formatField(StringDecoder.toString(""), szVouchID);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcName);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcAccount);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcBank);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcProv);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcCity);
        szBody += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
        szBody += AppUtils.formatField(StringDecoder.toString(""), "");
        szBody += AppUtils.formatField(StringDecoder.toString(""), szAmount);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szMemo);
        szBody += AppUtils.formatField(StringDecoder.toString(""), "");
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcPhone);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szPwd);
        // The CEBG text is added as the final body field, after the password.
        szBody += AppUtils.formatField(StringDecoder.toString(""), szCEBGCode);
       
        StringBuffer errBuffer = new StringBuffer();
        String header = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
    	String szResp = PBReqProc.sendEncrypted(header + szBody, false, errBuffer);
    	
		if (errBuffer.length() != 0) {
			showError(errBuffer.toString());
			return;	
		}
		
		String szRespValue = AppUtils.getTagValue(szResp, StringDecoder.toString(""));
		
		String szContent = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRcName);
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRcAccount);
		// Province and city are joined with no separator for display. For example, "ProvA" and
		// "CityB" give "ProvACityB".
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRcProv + szRcCity);
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRcBank);
		szContent += AppUtils.formatField(StringDecoder.toString(""), szAmount + "");
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRespValue + "");
		
		String szSignHeader = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""))
				+ AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		String szPayeeData = "";
		String szPayeeFlag;
		try {
			CheckBox cbSavePayee = (CheckBox)findViewById(R.id.cbSavePayeeInfo);
			if (cbSavePayee != null && cbSavePayee.isChecked()) {
				szPayeeData = buildPayeeSaveData(szBody);
				szPayeeData = AppUtils.formatField(StringDecoder.toString(""), szPayeeData);
				if (payeeSaved) {
					szPayeeFlag = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
				}
				else {
					szPayeeFlag = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
				}
			}
			else {
				szPayeeFlag = "";
			}
		}
		catch (Exception x) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + x.getMessage());
			szPayeeFlag = "";
		}
		
		szContent += AppUtils.formatField(StringDecoder.toString(""), szSignHeader + szBody + szPayeeData + szPayeeFlag);
		// the content carries the password, so it is not logged
		AppUtils.logDebug("" + transType, StringDecoder.toString(""));
        
		Bundle bundle = new Bundle();
		bundle.putInt(StringDecoder.toString(""), 6);
		bundle.putString(StringDecoder.toString(""), szContent);
		
		Intent intent = new Intent();
		intent.setClass(this, TransferConfirmActivity.class);
		intent.putExtras(bundle);
	
		startActivityForResult(intent, 0);		
	}
	
	/**
	 * Like submitFormOne, but the bank comes from the bank spinner with any branch text appended.
	 * A transfer mode must be chosen, and the bank code field is sent as an extra body field.
	 */
	private final void submitFormThree() {
		if (cardInfo == null || cardInfo.expiryDate.length() == 0) {
			// system error
			showError(StringDecoder.toString(""));
			return;		
		}

		String szVouchID = cardInfo.expiryDate;
		
		EditText etRcName = (EditText)findViewById(R.id.txtTransRcName);
		if (etRcName == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szRcName = etRcName.getText().toString().trim();
		if (szRcName.length() == 0) {
			// empty recipient name
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcName.getId());
			return;
		}
		
		EditText etRcAccount = (EditText)findViewById(R.id.txtTransRcAccountNo);
		EditText etReRcAccount = (EditText)findViewById(R.id.txtTransReRcAccountNo);
		if (etRcAccount == null || etReRcAccount == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szRcAccount = etRcAccount.getText().toString().trim();
		String szReRcAccount = etReRcAccount.getText().toString().trim();
		if (etRcAccount.length() == 0) {
			// empty recipient account
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcAccount.getId());
			return;
		}
		if (!AppUtils.isNumeric(szRcAccount)) {
			// wrong recipient account
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcAccount.getId());
			return;
		}
		if (!szReRcAccount.equals(szRcAccount)) {
			// recipient account mismatch
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcAccount.getId());
			return;
		}
		
		// The selected bank name must be non-empty. The error focuses the bank spinner.
		String szRcBank = bankSpinner.getSelectedItem().toString().trim();
		if (szRcBank == null || szRcBank.length() == 0) {
			// empty recipient bank
			String strError = StringDecoder.toString("");
			showFieldError(strError, bankSpinner.getId());
			return;
		}		
		
		EditText etRcBankBranch = (EditText)findViewById(R.id.txtTransRcBankBranch);
		String szRcBankBranch = etRcBankBranch.getText().toString().trim();
		if (szRcBankBranch != null && szRcBankBranch.length() > 0) {
			// Branch text is appended straight after the bank name. For example, "BankA" and
			// "North" give "BankANorth", the same form that onActivityResult and
			// buildPayeeSaveData take apart and rebuild.
			szRcBank += szRcBankBranch;
		}
		
		TextView tvRcCity = (TextView)findViewById(R.id.tvTransRcCity);
		if (tvRcCity == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}			
		String szRcCity = tvRcCity.getText().toString().trim();
		
		EditText etAmount = (EditText)findViewById(R.id.txtTransAmount);
		if (etAmount == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szAmount = etAmount.getText().toString().trim();
		if (szAmount.length() == 0) {
			// empty amount
			String strError = StringDecoder.toString("");
			showFieldError(strError, etAmount.getId());
			return;	
		}
		if (!AppUtils.isAmount(szAmount)) {
			// wrong amount
			String strError = StringDecoder.toString("");
			showFieldError(strError, etAmount.getId());
			return;
		}
		if (AppUtils.formatAmount(szAmount) == null) {
			// wrong amount
			String strError = StringDecoder.toString("");
			showFieldError(strError, etAmount.getId());
			return;	
		}
		
		EditText etMemo = (EditText)findViewById(R.id.txtTransMemo);
		if (etMemo == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szMemo = etMemo.getText().toString().trim();
		if (szMemo.length() == 0) {
			// empty memo
			String strError = StringDecoder.toString("");
			showFieldError(strError, etMemo.getId());
			return;	
		}
		
		// transfer mode: common or urgent
		String szModal = "";
		RadioGroup rgTransModal = (RadioGroup)findViewById(R.id.rgTransModal);
		int nSelectedID = rgTransModal.getCheckedRadioButtonId();
		// -1 is the value RadioGroup reports when no button is checked, so a transfer mode is
		// required.
		if(nSelectedID == -1)
		{
			String strError = StringDecoder.toString("");
			showFieldError(strError, rgTransModal.getId());
			return;	
		}
		else
		{
			szModal = (nSelectedID == R.id.rdTransModalCommon) ? "" : "";
		}		
		
		EditText etRcBankCode = (EditText)findViewById(R.id.txtTransRcBankCode);
		// The code is sent as is, possibly empty. It is filled by the bank-code query, a payee
		// fill or pendingBankCode, and cleared by branch edits and bank changes.
		String szRcBankCode = etRcBankCode.getText().toString().trim();	
		
		EditText etRcPhone = (EditText)findViewById(R.id.txtTransRcPhone);
		if (etRcPhone == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szRcPhone = etRcPhone.getText().toString().trim();
		if (szRcPhone.length() != 0 && !AppUtils.isNumeric(szRcPhone)) {
			// wrong recipient phone
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcPhone.getId());
			return;
		}
		
		EditText etPassword = (EditText)findViewById(R.id.txtTransPassword);
		if (etPassword == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szPwd = etPassword.getText().toString().trim();
		if (szPwd.length() == 0) {
			// empty password
			String strError = StringDecoder.toString("");
			showFieldError(strError, etPassword.getId());
			return;	
		}
		if (szPwd.length() != 6) {
			// invalid password
			String strError = StringDecoder.toString("");
			showFieldError(strError, etPassword.getId());
			return;	
		}
		
		String header = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		String szACNbr = cardInfo.cardNumber;
		String szBody = AppUtils.formatField(StringDecoder.toString(""), szACNbr.substring(0, 1));
		szBody += AppUtils.formatField(StringDecoder.toString(""), szACNbr.substring(1, 5));
        szBody += AppUtils.formatField(StringDecoder.toString(""), szVouchID);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcName);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcAccount);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcBank);
        szBody += AppUtils.formatField(StringDecoder.toString(""), "");
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcCity);
        szBody += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
        szBody += AppUtils.formatField(StringDecoder.toString(""), "");
        szBody += AppUtils.formatField(StringDecoder.toString(""), szAmount);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szMemo);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szModal);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcPhone);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcBankCode);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szPwd);
       
        StringBuffer errBuffer = new StringBuffer();
    	String szResp = PBReqProc.sendEncrypted(header + szBody, false, errBuffer);
    	
		if (errBuffer.length() != 0) {
			showError(errBuffer.toString());
			return;	
		}
		
		String szRespValue = AppUtils.getTagValue(szResp, StringDecoder.toString(""));
		
		String szContent = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRcName);
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRcAccount);
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRcBank);
		szContent += AppUtils.formatField(StringDecoder.toString(""), szAmount + "");
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRespValue + "");
		
		String szSignHeader = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""))
				+ AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		String szPayeeData = "";
		String szPayeeFlag;
		try {
			CheckBox cbSavePayee = (CheckBox)findViewById(R.id.cbSavePayeeInfo);
			if (cbSavePayee != null && cbSavePayee.isChecked()) {
				szPayeeData = buildPayeeSaveData(szBody);
				szPayeeData = AppUtils.formatField(StringDecoder.toString(""), szPayeeData);
				if (payeeSaved) {
					szPayeeFlag = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
				}
				else {
					szPayeeFlag = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
				}
			}
			else {
				szPayeeFlag = "";
			}
		}
		catch (Exception x) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + x.getMessage());
			szPayeeFlag = "";
		}
		
		szContent += AppUtils.formatField(StringDecoder.toString(""), szSignHeader + szBody + szPayeeData + szPayeeFlag);
		// the content carries the password, so it is not logged
		AppUtils.logDebug("" + transType, StringDecoder.toString(""));
        
		Bundle bundle = new Bundle();
		bundle.putInt(StringDecoder.toString(""), 5);
		bundle.putString(StringDecoder.toString(""), szContent);
		
		Intent intent = new Intent();
		intent.setClass(this, TransferConfirmActivity.class);
		intent.putExtras(bundle);
	
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Combines submitFormThree's bank, branch, transfer mode and bank code fields with
	 * submitFormTwo's province and city spinners, and passes 6 to the confirmation screen. It does
	 * not use the CEBG field.
	 */
	private final void submitFormFour() {
		if (cardInfo == null || cardInfo.expiryDate.length() == 0) {
			// system error
			showError(StringDecoder.toString(""));
			return;		
		}

		String szVouchID = cardInfo.expiryDate;
		
		EditText etRcName = (EditText)findViewById(R.id.txtTransRcName);
		if (etRcName == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szRcName = etRcName.getText().toString().trim();
		if (szRcName.length() == 0) {
			// empty recipient name
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcName.getId());
			return;
		}
		
		EditText etRcAccount = (EditText)findViewById(R.id.txtTransRcAccountNo);
		EditText etReRcAccount = (EditText)findViewById(R.id.txtTransReRcAccountNo);
		if (etRcAccount == null || etReRcAccount == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szRcAccount = etRcAccount.getText().toString().trim();
		String szReRcAccount = etReRcAccount.getText().toString().trim();
		if (etRcAccount.length() == 0) {
			// empty recipient account
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcAccount.getId());
			return;
		}
		if (!AppUtils.isNumeric(szRcAccount)) {
			// wrong recipient account
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcAccount.getId());
			return;
		}
		if (!szReRcAccount.equals(szRcAccount)) {
			// recipient account mismatch
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcAccount.getId());
			return;
		}
		
		String szRcBank = bankSpinner.getSelectedItem().toString().trim();
		if (szRcBank == null || szRcBank.length() == 0) {
			// empty recipient bank
			String strError = StringDecoder.toString("");
			showFieldError(strError, bankSpinner.getId());
			return;
		}				
		
		EditText etRcBankBranch = (EditText)findViewById(R.id.txtTransRcBankBranch);
		String szRcBankBranch = etRcBankBranch.getText().toString().trim();
		if (szRcBankBranch != null && szRcBankBranch.length() > 0) {
			szRcBank += szRcBankBranch;
		}
		
		if (provinceSpinner == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}

		String szRcProv = provinceSpinner.getSelectedItem().toString().trim();

		if (citySpinner == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szRcCity = citySpinner.getSelectedItem().toString().trim();
		if (szRcCity.length() == 0) {
			// empty recipient city
			String strError = StringDecoder.toString("");
			showFieldError(strError, citySpinner.getId());
			return;
		}
		
		EditText etAmount = (EditText)findViewById(R.id.txtTransAmount);
		if (etAmount == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szAmount = etAmount.getText().toString().trim();
		if (szAmount.length() == 0) {
			// empty amount
			String strError = StringDecoder.toString("");
			showFieldError(strError, etAmount.getId());
			return;	
		}
		if (!AppUtils.isAmount(szAmount)) {
			// wrong amount
			String strError = StringDecoder.toString("");
			showFieldError(strError, etAmount.getId());
			return;
		}
		if (AppUtils.formatAmount(szAmount) == null) {
			// wrong amount
			String strError = StringDecoder.toString("");
			showFieldError(strError, etAmount.getId());
			return;	
		}
		
		EditText etMemo = (EditText)findViewById(R.id.txtTransMemo);
		if (etMemo == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szMemo = etMemo.getText().toString().trim();
		if (szMemo.length() == 0) {
			// empty memo
			String strError = StringDecoder.toString("");
			showFieldError(strError, etMemo.getId());
			return;	
		}
		
		// transfer mode: common or urgent
		String szModal = "";
		RadioGroup rgTransModal = (RadioGroup)findViewById(R.id.rgTransModal);
		int nSelectedID = rgTransModal.getCheckedRadioButtonId();
		if(nSelectedID == -1)
		{
			String strError = StringDecoder.toString("");
			showFieldError(strError, rgTransModal.getId());
			return;	
		}
		else
		{
			szModal = (nSelectedID == R.id.rdTransModalCommon) ? "" : "";
		}
		
		EditText etRcBankCode = (EditText)findViewById(R.id.txtTransRcBankCode);
		String szRcBankCode = etRcBankCode.getText().toString().trim();	
		
		EditText etRcPhone = (EditText)findViewById(R.id.txtTransRcPhone);
		if (etRcPhone == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szRcPhone = etRcPhone.getText().toString().trim();
		if (szRcPhone.length() != 0 && !AppUtils.isNumeric(szRcPhone)) {
			// wrong recipient phone
			String strError = StringDecoder.toString("");
			showFieldError(strError, etRcPhone.getId());
			return;
		}
		
		EditText etPassword = (EditText)findViewById(R.id.txtTransPassword);
		if (etPassword == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		String szPwd = etPassword.getText().toString().trim();
		if (szPwd.length() == 0) {
			// empty password
			String strError = StringDecoder.toString("");
			showFieldError(strError, etPassword.getId());
			return;	
		}
		if (szPwd.length() != 6) {
			// invalid password
			String strError = StringDecoder.toString("");
			showFieldError(strError, etPassword.getId());
			return;	
		}
		
		String header = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		String szACNbr = cardInfo.cardNumber;
		String szBody = AppUtils.formatField(StringDecoder.toString(""), szACNbr.substring(0, 1));
		szBody += AppUtils.formatField(StringDecoder.toString(""), szACNbr.substring(1, 5));
        szBody += AppUtils.formatField(StringDecoder.toString(""), szVouchID);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcName);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcAccount);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcBank);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcProv);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcCity);
        szBody += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
        szBody += AppUtils.formatField(StringDecoder.toString(""), "");
        szBody += AppUtils.formatField(StringDecoder.toString(""), szAmount);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szMemo);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szModal);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcPhone);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szRcBankCode);
        szBody += AppUtils.formatField(StringDecoder.toString(""), szPwd);
       
        StringBuffer errBuffer = new StringBuffer();
    	String szResp = PBReqProc.sendEncrypted(header + szBody, false, errBuffer);
    	
		if (errBuffer.length() != 0) {
			showError(errBuffer.toString());
			return;	
		}
		
		String szRespValue = AppUtils.getTagValue(szResp, StringDecoder.toString(""));
		
		String szContent = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRcName);
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRcAccount);
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRcProv + szRcCity);
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRcBank);
		szContent += AppUtils.formatField(StringDecoder.toString(""), szAmount + "");
		szContent += AppUtils.formatField(StringDecoder.toString(""), szRespValue + "");
		
		String szSignHeader = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""))
				+ AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		String szPayeeData = "";
		String szPayeeFlag;
		try {
			CheckBox cbSavePayee = (CheckBox)findViewById(R.id.cbSavePayeeInfo);
			if (cbSavePayee != null && cbSavePayee.isChecked()) {
				szPayeeData = buildPayeeSaveData(szBody);
				szPayeeData = AppUtils.formatField(StringDecoder.toString(""), szPayeeData);
				if (payeeSaved) {
					szPayeeFlag = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
				}
				else {
					szPayeeFlag = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
				}
			}
			else {
				szPayeeFlag = "";
			}
		}
		catch (Exception x) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + x.getMessage());
			szPayeeFlag = "";
		}
		
		szContent += AppUtils.formatField(StringDecoder.toString(""), szSignHeader + szBody + szPayeeData + szPayeeFlag);
		// the content carries the password, so it is not logged
		AppUtils.logDebug("" + transType, StringDecoder.toString(""));
        
		Bundle bundle = new Bundle();
		bundle.putInt(StringDecoder.toString(""), 6);
		bundle.putString(StringDecoder.toString(""), szContent);
		
		Intent intent = new Intent();
		intent.setClass(this, TransferConfirmActivity.class);
		intent.putExtras(bundle);
	
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Builds the request for the quota and net banking settings form. It checks the voucher,
	 * country, certificate, quota and password fields, then builds a header and a wrapped body for
	 * the confirmation screen. No request is sent here.
	 */
	private final void submitFormFive() {
		// setup quota
		if (cardInfo == null || cardInfo.expiryDate.length() == 0) {
			// system error
			showError(StringDecoder.toString(""));
			return;		
		}

		String szVouchID = cardInfo.expiryDate;
		
		String szRcVouchID;
		// Uses the same 16-character test as fillCardDetails. For other lengths, the voucher field
		// must hold exactly 8 alphanumeric characters, read without trimming; otherwise the
		// voucher sent is empty.
		if(szVouchID.length() != 16)
		{
			EditText etRcVouchInfo = (EditText)findViewById(R.id.txtTransVoucherID);
			szRcVouchID = etRcVouchInfo.getText().toString();
			if (szRcVouchID.length() != 8 || !AppUtils.isAlphanumeric(szRcVouchID)) {
				String strError = StringDecoder.toString("");
				showError(strError);
				etRcVouchInfo.requestFocus();
				return;
			}
		}
		else
		{
			szRcVouchID = "";
		}
		
		// read country
		Spinner spinCountry = (Spinner)findViewById(R.id.spinTransCountry);
		String szCountryName = spinCountry.getSelectedItem().toString().trim();
		if(szCountryName == null || szCountryName.length() == 0)
		{
			String strError = StringDecoder.toString("");
			showError(strError);
			spinCountry.requestFocus();
			return;
		}
		
		// Country and certificate codes come from the lists by the displayed names. The code is
		// sent whatever getCode returns.
		String szCountryCode = countryList.getCode(szCountryName);
		
		// read certificate type
		Spinner spinCertType = (Spinner)findViewById(R.id.spinTransCertificateType);
		String szCertTypeName = spinCertType.getSelectedItem().toString().trim();
		if(szCertTypeName == null || szCertTypeName.length() == 0)
		{
			String strError = StringDecoder.toString("");
			showError(strError);
			spinCertType.requestFocus();
			return;
		}
		
		String szCertTypeCode = certTypeList.getCode(szCertTypeName);
		
		// The certificate number is required and must be alphanumeric. It is not trimmed, so
		// surrounding spaces fail the alphanumeric check.
		EditText etRcCertiNo = (EditText)findViewById(R.id.txtTransCertificateNo);
		String szCertiNo = etRcCertiNo.getText().toString();
		if(szCertiNo == null || szCertiNo.length() == 0)
		{
			String strError = StringDecoder.toString("");
			showError(strError);
			etRcCertiNo.requestFocus();
			return;
		}
		else
		{
			if (!AppUtils.isAlphanumeric(szCertiNo)) {
				String strError = StringDecoder.toString("");
				showError(strError);
				etRcCertiNo.requestFocus();
				return;
			}
		}
		
		// read net banking switches
		String szNetPayFlag = "";
		CheckBox ChkNetPayFlg = (CheckBox)(findViewById(R.id.chkNetPayFlg));
		CheckBox ChkNetTransInFlg = (CheckBox)(findViewById(R.id.chkNetTransInFlg));
		CheckBox ChkNetTransOutFlg = (CheckBox)(findViewById(R.id.chkNetTransOutFlg));
		CheckBox ChkNetTransFlg = (CheckBox)(findViewById(R.id.chkNetTransFlg));
		// The pay flag follows its check box. The separate in and out boxes are hidden by
		// fillCardDetails and do not change any value sent.
		if (ChkNetPayFlg != null && ChkNetPayFlg.isChecked()) {
			szNetPayFlag = "";
		}
		if (ChkNetTransInFlg != null && ChkNetTransInFlg.isChecked()) {
		}
		if (ChkNetTransOutFlg != null && ChkNetTransOutFlg.isChecked()) {
		}
		
		// the in and out flags both follow the combined transfer check box
		String szNetTransInFlag;
		String szNetTransOutFlag;
		String szNetTransFlag = (ChkNetTransFlg != null && ChkNetTransFlg.isChecked()) ? "" : "";
		if (szNetTransFlag.equalsIgnoreCase("")) {
			szNetTransInFlag = "";
			szNetTransOutFlag = "";
		}
		else {
			szNetTransInFlag = "";
			szNetTransOutFlag = "";
		}
		
		// read quota
		String szQuotaell;
		String szQuotaAmount;
		RadioGroup rgQuota = (RadioGroup)findViewById(R.id.rgTransQuota);
		// A quota choice is required. The checked id is read again when the header is built.
		if(rgQuota.getCheckedRadioButtonId() == -1)
		{
			String strError = StringDecoder.toString("");
			showError(strError);
			rgQuota.requestFocus();
			return;
		}
		else
		{			
			szQuotaell = rgQuota.getCheckedRadioButtonId() == R.id.rdQuotaLimit ? "" : "";			
		}
		if(szQuotaell.equals(""))
		{
			// On this branch the amount is required and must pass isAmount, and formatAmount's
			// output, not the raw input, is sent. A null result is rejected.
			EditText etQuotaAmount = (EditText)findViewById(R.id.txtTransRMBQuota);
			String szInputAmount = etQuotaAmount.getText().toString();
			if(szInputAmount == null || szInputAmount.length() == 0)
			{
				String strError = StringDecoder.toString("");
				showError(strError);
				etQuotaAmount.requestFocus();
				return;
			}
			if(!AppUtils.isAmount(szInputAmount))
			{
				String strError = StringDecoder.toString("");
				showError(strError);
				etQuotaAmount.requestFocus();
				return;
			}
			szQuotaAmount = AppUtils.formatAmount(szInputAmount);
			if(szQuotaAmount == null)
			{
				String strError = StringDecoder.toString("");
				showError(strError);
				etQuotaAmount.requestFocus();
				return;
			}
		}
		else
		{
			szQuotaAmount = "";
		}
		
		EditText etPassword = (EditText)findViewById(R.id.txtTransPassword);
		if (etPassword == null) {
			// system error
			showError(StringDecoder.toString(""));
			return;	
		}
		// Same 6-character password rule as the transfer forms, but the error goes through
		// showError followed by requestFocus instead of showFieldError.
		String szPwd = etPassword.getText().toString().trim();
		if (szPwd.length() == 0) {
			// empty password
			String strError = StringDecoder.toString("");
			showError(strError);
			etPassword.requestFocus();
			return;	
		}
		if (szPwd.length() != 6) {
			// invalid password
			String strError = StringDecoder.toString("");
			showError(strError);
			etPassword.requestFocus();
			return;	
		}
		
		// The header holds five fixed fields, the card key, the certificate type name and number,
		// and then either the quota amount or a fixed decoded value, depending on whether the
		// limit button is checked.
		String header = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		header += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		header += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		header += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		header += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		header += AppUtils.formatField(StringDecoder.toString(""), szVouchID);
		header += AppUtils.formatField(StringDecoder.toString(""), szCertTypeName);
		header += AppUtils.formatField(StringDecoder.toString(""), szCertiNo);
		if (rgQuota.getCheckedRadioButtonId() == R.id.rdQuotaLimit) {
			header += AppUtils.formatField(StringDecoder.toString(""), szQuotaAmount);
		}
		else {
			header += AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		}
		
		// The body holds a fixed field, the full card number, the voucher ID, the certificate code
		// and number, the password and the country code, then the pay, out and in flags and the
		// quota fields, in that order.
		String szBody = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szBody += AppUtils.formatField(StringDecoder.toString(""), cardInfo.cardNumber);
		szBody += AppUtils.formatField(StringDecoder.toString(""), szRcVouchID);
		szBody += AppUtils.formatField(StringDecoder.toString(""), szCertTypeCode);
		szBody += AppUtils.formatField(StringDecoder.toString(""), szCertiNo);
		szBody += AppUtils.formatField(StringDecoder.toString(""), szPwd);
		szBody += AppUtils.formatField(StringDecoder.toString(""), szCountryCode);
		szBody += AppUtils.formatField(StringDecoder.toString(""), szNetPayFlag);
		szBody += AppUtils.formatField(StringDecoder.toString(""), szNetTransOutFlag);
		szBody += AppUtils.formatField(StringDecoder.toString(""), szNetTransInFlag);
		szBody += AppUtils.formatField(StringDecoder.toString(""), szQuotaell);
		szBody += AppUtils.formatField(StringDecoder.toString(""), szQuotaAmount);
		// the body carries the password, so it is not logged
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		
		// The whole body becomes a single field appended to the header, and the result goes to the
		// confirmation screen with 4.
		String finData = header + AppUtils.formatField(StringDecoder.toString(""), szBody);
            
		Bundle bundle = new Bundle();
		bundle.putInt(StringDecoder.toString(""), 4);
		bundle.putString(StringDecoder.toString(""), finData);
		
		Intent intent = new Intent();
		intent.setClass(this, TransferConfirmActivity.class);
		intent.putExtras(bundle);
	
		startActivityForResult(intent, 0);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0: // result of transfer confirmation
			switch (resultCode) {
			case RESULT_OK: // quit the activity
				finish();
				break;
			default:
				break;
			}
			break;
			
		case 1: // result of query bank
    		switch (resultCode) {
    		case RESULT_OK:
    		{
    			if (data == null)
    			{
    				break;
    			}
    			// The returned key may contain the bank name. Everything up to the end of its
    			// first occurrence is removed. For example, bank "BankA" and key "BankANorth"
    			// leave "North".
    			String szKey = data.getExtras().getString(StringDecoder.toString(""));
    			String szBankName = bankSpinner.getSelectedItem().toString();
    			int index = szKey.indexOf(szBankName);
    			if (index >= 0) {
    				// strip bank name from key
    				szKey = szKey.substring(index + szBankName.length());
    			}
    			EditText ebBranchName = (EditText)findViewById(R.id.txtTransRcBankBranch);
    			// The branch text is set first, because its TextWatcher clears the code field.
    			// Setting the code afterwards keeps the returned value.
    			ebBranchName.setText(szKey);
    			
    			String szValue = data.getExtras().getString(StringDecoder.toString(""));
    			EditText ebBankCode = (EditText)findViewById(R.id.txtTransRcBankCode);
    			ebBankCode.setText(szValue);
    			break;
    		}
    		default:
    			break;
    		}
    		break;
    		
		case 2: // query payee
    		switch (resultCode) {
    		case RESULT_OK:
    		{
    			// Handles a payee picked in the payee list. It marks the payee as saved, checks
    			// the save box, and fills province, city, bank, branch, code, name, account and
    			// memo, focusing the amount field at the end.
    			if (data != null) {
    				PBPayeeInfo payee = (PBPayeeInfo)data.getExtras().getSerializable(StringDecoder.toString(""));
    				if (payee == null) {
    					break;
    				}
    				
    				payeeSaved = true;
    				payeeInfo = payee;
    				
    				TextView tvTipsSavePayInfo = (TextView)findViewById(R.id.tvSavePayeeInfo);
    				if (tvTipsSavePayInfo != null) {
    					tvTipsSavePayInfo.setText(StringDecoder.toString(""));
    				}
    				CheckBox chkTipsSavePayInfo = (CheckBox)findViewById(R.id.cbSavePayeeInfo);
    				if (chkTipsSavePayInfo != null) {
    					chkTipsSavePayInfo.setChecked(true);
    				}
    				
    				// try to setup the province and city selections
    				boolean provSelected = false;
    				if (provinceSpinner != null) {
    					String provName = provinceSpinner.getSelectedItem().toString();
    					// The payee's mobile field is used as the province name. The loop looks
    					// for it only when it differs from the current selection.
    					String provNameNew = payee.mobile;
    					if (provName == null || !provName.equals(provNameNew)) {
        					for (int i = 0, n = provinceSpinner.getCount(); i < n; i++) {
        						String currProvName = provinceSpinner.getItemAtPosition(i).toString();
        						if (currProvName.equals(provNameNew)) {
        							provinceSpinner.setSelection(i);
        							provSelected = true;
        							break;
        						}
        					}
    					}
    				}
    				// if the content related to province spinner has been changed
    				// then we must refresh the city spinner as well - note that we
    				// cannot set the city selection now, but set it later, when the
    				// refresh is done and the processing goes into city spinner's
    				// selection handler
    				if (provSelected) {
    					// Changing the province makes the city spinner rebuild later, in the
    					// province listener, so the payee's email field is stored as the city to
    					// move to the front then.
    					pendingCity = payee.email;
    				}
    				else {
    					// no need to set pending city name
    					// but we can still set the city selection for city spinner
    					if (citySpinner != null) {
        					// When the province did not change, the city is chosen now, by
        					// matching each city's code from regionIndex against the payee's memo.
        					for (int i = 0, n = citySpinner.getCount(); i < n; i++) {
        						String item = citySpinner.getItemAtPosition(i).toString();
        						String code = regionIndex.getCodeForCity(item);
        						if (payee.memo.equals(code)) {
        							citySpinner.setSelection(i);
        							break;
        						}
        					}
    					}
    				}
    				
    				// now try to select bank from bank spinner
    				String bankName = "";
    				if (branchList != null) {
    					// The payee's postcode is used as a branchList code to find the bank name.
    					// Without branchList the name stays empty.
    					bankName = branchList.getName(payee.postcode);
    				}
    				boolean bankSelected = false;
    				if (bankSpinner != null) {
    					String oldName = bankSpinner.getSelectedItem().toString();
    					if (!oldName.equals(bankName)) {
        					for (int i = 0, n = bankSpinner.getCount(); i < n; i++) {
        						String current = bankSpinner.getItemAtPosition(i).toString();
        						if (current.equals(bankName)) {
        							bankSpinner.setSelection(i);
        							bankSelected = true;
        							break;
        						}
        					}
    					}
    				}
    				
    				// try setup the branch
    				EditText etBankBranch = (EditText)findViewById(R.id.txtTransRcBankBranch);
    				if (etBankBranch != null) {
    					String text = payee.phone;
    					// The payee's phone field holds bank plus branch. A leading bank name is
    					// stripped. For example, "BankANorth" with bank "BankA" leaves "North".
    					if (!AppUtils.isEmpty(bankName) && text.startsWith(bankName)) {
    						// strip bank name from bank name plus branch full name
    						text = text.substring(bankName.length());
    					}
    					etBankBranch.setText(text);
    				}    				
    				
    				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + bankSelected);
    				
    				// if the content related to bank spinner has been changed
    				// then we must refresh the branch name editor, and we need
    				// to make sure that we set the text after refreshing
    				// is done, thus we must use some sort of pending mechanism
    				if (bankSelected) {
    					// A changed bank selection will fire the bank listener later, and that
    					// would clear the code field, so the code is held in pendingBankCode for
    					// the listener to write.
    					pendingBankCode = payee.bankCode;
    				}
    				else {
    					// no need to set pending bank name
    					// but we can still set the code for code editor control
    					String bankCode = payee.bankCode;						
    					EditText etBankCode = (EditText)findViewById(R.id.txtTransRcBankCode);
    					if (etBankCode != null) {
    						// With no bank change, no listener will clear the field, so the code
    						// is written now, after the branch text, whose watcher has already
    						// cleared it.
    						etBankCode.setText(bankCode);
    					}
    					
    					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + bankCode + StringDecoder.toString("") + (etBankCode != null));
    				}
    				
    				// fill the recipient name
    				EditText etRcName = (EditText)findViewById(R.id.txtTransRcName);
    				if (etRcName != null) {
    					etRcName.setText(payee.payeeName);
    				}

    				// fill the recipient account number
    				EditText etAcno = (EditText)findViewById(R.id.txtTransRcAccountNo);
    				if (etAcno != null) {
    					etAcno.setText(payee.payeeAccount);
    				}

    				// Both account boxes get the same number, so the re-entry check in the submit
    				// routines passes without more typing.
    				EditText etReAcno = (EditText)findViewById(R.id.txtTransReRcAccountNo);
    				if (etReAcno != null) {
    					etReAcno.setText(payee.payeeAccount);
    				}

    				// fill the memo
    				EditText etMemo = (EditText)findViewById(R.id.txtTransMemo);
    				if (etMemo != null) {
    					etMemo.setText(payee.reference);
    				}

    				// move focus to the amount
    				EditText etAmount = (EditText)findViewById(R.id.txtTransAmount);
    				if (etAmount != null) {
    					etAmount.requestFocus();
    				}
    			}
    			break;
    		}
    		default:
    			break;
    		}
    		break;
		}
	}
	
	/**
	 * Runs on the worker thread for two of the types only. It needs a selected bank and a
	 * recipient city, sends a branch search request and opens TransferInlineBankActivity with
	 * request code 1.
	 */
	private final void queryBankCode() {
		if (!transType.equals(StringDecoder.toString("")) && !transType.equals(StringDecoder.toString("")))
			return;

		// recipient bank
		String bankName = bankSpinner.getSelectedItem().toString().trim();
		if (bankName == null || bankName.length() == 0) {
			// empty recipient bank
			String strError = StringDecoder.toString("");
			showError(strError);
			bankSpinner.requestFocus();
			return;
		}			
		
		// recipient bank code
		String bankCode = branchList.getCode(bankName);
		
		// recipient city name
		String cityName = "";
		
		// One type reads the city from the label set by the card listener; the other reads it from
		// the city spinner.
		if (transType.equals(StringDecoder.toString(""))) {
			TextView tvRcCity = (TextView)findViewById(R.id.tvTransRcCity);	
			cityName = tvRcCity.getText().toString();
		}
		else if (transType.equals(StringDecoder.toString(""))) {
			cityName = citySpinner.getSelectedItem().toString().trim();
		}		
		
		if (cityName == null || cityName.length() == 0) {
			// empty recipient city
			String strError = StringDecoder.toString("");
			showError(strError);
			return;
		}
		
		// The city name is turned into a code by regionIndex's substring search. No match gives an
		// empty code, which is still sent.
		String areaCode = regionIndex.getCodeForCity(cityName);
		
		EditText etKey = (EditText)findViewById(R.id.txtTransRcBankBranch);
		String branchName = etKey.getText().toString().trim();
			
		// form the data string to send
		String szBody = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		szBody += AppUtils.formatField(StringDecoder.toString(""), "");
		szBody += AppUtils.formatField(StringDecoder.toString(""), bankCode);
		szBody += AppUtils.formatField(StringDecoder.toString(""), areaCode);
		szBody += AppUtils.formatField(StringDecoder.toString(""), branchName);
		
		StringBuffer errBuffer = new StringBuffer();
		String szResp = PBReqProc.sendEncrypted(szBody, false, errBuffer);
		
		if (errBuffer.length() == 0) {
			// Each response record gives a display text and a value. The two lists are filled at
			// the same index, and the chooser returns one of each as the key and value read in
			// onActivityResult.
			Vector<String> bankArray = AppUtils.getRecords(szResp, StringDecoder.toString(""));
			
			ArrayList<String> displayItems = new ArrayList<String>();
        	ArrayList<String> values = new ArrayList<String>();
        	for (int i = 0; i < bankArray.size(); i++) {
        		String currentBank = bankArray.get(i);
        		displayItems.add(AppUtils.getTagValue(currentBank, StringDecoder.toString("")));
        		values.add(AppUtils.getTagValue(currentBank, StringDecoder.toString("")));
        	}
			
			Intent intent = new Intent();
			intent.setClass(this, TransferInlineBankActivity.class);
			intent.putStringArrayListExtra(StringDecoder.toString(""), displayItems);
			intent.putStringArrayListExtra(StringDecoder.toString(""), values);
			
			startActivityForResult(intent, 1);
		}
		else {
			// error occurred in the request
			showError(errBuffer.toString());
		}
	}	
	
	/**
	 * @param msg
	 */
	private final void showError(String msg) {
		// Passes the text to postErrorMessage, inherited from BaseActivity. Unlike showFieldError,
		// it moves focus nowhere.
		postErrorMessage(msg);
	}
	
	/**
	 * Shows an error dialog that moves the focus to the given view when closed.
	 * 
	 * @param title
	 * @param id
	 */
	private final void showFieldError(String title, int id) {
		// Puts the text and the view id in a Message's data bundle. Posting it to messageHandler
		// lets worker threads ask for a dialog that is built and shown on the handler's thread.
		Message msg = new Message();
		msg.what = MSG_ERROR;	
		Bundle bundle = new Bundle();
		bundle.putString(StringDecoder.toString(""), title);
		bundle.putInt(StringDecoder.toString(""), id);
		msg.setData(bundle);

		messageHandler.sendMessage(msg);
	}
	
	/**
	 * Runs on the worker thread. It requests the payees stored for the selected card, keeps only
	 * those that fit the current transaction type, and opens TransferPayeeInfoActivity with the
	 * raw records and request code 2.
	 */
	private final void queryPayees() {
		String szVouchID = cardInfo.expiryDate;
		String szReqBody = AppUtils.formatField(StringDecoder.toString(""), StringDecoder.toString(""));
		// Uses the same split of the card number into one character and the next four as the
		// submit routines, followed by the card key as voucher.
		szReqBody += AppUtils.formatField(StringDecoder.toString(""), cardInfo.cardNumber.substring(0, 1));
		szReqBody += AppUtils.formatField(StringDecoder.toString(""), cardInfo.cardNumber.substring(1, 5));
		szReqBody += AppUtils.formatField(StringDecoder.toString(""), szVouchID);
		if (!transType.equals(StringDecoder.toString("")) && !transType.equals(StringDecoder.toString(""))) {
			szReqBody += AppUtils.formatField(StringDecoder.toString(""), "");
		}
		else {
			szReqBody += AppUtils.formatField(StringDecoder.toString(""), "");
		}
		{
			String title = StringDecoder.toString("");
			String msg = StringDecoder.toString("") + szReqBody;
			AppUtils.logDebug(title, msg);
		}
		
		StringBuffer errBuffer = new StringBuffer();
        String szResp = PBReqProc.sendEncrypted(szReqBody, false, errBuffer);
        if (errBuffer.length() != 0) {
        	// show error in dialog
        	String errMsg = errBuffer.toString();        	
        	showError(errMsg);
    	}
        else if (szResp == null) {
        	String strError = StringDecoder.toString("");
        	showError(strError);
        }
        else {
        	{
        		String title = StringDecoder.toString("");
        		String msg = StringDecoder.toString("") + szResp;
        		AppUtils.logDebug(title, msg);
        	}        	

        	// check resp code
    		String szRespCode = AppUtils.getTagValue(szResp, StringDecoder.toString(""));
    		// A response code other than the expected one stops processing only when the response
    		// also carries error text. Without that text, the counts and records are still read.
    		if (!szRespCode.equals(StringDecoder.toString(""))) {
    			String strError = AppUtils.getTagValue(szResp, StringDecoder.toString(""));
    			if (!AppUtils.isEmpty(strError)) {
    				showError(strError);
    				return;
    			}
    		}
        	
    		String szCounts = AppUtils.getTagValue(szResp, StringDecoder.toString(""));
    		if (szCounts.equals("")) {
    			String errMsg = StringDecoder.toString("");
    			showError(errMsg);
    			return;
    		}
    		
    		// split the payee records
    		Vector<String> payArray = AppUtils.getRecords(szResp, StringDecoder.toString(""));
        	if (payArray.size() <= 0) {
        		String strError = StringDecoder.toString("");
        		showError(strError);
        		return;
        	}
        	         	        
        	ArrayList<String> displayItems = new ArrayList<String>();
        	for (int i = 0; i < payArray.size(); i++) {
        		String currentPayee = payArray.get(i);
        		
        		// Each record is parsed only to test the filter. The raw record string, not the
        		// parsed object, is what the list screen receives.
        		PBPayeeInfo payee = new PBPayeeInfo();
        		payee.parseFields(currentPayee);      		
        		         		
        		// only display records for specified transaction type
        		if (transType.equals(StringDecoder.toString(""))) {
        			// payees whose bank is the card's bank
        			String bankName = "";
        			if (cardInfo != null) {
        				bankName = cardInfo.bankName;
        			}
        			
        			if (cebgList == null) {
        				// system error
        				showError(StringDecoder.toString(""));
        				return;
        			}
        			
        			// For the first two types, the payee's memo is a cebgList code. Its name is
        			// compared with the card's bankName: equal for one type, different for the
        			// other.
        			String payeeBankName = cebgList.getName(payee.memo);
        			if (payeeBankName != null && payeeBankName.equals(bankName)) {
        				displayItems.add(currentPayee);
        			}
        		}
        		else if (transType.equals(StringDecoder.toString(""))) {
        			// payees whose bank differs from the card's bank
        			String bankName = "";
        			if (cardInfo != null) {
        				bankName = cardInfo.bankName;
        			}
        			
        			if (cebgList == null) {
        				// system error
        				showError(StringDecoder.toString(""));
        				return;
        			}
        			
        			String payeeBankName = cebgList.getName(payee.memo);
        			if (payeeBankName != null && !payeeBankName.equals(bankName)) {
        				displayItems.add(currentPayee);
        			}
        		}
        		else if (transType.equals(StringDecoder.toString(""))) {
        			// payees in the card's city
        			String city = "";
        			if (cardInfo != null && bankList != null) {
        				city = bankList.getName(cardInfo.cardType);
        			}
					// For the next two types, the card's city comes from bankList through
					// cardType. Its region code is compared with the payee's memo: equal for one
					// type, different for the other. Any other type adds no record, so the list
					// screen gets an empty list.
					String cityCode = regionIndex.getCodeForCity(city);					
					if (payee.memo != null && payee.memo.equals(cityCode)) {
            			displayItems.add(currentPayee);
        			}
        		}
        		else if (transType.equals(StringDecoder.toString(""))) {
        			// payees outside the card's city
        			String city = "";
        			if (cardInfo != null && bankList != null) {
        				city = bankList.getName(cardInfo.cardType);
        			}
					String cityCode = regionIndex.getCodeForCity(city);					
					if (payee.memo != null && !payee.memo.equals(cityCode)) {
            			displayItems.add(currentPayee);
        			}
        		}
        	}
        	
        	{
        		String title = StringDecoder.toString("");
        		String msg = StringDecoder.toString("");
        		AppUtils.logDebug(title, msg);
        	}
        	
        	// display payees in GUI             	 
			Intent intent = new Intent();
			intent.setClass(this, TransferPayeeInfoActivity.class);
			intent.putStringArrayListExtra(StringDecoder.toString(""), displayItems);
			startActivityForResult(intent, 2);
        }
	}
	
	/**
	 * Same worker pattern as submitTransferAsync for queryPayees. It also logs the exception's
	 * localized message before the finally block sends the close message.
	 */
	private final void queryPayeesAsync() {
		String szTitle = "";
		String szMessage = StringDecoder.toString("");
		DialogHelper.showProgress(this, szTitle, szMessage);
		
		Thread thread = new Thread() {
			@Override
        	public void run() {
	            try {
	            	sleep(200);
	            	queryPayees();
	            }
	            catch (Exception e) {
	            	{
	            		String title = StringDecoder.toString("");
	            		String errMsg = StringDecoder.toString("") + e.getLocalizedMessage();
	            		AppUtils.logDebug(title, errMsg);
	            	}
	                return;
	            }
	            finally {
	                DialogHelper.handler.sendEmptyMessage(100); 
	            }
	        }
	    };
	    thread.start();
        return;
	}
	
	/**
	 * Returns a new list with every item equal to value moved to the front. For example,
	 * ["A","B","C"] with "C" gives ["C","A","B"]. Each match is inserted at index 0, so later
	 * duplicates come before earlier ones. A null argument returns the original list object.
	 */
	private final Vector<String> moveToFront(Vector<String> items, String value) {
		Vector<String> newItems = null;
		if (items != null && value != null) {
			newItems = new Vector<String>();
			for (int i = 0; i < items.size(); i++) {
				String current = items.elementAt(i);
				if (current.equals(value)) {
					// put the matching item first
					newItems.add(0, current);
				}
				else {
					newItems.add(current);
				}
			}
		}
		else {
			newItems = items;
		}
		
		return newItems;
	}
	
	/**
	 * Builds the payee record to be saved along with the transfer.
	 * 
	 * @param txnInfo
	 * @return
	 */
	private final String buildPayeeSaveData(String txnInfo) {		
		// Builds the payee record from the request body just sent plus the current controls. It
		// returns an empty string for a null body, or when branchList is null, in which case the
		// partly built buffer is dropped.
		String data = "";		
		if (txnInfo == null) {
			return data;
		}
		
		StringBuffer buffer = new StringBuffer();		
		buffer.append(StringDecoder.toString(""));
		buffer.append(StringDecoder.toString(""));
		buffer.append(StringDecoder.toString(""));
		buffer.append(AppUtils.formatField(StringDecoder.toString(""), ""));
		
		// auto detect recipient type
		String rcTypAttr = transType.contains(StringDecoder.toString("")) ? "" : "";
		buffer.append(AppUtils.formatField(StringDecoder.toString(""), rcTypAttr));
		
		// add remark of the previously saved payee
		if (payeeSaved && payeeInfo != null) {
			// A previously saved payee keeps its remark in the new record.
			buffer.append(AppUtils.formatField(StringDecoder.toString(""), payeeInfo.remark));
		}
		
		// add payee name
		String payeeName = AppUtils.getTagValue(txnInfo, StringDecoder.toString(""));
		buffer.append(AppUtils.formatField(StringDecoder.toString(""), payeeName));
		
		// add payee phone
		String payeePhone = AppUtils.getTagValue(txnInfo, StringDecoder.toString(""));
		buffer.append(AppUtils.formatField(StringDecoder.toString(""), payeePhone));
		
		String szBankName;
		if (bankSpinner != null) {
			szBankName = bankSpinner.getSelectedItem().toString().trim();
		}
		else {
			// Without a bank spinner, a fixed decoded bank name is used, and that name is also
			// looked up in branchList for the code.
			szBankName = StringDecoder.toString("");
		}
		
		if (branchList == null) {
			return data;
		}
		String szCEBGCode = branchList.getCode(szBankName);
		buffer.append(AppUtils.formatField(StringDecoder.toString(""), szCEBGCode));
		
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + szBankName + StringDecoder.toString("") + szCEBGCode);
		
		// add bank name plus branch name
		EditText ebLocalBankName = (EditText)findViewById(R.id.txtTransRcBankBranch);
		String szLocalBankName = ebLocalBankName != null ? ebLocalBankName.getText().toString().trim() : "";
		
		// Rebuilds the bank-plus-branch text that onActivityResult later splits apart again, for
		// example "BankA" with "North" giving "BankANorth".
		String publicPhone = szBankName + szLocalBankName;
		buffer.append(AppUtils.formatField(StringDecoder.toString(""), publicPhone));
		
		// add province and city info
		String cityName = AppUtils.getTagValue(txnInfo, StringDecoder.toString(""));
		
		// Uses the province spinner when one exists. Otherwise the province is found by searching
		// regionIndex's entries for the city name.
		String provName = provinceSpinner == null ? regionIndex.getProvinceForCity(cityName)
				: provinceSpinner.getSelectedItem().toString().trim();
		buffer.append(AppUtils.formatField(StringDecoder.toString(""), provName));
		buffer.append(AppUtils.formatField(StringDecoder.toString(""), cityName));
		
		// city related code, depending on the transaction type
		String memo;
		// The city code depends on the type: two types look the city up in bankList, two use
		// regionIndex's code, and any other type leaves it empty. Empty lookups fall back to an
		// empty string.
		if (transType.equals(StringDecoder.toString(""))) {
			memo = bankList.getCode(cityName);
			if (memo == null || memo.length() == 0) {
				memo = "";
			}
		}
		else if (transType.equals(StringDecoder.toString(""))) {
			memo = bankList.getCode(cityName);
			if (memo == null || memo.length() == 0) {
				memo = "";
			}
		}
		else if (transType.equals(StringDecoder.toString(""))) {
			memo = regionIndex.getCodeForCity(cityName);
		}
		else if (transType.equals(StringDecoder.toString(""))) {
			memo = regionIndex.getCodeForCity(cityName);
		}		
		else {
			memo = "";
		}
		buffer.append(AppUtils.formatField(StringDecoder.toString(""), memo));
		
		String refer = AppUtils.getTagValue(txnInfo, StringDecoder.toString(""));
		buffer.append(AppUtils.formatField(StringDecoder.toString(""), refer));
		
		buffer.append(AppUtils.formatField(StringDecoder.toString(""), ""));
		buffer.append(AppUtils.formatField(StringDecoder.toString(""), ""));
		buffer.append(AppUtils.formatField(StringDecoder.toString(""), ""));
		
		// add memo
		EditText ebMemo = (EditText)findViewById(R.id.txtTransMemo);
		String szMemo = ebMemo != null ? ebMemo.getText().toString().trim() : "";
		buffer.append(AppUtils.formatField(StringDecoder.toString(""), szMemo));
		
		// This field is added only for a payee that was not picked from the saved list.
		if (payeeSaved == false) {
			buffer.append(AppUtils.formatField(StringDecoder.toString(""), ""));
		}
		
		// Two decoded trailer strings close the record after all the fields.
		data = buffer.append(StringDecoder.toString("")).append(StringDecoder.toString("")).toString();
		return data;					
	}
	
	@Override
	protected void onDestroy() {
		String szTitle = StringDecoder.toString("");
		String szMessage = StringDecoder.toString("");
		AppUtils.logInfo(szTitle, szMessage);
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread's looper. It turns MSG_ERROR messages from showFieldError into a
	 * confirm dialog, ignores other codes, and logs any exception raised while building the
	 * dialog.
	 */
	class MessageHandler extends Handler {
    	
    	public MessageHandler() {
    	}

    	@Override
        public void handleMessage(Message msg) {
    		try {
    			switch (msg.what) {
    			case MSG_ERROR:    			
    				Bundle bundle = msg.getData();
    				String text = bundle.getString(StringDecoder.toString(""));
    				// Captured as final so the button listener can focus the field after the
    				// dialog is dismissed.
    				final int id = bundle.getInt(StringDecoder.toString(""));
    				
    				final ConfirmDialog dialog = new ConfirmDialog(TransferViewActivity.this);
    				dialog.setTitle(StringDecoder.toString(""));
    				dialog.setMessage(text);
    				dialog.setPositiveButton(StringDecoder.toString(""), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The id comes from the view that failed validation. The lookup is
							// null-checked because an id with no view in this layout just skips
							// the focus change.
							View view = findViewById(id);
							if (view != null) {
								view.requestFocus();
							}
						}
					});
    				dialog.show();
    				break;
    				
    			default:
    				break;
    			}
    		}
    		catch (Exception x) {
    			String title = StringDecoder.toString("");
    			String err = StringDecoder.toString("") + x.getMessage();
    			AppUtils.logDebug(title, err);
    		}
    	}
	}
	
	/**
	 * Provinces and their city entries, each entry holding a city code and a city name.
	 */
	class RegionIndex {
		/**
		 * Province names in record order, minus three excluded names. This order is the province
		 * spinner's order and the search order of getCodeForCity.
		 */
		private Vector<String> provinceNames = null;
		/**
		 * Maps each province name to its raw entries, each holding a city code and a city name. A
		 * repeated province name replaces the earlier entries but is listed twice in
		 * provinceNames.
		 */
		private Hashtable<String, Vector<String>> citiesByProvince = null;
		
		/**
		 * Splits the stored data into records. Each one gives a province name and a property
		 * string, which StringSplitter divides into that province's city entries.
		 */
		public RegionIndex(String data) {
			provinceNames = new Vector<String>();
			citiesByProvince = new Hashtable<String, Vector<String>>();			
			Vector<String> items = AppUtils.getRecords(data, StringDecoder.toString(""));
			for (int i = 0; i < items.size(); i++) {
				String item = items.elementAt(i);
				// extract name
				String name = AppUtils.getTagValue(item, StringDecoder.toString(""));
				if (name.equals(StringDecoder.toString(""))
						|| name.equals(StringDecoder.toString(""))
						|| name.equals(StringDecoder.toString(""))) {
					continue;
				}
				provinceNames.add(name);
				// extract properties
				String props = AppUtils.getTagValue(item, StringDecoder.toString(""));
				String[] itemArray = StringSplitter.split(props, "");
				Vector<String> propArray = new Vector<String>();
				for (int j = 0; j < itemArray.length; j++) {
					propArray.add(itemArray[j]);
				}				
				citiesByProvince.put(name, propArray);
			}
		}
		
		public Vector<String> getProvinces() {
			return provinceNames;
		}
		
		/**
		 * Returns a new list of the name parts of the given province's non-empty entries. The
		 * province must be one of getProvinces' names, since only those have entries stored.
		 */
		public Vector<String> getCities(String provName) {
			Vector<String> cities = new Vector<String>();
			
			Vector<String> array = citiesByProvince.get(provName);
			for (int j = 0; j < array.size(); j++) {
				String name = array.get(j);
				if (name != null && name.length() != 0 && name.indexOf("") >= 0) {
					cities.add(name.substring(name.indexOf("") + 1));
				}
			}
			
			return cities;
		}
		
		/**
		 * Searches provinces in list order and entries in stored order. It returns the code part
		 * of the first entry that contains the city text anywhere, or an empty string when none
		 * does. Because this is a substring match, a short name can match an entry for a longer
		 * one.
		 */
		public String getCodeForCity(String city) {
			String code = "";
			boolean ok = false;
			
			for (int i = 0; i < provinceNames.size(); i++) {
				String prov = provinceNames.get(i);
				Vector<String> cities = citiesByProvince.get(prov);
				for (int k = 0; k < cities.size(); k++) {
					String item = cities.get(k);
					if (item != null && item.length() != 0 && item.indexOf(city) >= 0) {
						code = item.substring(0, item.indexOf(""));
						ok = true;
						break;
					}
				}
				
				if (ok) {
					return code;
				}
			}
			
			return code;
		}
		
		/**
		 * Enumerates the Hashtable keys, whose order is unspecified, and returns the first
		 * province with an entry containing the given text. It returns an empty string when there
		 * is no match or when an exception occurs. buildPayeeSaveData passes a city name here.
		 */
		public String getProvinceForCity(String cityCode) {
			String provinceName;

			if(citiesByProvince == null) {
				provinceName = "";
			}
			else {
				try
				{
					// check every province
					Enumeration<String> keys = citiesByProvince.keys();
					while (keys.hasMoreElements()) {
						provinceName = keys.nextElement();
						Vector<String> properties = citiesByProvince.get(provinceName);
						// check every city or area of current province
						for(int i = 0; i < properties.size(); i++) {
							String property = properties.get(i);
							if(property != null && property.contains(cityCode)) {
								String title = StringDecoder.toString("");
								String msg = StringDecoder.toString("") + cityCode + StringDecoder.toString("") + provinceName;
								AppUtils.logDebug(title, msg);
								return provinceName;
							}
						}
					}
					return "";
				}
				catch(Exception x)
				{
					provinceName = "";
				}
			}

			return provinceName;
		}
	}
}
