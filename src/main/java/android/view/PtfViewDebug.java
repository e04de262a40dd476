package android.view;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.WidgetDebugInterface;
import android.widget.WidgetDebugNode;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * This class is an extension of the {@link ViewDebug} debugging class.
 * It provides access to the hierarchy tree of all the views that belongs to a particular window.
 */
public class PtfViewDebug extends ViewDebug {

    private static final boolean LOCAL_LOGV = false;


    /**
     * Command to dump the PTF View hierarchy.
     */
    private static final String PTF_COMMAND_DUMP = "PTF_DUMP";


    static void dispatchCommand(View view, String command, String parameters, OutputStream clientStream) throws IOException {
        // The command is matched case-insensitively, and the dump always starts from the root of
        // the given view; parameters are not used for it.
        if (PTF_COMMAND_DUMP.equalsIgnoreCase(command)) {
            view = view.getRootView();
            dump(view, clientStream);
        }
        else {
            // if the command could not be done in this class, then send it down to the super class.
            ViewDebug.dispatchCommand(view, command, parameters, clientStream);
        }
    }

    /**
     * Entry point to the dumping of the PTF View Hierarchy. This is called from dispatchCommand.
     * Based on the type of root view (ViewGroup/View) the correct dump function is invoked.
     *
     * @param root
     * @param clientStream
     * @throws IOException
     *
     * @see #dumpViewHierarchyWithProperties(ViewGroup, BufferedWriter, int)
     * @see #dumpViewWithProperties(View, BufferedWriter, int)
     */
    private static void dump(View root, OutputStream clientStream) throws IOException {
        BufferedWriter out = null;
        try {
            // A 32 KB buffer holds many rows before they are written through to the client stream.
            out = new BufferedWriter(new OutputStreamWriter(clientStream), 32 * 1024);
            View view = root.getRootView();
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                dumpViewHierarchyWithProperties(group, out, 0);
            } else {
                dumpViewWithProperties(view, out, 0);
                if (view instanceof WidgetDebugInterface) {
                    dumpCompositeViewWithProperties((WidgetDebugInterface)view, out, 0);
                }
            }
            // "DONE." is written only when the whole walk finished without an exception.
            out.write("DONE.");
            out.newLine();
        } catch (IllegalArgumentException iae) {

            // A null child found during the walk surfaces here and is reported as "ERROR 0A". Any
            // other failure is logged and reported as "ERROR 00". In both cases the client
            // receives the rows written so far, followed by the error marker instead of "DONE.".
            try {
                if (out != null) {
                    out.newLine();
                    out.write("ERROR 0A");
                    out.newLine();
                }
            } catch (Exception e) {
                // Simply hide the exception as this is at the end
            }
        } catch (Exception e) {
            Log.d("View", "Unable to dump PTF hierarchy tree.", e);

            try {
                if (out != null) {
                    out.newLine();
                    out.write("ERROR 00");
                    out.newLine();
                }
            } catch (Exception e1) {
                // Simply hide the exception as this is at the end
            }
        } finally {
            // Closing the writer also closes the client stream passed in. An IOException from
            // close is not caught and propagates to the caller.
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Recursively writes a whole hierarchy of view details to the given writer.
     *
     * @param group root ViewGroup(Complex View) at which the capture must be started
     * @param out writer for storing the hierarchy tree.
     * @param level current level of the Root ViewGroup.
     *
     * @see #dumpViewWithProperties(View, BufferedWriter, int)
     */
    private static void dumpViewHierarchyWithProperties(ViewGroup group, BufferedWriter out, int level) {
        // An invisible view, or one whose row failed to write, returns false, so its whole subtree
        // is left out.
        if (!dumpViewWithProperties(group, out, level)) {
            return;
        }

        // A view that implements WidgetDebugInterface reports its content through
        // dumpCompositeView, and its real child views are then not walked.
        if (group instanceof WidgetDebugInterface) {
            dumpCompositeViewWithProperties((WidgetDebugInterface)group, out, level);
        }
        else {
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = group.getChildAt(i);
                if ( view == null ) {
                    // A null child aborts the whole dump; dump() catches this exception and writes
                    // "ERROR 0A".
                    throw new IllegalArgumentException("Null value for Child Views. Inconsistent capture");
                }
                if (view instanceof ViewGroup) {
                    dumpViewHierarchyWithProperties((ViewGroup) view, out, level + 1);
                } else {
                    dumpViewWithProperties(view, out, level + 1);

                    if (view instanceof WidgetDebugInterface) {
                        dumpCompositeViewWithProperties((WidgetDebugInterface)view, out, level + 1);
                    }
                }
            }
        }
    }

    /**
     * Each view is written as one line to the writer to construct
     * a PTF based hierarchy dump.
     *
     * @param view current view that has to be captured and written to the output
     * @param out writer in which the hierarchy tree has to be stored.
     * @param level level of the current view in the Capture Tree.
     * @return true if the view is successfully dumped into the writer.
     */
    private static boolean dumpViewWithProperties(View view, BufferedWriter out, int level) {
        try {

            if ( view == null ) {
                return false;
            }

            // Only views visible to the user get a row. generateNodeFromView checks getVisibility
            // only.
            if (!view.isVisibleToUser()) {
                return false;
            }

            // One leading space per level encodes the tree depth.
            for (int i = 0; i < level; i++) {
                out.write(' ');
            }

            out.write(view.getClass().getName());
            out.write(' ');

            // After the class name, the row is comma-separated in a fixed order: id, x, y, width,
            // height, hasFocus, clickable, enabled, focused, selected, list count, selected
            // position, checked, text, primary progress, secondary progress, image, hash code,
            // content description. Empty fields keep their commas so column positions never shift.
            StringBuilder dumpStr = new StringBuilder();

            //Identifier
            String idStr = "NO_ID";

            int id = view.getId();
            Resources resources = view.getContext().getResources();
            // Ids below zero, such as View.NO_ID (-1), are written as NO_ID. An id with no
            // matching resource entry becomes UNKNOWN.
            if (id >= 0) {
                try {
                    idStr = resources.getResourceTypeName(id) + '/'
                            + resources.getResourceEntryName(id);
                } catch (Resources.NotFoundException e) {
                    idStr = "UNKNOWN";
                }
            }
            dumpStr.append(idStr);

            //Rendering co-ordinates
            // Relying on exceptions now for ascertaining if the windows have been
            // rendered. -1 will not be a fair enough default value for position info
            // and hence we defer the decision. If window is being rendered, traverse
            // and pull the values from the ancestor window.
            int[] position = new int[2];
            // getLocationOnScreen is expected to throw NullPointerException for a view without
            // attach info. The fallback takes the in-window position and adds the window origin of
            // the nearest ancestor that still has attach info. If no ancestor has it, the values
            // stay relative to the window.
            try{
                view.getLocationOnScreen(position);
            }
            catch(NullPointerException e) {
                view.getLocationInWindow(position);
                ViewParent viewParent = view.getParent();
                while(viewParent instanceof View) {
                    View viewP = (View) viewParent;
                    if(viewP.mAttachInfo != null) {
                        position[0] += viewP.mAttachInfo.mWindowLeft;
                        position[1] += viewP.mAttachInfo.mWindowTop;
                        break;
                    }
                    viewParent = viewP.mParent;
                }
            }
            dumpStr.append(",").append(Integer.toString(position[0]));
            dumpStr.append(",").append(Integer.toString(position[1]));

            //View co-ordinates
            dumpStr.append(",").append(Integer.toString(view.getWidth()));
            dumpStr.append(",").append(Integer.toString(view.getHeight()));

            //View Properties
            dumpStr.append(",").append(Boolean.toString(view.hasFocus()));
            dumpStr.append(",").append(Boolean.toString(view.isClickable()));
            dumpStr.append(",").append(Boolean.toString(view.isEnabled()));
            dumpStr.append(",").append(Boolean.toString(view.isFocused()));
            dumpStr.append(",").append(Boolean.toString(view.isSelected()));

            // Check for the interface and use the flags appropriately
            // AdapterView count,selected position
            if (view instanceof AbsListView) {
                dumpStr.append(",").append(Integer.toString(((AbsListView)view).getCount()));
                dumpStr.append(",").append(Integer.toString(((AbsListView)view).getSelectedItemPosition()));
            }
            else {
                // Append a comma when the actual value is not being added
                dumpStr.append(",,");
            }

            dumpStr.append(",");
            // Checkable - isChecked
            if (view instanceof Checkable) {
                dumpStr.append(Boolean.toString(((Checkable)view).isChecked()));
            }

            dumpStr.append(",");
            // TextView - getText
            if (view instanceof TextView) {
                String text = ((TextView)view).getText().toString();
                // Escape '\', ',' and newlines in the text before writing
                // to the output string.
                text = configureEscapeSequence(text);
                dumpStr.append(text);
            }

            // progress, secondaryProgress
            if (view instanceof ProgressBar) {
                int max = ((ProgressBar)view).getMax();
                // Progress is reported as a whole percentage truncated toward zero. For example,
                // progress 37 of max 200 gives 0.185 and then 18. With max 0 the float division
                // yields NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE,
                // and no exception is thrown.
                float progress1 = ((float)((ProgressBar)view).getProgress()/max);
                float progress2 = ((float)((ProgressBar)view).getSecondaryProgress()/max);

                dumpStr.append(",").append(Integer.toString((int)(progress1*100)));
                dumpStr.append(",").append(Integer.toString((int)(progress2*100)));
            }
            else {
                // Append a comma when the actual value is not being added
                dumpStr.append(",,");
            }

            // ImageView.getDrawable()
            dumpStr.append(",");
            if (view instanceof ImageView) {
                String resString = null;
                Drawable tempDrawable = null;
                tempDrawable = ((ImageView)view).getDrawable();
                if (tempDrawable != null) {
                    resString = getDrawableImageSource(tempDrawable);
                }
                if (resString != null) {
                    dumpStr.append(resString);
                }
            }
            else if (view instanceof TextView) {
                Drawable [] tempDrawables = null;
                tempDrawables = ((TextView)view).getCompoundDrawables();
                if (tempDrawables != null) {
                    for (int i = 0; i < tempDrawables.length; i++) {
                        Drawable tempDrawable = tempDrawables[i];
                        // getCompoundDrawables yields left, top, right and bottom slots. Empty
                        // slots stay as empty strings between semicolons so positions are kept;
                        // only a left drawable named "ic" gives "ic;;;".
                        String tmpResString = (tempDrawable == null) ? "":getDrawableImageSource(tempDrawable);
                        if ( i != 0) {
                            dumpStr.append(";");
                        }
                        dumpStr.append(tmpResString);
                    }
                }
            }

            // view.hashCode()
            dumpStr.append(",").append(Integer.toHexString(view.hashCode()));

            // View.getContentDescription()
            CharSequence contentDescription = view.getContentDescription();
            String contentDescriptionStr = (contentDescription == null) ? "" : contentDescription.toString();
            // Content Description is set as a text field. Hence any escape character sequence should be handled here.
            contentDescriptionStr = configureEscapeSequence(contentDescriptionStr);
            dumpStr.append(",").append(contentDescriptionStr);

            out.write(dumpStr.toString());
            out.newLine();

        } catch (IOException e) {
            // Returning false makes the caller skip this view's children, while the rest of the
            // dump continues.
            Log.w("View", "Error while dumping PTF hierarchy tree.");
            return false;
        }

        return true;
    }

    /**
     * Generates the View Hierarchy and stores it in the form of
     * an ArrayList
     *
     * @see hierarchyGeneratorHelper
     */
    public static ArrayList<WidgetDebugNode> generateHierarchyFromView(View view){
        ArrayList<WidgetDebugNode> toReturn = null;
        if (view == null) {
            return null;
        }

        // Returns null, not an empty list, for a null or non-VISIBLE view. A null child found
        // later throws IllegalArgumentException to the caller.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }

        toReturn = new ArrayList<WidgetDebugNode>();

        hierarchyGeneratorHelper(view, toReturn, 0);

        return toReturn;
    }

    /**
     * Recursively generates the view hiearchy tree and stores it
     * in the arraylist.
     *
     * @see generateHierarchyFromView
     * @see generateNodeFromView
     */
    private static void hierarchyGeneratorHelper(View view, ArrayList<WidgetDebugNode> list, int level){
        WidgetDebugNode node = null;

        // A child that is not VISIBLE yields no node, so neither it nor its descendants are added.
        // The list is in depth-first order, parent before children.
        if ((node = generateNodeFromView(view, level)) == null) {
            return;
        }

        list.add(node);

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View viewChild = group.getChildAt(i);
                if ( viewChild == null ) {
                    throw new IllegalArgumentException("Null value for Child Views. Inconsistent capture.");
                }

                hierarchyGeneratorHelper(viewChild, list, level+1);

            }
        }
    }

    /**
     * Creates a node of type {@link WidgetDebugNode} from the provided View
     * This will be added into the Hiearachy Tree stored in the form of arraylist
     *
     * @see generateHierarchyFromView
     * @see hierarchyGeneratorHelper
     * @see WidgetDebugNode
     */
    private static WidgetDebugNode generateNodeFromView(View view, int level) {

        WidgetDebugNode toReturn = null;

        if ( view == null ) {
            return null;
        }

        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }

        String className = view.getClass().getName();
        String idStr = "NO_ID";


        int id = view.getId();
        // Without a context the id stays NO_ID even when one is set.
        if ( view.getContext() != null ) {
            Resources resources = view.getContext().getResources();
            if (id >= 0) {
                try {
                    idStr = resources.getResourceTypeName(id) + '/'
                            + resources.getResourceEntryName(id);
                } catch (Resources.NotFoundException e) {
                    idStr = "UNKNOWN";
                }
            }
        }


        int[] position = new int[2];
        // Same fallback as in the PTF dump: in-window position plus the window origin of the
        // nearest attached ancestor.
        try{
            view.getLocationOnScreen(position);
        }
        catch(NullPointerException e) {
            view.getLocationInWindow(position);
            ViewParent viewParent = view.getParent();
            while(viewParent instanceof View) {
                View viewP = (View) viewParent;
                if(viewP.mAttachInfo != null) {
                    position[0] += viewP.mAttachInfo.mWindowLeft;
                    position[1] += viewP.mAttachInfo.mWindowTop;
                    break;
                }
                viewParent = viewP.mParent;
            }
        }

        //Let's start with data
        toReturn = new WidgetDebugNode();

        toReturn.setNodeLevel(level);
        toReturn.setClassName(className);
        toReturn.setUniqueIdentifier(idStr);
        toReturn.setXPosition(Integer.toString(position[0]));
        toReturn.setYPosition(Integer.toString(position[1]));
        toReturn.setViewWidth(Integer.toString(view.getWidth()));
        toReturn.setViewHeight(Integer.toString(view.getHeight()));
        toReturn.setHasFocus(Boolean.toString(view.hasFocus()));
        toReturn.setIsClickable(Boolean.toString(view.isClickable()));
        toReturn.setIsEnabled(Boolean.toString(view.isEnabled()));
        toReturn.setIsFocused(Boolean.toString(view.isFocused()));
        toReturn.setIsSelected(Boolean.toString(view.isSelected()));

        //Property handling
        if (view instanceof AbsListView) {
            String listCount = Integer.toString(((AbsListView)view).getCount());
            String selectedItemPosition = Integer.toString(((AbsListView)view).getSelectedItemPosition());
            toReturn.addProperty("LIST_COUNT",listCount);
            toReturn.addProperty("SELECTED_ITEM_POSITION",selectedItemPosition);
        }

        if (view instanceof Checkable) {
            String isChecked = Boolean.toString(((Checkable)view).isChecked());
            toReturn.addProperty("IS_CHECKED",isChecked);
        }

        if (view instanceof TextView) {
            String text = ((TextView)view).getText().toString();
            text = configureEscapeSequence(text);
            toReturn.setText(text);
        }

        if (view instanceof ProgressBar) {
            int max = ((ProgressBar)view).getMax();
            // Same percentage rule as the PTF dump: 37 of 200 becomes "18".
            String progress1 = Integer.toString((int)(((float)((ProgressBar)view).getProgress()/max)*100));
            String progress2 = Integer.toString((int)(((float)((ProgressBar)view).getSecondaryProgress()/max)*100));
            toReturn.addProperty("PRIMARY_PROGRESS",progress1);
            toReturn.addProperty("SECONDARY_PROGRESS",progress2);
        }

        if (view instanceof ImageView) {
            String resString = null;
            Drawable tempDrawable = null;
            tempDrawable = ((ImageView)view).getDrawable();
            if (tempDrawable != null) {
                resString = getDrawableImageSource(tempDrawable);
            }
            if (resString != null) {
                toReturn.setImage(resString);
            }
        }
        else if (view instanceof TextView) {

            Drawable [] tempDrawables = null;
            tempDrawables = ((TextView)view).getCompoundDrawables();
            StringBuilder resString = new StringBuilder();
            if (tempDrawables != null) {
                for (int i = 0; i < tempDrawables.length; i++) {
                    Drawable tempDrawable = tempDrawables[i];
                    String tempResString = (tempDrawable == null) ? "":getDrawableImageSource(tempDrawable);
                    if ( i > 0 ) {
                        resString.append(";");
                    }
                    resString.append(tempResString);
                }
            }
            if (resString.length() >= 0) {
                toReturn.setImage(resString.toString());
            }
        }

        toReturn.setHashCode(Integer.toHexString(view.hashCode()));

        return toReturn;

    }

    /**
     * When a view that implements WidgetDebugInterface is encountered, it has to be dumped
     * using this method.
     *
     * @param view
     */
    private static boolean dumpCompositeViewWithProperties(WidgetDebugInterface view, BufferedWriter out, int level) {
        // A null list means the composite has nothing to report: nothing is written and false is
        // returned.
        ArrayList<WidgetDebugNode> nodeEntries = view.dumpCompositeView();
        if (nodeEntries == null) {
            return false;
        }

        for (int i = 0; i < nodeEntries.size(); i++){
            // Entries are indented one level below the composite plus each node's own level, so
            // node level 0 sits directly under the composite.
            dumpWidgetDebugNode(nodeEntries.get(i), out, level+1);
        }

        return true;
    }

    /**
     * A helper method for dumping WidgetDebugNode
     */
    private static boolean dumpWidgetDebugNode(WidgetDebugNode entry, BufferedWriter out, int level) {
        StringBuilder dumpStr = new StringBuilder();
        int levelAdj;
        if ( entry == null ) {
            return false;
        }

        try {

            //Level of indentation
            levelAdj = level + entry.getNodeLevel();
            for (int i = 0; i < levelAdj; i++) {
                out.write(' ');
            }

            //Classname
            if ( entry.getClassName() != null ) {
                out.write(entry.getClassName());
            }
            else {
                out.write(entry.getClass().getName());
            }
            out.write(' ');


            //Identifier
            if ( entry.getUniqueIdentifier() != null ) {
                dumpStr.append(entry.getUniqueIdentifier());
            }
            else {
                dumpStr.append("NO_ID");
            }

            //Rendering co-ordinates
            dumpStr.append(",");
            if (entry.getXPosition() != null) {
                dumpStr.append(entry.getXPosition());
            }
            else {
                // A missing coordinate or size is written as -1 and a missing flag as false. This
                // keeps the composite row in the same column layout as a view row up to the hash
                // code; these rows carry no content-description field.
                dumpStr.append("-1");
            }

            dumpStr.append(",");
            if (entry.getYPosition() != null) {
                dumpStr.append(entry.getYPosition());
            }
            else {
                dumpStr.append("-1");
            }

            //View co-ordinates
            dumpStr.append(",");
            if (entry.getViewWidth() != null) {
                dumpStr.append(entry.getViewWidth());
            }
            else {
                dumpStr.append("-1");
            }

            dumpStr.append(",");
            if (entry.getViewHeight() != null) {
                dumpStr.append(entry.getViewHeight());
            }
            else {
                dumpStr.append("-1");
            }

            //View Properties
            dumpStr.append(",");
            if (entry.getHasFocus() != null) {
                dumpStr.append(entry.getHasFocus());
            }
            else {
                dumpStr.append("false");
            }

            dumpStr.append(",");
            if (entry.getIsClickable() != null) {
                dumpStr.append(entry.getIsClickable());
            }
            else {
                dumpStr.append("false");
            }

            dumpStr.append(",");
            if (entry.getIsEnabled() != null) {
                dumpStr.append(entry.getIsEnabled());
            }
            else {
                dumpStr.append("false");
            }

            dumpStr.append(",");
            if (entry.getIsFocused() != null) {
                dumpStr.append(entry.getIsFocused());
            }
            else {
                dumpStr.append("false");
            }

            dumpStr.append(",");
            if (entry.getIsSelected() != null) {
                dumpStr.append(entry.getIsSelected());
            }
            else {
                dumpStr.append("false");
            }

            // AdapterView count,selected position
            dumpStr.append(",");
            if ( entry.getProperty("LIST_COUNT") != null ) {
                dumpStr.append(entry.getProperty("LIST_COUNT"));
            }

            dumpStr.append(",");
            if ( entry.getProperty("SELECTED_ITEM_POSITION") != null ) {
                dumpStr.append(entry.getProperty("SELECTED_ITEM_POSITION"));
            }

            dumpStr.append(",");
            // Checkable - isChecked
            if(entry.getProperty("IS_CHECKED") != null) {
                dumpStr.append(entry.getProperty("IS_CHECKED"));
            }

            dumpStr.append(",");
            // TextView - getText
            if (entry.getText() != null) {
                dumpStr.append(entry.getText());
            }

            // progress, secondaryProgress
            dumpStr.append(",");
            if ( entry.getProperty("PRIMARY_PROGRESS") != null ) {
                dumpStr.append(entry.getProperty("PRIMARY_PROGRESS"));
            }

            dumpStr.append(",");
            if ( entry.getProperty("SECONDARY_PROGRESS") != null ) {
                dumpStr.append(entry.getProperty("SECONDARY_PROGRESS"));
            }


            // ImageView.getDrawable()
            dumpStr.append(",");
            if (entry.getImage() != null) {
                dumpStr.append(entry.getImage());
            }

            // view.hashCode()
            dumpStr.append(",");
            if (entry.getHashCode() != null) {
                dumpStr.append(entry.getHashCode());
            }
            else {
                // Without a stored hash code, the hash of the node object itself is used, which
                // still tells entries apart within one dump.
                dumpStr.append(Integer.toHexString(entry.hashCode()));
            }


            out.write(dumpStr.toString());
            out.newLine();

        } catch (IOException ioe) {
            Log.w("View", "Error unable to dump view Hierarchy");
            return false;
        }

        return true;

    }

    /**
     * Retrieves the image source name from the current state of the {@link Drawable}.
     * Only BitmapDrawable and NinePatchDrawable are handled; otherwise an empty string is returned.
     */
    private static String getDrawableImageSource(Drawable image) {

        Drawable tempDrawable = null;
        String imgSource = null;
        // The drawable's current state is inspected, so a state-dependent drawable reports the
        // image it shows right now. Types other than bitmap and nine-patch give an empty string.
        tempDrawable = image.getCurrent();

        if ( tempDrawable != null ) {
            // Android 15's BitmapDrawable and NinePatchDrawable keep no image source name.
            if (tempDrawable instanceof BitmapDrawable) {
                imgSource = null;
            }
            else if (tempDrawable instanceof NinePatchDrawable ) {
                imgSource = null;
            }
        }

        imgSource = (imgSource != null) ? imgSource : "";
        return imgSource;
    }

    /**
     * Backslashes are doubled before the other replacements so that the backslashes added for
     * commas and newlines are not doubled again. For "a,b\c" followed by a newline, the result is
     * "a\,b\\c\n", with a literal backslash-n, so each row stays on one line and splits only at
     * unescaped commas.
     */
    private static String configureEscapeSequence(String text)
    {
        // We will keep simple string replace instead of a regular expression because
        // each of the replaces have to be done in a specific sequence due to
        // Target string overlap.
        text = text.replace("\\","\\\\");
        text = text.replace(",","\\,");
        text = text.replace("\n","\\n");
        return text;
    }

}
