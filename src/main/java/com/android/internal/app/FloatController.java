/*
 * Shows a fixed-width floating dialog next to an anchor rectangle, with a background made from a
 * blurred, round-cornered, shadow-framed screenshot of the area it will cover. While it is shown,
 * a small mask popup sits over the anchor. beforeShow must run before postShow: it stores the
 * rect, computes mStartX, mStartY and mDialogHeight, and builds the background from those values.
 * postShow then places the window, shows the mask and applies the animation chosen while
 * positioning, and postStop removes the mask. FloatParams.apply copies caller settings into the
 * controller; when only a menu adapter is given, it fills a MenuBuilder and lists it through the
 * internal adapter. The static fields are rewritten by every constructor and shared by all
 * instances.
 */
package com.android.internal.app;

import android.app.FloatDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.ThemeManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syteza.internal.R;
import com.android.internal.view.menu.MenuBuilder;
import com.syteza.utils.ZuiBlur;
import com.syteza.utils.ZuiBlurParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FloatController extends DialogController implements DialogInterface.OnClickListener{

    private static final String TAG = FloatController.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_PERFORMANCE = false;
    private static final boolean DEBUG_BACKGROUND = false;
    /**
     * Alpha 0xE6 gives a mostly opaque light mask; it is used both as the blur mask colour and as
     * the anchor mask window's fallback background.
     */
    private static final int DEFAULT_MASK_WINDOW_BG_COLOR = Color.argb(0xE6, 0xFA, 0xFA, 0xFA);

    /**
     * Static but rewritten from the style in every constructor, so the most recently built
     * controller sets the corner radius for all of them.
     */
    private static int DIALOG_CORNER_RADIUS;
    private static final int DEFAULT_GAUSS_BLUR_RADIUS = 120;

    /**
     * Sentinels: mStartX/mStartY stay at -1 until calculateStartPosition runs, and mMaskWinColor
     * at -1 means use DEFAULT_MASK_WINDOW_BG_COLOR.
     */
    private static final int INVALID_COORDINATE = -1;
    private static final int INVALID_COLOR = -1;

    private WindowManager mWindowManager;
    private Drawable mListDivider;

    private int mMaxHeight;
    private int mVerticalPadding;
    private int mShadowPadding;
    /**
     * Any value of zero or below makes addGaussBlur use DEFAULT_GAUSS_BLUR_RADIUS.
     */
    private int mGaussBlurRadius = -1;
    private int mMaskWinColor = INVALID_COLOR;
    private int mAnchorMaskWinLayout;
    private int mDialogBgColor;
    private final int mStatusbarHeight;
    private final int mDialogWidth;
    /**
     * Full height including shadow padding, recomputed in each beforeShow from the current adapter
     * content and screen height.
     */
    private int mDialogHeight;
    /**
     * Top-left of the dialog, shadow padding included, in the coordinates calculateStartPosition
     * works in; read by the screenshot crop and by adjustDialogPosition.
     */
    private int mStartX = INVALID_COORDINATE;
    private int mStartY = INVALID_COORDINATE;
    private boolean mHideAnchorMaskWin;
    private Drawable mMaskWinBg;
    private Drawable mAnchorMaskWinBg;
    /**
     * Static and overwritten per construction; DIVIDER_HEIGHT is only updated when a divider
     * drawable exists, otherwise it keeps whatever value it already had.
     */
    private static int TITLEBAR_HEIGHT;
    private static int DIVIDER_HEIGHT =0;
    private static int BOTTOM_MARGIN = 4;
    private MenuBuilder mMenu;
    private View mArchorView;
    private Rect mLocationRect;
    private Point mGlobalOffset;

    private int mDialogTopMargin;
    private int mDialogBottomMargin;

    private FloatDialog.MenuAdapter mMenuAdapter;
    private PopupWindow mAnchorMaskWindow;
    private static ThemeManager mThemeService;
    /**
     * Backs the list only in menu mode, when FloatParams.apply has created mMenu.
     */
    private MenuListAdapter mInternalAdapter =new MenuListAdapter();

    public FloatController(Context context, DialogInterface di, Window window) {
        super(context, di, window);

        // Styled attributes are read by index, and each read falls back to a framework resource
        // when the theme leaves it unset.
        TypedArray a = context.obtainStyledAttributes(null,R.styleable.FloatDialog,R.attr.floatDialogStyle, 0);
        mLayout = a.getResourceId(0, R.layout.float_dialog);
        mListItemLayout =a.getResourceId(5,R.layout.select_dialog_item_center_alignment);
        mListDivider = a.getDrawable(3);
        mMaxHeight = a.getDimensionPixelSize(2, context.getResources().getDimensionPixelSize(R.dimen.float_dialog_max_height_xui));
        mVerticalPadding = a.getDimensionPixelSize(8, context.getResources().getDimensionPixelSize(R.dimen.float_dialog_vertical_padding_xui));
        mDialogWidth = a.getDimensionPixelSize(1, context.getResources().getDimensionPixelSize(R.dimen.float_dialog_min_width_xui));
        mDialogTopMargin = a.getDimensionPixelSize(6,context.getResources().getDimensionPixelSize(R.dimen.float_dialog_top_margin_xui));
        mDialogBottomMargin = a.getDimensionPixelSize(7, context.getResources().getDimensionPixelSize(R.dimen.float_dialog_top_margin_xui));
        mAnchorMaskWinLayout = a.getResourceId(9,R.layout.float_dialog_anchor_mask_window);
        mMaskWinBg = a.getDrawable(10);
        if(mMaskWinBg== null) {
            mMaskWinBg = context.getResources().getDrawable(R.drawable.float_dialog_mask_window_bg);
        }
        mDialogBgColor = a.getColor(13,context.getResources().getColor(R.color.float_dialog_background_color));
        mShadowPadding = a.getDimensionPixelSize(11,context.getResources().getDimensionPixelSize(R.dimen.float_dialog_shadow_padding_xui));
        DIALOG_CORNER_RADIUS = a.getDimensionPixelSize(12,context.getResources().getDimensionPixelSize(R.dimen.common_corner_radius_xui));
        // Recycle only after every indexed read, since the TypedArray must not be used afterwards.
        a.recycle();

        TypedValue value = new TypedValue();
        // Uses the theme's actionBarSize resource when the attribute resolves, else the built-in
        // default height; the value feeds the short-screen test and centred placement.
        int actionbarSize = context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true) ? value.resourceId
                : R.dimen.action_bar_default_height_xui;
        TITLEBAR_HEIGHT = context.getResources().getDimensionPixelSize(actionbarSize);
        mStatusbarHeight = context.getResources().getDimensionPixelSize(R.dimen.status_bar_height);

        if(null != mListDivider) {
            DIVIDER_HEIGHT = mListDivider.getIntrinsicHeight();
        }
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Stored statically and used by takeScreenShot to capture the region behind the dialog.
        mThemeService = (ThemeManager) mContext.getSystemService("themes");
    }

    @Override
    public int getAllowedMaxHeight() {
        // Returns the height from the last beforeShow, so it is 0 before the first show.
        return mDialogHeight;
    }

    @Override
    public void installContent() {

        super.installContent();

        //reset listview divider
        final ListView listView = getListView();
        if(listView != null && mListDivider != null) {
            listView.setDivider(mListDivider);
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is a list position; the listener is only installed in menu mode, and the size
        // check drops positions beyond the menu.
        if(mMenuAdapter !=null && mMenu !=null && which<mMenu.size()) {
            mMenuAdapter.onFloatDialogItemSelected(mMenu.getItem(which));
        }
    }


    public void postCreate() {
        // Removes dimming so the screen behind is not darkened; the dialog's own blurred
        // background provides the contrast.
        WindowManager.LayoutParams params= mWindow.getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount=0.0f;
        mWindow.setAttributes(params);
    }

    /**
     * r is not read; the position and size come from the preceding beforeShow.
     */
    public void postShow(Rect r) {
        adjustDialogPosition();
        showAnchorMaskWindow();
        //show appear animation
        mWindow.setWindowAnimations(mAnimResId);
    }

    public void postStop(){
        // Dismisses and drops the mask popup so the next show builds one sized to the new rect.
        hideAnchorMaskWindow();
    }

    public void beforeShow(Rect r) {
        // Position and height must be computed before the screenshot, whose crop and output size
        // depend on them.
        mLocationRect = r;
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        calculateStartPosition(rotation);

        BitmapDrawable blurBackground = null;
        // The capture covers only the inner area, e.g. width 300 with shadow padding 10 gives 280
        // pixels.
        Bitmap screenShot = takeScreenShot(rotation);

        if (null != screenShot) {
            blurBackground = addGaussBlur(screenShot);
        } else {
            Log.e(TAG, "beforeShow:take screen shot failed!");
            // Falls back to a plain bitmap in mDialogBgColor when no screenshot was returned.
            blurBackground = generateDefaultBackground();
        }

        if (blurBackground != null) {
            // Corners are cut at the inner size, then addShadow pads back out to the full size
            // (280 + 2*10 = 300 in the example above); if blurring returned null, the window
            // background is left unchanged.
            Bitmap roundCornerBmp = addRoundCorner(blurBackground.getBitmap(), mDialogWidth-2*mShadowPadding,
                    mDialogHeight-2*mShadowPadding);
            mWindow.setBackgroundDrawable(addShadow(roundCornerBmp,mDialogWidth-2*mShadowPadding,
                    mDialogHeight-2*mShadowPadding));
        }
    }

    public void setArchorView(View v) {
        mArchorView = v;
    }

    public void hideArchorView(boolean hide) {
        mHideAnchorMaskWin = hide;
    }

    /*
    * instead of archorview
    */
    public void setGlobalOffset(Point offset){
        // Only used by convertToScreenCoordinate when no anchor view is set.
        mGlobalOffset = offset;
    }

    private BitmapDrawable addGaussBlur(Bitmap srcBitmap) {

        BitmapDrawable resultDrawable = null;

        final Resources res = mContext.getResources();
        final BitmapDrawable originalBmpDrawable = new BitmapDrawable(res,srcBitmap);

        ZuiBlurParams param = new ZuiBlurParams();

        if(mGaussBlurRadius > 0) {
            param.blurRadius = mGaussBlurRadius;
        } else {
            param.blurRadius = DEFAULT_GAUSS_BLUR_RADIUS;
        }

        if (mMaskWinColor != INVALID_COLOR) {
            param.maskColor = mMaskWinColor;
        } else {
            param.maskColor = DEFAULT_MASK_WINDOW_BG_COLOR;
        }
        // The helper blurs the screenshot and overlays the mask colour in one step; beforeShow
        // copes with a null result.
        resultDrawable = ZuiBlur.convertBlurDrawableWithMask(originalBmpDrawable, param);


        return resultDrawable;
    }

    private BitmapDrawable generateDefaultBackground() {
        // Requires mDialogHeight and mDialogWidth to exceed 2*mShadowPadding, or the array size
        // and bitmap dimensions are not positive.
        int[] colors = new int[(mDialogWidth-2*mShadowPadding) * (mDialogHeight-2*mShadowPadding)];
        for(int index=0;index<colors.length; ++index) {
            colors[index] = mDialogBgColor;
        }
        return new BitmapDrawable(mContext.getResources(),Bitmap.createBitmap(colors, mDialogWidth-2*mShadowPadding, mDialogHeight-2*mShadowPadding, Bitmap.Config.ARGB_8888));
    }

    private Bitmap addRoundCorner(Bitmap screenShot, int dialogWidth, int dialogHeight){
        Bitmap desScreenShot;
        Canvas canvas;
        Paint paint;
        // A transparent target is filled with an opaque rounded rect; with SRC_IN the next draw
        // keeps the screenshot only where that rect has alpha, so the corners stay transparent,
        // and the gray colour itself never shows.
        desScreenShot = Bitmap.createBitmap(dialogWidth, dialogHeight, Bitmap.Config.ARGB_8888);
        canvas =new Canvas(desScreenShot);
        paint = new Paint();
        Rect rect = new Rect(0, 0, dialogWidth, dialogHeight);
        RectF rectf = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0,0,0,0);
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(rectf,DIALOG_CORNER_RADIUS,DIALOG_CORNER_RADIUS,paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Drawn unscaled at the origin, so any part of the source beyond dialogWidth x
        // dialogHeight is cut off.
        canvas.drawBitmap(screenShot, 0, 0, paint);
        // Detaches the canvas so it no longer references the result bitmap.
        canvas.setBitmap(null);

        return desScreenShot;
    }

    private Drawable addShadow(Bitmap bitmap, int dialogWidth, int dialogHeight) {

        Drawable resultDrawable = null;

        // Without mMaskWinBg the bitmap is wrapped without a shadow frame.
        if(mMaskWinBg != null) {

            int width = dialogWidth + 2*mShadowPadding;
            int height = dialogHeight + 2*mShadowPadding;
            Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(resultBitmap);

            mMaskWinBg.setBounds(0, 0, width, height);
            mMaskWinBg.draw(canvas);

            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap,mShadowPadding, mShadowPadding,paint);
            canvas.setBitmap(null);
            resultDrawable = new BitmapDrawable(mContext.getResources(),resultBitmap);

        } else {
            resultDrawable =  new BitmapDrawable(mContext.getResources(),bitmap);
        }

        return resultDrawable;
    }


    private Bitmap takeScreenShot(int rotation) {
        Rect rect = null;
        Bitmap screenShot = null;

        // When this property reads "1", the rotation passed to the crop math and the one passed to
        // the capture call are remapped differently.
        final String KEY_MOUNT_POS = "persist.panel.inversemounted";
        String ret = SystemProperties.get(KEY_MOUNT_POS,"0");
        boolean isInverseMounted = ("1".equals(ret));
        // specialRotation drives the crop conversion and modifiedRotation goes to the capture
        // call. Normal mounting swaps 90 and 270 and keeps 0 and 180 for both. Inverse mounting
        // maps 0 to crop 180 and capture 0, 90 to 270 for both, 180 to crop 0 and capture 180, and
        // 270 to 90 for both.
        int specialRotation = rotation;
        int modifiedRotation = rotation;

        if(isInverseMounted) {
            if(rotation == Surface.ROTATION_0) {
                specialRotation = Surface.ROTATION_180;
                modifiedRotation = Surface.ROTATION_0;
            }else if(rotation == Surface.ROTATION_90) {
                specialRotation = Surface.ROTATION_270;
                modifiedRotation = Surface.ROTATION_270;
            } else if(rotation == Surface.ROTATION_180) {
                specialRotation = Surface.ROTATION_0;
                modifiedRotation = Surface.ROTATION_180;
            } else if(rotation == Surface.ROTATION_270) {
                specialRotation = Surface.ROTATION_90;
                modifiedRotation = Surface.ROTATION_90;
            }
        }else {
            if(rotation == Surface.ROTATION_90) {
                specialRotation = Surface.ROTATION_270;
                modifiedRotation = Surface.ROTATION_270;
            } else if(rotation == Surface.ROTATION_270) {
                specialRotation = Surface.ROTATION_90;
                modifiedRotation = Surface.ROTATION_90;
            }
        }

        rect = getScreenShotRect(specialRotation, isInverseMounted);
        // Output size equals the inner dialog size, so the bitmap can be rounded and framed
        // without scaling; the result may be null, which beforeShow handles.
        screenShot = mThemeService.takeScreenshot(rect, mDialogWidth - 2 * mShadowPadding,
                mDialogHeight - 2 * mShadowPadding, modifiedRotation);

        return screenShot;
    }

    private Rect getScreenShotRect(int rotation, boolean isInverseMounted) {
       int left = 0;
       int right = 0;
       int top = 0;
       int bottom = 0;

       // The crop excludes the shadow padding so it matches the area the inner background covers.
       left = mStartX + mShadowPadding;
       top = mStartY + mShadowPadding;
       right = mStartX + mDialogWidth - mShadowPadding;
       bottom = mStartY + mDialogHeight - mShadowPadding;

       DisplayMetrics realmetrics = new DisplayMetrics();
       DisplayMetrics fakemetrics = new DisplayMetrics();

       int fakewidth = 0;
       int fakeheight = 0;
       int realwidth = 0;
       int realheight = 0;
       // getMetrics gives the application display size and getRealMetrics the full panel. When
       // they differ, the crop is shifted into screen coordinates and the full size is used for
       // the rotation math.
       mWindowManager.getDefaultDisplay().getMetrics(fakemetrics);
       mWindowManager.getDefaultDisplay().getRealMetrics(realmetrics);

       fakewidth = fakemetrics.widthPixels;
       fakeheight = fakemetrics.heightPixels;
       realwidth = realmetrics.widthPixels;
       realheight = realmetrics.heightPixels;
       Rect crop = new Rect(left, top, right, bottom);
       if(realheight != fakeheight || realwidth != fakewidth){
            fakeheight = realmetrics.heightPixels;
            fakewidth = realmetrics.widthPixels;
            crop = convertToScreenCoordinate(crop,fakewidth, fakeheight);
       }
       convertCropForSurfaceFlinger(crop, rotation, fakewidth, fakeheight, isInverseMounted);
       return crop;
    }

    /**
     * The shift is the anchor view's screen location minus its window location. For example, a
     * view at window (0,0) and screen (0,24) moves the crop down 24 pixels. Without an anchor
     * view, mGlobalOffset is used, and with neither the crop is returned unchanged.
     */
    private Rect convertToScreenCoordinate(Rect crop, int dw, int dh) {

        Rect result = crop;
        if(mArchorView != null) {
            int[] locationOnWindow = new int[2];
            int[] locationOnScreen = new int[2];

            mArchorView.getLocationInWindow(locationOnWindow);
            mArchorView.getLocationOnScreen(locationOnScreen);

            int xOffset = locationOnScreen[0]-locationOnWindow[0];
            int yOffset = locationOnScreen[1]-locationOnWindow[1];

            result = new Rect(crop.left + xOffset,
                    crop.top + yOffset,
                    crop.right + xOffset,
                    crop.bottom + yOffset);

        }else if(mGlobalOffset !=null) {
            result = new Rect(crop.left + mGlobalOffset.x,
                    crop.top + mGlobalOffset.y,
                    crop.right + mGlobalOffset.x,
                    crop.bottom + mGlobalOffset.y);
        }
        return result;
    }


    /**
     * Rewrites crop in place for the given rotation; ROTATION_0 leaves it unchanged. With
     * ROTATION_90 and dw 1080, (left 100, top 200, right 400, bottom 500) becomes (200, 680, 500,
     * 980). Inverse mounting then mirrors left and right across dh.
     */
    private void convertCropForSurfaceFlinger(Rect crop, int rot, int dw, int dh, boolean isInverseMounted) {
        if (rot == Surface.ROTATION_90) {
            final int tmp = crop.top;
            crop.top = dw - crop.right;
            crop.right = crop.bottom;
            crop.bottom = dw - crop.left;
            crop.left = tmp;
            if(isInverseMounted) {
                int tmp1 = crop.right;
                crop.right = dh - crop.left;
                crop.left = dh - tmp1;
            }
        } else if (rot == Surface.ROTATION_180) {
            // Mirrors both axes, e.g. top 200 and bottom 500 with dh 2000 become top 1500 and
            // bottom 1800.
            final int tmpTop = crop.top;
            crop.top = dh - crop.bottom;
            crop.bottom = dh - tmpTop;
            final int tmp = crop.right;
            crop.right = dw - crop.left;
            crop.left = dw - tmp;
        } else if (rot == Surface.ROTATION_270) {
            // Quarter turn the other way: left comes from dh minus bottom, and top and bottom take
            // the old left and right.
            final int tmp = crop.top;
            crop.top = crop.left;
            crop.left = dh - crop.bottom;
            crop.bottom = crop.right;
            crop.right = dh - tmp;
            if (isInverseMounted) {
                final int tmp1 = crop.right;
                crop.right = dh - crop.left;
                crop.left = dh - tmp1;
            }
        }
    }

    /**
     * Writes a PNG to /sdcard/<fileName>; PNG ignores the quality argument, and I/O errors are
     * only printed, never thrown.
     */
    private void saveBitmap(Bitmap bmp, String fileName){
        FileOutputStream fos = null;
        File file = new File("/sdcard/" +fileName);

        try {
            fos = new FileOutputStream(file);

            if(bmp.compress(Bitmap.CompressFormat.PNG, 90, fos))
            {
                fos.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-visible style applied by postShow; 0 until a non-centred placement sets one.
     */
    int mAnimResId = 0;
    /**
     * xPivot = 1 means the dialog sits at the right edge and yPivot = 1 means it sits above the rect;
     * the style is applied later in postShow.
     */
    private void setFloatAnimation(float xPivot,float yPivot) {
        // Exact float comparisons hold because calculateStartPosition only assigns 0, 0.5f or 1.
        int style = 0;

        // centered dialog: keep the current animation
        if (xPivot == 0.5f && yPivot == 0.5f) {
            return;
        }else if (xPivot == 1 ) {
            if(yPivot == 1) {
                style = com.syteza.internal.R.style.FloatDialogRightBottomAnim;
            } else {
                style = com.syteza.internal.R.style.FloatDialogRightTopAnim;
            }
        } else if(yPivot == 1) {
            style = com.syteza.internal.R.style.FloatDialogLeftBottomAnim;
        } else {
            style = com.syteza.internal.R.style.FloatDialogLeftTopAnim;
        }

        mAnimResId =style;
    }

    private void adjustDialogPosition() {
        // LEFT|TOP gravity makes attrs.x and attrs.y offsets from the top-left corner.
        mWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        final WindowManager.LayoutParams attrs = mWindow.getAttributes();
        attrs.x = mStartX;
        // The centred placement adds mStatusbarHeight to mStartY, and it is taken off here to get
        // the window's y offset.
        attrs.y = mStartY - mStatusbarHeight;

        mWindow.setAttributes(attrs);
    }

    /**
     * Computes mDialogHeight, then the position and the animation pivots. In rotations 0 and 180
     * the dialog is centred horizontally on the rect and clamped to the screen. Example: rect
     * 900..1060, width 400, screen 1080 gives centre 980 and start 780; 780+400 exceeds 1080, so
     * start becomes 680 with xPivot 1. In other rotations it is centred on the screen below the
     * title bar.
     */
    private void calculateStartPosition(int rotation) {

        int width = mDialogWidth;
        float yPivot = 0, xPivot = 0;
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);

        mDialogHeight = calculateDialogHeight(dm.heightPixels);

        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {

            //calculate x ,y
            int centerX = mLocationRect.left + (mLocationRect.right - mLocationRect.left) /2;
            int centerY = mLocationRect.bottom;
            mStartX = centerX - width/2;
            //Beyond the left boundary
            if(mStartX < 0) {
                mStartX = 0;
            //Beyond the right boundary
            }else if ((mStartX + width) > dm.widthPixels) {
                mStartX = dm.widthPixels - width;
                xPivot = 1;
            }
            // Vertical order of preference: below the rect with the bottom margin, then above it
            // with the top margin, then centred when the screen is short, then below it without a
            // margin, and finally pinned above the bottom margin. Example: screen 2000, rect
            // 1700..1800, padding 20, height 500, margins 30: below needs 2350, too much; above
            // gives 1700-20-500-30 = 1150 > 0, so mStartY = 1180 and yPivot 1.
            if( (centerY + mVerticalPadding + mDialogHeight + mDialogBottomMargin) < dm.heightPixels) {
                mStartY = centerY + mVerticalPadding;
            } else if((mLocationRect.top - mVerticalPadding - mDialogHeight - mDialogTopMargin)>0){
                //place on top of the rect
                mStartY = mLocationRect.top - mVerticalPadding - mDialogHeight;
                yPivot = 1;
            } else if(needShortenDialog(dm.heightPixels)) {
                mStartY = (dm.heightPixels - TITLEBAR_HEIGHT - mDialogHeight) / 2 + TITLEBAR_HEIGHT + mStatusbarHeight;
            } else if((centerY + mVerticalPadding + mDialogHeight) < dm.heightPixels) {
                mStartY = centerY + mVerticalPadding;
            } else {
                mStartY = dm.heightPixels - mDialogBottomMargin - mDialogHeight;
            }
        } else {
            mStartX = (dm.widthPixels - width) / 2;
            mStartY = (dm.heightPixels - TITLEBAR_HEIGHT-mDialogHeight) / 2 + TITLEBAR_HEIGHT + mStatusbarHeight;
            xPivot = 0.5f;
            yPivot = 0.5f;
        }

       setFloatAnimation(xPivot,yPivot);
    }


    /**
     * Sums the measured item heights plus one divider each, stopping before the first item that
     * would exceed the limit, even if later items are smaller. Example: items 120, divider 2,
     * limit 400 gives 122, 244, 366; the fourth would reach 488, so the total stays 366. Adding
     * 2*10 shadow padding gives 386, and subtracting BOTTOM_MARGIN gives 382.
     */
    private int calculateDialogHeight(int screenHeight) {
        int largeHeight = mMaxHeight;
        final ListView listView = getListView();
        int height=0;

        if(needShortenDialog(screenHeight)){
            // On a short screen the limit becomes the space below the title bar instead of
            // mMaxHeight.
            largeHeight = screenHeight - TITLEBAR_HEIGHT;
        }

        if(listView != null && mAdapter != null) {
            for(int index = 0;index < mAdapter.getCount(); ++index) {
                // Each item view is inflated fresh (no convertView) only to measure it with
                // unbounded specs.
                View childView = mAdapter.getView(index,null,listView);

                if(childView != null) {
                    childView.measure( View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    height += (childView.getMeasuredHeight() + DIVIDER_HEIGHT);

                    if( height > largeHeight) {
                        height -= (childView.getMeasuredHeight() + DIVIDER_HEIGHT);
                        break;
                    }
                }
            }
        }
        height += 2*mShadowPadding;

        return height-BOTTOM_MARGIN;
    }

    private boolean needShortenDialog(int screenHeight) {
        // The screen counts as short when it cannot hold the maximum height plus the title bar.
        return screenHeight <= (mMaxHeight+TITLEBAR_HEIGHT);
    }


    /**
     * Mask window drawn over the anchor rect while the dialog is shown.
     */
    private void createAnchorMaskWindow() {
        // Sized to the anchor rect. It neither takes touches nor takes focus, and the background
        // set from FloatParams wins over the default mask colour.
        mAnchorMaskWindow = new PopupWindow(mContext);
        View v = LayoutInflater.from(mContext).inflate(mAnchorMaskWinLayout,null);
        mAnchorMaskWindow.setContentView(v);
        mAnchorMaskWindow.setHeight(mLocationRect.height());
        mAnchorMaskWindow.setWidth(mLocationRect.width());
        mAnchorMaskWindow.setTouchable(false);
        mAnchorMaskWindow.setFocusable(false);

        if(mAnchorMaskWinBg != null) {
            mAnchorMaskWindow.setBackgroundDrawable(mAnchorMaskWinBg);
        } else {
            mAnchorMaskWindow.setBackgroundDrawable(new ColorDrawable(DEFAULT_MASK_WINDOW_BG_COLOR));
        }

    }

    private void showAnchorMaskWindow() {
        // Reuses an existing popup and does nothing if it is already showing; it is placed at the
        // rect's top-left, using the dialog's decor view only as the window token.
        if(mHideAnchorMaskWin) {
            return;
        }
        if(mAnchorMaskWindow == null) {
            createAnchorMaskWindow();
        }
        if(mAnchorMaskWindow.isShowing()) {
            return;
        }
        mAnchorMaskWindow.showAtLocation(mWindow.getDecorView(), Gravity.LEFT | Gravity.TOP,
                    mLocationRect.left, mLocationRect.top);
    }

    private void hideAnchorMaskWindow() {
        if(mAnchorMaskWindow != null && mAnchorMaskWindow.isShowing()) {
            mAnchorMaskWindow.dismiss();
        }
        // Cleared even if not showing, so the next show recreates the popup with the new rect's
        // size.
        mAnchorMaskWindow = null;
    }




    /**
     * Lists mMenu, which must be set before use; FloatParams.apply creates it before installing
     * this adapter.
     */
    private class MenuListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMenu.size();
        }

        @Override
        public Object getItem(int pos) {
            return mMenu.getItem(pos);
        }

        @Override
        public long getItemId(int pos) {
            return mMenu.getItem(pos).getItemId();
        }

        private class Holder {
            public TextView label;
        }
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            Holder holder;
            // Holder pattern: a new row is inflated from mListItemLayout and its text1 view cached
            // in the tag; a recycled row reuses the cached label.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(mListItemLayout, parent, false);
                holder = new Holder();
                holder.label = convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.label.setText( mMenu.getItem(pos).getTitle());
            return convertView;
        }

    }




    /**
     * Collects float-specific settings for a controller; the dialog is cancelable by default.
     */
    public static class FloatParams extends DialogParams {
        public int mGaussBlurRadius = -1;
        public int mMaskWinColor = INVALID_COLOR;
        public boolean mHideArchorView;
        public Drawable mArchorMaskWinBg;
        public View mArchorView;
        public FloatDialog.MenuAdapter mMenuAdapter;
        public Point mGlobalOffset;

        public FloatParams(Context context) {
            super(context);
            mCancelable = true;
        }

        /**
         * Copies fields first so the menu callback below can see the anchor view.
         */
        public void apply(FloatController dialog) {
            dialog.mGaussBlurRadius = mGaussBlurRadius;
            dialog.mMaskWinColor = mMaskWinColor;
            dialog.mAnchorMaskWinBg = mArchorMaskWinBg;
            dialog.mArchorView = mArchorView;
            dialog.mMenuAdapter = mMenuAdapter;
            dialog.mGlobalOffset = mGlobalOffset;
            dialog.mHideAnchorMaskWin = mHideArchorView;

            // Menu mode applies only when the caller gave neither items nor an adapter but did
            // give a menu adapter. The callback fills a new MenuBuilder, and the internal adapter
            // and this controller as click listener are set before super.apply so the base class
            // installs them.
            if(mItems== null && mAdapter==null && mMenuAdapter !=null ) {

                dialog.mMenu = new MenuBuilder(mContext);
                dialog.mMenuAdapter.onCreateFloatDialog(dialog.mMenu,dialog.mArchorView);

                mAdapter = dialog.mInternalAdapter;
                mOnClickListener = dialog;
            }
            super.apply(dialog);
        }
    }

}
