/*
 * Carries the JSON body for creating a workspace. Jackson binds it through the annotated
 * constructor, and Bean Validation checks the annotated fields before use.
 */
package dalmelia.cexport.api.workspace.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.Getter;

// 새 워크스페이스(회사) 생성 요청.
@Getter
public class WorkspaceCreateRequest {
    /**
     * Name, business number and CEO name must each be non-null and contain at least one
     * non-whitespace character.
     */
    @NotBlank private final String name;
    @NotBlank private final String businessNo;
    @NotBlank private final String ceoName;
    /** 사업자 유형 (agency/export/exporter 또는 한글 표기). 생략 가능. */
    @Pattern(regexp = "^(agency|export|exporter|서류대행|대행|직접수출|수출)?$", message = "유효하지 않은 사업자 유형입니다.")
    private final String type;

    @JsonCreator
    public WorkspaceCreateRequest(
            @JsonProperty("name") String name,
            @JsonProperty("businessNo") String businessNo,
            @JsonProperty("ceoName") String ceoName,
            @JsonProperty("type") String type) {
        this.name = name;
        this.businessNo = businessNo;
        this.ceoName = ceoName;
        this.type = type;
    }
}
