/*
 * Shows a floating dialog placed at a screen rectangle or next to an anchor view, and dismisses it
 * when its window loses focus. The controller made by BaseDialog is replaced by a FloatController,
 * and the lifecycle and show methods call its hooks around the usual Dialog steps: beforeShow
 * before showing and postShow after. Builder collects settings in a static FloatParams and applies
 * them to each dialog it creates.
 */
package android.app;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.syteza.internal.R;
import com.android.internal.app.FloatController;

public class FloatDialog extends BaseDialog {
    private static final String TAG = FloatDialog.class.getSimpleName();

    protected FloatDialog(Context context) {
        // Theme 0 falls back to the floatDialogTheme attribute or the default style.
        this(context, 0);
    }

    protected FloatDialog(Context context, int themeResId) {
        this(context, themeResId, true);
    }

    FloatDialog(Context context, int themeResId, boolean createContextThemeWrapper) {
        super(context, themeResId, R.attr.floatDialogTheme, R.style.Theme_Xui_FloatDialog, createContextThemeWrapper);
        // This replaces the DialogController made by BaseDialog, so each cast of mController to
        // FloatController in this class holds.
        mController = new FloatController(getContext(), this, getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((FloatController) mController).postCreate();
    }

    @Override
    protected void onStop() {
        ((FloatController) mController).postStop();
        // The controller's stop hook runs before BaseDialog stops watching screen orientation.
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing window focus dismisses the dialog, so a tap or another window taking focus closes
        // it.
        if (!hasFocus) {
            this.dismiss();
        }
    }

    public void showAtLocation(Rect locationOfWindow) {
        ((FloatController) mController).beforeShow(locationOfWindow);
        // The window position is prepared before show and finished after it, so this order has to
        // stay.
        super.show();
        ((FloatController) mController).postShow(locationOfWindow);
    }

    public void showAtLocation(Rect locationOfWindow, Point offsetInGlobal) {
        ((FloatController) mController).setGlobalOffset(offsetInGlobal);
        // The offset is stored on the controller before showing, so it is already in place when
        // beforeShow and postShow use the rectangle.
        showAtLocation(locationOfWindow);
    }

    public void showAtLocation(View view) {
        Rect rcArchorWindow = new Rect();
        // The anchor's visible bounds in screen coordinates become the location rectangle.
        view.getGlobalVisibleRect(rcArchorWindow);
        ((FloatController) mController).setArchorView(view);
        showAtLocation(rcArchorWindow);
    }

    public void showAtLocation(View view, boolean hideArchorView) {
        ((FloatController) mController).hideArchorView(hideArchorView);
        showAtLocation(view);
    }

    public static class Builder {
        private int mTheme;

        /**
         * P is static, so all Builder instances share it and each Builder constructor replaces it
         * with a new FloatParams.
         */
        private static FloatController.FloatParams P;

        public Builder(Context context) {
            this(context, BaseDialog.resolveDialogTheme(context, 0, R.attr.floatDialogTheme, R.style.Theme_Xui_FloatDialog));
        }

        public Builder(Context context, int themeResId) {
            mTheme = BaseDialog.resolveDialogTheme(context, themeResId, R.attr.floatDialogTheme, R.style.Theme_Xui_FloatDialog);
            // FloatParams gets a context wrapped in the resolved theme, and create later builds
            // the dialog from that same context.
            P = new FloatController.FloatParams(new ContextThemeWrapper(context, mTheme));
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            P.mOnDismissListener = listener;
            return this;
        }

        public Builder setCancelable(boolean flag) {
            P.mCancelable = flag;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            P.mOnCancelListener = listener;
            return this;
        }

        public Builder setItems(int itemsId, OnClickListener listener) {
            // The item array is read through the params' themed context.
            P.mItems = P.mContext.getResources().getTextArray(itemsId);
            P.mOnClickListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, OnClickListener listener) {
            P.mItems = items;
            P.mOnClickListener = listener;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
            P.mAdapter = adapter;
            P.mOnClickListener = listener;
            return this;
        }

        public Builder setMenuAdapter(MenuAdapter adapter) {
            P.mMenuAdapter = adapter;
            return this;
        }

        public Builder setMenuAdapter(MenuAdapter adapter, View archorView) {
            P.mMenuAdapter = adapter;
            P.mArchorView = archorView;
            return this;
        }

        public Builder setCursor(Cursor cursor, final OnClickListener listener, String labelColumn) {
            P.mCursor = cursor;
            P.mLabelColumn = labelColumn;
            P.mOnClickListener = listener;
            return this;
        }

        public Builder setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
            P.mOnItemSelectedListener = listener;
            return this;
        }

        public Builder setGaussBlurParams(int radius) {
            P.mGaussBlurRadius = radius;
            return this;
        }

        public Builder setMaskWindowColor(int color) {
            P.mMaskWinColor = color;
            return this;
        }

        public Builder setMaskWindowBackground(Drawable dbrBackground) {
            P.mArchorMaskWinBg = dbrBackground;
            return this;
        }

        public FloatDialog create() {
            // The dialog is built with the builder's theme, and then the collected params are
            // applied to its FloatController.
            FloatDialog dialog = new FloatDialog(P.mContext, mTheme, true);
            P.apply((FloatController) dialog.mController);
            dialog.setCancelable(P.mCancelable);
            // A cancelable dialog is also made cancelable by touches outside its window.
            if (P.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(P.mOnCancelListener);
            dialog.setOnDismissListener(P.mOnDismissListener);
            return dialog;
        }

        public FloatDialog showAtLocation(Rect locationOfWindow) {
            FloatDialog dialog = create();
            dialog.showAtLocation(locationOfWindow);
            return dialog;
        }

        public FloatDialog showAtLocation(Rect locationOfWindow, Point offsetInGlobal) {
            // The offset is stored in the shared params, so create applies it along with the other
            // settings.
            P.mGlobalOffset = offsetInGlobal;
            return showAtLocation(locationOfWindow);
        }

        public FloatDialog showAtLocation(View view) {
            // The anchor is stored before create so that P.apply can pass it to the controller.
            P.mArchorView = view;
            FloatDialog dialog = create();

            Rect rcArchorWindow = new Rect();
            view.getGlobalVisibleRect(rcArchorWindow);
            dialog.showAtLocation(rcArchorWindow);

            return dialog;
        }

        public FloatDialog showAtLocation(View view, boolean hideArchorView) {
            // Hiding the anchor is stored in the params and takes effect when create applies them.
            P.mHideArchorView = hideArchorView;
            return showAtLocation(view);
        }
    }

    /**
     * Callbacks for a menu-style float dialog: one fills the menu for an anchor view, and the
     * other handles the item picked.
     */
    public interface MenuAdapter {
        void onCreateFloatDialog(Menu menu, View archorView);

        void onFloatDialogItemSelected(MenuItem item);
    }
}
