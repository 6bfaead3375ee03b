/*
 * Full-width pop-up list. The caller passes a mode, a return value and item strings as intent
 * extras. Picking an item returns RESULT_OK with the item's position and the same return value,
 * then closes the screen. A mode other than MODE_OK shows an error alert and no list. The Menu
 * key, or any touch that the list does not consume, also closes it.
 */
package cmb.pb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cmb.pb.R;
import cmb.StringDecoder;
import cmb.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BottomMenuActivity extends BaseActivity {

	private static String mLogTag = StringDecoder.toString("");
	public static final String KEY_TITLE = "";

	public static final String KEY_LIST = "";

	public static final String KEY_VALUE = "";
	public static final String KEY_ACTION = "";
	public static final String KEY_ITEM = "";
	public static final String KEY_INDEX = "";
	public static final int MENU_REQUEST_CODE = 955550108;

	public static int MODE_OK = 0;
	public static int MODE_ERROR = 1;

	int mMode = MODE_OK;
	ArrayList<String> mItems = null;
	ArrayList<Integer> mIcons = null;
	String mReturnValue = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logInfo(mLogTag, StringDecoder.toString(""));
		setContentView(R.layout.bottommenu);

		StringBuffer tErrMessage = new StringBuffer();
		// The list and window width are set only when parsing succeeds; on failure the activity
		// stays open behind the alert.
		if (!parseIntent(tErrMessage)) {
			AppUtils.showAlertDialog(this, StringDecoder.toString(""),
					StringDecoder.toString("") + tErrMessage.toString(),
					StringDecoder.toString(""));
		} else {
			initList();

			// Width is set to the display width so the pop-up spans the screen, and alpha 1.0
			// keeps it opaque.
			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = (int) (display.getWidth()); // 设置宽度
			lp.alpha = 1.0f;
			getWindow().setAttributes(lp);
		}
	}

	private final boolean parseIntent(StringBuffer outErrMessage) {
		boolean tResult = true;
		Intent tFromIntent = getIntent();
		// A missing mode extra defaults to MODE_OK. mReturnValue is null when its extra is missing
		// and is passed back unchanged.
		mMode = tFromIntent.getIntExtra(StringDecoder.toString(""), MODE_OK);
		mReturnValue = tFromIntent.getStringExtra(StringDecoder.toString(""));

		// Under MODE_OK, a missing list extra leaves mItems null, and initList then sets no
		// adapter. MODE_ERROR and any unknown mode both fail, with the mode number appended to the
		// message; mode 1, for example, adds "1".
		if (mMode == MODE_OK) {
			mItems = tFromIntent.getStringArrayListExtra(StringDecoder.toString(""));
		} else if (mMode == MODE_ERROR) {
			tResult = false;
			outErrMessage.append(StringDecoder.toString("") + mMode);
		} else {
			tResult = false;
			outErrMessage.append(StringDecoder.toString("") + mMode);
		}

		return tResult;
	}

	private final void initList() {

		ListView tListView = (ListView) findViewById(R.id.llistview);

		List<Map<String, String>> tListData = new ArrayList<Map<String, String>>();
		if (mItems != null) {
			for (int i = 0; i < mItems.size(); i++) {
				// Each item becomes a one-entry map under the adapter's key, so SimpleAdapter
				// binds it to lItemTitle.
				Map<String, String> tMap = new HashMap<String, String>();

				tMap.put(StringDecoder.toString(""), mItems.get(i));

				tListData.add(tMap);
			}

			SimpleAdapter tAdapter = new SimpleAdapter(this, tListData, R.layout.listitemtemplate_bottommenu,
					new String[] { StringDecoder.toString("") },
					new int[] { R.id.lItemTitle });
			tListView.setAdapter(tAdapter); // 为listview设置适配器(adapter)

			tListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Intent tReturnIntent = new Intent();
					Bundle tBundle = new Bundle();
					// position is the zero-based index into mItems; tapping the third item returns
					// 2.
					tBundle.putInt(StringDecoder.toString(""), position);
					tBundle.putString(StringDecoder.toString(""), mReturnValue);

					tReturnIntent.putExtras(tBundle);
					setResult(RESULT_OK, tReturnIntent);
					finish();
				}
			});
		}
	}

	/**
	 * 处理Activity分派的Menu的点击事件,我们定义Menu菜单的响应事件是关闭Menu
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			finish();
		}
		// After finish on the Menu key, the event still goes to super for default handling.
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 点击事件,就关闭对话框
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes the touch.
		finish();
		return true;
	}
}
