/*
 * Models an association carried by foreign key columns, together with a map of key aliases. The
 * nested builder collects columns into a sorted set and holds an alias map and an optional flag.
 * Its build runs checkArguments and then passes all of this to the constructor, with the maximum
 * target cardinality set to one. The constructor wraps the alias map in an unmodifiable view. The
 * builder keeps its own map without copying it, so changes to that map stay visible through the
 * built association.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Association managed through foreign key columns, with key aliases.
 */
public class CdsForeignKeyAssociation extends CdsCardinalityAssociation
{
	private static final long serialVersionUID = -8514983043110072748L;

	/**
	 * Read-only view over the map handed to the constructor; writes through getAliases throw
	 * UnsupportedOperationException, but the backing map is not copied.
	 */
	protected final Map<String, String> aliases;

	public CdsForeignKeyAssociation(int position,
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
		      dbColumns, mayBeOptional, annotations,
		      minTargetCardinality, maxTargetCardinality);
		// Collections.unmodifiableMap throws NullPointerException for a null map, so every caller
		// must pass a map, even an empty one.
		this.aliases = Collections.unmodifiableMap(aliases);
	}

	public Map<String, String> getAliases()
	{
		return aliases;
	}

	@Override
	public String toString()
	{
		return super.toString() + " (foreignKey)";
	}

	public static class Builder extends CdsCardinalityAssociation.Builder
	{
		/**
		 * Columns are kept sorted by column id; two columns with the same id count as duplicates
		 * and only the first is kept. The set uses DBColumn's natural order, the column id, and so
		 * serializes with a via-entity association that keeps it.
		 */
		protected Set<DBColumn> columns = new TreeSet<>();
		/**
		 * Stored as given with no copy, so the builder and every association it builds share this
		 * map.
		 */
		protected final Map<String, String> aliases;
		protected final boolean mayBeOptional;

		public Builder(String name, CdsArtifact.Builder targetBuilder, Map<String, String> aliases, boolean mayBeOptional)
		{
			super(name, targetBuilder);
			this.aliases =  aliases;
			this.mayBeOptional = mayBeOptional;
		}

		public Builder setDbColumns(Set<DBColumn> columns)
		{
			// Replaces the columns rather than merging them; after addDbColumn(a) and then
			// setDbColumns({b}), only b remains.
			this.columns = new TreeSet<>();
			this.columns.addAll(columns);
			return this;
		}

		public Builder addDbColumn(DBColumn column)
		{
			this.columns.add(column);
			return this;
		}

		/**
		 * Returns the live set, so a caller adding to it changes what the next build passes on.
		 */
		public Set<DBColumn> getColumns()
		{
			return columns;
		}

		public Map<String, String> getAliases()
		{
			return aliases;
		}

		@Override
		public CdsForeignKeyAssociation build(Map<CdsIdentifier, CdsArtifact> builtEntities)
		{
			// Validation from the builder hierarchy runs before any association object is created.
			checkArguments();

			// The builder's own maxTargetCardinality is ignored here;
			// CdsForeignKeyToManyAssociation.Builder overrides build to pass it through.
			return new CdsForeignKeyAssociation( position, name, source, targetBuilder, builtEntities,
			                                         isKey, isNullable, columns, aliases, mayBeOptional, annotations, minTargetCardinality,
			                                         // maximum target cardinality is fixed to 1 here
			                                         1);
		}
	}
}
