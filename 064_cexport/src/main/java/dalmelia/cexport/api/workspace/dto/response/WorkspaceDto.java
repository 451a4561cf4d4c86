package dalmelia.cexport.api.workspace.dto.response;

import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.company.CompanyType;

import lombok.AllArgsConstructor;
import lombok.Getter;

// 회사 요약 DTO.
// 별도 멤버십 연산·도메인 메서드 없이 Company 필드를 그대로 옮기는 전송 객체로만 사용.
@Getter
@AllArgsConstructor
public class WorkspaceDto {
    private Long id;
    private String name;
    private String type;           // "agency" | "export"
    private String typeLabel;      // "서류대행" | "직접수출"
    private String regNo;          // = businessNo 와 동일한 표시용 값
    private boolean ownerSealEnabled;
    private String transferFormType;
    private String icon;
    // 기본정보·서명
    private String ceoName;
    private String phone;
    private String address;
    private String email;
    private String fax;
    private String signatureImageKey;
    private String stampImageKey;
    // 말소용 도장 (malso) 키
    private String malsoStampImageKey;
    // 업체 유형 enum 이름 (null 가능)
    private String entityType;
    // 보관서류 파일 키
    private String bizRegFileKey;
    private String representativeIdFileKey;
    private String corpRegisterFileKey;
    private String bizIdCombinedFileKey;
    // 서류별 발급일 (없으면 null)
    private String bizRegIssuedAt;
    private String representativeIdIssuedAt;
    private String corpRegisterIssuedAt;
    private String bizIdCombinedIssuedAt;
    // 영문 상호 / 영문 주소 (null 가능)
    private String nameEn;
    private String addressEn;

    // Company -> 요약 DTO (회사 자체 정보만 사용).
    public static WorkspaceDto from(Company c) {
        // Any type other than AGENCY, including null, becomes "export" and "직접수출". A new
        // CompanyType value would therefore show as direct export.
        String typeStr = c.getType() == CompanyType.AGENCY ? "agency" : "export";
        String label = c.getType() == CompanyType.AGENCY ? "서류대행" : "직접수출";
        // @AllArgsConstructor takes fields in declaration order and most are Strings, so a swapped
        // argument still compiles but lands in the wrong field. regNo receives businessNo, the
        // icon is fixed, and issued dates use toString with null kept as null.
        return new WorkspaceDto(c.getId(), c.getName(), typeStr, label, c.getBusinessNo(),
                c.isOwnerSealEnabled(), c.getTransferFormTypeOrDefault().name(),
                "🏢",
                c.getCeoName(), c.getPhone(), c.getAddress(), c.getEmail(), c.getFax(),
                c.getSignatureImageKey(), c.getStampImageKey(), c.getMalsoStampImageKey(),
                c.getEntityType() != null ? c.getEntityType().name() : null,
                c.getBizRegFileKey(), c.getRepresentativeIdFileKey(),
                c.getCorpRegisterFileKey(), c.getBizIdCombinedFileKey(),
                c.getBizRegIssuedAt() != null ? c.getBizRegIssuedAt().toString() : null,
                c.getRepresentativeIdIssuedAt() != null ? c.getRepresentativeIdIssuedAt().toString() : null,
                c.getCorpRegisterIssuedAt() != null ? c.getCorpRegisterIssuedAt().toString() : null,
                c.getBizIdCombinedIssuedAt() != null ? c.getBizIdCombinedIssuedAt().toString() : null,
                c.getNameEn(), c.getAddressEn());
    }
}
