/*
 * Response envelope that pairs one InvestigationDetails payload with an ApiResponseStatus through
 * the generic base class.
 */
package com.cyralor.onerx.model.prescription.investigation;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class InvestigationResponse extends GenericResponseEntity<InvestigationDetails> {
    
public InvestigationResponse(InvestigationDetails data, ApiResponseStatus error) {
        super(data, error);
    }

}
