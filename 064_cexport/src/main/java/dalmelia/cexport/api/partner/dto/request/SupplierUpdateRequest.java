/*
 * Carries the editable fields of an existing supplier: a required, non-blank name plus optional
 * contact details with the same length limits as registration. The shipper, type and business
 * number are absent, so this body cannot change them.
 */
package dalmelia.cexport.api.partner.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import lombok.Getter;

@Getter
@Schema(description = "매입처 수정 요청")
public class SupplierUpdateRequest {

    @NotBlank(message = "매입처명은 필수입니다.")
    @Size(max = 100)
    @Schema(description = "매입처명")
    private final String name;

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
    public SupplierUpdateRequest(@JsonProperty("name") String name,
                                 @JsonProperty("ceoName") String ceoName,
                                 @JsonProperty("address") String address,
                                 @JsonProperty("phone") String phone,
                                 @JsonProperty("email") String email,
                                 @JsonProperty("fax") String fax) {
        this.name = name;
        this.ceoName = ceoName;
        this.address = address;
        this.phone = phone;
        this.email = email;
        this.fax = fax;
    }
}
