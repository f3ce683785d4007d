/*
 * Describes the data types JDS understands and links each one to a JDBC type, a Java class, an
 * import name and a column-definition annotation. Every constant holds its JDBC type and a few
 * flags, and static tables keyed by that JDBC type pick the Java class: a custom override comes
 * first, then a global switch between primitive and wrapper classes. Static lookup methods resolve
 * a constant from a CDS primitive name, a database type name, a used-artifact name, a JDBC type
 * name or a java.sql.Types code, and throw JdsException when nothing matches. The override table
 * and the switch are static, so every change made through their setters affects all later
 * getJavaClass calls on every constant.
 */
package com.sap.jds.cds.model;

import com.sap.jds.importer.JdsException;

import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.NClob;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents the CDS data types natively supported/understood by JDS. Non-native types are
 * associated with one of these supported types that they can be handled as.
 */
public enum CdsDataType {
    // Native Cds types supported by JDS
    STRING(JDBCType.NVARCHAR, "String", true, false, true),                         // NVARCHAR(length)        String(length)
    LARGE_STRING(JDBCType.NCLOB, "LargeString", false, false, true),                // NCLOB                   LargeString
    BINARY(JDBCType.VARBINARY, "Binary", true, false, true),                        // VARBINARY(length)       Binary(length)
    LARGE_BINARY(JDBCType.BLOB, "LargeBinary", false, false, true),                 // BLOB                    LargeBinary
    INTEGER(JDBCType.INTEGER, "Integer", false, false, true),                       //                         Integer
    INTEGER_64(JDBCType.BIGINT, "Integer64", false, false, true),                   //                         Integer64
    TINYINT(JDBCType.TINYINT, "Tinyint", false, false, true),                       //                         Tinyint
    DECIMAL(JDBCType.DECIMAL, "Decimal", false, true, true),                        // DECIMAL(precision,scale) Decimal(precision,scale)
    /**
     * DECIMAL_FLOAT shares JDBCType.DECIMAL with DECIMAL, so both get the same Java class, and
     * getFromSqlName("DECIMAL") resolves to DECIMAL because that constant is declared first.
     */
    DECIMAL_FLOAT(JDBCType.DECIMAL, "DecimalFloat", false, false, true),            // DECIMAL                  DecimalFloat
    BINARY_FLOAT(JDBCType.DOUBLE, "BinaryFloat", false, false, true),               // DOUBLE                   BinaryFloat
    LOCAL_DATE(JDBCType.DATE, "LocalDate", false, false, true),                     // DATE                     LocalDate
    LOCAL_TIME(JDBCType.TIME, "LocalTime", false, false, true),                     // TIME                     LocalTime
    /**
     * UTC_DATE_TIME and UTC_TIMESTAMP share JDBCType.TIMESTAMP; only classToAnnotation and the
     * type-name check in getFromJavaSqlType tell them apart.
     */
    UTC_DATE_TIME(JDBCType.TIMESTAMP, "UTCDateTime", false, false, true),           // SECONDDATE               UTCDateTime
    UTC_TIMESTAMP(JDBCType.TIMESTAMP, "UTCTimestamp", false, false, true),          // TIMESTAMP                UTCTimestamp
    BOOLEAN(JDBCType.BOOLEAN, "Boolean", false, false, true),                       //                          Boolean

    // HANA types mapped to one of the native Cds types above
    SMALLINT(JDBCType.SMALLINT, "SMALLINT", false, false, false),                   // -> INTEGER
    /**
     * These HANA-specific constants have supportedByJds false, and VARCHAR, CLOB and BINARY2
     * require a dimension, while the native types they stand for have their own flags.
     */
    REAL(JDBCType.REAL, "REAL", false, false, false),                               // -> BINARY_FLOAT
    VARCHAR(JDBCType.VARCHAR, "VARCHAR", true, false, false),                       // -> STRING
    CLOB(JDBCType.CLOB, "CLOB", true, false, false),                                // -> LARGE_STRING
    BINARY2(JDBCType.BINARY, "BINARY", true, false, false),                         // -> BINARY

    // Spatial types
    ST_POINT(JDBCType.BLOB, "LargeBinary", false, false, true),                     // -> LARGE_BINARY
    ST_GEOMETRY(JDBCType.BLOB, "LargeBinary", false, false, true);                  // -> LARGE_BINARY


    private static final Map<JDBCType, Class> jdbcTypeToClassPrimitives = new HashMap<JDBCType, Class>();
    private static final Map<JDBCType, Class> jdbcTypeToClassWrappers = new HashMap<JDBCType, Class>();
    /**
     * Not final because resetCustomMappings replaces it with a fresh empty map instead of clearing
     * it.
     */
    private static Map<JDBCType, Class> jdbcTypeToClassOverride = new HashMap<JDBCType, Class>();
    /**
     * Chooses between the primitive and the wrapper table in getJavaClass; starts out true, so
     * primitive classes are the default.
     */
    private static boolean useJdbcTypeToClassPrimitives = true;
    private static final Map<String, Class<?>> primitivesDirectory = new HashMap<String, Class<?>>();
    /**
     * Keys are the CDS artifact names read by getFromUsedArtifactName; several HANA names share
     * one constant.
     */
    private static final Map<String, CdsDataType> usedArtifactNameToCdsDataType = new HashMap<String, CdsDataType>();
    private static final Map<JDBCType, String> classToImport = new HashMap<JDBCType, String>();
    private static final Map<CdsDataType, String> classToAnnotation = new HashMap<CdsDataType, String>();

    /**
     * Key into the class and import tables, and the value compared by getFromSqlName and
     * getFromJavaSqlType.
     */
    private final JDBCType jdbcType;
    /**
     * Name compared exactly by getFromPrimitiveName; it is not unique across constants.
     */
    private final String primitiveTypeName;
    private final boolean requiresDimension;
    private final boolean requiresPrecisionAndScale;
    private final boolean supportedByJds;

    // configure the java class for each native CDS data type
    static {
        jdbcTypeToClassPrimitives.put(JDBCType.NVARCHAR, String.class);
        jdbcTypeToClassPrimitives.put(JDBCType.NCLOB, NClob.class);
        jdbcTypeToClassPrimitives.put(JDBCType.VARBINARY, byte[].class);
        jdbcTypeToClassPrimitives.put(JDBCType.BLOB, Blob.class);
        jdbcTypeToClassPrimitives.put(JDBCType.INTEGER, int.class);
        jdbcTypeToClassPrimitives.put(JDBCType.TINYINT, byte.class);
        jdbcTypeToClassPrimitives.put(JDBCType.BIGINT, BigInteger.class);
        jdbcTypeToClassPrimitives.put(JDBCType.DECIMAL, float.class);
        jdbcTypeToClassPrimitives.put(JDBCType.DOUBLE, double.class);
        jdbcTypeToClassPrimitives.put(JDBCType.DATE, Date.class);
        jdbcTypeToClassPrimitives.put(JDBCType.TIME, Time.class);
        jdbcTypeToClassPrimitives.put(JDBCType.TIMESTAMP, Timestamp.class);
        jdbcTypeToClassPrimitives.put(JDBCType.BOOLEAN, boolean.class);
        
        jdbcTypeToClassPrimitives.put(JDBCType.SMALLINT, int.class);
        jdbcTypeToClassPrimitives.put(JDBCType.REAL, double.class);
        jdbcTypeToClassPrimitives.put(JDBCType.VARCHAR, String.class);
        jdbcTypeToClassPrimitives.put(JDBCType.CLOB, Clob.class);
        jdbcTypeToClassPrimitives.put(JDBCType.BINARY, byte[].class);
        
        jdbcTypeToClassWrappers.put(JDBCType.NVARCHAR, String.class);
        jdbcTypeToClassWrappers.put(JDBCType.NCLOB, NClob.class);
        jdbcTypeToClassWrappers.put(JDBCType.VARBINARY, Byte[].class);
        jdbcTypeToClassWrappers.put(JDBCType.BLOB, Blob.class);
        jdbcTypeToClassWrappers.put(JDBCType.INTEGER, Integer.class);
        jdbcTypeToClassWrappers.put(JDBCType.TINYINT, Byte.class);
        jdbcTypeToClassWrappers.put(JDBCType.BIGINT, BigInteger.class);
        jdbcTypeToClassWrappers.put(JDBCType.DECIMAL, Float.class);
        jdbcTypeToClassWrappers.put(JDBCType.DOUBLE, Double.class);
        jdbcTypeToClassWrappers.put(JDBCType.DATE, Date.class);
        jdbcTypeToClassWrappers.put(JDBCType.TIME, Time.class);
        jdbcTypeToClassWrappers.put(JDBCType.TIMESTAMP, Timestamp.class);
        jdbcTypeToClassWrappers.put(JDBCType.BOOLEAN, Boolean.class);
        
        jdbcTypeToClassWrappers.put(JDBCType.SMALLINT, Integer.class);
        jdbcTypeToClassWrappers.put(JDBCType.REAL, Double.class);
        jdbcTypeToClassWrappers.put(JDBCType.VARCHAR, String.class);
        jdbcTypeToClassWrappers.put(JDBCType.CLOB, Clob.class);
        jdbcTypeToClassWrappers.put(JDBCType.BINARY, byte[].class);
        
        // Needed by addCustomMapping because Class.forName cannot load primitive type names such
        // as "int".
        primitivesDirectory.put("int", int.class);
        primitivesDirectory.put("byte", byte.class);
        primitivesDirectory.put("short", short.class);
        primitivesDirectory.put("long", long.class);
        primitivesDirectory.put("float", float.class);
        primitivesDirectory.put("double", double.class);
        primitivesDirectory.put("boolean", boolean.class);
        primitivesDirectory.put("char", char.class);
        

        // Only classes outside java.lang get an entry here; primitives, byte arrays and String
        // need no import, so getImport returns null for them.
        classToImport.put(JDBCType.NCLOB, "java.sql.NClob");
        classToImport.put(JDBCType.CLOB, "java.sql.Clob");
        classToImport.put(JDBCType.BLOB, "java.sql.Blob");
        classToImport.put(JDBCType.BIGINT, "java.math.BigInteger");
        classToImport.put(JDBCType.DATE, "java.sql.Date");
        classToImport.put(JDBCType.TIME, "java.sql.Time");
        classToImport.put(JDBCType.TIMESTAMP, "java.sql.Timestamp");

        // Keyed by constant rather than by JDBC type, so UTC_DATE_TIME gives "SECONDDATE" and
        // UTC_TIMESTAMP gives "TIMESTAMP" despite sharing a JDBC type.
        classToAnnotation.put(LARGE_STRING, "NCLOB");
        classToAnnotation.put(LARGE_BINARY, "BLOB");
        classToAnnotation.put(ST_POINT, "BLOB");
        classToAnnotation.put(ST_GEOMETRY, "BLOB");
        classToAnnotation.put(UTC_DATE_TIME, "SECONDDATE");
        classToAnnotation.put(UTC_TIMESTAMP, "TIMESTAMP");

        usedArtifactNameToCdsDataType.put("sap.cds::String", STRING);
        usedArtifactNameToCdsDataType.put("sap.cds::LargeString", LARGE_STRING);
        usedArtifactNameToCdsDataType.put("sap.cds::Binary", BINARY);
        usedArtifactNameToCdsDataType.put("sap.cds::LargeBinary", LARGE_BINARY);
        usedArtifactNameToCdsDataType.put("sap.cds::Integer", INTEGER);
        usedArtifactNameToCdsDataType.put("sap.cds::Integer64", INTEGER_64);
        usedArtifactNameToCdsDataType.put("sap.cds::Decimal", DECIMAL);
        usedArtifactNameToCdsDataType.put("sap.cds::DecimalFloat", DECIMAL_FLOAT);
        usedArtifactNameToCdsDataType.put("sap.cds::BinaryFloat", BINARY_FLOAT);
        usedArtifactNameToCdsDataType.put("sap.cds::LocalDate", LOCAL_DATE);
        usedArtifactNameToCdsDataType.put("sap.cds::LocalTime", LOCAL_TIME);
        usedArtifactNameToCdsDataType.put("sap.cds::UTCDateTime", UTC_DATE_TIME);
        usedArtifactNameToCdsDataType.put("sap.cds::UTCTimestamp", UTC_TIMESTAMP);
        usedArtifactNameToCdsDataType.put("sap.cds::Boolean", BOOLEAN);

        // ALPHANUM and SMALLDECIMAL map onto native constants, STRING and DECIMAL_FLOAT, while the
        // other HANA names map onto their own constants.
        usedArtifactNameToCdsDataType.put("sap.cds::hana.ALPHANUM", STRING);
        usedArtifactNameToCdsDataType.put("sap.cds::hana.SMALLINT", SMALLINT);
        usedArtifactNameToCdsDataType.put("sap.cds::hana.TINYINT", TINYINT);
        usedArtifactNameToCdsDataType.put("sap.cds::hana.REAL", REAL);
        usedArtifactNameToCdsDataType.put("sap.cds::hana.SMALLDECIMAL", DECIMAL_FLOAT);
        usedArtifactNameToCdsDataType.put("sap.cds::hana.VARCHAR", VARCHAR);
        usedArtifactNameToCdsDataType.put("sap.cds::hana.CLOB", CLOB);
        usedArtifactNameToCdsDataType.put("sap.cds::hana.BINARY", BINARY2);

        usedArtifactNameToCdsDataType.put("sap.cds::hana.ST_POINT", ST_POINT);
        usedArtifactNameToCdsDataType.put("sap.cds::hana.ST_GEOMETRY", ST_GEOMETRY);
    }

    private CdsDataType(JDBCType jdbcType, String primitiveTypeName, boolean requiresDimension, boolean requiresPrecisionAndScale, boolean supportedByJds) {
        this.jdbcType = jdbcType;
        this.primitiveTypeName = primitiveTypeName;
        this.requiresDimension = requiresDimension;
        this.requiresPrecisionAndScale = requiresPrecisionAndScale;
        this.supportedByJds = supportedByJds;
    }

    /**
     * The override wins regardless of the switch. Example: DECIMAL_FLOAT has JDBC DECIMAL, so it
     * gives float by default, Float after useJdbcTypeToClassWrappers, and Double after
     * addCustomMapping("DECIMAL", "java.lang.Double").
     */
    public Class<?> getJavaClass() {
        if(jdbcTypeToClassOverride.containsKey(this.jdbcType)){
            return jdbcTypeToClassOverride.get(this.jdbcType);
        }
        if (useJdbcTypeToClassPrimitives) {
            return jdbcTypeToClassPrimitives.get(this.jdbcType);
        } else {
            return jdbcTypeToClassWrappers.get(this.jdbcType);
        }
    }

    /**
     * Reads classToImport by JDBC type and ignores any custom override, so a custom mapping leaves
     * the import unchanged; returns null when no entry exists, such as for STRING or INTEGER.
     */
    public String getImport() {
        return classToImport.get(this.jdbcType);
    }

    /**
     * Returns null for constants without an entry, for example STRING or DECIMAL.
     */
    public String getColumnDefinitionAnnotation() {
        return classToAnnotation.get(this);
    }

    public boolean requiresDimension() {
        return this.requiresDimension;
    }

    public boolean requiresPrecisionAndScale() {
        return this.requiresPrecisionAndScale;
    }

    public boolean supportedByJds() {
        return this.supportedByJds;
    }

    /**
     * Linear search in declaration order, returning the first match: "LargeBinary" gives
     * LARGE_BINARY, never ST_POINT. A null argument matches nothing and ends in JdsException.
     */
    public static CdsDataType getFromPrimitiveName(String primitiveTypeName) {
        for (CdsDataType cdsDataType : values()) {
            if (cdsDataType.primitiveTypeName.equals(primitiveTypeName)) {
				return cdsDataType;
			}
        }
        throw new JdsException("primitive type name not found: " + primitiveTypeName, JdsException.ExceptionType.DB);
    }

    /**
     * Maps database type names, which are case-sensitive, onto constants; only the DECIMAL case
     * depends on the type parameters.
     */
    public static CdsDataType getFromSqlDataTypeName(String sqlDataTypeName, int typeParam1, int typeParam2) {

		// A switch on a null String throws NullPointerException before any case is tested.
		switch (sqlDataTypeName) {
			case "NVARCHAR":
				return CdsDataType.STRING;
			case "NCLOB":
				return CdsDataType.LARGE_STRING;
			case "VARBINARY":
				return CdsDataType.BINARY;
			case "BLOB":
				return CdsDataType.LARGE_BINARY;
			case "INTEGER":
				return CdsDataType.INTEGER;
			case "BIGINT":
				return CdsDataType.INTEGER_64;
			case "DECIMAL":
				// Any scale of 0 or more counts as a fixed-point decimal. For example,
				// DECIMAL(10,2) with typeParam2 2 gives DECIMAL, while -1 gives DECIMAL_FLOAT.
				if (typeParam2 > -1) {
					return CdsDataType.DECIMAL;
				} else {
					return CdsDataType.DECIMAL_FLOAT;
				}
			case "DOUBLE":
				return CdsDataType.BINARY_FLOAT;
			case "DATE":
				return CdsDataType.LOCAL_DATE;
			case "TIME":
				return CdsDataType.LOCAL_TIME;
			case "SECONDDATE":
				return CdsDataType.UTC_DATE_TIME;
			case "TIMESTAMP":
				return CdsDataType.UTC_TIMESTAMP;
			case "BOOLEAN":
				return CdsDataType.BOOLEAN;
			case "ALPHANUM":
				return CdsDataType.STRING;
			case "SMALLINT":
				return CdsDataType.SMALLINT;
			case "TINYINT":
				return CdsDataType.TINYINT;
			case "REAL":
				return CdsDataType.REAL;
			case "SMALLDECIMAL":
				return CdsDataType.DECIMAL_FLOAT;
			case "VARCHAR":
				return CdsDataType.VARCHAR;
			case "CLOB":
				return CdsDataType.CLOB;
			case "BINARY":
				return CdsDataType.BINARY2;
			case "ST_POINT":
				return CdsDataType.ST_POINT;
			case "ST_GEOMETRY":
				return CdsDataType.ST_GEOMETRY;
			default:
				throw new JdsException("unknown SQL data type name: " + sqlDataTypeName, JdsException.ExceptionType.DB);
		}
		
    }

    /**
     * Unlike getFromSqlDataTypeName, an unknown name here fails through a null map lookup, not a
     * switch default.
     */
    public static CdsDataType getFromUsedArtifactName(String usedArtifactName) {
        CdsDataType returnValue = usedArtifactNameToCdsDataType.get(usedArtifactName);
        if (returnValue == null) {
            throw new JdsException("Internal used artifact name not found: " + usedArtifactName, JdsException.ExceptionType.DB);
        }
        return returnValue;
    }

    public static CdsDataType getFromSqlName(String sqlTypeName){
        for(CdsDataType cdsDataType : values()){
            // JDBCType.valueOf(String) needs an exact JDBCType constant name; any other name
            // throws IllegalArgumentException on the first pass, before any JdsException. The
            // first constant in declaration order wins, so "TIMESTAMP" gives UTC_DATE_TIME and
            // "BLOB" gives LARGE_BINARY.
            if(cdsDataType.jdbcType == JDBCType.valueOf(sqlTypeName)){
                return cdsDataType;
            }
        }
        throw new JdsException("sql type name not found: " + sqlTypeName, JdsException.ExceptionType.DB);
    }

    public static CdsDataType getFromJavaSqlType(int javaSqlType, String sqlType, boolean precision) {

        // JDBCType.valueOf(int) throws IllegalArgumentException for a code that is not a known
        // JDBC type. DECIMAL is returned only when precision is true; otherwise the loop below
        // skips DECIMAL and yields DECIMAL_FLOAT.
        if(JDBCType.valueOf(javaSqlType) == CdsDataType.DECIMAL.jdbcType && precision){
            return CdsDataType.DECIMAL;
        }

		// handle the TIMESTAMP case which has two variants, mapped to SQL Type name
        if(javaSqlType == java.sql.Types.TIMESTAMP){
            // The type name decides between the two TIMESTAMP constants: "TIMESTAMP" gives
            // UTC_TIMESTAMP and any other name, such as "SECONDDATE", gives UTC_DATE_TIME. A null
            // sqlType throws NullPointerException here.
            if(sqlType.equals("TIMESTAMP")){
                return CdsDataType.UTC_TIMESTAMP;
            } else {
                return CdsDataType.UTC_DATE_TIME;
            }
        }

        for(CdsDataType cdsDataType : values()){
            // Other codes take the first constant with that JDBC type, for example BLOB gives
            // LARGE_BINARY and SMALLINT gives SMALLINT.
            if(cdsDataType.jdbcType == JDBCType.valueOf(javaSqlType) && cdsDataType != CdsDataType.DECIMAL){
                return cdsDataType;
            }
        }
        throw new JdsException("cannot find CDS datatype for " + sqlType + " (SQL Type " + javaSqlType + ")", JdsException.ExceptionType.DB);
    }

    /**
     * Flips the shared static switch, so every later getJavaClass call on any constant uses the
     * primitive table unless an override exists.
     */
    public static void useJdbcTypeToClassPrimitives() {
        useJdbcTypeToClassPrimitives = true;
    }

    /**
     * Every later getJavaClass call on any constant uses the wrapper table unless an override
     * exists.
     */
    public static void useJdbcTypeToClassWrappers() {
        useJdbcTypeToClassPrimitives = false;
    }

    /**
     * The key must equal a JDBCType constant's string form exactly, such as "DECIMAL"; the value
     * is a primitive name or a fully qualified class name. The mapping applies to every constant
     * with that JDBC type, and a repeated key replaces the earlier class.
     */
    public static void addCustomMapping(String key, String value){
        JDBCType[] jdbcTypeEnums = JDBCType.class.getEnumConstants();
        boolean success = false;
        for(int i = 0; i < jdbcTypeEnums.length; i++){
            if (jdbcTypeEnums[i].toString().equals(key)) {
				try {
                    // Primitive names are checked first because Class.forName would throw
                    // ClassNotFoundException for them.
                    if(primitivesDirectory.containsKey(value)){
                        jdbcTypeToClassOverride.put(jdbcTypeEnums[i], primitivesDirectory.get(value));
                    } else {
                        jdbcTypeToClassOverride.put(jdbcTypeEnums[i], Class.forName(value));
                    }
					
                    success = true;
                } catch (ClassNotFoundException e) {
                    // The put never ran, so any earlier override for this key stays in place.
                    throw new JdsException("Error setting custom mapping for CdsDataType." + key + ".\nCouldn't find target class " + value + ". The mapping will stay at it's default value.");
                }
                // Stops after the first matching constant; the key cannot match a second one.
                break;
            }
        }
        // Reached only when no JDBCType constant matched the key.
        if(!success){
            throw new JdsException("Error setting custom mapping for CdsDataType: The type " + key + " is unknown.");
        }
    }

    /**
     * Replacing the map drops every override, so getJavaClass falls back to the table chosen by
     * the primitives-or-wrappers switch.
     */
    public static void resetCustomMappings(){
        jdbcTypeToClassOverride = new HashMap<JDBCType, Class>();
    }
}
