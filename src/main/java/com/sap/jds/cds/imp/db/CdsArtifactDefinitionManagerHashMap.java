/*
 * Caches fetched rows in concurrent maps. directory holds rows by full identifier,
 * annotationDirectory holds ANNOTATION rows, and childrenDirectory groups each other row under its
 * parent identifier and under its artifact's element-less identifier. importArtifactAndChildren
 * fetches an artifact on first use and answers from the maps after that. getChildren and
 * getArtifactAndChildren never query the database, so they find nothing until an import or
 * getArtifactDefinition has fetched the artifact.
 */
package com.sap.jds.cds.imp.db;

import com.sap.jds.cds.model.CdsArtifactKind;

import java.sql.Connection;
import java.util.HashSet;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class CdsArtifactDefinitionManagerHashMap extends CdsArtifactDefinitionManager {
    protected ConcurrentHashMap<CdsArtifactIdentifier, CdsArtifactDefinition> directory = 
	new ConcurrentHashMap<CdsArtifactIdentifier, CdsArtifactDefinition>();

    protected ConcurrentHashMap<CdsArtifactIdentifier, CdsArtifactDefinition> annotationDirectory = 
	new ConcurrentHashMap<CdsArtifactIdentifier, CdsArtifactDefinition>();


    protected HashSet<CdsArtifactIdentifier> importedArtifactIds = new HashSet<CdsArtifactIdentifier>();

    protected ConcurrentHashMap<CdsArtifactIdentifier, NavigableSet<CdsArtifactDefinition>> childrenDirectory = 
	new ConcurrentHashMap<CdsArtifactIdentifier, NavigableSet<CdsArtifactDefinition>>();


    public CdsArtifactDefinitionManagerHashMap(Connection dbConnection) {
	super(dbConnection);
    }

    /**
     * On a miss, the whole artifact is fetched and the key looked up again; it returns null if the
     * key is still absent, for example for an ANNOTATION row.
     */
    public CdsArtifactDefinition getArtifactDefinition(CdsArtifactIdentifier key) {
	if (directory.containsKey(key))
	    return directory.get(key);
	else {
	    fetchArtifactDefinitionsFromDatabase(key);
	    return directory.get(key);
	}
    }

    public NavigableSet<CdsArtifactDefinition> getChildren(CdsArtifactIdentifier key) {
	return childrenDirectory.get(key);
    }

    /**
     * Merges the artifact row, its annotation row and its children into one set ordered by ordinal
     * number; it returns an empty set, never null.
     */
    public NavigableSet<CdsArtifactDefinition> getArtifactAndChildren(CdsArtifactIdentifier key) {
	NavigableSet<CdsArtifactDefinition> returnValues = new TreeSet<CdsArtifactDefinition>();

	if (directory.containsKey(key)) {
	    returnValues.add(directory.get(key));
	}

	if (annotationDirectory.containsKey(key)) {
	    returnValues.add(annotationDirectory.get(key));
	}
	    
	NavigableSet<CdsArtifactDefinition> children = childrenDirectory.get(key);

	if (null != children) {
	    returnValues.addAll(children);
	}
	
	return returnValues;
    }

    public NavigableSet<CdsArtifactDefinition> importArtifactAndChildren(String schema, String tableName) {
	CdsArtifactIdentifier artifactId = new CdsArtifactIdentifier(schema, tableName);

	// An existing children entry marks the artifact as fetched. A fetch that yields only
	// ANNOTATION rows creates no such entry, so later calls for that artifact query the database
	// again.
	if (childrenDirectory.containsKey(artifactId))
	    return getArtifactAndChildren(artifactId);
	else {
	    importedArtifactIds.add(artifactId);
	    fetchArtifactDefinitionsFromDatabase(artifactId);

	    return getArtifactAndChildren(artifactId);
	}
    }

    public void prefetchContext(String schema, String contextName) {
	importArtifactAndChildren(schema, contextName);
    }


    protected void addArtifactToDirectory(CdsArtifactDefinition artifact) {
	CdsArtifactIdentifier id = artifact.getIdentifier();

	if (artifact.artifactKind.equals(CdsArtifactKind.ANNOTATION)) {
	    annotationDirectory.put(id, artifact);
	}

	else {
	    // Filing each row also under (schema, artifact, "") collects all rows of an artifact under
	    // the key that importArtifactAndChildren uses. Example: a row (S, T, C) with parent (S, T,
	    // "") has two equal keys, so it lands once in T's set.
	    CdsArtifactIdentifier pseudoParentId = new CdsArtifactIdentifier(id.schemaName, id.artifactName);
	    CdsArtifactIdentifier parentId = artifact.getParentIdentifier();


	    // Sets are created lazily as TreeSets, so each group's children stay ordered by ordinal
	    // number.
	    if (!childrenDirectory.containsKey(parentId))
		childrenDirectory.put(parentId, new TreeSet<CdsArtifactDefinition>());

	    childrenDirectory.get(parentId).add(artifact);
	    
	    if (!childrenDirectory.containsKey(pseudoParentId))
		childrenDirectory.put(pseudoParentId, new TreeSet<CdsArtifactDefinition>());
	    
	    childrenDirectory.get(pseudoParentId).add(artifact);

	    directory.put(id, artifact);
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
