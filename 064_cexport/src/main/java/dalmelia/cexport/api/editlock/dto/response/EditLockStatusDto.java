/*
 * Response DTO that reports a company's edit-locked section names and whether an edit password is
 * set, built from a Company entity.
 */
package dalmelia.cexport.api.editlock.dto.response;

import dalmelia.cexport.domain.company.Company;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/** 수정 비밀번호를 묻는 메뉴 목록 + 비밀번호 설정 여부. */
@Schema(description = "수정 비밀번호 설정 상태")
public record EditLockStatusDto(
        @Schema(description = "수정 비밀번호를 묻는 메뉴(EditSection 이름)") List<String> sections,
        @Schema(description = "수정 비밀번호를 정해 두었는지") boolean passwordSet
) {

    /**
     * Enum::name turns each section into its constant name, so clients receive the exact
     * EditSection identifiers.
     */
    public static EditLockStatusDto from(Company company) {
        return new EditLockStatusDto(
                company.getEditLockSectionSet().stream().map(Enum::name).toList(),
                company.hasEditPassword());
    }
}
