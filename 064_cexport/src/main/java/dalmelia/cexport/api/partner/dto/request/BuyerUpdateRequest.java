/*
 * Carries the editable fields of an existing buyer. It has no shipper id or buyer type, so those
 * cannot be changed through this body. The name stays required, and the rest are optional, with
 * the same length and country-code limits as the create request.
 */
package dalmelia.cexport.api.partner.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import lombok.Getter;

@Getter
@Schema(description = "바이어 수정 요청")
public class BuyerUpdateRequest {

    @NotBlank(message = "바이어명은 필수입니다.")
    @Size(max = 100)
    @Schema(description = "바이어명 또는 회사명")
    private final String name;

    @Size(max = 100)
    @Schema(description = "바이어명 (사업자 유형 선택 입력 — 회사명과 별개, 표시·기록용)")
    private final String buyerName;

    /**
     * Null, "" and two capitals such as "DE" all pass. Lowercase letters or three letters fail.
     */
    @Pattern(regexp = "^([A-Z]{2})?$", message = "국가 코드는 ISO 3166-1 alpha-2 형식(대문자 2자)이어야 합니다.")
    @Schema(description = "국가 코드 (ISO 3166-1 alpha-2, 선택)")
    private final String country;

    @Size(max = 50)
    @Schema(description = "TAX ID / 사업자번호")
    private final String taxId;

    @Size(max = 300)
    @Schema(description = "주소")
    private final String address;

    @Size(max = 40)
    @Schema(description = "전화번호")
    private final String phone;

    @Size(max = 40)
    @Schema(description = "팩스번호")
    private final String fax;

    @Size(max = 100)
    @Schema(description = "이메일")
    private final String email;

    /**
     * Arguments are bound by JSON key, so this order, which differs from the create request, does
     * not affect clients. A missing key yields null.
     */
    @JsonCreator
    public BuyerUpdateRequest(@JsonProperty("name") String name,
                              @JsonProperty("buyerName") String buyerName,
                              @JsonProperty("country") String country,
                              @JsonProperty("taxId") String taxId,
                              @JsonProperty("address") String address,
                              @JsonProperty("phone") String phone,
                              @JsonProperty("fax") String fax,
                              @JsonProperty("email") String email) {
        this.name = name;
        this.buyerName = buyerName;
        this.country = country;
        this.taxId = taxId;
        this.address = address;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
    }
}
