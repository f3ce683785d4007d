/*
 * Association that also records a minimum and a maximum target cardinality. Its builder stores
 * both through setTargetCardinalities, and concrete subclasses pass them into one of the two
 * constructors. These constructors differ only in whether DB columns are supplied; without a
 * column set, the base constructor substitutes an empty one.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;

import java.util.Map;
import java.util.Set;

public abstract class CdsCardinalityAssociation extends CdsAssociation {

	private static final long serialVersionUID = 1L;

	protected final int minTargetCardinality;

	protected final int maxTargetCardinality;

	public CdsCardinalityAssociation(final int position, final String name, final CdsArtifact source, final CdsArtifact.Builder targetBuilder, final Map<CdsIdentifier, CdsArtifact> builtEntities, final boolean isKey,
			final boolean isNullable, final boolean mayBeOptional, final Set<CdsAnnotation> annotations, final int minTargetCardinality, final int maxTargetCardinality) {
		super(position, name, source, targetBuilder, builtEntities, isKey, isNullable, mayBeOptional, annotations);
		// Both bounds are stored exactly as passed, with no ordering between them enforced here.
		this.minTargetCardinality = minTargetCardinality;
		this.maxTargetCardinality = maxTargetCardinality;
	}

	public CdsCardinalityAssociation(final int position, final String name, final CdsArtifact source, final CdsArtifact.Builder targetBuilder, final Map<CdsIdentifier, CdsArtifact> builtEntities, final boolean isKey,
			final boolean isNullable, final Set<DBColumn> dbColumns, final boolean mayBeOptional, final Set<CdsAnnotation> annotations, final int minTargetCardinality, final int maxTargetCardinality) {
		super(position, name, source, targetBuilder, builtEntities, isKey, isNullable, dbColumns, mayBeOptional, annotations);
		this.minTargetCardinality = minTargetCardinality;
		this.maxTargetCardinality = maxTargetCardinality;
	}

	public int getMinTargetCardinality() {
		return this.minTargetCardinality;
	}

	public int getMaxTargetCardinality() {
		return this.maxTargetCardinality;
	}

	/**
	 * Still abstract, so build comes from subclasses; until setTargetCardinalities is called, both
	 * bounds stay at the int default 0, and that method sets both together.
	 */
	public abstract static class Builder extends CdsAssociation.Builder implements CdsCardinalityAssociationBuilder {

		protected int minTargetCardinality;

		protected int maxTargetCardinality;

		public Builder(final String name, final CdsArtifact.Builder targetBuilder) {
			super(name, targetBuilder);
		}

		public Builder(final String name, final CdsArtifact.Builder targetBuilder, final int position) {
			super(name, targetBuilder, position);
		}

		@Override
		public void setTargetCardinalities(final int minTargetCardinality, final int maxTargetCardinality) {
			this.minTargetCardinality = minTargetCardinality;
			this.maxTargetCardinality = maxTargetCardinality;
		}

	}
}
