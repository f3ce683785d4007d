/*
 * Lists the kinds a CDS artifact can have, each with a readable name and an upper-case value.
 */
package com.sap.jds.cds.model;

public enum CdsArtifactKind {
	ENTITY ("entity", "ENTITY"),
	STRUCTURED_TYPE ("structured type", "STRUCTURED_TYPE"),
	VIEW ("view", "VIEW"),
	SCALAR_TYPE ("scalar type", "SCALAR_TYPE"),
	ASSOCIATION_ELEMENT ("association element", "ASSOCIATION_ELEMENT"),
	ASSOCIATION ("association", "ASSOCIATION"),
	CONTEXT ("context", "CONTEXT"),
	DERIVED_TYPE ("derived type", "DERIVED_TYPE"),
	ELEMENT ("element", "ELEMENT"),
	PARAMETER ("parameter", "PARAMETER"),
	PRIMITIVE_TYPE ("primitive type", "PRIMITIVE_TYPE"),
	ANNOTATION ("annotation", "ANNOTATION"),
	ENUM ("enum", "ENUM"),
	CONSTANT ("constant", "CONSTANT"),
	ARRAY_TYPE ("array type", "ARRAY_TYPE"),
	NULL("null", "NULL");
	
	private final String name;
	private final String value;
	
	private CdsArtifactKind(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	/**
	 * toString gives the readable name, for example "structured type" for STRUCTURED_TYPE, while
	 * getValue gives "STRUCTURED_TYPE".
	 */
	@Override
	public String toString() {
		return this.name;
	}
	
	public String getValue() {
		return this.value;
	}
}
