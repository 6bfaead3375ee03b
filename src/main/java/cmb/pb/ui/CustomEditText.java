/*
 * Compound view that inflates a layout holding one EditText and exposes its text through getText
 * and setText. It hides the soft keyboard when the field loses focus or when hideSoftInput is
 * called. It forwards the keyboard's Done action, or IME_NULL as sent for an Enter key, to the
 * registered OnDoneButtonClickListener. On Honeycomb or later it installs a drag listener that
 * accepts every drag event.
 */
package cmb.pb.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmb.pb.R;
import cmb.StringDecoder;

public class CustomEditText extends LinearLayout implements TextWatcher, View.OnClickListener,
            View.OnDragListener, View.OnFocusChangeListener {

    private EditText mEditText;

    public interface OnDoneButtonClickListener {
        void onDone();
    }

    private OnDoneButtonClickListener mOnDoneButtonClickListener = null;


    public CustomEditText(Context paramContext) {
        super(paramContext);

        initView();
    }

    public CustomEditText(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);

        initView();
    }

    private void initView() {


        // Inflated with a null parent and then added with addView, so the XML root's layout
        // parameters are dropped and LinearLayout's default parameters apply.
        View container = View.inflate(getContext(), R.layout.favorite_folder_edit, null);
        mEditText = (EditText) container.findViewById(R.id.user_define_et);
        mEditText.addTextChangedListener(this);

        // The drag listener is set only on Honeycomb or later, the first Android release with
        // View.setOnDragListener.
        if (NewFavoriteActivity.isHoneycombOrLater()) {
            mEditText.setOnDragListener(this);

        }
        mEditText.setOnFocusChangeListener(this);

        addView(container);
        return;
    }

    public void setOnDoneButtonClickListener(OnDoneButtonClickListener paramOnDoneBtnClickListener) {
        // A null listener is ignored, which keeps any earlier listener and editor-action handler
        // in place.
        if (paramOnDoneBtnClickListener !=null) {
            mOnDoneButtonClickListener = paramOnDoneBtnClickListener;
            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (EditorInfo.IME_ACTION_DONE == actionId || actionId == EditorInfo.IME_NULL) {
                             mOnDoneButtonClickListener.onDone();
                        }
                    // Returning false lets the editor still run its default action, such as
                    // closing the keyboard on Done.
                    return false;
                }

            });
        }
    }

    @Override
    public void afterTextChanged(Editable paramEditable) {
    }

    @Override
    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2,
            int paramInt3) {
    }

    @Override
    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2,
            int paramInt3) {
    }

    @Override
    public void onClick(View paramView) {

    }

    @Override
    public boolean onDrag(View paramView, DragEvent paramDragEvent) {

        // Returning true for every event, including the drag start, accepts the drag, so the
        // EditText's own onDragEvent handling is not called.
        return true;
    }

    @Override
    public void onFocusChange(View paramView, boolean paramBoolean) {
        // The keyboard is hidden only when focus is lost; gaining focus does nothing here.
        if (!paramBoolean) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    StringDecoder.toString(""));
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    public boolean hideSoftInput() {
        // Looks up the service through the application context and always returns true.
        InputMethodManager localInputMethodManager = (InputMethodManager) getContext()
                .getApplicationContext().getSystemService(StringDecoder.toString(""));
        localInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        return true;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    /**
     * 设置收藏夹默认的文件名称
     *
     */
    public void setText(String paramString) {

        // A null argument clears the field instead of passing null to setText.
        if (paramString != null) {
            mEditText.setText(paramString);
        }
        else {
            mEditText.setText("");
        }
        return;
    }

}
