/*
 * Association configuration that routes through a separate via entity: besides the inherited
 * target identifier it holds that entity's identifier, the name of an association on the target
 * side, and source and target field names. All of these start null and are filled only through
 * their setters, in any order.
 */
package com.sap.jds.cds.model.config;

import com.sap.jds.cds.model.CdsIdentifier;

public class CdsViaEntityConfiguration extends CdsAssociationConfiguration {
	
    private CdsIdentifier viaEntityIdentifier;
    private String targetAssociationName;
    private String sourceFieldName;
    private String targetFieldName;
    
    public CdsViaEntityConfiguration(CdsIdentifier identifier, String associationName) {
		super(identifier, associationName);
	}

	public void setViaEntityIdentifier(CdsIdentifier viaEntityIdentifier) {
		this.viaEntityIdentifier = viaEntityIdentifier;
	}

	public String getTargetAssociationName() {
		return targetAssociationName;
	}

	public void setTargetAssociationName(String targetAssociationName) {
		this.targetAssociationName = targetAssociationName;
	}
	
	public CdsIdentifier getViaEntityIdentifier() {
		return viaEntityIdentifier;
	}
	
	/**
	 * These via-entity getters dereference viaEntityIdentifier directly, so they throw
	 * NullPointerException until setViaEntityIdentifier has been called; unlike the target getters
	 * there is no table-name variant.
	 */
	public String getViaEntitySchema() {
		return viaEntityIdentifier.getSchema();
	}
	
	public String getViaEntityNamespace() {
		return viaEntityIdentifier.getNamespace();
	}	
	
	public String getViaEntityContext() {
		return viaEntityIdentifier.getContext();
	}
	
	public String getViaEntityName() {
		return viaEntityIdentifier.getEntityName();
	}
	
	public String getSourceFieldName() {
		return sourceFieldName;
	}
	
	public void setSourceFieldName(String sourceFieldName) {
		this.sourceFieldName = sourceFieldName;
	}

	public String getTargetFieldName() {
		return targetFieldName;
	}

	public void setTargetFieldName(String targetFieldName) {
		this.targetFieldName = targetFieldName;
	}

}
