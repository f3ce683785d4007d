/*
 * Holds an association's name and the identifier of its target entity, on top of the source
 * identifier kept by the base class; subclasses add the details of each way the association is
 * joined.
 */
package com.sap.jds.cds.model.config;

import com.sap.jds.cds.model.CdsIdentifier;

public abstract class CdsAssociationConfiguration extends CdsConfiguration {
    
    private String associationName;
    private CdsIdentifier targetIdentifier;

	public CdsAssociationConfiguration(CdsIdentifier identifier, String associationName) {
		super(identifier);
		this.associationName = associationName;
	}
	
	public String getAssociationName() {
		return associationName;
	}
	public void setAssociationName(String associationName) {
		this.associationName = associationName;
	}
	
	public CdsIdentifier getTargetIdentifier() {
		return targetIdentifier;
	}

	public void setTargetIdentifier(CdsIdentifier targetIdentifier) {
		this.targetIdentifier = targetIdentifier;
	}
	
	/**
	 * Each target getter reads through targetIdentifier, which the constructor leaves null, so
	 * setTargetIdentifier must be called first or these throw NullPointerException.
	 */
	public String getTargetSchema() {
		return targetIdentifier.getSchema();
	}
	
	public String getTargetNamespace() {
		return targetIdentifier.getNamespace();
	}	
	
	public String getTargetContext() {
		return targetIdentifier.getContext();
	}
	
	public String getTargetEntityName() {
		return targetIdentifier.getEntityName();
	}	
	
	public String getTargetTableName() {
		return targetIdentifier.getTableName();
	}	
}
