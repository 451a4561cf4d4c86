/*
 * Reads three view-permission flags from JSON and stores each as a primitive boolean, so callers
 * never see null.
 */
package dalmelia.cexport.api.staff.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;

/** 직원 권한 설정 요청 — null 대신 false 로 정규화 (누락 필드 = 권한 회수) */
@Getter
public class StaffPermissionsRequest {

    private final boolean canViewLedger;
    private final boolean canViewTaxRefund;
    private final boolean canViewExpense;

    @JsonCreator
    public StaffPermissionsRequest(
            @JsonProperty("canViewLedger")    Boolean canViewLedger,
            @JsonProperty("canViewTaxRefund") Boolean canViewTaxRefund,
            @JsonProperty("canViewExpense")   Boolean canViewExpense) {
        // Boolean.TRUE.equals maps both null and false to false, so only an explicit true grants a
        // flag; for example {"canViewLedger":true} leaves the other two false.
        this.canViewLedger    = Boolean.TRUE.equals(canViewLedger);
        this.canViewTaxRefund = Boolean.TRUE.equals(canViewTaxRefund);
        this.canViewExpense   = Boolean.TRUE.equals(canViewExpense);
    }
}
