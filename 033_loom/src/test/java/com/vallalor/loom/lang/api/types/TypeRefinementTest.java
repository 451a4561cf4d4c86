/*
 * Checks how types narrow. A field in a type environment is refined in place, and a conflicting
 * refinement throws. Type restrictions intersect while keeping each restriction applied, relations
 * between type sets are reported, and a resolved expression type survives JSON.
 */
package com.vallalor.loom.lang.api.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.ResolvedTypeProvider;
import com.vallalor.loom.lang.api.TypeRelationships;
import com.vallalor.loom.lang.api.exceptions.frontend.ConflictingExpressionType;

import org.junit.jupiter.api.Test;

class TypeRefinementTest {

  /**
   * Builds an environment holding one field with the given restrictions, produced by endpoint
   * node1.
   */
  private static TypeEnvironment environmentWith(String name, TypeRestrictions type) {
    return new TypeEnvironment(false).addNewType(new FieldType(name, type, null, OutputEndpoint.of("node1")));
  }

  @Test
  void refiningAFieldNarrowsItsTypeOnceAndRejectsAConflict() throws Exception {
    TypeEnvironment env = environmentWith("sales", TypeRestrictions.ANY);

    // refineType returns true here because the field's type changed from any type to a numeric
    // one.
    assertTrue(env.refineType("sales", TypeRestrictions.INT));
    FieldType sales = env.getType("sales");
    // an integer field also accepts reals, and still reads as an integer
    assertTrue(sales.typeRestrictions.isSameType(TypeUnion.INT_REAL_UNION));
    assertEquals(BasicType.Int, sales.typeRestrictions.coerceToBasicType());
    assertEquals(2, sales.typeRestrictions.numPossibleTypes());

    // Refining to the type it already has reports no change, and the environment keeps the same
    // field object.
    assertFalse(env.refineType("sales", TypeRestrictions.INT));
    assertSame(sales, env.getType("sales"));

    // String shares no type with integer or real, so the refinement throws, carrying the rejected
    // restrictions.
    ConflictingExpressionType conflict =
        assertThrows(ConflictingExpressionType.class, () -> env.refineType("sales", TypeRestrictions.STRING));
    assertTrue(conflict.conflictingRestrictions.isSameType(TypeRestrictions.STRING));
  }

  @Test
  void restrictionsIntersectAndKeepTheirHistory() {
    TypeRestrictions numberOrString = new TypeRestrictions(
        new TypeRestriction(TypeUnion.INT_REAL_UNION.union(BasicType.Str), null));
    TypeRestrictions refined = numberOrString.refineType(TypeRestrictions.fromLoomType("real", null));

    assertTrue(refined.isSameType(TypeRestrictions.REAL));
    assertTrue(refined.isSingleType());
    // There are two entries: the restriction the set started with and the real restriction added
    // by the refinement.
    assertEquals(2, refined.restrictions.size());
    assertSame(numberOrString, numberOrString.refineType(numberOrString));
    // Unlike the environment, an empty intersection here yields an empty result rather than an
    // exception.
    assertTrue(numberOrString.refineType(TypeRestrictions.DATE).isEmpty());

    // Integer, real and string share only string with string and boolean, so they intersect; with
    // boolean alone they share nothing.
    assertEquals(TypeRelationships.Intersecting, numberOrString.relationTo(TypeUnion.STRING_UNION.union(BasicType.Bool)));
    assertEquals(TypeRelationships.Disjoint, numberOrString.relationTo(TypeRestrictions.BOOLEAN));
    assertTrue(TypeRestrictions.ANY.isStrictSuperSetOf(TypeRestrictions.DATETIME));
    assertFalse(TypeRestrictions.ANY.isStrictSuperSetOf(TypeRestrictions.ANY));
    // The printed order is real, integer, string, not the order the union was built in.
    assertEquals("real | integer | string", numberOrString.prettyPrint());
  }

  @Test
  void aResolvedTypeSurvivesJson() throws Exception {
    ExpressionTypeProvider source = new ResolvedTypeProvider(TypeRestrictions.DATE);
    CompiledExpression expression = new CompiledExpression(ResolvedTypeProvider.create(source));
    ObjectMapper mapper = new ObjectMapper();

    CompiledExpression read = mapper.readValue(mapper.writeValueAsString(expression), CompiledExpression.class);

    assertTrue(read.hasResolvedType());
    assertEquals(expression.getType(), read.getType());
    assertTrue(read.getType().isSameType(TypeRestrictions.DATE));
  }
}
