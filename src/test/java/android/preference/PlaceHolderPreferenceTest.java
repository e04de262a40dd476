/*
 * Checks that a PlaceHolderPreference draws as a collapsed row: even with a title set, its view
 * has no title text view and zero layout height, and the preference reports itself unselectable.
 */
package android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceHolderPreferenceTest {

    @Test
    public void showsAnEmptyUnselectableRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlaceHolderPreference pref = new PlaceHolderPreference(activity);
        pref.setTitle("hidden");
        // A null convertView makes the preference build a new row inside the FrameLayout parent.
        View row = pref.getView(null, new FrameLayout(activity));
        assertFalse(pref.isSelectable());
        assertNull(row.findViewById(android.R.id.title));
        assertEquals(0, row.getLayoutParams().height);
    }
}
