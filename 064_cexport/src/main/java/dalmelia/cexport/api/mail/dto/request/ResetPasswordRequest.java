/*
 * Carries the email, verification code and new password for a code-based reset; Jackson fills the
 * three final fields through the constructor, and each must be non-blank when bean validation
 * runs.
 */
package dalmelia.cexport.api.mail.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import lombok.Getter;

@Getter
@Schema(description = "인증코드로 비밀번호 재설정 요청")
public class ResetPasswordRequest {

    @NotBlank(message = "이메일은 필수입니다.")
    @Email(message = "올바른 이메일 형식이어야 합니다.")
    @Schema(description = "관리자 이메일", example = "admin@example.com")
    private final String email;

    @NotBlank(message = "인증코드는 필수입니다.")
    @Schema(description = "이메일로 수신한 6자리 인증코드", example = "123456")
    private final String code;

    @NotBlank(message = "새 비밀번호는 필수입니다.")
    @Size(min = 8, message = "비밀번호는 8자 이상이어야 합니다.")
    @Schema(description = "새 비밀번호 (8자 이상)")
    private final String newPassword;

    @JsonCreator
    public ResetPasswordRequest(@JsonProperty("email") String email,
                                @JsonProperty("code") String code,
                                @JsonProperty("newPassword") String newPassword) {
        this.email = email;
        this.code = code;
        this.newPassword = newPassword;
    }
}
