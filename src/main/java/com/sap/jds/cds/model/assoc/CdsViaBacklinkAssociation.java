/*
 * Models an association that stores only the name of an association on the target side and looks
 * it up on demand. The constructor uses the parent overload that takes no column set.
 * getTargetAssociation resolves the stored name through resolveTargetAssociation and casts the
 * result to CdsViaBacklinkAssociationR. The builder holds the name and the optional flag and
 * passes them on in build.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.annotations.CdsAnnotation;

import java.util.Map;
import java.util.Set;

public class CdsViaBacklinkAssociation extends CdsAssociation
{
	private static final long serialVersionUID = 7669254114864595815L;
	/**
	 * Only a name; the lookup happens on each call to getTargetAssociation.
	 */
	private final String targetAssociationName;
	
	public CdsViaBacklinkAssociation(int position,
	                                    String name, CdsArtifact source, CdsArtifact.Builder targetBuilder,
	                                    Map<CdsIdentifier, CdsArtifact> builtEntities, boolean isKey,
	                                    boolean isNullable, String targetAssociationName,
	                                    boolean mayBeOptional,
	                                    Set<CdsAnnotation> annotations)
	{
		super(position, name, source, targetBuilder, builtEntities, isKey, isNullable, mayBeOptional,
		      annotations);
		this.targetAssociationName = targetAssociationName;
	}
	
	public String getTargetAssociationName()
	{
		return targetAssociationName;
	}
	
	public CdsViaBacklinkAssociationR getTargetAssociation()
	{
		// A result of any other association type throws ClassCastException; a null result is
		// returned as null.
		return (CdsViaBacklinkAssociationR)resolveTargetAssociation(targetAssociationName);
	}
	
	@Override
	public String toString()
	{
		// CdsViaBacklinkAssociationR prints the same suffix, but after " (foreignKey)", which
		// tells the two sides apart.
		return super.toString() + " (viaBacklink)";
	}

	public static class Builder extends CdsAssociation.Builder
	{
		private final String targetAssociationName;
		private final boolean mayBeOptional;

		public Builder(String name, CdsArtifact.Builder targetBuilder, String targetAssociationName, boolean mayBeOptional)
		{
			super(name, targetBuilder);
			this.targetAssociationName = targetAssociationName;
			this.mayBeOptional = mayBeOptional;
		}

		@Override
		public CdsViaBacklinkAssociation build(Map<CdsIdentifier, CdsArtifact> builtEntities)
		{
			// Validation from the builder hierarchy runs before the association is constructed.
			checkArguments();
			
			return new CdsViaBacklinkAssociation(
				position, name, source, targetBuilder, builtEntities, isKey,
				isNullable, targetAssociationName, mayBeOptional, annotations);
		}
	}
}
