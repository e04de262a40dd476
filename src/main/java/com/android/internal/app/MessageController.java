/*
 * Builds the content panel of a message dialog in one of three forms: a warning panel showing a
 * message, paired items or an icon, plus an optional check box; an information panel that joins
 * titles and messages into one text; or a text editor with prompt and error lines. Each setter
 * stores its value in a field and, if the matching view already exists, pushes the value into it
 * at once. The setupContent override later inflates the layout chosen by mType and replays the
 * stored values into the new views. MessageParams gathers the same values and hands them over
 * through its setters in apply. An editor error clears itself after a delay through a posted
 * Runnable, which onDismiss removes.
 */
package com.android.internal.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syteza.internal.R;

/**
 * Internal controller used to customize message dialog's content panel
 */
public class MessageController extends DialogController {
    private static final String TAG = MessageController.class.getSimpleName();
    private final static boolean DEBUG = false;

    private final static String CHAR_NEWLINE = "\n";
    private final static String CHAR_SPACE = " ";
    /**
     * Milliseconds an editor error stays visible before mRevertEditorErrorState clears it; passed
     * to postDelayed.
     */
    private final static int EDITOR_ERROR_MSG_SHOW_TIME = 2000;

    /**
     * Read from resources in the constructor; in the information text it sits between a title and
     * its message, followed by CHAR_SPACE.
     */
    private final String CHAR_SEPARATOR;

    /**
     * Chooses the panel in setupContent: 0 warning, 1 information, 2 editor. Any other value
     * builds no content view, so the panel is hidden unless a list exists.
     */
    private int mType;

    /** Detailed information */
    private int mInfoLayout;
    /**
     * Parallel arrays: the information view reads mItemsMessage at each title's index, and the
     * warning view adds one row per title only when both arrays are non-empty.
     */
    private CharSequence[] mItemsTitle;
    private CharSequence[] mItemsMessage;

    /** Text editor */
    private int mEditorLayout;

    /**
     * The editor views stay null until setupEditorView runs, so every editor setter only caches
     * its value while they are null.
     */
    private EditText mEditor;
    private TextView mEditorPrompt;
    private TextView mEditorError;
    private View mEditorBottomSpace;
    private TextWatcher mEditorWatcher;
    /** Editor background */
    private Drawable mEditorBg;
    private Drawable mEditorErrorBg;
    /**
     * Cached editor values; they hold what was set before inflation and are replayed by
     * setupEditorView.
     */
    private CharSequence mEditorText;
    private CharSequence mEditorHintText;
    private CharSequence mEditorPromptText;
    private CharSequence mEditorErrorText;
    /** Erase editor error message */
    private final Runnable mRevertEditorErrorState = new Runnable() {
        @Override
        public void run() {
            // Passing null goes through the change check, so an active error is hidden, the normal
            // background comes back and the bottom space is refreshed.
            setEditorErrorMessage(null);
        }
    };

    /** Warning */
    private int mWarningLayout;

    /**
     * Assigned only by setupWarningView; setScrollViewVerticalMargins does nothing while it is
     * null.
     */
    private ScrollView mScrollView;

    private CheckBox mCheckBox;
    private CharSequence mCheckMessage;
    /**
     * Wanted initial check state; setCheckMessage updates it only when the message is non-empty.
     */
    private boolean mIsChecked;
    private OnCheckedChangeListener mOnCheckedListener;

    /** Warning paired items */
    private int mPairedItemHTitleLayout;
    private int mPairedItemHMessageLayout;
    /**
     * 1 selects the title-highlight row layout and 2 the message-highlight one; any other value
     * adds no paired rows.
     */
    private int mItemsHighlight;
    /** The margin in between text views at the vertical direction */
    private final int TEXTVIEW_VERTICAL_MARGIN;

    /** Warning icon */
    private int mIconLayout;

    private Drawable mIcon;
    private CharSequence mIconMessage;

    /**
     * Non-null only after setupIconView, so setCheckMessage tests it to know whether the icon
     * layout is on screen.
     */
    private TextView mIconMessageView;
    private ImageView mIconView;


    /**
     * Resolves layouts, a margin and drawables from the MessageDialog styleable under
     * messageDialogStyle, using bundled resources when an attribute is unset.
     */
    public MessageController(Context context, DialogInterface di, Window window) {
        super(context, di, window);

        CHAR_SEPARATOR = context.getResources().getString(R.string.message_dialog_paired_message_separator);

        TypedArray ta = context.obtainStyledAttributes(
                null, R.styleable.MessageDialog, R.attr.messageDialogStyle, 0);

        // mLayout is inherited from DialogController and takes the dialog's main layout.
        mLayout = ta.getResourceId(0, R.layout.message_dialog);

        mInfoLayout = ta.getResourceId(
                4, R.layout.message_dialog_detailed_information);

        mEditorLayout = ta.getResourceId(
                5, R.layout.message_dialog_editor);

        mWarningLayout = ta.getResourceId(
                6, R.layout.message_dialog_warning);

        mPairedItemHTitleLayout = ta.getResourceId(
                9, R.layout.message_dialog_warning_item_highlight_title);

        mPairedItemHMessageLayout = ta.getResourceId(
                10, R.layout.message_dialog_warning_item_highlight_message);

        mIconLayout = ta.getResourceId(
                11, R.layout.message_dialog_warning_icon_view);

        // Pixel size later used as the top and bottom margin of the warning scroll view.
        TEXTVIEW_VERTICAL_MARGIN = ta.getDimensionPixelSize(8,
            context.getResources().getDimensionPixelSize(R.dimen.message_dialog_text_vertical_margin_xui));

        // ta.getDrawable returns null when the attribute is unset, hence each resource fallback.
        mButtonDivider = ta.getDrawable(3);
        if (mButtonDivider == null) {
            mButtonDivider = context.getResources().getDrawable(R.drawable.dialog_list_divider_xui);
        }

        mEditorBg = ta.getDrawable(2);
        if (mEditorBg == null) {
            mEditorBg = context.getResources().getDrawable(R.drawable.edit_text_xui);
        }

        mEditorErrorBg = ta.getDrawable(12);
        if (mEditorErrorBg == null) {
            mEditorErrorBg = context.getResources().getDrawable(R.drawable.edit_text_error_bg_xui);
        }

        // Recycling hands the TypedArray back, so every read must happen before this line.
        ta.recycle();
    }

    //
    // Setter
    //

    public void setType(int type) {
        // Only stored; it takes effect at the next setupContent.
        mType = type;
    }

    public void setPairedItems(CharSequence[] itemsTitle, CharSequence[] itemsMessage, int highlight) {
        // The arrays are kept by reference, and the highlight value is read only by
        // setupPairedItemView.
        mItemsTitle = itemsTitle;
        mItemsMessage = itemsMessage;
        mItemsHighlight = highlight;
    }

    public void setEditorText(CharSequence text) {
        // Unchanged values, including null to null, are skipped so the EditText is not reset,
        // which would fire any attached TextWatcher.
        if ((text == null && mEditorText != null) || (text != null && !text.equals(mEditorText))) {
            mEditorText = text;
            if (mEditor != null) {
                mEditor.setText(mEditorText);
            }
        }
    }

    /**
     * Called for retrieving the text from {@link EditText} that embedded in this dialog
     *
     * @return The latest text that entered by user, or the value that has been set through
     *         {@link MessageController#setEditorText(CharSequence)} or have not been changed
     *         by user.
     */
    public CharSequence getEditorText() {
        if (mEditor != null) {
            // Caches the live text as a String. Before setupEditorView has run this returns null,
            // not the value stored by setEditorText.
            mEditorText = mEditor.getText().toString();
            return mEditorText;
        } else {
            return null;
        }
    }

    public void setEditorHint(CharSequence hint) {
        if ((hint == null && mEditorHintText != null)
                || (hint != null && !hint.equals(mEditorHintText))) {
            mEditorHintText = hint;
            if (mEditor != null) {
                mEditor.setHint(mEditorHintText);
            }
        }
    }

    public CharSequence getEditorHintText() {
        if (mEditor != null) {
            // Same pattern as getEditorText: the live hint is read back and cached, and null is
            // returned before inflation.
            mEditorHintText = mEditor.getHint();
            return mEditorHintText;
        } else {
            return null;
        }
    }

    public void setEditorPromptMessage(CharSequence prompt) {
        if ((prompt == null && mEditorPromptText !=null)
                || (prompt != null && !prompt.equals(mEditorPromptText))) {
            mEditorPromptText = prompt;
            if (mEditorPrompt != null) {
                mEditorPrompt.setText(mEditorPromptText);
                // An empty prompt hides the view instead of leaving a blank line.
                if (mEditorPromptText != null && mEditorPromptText.length() > 0) {
                    mEditorPrompt.setVisibility(View.VISIBLE);
                } else {
                    mEditorPrompt.setVisibility(View.GONE);
                }
            }
            // Runs even when the views are absent; the helper returns early while
            // mEditorBottomSpace is null.
            showEditorBottomViewIfNeeded();
        }
    }

    public CharSequence getEditorPromptText() {
        if (mEditor != null && mEditorPrompt != null) {
            mEditorPromptText = mEditorPrompt.getText();
            return mEditorPromptText;
        } else {
            return null;
        }
    }

    /**
     * Shows an error line with the error background; the change check means setting the same text
     * again does not restart the 2000 ms timer.
     */
    public void setEditorErrorMessage(CharSequence error) {
        if ((error == null && mEditorErrorText != null)
                || (error != null && !error.equals(mEditorErrorText))) {
            mEditorErrorText = error;
            if (mEditorError != null) {
                // setEditorErrorMessageInner needs mEditorError to be non-null; setupEditorView
                // assigns it together with mEditor.
                setEditorErrorMessageInner();
            }
            showEditorBottomViewIfNeeded();
        }
    }

    public CharSequence getEditorErrorText() {
        if (mEditor != null && mEditorError != null) {
            mEditorErrorText = mEditorError.getText();
            return mEditorErrorText;
        } else {
            return null;
        }
    }

    public void setEditorTextWatcher(TextWatcher watcher) {
        // The same instance is a no-op; otherwise the old watcher is detached before the new one
        // is attached, so the editor never holds both.
        if (mEditorWatcher == watcher) return;

        if (mEditor != null) {
            mEditor.removeTextChangedListener(mEditorWatcher);
        }
        mEditorWatcher = watcher;
        if (mEditor != null) {
            mEditor.addTextChangedListener(mEditorWatcher);
        }
    }

    /**
     * Called when want to do something with the editor
     *
     * @return If the editor has been embedded, the EditText will be returned; Otherwise
     *          it will return null
     */
    public EditText getEditor() {
        return mEditor;
    }

    /**
     * Setter for the message content that should be shown alongside the checkbox
     *
     * @param message
     *            the string that shows the user the meaning of selection of this
     *            check box
     * @param checked
     *            The initial state of this checkbox: true if it should be checked,
     *            false if unchecked.
     */
    public void setCheckMessage(CharSequence message, boolean checked) {
        // The message is stored even when empty; an empty message hides the check box.
        mCheckMessage = message;

        if (mCheckMessage != null && mCheckMessage.length() > 0) {
            // The check state is taken only with a non-empty message; with an empty one the
            // previous mIsChecked is kept for later.
            if (mIsChecked != checked) {
                mIsChecked = checked;
            }

            if (mCheckBox != null) {
                mCheckBox.setText(mCheckMessage);
                if (mCheckBox.isChecked() != mIsChecked) {
                    mCheckBox.setChecked(mIsChecked);
                }
                mCheckBox.setVisibility(View.VISIBLE);
                // A visible check box gets a top margin above the scroll view and no bottom
                // margin.
                setScrollViewVerticalMargins(true, false);
            }
        } else {
            if (mCheckBox != null) {
                mCheckBox.setVisibility(View.GONE);
                // The icon view keeps its zero margins, as setupWarningView leaves them.
                setScrollViewVerticalMargins(mIconView == null, mIconView == null);
            }
        }
    }

    /**
     * Sets a listener to be called when the check box's check state changes
     *
     * @param listener the callback that will run
     *
     * @see android.widget.CheckBox#setOnCheckedChangeListener(OnCheckedChangeListener)
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Before inflation the listener is only stored; setupWarningView attaches it when it
        // creates the check box.
        if (mOnCheckedListener != listener) {
            mOnCheckedListener = listener;
            if (mCheckBox != null) {
                mCheckBox.setOnCheckedChangeListener(mOnCheckedListener);
            }
        }
    }

    /**
     * Called when want to do things with the check box that embedded in this dialog
     *
     * @return If the checkbox has been embedded, the checkbox will be returned;
     *         Otherwise it will return null
     */
    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    /**
     * Stores the icon; it changes the layout only if setupWarningView later finds no message and
     * no paired items, and only existing views are updated here.
     */
    public void setIcon(Drawable icon, CharSequence iconMessage) {
        mIcon = icon;
        mIconMessage = iconMessage;

        if (mIconView != null) {
            mIconView.setImageDrawable(mIcon);
            if (mIconMessage != null && mIconMessage.length() > 0) {
                // mIconMessageView is assigned together with mIconView in setupIconView, so
                // checking mIconView alone is enough.
                mIconMessageView.setText(mIconMessage);
                mIconMessageView.setVisibility(View.VISIBLE);
            } else {
                mIconMessageView.setVisibility(View.GONE);
            }
        }
    }

    public void onDismiss() {
        if (mEditor != null) {
            // Drops a pending error reset so it does not run after the dialog is dismissed.
            mEditor.removeCallbacks(mRevertEditorErrorState);
        }
    }

    //
    // DialogController Override
    //

    @Override
    protected void setupContent(ViewGroup contentPanel) {
        super.setupContent(contentPanel);

        boolean hideSpace = false;
        View contentView = null;

        // The empty view in parentPanel is shown only when the content panel is hidden because
        // there is neither a content view nor a list.
        final View parentPanel = mWindow.findViewById(R.id.parentPanel);
        final View spacePanel = parentPanel.findViewById(R.id.empty);

        switch (mType) {
            // Warning
            case 0: {
                contentView = setupWarningView(contentPanel);
            } break;

            // Information
            case 1: {
                contentView = setupInformationView(contentPanel);
            } break;

            // Editor
            case 2: {
                contentView = setupEditorView(contentPanel);
            } break;
        }

        if (contentView != null) {
            // Any children already in contentPanel are removed so only the new content view
            // remains.
            contentPanel.removeAllViews();
            contentPanel.addView(contentView);
            contentPanel.setVisibility(View.VISIBLE);
        } else if (mListView == null) {
            contentPanel.setVisibility(View.GONE);
            hideSpace = true;
        }

        if (hideSpace) {
            spacePanel.setVisibility(View.VISIBLE);
        } else {
            spacePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the items into one text. Example with separator ':' and titles {"A","B"}, messages
     * {"1","2"}: "A: 1" then a newline then "B: 2", with no trailing newline.
     */
    private View setupInformationView(ViewGroup contentPanel) {
        boolean hasTitle = false;
        boolean hasMessage = false;
        View contentView = null;

        if (mItemsTitle != null && mItemsTitle.length > 0) {
            hasTitle = true;
        }

        if (mItemsMessage != null && mItemsMessage.length > 0) {
            hasMessage = true;
        }

        // Returning null lets setupContent hide the panel; a layout id that is not positive is
        // treated as no layout.
        if ((!hasTitle && !hasMessage) || mInfoLayout <= 0) {
            return null;
        }

        contentView = mInflater.inflate(mInfoLayout, contentPanel, false);
        TextView messageText = (TextView) contentView.findViewById(R.id.message);
        StringBuilder message = new StringBuilder();

        if (hasTitle) {
            for (int i = 0; i < mItemsTitle.length; i++) {
                message.append(mItemsTitle[i]);
                // The message array is indexed by the title index, so titles drive the row count.
                if (hasMessage) {
                    message.append(CHAR_SEPARATOR).append(CHAR_SPACE)
                            .append(mItemsMessage[i]);
                }
                if (i != mItemsTitle.length - 1) {
                    message.append(CHAR_NEWLINE);
                }
            }
        } else {
            // With no titles, each message forms its own line.
            for (int i = 0; i < mItemsMessage.length; i++) {
                message.append(mItemsMessage[i]);
                if (i != mItemsMessage.length - 1) {
                    message.append(CHAR_NEWLINE);
                }
            }
        }

        messageText.setText(message.toString());
        return contentView;
    }

    /**
     * Swaps between the two drawables resolved in the constructor; it does nothing before the
     * editor exists.
     */
    private void setEditorBackground(boolean hasError) {
        if (mEditor == null) {
            return;
        }

        if (hasError) {
            // need to show error background and remove normal background
            mEditor.setBackground(mEditorErrorBg);
        } else {
            // need to remove error background and show normal background
            mEditor.setBackground(mEditorBg);
        }
    }

    /**
     * Applies mEditorErrorText to the views; a null or empty error hides the line and restores the
     * normal background.
     */
    private final void setEditorErrorMessageInner() {
        mEditorError.setText(mEditorErrorText);
        if (mEditorErrorText != null && mEditorErrorText.length() > 0) {
            mEditorError.setVisibility(View.VISIBLE);
            setEditorBackground(true);

            // The error clears itself after EDITOR_ERROR_MSG_SHOW_TIME (2000 ms) through
            // mRevertEditorErrorState, which calls setEditorErrorMessage(null) and so also
            // restores the normal background. A reset still pending for an earlier error is
            // dropped first.
            mEditor.removeCallbacks(mRevertEditorErrorState);
            mEditor.postDelayed(mRevertEditorErrorState, EDITOR_ERROR_MSG_SHOW_TIME);
        } else {
            mEditorError.setVisibility(View.GONE);
            setEditorBackground(false);
        }
    }

    /**
     * The bottom space is shown only when both prompt and error are empty. For example, prompt
     * "Name" with no error hides it, since the prompt line already fills that gap.
     */
    private void showEditorBottomViewIfNeeded() {
        if (mEditorBottomSpace == null) {
            return;
        }

        if ((mEditorPromptText == null || mEditorPromptText.length() == 0)
                && (mEditorErrorText == null || mEditorErrorText.length() == 0)) {
            mEditorBottomSpace.setVisibility(View.VISIBLE);
        } else {
            mEditorBottomSpace.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the editor layout, finds its four views by id and replays every cached value; a
     * layout id that is not positive returns null.
     */
    private View setupEditorView(ViewGroup contentPanel) {
        View contentView = null;
        if (mEditorLayout > 0) {
            contentView = mInflater.inflate(mEditorLayout, contentPanel, false);

            mEditor = (EditText) contentView.findViewById(R.id.edit);
            mEditorPrompt = (TextView) contentView.findViewById(R.id.hint);
            mEditorError = (TextView) contentView.findViewById(R.id.message);
            mEditorBottomSpace = contentView.findViewById(R.id.empty);

            // Initialize editor with data
            if (mEditorText != null) {
                mEditor.setText(mEditorText);
            }
            if (mEditorHintText != null) {
                mEditor.setHint(mEditorHintText);
            }
            if (mEditorWatcher != null) {
                // The watcher is attached here because setEditorTextWatcher cannot attach it
                // before the editor exists.
                mEditor.addTextChangedListener(mEditorWatcher);
            }

            // Initialize editor's prompt
            if (mEditorPromptText != null && mEditorPromptText.length() > 0) {
                mEditorPrompt.setText(mEditorPromptText);
                mEditorPrompt.setVisibility(View.VISIBLE);
            } else {
                mEditorPrompt.setVisibility(View.GONE);
            }

            // Setup error message
            setEditorErrorMessageInner();
            // The inner call runs unconditionally, so a cached error is shown with its reset
            // timer, or the error line is hidden with the normal background set.
            showEditorBottomViewIfNeeded();
        }
        return contentView;
    }

    /**
     * Chooses content by priority: the message first, then paired items, then the icon, adding the
     * check box when its message is non-empty. Returns null when none of these has anything to
     * show.
     */
    private View setupWarningView(ViewGroup contentPanel) {
        View contentView = null;
        boolean hasContent = false;
        boolean hasIconView = false;

        if (mWarningLayout > 0) {
            contentView = mInflater.inflate(mWarningLayout, contentPanel, false);

            /** Message */
            mScrollView = (ScrollView) contentView.findViewById(R.id.scrollView);
            mMessageView = (TextView) contentView.findViewById(R.id.message);

            if (mMessage != null && mMessage.length() > 0) {
                hasContent = true;
                mMessageView.setText(mMessage);
                adjustTextAlignment(mMessageView, mMessage, TEXTVIEW_MAX_WIDTH);
                mMessageView.setVisibility(View.VISIBLE);
            } else {
                mMessageView.setVisibility(View.GONE);

                // The message view is removed so that paired rows or the icon take its place in
                // this layout.
                ViewGroup contentPanelParent = (ViewGroup) contentView.findViewById(R.id.contentPanel);
                contentPanelParent.removeView(mMessageView);

                if (mItemsTitle != null && mItemsTitle.length > 0
                        && mItemsMessage != null && mItemsMessage.length > 0) {
                    // Setup paired item view
                    setupPairedItemView(contentPanelParent);
                    hasContent = true;
                } else if (mIcon != null) {
                    setupIconView(contentPanelParent);
                    // The icon case clears both scroll view margins.
                    setScrollViewVerticalMargins(false, false);
                    hasIconView = true;
                    hasContent = true;
                }
            }

            /** Check box */
            mCheckBox = (CheckBox) contentView.findViewById(R.id.checkbox);
            if (mCheckMessage != null && mCheckMessage.length() > 0) {
                hasContent = true;
                mCheckBox.setText(mCheckMessage);
                mCheckBox.setChecked(mIsChecked);
                if (mOnCheckedListener != null) {
                    mCheckBox.setOnCheckedChangeListener(mOnCheckedListener);
                }
                mCheckBox.setVisibility(View.VISIBLE);
                // This runs after the icon case, so a visible check box restores the top margin
                // even beside an icon.
                setScrollViewVerticalMargins(true, false);
            } else {
                mCheckBox.setVisibility(View.GONE);
                // The icon view keeps the margins it was given above
                if (!hasIconView) {
                    // Without an icon or check box, the scroll view gets margins on both sides.
                    setScrollViewVerticalMargins(true, true);
                }
            }

            if (!hasContent) {
                // With nothing to show, setupContent receives null and hides the panel unless a
                // list exists.
                contentView = null;
            }
        }

        return contentView;
    }

    /**
     * Adds one row per title, each showing a title and its message, inserted at indices 0 to n-1
     * so they keep their order ahead of the layout's other children. Reads mItemsMessage at every
     * title index.
     */
    private void setupPairedItemView(ViewGroup contentPanelParent) {
        int layout;
        if (mItemsHighlight == 1) {
            layout = mPairedItemHTitleLayout;
        } else if (mItemsHighlight == 2) {
            layout = mPairedItemHMessageLayout;
        } else {
            layout = -1;
        }

        if (layout > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < mItemsTitle.length; i++) {
                View view = mInflater.inflate(layout, contentPanelParent, false);
                TextView itemTitle = (TextView)view.findViewById(R.id.alertTitle);
                itemTitle.setText(mItemsTitle[i]);

                TextView itemMsg = (TextView)view.findViewById(R.id.message);
                itemMsg.setText(mItemsMessage[i]);

                if (i == mItemsTitle.length - 1) {
                    // The last row loses its padding so no extra gap is left under the list.
                    view.setPadding(0, 0, 0, 0);
                }

                contentPanelParent.addView(view, i, params);
            }
        }
    }

    /**
     * Inflates the icon layout, fills the icon and its optional message, and inserts it as the
     * first child.
     */
    private void setupIconView(ViewGroup contentPanelParent) {
        View content = mInflater.inflate(mIconLayout, contentPanelParent, false);

        mIconView = (ImageView) content.findViewById(R.id.icon);
        mIconMessageView = (TextView) content.findViewById(R.id.message);

        // 1. Set the icon to the view
        mIconView.setImageDrawable(mIcon);

        // 2. Set the message that linked to the icon to the view if one available
        if (mIconMessage != null && mIconMessage.length() > 0) {
            mIconMessageView.setText(mIconMessage);
            mIconMessageView.setVisibility(View.VISIBLE);
        } else {
            mIconMessageView.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentPanelParent.addView(content, 0, params);
    }

    /**
     * Sets the scroll view's top and bottom margins to TEXTVIEW_VERTICAL_MARGIN or 0. For example,
     * (true, false) gives top TEXTVIEW_VERTICAL_MARGIN and bottom 0. The cast assumes a
     * LinearLayout parent.
     */
    private void setScrollViewVerticalMargins(boolean setTopMargin, boolean setBottomMargin) {
        if (mScrollView == null) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
        layoutParams.setMargins(0,
                setTopMargin ? TEXTVIEW_VERTICAL_MARGIN : 0,
                0,
                setBottomMargin ? TEXTVIEW_VERTICAL_MARGIN : 0);

        // The changed params are set back on the view so the new margins take effect.
        mScrollView.setLayoutParams(layoutParams);
    }

    /**
     * Params for MessageController.
     */
    public static class MessageParams extends DialogParams {
        /**
         * The type of this Message dialog, among:
         * <p/>
         * 0. warning panel
         * 1. information panel
         * 2. editor panel
         */
        public int mType;

        /** The items displayed represent a pair alongside the dialog window */
        public CharSequence[] mItemsTitle;
        public CharSequence[] mItemsMessage;
        public int mItemHighlight;

        /** The editor embedded in the dialog */
        public CharSequence mEditorText;
        public CharSequence mEditorHint;
        public CharSequence mEditorPrompt;
        public CharSequence mEditorError;
        public TextWatcher mEditorWatcher;

        public CheckBox mCheckBox;
        public CharSequence mCheckMessage;
        public boolean mIsChecked;
        public OnCheckedChangeListener mCheckBoxListener;

        /** The icon shown at the dialog window */
        public Drawable mIcon;
        public CharSequence mIconMessage;

        public MessageParams(Context context) {
            super(context);
        }

        /**
         * Runs the superclass apply first, then pushes each stored value through the controller's
         * setters, so values set before inflation are cached and replayed later.
         */
        public void apply(MessageController dialog) {
            super.apply(dialog);

            dialog.setType(mType);
            dialog.setPairedItems(mItemsTitle, mItemsMessage, mItemHighlight);
            dialog.setEditorText(mEditorText);
            dialog.setEditorHint(mEditorHint);
            dialog.setEditorPromptMessage(mEditorPrompt);
            dialog.setEditorErrorMessage(mEditorError);
            dialog.setEditorTextWatcher(mEditorWatcher);
            dialog.setCheckMessage(mCheckMessage, mIsChecked);
            dialog.setOnCheckedChangeListener(mCheckBoxListener);
            dialog.setIcon(mIcon, mIconMessage);
        }
    }
}
