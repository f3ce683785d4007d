/*
 * Models a field that also carries an extra string, aux. Either constructor stores aux after
 * delegating to CdsField, one with a DB column and one without.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;

import java.util.Set;

public class CdsParameter extends CdsField
{
	private static final long serialVersionUID = -3594207574519232695L;
	
	private String aux;

	public CdsParameter(int position, String name, boolean isKey, boolean isNullable, DBColumn dbColumn, Set<CdsAnnotation> annotations, String aux)
	{
		super(position, name, isKey, isNullable, dbColumn, annotations);
		this.aux = aux;
	}

	/**
	 * Uses the CdsField constructor that takes no DBColumn.
	 */
	public CdsParameter(int position, String name, boolean isKey, boolean isNullable, Set<CdsAnnotation> annotations, String aux)
	{
		super(position, name, isKey, isNullable, annotations);
		this.aux = aux;
	}

	public String getAux()
	{
		return aux;
	}
}
