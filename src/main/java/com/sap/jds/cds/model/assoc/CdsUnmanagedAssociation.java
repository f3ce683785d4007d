/*
 * Models an association defined by an ON condition string plus an optional set of DB columns. Its
 * constructor always passes mayBeOptional as true to the cardinality base, since it takes no flag
 * for it. The builder seeds the inherited maxTargetCardinality from its constructor argument and
 * gathers columns into its own sorted set. build runs checkArguments and then hands the condition,
 * columns and cardinalities to the constructor.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Cardinality-based association defined by a custom ON condition; always optional.
 */
public class CdsUnmanagedAssociation extends CdsCardinalityAssociation
{
	private static final long serialVersionUID = -8565395678148787526L;

	/**
	 * Kept exactly as given; nothing here parses or checks it.
	 */
	protected final String onCondition;

	public CdsUnmanagedAssociation(int position,
	                                   String name, CdsArtifact source, CdsArtifact.Builder targetBuilder,
	                                   Map<CdsIdentifier, CdsArtifact> builtEntities,
	                                   boolean isKey, boolean isNullable,
	                                   Set<DBColumn> dbColumns,
	                                   String onCondition,
	                                   Set<CdsAnnotation> annotations,
	                                   int minTargetCardinality, int maxTargetCardinality)
	{
		// The literal true is the mayBeOptional argument, so every unmanaged association is
		// optional.
		super(position,
		      name, source, targetBuilder, builtEntities,
		      isKey, isNullable,
		      dbColumns, true, annotations,
		      minTargetCardinality, maxTargetCardinality);
		this.onCondition = onCondition;
	}

	public String getOnCondition()
	{
		return onCondition;
	}

	/**
	 * Reads the maxTargetCardinality field inherited from the cardinality base.
	 */
	@Deprecated
	public int getMaximumTargetCardinality() { return maxTargetCardinality;}
	
	@Override
	public String toString()
	{
		return super.toString() + " (unmanaged)";
	}

	public static class Builder extends CdsCardinalityAssociation.Builder
	{
		/**
		 * A TreeSet orders and deduplicates by DBColumn's compareTo, so two columns that compare
		 * equal keep only the first added.
		 */
		protected Set<DBColumn> columns = new TreeSet<>();
		private final String onCondition;
		/**
		 * The maximum given to the constructor; it is also the inherited maxTargetCardinality that
		 * build uses, until setTargetCardinalities sets another one.
		 */
		private final int maximumTargetCardinality;

		public Builder(String name, CdsArtifact.Builder targetBuilder, int maximumTargetCardinality, String onCondition)
		{
			super(name, targetBuilder);
			this.onCondition = onCondition;
			this.maximumTargetCardinality = maximumTargetCardinality;
			// Seeds the inherited field, so with a constructor value of 10 and no later change,
			// build passes 10.
			this.maxTargetCardinality = maximumTargetCardinality;
		}

		public Builder setDbColumns(Set<DBColumn> columns)
		{
			// Replaces rather than merges: earlier addDbColumn calls are discarded.
			this.columns = new TreeSet<>();
			this.columns.addAll(columns);
			return this;
		}

		public Builder addDbColumn(DBColumn column)
		{
			this.columns.add(column);
			return this;
		}

		@Override
		public CdsUnmanagedAssociation build(Map<CdsIdentifier, CdsArtifact> builtEntities)
		{
			checkArguments();

			// Reads this builder's own columns field and the inherited cardinality fields at the
			// moment build is called.
			return new CdsUnmanagedAssociation( position, name, source, targetBuilder, builtEntities,
			                                        isKey, isNullable, columns, onCondition, annotations,
			                                        minTargetCardinality, maxTargetCardinality);
		}
	}
}
