package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

/**
 * 
 *         Window Frame of a Table Expression
 */
public class Frame extends Element {
  /**
   * Every frame is serialized with this fixed type.
   */
  private final static String TYPE = "none";

  /**
   * Constructs an element with given hash value.
   */
  public Frame(int hash) {
    super(hash);
  }
  
  /**
   * The tag is always self-closing, so no closing tag is needed.
   */
  @Override
  public void startXmlSerialization(XmlFormatter xmlFormatter) {
      xmlFormatter.append("<frame type=\"" + TYPE + "\" />");
  }
}
