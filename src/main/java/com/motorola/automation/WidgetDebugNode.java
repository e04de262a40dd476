package com.motorola.automation;

import java.util.HashMap;

/** A container for a view property information.
 * This class provides a container for an android view property.
 * The property name and value are abstracted in this class along with accessor methods
 */
public class WidgetDebugNode
{
	
	
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String CLASS_NAME = "CLASS_NAME";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String UNIQUE_IDENTIFIER = "UNIQUE_IDENTIFIER";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String POSITION_ON_X_AXIS = "POSITION_ON_X_AXIS";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String POSITION_ON_Y_AXIS = "POSITION_ON_Y_AXIS";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String VIEW_WIDTH = "VIEW_WIDTH";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String VIEW_HEIGHT = "VIEW_HEIGHT";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String HAS_FOCUS = "HAS_FOCUS";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String IS_CLICKABLE = "IS_CLICKABLE";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String IS_ENABLED = "IS_ENABLED";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String IS_FOCUSED = "IS_FOCUSED";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String IS_SELECTED = "IS_SELECTED";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String TEXT = "TEXT_DATA";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String IMAGE = "IMAGE_DATA";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String HASH_CODE = "HASH_CODE";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String LIST_COUNT = "LIST_COUNT";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String SELECTED_ITEM_POSITION = "SELECTED_ITEM_POSITION";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String IS_CHECKED = "IS_CHECKED";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String PRIMARY_PROGRESS = "PRIMARY_PROGRESS";
	
	/**
	 * Constant string to refer to this property. To be used in addProperty and getProperty calls
	 */
	public static final String SECONDARY_PROGRESS = "SECONDARY_PROGRESS";

	
	//Hash map to store all the attributes of a node
	private HashMap <String, String > attributes = new HashMap<String, String>();
	
	//Integer to point to where the this node is placed in the hierarchy
	private int nodeLevel =0;
	
	/** Set the position of this node the hierarchy of this view
	 * 
	 * @param level
	 * @return is successful
	 */
	public boolean setNodeLevel(int level)
	{
		// Negative levels are refused and leave the stored level unchanged; 0 is accepted and is
		// also the level a new node starts with.
		if(level<0)
			return false;
		nodeLevel = level;
		return true;
	}
	
	/** get the hierarchy position of a node
	 * 
	 * @return the hierarchy position
	 */
	public int getNodeLevel()
	{
		// Returns 0 when setNodeLevel was never called or every call to it was refused.
		return nodeLevel;
	}
	
	/** Sets the hash code of this node
	 * 
	 * @param hashCode
	 * @return is successful
	 */
	public boolean setHashCode(String hashCode)
	{
		// Every setter below follows this pattern: a null value is refused before the map is
		// touched, so any value stored earlier is kept.
		if(hashCode==null)
			return false;
		// Stored under the key "HASH_CODE" as caller-supplied text; nothing here is taken from
		// this object's own hashCode().
		return this.addProperty(HASH_CODE, hashCode);
	}
	
	/** Returns the hash code of this node
	 * 
	 * @return hash code string
	 */
	public String getHashCode()
	{
		// Like every getter here, this returns null when the property was never set, because the
		// setters never store null.
		return this.getProperty(HASH_CODE);
	}
	
	/** Sets the text associated with this node
	 * 
	 * @param text
	 * @return is successful
	 */
	public boolean setText(String text)
	{
		if(text==null)
			return false;
		// The key is "TEXT_DATA", the value of TEXT, so getProperty("TEXT") finds nothing; always
		// look it up through the constant.
		return this.addProperty(TEXT, text);
	}
	
	/** Returns the text associated with this node
	 * 
	 * @return text associated with the node
	 */
	public String getText()
	{
		return this.getProperty(TEXT);
	}
	
	/** Set the display image for this view node
	 * 
	 * @param image
	 * @return is successful
	 */
	public boolean setImage(String image)
	{
		if(image==null)
			return false;
		// The key is "IMAGE_DATA"; the image is kept as a plain string like every other property.
		return this.addProperty(IMAGE, image);
	}
	
	/** Returns the image string for this node
	 * 
	 * @return the image string
	 */
	public String getImage()
	{
		return this.getProperty(IMAGE);
	}
	
	/** Sets if this node is enabled or not
	 * 
	 * @param isEnabled
	 * @return is successful
	 */
	public boolean setIsEnabled(String isEnabled)
	{
		if(isEnabled==null)
			return false;
		// Boolean state is kept as text; this class does not check that the string is "true" or
		// "false".
		return this.addProperty(IS_ENABLED, isEnabled);
	}
	
	/** Returns if the view is enabled or not
	 * 
	 * @return the string representing enabled(true) or disabled(false)
	 */
	public String getIsEnabled()
	{
		return this.getProperty(IS_ENABLED);
	}
	
	/** Set focus information for this node
	 * 
	 * @param isFocused
	 * @return is successful
	 */
	public boolean setIsFocused(String isFocused)
	{
		if(isFocused==null)
			return false;
		return this.addProperty(IS_FOCUSED, isFocused);
	}
	
	/** Returns if this node has focus or not
	 * 
	 * @return focus information for this node
	 */
	public String getIsFocused()
	{
		return this.getProperty(IS_FOCUSED);
	}

	/** Set the selection information for this node
	 * 
	 * @param isSelected
	 * @return is successful
	 */
	public boolean setIsSelected(String isSelected)
	{
		if(isSelected==null)
			return false;
		return this.addProperty(IS_SELECTED, isSelected);
	}

	/** Returns if this node is selected or not
	 * 
	 * @return is selected information for this node
	 */
	public String getIsSelected()
	{
		return this.getProperty(IS_SELECTED);
	}

	/** Set if this is node is clickable or not
	 * 
	 * @param isClickable
	 * @return if successful
	 */
	public boolean setIsClickable(String isClickable)
	{
		if(isClickable==null)
			return false;
		return this.addProperty(IS_CLICKABLE, isClickable);
	}
	
	/** Get if the node is clickable
	 * 
	 * @return if this is widget is clickable 
	 */
	public String getIsClickable()
	{
		return this.getProperty(IS_CLICKABLE);
	}
	
	/** Set the width of this view
	 * 
	 * @param viewWidth
	 * @return is successful
	 */
	public boolean setViewWidth(String viewWidth)
	{
		if(viewWidth==null)
			return false;
		// Sizes and positions are strings too, with no parsing or range check, so readers must
		// parse and validate what they get back.
		return this.addProperty(VIEW_WIDTH, viewWidth);
	}
	
	/** Returns the width of this view
	 * 
	 * @return the width of the view
	 */
	public String getViewWidth()
	{
		return this.getProperty(VIEW_WIDTH);
	}
	
	/** Set the height of this view
	 * 
	 * @param viewHeight
	 * @return is successful
	 */
	public boolean setViewHeight(String viewHeight)
	{
		if(viewHeight==null)
			return false;
		return this.addProperty(VIEW_HEIGHT, viewHeight);
	}
	
	/** Returns the height property for this node
	 * 
	 * @return the height of the view
	 */
	public String getViewHeight()
	{
		return this.getProperty(VIEW_HEIGHT);
	}

	/** Set if this node or children of this node has focus
	 * 
	 * @param hasFocus
	 * @return is successful
	 */
	public boolean setHasFocus(String hasFocus)
	{
		if(hasFocus==null)
			return false;
		return this.addProperty(HAS_FOCUS, hasFocus);
	}

	/** Returns if this node or its children has focus
	 * 
	 * @return has focus string information
	 */
	public String getHasFocus()
	{
		return this.getProperty(HAS_FOCUS);
	}

	/** Set the x position of the top left corner of this view node
	 * 
	 * @param xPosition
	 * @return is successful
	 */
	public boolean setXPosition(String xPosition)
	{
		if(xPosition==null)
			return false;
		// X and Y are separate keys, so a node can hold one without the other.
		return this.addProperty(POSITION_ON_X_AXIS, xPosition);
	}

	/** Returns the x position of the top left corner of this node
	 * 
	 * @return the x position as a string
	 */
	public String getXPosition()
	{
		return this.getProperty(POSITION_ON_X_AXIS);
	}
	
	/** set the y position of the top left corner of this node
	 * 
	 * @param yPosition
	 * @return if the value is set
	 */
	public boolean setYPosition(String yPosition)
	{
		if(yPosition==null)
			return false;
		return this.addProperty(POSITION_ON_Y_AXIS, yPosition);
	}
	
	/** Returns the y position of the top corner of this node
	 * 
	 * @return the y position as a string
	 */
	public String getYPosition()
	{
		return this.getProperty(POSITION_ON_Y_AXIS);
	}

	/** Set the class name for this node
	 * 
	 * @param className
	 * @return if the value is set
	 */
	public boolean setClassName(String className)
	{
		if(className==null)
			return false;
		return this.addProperty(CLASS_NAME, className);
	}
	
	/** Returns the class name of this node
	 * 
	 * @return the class name for this view node
	 */
	public String getClassName()
	{
		return this.getProperty(CLASS_NAME);
	}
	
	/** Set the unique identifier for this node
	 * 
	 * @param uniqueID
	 * @return is successful
	 */
	public boolean setUniqueIdentifier(String uniqueID)
	{
		if(uniqueID==null)
			return false;
		// Nothing here enforces uniqueness across nodes; each node only stores the string it is
		// given.
		return this.addProperty(UNIQUE_IDENTIFIER, uniqueID);
	}
	
	/** Returns the unique identifier for this node
	 * 
	 * @return the unique if for this node
	 */
	public String getUniqueIdentifier()
	{
		return this.getProperty(UNIQUE_IDENTIFIER);
	}

	/**Adds a new property to this view node
	 * 
	 * @param property
	 * @param value
	 * @return is successful
	 */
	public boolean addProperty(String property, String value)
	{
		//Check for null values
		if(attributes==null || property==null || value==null)
			return false;
		
		attributes.put(property, value);
		
		return true;
	}
	
	/** Return property value if available
	 * 
	 * @param property
	 * @return the value for the passed in property for the view, if available
	 * 
	 */
	public String getProperty(String property)
	{
		//Chk for null 
		if(property==null)
			return null;
		
		//Return the value associated with the property
		if(attributes.containsKey(property))
			return attributes.get(property);
		
		// A null name and an unknown name both return null, so a null result cannot tell them
		// apart. Keys without their own getter, such as LIST_COUNT or IS_CHECKED, are read through
		// this method.
		return null;
	}
}
