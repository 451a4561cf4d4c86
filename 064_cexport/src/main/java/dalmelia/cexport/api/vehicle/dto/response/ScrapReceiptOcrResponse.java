package dalmelia.cexport.api.vehicle.dto.response;

/** 폐차증(영수증) OCR 추출 결과. */
public record ScrapReceiptOcrResponse(
        String plateNo,
        String vin,
        String modelName,
        Integer modelYear,
        String carType,
        String engineType,
        String ownerName,
        String ownerBirth,
        String ownerAddress
) {}
