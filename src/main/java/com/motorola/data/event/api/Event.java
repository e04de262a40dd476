package com.motorola.data.event.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

/**
 * Event class implements the IEvent interface.
 */
public abstract class Event implements IEvent {

	/**
	 * Insertion order is kept, and it is the order in which headers are written by serializeEvent.
	 */
	private Map<String, Object> _headerAttributes = new LinkedHashMap<String, Object>();
	/**
	 * Index i holds position i + 1; any gaps hold "" and serialize as empty fields.
	 */
	private List<Object> _positionedEventAttributes = new ArrayList<Object>();
	/**
	 * Insertion order is kept, so name-value pairs serialize in the order they were first set.
	 */
	private Map<String, Object> _eventNVAttributes = new LinkedHashMap<String, Object>();
	private List<Segment> _eventSegments = new ArrayList<Segment>();
	/**
	 * Recomputed by every setValue call through Utils.getSerializationType. serializeEvent writes
	 * attributes only for NAME_VALUE_BASED or POSITION_BASED; any other state writes only the base
	 * and header fields.
	 */
	private Serialization _serializationType = Serialization.NOT_INTIALIZED;
	private String _tag = "";
	private String _eventName = "";
	private long _timestamp;
	private long _timezoneoffset;
	private String _userid;
	private String _version = "";
	private String _apkName;
	private String _apkVerCode;
	

	/**
	 * Constructor for instantiating an event with a tag, eventName and a version
	 * Timestamp will be set from the clock when the method is called
	 * 
	 * @param tag is a string representing tag name for the log
	 * @param eventName is a string representing event name for this log
	 * @param version is a string representing version info
	 * @throws IllegalArgumentException
	 */
	public Event(String tag, String eventName, String version) throws IllegalArgumentException {

		// A null argument throws NullPointerException from equals, not IllegalArgumentException.
		if (tag.equals("") || eventName.equals("") || version.equals("")) {
			throw new IllegalArgumentException(
					"Event:Event: tag, event type name, version cannot be empty");
		} else {
			_tag = tag;
			_eventName = eventName;
			_version = version;
			_timestamp = System.currentTimeMillis();
			// This is the default zone's offset at the event's own time, so daylight saving is
			// applied for that moment; a zone at UTC+1 in standard time gives 3600000 ms.
			_timezoneoffset = TimeZone.getDefault().getOffset(_timestamp);
			_userid = "";
			_apkName = "";
			_apkVerCode = "";
		}
	}

	/**
	 * Constructor for instantiating an event with a tag, eventName, version and timestamp value
	 * @param tag is a string representing tag name for the log
	 * @param eventName is a string representing event name for this log
	 * @param version is a string representing version info
	 * @param timestamp is a value which marks the event for reporting
	 * @throws IllegalArgumentException
	 */
	public Event(String tag, String eventName, String version, long timestamp) throws IllegalArgumentException {

		// Only 0 counts as a missing timestamp; any other value, negative ones included, is
		// accepted.
		if (tag.equals("") || eventName.equals("") || version.equals("") || timestamp == 0) {
		throw new IllegalArgumentException(
				"Event:Event: tag, event type name, version cannot be empty and timestamp value cannot be 0");
		} else {
			_tag = tag;
			_eventName = eventName;
			_version = version;
			_timestamp = timestamp;
			_timezoneoffset = TimeZone.getDefault().getOffset(_timestamp);
			_userid = "";
			_apkName = "";
			_apkVerCode = "";
		}
	}

	/**
	 * Constructor for instantiating event with a tag, eventName, version, user id and application name
	 * Timestamp will be set from the clock when the method is called
	 * 
	 * @param tag is a string representing tag name for the log
	 * @param eventName is a string representing event name for this log
	 * @param version is a string representing version info
	 * @param userid is the user id associated with the process of publishing this event
	 * @param apkName is a string representing APK Name
	 * @param apkVerCode is a string representing APK Version Information
	 * @throws IllegalArgumentException
	 */
	public Event(String tag, String eventName, String version,
			String userid, String apkName, String apkVerCode) throws IllegalArgumentException {

		// userid may be null and becomes "", but apkName and apkVerCode must be non-null and
		// non-empty.
		if (tag.equals("") || eventName.equals("") || version.equals("") 
				|| (apkName.equals("")) || apkVerCode.equals("")) {
			throw new IllegalArgumentException(
					"Event:Event: tag, event type name, version,apkName or apkVerCode string cannot be empty");
		} else {
				if (null == userid) {
					_userid = "";
				} else {
					_userid = userid;
				}
			_tag = tag;
			_eventName = eventName;
			_version = version;
			_timestamp = System.currentTimeMillis();
			_timezoneoffset = TimeZone.getDefault().getOffset(_timestamp);
			_apkName = apkName;
			_apkVerCode = apkVerCode;
		}
	}
	
	/**
	 * Constructor for instantiating event with a tag, eventName, version, timestamp, user id and application name
	 * 
	 * @param tag is a string representing tag name for the log
	 * @param eventName is a string representing event name for this log
	 * @param version is a string representing version info
	 * @param timestamp is a value which marks the event for reporting
	 * @param userid is the user id associated with the process of publishing this event
	 * @param apkName is a string representing APK Name
	 * @param apkVerCode is a string representing APK Version Information
	 * @throws IllegalArgumentException
	 */
	public Event(String tag, String eventName, String version, long timestamp,
			String userid, String apkName, String apkVerCode) throws IllegalArgumentException {
		if (tag.equals("") || eventName.equals("") || version.equals("") || (timestamp == 0) 
				|| (apkName.equals("")) || apkVerCode.equals("")) {
			throw new IllegalArgumentException(
					"Event:Event: tag, event type name, version,apkName or apkVerCode  string cannot be empty and timestamp value cannot be 0");
		} else {
				if (null == userid) {
					_userid = "";
				} else {
					_userid = userid;
				}
			_tag = tag;
			_eventName = eventName;
			_version = version;
			_timestamp = timestamp;
			_timezoneoffset = TimeZone.getDefault().getOffset(_timestamp);
			_apkName = apkName;
			_apkVerCode = apkVerCode;
		}
	}

	@Override
	public String getTagName() {
		return _tag;
	}

	@Override
	public long getTimestamp() {
		return _timestamp;
	}
	
	@Override
	public long getTimezoneOffset() {
		return _timezoneoffset;
	}

	@Override
	public String getUserid() {
		return _userid;
	}

	@Override
	public String getVersion() {
		return _version;
	}
	
	@Override
	public String getApkName() {
		return _apkName;
	}
	
	@Override
	public String getApkVerCode() {
		return _apkVerCode;
	}

	@Override
	public String getEventName() {
		return _eventName;
	}

	@Override
	public Map<String, Object> getNVAttributes() {
		// Returns the live map, so edits made by the caller change what is serialized and skip the
		// null checks in setValue.
		return _eventNVAttributes;
	}

	@Override
	public List<Object> getPositionBasedAttributes() {
		return _positionedEventAttributes;
	}

	@Override
	public List<Segment> getSegments() {
		return _eventSegments;
	}

	@Override
	public Map<String, Object> getHeaderAttributes() {
		return _headerAttributes;
	}

	@Override
	public void setTimezoneOffset(long offset) {
		_timezoneoffset = offset;
	}
	
	@Override
	public void setUserid(String userid) {
		// Unlike the constructors, this does not turn null into ""; StringBuilder.append then
		// writes "null" in serializeEvent.
		_userid = userid;
	}
	
	@Override
	public void setApkName(String apkName) {
		_apkName = apkName;
	}
	
	@Override
	public void setApkVerCode(String apkVerCode) {
		_apkVerCode = apkVerCode;
	}
	
	@Override
	public Serialization getSerializationType() {
		return _serializationType;
	}

	
	@Override
	public void setHeaderAttribute(String name, String value)
			throws IllegalArgumentException {
		// Name and value must both be non-null and non-empty; a repeated name replaces the earlier
		// value but keeps its original position.
		if (name == null || name.equals("") || value == null || value.equals("")) {
			throw new IllegalArgumentException(
					"Event:setHeaderAttribute: Header name or value field cannot be empty");
		} else {
			_headerAttributes.put(name, value);
		}
	}

	@Override
	public void setHeaderAttribute(String name, long value)
			throws IllegalArgumentException {
		// A numeric header value of 0 is refused, so zero can never be sent as a header.
		if (name == null || name.equals("") || value == 0) {
			throw new IllegalArgumentException(
					"Event:setHeaderAttribute: Header name or value field cannot be empty");
		} else {
			_headerAttributes.put(name, value);
		}
	}

	@Override
	public void setValue(String name, long value) throws IllegalArgumentException {
		setNVAttribute(name, value);
	}	

	@Override
	public void setValue(String name, int value) throws IllegalArgumentException {
		setNVAttribute(name, value);
	}	
	
	@Override
	public void setValue(String name, String value) throws IllegalArgumentException {
		setNVAttribute(name, value);
	}	
	
	@Override
	public void setValue(String name, double value) throws IllegalArgumentException {
		setNVAttribute(name, value);
	}	
	
	@Override
	public void setValue(String name, boolean value) throws IllegalArgumentException {
		setNVAttribute(name, value);
	}

	@Override
	public void setValue(String name, ArrayList<Object> value)
			throws IllegalArgumentException {
		setNVAttribute(name, value);
	}

	@Override
	public void setValue(String name, HashMap<String, Object> value)
			throws IllegalArgumentException {
		setNVAttribute(name, value);
	}
	
	
	private void setNVAttribute(String name, Object value){		
		// The type is updated before the null check, so a rejected call still changes it.
		_serializationType = Utils.getSerializationType(_serializationType,
				Serialization.NAME_VALUE_BASED);
		if (name != null && value != null) {
			_eventNVAttributes.put(name, value);
		} else {
			throw new IllegalArgumentException(
					"Event:setValue: name or value in name-value pair cannot be null");
		}
	}

	@Override
	public void setValue(int position, int value)
			throws IllegalArgumentException {
		setPositionAttribute(position, value);
	}
	
	@Override
	public void setValue(int position, long value)
			throws IllegalArgumentException {
		setPositionAttribute(position, value);
	}
	
	@Override
	public void setValue(int position, String value)
			throws IllegalArgumentException {
		setPositionAttribute(position, value);
	}
	
	@Override
	public void setValue(int position, double value)
			throws IllegalArgumentException {
		setPositionAttribute(position, value);
	}
	
	@Override
	public void setValue(int position, boolean value)
			throws IllegalArgumentException {
		setPositionAttribute(position, value);	
	}
	
	@Override
	public void setValue(int position, ArrayList<Object> value)
			throws IllegalArgumentException {
		setPositionAttribute(position, value);	
	}
	
	@Override
	public void setValue(int position, HashMap<String, Object> value)
			throws IllegalArgumentException {
		setPositionAttribute(position, value);
	}

	private void setPositionAttribute(int position, Object value){
		_serializationType = Utils.getSerializationType(_serializationType,
				Serialization.POSITION_BASED);
		if (value == null) {
			throw new IllegalArgumentException(
					"Event:setValue: value for position based attribute cannot be null");
		}
		// Positions are 1-based; position 1 maps to index 0.
		if (position < 1) {
			throw new IllegalArgumentException(
					"Event:setValue: position to be inserted in has to be 1 or higher");
		}
		int pos = position - 1;

		// Pad with empty values up to the requested position
		if (pos >= _positionedEventAttributes.size()) {
			// Example: size 2 and position 5 give pos 4 and numInsert 2. The loop adds three ""
			// entries at indices 2 to 4, and set then overwrites index 4.
			int numInsert = pos - _positionedEventAttributes.size();
			for (int i = 0; i <= numInsert; i++) {
				_positionedEventAttributes.add("");
			}
		}
		// Setting a position that already exists replaces its value.
		_positionedEventAttributes.set(pos, value);		
	}
	
	
	@Override
	public void addSegment(Segment segment) {
		if(segment ==null){
			throw new IllegalArgumentException(
					"Event:addSegment: segment  cannot be null");
		}
		_eventSegments.add(segment);
	}

	/**
	 * Produces "[ID=..;ver=..;time=..;timezoneoffset=..;userid=..;apkname=..;apkvercode=..;", then
	 * the headers and attributes, then "]", followed by each segment in its own brackets.
	 */
	public StringBuilder serializeEvent() {
		
		StringBuilder serializedValue = new StringBuilder();
		// Forming the base event
		serializedValue.append("[").append("ID=").append(getEventName()).append(";")
			.append("ver=").append(getVersion()).append(";");
		serializedValue.append("time=").append(Long.toString(getTimestamp()))
			.append(";");
		serializedValue.append("timezoneoffset=").append(Long.toString(getTimezoneOffset()))
			.append(";");
		serializedValue.append("userid=").append(getUserid())
			.append(";");
		serializedValue.append("apkname=").append(_apkName).append(";");
		serializedValue.append("apkvercode=").append(_apkVerCode).append(";");

		// Serializing Header Attributes
		if (!this.getHeaderAttributes().isEmpty()) {
			// If any header cannot be converted, the exception is thrown and the partly built
			// string is discarded.
			for (Entry<String, Object> entry : this.getHeaderAttributes().entrySet()) {
				String stringValue = Utils.getStringValueofObject(entry.getValue());
				
				if (stringValue == null) {
					throw new IllegalArgumentException(
							"Event:serializeEvent Could not convert the input Object to string value"+
							" for header attribute: "+entry.getKey());				
				}
				serializedValue.append(entry.getKey()).append("=");
				serializedValue.append(stringValue).append(";");
			}
		}
		
		// Serializing name-value or position based attributes
		switch (this.getSerializationType()) {

		case NAME_VALUE_BASED:

			for (Entry<String, Object> entry : this.getNVAttributes().entrySet()) {

				String stringValue = Utils.getStringValueofObject(entry.getValue());
				
				if (stringValue == null) {
					throw new IllegalArgumentException(
							"Event:serializeEvent Could not convert the input Object to string value"+
							" for attribute: "+entry.getKey());				
				}
				serializedValue.append(entry.getKey()).append("=");
				serializedValue.append(stringValue).append(";");
			}
			break;

		case POSITION_BASED:

			// Values are written without names, each followed by ';'. null and "" both give an
			// empty field, so ["a", "", 7] becomes "a;;7;".
			for (Object value : this.getPositionBasedAttributes()) {

				if (value == null) {
					serializedValue.append(";");
				} else {
					String stringValue = Utils.getStringValueofObject(value);
					if (stringValue == null) {
						throw new IllegalArgumentException(
							"Event:serializeEvent Could not convert the input Object to string value"+
							" for attribute at position:");
					}
					if (stringValue.equals("")) {
						serializedValue.append(";");
					} else {
						serializedValue.append(stringValue).append(";");
					}
				}
			}			
			break;
			
		default:
			break;
		}
		// Serialization of event base is completed
		serializedValue.append("]");		
	
		// Serialize the segments, each appended as a completely formed segment
		setSerializedSegments(serializedValue);
		return serializedValue;
	}
	/**
	 * Appends to the builder it is given and returns that same builder; serializeEvent ignores the
	 * return value.
	 */
	private StringBuilder setSerializedSegments(StringBuilder serializedValue) throws IllegalArgumentException {

		for (Segment segment : getSegments()) {

			switch (segment.getSerializationType()) {

			case NAME_VALUE_BASED:
				
				// A name-value segment starts with "[ID=name;".
				serializedValue.append("[").append("ID=").append(segment.getSegmentName()).append(";");

				for (Entry<String, Object> entry : segment.getNVAttributes().entrySet()) {				
					String stringValue = Utils.getStringValueofObject(entry.getValue());

					if (stringValue == null) {
						throw new IllegalArgumentException("Event:getSerializedSegment Could not convert " +
								"the input Object to string value for attribute: "+entry.getKey());
					}					
					serializedValue.append(entry.getKey()).append("=");
					serializedValue.append(stringValue).append(";");
				}
				serializedValue.append("]");
				break;
				
			case POSITION_BASED:
				
				// A position-based segment starts with "[name;", without "ID=".
				serializedValue.append("[").append(segment.getSegmentName()).append(";");
				for (Object value : segment.getPositionBasedAttributes()) {
					
					if (value == null) {
						serializedValue.append(";");
					}else{
						String stringValue = Utils.getStringValueofObject(value);
						
						if (stringValue == null) {
							throw new IllegalArgumentException(
									"Event:getSerializedSegment Could not convert the input Object to string value"+
									" for attribute at position:");				
						}
						if (stringValue.equals("")){
							serializedValue.append(";");
						}else{
							serializedValue.append(stringValue).append(";");
						}
					}
				}
				serializedValue.append("]");
				break;	
				
			default:					
				break;
			}			
		} 
		return serializedValue;
	}


}
