/*
 * Startup screen that checks a record from the app registry against the configured value, then
 * either shows a confirmation dialog or moves straight on. onCreate reads an auto-open flag and a
 * target class from the intent extras, pulls fields from the registry record with
 * UiUtils.getField, compares them with AppConfig.value through UiUtils.matches, and sets state.
 * Any state other than the initial 44 posts a message to DialogHandler, which later asks
 * createDialog for a ConfirmDialog built from that same state field. If state stays 44,
 * launchTargetAndFinish runs at once; onResume finishes or launches for states 11 and 22 once
 * dialogShown is set.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class StartupActivity extends BaseActivity {
    /**
     * Shared by the static decodeString, which reads one consecutive run of entries for each
     * string. The key1 argument picks where the run starts, so the position of every entry matters
     * to every call.
     */
    static final short[] scrambleTable = {72,103,-98,-19,-1810,-1771,-1780,-1802,-1768,-1767,-1780,-1777,-1801,-1798,-1745,-1816,-1788,-1768,-1782,-1769,-1798,-1796,-1784,-1773,-1789,-1782,-1705,-1852,-1796,-1783,-1780,-1786,-1727,-1833,-1780,-1755,-1798,-1796,-1784,-1773,-1789,-1782,-1804,-1790,-1791,-1749,-1810,-1774,-1794,-1766,-1786,-1784,-1766,-1804,-1790,-1786,-1782,-1741,-1816,-1797,-1784,-1781,-1780,-1793,-1702,-1784,-1810,-1771,-1780,-1802,-1768,-1747,-1817,-1800,-1772,-1796,-1770,-1794,-1788,-1793,-1741,-1820,-1778,-1794,-1774,-1784,-1781,-1755,-1798,-1796,-1784,-1773,-1789,-1782,-1756,-1801,-1796,-1787,-1766,-1796,-1727,-1796,-1773,-1797,-1780,-1777,-1778,-1729,-1842,-1788,-1789,-1768,-1792,-1789,-1713,-1834,-1785,-1800,-1772,-1789,-1782,-1719,-1823,-1770,-1779,-1801,-8394,6024,2391,-2062,-12887,10191,-6021,10614,-1782,-1755,-1802,-1797,-1784,-1764,-1800,-1785,-1707,-1784,-2160,-4096,-1508,15985,-10413,-10336,563,21750,10467,-1782,-1743,-1827,-1770,-1783,-1804,-1762,-1722,-1784,-1824,-1789,-1768,-1796,-1701,-1861,-1784,-1786,-1778,-1771,-1794,-1707,-1868,-1778,-1771,-1780,-1802,-1768,-1714,-1850,-1795,-1772,-1784,-1824,-1789,-1768,-1796,-1701,-1861,-1784,-1704,-1868,-1778,-1771,-1780,-1802,-1768,-1714,-1866,-1772,-1790,-1791,-1774,-1802,-1779,-1699,-1869,-1770,-1779,-1801,-1696,-1861,-1784,-1788,-1699,-1866,-1769,-1798,-1711,-1840,-1802,-1768,-1794,-1713,29015,-1783,-25201,27678,-2825,9769,-2621,2834,-1560,-12887,30865,-1835,-1782,-1778,-1757,-1810,-1771,-1780,-1802,-1768,19647,-1783,-29791,-1782,-1753,-1800,-1803,-1781,-1769,-1722,-1784,-1782,-1740,-1830,-1770,-1779,-1802,-1768,-1722,-1784,-11368,11652,-4393,2182,-7713,-5007,1061,24859,-1806,-1801,-1750,-1798,-1796,-1774,-1789,-1782,-1757,-1804,-1790,-1786,-1782,-1756,-1816,-1778,-1784,-1711,-1784,-1813,-1798,-1747,-1817,-1780,-1784,-1772,-1796,-1785,-1788,-1702,-1828,-1810,-1771,-1780,-1802,-1768,-1755,-1820,-1775,-1792,-1713,-1800,-26544,-16301,15933,-12887,5475,-9639,-1249,-1789,10359,-11424,15919,10497,-30630,6087,-2115,-12887,8328,-11918,9345,-12887,30884,-30884,6087,-2258,-8361,-10607,14095,-12040,5253,-10834,-3417,13130,-18537,11517,-13363,20940,-26430,1551,-9970,1061,-1824,-1789,-1768,-1796,-1701,-1853,-1792,-1786,-1768,-1785,-1714,-1868,-1778,-1771,-1780,-1802,-1768,-1714,-1850,-1795,-1772,-1784,-1824,-1789,-1768,-1796,-1715,-1846,-1769,-1800,-1751,-1769,-1797,-1817,-1780,-1784,-1786,-1714,-1808,-1813,-1798,-1750,-1805,-1800,-1762,-1722,-1784,-1800,-1782,-1755,-1802,-1797,-1785,-1775,-1775,-1722,-1784,-1820,-1780,-1781,-1791,-1761,-1810,-1771,-1780,-1802,-1768,-1782,-1756,-1816,-1764,-1800,-1785,-1707,-1784,-26430,1551,-9970,1061,24859,-1811,-1788,-1778,-1787,-1791,-1775,-1760,-1798,-1796,-1784,-1773,-1789,-1782,-1792,-1790,-1736,-1816,-1797,-1784,-1834,-1762,-1785,-1794,-1787,-1772,-1789,-1782,-1810,-1771,-1780,-1802,-1768,-1755,-1820,-1775,-1792,-7379,-699,1061,579,-3892,-1992,-1447,-5007,1061,24873,-28107,-14359,15554,-12887,18350,-1813,-1798,-1747,-1817,-1780,-1784,-1772,-1796,-1785,-1788,-1702,-1828,-1810,-1771,-1780,-1802,-1768,-1755,-1820,-1775,-1792,-1713,-1774,-1856,-1793,-1700,-1852,-1791,-1786,-1787,-1788,-1708,-12887,5088,-7265,5597,-1773,-1812,29015,-1783,-1783,-25201,-1784,-1781,-1747,-1816,-1788,-1768,-1782,-1769,-1798,-1796,-1784,-1773,-1789,-1782,-1731,-22041,-1591,-8041,1018,-15032,141,-2092,5704,-3325,1061,24859,-1813,-1798,-1745,-1816,-1788,-1768,-1782,-1769,-1798,-1796,-1784,-1773,-1789,-1782,-1705,-1852,-1796,-1783,-1780,-1786,-1727,-1824,-1789,-1768,-1796,-1701,-1866,-1772,-1790,-1791,-1696,-1868,-1778,-1771,-1780,-1802,-1768,-1714,-1850,-1795,-1772,-1784,-1816,-1788,-1768,-1782,-1769,-1798,-1796,-1784,-1773,-1789,-1782};
    /**
     * Not final, and several calls derive a decodeString length from it. For example, 106 & 0x1c
     * is 8 (9 chars), 106 & 0x1f is 10 (11 chars) and 106 >>> 2 is 26 (27 chars), so changing it
     * changes those strings.
     */
    static int seed = 106;
	/**
	 * Computed once at class initialization; OpenLinkListener reads it in its error path.
	 */
	static String TAG = decodeString((short)531,65207,(byte)13);
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * that thread's looper after the current callback returns.
	 */
	private DialogHandler  handler =  new DialogHandler(this);
	/**
	 * Starts at 44. onCreate may move it to 11, 22, 33 or 55, and createDialog and onResume branch
	 * on it. A value still at 44 after onCreate sends the activity straight to
	 * launchTargetAndFinish.
	 */
	private int state = 44;
	/**
	 * Activity class taken from the intent extras. It is left null when the extra is absent or
	 * reading the extras throws, and then launchTargetAndFinish only finishes.
	 */
	private Class<Activity> target = null;
	/**
	 * True only when the intent extra equals the decoded constant. It decides whether PrefsStore
	 * is read and written and whether launchTargetAndFinish starts target.
	 */
	private boolean autoOpen = false;
	/**
	 * Set by onCreate and by DialogHandler after it shows a dialog; onResume does nothing until it
	 * is true.
	 */
	public boolean dialogShown = false;
	private String primaryValue = "";
	private String configValue = "";
	private String secondaryValue = ""; 
	/**
	 * Package-private so OpenLinkListener can pass it to openUrl. It is filled from the registry
	 * record only when one exists.
	 */
	String url = ""; 
	/**
	 * Record field that state 33 shows as the dialog text.
	 */
	private String message = "";

	// Opens the given link in a new task; shows the error message if that fails.
	static void openUrl(StartupActivity activity, String link) {
		try {
			Uri uri = Uri.parse(link);
			Intent intent = new Intent(decodeString((short)496,65195,(byte)25), uri);
			// The intent is started from the application context rather than an activity, and
			// Android requires FLAG_ACTIVITY_NEW_TASK in that case.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.getApplicationContext().startActivity(intent);
		} catch (Exception e) {
			decodeString((short)(scrambleTable[549]+1),65223,(byte)(seed&0x1c));
			UiUtils.logError();
			// If getMessage returns null, string concatenation puts the text null between the two
			// decoded parts.
			UiUtils.showMessage(activity, decodeString((short)453,28953,(byte)9) + e.getMessage() + decodeString((short)518,65251,(byte)0));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Each lifecycle callback builds two decoded strings and then calls UiUtils.trace before
		// or after delegating to the superclass.
		decodeString((short)531,65207,(byte)13);
		decodeString((short)340,65181,(byte)9);
		UiUtils.trace();

		super.onCreate(savedInstanceState);
		
        // requestWindowFeature must run before setContentView or Android throws, so the window
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.app_startup);
		
		// findViewById returns null when the layout has no such view, so the title bar is hidden
		// only if it is present.
		View titleBar = this.findViewById(R.id.title_bar);
		if (null != titleBar)
			titleBar.setVisibility(View.GONE);
		Intent intent = getIntent();
		// A missing extras bundle throws NullPointerException and a wrongly typed extra throws
		// ClassCastException. Both go to the catch, which resets target and autoOpen to their
		// defaults.
		try {
			String autoOpenValue = (String) intent.getExtras().get(decodeString((short)518,65187,(byte)5));
	        autoOpen = autoOpenValue != null && decodeString((short)412,65203,(byte)0).equals(autoOpenValue);
	        // This unchecked cast is why the method carries @SuppressWarnings.
	        target = (Class<Activity>) intent.getExtras().get(decodeString((short)148,65193,(byte)6));
		} catch (Exception e) {
			decodeString((short)(scrambleTable[549]+1),65223,(byte)(seed&0x1c));
			UiUtils.logError();
			target = null;
			autoOpen = false;
		}
		decodeString((short)184,65225,(byte)(seed&0x1f));
		decodeString((short)219,65223,(byte)(seed>>>2));
		AppContainer.getInstance().registry.items.size();
		UiUtils.log();
		
		// Registry record. When it is null or empty the whole block is skipped, state stays 44 and
		// the activity moves on without a dialog.
		String c = AppContainer.getInstance().registry.get(decodeString((short)134,65207,(byte)9));
		if(c!=null&&!c.equals("")){
			decodeString((short)184,65225,(byte)(seed&0x1f));
			decodeString((short)304,65221,(byte)23);
			UiUtils.log();
			primaryValue = UiUtils.getField(c, decodeString((short)(scrambleTable[150]+1),65225,(byte)9));
			// Removes the first two characters when the value begins with the decoded prefix, so
			// the later comparisons use the shortened value.
			if(primaryValue.length()>0&&primaryValue.startsWith(decodeString((short)412,65212,(byte)0))) primaryValue = primaryValue.substring(2);
			secondaryValue = UiUtils.getField(c, decodeString((short)161,65215,(byte)13));
			// configValue comes from AppConfig, not from the record; primaryValue and
			// secondaryValue are both compared against it below.
			configValue = AppConfig.value;
			url = UiUtils.getField(c, decodeString((short)593,65207,(byte)(seed&0x1c)));
			message =UiUtils.getField(c,decodeString((short)323,65214,(byte)12));
			String storedValue = "";
			// Reads the value saved by an earlier launch before overwriting it with the current
			// primaryValue. This order lets the second branch below detect a change since that
			// launch.
			if(this.autoOpen){
				try {
					storedValue = PrefsStore.getInstance().getString(decodeString((short)0,65214,(byte)11));
				} catch (Exception e) {
					decodeString((short)(scrambleTable[549]+1),65223,(byte)(seed&0x1c));
					UiUtils.logError();
					decodeString((short)531,65207,(byte)13);
					decodeString((short)(seed&0xbf),65221,(byte)21);
					e.getMessage();
					UiUtils.log();
				}
				// Kept in its own try, so a failed read above does not stop the new value from
				// being written.
				try {
					PrefsStore.getInstance().putString(decodeString((short)0,65214,(byte)11), primaryValue);
				} catch (Exception e) {
					decodeString((short)(scrambleTable[549]+1),65223,(byte)(seed&0x1c));
					UiUtils.logError();
					decodeString((short)531,65207,(byte)13);
					decodeString((short)585,65209,(byte)21);
					e.getMessage();
					UiUtils.log();
				}
			} else {
				// Without auto-open, storedValue comes from fixed keys. index is 106 & 0x1df = 74,
				// base is 0xfe95 | 74 = 0xfedf, and base & 2 = 2, so decodeString returns three
				// characters.
				short index = (short)(seed&0x1df);
				int base = 0xfe95 | index;
				storedValue = decodeString(index, base, (byte)(base & 2));
			}
	        decodeString((short)531,65207,(byte)13);
	        decodeString((short)68,65177,(byte)15);
	        decodeString((short)513,65168,(byte)17);
		    UiUtils.log();
			// First branch: the flag field equals the decoded constant and secondaryValue matches
			// configValue. It takes precedence over the primaryValue check below and leads to
			// state 11.
			if(decodeString((short)412,65203,(byte)0).equals(UiUtils.getField(c, decodeString((short)555,65209,(byte)14)))  && UiUtils.matches(secondaryValue, configValue)) {
				decodeString((short)184,65225,(byte)(seed&0x1f));
				decodeString((short)241,65223,(byte)22);
				UiUtils.log();
				state = 11;
				// The message is only queued here; DialogHandler builds the dialog after onCreate
				// has returned.
				Message msg = new Message();
	        	msg.what = state;
				handler.sendMessage(msg);
			} else if(decodeString((short)412,65203,(byte)0).equals(UiUtils.getField(c, decodeString((short)555,65209,(byte)14)))  && UiUtils.matches(primaryValue, configValue) && !primaryValue.equals(storedValue)) {
				String status = UiUtils.getField(c, decodeString((short)360,65227,(byte)9));
				if(decodeString((short)412,65203,(byte)0).equals(status)) {
					decodeString((short)184,65225,(byte)(seed&0x1f));
					decodeString((short)435,65223,(byte)23);
					UiUtils.log();
					Message msg = new Message();
		        	// Sending before assigning state still works, because the handler runs after
		        	// onCreate returns, and by then createDialog sees 22.
		        	msg.what = 22;
					handler.sendMessage(msg);
					state = 22;
					
				}else {
					decodeString((short)184,65225,(byte)(seed&0x1f));
					decodeString((short)21,65223,(byte)21);
					UiUtils.log();
					// The state 33 message is queued only under this condition, but state and
					// dialogShown change either way; onResume takes no action for state 33.
					if(message!=null&&!"".equals(status.trim())) {
						Message msg = new Message();
			        	msg.what = 33;
						handler.sendMessage(msg);
					}
					state = 33;
					dialogShown = true;
				}
			} else {
				// With auto-open, no dialog is queued and state stays 44, so launchTargetAndFinish
				// runs at the end of onCreate. Otherwise state 55 shows a dialog.
				if(!autoOpen){
					decodeString((short)184,65225,(byte)(seed&0x1f));
					decodeString((short)412,65223,(byte)-scrambleTable[3]);
					UiUtils.log();
					Message msg = new Message();
		        	msg.what = 55;
					handler.sendMessage(msg);
					state = 55;
				}	
				dialogShown = true;
			}
			
		} else {
			decodeString((short)184,65225,(byte)(seed&0x1f));
			decodeString((short)(seed+4),65221,(byte)(seed&0xb0));
			UiUtils.log();
		}
		// Reached on every path. Only the no-record case and the auto-open fallthrough leave state
		// at 44.
		if(state == 44)
			launchTargetAndFinish();
	}
	@Override
	protected void onStart() {
		decodeString((short)531,65207,(byte)13);
		decodeString((short)174,65181,(byte)8);
        UiUtils.trace();
        super.onStart();
	}
	@Override
	protected void onRestart() {
		decodeString((short)531,65207,(byte)13);
		decodeString((short)463,65181,(byte)(seed&0x1f));
        UiUtils.trace();
        super.onRestart();
	}
	@Override
	protected void onResume() {
		decodeString((short)531,65207,(byte)13);
		decodeString((short)193,65181,(byte)9);
        UiUtils.trace();
        super.onResume();
		// Until a dialog path has set dialogShown, resuming only traces.
		if(!dialogShown)
			return;
		// State 11 closes the activity and state 22 continues to the target; states 33 and 55 take
		// no action here.
		if (state == 11)
			finish();
		else if (state == 22)
			launchTargetAndFinish();
	}
	/**
	 * When autoOpen is false this only finishes. When it is true and target is null, it traces and
	 * finishes. Otherwise it starts target, runs UiUtils.applyTransition right after
	 * startActivity, and then finishes.
	 */
	final void launchTargetAndFinish() {
		if (autoOpen){
			if (target == null)
			{
				decodeString((short)531,65207,(byte)13);
				decodeString((short)393,65182,(byte)22);
		        UiUtils.trace();
				finish();
				return;
			}
			Intent targetIntent = new Intent();
			targetIntent.setClass(this, target);
			startActivity(targetIntent);
			UiUtils.applyTransition(this);
		}
		finish();
	}
	protected void onFreeze(Bundle outState) {
		decodeString((short)531,65207,(byte)13);
		decodeString((short)444,65181,(byte)9);
        UiUtils.trace();
	}
	@Override
	protected void onPause() {
		decodeString((short)531,65207,(byte)13);
		decodeString((short)348,65181,(byte)8);
        UiUtils.trace();
        super.onPause();
	}
	@Override
	protected void onStop() {
		decodeString((short)531,65207,(byte)13);
		decodeString((short)311,65181,(byte)7);
        UiUtils.trace();
        super.onStop();
	}
	@Override
	protected void onDestroy() {
		decodeString((short)531,65207,(byte)13);
		decodeString((short)541,65181,(byte)(seed&0x1f));
        UiUtils.trace();
        super.onDestroy();
	}
	/**
	 * Holds the activity through a WeakReference, so a queued message does not by itself keep the
	 * activity reachable. The message code picks a path, but the dialog content comes from the
	 * activity's state field.
	 */
	static final class DialogHandler extends Handler{
		private static final short[] scrambleTable = { 50,-89,87,29,3632,-3632,-1280,-1298 };
		private static int key = 5;
		private WeakReference<StartupActivity> activityRef;
		public DialogHandler(StartupActivity activity){
			if (null != activity)
				activityRef = new WeakReference<StartupActivity>(activity);
		}
        @Override
        public final void handleMessage(Message msg) {
        	// activityRef stays null only when the constructor got null, and then every message is
        	// dropped.
        	if (null == activityRef)
        		return;
        	StartupActivity activity = activityRef.get();
        	// Codes 11, 22, 33 and 55 run the same steps. Which dialog appears depends on
        	// activity.state when the message is handled, not on msg.what.
        	switch (msg.what) {
        		case 11:
        			ConfirmDialog dialog11 = activity.createDialog();
        			dialog11.show();
        			activity.dialogShown = true;
            		break;
        		case 22:
        			ConfirmDialog dialog22 = activity.createDialog();
        			dialog22.show();
        			activity.dialogShown = true;
            		break;
        		case 33:
        			ConfirmDialog dialog33 = activity.createDialog();
        			dialog33.show();
        			activity.dialogShown = true;
            		break;
        		case 55:
        			ConfirmDialog dialog55 = activity.createDialog();
        			dialog55.show();
        			activity.dialogShown = true;
            		break;
        		case 2:
        			// Code 2 reads a string from the message's Bundle under a decoded key and
        			// shows it with UiUtils.showDetail, together with two decoded labels.
        			Bundle data2 = msg.getData();
        			// With key at 5, these come to 0, 1 and 1, the small first arguments that this
        			// class's decodeString expects.
        			byte b0 = (byte)(key-5);
        			byte b1 = (byte)b0;
        			String value = data2.getString(decodeString(b0,b1,b1).intern());
        			byte b2 = (byte)(key-4);
        			String label = decodeString(b2,(byte)b2,38060).intern();
        			byte b4 = (byte)(key-4);
        			UiUtils.showDetail(activity,label,value,decodeString(b4,(byte)(b4+1),30721).intern());
            		break;

        	}
        }
        // Decodes a short obfuscated string from this handler's table.
        private static String decodeString(short key1, short key2, int key3) {
    		// Builds 3 - key1 chars, so key1 0 gives three and 1 gives two. The first char is key3
    		// + 109, and each next one adds scrambleTable[6 - key2], then the following entries,
    		// plus 1286.
    		int current = key3 + 109;
    		char[] chars = new char[3 - key1];
    		int count = 0;
    		int index = 5 - key2;
    		while (true) {
    			chars[count++] = (char) current;
    			index++;
    			if (count == chars.length)
    				return new String(chars);
    			current = current 
    			+ scrambleTable[index] 
    			+ (1276 + 10);
    		}
    	}

	}
	/**
	 * Builds a new ConfirmDialog on every call, choosing text and buttons from state. All branches
	 * share the same title. Any unmatched state, including 44, gets the final single-button
	 * dialog.
	 */
	public final ConfirmDialog createDialog(){
		if (state == 11) {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTitle(decodeString((short)78,43973,(byte)3));
			// The message places primaryValue, configValue and secondaryValue between decoded
			// fragments.
			dialog.setMessage(decodeString((short)331,39985,(byte)(seed&0x1c)) 
					+ primaryValue 
					+ decodeString((short)245,0,(byte)4) 
					+ configValue
					+ decodeString((short)(seed>>>1),65248,(byte)11) 
					+ secondaryValue
					+ decodeString((short)281,0,(byte)36));
			dialog.positiveText = decodeString((short)75,34462,(byte)1);
			// The positive button opens url through OpenLinkListener, and the negative button
			// finishes the activity through CloseListener.
			dialog.positiveListener = new OpenLinkListener(this);
			dialog.negativeText = decodeString((short)351,43830,(byte)3);
			dialog.negativeListener = new CloseListener(this);
			return dialog;			
		}
		else if (state == 22) {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTitle(decodeString((short)78,43973,(byte)3));
			
			dialog.setMessage(decodeString((short)331,39985,(byte)(seed&0x1c)) 
					+ primaryValue 
					+ decodeString((short)166,0,(byte)5) 
					+ configValue
					+ decodeString((short)368,0,(byte)8));
			
			dialog.positiveText = decodeString((short)371,34462,(byte)3);
			// Both listeners get this activity, and the negative one also gets the dialog itself.
			dialog.positiveListener = new RetryClickListener(this);
			dialog.negativeText = decodeString((short)351,43830,(byte)3);
			dialog.negativeListener = new DismissTaskClickListener(this, dialog);
			return dialog;
		} 
		else if (state == 33) {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTitle(decodeString((short)78,43973,(byte)3));
			
			// Shows the record's message field unchanged, with no decoded text added.
			dialog.setMessage(message);
			
			// This branch and the ones after it use only a neutral button. Its decodeString key1
			// is read from scrambleTable[0] rather than written as a literal.
			dialog.neutralText = decodeString((short)scrambleTable[0],34462,(byte)4);
			dialog.neutralListener = new OpenUriClickListener(this, dialog);
			dialog.negativeText = decodeString((short)351,43830,(byte)3);
			dialog.negativeListener = new DismissDialogClickListener(this, dialog);
			return dialog;
		}
		else if (state == 55) {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTitle(decodeString((short)78,43973,(byte)3));
			dialog.setMessage(decodeString((short)125,40548,(byte)15));
			dialog.neutralText = decodeString((short)scrambleTable[0],34462,(byte)4);
			dialog.neutralListener = new CancelDialogClickListener(this, dialog);
			return dialog;
		}
		else {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTitle(decodeString((short)78,43973,(byte)3));
			dialog.setMessage(decodeString((short)471,38882,(byte)(seed&0x1c)));
			dialog.neutralText = decodeString((short)scrambleTable[0],34462,(byte)4);
			// Default branch for any state value not matched above.
			dialog.neutralListener = new CloseDialogClickListener(this, dialog);
			return dialog;
		}
	}
    // Decodes an obfuscated string from the class table.
    static String decodeString(short key1, int key2, byte key3) {
		// Produces key3 + 1 chars. The first char is 65292 - key2. Each next char subtracts
		// table[597 - key1], then the following entries in turn, plus 1783; for example, key1 531
		// reads from table[66] onward. The result is interned, so repeated calls with the same
		// keys return the same String instance.
		short[] table = scrambleTable;
		int index = 596 - key1;
		int current = 65292 - key2;
		int count = 0;
		int length = key3 + 1;
		char[] chars = new char[length];
		while (true) {
			index++;
			chars[count++] = (char) current;
			if (count == length)
				return new String(chars).intern();
			current = current - table[index] - 1783;
		}
	}
}
