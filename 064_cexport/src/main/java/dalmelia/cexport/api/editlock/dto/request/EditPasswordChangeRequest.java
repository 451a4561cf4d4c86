/*
 * Request body for setting or changing the edit password, pairing the admin's own login password
 * for confirmation with the new edit password; Jackson builds it through the constructor and both
 * fields must be non-blank.
 */
package dalmelia.cexport.api.editlock.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import lombok.Getter;

@Schema(description = "수정 비밀번호 설정·변경 요청")
@Getter
public class EditPasswordChangeRequest {

    @NotBlank(message = "로그인 비밀번호를 입력해주세요.")
    @Schema(description = "관리자 본인 로그인 비밀번호(확인용)")
    private final String loginPassword;

    @NotBlank(message = "새 수정 비밀번호를 입력해주세요.")
    @Schema(description = "새 수정 비밀번호(4자 이상)")
    private final String newPassword;

    @JsonCreator
    public EditPasswordChangeRequest(@JsonProperty("loginPassword") String loginPassword,
                                     @JsonProperty("newPassword") String newPassword) {
        this.loginPassword = loginPassword;
        this.newPassword = newPassword;
    }
}
