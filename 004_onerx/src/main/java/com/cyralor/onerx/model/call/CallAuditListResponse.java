/*
 * Wraps call audit records in the generic response envelope, always passing null as its second
 * argument.
 */
package com.cyralor.onerx.model.call;

import com.cyralor.onerx.common.model.GenericResponseEntity;

import java.util.List;

public class CallAuditListResponse extends GenericResponseEntity<List<CallAudit>> {

    public CallAuditListResponse(final List<CallAudit> data) {
        super(data, null);
    }
}
