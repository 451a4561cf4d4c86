package dalmelia.cexport.domain.vehicle;

/** 거래 구분 — 수출 또는 내수. */
public enum TradeType {
    DOMESTIC,
    EXPORT
}
