/*
 * Internal result of parsing an identity card before it is turned into a response. The two static
 * factories fix the card type.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import dalmelia.cexport.api.vehicle.IdCardType;

/** 신분증 파싱 결과 내부 DTO */
public record ParsedIdCard(
        IdCardType cardType,
        String holderName,
        String idNumber,
        String idAddress,
        String issueDate,
        String licenseNo,   // DRIVER_LICENSE 전용
        String licenseType  // DRIVER_LICENSE 전용
) {
    /**
     * The ID-card factory always leaves licence number and licence type null.
     */
    public static ParsedIdCard idCard(String holderName, String idNumber, String idAddress, String issueDate) {
        return new ParsedIdCard(IdCardType.ID_CARD, holderName, idNumber, idAddress, issueDate, null, null);
    }

    /**
     * The driver-licence factory is the only one of the two that fills the licence fields.
     */
    public static ParsedIdCard driverLicense(String holderName, String idNumber, String idAddress, String issueDate,
                                              String licenseNo, String licenseType) {
        return new ParsedIdCard(IdCardType.DRIVER_LICENSE, holderName, idNumber, idAddress, issueDate, licenseNo, licenseType);
    }
}
