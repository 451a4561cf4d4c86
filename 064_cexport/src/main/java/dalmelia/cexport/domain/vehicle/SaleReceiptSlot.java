/*
 * Names the three payment slots in a vehicle sale, each with the Korean label that label()
 * returns.
 */
package dalmelia.cexport.domain.vehicle;

/**
 * 매매대금 수령 슬롯.
 * <p>계약금(DEPOSIT)·중도금(INTERIM)·잔금(REMAINDER).</p>
 */
public enum SaleReceiptSlot {

    DEPOSIT("계약금"),
    INTERIM("중도금"),
    REMAINDER("잔금");

    private final String label;

    SaleReceiptSlot(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
