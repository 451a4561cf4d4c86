/*
 * Wraps an InitiateCallResponseEntity payload in the shared GenericResponseEntity envelope,
 * passing null as its second constructor argument.
 */
package com.cyralor.onerx.model.prescription;

import com.cyralor.onerx.common.model.GenericResponseEntity;

public class InitiateCallResponse extends GenericResponseEntity<InitiateCallResponseEntity> {

    public InitiateCallResponse(InitiateCallResponseEntity data) {
        super(data, null);
    }
}
