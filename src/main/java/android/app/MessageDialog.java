/*
 * Builds a themed dialog whose warning, information or editor panel a MessageController lays out.
 * The Builder gathers every setting into a MessageParams tied to a context wrapped in the resolved
 * theme. create makes the dialog with that same theme, applies the params to its controller and
 * copies the cancel and dismiss settings onto the dialog. After creation, the dialog's editor,
 * editor text, error message and check box are reached through the controller, which the
 * constructor always installs.
 */
package android.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.internal.app.MessageController;
import com.syteza.internal.R;

/**
 * BaseDialog variant that uses a MessageController: a warning, information or editor panel.
 */
public class MessageDialog extends BaseDialog {

    /** Panel types, as MessageController.MessageParams.mType lists them. */
    public static final int TYPE_WARNING = 0;
    public static final int TYPE_INFORMATION = 1;
    public static final int TYPE_EDITOR = 2;

    protected MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Every accessor below casts mController to MessageController, and the cast holds because
        // this constructor sets it.
        mController = new MessageController(getContext(), this, getWindow());
    }

    public EditText getEditor() {
        return ((MessageController) mController).getEditor();
    }

    public CharSequence getEditorText() {
        return ((MessageController) mController).getEditorText();
    }

    /**
     * The Builder's setEditorError only stores an error in the params before create; this call
     * hands an error to the live controller.
     */
    public void setEditorErrorMessage(CharSequence error) {
        ((MessageController) mController).setEditorErrorMessage(error);
    }

    public CheckBox getCheckBox() {
        return ((MessageController) mController).getCheckBox();
    }

    @Override
    public void dismiss() {
        ((MessageController) mController).onDismiss();
        super.dismiss();
    }

    public static class Builder {
        private final int mTheme;
        private final MessageController.MessageParams P;

        public Builder(Context context) {
            // The resolved theme id is kept so that create builds the dialog in the same theme
            // that the params' context uses.
            mTheme = BaseDialog.resolveDialogTheme(context, 0, R.attr.messageDialogTheme,
                    R.style.Theme_Xui_MessageDialog);
            P = new MessageController.MessageParams(new ContextThemeWrapper(context, mTheme));
        }

        public Builder setType(int type) {
            // Expects one of the TYPE_ constants above; the value is stored as given, with no
            // range check.
            P.mType = type;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            P.mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        /**
         * @param highlight 1 highlights the titles, 2 the messages (warning panel)
         */
        public Builder setPairedItems(CharSequence[] titles, CharSequence[] messages,
                int highlight) {
            P.mItemsTitle = titles;
            P.mItemsMessage = messages;
            P.mItemHighlight = highlight;
            return this;
        }

        public Builder setEditor(CharSequence text, CharSequence hint, TextWatcher watcher) {
            // Text, hint and watcher are stored together, and none of them is used until create
            // applies the params.
            P.mEditorText = text;
            P.mEditorHint = hint;
            P.mEditorWatcher = watcher;
            return this;
        }

        public Builder setEditorPrompt(CharSequence prompt) {
            P.mEditorPrompt = prompt;
            return this;
        }

        public Builder setEditorError(CharSequence error) {
            P.mEditorError = error;
            return this;
        }

        public Builder setCheckBox(CharSequence message, boolean checked,
                CompoundButton.OnCheckedChangeListener listener) {
            // The check box message, its starting state and its listener are stored together for
            // create.
            P.mCheckMessage = message;
            P.mIsChecked = checked;
            P.mCheckBoxListener = listener;
            return this;
        }

        public Builder setIcon(Drawable icon, CharSequence iconMessage) {
            P.mIcon = icon;
            P.mIconMessage = iconMessage;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            P.mNegativeButtonText = text;
            P.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            P.mNeutralButtonText = text;
            P.mNeutralButtonListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            P.mOnDismissListener = listener;
            return this;
        }

        public MessageDialog create() {
            // Unlike ActionDialog, create sets only cancelable and does not turn on cancelling by
            // a touch outside.
            MessageDialog dialog = new MessageDialog(P.mContext, mTheme);
            P.apply((MessageController) dialog.mController);
            dialog.setCancelable(P.mCancelable);
            dialog.setOnCancelListener(P.mOnCancelListener);
            dialog.setOnDismissListener(P.mOnDismissListener);
            return dialog;
        }
    }
}
