/*
 * Collects one segment's attributes through overloaded setValue calls, which box each value and
 * pass it to one of two private helpers: setNVAttribute for a name, setPositionAttribute for a
 * 1-based position. Each helper first passes the current serialization type and its own mode to
 * Utils.getSerializationType and keeps the result, then checks its arguments and stores the value.
 * The getters return the live map and list themselves, so what they show always reflects the
 * latest setValue calls.
 */
package com.motorola.data.event.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named part of an event. Like Event, it holds either name-value or positional attributes,
 * never both, and Event.serializeEvent writes it in its own brackets after the event.
 */
public class Segment implements IEvent.ISegment {

	/**
	 * Set once in the constructor and never null or empty.
	 */
	private final String _segmentName;
	/**
	 * Insertion order is kept, so name-value pairs serialize in the order they were first set.
	 */
	private Map<String, Object> _segmentNVAttributes = new LinkedHashMap<String, Object>();
	/**
	 * Index i holds position i + 1; any gaps hold "".
	 */
	private List<Object> _positionedSegmentAttributes = new ArrayList<Object>();
	/**
	 * Starts as NOT_INTIALIZED and is replaced on every setValue call by the result of
	 * Utils.getSerializationType. That happens before the value is checked, so a call rejected for
	 * a null value still records its mode.
	 */
	private IEvent.Serialization _serializationType = IEvent.Serialization.NOT_INTIALIZED;

	public Segment(String segmentName) throws IllegalArgumentException {
		// Only null and the empty string are rejected; a name made of blanks passes.
		if (segmentName == null || segmentName.equals("")) {
			throw new IllegalArgumentException("Segment:Segment: segment name cannot be empty");
		}
		_segmentName = segmentName;
	}

	@Override
	public String getSegmentName() {
		return _segmentName;
	}

	@Override
	public Map<String, Object> getNVAttributes() {
		// Returns the backing map itself, not a copy, so entries changed through it skip the mode
		// update that the setters make.
		return _segmentNVAttributes;
	}

	@Override
	public List<Object> getPositionBasedAttributes() {
		// Also the live list; index 0 holds position 1.
		return _positionedSegmentAttributes;
	}

	@Override
	public IEvent.Serialization getSerializationType() {
		return _serializationType;
	}

	@Override
	public void setValue(String name, String value) throws IllegalArgumentException {
		// The name overloads differ only in boxing: int, long, double and boolean become Integer,
		// Long, Double and Boolean. Only a null name, String or collection can therefore be
		// refused.
		setNVAttribute(name, value);
	}

	@Override
	public void setValue(String name, boolean value) throws IllegalArgumentException {
		setNVAttribute(name, value);
	}

	@Override
	public void setValue(String name, int value) throws IllegalArgumentException {
		setNVAttribute(name, value);
	}

	@Override
	public void setValue(String name, double value) throws IllegalArgumentException {
		setNVAttribute(name, value);
	}

	@Override
	public void setValue(String name, long value) throws IllegalArgumentException {
		setNVAttribute(name, value);
	}

	@Override
	public void setValue(String name, ArrayList<Object> value) throws IllegalArgumentException {
		setNVAttribute(name, value);
	}

	@Override
	public void setValue(String name, HashMap<String, Object> value)
			throws IllegalArgumentException {
		setNVAttribute(name, value);
	}

	@Override
	public void setValue(int position, String value) throws IllegalArgumentException {
		// The position overloads box the same way and pass the value to setPositionAttribute.
		setPositionAttribute(position, value);
	}

	@Override
	public void setValue(int position, boolean value) throws IllegalArgumentException {
		setPositionAttribute(position, value);
	}

	@Override
	public void setValue(int position, int value) throws IllegalArgumentException {
		setPositionAttribute(position, value);
	}

	@Override
	public void setValue(int position, double value) throws IllegalArgumentException {
		setPositionAttribute(position, value);
	}

	@Override
	public void setValue(int position, long value) throws IllegalArgumentException {
		setPositionAttribute(position, value);
	}

	@Override
	public void setValue(int position, ArrayList<Object> value) throws IllegalArgumentException {
		setPositionAttribute(position, value);
	}

	@Override
	public void setValue(int position, HashMap<String, Object> value)
			throws IllegalArgumentException {
		setPositionAttribute(position, value);
	}

	private void setNVAttribute(String name, Object value) {
		_serializationType = Utils.getSerializationType(_serializationType,
				IEvent.Serialization.NAME_VALUE_BASED);
		// A repeated name replaces the value but keeps the place it first had, since LinkedHashMap
		// order follows first insertion.
		if (name != null && value != null) {
			_segmentNVAttributes.put(name, value);
		} else {
			throw new IllegalArgumentException(
					"Segment:setValue: name or value in name-value pair cannot be null");
		}
	}

	private void setPositionAttribute(int position, Object value) {
		_serializationType = Utils.getSerializationType(_serializationType,
				IEvent.Serialization.POSITION_BASED);
		if (value == null) {
			throw new IllegalArgumentException(
					"Segment:setValue: value for position based attribute cannot be null");
		}
		// Positions start at 1; 0 and negatives are refused, but only after the mode has been
		// recorded.
		if (position < 1) {
			throw new IllegalArgumentException(
					"Segment:setValue: position to be inserted in has to be 1 or higher");
		}
		int pos = position - 1;
		// Pads with "" up to the index. On an empty list, position 3 gives pos 2, and the loop
		// adds three entries while the size is 0, 1 and 2. The set call then puts the value at
		// index 2, over the last pad; a later position 1 overwrites the pad at index 0.
		while (_positionedSegmentAttributes.size() <= pos) {
			_positionedSegmentAttributes.add("");
		}
		_positionedSegmentAttributes.set(pos, value);
	}
}
