/*
 * Owner and taxpayer categories a vehicle's owner can fall under, each paired with a Korean
 * display label that getLabel returns.
 */
package dalmelia.cexport.domain.vehicle;

public enum VehicleOwnerType {
    PERSONAL("개인"),
    SOLE_GENERAL_INVOICE("개인사업자(일반)-세금계산서"),
    SOLE_GENERAL_WASTE("개인사업자(일반)-폐자원공제"),
    SOLE_EXEMPT("개인사업자(면세)"),
    SOLE_SIMPLIFIED("개인사업자(간이)"),
    SOLE_NO_PROOF("개인사업자(증빙불가)"),
    CORP_PROFIT("법인사업자(영리)"),
    CORP_NONPROFIT("법인사업자(비영리)"),
    SOLE_ZERO_RATE("개인사업자(영세율)"),
    CORP_ZERO_RATE("법인(영세율)"),
    SCRAP("폐차");

    private final String label;

    VehicleOwnerType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
