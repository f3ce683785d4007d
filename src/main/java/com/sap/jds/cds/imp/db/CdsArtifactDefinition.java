/*
 * Holds one row of the CDS_ARTIFACT_DEFINITION table function as an immutable value. It is built
 * either from a ResultSet row, with columns read by the names of the private Field enum, or from
 * explicit strings and ints. getSelectString renders the same enum as the quoted column list, so
 * the enum defines both the SELECT and the reads. Ordering uses the ordinal number alone, and the
 * managers' TreeSets sort by it. getIdentifier and getParentIdentifier build the keys under which
 * the managers index rows.
 */
package com.sap.jds.cds.imp.db;

import com.sap.jds.cds.model.CdsArtifactKind;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.stream.Collectors;

public class CdsArtifactDefinition implements Comparable<CdsArtifactDefinition> {
	/**
	 * Each constant's name is both the column label read in the ResultSet constructor and, quoted,
	 * an entry in getSelectString, so renaming a constant changes the query and the read together.
	 */
	private static enum Field {
		SCHEMA_NAME,
		ARTIFACT_NAME,
		ELEMENT_NAME,
		ARTIFACT_KIND,
		PARENT_ARTIFACT_NAME,
		PARENT_ELEMENT_NAME,
		IS_ANONYMOUS,
		USED_ARTIFACT_SCHEMA,
		USED_ARTIFACT_NAME,
		USED_ARTIFACT_KIND,
		ORDINAL_NUMBER,
		SQL_DATA_TYPE_NAME,
		TYPE_PARAM_1,
		TYPE_PARAM_2,
		IS_NULLABLE,
		IS_KEY,
		VALUE,
		AUX_ELEMENT_INFO
	}

	
    public final String schemaName;
    public final String artifactName;
    public final String elementName;
    public final CdsArtifactKind artifactKind;
    public final String parentArtifactName;
    public final String parentElementName;
    public final boolean isAnonymous;
    public final String usedArtifactSchema;
    public final String usedArtifactName;
    public final CdsArtifactKind usedArtifactKind;
    public final int ordinalNumber;
    public final String sqlDataTypeName;
    public final int typeParam1;
    public final int typeParam2;
    public final boolean isNullable;
    public final boolean isKey;
    public final String value;
    public final String auxElementInfo;
    
    
    /**
     * Reads the row the cursor is on, so the caller must already have called next(). ARTIFACT_KIND
     * must name a CdsArtifactKind constant; otherwise valueOf throws IllegalArgumentException, or
     * NullPointerException for SQL NULL.
     */
    public CdsArtifactDefinition(ResultSet resultSet) throws SQLException {
    	this.schemaName = resultSet.getString(Field.SCHEMA_NAME.toString());
    	this.artifactName = resultSet.getString(Field.ARTIFACT_NAME.toString());
    	this.elementName = resultSet.getString(Field.ELEMENT_NAME.toString());
    	this.artifactKind = CdsArtifactKind.valueOf(resultSet.getString(Field.ARTIFACT_KIND.toString()));
    	
		String myParentArtifactName = resultSet.getString(Field.PARENT_ARTIFACT_NAME.toString());
		String myParentElementName  = resultSet.getString(Field.PARENT_ELEMENT_NAME.toString());
        
		// Null parents become "" so that getParentIdentifier and equals can call methods on them,
		// and because CdsArtifactIdentifier hashes its names and would throw on null.
		this.parentArtifactName = myParentArtifactName == null ? "" : myParentArtifactName;
		this.parentElementName  = myParentElementName == null ? "" : myParentElementName;
        // The match is exact and case-sensitive, so any other text gives false; a SQL NULL here
        // throws NullPointerException, because equals is called on the column value.
        this.isAnonymous = resultSet.getString(Field.IS_ANONYMOUS.toString()).equals("TRUE");
        
        this.usedArtifactSchema = resultSet.getString(Field.USED_ARTIFACT_SCHEMA.toString());
        this.usedArtifactName = resultSet.getString(Field.USED_ARTIFACT_NAME.toString());
        String usedArtifactKindString = resultSet.getString(Field.USED_ARTIFACT_KIND.toString());
        
        // A null used kind maps to CdsArtifactKind.NULL, so usedArtifactKind is never null; the
        // switch in isColumnDefinitionFor and the equals call in equals would throw on null.
        if (usedArtifactKindString == null)
        	this.usedArtifactKind = CdsArtifactKind.NULL;
        else
        	this.usedArtifactKind = CdsArtifactKind.valueOf(usedArtifactKindString);
    	    	
    	// getInt yields 0 for SQL NULL, so a missing ordinal sorts as 0.
    	this.ordinalNumber = resultSet.getInt(Field.ORDINAL_NUMBER.toString());
    	this.sqlDataTypeName = resultSet.getString(Field.SQL_DATA_TYPE_NAME.toString());
    	
    	// getObject is checked first because getInt would turn SQL NULL into 0; NULL becomes -1
    	// while a stored 0 stays 0.
    	if (resultSet.getObject(Field.TYPE_PARAM_1.toString()) == null)
    		this.typeParam1 = -1;
    	else
    		this.typeParam1 = resultSet.getInt(Field.TYPE_PARAM_1.toString());
    	
    	if (resultSet.getObject(Field.TYPE_PARAM_2.toString()) == null)
    		this.typeParam2 = -1;
    	else
    		this.typeParam2 = resultSet.getInt(Field.TYPE_PARAM_2.toString());
    	
    	// getBoolean yields false for SQL NULL, so a missing flag reads as not nullable or not
    	// key.
    	this.isNullable = resultSet.getBoolean(Field.IS_NULLABLE.toString());
    	this.isKey = resultSet.getBoolean(Field.IS_KEY.toString());
   
    	this.value = resultSet.getString(Field.VALUE.toString());
    	this.auxElementInfo = resultSet.getString(Field.AUX_ELEMENT_INFO.toString());
    }

    /**
     * Unlike the ResultSet constructor, this one keeps parent names as given and passes usedKind
     * straight to valueOf, so null is not mapped to NULL here. The kind strings and the three flag
     * strings must be non-null, and a flag is true only for exactly "TRUE".
     */
    public CdsArtifactDefinition(String schema,
    						     String artifact,
    						     String element,
    						     String kind,
    						     String parentArtifact,
    						     String parentElement,
    						     String isAnonymous,
    						     String usedSchema,
    						     String usedArtifact,
    						     String usedKind,
    						     int ordinalNumber,
    						     String sqlType,
    						     int param1,
    						     int param2,
    						     String isNullable,
    						     String isKey,
    						     String val,
    						     String aux) {
    	
    	this.schemaName = schema;
    	this.artifactName = artifact;
    	this.elementName = element;
    	this.artifactKind = CdsArtifactKind.valueOf(kind);
    	this.parentArtifactName = parentArtifact;
        this.parentElementName = parentElement;
        this.isAnonymous = isAnonymous.equals("TRUE");
        this.usedArtifactSchema = usedSchema;
    	this.usedArtifactName = usedArtifact;
    	this.usedArtifactKind = CdsArtifactKind.valueOf(usedKind);
    	this.ordinalNumber = ordinalNumber;
    	this.sqlDataTypeName = sqlType;
    	this.typeParam1 = param1;
    	this.typeParam2 = param2;
		this.isNullable = isNullable.equals("TRUE");
		this.isKey = isKey.equals("TRUE");
		this.value = val;
		this.auxElementInfo = aux;
    }
    
    /**
     * Produces "\"SCHEMA_NAME\", \"ARTIFACT_NAME\", ... \"AUX_ELEMENT_INFO\"" in enum order; the
     * quotes keep the upper-case column names exact in SQL.
     */
    public static String getSelectString() {
    	return Arrays.stream(CdsArtifactDefinition.Field.values())
    		         .map(e -> "\"" + e + "\"")
    		         .collect(Collectors.joining(", "));
    }
    
    @Override
	public String toString() {
    	// Renders artifact, element, kind -> used kind and used artifact name, e.g. "T, C,
    	// SCALAR_TYPE -> PRIMITIVE_TYPE, X".
    	return artifactName + ", " + elementName + ", " +
    		   artifactKind + " -> " + usedArtifactKind + ", " +
    		   usedArtifactName;
    }

    /**
     * elementName must be non-null here, because the identifier constructor hashes it.
     */
    public CdsArtifactIdentifier getIdentifier() {
		return new CdsArtifactIdentifier(schemaName, artifactName, elementName);
	}
    
    @Override
    public int compareTo(CdsArtifactDefinition that) {
		// Two definitions with the same ordinal number compare as 0, so a TreeSet keeps only the
		// first one added, even when equals says they differ.
		return Integer.compare(this.ordinalNumber, that.ordinalNumber);
    }

    /**
     * True only for a row with a non-empty SQL type whose used kind is a primitive, derived or
     * scalar type, whose artifact is tableName and whose parent artifact is that same artifact.
     * Example: artifact T, parent T, PRIMITIVE_TYPE, "INTEGER" and tableName T gives true; with
     * parent "" it gives false.
     */
    public boolean isColumnDefinitionFor(String tableName) {
    	// The null check must come first, because the equals call below would throw on null.
    	if (null == this.sqlDataTypeName)
    		return false;

        switch (this.usedArtifactKind) {
        case PRIMITIVE_TYPE:
        case DERIVED_TYPE:
        case SCALAR_TYPE:
            return !this.sqlDataTypeName.equals("")
                && this.artifactName.equals(tableName)
                && this.artifactName.equals(this.parentArtifactName);
        default:
        	return false;
        }
    }


	public CdsArtifactIdentifier getParentIdentifier() {
		return new CdsArtifactIdentifier(this.schemaName, this.parentArtifactName, this.parentElementName);
	}
    
    @Override
    public boolean equals(Object other) {
    	if (other == null) return false;
    	if (this == other) return true;
    	// isAssignableFrom also accepts subclasses of CdsArtifactDefinition.
    	if (!CdsArtifactDefinition.class.isAssignableFrom(other.getClass())) return false;

    	final CdsArtifactDefinition that = (CdsArtifactDefinition) other;

    	// The first six names and the two kinds are dereferenced without null checks, so they must
    	// be non-null on this object; the fields that may be null are compared null-safely.
    	return 	schemaName.equals(that.schemaName)
    			&& artifactName.equals(that.artifactName)
    			&& elementName.equals(that.elementName)
    			&& artifactKind.equals(that.artifactKind)
    			&& parentArtifactName.equals(that.parentArtifactName)
    			&& parentElementName.equals(that.parentElementName)
    			&& isAnonymous ==  that.isAnonymous
    			&& (usedArtifactSchema != null ? usedArtifactSchema.equals(that.usedArtifactSchema) : that.usedArtifactSchema == null)
    			&& (usedArtifactName != null ? usedArtifactName.equals(that.usedArtifactName) : that.usedArtifactName == null)
    			&& usedArtifactKind.equals(that.usedArtifactKind)
    			&& ordinalNumber == that.ordinalNumber
    			&& (sqlDataTypeName != null ? sqlDataTypeName.equals(that.sqlDataTypeName) : that.sqlDataTypeName == null)
    			&& typeParam1 == that.typeParam1
    			&& typeParam2 ==  that.typeParam2
    			&& isNullable == that.isNullable
    			&& isKey == that.isKey
    			&& (value != null ? value.equals(that.value) : that.value == null)
    			&& (auxElementInfo != null ? auxElementInfo.equals(that.auxElementInfo) : that.auxElementInfo == null);
    }
    
}
