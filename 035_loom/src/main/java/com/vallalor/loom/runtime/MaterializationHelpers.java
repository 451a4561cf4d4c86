package com.vallalor.loom.runtime;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.InputAnalysisNode;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.publishmodel.PublishExtractModel;
import com.vallalor.loom.lang.api.publishmodel.PublishModel;
import com.vallalor.loom.lang.frontend.JsonHashProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;

/**
 * This class is here to help manage the optimizer.  Isolate logic from the backend that refers to it
 */
public class MaterializationHelpers {
    /**
     * Shared static instance used by getHashForExtractTable.
     */
    static JsonHashProvider jsonHashProvider = new JsonHashProvider();
    /**
     * Connection classes whose top-n sampled input entities are not materialized.
     */
    @Nonnull
    static Set<String> ENTITY_CLASSES_WITH_SHADOW_EXTRACTS = new HashSet<String>() {
        {
            // Mutable and non-final, because disableShadowExtractOptimization empties it; values
            // are compared exactly against the connection's "class" attribute.
            add("textscan");
            add("excel-direct");
        }
    };

    /**
     * Connection classes whose input entities need to be extracted to be evaluated.
     */
    @Nonnull
    private static Set<String> ENTITY_CLASSES_REQUIRING_INPUT_EXTRACT = new HashSet<String>() {
        {
            // Matched by exact string against the "class" attribute of the underlying physical
            // connection.
            add("salesforce");
            add("sharepoint");
        }
    };

    /**
     * Used by tests to turn off the shadow extract optimization.
     */
    @VisibleForTesting
    public static void disableShadowExtractOptimization() {
        // Clears the shared static set for the whole process. Nothing here restores it, and
        // afterwards isNonMaterializableEntity always returns false.
        ENTITY_CLASSES_WITH_SHADOW_EXTRACTS.clear();
    }

    static boolean isDataEngineConnection(MaterializedEntity outputEntity){
        PhysicalModel physicalModel = outputEntity.getPhysicalModel();
        ImmutableMap<String, String> attributes = physicalModel.getConnection().getConnectionAttributes();
        // A missing "class" attribute yields false rather than an error.
        String attrClass = attributes.get("class");
        return attrClass != null && attrClass.equals("dataengine");
    }

    static boolean isHyperConnection(MaterializedEntity outputEntity){
        PhysicalModel physicalModel = outputEntity.getPhysicalModel();
        ImmutableMap<String, String> attributes = physicalModel.getConnection().getConnectionAttributes();
        String attrClass = attributes.get("class");
        return attrClass != null && attrClass.equals("hyper");
    }

    public static boolean isOutputEntity(MaterializedEntity entity) {
        return entity.getMaterializationLevel() == MaterializationLevel.output;
    }

    public static boolean isExtractOnlyInputEntity(MaterializedEntity entity) {
        return entity.getMaterializationLevel() == MaterializationLevel.extractOnlyInput;
    }

    /*
    Makes sure the parent directory of the file exists and that the file itself has been
    force deleted, so that it can be written fresh.
    */
    public static File assureFileNotThere(File file) throws IOException {
        // For a path with no parent, such as a bare file name, nothing is created or deleted and
        // the file is returned unchanged.
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            FileUtils.forceMkdir(parentFile);
            if (file.exists()) {
                FileUtils.forceDelete(file);
            }
        }

        return file;
    }

    /**
     * get the output tds file from the physical model
     *
     * @param physicalModel the physical model of the output entity
     * @return the path of the output tds file, or null if the model is not an output model
     * @throws IOException
     */
    static String outputTdsFilePathFromModel(PhysicalModel physicalModel) throws IOException {
        // A missing attribute yields null, which becomes the null return below.
        String path = physicalModel.getConnection().getConnectionAttributes()
                .getOrDefault(":loom-output-tds-file", null);
        // Canonicalising resolves "." and ".." segments, so "out/../a.tds" and "a.tds" give the
        // same absolute path. This call can throw IOException.
        return path != null ? new File(path).getCanonicalFile().getAbsolutePath() : null;
    }

    /*
    iterate down through the entity tree until we find a physical entity
    if we find a physical entity, check if its connection class is matching class,
    return true if so
    if no pysical entity found or not matching, return false
     */
    private static boolean isInputEntityMatchingConnectionClass(Entity entity, Set<String> matchingClasses){
        //first jump back to or past any calc entities
        while (entity != null && (entity instanceof CalculatedEntity)) {
            // Unwraps a chain of calculated entities down to the first physical entity. Any other
            // entity type ends the walk, and the method then returns false.
            entity = ((CalculatedEntity)entity).getUnderlyingEntity();
            if (entity instanceof PhysicalEntity) break;
        }
        if (entity != null && entity instanceof PhysicalEntity) {
            PhysicalModel physicalModel = ((PhysicalEntity) entity).getPhysicalModel();
            Connection conn = physicalModel.getConnection();
            // A connection without a "class" attribute never matches.
            if (conn.getConnectionAttributes().containsKey("class")) {
                String connectionClass = conn.getConnectionAttributes().get("class");
                return matchingClasses.contains(connectionClass);
            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * Evaluate for a given input entity if it should not be materialized.  This is the case when the
     * entity uses top-n sampling and its underlying physical entity has one of the shadow extract
     * connection classes.
     *
     * @param entity to consider
     * @return true if the entity should not be materialized, false otherwise.
     *
     */
    public static boolean isNonMaterializableEntity(Entity entity) {
        //this test for top-n sampling checks both the legacy representation and
        //the modern enum value that might be present.
        boolean isSamplingTopN= entity.getSamplingType() == null && entity.getRandomSampling()!=null && !entity.getRandomSampling()
                || entity.getSamplingType() == InputNode.SamplingType.TOP_N_SAMPLING;
        // Top-n means either the TOP_N_SAMPLING enum, or no samplingType together with
        // randomSampling set explicitly to false. A null randomSampling with no type is not top-n.
        // Because && binds tighter than ||, the legacy test is evaluated as one group.
        return isSamplingTopN && isInputEntityMatchingConnectionClass(entity, ENTITY_CLASSES_WITH_SHADOW_EXTRACTS);
    }


    /**
     * Evaluate for a given input entity if it should be considered "extractable".  Only types that here means the entity need to be
     * extracted to be able to be evaluated at all.
     *
     * @param entity to consider
     * @return true if the entity should be extracted, false otherwise.
     *
     */
    public static boolean isEntityRequiringExtract(Entity entity) {
        return isInputEntityMatchingConnectionClass(entity, ENTITY_CLASSES_REQUIRING_INPUT_EXTRACT);
    }


    /**
     * Determines if the node is an input node (other than an input analysis node) whose entity should not
     * be materialized. For a union entity only its first input entity is checked.
     */
    public static boolean isNonMaterializableInputEntity(Entity entity, Node node) {
        // Input analysis nodes and all non-input nodes always return false.
        if (node.getBaseType() == NodeBaseType.input && !(node instanceof InputAnalysisNode)){
            if (entity instanceof UnionEntity) {
                // Only the first union input decides the result; the other inputs are not
                // examined.
                entity  = ((UnionEntity)entity).getInputEntities().get(0); //pretty much just need one entity for the test
            }
            return isNonMaterializableEntity(entity);
        } else {
            return false;
        }
    }


    /**
     * Returns the physical entity for an incoming entity that needs extract, or null if the entity type doesn't need extract
     * by the same test as #isEntityRequiringExtract
     */
    public static PhysicalEntity getPhysicalEntityForExtract(Entity entity) {
        // Walks the same calculated-entity chain as isEntityRequiringExtract, stopping at the
        // first physical entity.
        if (isEntityRequiringExtract(entity)) {

            // determine the main physical entity utilized
            Entity currentEntity = entity;
            while (currentEntity instanceof CalculatedEntity) {
                currentEntity = ((CalculatedEntity)currentEntity).getUnderlyingEntity();
                if (currentEntity instanceof PhysicalEntity) break;
            }

            if (currentEntity instanceof PhysicalEntity) {
                return (PhysicalEntity) currentEntity;
            } else {
                return null;
            }
        } else {
            // does not require an extract
            return null;
        }
    }

    /**
     * In the containingEntity, replace the contained physical entity with the given materialized entity.
     * @param containingEntity The entity that contains the entity we are replacing
     * @param materializedEntity The new materialized entity that we are now utilizing in place of the physical entity
     * @param fieldsToRemove Any fields that we should remove from the logical model because they cannot be consumed from the new extract
     * @return an entity containing the materializedEntity in place of the physical entity
     */
    public static Entity replaceContainedPhysicalEntityWithMaterializedEntity(Entity containingEntity, Entity materializedEntity, Set<String> fieldsToRemove) {
        // A bare physical entity is replaced outright; fieldsToRemove is not applied in that case.
        if (containingEntity instanceof PhysicalEntity) {
            return materializedEntity;
        } else if (containingEntity instanceof CalculatedEntity) {
            CalculatedEntityBuilder entityBuilder = ((CalculatedEntity)containingEntity).toBuilder();

            // copy the fields so they can be filtered
            if ( fieldsToRemove.size() > 0) {
                // The fields are filtered on a new map, so remove() never touches the containing
                // entity's own field map.
                HashMap<String, LogicalField> newContainingEntityFields =
                        new HashMap<>(containingEntity.getFields());

                for (String fieldName : fieldsToRemove) {
                    newContainingEntityFields.remove(fieldName);
                }
                entityBuilder.setFields(newContainingEntityFields);
            }

            Entity underlyingEntity = ((CalculatedEntity) containingEntity).getUnderlyingEntity();
            if (underlyingEntity instanceof PhysicalEntity) {
                return entityBuilder.setUnderlyingEntity(materializedEntity).build();
            } else {
                // Recurses down the calculated chain, applying fieldsToRemove at every level. An
                // underlying entity of any other type is returned unchanged, so no replacement
                // happens below it.
                return entityBuilder.setUnderlyingEntity(replaceContainedPhysicalEntityWithMaterializedEntity(
                        underlyingEntity,
                        materializedEntity, fieldsToRemove)).build();
            }
        }

        // Entity types other than physical and calculated are returned as given, without
        // replacement.
        return containingEntity;
    }


    /**
     * Given an entity, find the underlying extract-only input MaterializedEntity whose previous entity
     * requires an extract.
     *
     * @param entityForPhysical to be examined
     * @return the underlying materialized extract entity, or null if there is none
     */
    public static MaterializedEntity getUnderlyingMaterializedExtractEntity(Entity entityForPhysical) {
        Entity currentEntity = entityForPhysical;

        // A materialized entity at the top is skipped once via getPrevious before the calculated
        // chain is unwrapped.
        if (currentEntity instanceof MaterializedEntity) {
            currentEntity = ((MaterializedEntity)currentEntity).getPrevious();
        }

        while (currentEntity instanceof CalculatedEntity) {
            currentEntity = ((CalculatedEntity)currentEntity).getUnderlyingEntity();
        }

        if (currentEntity instanceof MaterializedEntity && MaterializationHelpers.isExtractOnlyInputEntity((MaterializedEntity) currentEntity)) {
            MaterializedEntity underlyingMaterializedEntity = (MaterializedEntity) currentEntity;

            // Matches only when the extract-only entity wraps an entity whose connection class
            // requires an extract.
            if (MaterializationHelpers.isEntityRequiringExtract(underlyingMaterializedEntity.getPrevious())) {
                return (MaterializedEntity) currentEntity;
            }
        }

        return null;
    }

    /**
     * Get the hash of a physical entity - used to track when we've already extract this one in a union/source thingy
     * @param physicalEntity to hash
     * @return the hash
     */
    public static String getHashForExtractTable(PhysicalEntity physicalEntity) {
        // Entities with equal physical models hash the same, so a table that is shared by several
        // union inputs or sources is recognised as one extract.
        return jsonHashProvider.hashPhysicalModel(physicalEntity.getPhysicalModel());
    }


    /**
     * Returns true if a materialized entity is a PUBLISH entity, i.e. To Server/PublishExtractModel
     */
    public static boolean isPublishExtractOutput(MaterializedEntity outputEntity){
        PublishModel outputEntityPhysicalModel = outputEntity.getPublishModel();
        // A null publish model and any non-extract publish model both return false.
        return outputEntityPhysicalModel != null && outputEntityPhysicalModel instanceof PublishExtractModel;
    }
}
