package dalmelia.cexport.api.vehicle;

/** 신분증 종류 (OCR 판별 결과). */
public enum IdCardType {
    ID_CARD,
    DRIVER_LICENSE,
    UNKNOWN
}
