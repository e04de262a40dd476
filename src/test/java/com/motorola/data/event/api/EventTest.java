/*
 * Pins down the text that Event.serializeEvent produces. It is a bracketed block with ID, version,
 * time, timezone offset, user id, apkname and apkvercode, followed by header attributes and
 * values, then one bracketed block per segment. TestEvent only gives the abstract publish an empty
 * body, so the base class can be built directly. The tests also cover constructor validation and
 * the rule that an event or segment is either name-based or position-based. A list or map with an
 * unsupported element must fail rather than be written.
 */
package com.motorola.data.event.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    static class TestEvent extends Event {
        TestEvent(String tag, String name, String version, long time) {
            super(tag, name, version, time);
        }

        @Override
        public void publish(Object unused) {
        }
    }

    private static TestEvent event() {
        TestEvent e = new TestEvent("TAG", "EV", "1.0", 1000L);
        // A fixed offset keeps timezoneoffset=3600000 in the expected strings regardless of the
        // machine's zone.
        e.setTimezoneOffset(3600000L);
        return e;
    }

    @Test
    public void serializeEvent_writesBaseHeadersAttributesAndSegments() {
        TestEvent e = event();
        e.setUserid("u1");
        e.setHeaderAttribute("hdr", "h");
        e.setHeaderAttribute("seq", 7L);
        e.setValue("a", 1);
        e.setValue("b", "x");
        e.setValue("c", true);
        // A list is written as its elements joined by commas, so [1, "z"] becomes l=1,z.
        e.setValue("l", new ArrayList<Object>(Arrays.asList(1, "z")));
        Segment nv = new Segment("S1");
        nv.setValue("k", 5L);
        e.addSegment(nv);
        Segment pos = new Segment("S2");
        // A positional segment is written without ID= and without names. Slots 1 and 3 are filled
        // and slot 2 is not, giving S2;p;;2.5 with the gap left empty.
        pos.setValue(1, "p");
        pos.setValue(3, 2.5);
        e.addSegment(pos);

        assertEquals("[ID=EV;ver=1.0;time=1000;timezoneoffset=3600000;userid=u1;apkname=;"
                + "apkvercode=;hdr=h;seq=7;a=1;b=x;c=true;l=1,z;]"
                + "[ID=S1;k=5;][S2;p;;2.5;]", e.serializeEvent().toString());

        TestEvent positional = event();
        // With only position 2 set, slot 1 stays empty and is written as ;;second after the base
        // headers.
        positional.setValue(2, "second");
        assertEquals("[ID=EV;ver=1.0;time=1000;timezoneoffset=3600000;userid=;apkname=;"
                + "apkvercode=;;second;]", positional.serializeEvent().toString());
    }

    @Test
    public void constructorsRejectEmptyNamesAndZeroTime() {
        assertThrows(IllegalArgumentException.class, () -> new TestEvent("TAG", "", "1.0", 5L));
        assertThrows(IllegalArgumentException.class, () -> new TestEvent("TAG", "EV", "1.0", 0L));
        assertThrows(IllegalArgumentException.class, () -> new Segment(""));
    }

    @Test
    public void namedAndPositionalAttributesDoNotMix() {
        TestEvent e = event();
        e.setValue("a", 1);
        assertThrows(IllegalArgumentException.class, () -> e.setValue(1, "x"));

        Segment s = new Segment("S");
        s.setValue(1, "x");
        assertThrows(IllegalArgumentException.class, () -> s.setValue("a", 1));
        // The first setter fixes the mode: after a positional set, the segment reports
        // POSITION_BASED and rejects names.
        assertEquals(IEvent.Serialization.POSITION_BASED, s.getSerializationType());
    }

    @Test
    public void segmentWithoutAttributes_addsNoStrayBracket() {
        TestEvent e = event();
        e.setValue("a", 1);
        // A segment with no attributes leaves no trace in the output, not even an empty bracket
        // pair.
        e.addSegment(new Segment("EMPTY"));
        Segment s = new Segment("S");
        s.setValue("k", "v");
        e.addSegment(s);

        assertEquals("[ID=EV;ver=1.0;time=1000;timezoneoffset=3600000;userid=;apkname=;"
                + "apkvercode=;a=1;][ID=S;k=v;]", e.serializeEvent().toString());
    }

    @Test
    public void listOrMapWithUnsupportedElement_failsInsteadOfWritingNull() {
        // A float element, or a short map value, makes getStringValueofObject return null for the
        // whole container, whereas the double 2.5 used earlier was accepted.
        ArrayList<Object> list = new ArrayList<Object>(Arrays.asList(1, 2.5f));
        assertNull(Utils.getStringValueofObject(list));
        java.util.LinkedHashMap<String, Object> map = new java.util.LinkedHashMap<>();
        map.put("k", (short) 3);
        assertNull(Utils.getStringValueofObject(map));

        TestEvent e = event();
        e.setValue("l", list);
        // Serializing a value that converts to null throws instead of writing l=null.
        assertThrows(IllegalArgumentException.class, e::serializeEvent);
    }
}
