/*
 * Spring converter turning a request string into a Horizon: the H_ALL name matches
 * case-insensitively, otherwise the minutes of a "<digits>min" match are mapped through
 * Horizon.from, and anything left unmapped raises InvalidValueException.
 */
package com.landetia.ds.ltg.utils;

import com.landetia.ds.ltg.dto.Horizon;
import com.landetia.ds.ltg.resource.InvalidValueException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

/**
 * Converts a time string to the Horizon enum type.
 * Accepted values are {@link Horizon#possibleValues()}
 */
public class HorizonConverter implements Converter<String, Horizon> {

  /**
   * Used with find(), so the match may sit anywhere in the string, e.g. "in15MIN" gives 15.
   */
  private static final Pattern PATTERN = Pattern.compile("(?i)([0-9]+)min");

  @Override
  @Nullable
  public Horizon convert(@NonNull String value) {
    if (Horizon.H_ALL.toString().equalsIgnoreCase(value)) {
      return Horizon.H_ALL;
    }
    Matcher matcher = PATTERN.matcher(value);
    Horizon h = null;
    if (matcher.find()) {
      // A digit run beyond int range makes parseInt throw NumberFormatException.
      final int minutes = Integer.parseInt(matcher.group(1));
      h = Horizon.from(minutes);
    }
    // Null here covers both no regex match and minutes that Horizon.from does not map.
    if (h == null) {
      throw new InvalidValueException("Invalid horizon [" + value + "]: should be one of "
          + Horizon.possibleValues());
    }
    return h;
  }
}
