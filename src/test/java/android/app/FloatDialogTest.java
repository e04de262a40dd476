/*
 * Robolectric tests that show FloatDialog next to an anchor button in a laid-out activity, or at a
 * raw Rect. They check the window gravity, x/y and animation for placement below, above,
 * right-side and centred cases, with y always corrected by the status bar height. They also check
 * the screenshot-based background bitmap and the mask PopupWindow shown over the anchor. Finally,
 * they cover dismissal on item click or focus loss and how the screenshot crop turns when the
 * display is upside down.
 */
package android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.content.res.ThemeManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syteza.internal.R;
import com.syteza.stubs.DialogServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;

/** FloatDialog with FloatController, placed at an anchor in a laid-out activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatDialogTest {

    private static final CharSequence[] ITEMS = {"Copy", "Move", "Delete"};

    private Activity activity;
    private Button anchor;
    /**
     * Collects item indices, menu anchors and selected titles in the order the callbacks fire.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogServices.install(activity);
        FrameLayout content = new FrameLayout(activity);
        // A solid blue background gives the screenshot check a known colour.
        content.setBackgroundColor(Color.BLUE);
        anchor = new Button(activity);
        content.addView(anchor, new FrameLayout.LayoutParams(100, 40));
        activity.setContentView(content);
        // Layout must finish before any anchor rectangle is measured.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Margins move the anchor inside the FrameLayout; idle reruns layout so getGlobalVisibleRect
     * reports the new spot.
     */
    private void placeAnchor(int left, int top) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) anchor.getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        anchor.setLayoutParams(lp);
        idle();
    }

    private int px(int dimen) {
        return activity.getResources().getDimensionPixelSize(dimen);
    }

    @Test
    public void showsUnderAnchorOnBlurredScreenshot() {
        // An anchor near the top-left leaves room below, so the dialog opens under it.
        placeAnchor(10, 20);
        FloatDialog dialog = new FloatDialog.Builder(activity)
                .setItems(ITEMS, (d, which) -> events.add(which)).showAtLocation(anchor);
        idle();
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);

        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        assertEquals(Gravity.LEFT | Gravity.TOP, attrs.gravity);
        assertEquals(0f, attrs.dimAmount, 0f);
        assertEquals(0, attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        assertEquals(0, attrs.x);
        // y = anchor bottom + padding − status bar height; for example, bottom 84, padding 8 and
        // status bar 24 give y = 68.
        assertEquals(rect.bottom + px(R.dimen.float_dialog_vertical_padding_xui)
                - px(R.dimen.status_bar_height), attrs.y);
        // Placement below the anchor and on the left selects the left-top animation.
        assertEquals(R.style.FloatDialogLeftTopAnim, attrs.windowAnimations);

        Bitmap bg = ((BitmapDrawable) dialog.getWindow().getDecorView().getBackground()).getBitmap();
        // The background bitmap is exactly the dialog's size: min width by allowed max height.
        assertEquals(px(R.dimen.float_dialog_min_width_xui), bg.getWidth());
        assertEquals(dialog.mController.getAllowedMaxHeight(), bg.getHeight());
        // The blue activity under the dialog shows through the light mask.
        int middle = bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2);
        // Blue must exceed red by more than 10, so a plain grey fill would fail.
        assertTrue(Integer.toHexString(middle), Color.blue(middle) > Color.red(middle) + 10);
        assertTrue(Color.red(middle) > 200);

        PopupWindow mask = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(mask.isShowing());
        // The mask is as wide as the anchor.
        assertEquals(rect.width(), mask.getWidth());

        ListView list = dialog.getListView();
        // Clicking the third row reports which = 2 and closes both the dialog and the mask.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        idle();
        assertEquals(2, events.get(0));
        assertFalse(dialog.isShowing());
        assertFalse(mask.isShowing());
    }

    @Test
    public void menuDialogAboveAnchorDismissesOnFocusLoss() {
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // With the anchor 140 px above the bottom there is no room below, so the dialog opens
        // above.
        placeAnchor(10, height - 140);
        FloatDialog.MenuAdapter adapter = new FloatDialog.MenuAdapter() {
            @Override
            public void onCreateFloatDialog(Menu menu, View archorView) {
                events.add(archorView);
                menu.add("Rename");
                menu.add("Share");
            }

            @Override
            public void onFloatDialogItemSelected(MenuItem item) {
                events.add(item.getTitle());
            }
        };
        FloatDialog dialog = new FloatDialog.Builder(activity).setMenuAdapter(adapter, anchor)
                .create();
        assertSame(anchor, events.get(0));
        // When showAtLocation is called with true, no mask popup is created, as the null check
        // below confirms.
        dialog.showAtLocation(anchor, true);
        idle();
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);

        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        // The dialog's bottom sits padding above the anchor top: y = top − padding − allowed
        // height − status bar height.
        assertEquals(rect.top - px(R.dimen.float_dialog_vertical_padding_xui)
                - dialog.mController.getAllowedMaxHeight() - px(R.dimen.status_bar_height), attrs.y);
        assertEquals(R.style.FloatDialogLeftBottomAnim, attrs.windowAnimations);
        assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());

        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("Share", events.get(1).toString());

        FloatDialog second = new FloatDialog.Builder(activity).setItems(ITEMS, null).create();
        // A rectangle at x = 300 selects the right-top animation.
        second.showAtLocation(new Rect(300, 0, 320, 20));
        idle();
        assertEquals(R.style.FloatDialogRightTopAnim, second.getWindow().getAttributes().windowAnimations);
        // Losing window focus alone dismisses the dialog.
        second.onWindowFocusChanged(false);
        assertFalse(second.isShowing());
    }

    @Test
    public void rotatedScreenCentresTheDialog() {
        // Once the display is rotated, the dialog is centred rather than anchored.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        FloatDialog dialog = new FloatDialog.Builder(activity).setItems(ITEMS, null)
                .showAtLocation(anchor);
        idle();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        TypedValue value = new TypedValue();
        dialog.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true);
        int titleBar = activity.getResources().getDimensionPixelSize(value.resourceId);

        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        assertEquals((width - px(R.dimen.float_dialog_min_width_xui)) / 2, attrs.x);
        // Centred in the area below the title bar, then shifted by it; for example, height 640,
        // title bar 56 and allowed height 300 give (640 − 56 − 300) / 2 + 56 = 198.
        assertEquals((height - titleBar - dialog.mController.getAllowedMaxHeight()) / 2 + titleBar,
                attrs.y);
        assertNotNull(dialog.getWindow().getDecorView().getBackground());
    }

    @Test
    public void upsideDownScreenTurnsTheBlurCropOnBothAxes() {
        List<Rect> crops = new ArrayList<>();
        ShadowContextImpl context = Shadow.extract(activity.getBaseContext());
        // Replaces the "themes" service with one that records each crop and returns no bitmap, so
        // the dialogs must still show without a screenshot.
        context.setSystemService("themes", new ThemeManager(activity) {
            @Override
            public Bitmap takeScreenshot(Rect crop, int width, int height, int rotation) {
                crops.add(new Rect(crop));
                return null;
            }
        });
        Rect at = new Rect(40, 60, 80, 100);
        new FloatDialog.Builder(activity).setItems(ITEMS, null).showAtLocation(at);
        // The second dialog is shown after a 180° rotation, using the same rectangle.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        new FloatDialog.Builder(activity).setItems(ITEMS, null).showAtLocation(at);
        idle();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        Rect up = crops.get(0);
        // The upside-down crop mirrors the first on both axes: with a 480×800 screen, (40, 60,
        // 200, 300) becomes (280, 500, 440, 740).
        assertEquals(new Rect(dm.widthPixels - up.right, dm.heightPixels - up.bottom,
                dm.widthPixels - up.left, dm.heightPixels - up.top), crops.get(1));
    }
}
