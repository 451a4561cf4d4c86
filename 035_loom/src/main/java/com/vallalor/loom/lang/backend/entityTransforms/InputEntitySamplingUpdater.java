/*
 * Pushes a sampling configuration onto the entities of a tree so that inputs read a limited,
 * capped number of rows. State gathered in shouldContinue shapes what the on* handlers do: the
 * first calculated entity with filters, whether a union is open, and that union's config.
 * onPhysicalEntity may also replace the current config with the table's own. Extract inputs are
 * forced to read all rows, random sampling inside a union is left to the union itself, and any row
 * limit is capped at the configured maximum.
 */
package com.vallalor.loom.lang.backend.entityTransforms;

import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.SamplingConfig;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.model.configuration.SamplingLimits;
import com.vallalor.loom.lang.api.utils.EntityListenerBase;
import com.vallalor.loom.lang.operationHelpers.InputExtractHelpers;

public class InputEntitySamplingUpdater extends EntityListenerBase {

    /**
     * First calculated entity seen with a non-empty filter list. While this is set, physical and
     * union entities are not given the shared config, apart from the extract and in-union random
     * cases.
     */
    private CalculatedEntity outermostFilterEntity;

    /**
     * Current config, taken from a union or from a physical entity outside a union, and applied by
     * the handlers that run later.
     */
    private SamplingConfig samplingConfig;
    /**
     * Set when shouldContinue sees a union and cleared in onUnionEntity.
     */
    private boolean insideUnion;

    /**
     * Once an extract input is found this stays true, so later physical entities outside a union
     * no longer overwrite samplingConfig.
     */
    private boolean isExtractOnlyInput = false;

    private final SamplingLimits samplingLimits;

    /**
     * Row limit meaning all data. It passes through the cap in setSamplingConfigToEntity unchanged
     * as long as the maximum limit is not below -1.
     */
    public static final long ALL_DATA_SAMPLE_ROW_LIMIT = -1L;



    public InputEntitySamplingUpdater(SamplingLimits samplingLimits) {
        this.samplingLimits = samplingLimits;
    }

    @Override
    public boolean shouldContinue(Entity entity) {
        if (entity instanceof CalculatedEntity calculatedEntity) {
            // Only the first qualifying entity is kept; later filtered entities do not replace it.
            if (outermostFilterEntity == null && calculatedEntity.getFilters() != null && !calculatedEntity.getFilters().isEmpty()) {
                this.outermostFilterEntity = calculatedEntity;
            }
        } else if (entity instanceof UnionEntity unionEntity) {
            // Note: Sampling config of union entity is copied over to all its underlying PhysicalEntity
            insideUnion = true;
            samplingConfig = unionEntity.getSamplingConfig();
        }
        return true;
    }

    @Override
    public Entity onCalculatedEntity(CalculatedEntity calculatedEntity) {
        // Calculated entities take whatever config is current, with no check on filters.
        if (samplingConfig != null) {
            return setSamplingConfigToEntity(calculatedEntity.toBuilder(), samplingConfig);
        }
        return calculatedEntity;
    }

    @Override
    public Entity onPhysicalEntity(PhysicalEntity physicalEntity) {
        if (!insideUnion && !isExtractOnlyInput) {
            // Outside a union, use the physical entity's own sampling config
            samplingConfig = physicalEntity.getSamplingConfig();
        }

        if (InputExtractHelpers.isExtractEntity(physicalEntity)) {
            isExtractOnlyInput = true;
            return setSamplingConfigToEntity(physicalEntity.toBuilder(), new SamplingConfig(ALL_DATA_SAMPLE_ROW_LIMIT, false, null, InputNode.SamplingType.TOP_N_SAMPLING));
        } else if (insideUnion && samplingConfig != null && (samplingConfig.getUseRandomSampling() || samplingConfig.getSamplingType() == InputNode.SamplingType.RANDOM_SAMPLING)) {
            // Inside a union, random sampling is not applied per input table, only on the union itself
            return setSamplingConfigToEntity(physicalEntity.toBuilder(), new SamplingConfig(null, false, null, InputNode.SamplingType.TOP_N_SAMPLING));
        } else if (samplingConfig != null && outermostFilterEntity == null) {
            return setSamplingConfigToEntity(physicalEntity.toBuilder(), samplingConfig);
        }
        return physicalEntity;
    }

    @Override
    public Entity onUnionEntity(UnionEntity unionEntity) {
        // The union flag is cleared before this union's own config is decided, so physical
        // entities handled afterwards are treated as outside a union.
        insideUnion = false;
        if (samplingConfig != null && outermostFilterEntity == null) {
            return setSamplingConfigToEntity(unionEntity.toBuilder(), samplingConfig);
        }
        return unionEntity;
    }

    /**
     * Copies the config onto the builder and caps a non-null row limit at the configured maximum.
     * For example, a limit of 5000 with a maximum of 1000 becomes 1000, and a null limit stays
     * null.
     */
    private Entity setSamplingConfigToEntity(EntityBuilder entityBuilder, SamplingConfig samplingConfig) {
        entityBuilder.setRandomSampling(samplingConfig.getUseRandomSampling());
        entityBuilder.setGroupByFields(samplingConfig.getGroupByFields());
        entityBuilder.setSamplingType(samplingConfig.getSamplingType());


        Long rowLimit = samplingConfig.getRowLimit();
        if (samplingConfig.getRowLimit() != null) {
            rowLimit = Long.min(samplingLimits.getSamplingMaxRowLimit(), rowLimit);
        }
        entityBuilder.setRowLimit(rowLimit);
        return entityBuilder.build();
    }
}
