package com.sap.jds.cds.imp;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.importer.JdsException;

/**
 * The Common Interface for an import of CDS Definitions, i.e. <code>Structured Types/Entities</code>,
 * for example from the run time database (<code>com.sap.jds.cds.imp.db.CdsDatabaseImporter</code>).
 *
 * This imports the meta data from the source into a <code>CdsArtifact</code>.
 */
public interface CdsImporter
{
    /**
     * Fetches the meta data of the defined <code>Structured Class</code>
     *
     * @param identifier the identifier describing the table or structured class.
     * @return the imported <code>CdsArtifact</code>
     * @throws JdsException
     */
    public CdsArtifact imp(CdsIdentifier identifier) throws JdsException;
}
