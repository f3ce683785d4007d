/*
 * Exercises CdsMetaDataImporter's browsing of one schema: listing namespaces and entity and view
 * names by schema or namespace, loading them as artifacts, filtering by text, and closing the
 * connection on cleanup. Name lists pass through a TreeSet or the sorted tableNames helper before
 * they are compared, so their order does not matter.
 */
package com.sap.jds.cds.imp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.jds.cds.imp.SampleCatalogTest;
import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsArtifactKind;

import java.sql.SQLException;
import java.util.TreeSet;

import org.junit.Test;

public class CdsMetaDataImporterTest extends SampleCatalogTest
{
    private static final String ENTITIES = "[sample::sales.Header, sample::sales.Item, sample::sales.Product, "
            + "sample::sales.ProductTag, sample::sales.Tag]";
    /**
     * Prepends other::misc.Memo by dropping the leading bracket of ENTITIES, giving
     * "[other::misc.Memo, sample::sales.Header, …]".
     */
    private static final String ALL_ENTITIES = "[other::misc.Memo, " + ENTITIES.substring(1);

    @Test
    public void browsesTheSchema()
    {
        CdsMetaDataImporter importer = new CdsMetaDataImporter(connection, SCHEMA);
        assertEquals("[other::misc, sample::sales]", new TreeSet<>(importer.getCdsNamespaces()).toString());
        assertEquals(ALL_ENTITIES, new TreeSet<>(importer.getEntitiesInSchema()).toString());
        assertEquals(ENTITIES, new TreeSet<>(importer.getEntitiesInNamespace("sample")).toString());
        assertEquals("[sample::sales.OpenItems]", importer.getViewsInSchema().toString());
        // The five sample entities plus the OpenItems view give 6.
        assertEquals(6, importer.getEntitiesAndViewsInNamespace("sample").size());
        // "sales" is a context, not a namespace, so it matches nothing.
        assertEquals("[]", importer.getEntitiesInNamespace("sales").toString());

        assertEquals(ENTITIES, tableNames(importer.getCdsEntitiesInNamespace("sample")));
        assertEquals(ALL_ENTITIES, tableNames(importer.getCdsEntitiesInSchema()));
        assertEquals(ALL_ENTITIES, tableNames(importer.getEntityArtifactsInContainer()));
        CdsArtifact view = importer.getCdsViewsInSchema().get(0);
        assertEquals(CdsArtifactKind.VIEW, view.getArtifactKind());
        assertEquals("sales", view.getContextName());

        // "order" finds only Header, while "Free text", the label of Header's note field, finds
        // nothing.
        assertEquals("[sample::sales.Header]", tableNames(importer.getEntityArtifactsInContainerFiltered("order")));
        assertEquals("[]", tableNames(importer.getEntityArtifactsInContainerFiltered("Free text")));
        CdsArtifact item = importer.getEntityArtifact("sample::sales.Item");
        assertEquals(CdsArtifactKind.ENTITY, item.getArtifactKind());
        // Item's four elements are id, quantity, header and parent.
        assertEquals(4, item.getEntityElements().size());
    }

    @Test
    public void emptySchemaGivesEmptyLists()
    {
        // An unknown schema gives empty collections, not an exception.
        CdsMetaDataImporter importer = new CdsMetaDataImporter(connection, "NONE");
        assertEquals(0, importer.getCdsNamespaces().size() + importer.getCdsEntitiesInSchema().size()
                + importer.getCdsViewsInSchema().size() + importer.getEntityArtifactsInContainer().size());
    }

    @Test
    public void cleanupClosesTheConnection() throws SQLException
    {
        // cleanup closes the connection it was given; the base class's later close then has no
        // further effect.
        new CdsMetaDataImporter(connection, SCHEMA).cleanup();
        assertTrue(connection.isClosed());
    }
}
