/*
 * Wraps a SlideLinearLayout that comes from a layout named by an attribute, together with left and
 * right edge images, and routes later child additions and removeAllViews into that inner layout.
 * While the constructor inflates the template, the inner layout is still null, so the template's
 * own views are added to this layout. init then finds the inner layout and both image views by id.
 * As the inner layout reports presses at its left or right edge, or a return to its initial state,
 * the matching image switches between pressed and enabled state.
 */
package android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syteza.internal.R;

public class SlideLinearLayoutEx extends LinearLayout {

    private final String TAG = "SlideLinearLayoutEx";

    private SlideLinearLayout mSlideLayout;
    private ImageView mLeftImageView;
    private ImageView mRightImageView;

    private Drawable mLeftImage;
    private Drawable mRightImage;

    private boolean mLeftImagePressed;
    private boolean mRightImagePressed;

    private int mMaxWidth;

    public SlideLinearLayoutEx(Context context) {
        this(context, null);
    }

    public SlideLinearLayoutEx(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.slideLinearLayoutStyle);
    }

    public SlideLinearLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SlideLinearLayoutEx(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.slideLinearLayoutEx, defStyleAttr, defStyleRes);
        // A missing or zero layout id inflates nothing, yet init still looks up the slideLayout id
        // and both image ids.
        int layoutRes = a.getResourceId(0, 0);
        if (layoutRes > 0) {
            LayoutInflater.from(context).inflate(layoutRes, this, true);
        }

        // A width of 0 leaves the inner layout's maximum width unchanged.
        mMaxWidth = a.getDimensionPixelSize(1, 0);
        mLeftImage = a.getDrawable(2);
        mRightImage = a.getDrawable(3);

        a.recycle();

        // Must run after the template is inflated, because it looks the inner views up by id.
        init(context);
    }

    /**
     * Stored only; the image view shows it at the next edge state change.
     */
    public void setLeftImage(Drawable image) {
        mLeftImage = image;
    }

    public void setRightImage(Drawable image) {
        mRightImage = image;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Before init sets mSlideLayout, additions go to this layout through addViewInLayout,
        // which does not request a layout pass. When mSlideLayout is null, the other addView
        // overloads reach this one through ViewGroup.
        if (mSlideLayout != null) {
            mSlideLayout.addView(child, index, params);
        } else {
            super.addViewInLayout(
                    child, index, params);
        }
    }

    @Override
    public void addView(View child, int index) {
        if (mSlideLayout != null) {
            mSlideLayout.addView(child, index);
        } else {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (mSlideLayout != null) {
            mSlideLayout.addView(child, params);
        } else {
            super.addView(child, params);
        }
    }

    @Override
    public void addView(View child) {
        if (mSlideLayout != null) {
            mSlideLayout.addView(child);
        } else {
            super.addView(child);
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        if (mSlideLayout != null) {
            mSlideLayout.addView(child, width, height);
        } else {
            super.addView(child, width, height);
        }
    }

    @Override
    public void removeAllViews() {
        if (mSlideLayout != null) {
            mSlideLayout.removeAllViews();
        } else {
            super.removeAllViews();
        }
    }

    private void init(Context context) {

        mSlideLayout = (SlideLinearLayout) findViewById(R.id.slideLayout);

        mLeftImageView = (ImageView) findViewById(R.id.slide_left_drawable);
        if (mLeftImage == null) {
            // Without an image from the attribute, the drawable already on the template's image
            // view is used.
            mLeftImage = mLeftImageView.getDrawable();
        }

        mRightImageView = (ImageView) findViewById(R.id.slide_right_drawable);
        if (mRightImage == null) {
            mRightImage = mRightImageView.getDrawable();
        }

        if (mMaxWidth > 0) {
            mSlideLayout.setMaxWidth(mMaxWidth);
        }

        mSlideLayout
                .setOnEdgeChildStateChangedListener(new SlideLinearLayout.OnEdgeChildStateChangedListener() {
                    @Override
                    public void onPressedStateChanged(View child,
                            boolean pressed, int type) {
                        // 0: left edge, 1: right edge, 2: back to initial state
                        switch (type) {

                        case 0:
                            // Updates only when the state changes, so repeated reports of the same
                            // state do nothing.
                            if (pressed != mLeftImagePressed) {
                                mLeftImagePressed = pressed;
                                updateImageView(mLeftImageView, mLeftImage, mLeftImagePressed);
                            }
                            break;

                        case 1:
                            if (pressed != mRightImagePressed) {
                                mRightImagePressed = pressed;
                                updateImageView(mRightImageView, mRightImage, mRightImagePressed);
                            }
                            break;

                        case 2:
                            // Type 2 clears both sides at once and redraws both images.
                            mLeftImagePressed = false;
                            mRightImagePressed = false;
                            updateImageView(mLeftImageView, mLeftImage, mLeftImagePressed);
                            updateImageView(mRightImageView, mRightImage, mRightImagePressed);
                            break;
                        }
                    }
                });
    }

    private void updateImageView(ImageView image, Drawable d, boolean pressed) {
        // A null drawable leaves the image view untouched.
        if (d != null) {
            if (pressed) {
                // The drawable is given exactly one state; for a state list drawable, getCurrent
                // then returns the child for that state, which is what the image view shows.
                d.setState(new int[] { android.R.attr.state_pressed });
            } else {
                d.setState(new int[] { android.R.attr.state_enabled });
            }
            image.setImageDrawable(d.getCurrent());
        }
    }
}
