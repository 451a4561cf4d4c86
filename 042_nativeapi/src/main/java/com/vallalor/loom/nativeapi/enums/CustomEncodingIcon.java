/*
 * Enumerates the icons available for a custom encoding and converts each to and from its
 * hyphenated string for Jackson. The grouping comments only order the constants; lookup treats all
 * of them alike, with exact, case-sensitive string matching.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CustomEncodingIcon
{
  // generic icons
  color("color"),
  size("size"),
  text("text"),
  sort("sort"),
  shape("shape"),
  wedge("wedge"),
  levelOfDetail("level-of-detail"),
  tooltip("tooltip"),
  level("level"),
  levelRadial("level-radial"),
  edge("edge"),

  // letter icons
  letterA("letter-a"),
  letterB("letter-b"),
  letterC("letter-c"),
  letterD("letter-d"),
  letterE("letter-e"),
  letterF("letter-f"),
  letterG("letter-g"),
  letterH("letter-h"),
  letterI("letter-i"),
  letterJ("letter-j"),
  letterK("letter-k"),
  letterL("letter-l"),
  letterM("letter-m"),
  letterN("letter-n"),
  letterO("letter-o"),
  letterP("letter-p"),
  letterQ("letter-q"),
  letterR("letter-r"),
  letterS("letter-s"),
  letterT("letter-t"),
  letterU("letter-u"),
  letterV("letter-v"),
  letterW("letter-w"),
  letterX("letter-x"),
  letterY("letter-y"),
  letterZ("letter-z"),

  // number icons
  digit0("digit-0"),
  digit1("digit-1"),
  digit2("digit-2"),
  digit3("digit-3"),
  digit4("digit-4"),
  digit5("digit-5"),
  digit6("digit-6"),
  digit7("digit-7"),
  digit8("digit-8"),
  digit9("digit-9"),

  // symbol icons
  hash("hash"),
  dollar("dollar"),
  percentage("percentage"),
  ampersand("ampersand"),
  exclamation("exclamation"),
  /**
   * Multi-word names split at each capital, so smallerThan becomes "smaller-than".
   */
  smallerThan("smaller-than"),
  equal("equal"),
  largerThan("larger-than"),
  question("question"),
  atSymbol("at-symbol"),

  // other letter-shaped icons
  function("function"),
  dot("dot"),

  // special/image icons
  favorite("favorite"),
  filter("filter"),
  flow("flow"),
  forecast("forecast"),
  globe("globe"),
  grid("grid"),
  highlight("highlight"),
  image("image"),
  join("join"),
  link("link"),
  metric("metric"),

  // delta icons
  deltaDown("delta-down"),
  deltaUp("delta-up"),

  // other icons
  threeDots("three-dots"),
  arrowDown("arrow-down"),
  arrowUp("arrow-up"),
  arrowLeft("arrow-left"),
  arrowRight("arrow-right"),
  thumbnailEven("thumbnail-even"),

  // sentinel value
  numIcons("num-icons"),
  invalidIcon("invalid-icon"),
  ;

  private CustomEncodingIcon(String commandArgString)
  {
    m_commandArgString = commandArgString;
  }

  @JsonValue
  public String getCommandArgString()
  {
    return m_commandArgString;
  }

  @JsonCreator
  public static CustomEncodingIcon forValue(String strValue)
  {
    // The list holds 80 constants, so a string that matches none is compared against all 80 before
    // the exception is thrown.
    CustomEncodingIcon[] eVals = CustomEncodingIcon.values();
    for(CustomEncodingIcon eVal : eVals)
    {
      if (strValue.equals(eVal.getCommandArgString()))
      {
        return eVal;
      } 
    }
    throw new RuntimeException("Unrecognized " + CustomEncodingIcon.class.getSimpleName() + " value '" + strValue + "'");
  }

  private String      m_commandArgString;
}
