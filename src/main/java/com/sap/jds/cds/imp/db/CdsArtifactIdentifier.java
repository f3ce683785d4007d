package com.sap.jds.cds.imp.db;

/**
 * CdsArtifactIdentifier holds the schema name, artifact name, and element name if referencing a column of the artifact.
 * toString() renders it as <schema:artifact[.element] (hashCode)>. Schema, artifact and element names are
 * compared case-sensitively.
 *
 */
public class CdsArtifactIdentifier implements Comparable<CdsArtifactIdentifier> {
    public final String schemaName;
    public final String artifactName;
    public final String elementName;

    private final String fullName;
    private final int hashCode;

    /**
     * All three names must be non-null; hashCode is computed eagerly and throws otherwise.
     */
    public CdsArtifactIdentifier(String schemaName, String artifactName, String elementName) {
	this.schemaName = schemaName;
	this.artifactName = artifactName;
	this.elementName = elementName;

	fullName = schemaName + "." + artifactName + "." + elementName;

	// Same formula in both constructors, so (s, a) and (s, a, "") are equal and hash alike.
	hashCode = ((629 + schemaName.hashCode())*37 + artifactName.hashCode())*37 + elementName.hashCode();
    }

    /**
     * Identifies the artifact itself; elementName is set to "".
     */
    public CdsArtifactIdentifier(String schemaName, String tableName) {
	this.schemaName = schemaName;
	this.artifactName = tableName;
	this.elementName = "";

	fullName = schemaName + "." + artifactName + ".";

	hashCode = ((629 + schemaName.hashCode())*37 + artifactName.hashCode())*37 + elementName.hashCode();
    }

    public int hashCode() {
	return hashCode;
    }

    public boolean equals(Object other) {
    	if (other == null) return false;
    	if (this == other) return true;
    	if (!CdsArtifactIdentifier.class.isAssignableFrom(other.getClass())) return false;

    	CdsArtifactIdentifier cast = (CdsArtifactIdentifier) other;

    	return schemaName.equals(cast.schemaName)
    		&& artifactName.equals(cast.artifactName)
    		&& elementName.equals(cast.elementName);
    }

    /**
     * Ignores elementName, matching an element with its artifact.
     */
    public boolean schemaArtifactEquals(CdsArtifactIdentifier that) {
		return schemaName.equals(that.schemaName)
			&& artifactName.equals(that.artifactName);
    }

    /**
     * An empty elementName denotes the artifact itself and is left out.
     */
    public String toString() {
    	if (elementName.equals(""))
    		return schemaName + ":" + artifactName + " (" + hashCode + ")";
    	else
    		return schemaName + ":" + artifactName + "." + elementName + " (" + hashCode + ")";
    }

	/**
	 * Compares the dotted full name lexicographically; a dot inside a name can make distinct ids
	 * compare equal.
	 */
	@Override
	public int compareTo(CdsArtifactIdentifier o) {
		return fullName.compareTo(o.fullName);
	}
}
