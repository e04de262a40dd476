/*
 * Configures a dialog controller for action dialogs. The constructor reads layout, list item
 * layout, divider, horizontal width limit and title style from the actionDialogStyle theme
 * attributes. setupTitle and installContent adjust the title and message after the base setup.
 * When ActionParams has no items or adapter but has a MenuAdapter, apply builds a MenuBuilder and
 * lets the MenuAdapter fill it. It then installs MenuListAdapter and this controller as click
 * listener, so a tapped row is passed to onActionDialogItemSelected.
 */
package com.android.internal.app;

import android.app.ActionDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.internal.R;
import com.android.internal.view.menu.MenuBuilder;

public class ActionController extends DialogController implements
        DialogInterface.OnClickListener{
    /**
     * Fallback width in pixels when the theme gives no horizontal maximum.
     */
    private static final int DEFAULT_SCREEN_WIDTH = 1080;
    private MenuBuilder mMenu;
    private ActionDialog.MenuAdapter mMenuAdapter;
    private MenuListAdapter mInternalAdapter = new MenuListAdapter();
    public boolean mMessageTitle;
    private int mHorizontalMaxWidth;
    private int mMessageTitleTextAppearance;
    /**
     * Static, so it is shared by every ActionController; each constructor overwrites it from its
     * own context's resources.
     */
    private static int MAX_HEIGHT;

    public ActionController(Context context, DialogInterface dialogInterface,
            Window window, boolean isTopButton) {
        super(context, dialogInterface, window);
        //Get resource id from attr set "actionDialogStyle" which specified one layout
        //resource for ActionDialog.
        TypedArray a = context.obtainStyledAttributes(null,
                R.styleable.ActionDialog, R.attr.actionDialogStyle, 0);
        // The top-button variant reads its layout from a different attribute index, with its own
        // default layout.
        if(isTopButton) {
            mLayout = a.getResourceId(
                    15,
                    R.layout.action_dialog_top_button);
        } else {
            mLayout = a.getResourceId(
                    0,
                    R.layout.action_dialog);
        }
        mListItemLayout = a.getResourceId(
                5,
                R.layout.select_dialog_item_center_alignment);
        mListDivider = a.getDrawable(1);
        mHorizontalMaxWidth = a.getDimensionPixelSize(
                19, DEFAULT_SCREEN_WIDTH);

        mMessageTitleTextAppearance = a.getResourceId(
                17,
                R.style.TextAppearance_Xui_ActionDialogMessageTitle);
        // Every attribute is read before recycling; the TypedArray must not be used after this.
        a.recycle();
        mDisableAutoVerticalBtn = true;

        MAX_HEIGHT = context.getResources().getDimensionPixelSize(
                com.syteza.internal.R.dimen.action_dialog_max_height_xui);
    }

    /**
     * Runs the base setup first, then restyles only a non-empty title whose view exists; message
     * titles get their own text appearance and line limit.
     */
    protected void setupTitle(ViewGroup topPanel){
        super.setupTitle(topPanel);
        if(!TextUtils.isEmpty(mTitle) && mTitleView != null){
            if(mMessageTitle){
                mTitleView.setTextAppearance(mContext, mMessageTitleTextAppearance);

                mTitleView.setMaxLines(mContext.getResources().getInteger(com.syteza.internal.
                        R.integer.action_dialog_message_title_max_lines));
            } else{
                mTitleView.setMaxLines(mContext.getResources().getInteger(com.syteza.internal.
                        R.integer.action_dialog_title_max_lines));
            }
            // Vertical padding is cleared so the minimum height set below alone decides the title
            // height.
            mTitleView.setPadding(mTitleView.getPaddingLeft(), 0,
                    mTitleView.getPaddingRight(), 0);
            // Wrapping is measured with the paint after setTextAppearance, so the new text size
            // counts. A title that wraps to two lines at TEXTVIEW_MAX_WIDTH gets the larger
            // minimum height.
            StaticLayout staticLayout = new StaticLayout(mTitle,
                    mTitleView.getPaint(), TEXTVIEW_MAX_WIDTH, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            if(staticLayout.getLineCount() > 1){
                mTitleView.setMinHeight(mContext.getResources().getDimensionPixelSize(
                        R.dimen.action_dialog_title_max_height_xui));
            } else{
                mTitleView.setMinHeight(mContext.getResources().getDimensionPixelSize(
                        R.dimen.action_dialog_title_min_height_xui));
            }
        }
    }

    /**
     * A null or empty message is hidden and taken out of contentPanel, which the layout must
     * contain. Otherwise the message is shown and aligned, and when there is no title it gets the
     * title's minimum height.
     */
    public void installContent(){
        super.installContent();
        if(mMessage == null || mMessage.length() <= 0) {
            mMessageView.setVisibility(View.GONE);
            ViewGroup contentPanel = mWindow.findViewById(R.id.contentPanel);
            contentPanel.removeView(mMessageView);
        } else {
            mMessageView.setText(mMessage);
            adjustTextAlignment(mMessageView,mMessage,TEXTVIEW_MAX_WIDTH);
            mMessageView.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(mTitle)){
               mMessageView.setMinHeight(
                       mContext.getResources().getDimensionPixelSize(
                               com.syteza.internal.R.dimen.action_dialog_title_min_height_xui));
            }
        }
        //use the specified divider
        if(mIsCommonList && mListDivider != null) {
            // The themed divider replaces the list's own only for common lists when the theme
            // supplies one.
            ListView listView = getListView();
            if(listView != null) {
                listView.setDivider(mListDivider);
            }
        }
    }

    public int getAllowedMaxHeight() {
        return MAX_HEIGHT;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clicks are ignored unless apply built the menu; a position at or past the menu size is
        // dropped.
        if (mMenuAdapter != null && mMenu != null) {
            if (which < mMenu.size()) {
                mMenuAdapter.onActionDialogItemSelected(mMenu.getItem(which));
            }
        }
    }

    public int getAllowedHorizontalMaxWidth(){
        return mHorizontalMaxWidth;
    }

    /**
     * Serves rows from mMenu, which must be non-null; apply installs this adapter only after
     * building it.
     */
    private class MenuListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMenu.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenu.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mMenu.getItem(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflating with attachToRoot false gives layout params from parent without attaching;
            // the Holder tag saves the text1 lookup on recycled rows.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(mListItemLayout, parent, false);
                holder = new Holder();
                holder.label = convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.label.setText(mMenu.getItem(position).getTitle());
            return convertView;
        }

        private class Holder {
            public TextView label;
        }
    }

    public static class ActionParams extends DialogParams {

        public ActionParams(Context context) {
            super(context);
            mCancelable = true;
        }

        /**
         * mMenu is filled before super.apply runs, so the base params already see the internal
         * adapter and this controller as click listener.
         */
        public void apply(ActionController dialog) {
            dialog.mMessageTitle = this.mMessageTitle;
            dialog.mMenuAdapter = this.mMenuAdapter;
            // This path runs only when the caller supplied neither items nor an adapter.
            if (mItems == null && mAdapter == null && mMenuAdapter != null) {
                dialog.mMenu = new MenuBuilder(mContext);
                dialog.mMenuAdapter.onCreateActionDialog(dialog.mMenu,  mAttachedView);
                mAdapter = dialog.mInternalAdapter;
                this.mOnClickListener = dialog;
            }
            super.apply(dialog);
        }

        public boolean mMessageTitle = false;

        public ActionDialog.MenuAdapter mMenuAdapter;

        public View mAttachedView;
    }
}
