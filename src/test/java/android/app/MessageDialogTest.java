/*
 * Builds MessageDialog instances through its Builder on a Robolectric activity and checks the
 * views each panel type produces. The warning layout is checked for its title, message, check box,
 * buttons, paired items and icon. The information layout is checked for joining paired items into
 * lines, and the editor layout for its timed error message. Every test goes through show, which
 * creates the dialog, shows it and drains the main looper, so work posted during show has run
 * before any view is read. The editor test also steps the looper clock to hit the error reset's
 * deadline.
 */
package android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.internal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MessageDialog with MessageController's warning, information and editor panels. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    /**
     * Parallel arrays: the pair at index i is TITLES[i] with VALUES[i], so both must keep the same
     * length.
     */
    private static final CharSequence[] TITLES = {"Size", "Date"};
    private static final CharSequence[] VALUES = {"2 MB", "Today"};

    private Activity activity;
    /**
     * Pixel size of the dimension the dialog uses as the scroll view's vertical margin, read from
     * the same resources so raw margins can be compared against it.
     */
    private int margin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        margin = activity.getResources().getDimensionPixelSize(
                R.dimen.message_dialog_text_vertical_margin_xui);
    }

    private static MessageDialog show(MessageDialog.Builder builder) {
        MessageDialog dialog = builder.create();
        dialog.show();
        // Without idling, callbacks posted while the dialog shows would not have run, and the
        // views read by the tests could still hold their earlier state.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Advances the main looper's clock by ms and runs only the messages that fall due within that
     * window.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ViewGroup.MarginLayoutParams scrollMargins(Dialog dialog) {
        return (ViewGroup.MarginLayoutParams) dialog.findViewById(R.id.scrollView).getLayoutParams();
    }

    @Test
    public void warningWithCheckBoxAndButtons() {
        final List<Object> events = new ArrayList<>();
        DialogInterface.OnClickListener click = (d, which) -> events.add(which);
        MessageDialog dialog = show(new MessageDialog.Builder(activity)
                .setTitle("Delete").setMessage("Delete this file?")
                .setCheckBox("Also delete copies", false, (b, checked) -> events.add(checked))
                .setPositiveButton("Delete", click).setNegativeButton("Keep", click)
                .setNeutralButton("Later", click));
        View custom = new View(activity);

        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Delete this file?",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.empty).getVisibility());
        CheckBox box = dialog.getCheckBox();
        assertEquals(View.VISIBLE, box.getVisibility());
        // With a message and a check box, the scroll view gets the top margin but no bottom
        // margin.
        assertEquals(margin, scrollMargins(dialog).topMargin);
        assertEquals(0, scrollMargins(dialog).bottomMargin);
        box.performClick();
        // The check box listener runs on the click and receives the new checked state, which is
        // true because the box started unchecked.
        assertEquals(true, events.get(0));

        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(DialogInterface.BUTTON_NEUTRAL, events.get(1));
        // A button click both reports its which constant to the listener and dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void warningPairedItemsAndIcon() {
        // Runs once with highlight 1 and once with 2, covering both sides of a pair.
        for (int highlight = 1; highlight <= 2; highlight++) {
            MessageDialog dialog = show(new MessageDialog.Builder(activity)
                    .setPairedItems(TITLES, VALUES, highlight));
            LinearLayout inner = (LinearLayout) dialog.findViewById(R.id.scrollView)
                    .findViewById(R.id.contentPanel);
            assertEquals(2, inner.getChildCount());
            View last = inner.getChildAt(1);
            assertEquals("Today", ((TextView) last.findViewById(R.id.message)).getText().toString());
            // The last row has no bottom padding; the space below it comes from the scroll view's
            // bottom margin, checked further down.
            assertEquals(0, last.getPaddingBottom());
            // Highlight 1 makes the row's title text bold and highlight 2 its value text, as this
            // choice of view expects.
            TextView bold = last.findViewById(highlight == 1 ? R.id.alertTitle : R.id.message);
            // Masking with BOLD also accepts a bold-italic face, because only the bold bit is
            // required.
            assertEquals(Typeface.BOLD, bold.getTypeface().getStyle() & Typeface.BOLD);
            assertEquals(margin, scrollMargins(dialog).bottomMargin);
        }

        ColorDrawable icon = new ColorDrawable(0xFF00FF00);
        MessageDialog dialog = show(new MessageDialog.Builder(activity).setIcon(icon, "Low battery"));
        assertSame(icon, ((ImageView) dialog.findViewById(R.id.icon)).getDrawable());
        // A warning with only an icon gets neither a top nor a bottom margin on the scroll view.
        assertEquals(0, scrollMargins(dialog).topMargin);
        assertEquals(0, scrollMargins(dialog).bottomMargin);
    }

    @Test
    public void emptyWarningShowsSpacer() {
        MessageDialog dialog = show(new MessageDialog.Builder(activity).setTitle("Nothing"));
        // A title alone leaves no content, so the content panel is hidden and the empty spacer is
        // shown in its place.
        assertEquals(View.GONE, dialog.findViewById(R.id.contentPanel).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void informationListsTitleAndMessageLines() {
        MessageDialog dialog = show(new MessageDialog.Builder(activity)
                .setType(MessageDialog.TYPE_INFORMATION).setPairedItems(TITLES, VALUES, 0));
        // The information type renders each pair as a "title: value" line and joins the lines with
        // a newline into the single message view.
        assertEquals("Size: 2 MB\nDate: Today",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void editorErrorResetsAfterTwoSeconds() {
        final StringBuilder typed = new StringBuilder();
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                typed.append(s);
            }
        };
        MessageDialog dialog = show(new MessageDialog.Builder(activity)
                .setType(MessageDialog.TYPE_EDITOR).setEditor("old", "Name", watcher)
                .setEditorPrompt("Up to 20 letters"));
        EditText editor = dialog.getEditor();
        assertEquals("old", editor.getText().toString());
        assertEquals("Name", editor.getHint().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.hint).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.empty).getVisibility());
        editor.setText("new");
        // The watcher passed to setEditor is attached to the editor, so setText reaches
        // afterTextChanged with the whole new text.
        assertEquals("new", typed.toString());
        assertEquals("new", dialog.getEditorText().toString());
        // Kept so the test can show that the error state swaps the background and that the reset
        // restores this exact instance.
        android.graphics.drawable.Drawable normal = editor.getBackground();

        dialog.setEditorErrorMessage("Taken");
        TextView error = dialog.findViewById(R.id.message);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(editor.getBackground() != normal);
        // The error is still shown at 1999 ms and is hidden one millisecond later, so the reset
        // runs exactly 2000 ms after the error is set.
        idleFor(1999);
        assertEquals(View.VISIBLE, error.getVisibility());
        idleFor(1);
        assertEquals(View.GONE, error.getVisibility());
        assertSame(normal, editor.getBackground());

        dialog.setEditorErrorMessage("Taken again");
        // Dismissing while an error is pending stops the reset, so after the full 2000 ms the
        // error view stays visible and holds the latest text.
        dialog.dismiss();
        idleFor(2000);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Taken again", error.getText().toString());
    }
}
