/*
 * Checks that the WidgetDebugNode class in android.widget and its twin in the other package behave
 * alike. Setters store values under fixed property names that getProperty reads back by string. A
 * null text is refused and keeps the old text. A negative node level is refused and keeps the
 * previous level.
 */
package android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The same record stands in android.widget and com.motorola.automation: both keep it by name. */
public class WidgetDebugNodeTest {

    @Test
    public void propertiesAreKeptByNameAndNegativeLevelsRejected() {
        WidgetDebugNode node = new WidgetDebugNode();
        node.setText("Send");
        node.addProperty(WidgetDebugNode.IS_CHECKED, "true");
        assertEquals("Send", node.getProperty("TEXT_DATA"));
        assertEquals("true", node.getProperty("IS_CHECKED"));
        assertFalse(node.setText(null));
        assertEquals("Send", node.getText());
        assertNull(node.getProperty("LIST_COUNT"));
        node.setNodeLevel(2);
        assertFalse(node.setNodeLevel(-1));
        assertEquals(2, node.getNodeLevel());

        com.motorola.automation.WidgetDebugNode twin = new com.motorola.automation.WidgetDebugNode();
        assertTrue(twin.setImage("ic"));   // a first set reports success
        assertTrue(twin.addProperty("IS_CHECKED", "false"));
        assertEquals("ic", twin.getProperty("IMAGE_DATA"));
        // A constant from the android.widget class reads a property of the twin, so both classes
        // must use the same key strings.
        assertEquals("false", twin.getProperty(WidgetDebugNode.IS_CHECKED));
        twin.setNodeLevel(3);
        assertFalse(twin.setNodeLevel(-2));
        assertEquals(3, twin.getNodeLevel());
    }
}
