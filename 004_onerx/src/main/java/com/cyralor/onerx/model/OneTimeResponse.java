/*
 * A GenericResponseEntity whose data is a list of OneTime pairs, built from data and error.
 */
package com.cyralor.onerx.model;

public class OneTimeResponse extends com.cyralor.onerx.common.model.GenericResponseEntity<java.util.List<com.cyralor.onerx.model.OneTime>> {
    public OneTimeResponse(java.util.List<com.cyralor.onerx.model.OneTime> data, com.cyralor.onerx.common.model.ApiResponseStatus error) { super(data, error); }
}
