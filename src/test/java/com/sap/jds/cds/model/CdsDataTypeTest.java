/*
 * Checks CdsDataType's mappings from catalog, SQL and primitive names and JDBC type codes to its
 * constants, and how getJavaClass chooses among primitives, wrappers and custom mappings. That
 * choice is static state shared by all tests. The @After hook therefore clears custom mappings and
 * switches back to primitives, and without it the results would depend on test order.
 */
package com.sap.jds.cds.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sap.jds.importer.JdsException;

import java.sql.Types;

import org.junit.After;
import org.junit.Test;

public class CdsDataTypeTest
{
    @After
    public void restoreStaticState()
    {
        CdsDataType.resetCustomMappings();
        CdsDataType.useJdbcTypeToClassPrimitives();
    }

    @Test
    public void mapsSqlDataTypeNames()
    {
        // DECIMAL with precision 15 and scale 2 maps to DECIMAL; with -1 for both it maps to
        // DECIMAL_FLOAT.
        assertEquals(CdsDataType.DECIMAL, CdsDataType.getFromSqlDataTypeName("DECIMAL", 15, 2));
        assertEquals(CdsDataType.DECIMAL_FLOAT, CdsDataType.getFromSqlDataTypeName("DECIMAL", -1, -1));
        assertEquals(CdsDataType.UTC_DATE_TIME, CdsDataType.getFromSqlDataTypeName("SECONDDATE", -1, -1));
        assertEquals(CdsDataType.STRING, CdsDataType.getFromSqlDataTypeName("ALPHANUM", 10, -1));
    }

    @Test
    public void mapsNamesOfOtherForms()
    {
        assertEquals(CdsDataType.DECIMAL_FLOAT, CdsDataType.getFromUsedArtifactName("sap.cds::hana.SMALLDECIMAL"));
        assertEquals(CdsDataType.UTC_TIMESTAMP, CdsDataType.getFromPrimitiveName("UTCTimestamp"));
        assertEquals(CdsDataType.STRING, CdsDataType.getFromSqlName("NVARCHAR"));
        assertEquals(CdsDataType.UTC_DATE_TIME, CdsDataType.getFromSqlName("TIMESTAMP"));
        assertEquals("java.sql.Timestamp", CdsDataType.UTC_TIMESTAMP.getImport());
        assertEquals("SECONDDATE", CdsDataType.UTC_DATE_TIME.getColumnDefinitionAnnotation());
        assertEquals(null, CdsDataType.STRING.getColumnDefinitionAnnotation());
    }

    @Test
    public void mapsJdbcCodes()
    {
        // The JDBC code alone does not decide: for the TIMESTAMP code the type name picks the
        // constant, and for DECIMAL the boolean picks DECIMAL over DECIMAL_FLOAT.
        assertEquals(CdsDataType.UTC_TIMESTAMP, CdsDataType.getFromJavaSqlType(Types.TIMESTAMP, "TIMESTAMP", false));
        assertEquals(CdsDataType.UTC_DATE_TIME, CdsDataType.getFromJavaSqlType(Types.TIMESTAMP, "SECONDDATE", false));
        assertEquals(CdsDataType.DECIMAL, CdsDataType.getFromJavaSqlType(Types.DECIMAL, "DECIMAL", true));
        assertEquals(CdsDataType.DECIMAL_FLOAT, CdsDataType.getFromJavaSqlType(Types.DECIMAL, "DECIMAL", false));
        assertEquals(CdsDataType.INTEGER, CdsDataType.getFromJavaSqlType(Types.INTEGER, "INTEGER", false));
    }

    @Test
    public void javaClassFollowsPrimitivesWrappersAndCustomMappings()
    {
        assertEquals(int.class, CdsDataType.INTEGER.getJavaClass());
        // Under wrappers, BINARY maps to Byte[].
        CdsDataType.useJdbcTypeToClassWrappers();
        assertEquals(Integer.class, CdsDataType.INTEGER.getJavaClass());
        assertEquals(Byte[].class, CdsDataType.BINARY.getJavaClass());

        // The DECIMAL mapping changes DECIMAL_FLOAT as well, as the next assertions show.
        CdsDataType.addCustomMapping("DECIMAL", "java.math.BigDecimal");
        CdsDataType.addCustomMapping("INTEGER", "long");
        assertEquals(java.math.BigDecimal.class, CdsDataType.DECIMAL.getJavaClass());
        assertEquals(java.math.BigDecimal.class, CdsDataType.DECIMAL_FLOAT.getJavaClass());
        assertEquals(long.class, CdsDataType.INTEGER.getJavaClass());

        // Resetting clears the custom mappings but keeps the wrapper setting, so DECIMAL maps to
        // Float again.
        CdsDataType.resetCustomMappings();
        assertEquals(Float.class, CdsDataType.DECIMAL.getJavaClass());
        assertEquals(Integer.class, CdsDataType.INTEGER.getJavaClass());
    }

    @Test
    public void unknownNamesGiveJdsException()
    {
        // Unknown names fail as DB errors. A custom mapping with an unknown type or a class that
        // cannot be loaded also fails, and afterwards DECIMAL still maps to float.
        assertDbError(() -> CdsDataType.getFromSqlDataTypeName("NUMBER", -1, -1));
        assertDbError(() -> CdsDataType.getFromUsedArtifactName("sap.cds::Unknown"));
        assertDbError(() -> CdsDataType.getFromPrimitiveName("Unknown"));
        assertFails(() -> CdsDataType.addCustomMapping("NO_SUCH_TYPE", "int"));
        assertFails(() -> CdsDataType.addCustomMapping("DECIMAL", "no.such.Clazz"));
        assertEquals(float.class, CdsDataType.DECIMAL.getJavaClass());
    }

    private static void assertDbError(Runnable call)
    {
        assertEquals(JdsException.ExceptionType.DB, assertFails(call).getMyExceptionType());
    }

    /**
     * Returns the caught exception; the final return null is never reached because fail throws.
     */
    private static JdsException assertFails(Runnable call)
    {
        try
        {
            call.run();
        }
        catch (JdsException e)
        {
            return e;
        }
        fail("JdsException expected");
        return null;
    }
}
