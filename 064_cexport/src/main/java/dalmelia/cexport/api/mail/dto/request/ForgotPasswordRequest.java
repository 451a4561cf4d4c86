/*
 * Carries the email for a forgot-password code request; Jackson builds it through the annotated
 * constructor, and bean validation requires a non-blank, email-shaped value.
 */
package dalmelia.cexport.api.mail.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;

import lombok.Getter;

@Getter
@Schema(description = "비밀번호 찾기 인증코드 발송 요청")
public class ForgotPasswordRequest {

    @NotBlank(message = "이메일은 필수입니다.")
    @Email(message = "올바른 이메일 형식이어야 합니다.")
    @Schema(description = "관리자 이메일", example = "admin@example.com")
    private final String email;

    @JsonCreator
    public ForgotPasswordRequest(@JsonProperty("email") String email) {
        this.email = email;
    }
}
