/*
 * Immutable carrier for seven business-registration fields, all plain strings in the order listed.
 */
package dalmelia.cexport.api.shipper.dto.response;

public record ParsedBizReg(
        String companyName,
        String representativeName,
        String bizNumber,
        String bizType,
        String bizCategory,
        String bizAddress,
        String openDate
) {}
