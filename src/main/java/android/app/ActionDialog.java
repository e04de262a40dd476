/*
 * Builds a themed dialog whose content an ActionController lays out. The Builder gathers title,
 * message, view, menu adapter, button and listener settings into an ActionParams bound to a themed
 * context. create then makes the dialog, applies the params to its controller and copies the
 * cancel and dismiss settings onto the dialog. The theme is resolved once, in the Builder's
 * constructor, and serves both the params' context and the dialog.
 */
package android.app;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.app.ActionController;
import com.syteza.internal.R;

/**
 * BaseDialog variant that uses an ActionController: a title, a message, a menu list and its
 * buttons, optionally at the top.
 */
public class ActionDialog extends BaseDialog {

    protected ActionDialog(Context context, int themeResId, boolean createContextThemeWrapper,
            boolean isTopButton) {
        // The base class also receives the theme attribute and the fallback style that go with
        // this dialog kind.
        super(context, themeResId, R.attr.actionDialogTheme, R.style.Theme_Xui_ActionDialog,
                createContextThemeWrapper);
        // The controller is made after super returns, so it is built on the dialog's own context
        // and window.
        mController = new ActionController(getContext(), this, getWindow(), isTopButton);
    }

    public static class Builder {
        private final int mTheme;
        private final ActionController.ActionParams P;

        public Builder(Context context) {
            // The resolved theme id is kept for create, so the dialog and the params' context
            // share one theme.
            mTheme = BaseDialog.resolveDialogTheme(context, 0, R.attr.actionDialogTheme,
                    R.style.Theme_Xui_ActionDialog);
            P = new ActionController.ActionParams(new ContextThemeWrapper(context, mTheme));
        }

        public Builder setTitle(CharSequence title) {
            P.mTitle = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            // The text is resolved at once through the themed context, so it is fixed when this
            // call is made.
            P.mTitle = P.mContext.getText(titleId);
            return this;
        }

        /**
         * Shows the title in the message-title appearance.
         */
        public Builder setMessageTitle(boolean messageTitle) {
            P.mMessageTitle = messageTitle;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            P.mMessage = P.mContext.getText(messageId);
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            P.mNegativeButtonText = P.mContext.getText(textId);
            P.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setView(View view) {
            P.mView = view;
            return this;
        }

        public Builder setMenuAdapter(MenuAdapter adapter, View attachedView) {
            P.mMenuAdapter = adapter;
            // The adapter and the view it belongs to are stored together and reach the controller
            // only when create calls P.apply.
            P.mAttachedView = attachedView;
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

        public ActionDialog create() {
            // create always builds a dialog with its buttons at the bottom, isTopButton false, and
            // asks the base class to wrap the context in the theme.
            ActionDialog dialog = new ActionDialog(P.mContext, mTheme, true, false);
            P.apply((ActionController) dialog.mController);
            dialog.setCancelable(P.mCancelable);
            if (P.mCancelable) {
                // A cancelable dialog here also closes on a touch outside it; a non-cancelable one
                // keeps the default.
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(P.mOnCancelListener);
            dialog.setOnDismissListener(P.mOnDismissListener);
            return dialog;
        }
    }

    public interface MenuAdapter {
        void onCreateActionDialog(Menu menu, View attachedView);

        void onActionDialogItemSelected(MenuItem item);
    }
}
