/*
 * Wraps a CdsIdentifier with key and nullability flags, and forwards schema, namespace, context,
 * entity and table name lookups to that identifier.
 */
package com.sap.jds.cds.model.config;

import com.sap.jds.cds.model.CdsIdentifier;

public class CdsConfiguration {

	private final CdsIdentifier identifier;
	private boolean isKey;
	private boolean isNullable;

	/**
	 * New configurations start as non-key and nullable until the setters change them; the
	 * identifier is fixed here and not checked, so a null identifier makes every forwarding getter
	 * and toString throw.
	 */
	public CdsConfiguration(CdsIdentifier identifier) {
		this.isKey = false;
		this.isNullable = true;
		this.identifier = identifier;
	}

	public CdsIdentifier getIdentifier() {
		return identifier;
	}

	public String getSchema() {
		return identifier.getSchema();
	}

	public String getNamespace() {
		return identifier.getNamespace();
	}

	public String getContext() {
		return identifier.getContext();
	}

	public String getEntityName() {
		return identifier.getEntityName();
	}

	public String getTableName() {
		return identifier.getTableName();
	}

	public boolean isKey() {
		return isKey;
	}

	public void setIsKey(boolean isKey) {
		this.isKey = isKey;
	}

	public boolean isNullable() {
		return isNullable;
	}

	public void setIsNullable(boolean isNullable) {
		this.isNullable = isNullable;
	}

	@Override
	public String toString() {
		return identifier.toString();
	}

}
