/*
 * Contract for association builders: every setter but setSource returns the builder for chaining,
 * and build receives the map of artifacts already built, keyed by identifier, which the
 * association constructor uses to reuse its target.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;

import java.util.Map;

public interface CdsAssociationBuilder {

	CdsAssociation build(Map<CdsIdentifier, CdsArtifact> builtEntities);

	CdsAssociationBuilder setPosition(int position);

	int getPosition();

	String getName();

	CdsArtifact getSource();

	CdsArtifact.Builder getTargetBuilder();

	CdsAssociationBuilder setIsKey(boolean isKey);

	CdsAssociationBuilder setIsNullable(boolean isNullable);

	void setSource(CdsArtifact source);

	boolean isKey();

	boolean isNullable();

}
