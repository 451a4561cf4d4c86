/*
 * Wraps one temporary password as plain text for the response body; Lombok supplies the
 * constructor and getter.
 */
package dalmelia.cexport.api.staff.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
@Schema(description = "임시 비밀번호 발급 응답 (1회 표시 후 재조회 불가)")
public class TempPasswordResponse {

    @Schema(description = "관리자에게 1회 표시하기 위한 임시 비밀번호 평문")
    private final String tempPassword;
}
