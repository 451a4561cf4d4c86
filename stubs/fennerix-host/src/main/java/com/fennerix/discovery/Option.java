/* Stand-in for the discovery engine's Option: a setting handed on with a found target. */
package com.fennerix.discovery;

public class Option {
}
