/*
 * Association that carries its own DB columns and a scalar flag. Its builder keeps columns sorted
 * by column id and builds with mayBeOptional fixed to false, so isOptional always returns false
 * for these associations.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CdsDerivedTypeAssociation extends CdsAssociation {
    private final boolean isScalar;

    private static final long serialVersionUID = -4254365851765204480L;

    protected CdsDerivedTypeAssociation(final int position, final String name, final CdsArtifact source,
            final CdsArtifact.Builder targetBuilder, final Map<CdsIdentifier, CdsArtifact> builtEntities,
            final boolean isKey, final boolean isNullable, final Set<DBColumn> dbColumns, final boolean mayBeOptional,
            final Set<CdsAnnotation> annotations, final boolean isScalar) {
        super(position, name, source, targetBuilder, builtEntities, isKey, isNullable, dbColumns, mayBeOptional,
                annotations);
        this.isScalar = isScalar;
    }

    /**
     * @return the isScalar
     */
    public boolean isScalar() {
        return this.isScalar;
    }

    public static class Builder extends CdsAssociation.Builder {
        /**
         * The TreeSet uses DBColumn's id ordering, so among columns sharing an id only the first
         * added is kept.
         */
        protected Set<DBColumn> columns = new TreeSet<>();
        protected boolean isScalarAssociation = false;

        public Builder(final String name, final CdsArtifact.Builder targetBuilder, final int position) {
            super(name, targetBuilder, position);
        }

        @Override
        public CdsAssociation build(final Map<CdsIdentifier, CdsArtifact> builtEntities) {
            checkArguments();

            // The position must be set beforehand or checkArguments throws IllegalStateException;
            // the columns set is copied again by the base element constructor.
            return new CdsDerivedTypeAssociation(this.position, this.name, this.source, this.targetBuilder,
                    builtEntities, this.isKey, this.isNullable, this.columns, false, this.annotations,
                    this.isScalarAssociation);
        }

        public Builder setDbColumns(final Set<DBColumn> columns) {
            // Replaces rather than extends earlier columns by copying into a fresh TreeSet, so
            // later changes to the caller's set do not reach the builder.
            this.columns = new TreeSet<>();
            this.columns.addAll(columns);
            return this;
        }

        /**
         * Returns nothing, unlike the other setters, so it cannot be chained.
         */
        public void setScalarAssociation(final boolean isScalar) {
            this.isScalarAssociation = isScalar;
        }

    }

}
