/*
 * Shares one JDBC connection with subclasses and defines the lookup API they implement.
 * fetchArtifactDefinitionsFromDatabase runs the table function and passes each row to the subclass
 * hook addArtifactToDirectory, so subclass lookups only see rows that a fetch has already indexed.
 * fetchAnnotationValues and getAssociationDefinition query system views directly and keep nothing.
 * cleanup closes the shared connection, after which queries through this manager fail with
 * JdsException.
 */
package com.sap.jds.cds.imp.db;

import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.importer.JdsException;
import com.sap.jds.logging.JdsTextOutputFormatter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * Fetch artifact definitions from the database via CDS_ARTIFACT_DEFINITION and return them
 * ordered by their ordinal number. Subclasses decide how fetched definitions are kept.
 */
public abstract class CdsArtifactDefinitionManager {
    /**
     * Held for the manager's lifetime and closed by cleanup.
     */
    protected final Connection connection;

    public CdsArtifactDefinitionManager(Connection connection) {
    	this.connection = connection;
    }

    public abstract NavigableSet<CdsArtifactDefinition> getChildren(CdsArtifactIdentifier key);
    public abstract NavigableSet<CdsArtifactDefinition> getArtifactAndChildren(CdsArtifactIdentifier key);

    public abstract CdsArtifactDefinition getArtifactDefinition(CdsArtifactIdentifier key);
    public abstract NavigableSet<CdsArtifactDefinition> importArtifactAndChildren(String schema, String tableName);

    public abstract void prefetchContext(String schema, String contextName);
    public abstract CdsArtifactDefinition importAnnotation(String annotation_schema, String annotation_name);
    
    /**
     * Called once per fetched row, in result-set order, before the fetch returns.
     */
    protected abstract void addArtifactToDirectory(CdsArtifactDefinition artifactDefinition);


    /**
     * Find and return artifact definitions from the database. Each definition found is also
     * handed to addArtifactToDirectory.
     *
     * @param artifactId	Schema name/Artifact name combination to find.
     * @return				All artifact definitions for the given schemaName/artifactName combination
     *
     */
    protected NavigableSet<CdsArtifactDefinition> fetchArtifactDefinitionsFromDatabase(CdsArtifactIdentifier artifactId) {
        // Closing the statement also closes its result set.
        try (PreparedStatement statement = connection.prepareStatement(
					"SELECT " +
				    CdsArtifactDefinition.getSelectString() +
				    " FROM CDS_ARTIFACT_DEFINITION(?, ?)")) {

		    // Only the schema and artifact name are bound and the identifier's elementName is
		    // ignored, so fetching by an element key loads every row of the whole artifact.
		    statement.setString(1, artifactId.schemaName);
		    statement.setString(2, artifactId.artifactName);

		    ResultSet resultSet = statement.executeQuery();

		    // The set orders rows by ordinal number; a row whose ordinal repeats an earlier one is
		    // left out of the returned set, but it is still passed to addArtifactToDirectory.
		    TreeSet<CdsArtifactDefinition> artifacts = new TreeSet<CdsArtifactDefinition>();

		    while (resultSet.next()) {
		        CdsArtifactDefinition cad = new CdsArtifactDefinition(resultSet);

		        artifacts.add(cad);

		        addArtifactToDirectory(cad);
		    }

		    return artifacts;
        }

        catch (SQLException e) {
        	// The message is built by createEntityMessage for the schema and artifact, and the
        	// exception is typed DB.
        	throw new JdsException(
        		JdsTextOutputFormatter.createEntityMessage(
        				"entity/structured type import failed\n" + e.getMessage(), new CdsIdentifier(artifactId.schemaName, artifactId.artifactName)),
        		JdsException.ExceptionType.DB);
        }
    }
    
    /**
     * Returns an empty list when nothing matches; a failed query throws a DB-typed JdsException.
     */
    public List<CdsAnnotationValue> fetchAnnotationValues(String schemaName,String artifactName, String elementName) {
    	List<CdsAnnotationValue> annValues = new ArrayList<>() ;
    	try (PreparedStatement statement = connection.prepareStatement(
					"SELECT ANNOTATION_SCHEMA_NAME, ANNOTATION_NAME, VALUE FROM SYS.CDS_ANNOTATION_VALUES "
		    		+ "WHERE SCHEMA_NAME = ? AND ARTIFACT_NAME = ? AND ELEMENT_NAME=?")) {

		    statement.setString(1, schemaName);
		    statement.setString(2, artifactName);
		    statement.setString(3, elementName);

		    ResultSet result = statement.executeQuery();
		    while (result.next()) {
		    	String schema = result.getString(1);
		    	String name = result.getString(2);
		    	String value = result.getString(3);
		    	CdsAnnotationValue annotationValue = new CdsAnnotationValue(schema, name, value);
		    	annValues.add(annotationValue);
		    }
        }
        catch (SQLException e) {
        	throw new JdsException(e.getMessage(), JdsException.ExceptionType.DB);
        }
		return annValues;
    }

    /**
     * The element's used artifact schema and name are taken as the association's schema and name
     * in SYS.CDS_ASSOCIATIONS.
     */
    public CdsAssociationDefinition getAssociationDefinition(CdsArtifactDefinition artifactElementDefinition) {
    	try (PreparedStatement statement = connection.prepareStatement(
			    "SELECT associations.TARGET_ARTIFACT_SCHEMA_NAME, associations.TARGET_ARTIFACT_NAME, " +
			    "associations.ASSOCIATION_KIND, " +
			    "associations.TARGET_CARDINALITY_MIN, associations.TARGET_CARDINALITY_MAX, " +
			    "associations.JOIN_CONDITION " +
			    "FROM SYS.CDS_ASSOCIATIONS AS associations " +
			    "WHERE associations.SCHEMA_NAME=? AND associations.ASSOCIATION_NAME= ?" )) {

		    statement.setString(1, artifactElementDefinition.usedArtifactSchema);
		    statement.setString(2, artifactElementDefinition.usedArtifactName);

		    ResultSet targetResultSet = statement.executeQuery();
		    // Expects at least one matching row; only the first row is read.
		    targetResultSet.next();
		    String targetSchemaName = targetResultSet.getString(1);
		    String targetArtifactName = targetResultSet.getString(2);
		    String associationKind = targetResultSet.getString(3);
		    int targetCardinalityMin = targetResultSet.getInt(4);
		    int targetCardinalityMax = targetResultSet.getInt(5);
		    String joinCondition = targetResultSet.getString(6);

		    return new CdsAssociationDefinition(
				    targetSchemaName,
					targetArtifactName,
					associationKind,
					targetCardinalityMin,
					targetCardinalityMax,
					joinCondition);
	    }

	    catch (SQLException e) {
	    	// Unlike the other queries, this exception is thrown without an ExceptionType.
	    	throw new JdsException(e.getMessage());
	    }
    }
	
    public void cleanup() {
        try {
            // The isClosed check lets cleanup be called more than once without closing twice.
            if (!connection.isClosed()) connection.close();
        }

        catch (SQLException e) {
       		throw new JdsException("Error closing database connection: "+e.toString());        
        }
    }
}
