/*
 * Models a scalar element backed by at most one DBColumn. The builder wraps that optional column
 * in a set of zero or one entries for the parent, and also keeps it in a field of its own.
 * getCdsField turns the association back into a plain CdsField when a column exists. Built
 * instances always pass mayBeOptional as false.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Scalar element of an entity definition, optionally backed by a single DB column.
 */
public class CdsScalarTypeAssociation extends CdsAssociation
{
	private static final long serialVersionUID = -5833495830054798072L;
	/**
	 * Null when the builder's setColumn was never called or was given null.
	 */
	private final DBColumn dbColumn;
	
	public CdsScalarTypeAssociation(int position,
	                                    String name, CdsArtifact source, CdsArtifact.Builder targetBuilder,
	                                    Map<CdsIdentifier, CdsArtifact> builtEntities,
	                                    boolean isKey, boolean isNullable, boolean mayBeOptional,
	                                    DBColumn dbColumn, Set<DBColumn> columns, Set<CdsAnnotation> annotations)
	{
		super(position, name, source, targetBuilder, builtEntities, isKey, isNullable, columns, mayBeOptional,
		      annotations);
		this.dbColumn = dbColumn;
	}

	public DBColumn getDbColumn()
	{
		return dbColumn;
	}

	/**
	 * Creates a new CdsField on each call from position, name, key flag, nullability and
	 * annotations; returns null when there is no column.
	 */
	public CdsField getCdsField()
	{
		if (dbColumn != null) {
			return new CdsField( position, name,isKey,
			                                 isNullable, dbColumn, annotations);
		}
		return null;
	}
	
	public static class Builder extends CdsAssociation.Builder
	{
		private DBColumn dbColumn;
		
		public Builder(String name, CdsArtifact.Builder targetBuilder, int position)
		{
			super(name, targetBuilder, position);
		}
		
		@Override
		public CdsAssociation build(Map<CdsIdentifier, CdsArtifact> builtEntities)
		{
			checkArguments();
			
			// With no column the parent gets an empty set, not null; with one it gets a singleton.
			HashSet<DBColumn> columns = new HashSet<>();
			if (dbColumn != null) {
				columns.add(dbColumn);
			}
			// mayBeOptional is fixed to false; this builder has no setting for it.
			return new CdsScalarTypeAssociation( position, name, source, targetBuilder,
			                                         builtEntities, isKey, isNullable, false, dbColumn, columns, annotations);
		}
		
		/**
		 * May be called any time before build; passing null removes the column.
		 */
		public void setColumn(DBColumn column)
		{
			this.dbColumn = column;
		}
	}
}
