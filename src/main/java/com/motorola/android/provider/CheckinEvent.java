/*
 * Adapts Event so that its serialized form is stored as a check-in event row. Null field values
 * are turned into empty strings before storage. publish accepts only a ContentResolver, which it
 * passes to Checkin.logEvent with the event's tag name.
 */
package com.motorola.android.provider;

import android.content.ContentResolver;

import com.motorola.data.event.api.Event;

/**
 * An event that is published into the check-in store, under its tag.
 */
public class CheckinEvent extends Event {

    public CheckinEvent(String tag, String eventName, String version, long timestamp)
            throws IllegalArgumentException {
        super(tag, eventName, version, timestamp);
    }

    /**
     * A null value is kept as an empty field instead of being refused, since callers hand in
     * values that may be missing (a Bluetooth device's name, an unset configuration field).
     */
    @Override
    public void setValue(String name, String value) throws IllegalArgumentException {
        super.setValue(name, value == null ? "" : value);
    }

    /**
     * Writes the serialized event under its tag through the given ContentResolver.
     */
    @Override
    public void publish(Object resolver) throws IllegalArgumentException {
        if (!(resolver instanceof ContentResolver)) {
            throw new IllegalArgumentException("CheckinEvent:publish: needs a ContentResolver");
        }
        // No process tag is sent. A null result from logEvent is discarded, so a failed write does
        // not throw from here.
        Checkin.logEvent((ContentResolver) resolver, getTagName(), serializeEvent().toString(),
                null);
    }
}
