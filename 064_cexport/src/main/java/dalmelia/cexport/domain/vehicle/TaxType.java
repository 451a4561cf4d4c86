/*
 * Maps every vehicle owner type to the tax invoice type used for purchase and sale, and gives each
 * type a Korean label. fromOwnerType is a single switch over VehicleOwnerType. neverRefundable
 * uses it and only checks whether the result is NONE.
 */
package dalmelia.cexport.domain.vehicle;

/** 매입/판매 세금계산서 타입. */
public enum TaxType {

    WASTE("폐자원공제"),
    INVOICE("세금계산서"),
    EXEMPT("면세"),
    SIMPLIFIED("간이과세"),
    NONE("증빙불가");

    private final String label;

    TaxType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** 차량 소유자유형에서 도출되는 세금계산서 타입. */
    public static TaxType fromOwnerType(VehicleOwnerType ownerType) {
        // This switch expression has no default, so it must cover every VehicleOwnerType constant
        // or it will not compile. A null ownerType throws NullPointerException.
        return switch (ownerType) {
            case PERSONAL -> WASTE;
            case SOLE_GENERAL_INVOICE -> INVOICE;
            case SOLE_GENERAL_WASTE -> WASTE;
            case SOLE_EXEMPT -> EXEMPT;
            case SOLE_SIMPLIFIED -> SIMPLIFIED;
            case SOLE_NO_PROOF -> NONE;
            case CORP_PROFIT -> INVOICE;
            case CORP_NONPROFIT -> WASTE;
            case SOLE_ZERO_RATE -> NONE;
            case CORP_ZERO_RATE -> NONE;
            case SCRAP -> INVOICE;
        };
    }

    /** 증빙불가 유형이면 환급 대상이 아니다. */
    public static boolean neverRefundable(VehicleOwnerType ownerType) {
        // True for exactly SOLE_NO_PROOF, SOLE_ZERO_RATE and CORP_ZERO_RATE, the three owner types
        // mapped to NONE above.
        return fromOwnerType(ownerType) == NONE;
    }
}
