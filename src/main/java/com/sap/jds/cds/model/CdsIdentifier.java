package com.sap.jds.cds.model;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

/**
 * Wrapper class for a CDS identifier consisting of a table name and a schema name.
 * In CDS, context and namespace are optional.  This class provides access to the 
 * complete CDS name for an artifact, the local name without the namespace, the context,
 * and the entity name (without the context)
 */
public class CdsIdentifier implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String NAMESPACE_DELIMITER = "::";
	private static final String CONTEXT_NAME_DELIMITER = ".";
	/**
	 * One or more characters, a dot, then one or more characters; "a.b" matches, "ab" and ".b" do
	 * not.
	 */
	private static final String localNamePattern	= ".{1,}\\..{1,}";
	/**
	 * Both pattern checks use String.matches, so the whole name must match, not just a part of it.
	 */
	private static final String tableNamePattern	= ".{1,}::.{1,}\\..{1,}";
    private final String schema;
    private final String tableName;

	// remaining names
	private final String localName;
	private final String namespace;
	private final String context;
	private final String entityName;
	
	/**
	 * Part of equals but not of hashCode; that keeps the two consistent, since equal objects still
	 * share a hash.
	 */
	private boolean isImplicit = false;
	// kept as a plain reference, as Optional is not serializable
	private CdsIdentifier parent = null;

    /**
     * All parts come from tableName; on "ns::ctx.sub.E" this gives namespace "ns", context
     * "ctx.sub" and entity "E".
     */
    public CdsIdentifier(String schema, String tableName){
        this.schema = schema;
        this.tableName = tableName;
		this.localName = extractLocalName(tableName);
		this.namespace = extractNamespace(tableName);
		this.context = extractContextName(localName);
		this.entityName = extractEntityName(localName);
    }

	/**
	 * tableName is rebuilt from the parts given, so an empty namespace leaves no "::" prefix.
	 */
	public CdsIdentifier(String schema, String namespace, String localName) {
	   	this.schema = schema;
        this.tableName = createTableName(namespace, localName);
		this.localName = localName;
		this.namespace = namespace;
		this.context = extractContextName(localName);
		this.entityName = extractEntityName(localName);
	}

	/**
	 * contextName and namespace must not be null, because the create methods call equals on them.
	 */
	public CdsIdentifier(String schema, String namespace, String contextName, String entityName) {
	   	this.schema = schema;
		this.namespace = namespace;
		this.context = contextName;
		this.entityName = entityName;
		this.localName = createLocalName(contextName, entityName);
		this.tableName = createTableName(namespace, localName);
	}

	// Table/View name/identifier checkers

	static public boolean isValidTableName(String tableName) {
		// with a namespace delimiter the name must look like <namespace>::<contextName>.<entityName>
		if ( tableName.indexOf(NAMESPACE_DELIMITER) < 0)
			return isValidLocalName(tableName);
		else
			return  tableName.matches(tableNamePattern);
	}

	static public boolean isValidLocalName(String localName) {
		// localName must be <contextName>.<entityName>
		return localName.matches(localNamePattern);
	}
	
	// Name part extractors
	
	/*
	* Returns portion of name before namespace delimiter. Returns "" if there is no delimiter in the name.
	*/
	static public String extractNamespace(String tableName) {
		// Splits at the first "::", so "a::b::c" gives namespace "a" and local name "b::c".
		int indexOfNamespaceDelimiter = tableName.indexOf(NAMESPACE_DELIMITER);
		if ( indexOfNamespaceDelimiter == -1)
			return "";
		else
			return tableName.substring(0, indexOfNamespaceDelimiter);
	}

	/*
	* Returns portion of name after namespace delimiter. Returns the entire name if there is no delimiter.
	*/
	static public String extractLocalName(String tableName) {
		int indexOfNamespaceDelimiter = tableName.indexOf(NAMESPACE_DELIMITER);
		if ( indexOfNamespaceDelimiter < 0)
			return tableName;
		else
			return tableName.substring(indexOfNamespaceDelimiter + NAMESPACE_DELIMITER.length());
	}
	
	/*
	* Returns portion of name before the last context delimiter. Returns "" if there is no delimiter in the name.
	*/
	static public String extractContextName(String localName) {
		// Splits at the last dot, so nested contexts stay together in the context part.
		if ( localName.lastIndexOf(CONTEXT_NAME_DELIMITER) > -1) {
			return localName.substring(0,localName.lastIndexOf(CONTEXT_NAME_DELIMITER));
		}
		else {
			return "";
		}
	}
	
	/*
	* Returns portion of name after the last context delimiter. Returns the entire name if there is no context delimiter.
	*/
	static public String extractEntityName(String localName) {
		// With no dot, lastIndexOf returns -1 and adding the length of 1 gives 0, so the whole
		// name is returned.
		return localName.substring(localName.lastIndexOf(CONTEXT_NAME_DELIMITER) + CONTEXT_NAME_DELIMITER.length());
	}

	// Name creation methods

	static public String createTableName(String namespace, String contextName, String entityName) {
		return createTableName(namespace,createLocalName(contextName,entityName));
	}

	static public String createTableName(String namespace, String localName) {
		if (namespace.equals("")) {
			return localName;
		}
		else {
			return namespace + NAMESPACE_DELIMITER + localName;
		}
	}

	static public String createLocalName(String contextName, String entityName) {
		if (contextName.equals("")) {
			return entityName;
		}
		else {
			return contextName + CONTEXT_NAME_DELIMITER + entityName;
		}
	}

	// Instance Methods

	@Override
	public String toString() {
		return schema + " - " + tableName;
    }

    /**
     * Returns true if <code>other</code> is a {@link CdsIdentifier} with equal table name, schema and implicit flag.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        // Subclasses count as equal when the table name, the schema and the implicit flag match.
        if (!CdsIdentifier.class.isAssignableFrom(other.getClass())) {
            return false;
        }
        final CdsIdentifier cast = (CdsIdentifier) other;

        // A null table name or schema throws NullPointerException here and in hashCode.
        return getTableName().equals(cast.getTableName())
            && getSchema().equals(cast.getSchema())
			&& this.isImplicit == cast.isImplicit ;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + getTableName().hashCode();
        result = 37 * result + getSchema().hashCode();
        return result;
    }

    /**
     * Returns the database schema name.
     */
    public String getSchema() {
        return schema;
    }

    /**
     * Returns the complete name of the table or view, including namespace and context if present
	 * 
	 * For example, myNamespace::myContext.myEntity
     */
    public String getTableName() {
        return tableName;
    }

	/**
	 * Returns the complete table or view name without a namespace, but including the context
	 * 
	 * For example, returns myContext.myEntity
	 */
    public String getLocalName() {
        return localName;
    }

    /**
     * Returns the namespace included in the table or view name. Returns "" if
	 * table name does not include a namespace
	 * 
	 * For example, myNamespace
     */
    public String getNamespace() {
        return namespace;
    }

	/**
     * Returns the context from the table or view name. Returns "" if
	 * table name does not include a context
	 * 
	 * For example, myContext
     */
    public String getContext() {
        return context;
    }

    /**
     * Returns the entity name from the table or view name without the context.
	 * 
	 * For example, returns myEntity
     */
    public String getEntityName() {
        return entityName;
    }

	/**
	 * Returns the fully qualified name of the object: the namespace and the local name
	 * joined by the namespace delimiter, or only the local name if there is no namespace.
	 * 
	 * For example, myNamespace::myContext.myEntity
	*/
	public String getFullname() {
		// Builds the same value as createTableName, so it equals getTableName for every
		// constructor.
		if ( namespace.equals("") ) {
			return localName;
		} else {
			return namespace + NAMESPACE_DELIMITER + localName;
		}
    }

	/**
	 * Returns true if the association table represent by this cdsIdentifier is generated by JDS
	*/
    public boolean isImplicit(){
		return this.isImplicit;
	}

	/**
	 * Set to true if the association table represent by this cdsIdentifier is generated by JDS
	 */
	public void setImplicit(boolean isImplicit){
		this.isImplicit = isImplicit;
	}

	/**
	 * Sets the CdsIdentifier corresponding to the source table for an association.
	 */

	public void setParent(CdsIdentifier parent) {
		// A null parent throws NullPointerException, so a parent once set cannot be cleared
		// through this method.
		this.parent = Objects.requireNonNull(parent);
	}

	/**
	 * returns the CdsIdentifier corresponding to the source table for an association.
	 * 
	 * @return The Optional may be empty if no parent is set
	 */

	public Optional<CdsIdentifier> getParent() {
		 return Optional.ofNullable(this.parent);
	}

}
