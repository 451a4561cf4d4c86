/*
 * Each guesser keeps its own copy of the candidate type specs. checkValue removes the specs a
 * sample value fails to parse as, and getGuessedType returns the surviving spec with the lowest
 * order. Removed specs are never restored, so each checked value can only move the guess to a
 * higher order.
 */
package com.vallalor.loom.nodeLoaders;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class takes in a set of possible datatypes for a column and guesses the most likely type
 * given a sequence of input values.
 */
public class TypeGuesser {
  /**
   * Accepts every value and has the highest order, so it is the fallback when nothing narrower
   * survives.
   */
  public static final TypeGuesserSpec ANY_TYPE =
      new TypeGuesserSpec(10000, "string", s -> true);
  public static final ImmutableMap<String, TypeGuesserSpec> DEFAULT_TYPE_MAP =
      ImmutableMap.of(
          "boolean",
          new TypeGuesserSpec(
              0,
              "boolean",
              BooleanUtils::toBooleanObject),
          "date",
          new TypeGuesserSpec(0, "date", Date::valueOf),
          "integer",
          new TypeGuesserSpec(
              1,
              "integer",
              Long::parseLong),
          "real",
          new TypeGuesserSpec(
              2,
              "real",
              Double::parseDouble),
          "string",
          ANY_TYPE);
  public static final ImmutableSet<TypeGuesserSpec> DEFAULT_TYPE_SET =
      ImmutableSet.copyOf(DEFAULT_TYPE_MAP.values());
  final Set<TypeGuesserSpec> typeGuesserSpecSet;

  /**
   * Each element gets its own mutable copy of the default set, so columns narrow independently.
   */
  public static List<TypeGuesser> createDefaultList(int size) {
    ArrayList retVal = new ArrayList<>(size);
    for (int ii = 0; ii < size; ++ii) {
      retVal.add(new TypeGuesser(DEFAULT_TYPE_SET));
    }
    return retVal;
  }

  public static TypeGuesserSpec getSpecForType(String localType) {
    TypeGuesserSpec retVal = DEFAULT_TYPE_MAP.get(localType);
    // An unknown type name gets a spec that accepts everything, at the same order as string.
    if (retVal == null) {
      retVal = new TypeGuesserSpec(10000, localType, s -> true);
    }

    return retVal;
  }

  public TypeGuesser(Set<TypeGuesserSpec> typeGuesserSpecSet) {
    this.typeGuesserSpecSet = Sets.newHashSet(typeGuesserSpecSet);
  }

  /**
   * Remove from our candidate type list any types that don't fit the given string value.
   */
  public void checkValue(String value) {
    if (StringUtils.isEmpty(value)) { // treat an empty value as compatible with all types
      return;
    }
    Iterator<TypeGuesserSpec> iter = typeGuesserSpecSet.iterator();
    while (iter.hasNext()) {
      TypeGuesserSpec currSpec = iter.next();
      if (!currSpec.isType(value)) {
        iter.remove();
      }
    }
  }

  public String getGuessedType() {
    // The lowest order wins, and with ANY_TYPE as the starting value an empty set yields string.
    // For samples 42 and 3.5, boolean, date and integer are removed, leaving real (2) and string
    // (10000), so the result is real. If only empty values were seen, boolean and date tie at 0
    // and set iteration order picks the winner.
    TypeGuesserSpec guessedType =
        typeGuesserSpecSet.stream()
            .reduce(
                ANY_TYPE,
                (newType, previousType) ->
                    newType.order < previousType.order ? newType : previousType);
    return guessedType.type;
  }
}
