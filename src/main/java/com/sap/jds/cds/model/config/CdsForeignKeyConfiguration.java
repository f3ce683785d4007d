/*
 * Association configuration that adds a foreign key string, which stays null until setForeignKey
 * is called; target details come from the inherited target identifier.
 */
package com.sap.jds.cds.model.config;

import com.sap.jds.cds.model.CdsIdentifier;

public class CdsForeignKeyConfiguration extends CdsAssociationConfiguration {
    
    private String foreignKey;

	public CdsForeignKeyConfiguration(CdsIdentifier identifier, String associationName) {
		super(identifier, associationName);
	}
	
	public String getForeignKey() {
		return foreignKey;
	}
	public void setForeignKey(String foreignKey) {
		this.foreignKey = foreignKey;
	}
	
}
