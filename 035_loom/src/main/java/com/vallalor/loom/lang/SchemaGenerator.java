/*
 * Builds an output Schema from an entity's logical fields. Each field becomes an OutputField
 * carrying its name, display name, input namespace, type and metadata, and the list is then handed
 * to ColumnOrderer under an optional ordering policy. The overloads all funnel into the
 * three-argument generate, passing null for whichever of policy or skip set they omit. The input
 * namespace is worked out per field by lookupInputNamespace, which tells the two sides of a join
 * apart and looks through certain wrapper entities to the one beneath.
 */
package com.vallalor.loom.lang;

import com.vallalor.loom.columnordering.ColumnOrderer;
import com.vallalor.loom.lang.api.OutputField;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.columnordering.ColumnOrderingPolicy;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.JoinedEntity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedPhysicalEntity;
import com.vallalor.loom.lang.api.logicalmodel.SystemField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchemaGenerator
{
	public static Schema generate(LogicalModel logicalModel, ColumnOrderingPolicy orderingPolicy)
	{
		return generate(logicalModel.getEntity(), orderingPolicy);
	}
	
	public static Schema generate(LogicalModel logicalModel)
	{
		return generate(logicalModel.getEntity(), null);
	}

	public static Schema generate(Entity entity)
	{
		return generate(entity, null);
	}
	
	public static Schema generate(Entity entity, ColumnOrderingPolicy orderingPolicy)
	{
		return generate(entity, orderingPolicy, null);
	}

	public static Schema generate(Entity entity, ColumnOrderingPolicy orderingPolicy, Set<String> columnsToSkip)
	{
		Map<String, LogicalField> fields = entity.getFields();
		int fieldIndex = 0;
		List<OutputField> outputFields = new ArrayList<OutputField>();
		for(String fieldName : fields.keySet())
		{
			// A null columnsToSkip keeps every field.
			if (columnsToSkip != null && columnsToSkip.contains(fieldName) ) {
				continue;
			}

			LogicalField field = fields.get(fieldName);
			// fieldIndex advances only for kept fields, so indices stay contiguous and follow the
			// map's iteration order: with fields a, b, c and b skipped, a gets 0 and c gets 1.
			OutputField outputField = generate(field, entity, fieldIndex++);
			outputFields.add(outputField);
		}
		
		// Indices are assigned before ordering, from the field map's iteration order; the policy
		// may be null when one of the policy-less overloads was used.
		return new Schema(ColumnOrderer.build().setOrderingPolicy(orderingPolicy).orderColumns(outputFields));
	}
	
	/**
	 * originalName stays null unless the field has a preJoinName prop; for a SystemField the
	 * user-visible name wins because it is assigned second.
	 */
	private static OutputField generate(LogicalField field, Entity entity, int index) 
	{
		String originalName = null;
		if (field.getProps().containsKey("preJoinName"))
		{
			originalName = field.getProps().get("preJoinName");
		}
		if (field instanceof SystemField)
		{
			originalName = ((SystemField)field).getUserVisibleName();
		}

		return new OutputField(field.getName(),
				originalName,
				lookupInputNamespace(field, entity),
				field.getDatatype(),
				field.getCollation(),
				field.isContainsNulls(),
				index,
				field.getFieldClassification(),
				field.getFieldId(),
				field.getNodeId(),
				field.getOriginalNodeId(),
				field.getOriginalOrdinal(),
				field.isErrorField(),
				field.getSemanticRole(),
				field.getIsGenerated()
				);
	}

	/**
	 * The order of checks matters. A JoinedEntity always resolves to Left or Right, even when it
	 * is named TempHackEntity. An entity with that name that is one of the three wrapper types
	 * recurses into the entity it wraps, which may itself be a join. Everything else keeps
	 * Default.
	 */
	private static String lookupInputNamespace(LogicalField logicalField, Entity entity)
	{
		String retVal = "Default";

		if (entity instanceof JoinedEntity)
		{
			JoinedEntity joinedEntity = (JoinedEntity)entity;
			// Fields owned by the base entity come from the left input, all others from the right.
			if (joinedEntity.getBaseEntity().getFields().get(logicalField.getName()) == logicalField)
			{
				retVal = "Left";
			}
			else
			{
				retVal = "Right";
			}
		}
		else if(entity.getName() != null && entity.getName().equals("TempHackEntity"))
		{
			// Look through the wrapping entity to the one it was built from.
			if (entity instanceof MaterializedEntity)
			{
				MaterializedEntity materialized = (MaterializedEntity)entity;
				return lookupInputNamespace(logicalField, materialized.getPrevious());
			}
			else if(entity instanceof CalculatedEntity)
			{
				CalculatedEntity calculated = (CalculatedEntity)entity;
				return lookupInputNamespace(logicalField, calculated.getUnderlyingEntity());
			}
			else if(entity instanceof MaterializedPhysicalEntity)
			{
				MaterializedPhysicalEntity materialized = (MaterializedPhysicalEntity)entity;
				return lookupInputNamespace(logicalField, materialized.getEntityThatGotMaterialized());
			}
		}

		return retVal;
	}
}
