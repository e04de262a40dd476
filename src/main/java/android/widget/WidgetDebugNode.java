package android.widget;

import java.util.HashMap;

/**
 * String-keyed record of one widget's properties for debugging, plus its depth in the hierarchy.
 * All values are stored as strings.
 */
public class WidgetDebugNode {

    /** keys of the hashmap for all the node level properties */
    public static final String CLASS_NAME = "CLASS_NAME";
    public static final String UNIQUE_IDENTIFIER = "UNIQUE_IDENTIFIER";
    public static final String POSITION_ON_X_AXIS = "POSITION_ON_X_AXIS";
    public static final String POSITION_ON_Y_AXIS = "POSITION_ON_Y_AXIS";
    public static final String VIEW_WIDTH = "VIEW_WIDTH";
    public static final String VIEW_HEIGHT = "VIEW_HEIGHT";
    public static final String HAS_FOCUS = "HAS_FOCUS";
    public static final String IS_CLICKABLE = "IS_CLICKABLE";
    public static final String IS_ENABLED = "IS_ENABLED";
    public static final String IS_FOCUSED = "IS_FOCUSED";
    public static final String IS_SELECTED = "IS_SELECTED";
    /**
     * The key strings differ from the constant names here: TEXT is stored as "TEXT_DATA" and IMAGE
     * as "IMAGE_DATA".
     */
    public static final String TEXT = "TEXT_DATA";
    public static final String IMAGE = "IMAGE_DATA";
    public static final String HASH_CODE = "HASH_CODE";
    public static final String LIST_COUNT = "LIST_COUNT";
    public static final String SELECTED_ITEM_POSITION = "SELECTED_ITEM_POSITION";
    public static final String IS_CHECKED = "IS_CHECKED";
    public static final String PRIMARY_PROGRESS = "PRIMARY_PROGRESS";
    public static final String SECONDARY_PROGRESS = "SECONDARY_PROGRESS";


    /**
     * No null key or value is ever stored, because addProperty rejects both.
     */
    private HashMap<String, String> attributes = new HashMap<>();

    /** Hierarchy Level of the Widget */
    private int nodeLevel = 0;

    /**
     * sets the Node level of the current Widget in the hierarchy
     * @param level Node Level
     * @return true if the value is set successfully
     */
    public boolean setNodeLevel(int level){

        // A negative level is rejected and the previous level is kept. Zero is the default.
        if(level < 0)
            return false;

        nodeLevel = level;

        return true;
    }

    /**
     * gets the node level for the current Widget
     * @return the node level
     */
    public int getNodeLevel(){
        return nodeLevel;
    }


    /** setter and getter methods for all the Node level properties */

    public boolean setHashCode(String hashCode){
        // Every setter below follows this pattern. Null is rejected with false and nothing is
        // stored. Otherwise the result is addProperty's, so false on a first set still means the
        // value was stored.
        if(hashCode == null){
            return false;
        }

        return addProperty(HASH_CODE, hashCode);
    }

    public String getHashCode(){
        return getProperty(HASH_CODE);
    }

    public boolean setText(String text){
        if(text == null){
            return false;
        }

        return addProperty(TEXT, text);
    }

    public String getText(){
        return getProperty(TEXT);
    }

    public boolean setImage(String image){
        if(image == null){
            return false;
        }

        return addProperty(IMAGE, image);
    }

    public String getImage(){
        return getProperty(IMAGE);
    }

    public boolean setIsEnabled(String isEnabled){
        if(isEnabled == null){
            return false;
        }

        return addProperty(IS_ENABLED, isEnabled);
    }

    public String getIsEnabled(){
        return getProperty(IS_ENABLED);
    }

    public boolean setIsFocused(String isFocused){
        if(isFocused == null){
            return false;
        }

        return addProperty(IS_FOCUSED, isFocused);
    }

    public String getIsFocused(){
        return getProperty(IS_FOCUSED);
    }

    public boolean setIsSelected(String isSelected){
        if(isSelected == null){
            return false;
        }

        return addProperty(IS_SELECTED, isSelected);
    }

    public String getIsSelected(){
        return getProperty(IS_SELECTED);
    }

    public boolean setIsClickable(String isClickable){
        if(isClickable == null){
            return false;
        }

        return addProperty(IS_CLICKABLE, isClickable);
    }

    public String getIsClickable(){
        return getProperty(IS_CLICKABLE);
    }

    public boolean setViewWidth(String viewWidth){
        if(viewWidth == null){
            return false;
        }

        return addProperty(VIEW_WIDTH, viewWidth);
    }

    public String getViewWidth(){
        return getProperty(VIEW_WIDTH);
    }

    public boolean setViewHeight(String viewHeight){
        if(viewHeight == null){
            return false;
        }

        return addProperty(VIEW_HEIGHT, viewHeight);
    }

    public String getViewHeight(){
        return getProperty(VIEW_HEIGHT);
    }

    public boolean setHasFocus(String hasFocus){
        if(hasFocus == null){
            return false;
        }

        return addProperty(HAS_FOCUS, hasFocus);
    }

    public String getHasFocus(){
        return getProperty(HAS_FOCUS);
    }

    public boolean setXPosition(String xPosition){
        if(xPosition == null){
            return false;
        }

        return addProperty(POSITION_ON_X_AXIS, xPosition);
    }

    public String getXPosition(){
        return getProperty(POSITION_ON_X_AXIS);
    }

    public boolean setYPosition(String yPosition){
        if(yPosition == null){
            return false;
        }

        return addProperty(POSITION_ON_Y_AXIS, yPosition);
    }

    public String getYPosition(){
        return getProperty(POSITION_ON_Y_AXIS);
    }

    public boolean setClassName(String className){
        if(className == null){
            return false;
        }

        return addProperty(CLASS_NAME, className);
    }

    public String getClassName(){
        return getProperty(CLASS_NAME);
    }

    public boolean setUniqueIdentifier(String uniqueID){
        if(uniqueID == null){
            return false;
        }

        return addProperty(UNIQUE_IDENTIFIER, uniqueID);
    }

    public String getUniqueIdentifier(){
        return getProperty(UNIQUE_IDENTIFIER);
    }


    /**
     * Adds the key-value pair to the local map of properties
     * @param property name of the property
     * @param value    value of the property
     * @return true if a previously stored value of the property was overwritten
     */
    public boolean addProperty(String property, String value){

        // False covers both rejected input and a fresh insert. Only replacing an existing value
        // returns true.
        if(attributes == null || property == null || value == null){
            return false;
        }

        // if the value was previously stored against a key
        // it implies overwriting scenario
        // hence returning false in case of all the other cases
        return attributes.put(property, value) != null;
    }

    /**
     * method to fetch the corresponding value of the requested property
     * @param property name of the property for which the value is requested
     * @return value of the property requested
     */
    public String getProperty(String property){

        // Because values are never null, a null result always means the property is absent or the
        // key is null.
        if(property == null){
            return null;
        } else if(attributes.containsKey(property)){
            return attributes.get(property);
        } else {
            return null;
        }
    }
}
