/*
 * Holds the target of an association as getAssociationDefinition reads it: the target schema and
 * artifact, the association kind, the minimum and maximum target cardinality, and the join
 * condition.
 */
package com.sap.jds.cds.imp.db;

public class CdsAssociationDefinition {
    public final String targetSchemaName;
    public final String targetArtifactName;
    public final String associationKind;
    public final int targetCardinalityMin;
    public final int targetCardinalityMax;
    public final String joinCondition;

    public CdsAssociationDefinition(
	    String targetSchemaName, String targetArtifactName,
	    String associationKind,
	    int targetCardinalityMin, int targetCardinalityMax,
	    String joinCondition) {

	this.targetSchemaName = targetSchemaName;
	this.targetArtifactName = targetArtifactName;

	this.associationKind = associationKind;

	this.targetCardinalityMin = targetCardinalityMin;
	this.targetCardinalityMax = targetCardinalityMax;

	this.joinCondition = joinCondition;
    }
    
    /**
     * instanceof also accepts subclasses. The string fields of this object are dereferenced
     * without null checks, so they must be non-null.
     */
    public boolean equals(Object other) {
    	if (other == null) return false;
    	
    	if (other instanceof CdsAssociationDefinition) {
    		CdsAssociationDefinition that = (CdsAssociationDefinition) other;
    		
    		return targetSchemaName.equals(that.targetSchemaName)
    			&& targetArtifactName.equals(that.targetArtifactName)
    			&& associationKind.equals(that.associationKind)
    			&& targetCardinalityMin == that.targetCardinalityMin
    			&& targetCardinalityMax == that.targetCardinalityMax
    			&& joinCondition.equals(that.joinCondition);
    	}
    	
    	else
    		return false;
    }
}
