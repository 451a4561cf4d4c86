/*
 * Carries the JSON body for registering a supplier under a shipper. Jackson builds it through the
 * annotated constructor into final fields. A caller's validation requires shipperId, type and name
 * and caps the lengths of the optional fields. No rule here links businessNo to type, so a
 * personal supplier with a business number still passes.
 */
package dalmelia.cexport.api.partner.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.Size;

import lombok.Getter;

@Getter
@Schema(description = "매입처 등록 요청")
public class SupplierCreateRequest {

    @NotNull(message = "화주 ID는 필수입니다.")
    @Positive
    @Schema(description = "귀속 화주 ID")
    private final Long shipperId;

    /**
     * Only blankness is checked, so this class does not enforce the allowed values listed in the
     * schema.
     */
    @NotBlank(message = "매입처 유형은 필수입니다.")
    @Schema(description = "유형: personal | sole | corp")
    private final String type;

    @NotBlank(message = "매입처명은 필수입니다.")
    @Size(max = 100)
    @Schema(description = "매입처명")
    private final String name;

    /**
     * The value is limited to 20 characters with no format check, so a number with hyphens and a
     * plain run of digits both pass.
     */
    @Size(max = 20)
    @Schema(description = "사업자번호 (개인 유형은 null)")
    private final String businessNo;

    @Size(max = 50)
    @Schema(description = "대표자명 (선택)")
    private final String ceoName;

    @Size(max = 200)
    @Schema(description = "주소")
    private final String address;

    @Size(max = 30)
    @Schema(description = "전화번호")
    private final String phone;

    @Size(max = 100)
    @Schema(description = "이메일")
    private final String email;

    @Size(max = 30)
    @Schema(description = "팩스번호")
    private final String fax;

    @JsonCreator
    public SupplierCreateRequest(@JsonProperty("shipperId") Long shipperId,
                                 @JsonProperty("type") String type,
                                 @JsonProperty("name") String name,
                                 @JsonProperty("businessNo") String businessNo,
                                 @JsonProperty("ceoName") String ceoName,
                                 @JsonProperty("address") String address,
                                 @JsonProperty("phone") String phone,
                                 @JsonProperty("email") String email,
                                 @JsonProperty("fax") String fax) {
        this.shipperId = shipperId;
        this.type = type;
        this.name = name;
        this.businessNo = businessNo;
        this.ceoName = ceoName;
        this.address = address;
        this.phone = phone;
        this.email = email;
        this.fax = fax;
    }
}
