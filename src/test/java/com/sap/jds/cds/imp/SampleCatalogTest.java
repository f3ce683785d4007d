/*
 * Base for database-backed tests. Before each test it opens the database from ImportExample.URL,
 * whose INIT runs the two SQL scripts on connect. It then wraps the connection in a dynamic proxy
 * that records every Statement returned by a Connection method. After each test it asserts that
 * each recorded statement is closed and then closes the connection. The static helpers turn model
 * objects into comparable strings or look elements up by name, so tests compare whole lists in one
 * assertion.
 */
package com.sap.jds.cds.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.jds.cds.example.ImportExample;
import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsDataType;
import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;
import com.sap.jds.cds.model.annotations.CdsPrimitiveAnnotation;
import com.sap.jds.cds.model.assoc.CdsAssociation;
import com.sap.jds.cds.model.assoc.CdsEntityElement;
import com.sap.jds.cds.model.assoc.CdsField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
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
    /**
     * JUnit 4 creates a new test instance for each test method, so this list starts empty every
     * time.
     */
    private final List<Statement> statements = new ArrayList<>();

    /**
     * The connection that the tests hand on records every statement prepared through it.
     */
    @Before
    public void open() throws SQLException
    {
        Connection database = DriverManager.getConnection(ImportExample.URL);
        connection = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, method, arguments) -> {
                    try {
                        // The real connection does the work; Statement also covers
                        // PreparedStatement and CallableStatement, which extend it.
                        Object result = method.invoke(database, arguments);
                        if (result instanceof Statement) {
                            statements.add((Statement) result);
                        }
                        return result;
                    } catch (InvocationTargetException e) {
                        // Unwrapping passes the original SQLException or runtime exception to the
                        // caller instead of a reflection wrapper.
                        throw e.getCause();
                    }
                });
    }

    /**
     * Every job closes the statements it prepared, on success and on error.
     */
    @After
    public void close() throws SQLException
    {
        for (Statement statement : statements) {
            // A failure here means an import path left a statement open.
            assertTrue(statement.isClosed());
        }
        // Goes through the proxy; under JDBC, closing an already closed connection has no effect,
        // which matters after the test that calls cleanup.
        connection.close();
    }

    protected static String names(CdsArtifact artifact)
    {
        // List.toString gives the "[a, b]" form that the tests compare against.
        return artifact.getEntityElements().stream().map(CdsEntityElement::getName).collect(Collectors.toList())
                .toString();
    }

    protected static String columns(Collection<DBColumn> columns)
    {
        return columns.stream().map(DBColumn::getName).collect(Collectors.toList()).toString();
    }

    protected static String tableNames(Collection<CdsArtifact> artifacts)
    {
        // Sorting removes any dependence on the collection's order.
        return artifacts.stream().map(CdsArtifact::getTableName).sorted().collect(Collectors.toList()).toString();
    }

    protected static CdsField field(CdsArtifact artifact, String name)
    {
        // findAny().get() throws NoSuchElementException when no field has that name, which fails
        // the test.
        return artifact.getFields().stream().filter(f -> f.getName().equals(name)).findAny().get();
    }

    protected static CdsAssociation association(CdsArtifact artifact, String name)
    {
        // Same lookup over associations; a missing name fails the test the same way.
        return artifact.getAssociations().stream().filter(a -> a.getName().equals(name)).findAny().get();
    }

    protected static CdsArtifact serializedCopy(CdsArtifact artifact) throws IOException, ClassNotFoundException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Fails with NotSerializableException if any object reachable from the artifact cannot be
        // serialized.
        new ObjectOutputStream(bytes).writeObject(artifact);
        return (CdsArtifact) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    protected static void assertLabel(String value, Set<CdsAnnotation> annotations)
    {
        // Expects exactly one annotation, a primitive sample::Label annotation of type STRING with
        // the given text.
        assertEquals(1, annotations.size());
        CdsPrimitiveAnnotation label = (CdsPrimitiveAnnotation) annotations.iterator().next();
        assertEquals("sample::Label", label.getIdentifier().getTableName());
        assertEquals(value, label.getValue());
        assertEquals(CdsDataType.STRING, label.getDataType());
    }
}
