/*
 * Abstract base for annotations: an identifier, an artifact kind and a raw string value fixed at
 * construction, plus a set of nested annotations that can still be filled afterwards.
 */
package com.sap.jds.cds.model.annotations;

import com.sap.jds.cds.model.CdsArtifactKind;
import com.sap.jds.cds.model.CdsIdentifier;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class CdsAnnotation implements Serializable {
	private static final long serialVersionUID = 1L;

	private final CdsIdentifier identifier;

	private final CdsArtifactKind artifactKind;

	private final String value;

	// nested annotations
	private Set<CdsAnnotation> annotations = new HashSet<>();

	public CdsAnnotation(final CdsIdentifier identifier, final CdsArtifactKind artifactKind, final String value) {
		this.identifier = identifier;
		this.artifactKind = artifactKind;
		this.value = value;
	}

	public CdsArtifactKind getArtifactKind() {
		return this.artifactKind;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Returns the live set, not a copy, so callers can change the nested annotations through it.
	 */
	public Set<CdsAnnotation> getAnnotations() {
		return this.annotations;
	}

	/**
	 * Returns this for chaining; the set drops an entry only when it equals one already held,
	 * which for classes keeping Object's equals means the same instance.
	 */
	public CdsAnnotation addAnnotation(final CdsAnnotation annotation) {
		this.annotations.add(annotation);

		return this;
	}

	public CdsAnnotation addAnnotations(final Collection<CdsAnnotation> annotations) {
		this.annotations.addAll(annotations);

		return this;
	}

	public CdsIdentifier getIdentifier() {
		return this.identifier;
	}
}
