/*
 * Models a foreign key association whose maximum target cardinality can be above one. The
 * constructor forwards every argument unchanged to CdsForeignKeyAssociation, which also wraps the
 * alias map. The builder inherits column and alias handling and differs only in build. toString
 * adds its marker after the parent's.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;

import java.util.Map;
import java.util.Set;

/**
 * Foreign key association that keeps the builder's maximum target cardinality.
 */
public class CdsForeignKeyToManyAssociation extends CdsForeignKeyAssociation
{
	private static final long serialVersionUID = -1909839762121124563L;

	public CdsForeignKeyToManyAssociation(int position,
	                                    String name, CdsArtifact source, CdsArtifact.Builder targetBuilder,
	                                    Map<CdsIdentifier, CdsArtifact> builtEntities,
	                                    boolean isKey, boolean isNullable,
	                                    Set<DBColumn> dbColumns,
	                                    Map<String, String> aliases,
	                                    boolean mayBeOptional,
	                                    Set<CdsAnnotation> annotations,
	                                    int minTargetCardinality, int maxTargetCardinality)
	{
		super(position,
		      name, source, targetBuilder, builtEntities,
		      isKey, isNullable,
		      dbColumns, aliases, mayBeOptional, annotations,
		      minTargetCardinality, maxTargetCardinality);
	}

	/**
	 * Reads the maxTargetCardinality field inherited from the cardinality association base.
	 */
	@Deprecated
	public int getMaximumTargetCardinality() { return maxTargetCardinality; }

	@Override
	public String toString()
	{
		// The parent already appends " (foreignKey)", so the text ends in " (foreignKey)
		// (toMany)".
		return super.toString() + " (toMany)";
	}

	public static class Builder extends CdsForeignKeyAssociation.Builder
	{
		public Builder(String name, CdsArtifact.Builder targetBuilder, Map<String, String> aliases, boolean mayBeOptional)
		{
			super(name, targetBuilder, aliases, mayBeOptional);
		}

		@Override
		public CdsForeignKeyAssociation build(Map<CdsIdentifier, CdsArtifact> builtEntities)
		{
			checkArguments();
			
			// Passes the builder's maxTargetCardinality, so a builder holding 5 yields 5, where
			// the parent builder would pass 1.
			return new CdsForeignKeyToManyAssociation( position, name, source, targetBuilder, builtEntities,
			                                               isKey, isNullable, columns, aliases, mayBeOptional, annotations, minTargetCardinality,maxTargetCardinality);
		}
	}
}
