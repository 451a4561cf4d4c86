/*
 * Carries the JSON body for updating a workspace's basic details. Jackson builds it through the
 * annotated constructor, and Bean Validation then checks the annotated fields. Only the name,
 * business number and CEO name are required. Of the other fields, only the English name and
 * English address are checked.
 */
package dalmelia.cexport.api.workspace.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import lombok.Getter;

// 워크스페이스 기본정보 수정 요청 (한국어 필드 + 영문 상호/주소).
// 영문 필드는 null/빈문자/값 모두 허용하되 한글이 섞인 값은 @Pattern으로 거부한다.
@Getter
public class WorkspaceUpdateRequest {
    @NotBlank(message = "업체명은 필수입니다.") private final String name;
    @NotBlank(message = "사업자번호는 필수입니다.") private final String businessNo;
    @NotBlank(message = "대표자명은 필수입니다.") private final String ceoName;
    /**
     * Phone, address, email and fax carry no constraints, so null, empty or any text is accepted.
     */
    private final String phone;
    private final String address;
    private final String email;
    private final String fax;
    /** 영문 상호 — 한글만 금지 */
    @Size(max = 200, message = "영문 상호는 200자까지 입력할 수 있습니다.")
    @Pattern(regexp = "^\\P{IsHangul}*$", message = "영문 상호는 영문으로 입력해 주세요.")
    private final String nameEn;
    /** 영문 주소 — 한글만 금지 */
    @Size(max = 300, message = "영문 주소는 300자까지 입력할 수 있습니다.")
    @Pattern(regexp = "^\\P{IsHangul}*$", message = "영문 주소는 영문으로 입력해 주세요.")
    private final String addressEn;

    /**
     * \P{IsHangul}* matches any run of non-Hangul characters, so "Seoul 123" passes and "Seoul 서울"
     * fails. Null passes both the size and the pattern checks.
     */
    @JsonCreator
    public WorkspaceUpdateRequest(
            @JsonProperty("name") String name,
            @JsonProperty("businessNo") String businessNo,
            @JsonProperty("ceoName") String ceoName,
            @JsonProperty("phone") String phone,
            @JsonProperty("address") String address,
            @JsonProperty("email") String email,
            @JsonProperty("fax") String fax,
            @JsonProperty("nameEn") String nameEn,
            @JsonProperty("addressEn") String addressEn) {
        this.name = name;
        this.businessNo = businessNo;
        this.ceoName = ceoName;
        this.phone = phone;
        this.address = address;
        this.email = email;
        this.fax = fax;
        this.nameEn = nameEn;
        this.addressEn = addressEn;
    }
}
