/*
 * Annotation that also keeps a reference to a CdsArtifact beside its inherited identifier, kind
 * and value; the artifact is set once in the constructor and only read afterwards.
 */
package com.sap.jds.cds.model.annotations;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsArtifactKind;
import com.sap.jds.cds.model.CdsIdentifier;

public class CdsArtifactAnnotation extends CdsAnnotation {
	private CdsArtifact artifact;

	public CdsArtifactAnnotation(final CdsIdentifier identifier, final CdsArtifactKind artifactKind,
			final CdsArtifact artifact, final String value) {
		super(identifier, artifactKind, value);
		this.artifact = artifact;
	}

	public CdsArtifact getArtifact() {
		return this.artifact;
	}
}
