/*
 * Builds a dialog's content from stored text, buttons, a list and a custom view. Setters and
 * DialogParams.apply only store values. installContent then inflates mLayout into the window,
 * fills each panel it finds by id and hides panels that have nothing to show. Button clicks go
 * through one shared handler that notifies the caller and always dismisses the dialog. Orientation
 * watching is optional: prepareWatchOrientation must run before watchScreenOrientation has any
 * effect.
 */
package com.android.internal.app;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syteza.internal.R;

/**
 * Base controller of the vendor dialogs, in the shape of the framework's AlertController: it
 * inflates mLayout into the window and binds the title, message, list, custom view and buttons.
 * Subclasses pick the layouts and extend setupTitle and setupContent.
 */
public class DialogController {

    /** Horizontal padding of the dialog's text, on each side, in dp. */
    private static final int TEXT_HORIZONTAL_PADDING_DP = 24;

    protected final Context mContext;
    protected final Window mWindow;
    protected final LayoutInflater mInflater;
    private final DialogInterface mDialogInterface;

    /** Width that text is measured against when choosing its alignment. */
    protected final int TEXTVIEW_MAX_WIDTH;

    /**
     * These layout defaults are set in the constructor. Subclasses may replace them before
     * installContent and before DialogParams builds a list, since both read them.
     */
    protected int mLayout;
    protected int mListItemLayout;
    protected Drawable mListDivider;
    protected Drawable mButtonDivider;
    /**
     * When set, button stacking happens only if setVerticalAlignedButtons forced it.
     */
    protected boolean mDisableAutoVerticalBtn;
    private boolean mVerticalButtons;

    protected CharSequence mTitle;
    protected TextView mTitleView;
    protected CharSequence mMessage;
    protected TextView mMessageView;
    protected ListView mListView;
    protected ListAdapter mAdapter;
    /** True when the list was built by DialogParams from items, an adapter or a cursor. */
    protected boolean mIsCommonList;
    private View mView;

    private Button mButtonPositive;
    private CharSequence mButtonPositiveText;
    private DialogInterface.OnClickListener mButtonPositiveListener;
    private Message mButtonPositiveMessage;
    private Button mButtonNegative;
    private CharSequence mButtonNegativeText;
    private DialogInterface.OnClickListener mButtonNegativeListener;
    private Message mButtonNegativeMessage;
    private Button mButtonNeutral;
    private CharSequence mButtonNeutralText;
    private DialogInterface.OnClickListener mButtonNeutralListener;
    private Message mButtonNeutralMessage;

    private int mOrientation;
    private ComponentCallbacks mOrientationCallbacks;

    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int which;
            DialogInterface.OnClickListener listener;
            Message msg;
            // Any view other than the positive or negative button is treated as the neutral
            // button.
            if (v == mButtonPositive) {
                which = DialogInterface.BUTTON_POSITIVE;
                listener = mButtonPositiveListener;
                msg = mButtonPositiveMessage;
            } else if (v == mButtonNegative) {
                which = DialogInterface.BUTTON_NEGATIVE;
                listener = mButtonNegativeListener;
                msg = mButtonNegativeMessage;
            } else {
                which = DialogInterface.BUTTON_NEUTRAL;
                listener = mButtonNeutralListener;
                msg = mButtonNeutralMessage;
            }
            // A listener takes priority over a stored message. The message is copied before
            // sending, because a sent Message is recycled, and the original must stay usable for
            // later clicks.
            if (listener != null) {
                listener.onClick(mDialogInterface, which);
            } else if (msg != null) {
                Message.obtain(msg).sendToTarget();
            }
            // Every button click dismisses the dialog, whether or not a listener or message was
            // set.
            mDialogInterface.dismiss();
        }
    };

    public DialogController(Context context, DialogInterface di, Window window) {
        mContext = context;
        mDialogInterface = di;
        mWindow = window;
        mInflater = LayoutInflater.from(context);
        mLayout = R.layout.message_dialog;
        mListItemLayout = R.layout.select_dialog_item_center_alignment;
        float density = context.getResources().getDisplayMetrics().density;
        // Worked example: on a 1080 px wide screen with density 3, each side's padding is 72 px,
        // so the width is 1080 − 144 = 936. Padding is truncated to int per side before doubling.
        // On a very narrow screen the result can be zero or negative.
        TEXTVIEW_MAX_WIDTH = context.getResources().getDisplayMetrics().widthPixels
                - 2 * (int) (TEXT_HORIZONTAL_PADDING_DP * density);
    }

    public void installContent() {
        // The content view must be set first, because every findViewById below searches the
        // inflated layout. A panel missing from the layout is skipped.
        mWindow.setContentView(mLayout);

        ViewGroup topPanel = mWindow.findViewById(R.id.topPanel);
        if (topPanel != null) {
            setupTitle(topPanel);
        }
        ViewGroup contentPanel = mWindow.findViewById(R.id.contentPanel);
        if (contentPanel != null) {
            setupContent(contentPanel);
        }
        View customPanel = mWindow.findViewById(R.id.customPanel);
        if (customPanel != null) {
            if (mView != null) {
                ViewGroup custom = customPanel.findViewById(R.id.custom);
                // The custom view spans the panel's width and keeps its own height.
                custom.addView(mView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                customPanel.setVisibility(View.GONE);
            }
        }
        ViewGroup buttonPanel = mWindow.findViewById(R.id.buttonPanel);
        if (buttonPanel != null) {
            setupButtons(buttonPanel);
        }
    }

    protected void setupTitle(ViewGroup topPanel) {
        mTitleView = topPanel.findViewById(R.id.alertTitle);
        // The whole title panel is hidden when the title is empty or the layout has no title view.
        // A later setTitle call sets text but does not make the panel visible again.
        if (TextUtils.isEmpty(mTitle) || mTitleView == null) {
            topPanel.setVisibility(View.GONE);
        } else {
            mTitleView.setText(mTitle);
            topPanel.setVisibility(View.VISIBLE);
        }
    }

    protected void setupContent(ViewGroup contentPanel) {
        mMessageView = contentPanel.findViewById(R.id.message);
        if (mMessageView != null) {
            if (TextUtils.isEmpty(mMessage)) {
                mMessageView.setVisibility(View.GONE);
            } else {
                mMessageView.setText(mMessage);
                mMessageView.setVisibility(View.VISIBLE);
            }
        }
        // The list is appended after the existing children, so it appears below the message.
        if (mListView != null) {
            contentPanel.addView(mListView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void setupButtons(ViewGroup buttonPanel) {
        // All three buttons are bound before counting. A button with empty text stays in the
        // layout but is GONE, and it does not count toward the width.
        mButtonPositive = bindButton(buttonPanel, R.id.button1, mButtonPositiveText);
        mButtonNegative = bindButton(buttonPanel, R.id.button2, mButtonNegativeText);
        mButtonNeutral = bindButton(buttonPanel, R.id.button3, mButtonNeutralText);

        int shown = 0;
        float textWidth = 0;
        for (Button b : new Button[] {mButtonPositive, mButtonNegative, mButtonNeutral}) {
            if (b != null && b.getVisibility() == View.VISIBLE) {
                shown++;
                // The estimate adds each visible label's measured width and its horizontal
                // padding. Worked example: labels of 120, 150 and 100 px with 32 px padding per
                // side total 562, which is below 936, so the buttons stay side by side.
                textWidth += b.getPaint().measureText(b.getText().toString())
                        + b.getPaddingLeft() + b.getPaddingRight();
            }
        }
        // With no visible button, the whole panel is hidden, and no divider or orientation is
        // applied.
        if (shown == 0) {
            buttonPanel.setVisibility(View.GONE);
            return;
        }
        if (mButtonDivider != null && buttonPanel instanceof LinearLayout) {
            ((LinearLayout) buttonPanel).setDividerDrawable(mButtonDivider);
            ((LinearLayout) buttonPanel).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }
        // Buttons whose labels do not fit side by side are stacked, unless the subclass turned
        // that off.
        boolean vertical = mVerticalButtons
                || (!mDisableAutoVerticalBtn && textWidth > TEXTVIEW_MAX_WIDTH);
        if (vertical && buttonPanel instanceof LinearLayout) {
            ((LinearLayout) buttonPanel).setOrientation(LinearLayout.VERTICAL);
            // Every child, including hidden ones, gets full-width parameters so that stacked
            // buttons line up across the panel.
            for (int i = 0; i < buttonPanel.getChildCount(); i++) {
                buttonPanel.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private Button bindButton(ViewGroup buttonPanel, int id, CharSequence text) {
        Button button = buttonPanel.findViewById(id);
        // A null return means the layout has no such button. getButton then reports null for it,
        // while a hidden button is still returned.
        if (button == null) {
            return null;
        }
        button.setOnClickListener(mButtonHandler);
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
        }
        return button;
    }

    /**
     * Centres text that fits on one line at maxWidth and start-aligns longer text.
     */
    protected void adjustTextAlignment(TextView textView, CharSequence text, int maxWidth) {
        // The layout is measured with the text view's paint, so the font and size match what will
        // be drawn. Clamping the width to at least 1 keeps a zero or negative maxWidth from
        // reaching StaticLayout.
        StaticLayout layout = new StaticLayout(text, textView.getPaint(), Math.max(maxWidth, 1),
                Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        if (layout.getLineCount() > 1) {
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else {
            textView.setGravity(Gravity.CENTER);
        }
    }

    public void prepareWatchOrientation() {
        // The starting orientation is recorded here, so that later configuration changes that keep
        // the same orientation are ignored.
        mOrientation = mContext.getResources().getConfiguration().orientation;
        mOrientationCallbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Other configuration changes, such as locale or font scale, arrive through the
                // same callback and leave the window untouched.
                if (newConfig.orientation == mOrientation) {
                    return;
                }
                mOrientation = newConfig.orientation;
                // A height capped for the old orientation no longer applies; the cap is taken
                // again when the window regains focus.
                WindowManager.LayoutParams lp = mWindow.getAttributes();
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                mWindow.setAttributes(lp);
            }

            @Override
            public void onLowMemory() {
            }
        };
    }

    public void watchScreenOrientation() {
        if (mOrientationCallbacks != null) {
            // Unregistering first keeps a second call from registering the callbacks twice.
            mContext.unregisterComponentCallbacks(mOrientationCallbacks);
            // Without prepareWatchOrientation, mOrientationCallbacks is null and no watching
            // happens.
            mContext.registerComponentCallbacks(mOrientationCallbacks);
        }
    }

    public void stopWatchScreenOrientation() {
        if (mOrientationCallbacks != null) {
            mContext.unregisterComponentCallbacks(mOrientationCallbacks);
        }
    }

    /**
     * @return the highest the window may be, or 0 for no limit.
     */
    public int getAllowedMaxHeight() {
        return 0;
    }

    /**
     * Returns null for an unknown id, and also before installContent, since the buttons are looked
     * up only there.
     */
    public Button getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return mButtonPositive;
            case DialogInterface.BUTTON_NEGATIVE:
                return mButtonNegative;
            case DialogInterface.BUTTON_NEUTRAL:
                return mButtonNeutral;
            default:
                return null;
        }
    }

    /**
     * Only stores the values. They take effect at the next installContent, and an empty text
     * leaves that button hidden.
     */
    public void setButton(int whichButton, CharSequence text,
            DialogInterface.OnClickListener listener, Message msg) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                mButtonPositiveText = text;
                mButtonPositiveListener = listener;
                mButtonPositiveMessage = msg;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                mButtonNegativeText = text;
                mButtonNegativeListener = listener;
                mButtonNegativeMessage = msg;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                mButtonNeutralText = text;
                mButtonNeutralListener = listener;
                mButtonNeutralMessage = msg;
                break;
            default:
                // Only the three DialogInterface button ids are accepted.
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    public void setVerticalAlignedButtons(boolean verticalAligned) {
        mVerticalButtons = verticalAligned;
    }

    /**
     * Before installContent, only the stored title is kept. After it, the bound view is updated as
     * well.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    public void setView(View view) {
        mView = view;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * What the builders collect, applied to a controller before the dialog is created.
     */
    public static class DialogParams {
        public final Context mContext;
        public boolean mCancelable;
        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnDismissListener mOnDismissListener;
        public CharSequence mTitle;
        public CharSequence mMessage;
        public View mView;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public CharSequence mNeutralButtonText;
        public DialogInterface.OnClickListener mNeutralButtonListener;
        public CharSequence[] mItems;
        public ListAdapter mAdapter;
        public DialogInterface.OnClickListener mOnClickListener;
        public Cursor mCursor;
        public String mLabelColumn;
        public AdapterView.OnItemSelectedListener mOnItemSelectedListener;

        public DialogParams(Context context) {
            mContext = context;
        }

        /**
         * Only non-null fields are applied, so a field left null keeps whatever the controller
         * already had. Buttons set here never carry a Message, so clicks reach only the listener.
         */
        public void apply(DialogController dialog) {
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mView != null) {
                dialog.setView(mView);
            }
            if (mPositiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText,
                        mPositiveButtonListener, null);
            }
            if (mNegativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText,
                        mNegativeButtonListener, null);
            }
            if (mNeutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonText,
                        mNeutralButtonListener, null);
            }
            // A list is built if any of the three sources is set. mCancelable and the cancel and
            // dismiss listeners are not applied by this method.
            if (mItems != null || mAdapter != null || mCursor != null) {
                createListView(dialog);
            }
        }

        private void createListView(final DialogController dialog) {
            ListView listView = new ListView(mContext);
            ListAdapter adapter;
            // Precedence is cursor, then adapter, then items. The cursor's mLabelColumn and each
            // item's text go into text1 of the controller's mListItemLayout.
            if (mCursor != null) {
                adapter = new SimpleCursorAdapter(mContext, dialog.mListItemLayout, mCursor,
                        new String[] {mLabelColumn}, new int[] {android.R.id.text1}, 0);
            } else if (mAdapter != null) {
                adapter = mAdapter;
            } else {
                adapter = new ArrayAdapter<>(mContext, dialog.mListItemLayout,
                        android.R.id.text1, mItems);
            }
            listView.setAdapter(adapter);
            if (mOnClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The listener receives the clicked row's position, and the dialog is then
                        // dismissed, the same as a button click.
                        mOnClickListener.onClick(dialog.mDialogInterface, position);
                        dialog.mDialogInterface.dismiss();
                    }
                });
            }
            if (mOnItemSelectedListener != null) {
                listView.setOnItemSelectedListener(mOnItemSelectedListener);
            }
            dialog.mAdapter = adapter;
            dialog.mListView = listView;
            dialog.mIsCommonList = true;
        }
    }
}
