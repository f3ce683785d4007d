package com.sap.jds.cds.imp;

import com.sap.jds.cds.imp.db.CdsDatabaseImporter;
import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.CdsArtifactKind;
import com.sap.jds.cds.model.CdsIdentifier;
import com.sap.jds.cds.model.assoc.CdsAssociation;
import com.sap.jds.cds.model.assoc.CdsAssociationBuilder;
import com.sap.jds.cds.model.assoc.CdsField;
import com.sap.jds.cds.model.assoc.CdsForeignKeyAssociation;
import com.sap.jds.cds.model.assoc.CdsViaBacklinkAssociation;
import com.sap.jds.cds.model.assoc.CdsViaBacklinkAssociationR;
import com.sap.jds.cds.model.assoc.CdsViaEntityAssociation;
import com.sap.jds.cds.model.assoc.CdsViaEntityAssociationR;
import com.sap.jds.cds.model.config.CdsAssociationConfiguration;
import com.sap.jds.cds.model.config.CdsConfiguration;
import com.sap.jds.cds.model.config.CdsViaBacklinkConfiguration;
import com.sap.jds.cds.model.config.CdsViaEntityConfiguration;
import com.sap.jds.importer.JdsException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>CdsImportManager</code> gives access to CDS import functionality.
 *
 * As there can be various ways of importing {@link CdsArtifact Structured Classes} from different sources there is
 * some flexibility provided in this class.
 *
 * The static methods taking a <code>java.sql.Connection</code> use the {@link CdsDatabaseImporter} to read the
 * underlying database meta data.
 *
 * To use the instance methods you first need to create the designated <code>CdsImporter</code> and then inject it
 * using the {@link CdsImportManager#setImporter(CdsImporter)} method.
 *
 * <pre>{@code
 * CdsImportManager importManager = new CdsImportManager();
 * importManager.setImporter(new MyModelImporter());
 * CdsArtifact artifact = importManager.imp(new CdsIdentifier("sap.cas.test","SalesOrder"));
 * }</pre>
 *
 * If you want to import a specific set of elements and associations, you can build and provide
 * a list of {@link CdsConfiguration} instances. The <code>imp()</code> method will then select the relevant
 * meta data for the given configurations.
 */
public class CdsImportManager
{
    /**
     * Shared logger for this class; the importing logic shown here does not write to it.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(CdsImportManager.class);

    /**
     * Stays null until setImporter is called; the instance imp methods dereference it directly, so
     * calling them before that throws a NullPointerException.
     */
    private CdsImporter importer = null;

    /**
     * Sets the specific <code>CdsImporter</code> to be used by this manager
     */
    public CdsImportManager setImporter(CdsImporter importer)
    {
        // Returns this so construction and injection can be chained, as in the class example.
        this.importer = importer;
        return this;
    }

    /**
     * Imports the meta data from the database given by a <code>java.sql.Connection</code> for
     * the desired schema and name of the <code>Entity/Type/Table</code>.
     *
     * @param connection the connection to import the <code>CdsArtifact</code> from.
     * @param identifier the <code>CdsIdentifier</code> containing the target schemaName and tableName of
     *                   the <code>Entity/Type/Table</code>.
     * @return the <code>CdsArtifact</code> which will have been imported from the database.
     * @throws JdsException
     */
    public static CdsArtifact imp(Connection connection, CdsIdentifier identifier) throws JdsException
    {
        // A new CdsDatabaseImporter is created on every call; nothing is cached between calls on
        // the same connection.
        return new CdsDatabaseImporter(connection).imp(identifier);
    }

    /**
     * Imports the meta data from the database given by a <code>java.sql.Connection</code>
     * for the desired Schema and Tables. You only need to set the tables you want to import
     * explicitly. If you specify an association to another table as a target as well it will
     * be imported automatically. Be aware that the table/column names used by the ORM layer -
     * i.e. when you name your table 'Order' - might be unusual for this check and fail.
     *
     * @param connection the connection to import the <code>CdsArtifact</code> from.
     * @param configurations the {@link CdsConfiguration} instances for the <b>Entities/Types/Tables</b> to be imported.
     * @return the <code>CdsArtifact</code> instances for all requested <b>Entities/Types/Tables</b>.
     * @throws JdsException
     */
    public static Set<CdsArtifact> imp(Connection connection, List<CdsConfiguration>configurations)
            throws JdsException
    {
        // Delegates with includeAllAssociations false, so only artifacts that have a configuration
        // are returned.
        return imp(new CdsDatabaseImporter(connection), configurations);
    }

    /**
     * Imports the meta data from the database given by a <code>java.sql.Connection</code>
     * for the desired Schema and Tables. You only need to set the tables you want to import
     * explicitly. If you specify an association to another table as a target as well it will
     * be imported automatically. Be aware that the table/column names used by the ORM layer -
     * i.e. when you name your table 'Order' - might be unusual for this check and fail.
     *
     * @param  connection the connection to import the <code>CdsArtifact</code> from.
     * @param  configurations the {@link CdsConfiguration} instances for the <b>Entities/Types/Tables</b> to be imported.
     * @param includeAllAssociations if <code>true</code>, all imported entities and views are returned, including
     *  those only reached through associations; otherwise only those having a configuration.
     * @return the <code>CdsArtifact</code> instances for all requested <b>Entities/Types/Tables</b>.
     * @throws JdsException
     */
    public static Set<CdsArtifact> imp(Connection connection,
            List<CdsConfiguration>configurations, boolean includeAllAssociations) throws JdsException
    {
        return imp(new CdsDatabaseImporter(connection), configurations, includeAllAssociations);
    }

    /**
     * Imports the <code>Entity/Type/Table</code> meta data for the given <code>CdsIdentifier</code>.
     *
     * Will use the preset <code>CdsImporter</code> to perform the import.
     *
     * @param identifier the <code>CdsIdentifier</code> to be imported.
     * @return the imported <code>CdsArtifact</code>.
     * @throws JdsException
     */
    public CdsArtifact imp(CdsIdentifier identifier) throws JdsException
    {
        // Uses the injected importer; fails with a NullPointerException if setImporter was never
        // called.
        return importer.imp(identifier);
    }

    /**
     * Imports the meta data for the given <b>Entities/Types/Tables</b>
     * for the desired Schema and Tables. You only need to set the tables you want to import
     * explicitly. If you specify an association to another table as a target as well it will
     * be imported automatically. Be aware that the table/column names used by the ORM layer -
     * i.e. when you name your table 'Order' - might be unusual for this check and fail.
     *
     * Will use the preset <code>CdsImporter</code> to perform the import.
     *
     * @param configurations the {@link CdsConfiguration} instances for the <b>Entities/Types/Tables</b> to be imported.
     * @return the <code>CdsArtifact</code> instances for all requested <b>Entities/Types/Tables</b>.
     * @throws JdsException
     */
    public Set<CdsArtifact> imp(List<CdsConfiguration>configurations) throws JdsException
    {
        // Passes the injected importer on to the static overload; a null importer only fails once
        // the first configuration is imported.
        return imp(importer, configurations);
    }

    /**
     * Imports the meta data for the given <b>Entities/Types/Tables</b>
     * for the desired Schema and Tables. You only need to set the tables you want to import
     * explicitly. If you specify an association to another table as a target as well it will
     * be imported automatically. Be aware that the table/column names used by the ORM layer -
     * i.e. when you name your table 'Order' - might be unusual for this check and fail.
     *
     * Using the designated <code>CdsImporter</code> to import the meta data.
     *
     * @param importer the <code>CdsImporter</code> to be used
     * @param configurations the {@link CdsConfiguration} instances for the <b>Entities/Types/Tables</b> to be imported.
     * @return the <code>CdsArtifact</code> instances for all requested <b>Entities/Types/Tables</b>.
     * @throws JdsException
     */
    public static Set<CdsArtifact> imp(CdsImporter importer, List<CdsConfiguration>configurations)
            throws JdsException
    {
        // Defaults includeAllAssociations to false, so targets reached only through associations
        // are built but left out of the result.
        return imp(importer, configurations, false);
    }

    /**
     * Imports the meta data for the given <b>Entities/Types/Tables</b>.
     * for the desired Schema and Tables. You only need to set the tables you want to import
     * explicitly. If you specify an association to another table as a target as well it will
     * be imported automatically. Be aware that the table/column names used by the ORM layer -
     * i.e. when you name your table 'Order' - might be unusual for this check and fail.
     *
     * Using the designated <code>CdsImporter</code> to import the meta data.
     *
     * @param  importer the <code>CdsImporter</code> to be used
     * @param  configurations the {@link CdsConfiguration} instances for the <b>Entities/Types/Tables</b> to be imported.
     * @param includeAllAssociations if <code>true</code>, all imported entities and views are returned, including
     *  those only reached through associations; otherwise only those having a configuration.
     * @return the <code>CdsArtifact</code> instances for all requested <b>Entities/Types/Tables</b>.
     * @throws JdsException
     */
    public static Set<CdsArtifact> imp(CdsImporter importer,
            List<CdsConfiguration>configurations, boolean includeAllAssociations) throws JdsException
    {
        //For each of the configurations we need to add the sources (they exist in the DB,
        // otherwise the requested association to those tables could not be added) to the DB Structures.
        Map<String, CdsArtifact.Builder> knownEntityOrTypeBuilders = new HashMap<String, CdsArtifact.Builder>();
        //initialize Map with all sources
        for (CdsConfiguration configuration : configurations)
        {
            //For each source we need to import it and its direct target (so the joinedTargetFieldNames can be resolved)
            CdsArtifact imp = importer.imp(configuration.getIdentifier());
            // Builders are keyed by table name only, not by schema, so two configured tables with
            // the same name in different schemas share one builder entry. artifactToBuilder
            // returns the existing builder when the name is already known, so importing the same
            // table twice keeps the first builder and its edits.
            knownEntityOrTypeBuilders.put(imp.getTableName(),
                    CdsUtil.artifactToBuilder(imp, knownEntityOrTypeBuilders));
            // Only association configurations have a target; plain configurations just contribute
            // their source artifact.
            if (CdsAssociationConfiguration.class.isAssignableFrom(configuration.getClass()))
            {
                CdsAssociationConfiguration associationConfiguration = CdsAssociationConfiguration.class
                        .cast(configuration);
                // The target is imported even if artifactToBuilder already reached it through an
                // existing association, because the second loop looks it up by target table name.
                CdsArtifact impTarget = importer.imp(associationConfiguration.getTargetIdentifier());
                knownEntityOrTypeBuilders.put(impTarget.getTableName(),
                        CdsUtil.artifactToBuilder(impTarget, knownEntityOrTypeBuilders));
            }
        }

        //now we take the CdsAssociationConfigurations and try to add them to the Entities
        for (CdsAssociationConfiguration configuration : configurations.stream()
                .filter(
                        c -> CdsAssociationConfiguration.class.isAssignableFrom(c.getClass()))
                .map(c -> CdsAssociationConfiguration.class.cast(c))
                .collect(Collectors.toList()))
        {
            //get the Builders for easy adding of Associations to both Entity and Target Structures
            CdsArtifact.Builder entityBuilder = knownEntityOrTypeBuilders.get(configuration.getTableName());
            // Both lookups rely on the first loop having registered source and target under
            // exactly these table names; a mismatch yields null and a NullPointerException below.
            CdsArtifact.Builder targetBuilder = knownEntityOrTypeBuilders.get(configuration.getTargetTableName());

            //add [Manual] or [Linking Entity] Association from Source
            final CdsAssociation.Builder associationBuilder;
            // Checked before the via-entity branch; a configuration class implementing both would
            // always be treated as a backlink.
            if (CdsViaBacklinkConfiguration.class.isAssignableFrom(configuration.getClass()))
            {
                CdsViaBacklinkConfiguration viaBacklink = CdsViaBacklinkConfiguration.class.cast(configuration);
                // The optional flag is passed as false because optionality cannot be derived from
                // the configuration here.
                associationBuilder = new CdsViaBacklinkAssociation.Builder(
                        viaBacklink.getAssociationName(),
                        targetBuilder,
                        viaBacklink.getTargetAssociationName(),
                        false //we do not know at this point
                );

                //add corresponding R - removing the original one
                CdsForeignKeyAssociation.Builder targetAssociation =
                        (CdsForeignKeyAssociation.Builder) targetBuilder.getAssociationBuilders()
                                .stream()
                                .filter(f -> f.getName().equals(viaBacklink.getTargetAssociationName()))
                                .findAny()
                                .orElseThrow(() -> new JdsException(
                                        "There is no association '"
                                                + viaBacklink.getTargetAssociationName()
                                                + "' in entity '"
                                                + targetBuilder.getTableName()
                                                + "' in schema '" + targetBuilder.getSchema() + "'.\n"
                                                + "(If you define a backlink you need to make sure that the"
                                                + " reverse association is "
                                                + "already present in the database. "
                                                + "It will be replaced by the backlink association.)",
                                        JdsException.ExceptionType.DB));
                // The foreign key association on the target must be removed before the R variant
                // is added, otherwise the target would hold two associations with the same name.
                targetBuilder.getAssociationBuilders().remove(targetAssociation);

                // The R builder keeps the removed association's name, columns, position, key and
                // nullable flags, so the target's element order and key are unchanged.
                targetBuilder.addAssociationBuilder(
                        new CdsViaBacklinkAssociationR.Builder(targetAssociation.getName(),
                                targetAssociation.getTargetBuilder(),
                                targetAssociation.getAliases(),
                                false)
                                .setDbColumns(targetAssociation.getColumns())
                                .setPosition(targetAssociation.getPosition())
                                .setIsKey(targetAssociation.isKey())
                                .setIsNullable(targetAssociation.isNullable())
                );
            }
            else if (CdsViaEntityConfiguration.class.isAssignableFrom(configuration.getClass()))
            {
                // The linking entity must exist in the source and contain foreign key associations
                // named by the source and target field names.
                CdsViaEntityConfiguration viaEntity = CdsViaEntityConfiguration.class.cast(configuration);

                // A fresh map keeps the linking entity and whatever it reaches out of
                // knownEntityOrTypeBuilders, so it is never built or returned itself.
                CdsArtifact.Builder viaTableEntity = CdsUtil.artifactToBuilder(
                        importer.imp(viaEntity.getViaEntityIdentifier()),
                        new HashMap<>());//the linking entity gets its own builder map
                // The cast assumes the named association is a foreign key association; any other
                // kind throws ClassCastException rather than the JdsException.
                CdsForeignKeyAssociation.Builder sourceAssociationBuilder =
                        (CdsForeignKeyAssociation.Builder) viaTableEntity.getAssociationBuilders().stream()
                                .filter(aB -> aB.getName().equals(viaEntity.getSourceFieldName()))
                                .findAny()
                                .orElseThrow(() -> new JdsException(
                                        "The field '"
                                                + viaEntity.getSourceFieldName()
                                                + "' does not seem to be present "
                                                + "in '"
                                                + viaTableEntity.getTableName()
                                                + "' in schema '"
                                                + viaTableEntity.getSchema()
                                                + "'.",
                                        JdsException.ExceptionType.CONFIG));
                CdsForeignKeyAssociation.Builder targetAssociationBuilder =
                        (CdsForeignKeyAssociation.Builder) viaTableEntity.getAssociationBuilders().stream()
                                .filter(aB -> aB.getName().equals(viaEntity.getTargetFieldName()))
                                .findAny()
                                .orElseThrow(() -> new JdsException(
                                        "The field '"
                                                + viaEntity.getTargetFieldName()
                                                + "' does not seem to be present "
                                                + "in '"
                                                + viaTableEntity.getTableName()
                                                + "' in schema '"
                                                + viaTableEntity.getSchema()
                                                + "'.",
                                        JdsException.ExceptionType.CONFIG));

                // The via-entity association stores the linking table's location and the column
                // lists of both its foreign keys, so the link can be resolved without the linking
                // builder.
                associationBuilder = new CdsViaEntityAssociation.Builder(viaEntity.getAssociationName(),
                        targetBuilder,
                        viaTableEntity.getSchema(),
                        viaTableEntity.getNamespace(),
                        viaTableEntity.getContextName(),
                        viaTableEntity.getEntityName(),
                        sourceAssociationBuilder.getColumns(),
                        targetAssociationBuilder.getColumns(),
                        false //we do not know at this point
                );

                // The reverse association reuses the position of any element on the target with
                // the same name and removes that element, so re-running keeps the order stable.
                targetBuilder.addAssociationBuilder(new CdsViaEntityAssociationR.Builder(
                                viaEntity.getTargetAssociationName(),
                                entityBuilder,
                                getPositionAndReplaceOldEntityElement(targetBuilder,
                                        viaEntity.getTargetAssociationName()),
                                viaEntity.getAssociationName(),
                                false)
                );
            }
            else
            {
                //Unsupported Class of Configuration passed
                throw new JdsException("the configuration class " + configuration.getClass()
                        + " is not supported.",JdsException.ExceptionType.CONFIG);
            }

            // Position is taken before adding, so an existing field or association with this name
            // is replaced in place; a new name is placed after the current highest position.
            associationBuilder.setPosition(getPositionAndReplaceOldEntityElement(entityBuilder, configuration.getAssociationName()))
                    .setIsKey(configuration.isKey())
                    .setIsNullable(configuration.isNullable());
            // Added after the position lookup; adding first would make the lookup find and remove
            // the new builder itself.
            entityBuilder.addAssociationBuilder(associationBuilder);
        }

        // Builders are collected by table name, but built artifacts are tracked by identifier in
        // knownEntitiesOrTypes, which build fills as a shared cache of artifacts it creates.
        Set<CdsArtifact> importedEntities = new HashSet<CdsArtifact>();
        Map<CdsIdentifier,CdsArtifact> knownEntitiesOrTypes = new HashMap<CdsIdentifier,CdsArtifact>();
        for (Map.Entry<String, CdsArtifact.Builder> knownEntityOrTypeBuilder : knownEntityOrTypeBuilders
                .entrySet())
        {
            // With includeAllAssociations, types and other kinds are still built indirectly when
            // referenced, but only entities and views enter the result.
            if (includeAllAssociations)
            {
                final CdsArtifactKind currentKind = knownEntityOrTypeBuilder.getValue().getArtifactKind();
                if (currentKind.equals(CdsArtifactKind.ENTITY) || currentKind.equals(CdsArtifactKind.VIEW))
                {
                    CdsArtifact.Builder entityBuilder = knownEntityOrTypeBuilder.getValue();
                    // A builder may already have been built as the target of an earlier one;
                    // building it again would create a second instance.
                    if (!knownEntitiesOrTypes.containsKey(entityBuilder.getIdentifier()))
                    {
                        entityBuilder.build(knownEntitiesOrTypes);
                    }
                    // The returned artifact is taken from the cache, so entries that are reached
                    // in more than one way resolve to the same object.
                    importedEntities.add(knownEntitiesOrTypes.get(entityBuilder.getIdentifier()));
                }
                //Only Entities/Views will be included.
            }
            else if ( configurations.stream().filter(
                    c -> c.getTableName().equals(knownEntityOrTypeBuilder.getKey())
                    ).findAny().isPresent())
            {
                //only artifacts with a configuration, not those pulled in as dependencies
                CdsArtifact.Builder entityBuilder = knownEntityOrTypeBuilder.getValue();
                // Same reuse rule as above: build at most once per identifier.
                if (!knownEntitiesOrTypes.containsKey(entityBuilder.getIdentifier()))
                {
                    entityBuilder.build(knownEntitiesOrTypes);
                }
                importedEntities.add(knownEntitiesOrTypes.get(entityBuilder.getIdentifier()));
            }
        }
        return importedEntities;
    }

    /**
     * Returns the position for an element named entityElementName and removes any existing field
     * or association builder with that name. A field takes precedence; if a field and an
     * association share the name, only the field is removed.
     */
    private static int getPositionAndReplaceOldEntityElement(CdsArtifact.Builder entityBuilder,
            String entityElementName)
    {
        Optional<CdsField> oldField = entityBuilder.getFields().stream()
                .filter(f -> f.getName().equals(entityElementName)).findAny();
        Optional<CdsAssociationBuilder> oldBuilder = entityBuilder.getAssociationBuilders()
                .stream().filter(aB -> aB.getName().equals(entityElementName))
                .findAny();
        int position;
        if (oldField.isPresent())
        {
            //get old position
            position = oldField.get().getPosition();

            //remove old field as it will be replaced
            entityBuilder.getFields().remove(oldField.get());
        }
        else if (oldBuilder.isPresent())
        {
            //get old position
            position = oldBuilder.get().getPosition();

            //remove old association as it will be replaced
            entityBuilder.getAssociationBuilders().remove(oldBuilder.get());
        }
        else
        {
            //compute new position
            position = getNextPosition(entityBuilder);
        }
        // When nothing was removed, the value is one past the highest position; for example, with
        // positions 1, 2 and 5 the result is 6.
        return position;
    }

    /**
     * Returns one more than the highest position over fields and association builders together; an
     * empty builder yields 1, so positions start at 1.
     */
    private static int getNextPosition(CdsArtifact.Builder entityBuilder)
    {
        // Starting at 0 means negative positions are ignored when taking the maximum.
        int nextPosition = 0;
        for (CdsField field : entityBuilder.getFields())
        {
            nextPosition = field.getPosition() > nextPosition ? field.getPosition() : nextPosition;
        }
        for (CdsAssociationBuilder associationBuilder : entityBuilder.getAssociationBuilders())
        {
            nextPosition = associationBuilder.getPosition() > nextPosition ? associationBuilder.getPosition() :
                    nextPosition;
        }
        return nextPosition + 1;
    }
}
