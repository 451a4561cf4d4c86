/*
 * Gives a group its own type, adding nothing to Container.
 */
package com.vallalor.loom.doc.fileformat.v2020_3_3;

import com.vallalor.loom.doc.fileformat.v1.Container;

public class Group extends Container {
}
