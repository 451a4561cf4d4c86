/*
 * Holds the resource bundle name that Python support exceptions and the executor factory share.
 */
package com.vallalor.loom.pythonSupport;

class PythonSupportCommon {
    final static String PYTHON_SUPPORT_RESOURCE_BUNDLE = "pythonSupportResourceBundle";

    private PythonSupportCommon() {

    }
}
