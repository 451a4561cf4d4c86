package dalmelia.cexport.domain.vehicle;

/**
 * Guided-document owner-type filter GROUP.
 *
 * Legacy coarse classification. A document's actual applicability is a distinct
 * {@link DocOwnerTargets} set of {@link VehicleOwnerType}s (multi-select); this group
 * is derived from it. {@link #ALL} means unrestricted.
 */
public enum DocOwnerGroup {
    ALL("전체"),
    PERSONAL("개인"),
    SOLE("개인사업자"),
    CORP("법인");

    private final String label;

    DocOwnerGroup(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** Group a specific owner type falls into (SCRAP → null = belongs to no group). */
    public static DocOwnerGroup of(VehicleOwnerType ownerType) {
        // A null owner type gives a null group.
        if (ownerType == null) return null;
        // No default branch, so adding a VehicleOwnerType constant without a case here will not
        // compile.
        return switch (ownerType) {
            case PERSONAL -> PERSONAL;
            case SOLE_GENERAL_INVOICE, SOLE_GENERAL_WASTE, SOLE_EXEMPT,
                 SOLE_SIMPLIFIED, SOLE_NO_PROOF, SOLE_ZERO_RATE -> SOLE;
            case CORP_PROFIT, CORP_NONPROFIT, CORP_ZERO_RATE -> CORP;
            // SCRAP belongs to no group, so no legacy group's owner types include it.
            case SCRAP -> null;
        };
    }
}
