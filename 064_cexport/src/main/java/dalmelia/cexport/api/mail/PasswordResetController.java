/*
 * Public endpoints for resetting an admin password with an emailed code. forgot asks
 * PasswordResetService to issue and mail a code, and reset checks the code and sets the new
 * password.
 */
package dalmelia.cexport.api.mail;

import dalmelia.cexport.api.mail.dto.request.ForgotPasswordRequest;
import dalmelia.cexport.api.mail.dto.request.ResetPasswordRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "비밀번호 재설정", description = "관리자 비밀번호 찾기 (이메일 인증코드 방식, 비로그인 접근 허용)")
@RestController
@RequestMapping("/api/v1/auth/password")
@RequiredArgsConstructor
public class PasswordResetController {

    private final PasswordResetService passwordResetService;

    @Operation(
            summary = "인증코드 발송",
            description = "입력한 이메일이 ACTIVE ADMIN이고 메일 설정이 되어 있으면 6자리 코드를 발송한다. 이메일 존재 여부에 관계없이 항상 동일 응답 반환."
    )
    @PostMapping("/forgot")
    public ResponseEntity<Map<String, String>> forgotPassword(
            @Valid @RequestBody ForgotPasswordRequest request) {

        // The service returns silently when no active admin matches, when the admin has no
        // company, or when a code was issued within the last 60 seconds. The same message
        // therefore comes back in every case and does not reveal whether the email exists.
        passwordResetService.sendResetCode(request);
        return ResponseEntity.ok(Map.of("message", "가입된 관리자 이메일이면 인증코드를 보냈습니다."));
    }

    @Operation(
            summary = "인증코드로 비밀번호 재설정",
            description = "이메일과 6자리 코드, 새 비밀번호(8자 이상)를 입력하여 비밀번호를 재설정한다."
    )
    @PostMapping("/reset")
    public ResponseEntity<Void> resetPassword(
            @Valid @RequestBody ResetPasswordRequest request) {

        passwordResetService.resetPassword(request);
        // Reached only when the service throws nothing; success yields 204 with no body.
        return ResponseEntity.noContent().build();
    }
}
