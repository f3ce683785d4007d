/*
 * Checks the text that JdsTextOutputFormatter builds for messages, and how UnsupportedMarker
 * stores, finds and removes references.
 */
package com.sap.jds.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.jds.cds.model.CdsIdentifier;

import java.util.Iterator;

import org.junit.Test;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class LoggingTest
{
    @Test
    public void formatsMessages()
    {
        CdsIdentifier identifier = new CdsIdentifier("S", "ns::ctx.E");
        // Entity messages put the schema, table name and an optional third part in brackets,
        // followed by " - " and the text; a null identifier prints as "[null]".
        assertEquals("[S - ns::ctx.E] - failed", JdsTextOutputFormatter.createEntityMessage("failed", identifier));
        assertEquals("[S - ns::ctx.E - f] - failed",
                JdsTextOutputFormatter.createEntityMessage("failed", "f", identifier));
        assertEquals("[null] - failed", JdsTextOutputFormatter.createEntityMessage("failed", null));
        assertEquals("cause", JdsTextOutputFormatter.createMessage(new IllegalStateException("cause")));
        // The text and the cause's message are joined by a newline; a cause without a message
        // prints "null".
        assertEquals("failed\ncause", JdsTextOutputFormatter.createMessage("failed", new IllegalStateException("cause")));
        assertEquals("failed\nnull", JdsTextOutputFormatter.createMessage("failed", new IllegalStateException()));
    }

    @Test
    public void markerKeepsReferencesByName()
    {
        UnsupportedMarker marker = new UnsupportedMarker();
        assertEquals("UNSUPPORTED", marker.getName());
        assertFalse(marker.hasReferences());

        UnsupportedMarker reference = new UnsupportedMarker();
        // The second UNSUPPORTED marker is ignored because markers compare by name, so the
        // iterator yields only one reference.
        marker.add(reference);
        marker.add(new UnsupportedMarker());
        assertTrue(marker.hasReferences());
        assertTrue(marker.contains("UNSUPPORTED"));
        assertTrue(marker.contains(reference));
        Iterator<Marker> references = marker.iterator();
        references.next();
        assertFalse(references.hasNext());

        // Removing a marker with an equal name succeeds, and the second remove finds nothing;
        // contains still matches the marker's own name and the marker itself.
        assertTrue(marker.remove(new UnsupportedMarker()));
        assertFalse(marker.remove(reference));
        assertFalse(marker.hasReferences());
        assertTrue(marker.contains("UNSUPPORTED"));
        assertTrue(marker.contains(marker));
        assertFalse(marker.contains("NESTED"));

        Marker outer = MarkerFactory.getDetachedMarker("OUTER");
        outer.add(MarkerFactory.getDetachedMarker("NESTED"));
        marker.add(outer);
        // contains also searches the references of references, here NESTED inside OUTER.
        assertTrue(marker.contains("NESTED"));
    }
}
