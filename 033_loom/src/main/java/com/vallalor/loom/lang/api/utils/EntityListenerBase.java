/*
 * Implements every EntityListener callback as an identity function, and shouldContinue always
 * allows descent. A walk with this listener alone changes nothing and returns the same entity.
 * Subclasses override only the kinds they care about; any entity returned unchanged keeps the
 * walker from rebuilding its parents.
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

/** Implements the EntityListener methods by basically returning the input */
public class EntityListenerBase implements EntityListener {
	/**
	 * Always true, so unless overridden the walker visits every input of every entity it reaches.
	 */
	@Override
	public boolean shouldContinue(Entity entity) {
		return true;
	}
	
	/**
	 * Returning the same reference tells the walker nothing changed, so no builder copy is made.
	 */
	@Override
	public Entity onCalculatedEntity(CalculatedEntity entity) {
		return entity;
	}

	@Override
	public Entity onUnpivotEntity(UnpivotEntity entity) {
		return entity;
	}

	@Override
	public Entity onPivotEntity(PivotEntity entity) {
		return entity;
	}

	@Override
	public Entity onJoinedEntity(JoinedEntity entity) {
		return entity;
	}

	@Override
	public Entity onMaterializedEntity(MaterializedEntity entity) {
		return entity;
	}

	@Override
	public Entity onRemapEntity(RemapEntity entity) {
		return entity;
	}

	@Override
	public Entity onPhysicalEntity(PhysicalEntity entity) {
		return entity;
	}

	@Override
	public Entity onUnionEntity(UnionEntity entity) {
		return entity;
	}

	@Override
	public Entity onExternalEntity(ExternalEntity entity) {
		return entity;
	}

	@Override
	public Entity onEntityGeneratingEntity(EntityGeneratingEntity entity) {
		return entity;
	}
}
