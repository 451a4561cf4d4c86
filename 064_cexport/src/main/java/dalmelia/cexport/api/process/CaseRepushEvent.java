/*
 * Carries what a customs repush needs for one cert application as an immutable record: the
 * company, the application id, and the invoice sequence and external case id read at creation,
 * plus a force flag. The three factories differ only in force: of sets it to false, while
 * registrationReplaced and userResend set it to true.
 */
package dalmelia.cexport.api.process;

import dalmelia.cexport.domain.process.CertApplication;

/**
 * 신고필증 케이스의 관세사 재전송(customs repush) 이벤트.
 */
public record CaseRepushEvent(
        Long companyId,
        Long certApplicationId,
        Integer invoiceSeq,
        String externalCaseId,
        boolean force
) {
    /** 일반 재전송 (force=false) */
    public static CaseRepushEvent of(Long companyId, CertApplication application) {
        // The values are read from the application now, so later changes to that entity do not
        // show in this event.
        return new CaseRepushEvent(companyId, application.getId(),
                application.getInvoiceSeq(), application.getExternalCaseId(), false);
    }

    /** 등록번호 변경 시 재전송 (force=true) */
    public static CaseRepushEvent registrationReplaced(Long companyId, CertApplication application) {
        return new CaseRepushEvent(companyId, application.getId(),
                application.getInvoiceSeq(), application.getExternalCaseId(), true);
    }

    /** 유저 수동 재전송 (force=true) */
    public static CaseRepushEvent userResend(Long companyId, CertApplication application) {
        return new CaseRepushEvent(companyId, application.getId(),
                application.getInvoiceSeq(), application.getExternalCaseId(), true);
    }
}
