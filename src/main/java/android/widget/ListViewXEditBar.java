/*
 * Provides the title bar for a ListViewX edit mode: a Cancel button, a select all toggle and a
 * title with the selected count, held in a PopupWindow as wide as the display and as tall as the
 * default action bar height. The list drives it through updateTitle with the current selection
 * count, which also decides whether the toggle reads select all or unselect all. The toggle then
 * asks the list to select or clear every item. show places the window above the list, and close
 * dismisses it.
 */
package android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.syteza.internal.R;

public class ListViewXEditBar {

    @SuppressWarnings("unused")
    private static final String TAG = ListViewXEditBar.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Labels loaded once in the constructor for the toggle.
     */
    private final String SELECT_ALL;
    private final String UNSELECT_ALL;

    private ListViewX mListView;
    private Context mContext;
    private PopupWindow mPopWin = null;

    private View mContainerView;
    private TextView mCancel;
    private TextView mSelectAll;
    private TextView mTitle;
    private View mDivider;

    /**
     * True when the selection count equals the list's data rows; it picks both the toggle's label
     * and what a tap on it requests.
     */
    private boolean mAllSelected = true;
    /**
     * Reused buffer for getLocationInWindow; index 1 holds the list's y in its window.
     */
    private int[] mOffset = new int[] { 0, 0 };
    private int mTitlebarHeight;

    public ListViewXEditBar(ListView listView, int editScreenLayoutResId) {
        // The cast requires a ListViewX, from which the bar reads custom colors, the title and
        // item counts.
        mListView = (ListViewX) listView;
        mContext = mListView.getContext();

        View view = LayoutInflater.from(mContext).inflate(
                editScreenLayoutResId, mListView, false);

        mContainerView = view.findViewById(com.syteza.internal.R.id.parentPanel);

        mCancel = (TextView) view.findViewById(com.syteza.internal.R.id.listviewx_cancel);
        setLeftTextColor(mListView.getCustomizedLeftTextColor());

        mSelectAll = (TextView) view.findViewById(com.syteza.internal.R.id.listviewx_select_all);
        setRightTextColor(mListView.getCustomizedRightTextColor());

        mTitle = (TextView) view.findViewById(com.syteza.internal.R.id.listviewx_edit_title);

        mDivider = view.findViewById(com.syteza.internal.R.id.listviewx_edit_bar_divider);

        SELECT_ALL = mContext.getResources().getString(
                com.syteza.internal.R.string.listview_x_title_select_all);
        UNSELECT_ALL = mContext.getResources().getString(
                com.syteza.internal.R.string.listview_x_title_unselect_all);
        // Sets the initial title and toggle label for zero selected items.
        updateTitle(0);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.closeEditScreen();
            }
        });

        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAll();
            }
        });

        mTitlebarHeight = mContext.getResources().getDimensionPixelSize(
                com.syteza.internal.R.dimen.action_bar_default_height_xui);

        // The window is sized by screenLayout right after it is created.
        mPopWin = new PopupWindow(view);
        screenLayout();
    }

    public void show() {
        // Example: with the list top at y 300 in its window and a 144 px bar height, the window is
        // shown at y 156, directly above the list.
        mListView.getLocationInWindow(mOffset);
        // Resizes to the current display width before each show.
        screenLayout();

        mPopWin.showAtLocation(mListView, Gravity.TOP, 0, mOffset[1] - mTitlebarHeight);
    }

    public void show(int left, int top) {
        screenLayout();

        mPopWin.showAtLocation(mListView, Gravity.TOP, left, top);
    }

    public void refresh() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Resizes the window in place with the display width and bar height.
        mPopWin.update(dm.widthPixels, mTitlebarHeight);
    }

    public void updateTitle(int selectedNumber) {
        String customizedTitle = mListView.getEditModeCustomizedTitle(selectedNumber);

        // A title supplied by the list takes precedence over the built-in strings.
        if (customizedTitle != null) {
            mTitle.setText(customizedTitle);
        } else {
            // Counts above one use the formatted plural string, exactly one uses its own string,
            // and zero or less uses the no-items string.
            if (selectedNumber > 1) {
                mTitle.setText(mContext.getResources().getString(
                        com.syteza.internal.R.string.listview_x_title_items_selected,
                        selectedNumber));
            } else if (selectedNumber > 0) {
                mTitle.setText(mContext.getResources().getString(
                        com.syteza.internal.R.string.listview_x_title_one_item_selected));
            } else {
                mTitle.setText(mContext.getResources().getString(
                        com.syteza.internal.R.string.listview_x_title_no_item_selected));
            }
        }

        // Example: 12 rows with one header and one footer leave 10 data rows, so 10 selected
        // counts as all; with no data rows and nothing selected this is also true.
        mAllSelected = selectedNumber == mListView.getCount() - mListView.getHeaderViewsCount()
                - mListView.getFooterViewsCount();
        updateSelectAllText();
    }

    public void close() {
        mPopWin.dismiss();
    }

    public View getView() {
        return mContainerView;
    }

    public void setLeftTextColor(ColorStateList colors) {
        if (mCancel != null && colors != null) {
            mCancel.setTextColor(colors);
        }
    }

    public void setRightTextColor(ColorStateList colors) {
        if (mSelectAll != null && colors != null) {
            mSelectAll.setTextColor(colors);
        }
    }

    public void setLeftButtonEnabled(boolean enabled) {
        if (mCancel != null) {
            mCancel.setEnabled(enabled);
        }
    }

    public void setRightButtonEnabled(boolean enabled) {
        if (mSelectAll != null) {
            mSelectAll.setEnabled(enabled);
        }
    }

    public void showDivider(boolean visible) {
        if (mDivider != null) {
            mDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void screenLayout() {
        // Set PopupWindow in full screen
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        mPopWin.setWidth(dm.widthPixels);
        mPopWin.setHeight(mTitlebarHeight);
    }

    private void onSelectAll() {
        // Requests the opposite of the current state, so a tap while all are selected clears the
        // selection.
        mListView.selectAllListItem(!mAllSelected);
    }

    private void updateSelectAllText() {
        if (mAllSelected) {
            mSelectAll.setText(UNSELECT_ALL);
        } else {
            mSelectAll.setText(SELECT_ALL);
        }
    }
}
