/*
 * Holds the resolved model of one CDS artifact: its identifier, its kind, its position-ordered
 * elements, its annotations, and the database columns these map to. Instances come from
 * Builder.build, which passes a map shared across a build run. The constructor records the new
 * artifact in that map, sets it as source on each association builder, and builds each association
 * with the map. After construction every collection is an unmodifiable view, and fields and
 * associations are position-ordered subsets of the elements. Equality and hashing use only the
 * identifier.
 */
package com.sap.jds.cds.model;

import com.sap.jds.cds.model.annotations.CdsAnnotation;
import com.sap.jds.cds.model.assoc.CdsAssociation;
import com.sap.jds.cds.model.assoc.CdsAssociationBuilder;
import com.sap.jds.cds.model.assoc.CdsDerivedTypeAssociation;
import com.sap.jds.cds.model.assoc.CdsEntityElement;
import com.sap.jds.cds.model.assoc.CdsField;
import com.sap.jds.cds.model.assoc.CdsForeignKeyAssociation;
import com.sap.jds.cds.model.assoc.CdsForeignKeyToManyAssociation;
import com.sap.jds.cds.model.assoc.CdsScalarTypeAssociation;
import com.sap.jds.cds.model.assoc.CdsUnmanagedAssociation;
import com.sap.jds.cds.model.assoc.CdsViaBacklinkAssociationR;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class CdsArtifact implements Serializable {

	private static final long serialVersionUID = 6523151371397119844L;

	private final CdsIdentifier identifier;
	private final CdsArtifactKind artifactKind;
	private final NavigableSet<CdsEntityElement> entityElements;
	private final NavigableSet<CdsField> fields;
	// sorted by element position
	private final NavigableSet<CdsAssociation> associations;
	private final Set<CdsAnnotation> annotations;

	
	public CdsArtifact(CdsIdentifier identifier, CdsArtifactKind artifactKind, Set<CdsField> fields, Set<CdsAssociationBuilder> associationBuilders, Map<CdsIdentifier, CdsArtifact> builtEntities, Set<? extends CdsAnnotation> annotations) {
		this.identifier = identifier;
		this.artifactKind = artifactKind;
		
		// registered before building associations so that self references resolve to this artifact
		builtEntities.put(identifier, this);
		
		// Elements are ordered and deduplicated by position alone. Two elements with the same
		// position count as equal to the TreeSet, so the later one is dropped. The subtraction is
		// correct only while positions stay small enough not to overflow int. The comparator is
		// serializable, as the sorted sets that keep it are serialized with this artifact.
		Comparator<CdsEntityElement> entityElementComparator = (Comparator<CdsEntityElement> & Serializable) (CdsEntityElement e1, CdsEntityElement e2) -> e1.getPosition() - e2.getPosition();
		NavigableSet<CdsEntityElement> entityElements = new TreeSet<CdsEntityElement>(entityElementComparator);
		// Fields are added before any association is built, so when a field and an association
		// share a position, the field stays. For example, a field at position 3 and an association
		// at position 3 leave only the field.
		entityElements.addAll(fields);
		for (CdsAssociationBuilder associationBuilder : associationBuilders) {
			// At this point only identifier and artifactKind are set on this object.
			// entityElements, fields, associations and annotations are still null while each
			// builder runs.
			associationBuilder.setSource(this);
			entityElements.add(associationBuilder.build(builtEntities));
		}
		
		// The view wraps a local TreeSet that nothing else references, so the element set can no
		// longer change.
		this.entityElements = Collections.unmodifiableNavigableSet(entityElements);
		
		// Both subsets reuse the position comparator, so they iterate in the same order as
		// entityElements. Positions there are already unique, so nothing more is dropped.
		this.fields = Collections.unmodifiableNavigableSet(
				entityElements
				.stream()
				.filter(eE -> eE instanceof CdsField)
				.map(eE -> (CdsField) eE)
				.collect(Collectors.toCollection(() -> new TreeSet<CdsField>(entityElementComparator))));
		
		this.associations = Collections.unmodifiableNavigableSet(
				entityElements
				.stream()
				.filter(eE -> eE instanceof CdsAssociation)
				.map(eE -> (CdsAssociation) eE)
				.collect(Collectors.toCollection(() -> new TreeSet<CdsAssociation>(entityElementComparator))));

		// The instanceof test is false for null, so null entries are dropped. Collecting into a
		// new set means later changes to the builder's annotation set do not reach this artifact.
		this.annotations = Collections.unmodifiableSet(
				annotations
				.stream()
				.filter(annotation -> annotation instanceof CdsAnnotation)
				.map(annotation -> (CdsAnnotation) annotation)
				.collect(Collectors.toSet()));
	}
	
	@Override
	public String toString() {
		// Uses the kind's readable name, so an entity prints as "[entity: " followed by the
		// identifier text and "]".
		return "[" + this.artifactKind.toString() + ": " + this.identifier.toString() + "]";
	}

	public CdsArtifactKind getArtifactKind() {
		return artifactKind;
	}

	public CdsIdentifier getIdentifier() {
		return identifier;
	}

	public String getSchema() {
		return identifier.getSchema();
	}

	public String getNamespace() {
		return identifier.getNamespace();
	}

	public String getContextName() {
		return identifier.getContext();
	}

	public String getEntityName() {
		return identifier.getEntityName();
	}
	
	public String getLocalName() {
		return this.identifier.getLocalName();
	}

	public String getTableName() {
		return identifier.getTableName();
	}

	/**
	 * The returned set is an unmodifiable view, so add or remove calls throw
	 * UnsupportedOperationException.
	 */
	public NavigableSet<CdsEntityElement> getEntityElements() {
		return entityElements;
	}

	public NavigableSet<CdsField> getFields() {
		return fields;
	}

	public NavigableSet<CdsAssociation> getAssociations() {
		return associations;
	}

	public Set<CdsAnnotation> getAnnotations() {
		return annotations;
	}
	
	public Set<DBColumn> getDbColumns() {
		// The TreeSet orders columns by DBColumn's own ordering and keeps only one of any two
		// columns that compare as equal. A column reached through both a field and an association
		// therefore appears once.
		Set<DBColumn> dbColumns = new TreeSet<DBColumn>();
		for (CdsField field : this.fields) {
			dbColumns.add(field.getDbColumn());
		}
		
		for (CdsAssociation association : this.associations) {
			// Exact class checks: a via-backlink R adds its columns like the foreign key
			// association it replaces; any other association class adds no columns.
			if (association.getClass() == CdsForeignKeyAssociation.class || association.getClass() == CdsViaBacklinkAssociationR.class) {
				dbColumns.addAll(association.getDbColumns());
			} else if (association.getClass() == CdsForeignKeyToManyAssociation.class) {
				dbColumns.addAll(association.getDbColumns());
			} else if (association.getClass() == CdsScalarTypeAssociation.class) {
				dbColumns.addAll(association.getDbColumns());
			} else if (association.getClass() == CdsDerivedTypeAssociation.class) {
				dbColumns.addAll(association.getDbColumns());
			} else if (association.getClass() == CdsUnmanagedAssociation.class) {
				dbColumns.addAll(association.getDbColumns());
			}
		}
		
		return dbColumns;
	}

	public String prettyPrint(boolean withDependencies) {
		// With dependencies, the table name is followed by the lists from extractReferences;
		// without, only the table name is returned.
		return getTableName() + (withDependencies ? extractReferences() : "");
	}

	/**
	 * Targets of kind ENTITY go under references, with this artifact's own table name shown as
	 * "self reference", and targets of any other kind go under used types. For table T with
	 * associations to T and to a scalar type S, prettyPrint(true) gives "T\n  references:\n
	 * self reference\n  used types:\n    S". The HashSets remove repeated names and give no fixed
	 * order.
	 */
	private String extractReferences() {
		HashSet<String> uniqueTargetEntities = new HashSet<String>();
		HashSet<String> usedTypes = new HashSet<String>();
		this.associations.forEach(a -> {
			if (a.getTarget().artifactKind == CdsArtifactKind.ENTITY) {
				if (this.getTableName().equals(a.getTarget().getTableName())) {
					uniqueTargetEntities.add("self reference");
				} else {
					uniqueTargetEntities.add(a.getTarget().getTableName());
				}
				
			} else {
				usedTypes.add(a.getTarget().getTableName());
			}
		});
		
		StringBuilder sb = new StringBuilder();
		if (uniqueTargetEntities.size() > 0) {
			sb.append("\n  references:");
			sb.append(uniqueTargetEntities.stream().map(e -> "\n    " + e).collect(Collectors.joining()));
		}

		if (usedTypes.size() > 0) {
			sb.append("\n  used types:");
		}
		// Joining an empty set gives an empty string, so with no used types nothing is appended
		// even though this line sits outside the if.
		sb.append(usedTypes.stream().map(e -> "\n    " + e).collect(Collectors.joining()));
		
		return sb.toString();
	}
	
	/**
	 * Collects the parts of one artifact. Identifier and kind are fixed at creation, while fields,
	 * association builders and annotations can still be added until build is called.
	 */
	public static class Builder {
		
		private final CdsIdentifier identifier;
		private final CdsArtifactKind artifactKind;
		private Set<CdsField> fields = new HashSet<>();
		private Set<CdsAssociationBuilder> associationBuilders = new HashSet<>();		
		private Set<CdsAnnotation> annotations = new HashSet<>();
		public List<DBColumn> originalDBColumns = null;
		
		public Builder(CdsIdentifier identifier, CdsArtifactKind artifactKind) {
			this.identifier = identifier;
			this.artifactKind = artifactKind;
		}
		
		/**
		 * The given sets are stored themselves, not copied, so addField and addAssociationBuilder
		 * also change the caller's sets.
		 */
		public Builder(CdsIdentifier identifier, CdsArtifactKind artifactKind, Set<CdsField> fields, Set<CdsAssociationBuilder> associationBuilders) {
			this(identifier, artifactKind);
			this.fields = fields;
			this.associationBuilders = associationBuilders;
		}

		public CdsIdentifier getIdentifier() {
			return identifier;
		}

		public String getSchema() {
			return identifier.getSchema();
		}

		public String getTableName() {
			return identifier.getTableName();
		}

		public String getNamespace() {
			return identifier.getNamespace();
		}

		public String getContextName() {
			return identifier.getContext();
		}

		public String getEntityName() {
			return identifier.getEntityName();
		}

		public CdsArtifactKind getArtifactKind() {
			return artifactKind;
		}

		/**
		 * Merges the given fields into the current set, whereas setAssociationBuilders replaces
		 * its set.
		 */
		public Builder setFields(Set<CdsField> fields) {
			this.fields.addAll(fields);
			return this;
		}
		
		public Set<CdsField> getFields() {
			return fields;
		}
		
		public Builder addField(CdsField field) {
			this.fields.add(field);
			return this;
		}

		public Builder setAssociationBuilders(Set<CdsAssociationBuilder> associationBuilders) {
			this.associationBuilders = associationBuilders;
			return this;
		}

		public Set<CdsAssociationBuilder> getAssociationBuilders() {
			return associationBuilders;
		}

		public Builder addAssociationBuilder(CdsAssociationBuilder associationBuilder) {
			this.associationBuilders.add(associationBuilder);
			return this;
		}

		/**
		 * Each call creates a new artifact, which replaces any entry under the same identifier in
		 * builtEntities and becomes the source of the same association builders.
		 */
		public CdsArtifact build(Map<CdsIdentifier, CdsArtifact> builtEntities) {
			return new CdsArtifact(this.identifier, this.artifactKind, this.fields, this.associationBuilders, builtEntities, this.annotations);
		}
		
		/**
		 * The identifier object is shared with any artifact already built from this builder, so
		 * that artifact's isImplicit result changes too.
		 */
		public void setImplicit(boolean isImplicit, CdsIdentifier parent) {
			this.identifier.setImplicit(isImplicit);
			this.identifier.setParent(parent);
		}
		
		public Builder addAnnotation(CdsAnnotation annotation) {
			this.annotations.add(annotation);
			return this;
		}

		public Builder addAnnotations(Collection<CdsAnnotation> annotations) {
			this.annotations.addAll(annotations);
			return this;
		}
		
		/**
		 * Any Builder, including a subclass, with an equal identifier counts as equal whatever its
		 * kind or contents. hashCode also uses the identifier, which keeps the two consistent.
		 */
		@Override
		public boolean equals(Object other) {
			if (other == null) {
				return false;
			}

			if (this == other) {
				return true;
			}

			if (!Builder.class.isAssignableFrom(other.getClass())) {
				return false;
			}

			return this.getIdentifier().equals(((Builder) other).getIdentifier());
		}
		
		@Override
		public int hashCode() {
			return this.getIdentifier().hashCode();
		}
		
		@Override
		public String toString() {
			return this.identifier.toString() + ", " + this.artifactKind.toString();
		}
	}
		
	/**
	 * Matches any CdsArtifact, including a subclass, with an equal identifier; kind, elements and
	 * annotations are not compared. This is why the importer's hash sets keep one artifact per
	 * identifier.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}

		if (this == other) {
			return true;
		}

		if (!CdsArtifact.class.isAssignableFrom(other.getClass())) {
			return false;
		}

		return this.getIdentifier().equals(((CdsArtifact) other).getIdentifier());
	}
	
	@Override
	public int hashCode() {
		return this.getIdentifier().hashCode();
	}

	public boolean isImplicit() {
		return this.identifier.isImplicit();
	}
}
