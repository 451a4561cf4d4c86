/*
 * Immutable JSON body carrying the new name, built by Jackson through the annotated constructor.
 */
package dalmelia.cexport.api.auth.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import lombok.Getter;

/** 관리자 이름 변경 */
@Getter
public class UpdateAdminNameRequest {

    /**
     * Blank names fail NotBlank, and names over 30 characters fail Size; there is no other lower
     * bound.
     */
    @NotBlank(message = "이름은 필수입니다.")
    @Size(max = 30, message = "이름은 30자 이하여야 합니다.")
    private final String name;

    @JsonCreator
    public UpdateAdminNameRequest(@JsonProperty("name") String name) {
        this.name = name;
    }
}
