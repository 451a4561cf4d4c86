/*
 * Immutable JSON body with the current and new password, built by Jackson through the annotated
 * constructor and checked by bean validation afterwards.
 */
package dalmelia.cexport.api.auth.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import lombok.Getter;

@Getter
public class ChangePasswordRequest {

    @NotBlank(message = "현재 비밀번호는 필수입니다.")
    private final String currentPassword;

    /**
     * Size sets only a minimum of 8 characters and no maximum; a null value is caught by NotBlank.
     */
    @NotBlank(message = "새 비밀번호는 필수입니다.")
    @Size(min = 8, message = "비밀번호는 8자 이상이어야 합니다.")
    private final String newPassword;

    @JsonCreator
    public ChangePasswordRequest(
        @JsonProperty("currentPassword") String currentPassword,
        @JsonProperty("newPassword") String newPassword
    ) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }
}
