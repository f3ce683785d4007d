/*
 * Converts an imported CdsArtifact and everything reachable through its associations back into
 * mutable CdsArtifact.Builder instances, so the graph can be changed and built again.
 * artifactToBuilder walks association targets recursively. The caller's map, keyed by table name,
 * serves both as a cache and as the guard that stops the recursion. associationToBuilder is called
 * for each association once its target builder exists. It picks the builder class from the runtime
 * class of the association, copies the data specific to that kind, then applies the settings
 * common to all kinds. Callers that reuse one map across calls get exactly one builder per table
 * name, however many artifacts reach it.
 */
package com.sap.jds.cds.imp;

import com.sap.jds.cds.model.CdsArtifact;
import com.sap.jds.cds.model.assoc.CdsAssociation;
import com.sap.jds.cds.model.assoc.CdsAssociationBuilder;
import com.sap.jds.cds.model.assoc.CdsCardinalityAssociation;
import com.sap.jds.cds.model.assoc.CdsDerivedTypeAssociation;
import com.sap.jds.cds.model.assoc.CdsForeignKeyAssociation;
import com.sap.jds.cds.model.assoc.CdsForeignKeyToManyAssociation;
import com.sap.jds.cds.model.assoc.CdsScalarTypeAssociation;
import com.sap.jds.cds.model.assoc.CdsUnmanagedAssociation;
import com.sap.jds.cds.model.assoc.CdsViaBacklinkAssociation;
import com.sap.jds.cds.model.assoc.CdsViaBacklinkAssociationR;
import com.sap.jds.cds.model.assoc.CdsViaEntityAssociation;
import com.sap.jds.cds.model.assoc.CdsViaEntityAssociationR;
import com.sap.jds.importer.JdsException;
import com.sap.jds.logging.UnsupportedMarker;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Converts imported <code>CdsArtifact</code>s and their associations back into builders,
 * so they can be changed before being built again.
 */
public final class CdsUtil
{
    /**
     * Used only to report, at debug level, unmanaged associations that are skipped.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CdsUtil.class);

    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private CdsUtil()
    {
    }

    /**
     * Returns the builder for the artifact's table name, creating it only on the first visit, and
     * mutates the given map. Example: if A points to B and B points back to A, building A
     * registers A, then recurses into B; B's association to A finds A already in the map, so the
     * cycle stops there.
     */
    public static CdsArtifact.Builder artifactToBuilder(CdsArtifact artifact,
            Map<String, CdsArtifact.Builder> knownArtifactBuilder)
    {
        CdsArtifact.Builder entityOrTypeBuilder;
        // The lookup is by table name only, so an artifact whose table name is already mapped gets
        // the existing builder without its own fields or associations being read.
        if (!knownArtifactBuilder.containsKey(artifact.getTableName()))
        {
            entityOrTypeBuilder = new CdsArtifact.Builder(artifact.getIdentifier(),
                    artifact.getArtifactKind());
            entityOrTypeBuilder.setFields(artifact.getFields());
            entityOrTypeBuilder.addAnnotations(artifact.getAnnotations());
            // The builder is registered before the associations are walked; without this, a cycle
            // back to this artifact would recurse endlessly.
            knownArtifactBuilder.put(artifact.getTableName(), entityOrTypeBuilder);
            for (CdsAssociation association : artifact.getAssociations())
            {
                // The target builder is resolved first, so each association builder references the
                // single shared builder of its target rather than a fresh copy.
                CdsAssociationBuilder builder = associationToBuilder(association,
                        artifactToBuilder(association.getTarget(), knownArtifactBuilder));
                if (builder != null)
                {//NOTE: builder is null for UNMANAGED associations, which are skipped
                    entityOrTypeBuilder.addAssociationBuilder(builder);
                }
            }
        }
        else
        {
            // The existing builder is returned unchanged; nothing from the passed artifact is
            // merged into it.
            entityOrTypeBuilder = knownArtifactBuilder.get(artifact.getTableName());
        }
        return entityOrTypeBuilder;
    }

    /**
     * Maps each association kind to the matching builder with the given target builder. Since
     * isAssignableFrom also matches subclasses, each subclass is checked before its parent class.
     * Unknown kinds throw JdsException; unmanaged ones return null.
     */
    public static <T extends CdsAssociation> CdsAssociationBuilder associationToBuilder(T association,
            CdsArtifact.Builder target)
    {
        // The first matching isAssignableFrom branch wins, so reordering the checks can change
        // which builder a given class receives.
        CdsAssociationBuilder associationBuilder;
        if (CdsViaBacklinkAssociationR.class.isAssignableFrom(association.getClass()))
        {
            CdsViaBacklinkAssociationR viaBacklinkAssociationR = CdsViaBacklinkAssociationR.class.cast(association);
            // Aliases and DB columns are carried over so the rebuilt reverse association maps onto
            // the same columns.
            associationBuilder = new CdsViaBacklinkAssociationR.Builder(association.getName(),
                    target,
                    viaBacklinkAssociationR.getAliases(),
                    association.mayBeOptional())
                    .setDbColumns(viaBacklinkAssociationR.getDbColumns());
        }
        else if (CdsForeignKeyToManyAssociation.class.isAssignableFrom(association.getClass()))
        {
            CdsForeignKeyToManyAssociation foreignKeyToManyAssociation = CdsForeignKeyToManyAssociation.class.cast(association);
            // Built the same way as the plain foreign key case, but with the to-many builder
            // class.
            associationBuilder = new CdsForeignKeyToManyAssociation.Builder(association.getName(),
                    target,
                    foreignKeyToManyAssociation.getAliases(),
                    association.mayBeOptional())
                    .setDbColumns(foreignKeyToManyAssociation.getDbColumns());
        }
        else if (CdsForeignKeyAssociation.class.isAssignableFrom(association.getClass()))
        {
            CdsForeignKeyAssociation foreignKeyAssociation = CdsForeignKeyAssociation.class.cast(association);
            associationBuilder = new CdsForeignKeyAssociation.Builder(association.getName(),
                    target,
                    foreignKeyAssociation.getAliases(),
                    association.mayBeOptional())
                    .setDbColumns(foreignKeyAssociation.getDbColumns());
        }
        else if (CdsViaBacklinkAssociation.class.isAssignableFrom(association.getClass()))
        {
            CdsViaBacklinkAssociation viaBacklinkAssociation = CdsViaBacklinkAssociation.class.cast(association);
            // Only the target association's name is carried over, not the association object
            // itself.
            associationBuilder = new CdsViaBacklinkAssociation.Builder(association.getName(),
                    target,
                    viaBacklinkAssociation.getTargetAssociation().getName(),
                    association.mayBeOptional());
        }
        else if (CdsViaEntityAssociation.class.isAssignableFrom(association.getClass()))
        {
            CdsViaEntityAssociation viaTableAssociation = CdsViaEntityAssociation.class.cast(association);
            // Both the linking entity's identity (schema, namespace, context, entity name) and the
            // source and target column lists are copied.
            associationBuilder = new CdsViaEntityAssociation.Builder(association.getName(),
                    target,
                    viaTableAssociation.getSchema(),
                    viaTableAssociation.getNamespace(),
                    viaTableAssociation.getContextName(),
                    viaTableAssociation.getEntityName(),
                    viaTableAssociation.getDbColumns(),
                    viaTableAssociation.getTargetColumns(),
                    association.mayBeOptional());
        }
        else if (CdsViaEntityAssociationR.class.isAssignableFrom(association.getClass()))
        {
            CdsViaEntityAssociationR viaTableAssociationR = CdsViaEntityAssociationR.class.cast(association);
            // Keeps the name of the original association on the other side, which links this
            // reverse association back to it.
            associationBuilder = new CdsViaEntityAssociationR.Builder(association.getName(),
                    target,
                    viaTableAssociationR.getOriginalAssociationName(),
                    association.mayBeOptional());
        }
        else if (CdsDerivedTypeAssociation.class.isAssignableFrom(association.getClass()))
        {
            CdsDerivedTypeAssociation derivedTypeAssociation = CdsDerivedTypeAssociation.class.cast(association);
            // Derived and scalar builders receive the position in their constructor; the common
            // setPosition call below sets the same value again.
            CdsDerivedTypeAssociation.Builder derivedBuilder = new CdsDerivedTypeAssociation.Builder(
                    association.getName(),
                    target,
                    association.getPosition());
            derivedBuilder.setDbColumns(derivedTypeAssociation.getDbColumns());
            derivedBuilder.setScalarAssociation(derivedTypeAssociation.isScalar());
            associationBuilder = derivedBuilder;
        }
        else if (CdsScalarTypeAssociation.class.isAssignableFrom(association.getClass()))
        {
            CdsScalarTypeAssociation scalarTypeAssociation = CdsScalarTypeAssociation.class.cast(association);
            CdsScalarTypeAssociation.Builder scalarBuilder = new CdsScalarTypeAssociation.Builder(
                    association.getName(),
                    target,
                    association.getPosition());
            // The column is set only when present, so a scalar association without a DB column
            // keeps the builder's default.
            if (scalarTypeAssociation.getDbColumn() != null)
            {
                scalarBuilder.setColumn(scalarTypeAssociation.getDbColumn());
            }
            associationBuilder = scalarBuilder;
        }
        else if (CdsUnmanagedAssociation.class.isAssignableFrom(association.getClass()))
        {
            LOGGER.debug(new UnsupportedMarker(),
                    "UNMANAGED associations not supported yet - "
                            + association.getName());
            // Returning here skips the common settings below, so callers must check for null
            // before using the result.
            return null;
        }
        else
        {
            //Unsupported Class of Association passed
            throw new JdsException("the association class " + association.getClass()
                    + " is not supported.", JdsException.ExceptionType.UNSUPPORTEDFEATURE);
        }
        // Cardinalities, annotations, key, nullable and position are copied the same way for every
        // supported kind.
        if (association instanceof CdsCardinalityAssociation)
        {
            // The builder cast assumes that every association implementing
            // CdsCardinalityAssociation got a builder implementing
            // CdsCardinalityAssociation.Builder; otherwise a ClassCastException is thrown.
            CdsCardinalityAssociation cardinalityAssociation = CdsCardinalityAssociation.class.cast(association);
            ((CdsCardinalityAssociation.Builder) associationBuilder).setTargetCardinalities(
                    cardinalityAssociation.getMinTargetCardinality(),
                    cardinalityAssociation.getMaxTargetCardinality());
        }
        ((CdsAssociation.Builder) associationBuilder).addAnnotations(association.getAnnotations());
        // Key, nullable and position are applied last, so they overwrite whatever the
        // kind-specific constructors set.
        return associationBuilder
                .setIsKey(association.isKey())
                .setIsNullable(association.isNullable())
                .setPosition(association.getPosition());
    }
}
