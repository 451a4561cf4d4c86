/*
 * Holds one company id read from a JSON request body through the annotated constructor.
 */
package dalmelia.cexport.api.staff.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;

/** 직원 회사 지정 요청 */
@Getter
public class StaffCompanyRequest {

    private final Long companyId;

    @JsonCreator
    public StaffCompanyRequest(@JsonProperty("companyId") Long companyId) {
        // A missing companyId stays null here.
        this.companyId = companyId;
    }
}
