package dalmelia.cexport.domain.partner;

/**
 * Stored by constant name in supplier.type.
 */
public enum SupplierType {
    PERSONAL,  // 개인
    SOLE,      // 개인사업자
    CORP       // 법인사업자
}
