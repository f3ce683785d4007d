/*
 * Abstract entity element that links a source artifact to a target artifact. Subclass builders
 * collect name, position, flags and annotations, then build with a map of artifacts already built.
 * The constructor takes the target from that map by identifier or builds it from the target
 * builder, handing on the same map. Associations are equal by name and source, and the lookup
 * helpers find named associations or fields on the resolved target.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class CdsAssociation extends CdsEntityElement {

	private static final long serialVersionUID = -6186173676351416417L;

	protected final CdsArtifact source;

	protected final CdsArtifact target;

	protected final boolean mayBeOptional;

	protected CdsAssociation(final int position, final String name, final CdsArtifact source, final CdsArtifact.Builder targetBuilder, final Map<CdsIdentifier, CdsArtifact> builtEntities, final boolean isKey, final boolean isNullable, final boolean mayBeOptional, final Set<CdsAnnotation> annotations) {

		// Delegates with an empty column set, so associations made this way carry no DB columns.
		this(position, name, source, targetBuilder, builtEntities, isKey, isNullable, new HashSet<>(), mayBeOptional, annotations);
	}

	protected CdsAssociation(final int position, final String name, final CdsArtifact source, final CdsArtifact.Builder targetBuilder, final Map<CdsIdentifier, CdsArtifact> builtEntities,
			final boolean isKey, final boolean isNullable, final Set<DBColumn> dbColumns, final boolean mayBeOptional,
			final Set<CdsAnnotation> annotations) {
		super(position, name, isKey, isNullable, dbColumns, annotations);
		this.source = source;
		this.mayBeOptional = mayBeOptional;
		// reuse an already built target to keep cyclic references consistent
		if (builtEntities.containsKey(targetBuilder.getIdentifier())) {
			this.target = builtEntities.get(targetBuilder.getIdentifier());
		} else {
			this.target = targetBuilder.build(builtEntities);
		}
	}

	protected CdsAssociation resolveTargetAssociation(final String targetAssociationName) {
		// get() throws NoSuchElementException when the target has no association of that name;
		// with several of the same name, findAny may return any of them.
		return this.target.getAssociations().stream().filter(a -> a.getName().equals(targetAssociationName)).findAny().get();
	}

	protected CdsEntityElement getTargetEntityElement(final String name) {
		// Same lookup over the target's fields; a missing name throws NoSuchElementException.
		return this.target.getFields().stream().filter(f -> f.getName().equals(name)).findAny().get();
	}

	@Override
	public String getName() {
		return this.name;
	}

	public CdsArtifact getSource() {
		return this.source;
	}

	public CdsArtifact getTarget() {
		return this.target;
	}

	@Override
	public String toString() {
		return "[" + this.name + "] " + this.source.getEntityName() + " -> " + this.target.getEntityName() + "(" + this.target.getArtifactKind() + ")";
	}

	@Override
	public boolean equals(final Object other) {
		if (other == null) {
			return false;
		} else if (this == other) {
			return true;
		} else if (!CdsAssociation.class.isAssignableFrom(other.getClass())) {
			return false;
		}

		final CdsAssociation cast = (CdsAssociation) other;
		return this.getName().equals(cast.getName()) && this.getSource().equals(cast.getSource());
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Hashes the same two values that equals compares: 37*(37*17+nameHash)+sourceHash.
		result = 37 * result + this.getName().hashCode();
		result = 37 * result + this.getSource().hashCode();
		return result;
	}

	@Override
	public boolean isKey() {
		return this.isKey;
	}

	@Override
	public boolean isNullable() {
		return this.isNullable;
	}

	public boolean isOptional() {
		// Both mayBeOptional and the raw nullable flag must be true; with mayBeOptional false the
		// result is false whatever isNullable holds.
		if (this.mayBeOptional) {
			return this.isNullable;
		}
		return false;
	}

	public boolean mayBeOptional() {
		return this.mayBeOptional;
	}

	/**
	 * Position starts at -1, meaning unset, which checkArguments rejects; source is not a
	 * constructor argument and is filled in through setSource.
	 */
	public abstract static class Builder implements CdsAssociationBuilder {

		protected int position = -1;
		protected final String name;
		protected CdsArtifact source;
		protected final CdsArtifact.Builder targetBuilder;
		protected boolean isKey;
		protected boolean isNullable;
		protected Set<CdsAnnotation> annotations = new HashSet<>();

		public Builder(final String name, final CdsArtifact.Builder targetBuilder) {
			super();
			this.name = name;
			this.targetBuilder = targetBuilder;
		}

		public Builder(final String name, final CdsArtifact.Builder targetBuilder, final int position) {
			super();
			this.name = name;
			this.targetBuilder = targetBuilder;
			this.position = position;
		}

		@Override
		public Builder setPosition(final int position) {
			this.position = position;
			return this;
		}

		@Override
		public CdsArtifact getSource() {
			return this.source;
		}

		@Override
		public CdsArtifact.Builder getTargetBuilder() {
			return this.targetBuilder;
		}

		@Override
		public int getPosition() {
			return this.position;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public Builder setIsKey(final boolean isKey) {
			this.isKey = isKey;
			return this;
		}

		@Override
		public boolean isKey() {
			return this.isKey;
		}

		@Override
		public Builder setIsNullable(final boolean isNullable) {
			this.isNullable = isNullable;
			return this;
		}

		@Override
		public boolean isNullable() {
			return this.isNullable;
		}

		@Override
		public void setSource(final CdsArtifact source) {
			this.source = source;
		}

		public Builder addAnnotation(final CdsAnnotation annotation) {
			this.annotations.add(annotation);

			return this;
		}

		public Builder addAnnotations(final Set<CdsAnnotation> annotations) {
			this.annotations.addAll(annotations);

			return this;
		}

		/**
		 * Only the position is checked; CdsDerivedTypeAssociation.Builder calls this first in
		 * build.
		 */
		protected void checkArguments() {
			if (this.position == -1) {
				throw new IllegalStateException("The position has not been set.");
			}
		}

	}
}
