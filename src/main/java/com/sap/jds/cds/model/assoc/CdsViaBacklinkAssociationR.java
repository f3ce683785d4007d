/*
 * Models the foreign key side of a via-backlink pair, the type that
 * CdsViaBacklinkAssociation.getTargetAssociation casts to. The component mapping is passed on as
 * the parent's alias map, so getAliases returns it. Minimum and maximum target cardinality are
 * both fixed to one in the constructor. The builder reuses the parent builder's columns and alias
 * map unchanged.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;

import java.util.Map;
import java.util.Set;

/**
 * Foreign key side of a via-backlink association, with a target cardinality of exactly one.
 */
public class CdsViaBacklinkAssociationR extends CdsForeignKeyAssociation
{
	private static final long serialVersionUID = -1090117619285988930L;

	public CdsViaBacklinkAssociationR(int position,
	                                       String name, CdsArtifact source, CdsArtifact.Builder targetBuilder,
	                                       Map<CdsIdentifier, CdsArtifact> builtEntities,
	                                       boolean isKey, boolean isNullable,
	                                       Set<DBColumn> columns,
	                                       Map<String, String> componentMapping,
	                                       boolean mayBeOptional,
	                                       Set<CdsAnnotation> annotations)
	{
		// The trailing 1,1 sets both cardinalities, so any cardinalities held by the builder are
		// ignored.
		super(position, name, source, targetBuilder, builtEntities,
		      isKey, isNullable, columns, componentMapping, mayBeOptional, annotations, 1,1);
	}

	@Override
	public String toString()
	{
		// The parent adds " (foreignKey)" first, so the text ends in " (foreignKey)
		// (viaBacklink)".
		return super.toString() + " (viaBacklink)";
	}

	public static class Builder extends CdsForeignKeyAssociation.Builder
	{
		public Builder(String name, CdsArtifact.Builder targetBuilder, Map<String, String> componentMapping, boolean mayBeOptional)
		{
			// The mapping ends up in the inherited aliases field and is not copied.
			super(name, targetBuilder, componentMapping, mayBeOptional);
		}

		@Override
		public CdsViaBacklinkAssociationR build(Map<CdsIdentifier, CdsArtifact> builtEntities)
		{
			checkArguments();

			// aliases is the component mapping given to the builder constructor.
			return new CdsViaBacklinkAssociationR(position, name, source, targetBuilder, builtEntities,
			                                           isKey, isNullable, columns, aliases, mayBeOptional, annotations);
		}
	}
}
