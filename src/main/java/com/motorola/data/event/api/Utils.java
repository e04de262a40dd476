package com.motorola.data.event.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common utility methods
 */
public final class Utils{
    
    /**
     * Internal method to convert the requestedSerializationType.
     * @param currentSerialization , requestedSerializationType
     * @return Serialization
     * 
     * @hide
     */
    public static IEvent.Serialization getSerializationType(final IEvent.Serialization currentSerialization,
            final IEvent.Serialization requestedSerializationType){
        // A holder that has not chosen a mode yet adopts the requested one. For example,
        // NOT_INTIALIZED with POSITION_BASED returns POSITION_BASED.
        if(currentSerialization == IEvent.Serialization.NOT_INTIALIZED){
            return requestedSerializationType;
        } else if(requestedSerializationType != currentSerialization) {
            // Any mismatch throws, including a request for NOT_INTIALIZED once a mode is set. For
            // example, POSITION_BASED with NAME_VALUE_BASED throws.
            throw new IllegalArgumentException(
                    "Attributes already requested to be serialized as: "
                    + currentSerialization.toString()
                    + "Cannot change serialization to: "
                    + requestedSerializationType.toString());
        } else {
            return currentSerialization;
        }

    }

    /**
     * Internal method to convert the object type to String type.
     * @param listValues - Array list of Object.
     * @return String - Return the parsed String.
     * @throws IllegalArgumentException
     * @hide
     */
    public static String parseListAttributes(List<Object> listValues)
            throws IllegalArgumentException {
        // listValues must not be null, because isEmpty is called on it first.
        if(!listValues.isEmpty()) {
            StringBuilder listAttributes = new StringBuilder();
            String listValue = "";
            for(Object value : listValues){
                // An element of unsupported type comes back null and fails the whole list.
                listValue = getStringValueofObject(value);
                if(listValue != null){
                    listAttributes.append(listValue).append(",");
                } else {
                    throw new IllegalArgumentException("Could not convert the input Object "
                            + "to string value for attribute ");
                }
            }
            // Every pass appends a trailing comma, so dropping the last character gives plain
            // comma-joined text. For example, [1, "a", true] builds "1,a,true," and returns
            // "1,a,true".
            if(listAttributes.length() > 0) {
                listAttributes.deleteCharAt(listAttributes.length() - 1);
            }
            return listAttributes.toString();
        }
        // An empty list yields "", as does a list holding a single empty string.
        return "";
    }

    /**
     * Internal method to convert the parameter Object to String type.
     * @param mapValues - Map of Object.
     * @return String - Return the parsed String.
     * @hide
     */
    public static String parseMapAttributes(LinkedHashMap<String,Object> mapValues){
        // mapValues must not be null. Entries come out in the map's iteration order, which for a
        // LinkedHashMap is insertion order.
        if(!mapValues.isEmpty()) {
            Object value="";
            StringBuilder mapAttributes = new StringBuilder();
            String mapValue = "";

            for(Map.Entry<String, Object> entry : mapValues.entrySet()){

                value = entry.getValue();
                mapValue = getStringValueofObject(value);
                if(mapValue != null){
                    mapAttributes.append(entry.getKey()).append(
                            "=").append(mapValue).append(",");
                } else {
                    throw new IllegalArgumentException("Could not convert the input Object "+
                            "to string value for attribute ");
                }
            }
            if(mapAttributes.length() > 0) {
                // Removes the trailing comma. For example, {k=1, b="x"} builds "k=1,b=x," and
                // returns "k=1,b=x".
                mapAttributes.deleteCharAt(mapAttributes.length() - 1);
            }
            return mapAttributes.toString();
        }
        return "";
    }

    /**
     * Internal method to convert the object type to String type.The function returns null string
     * if failed.
     * @param value - Object
     * @return String - Return the parsed String.
     * @throws IllegalArgumentException
     * @hide
     */
    public static String getStringValueofObject(Object value) throws IllegalArgumentException {
        String stringValue = null;
        try {
            // A null value matches no instanceof test and ends in the else branch.
            if(value instanceof String) {
                stringValue = (String)value;
            }
            else if (value instanceof Integer) {
                stringValue = Integer.toString((Integer)value);
            }
            else if(value instanceof Boolean) {
                stringValue = Boolean.toString((Boolean)value);
            }
            else if(value instanceof Double) {
                stringValue = Double.toString((Double)value);
            }
            else if (value instanceof Long) {
                stringValue = Long.toString((Long)value);
            }
            else if (value instanceof ArrayList) {
                ArrayList<Object> list  =  (ArrayList<Object>)value;
                stringValue = parseListAttributes(list);
            }
            else if (value instanceof LinkedHashMap) {
                LinkedHashMap<String,Object> map =  (LinkedHashMap<String,Object>)value;
                stringValue = parseMapAttributes(map);
            }
            else {
                // Short, Float, Byte, Character and any other type end here.
                throw new IllegalArgumentException("Event: Unknown object type provided as "+
                        "input to setValue for Event" );
            }
        } catch (Exception e) {
            // The exception thrown for an unknown type is caught here as well, so every failure,
            // including one from nested conversion, is reported by returning null.
            stringValue = null;
        }
        return stringValue;
    }
}
