package com.sap.jds.cds.example;

import com.sap.jds.cds.imp.CdsImportManager;
import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.assoc.CdsEntityElement;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Imports one entity of the sample model from the stand-in catalog (an H2 database set up with
 * stubs/cds-catalog.sql) and prints it. With a real database, pass its Connection instead.
 */
public class ImportExample
{
    /**
     * The unnamed in-memory database is private to each connection and is dropped when that
     * connection closes. The escaped semicolon keeps both RUNSCRIPT commands inside INIT, so the
     * catalog script runs before the model script.
     */
    public static final String URL = "jdbc:h2:mem:;NON_KEYWORDS=VALUE;"
            + "INIT=RUNSCRIPT FROM 'stubs/cds-catalog.sql'\\;RUNSCRIPT FROM 'classpath:sample-model.sql'";

    public static void main(String[] args) throws Exception
    {
        String name = args.length > 0 ? args[0] : "sample::sales.Header";
        try (Connection connection = DriverManager.getConnection(URL))
        {
            CdsArtifact artifact = CdsImportManager.imp(connection, new CdsIdentifier("SAMPLE", name));
            System.out.println(artifact.prettyPrint(true));
            for (CdsEntityElement element : artifact.getEntityElements())
            {
                System.out.println("  " + element.getPosition() + " " + element.getName() + ": " + element.getDbColumns());
            }
        }
    }
}
