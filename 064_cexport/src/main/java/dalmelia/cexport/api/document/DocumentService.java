/*
 * Builds the data for a CI & PL PDF and suggests a consignee for that document. generateCiPlPdf
 * loads the shipper, the buyer and each item's vehicle, all scoped to the given company, and
 * rejects buyers without a name or country. It then fills defaults for unit price, invoice date
 * and invoice number, converts shipper text and fuel types to English, and returns the bytes
 * produced by CiPlPdfGenerator. resolveConsignee tries three sources in turn: a buyer linked to
 * one of the vehicles, then the company's newest non-temporary buyer, then a TO ORDER placeholder.
 * The private helpers share containsKorean to decide whether a value needs KorEnTranslateService
 * at all.
 */
package dalmelia.cexport.api.document;

import dalmelia.cexport.api.document.dto.request.CiPlPdfRequest;
import dalmelia.cexport.api.document.dto.response.ConsigneeHintResponse;
import dalmelia.cexport.api.process.print.CountryNameEn;
import dalmelia.cexport.api.vehicle.VehicleNameEnService;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.BuyerRepository;
import dalmelia.cexport.repository.ShipperRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Slf4j
@Service
@RequiredArgsConstructor
public class DocumentService {

    /**
     * Format used for the default invoice date: four-digit year, then two-digit month and day,
     * joined by hyphens.
     */
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** 연료 타입 한→영 매핑. */
    private static final Map<String, String> FUEL_TYPE_EN = Map.of(
            "가솔린", "Gasoline", "휘발유", "Gasoline",
            "디젤", "Diesel", "경유", "Diesel",
            "전기", "Electric",
            "하이브리드", "Hybrid",
            "LPG", "LPG", "lpg", "LPG",
            "수소", "Hydrogen"
    );

    /**
     * All six final dependencies are injected through the Lombok-generated constructor.
     */
    private final ShipperRepository shipperRepository;
    private final BuyerRepository   buyerRepository;
    private final VehicleRepository vehicleRepository;
    private final CiPlPdfGenerator  ciPlPdfGenerator;
    private final KorEnTranslateService korEnTranslateService;
    private final VehicleNameEnService vehicleNameEnService;

    /**
     * CI & PL PDF 생성.
     */
    @Transactional(readOnly = true)
    public byte[] generateCiPlPdf(Long companyId, CiPlPdfRequest request) {

        // The shipper must be active and belong to companyId, so another company's shipper id
        // fails exactly like a missing one, with SHIPPER_NOT_FOUND.
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(
                        request.getShipperId(), companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));

        // The buyer is scoped only by company; unlike the shipper lookup, there is no active-flag
        // condition.
        Buyer buyer = buyerRepository.findByIdAndCompanyId(
                        request.getBuyerId(), companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.BUYER_NOT_FOUND));

        // CI & PL — 수취인(Consignee) 정보 검증
        if (!org.springframework.util.StringUtils.hasText(buyer.getName())) {
            // These checks run before any vehicle query, so a buyer without a name or country
            // fails fast with INVALID_INPUT and a message telling the user to edit the buyer
            // first.
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "수출 서류 생성 실패: 바이어(Consignee) 상호명이 등록되어 있지 않습니다. 바이어 정보를 먼저 수정해주세요.");
        }
        if (!org.springframework.util.StringUtils.hasText(buyer.getCountry())) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "수출 서류 생성 실패: 바이어(Consignee) 국가 정보가 등록되어 있지 않습니다. 바이어 정보를 먼저 수정해주세요.");
        }

        // 품목 목록 조립
        List<CiPlPdfData.ItemData> items = new ArrayList<>();
        // Each item costs one vehicle query, and a single unknown vehicle id aborts the whole PDF
        // with VEHICLE_NOT_FOUND naming that id.
        for (CiPlPdfRequest.CiPlItemRequest itemReq : request.getItems()) {
            Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(itemReq.getVehicleId(), companyId)
                    .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND,
                            "차량 ID " + itemReq.getVehicleId() + " 를 찾을 수 없습니다."));

            // 단가: 요청값 우선, 없으면 차량의 판매금액
            BigDecimal unitPrice = itemReq.getUnitPrice() != null
                    ? itemReq.getUnitPrice()
                    : vehicle.getSaleAmountUsd();

            // CI&PL 품명은 영문 모델명 사용
            String modelEn = vehicleNameEnService.ensureVehicleNameEn(vehicle);
            // Yields null when the vehicle's fuel type is blank, and that null is passed into the
            // item unchanged.
            String fuelTypeEn = toEnglishFuelType(vehicle.getFuelType());

            // The item type is fixed as "Used Car" for every item; a null year stays null rather
            // than becoming the text "null".
            items.add(CiPlPdfData.ItemData.builder()
                    .itemType("Used Car")
                    .model(modelEn)
                    .year(vehicle.getYear() != null ? String.valueOf(vehicle.getYear()) : null)
                    .vin(vehicle.getVin())
                    .fuelType(fuelTypeEn)
                    .engineCc(vehicle.getDisplacement())
                    .hsCode(itemReq.getHsCode())
                    .weightNet(itemReq.getWeightNet())
                    .weightGross(itemReq.getWeightGross())
                    .cbm(itemReq.getCbm())
                    .unitPrice(unitPrice)
                    .qty(itemReq.getQty())
                    .build());
        }

        // A null, empty or whitespace-only invoice date falls back to today's date in the server's
        // default time zone.
        String invoiceDate = StringUtils.hasText(request.getInvoiceDate())
                ? request.getInvoiceDate()
                : LocalDate.now().format(DATE_FMT);

        // A blank invoice number is replaced by a generated one, so two calls that both omit it
        // can get different numbers.
        String invoiceNumber = StringUtils.hasText(request.getInvoiceNumber())
                ? request.getInvoiceNumber()
                : generateInvoiceNumber(companyId);

        // CI&PL 문서는 영문 표기 — Shipper 영문 필드 우선, 미등록 시 한글값을 번역해 사용.
        String shipperNameEn    = resolveEnglish(shipper.getNameEn(), shipper.getName());
        // The English field wins; only when it is blank is the Korean value translated, and a
        // Korean value that is already non-Hangul is used as is.
        String shipperAddressEn = resolveEnglish(shipper.getAddressEn(), shipper.getAddress());

        // The shipper country is fixed as SOUTH KOREA. Consignee name, address and contact fields
        // are passed exactly as stored, and only the country goes through CountryNameEn.
        CiPlPdfData data = CiPlPdfData.builder()
                .shipType(request.getShipType())
                .invoiceNumber(invoiceNumber)
                .invoiceDate(invoiceDate)
                .shipperName(shipperNameEn)
                .shipperCountry("SOUTH KOREA")
                .shipperAddress(shipperAddressEn)
                .shipperTaxId(shipper.getBusinessNo())
                .shipperPhone(shipper.getPhone())
                .shipperFax(shipper.getFax())
                .shipperEmail(shipper.getEmail())
                .consigneeName(buyer.getName())
                // 바이어 국가 → CI&PL 영문 국가명으로 변환.
                .consigneeCountry(CountryNameEn.of(buyer.getCountry()))
                .consigneeAddress(buyer.getAddress())
                .consigneeTaxId(buyer.getTaxId())
                .consigneePhone(buyer.getPhone())
                .consigneeFax(buyer.getFax())
                .consigneeEmail(buyer.getEmail())
                .portOfLoading(request.getPortOfLoading())
                .currency(request.getCurrency())
                .paymentMethod(request.getPaymentMethod())
                .paymentTerms(request.getPaymentTerms())
                .lcNumberDate(request.getLcNumberDate())
                .deliveryTerms(request.getDeliveryTerms())
                .remark(request.getRemark())
                .warehouseLocation(request.getWarehouseLocation())
                .containerNumber(request.getContainerNumber())
                .sealNumber(request.getSealNumber())
                .shoringYard(request.getShoringYard())
                .cyGateIn(request.getCyGateIn())
                .freightCharge(request.getFreightCharge())
                .insurancePremium(request.getInsurancePremium())
                .items(items)
                .build();

        log.info("[DocumentService] CI&PL PDF 생성 시작 companyId={} shipType={} items={}",
                companyId, request.getShipType(), items.size());

        // The PDF bytes come straight from the generator; this method does no further processing.
        return ciPlPdfGenerator.generate(data);
    }

    /**
     * CI & PL 작성 시 수취인(Consignee) 추천 조회.
     * ① 해당 차량의 기존 매칭 바이어 → ② 멤버사 최근 등록 바이어 → ③ 빈 슬롯 + 안내.
     */
    @Transactional(readOnly = true)
    public ConsigneeHintResponse resolveConsignee(Long companyId, List<Long> vehicleIds) {
        // ① 해당 차량의 기존 매칭 바이어 추출
        for (Long vehicleId : vehicleIds) {
            // Vehicles that are not found for the company are skipped silently, and the input
            // order decides the result. For ids [7, 9], where 7 has no buyer and 9 is linked to
            // buyer B, B is returned as DIRECT.
            Optional<Vehicle> opt = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId);
            if (opt.isPresent()) {
                Vehicle v = opt.get();
                // Vehicle 엔티티의 buyer 필드를 직접 참조
                if (v.getBuyer() != null) {
                    Buyer b = v.getBuyer();
                    return new ConsigneeHintResponse(
                            b.getId(), b.getName(), b.getCountry(), "DIRECT",
                            null); // 안내 메시지 없음
                }
            }
        }

        // ② 멤버사 최근 등록 바이어 추천
        Optional<Buyer> recentOpt = buyerRepository.findTopByCompanyIdAndTemporaryFalseOrderByCreatedAtDesc(companyId);
        // This source is reached only when no listed vehicle has a buyer. If it also finds
        // nothing, the PLACEHOLDER hint is returned with a null id, the name TO ORDER and an empty
        // country.
        if (recentOpt.isPresent()) {
            Buyer b = recentOpt.get();
            return new ConsigneeHintResponse(
                    b.getId(), b.getName(), b.getCountry(), "RECENT",
                    "이 차량에 연결된 바이어가 없어 최근 등록된 바이어 '" + b.getName() + "'를 사용합니다. 계속하시겠습니까?");
        }

        // ③ 두 출처 모두 없음 → 빈 슬롯 + 안내 (TO ORDER 출력 + PLACEHOLDER 상태)
        return new ConsigneeHintResponse(
                null, "TO ORDER", "", "PLACEHOLDER",
                "등록된 바이어가 없어 임시 정보(TO ORDER)로 CI&PL이 생성됩니다. 생성 후 바이어를 등록하고 재출력하세요.");
    }

    // ── 유틸 ──────────────────────────────────────────────────────────────────

    private String generateInvoiceNumber(Long companyId) {
        // CI-{companyId}-{YYYYMMDD}-{접미번호}
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // 접미번호는 System.nanoTime() 하위 4자리 이내 값
        String suffix = String.valueOf(System.nanoTime() % 10000);
        // The suffix is nanoTime modulo 10000 with no zero padding. With companyId 12 and a
        // nanoTime ending in 0042, the result is CI-12-<yyyyMMdd>-42.
        return String.format("CI-%d-%s-%s", companyId, today, suffix);
    }

    /**
     * 차량 연료 타입을 영문으로 정규화.
     * 이미 영문이면 그대로, 한글이면 기본 매핑으로 영문화하고, 매핑에 없으면 KorEn 번역 폴백.
     */
    private String toEnglishFuelType(String fuelType) {
        // Blank or null input gives null, so the item simply has no fuel type.
        if (!StringUtils.hasText(fuelType)) return null;
        // Trimming lets padded values such as " 디젤 " match the map keys.
        String key = fuelType.trim();
        // Text without Hangul is returned trimmed and untouched, with no map lookup and no
        // translation call.
        if (!containsKorean(key)) return key;                  // 이미 영문
        // A known Korean value maps directly, for example 디젤 to Diesel, without contacting the
        // translation service.
        String mapped = FUEL_TYPE_EN.get(key);
        if (mapped != null) return mapped;                     // 기본 매핑
        // An unmapped Korean value goes to the translation service, which returns the original
        // text when translation is unavailable or fails.
        return korEnTranslateService.translateToEnglish(key);  // 모르는 값은 번역
    }

    /**
     * 영문 값이 있으면 그대로, 없고 한글만 있으면 Claude로 영문 번역 후 반환 (CI&PL 영문 표기 원칙).
     * 번역 실패/LLM 미사용 시 원문 폴백.
     */
    private String resolveEnglish(String englishValue, String koreanFallback) {
        // A present English value is trimmed and returned without checking whether it actually
        // contains Korean.
        if (StringUtils.hasText(englishValue)) return englishValue.trim();
        // When both values are blank, null is returned and the PDF field stays empty.
        if (!StringUtils.hasText(koreanFallback)) return null;
        String text = koreanFallback.trim();
        // The fallback is translated only when it contains Hangul, which avoids translation calls
        // for values that are already romanized.
        if (!containsKorean(text)) return text;                    // 이미 영문이면 그대로
        return korEnTranslateService.translateToEnglish(text);   // 한글 → LLM 영문 번역
    }

    /** 한글 음절/자모 포함 여부 (한↔영 판별용). */
    private static boolean containsKorean(String text) {
        // Scans UTF-16 chars one at a time and stops at the first match; a single Hangul char
        // anywhere makes the whole string count as Korean.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Covers precomposed syllables, conjoining Jamo and compatibility Jamo, matching the
            // ranges the translation service uses for its own skip check.
            if ((c >= 0xAC00 && c <= 0xD7A3) ||   // 완성형 한글
                (c >= 0x1100 && c <= 0x11FF) ||   // 한글 자모
                (c >= 0x3130 && c <= 0x318F)) {   // 호환 자모
                return true;
            }
        }
        // Empty strings and pure ASCII, such as "Seoul 1", reach this line and count as
        // non-Korean.
        return false;
    }
}
