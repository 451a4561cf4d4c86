package com.landetia.ltg.common.calc.util;

import java.io.PrintWriter;

/**
 * Writes itself as plain text (header lines and values) to a writer.
 */
public interface AsciSerializable {

    void serialize(PrintWriter writer);
}
