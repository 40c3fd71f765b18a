/*
 * Provides an input field for a case number, made from an inflated layout that holds an EditText,
 * a clear icon and a scan icon. It passes edits, the Enter key and scan taps on to one optional
 * listener. After each text change, the watcher reports valid, then reports empty if the trimmed
 * text is blank, and shows either the clear icon or the scan icon. The attribute-taking
 * constructors call initialize before readAttributes, because the attributes are applied to the
 * EditText that initialize finds.
 */
package com.midador.ui.component;

import android.annotation.TargetApi;
import android.os.Build;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.veldebex.immigration.uscis.casestatus.R;

public class CaseNumberEditTextView extends FrameLayout {
    /**
     * Optional. Every callback checks it for null, and the 13-character cut in the watcher only
     * happens while it is set.
     */
    private OnCaseNumberViewListener mOnCaseNumberListener;

    private EditText mCaseNumberEditTextView;
    private View mClearIconView;
    private View mScanIconView;
    /**
     * Setting the text to null runs the text watcher, which reports empty and switches back to the
     * scan icon.
     */
    private OnClickListener mClearIconClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            mCaseNumberEditTextView.setText(null);
        }
    };

    /**
     * Only passes the tap on; what a scan does is up to the listener.
     */
    private OnClickListener mScanIconClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOnCaseNumberListener != null)
                mOnCaseNumberListener.onScanIconClicked();
        }
    };

    /**
     * Acts only on the release of Enter, so a press and its release trigger the listener once. It
     * returns false in both branches, so the EditText still handles the key itself.
     */
    View.OnKeyListener mOnEnterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                if (mOnCaseNumberListener != null)
                    mOnCaseNumberListener.onKeyboardEnterEvent();
                // Hides the soft keyboard using the window token of the view that received the
                // key, even when no listener is set.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
            return false;
        }
    };


    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires on every change, including one that empties the field, so the listener then
            // gets onCaseNumberValid followed by onCaseNumberEmpty.
            if (mOnCaseNumberListener != null)
                mOnCaseNumberListener.onCaseNumberValid();

            // The default is clear icon shown and scan icon hidden. The block below reverses this
            // for blank text; for example "  " trims to empty and shows the scan icon again.
            mClearIconView.setVisibility(View.VISIBLE);
            mScanIconView.setVisibility(View.GONE);

            if (mCaseNumberEditTextView == null || mCaseNumberEditTextView.getText().toString().trim().length() <= 0) {
                if (mOnCaseNumberListener != null)
                    mOnCaseNumberListener.onCaseNumberEmpty();
                mClearIconView.setVisibility(View.GONE);
                mScanIconView.setVisibility(View.VISIBLE);
            }

            // Input is cut to its first 13 characters, but only while a listener is set. Pasting
            // 15 characters keeps 13. The setText call re-enters this method with 13 characters,
            // which stops the recursion; the cursor then goes back to the end.
            if (s.length() > 13) {
                if (mOnCaseNumberListener != null) {
                    mCaseNumberEditTextView.setText(s.subSequence(0, 13));
                    mCaseNumberEditTextView.setSelection(13);
                    // setText has already re-run this watcher synchronously, so the listener gets
                    // onCaseNumberValid for the 13-character text before this callback.
                    mOnCaseNumberListener.onCaseNumberExceeding13Chars();
                }

            }


        }
    };


    public interface OnCaseNumberViewListener {
        void onCaseNumberValid();

        void onCaseNumberEmpty();

        void onCaseNumberExceeding13Chars();

        void onScanIconClicked();

        void onKeyboardEnterEvent();
    }

    /**
     * Reads no XML attributes, so the inflated layout keeps its own background, hint and colours.
     */
    public CaseNumberEditTextView(Context context) {
        super(context);
        initialize(context);
    }

    public CaseNumberEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
        readAttributes(context, attrs);
    }

    public CaseNumberEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CaseNumberEditTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
        readAttributes(context, attrs);
    }

    /**
     * Inflates the layout into this view, then looks up the child views and wires them. The null
     * checks let a layout that lacks an id skip that wiring instead of throwing.
     */
    private void initialize(Context context) {
        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentView = inflateLayout(inflator);
        mCaseNumberEditTextView = findCaseNumberEditTextView(parentView);
        if (mCaseNumberEditTextView != null) {
            mCaseNumberEditTextView.addTextChangedListener(mTextWatcher);
            mCaseNumberEditTextView.setOnKeyListener(mOnEnterKeyListener);
        }

        mClearIconView = findClearIconView(parentView);
        if (mClearIconView != null)
            mClearIconView.setOnClickListener(mClearIconClickListener);

        mScanIconView = findScanIconView(parentView);
        if (mClearIconView != null)
            mScanIconView.setOnClickListener(mScanIconClickListener);

    }

    /**
     * Only attributes actually set in XML appear in the index loop. The background falls back to
     * the rounded text box drawable, a null hint leaves the layout's hint in place, and the colour
     * lookups fall back to resource colours.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        int resource = R.drawable.roundedshapetextbox;
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.USCISEditText);
        for (int i = 0; i < attributes.getIndexCount(); i++) {
            int attribute = attributes.getIndex(i);
            // attribute indexes within the USCISEditText styleable
            switch (attribute) {
                case R.styleable.USCISEditText_uscisBackground:
                    resource = attributes.getResourceId(attribute, R.drawable.roundedshapetextbox);
                    mCaseNumberEditTextView.setBackgroundResource(resource);
                    break;
                case R.styleable.USCISEditText_uscisHint:
                    String hint = attributes.getString(attribute);
                    if (hint != null)
                        mCaseNumberEditTextView.setHint(attributes.getString(attribute));
                    break;

                case R.styleable.USCISEditText_uscisHintColor:
                    mCaseNumberEditTextView.setHintTextColor(attributes.getColor(attribute,
                            context.getResources().getColor(R.color.lighter_red)));
                    break;

                case R.styleable.USCISEditText_uscisTextColor:
                    mCaseNumberEditTextView.setTextColor(attributes.getColor(attribute,
                            context.getResources().getColor(R.color.colorPrimary)));
                    break;
            }
        }
        // Returns the TypedArray to the system after the loop; it must not be read after this.
        attributes.recycle();
    }

    private View inflateLayout(LayoutInflater inflator) {
        // With a non-null root this inflate attaches the layout to this FrameLayout and returns
        // the FrameLayout, so the later findViewById calls search its children.
        View parent = inflator.inflate(R.layout.component_case_number_view, this);
        return parent;
    }

    private EditText findCaseNumberEditTextView(View parent) {
        return (EditText) parent.findViewById(R.id.component_case_number_edit_text);
    }

    private View findClearIconView(View parent) {
        return parent.findViewById(R.id.component_case_number_clear_imageview);
    }

    private View findScanIconView(View parent) {
        return parent.findViewById(R.id.component_case_number_scan_imageview);
    }

    public void setOnCaseNumberViewListener(OnCaseNumberViewListener onCaseNumberViewListener) {
        this.mOnCaseNumberListener = onCaseNumberViewListener;
    }

    /**
     * Returns trimmed text, so leading and trailing spaces typed by the user are not included.
     */
    public String getTextString() {
        return mCaseNumberEditTextView.getText().toString().trim();
    }

    /**
     * Runs the text watcher like typing does, so a longer value is cut to 13 characters when a
     * listener is set, and the callbacks fire.
     */
    public void setTextString(String text) {
        mCaseNumberEditTextView.setText(text);
    }
}
