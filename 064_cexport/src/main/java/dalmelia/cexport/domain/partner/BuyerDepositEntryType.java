/*
 * Kinds of ledger movement; signedAmount treats only DEPOSIT as positive.
 */
package dalmelia.cexport.domain.partner;

public enum BuyerDepositEntryType {
    DEPOSIT,
    USE,
    REFUND
}
