/*
 * Builds CDS artifact models from database metadata supplied by a CdsArtifactDefinitionManager,
 * turning definition rows into CdsArtifact builders that carry fields, association builders and
 * annotations. The public imp looks up the root definition, and the private imp creates one
 * builder per identifier. addEntityElements sorts the artifact's child definitions and works out
 * its columns. For each top-level element it adds a field or an association builder, recursing
 * through imp or impScalar into structured, derived, scalar and associated target types. Builders
 * are registered in knownArtifactBuilders before their elements are added, so recursive references
 * to an artifact already being imported reuse its builder; getAnnotations can import annotation
 * type artifacts along the same path.
 */
package com.sap.jds.cds.imp.db;

import com.sap.jds.cds.imp.CdsImporter;
import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsArtifactKind;
import com.sap.jds.cds.model.CdsDataType;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.SymbolicDBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;
import com.sap.jds.cds.model.annotations.CdsArtifactAnnotation;
import com.sap.jds.cds.model.annotations.CdsPrimitiveAnnotation;
import com.sap.jds.cds.model.assoc.CdsAssociationBuilder;
import com.sap.jds.cds.model.assoc.CdsDerivedTypeAssociation;
import com.sap.jds.cds.model.assoc.CdsField;
import com.sap.jds.cds.model.assoc.CdsForeignKeyAssociation;
import com.sap.jds.cds.model.assoc.CdsForeignKeyToManyAssociation;
import com.sap.jds.cds.model.assoc.CdsParameter;
import com.sap.jds.cds.model.assoc.CdsScalarTypeAssociation;
import com.sap.jds.cds.model.assoc.CdsUnmanagedAssociation;
import com.sap.jds.importer.JdsException;
import com.sap.jds.logging.JdsTextOutputFormatter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Each import call reads the two caches below, so one importer instance shares already imported
 * artifacts and builders across all its calls.
 */
public class CdsDatabaseImporter implements CdsImporter {

	/**
	 * Finished artifacts, checked first by the public imp; the shown code only reads it and hands
	 * it to every build call.
	 */
	private Map<CdsIdentifier, CdsArtifact> knownArtifacts = new HashMap<>();
	/**
	 * Builders keyed by identifier; the private imp returns an existing entry, while impScalar
	 * overwrites any entry for its identifier without checking.
	 */
	private Map<CdsIdentifier, CdsArtifact.Builder> knownArtifactBuilders = new HashMap<>();
	/**
	 * Single source of metadata: artifact definitions, annotation values, annotation definitions
	 * and association definitions all come from here.
	 */
	protected final CdsArtifactDefinitionManager cadManager;

	/*
	 * Constructor used for the default implementation of the CdsDatabaseImporter
	 */
	public CdsDatabaseImporter(Connection connection) {
		// The default manager is a hash-map-backed implementation created over the given
		// connection.
		this.cadManager = new CdsArtifactDefinitionManagerHashMap(connection);
	}
	
	public CdsDatabaseImporter(Connection connection, CdsArtifactDefinitionManager cadManager){
		// Only the supplied manager is kept; the connection argument is not stored or used by this
		// constructor.
		this.cadManager = cadManager;
	}

	@Override
	public CdsArtifact imp(CdsIdentifier identifier) throws JdsException {
		// Cache hit short-circuits the whole import, so a second call for the same identifier
		// returns the same artifact without querying the manager.
		if (this.knownArtifacts.containsKey(identifier)) {
			return this.knownArtifacts.get(identifier);
		}
		
		CdsArtifactDefinition rootArtifact = this.cadManager.getArtifactDefinition(new CdsArtifactIdentifier(identifier.getSchema(), identifier.getTableName()));
		
		CdsArtifactKind artifactKind;
		try {
			artifactKind = rootArtifact.artifactKind; // NullPointerException: nothing to import
		} catch (NullPointerException e) {
			// A missing root definition shows up as the NullPointerException above and is rethrown
			// as a DB-type JdsException whose message names the identifier.
			throw new JdsException(
					JdsTextOutputFormatter.createEntityMessage("metadata import failed\n" + e.getMessage(), identifier),
					JdsException.ExceptionType.DB);
		}
		// The root starts with an empty definition set and a null parent, so it is never marked
		// implicit; the builder tree is then built against the shared artifact cache.
		return this.imp(identifier, artifactKind, new TreeSet<>(), null).build(this.knownArtifacts);
	}

	/**
	 * Recursive core of the import: on a cache miss it creates the builder, registers it, then
	 * fills in elements and finally artifact-level annotations.
	 */
	private CdsArtifact.Builder imp(CdsIdentifier identifier, CdsArtifactKind artifactKind,
			NavigableSet<CdsArtifactDefinition> otherTypeDefinitions, CdsIdentifier parent)
					throws JdsException {
		if (this.knownArtifactBuilders.containsKey(identifier)) {
			return this.knownArtifactBuilders.get(identifier);
		}

		CdsArtifact.Builder entityBuilder = new CdsArtifact.Builder(identifier, artifactKind);
		// Registering before addEntityElements matters: if an element leads back to this
		// identifier, as in an association cycle, the nested imp call returns this same incomplete
		// builder instead of recursing without end.
		this.knownArtifactBuilders.put(identifier, entityBuilder);

		this.addEntityElements(entityBuilder, otherTypeDefinitions, parent);
		this.addAnnotations(entityBuilder);
		
		return entityBuilder;
	}
	
	// artifactKind => CdsArtifactKind.DERIVED_TYPE;
	private CdsArtifact.Builder impScalar(int position, CdsIdentifier identifier, String elementName)
			throws JdsException {
		// Unlike imp, there is no cache lookup, so each scalar reference gets a fresh derived-type
		// builder that replaces any cached one for this identifier.
		CdsArtifact.Builder entityBuilder = new CdsArtifact.Builder(identifier, CdsArtifactKind.DERIVED_TYPE);
		this.knownArtifactBuilders.put(identifier, entityBuilder);

		this.addEntityElementsToScalar(position, entityBuilder, elementName);
		this.addAnnotations(entityBuilder);
		
		return entityBuilder;
	}

	/**
	 * Attaches annotations of the artifact as a whole, queried with an empty element name, unlike
	 * the per-element lookups in addEntityElements.
	 */
	private void addAnnotations(CdsArtifact.Builder entityBuilder) {
		CdsIdentifier identifier = entityBuilder.getIdentifier();
		Set<CdsAnnotation> annotations = this.getAnnotations(identifier.getSchema(), identifier.getTableName(), "");
		entityBuilder.addAnnotations(annotations);
	}
	
	/**
	 * Resolves each fetched annotation value by importing the annotation's own definition and
	 * switching on the kind of type it uses. Primitive annotations keep the raw value with the
	 * primitive type name; the other four kinds import their type artifact through imp and build
	 * it straight away against knownArtifacts. Every annotation then receives, recursively, the
	 * annotations placed on its own definition.
	 */
	private Set<CdsAnnotation> getAnnotations(String schemaName, String artifactName, String elementName) {
		HashSet<CdsAnnotation> allAnnotations = new HashSet<>();
		
		List<CdsAnnotationValue> annValues = cadManager.fetchAnnotationValues(schemaName, artifactName, elementName);
		for (CdsAnnotationValue annotationValue : annValues) {
			CdsIdentifier annotationIdentifier = new CdsIdentifier(annotationValue.schema, annotationValue.name);
			CdsArtifactDefinition annotationArtifact = cadManager.importAnnotation(annotationValue.schema, annotationValue.name);
			
			switch (annotationArtifact.usedArtifactKind) {
			case PRIMITIVE_TYPE: {
				CdsAnnotation annotation = new CdsPrimitiveAnnotation(annotationIdentifier, CdsArtifactKind.PRIMITIVE_TYPE, annotationArtifact.usedArtifactName, annotationValue.value);
				annotation.addAnnotations(getAnnotations(annotationValue.schema, annotationValue.name, ""));
				allAnnotations.add(annotation);
			} break;
			case ARRAY_TYPE: {
				// The type is imported with a fresh empty set and no parent, so it is never marked
				// implicit; the same applies to the derived, structured and enum cases below.
				CdsArtifact.Builder arrayArtifactBuilder = this.imp(new CdsIdentifier(annotationArtifact.schemaName, annotationArtifact.artifactName), CdsArtifactKind.ARRAY_TYPE, new TreeSet<>(), null);
				CdsAnnotation annotation = new CdsArtifactAnnotation(annotationIdentifier, CdsArtifactKind.ARRAY_TYPE, arrayArtifactBuilder.build(knownArtifacts), annotationValue.value);
				annotation.addAnnotations(getAnnotations(annotationValue.schema, annotationValue.name, ""));
				allAnnotations.add(annotation);
			} break;
			case DERIVED_TYPE: {
				CdsArtifact.Builder derivedArtifactBuilder = this.imp(new CdsIdentifier(annotationArtifact.schemaName, annotationArtifact.artifactName), CdsArtifactKind.DERIVED_TYPE, new TreeSet<>(), null);
				CdsAnnotation annotation = new CdsArtifactAnnotation(annotationIdentifier, CdsArtifactKind.DERIVED_TYPE, derivedArtifactBuilder.build(knownArtifacts), annotationValue.value);
				annotation.addAnnotations(getAnnotations(annotationValue.schema, annotationValue.name, ""));
				allAnnotations.add(annotation);
			} break;
			case STRUCTURED_TYPE: {
				CdsArtifact.Builder artifactBuilder = this.imp(new CdsIdentifier(annotationArtifact.schemaName, annotationArtifact.artifactName), CdsArtifactKind.STRUCTURED_TYPE, new TreeSet<>(), null);
				CdsAnnotation annotation = new CdsArtifactAnnotation(annotationIdentifier, CdsArtifactKind.STRUCTURED_TYPE, artifactBuilder.build(knownArtifacts), annotationValue.value);
				annotation.addAnnotations(getAnnotations(annotationValue.schema, annotationValue.name, ""));
				allAnnotations.add(annotation);
			} break;
			case ENUM: {
				CdsArtifact.Builder enumArtifactBuilder = this.imp(new CdsIdentifier(annotationArtifact.schemaName, annotationArtifact.artifactName), CdsArtifactKind.ENUM, new TreeSet<>(), null);
				CdsAnnotation annotation = new CdsArtifactAnnotation(annotationIdentifier, CdsArtifactKind.ENUM, enumArtifactBuilder.build(knownArtifacts), annotationValue.value);
				annotation.addAnnotations(getAnnotations(annotationValue.schema, annotationValue.name, ""));
				allAnnotations.add(annotation);
			} break;
			default:
				// Any other used kind aborts the whole annotation lookup, and with it the import
				// of the artifact being annotated.
				throw new JdsException("Unknown used artifact kind for annotation: " + annotationArtifact.usedArtifactKind.toString());
			}
		}
		return allAnnotations;
	}
	
	
	/**
	 * Fills a derived-type builder created by impScalar from the first definition of the ordered
	 * set returned for it, which must be a derived type or a JdsException is thrown. The column is
	 * named after the referencing element passed in, not the definition's own element, and carries
	 * the caller's position.
	 */
	private void addEntityElementsToScalar(int position, CdsArtifact.Builder entityBuilder, String elementName) throws JdsException {
		List<CdsArtifactDefinition> artifactElementDefinitions = new LinkedList<CdsArtifactDefinition>();
		CdsArtifactDefinition artifactDefinition =  this.cadManager
				.importArtifactAndChildren(entityBuilder.getSchema(), entityBuilder.getTableName())
				.first();
		
		// Only the first definition is examined; later ones in the set are ignored.
		if (artifactDefinition.artifactKind.equals(CdsArtifactKind.DERIVED_TYPE)) {
			DBColumn column = null;
			if (artifactDefinition.elementName.equals("")) {
				// no column builder
			} else if (artifactDefinition.typeParam1 > -1) {
				if (artifactDefinition.typeParam2 > -1) {
					column = new SymbolicDBColumn.Builder(position, elementName,
							CdsDataType.getFromSqlDataTypeName(artifactDefinition.sqlDataTypeName, artifactDefinition.typeParam1, artifactDefinition.typeParam2),
							artifactDefinition.typeParam1, artifactDefinition.typeParam2,
							artifactDefinition.isKey, artifactDefinition.isNullable,
							artifactDefinition.value).build();
				} else {
					column = new SymbolicDBColumn.Builder(position, elementName,
							CdsDataType.getFromSqlDataTypeName(artifactDefinition.sqlDataTypeName, artifactDefinition.typeParam1, artifactDefinition.typeParam2),
							artifactDefinition.typeParam1, artifactDefinition.isKey, artifactDefinition.isNullable,
							artifactDefinition.value).build();
				}
			} else {
				column = new SymbolicDBColumn.Builder(position, elementName,
						CdsDataType.getFromSqlDataTypeName(artifactDefinition.sqlDataTypeName, artifactDefinition.typeParam1, artifactDefinition.typeParam2),
						-1,
						artifactDefinition.isKey, artifactDefinition.isNullable,
						artifactDefinition.value).build();
			}
			// Annotations are fetched for the definition's own element, while the field or
			// association uses the caller's element name.
			Set<CdsAnnotation> annotations = this.getAnnotations(artifactDefinition.schemaName, artifactDefinition.artifactName, artifactDefinition.elementName);
			switch (artifactDefinition.usedArtifactKind) {
			case PRIMITIVE_TYPE: {
				// skip artifacts nested below this one
				if (artifactDefinition.artifactName.equals(entityBuilder.getTableName())
						|| !artifactDefinition.artifactName.contains(entityBuilder.getTableName())) {
					artifactElementDefinitions.add(artifactDefinition);
					
					// A field is added only for a top-level element name that produced a column;
					// an empty element name leaves column null and adds nothing.
					if (!artifactDefinition.elementName.contains(".") && column != null) {
						entityBuilder.addField(new CdsField(position, elementName, artifactDefinition.isKey,
								artifactDefinition.isNullable,
								column, annotations));
					}
				}
			} break;
			case DERIVED_TYPE:
			case SCALAR_TYPE: {
				// The column, if any, becomes the only candidate passed down;
				// generateScalarAssociationBuilder then calls impScalar for this definition's used
				// artifact, so chains of scalar types are followed one level per call.
				List<DBColumn> dbColumns = new ArrayList<>();
				if (column != null) {
					dbColumns.add(column);
				}
				CdsAssociationBuilder scalarBuilder = this.generateScalarAssociationBuilder(position, artifactDefinition, dbColumns, annotations);
				entityBuilder.addAssociationBuilder(scalarBuilder);
			} break;
			default:
				// Other used kinds abort the import with the expected kinds in the message.
				throw new JdsException("Got an unexpected used artifact kind: "
						+ artifactDefinition.usedArtifactKind.toString()
						+ " Expected was 'derived type', 'primitive type' or 'scalar type'.");
			}
		} else {
			throw new JdsException("Got an unexpected artifact kind: " + artifactDefinition.artifactKind.toString()
					+ " Expected was 'derived type'.");
		}
	}
	
	/**
	 * Builds the fields and association builders of one artifact from its child definitions,
	 * assigning positions in the order of the ordered candidate set.
	 */
	private void addEntityElements(CdsArtifact.Builder entityBuilder, NavigableSet<CdsArtifactDefinition> previousCdsArtifactDefinitions, CdsIdentifier parent)
			throws JdsException {
		List<CdsArtifactDefinition> artifactElementDefinitions = new LinkedList<CdsArtifactDefinition>();
		List<CdsArtifactDefinition> artifactAssociationElementDefinitions = new LinkedList<CdsArtifactDefinition>();
		List<CdsArtifactDefinition> otherTypeDefinitions = new LinkedList<CdsArtifactDefinition>();

		// The same candidate set is passed down to nested imports of structured, derived and
		// associated types.
		NavigableSet<CdsArtifactDefinition> candidates = this.cadManager
				.importArtifactAndChildren(entityBuilder.getSchema(), entityBuilder.getTableName());
		
		// An anonymous artifact reached from a parent is marked implicit with that parent. An
		// empty candidate set makes first() throw NoSuchElementException.
		if (candidates.first().isAnonymous && parent != null) {
			entityBuilder.setImplicit(true, parent);
		}
		
		for (Iterator<CdsArtifactDefinition> iterator = candidates.iterator(); iterator.hasNext();) {
			CdsArtifactDefinition artifactDefinition = iterator.next();
			
			// Element-like kinds and associations are filtered with the same nesting rule as in
			// addEntityElementsToScalar; anything else goes to otherTypeDefinitions.
			switch (artifactDefinition.artifactKind) {
			case ENUM:
			case PARAMETER:
			case ELEMENT:
			case DERIVED_TYPE: {
				// skip artifacts nested below this one
				if (artifactDefinition.artifactName.equals(entityBuilder.getTableName())
						|| !artifactDefinition.artifactName.contains(entityBuilder.getTableName())) {
					artifactElementDefinitions.add(artifactDefinition);
				}
			} break;
			case ASSOCIATION: {
				// skip associations nested below this artifact
				if (artifactDefinition.artifactName.equals(entityBuilder.getTableName())
						|| !artifactDefinition.artifactName.contains(entityBuilder.getTableName())) {
					artifactAssociationElementDefinitions.add(artifactDefinition);
				}
			} break;
			default:
				// collect the other types separately
				otherTypeDefinitions.add(artifactDefinition);
			}
		}
		
		Collection<DBColumn> dbColumns;
		
		// Type artifacts derive columns from their primitive-typed element definitions, entities
		// and views query their columns by identifier, and every other kind has none, so primitive
		// elements of those kinds get no field.
		switch (entityBuilder.getArtifactKind()) {
		case DERIVED_TYPE:
		case STRUCTURED_TYPE:
		case ARRAY_TYPE:
			dbColumns = this.getDBColumns(artifactElementDefinitions);
			break;
		case ENTITY:
		case VIEW:
			dbColumns = this.getDBColumns(entityBuilder.getIdentifier());
			break;
		case PRIMITIVE_TYPE:
		default:
			// no column builder needed
			dbColumns = new ArrayList<>();
			break;
		}
		
		// Position is advanced for each handled top-level element even when no field is added, so
		// positions keep definition order; used kinds without a case below are skipped and do not
		// advance it.
		int position = 0;

		for (CdsArtifactDefinition artifactElementDefinition : artifactElementDefinitions) {
			// only top-level elements (no '.' in the name) are handled here
			if (!artifactElementDefinition.elementName.contains(".")) {
				Set<CdsAnnotation> annotations = this.getAnnotations(artifactElementDefinition.schemaName, artifactElementDefinition.artifactName, artifactElementDefinition.elementName);
				
				switch (artifactElementDefinition.usedArtifactKind) {
				case PRIMITIVE_TYPE: {
					// The column is matched by exact element name; when none matches, no field is
					// created but the position still advances.
					Optional<DBColumn> column = dbColumns.stream().filter(c -> c.getName().equals(artifactElementDefinition.elementName)).findAny();
					if (column.isPresent()) {
						CdsField field;
						// Parameters become CdsParameter and also carry auxElementInfo; all other
						// elements become plain fields.
						if (artifactElementDefinition.artifactKind.equals(CdsArtifactKind.PARAMETER)) {
							field = new CdsParameter(position, artifactElementDefinition.elementName, artifactElementDefinition.isKey,
									artifactElementDefinition.isNullable, column.get(),
									annotations, artifactElementDefinition.auxElementInfo);
						} else {
							field = new CdsField(position, artifactElementDefinition.elementName, artifactElementDefinition.isKey,
									artifactElementDefinition.isNullable, column.get(),
									annotations);
						}
						entityBuilder.addField(field);
					}
					position++;
				}
					break;
				case DERIVED_TYPE: {
					// A derived-type element with its own SQL type is modelled as a scalar
					// association; an empty SQL type name counts as none. Otherwise the derived
					// type itself is imported and linked to its columns.
					if (artifactElementDefinition.sqlDataTypeName != null && !artifactElementDefinition.sqlDataTypeName.equals("")) {
						CdsAssociationBuilder derivedScalarBuilder = this.generateScalarAssociationBuilder(
								position, artifactElementDefinition, dbColumns, annotations);
						entityBuilder.addAssociationBuilder(derivedScalarBuilder);
					} else {
						// Passing this artifact as parent lets an anonymous derived type be marked
						// implicit under it.
						CdsIdentifier parentIdentifier = entityBuilder.getIdentifier();
						CdsAssociationBuilder derivedBuilder = generateDerivedAssociationBuilder(position,
								artifactElementDefinition, dbColumns, annotations, parentIdentifier,
								candidates);
						
						entityBuilder.addAssociationBuilder(derivedBuilder);
					}
					position++;
				}
					break;
				case STRUCTURED_TYPE: {
					// The structured type is imported with this artifact as parent, so an
					// anonymous one becomes implicit to it.
					CdsArtifact.Builder targetStructuredTypeBuilder = this.imp(
							new CdsIdentifier(artifactElementDefinition.usedArtifactSchema, artifactElementDefinition.usedArtifactName), CdsArtifactKind.STRUCTURED_TYPE,
							candidates, entityBuilder.getIdentifier());
					
					CdsForeignKeyAssociation.Builder structuredAssociationBuilder = new CdsForeignKeyAssociation.Builder(artifactElementDefinition.elementName,
							targetStructuredTypeBuilder,
							new HashMap<>(), false);
					// Columns are claimed by prefix: element "addr" takes "addr.street" but not
					// "addr" or "address".
					structuredAssociationBuilder.setDbColumns(dbColumns.stream().filter(c -> c.getName().startsWith(artifactElementDefinition.elementName + "."))
							.collect(Collectors.toSet()));
					structuredAssociationBuilder.setIsKey(artifactElementDefinition.isKey).setIsNullable(artifactElementDefinition.isNullable);
					structuredAssociationBuilder.addAnnotations(annotations);
					// A structured element is modelled as a non-optional foreign-key association
					// with no aliases and exactly one target.
					structuredAssociationBuilder.setTargetCardinalities(1, 1);
					entityBuilder.addAssociationBuilder(structuredAssociationBuilder.setPosition(position));
					position++;
				}
					break;
				case SCALAR_TYPE: {
					CdsAssociationBuilder scalarBuilder = this.generateScalarAssociationBuilder(position, artifactElementDefinition, dbColumns, annotations);
					entityBuilder.addAssociationBuilder(scalarBuilder);
					position++;
				}
					break;
				case ASSOCIATION: {
					// The association definition supplies the kind as a string, the target
					// artifact and the cardinality bounds.
					CdsAssociationDefinition associationDefinition = this.cadManager
							.getAssociationDefinition(artifactElementDefinition);
					boolean mayBeOptional;
					int minTargetCardinality = associationDefinition.targetCardinalityMin;
					int maxTargetCardinality = associationDefinition.targetCardinalityMax;
					switch (associationDefinition.associationKind) {
					case "FOREIGN_KEY_IMPLICIT":
					case "FOREIGN_KEY_EXPLICIT":
						// A minimum target cardinality of 0 makes the association optional.
						mayBeOptional = minTargetCardinality == 0;
						CdsArtifact.Builder targetEntityBuilder = this.imp(new CdsIdentifier(associationDefinition.targetSchemaName, associationDefinition.targetArtifactName), CdsArtifactKind.ENTITY,
								candidates, entityBuilder.getIdentifier());
						
						// Aliases map each key element under this association to its renamed form;
						// see getAliases.
						Map<String, String> aliases = new HashMap<>(
								this.getAliases(entityBuilder.getSchema(), entityBuilder.getTableName(),
										artifactElementDefinition.elementName, artifactElementDefinitions));
						
						CdsForeignKeyAssociation.Builder associationBuilder;
						// A maximum of exactly 1 gives a to-one builder; any other maximum gives
						// the to-many builder with the same arguments.
						if (associationDefinition.targetCardinalityMax == 1) {
							associationBuilder = new CdsForeignKeyAssociation.Builder(artifactElementDefinition.elementName,
									targetEntityBuilder,
									aliases, mayBeOptional);
						} else {
							associationBuilder = new CdsForeignKeyToManyAssociation.Builder(artifactElementDefinition.elementName,
									targetEntityBuilder,
									aliases, mayBeOptional);
						}
						
						associationBuilder.setDbColumns(dbColumns.stream().filter(c -> c.getName().startsWith(artifactElementDefinition.elementName + "."))
								.collect(Collectors.toSet()));
						associationBuilder.setIsKey(artifactElementDefinition.isKey).setIsNullable(artifactElementDefinition.isNullable);
						associationBuilder.addAnnotations(annotations);
						associationBuilder.setTargetCardinalities(minTargetCardinality, maxTargetCardinality);
						entityBuilder.addAssociationBuilder(associationBuilder.setPosition(position));
						position++;
						break;
					// Unmanaged associations carry the join condition and maximum cardinality
					// instead of aliases. Any other kind string adds no builder and does not
					// advance the position.
					case "UNMANAGED":
						mayBeOptional = (associationDefinition.targetCardinalityMin == 0);
						targetEntityBuilder = this.imp(new CdsIdentifier(associationDefinition.targetSchemaName, associationDefinition.targetArtifactName), CdsArtifactKind.ENTITY,
								candidates, entityBuilder.getIdentifier());
						
						CdsUnmanagedAssociation.Builder unmanagedAssociationBuilder = 
								new CdsUnmanagedAssociation.Builder(artifactElementDefinition.elementName, targetEntityBuilder,
										associationDefinition.targetCardinalityMax, associationDefinition.joinCondition);
						unmanagedAssociationBuilder.setDbColumns(dbColumns.stream().filter(c -> c.getName().startsWith(artifactElementDefinition.elementName + "."))
								.collect(Collectors.toSet()));
						unmanagedAssociationBuilder.setIsKey(artifactElementDefinition.isKey).setIsNullable(artifactElementDefinition.isNullable);
						unmanagedAssociationBuilder.addAnnotations(annotations);
						unmanagedAssociationBuilder.setTargetCardinalities(minTargetCardinality, maxTargetCardinality);
						entityBuilder.addAssociationBuilder(unmanagedAssociationBuilder.setPosition(position));
						position++;
					}
				}
				}
			}
		}
	}

	/**
	 * Imports the used scalar type through impScalar under this element's name and position, then
	 * picks the association's column in order: an exact-name match in dbColumns, else the first
	 * field column of the imported type, else a column generated from this definition when it has
	 * a SQL type name; otherwise none is set.
	 */
	private CdsScalarTypeAssociation.Builder generateScalarAssociationBuilder(int position,
			CdsArtifactDefinition artifactElementDefinition, Collection<DBColumn> dbColumns,
			Set<CdsAnnotation> annotations) {
		CdsArtifact.Builder targetScalarTypeBuilder = this.impScalar(position,
				new CdsIdentifier(artifactElementDefinition.usedArtifactSchema, artifactElementDefinition.usedArtifactName),
				artifactElementDefinition.elementName);

		CdsScalarTypeAssociation.Builder scalarBuilder = new CdsScalarTypeAssociation.Builder(artifactElementDefinition.elementName,
				targetScalarTypeBuilder, position);
		
		Optional<DBColumn> column = dbColumns.stream().filter(c -> c.getName().equals(artifactElementDefinition.elementName)).findAny();
		
		if (column.isPresent()) {
			scalarBuilder.setColumn(column.get());
		} else if (targetScalarTypeBuilder.getFields().size() > 0) {
			// That field column is the symbolic column built by addEntityElementsToScalar for this
			// element name and position.
			scalarBuilder.setColumn(targetScalarTypeBuilder.getFields().iterator().next().getDbColumn());
		} else if (artifactElementDefinition.sqlDataTypeName != null){
			// Columns generated here always have position 0, as generateDBColumnBuilder does not
			// take a position.
			scalarBuilder.setColumn(this.generateDBColumnBuilder(artifactElementDefinition).build());
		}
			
		scalarBuilder.setIsKey(artifactElementDefinition.isKey).setIsNullable(artifactElementDefinition.isNullable);
		scalarBuilder.addAnnotations(annotations);
		
		return scalarBuilder;
	}

	/**
	 * Imports the derived type as an artifact, with the parent so anonymous types become implicit,
	 * and links it to this element's columns.
	 */
	private CdsDerivedTypeAssociation.Builder generateDerivedAssociationBuilder(int position,
			CdsArtifactDefinition artifactElementDefinition, Collection<DBColumn> dbColumns,
			Set<CdsAnnotation> annotations, CdsIdentifier parentIdentifier,
			NavigableSet<CdsArtifactDefinition> candidates) {
		CdsArtifact.Builder targetDerivedTypeBuilder = this.imp(
				new CdsIdentifier(artifactElementDefinition.usedArtifactSchema, artifactElementDefinition.usedArtifactName), CdsArtifactKind.DERIVED_TYPE,
				candidates, parentIdentifier);
		
		CdsDerivedTypeAssociation.Builder derivedBuilder = new CdsDerivedTypeAssociation.Builder(artifactElementDefinition.elementName,
				targetDerivedTypeBuilder, position);
		
		// An exact-name column wins; only without one are prefixed columns taken, so element
		// "amount" with columns "amount.value" and "amount.currency" gets both.
		Set<DBColumn> dbColumnsDerived = dbColumns.stream().filter(c -> c.getName().equals(artifactElementDefinition.elementName))
				.collect(Collectors.toSet());
		if (dbColumnsDerived.size() == 0) {
			dbColumnsDerived = dbColumns.stream().filter(c -> c.getName().startsWith(artifactElementDefinition.elementName + ".") ).collect(Collectors.toSet());
		}
		
		if (artifactElementDefinition.sqlDataTypeName != null && !artifactElementDefinition.sqlDataTypeName.equals("")) {
			derivedBuilder.setScalarAssociation(true);
		}
		
		derivedBuilder.setDbColumns(dbColumnsDerived);
		derivedBuilder.setIsKey(artifactElementDefinition.isKey).setIsNullable(artifactElementDefinition.isNullable);
		derivedBuilder.setPosition(position);
		derivedBuilder.addAnnotations(annotations);
		return derivedBuilder;
	}

	/**
	 * Maps each key element under the association, for this schema and table and with
	 * auxElementInfo set, from its full name to auxElementInfo followed by the part from the
	 * second dot on.
	 */
	private Map<String, String> getAliases(String schema, String tableName, String associationName,
			List<CdsArtifactDefinition> artifactElementDefinitions) {
		Map<String, String> aliases = new HashMap<>();
		
		for (CdsArtifactDefinition aed : artifactElementDefinitions) {
			if (aed.schemaName.equals(schema) && aed.artifactName.equals(tableName) && aed.elementName.startsWith(associationName + ".")) {
				if (aed.auxElementInfo != null) {
					String alias = aed.elementName;
					int dotsFound = 0;
					int numberCharactersBeforeSecondDot;
					// The loop stops on the second dot or runs to the end. With aux "X", "a.b.c"
					// stops at index 3 and maps to "X.c"; "a.b" has one dot, reaches length 3 and
					// maps to "X".
					for (numberCharactersBeforeSecondDot = 0; numberCharactersBeforeSecondDot < aed.elementName.length(); numberCharactersBeforeSecondDot++) {
						char c = alias.charAt(numberCharactersBeforeSecondDot);
						if (c == '.') {
							dotsFound++;
							if (dotsFound == 2) {
								break;
							}
						}
					}
					aliases.put(aed.elementName, aed.auxElementInfo + alias.substring(numberCharactersBeforeSecondDot));
				}
			}
		}
		return aliases;
	}
	
	/**
	 * Only definitions that use a primitive type become columns, in list order and all at position
	 * 0.
	 */
	private List<DBColumn> getDBColumns(List<CdsArtifactDefinition> artifactElementDefinitions)  { 
		List<DBColumn.Builder> columnBuilders = new LinkedList<>();
		
		for (CdsArtifactDefinition aed : artifactElementDefinitions) {
			if (aed.usedArtifactKind.equals(CdsArtifactKind.PRIMITIVE_TYPE)) {
				columnBuilders.add(this.generateDBColumnBuilder(aed));
			}
		}
		return columnBuilders.stream().map(DBColumn.Builder::build).collect(Collectors.toList());
	}

	/**
	 * Chooses the column constructor by which type parameters are set, with -1 meaning unset; for
	 * example 10 and 2 pass both, 20 and -1 pass only 20, and -1 passes -1.
	 */
	private DBColumn.Builder generateDBColumnBuilder(CdsArtifactDefinition aed) {
		DBColumn.Builder columnBuilder;
		
		if (aed.typeParam1 > -1) {
			if (aed.typeParam2 > -1) {
				columnBuilder = new DBColumn.Builder(0, aed.elementName,
						CdsDataType.getFromSqlDataTypeName(aed.sqlDataTypeName, aed.typeParam1, aed.typeParam2),
						aed.typeParam1, aed.typeParam2, aed.isKey, aed.isNullable, aed.value);
			} else {
				columnBuilder = new DBColumn.Builder(0, aed.elementName,
						CdsDataType.getFromSqlDataTypeName(aed.sqlDataTypeName, aed.typeParam1, aed.typeParam2),
						aed.typeParam1, aed.isKey, aed.isNullable, aed.value);
			}
		} else {
			columnBuilder = new DBColumn.Builder(0, aed.elementName,
					CdsDataType.getFromSqlDataTypeName(aed.sqlDataTypeName, aed.typeParam1, aed.typeParam2), -1, aed.isKey, aed.isNullable, aed.value);
		}
		return columnBuilder;
	}

	/**
	 * Numbers the definitions that are column definitions for this table from 1, in candidate
	 * order. The TreeSet keeps the columns in DBColumn's own ordering and drops any that compare
	 * equal, while the counter still advances only for those added.
	 */
	public NavigableSet<DBColumn> getDBColumns(CdsIdentifier identifier) {
		NavigableSet<CdsArtifactDefinition> artifactsCandidates = this.cadManager
				.importArtifactAndChildren(identifier.getSchema(), identifier.getTableName());
		NavigableSet<DBColumn> columnArtifacts = new TreeSet<>();
		int counter = 1;
		for (CdsArtifactDefinition cdsArtifactDefinition : artifactsCandidates) {
			if (cdsArtifactDefinition.isColumnDefinitionFor(identifier.getTableName())) {
				columnArtifacts.add(new DBColumn(counter, cdsArtifactDefinition));
				counter++;
			}
		}
		return columnArtifacts;
	}
}
