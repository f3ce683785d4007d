/*
 * An SLF4J marker named UNSUPPORTED that keeps other markers as references in a map keyed by
 * marker name, so adding a second reference with the same name replaces the first, and remove
 * matches by name rather than by identity.
 */
package com.sap.jds.logging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Marker;

public class UnsupportedMarker implements Marker {

	private static final long serialVersionUID = 9163502141593685034L;
	
	private final String name = "UNSUPPORTED";
	private final Map<String, Marker> references = new HashMap<String, Marker>();
	
	@Override
	public String getName() {		
		return name;
	}

	@Override
	public void add(Marker reference) {		
		this.references.put(reference.getName(), reference);
	}

	@Override
	public boolean remove(Marker reference) {		
		return this.references.remove(reference.getName()) != null;
	}

	@Deprecated
	@Override
	public boolean hasChildren() {	
		return this.hasReferences();
	}

	@Override
	public boolean hasReferences() {		
		return this.references.size() > 0;
	}

	@Override
	public Iterator<Marker> iterator() {		
		return this.references.values().iterator();
	}

	@Override
	public boolean contains(Marker other) {		
		// Delegates to the name lookup, so any marker sharing a name with this one or with a
		// reference counts as contained, not only the same instance.
		return this.contains(other.getName());
	}

	/**
	 * True for this marker's own name and for the name of any reference, nested ones included.
	 */
	@Override
	public boolean contains(String name) {		
		if (this.name.equals(name)) {
			return true;
		}
		for (Marker reference : this.references.values()) {
			if (reference.contains(name)) {
				return true;
			}
		}
		return false;
	}
}
