/*
 * Wraps a labelled text field in a TextInputLayout, with a clear icon, and reports edits and the
 * Enter key to one optional listener. After each change, the watcher reports valid, then reports
 * empty and hides the clear icon when the trimmed text is blank. On release of Enter, the key
 * listener rejects text of three characters or fewer and otherwise reports the enter event and
 * toggles the soft keyboard. The XML hint goes to the TextInputLayout rather than the EditText.
 */
package com.midador.ui.component;

import android.annotation.TargetApi;
import android.os.Build;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.veldebex.immigration.uscis.casestatus.R;

public class EditTextView extends FrameLayout {
    /**
     * Optional; every callback checks it for null first.
     */
    private OnEditTextViewListener mOnEditTextViewListener;

    private AppCompatEditText mEditTextView;
    private View mClearIconView;
    /**
     * Clearing runs the text watcher, which reports empty and hides this icon.
     */
    private OnClickListener mClearIconClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            mEditTextView.setText(null);

        }
    };

    View.OnKeyListener mOnEnterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                // Counts untrimmed characters, unlike the watcher's blank check. "abc" is reported
                // invalid, while "abcd" and "   a" both count as four and go on to the enter
                // event.
                if (mEditTextView.length() <= 3) {
                    if (mOnEditTextViewListener != null)
                        mOnEditTextViewListener.onEditTextViewInvalid();
                } else {
                    if (mOnEditTextViewListener != null)
                        mOnEditTextViewListener.onKeyboardEnterEvent();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard with HIDE_NOT_ALWAYS as the hide flag; unlike
                    // hideSoftInputFromWindow, this call takes no window token.
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                }
            }
            // Returns false in every case, so the EditText still handles the key itself.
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
            // Fires on every change, before the blank check, so emptying the field gives
            // onEditTextViewValid and then onEditTextViewEmpty.
            if (mOnEditTextViewListener != null)
                mOnEditTextViewListener.onEditTextViewValid();

            // The icon is shown by default and hidden below when the trimmed text is blank.
            mClearIconView.setVisibility(View.VISIBLE);

            if (mEditTextView == null || mEditTextView.getText().toString().trim().length() <= 0) {
                if (mOnEditTextViewListener != null)
                    mOnEditTextViewListener.onEditTextViewEmpty();
                mClearIconView.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Reads no XML attributes, so the layout's own hint and colours stay.
     */
    public EditTextView(Context context) {
        super(context);
        initialize(context);

    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
        readAttributes(context, attrs);
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
        readAttributes(context, attrs);
    }

    /**
     * The layout that wraps the edit field; readAttributes sends the XML hint here.
     */
    private TextInputLayout mInputLayout;

    /**
     * Inflates the layout into this view, then finds the wrapper, the edit field and the icon.
     * Listeners are attached only to the views that were found.
     */
    private void initialize(Context context) {
        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentView = inflateLayout(inflator);

        mInputLayout = findTextInputLayoutView(parentView);
        mEditTextView = findEditTextView(parentView);
        if (mEditTextView != null) {
            mEditTextView.addTextChangedListener(mTextWatcher);
            mEditTextView.setOnKeyListener(mOnEnterKeyListener);
        }

        mClearIconView = findClearIconView(parentView);
        if (mClearIconView != null)
            mClearIconView.setOnClickListener(mClearIconClickListener);
    }

    /**
     * Only attributes set in XML are visited. The hint colour falls back to medium gray and the
     * text colour to the primary colour.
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
                    mEditTextView.setBackgroundResource(resource);
                    break;
                case R.styleable.USCISEditText_uscisHint:
                    String hint = attributes.getString(attribute);
                    if (hint != null)
                        mInputLayout.setHint(attributes.getString(attribute));
                    break;

                case R.styleable.USCISEditText_uscisHintColor:
                    mEditTextView.setHintTextColor(attributes.getColor(attribute,
                            context.getResources().getColor(R.color.medium_gray)));
                    break;

                case R.styleable.USCISEditText_uscisTextColor:
                    mEditTextView.setTextColor(attributes.getColor(attribute,
                            context.getResources().getColor(R.color.colorPrimary)));
                    break;
            }
        }
        attributes.recycle();
    }


    private View inflateLayout(LayoutInflater inflator) {
        // Attaches the layout to this FrameLayout and returns the FrameLayout, so the lookups that
        // follow search its children.
        View parent = inflator.inflate(R.layout.component_edit_text_view, this);
        return parent;
    }

    private AppCompatEditText findEditTextView(View parent) {
        return (AppCompatEditText) parent.findViewById(R.id.component_edit_text_name);
    }

    private TextInputLayout findTextInputLayoutView(View parent) {
        return (TextInputLayout) parent.findViewById(R.id.component_layout_edit_text);
    }

    private View findClearIconView(View parent) {
        return parent.findViewById(R.id.component_edit_text_clear_imageview);
    }


    public void setOnEditTextViewListener(OnEditTextViewListener onEditTextViewListener) {
        this.mOnEditTextViewListener = onEditTextViewListener;
    }

    /**
     * Returns trimmed text, so surrounding spaces are not included.
     */
    public String getTextString() {
        return mEditTextView.getText().toString().trim();
    }

    public void setTextString(String text) {
        mEditTextView.setText(text);
    }


    /**
     * onEditTextViewInvalid comes only from the Enter key length check; valid and empty come from
     * the text watcher.
     */
    public interface OnEditTextViewListener {
        void onEditTextViewValid();

        void onEditTextViewEmpty();

        void onEditTextViewInvalid();

        void onKeyboardEnterEvent();
    }


}
