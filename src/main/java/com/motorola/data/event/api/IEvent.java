package com.motorola.data.event.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interface class for Event Publisher
 */
public interface IEvent {

    /**
     * Chooses how the attributes of an event or segment are laid out: by name or by position.
     * Utils.getSerializationType lets a NOT_INTIALIZED value take the requested mode. Once a mode
     * is set, asking for the other one throws IllegalArgumentException, so one holder never mixes
     * named and positional attributes.
     */
    public enum Serialization {
        /**
         * Starting state before any attribute is set. It is the only value that
         * Utils.getSerializationType replaces with the requested mode instead of comparing against
         * it.
         */
        NOT_INTIALIZED,
        /**
         * Attributes are addressed by index. This pairs with the setValue overloads taking an int
         * position and with getPositionBasedAttributes.
         */
        POSITION_BASED,
        /**
         * Attributes are addressed by name. This pairs with the setValue overloads taking a String
         * name and with getNVAttributes.
         */
        NAME_VALUE_BASED
    };

    /**
     * A named part of an event with its own attributes and its own getSerializationType, offering
     * the same setValue overloads as IEvent. Overload choice follows Java rules: setValue("n", 5)
     * picks the int version and setValue("n", 5L) the long one. The list and map overloads take
     * ArrayList and HashMap, while Utils.getStringValueofObject converts only ArrayList and
     * LinkedHashMap.
     */
    public interface ISegment{
        /**
         *  Get Segment Name.
         */
        public String getSegmentName();

        /**
         * Get NameValue Attribute.
         */
        public Map<String,Object> getNVAttributes();

        /**
         * Get Position Based Attributes.
         */
        public List<Object> getPositionBasedAttributes();

        /**
         * Get Serialization type of Segment.
         */
        public Serialization getSerializationType();

        /**
         * Public method provided to set the value of a String parameter.
         * @param paramName - String identifier for parameter
         * @param paramValue - String type data
         * @throws IllegalArgumentException
         * @throws NullPointerException
         * @hide
         */
        public void setValue(final String paramName, final String paramValue)
                throws IllegalArgumentException, NullPointerException;

        /**
         * Public method provided to set the value of a boolean parameter.
         * @param paramName - String identifier for parameter
         * @param paramValue - boolean type data
         * @throws IllegalArgumentException
         * @throws NullPointerException
         * @hide
         */
        public void setValue(final String paramName, final boolean paramValue)
                throws IllegalArgumentException, NullPointerException;

        /**
         * Public method provided to set the value of a Integer parameter.
         * @param paramName - String identifier for parameter
         * @param paramValue - Integer type data
         * @throws IllegalArgumentException
         * @throws NullPointerException
         * @hide
         */
        public void setValue(final String paramName, final int paramValue)
                throws IllegalArgumentException, NullPointerException;

        /**
         * Public method provided to set the value of a double parameter.
         * @param paramName - String identifier for parameter
         * @param paramValue - double type data
         * @throws IllegalArgumentException
         * @throws NullPointerException
         * @hide
         */
        public void setValue(final String paramName, final double paramValue)
                throws IllegalArgumentException, NullPointerException;

        /**
         * Public method provided to set the value of a long parameter.
         * @param paramName - String identifier for parameter
         * @param paramValue - long type data
         * @throws IllegalArgumentException
         * @throws NullPointerException
         * @hide
         */
        public void setValue(final String paramName, final long paramValue)
                throws IllegalArgumentException, NullPointerException;

        /**
         * Public method provided to set the value for an ArrayList parameter.
         * @param paramName -  String identifier for parameter
         * @param paramListValue -  ArrayList type data
         * @throws IllegalArgumentException
         * @throws NullPointerException
         * @hide
         */
        public void setValue(final String paramName, final ArrayList<Object> paramListValue)
                throws IllegalArgumentException, NullPointerException;


        /**
         * Public method provided to set the value for an LinkedHashMap parameter.
         * @param paramName -  String identifier for parameter
         * @param paramMapValue -  LinkedHashMap type data
         * @throws IllegalArgumentException
         * @throws NullPointerException
         * @hide
         */
        public void setValue(final String paramName, final HashMap<String, Object> paramMapValue)
                throws IllegalArgumentException, NullPointerException;        


        /**
         * Public method provided to set the value of a String parameter by specifying its position.
         * @param paramPosition - Integer identifier for the index of parameter
         * @param paramValue - String type data
         * @throws IllegalArgumentException
         * @throws NullPointerException
         * @hide
         */
        public void setValue(final int paramPosition, final String paramValue)
                throws IllegalArgumentException, NullPointerException;

        /**
         * Public method provided to set the value of a boolean parameter by specifying its position.
         * @param paramPosition - Integer identifier for the index of a parameter.
         * @param paramValue - boolean type data
         * @throws IllegalArgumentException
         * @throws NullPointerException
         * @hide
         */
        public void setValue(final int paramPosition, final boolean paramValue)
                throws IllegalArgumentException, NullPointerException;

        /**
         * Public method provided to set the value of a Integer parameter by specifying its position.
         * @param paramPosition - Integer identifier for the index of a parameter.
         * @param paramValue - Integer type data
         * @throws IllegalArgumentException
         * @throws NullPointerException
         * @hide
         */
        public void setValue(final int paramPosition, final int paramValue)
                throws IllegalArgumentException, NullPointerException;

        /**
         * Public method provided to set the value of a double parameter by specifying its position.
         * @param paramPosition - Integer identifier for the index of a parameter.
         * @param paramValue - double type data
         * @throws IllegalArgumentException
         * @throws NullPointerException
         * @hide
         */
        public void setValue(final int paramPosition, final double paramValue)
                throws IllegalArgumentException, NullPointerException;

        /**
         * Public method provided to set the value of a long parameter by specifying its position.
         * @param paramPosition - Integer identifier for the index of a parameter.
         * @param paramValue - long type data
         * @throws IllegalArgumentException
         * @throws NullPointerException
         * @hide
         */
        public void setValue(final int paramPosition, final long paramValue)
                throws IllegalArgumentException, NullPointerException;

        /**
         * Public method provided to set the value for an ArrayList parameter by specifying its position.
         * @param paramPosition -  Integer identifier for the index of a parameter.
         * @param paramListValue -  ArrayList type data
         * @throws IllegalArgumentException
         * @throws NullPointerException
         * @hide
         */
        public void setValue(final int paramPosition, final ArrayList<Object> paramListValue)
                throws IllegalArgumentException, NullPointerException;

        /**
         * Public method provided to set the value for an LinkedHashMap parameter by specifying its position.
         * @param paramPosition -  Integer identifier for the index of a parameter.
         * @param paramMapValue -  LinkedHashMap type data
         * @throws IllegalArgumentException
         * @throws NullPointerException
         * @hide
         */
        public void setValue(final int paramPosition, final HashMap<String, Object> paramMapValue)
                throws IllegalArgumentException, NullPointerException;       

    } 

    /**
     *  Get Tag Name.
     */
    public String getTagName();

    /**
     *  Get timestamp of Event.
     */
    public long getTimestamp();

    /**
     * Get TimezoneOffset of Event.
     */
    public long getTimezoneOffset();

    /**
     *  Get User ID.
     */
    public String getUserid();

    /**
     * Get version.
     */
    public String getVersion();

    /**
     *  Get APK Name.
     */
    public String getApkName();

    /**
     *  Get APK Version Code.
     */
    public String getApkVerCode();

    /**
     * Get Event Name.
     */
    public String getEventName();

    /**
     *  Get Serialization type.
     */
    public Serialization getSerializationType();

    /**
     * Get NameValue Attribute.
     */
    public Map<String,Object> getNVAttributes();

    /**
     * Get Position Based Attributes.
     */
    public List<Object> getPositionBasedAttributes();

    /**
     * Get Segments.
     */
    public List<Segment> getSegments();

    /**
     * Get Header Attributes.
     */
    public Map<String,Object> getHeaderAttributes();

    /**
     * Public method provided to set Timezone Offset.
     * @param timezoneOffset
     * @hide
     */
    public void setTimezoneOffset(final long timezoneOffset);

    /**
     * Public method provided to set User Id.
     * @param userid
     * @hide
     */
    public void setUserid(final String userid);

    /**
     * Public method provided to set ApkName.
     * @param apkName
     * @hide
     */
    public void setApkName(final String apkName);

    /**
     * Public method provided to set Apk version code.
     * @param apkVerCode - ApkVersion Code
     * @hide
     */
    public void setApkVerCode(final String apkVerCode);

    /**
     * Internal method to add the segment.
     * @param segment - Segment Object.
     * @hide
     */
    public void addSegment(final Segment segment);

    /**
     * Public method provided to set a header attribute with a String value.
     * @param paramName - Header attribute name.
     * @param paramValue - Value to set for the attribute.
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     * 
     */
    public void setHeaderAttribute(final String paramName, final String paramValue)
            throws IllegalArgumentException, NullPointerException;

    /**
     * Public method provided to set a header attribute with a long value.
     * @param paramName - Header attribute name.
     * @param paramValue - Value to set for the attribute.
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setHeaderAttribute(final String paramName, final long paramValue)
            throws IllegalArgumentException, NullPointerException;

    /**
     * Public method provided to set the value of a String parameter.
     * @param paramName - String identifier for parameter
     * @param paramValue - String type data
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setValue(final String paramName, final String paramValue)
            throws IllegalArgumentException, NullPointerException;

    /**
     * Public method provided to set the value of a boolean parameter.
     * @param paramName - String identifier for parameter
     * @param paramValue - boolean type data
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setValue(final String paramName, final boolean paramValue)
            throws IllegalArgumentException, NullPointerException;

    /**
     * Public method provided to set the value of a Integer parameter.
     * @param paramName - String identifier for parameter
     * @param paramValue - Integer type data
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setValue(final String paramName, final int paramValue)
            throws IllegalArgumentException, NullPointerException;

    /**
     * Public method provided to set the value of a double parameter.
     * @param paramName - String identifier for parameter
     * @param paramValue - double type data
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setValue(final String paramName, final double paramValue)
            throws IllegalArgumentException, NullPointerException;

    /**
     * Public method provided to set the value of a long parameter.
     * @param paramName - String identifier for parameter
     * @param paramValue - long type data
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setValue(final String paramName, final long paramValue)
            throws IllegalArgumentException, NullPointerException;

    /**
     * Public method provided to set the value for an ArrayList parameter.
     * @param paramName -  String identifier for parameter
     * @param paramListValue -  ArrayList type data
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setValue(final String paramName, final ArrayList<Object> paramListValue)
            throws IllegalArgumentException, NullPointerException;


    /**
     * Public method provided to set the value for an LinkedHashMap parameter.
     * @param paramName -  String identifier for parameter
     * @param paramMapValue -  LinkedHashMap type data
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setValue(final String paramName, final HashMap<String, Object> paramMapValue)
            throws IllegalArgumentException, NullPointerException;    


    /**
     * Public method provided to set the value of a String parameter by specifying its position.
     * @param paramPosition - Integer identifier for the index of parameter
     * @param paramValue - String type data
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setValue(final int paramPosition, final String paramValue)
            throws IllegalArgumentException, NullPointerException;

    /**
     * Public method provided to set the value of a boolean parameter by specifying its position.
     * @param paramPosition - Integer identifier for the index of a parameter.
     * @param paramValue - boolean type data
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setValue(final int paramPosition, final boolean paramValue)
            throws IllegalArgumentException, NullPointerException;

    /**
     * Public method provided to set the value of a Integer parameter by specifying its position.
     * @param paramPosition - Integer identifier for the index of a parameter.
     * @param paramValue - Integer type data
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setValue(final int paramPosition, final int paramValue)
            throws IllegalArgumentException, NullPointerException;

    /**
     * Public method provided to set the value of a double parameter by specifying its position.
     * @param paramPosition - Integer identifier for the index of a parameter.
     * @param paramValue - double type data
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setValue(final int paramPosition, final double paramValue)
            throws IllegalArgumentException, NullPointerException;

    /**
     * Public method provided to set the value of a long parameter by specifying its position.
     * @param paramPosition - Integer identifier for the index of a parameter.
     * @param paramValue - long type data
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setValue(final int paramPosition, final long paramValue)
            throws IllegalArgumentException, NullPointerException;

    /**
     * Public method provided to set the value for an ArrayList parameter by specifying its position.
     * @param paramPosition -  Integer identifier for the index of a parameter.
     * @param paramListValue -  ArrayList type data
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setValue(final int paramPosition, final ArrayList<Object> paramListValue)
            throws IllegalArgumentException, NullPointerException;

    /**
     * Public method provided to set the value for an LinkedHashMap parameter by specifying its position.
     * @param paramPosition -  Integer identifier for the index of a parameter.
     * @param paramMapValue -  LinkedHashMap type data
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @hide
     */
    public void setValue(int paramPosition, HashMap<String, Object> paramMapValue)
            throws IllegalArgumentException, NullPointerException;  

    /**
     * Public method to guide the class to publish the payload to appropriate platform based
     * on the eventId;
     * @param unused
     * @throws IllegalArgumentException
     * @hide
     */
    public void publish(final Object unused) throws IllegalArgumentException, Exception;

}
