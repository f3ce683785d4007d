/*
 * Entity element backed by at most one DB column, given at construction or left out.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CdsField extends CdsEntityElement {

    private static final long serialVersionUID = 7042674566970493905L;

    public CdsField(final int position, final String name, final boolean isKey, final boolean isNullable, final DBColumn dbColumn, final Set<CdsAnnotation> annotations) {
        super(position, name, isKey, isNullable, new HashSet<>(Arrays.asList(dbColumn)), annotations);
    }

    public CdsField(final int position, final String name, final boolean isKey, final boolean isNullable, final Set<CdsAnnotation> annotations) {
        super(position, name, isKey, isNullable, new HashSet<>(), annotations);
    }

    public DBColumn getDbColumn() {
        // first() returns the lowest-id column; for a field built without a column it throws
        // NoSuchElementException.
        return this.dbColumns.first();
    }

}
