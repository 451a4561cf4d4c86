package com.vallalor.loom.lang.backend;

import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.types.TypeRestrictions;
import com.vallalor.loom.lang.api.utils.EntityListenerBase;
import com.vallalor.loom.lang.api.utils.EntityWalker;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledIdentifierExpression;
import com.vallalor.loom.lang.expressions.types.LiteralTypeProvider;

import java.util.List;

/**
 * Helpers shared by the backend compilers and the runtime for reading a logical model: field
 * identifiers, the materialized entities a result depends on, and whether its input was sampled.
 */
public final class LogicalModelCompilerHelpers {
    private LogicalModelCompilerHelpers() {
    }

    /** An identifier expression naming the field, e.g. [Sales], with the field's type. */
    public static CompiledExpression createIdentifier(String fieldName, String datatype) {
        TypeRestrictions type = datatype == null ? TypeRestrictions.ANY : TypeRestrictions.fromLoomTypeStr(datatype);
        return new CompiledIdentifierExpression(ImmutableSet.of(fieldName), ImmutableSet.of(),
                new LiteralTypeProvider(type), null, LogicalField.nameToExpression(fieldName));
    }

    /** The field name inside a bracketed identifier ([a]]b] gives a]b); other text is returned as is. */
    public static String unwrapIdentifier(String identifier) {
        if (identifier != null && identifier.startsWith("[") && identifier.endsWith("]")) {
            return LogicalField.expressionToName(identifier);
        }
        return identifier;
    }

    /**
     * Adds to materializedEntities the materialized entities the entity reads from: the nearest ones
     * on each path. The walk does not go below an entity that is materialized (level other than
     * none), since its own dependencies are resolved when it is written.
     */
    public static void findMaterializedEntities(Entity entity, List<MaterializedEntity> materializedEntities) {
        EntityWalker.walkEntity(entity, new EntityListenerBase() {
            @Override
            public boolean shouldContinue(Entity current) {
                if (current instanceof MaterializedEntity) {
                    MaterializedEntity materialized = (MaterializedEntity) current;
                    if (materialized.getMaterializationLevel() != MaterializationLevel.none
                            && !materializedEntities.contains(materialized)) {
                        materializedEntities.add(materialized);
                    }
                    return materialized.getMaterializationLevel() == MaterializationLevel.none;
                }
                return true;
            }
        }, true);
    }

    /**
     * True when an input the entity reads was sampled: one of its physical entities carries a
     * sampling row limit that the rows read reached.
     */
    public static boolean isPhysicalEntitySampled(Entity entity, long numRowsOfResults) {
        final boolean[] sampled = {false};
        EntityWalker.walkEntity(entity, new EntityListenerBase() {
            @Override
            public Entity onPhysicalEntity(PhysicalEntity physicalEntity) {
                if (physicalEntity.getSamplingConfig() != null) {
                    Long rowLimit = physicalEntity.getSamplingConfig().getRowLimit();
                    if (rowLimit != null && rowLimit > 0 && numRowsOfResults >= rowLimit) {
                        sampled[0] = true;
                    }
                }
                return physicalEntity;
            }
        });
        return sampled[0];
    }
}
