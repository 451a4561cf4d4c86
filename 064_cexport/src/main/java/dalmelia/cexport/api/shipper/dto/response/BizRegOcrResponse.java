package dalmelia.cexport.api.shipper.dto.response;

/**
 * 사업자등록증 OCR 결과
 */
public record BizRegOcrResponse(
        String companyName,
        String representativeName,
        String bizNumber,
        String bizType,
        String bizCategory,
        String bizAddress,
        String openDate
) {}
