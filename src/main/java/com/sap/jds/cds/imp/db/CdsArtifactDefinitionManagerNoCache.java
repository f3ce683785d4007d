/*
 * Implements the manager API with plain HashMaps and records children only for anonymous parents.
 * importArtifactAndChildren returns the fetched set directly on first use. getChildren and
 * getArtifactAndChildren both read childrenMultimap, so they return null for any parent that is
 * not anonymous. Rows go into directory, annotationDirectory and anonymousDirectory by full
 * identifier as the fetch reports them.
 */
package com.sap.jds.cds.imp.db;

import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class CdsArtifactDefinitionManagerNoCache extends CdsArtifactDefinitionManager {
    /**
     * Anonymous rows by identifier; a row is entered into childrenMultimap only when its parent
     * appears here.
     */
    protected HashMap<CdsArtifactIdentifier, CdsArtifactDefinition> anonymousDirectory = 
	new HashMap<CdsArtifactIdentifier, CdsArtifactDefinition>();

    protected HashMap<CdsArtifactIdentifier, CdsArtifactDefinition> annotationDirectory = 
	new HashMap<CdsArtifactIdentifier, CdsArtifactDefinition>();

    protected HashMap<CdsArtifactIdentifier, CdsArtifactDefinition> directory = 
	new HashMap<CdsArtifactIdentifier, CdsArtifactDefinition>();

    protected HashSet<CdsArtifactIdentifier> importedArtifactIds = new HashSet<CdsArtifactIdentifier>();

    /**
     * Key to the childrenMultimap is a full name consisting of schemaName, artifactName, and elementName.
     */
    protected ConcurrentHashMap<CdsArtifactIdentifier, NavigableSet<CdsArtifactDefinition>> childrenMultimap = 
	new ConcurrentHashMap<CdsArtifactIdentifier, NavigableSet<CdsArtifactDefinition>>();


    public CdsArtifactDefinitionManagerNoCache(Connection dbConnection) {
	super(dbConnection);
    }

    public CdsArtifactDefinition getArtifactDefinition(CdsArtifactIdentifier key) {
	if (directory.containsKey(key))
	    return directory.get(key);
	else {
	    fetchArtifactDefinitionsFromDatabase(key);
	    return directory.get(key);
	}
    }

    public NavigableSet<CdsArtifactDefinition> getChildren(CdsArtifactIdentifier key) {
	return childrenMultimap.get(key);
    }

    /**
     * Returns the same set as getChildren, or null when no anonymous-parent entry exists for the
     * key.
     */
    public NavigableSet<CdsArtifactDefinition> getArtifactAndChildren(CdsArtifactIdentifier key) {
	return childrenMultimap.get(key);
    }

    public NavigableSet<CdsArtifactDefinition> importArtifactAndChildren(String schema, String tableName) {
	CdsArtifactIdentifier artifactId = new CdsArtifactIdentifier(schema, tableName);

	// childrenMultimap holds only anonymous parents, so for other artifacts this test fails and
	// each call fetches again.
	if (childrenMultimap.containsKey(artifactId))
	    return getArtifactAndChildren(artifactId);
	else {
	    importedArtifactIds.add(artifactId);
	    // The fetched set is ordered by ordinal number and holds every row the query returned,
	    // annotation rows included.
	    return fetchArtifactDefinitionsFromDatabase(artifactId);
	}
    }

    public void prefetchContext(String schema, String contextName) {
	importArtifactAndChildren(schema, contextName);
    }


    protected void addArtifactToDirectory(CdsArtifactDefinition artifact) {
	CdsArtifactIdentifier id = artifact.getIdentifier();

	switch (artifact.artifactKind) {
	case ANNOTATION:
	    annotationDirectory.put(id, artifact);
	    break;

	default:
	    directory.put(id, artifact);

	    CdsArtifactIdentifier parentId = artifact.getParentIdentifier();

	    // The parent must be registered before its children arrive: rows are handled in result-set
	    // order, so a child that precedes its anonymous parent is not recorded as a child.
	    if (artifact.isAnonymous) {
		anonymousDirectory.put(id, artifact);
	    }

	    if (anonymousDirectory.containsKey(parentId)) {
		if (!childrenMultimap.containsKey(parentId)) {
		    childrenMultimap.put(parentId, new TreeSet<CdsArtifactDefinition>());
		}

		childrenMultimap.get(parentId).add(artifact);
	    }
	}
    }

    /**
     * Returns null when the fetched rows contain no ANNOTATION row keyed (schema, name, "").
     */
    public CdsArtifactDefinition importAnnotation(String annotation_schema, String annotation_name) {
	importArtifactAndChildren(annotation_schema, annotation_name);

	return annotationDirectory.get(new CdsArtifactIdentifier(annotation_schema, annotation_name));
    }
}
