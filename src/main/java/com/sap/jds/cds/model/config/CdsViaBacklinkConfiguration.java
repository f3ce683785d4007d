/*
 * Association configuration that adds the name of an association on the target side, held as a
 * plain string that is null until setTargetAssociationName is called.
 */
package com.sap.jds.cds.model.config;

import com.sap.jds.cds.model.CdsIdentifier;

public class CdsViaBacklinkConfiguration extends CdsAssociationConfiguration {
    
    private String targetAssociationName;
    
    public CdsViaBacklinkConfiguration(CdsIdentifier identifier, String associationName) {
		super(identifier, associationName);
	}

	public String getTargetAssociationName() {
		return targetAssociationName;
	}

	public void setTargetAssociationName(String targetAssociationName) {
		this.targetAssociationName = targetAssociationName;
	}
}
