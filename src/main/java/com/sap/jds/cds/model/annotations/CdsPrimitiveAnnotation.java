/*
 * Annotation whose data type is resolved once at construction from a type name and kept beside the
 * inherited raw value.
 */
package com.sap.jds.cds.model.annotations;

import com.sap.jds.cds.model.CdsArtifactKind;
import com.sap.jds.cds.model.CdsDataType;
import com.sap.jds.cds.model.CdsIdentifier;

public class CdsPrimitiveAnnotation extends CdsAnnotation {
	private final CdsDataType type;

	public CdsPrimitiveAnnotation(final CdsIdentifier identifier, final CdsArtifactKind artifactKind,
			final String typeName, final String value) {
		super(identifier, artifactKind, value);
		// typeName must have at least nine characters or substring throws
		// StringIndexOutOfBoundsException, and a null typeName throws NullPointerException.
		this.type = CdsDataType.getFromPrimitiveName(typeName.substring(9)); // strips the 9-character type name prefix
	}

	public CdsDataType getDataType() {
		return this.type;
	}
}
