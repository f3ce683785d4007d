/*
 * Association builder contract plus one call setting both target cardinalities together.
 */
package com.sap.jds.cds.model.assoc;

public interface CdsCardinalityAssociationBuilder extends CdsAssociationBuilder {

	void setTargetCardinalities(int minTargetCardinality, int maxTargetCardinality);

}
