/*
 * Carries the JSON body for registering a buyer under a shipper. Jackson builds it once through
 * the annotated constructor, and the values are read back through Lombok getters. When a caller
 * validates it, shipperId, type and name must be present, and the remaining fields are optional
 * but limited in length or format. Every field is final, so the object cannot change after
 * binding.
 */
package dalmelia.cexport.api.partner.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.Size;

import lombok.Getter;

@Getter
@Schema(description = "바이어 등록 요청")
public class BuyerCreateRequest {

    @NotNull(message = "화주 ID는 필수입니다.")
    @Positive
    @Schema(description = "귀속 화주 ID")
    private final Long shipperId;

    /**
     * Only blankness is checked here, so a value outside the listed types still passes. Any check
     * against those types has to happen elsewhere.
     */
    @NotBlank(message = "바이어 유형은 필수입니다.")
    @Schema(description = "유형: biz | personal")
    private final String type;

    @NotBlank(message = "바이어명은 필수입니다.")
    @Size(max = 100)
    @Schema(description = "바이어명 또는 회사명")
    private final String name;

    @Size(max = 100)
    @Schema(description = "바이어명 (사업자 유형 선택 입력 — 회사명과 별개, 표시·기록용)")
    private final String buyerName;

    @Pattern(regexp = "^([A-Z]{2})?$", message = "국가 코드는 ISO 3166-1 alpha-2 형식(대문자 2자)이어야 합니다.")
    @Schema(description = "국가 코드 (ISO 3166-1 alpha-2, 선택)")
    private final String country;

    @Size(max = 300)
    @Schema(description = "주소")
    private final String address;

    @Size(max = 50)
    @Schema(description = "TAX ID / 사업자번호")
    private final String taxId;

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
     * Jackson matches each argument by its JSON key, not by its position, and a key absent from
     * the body arrives as null.
     */
    @JsonCreator
    public BuyerCreateRequest(@JsonProperty("shipperId") Long shipperId,
                              @JsonProperty("type") String type,
                              @JsonProperty("name") String name,
                              @JsonProperty("buyerName") String buyerName,
                              @JsonProperty("country") String country,
                              @JsonProperty("address") String address,
                              @JsonProperty("taxId") String taxId,
                              @JsonProperty("phone") String phone,
                              @JsonProperty("fax") String fax,
                              @JsonProperty("email") String email) {
        this.shipperId = shipperId;
        this.type = type;
        this.name = name;
        this.buyerName = buyerName;
        this.country = country;
        this.address = address;
        this.taxId = taxId;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
    }
}
