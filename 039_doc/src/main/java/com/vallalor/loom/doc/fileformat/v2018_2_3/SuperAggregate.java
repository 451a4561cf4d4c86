/*
 * Concrete SuperNode subtype with its type argument fixed to Aggregate.
 */
package com.vallalor.loom.doc.fileformat.v2018_2_3;

import com.vallalor.loom.doc.fileformat.SuperNode;
import com.vallalor.loom.doc.fileformat.v1.Aggregate;

public class SuperAggregate extends SuperNode<Aggregate> {}
