package android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.syteza.internal.R;

/**
 * This Preference provides a UI widget to display an EditText and a visibility
 * control (optional) for password mode.
 * <p>
 * <p>
 * The EditText always shown in the visible area, the layout is customizable.
 * The EditText has an OnFocusChangeListener, which will update the current text
 * when it loses focus, and a TextWatcher which could be set through its
 * setter method. For password mode, an extra icon is shown besides
 * the EditText area to control the password visibility. The icon is initialized
 * from the visible and invisible password icon attributes. Note that the
 * extra icon requires using the android.R.id.icon resource ID in XML layout.
 * More details of the password mode could be got from {@link #isPasswordMode()}
 * and {@link #enablePasswordMode(boolean)}.
 * </p>
 */
public class InLineEditTextPreference extends Preference
        implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "EditTextInLinePreference";

    private Context mContext;
    private int mLayoutId;

    private Drawable mPwdIcon;
    private Drawable mVisiblePwdIcon;
    private CharSequence mText;
    private CharSequence mHintText;

    private EditText mEditor;
    private ImageView mIcon;
    private boolean mPwdMode;
    private boolean mTextShown = false;
    private TextWatcher mTextWatcher;

    /**
     * mText is refreshed from the editor only when focus is lost, so it can lag text still being
     * typed. getEditorText reads the view directly instead.
     */
    private View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // if lost the focus, update the current input text
            if (!hasFocus) {
                mText = mEditor.getText().toString();
            }
        }
    };

    /** @hide */
    public InLineEditTextPreference(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.InLineEditTextPreference, defStyleAttr,
                defStyleRes);
        // attribute indices: layout, invisible password icon, text, hint,
        // visible password icon, password mode
        mLayoutId = a.getResourceId(0,
                -1);
        mPwdIcon = a.getDrawable(
                5);
        mText = a.getText(1);
        mHintText = a.getText(2);
        mVisiblePwdIcon = a.getDrawable(
                6);
        mPwdMode = a.getBoolean(3,
                false);
        // Every attribute read must come before recycle().
        a.recycle();
    }

    /** @hide */
    public InLineEditTextPreference(Context context, AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /** @hide */
    public InLineEditTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.inLineEditTextPreferenceStyle);
    }

    /** @hide */
    public InLineEditTextPreference(Context context) {
        this(context, null);
    }

    /**
     * set the text watcher for the EditText view.
     *
     * @param textWatcher for edit text
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        // The same watcher instance returns early so it is not added to the current editor twice.
        if (mTextWatcher == textWatcher) {
            return;
        }

        if (mEditor != null) {
            mEditor.removeTextChangedListener(mTextWatcher);
        }
        mTextWatcher = textWatcher;
        // Before the view exists, the watcher is only stored; onCreateView attaches it when the
        // editor is inflated.
        if (mEditor != null) {
            mEditor.addTextChangedListener(mTextWatcher);
        }
    }

    /**
     * Set the text that will show in the EditText view.
     *
     * @param text The text to set in the EditText.
     */
    public void setEditorText(CharSequence text) {
        final boolean changed;
        // Both null counts as unchanged. The comparison uses equals, so a String and a spanned
        // sequence with the same characters may count as changed.
        if (text == null && mText != null) {
            changed = true;
        } else if (text != null && !text.equals(mText)) {
            changed = true;
        } else {
            changed = false;
        }

        if (changed) {
            mText = text;
            if (mEditor != null) {
                mEditor.setText(mText);
            }
            // notifyChanged runs only on a real change, so the bound view is rebuilt from the new
            // mText.
            notifyChanged();
        }
    }

    /**
     * Set the text that will show in the EditText view.
     *
     * @param textResId The text's resource ID to set in the EditText.
     */
    public void setEditorText(int textResId) {
        setEditorText(mContext.getString(textResId));
    }

    /**
     * Get the text shown in the EditText view.
     *
     * @return The text shown in the EditText.
     */
    public CharSequence getEditorText() {
        // This returns the live editor content, not mText, and null before the view has been
        // created.
        if (mEditor != null) {
            return mEditor.getText().toString();
        }
        return null;
    }

    /**
     * Set the hint text that will show in the EditText view.
     *
     * @param text The text shown as the hint in the EditText view.
     */
    public void setEditorHint(CharSequence text) {
        final boolean changed;
        if (text == null && mHintText != null) {
            changed = true;
        } else if (text != null && !text.equals(mHintText)) {
            changed = true;
        } else {
            changed = false;
        }

        if (changed) {
            mHintText = text;
            notifyChanged();
        }
    }

    /**
     * Set the hint text that will show in the EditText view.
     *
     * @param textResId The text's resource ID to set in the EditText view.
     */
    public void setEditorHint(int textResId) {
        setEditorHint(mContext.getString(textResId));
    }

    /**
     * Get the current hint text shown in the EditText view.
     *
     * @return The hint text shown in the EditText view.
     */
    public CharSequence getEditorHintText() {
        if (mEditor != null) {
            // The cached hint is refreshed from the view whenever one exists.
            mHintText = mEditor.getHint();
        }
        return mHintText;
    }

    /**
     * Get the EditText object shown in this preference.
     *
     * @return The reference of EditText view shown in this preference.
     */
    public EditText getEditorView() {
        return mEditor;
    }

    /**
     * Change preference to password mode. When enabled, EditText will show the
     * inline icon for password visibility. When disabled, EditText will hide
     * the icon.
     *
     * @param enable Set the EditText object to password mode by 'true'; otherwise
     *               to non-password mode.
     */
    public void enablePasswordMode(boolean enable) {
        mPwdMode = enable;
        // Switching the mode either way resets the text to hidden.
        mTextShown = false;

        if (mEditor != null) {
            onPasswordModeChange();
        }
    }

    /**
     * Check whether the EditText object currently is in the password mode.
     *
     * @return In the password mode return 'true', otherwise 'false'.
     */
    public boolean isPasswordMode() {
        return mPwdMode;
    }

    /** @hide */
    @Override
    protected View onCreateView(ViewGroup parent) {
        View view;
        // The custom layout is used only for a positive id. The default -1 falls back to the
        // superclass layout, with no editor wiring.
        if (mLayoutId > 0) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(mLayoutId, parent, false);

            mEditor = (EditText)view.findViewById(com.syteza.internal.R.id.editor);
            if (mEditor != null) {
                mEditor.setOnFocusChangeListener(mFocusListener);
                if (mTextWatcher != null) {
                    mEditor.addTextChangedListener(mTextWatcher);
                }

                // Clicks on the editor route to onClick, which brings up the soft keyboard.
                mEditor.setOnClickListener(this);
            }
        } else {
            view = super.onCreateView(parent);
        }

        return view;
    }

    /** @hide */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Without a layout attribute (-1) nothing more is bound. An id of 0 still continues and
        // looks for an editor.
        if (mLayoutId < 0) {
            return;
        }

        // The editor is looked up on every bind, so mEditor follows whichever view is currently
        // bound.
        mEditor = (EditText)view.findViewById(com.syteza.internal.R.id.editor);
        if (mEditor != null) {
            mEditor.setHint(mHintText);
            // Binding rewrites the editor from mText, replacing typed text that a focus loss has
            // not yet copied.
            mEditor.setText(mText);

            // Text is masked only in password mode while the user has not toggled it visible.
            if (mPwdMode && !mTextShown) {
                mEditor.setTransformationMethod(
                        PasswordTransformationMethod.getInstance());
            } else {
                mEditor.setTransformationMethod(
                        HideReturnsTransformationMethod.getInstance());
            }
        }

        mIcon = (ImageView) view.findViewById(android.R.id.icon);
        // The visibility icon appears only in password mode and is hidden otherwise.
        if ((mIcon != null) && mPwdMode) {
            mIcon.setImageDrawable(mTextShown ? mVisiblePwdIcon : mPwdIcon);
            mIcon.setOnClickListener(this);
            mIcon.setVisibility(View.VISIBLE);
        } else if (mIcon != null) {
            mIcon.setVisibility(View.GONE);
        }
    }

    /** @hide */
    @Override
    public void onClick(View v) {
        if (v == mIcon) {
            // password icon clicked
            mTextShown = !mTextShown;
            onPasswordModeChange();
        } else if (v == mEditor) {
            // edit text clicked, pop up the soft keyboard
            InputMethodManager imm = InputMethodManager.peekInstance();
            if (imm != null) {
                mEditor.requestFocus();
                imm.showSoftInput(mEditor, 0, null);
            }
        }
    }

    private void onPasswordModeChange() {
        // The cursor is saved because swapping the transformation method can move it; a negative
        // value means there is no selection to restore.
        int nPos = mEditor.getSelectionEnd();

        if (mTextShown || !mPwdMode) {
            mIcon.setImageDrawable(mVisiblePwdIcon);
            mEditor.setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance());
        } else {
            mIcon.setImageDrawable(mPwdIcon);
            mEditor.setTransformationMethod(
                    PasswordTransformationMethod.getInstance());
        }

        // The icon follows the mode as onBindView sets it.
        if (mPwdMode) {
            mIcon.setOnClickListener(this);
            mIcon.setVisibility(View.VISIBLE);
        } else {
            mIcon.setVisibility(View.GONE);
        }

        // A redraw is scheduled so the new masking shows right away.
        mEditor.postInvalidate();

        if (nPos >= 0) {
            mEditor.setSelection(nPos);
        }
    }

}
