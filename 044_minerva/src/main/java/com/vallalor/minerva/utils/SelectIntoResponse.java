/*
 * Public mutable result of a select-into call: a boxed row count that may be null, plus output
 * text, both set once by the constructor.
 */
package com.vallalor.minerva.utils;

/*-------------------------------------------------------------------------------
|  Class that holds attributes about the SelectInto response
+-----------------------------------------------------------------------------*/
public class SelectIntoResponse {

    public Long   rowsTransmitted;
    public String outputTdsText;

    public SelectIntoResponse(Long rowsTransmitted, String outputTdsText) {
        this.rowsTransmitted = rowsTransmitted;
        this.outputTdsText = outputTdsText;
    }
}
