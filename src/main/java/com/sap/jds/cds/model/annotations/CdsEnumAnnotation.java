/*
 * Primitive annotation with no added state; its data type is resolved from typeName just as for
 * CdsPrimitiveAnnotation, and only its class differs.
 */
package com.sap.jds.cds.model.annotations;

import com.sap.jds.cds.model.CdsArtifactKind;
import com.sap.jds.cds.model.CdsIdentifier;

public class CdsEnumAnnotation extends CdsPrimitiveAnnotation {

	public CdsEnumAnnotation(final CdsIdentifier identifier, final CdsArtifactKind artifactKind, final String typeName,
			final String value) {
		super(identifier, artifactKind, typeName, value);
	}
}
