package com.vallalor.expressions.aqlFormat;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The window frame of an over expression; the compiler emits the default (whole partition) frame.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FrameType")
public class FrameType {
}
