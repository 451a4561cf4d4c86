/*
 * Declares one callback per entity kind for EntityWalker, plus a gate on descending. Each callback
 * returns the entity that replaces its argument in the rebuilt tree, or the argument itself to
 * keep it.
 */
package com.vallalor.loom.lang.api.utils;

import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityGeneratingEntity;
import com.vallalor.loom.lang.api.logicalmodel.ExternalEntity;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.PivotEntity;
import com.vallalor.loom.lang.api.logicalmodel.RemapEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnpivotEntity;

public interface EntityListener {
	/**
	 * Checked by the walker after any preorder callback. Returning false stops the walker from
	 * visiting that entity's inputs, though in postorder the entity's own callback still runs.
	 */
	public boolean shouldContinue(Entity entity);
	public Entity onCalculatedEntity(CalculatedEntity entity);
	public Entity onUnpivotEntity(UnpivotEntity entity);
	public Entity onPivotEntity(PivotEntity entity);
	public Entity onJoinedEntity(JoinedEntity entity);
	public Entity onMaterializedEntity(MaterializedEntity entity);
	public Entity onPhysicalEntity(PhysicalEntity entity);
	public Entity onUnionEntity(UnionEntity entity);
	public Entity onRemapEntity(RemapEntity entity);
	public Entity onExternalEntity(ExternalEntity entity);
	public Entity onEntityGeneratingEntity(EntityGeneratingEntity entity);
}
