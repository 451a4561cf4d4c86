/*
 * Shipper kinds, persisted by constant name, so renaming one changes stored values.
 */
package dalmelia.cexport.domain.shipper;

public enum ShipperType {
    PERSONAL,
    SOLE,
    CORP
}
