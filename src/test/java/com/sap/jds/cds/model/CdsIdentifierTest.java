/*
 * Checks how CdsIdentifier splits a table name of the form namespace::context.entity into its
 * parts, joins parts back together, and which names it accepts as valid.
 */
package com.sap.jds.cds.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CdsIdentifierTest
{
    @Test
    public void splitsTableNameIntoNamespaceContextAndEntity()
    {
        // The namespace is the text before "::" and the entity the text after the last dot, with
        // the context between them; the local name is the context plus the entity.
        CdsIdentifier identifier = new CdsIdentifier("S", "ns::ctx.sub.Entity");
        assertEquals("ns", identifier.getNamespace());
        assertEquals("ctx.sub.Entity", identifier.getLocalName());
        assertEquals("ctx.sub", identifier.getContext());
        assertEquals("Entity", identifier.getEntityName());
        assertEquals("ns::ctx.sub.Entity", identifier.getFullname());
    }

    @Test
    public void nameWithoutNamespaceHasNoDelimiterWhenBuiltBack()
    {
        // With an empty namespace, the full name and the rebuilt table name have no "::"; with an
        // empty context as well, the table name is the entity alone.
        CdsIdentifier identifier = new CdsIdentifier("S", "ctx.Entity");
        assertEquals("", identifier.getNamespace());
        assertEquals("ctx.Entity", identifier.getFullname());
        assertEquals("ctx.Entity", new CdsIdentifier("S", "", "ctx.Entity").getTableName());
        assertEquals("Entity", new CdsIdentifier("S", "", "", "Entity").getTableName());
    }

    @Test
    public void fourPartConstructorRebuildsTableName()
    {
        CdsIdentifier identifier = new CdsIdentifier("S", "ns", "ctx.sub", "Entity");
        assertEquals("ns::ctx.sub.Entity", identifier.getTableName());
        assertEquals("ctx.sub.Entity", identifier.getLocalName());
        // An identifier built from four parts equals the one parsed from the joined name.
        assertEquals(new CdsIdentifier("S", "ns::ctx.sub.Entity"), identifier);
    }

    @Test
    public void checksNames()
    {
        // A valid table name needs a context, that is, a dot after the optional namespace; a local
        // name needs a non-empty context before its dot.
        assertTrue(CdsIdentifier.isValidTableName("ns::ctx.Entity"));
        assertTrue(CdsIdentifier.isValidTableName("ctx.Entity"));
        assertFalse(CdsIdentifier.isValidTableName("ns::Entity"));
        assertFalse(CdsIdentifier.isValidTableName("Entity"));
        assertTrue(CdsIdentifier.isValidLocalName("ctx.Entity"));
        assertFalse(CdsIdentifier.isValidLocalName(".Entity"));
        assertFalse(CdsIdentifier.isValidLocalName("Entity"));
    }
}
