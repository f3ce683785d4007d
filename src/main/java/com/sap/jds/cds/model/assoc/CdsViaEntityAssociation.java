/*
 * Models an association routed through a link entity, located by schema, namespace, context name
 * and entity name. Source columns go to the parent as the association's column set, while target
 * columns are kept here. The builder takes every value in its constructor and holds it in final
 * fields, so build only runs checkArguments and passes them through. Neither column set is copied
 * on the way, so builder, caller and every built association share the same set objects.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;

import java.util.Map;
import java.util.Set;

/**
 * Association through a link entity, given by schema, namespace, context and entity name,
 * with its source and target columns.
 */
public class CdsViaEntityAssociation extends CdsAssociation
{
	private static final long serialVersionUID = 1066272678807515959L;
	private final String schema;
	private final String namespace;
	private final String contextName;
	private final String entityName;
	/**
	 * Stored by reference, so later changes to the caller's set show through getTargetColumns.
	 */
	private final Set<DBColumn> targetColumns;

	public CdsViaEntityAssociation(int position,
	                                   String name, CdsArtifact source, CdsArtifact.Builder targetBuilder,
	                                   Map<CdsIdentifier, CdsArtifact> builtEntities,
	                                   boolean isKey, boolean isNullable,
	                                   String schema, String namespace, String contextName, String entityName,
	                                   Set<DBColumn> sourceColumns, Set<DBColumn> targetColumns,
	                                   boolean mayBeOptional,
	                                   Set<CdsAnnotation> annotations)
	{
		// The source columns take the parent's column parameter, so parent code sees only the
		// source side.
		super(position, name, source, targetBuilder, builtEntities, isKey, isNullable, sourceColumns, mayBeOptional,
		      annotations);
		this.schema = schema;
		this.namespace = namespace;
		this.contextName = contextName;
		this.entityName = entityName;
		this.targetColumns = targetColumns;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public String getContextName()
	{
		return contextName;
	}

	public String getEntityName()
	{
		return entityName;
	}

	public Set<DBColumn> getTargetColumns()
	{
		return targetColumns;
	}
	@Override
	public String toString()
	{
		// Unlike the class name, the marker reads " (viaTable)".
		return super.toString() + " (viaTable)";
	}
	
	public static class Builder extends CdsAssociation.Builder
	{
		private final String schema, namespace, contextName, entityName;
		/**
		 * Held by reference from the constructor; this builder has no setters to change them.
		 */
		private final Set<DBColumn> sourceColumns, targetColumns;
		private final boolean mayBeOptional;
		
		public Builder(String name, CdsArtifact.Builder targetBuilder,
		               String schema, String namespace, String contextName, String entityName,
		               Set<DBColumn> sourceColumns, Set<DBColumn> targetColumns,
		               boolean mayBeOptional)
		{
			super(name, targetBuilder);
			
			this.schema = schema;
			this.namespace = namespace;
			this.contextName = contextName;
			this.entityName = entityName;
			this.sourceColumns = sourceColumns;
			this.targetColumns = targetColumns;
			this.mayBeOptional = mayBeOptional;
		}
		
		@Override
		public CdsViaEntityAssociation build(Map<CdsIdentifier, CdsArtifact> builtEntities)
		{
			// Validation from the builder hierarchy runs before the association is constructed.
			checkArguments();
			
			// Each call builds a new association, but two builds share the same source and target
			// sets.
			return new CdsViaEntityAssociation(
				position, name, source, targetBuilder, builtEntities, isKey, isNullable,
				schema, namespace, contextName, entityName, 
				sourceColumns, targetColumns, mayBeOptional, annotations);
		}
	}
}
