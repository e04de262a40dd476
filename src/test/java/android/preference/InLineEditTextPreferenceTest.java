/*
 * Tests InLineEditTextPreference, a preference whose row holds an editable text field and an icon
 * that toggles password masking. Each preference is built from an attribute set with text, hint
 * and a password flag. Its row is inflated with getView and attached to a FrameLayout inside a
 * live activity, so focus and the soft keyboard behave as they would on screen. The tests cover
 * the initial binding, the mask toggle, the text watcher, rebinding a reused row, and switching
 * password mode after the row is shown.
 */
package android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syteza.internal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InLineEditTextPreferenceTest {

    private Activity mActivity;
    private FrameLayout mParent;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mParent = new FrameLayout(mActivity);
        mActivity.setContentView(mParent);
    }

    /**
     * The password attribute is given as a string, as it would arrive from XML.
     */
    private InLineEditTextPreference create(boolean password) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "secret")
                .addAttribute(android.R.attr.hint, "Password")
                .addAttribute(android.R.attr.password, String.valueOf(password))
                .build();
        return new InLineEditTextPreference(mActivity, attrs);
    }

    private View show(Preference pref) {
        // Passing null makes the preference inflate a new row, while passing an existing row binds
        // it again.
        View row = pref.getView(null, mParent);
        mParent.addView(row);
        return row;
    }

    /**
     * Masked means the editor uses the password transformation; any other transformation counts as
     * unmasked.
     */
    private static boolean masked(EditText editor) {
        return editor.getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    @Test
    public void editsMasksAndTogglesTextInItsLayout() {
        InLineEditTextPreference pref = create(true);
        View row = show(pref);
        EditText editor = row.findViewById(R.id.editor);
        ImageView icon = row.findViewById(android.R.id.icon);
        assertSame(editor, pref.getEditorView());
        assertEquals("secret", editor.getText().toString());
        assertEquals("Password", editor.getHint().toString());

        // masked, with the masked icon; a tap on the icon shows the text and the shown icon
        assertTrue(masked(editor));
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The masked state shows an oval GradientDrawable and the unmasked state shows a
        // rectangle, which is how the tests tell the two icon states apart.
        assertEquals(GradientDrawable.OVAL, ((GradientDrawable) icon.getDrawable()).getShape());
        icon.performClick();
        // Unmasking switches to HideReturnsTransformationMethod rather than removing the
        // transformation.
        assertTrue(editor.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(GradientDrawable.RECTANGLE,
                ((GradientDrawable) icon.getDrawable()).getShape());

        StringBuilder watched = new StringBuilder();
        pref.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                watched.append(s).append(';');
            }
        });
        pref.setEditorText("other");
        assertEquals("other", editor.getText().toString());
        editor.setText("typed");
        assertEquals("typed", pref.getEditorText());
        // setEditorText also fires the watcher, so both the programmatic change and the typed
        // change appear, in that order.
        assertEquals("other;typed;", watched.toString());
        pref.setEditorHint("New hint");
        // The new hint reaches the editor when the existing row is passed back to getView.
        pref.getView(row, mParent);
        assertEquals("New hint", editor.getHint().toString());

        editor.performClick();
        // A click on the editor takes focus and opens the soft keyboard.
        assertTrue(editor.isFocused());
        InputMethodManager imm = mActivity.getSystemService(InputMethodManager.class);
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void passwordModeOffAfterShownUnmasksAndHidesTheIcon() {
        InLineEditTextPreference pref = create(true);
        View row = show(pref);
        EditText editor = row.findViewById(R.id.editor);
        // Turning password mode off on a row that is already shown updates the live editor and
        // hides the toggle icon.
        pref.enablePasswordMode(false);
        assertFalse(masked(editor));
        assertEquals(View.GONE, row.findViewById(android.R.id.icon).getVisibility());
    }

    @Test
    public void passwordModeOnAfterShownMasksAndShowsAWorkingToggle() {
        InLineEditTextPreference pref = create(false);
        View row = show(pref);
        EditText editor = row.findViewById(R.id.editor);
        ImageView icon = row.findViewById(android.R.id.icon);
        assertEquals(View.GONE, icon.getVisibility());
        // Turning it on after the row is shown masks the editor, shows the icon, and wires the
        // icon so its first tap unmasks.
        pref.enablePasswordMode(true);
        assertTrue(masked(editor));
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        assertFalse(masked(editor));
    }
}
