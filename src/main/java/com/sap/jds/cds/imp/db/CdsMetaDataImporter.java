/*
 * Lists CDS artifact names for one schema from the SYS.CDS_ARTIFACT_NAMES catalog over a JDBC
 * connection, and turns each name into an artifact by passing a CdsIdentifier to the import
 * manager's imp method. Every name query goes through executeSimpleQuery, which binds up to two
 * string parameters and collects the first column of each row. The artifact methods build on those
 * name lists, and the filtered variants build on the artifact sets by checking annotation values.
 * With the two-argument constructor the connection is also handed to the database importer; once
 * cleanup closes it, prepareStatement fails and each query throws a DB-typed JdsException.
 */
package com.sap.jds.cds.imp.db;

import com.sap.jds.cds.imp.CdsImportManager;
import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.annotations.CdsAnnotation;
import com.sap.jds.importer.JdsException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CdsMetaDataImporter {

	private final Connection conn;
	private final String schema;
	private CdsImportManager cim;
	
	public CdsMetaDataImporter(Connection conn, String schema) {
		this.conn = conn;
		this.schema = schema;
		this.cim = new CdsImportManager();
		this.cim.setImporter(new CdsDatabaseImporter(conn));
	}

	public CdsMetaDataImporter(Connection conn, String schema, CdsImportManager importManager) {
		this.conn = conn;
		this.schema = schema;
		// The given manager is used as is, and unlike the two-argument constructor no importer is
		// set on it here.
		this.cim = importManager;
	}

	public List<String> getCdsNamespaces() {
		// Namespaces are the names of artifacts of kind CONTEXT in this schema.
		String query = "SELECT ARTIFACT_NAME FROM SYS.CDS_ARTIFACT_NAMES WHERE ARTIFACT_KIND = 'CONTEXT' AND SCHEMA_NAME = ?";
		return executeSimpleQuery(query, this.schema);
	}

	/**
	 * The CdsIdentifier helpers split each entity name into a local name, and then into a context
	 * and an entity name. The namespace argument itself, not one parsed from the name, goes into
	 * each identifier. The LinkedList keeps the row order of the query.
	 */
	public List<CdsArtifact> getCdsEntitiesInNamespace(String namespace) throws JdsException {
		List<CdsArtifact> entities = new LinkedList<>();
		Iterator<String> iterator = getEntitiesInNamespace(namespace).iterator();
		while(iterator.hasNext()) {
			String fullname = iterator.next();
			String localName = CdsIdentifier.extractLocalName(fullname);
			entities.add(cim.imp(new CdsIdentifier(this.schema, namespace, CdsIdentifier.extractContextName(localName), CdsIdentifier.extractEntityName(localName))));
		}
		return entities;
	}
	
	/**
	 * Unlike the namespace variant, this parses each artifact's namespace out of its full name, so
	 * one call covers every namespace in the schema.
	 */
	public List<CdsArtifact> getCdsEntitiesInSchema() throws JdsException {
		List<CdsArtifact> entities = new LinkedList<>();
		Iterator<String> iterator = getEntitiesInSchema().iterator();
		while(iterator.hasNext()) {
			String fullname = iterator.next();
			String namespace = CdsIdentifier.extractNamespace(fullname);
			String localName = CdsIdentifier.extractLocalName(fullname);
			entities.add(cim.imp(new CdsIdentifier(this.schema, namespace, CdsIdentifier.extractContextName(localName), CdsIdentifier.extractEntityName(localName))));
		}
		return entities;
	}
	
	/**
	 * Same steps as getCdsEntitiesInSchema, but over names of kind VIEW.
	 */
	public List<CdsArtifact> getCdsViewsInSchema() throws JdsException {
		List<CdsArtifact> entities = new LinkedList<>();
		Iterator<String> iterator = getViewsInSchema().iterator();
		while(iterator.hasNext()) {
			String fullname = iterator.next();
			String namespace = CdsIdentifier.extractNamespace(fullname);
			String localName = CdsIdentifier.extractLocalName(fullname);
			entities.add(cim.imp(new CdsIdentifier(this.schema, namespace, CdsIdentifier.extractContextName(localName), CdsIdentifier.extractEntityName(localName))));
		}
		return entities;
	}

	/**
	 * The LIKE pattern is the namespace followed by "::%", so for namespace "a.b" only names
	 * beginning with "a.b::" match. Both entities and views are returned.
	 */
	public List<String> getEntitiesAndViewsInNamespace(String namespace) {
		String query = "SELECT ARTIFACT_NAME FROM SYS.CDS_ARTIFACT_NAMES WHERE ARTIFACT_KIND IN ('ENTITY', 'VIEW') AND ARTIFACT_NAME LIKE ? AND SCHEMA_NAME = ?";
		return executeSimpleQuery(query, namespace + "::%", this.schema);
	}
	
	public List<String> getEntitiesInNamespace(String namespace) {
		String query = "SELECT ARTIFACT_NAME FROM SYS.CDS_ARTIFACT_NAMES WHERE ARTIFACT_KIND = 'ENTITY' AND ARTIFACT_NAME LIKE ? AND SCHEMA_NAME = ?";
		return executeSimpleQuery(query, namespace + "::%", this.schema);
	}

	/**
	 * Queries the schema passed in rather than the one given to the constructor.
	 */
	@Deprecated
	public List<String> getEntitiesInSchema(String schema) {
		String query = "SELECT ARTIFACT_NAME FROM SYS.CDS_ARTIFACT_NAMES WHERE ARTIFACT_KIND = 'ENTITY' AND SCHEMA_NAME = ?";
		return executeSimpleQuery(query, schema);
	}

	public List<String> getEntitiesInSchema() {
		String query = "SELECT ARTIFACT_NAME FROM SYS.CDS_ARTIFACT_NAMES WHERE ARTIFACT_KIND = 'ENTITY' AND SCHEMA_NAME = ?";
		return executeSimpleQuery(query, this.schema);
	}

	/**
	 * Like the deprecated entity query, this uses the schema argument, not the constructor's
	 * schema.
	 */
	@Deprecated
	public List<String> getViewsInSchema(String schema) {
		String query = "SELECT ARTIFACT_NAME FROM SYS.CDS_ARTIFACT_NAMES WHERE ARTIFACT_KIND = 'VIEW' AND SCHEMA_NAME = ?";
		return executeSimpleQuery(query, schema);
	}

	public List<String> getViewsInSchema() {
		String query = "SELECT ARTIFACT_NAME FROM SYS.CDS_ARTIFACT_NAMES WHERE ARTIFACT_KIND = 'VIEW' AND SCHEMA_NAME = ?";
		return executeSimpleQuery(query, this.schema);
	}

	/**
	 * A failed query throws a DB-typed JdsException. A null parameter is left unbound rather than
	 * set to SQL NULL.
	 */
	private List<String> executeSimpleQuery(String query, String parameter) {
		List<String> result = new ArrayList<>();
		try (PreparedStatement statement = conn.prepareStatement(query)) {
			if (parameter != null) {
				statement.setString(1,  parameter);
			}
			// Closing the statement at the end of the try block also closes this ResultSet under
			// JDBC rules.
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} catch (SQLException e) {
			// No throws clause is declared, so JdsException must be unchecked. Callers such as
			// getCdsNamespaces pass it on without declaring it.
			throw new JdsException(e.getMessage(), JdsException.ExceptionType.DB);
		}
		return result;
	}
	
	/**
	 * Same contract as the one-parameter form: each null parameter is left unbound, and SQL errors
	 * throw a DB-typed JdsException.
	 */
	private List<String> executeSimpleQuery(String query, String parameter1, String parameter2) {
		List<String> result = new ArrayList<>();
		try (PreparedStatement statement = conn.prepareStatement(query)) {
			// Parameters bind to positions 1 and 2 in argument order, so the placeholders in the
			// query must match that order. For example, getEntitiesInNamespace passes the LIKE
			// pattern first and the schema second.
			if (parameter1 != null) {
				statement.setString(1,  parameter1);
			}
			if (parameter2 != null) {
				statement.setString(2,  parameter2);
			}
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new JdsException(e.getMessage(), JdsException.ExceptionType.DB);
		}
		return result;
	}
	
	/**
	 * Wraps each entity name of the given schema in a CdsIdentifier with that schema and imports
	 * it. The HashSet drops artifacts that are equal, and CdsArtifact bases equality on the
	 * identifier alone.
	 */
	@Deprecated
	public Set<CdsArtifact> getEntityArtifactsInContainer(String containerName) {
		Set<CdsArtifact> artifacts = new HashSet<>();
		Iterator<String> iterator = getEntitiesInSchema(containerName).iterator();
		while(iterator.hasNext()) {
			artifacts.add(cim.imp(new CdsIdentifier(containerName, iterator.next())));
		}
		return artifacts;
	}
	
	/**
	 * Same as the deprecated form, but with the schema given to the constructor.
	 */
	public Set<CdsArtifact> getEntityArtifactsInContainer() {
		Set<CdsArtifact> artifacts = new HashSet<>();
		Iterator<String> iterator = getEntitiesInSchema().iterator();
		while(iterator.hasNext()) {
			artifacts.add(cim.imp(new CdsIdentifier(this.schema, iterator.next())));
		}
		return artifacts;
	}

	/**
	 * An entity is kept as soon as one of its annotation values contains annotationFilter, and the
	 * inner loop then stops. An entity without annotations is never kept.
	 */
	@Deprecated
	public Set<CdsArtifact> getEntityArtifactsInContainer(String containerName, String annotationFilter) {
		Set<CdsArtifact> artifacts = new HashSet<>();
		Iterator<CdsArtifact> iterator = getEntityArtifactsInContainer(containerName).iterator();
		while(iterator.hasNext()) {
			CdsArtifact candidate = iterator.next();
			Iterator<CdsAnnotation> annotationsIterator = candidate.getAnnotations().iterator(); 
			while(annotationsIterator.hasNext()) {
				CdsAnnotation annotation = annotationsIterator.next();
				if (annotation.getValue().contains(annotationFilter)) {
					artifacts.add(candidate);
					break;
				}
			}
		}
		return artifacts;
	}
	
	/**
	 * Applies the same annotation-value test as the deprecated form, to the entities of the
	 * constructor's schema.
	 */
	public Set<CdsArtifact> getEntityArtifactsInContainerFiltered(String annotationFilter) {
		Set<CdsArtifact> artifacts = new HashSet<>();
		Iterator<CdsArtifact> iterator = getEntityArtifactsInContainer().iterator();
		while(iterator.hasNext()) {
			CdsArtifact candidate = iterator.next();
			Iterator<CdsAnnotation> annotationsIterator = candidate.getAnnotations().iterator(); 
			while(annotationsIterator.hasNext()) {
				CdsAnnotation annotation = annotationsIterator.next();
				if (annotation.getValue().contains(annotationFilter)) {
					artifacts.add(candidate);
					break;
				}
			}
		}
		return artifacts;
	}
	
	/**
	 * The name is passed whole to CdsIdentifier with this schema, not split into namespace and
	 * context as in getCdsEntitiesInSchema.
	 */
	public CdsArtifact getEntityArtifact(String artifactName) {
		return cim.imp(new CdsIdentifier(this.schema, artifactName));
	}
	
	/**
	 * A connection that is already closed is left alone, and a SQLException while closing is
	 * printed instead of thrown.
	 */
	public void cleanup() {
		try {
			if (! conn.isClosed()) {
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
