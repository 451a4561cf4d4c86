/*
 * Carries a quickly entered consignee, where only the name is required. Unlike the buyer
 * registration request, it has no buyer type, no country format check and no length limits except
 * on taxId. As a result, shipperId, country and the contact fields pass validation with any value,
 * including null.
 */
package dalmelia.cexport.api.partner.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import lombok.Getter;

@Getter
public class TempBuyerCreateRequest {

    @Schema(description = "귀속 화주 ID(선택) — 미지정 시 회사의 활성 화주 중 하나에 귀속")
    private final Long shipperId;

    @NotBlank(message = "컨사이니 이름은 필수입니다.")
    @Schema(description = "컨사이니 상호/이름")
    private final String name;

    @Schema(description = "국가 코드(ISO alpha-2 등, 선택)")
    private final String country;

    @Schema(description = "주소(선택)")
    private final String address;

    /**
     * This is the only length limit in the class: a 51-character ID number fails with this
     * message, while null passes.
     */
    @Size(max = 50, message = "ID No.는 50자 이하여야 합니다.")
    @Schema(description = "세금번호 또는 신분증·여권 번호(ID No., 선택)")
    private final String taxId;

    @Schema(description = "전화(선택)")
    private final String phone;

    @Schema(description = "팩스(선택)")
    private final String fax;

    @Schema(description = "이메일(선택)")
    private final String email;

    @JsonCreator
    public TempBuyerCreateRequest(@JsonProperty("shipperId") Long shipperId,
                                  @JsonProperty("name") String name,
                                  @JsonProperty("country") String country,
                                  @JsonProperty("address") String address,
                                  @JsonProperty("taxId") String taxId,
                                  @JsonProperty("phone") String phone,
                                  @JsonProperty("fax") String fax,
                                  @JsonProperty("email") String email) {
        this.shipperId = shipperId;
        this.name = name;
        this.country = country;
        this.address = address;
        this.taxId = taxId;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
    }
}
