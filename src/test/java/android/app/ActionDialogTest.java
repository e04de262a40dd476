/*
 * Robolectric tests that build ActionDialog and BaseDialog through the builder or a direct
 * constructor and show them on a real activity. After each show, the tests idle the main looper so
 * posted work runs, then inspect views by resource id and the window's layout attributes. They
 * cover menu adapter callbacks and row clicks, the title and message layout rules for short and
 * long text, the top button panel with the height cap applied on focus, a plain BaseDialog
 * subclass, the order in which resolveDialogTheme picks a theme, and the fixed index positions of
 * attributes inside the styleable arrays.
 */
package android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.internal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** BaseDialog through ActionDialog, and ActionController. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionDialogTest {

    /**
     * A fresh activity is built in setUp for every test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * show, item clicks and dismiss all post work to the main looper; draining it here makes their
     * effects visible to the assertions that follow.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuRowClickSelectsItemAndDismisses() {
        final List<Object> seen = new ArrayList<>();
        View attached = new View(activity);
        ActionDialog.MenuAdapter adapter = new ActionDialog.MenuAdapter() {
            @Override
            public void onCreateActionDialog(Menu menu, View attachedView) {
                // Recording the attached view lets the test prove the adapter runs during
                // create(), before show.
                seen.add(attachedView);
                menu.add("Copy");
                menu.add("Share");
            }

            @Override
            public void onActionDialogItemSelected(MenuItem item) {
                seen.add(item.getTitle());
            }
        };
        ActionDialog dialog = new ActionDialog.Builder(activity).setTitle("Photo")
                .setMessage("Pick one").setMenuAdapter(adapter, attached)
                .setNegativeButton(android.R.string.cancel, null).create();
        // One entry after create: the menu was built once, and no item has been selected yet.
        assertEquals(1, seen.size());
        assertSame(attached, seen.get(0));

        dialog.show();
        idle();
        TextView title = dialog.findViewById(R.id.alertTitle);
        assertEquals("Photo", title.getText().toString());
        // A short title, without message-title mode, gets 2 lines and the minimum-height
        // dimension.
        assertEquals(2, title.getMaxLines());
        assertEquals(activity.getResources().getDimensionPixelSize(
                R.dimen.action_dialog_title_min_height_xui), title.getMinHeight());
        TextView message = dialog.findViewById(R.id.message);
        // A short message is centred; the long-message case below gets START | CENTER_VERTICAL
        // instead.
        assertEquals(Gravity.CENTER, message.getGravity());
        ListView list = dialog.getListView();
        // The menu list is placed directly inside contentPanel.
        assertSame(dialog.findViewById(R.id.contentPanel), list.getParent());
        assertEquals(2, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("Share", row.getText().toString());

        // Clicking position 1 calls onActionDialogItemSelected with "Share" and then dismisses;
        // the idle lets the dismiss complete.
        list.performItemClick(row, 1, 1);
        idle();
        assertEquals("Share", seen.get(1).toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messageTitleLongTextAndEmptyMessage() {
        String longText = "A title long enough to need more than one line in the dialog, "
                + "and then some more words so that it wraps on any screen width";
        ActionDialog dialog = new ActionDialog.Builder(activity).setTitle(longText)
                .setMessageTitle(true).create();
        dialog.show();
        idle();
        TextView title = dialog.findViewById(R.id.alertTitle);
        // Message-title mode allows 4 lines, uses the max-height dimension as the minimum height,
        // and sets a 15sp text size (for example, 15 × scaledDensity 2.0 = 30 px).
        assertEquals(4, title.getMaxLines());
        assertEquals(activity.getResources().getDimensionPixelSize(
                R.dimen.action_dialog_title_max_height_xui), title.getMinHeight());
        assertEquals(15 * activity.getResources().getDisplayMetrics().scaledDensity,
                title.getTextSize(), 0.01f);
        ViewGroup content = dialog.findViewById(R.id.contentPanel);
        // No message was set, so contentPanel holds no message view at all.
        assertNull(content.findViewById(R.id.message));

        ActionDialog second = new ActionDialog.Builder(activity).setMessage(longText).create();
        second.show();
        idle();
        TextView message = second.findViewById(R.id.message);
        // A message long enough to wrap drops centring in favour of start alignment.
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, message.getGravity());
        // With no title set, the top panel is hidden.
        assertEquals(View.GONE, second.findViewById(R.id.topPanel).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void topButtonsClickAndFocusCapsHeight() {
        // With these constructor arguments, the button panel is expected as the first child of
        // parentPanel.
        ActionDialog dialog = new ActionDialog(activity, 0, true, true);
        final List<Integer> clicks = new ArrayList<>();
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Done",
                (d, which) -> clicks.add(which));
        final List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        // The positive button is given a Message, so a click sends what = 7 to the handler and
        // never reaches the negative button's listener.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", handler.obtainMessage(7));
        View tall = new View(activity);
        tall.setMinimumHeight(3000);
        dialog.setView(tall);
        dialog.show();
        idle();

        ViewGroup parent = dialog.findViewById(R.id.parentPanel);
        assertEquals(R.id.buttonPanel, parent.getChildAt(0).getId());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        int max = activity.getResources().getDimensionPixelSize(R.dimen.action_dialog_max_height_xui);
        assertEquals(max, dialog.mController.getAllowedMaxHeight());
        // The 3000 px view makes the decor taller than the cap until the dialog gains focus.
        assertTrue(dialog.getWindow().getDecorView().getHeight() > max);
        // Gaining window focus is what writes the capped height into the window attributes.
        dialog.onWindowFocusChanged(true);
        assertEquals(max, dialog.getWindow().getAttributes().height);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(7, (int) messages.get(0));
        assertTrue(clicks.isEmpty());
        assertFalse(dialog.isShowing());

        // The same dialog is shown again to exercise the negative button on its own.
        dialog.show();
        idle();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // No idle is needed: the listener has already run with which = BUTTON_NEGATIVE, and the
        // dialog is closed.
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void baseDialogSubclassShowsItsMessage() {
        // An empty anonymous subclass checks that the base class alone lays out the title,
        // message, custom view and button together.
        BaseDialog dialog = new BaseDialog(activity) { };
        dialog.setTitle("Note");
        dialog.setMessage("Saved to the card");
        View custom = new View(activity);
        dialog.setView(custom);
        // The cast selects the listener overload; a null listener still leaves the button visible.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                (DialogInterface.OnClickListener) null);
        dialog.show();
        idle();
        TextView message = dialog.findViewById(R.id.message);
        assertEquals("Saved to the card", message.getText().toString());
        assertTrue(message.isShown());
        assertTrue(custom.isShown());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
    }

    @Test
    public void resolveDialogThemeOrder() {
        // A nonzero explicit theme wins over both the attribute and the fallback.
        assertEquals(android.R.style.Theme_Black, BaseDialog.resolveDialogTheme(activity,
                android.R.style.Theme_Black, R.attr.messageDialogTheme, 5));
        // With theme 0, the activity theme's attribute resolves, so the fallback 5 is ignored.
        assertEquals(R.style.Theme_Xui_ActionDialog, BaseDialog.resolveDialogTheme(activity, 0,
                R.attr.actionDialogTheme, 5));
        ContextThemeWrapper bare = new ContextThemeWrapper(activity,
                android.R.style.Theme_DeviceDefault);
        // A context whose theme lacks the attribute returns the last argument as the theme.
        assertEquals(R.style.Theme_Xui_MessageDialog, BaseDialog.resolveDialogTheme(bare, 0,
                R.attr.messageDialogStyle, R.style.Theme_Xui_MessageDialog));
    }

    @Test
    public void styleableSlotsMatchTheControllers() {
        // Pins attribute positions inside the styleable arrays, so reordering declared attributes
        // fails here first.
        assertEquals(R.attr.actionDialogMessageTitleTextAppearance, R.styleable.ActionDialog[17]);
        assertEquals(R.attr.actionDialogHorizontalMaxWidth, R.styleable.ActionDialog[19]);
        assertEquals(R.attr.messageDialogEditorErrorBackground, R.styleable.MessageDialog[12]);
        assertEquals(R.attr.floatDialogBackgroundColor, R.styleable.FloatDialog[13]);
    }
}
