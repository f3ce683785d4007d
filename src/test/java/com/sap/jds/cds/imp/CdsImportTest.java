/*
 * Imports artifacts of the sample catalog without configuration and checks the resulting model.
 * The checks cover an entity's fields, typed associations, annotations and flattened columns; a
 * view with a parameter; an annotation with a structured type; shared instances for associations
 * that lead back; serialization; the error for an unknown name; import through an injected
 * importer; and pretty printing. Most tests use the static CdsImportManager.imp. One builds a
 * CdsDatabaseImporter directly to check its reuse of instances, and one wires artifacts by hand
 * through builders. The base class supplies the connection and checks after each test that every
 * statement prepared through it was closed.
 */
package com.sap.jds.cds.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.jds.cds.imp.db.CdsArtifactDefinitionManagerNoCache;
import com.sap.jds.cds.imp.db.CdsDatabaseImporter;
import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsArtifactKind;
import com.sap.jds.cds.model.CdsDataType;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsArtifactAnnotation;
import com.sap.jds.cds.model.assoc.CdsDerivedTypeAssociation;
import com.sap.jds.cds.model.assoc.CdsForeignKeyAssociation;
import com.sap.jds.cds.model.assoc.CdsForeignKeyToManyAssociation;
import com.sap.jds.cds.model.assoc.CdsParameter;
import com.sap.jds.cds.model.assoc.CdsScalarTypeAssociation;
import com.sap.jds.cds.model.assoc.CdsUnmanagedAssociation;
import com.sap.jds.importer.JdsException;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

public class CdsImportTest extends SampleCatalogTest
{
    @Test
    public void importsEntityWithColumnsAssociationsAndAnnotations()
    {
        // Fields and associations share one element list; the plain import includes the unmanaged
        // openItems, which a configured import leaves out.
        CdsArtifact header = CdsImportManager.imp(connection, new CdsIdentifier(SCHEMA, HEADER));
        assertEquals(CdsArtifactKind.ENTITY, header.getArtifactKind());
        assertEquals("sales", header.getContextName());
        assertEquals("[id, note, total, address, shipTo, items, openItems]", names(header));
        assertLabel("Sales order header", header.getAnnotations());

        // Column facts come from the catalog. id is a non-null INTEGER key, and note is a nullable
        // STRING of size 100 with default "none". note also carries its own Label annotation,
        // separate from the entity's.
        DBColumn id = field(header, "id").getDbColumn();
        assertEquals(CdsDataType.INTEGER, id.getType());
        assertTrue(id.isKey());
        assertFalse(id.isNullable());
        DBColumn note = field(header, "note").getDbColumn();
        assertEquals(CdsDataType.STRING, note.getType());
        assertEquals(100, note.getSize());
        assertEquals("none", note.getDefaultValue());
        assertTrue(note.isNullable());
        assertLabel("Free text", field(header, "note").getAnnotations());

        // total is typed by a derived type, so it is a scalar-type association whose target is the
        // DERIVED_TYPE artifact and whose single column is DECIMAL with precision 15 and scale 2.
        CdsScalarTypeAssociation total = (CdsScalarTypeAssociation) association(header, "total");
        assertEquals(CdsDataType.DECIMAL, total.getDbColumn().getType());
        assertEquals(15, total.getDbColumn().getPrecision());
        assertEquals(2, total.getDbColumn().getScale());
        assertEquals(CdsArtifactKind.DERIVED_TYPE, total.getTarget().getArtifactKind());

        // A structured-type association expands into one column per target element, prefixed by
        // the association name: address, with street and city, gives address.street and
        // address.city.
        CdsForeignKeyAssociation address = (CdsForeignKeyAssociation) association(header, "address");
        assertEquals(CdsArtifactKind.STRUCTURED_TYPE, address.getTarget().getArtifactKind());
        assertEquals("[street, city]", names(address.getTarget()));
        assertEquals("[address.street, address.city]", columns(address.getDbColumns()));
        assertEquals(1, address.getMinTargetCardinality());

        // shipTo has a derived type that is not scalar, so it too expands to prefixed columns of
        // its target ShipTo.
        CdsDerivedTypeAssociation shipTo = (CdsDerivedTypeAssociation) association(header, "shipTo");
        assertEquals("[shipTo.street, shipTo.city]", columns(shipTo.getDbColumns()));
        assertFalse(shipTo.isScalar());
        assertEquals("sample::sales.ShipTo", shipTo.getTarget().getTableName());

        // The to-many items reports -1 as its maximum and may be optional; it adds no column to
        // Header, as the last check shows.
        CdsForeignKeyToManyAssociation items = (CdsForeignKeyToManyAssociation) association(header, "items");
        assertEquals(ITEM, items.getTarget().getTableName());
        assertEquals(-1, items.getMaxTargetCardinality());
        assertTrue(items.mayBeOptional());

        // The unmanaged association shares its target instance with items and keeps its ON
        // condition text unchanged.
        CdsUnmanagedAssociation openItems = (CdsUnmanagedAssociation) association(header, "openItems");
        assertSame(items.getTarget(), openItems.getTarget());
        assertEquals("openItems.header.id = id AND openItems.quantity > 0", openItems.getOnCondition());

        // The exact class check rules out subclasses such as the backlink variant built by
        // configured imports; cardinality 1..1 makes this association mandatory.
        CdsForeignKeyAssociation toHeader = (CdsForeignKeyAssociation) association(items.getTarget(), "header");
        assertEquals(CdsForeignKeyAssociation.class, toHeader.getClass());
        assertEquals(Collections.singletonMap("header.id", "headerId"), toHeader.getAliases());
        assertEquals("[header.id]", columns(toHeader.getDbColumns()));
        assertEquals(1, toHeader.getMinTargetCardinality());
        assertEquals(1, toHeader.getMaxTargetCardinality());
        assertFalse(toHeader.mayBeOptional());

        // Header's columns are its three scalar fields plus the expanded address and shipTo
        // columns, seven in all; the entity associations items and openItems add none.
        assertEquals("[id, note, total, address.street, address.city, shipTo.street, shipTo.city]",
                columns(header.getDbColumns()));
    }

    @Test
    public void unmanagedBuilderKeepsTheGivenMaximum()
    {
        // Builds Item and Header by hand, without a database, to check that the unmanaged builder
        // keeps the maximum passed to its constructor.
        CdsArtifact.Builder target = new CdsArtifact.Builder(new CdsIdentifier(SCHEMA, ITEM), CdsArtifactKind.ENTITY);
        CdsArtifact.Builder source = new CdsArtifact.Builder(new CdsIdentifier(SCHEMA, HEADER), CdsArtifactKind.ENTITY);
        source.addAssociationBuilder(new CdsUnmanagedAssociation.Builder("openItems", target, -1, "openItems.quantity > 0").setPosition(0));
        // first() works because getAssociations returns a sorted set, and it holds just the one
        // association added above.
        CdsUnmanagedAssociation openItems = (CdsUnmanagedAssociation) source.build(new HashMap<>()).getAssociations().first();
        assertEquals(-1, openItems.getMaxTargetCardinality());
    }

    @Test
    public void importedArtifactSerializes() throws Exception
    {
        CdsArtifact header = CdsImportManager.imp(connection, new CdsIdentifier(SCHEMA, HEADER));
        // The Java serialization round trip keeps the element names and the link to Item.
        CdsArtifact copy = serializedCopy(header);
        assertEquals(names(header), names(copy));
        assertEquals(ITEM, association(copy, "items").getTarget().getTableName());
    }

    @Test
    public void importsViewWithParameter()
    {
        // The view's input parameter comes first in its element list; it is a CdsParameter with
        // aux "IN" and type INTEGER, and the ordinary column id is not a parameter.
        CdsArtifact view = CdsImportManager.imp(connection, new CdsIdentifier(SCHEMA, "sample::sales.OpenItems"));
        assertEquals(CdsArtifactKind.VIEW, view.getArtifactKind());
        assertEquals("[minQuantity, id, quantity]", names(view));
        CdsParameter parameter = (CdsParameter) field(view, "minQuantity");
        assertEquals("IN", parameter.getAux());
        assertEquals(CdsDataType.INTEGER, parameter.getDbColumn().getType());
        assertFalse(field(view, "id") instanceof CdsParameter);
    }

    @Test
    public void importsAnnotationOfStructuredType()
    {
        // Product's first annotation has a structured value; the annotation exposes that
        // structured type as an artifact whose createdBy element has a column of size 20.
        CdsArtifact product = CdsImportManager.imp(connection, new CdsIdentifier(SCHEMA, "sample::sales.Product"));
        CdsArtifactAnnotation audit = (CdsArtifactAnnotation) product.getAnnotations().iterator().next();
        assertEquals("{ createdBy: 'admin' }", audit.getValue());
        assertEquals(CdsArtifactKind.STRUCTURED_TYPE, audit.getArtifactKind());
        assertEquals("[createdBy]", names(audit.getArtifact()));
        assertEquals(20, field(audit.getArtifact(), "createdBy").getDbColumn().getSize());
    }

    @Test
    public void associationsLeadingBackGiveTheSameInstance()
    {
        // One importer instance reuses what it built: Item, reached through items, leads back to
        // the same Header, its self reference parent points at Item itself, and a later import of
        // Item by name returns that same instance.
        CdsDatabaseImporter importer = new CdsDatabaseImporter(connection);
        CdsArtifact header = importer.imp(new CdsIdentifier(SCHEMA, HEADER));
        CdsArtifact item = association(header, "items").getTarget();
        assertSame(header, association(item, "header").getTarget());
        assertSame(item, association(item, "parent").getTarget());
        assertSame(item, importer.imp(new CdsIdentifier(SCHEMA, ITEM)));
    }

    @Test
    public void unknownNameGivesDbError()
    {
        try
        {
            // The message begins with the bracketed schema and table name, the format that
            // LoggingTest checks for createEntityMessage.
            CdsImportManager.imp(connection, new CdsIdentifier(SCHEMA, "sample::sales.Missing"));
            fail("JdsException expected");
        }
        catch (JdsException e)
        {
            assertEquals(JdsException.ExceptionType.DB, e.getMyExceptionType());
            assertTrue(e.getMessage().startsWith("[SAMPLE - sample::sales.Missing] - metadata import failed"));
        }
    }

    @Test
    public void importsThroughInjectedImporter()
    {
        // The injected importer with the no-cache definition manager gives the same model as the
        // default path, including seven columns and the shared Header instance on the back
        // association.
        CdsArtifact header = new CdsImportManager()
                .setImporter(new CdsDatabaseImporter(connection, new CdsArtifactDefinitionManagerNoCache(connection)))
                .imp(new CdsIdentifier(SCHEMA, HEADER));
        assertEquals("[id, note, total, address, shipTo, items, openItems]", names(header));
        assertEquals("[address.street, address.city]", columns(association(header, "address").getDbColumns()));
        assertEquals(7, header.getDbColumns().size());
        assertLabel("Sales order header", header.getAnnotations());
        assertSame(header, association(association(header, "items").getTarget(), "header").getTarget());
    }

    @Test
    public void prettyPrintListsReferencesAndUsedTypes()
    {
        // Without details prettyPrint gives only the table name; with details it lists referenced
        // entities and then used types, indented by two and four spaces.
        CdsArtifact header = CdsImportManager.imp(connection, new CdsIdentifier(SCHEMA, HEADER));
        assertEquals(HEADER, header.prettyPrint(false));
        String printed = header.prettyPrint(true);
        assertTrue(printed, printed.startsWith(HEADER + "\n  references:\n    " + ITEM + "\n  used types:"));
        assertTrue(printed, printed.contains("\n    sample::sales.Address"));
        assertTrue(printed, printed.contains("\n    sample::sales.Amount"));
        // Item's self reference prints as "self reference" next to Header, and Item's output has
        // no used-types heading.
        String item = association(header, "items").getTarget().prettyPrint(true);
        assertTrue(item, item.contains("\n    self reference") && item.contains("\n    " + HEADER));
        assertFalse(item, item.contains("used types"));
    }
}
