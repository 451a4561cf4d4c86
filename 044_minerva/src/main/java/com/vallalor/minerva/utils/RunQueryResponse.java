package com.vallalor.minerva.utils;

/*-------------------------------------------------------------------------------
|  Class that holds attributes about the RunQuery response
+-----------------------------------------------------------------------------*/
public class RunQueryResponse {

    /**
     * Public, mutable and boxed, so it may be null. Unboxing a null throws NullPointerException.
     */
    public Long rowsTransmitted;

    public RunQueryResponse(Long rowsTransmitted) {
        this.rowsTransmitted = rowsTransmitted;
    }
}
