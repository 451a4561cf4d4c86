/*
 * Immutable body of a staff account creation request, built by Jackson through the annotated
 * constructor and checked by Bean Validation: a well-formed non-blank email, a non-blank name, and
 * a password of at least 8 characters.
 */
package dalmelia.cexport.api.staff.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import lombok.Getter;

/** 직원 계정 생성 요청 */
@Getter
public class StaffCreateRequest {

    @NotBlank(message = "이메일은 필수입니다.")
    @Email(message = "이메일 형식이 올바르지 않습니다.")
    private final String email;

    @NotBlank(message = "이름은 필수입니다.")
    private final String name;

    @NotBlank(message = "비밀번호는 필수입니다.")
    @Size(min = 8, message = "비밀번호는 8자 이상이어야 합니다.")
    private final String password;

    /**
     * The fields are final and have no setters, so Jackson must bind through this constructor.
     */
    @JsonCreator
    public StaffCreateRequest(
            @JsonProperty("email") String email,
            @JsonProperty("name") String name,
            @JsonProperty("password") String password) {
        this.email = email;
        this.name = name;
        this.password = password;
    }
}
