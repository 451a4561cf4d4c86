/*
 * Two account kinds for recovering an advance payment, each with a display label.
 */
package dalmelia.cexport.domain.vehicle;

/**
 * 선급금 회수 계좌 구분 (개인/사업자).
 */
public enum AdvanceRecoveryAccountType {
    PERSONAL("개인"),
    BUSINESS("사업자");

    private final String label;

    AdvanceRecoveryAccountType(String label) { this.label = label; }

    public String getLabel() { return label; }
}
