/*
 * Exercises PtfViewDebug. On the PTF_DUMP command it writes one comma-separated line for each
 * visible view, starting at the window's root, indented by depth and ending with a DONE. line. A
 * view that implements WidgetDebugInterface supplies its own nodes in place of its children. The
 * dump helper first idles the main looper so pending layout runs. Other commands pass on to the
 * framework's ViewDebug, and generateHierarchyFromView returns the same tree as WidgetDebugNode
 * objects.
 */
package android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.WidgetDebugInterface;
import android.widget.WidgetDebugNode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PtfViewDebugTest {

    /** A caller's view that draws two labels itself and reports them as nodes. */
    static class TwoLabelView extends LinearLayout implements WidgetDebugInterface {
        TwoLabelView(Context context) {
            super(context);
            addView(new TextView(context)); // a real child that the dump must not walk
        }

        @Override
        public ArrayList<WidgetDebugNode> dumpCompositeView() {
            ArrayList<WidgetDebugNode> nodes = new ArrayList<>();
            for (String label : new String[] {"first", "second"}) {
                WidgetDebugNode node = new WidgetDebugNode();
                node.setClassName("Label");
                node.setText(label);
                node.setNodeLevel(1);
                nodes.add(node);
            }
            return nodes;
        }
    }

    private LinearLayout showContent(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
        return root;
    }

    private static String dump(View view) throws Exception {
        // Runs the work posted to the main looper so the tree is laid out before it is walked.
        shadowOf(Looper.getMainLooper()).idle();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The view passed in need not be the root: the first row written is still the DecorView.
        PtfViewDebug.dispatchCommand(view, "PTF_DUMP", null, out);
        return out.toString("UTF-8");
    }

    private static Activity visibleActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host makes the window visible before the debug path can reach it.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        return activity;
    }

    @Test
    public void dumpWritesVisibleViewsFromTheRootWithEscapedText() throws Exception {
        Activity activity = visibleActivity();
        LinearLayout root = showContent(activity);
        TextView text = new TextView(activity);
        text.setId(android.R.id.text1);
        // The text has a comma, a backslash and a newline, so each escape shows in the row as \,
        // then \\ then \n.
        text.setText("a,b\\c\nd");
        text.setContentDescription("x,y");
        root.addView(text);
        TextView hidden = new TextView(activity);
        hidden.setText("hidden");
        hidden.setVisibility(View.GONE);
        root.addView(hidden);
        // measure(0, 0) passes UNSPECIFIED specs, so views size to their content before the fixed
        // 480x800 layout.
        activity.getWindow().getDecorView().measure(0, 0);
        root.getRootView().layout(0, 0, 480, 800);

        String result = dump(text);
        String[] rows = result.split("\n");
        assertTrue(rows[0].startsWith("com.android.internal.policy.DecorView "));
        assertEquals("DONE.", rows[rows.length - 1]);
        String textRow = null;
        for (String row : rows) {
            if (row.trim().startsWith("android.widget.TextView id/text1,")) textRow = row;
            // Passing the row as the message prints the offending line if a GONE view's text
            // appears.
            assertTrue(row, !row.contains("hidden"));
        }
        assertNotNull(result, textRow);
        // id, x, y, w, h, 5 flags, two list columns, checked, text, two progress, image, hash, desc
        assertTrue(textRow, textRow.contains(",,,,a\\,b\\\\c\\nd,,,;;;,"));
        // The row ends with the view's hash code in hex, followed by its escaped content
        // description.
        assertTrue(textRow, textRow.endsWith(Integer.toHexString(text.hashCode()) + ",x\\,y"));

        List<WidgetDebugNode> nodes = PtfViewDebug.generateHierarchyFromView(root);
        assertEquals(2, nodes.size()); // root and its visible text; the GONE one is left out
        assertEquals("id/text1", nodes.get(1).getUniqueIdentifier());
        // Levels count from the view passed in, so root's direct child is at level 1.
        assertEquals(1, nodes.get(1).getNodeLevel());
    }

    @Test
    public void compositeViewReportsItsNodesInsteadOfItsChildren() throws Exception {
        Activity activity = visibleActivity();
        LinearLayout root = showContent(activity);
        TwoLabelView composite = new TwoLabelView(activity);
        root.addView(composite);
        root.getRootView().measure(0, 0);
        root.getRootView().layout(0, 0, 480, 800);

        String result = dump(root);
        List<String> rows = List.of(result.split("\n"));
        int at = -1;
        for (int i = 0; i < rows.size(); i++) {
            // Keeps the index of the last matching row; if none matched, at stays -1 and rows.get
            // throws.
            if (rows.get(i).trim().startsWith(TwoLabelView.class.getName() + " ")) at = i;
        }
        int level = indent(rows.get(at));
        // node level 1 under the composite: two spaces deeper; its real TextView child is not walked
        for (int i = 1; i <= 2; i++) {
            assertEquals(level + 2, indent(rows.get(at + i)));
            assertTrue(rows.get(at + i).trim().startsWith("Label "));
        }
        // Field 13 is the text column: field 0 holds class and id, then x, y, w, h, five flags,
        // two list columns and checked.
        assertEquals("first", rows.get(at + 1).split(",")[13]);
        assertEquals("second", rows.get(at + 2).split(",")[13]);
        assertTrue(indent(rows.get(at + 3)) <= level);
        assertTrue(result.endsWith("DONE.\n"));
    }

    private static int indent(String row) {
        // Counts the leading spaces by comparing lengths before and after stripping them.
        return row.length() - row.replaceAll("^ +", "").length();
    }

    @Test
    public void otherCommandsGoOnToViewDebug() throws Exception {
        Activity activity = visibleActivity();
        LinearLayout root = showContent(activity);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // DUMP is not a PTF command, so the framework's dump is written instead, and it still
        // names DecorView.
        PtfViewDebug.dispatchCommand(root, "DUMP", "-1", out);
        String result = out.toString("UTF-8");
        assertTrue(result, result.contains("DecorView"));
        assertTrue(result, !result.contains(",false,"));
    }
}
