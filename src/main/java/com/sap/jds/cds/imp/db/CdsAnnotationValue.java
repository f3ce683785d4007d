/*
 * Immutable holder for one annotation row: the annotation's schema, its name and its value, as
 * fetchAnnotationValues reads them from SYS.CDS_ANNOTATION_VALUES.
 */
package com.sap.jds.cds.imp.db;

public class CdsAnnotationValue {
	public final String schema;
    public final String name;
    public final String value;

    public CdsAnnotationValue(String annotation_schema,
    						  String annotation_name,
    						  String annotation_value) {
        this.schema = annotation_schema;
        this.name = annotation_name;
        this.value = annotation_value;
    }
}
