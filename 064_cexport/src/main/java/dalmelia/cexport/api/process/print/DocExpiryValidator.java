/*
 * Checks whether the shipper's and the own company's identity documents are older than 90 days. It
 * gathers one message for each stale document and then throws a single BusinessException with
 * DOC_EXPIRED that lists them all. For each party, a combined registration+ID file takes
 * precedence when its key has text; otherwise the entity type decides which single document is
 * checked. Callers can switch off the corporate register checks, and when a register is among the
 * expired items the message adds a hint that it is optional.
 */
package dalmelia.cexport.api.process.print;

import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.company.CompanyEntityType;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

public final class DocExpiryValidator {

    public static final int EXPIRY_DAYS = 90;

    private DocExpiryValidator() {}

    /**
     * This overload enables both corporate register checks.
     */
    public static void assertNotExpired(Shipper shipper, Company company) {
        assertNotExpired(shipper, true, company, true);
    }

    public static void assertNotExpired(Shipper shipper,
                                        boolean checkShipperCorpRegister,
                                        Company company,
                                        boolean checkCompanyCorpRegister) {
        // Every check is measured against the same date, so all entries agree on what "today" is.
        LocalDate today = LocalDate.now();
        List<String> expired = new ArrayList<>();
        boolean shipperCorpRegisterExpired = false;
        boolean companyCorpRegisterExpired = false;

        if (shipper != null) {
            if (StringUtils.hasText(shipper.getBizIdCombinedFileKey())) {
                check(expired, today, "화주 사업자등록증+신분증 합본",
                        shipper.getBizIdCombinedFileKey(), shipper.getBizIdCombinedIssuedAt());
            } else {
                // The shipper counts as corporate when its type enum's name equals "corp" in any
                // case; a null type is treated as non-corporate, so the representative ID gets
                // checked.
                boolean shipperIsCorp =
                        shipper.getType() != null && "corp".equalsIgnoreCase(shipper.getType().name());
                if (!shipperIsCorp) {
                    check(expired, today, "화주 대표자 신분증",
                            shipper.getRepresentativeIdFileKey(), shipper.getRepresentativeIdIssuedAt());
                } else if (checkShipperCorpRegister) {
                    // Comparing the list size before and after tells whether this particular check
                    // added an entry, which drives the optional-register hint.
                    int before = expired.size();
                    check(expired, today, "화주 등기사항전부증명서",
                            shipper.getRepresentativeIdFileKey(), shipper.getRepresentativeIdIssuedAt());
                    shipperCorpRegisterExpired = expired.size() > before;
                }
            }
        }

        if (company != null) {
            if (StringUtils.hasText(company.getBizIdCombinedFileKey())) {
                check(expired, today, "본인 회사 사업자등록증+신분증 합본",
                        company.getBizIdCombinedFileKey(), company.getBizIdCombinedIssuedAt());
            } else if (company.getEntityType() == CompanyEntityType.CORP) {
                // Agency-type corporate companies skip the register check entirely, as does any
                // call with checkCompanyCorpRegister false.
                if (company.getType() != CompanyType.AGENCY && checkCompanyCorpRegister) {
                    int before = expired.size();
                    check(expired, today, "본인 회사 등기사항전부증명서",
                            company.getCorpRegisterFileKey(), company.getCorpRegisterIssuedAt());
                    companyCorpRegisterExpired = expired.size() > before;
                }
            } else {
                check(expired, today, "본인 회사 대표자 신분증",
                        company.getRepresentativeIdFileKey(), company.getRepresentativeIdIssuedAt());
            }
        }

        if (!expired.isEmpty()) {
            // 만료된 서류에 등기사항전부증명서가 있으면, 선택 서류이므로 체크 해제 방법을 함께 안내한다.
            String optionalHint = (companyCorpRegisterExpired || shipperCorpRegisterExpired)
                    ? " 등기사항전부증명서는 선택 서류라, 체크를 빼면 나머지 서류는 출력할 수 있습니다."
                    : "";
            throw new BusinessException(
                    ErrorCode.DOC_EXPIRED,
                    String.join(", ", expired) + " — " + EXPIRY_DAYS + "일 초과. 재발급 후 다시 업로드해 주세요."
                            + optionalHint);
        }
    }

    private static void check(List<String> expired, LocalDate today,
                              String label, String fileKey, LocalDate issuedAt) {
        // A missing file key or a null issue date means there is nothing to date, so the document
        // is skipped rather than reported.
        if (!StringUtils.hasText(fileKey)) {
            return;
        }
        if (issuedAt == null) {
            return;
        }
        // For example, an issue date 91 days ago gives 91 > 90 and is flagged, while exactly 90
        // days passes; a future date gives a negative count and is never flagged.
        long days = ChronoUnit.DAYS.between(issuedAt, today);
        if (days > EXPIRY_DAYS) {
            expired.add(label + "(" + days + "일 경과)");
        }
    }
}
