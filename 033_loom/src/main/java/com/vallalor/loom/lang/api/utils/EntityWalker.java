/*
 * Walks an entity tree recursively, calling an EntityListener on each node and rebuilding any
 * parent whose inputs came back as different objects. walkEntity chooses a per-kind walker by
 * type, and each walker repeats one pattern. In preorder it calls the callback first; next, if
 * shouldContinue allows, it walks the inputs. It then rebuilds through toBuilder only when a
 * walked input differs by reference. In postorder it calls the callback last. Changes are found by
 * reference identity, not equals, so listeners must return the same object to mean "unchanged".
 */
package com.vallalor.loom.lang.api.utils;

import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.DataEntity;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityGeneratingEntity;
import com.vallalor.loom.lang.api.logicalmodel.ExternalEntity;
import com.vallalor.loom.lang.api.logicalmodel.Join;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.PivotEntity;
import com.vallalor.loom.lang.api.logicalmodel.RemapEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntity;
import com.vallalor.loom.lang.api.logicalmodel.UnionEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.UnpivotEntity;

import java.util.ArrayList;
import java.util.List;

public class EntityWalker {
	/**
	 * Walks an entity using the EntityListener until the listener returns false
	 * @param entity The top-level entity to walk
	 * @param listener A listener to visit entities. This method uses a postorder traversal, meaning
	 *  that it will call onPhysicalEntity on the leaf nodes of the graph then work its way up, calling
	 *  onJoinedEntity etc. on every entity above the leaf nodes  
	 * @return The updated top-level entity
	 */
	public static Entity walkEntity(Entity entity, EntityListener listener) {
		// Uses postorder, so the listener sees each entity only after its inputs have been
		// rebuilt.
		return walkEntity(entity, listener, false);
	}
	
	/**
	 * Walks an entity using the EntityListener until the listener returns false
	 * @param entity The top-level entity to walk
	 * @param listener A listener to visit entities.
	 * @param isPreorder A boolean indicating whether a preorder traversal should be used.
	 * @return The updated top-level entity
	 */
	public static Entity walkEntity(Entity entity, EntityListener listener, boolean isPreorder) {
		// The checks run in this order, so an entity matching more than one type goes to the first
		// branch that matches. Physical entities are leaves: the callback runs once, with no
		// shouldContinue check and no preorder/postorder split.
		if(entity instanceof PhysicalEntity) {
			return listener.onPhysicalEntity((PhysicalEntity)entity);
		} else if(entity instanceof JoinedEntity) {
			return walkJoinEntity((JoinedEntity)entity, listener, isPreorder);
		} else if(entity instanceof CalculatedEntity) {
			return walkCalculatedEntity((CalculatedEntity)entity, listener, isPreorder);
		} else if(entity instanceof UnionEntity) {
			return walkUnionEntity((UnionEntity) entity, listener, isPreorder);
		} else if(entity instanceof RemapEntity) {
			return walkRemapEntity((RemapEntity) entity, listener, isPreorder);
		} else if(entity instanceof DataEntity) {
			// DataEntity has no callback of its own: only the entities beneath it reach the
			// listener.
			return walkDataEntity((DataEntity) entity, listener, isPreorder);
		} else if(entity instanceof UnpivotEntity) {
			return walkUnpivotEntity((UnpivotEntity)entity, listener, isPreorder);
		} else if(entity instanceof PivotEntity) {
			return walkPivotEntity((PivotEntity)entity, listener, isPreorder);
		} else if(entity instanceof ExternalEntity) {
			return walkExternalEntity((ExternalEntity)entity, listener, isPreorder);
		} else if(entity instanceof EntityGeneratingEntity) {
			return walkEntityGeneratingEntity((EntityGeneratingEntity)entity, listener, isPreorder);
		}

		// Every entity not matched above is handled as a MaterializedEntity; with assertions
		// disabled, another type fails at the cast instead.
		assert(entity instanceof MaterializedEntity);
		return walkMaterializedEntity((MaterializedEntity) entity, listener, isPreorder);
	}
	
	/**
	 * Walks the base entity first and then each join's right-hand side in join order. If any of
	 * these come back as different objects, it rebuilds the joined entity once with all the new
	 * inputs.
	 */
	public static Entity walkJoinEntity(JoinedEntity entity, EntityListener listener, boolean isPreorder) {
		JoinedEntity updatedEntity = entity;

		if(isPreorder) {
			Entity entityChanged = listener.onJoinedEntity(entity);
			// A preorder callback result replaces the entity only if it is still a JoinedEntity;
			// any other returned type is ignored and the original is walked.
			if(entityChanged instanceof JoinedEntity) {
				updatedEntity = (JoinedEntity)entityChanged;
			}
		}
		// Stays as the (possibly preorder-replaced) entity when descent is blocked or no input
		// changed.
		JoinedEntity finalJoin = updatedEntity;

		if(listener.shouldContinue(updatedEntity)) {
			Entity baseEntity = EntityWalker.walkEntity(updatedEntity.getBaseEntity(), listener, isPreorder);

			List<Entity> joinedEntities = new ArrayList<Entity>(updatedEntity.getJoins().size());
			// Tracks changes by reference; one changed input anywhere is enough to force a
			// rebuild.
			boolean entityChanged = (baseEntity != updatedEntity.getBaseEntity());

			for(Join join : updatedEntity.getJoins()) {
				Entity newEntity = EntityWalker.walkEntity(join.getRelationship().getRhs(), listener, isPreorder);

				entityChanged |= (newEntity != join.getRelationship().getRhs());
				joinedEntities.add(newEntity);
			}

			if(entityChanged) {
				JoinedEntityBuilder entityBuilder = updatedEntity.toBuilder();

				entityBuilder.setBaseEntity(baseEntity);
				// The builder's join list is edited in place, and its positions must line up with
				// joinedEntities. That holds because both follow getJoins order. Only joins whose
				// right-hand side changed are reparented.
				List<Join> joins = entityBuilder.getJoins();

				// make sure we correctly update the join relationships
				for(int i = 0; i < joinedEntities.size(); i++) {
					Entity currEntity = joinedEntities.get(i);
					Join currJoin = joins.get(i);

					if(currJoin.getRelationship().getRhs() != currEntity) {
						joins.set(i, currJoin.toBuilder().reparentRelationship(currEntity).build());
					}
				}

				finalJoin = entityBuilder.build();
			}
		}

		// In preorder the callback has already run, so the rebuilt entity is returned as is. In
		// postorder the callback's return value, of any Entity type, becomes the result.
		if(isPreorder) {
			return finalJoin;
		}
		return listener.onJoinedEntity(finalJoin);
	}
	
	/**
	 * Follows the single-input pattern: walks the underlying entity and rebuilds with
	 * setUnderlyingEntity only if it came back as a different object.
	 */
	public static Entity walkUnpivotEntity(UnpivotEntity entity, EntityListener listener, boolean isPreorder) {
		UnpivotEntity updatedEntity = entity;

		if(isPreorder) {
			Entity entityChanged = listener.onUnpivotEntity(entity);
			if(entityChanged instanceof UnpivotEntity) {
				updatedEntity = (UnpivotEntity)entityChanged;
			}
		}
		UnpivotEntity finalCalcEntity = updatedEntity;

		if(listener.shouldContinue(updatedEntity)) {
			// Runs even when the preorder callback replaced the entity, so the replacement's own
			// underlying entity is walked.
			Entity underlyingEntity = EntityWalker.walkEntity(updatedEntity.getUnderlyingEntity(), listener, isPreorder);
			if(underlyingEntity != updatedEntity.getUnderlyingEntity()) {
				finalCalcEntity = updatedEntity.toBuilder()
						.setUnderlyingEntity(underlyingEntity)
						.build();
			}
		}

		if(isPreorder) {
			return finalCalcEntity;
		}
		return listener.onUnpivotEntity(finalCalcEntity);		
	}

	public static Entity walkPivotEntity(PivotEntity entity, EntityListener listener, boolean isPreorder) {
		PivotEntity updatedEntity = entity;

		if(isPreorder) {
			Entity entityChanged = listener.onPivotEntity(entity);
			if(entityChanged instanceof PivotEntity) {
				updatedEntity = (PivotEntity)entityChanged;
			}
		}
		PivotEntity finalCalcEntity = updatedEntity;

		if(listener.shouldContinue(updatedEntity)) {
			Entity underlyingEntity = EntityWalker.walkEntity(updatedEntity.getUnderlyingEntity(), listener, isPreorder);
			if(underlyingEntity != updatedEntity.getUnderlyingEntity()) {
				finalCalcEntity = updatedEntity.toBuilder()
						.setUnderlyingEntity(underlyingEntity)
						.build();
			}
		}

		if(isPreorder) {
			return finalCalcEntity;
		}
		return listener.onPivotEntity(finalCalcEntity);		
	}

	/**
	 * Same single-input pattern as above, but the child is reached through getInputEntity and set
	 * with setInputEntity.
	 */
	public static Entity walkExternalEntity(ExternalEntity entity, EntityListener listener, boolean isPreorder) {
		ExternalEntity updatedEntity = entity;

		if(isPreorder) {
			Entity entityChanged = listener.onExternalEntity(entity);
			if(entityChanged instanceof ExternalEntity) {
				updatedEntity = (ExternalEntity)entityChanged;
			}
		}
		ExternalEntity finalEntity = updatedEntity;

		if(listener.shouldContinue(updatedEntity)) {
			Entity underlyingEntity = EntityWalker.walkEntity(updatedEntity.getInputEntity(), listener, isPreorder);
			if(underlyingEntity != updatedEntity.getInputEntity()) {
				finalEntity = updatedEntity.toBuilder()
						.setInputEntity(underlyingEntity)
						.build();
			}
		}

		if(isPreorder) {
			return finalEntity;
		}
		return listener.onExternalEntity(finalEntity);		
	}

	/**
	 * Same single-input pattern, walking and replacing the input entity.
	 */
	public static Entity walkEntityGeneratingEntity(EntityGeneratingEntity entity, EntityListener listener, boolean isPreorder) {
		EntityGeneratingEntity updatedEntity = entity;

		if(isPreorder) {
			Entity entityChanged = listener.onEntityGeneratingEntity(entity);
			if(entityChanged instanceof EntityGeneratingEntity) {
				updatedEntity = (EntityGeneratingEntity)entityChanged;
			}
		}
		EntityGeneratingEntity finalEntity = updatedEntity;

		if(listener.shouldContinue(updatedEntity)) {
			Entity underlyingEntity = EntityWalker.walkEntity(updatedEntity.getInputEntity(), listener, isPreorder);
			if(underlyingEntity != updatedEntity.getInputEntity()) {
				finalEntity = updatedEntity.toBuilder()
						.setInputEntity(underlyingEntity)
						.build();
			}
		}

		if(isPreorder) {
			return finalEntity;
		}
		return listener.onEntityGeneratingEntity(finalEntity);		
	}

	/**
	 * Same single-input pattern, walking and replacing the underlying entity.
	 */
	public static Entity walkCalculatedEntity(CalculatedEntity entity, EntityListener listener, boolean isPreorder) {
		CalculatedEntity updatedEntity = entity;

		if(isPreorder) {
			Entity entityChanged = listener.onCalculatedEntity(entity);
			if(entityChanged instanceof CalculatedEntity) {
				updatedEntity = (CalculatedEntity)entityChanged;
			}
		}
		CalculatedEntity finalCalcEntity = updatedEntity;

		if(listener.shouldContinue(updatedEntity)) {
			Entity underlyingEntity = EntityWalker.walkEntity(updatedEntity.getUnderlyingEntity(), listener, isPreorder);
			if(underlyingEntity != updatedEntity.getUnderlyingEntity()) {
				finalCalcEntity = updatedEntity.toBuilder()
						.setUnderlyingEntity(underlyingEntity)
						.build();
			}
		}

		if(isPreorder) {
			return finalCalcEntity;
		}
		return listener.onCalculatedEntity(finalCalcEntity);
	}

	/**
	 * Same single-input pattern, walking and replacing the input entity.
	 */
	public static Entity walkRemapEntity(RemapEntity entity, EntityListener listener, boolean isPreorder) {
		RemapEntity updatedEntity = entity;

		if(isPreorder) {
			Entity entityChanged = listener.onRemapEntity(entity);
			if(entityChanged instanceof RemapEntity) {
				updatedEntity = (RemapEntity)entityChanged;
			}
		}
		RemapEntity finalRemapEntity = updatedEntity;

		if(listener.shouldContinue(updatedEntity)) {
			Entity underlyingEntity = EntityWalker.walkEntity(updatedEntity.getInputEntity(), listener, isPreorder);
			if(underlyingEntity != updatedEntity.getInputEntity()) {
				finalRemapEntity = updatedEntity.toBuilder()
						.setInputEntity(underlyingEntity)
						.build();
			}
		}

		if(isPreorder) {
			return finalRemapEntity;
		}
		return listener.onRemapEntity(finalRemapEntity);
	}

	/**
	 * Always descends into the connection entity, without shouldContinue, and calls no callback
	 * for the DataEntity itself; it is rebuilt only when the connection entity comes back as a
	 * different object.
	 */
	public static Entity walkDataEntity(DataEntity entity, EntityListener listener, boolean isPreorder) {
		Entity underlyingEntity = EntityWalker.walkEntity((entity).getConnectionEntity(), listener, isPreorder);
		Entity finalEntity = entity;
		if(underlyingEntity != entity.getConnectionEntity()) {
			finalEntity = entity.toBuilder()
					.setConnectionEntity(underlyingEntity)
					.build();
		}
		return finalEntity;
	}

	public static Entity walkUnionEntity(UnionEntity entity, EntityListener listener, boolean isPreorder) {
		UnionEntity updatedEntity = entity;

		if(isPreorder) {
			Entity entityChanged = listener.onUnionEntity(entity);
			if(entityChanged instanceof UnionEntity) {
				updatedEntity = (UnionEntity)entityChanged;
			}
		}
		UnionEntity finalUnionEntity = updatedEntity;

		if(listener.shouldContinue(updatedEntity)) {
			boolean hasChanges = false;
			// The builder is taken before walking, and the inputs are replaced in the list it
			// returns. Unchanged positions keep their original objects, and the builder is
			// discarded if none changed.
			UnionEntityBuilder builder = updatedEntity.toBuilder();
			List<Entity> inputEntities = builder.getInputEntities();
			for(int i = 0; i < inputEntities.size(); i++) {
				Entity currInputEntity = inputEntities.get(i);
				Entity currWalkedEntity = EntityWalker.walkEntity(currInputEntity, listener, isPreorder);
				// For example, with three inputs where only the second comes back new, only index
				// 1 is replaced and hasChanges becomes true.
				if(currInputEntity != currWalkedEntity) {
					hasChanges = true;
					inputEntities.set(i, currWalkedEntity);
				}
			}
			
			// Building only on change keeps the original union reference, so parents see no change
			// either.
			if(hasChanges) {
				finalUnionEntity = builder.build();
			}
		}
		
		if(isPreorder) {
			return finalUnionEntity;
		}
		return listener.onUnionEntity(finalUnionEntity);
	}

	public static Entity walkMaterializedEntity(MaterializedEntity entity, EntityListener listener, boolean isPreorder) {
		MaterializedEntity updatedEntity = entity;

		if(isPreorder) {
			Entity entityChanged = listener.onMaterializedEntity(entity);
			if(entityChanged instanceof MaterializedEntity) {
				updatedEntity = (MaterializedEntity)entityChanged;
			}
		}
		MaterializedEntity finalMaterializedEntity = updatedEntity;

		if(listener.shouldContinue(updatedEntity)) {
			// Walks previous before result, so listener callbacks for the previous subtree fire
			// first.
			Entity previousEntity = EntityWalker.walkEntity(updatedEntity.getPrevious(), listener, isPreorder);
			Entity resultEntity = EntityWalker.walkEntity(updatedEntity.getResult(), listener, isPreorder);
			
			// If either child changed, both setters are called, and the unchanged child is passed
			// back as it was.
			if(previousEntity != updatedEntity.getPrevious() || resultEntity != updatedEntity.getResult()) {
				finalMaterializedEntity = updatedEntity.toBuilder()
					.setPrevious(previousEntity)
					.setResult(resultEntity)
					.build();
			}
		}
		
		if(isPreorder) {
			return finalMaterializedEntity;
		}
		// The postorder callback sees the rebuilt entity, or the original if nothing beneath it
		// changed.
		return listener.onMaterializedEntity(finalMaterializedEntity);
	}
}
