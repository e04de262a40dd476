/*
 * Tests the project's PreferenceCategory, which ProjectClassLoader loads and which is built
 * through its (Context, AttributeSet) constructor, so every test works on the returned
 * PreferenceGroup rather than the framework class of the same name. setUp creates the activity and
 * looks up that constructor before each test, and create is the only place instances are made. The
 * tests cover the themed look (spacer, minimum height, custom layout), the framework look under a
 * plain theme, and the enabled and nesting rules.
 */
package android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syteza.internal.ProjectClassLoader;
import com.syteza.internal.R;

import java.lang.reflect.Constructor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the project's PreferenceCategory, loaded in place of the framework's. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceCategoryTest {

    private Activity mActivity;
    /**
     * Resolved in setUp before every test; create fails if it is unset.
     */
    private Constructor<?> mCategory;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mCategory = ProjectClassLoader.load("android.preference.PreferenceCategory")
                .getConstructor(Context.class, AttributeSet.class);
    }

    /**
     * The cast is needed because the loaded class cannot be named statically here; a constructor
     * failure reaches the test wrapped in an InvocationTargetException.
     */
    private PreferenceGroup create(Context context, AttributeSet attrs) throws Exception {
        return (PreferenceGroup) mCategory.newInstance(context, attrs);
    }

    @Test
    public void themeFlagOnUsesItsLayoutSpacerAndMinHeight() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.prefsCategorySpacerHeight, "20px")
                .build();
        PreferenceGroup category = create(mActivity, attrs);
        assertFalse(category.isSelectable());
        View row = category.getView(null, new FrameLayout(mActivity));
        View spacer = row.findViewById(R.id.spacer);
        assertTrue(spacer.getParent() instanceof LinearLayout);
        assertEquals(View.VISIBLE, spacer.getVisibility());
        // A "20px" spacer height gives exactly 20 pixels, because px values are not scaled by
        // density.
        assertEquals(20, spacer.getLayoutParams().height);

        category.setTitle("Network");
        // Rebinding the same row after a title is set hides the spacer, so the spacer shows only
        // while the category is untitled.
        category.getView(row, new FrameLayout(mActivity));
        assertEquals(View.GONE, spacer.getVisibility());

        AttributeSet selectable = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.prefsCategoryMinHeight, "10px")
                .addAttribute(android.R.attr.layout, "@layout/prefs_inline_edit_text")
                .build();
        PreferenceGroup own = create(mActivity, selectable);
        // With a minimum height and an explicit layout, the category becomes selectable and keeps
        // the layout it was given.
        assertTrue(own.isSelectable());
        assertEquals(R.layout.prefs_inline_edit_text, own.getLayoutResource());
    }

    @Test
    public void themeFlagOffBehavesAsTheFrameworkCategory() throws Exception {
        Resources.Theme theme = mActivity.getResources().newTheme();
        // A theme built only from Theme_DeviceDefault_Light gives the flag-off case, so the
        // category must match a framework PreferenceCategory made from the same context.
        theme.applyStyle(android.R.style.Theme_DeviceDefault_Light, true);
        Context plain = new ContextThemeWrapper(mActivity, theme);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.prefsCategoryMinHeight, "10px")
                .build();
        PreferenceGroup category = create(plain, attrs);
        PreferenceCategory framework = new PreferenceCategory(plain);
        assertEquals(framework.getLayoutResource(), category.getLayoutResource());
        assertEquals(framework.isSelectable(), category.isSelectable());
        // No spacer is inflated, even though prefsCategoryMinHeight is set.
        assertNull(category.getView(null, new FrameLayout(plain)).findViewById(R.id.spacer));
    }

    @Test
    public void isNeverEnabledAndRejectsNestedCategories() throws Exception {
        // The constructor accepts a null AttributeSet.
        PreferenceGroup outer = create(mActivity, null);
        outer.setEnabled(true);
        assertFalse(outer.isEnabled());
        assertFalse(outer.shouldDisableDependents());
        assertThrows(IllegalArgumentException.class,
                () -> outer.addPreference(create(mActivity, null)));
    }
}
