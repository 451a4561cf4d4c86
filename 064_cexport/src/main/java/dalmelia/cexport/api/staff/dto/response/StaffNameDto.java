/*
 * Exposes only a user's id and name, and instances are built only through the static factory.
 */
package dalmelia.cexport.api.staff.dto.response;

import dalmelia.cexport.domain.user.User;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;

/** 직원 이름 전용 DTO (민감 정보 제외) */
@Getter
public class StaffNameDto {

    @Schema(description = "사용자 ID", example = "3")
    private final Long id;

    @Schema(description = "이름", example = "홍길동")
    private final String name;

    /**
     * Private, so from(User) is the one way to create this DTO.
     */
    private StaffNameDto(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static StaffNameDto from(User user) {
        return new StaffNameDto(user.getId(), user.getName());
    }
}
