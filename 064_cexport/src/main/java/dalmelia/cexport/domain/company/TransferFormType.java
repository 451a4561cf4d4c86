package dalmelia.cexport.domain.company;

/**
 * 양도증명 서식 선호.
 * - DEALER: 딜러 경로 — 기본값
 * - DIRECT: 직송 경로
 */
public enum TransferFormType {
    /**
     * DEALER is also the fallback when no form type is stored.
     */
    DEALER,
    DIRECT
}
