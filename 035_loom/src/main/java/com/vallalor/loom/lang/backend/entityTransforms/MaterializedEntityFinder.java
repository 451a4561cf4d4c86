/*
 * Collects materialized entities from an entity tree while deciding, entity by entity, whether the
 * walk should go on. shouldContinue sets isDone when it meets a stopping entity, and after that it
 * returns false for every entity. The stopping entities are an order by, an aggregation, a
 * calculated entity without a high-watermark field over a stopping entity, a large remap, or a
 * join, union, pivot, unpivot, external or entity-generating entity. onMaterializedEntity records
 * each materialized entity it is handed, and the caller reads the list through
 * getMaterializedEntities.
 */
package com.vallalor.loom.lang.backend.entityTransforms;

import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityGeneratingEntity;
import com.vallalor.loom.lang.api.logicalmodel.ExternalEntity;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.PivotEntity;
import com.vallalor.loom.lang.api.logicalmodel.RemapEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnpivotEntity;
import com.vallalor.loom.lang.api.utils.EntityListenerBase;
import com.vallalor.loom.lang.backend.MustCacheOracle;

import java.util.ArrayList;
import java.util.List;

public class MaterializedEntityFinder extends EntityListenerBase {

    /**
     * Once true it is never reset in this class.
     */
    boolean isDone;

    List<MaterializedEntity> materializedEntities;

    /**
     * A total number of remap values at or above this makes a remap entity a stopping point.
     */
    private static final int REMAP_CUTOFF = 1000;

    public MaterializedEntityFinder() {
        this.isDone = false;
        this.materializedEntities = new ArrayList<>();
    }
    public List<MaterializedEntity> getMaterializedEntities() {
        return materializedEntities;
    }

    /**
     * True for every entity except physical, calculated and remap entities and a materialized
     * entity whose level is none.
     */
    private boolean shouldStopAtEntity(Entity entity) {
        // If none materialization is specified, don't stop
        boolean shouldStop = true;
        if (entity instanceof MaterializedEntity me) {
            if (me.getMaterializationLevel() == MaterializationLevel.none) {
                shouldStop = false;
            }
        } else if (entity instanceof PhysicalEntity || entity instanceof CalculatedEntity || entity instanceof RemapEntity) {
            shouldStop = false;
        }
        return shouldStop;
    }

    @Override
    public boolean shouldContinue(Entity entity) {
        if (!this.isDone) {
            if (entity instanceof CalculatedEntity ce) {
                LogicalField hwmField = MustCacheOracle.findHighWatermarkField(ce);
                boolean hasOrderBy = ce.getSortOrder() != null && !ce.getSortOrder().isEmpty();
                boolean shouldStopAtEntity = shouldStopAtEntity(ce.getUnderlyingEntity());
                boolean isAgg = ce.getAggregation() != null;
                // Example: a calculated entity with no sort order, no aggregation and no
                // high-watermark field stops the walk when it sits on a joined entity, but not
                // when it sits on a physical entity.
                boolean doesntHaveHwm = hwmField == null;

                // Stop at an order by or an aggregation, or when there is no hwm
                // and the underlying entity is one to stop at.
                this.isDone = hasOrderBy || isAgg || (doesntHaveHwm && shouldStopAtEntity);
            } else if (entity instanceof RemapEntity re) {
                // Large remaps stop the walk; smaller ones let it continue.
                this.isDone = isRemapTooBigToRunThrough(re);
            } else {
                // TODO: consider UnsupportedEntity and AbsentEntity
                this.isDone = entity instanceof JoinedEntity
                        || entity instanceof UnionEntity
                        || entity instanceof UnpivotEntity
                        || entity instanceof PivotEntity
                        || entity instanceof ExternalEntity
                        || entity instanceof EntityGeneratingEntity;
            }
        }

        return !this.isDone;
    }

    @Override
    public Entity onJoinedEntity(JoinedEntity joinedEntity) {
        // shouldContinue sets isDone for joined and union entities; when assertions are enabled,
        // this check and the one for unions confirm that state.
        assert this.isDone;
        return joinedEntity;
    }

    @Override
    public Entity onMaterializedEntity(MaterializedEntity materializedEntity) {
        materializedEntities.add(materializedEntity);

        return materializedEntity;
    }

    @Override
    public Entity onPhysicalEntity(PhysicalEntity physicalEntity) {
        // A physical entity ends the scan even if shouldContinue had not already done so.
        this.isDone = true;
        return physicalEntity;
    }

    @Override
    public Entity onUnionEntity(UnionEntity unionEntity) {
        assert this.isDone;
        return super.onUnionEntity(unionEntity);
    }

    /**
     * Counts the values across all remap lists. For example, lists of 600 and 400 sum to 1000,
     * which reaches the cutoff.
     */
    public static boolean isRemapTooBigToRunThrough(RemapEntity remapEntity) {
        int remapSize = 0;
        for (List<?> values : remapEntity.getValues().values()) {
            remapSize += values.size();
        }

        return remapSize >= REMAP_CUTOFF;
    }
}
