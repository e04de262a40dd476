/*
 * Checks that SwitchPreferenceX changes only through its switch widget. A click on the row leaves
 * it off, while a tap on the switch stores true under the key in the manager's SharedPreferences,
 * calls the switch listener once, and keeps that state when the row is rebound.
 */
package android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchPreferenceXTest {

    @Test
    public void switchTapPersistsNotifiesAndSurvivesRebindWhileRowTapDoesNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager manager = new PreferenceManager(activity, 0);
        PreferenceScreen screen = manager.createPreferenceScreen(activity);
        SwitchPreferenceX pref = new SwitchPreferenceX(activity);
        pref.setKey("prefs_switch");
        // Adding the preference to a screen that the manager created ties its stored value to that
        // manager's SharedPreferences.
        screen.addPreference(pref);
        List<Boolean> heard = new ArrayList<>();
        pref.setSwitchListener((button, isChecked) -> heard.add(isChecked));

        FrameLayout parent = new FrameLayout(activity);
        View row = pref.getView(null, parent);
        Switch widget = row.findViewById(android.R.id.switch_widget);
        assertFalse(widget.isChecked());

        pref.performClick(screen);
        assertFalse(pref.isChecked());
        assertFalse(widget.isChecked());

        widget.performClick();
        assertTrue(manager.getSharedPreferences().getBoolean("prefs_switch", false));
        assertEquals(List.of(true), heard);

        // Passing the old row as convertView rebinds it, and the widget must read the checked
        // state back.
        pref.getView(row, parent);
        assertTrue(pref.isChecked());
        assertTrue(widget.isChecked());
    }
}
