package dalmelia.cexport.domain.partner;

/**
 * Distinguishes corporate buyers from individual buyers.
 */
public enum BuyerType {
    BIZ,      // 법인 바이어
    PERSONAL  // 개인 바이어
}
