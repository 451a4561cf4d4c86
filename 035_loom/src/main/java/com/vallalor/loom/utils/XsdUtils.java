/*
 * Adds the value under a namespace-less QName of attrName, skipping null or empty values, while
 * whitespace-only values are still added.
 */
package com.vallalor.loom.utils;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;

public class XsdUtils {

  public static void addAttributeIfNotEmpty(
      Map<QName, String> attrMap, String attrName, String value) {
    if (!StringUtils.isEmpty(value)) {
      attrMap.put(new QName(attrName), value);
    }
  }
}
