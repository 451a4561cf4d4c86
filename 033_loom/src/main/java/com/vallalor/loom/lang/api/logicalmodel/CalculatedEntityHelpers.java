/*
 * Static helpers that turn any entity into a CalculatedEntityBuilder. The plain variant reuses a
 * calculated entity's own builder. The isolated variant always wraps the entity as the underlying
 * entity of a new builder.
 */
package com.vallalor.loom.lang.api.logicalmodel;

public final class CalculatedEntityHelpers
{
	private CalculatedEntityHelpers(){}

	public static CalculatedEntityBuilder toCalculatedEntityBuilder(Entity entity)
	{
		return createCalculatedEntityBuilder(entity, false);
	}

	public static CalculatedEntityBuilder toIsolatedCalculatedEntityBuilder(Entity entity)
	{
		return createCalculatedEntityBuilder(entity, true);
	}

	private static CalculatedEntityBuilder createCalculatedEntityBuilder(Entity entity, boolean assureNew)
	{
		assert(entity != null);

		if(!assureNew && entity instanceof CalculatedEntity)
		{
			return ((CalculatedEntity) entity).toBuilder();
		}
		else
		{
			return CalculatedEntity.builder(entity);
		}
	}
}
