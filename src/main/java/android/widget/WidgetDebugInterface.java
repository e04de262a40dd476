package android.widget;

import java.util.ArrayList;

/**
 * A view that draws its own content (no child views for it) reports that content to the view dump
 * as a list of nodes, which PtfViewDebug writes in place of the view's children.
 */
public interface WidgetDebugInterface {

    /**
     * @return the nodes under this view, their levels relative to it; null when there is nothing
     * to report
     */
    ArrayList<WidgetDebugNode> dumpCompositeView();
}
