package com.sap.jds.cds.imp;

import static org.junit.Assert.assertEquals;

import com.sap.jds.cds.example.ImportExample;
import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsDataType;
import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;
import com.sap.jds.cds.model.annotations.CdsPrimitiveAnnotation;
import com.sap.jds.cds.model.assoc.CdsAssociation;
import com.sap.jds.cds.model.assoc.CdsEntityElement;
import com.sap.jds.cds.model.assoc.CdsField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;

/**
 * Opens a new private H2 database with the stand-in catalog and the sample model for each test.
 */
public abstract class SampleCatalogTest
{
    protected static final String SCHEMA = "SAMPLE";
    protected static final String HEADER = "sample::sales.Header";
    protected static final String ITEM = "sample::sales.Item";

    protected Connection connection;

    @Before
    public void open() throws SQLException
    {
        connection = DriverManager.getConnection(ImportExample.URL);
    }

    @After
    public void close() throws SQLException
    {
        connection.close();
    }

    protected static String names(CdsArtifact artifact)
    {
        return artifact.getEntityElements().stream().map(CdsEntityElement::getName).collect(Collectors.toList())
                .toString();
    }

    protected static String columns(Collection<DBColumn> columns)
    {
        return columns.stream().map(DBColumn::getName).collect(Collectors.toList()).toString();
    }

    protected static String tableNames(Collection<CdsArtifact> artifacts)
    {
        return artifacts.stream().map(CdsArtifact::getTableName).sorted().collect(Collectors.toList()).toString();
    }

    protected static CdsField field(CdsArtifact artifact, String name)
    {
        return artifact.getFields().stream().filter(f -> f.getName().equals(name)).findAny().get();
    }

    protected static CdsAssociation association(CdsArtifact artifact, String name)
    {
        return artifact.getAssociations().stream().filter(a -> a.getName().equals(name)).findAny().get();
    }

    protected static void assertLabel(String value, Set<CdsAnnotation> annotations)
    {
        assertEquals(1, annotations.size());
        CdsPrimitiveAnnotation label = (CdsPrimitiveAnnotation) annotations.iterator().next();
        assertEquals("sample::Label", label.getIdentifier().getTableName());
        assertEquals(value, label.getValue());
        assertEquals(CdsDataType.STRING, label.getDataType());
    }
}
