/*
 * Models an association that refers to another association only by name. The constructor uses the
 * parent overload without a column set and stores that name. The builder has two constructors, one
 * leaving position to CdsAssociation.Builder and one taking it explicitly, and build passes its
 * values on after checkArguments. No toString override exists here, so the inherited text carries
 * no marker suffix, unlike the other association types.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.annotations.CdsAnnotation;

import java.util.Map;
import java.util.Set;

/**
 * Resolved association with {@link CdsViaEntityAssociation} as original
 */
public class CdsViaEntityAssociationR extends CdsAssociation
{
	private static final long serialVersionUID = -5861593876028468050L;
	
	/**
	 * Just a string; nothing here resolves it to an association object.
	 */
	private final String originalAssociationName;
	
	public CdsViaEntityAssociationR(int position, String name, CdsArtifact source,
	                                CdsArtifact.Builder targetBuilder,
	                                Map<CdsIdentifier, CdsArtifact> builtEntities, boolean isKey,
	                                boolean isNullable, String originalAssociationName,
	                                boolean mayBeOptional,
	                                Set<CdsAnnotation> annotations)
	{
		super(position, name, source, targetBuilder, builtEntities, isKey, isNullable, mayBeOptional,
		      annotations);
		this.originalAssociationName = originalAssociationName;
	}
	
	public String getOriginalAssociationName()
	{
		return originalAssociationName;
	}
	
	public static class Builder extends CdsAssociation.Builder
	{
		private final String originalAssociationName;
		private final boolean mayBeOptional;

		public Builder(String name, CdsArtifact.Builder targetBuilder, String originalAssociationName, boolean mayBeOptional)
		{
			// Position is whatever CdsAssociation.Builder's two-argument constructor sets.
			super(name, targetBuilder);
			this.originalAssociationName = originalAssociationName;
			this.mayBeOptional = mayBeOptional;
		}
		
		public Builder(String name, CdsArtifact.Builder targetBuilder, int position,
		               String originalAssociationName, boolean mayBeOptional)
		{
			// Passes the explicit position to CdsAssociation.Builder's three-argument constructor.
			super(name, targetBuilder, position);
			this.originalAssociationName = originalAssociationName;
			this.mayBeOptional = mayBeOptional;
		}

		@Override
		public CdsViaEntityAssociationR build(Map<CdsIdentifier, CdsArtifact> builtEntities)
		{
			// Validation from the builder hierarchy runs before the association is constructed.
			checkArguments();
			
			return new CdsViaEntityAssociationR(
				position, name, source, targetBuilder, builtEntities, isKey,
				isNullable, originalAssociationName, mayBeOptional, annotations);
		}
	}
}
