/*
 * Checks imports driven by configuration objects against the sample catalog. A via-backlink
 * configuration swaps Header's to-many items for an association backed by Item's foreign key. A
 * via-entity configuration links Product and Tag through ProductTag in both directions. The tests
 * also check what the flag asking for every reached entity returns, and that configurations naming
 * unusable parts are refused. The helpers backlink and viaEntity build the one-element
 * configuration lists, and assertRefused runs an import and checks the exception type.
 */
package com.sap.jds.cds.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.sap.jds.cds.imp.db.CdsArtifactDefinitionManagerNoCache;
import com.sap.jds.cds.imp.db.CdsDatabaseImporter;
import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.assoc.CdsAssociation;
import com.sap.jds.cds.model.assoc.CdsCardinalityAssociation;
import com.sap.jds.cds.model.assoc.CdsForeignKeyToManyAssociation;
import com.sap.jds.cds.model.assoc.CdsViaBacklinkAssociation;
import com.sap.jds.cds.model.assoc.CdsViaBacklinkAssociationR;
import com.sap.jds.cds.model.assoc.CdsViaEntityAssociation;
import com.sap.jds.cds.model.assoc.CdsViaEntityAssociationR;
import com.sap.jds.cds.model.config.CdsConfiguration;
import com.sap.jds.cds.model.config.CdsForeignKeyConfiguration;
import com.sap.jds.cds.model.config.CdsViaBacklinkConfiguration;
import com.sap.jds.cds.model.config.CdsViaEntityConfiguration;
import com.sap.jds.importer.JdsException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class CdsConfiguredImportTest extends SampleCatalogTest
{
    private static final String PRODUCT = "sample::sales.Product";
    private static final String TAG = "sample::sales.Tag";

    @Test
    public void viaBacklinkReplacesTheTargetsForeignKey()
    {
        // Without the flag argument only the configured source comes back, here just Header, even
        // though Item is reached through items.
        Set<CdsArtifact> imported = CdsImportManager.imp(connection, backlink("header"));
        assertEquals("[" + HEADER + "]", tableNames(imported));
        // The set holds exactly one artifact, as the line above proves, so its first element is
        // Header.
        CdsArtifact header = imported.iterator().next();
        // the configured association takes the place of the to-many one of that name; the
        // unmanaged openItems is left out of a configured import
        assertEquals("[id, note, total, address, shipTo, items]", names(header));

        // The backlink's target association is the very instance found among Item's own
        // associations under the configured name "header", and it points back at the same Header
        // object, so both sides form one graph and not two copies.
        CdsViaBacklinkAssociation items = (CdsViaBacklinkAssociation) association(header, "items");
        CdsArtifact item = items.getTarget();
        CdsViaBacklinkAssociationR toHeader = items.getTargetAssociation();
        assertSame(association(item, "header"), toHeader);
        assertSame(header, toHeader.getTarget());
        // Item keeps its own four elements; "parent" is its self reference, as CdsImportTest
        // shows.
        assertEquals("[id, quantity, header, parent]", names(item));
        // The back association keeps the foreign key's column header.id and its alias headerId,
        // and is neither a key nor nullable.
        assertEquals("[header.id]", columns(toHeader.getDbColumns()));
        assertEquals(Collections.singletonMap("header.id", "headerId"), toHeader.getAliases());
        assertFalse(toHeader.isKey());
        assertFalse(toHeader.isNullable());
        // the replaced foreign key's column stays a column of the table
        assertEquals("[id, quantity, header.id, parent.id]", columns(item.getDbColumns()));
        // Rebuilding Item through CdsUtil.artifactToBuilder with fresh maps must keep the
        // configured class of the back association, so the configured kind survives a copy.
        CdsArtifact rebuilt = CdsUtil.artifactToBuilder(item, new HashMap<>()).build(new HashMap<>());
        assertEquals(CdsViaBacklinkAssociationR.class, association(rebuilt, "header").getClass());
    }

    @Test
    public void whatNoConfigurationTouchesMatchesThePlainImport()
    {
        // A configuration holding only an identifier, with no association settings; the checks
        // below match the plain import in CdsImportTest, so a bare configuration changes nothing.
        CdsArtifact header = CdsImportManager.imp(connection,
                Collections.singletonList(new CdsConfiguration(new CdsIdentifier(SCHEMA, HEADER))))
                .iterator().next();
        assertLabel("Sales order header", header.getAnnotations());
        CdsCardinalityAssociation items = (CdsCardinalityAssociation) association(header, "items");
        assertEquals(CdsForeignKeyToManyAssociation.class, items.getClass());
        // Items reports minimum 0 and maximum -1, while the single-valued address and Item's
        // header both report 1..1.
        assertEquals("0..-1", cardinalities(items));
        assertEquals("1..1", cardinalities(association(header, "address")));
        assertEquals("1..1", cardinalities(association(items.getTarget(), "header")));
    }

    /**
     * Formats an association's cardinality as min..max, for example "1..1"; the cast means an
     * association without cardinality fails with ClassCastException.
     */
    private static String cardinalities(CdsAssociation association)
    {
        CdsCardinalityAssociation cardinalityAssociation = (CdsCardinalityAssociation) association;
        return cardinalityAssociation.getMinTargetCardinality() + ".." + cardinalityAssociation.getMaxTargetCardinality();
    }

    @Test
    public void viaEntityAddsAssociationsThroughTheLinkEntity() throws Exception
    {
        // With true, both Product and the association target Tag come back; the link entity
        // ProductTag is not part of the result.
        Set<CdsArtifact> imported = CdsImportManager.imp(connection, viaEntity("product", "tag"), true);
        assertEquals("[" + PRODUCT + ", " + TAG + "]", tableNames(imported));
        // Product is picked by table name because the test does not rely on the set's order.
        CdsArtifact product = imported.stream().filter(a -> a.getTableName().equals(PRODUCT)).findAny().get();

        // The via-entity association sits at position 2, after Product's own elements. Its schema,
        // namespace, context and entity name are split from "sample::sales.ProductTag". It joins
        // on product.id on the source side and tag.id on the target side, columns chosen by the
        // configured source and target field names.
        CdsViaEntityAssociation tags = (CdsViaEntityAssociation) association(product, "tags");
        assertEquals(2, tags.getPosition());
        assertEquals(SCHEMA, tags.getSchema());
        assertEquals("sample", tags.getNamespace());
        assertEquals("sales", tags.getContextName());
        assertEquals("ProductTag", tags.getEntityName());
        assertEquals("[product.id]", columns(tags.getDbColumns()));
        assertEquals("[tag.id]", columns(tags.getTargetColumns()));

        // The reverse association on Tag takes the configured name "products", remembers the
        // forward name "tags" and points at the same Product instance.
        CdsViaEntityAssociationR products = (CdsViaEntityAssociationR) association(tags.getTarget(), "products");
        assertEquals(TAG, tags.getTarget().getTableName());
        assertEquals("tags", products.getOriginalAssociationName());
        assertSame(product, products.getTarget());
        // The target columns also survive Java serialization of Product.
        assertEquals("[tag.id]", columns(((CdsViaEntityAssociation) association(serializedCopy(product), "tags")).getTargetColumns()));
    }

    @Test
    public void includeAllAssociationsReturnsEveryEntityReached()
    {
        // With the flag, Header and Item both come back, while the instance method below, called
        // without it, returns only Product even though Tag is reached.
        assertEquals("[" + HEADER + ", " + ITEM + "]",
                tableNames(CdsImportManager.imp(connection, backlink("header"), true)));
        // An importer given explicitly, with a definition manager that does no caching, runs the
        // same configurations through the instance method.
        Set<CdsArtifact> configuredOnly = new CdsImportManager()
                .setImporter(new CdsDatabaseImporter(connection, new CdsArtifactDefinitionManagerNoCache(connection)))
                .imp(viaEntity("product", "tag"));
        assertEquals("[" + PRODUCT + "]", tableNames(configuredOnly));
    }

    @Test
    public void badConfigurationsAreRefused()
    {
        // A backlink naming "owner", which is not among Item's elements, fails as a DB error. A
        // via-entity target field "label" fails as a CONFIG error instead, so the two kinds of
        // fault are told apart by type.
        assertRefused(JdsException.ExceptionType.DB, backlink("owner"));
        assertRefused(JdsException.ExceptionType.CONFIG, viaEntity("product", "label"));
        // A foreign-key configuration on Item naming "toHeader", which is not one of Item's
        // elements, is refused as CONFIG.
        CdsForeignKeyConfiguration foreignKey = new CdsForeignKeyConfiguration(new CdsIdentifier(SCHEMA, ITEM), "toHeader");
        foreignKey.setTargetIdentifier(new CdsIdentifier(SCHEMA, HEADER));
        assertRefused(JdsException.ExceptionType.CONFIG, Collections.singletonList(foreignKey));
    }

    /**
     * The AssertionError from fail is not a JdsException, so it passes through the catch and fails
     * the test when no exception was thrown.
     */
    private void assertRefused(JdsException.ExceptionType type, List<CdsConfiguration> configurations)
    {
        try
        {
            CdsImportManager.imp(connection, configurations);
            fail("JdsException expected");
        }
        catch (JdsException e)
        {
            assertEquals(type, e.getMyExceptionType());
        }
    }

    /**
     * Builds a one-item list that configures Header.items as a backlink from Item; only the name
     * of Item's back association varies between tests.
     */
    private static List<CdsConfiguration> backlink(String targetAssociationName)
    {
        CdsViaBacklinkConfiguration configuration = new CdsViaBacklinkConfiguration(
                new CdsIdentifier(SCHEMA, HEADER), "items");
        configuration.setTargetIdentifier(new CdsIdentifier(SCHEMA, ITEM));
        configuration.setTargetAssociationName(targetAssociationName);
        return Collections.singletonList(configuration);
    }

    /**
     * Builds a one-item list that configures Product.tags through ProductTag toward Tag, with the
     * reverse name "products"; the two field names select ProductTag's elements that point to
     * Product and to Tag.
     */
    private static List<CdsConfiguration> viaEntity(String sourceFieldName, String targetFieldName)
    {
        CdsViaEntityConfiguration configuration = new CdsViaEntityConfiguration(
                new CdsIdentifier(SCHEMA, PRODUCT), "tags");
        configuration.setTargetIdentifier(new CdsIdentifier(SCHEMA, TAG));
        configuration.setViaEntityIdentifier(new CdsIdentifier(SCHEMA, "sample::sales.ProductTag"));
        configuration.setSourceFieldName(sourceFieldName);
        configuration.setTargetFieldName(targetFieldName);
        configuration.setTargetAssociationName("products");
        return Collections.singletonList(configuration);
    }
}
